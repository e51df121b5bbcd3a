// Stand-in for the pipeline library's component annotation: marks a class the pipeline host lists as a component.
package vispipelinebasics.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface VisComponent {

    String hierarchy();

    String name();

    String description() default "";

    String howtocite() default "";
}
