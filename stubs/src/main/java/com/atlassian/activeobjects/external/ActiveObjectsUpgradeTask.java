// Host stand-in: an ActiveObjects upgrade task, run by vivid.stubs.ao.UpgradeRunner in model-version order.
package com.atlassian.activeobjects.external;

public interface ActiveObjectsUpgradeTask {

    /** The model version of the data once this task has run. */
    ModelVersion getModelVersion();

    void upgrade(ModelVersion currentVersion, ActiveObjects activeObjects);
}
