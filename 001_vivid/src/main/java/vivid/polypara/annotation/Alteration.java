package vivid.polypara.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept in class files but not visible through reflection at run time. It may be placed on fields
 * only.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.FIELD})
public @interface Alteration {
    /**
     * The Jira version number that included this file or change to this file.
     */
    String version();

    /**
     * A comment describing a specific Jira version that included this file or change to this file.
     */
    String valueChanged() default "";
}
