package app.voice.actions;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

import report.Stats;

/**
 * The action thread of a voice-command session: runs each command through the handlers of a
 * {@link CommandDispatcher}, hands what no handler takes to voice search, and tells its listener
 * on the main looper when it is done.
 */
public class DeviceStateCheck extends ActionThread {
    static final String logTag = "AMonitor." + DeviceStateCheck.class.getSimpleName();
    private final Handler mainHandler;
    private final CommandDispatcher dispatcher;
    private final VoiceSearchLauncher searchLauncher;

    public DeviceStateCheck(Context context, Handler mainHandler) {
        super(context, DeviceStateCheck.class.getSimpleName());
        this.mainHandler = mainHandler;
        dispatcher = new CommandDispatcher(context);
        searchLauncher = new VoiceSearchLauncher(context);
        start();
    }

    /**
     * A secure keyguard may be passed without a prompt only while no device policy asks for a
     * password.
     */
    public static boolean isDeviceReady(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm.getPasswordQuality(null) == DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;
    }

    /**
     * Runs the command on this thread; a null command has nothing to run and only completes.
     */
    @Override
    public void process(VoiceCommand voiceCommand) {
        new Handler(getLooper()).post(new DispatchTask(this, voiceCommand));
    }

    final void execute(VoiceCommand voiceCommand) {
        if (voiceCommand != null) {
            ActionResult result = dispatcher.dispatch(voiceCommand);
            if (EulaManager.enabled) {
                Log.d(logTag, "dispatch result: " + result);
            }
            if (result == ActionResult.NOT_CONSUMED && searchLauncher.launch(voiceCommand)) {
                result = ActionResult.CONSUMED;
            }
            if (result == ActionResult.CONSUMED || result == ActionResult.CONSUMED_FORWARDED) {
                Stats.increment(context, "num_commands_successful");
            }
        }
        mainHandler.post(new ActionDoneTask(this));
    }

    @Override
    public void shutdown() {
        dispatcher.cleanUp();
        searchLauncher.stop();
        super.shutdown();
    }
}
