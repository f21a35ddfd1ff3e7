/*
 * Builds the coded license-invalid message, picking an admin or a user text according to whether
 * the caller holds the global admin permission. message and messageBuilder both pass through
 * variant and the Variant enum, so they produce the same text. messageBuilder just leaves the
 * build call to the caller so more can be added first. messageWithLicenseError skips the variant
 * choice and fills its own key with the given error detail. Every factory takes its type and code
 * from the single private instance.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import vivid.lib.I18n;
import vivid.lib.Strings;

public class VTE17LicenseInvalid extends CodedMessage
{
    private static final String I18N_KEY_LICENSE_ERROR = "vivid.trace.error.vte-17-license-invalid-admin-plaintext";
    private static final String I18N_KEY_ADMIN = "vivid.trace.error.vte-17-license-invalid-admin";
    private static final String I18N_KEY = "vivid.trace.error.vte-17-license-invalid";

    /**
     * Created once when the class loads; its getMessageType and getMessageCode supply every
     * factory below.
     */
    private static final VTE17LicenseInvalid M = new VTE17LicenseInvalid();

    private VTE17LicenseInvalid() {
        super();
    }
    
    public enum Variant
    {
        ADMIN {
            @Override
            String message(MessageFormat format, Option<I18n.ResolverAdapter> i18nResolverAdapterOption, Option<String> licenseManagementUrl) {
                // The admin text always gets two arguments. With HTML output and a URL present,
                // they are the Strings.htmlA result and "</a>", which wrap part of the text. With
                // any other format, or with no URL, both are empty strings and the same text shows
                // without that wrapping.
                return (format == MessageFormat.HTML) && licenseManagementUrl.isDefined() ?
                    I18n.getText(i18nResolverAdapterOption, I18N_KEY_ADMIN, Strings.htmlA(licenseManagementUrl.get()), "</a>") :
                    I18n.getText(i18nResolverAdapterOption, I18N_KEY_ADMIN, "", "");
            }
        },
        USER {
            @Override
            String message(MessageFormat format, Option<I18n.ResolverAdapter> i18n, Option<String> licenseManagementUrl) {
                // The user text takes no arguments, so the format and URL are ignored here.
                return I18n.getText(i18n, I18N_KEY);
            }
        }
        ;
        abstract String message(MessageFormat format, Option<I18n.ResolverAdapter> i18n, Option<String> licenseManagementUrl);
    }

    static private Variant variant(boolean hasAnyJiraGlobalAdminPermission) {
        return hasAnyJiraGlobalAdminPermission ? Variant.ADMIN : Variant.USER;
    }

    /**
     * Generate the message.
     */
    static public Message message(Option<I18n.ResolverAdapter> i18n, boolean hasAnyJiraGlobalAdminPermission, MessageFormat format, Option<String> licenseManagementUrl) {
        return messageBuilder(i18n, hasAnyJiraGlobalAdminPermission, format, licenseManagementUrl).build();
    }

    /**
     * Same as message but returns the builder rather than a message
     */
    static public Message.MessageBuilder messageBuilder(Option<I18n.ResolverAdapter> i18n, boolean hasAnyJiraGlobalAdminPermission, MessageFormat format, Option<String> licenseManagementUrl) {
        Variant v = variant(hasAnyJiraGlobalAdminPermission);
        return new Message.MessageBuilder(M.getMessageType(), v.message(format, i18n, licenseManagementUrl))
                .code(M.getMessageCode());
    }

    static public Message messageWithLicenseError(Option<I18n.ResolverAdapter> i18nResolverAdapterOptional, String errorDetail) {
        return new Message.MessageBuilder(
                M.getMessageType(),
                I18n.getText(i18nResolverAdapterOptional, I18N_KEY_LICENSE_ERROR, errorDetail))
                    .code(M.getMessageCode())
                    .build();
    }
}
