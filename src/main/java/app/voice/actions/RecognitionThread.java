package app.voice.actions;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.audiomonitor.AppConfig;
import com.motorola.audiomonitor.actions.utils.ContactNameMatcher;
import com.motorola.audiomonitor.actions.utils.NumberedContact;
import com.motorola.audiomonitor.actions.utils.VoicePrompter;
import com.motorola.audiomonitor.pluginservice.SttResultReporter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import audio.recognition.VoiceCommandParser;
import parse.CommandContext;
import voice.command.CallCommandSpotter;

/**
 * thread to perform speech actions using contacts on-device and voice commands.
 */
public class RecognitionThread extends HandlerThread {
    static final String logTag = "AMonitor." + RecognitionThread.class.getSimpleName();
    final VoiceCommandParser recognizer;
    final Context context;
    final ContactNameMatcher contactFinder;
    final Object lock;

    final ActionThread resultHandler;
    List contacts;
    CommandContext parseResult;
    /**
     * state, contacts and parseResult are written by tasks posted to handler, so they change on
     * this thread in post order.
     */
    ParseState state = ParseState.NONE;
    private final Handler handler;
    private final VoicePrompter actionCatalog;
    private final SttResultReporter pluginHost;
    final CallCommandSpotter localRecognizer;

    /**
     * instantiate the speech recognition state-tracking/async actions background handler thread.
     *
     * @param context is the creating context
     * @param process is the task operator to get/notify of state changes to
     * @param helper is passed on to each voice command
     * @param tester is the diagnostics host for the STT tests
     */
    public RecognitionThread(Context context, ActionThread process,
                             VoicePrompter helper, SttResultReporter tester) {
        super(RecognitionThread.class.getSimpleName());
        this.context = context;
        // Must run before getLooper, which supplies a looper only once the thread has started.
        start();

        this.handler = new Handler(getLooper());
        lock = new Object();
        resultHandler = process;
        actionCatalog = helper;
        pluginHost = tester;
        recognizer = new VoiceCommandParser(context, 16000);
        contactFinder = new ContactNameMatcher(context, recognizer);
        // The local call spotter exists only for en_US; elsewhere call results are not
        // double-checked.
        if (TextUtils.equals("en_US", AppConfig.localeTag)) {
            localRecognizer = new CallCommandSpotter(context);
        } else {
            localRecognizer = null;
        }
    }

    public void submit(List matches, int expected, float confidence) {
        // Parsing runs on this thread, so results are handled one at a time in submission order.
        handler.post(new ParseTask(this, matches, confidence));
    }

    private RecognitionSource createTask() {
        return new ParseResultTask(this);
    }


    /**
     * convert the parse result to a {@link VoiceCommand} and submit to the voice action task.
     */
    final void processResult() {
        RecognitionSource task;
        // NONE means nothing has been parsed since the last reset, so nothing is dispatched.
        if (state != ParseState.NONE) {
            task = createTask();
            CommandContext parse = task.getParseResult();
            // In test mode, the result goes to the harness and the action thread receives null
            // instead of a command.
            if (handleSttTest(parse, task.getContacts(), task.getStrategy(), task.getCommandResolver(), task.getContactResolver())) {
                resultHandler.process(null);
                reset();
            } else {
                // contacts is the raw recognized text list; task.getContacts() holds the resolved
                // contacts.
                VoiceCommand command = new VoiceCommand(contacts, parse, actionCatalog, task.getContacts(),
                        pluginHost != null ? pluginHost.host : null);
                resultHandler.process(command);
                // reset is posted, so state clears after this task finishes and before any
                // later-posted work.
                reset(); // start from scratch with the new parsed/resolved info
            }
        }
    }

    /**
     * indicate whether a parsed result is for a call command.
     *
     * @param parsed is the command parse result from this source
     * @return true if a phone call command can be executed
     */
    boolean isCallCommand(CommandContext parsed) {
        // A null parse is never a call.
        return (null != parsed && parsed.lookup("command").equals("call"));
    }

    public void reset() {
        handler.post(new ResetTask(this));
    }

    public void shutdown() {
        // Pending tasks are dropped so cleanup runs next. Must not be called on this thread: wait
        // would block the looper and CleanupTask would never run.
        handler.removeCallbacksAndMessages(null);
        // Holding the lock while posting keeps CleanupTask from notifying before wait begins.
        synchronized (lock) {
            handler.post(new CleanupTask(this));
            try {
                // An interrupt ends the wait early, and the thread then quits without confirmed
                // cleanup.
                lock.wait();
            } catch (InterruptedException e) {
                // keep the interrupt status for the caller
                Thread.currentThread().interrupt();
            }
        }
        this.quit();
    }


    /**
     * handle a test command by notifying the test harness if necessary.
     *
     * @param result is the parse result from registered speech sources to test
     * @return true if the command was a diagnostics only command while in test
     * mode.
     */
    private boolean handleSttTest(CommandContext result, List testPhoneList,
                                  String strategy, String subStrategy, String subContent) {
        boolean handled;
        // Test mode applies only when the plugin name starts with "SttTest".
        if (null == pluginHost || null == pluginHost.host || null == pluginHost.host.getPluginName() ||
                !pluginHost.host.getPluginName().startsWith("SttTest")) {
            handled = false;
        } else {
            // Resolver info is reported before the parser result.
            notifySubInfo(strategy, subStrategy, subContent);
            //test message parser result
            if (null != result) {
                pluginHost.host.notifyInfo("parser:" + result.lookup("command"));
                if (result.lookup("command").equals("call")) {
                    notifyContactInfo(testPhoneList);
                }
            } else {
                pluginHost.host.notifyInfo("parser:" + "RECOGNITION FAILURE");
            }
            handled = true;
        }
        return handled;
    }

    /**
     * notify the test harness of resolved contact parameters.
     *
     * @param testPhoneList is the final list of contacts
     */
    private void notifyContactInfo(List testPhoneList) {
        JSONObject j_model = new JSONObject();
        JSONArray j_contacts = new JSONArray();
        try {
            // j_contacts is added while empty; contacts put into it later still appear in the
            // model output.
            j_model.put("contacts", j_contacts);
            if (null != testPhoneList && testPhoneList.size() > 0) {
                // The first contact is also sent as a plain "label(number)" line.
                pluginHost.host.notifyInfo("contact:" +
                        ((NumberedContact) testPhoneList.get(0)).getLabel() + "("
                        + ((NumberedContact) testPhoneList.get(0)).getNumber() + ")");

                for (int i = 0; i < testPhoneList.size(); i++) {
                    NumberedContact contact = (NumberedContact) testPhoneList.get(i);
                    JSONObject j_contact = new JSONObject();
                    j_contact.put("name", contact.getLabel());
                    j_contact.put("number", contact.getNumber());
                    j_contact.put("phone_type", contact.getType());
                    j_contact.put("score", contact.getScore());
                    j_contact.put("probability", contact.getWeight());
                    j_contact.put("confidence", contact.getThreshold());
                    j_contacts.put(j_contact);
                }
            } else {
                pluginHost.host.notifyInfo("contact: not found");
            }
            pluginHost.host.notifyInfo(j_model.toString());
        } catch (JSONException e) {
            Log.e(logTag, "notifyContactInfo", e);
        }
    }

    /**
     * notify the test harness of the resolvers used for the action point.
     *
     * @param strategy used to resolve the voice command
     * @param content is the command resolver
     * @param number is the contact resolver
     */
    private void notifySubInfo(String strategy, String content, String number) {
        JSONObject j_model = new JSONObject();
        try {
            JSONObject j_resolvers = new JSONObject();
            j_resolvers.put("strategy", strategy);
            j_resolvers.put("command", content);
            j_resolvers.put("contact", number);
            j_model.put("resolvers", j_resolvers);
        } catch (JSONException e) {
            Log.e(logTag, "notifySubInfo", e);
        }
        // Sent even if building the JSON failed part way.
        pluginHost.host.notifyInfo(j_model.toString());
    }
}
