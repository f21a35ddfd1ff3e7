/*
 * Field-only marker recorded in class files but not kept for runtime reflection.
 */
package vivid.cherimoya.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// highlights a constant value or fields
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface Constant
{
    /**
     * Optional free-text reasons; an empty array when the annotation omits them.
     */
    public String[] rationale() default {};
}
