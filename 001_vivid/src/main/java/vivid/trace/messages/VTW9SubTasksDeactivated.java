/*
 * Builds a localized admin warning whose text links to the sub-task management page under the
 * canonical base URL. It is tagged with the type and code of the private singleton M.
 */
package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;

import vivid.trace.Static;

public class VTW9SubTasksDeactivated extends CodedMessage {

  private static final String I18N_KEY_ADMIN =
      "vivid.trace.warning.vtw-9-sub-tasks-admin-deactivated";
  private static final VTW9SubTasksDeactivated M = new VTW9SubTasksDeactivated();

  private VTW9SubTasksDeactivated() { }

  public static Message message(
      final I18nHelper i18n,
      final ApplicationProperties applicationProperties) {
    // The anchor opening and the literal "</a>" are separate arguments, so the translated text
    // chooses which words fall inside the link. The href is the canonical base URL with
    // "/secure/admin/subtasks/ManageSubTasks.jspa" appended directly.
    return new Message.MessageBuilder(M.getMessageType(),
        i18n.getText(
            I18N_KEY_ADMIN,
            Static.HTML_A(applicationProperties.getBaseUrl(UrlMode.CANONICAL) +
                "/secure/admin/subtasks/ManageSubTasks.jspa"),
            "</a>"))
                .code(M.getMessageCode())
                .build();
  }

}
