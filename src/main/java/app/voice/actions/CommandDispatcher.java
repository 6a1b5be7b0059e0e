package app.voice.actions;

import android.content.Context;
import android.util.Log;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.TonePlayer;
import com.motorola.audiomonitor.utils.EulaManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import parse.CommandContext;

/**
 * class to provide utilities to dispatch commands to {@link CommandHandler}s.
 */
public final class CommandDispatcher {
    static final String logTag = "AMonitor." + CommandDispatcher.class.getSimpleName();
    /**
     * Maps a command name to its handlers; list order is the order they are tried.
     */
    private final HashMap sCollection = new HashMap();
    /**
     * When true, the next handler attempt plays the processing tone first.
     */
    private boolean sProcessing;

    /**
     * instantiate a dispatcher and register commands.
     *
     * @param context is the calling context
     */
    public CommandDispatcher(Context context){
        registerAll(context);
        if (EulaManager.enabled) {
            Log.d(logTag, toString());
        }
    }

    /**
     * register the handler for a command class.
     *
     * @param command is the handler's command name
     * @param handler is the handler instance
     */
    public void register(String command, CommandHandler handler) {
        ArrayList list = (ArrayList) sCollection.get(command);

        if (null == list) {
            list = new ArrayList();
            sCollection.put(command, list);
        }
        // Inserting at the front means the handler registered last for a command is tried first.
        list.add(0, handler);
    }

    /**
     * setup {@link CommandHandler}s that are ready for operationally.
     *
     * @param context is the calling context
     */
    public void registerAll(Context context) {
        /**
         * ordered list of the supported handlers
         */
        register("call", new CallActionHandler(context));
        // Each command has one handler here; DeviceUtils gets a separate instance per command.
        register("notifications", new WhatsUpCommand(context));
        register("voicemail", new VoicemailCommand(context));
        register("find", new FindActionHandler(context));
        register("zap", new ZapCommand(context));
        register("vine", new DeviceUtils(context));
        register("wa_app_send", new DeviceUtils(context));
        register("launchintent", new LaunchIntentCommand(context));
        register("help", new HelpActionHandler(context));
        register("yt_play", new DeviceUtils(context));
        register("fb_status", new DeviceUtils(context));
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // One line per command, listing handler class names in HashMap order.
        for (Map.Entry entry : (Set<Map.Entry>) sCollection.entrySet()) {
            String command = (String) entry.getKey();
            result.append(command).append("[");
            for (CommandHandler handler : (ArrayList<CommandHandler>) entry.getValue()) {
                result.append(handler.getClass().getSimpleName()).append(",");

            }
            result.append("]\n");
        }
        return result.toString();
    }
    /**
     * process a prepared voice command.
     *
     * @param vc is the interpreted voice command
     * @return the handler result of attempting to services the command
     */
    final public ActionResult dispatch(VoiceCommand vc) {
        CommandContext command = vc.getParsed();
        ActionResult result = ActionResult.NOT_CONSUMED;
        if (EulaManager.enabled) {
            Log.d(logTag, "command: " + command.lookup("command"));
        }
        // Makes the first handler attempt play the tone; playProcessingTone clears it, so later
        // handlers play none unless a restart sets it again.
        sProcessing = true;
        ArrayList handlers = (ArrayList) sCollection.get(command.lookup("command"));
        if (null == handlers) {
            if (EulaManager.enabled) {
                Log.d(logTag, command.lookup("command") + " is not consumed");
            }
        } else {
            for (CommandHandler handler : (ArrayList<CommandHandler>) handlers) {
                // ABORTED_RESTART retries the same handler with the same parse, with a tone each
                // time, for as long as it keeps returning that value.
                do {
                    playProcessingTone();
                    result = handler.handle(vc.getParsed(), vc);
                    if (result == ActionResult.ABORTED_RESTART) {
                        sProcessing = true;
                    }
                } while (result == ActionResult.ABORTED_RESTART);

                // Any other result moves on to the next handler; the returned value is the last
                // handler's result.
                if (result == ActionResult.CONSUMED) {
                    if (EulaManager.enabled) {
                        Log.d(logTag, command.lookup("command") + " is consumed by " + handler.getClass().getSimpleName());
                    }
                    // no need to try other matching handlers
                    break;
                }
            }
            sProcessing = false;
        }

        return result;
    }


    /**
     * if the dialog did not have enough time to speak processing, this will
     * play a tone to cover the gap.
     */
    private void playProcessingTone() {
        if (sProcessing) {
            TonePlayer.getInstance().play(R.string.tone_processing);
        }
        sProcessing = false;

    }

    /**
     * cancel all obtained resources and shutdown/delete any necessary objects
     * maintained to provide services.
     */
    public void cleanUp() {
        // For handlers derived from BaseCommand, stop runs onCleanUp at most once, so repeated
        // cleanUp calls are harmless.
        for (Object handlers : sCollection.values()) {
            for (CommandHandler handler : (ArrayList<CommandHandler>) handlers) {
                if (EulaManager.enabled) {
                    Log.d(logTag, "mCleanUp: " + handler.getClass().toString());
                }
                handler.stop();
            }
        }
    }
}
