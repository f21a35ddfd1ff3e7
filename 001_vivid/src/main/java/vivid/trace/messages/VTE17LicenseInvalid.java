/*
 * Builds the localized messages reported when the license is invalid. message chooses ADMIN or
 * USER from the admin-permission flag and renders through that variant. messageWithLicenseError
 * skips the variants and formats a text around a supplied error detail. Both wrap the text in a
 * Message with the type and code read from the shared instance M, so they share one code. The
 * application properties arrive as an Optional, and the admin link is added only when they are
 * present.
 */
package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;
import com.atlassian.sal.api.ApplicationProperties;
import com.google.common.base.Optional;

import vivid.trace.Static;

/** The license is invalid. */
public class VTE17LicenseInvalid extends CodedMessage
{
  /**
   * Used only by messageWithLicenseError, with the error detail as its single argument.
   */
  private static final String I18N_KEY_LICENSE_ERROR = "vivid.trace.error.vte-17-license-invalid-admin-plaintext";
  /**
   * ADMIN.message fills two arguments with this key: either a Static.HTML_A value and "</a>", or
   * two empty strings.
   */
  private static final String I18N_KEY_ADMIN         = "vivid.trace.error.vte-17-license-invalid-admin"          ;
  private static final String I18N_KEY               = "vivid.trace.error.vte-17-license-invalid"                ;

  /**
   * The only instance, used just to read the inherited type and code.
   */
  private static final VTE17LicenseInvalid M = new VTE17LicenseInvalid();
  private VTE17LicenseInvalid()
  { }

  /**
   * ADMIN adds a link to the Static.upmUrl address only when the format is HTML and the properties
   * are present. If either condition fails it falls back to the link-free call, so get() is never
   * reached on an absent Optional.
   */
  public enum Variant
  { ADMIN
    { @Override
      String message(final MessageFormat                     format,
                     final I18nHelper                        i18n,
                     final Optional<ApplicationProperties>   applicationProperties)
      { return ((format == MessageFormat.HTML) && applicationProperties.isPresent())
               ? i18n.getText(I18N_KEY_ADMIN,
                                Static.HTML_A(Static.upmUrl(applicationProperties.get())),
                              "</a>"
                             )
               : i18n.getText(I18N_KEY_ADMIN,
                              "", "");
      }
    },
    /**
     * Uses only i18n, so an absent Optional does no harm here.
     */
    USER
    { @Override
      String message(final MessageFormat                     format,
                     final I18nHelper                        i18n,
                     final Optional<ApplicationProperties>   applicationProperties)
      { return i18n.getText(I18N_KEY);
      }
    };

    abstract String message(final MessageFormat                     format,
                            final I18nHelper                        i18n,
                            final Optional<ApplicationProperties>   applicationProperties);
  }

  /**
   * true gives ADMIN, false gives USER.
   */
  private static Variant variant(final boolean hasAnyJiraGlobalAdminPermission)
  { return hasAnyJiraGlobalAdminPermission ? Variant.ADMIN : Variant.USER;
  }

  /**
   * applicationProperties may be absent. For example, an admin asking for HTML with absent
   * properties gets the admin wording with empty link slots.
   */
  public static Message message(final I18nHelper                        i18n,
                                final boolean                           hasAnyJiraGlobalAdminPermission,
                                final MessageFormat                     format,
                                final Optional<ApplicationProperties>   applicationProperties
                               )
  { final VTE17LicenseInvalid.Variant v =  VTE17LicenseInvalid.variant(hasAnyJiraGlobalAdminPermission);
    return new Message.MessageBuilder(M.getMessageType(),
                                      v.message(format, i18n, applicationProperties)
                                     )
                      .code(M.getMessageCode())
                      .build();
  }

    /**
     * Ignores permissions: every caller gets the same key filled with errorDetail, under the same
     * code as message.
     */
    public static Message messageWithLicenseError(final I18nHelper	i18n,
                                                  final String		errorDetail)
    { return new Message.MessageBuilder(M.getMessageType(),
                                        i18n.getText(I18N_KEY_LICENSE_ERROR, errorDetail)
                                       )
                        .code(M.getMessageCode())
                        .build();
    }
}
