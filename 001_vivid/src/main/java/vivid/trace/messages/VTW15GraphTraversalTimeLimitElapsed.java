/*
 * Builds the localized warning that the graph traversal time limit ran out, reporting the limit in
 * seconds.
 */
package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/** The time limit for graph traversal has elapsed. */
public class VTW15GraphTraversalTimeLimitElapsed extends CodedMessage
{
  private static final String I18N_KEY = "vivid.trace.warning.vtw-15-issue-relation-graph-graph-traversal-time-limit-elapsed";

  private static final VTW15GraphTraversalTimeLimitElapsed M = new VTW15GraphTraversalTimeLimitElapsed();
  private VTW15GraphTraversalTimeLimitElapsed()
  { }

  public static Message message(final I18nHelper   i18n,
                                final int          milliseconds
                               )
  { return new Message.MessageBuilder(M.getMessageType(),
                                      i18n.getText(I18N_KEY,
                                                   formatInSeconds(milliseconds)
                                                  )
                                     )
                      .code(M.getMessageCode())
                      .build();
  }


  /**
   * Converts milliseconds to seconds with at most three decimals, rounding half up and dropping
   * trailing zeros. For example, 1500 gives "1.5", 2000 gives "2" and 1234 gives "1.234".
   * DecimalFormat uses the default locale, so the decimal separator may differ.
   */
  private static String formatInSeconds(final int milliseconds)
  { final DecimalFormat df = new DecimalFormat("#.###");
    df.setRoundingMode(RoundingMode.HALF_UP);
    return df.format(((double)milliseconds) / 1000);
  }
}
