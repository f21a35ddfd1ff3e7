package vivid.trace.components;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.sal.api.lifecycle.LifecycleAware;

/*
 * Forwards LifecycleAware.onStart() and LifecycleAware.onStop() to start() and
 * stop(), which subclasses can override.
 */
public abstract class AbstractPluginLifecycle implements LifecycleAware {

    protected AbstractPluginLifecycle (final EventPublisher eventPublisher) {
    }

    @Override
    public void onStart () {
        // Subclasses override start() and stop() rather than the LifecycleAware methods.
        start();
    }

    @Override
    public void onStop () {
        stop();
    }

    protected void start () {
        // Does nothing unless overridden.
    }

    protected void stop () {
        // Does nothing unless overridden.
    }

}
