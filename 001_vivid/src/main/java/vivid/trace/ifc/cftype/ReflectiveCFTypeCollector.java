/*
 * Base for collectors that read custom field types through reflection. Lookups are made with
 * getDeclaredField and getDeclaredMethod and then made accessible. The result is wrapped in an
 * Option, which is empty when the lookup throws. Each map keeps one supplier per class and name
 * pair. Calling that supplier runs the lookup again.
 */
package vivid.trace.ifc.cftype;

import com.atlassian.jira.issue.fields.CustomField;

import io.vavr.control.Option;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

abstract class ReflectiveCFTypeCollector extends CFTypeCollector {

  private final Map<CompositeKey, Supplier<Option<Field>>> fieldMemos = new HashMap<>();
  private final Map<CompositeKey, Supplier<Option<Method>>> methodMemos = new HashMap<>();

  /**
   * Key made of a class and a member name. Both must be non-null, and equality and hash use both.
   */
  private class CompositeKey {
    final Class<?> clazz;
    final String name;

    private CompositeKey(final Class<?> clazz, final String name) {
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
   * Returns a supplier that looks the field up on each call; any exception gives Option.none().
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

  /**
   * Stores the supplier for this class and field name on first use, then calls it and returns its
   * result.
   */
  protected Option<Field> getField(Class<?> clazz, String fieldName) {
    CompositeKey key = new CompositeKey(clazz, fieldName);
    if (!fieldMemos.containsKey(key))
      fieldMemos.put(key, memoizedField(clazz, fieldName));
    Supplier<Option<Field>> fieldSupplier = fieldMemos.get(key);
    return fieldSupplier.get();
  }

  /**
   * The key holds only the class and method name, so the supplier stored first for a name is
   * reused even if later calls pass other parameter types.
   */
  protected Option<Method> getMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
    CompositeKey key = new CompositeKey(clazz, methodName);
    if (!methodMemos.containsKey(key))
      methodMemos.put(key, memoizedMethod(clazz, methodName, parameterTypes));
    Supplier<Option<Method>> methodSupplier = methodMemos.get(key);
    return methodSupplier.get();
  }

}
