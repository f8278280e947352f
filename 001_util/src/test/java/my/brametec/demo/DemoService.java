/*
 * Empty Spring service that exposes the inherited validate to the validation tests.
 */
package my.brametec.demo;

import my.brametec.util.spring.AbstractSystemService;

import org.springframework.stereotype.Service;

@Service
public class DemoService extends AbstractSystemService {
}
