/*
 * Builds the coded warning that sub-tasks are deactivated. Its localized text carries a link to
 * the sub-task admin page, built from the application's base URL.
 */
package vivid.lib.messages;

import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;

import io.vavr.control.Option;

import vivid.lib.I18n;
import vivid.lib.Strings;

public class VTW9SubTasksDeactivated extends CodedMessage {
    private static final String I18N_KEY_ADMIN = "vivid.trace.warning.vtw-9-sub-tasks-admin-deactivated";
    
    private static final VTW9SubTasksDeactivated M = new VTW9SubTasksDeactivated();

    private VTW9SubTasksDeactivated() {
        // Never instantiate me
    }

    public static Message message(
        Option<I18n.ResolverAdapter> i18nResolverAdapterOption,
        ApplicationProperties applicationProperties) {
        // This mirrors VTW8 but uses the sub-task management path. The URL goes through
        // Strings.htmlA, and the closing tag follows as the next text argument.
        return new Message.MessageBuilder(
            M.getMessageType(),
            I18n.getText(
                i18nResolverAdapterOption,
                I18N_KEY_ADMIN,
                Strings.htmlA(
                    applicationProperties.getBaseUrl(UrlMode.CANONICAL)
                        + "/secure/admin/subtasks/ManageSubTasks.jspa"), "</a>"))
            .code(M.getMessageCode())
            .build();
    }
}
