// Host stand-in: in-memory, synchronous event bus calling the @EventListener methods whose parameter fits the event.
package vivid.stubs;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InMemoryEventPublisher implements EventPublisher {
    private final List<Object> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void register(final Object listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    @Override
    public void unregister(final Object listener) {
        listeners.remove(listener);
    }

    @Override
    public void publish(final Object event) {
        for (final Object listener : listeners) {
            for (final Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventListener.class)
                        && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    invoke(listener, method, event);
                }
            }
        }
    }

    private static void invoke(final Object listener, final Method method, final Object event) {
        try {
            method.invoke(listener, event);
        } catch (final IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (final InvocationTargetException e) {
            final Throwable cause = e.getCause();
            // An exception from a listener reaches the caller of publish and skips the remaining
            // listeners; the Atlassian event library catches and logs it instead.
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new IllegalStateException(cause);
        }
    }
}
