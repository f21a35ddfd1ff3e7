/*
 * Builds the coded warning that traversal of the issue relation graph ran out of time, showing the
 * time limit in seconds.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import vivid.lib.I18n;

public class VTW15GraphTraversalTimeLimitElapsed extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.warning.vtw-15-issue-relation-graph-graph-traversal-time-limit-elapsed";
    
    private static final VTW15GraphTraversalTimeLimitElapsed M = new VTW15GraphTraversalTimeLimitElapsed();

    private VTW15GraphTraversalTimeLimitElapsed() {
        // Never instantiate me
    }

    public static Message message(
        Option<I18n.ResolverAdapter> i18nResolverAdapterOption,
        int milliseconds) {
        return new Message.MessageBuilder(
            M.getMessageType(),
            I18n.getText(
                i18nResolverAdapterOption,
                I18N_KEY,
                formatInSeconds(milliseconds)))
            .code(M.getMessageCode())
            .build();
    }
    
    private static String formatInSeconds(final int milliseconds) {
        // Up to three decimals, with trailing zeros dropped: 1500 ms gives "1.5", 60000 gives "60"
        // and 1234 gives "1.234". The decimal separator follows the default locale.
        final DecimalFormat df = new DecimalFormat("#.###");
        df.setRoundingMode(RoundingMode.HALF_UP);
        // Dividing by a double keeps the fraction; integer division would turn 1500 into 1.
        return df.format(milliseconds / 1000d);
    }
}
