package vivid.lib.atlassian.messages;

import com.atlassian.sal.api.ApplicationProperties;

import vivid.lib.messages.MessageSet;

/**
 * Client code supplies an adapter whose report methods will be called to add
 * various client-specific messages to a {@link MessageSet}.
 */
public interface MessageReportingAdapter {
    public void reportAddOnUnlicensed(MessageSet messages, boolean hasAnyJiraGlobalAdminPermission);
    
    public void reportDirectionsCustomFieldInvalid(MessageSet messages, boolean hasAnyJiraGlobalAdminPermission);
    
    /**
     * Properties are passed on each call, so an implementation may use these rather than any it
     * was built with.
     */
    public void reportIssueLinkingDeactivated(MessageSet messages, ApplicationProperties jiraApplicationProperties);
    
    public void reportSubTasksDisabled(MessageSet messages, ApplicationProperties jiraApplicationProperties);
}
