// Host stand-in: a component told when the host starts and stops the add-on.
package com.atlassian.sal.api.lifecycle;

public interface LifecycleAware {
    void onStart();

    void onStop();
}
