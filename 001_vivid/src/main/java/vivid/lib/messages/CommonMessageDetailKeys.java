/*
 * Shared key names for the string details of a Message. The MessageBuilder constructor fills the
 * type and message keys, and code() fills the code key.
 */
package vivid.lib.messages;

public class CommonMessageDetailKeys {
    public final static String CODE_KEY =
            "code";
    
    public final static String MESSAGE_KEY =
        "message";
    
    public final static String RESPONSE_JSON =
        "response-json";
    
    public final static String STACK_TRACE_KEY =
            "stack-trace";
        
    public final static String SUPPLEMENTARY_MESSAGE_KEY =
            "supplementary-message";
    
    public final static String TYPE_KEY =
        "type";
    
    private CommonMessageDetailKeys() {}
}
