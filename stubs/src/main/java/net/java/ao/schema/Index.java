// Host stand-in: one composite index of an entity, over the columns of the named getters.
package net.java.ao.schema;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Index {
    String name();

    String[] methodNames();
}
