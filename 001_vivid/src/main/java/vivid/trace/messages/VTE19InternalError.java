/*
 * Builds internal-error messages in two ways. message formats a text through Static.getText from
 * an optional I18nHelper and a details string. hardcodedMessage uses fixed English text and
 * attaches the throwable's stack trace as a "stackTrace" detail. Both take type and code from M.
 */
package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;
import com.google.common.base.Optional;

import java.io.PrintWriter;
import java.io.StringWriter;

import vivid.trace.Static;

// Report internal application errors.
public class VTE19InternalError extends CodedMessage
{
  private static final String I18N_KEY = "vivid.trace.error.vte-19-internal-error";

  private static final VTE19InternalError M = new VTE19InternalError();
  private VTE19InternalError()
  { }

  /**
   * i18n is an Optional, and how an absent helper is handled is left to Static.getText.
   */
  public static Message message(final Optional<I18nHelper>   i18n,
                                final String                 details
                               )
  { return new Message.MessageBuilder(M.getMessageType(),
                                      Static.getText(i18n,
                                                     I18N_KEY,
                                                     details
                                                    )
                                     )
                      .code(M.getMessageCode())
                      .build();
  }

    // @NoI18N
  public static Message hardcodedMessage(final Throwable t)
  { return new Message.MessageBuilder( M.getMessageType(),
                                      "An internal error occurred."
                                    + " For support, please report the following information to Example Support." )
                      .code(M.getMessageCode())
                      .addDetail("stackTrace", stackTraceAsString(t))
                      .build();
  }

  /**
   * Captures what printStackTrace prints, cause chain included, as one string by writing it into
   * an in-memory StringWriter.
   */
  private static String stackTraceAsString(final Throwable t)
  { final StringWriter sw = new StringWriter();
    final PrintWriter pw = new PrintWriter(sw, true);
    t.printStackTrace(pw);
    return sw.getBuffer().toString();
  }
}
