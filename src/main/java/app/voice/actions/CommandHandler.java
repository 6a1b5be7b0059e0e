/*
 * Contract for handlers that act on a parsed voice command.
 */
package app.voice.actions;

import parse.CommandContext;

public interface CommandHandler {
    ActionResult handle(CommandContext commandContext, VoiceCommand voiceCommand);
    void stop();
}
