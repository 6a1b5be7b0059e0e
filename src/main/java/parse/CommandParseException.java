/*
 * Checked parse exception carrying a message, a numeric code and an optional wrapped cause. The
 * shorter constructors chain down, defaulting the code to 0 and the message to a generic text.
 */
package parse;

public class CommandParseException extends Exception {
    final String message;
    final int code;
    
    public CommandParseException(String message, int code, Exception inner) {
        // Only the cause reaches the superclass; the message is kept in this class's own field.
        super(inner);
        this.message = message;
        this.code = code;
    }
    
    public CommandParseException(String message, int code) {
        this(message, code, null);
    }
    
    public CommandParseException(String message) {
        this(message, 0);
    }
    
    public CommandParseException() {
        this("Parse error");
    }
}
