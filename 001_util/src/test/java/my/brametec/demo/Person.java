/*
 * Request body and validation target whose single name must not be blank.
 */
package my.brametec.demo;

import javax.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Person {

    @NotBlank
    private String name;
}
