/*
 * Kinds of recognition request; GrammarManager.contextFor maps every kind except UNKNOWN to a
 * context.
 */
package recognizer;

public enum CommandType {
    UNKNOWN,
    LOCAL_COMMAND,
    PROMPTER_SPOTTER,
    PIN_DIGIT_SPOTTER
}
