/*
 * Base for custom-field collectors that reach values through Java reflection. getField and
 * getMethod build a key from a class and a member name. On the first request for a key they store
 * one lookup supplier for it in a per-instance map, and then they run that supplier. Each run
 * calls getDeclaredField or getDeclaredMethod, makes the member accessible and wraps it in an
 * Option, which is empty when the lookup throws. Subclasses call the two getters with the runtime
 * class of the object they inspect.
 */
package vivid.trace.iac;

import com.atlassian.jira.issue.fields.CustomField;

import io.vavr.control.Option;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

abstract class ReflectiveCFTypeCollector extends CFTypeCollector {
    private final Map<CompositeKey,Supplier<Option<Field>>> fieldMemos = new HashMap<>();
    private final Map<CompositeKey,Supplier<Option<Method>>> methodMemos = new HashMap<>();

    /**
     * Map key that pairs a class with a member name; both must be non-null, and equality and hash
     * use both.
     */
    private class CompositeKey {
        final Class<?> clazz;
        final String name;
        private CompositeKey(Class<?> clazz, String name) {
            this.clazz = Objects.requireNonNull(clazz);
            this.name = Objects.requireNonNull(name);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CompositeKey that = (CompositeKey) o;

            if (!clazz.equals(that.clazz)) return false;
            return name.equals(that.name);

        }

        @Override
        public int hashCode() {
            int result = clazz.hashCode();
            result = 31 * result + name.hashCode();
            return result;
        }
    }

    ReflectiveCFTypeCollector(CustomField customField, String customFieldIdStr) {
        super(customField, customFieldIdStr);
    }

    /**
     * The returned supplier repeats the lookup on each get(); a missing field or a refused
     * setAccessible call yields Option.none() instead of an exception.
     */
    protected Supplier<Option<Field>> memoizedField(Class<?> clazz, String fieldName) {
        return () -> {
            try {
                Field f = clazz.getDeclaredField(fieldName);
                f.setAccessible(true);
                return Option.of(f);
            } catch (Exception e) {
                return Option.none();
            }
        };
    }

    protected Supplier<Option<Method>> memoizedMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        return () -> {
            try {
                Method m = clazz.getDeclaredMethod(methodName, parameterTypes);
                m.setAccessible(true);
                return Option.of(m);
            } catch (Exception e) {
                return Option.none();
            }
        };
    }

    protected Option<Field> getField(Class<?> clazz, String fieldName) {
        CompositeKey key = new CompositeKey(clazz, fieldName);
        if ( !fieldMemos.containsKey(key) ) {
            fieldMemos.put(key, memoizedField(clazz, fieldName));
        }
        Supplier<Option<Field>> fieldSupplier = fieldMemos.get(key);
        return fieldSupplier.get();
    }

    /**
     * The key holds only the class and the method name, so parameterTypes take effect only when
     * the supplier for that pair is first stored; later calls with other types reuse it.
     */
    protected Option<Method> getMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        CompositeKey key = new CompositeKey(clazz, methodName);
        if ( !methodMemos.containsKey(key) ) {
            methodMemos.put(key, memoizedMethod(clazz, methodName, parameterTypes));
        }
        Supplier<Option<Method>> methodSupplier = methodMemos.get(key);
        return methodSupplier.get();
    }
}
