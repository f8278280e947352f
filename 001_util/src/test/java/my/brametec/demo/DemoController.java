/*
 * Test controller whose four ApiLog-annotated endpoints exercise the logging path: a plain echo, a
 * JSON body checked by the inherited validate, an ordinary runtime failure and a system exception.
 */
package my.brametec.demo;

import my.brametec.model.common.exceptions.AbstractSystemException;
import my.brametec.util.aspect.ApiLog;
import my.brametec.util.spring.AbstractSystemController;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class DemoController extends AbstractSystemController {

    @ApiLog
    @RequestMapping("/hello")
    public String hello(String name) {
        return "hello " + name;
    }

    @ApiLog
    @PostMapping("/person")
    public Person person(@RequestBody Person person) {
        // Delegates to the validate inherited from AbstractSystemController before echoing the
        // body back.
        validate(person);
        return person;
    }

    @ApiLog
    @RequestMapping("/fail")
    public String fail() {
        // Ordinary exception, which the tests expect to be rethrown and logged as an exception
        // line.
        throw new IllegalStateException("boom");
    }

    @ApiLog
    @PostMapping("/refuse")
    public String refuse() {
        throw new RefusedException();
    }

    /**
     * System exception subtype; the tests expect its failure to be rethrown without an exception
     * log line.
     */
    public static class RefusedException extends AbstractSystemException {
        RefusedException() {
            super("refused");
        }
    }
}
