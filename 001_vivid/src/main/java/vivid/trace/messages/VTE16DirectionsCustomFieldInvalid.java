/*
 * Builds the localized message reported when the directions custom field is invalid, with wording
 * chosen by whether the user holds any Jira global admin permission. The static message method
 * picks a Variant and lets it render the text. It then wraps that text in a Message whose type and
 * code come from the shared instance M. Admins get seven-argument text, with links in HTML form
 * and empty slots otherwise. Other users get a fixed text with no arguments.
 */
package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;

import vivid.trace.Static;

/** The directions custom field is invalid. */
public class VTE16DirectionsCustomFieldInvalid extends CodedMessage
{
  /**
   * ADMIN.message passes seven arguments with this key in both formats, and keeps "VTDirections"
   * in the second slot either way.
   */
  private static final String I18N_KEY_ADMIN = "vivid.trace.error.vte-16-relations-invalid-custom-field-admin";
  private static final String I18N_KEY       = "vivid.trace.error.vte-16-relations-invalid-custom-field"      ;

  /**
   * The only instance, created once through the private constructor and used just to read the
   * inherited message type and code.
   */
  private static final VTE16DirectionsCustomFieldInvalid M = new VTE16DirectionsCustomFieldInvalid();
  private VTE16DirectionsCustomFieldInvalid()
  { }

  /**
   * Each constant renders the body for one audience. The abstract message is package-private, so
   * outside callers go through the static message method.
   */
  public enum Variant
  { ADMIN
    { @Override
      String message(final MessageFormat            format,
                     final I18nHelper                i18n,
                     final ApplicationProperties     applicationProperties)
      { final String contextPath = applicationProperties.getBaseUrl(UrlMode.CANONICAL);

        // In HTML, each value from Static.HTML_A is followed by a closing "</a>" argument. Any
        // other format gets empty strings in those six slots, so no link markup is passed in.
        return (format == MessageFormat.HTML)
                ? i18n.getText(I18N_KEY_ADMIN,
                                 Static.HTML_A(contextPath + "/secure/admin/ViewCustomFields.jspa"),
                                 "VTDirections",
                               "</a>",
                                 Static.HTML_A(Static.upmUrl(applicationProperties)),
                               "</a>",
                                 Static.HTML_A(contextPath + "/secure/admin/jira/IndexAdmin.jspa"),
                               "</a>"
                             )
                : i18n.getText(I18N_KEY_ADMIN, 
                               "", "VTDirections",
                               "","",
                               "","",
                               ""
                             );
      }
    },
    /**
     * Ignores format and applicationProperties, and uses the key alone with no arguments.
     */
    USER
    { @Override
      String message(final MessageFormat            format,
                     final I18nHelper                i18n,
                     final ApplicationProperties     applicationProperties)
      { return i18n.getText(I18N_KEY);
      }
    };

    abstract String message(final MessageFormat             format,
                            final I18nHelper                i18n,
                            final ApplicationProperties     applicationProperties);
  }

  /**
   * true gives ADMIN, false gives USER.
   */
  private static Variant variant(final boolean hasAnyJiraGlobalAdminPermission)
  { return hasAnyJiraGlobalAdminPermission ? Variant.ADMIN : Variant.USER;
  }

  public static Message message(final I18nHelper               i18n,
                                final boolean                  hasAnyJiraGlobalAdminPermission,
                                final MessageFormat            format,
                                final ApplicationProperties    applicationProperties
                               )
  { final VTE16DirectionsCustomFieldInvalid.Variant v =  VTE16DirectionsCustomFieldInvalid.variant(hasAnyJiraGlobalAdminPermission);
    // The variant's text becomes the body, while type and code come from M, so both variants carry
    // the same code.
    return new Message.MessageBuilder(M.getMessageType(),
                                      v.message(format, i18n, applicationProperties)
                                     )
                      .code(M.getMessageCode())
                      .build();
  }
}
