/*
 * Builds the VTE-16 error message for an invalid VTDirections custom field, choosing the ADMIN or
 * USER text by whether the viewer has any Jira global admin permission. message() picks the
 * variant, lets it produce the text, and wraps that text with type ERROR and code "VTE-16". Both
 * the type and the code are derived by CodedMessage from the class name.
 */
package vivid.lib.messages;

import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;

import io.vavr.control.Option;

import vivid.lib.I18n;
import vivid.lib.Strings;
import vivid.trace.jira.lib.Jira;

/**
 * Has variants. Each variant computes its own message text; the administrator
 * variant also takes the format into account, to assemble the proper HTML or
 * plain text message.
 */
public class VTE16DirectionsCustomFieldInvalid extends CodedMessage {
    private final static String I18N_KEY_ADMIN = "vivid.trace.error.vte-16-relations-invalid-custom-field-admin";
    
    private final static String I18N_KEY = "vivid.trace.error.vte-16-relations-invalid-custom-field";
    
    /**
     * Single instance that supplies the code and type; it is built at class initialization.
     */
    private final static VTE16DirectionsCustomFieldInvalid M = new VTE16DirectionsCustomFieldInvalid();

    private VTE16DirectionsCustomFieldInvalid() {}
    
    public static enum Variant {
        ADMIN {
            @Override
            String message(
                    MessageFormat format,
                    Option<I18n.ResolverAdapter> i18nResolverAdapterOption,
                    ApplicationProperties applicationProperties) {
                // The canonical base URL prefixes both admin page paths; for example, base B gives
                // B + "/secure/admin/ViewCustomFields.jspa".
                final String contextPath =
                        applicationProperties.getBaseUrl(UrlMode.CANONICAL);
                
                if (format == MessageFormat.HTML) {
                    // In argument order, these are: an opening from Strings.htmlA for the custom
                    // field page, the name "VTDirections", and "</a>"; then opening and closing
                    // pairs for the Jira.upmUrl target of "vivid.trace" and for the index admin
                    // page.
                    return
                        I18n.getText(
                            i18nResolverAdapterOption,
                            I18N_KEY_ADMIN,
                            Strings.htmlA(contextPath + "/secure/admin/ViewCustomFields.jspa"),
                            "VTDirections",
                            "</a>",
                            Strings.htmlA(Jira.upmUrl(applicationProperties, "vivid.trace")),
                            "</a>",
                            Strings.htmlA(contextPath + "/secure/admin/jira/IndexAdmin.jspa"),
                            "</a>");
                }
                else {
                    // Plain text uses the same key with every link slot blank, so "VTDirections"
                    // is the only substituted value left.
                    return
                        I18n.getText(
                            i18nResolverAdapterOption,
                            I18N_KEY_ADMIN,
                            "",
                            "VTDirections",
                            "",
                            "",
                            "",
                            "",
                            "");
                }
            }
        },
        USER {
            @Override
            String message(
                    MessageFormat format,
                    Option<I18n.ResolverAdapter> i18nResolverAdapterOption,
                    ApplicationProperties applicationProperties) {
                // Ignores the format and the properties; the user text takes no arguments.
                return
                    I18n.getText(
                        i18nResolverAdapterOption,
                        I18N_KEY);
            }
        };
        
        abstract String message(
            MessageFormat format,
            Option<I18n.ResolverAdapter> i18nResolverAdapterOption,
            ApplicationProperties applicationProperties);
    }

    /**
     * true gives ADMIN, and false gives USER.
     */
    private static Variant variant(boolean hasAnyJiraGlobalAdminPermission) {
        return
            hasAnyJiraGlobalAdminPermission ? Variant.ADMIN : Variant.USER; 
    }
    
    public static Message message(
            Option<I18n.ResolverAdapter> i18nResolverAdapterOption,
            boolean hasAnyJiraGlobalAdminPermission,
            MessageFormat format,
            ApplicationProperties applicationProperties) {
        Variant messageVariant = variant(hasAnyJiraGlobalAdminPermission);
        return
            new Message.MessageBuilder(
                M.getMessageType(),
                messageVariant.message(format, i18nResolverAdapterOption, applicationProperties))
            .code(
                M.getMessageCode())
            .build();
    }
    
}
