/*
 * Outcomes a command handler reports after handling a voice command.
 */
package app.voice.actions;

public enum ActionResult {
    CONSUMED,
    CONSUMED_FORWARDED,
    NOT_CONSUMED,
    ABORTED,
    ABORTED_RESTART
}
