package vivid.lib.messages;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import io.vavr.control.Option;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vivid.lib.I18n;

/**
 * The subclass name must start with VTENN or VTWNN (where NN is
 * a decimal number); the instance of the subclass then provides
 * the message code VTE-NN or VTW-NN, with the message type
 * MessageType.ERROR for VTE and MessageType.WARNING for VTW.
 */
public abstract class CodedMessage {
    /**
     * Anchored at the start of the simple name, and case sensitive. The digits form the serial,
     * e.g. VTE35CouldNotContact... gives VTE-35.
     */
    private final static Pattern CODED_MESSAGE_CLASSNAME_PREFIX =
        Pattern.compile("^(VTE|VTW)([\\d]+)");

    private final String messageCode;
    
    private final MessageType messageType;

    /**
     * Every descendant must have name that starts with
     * either VTE or VTW followed by the decimal code.
     * Otherwise this constructor throws
     * {@link ExceptionInInitializerError}, which indicates
     * that the application would not operate as intended;
     * its message is the text of a "VTE-19" internal error.
     */
    @SuppressFBWarnings("CT_CONSTRUCTOR_THROW")
    protected CodedMessage() {
        // This is the runtime subclass's name, so each subclass is checked separately.
        final String simpleClassName =
            getClass().getSimpleName();
        
        final Matcher matcher =
            CODED_MESSAGE_CLASSNAME_PREFIX.matcher(simpleClassName);
        
        if (!matcher.find()) {
            // Passes no i18n resolver, because the constructor has none.
            throw
                new ExceptionInInitializerError(
                    new Message.MessageBuilder(
                        MessageType.ERROR,
                        I18n.getText(
                            Option.none(),
                            "vivid.trace.error.vte-19-internal-error"))
                    .code("VTE-19")
                    .addDetail(
                        CommonMessageDetailKeys.SUPPLEMENTARY_MESSAGE_KEY,
                        "Cannot determine the message code and type from class name: " + simpleClassName)
                    .build().getMessage());
        }
        
        final String discriminator =
            matcher.group(1);
        
        final String serial =
            matcher.group(2);
        
        // Any match other than VTE must be VTW, so it becomes a warning.
        if (0 == discriminator.compareToIgnoreCase("VTE")) {
            messageType = MessageType.ERROR;
        }
        else {
            messageType = MessageType.WARNING;
        }
        
        // Leading zeros are kept: VTE07 would give VTE-07.
        messageCode = discriminator + "-" + serial;
    }
    
    public String getMessageCode() {
        return messageCode;
    }
    
    public MessageType getMessageType() {
        return messageType;
    }
}
