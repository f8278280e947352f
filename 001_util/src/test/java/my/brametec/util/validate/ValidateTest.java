/*
 * Checks two validation entry points against the same Person constraint. The service's validate
 * throws a RuntimeException and logs at ERROR, while ValidateUtil returns an IMessage instead.
 * Both must produce the same text for the same violation.
 */
package my.brametec.util.validate;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;

import my.brametec.demo.DemoService;
import my.brametec.demo.Person;
import my.brametec.model.common.interfaces.response.IMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@SpringBootTest
@ExtendWith(OutputCaptureExtension.class)
class ValidateTest {

    @Autowired
    private DemoService demoService;

    @Autowired
    private ValidateUtil validateUtil;

    @Test
    void serviceValidateThrowsForInvalidAndPassesValid(CapturedOutput output) {
        // A valid object must pass without throwing.
        demoService.validate(new Person("Ann"));

        RuntimeException e = assertThrows(RuntimeException.class, () -> demoService.validate(new Person(" ")));
        // The message must name the field after the fixed prefix and carry more detail than the
        // field name alone.
        assertThat(e.getMessage()).startsWith("参数校验不通过:name").isNotEqualTo("参数校验不通过:name");
        assertThat(output.getOut()).contains("ERROR").contains(e.getMessage());
    }

    @Test
    void validateUtilAnswersErrorOrSuccessWithData() {
        Person valid = new Person("Ann");
        IMessage<Person> ok = validateUtil.validate(valid);
        assertThat(ok.isSuccess()).isTrue();
        // Success data is the very instance passed in.
        assertThat(ok.getData()).isSameAs(valid);

        IMessage<Person> error = validateUtil.validate(new Person(null));
        // Equal texts show that both paths build the failure message the same way for a null name.
        RuntimeException thrown = assertThrows(RuntimeException.class, () -> demoService.validate(new Person(null)));
        assertThat(error.isSuccess()).isFalse();
        assertThat(error.getMessage()).isEqualTo(thrown.getMessage());
        assertThat(error.getData()).isNull();
    }
}
