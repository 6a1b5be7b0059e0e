/*
 * Enumerates three parse states: none, parsed and not parsed.
 */
package app.voice.actions;

enum ParseState {
    NONE, PARSED, NOT_PARSED;
}
