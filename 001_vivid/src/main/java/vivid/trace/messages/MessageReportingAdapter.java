package vivid.trace.messages;

import com.atlassian.sal.api.ApplicationProperties;

/**
 * Defines the reporting of common conditions as messages added to a message set, per format.
 */
public interface MessageReportingAdapter {

    /**
     * Passes the add-on unlicensed message into the message set.
     * 
     * @param hasAnyJiraGlobalAdminPermission
     *            Whether the user viewing this message has any JIRA global administration permission.
     */
    public void reportAddOnUnlicensed(MessageSet messageSet, final boolean hasAnyJiraGlobalAdminPermission);

    /**
     * Passes the Directions custom field invalid message into the message set.
     * 
     * @param hasAnyJiraGlobalAdminPermission
     *            Whether the user viewing this message has any JIRA global administration permission.
     */
    public void reportDirectionsCustomFieldInvalid(MessageSet messageSet, final boolean hasAnyJiraGlobalAdminPermission);

    /**
     * Creates a message to say that issue linking is deactivated in this instance of JIRA.
     * <p>
     * A message will be added to the message set supplied.
     * 
     * @param applicationProperties
     *            Used to obtain the JIRA instance base URL.
     */
    public void reportIssueLinkingDeactivated(MessageSet messageSet, ApplicationProperties applicationProperties);

    /**
     * Creates a message to say that subtasks are turned off in this instance of JIRA.
     * <p>
     * A message will be added to the message set supplied.
     * 
     * @param applicationProperties
     *            Used to obtain the JIRA instance base URL.
     */
    public void reportSubTasksDisabled(MessageSet messageSet, ApplicationProperties applicationProperties);
}
