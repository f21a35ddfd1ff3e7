package vivid.lib;

import java.io.InputStream;

/**
 * Class loader helpers.
 */
public final class ClassLoaderUtils {

    private ClassLoaderUtils() {
        // Cannot instantiate.
    }

    /**
     * Looks the resource up through the calling class's loader first, then the thread's context
     * loader; null when neither has it.
     */
    public static InputStream getResourceAsStream(final String resourceName, final Class<?> callingClass) {
        final String name = resourceName.startsWith("/") ? resourceName.substring(1) : resourceName;
        final InputStream stream = callingClass.getClassLoader().getResourceAsStream(name);
        final ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        return stream != null || contextClassLoader == null ? stream : contextClassLoader.getResourceAsStream(name);
    }
}
