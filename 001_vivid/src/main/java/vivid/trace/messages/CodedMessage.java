package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;
import com.google.common.base.Optional;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Defines a base class for coded messages.
 * <p>
 * It is expected that every coded message extends this class.
 * <p>
 * A coded message has an enumerated message code and a type.
 */
public abstract class CodedMessage {

    /**
     * The pattern for determine the coded message class name prefix.
     */
    private static final Pattern CODED_MESSAGE_CLASSNAME_PREFIX = Pattern
            .compile("^(VTE|VTW)([\\d]+)");

    /**
     * The actual, unique message code.
     */
    private final String messageCode;

    /**
     * The message type.
     */
    private final MessageType messageType;

    /**
     * Determines the type and code from the class name, and initialises the fields of the base class.
     */
    public CodedMessage() {
        // Derive discriminator and serial from class name.
        String simpleClassName = this.getClass().getSimpleName();
        // The simple class name must start with VTE or VTW followed by digits. For example,
        // VTE15JqlFunctionParameterSyntax gives code "VTE-15" and type ERROR.
        Matcher m = CODED_MESSAGE_CLASSNAME_PREFIX.matcher(simpleClassName);
        if (!m.find()) {
            // Subclasses build their instance in a static field, so a badly named class fails when
            // it is first initialised.
            throw new ExceptionInInitializerError(
                    VTE19InternalError.message(
                            Optional.<I18nHelper>absent(),
                            "Cannot determine the message code and type from class name: "
                                    + simpleClassName)
                            .getMessage());
        }
        String discriminator = m.group(1);

        // Figure out the message type.
        if (0 == discriminator.compareToIgnoreCase("VTE")) {
            this.messageType = MessageType.ERROR;
        } else {
            this.messageType = MessageType.WARNING;
        }

        // Make the message code.
        this.messageCode = discriminator + "-"
                + m.group(2);
    }

    /**
     * @return The coded message's code.
     */
    public String getMessageCode() {
        return this.messageCode;
    }

    /**
     * @return The messages type.
     */
    public MessageType getMessageType() {
        return this.messageType;
    }
}
