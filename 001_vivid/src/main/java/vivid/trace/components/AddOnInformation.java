package vivid.trace.components;

import jakarta.inject.Named;

import vivid.trace.jira.gen.VividTraceForJiraProductIdentity;

/**
 * What the add-on knows of itself.
 */
@Named
public class AddOnInformation {

    public String getAddOnVersion() {
        return VividTraceForJiraProductIdentity.VERSION_FULL;
    }
}
