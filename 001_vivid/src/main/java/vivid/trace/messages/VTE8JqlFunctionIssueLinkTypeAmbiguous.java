package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;
import com.google.common.base.Joiner;

import java.util.Set;

/**
 * The given string matches multiple link types. The link type needs to be specified precisely (albeit in a case-insensitive manner) to
 * avoid ambiguity.
 */
public class VTE8JqlFunctionIssueLinkTypeAmbiguous extends CodedMessage
{
  /**
   * The given string matches multiple link types. The link type needs to be specified precisely (albeit in a case-insensitive manner) to
   * avoid ambiguity.
   */
  private static final String I18N_KEY = "vivid.trace.error.vte-8-jql-function-issue-link-type-ambiguous";

  private static final VTE8JqlFunctionIssueLinkTypeAmbiguous M = new VTE8JqlFunctionIssueLinkTypeAmbiguous();
  private VTE8JqlFunctionIssueLinkTypeAmbiguous()
  { }

  /**
   * The ambiguous matches are joined with ", " in the set's iteration order, so {"x", "y"} gives
   * "x, y". A null element makes Joiner throw.
   */
  public static Message message(final I18nHelper        i18n,
                                final String            functionName,
                                final String            matchCriteria,
                                final Set<String>       ambiguities
                               )
  { return new Message.MessageBuilder(M.getMessageType(),
                                      i18n.getText(I18N_KEY,
                                                   functionName,
                                                   matchCriteria,
                                                   Joiner.on(", ").join(ambiguities)
                                                  )
                                     )
                      .code(M.getMessageCode())
                      .build();
  }
}
