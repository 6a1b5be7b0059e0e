/*
 * Boots the app under Robolectric through the Phone helper, drives it as a user would, and prints
 * what would be seen and heard. start reads two system properties, trains the phrase if one is
 * given, boots with always-on voice, waits for listening, then opens the launcher intent through
 * showActivities. Any utterances go to phone.say in one call, and followSession polls in short
 * idle steps, printing new screens and speech until things stay quiet. The spoken map lives across
 * printSpeech calls, so each text-to-speech instance's output is printed once, in order.
 */
package com.motorola.audiomonitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The README's start command (not part of the test run): starts the program under Robolectric as
 * a phone does (the application, BOOT_COMPLETED, MonitorService, the launcher activity) and prints
 * what a person would see: the launcher's screen, the monitor status and, for words said with
 * -Dsaid.words=... (utterances separated by '|'), the screens and speech of the sessions.
 * -Dtrained.phrase=... names the trigger phrase trained earlier ("hello phone"; empty for none).
 *
 * <pre>mvn -q -B test -Dtest=ProgramStart -Dsurefire.failIfNoSpecifiedTests=false</pre>
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {

    /**
     * Indexed by the value phone.monitorStatus() returns; printStatus prints "none" for any value
     * outside 0..4, such as -1.
     */
    private static final String[] statusNames = {
            "off (always-on voice is not enabled)", "no trigger phrase trained",
            "listening for the trigger phrase", "stopped", "language not supported"};

    /**
     * Kept as a field so tearDown can shut the phone down even when start fails partway.
     */
    private Phone phone;
    /**
     * Maps each TextToSpeech instance seen to how many of its spoken texts were already printed;
     * insertion order keeps instances in the order they were first seen.
     */
    private final Map<TextToSpeech, Integer> spoken = new LinkedHashMap<TextToSpeech, Integer>();

    @After
    public void tearDown() {
        // Stays null if the test failed before the Phone was built.
        if (phone != null) {
            phone.shutdown();
        }
    }

    @Test
    public void start() throws Exception {
        // Trimming makes a blank property mean no trained phrase; the default applies only when
        // the property is unset.
        String phrase = System.getProperty("trained.phrase", "hello phone").trim();
        String said = System.getProperty("said.words", "");

        phone = new Phone();
        // Without a phrase, training is skipped, and so is the wait for listening below.
        if (!phrase.isEmpty()) {
            phone.trainedPhrase(phrase);
        }
        // The settings are chained before boot() so they are in place when the boot sequence runs.
        phone.alwaysOnVoice(true).bindable(MonitorService.class).boot();
        print("Phone booted: " + phone.app.getString(R.string.app_name) + " " + AppConfig.versionName
                + (phrase.isEmpty() ? ", no trigger phrase trained" : ", trained phrase \"" + phrase + "\""));
        if (!phrase.isEmpty()) {
            phone.listening();
        }
        printStatus();

        // Resolves the activity the launcher would open for this package.
        Intent launch = phone.app.getPackageManager()
                .getLaunchIntentForPackage(phone.app.getPackageName());
        print("");
        print("Launcher icon tapped: " + launch.getComponent().getShortClassName());
        // Builds that screen and any screens it starts in turn, printing their texts.
        showActivities(launch);

        List<String> words = new ArrayList<String>();
        // The regex escapes '|'; blank pieces are dropped, so "a||b " gives ["a", "b"] and an
        // empty property leaves the list empty.
        for (String utterance : said.split("\\|")) {
            if (!utterance.trim().isEmpty()) {
                words.add(utterance.trim());
            }
        }
        if (!words.isEmpty()) {
            print("");
            print("User says: \"" + String.join("\", then \"", words) + "\"");
            // All utterances are handed over at once, in the order they were given.
            phone.say(words.toArray(new String[0]));
            followSession();
            print("");
        }
        printStatus();
    }

    /** Lets the session run to its end, printing the screens started and the speech spoken. */
    private void followSession() {
        // With no running monitor, session is null and only words still queued count as busy.
        RecogController session = phone.monitor() == null ? null
                : (RecogController) phone.monitor().recognizer;
        long quietSince = System.currentTimeMillis();
        // Hard cap of 60 seconds of wall-clock time, whatever happens.
        long end = System.currentTimeMillis() + 60000;
        boolean started = false;
        while (System.currentTimeMillis() < end) {
            phone.idle(100);
            // Busy while words remain queued or the session has not returned to PHRASE_DETECT.
            boolean busy = stubs.SaidWords.peek() != null
                    || (session != null && session.state != RecogState.PHRASE_DETECT);
            // Latches once any busy pass has been seen.
            started |= busy;
            // The single | runs both printSpeech and showActivities on every pass, so a pass that
            // printed speech still picks up started screens; it binds tighter than ||.
            if (printSpeech() | showActivities(shadowOf(phone.app).getNextStartedActivity()) || busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > (started ? 1500 : 4000)) {
                break;
            }
        }
    }

    /** Starts the activity (and those it hands on to), printing each screen's texts. */
    private boolean showActivities(Intent intent) {
        boolean shown = false;
        // After each intent the application's started-activity queue is drained; the result is
        // true if at least one intent was taken.
        for (; intent != null; intent = shadowOf(phone.app).getNextStartedActivity()) {
            shown = true;
            // Intents with no component or aimed at another package are only described, not built.
            if (intent.getComponent() == null
                    || !phone.app.getPackageName().equals(intent.getComponent().getPackageName())) {
                print("  Starts " + describe(intent));
                continue;
            }
            Activity activity;
            // Remembered so that a dialog left over from an earlier screen is not printed again.
            Dialog shownBefore = ShadowDialog.getLatestDialog();
            try {
                // A missing class throws an exception and a failing class initialiser a
                // LinkageError; either prints a failure line and moves on to the next intent.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, intent).setup().get();
                // Frames (and so the layout of lists) come as time passes.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            } catch (Exception | LinkageError e) {
                print("  Screen " + intent.getComponent().getShortClassName() + " failed: " + e);
                continue;
            }
            List<String> texts = new ArrayList<String>();
            texts(activity.getWindow().getDecorView(), texts);
            // A dialog the screen shows (its own window).
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a dialog that is new since this screen was built and is still showing is read.
            if (dialog != null && dialog != shownBefore && dialog.isShowing()) {
                texts(dialog.getWindow().getDecorView(), texts);
            }
            // A screen that finished during setup prints only "hands on", without its texts.
            if (activity.isFinishing()) {
                print("  Screen " + intent.getComponent().getShortClassName() + " hands on");
            } else {
                print("  Screen " + intent.getComponent().getShortClassName());
                for (String text : texts) {
                    print("    | " + text);
                }
            }
            // Screens started through this activity are followed depth first before the
            // application's queue continues.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                showActivities(next);
            }
        }
        return shown;
    }

    private static void texts(View view, List<String> out) {
        // An invisible view cuts off its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are skipped, and newlines are flattened so each text fits on one output
            // line.
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim().replace('\n', ' '));
            }
        }
        // The checked state is added to the last text collected, which for a checkable TextView is
        // its own label: a checked switch labelled "Enabled" gives "Enabled  [on]".
        if (view instanceof Checkable && !out.isEmpty()) {
            int last = out.size() - 1;
            out.set(last, out.get(last) + (((Checkable) view).isChecked() ? "  [on]" : "  [off]"));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /** Prints what text to speech has spoken since last asked. */
    private boolean printSpeech() {
        // Only the latest instance is reachable through the shadow, so each one is registered when
        // first seen; earlier ones stay in the map and their later speech is still printed.
        TextToSpeech last = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (last != null && !spoken.containsKey(last)) {
            spoken.put(last, 0);
        }
        boolean any = false;
        for (Map.Entry<TextToSpeech, Integer> each : spoken.entrySet()) {
            List<String> texts = shadowOf(each.getKey()).getSpokenTextList();
            // Starts at the count printed last time: a stored 2 with three texts prints only the
            // third.
            for (int i = each.getValue(); i < texts.size(); i++) {
                print("  Says: \"" + texts.get(i) + "\"");
                any = true;
            }
            // Records how far this instance has been printed.
            each.setValue(texts.size());
        }
        return any;
    }

    private void printStatus() {
        int status = phone.monitorStatus();
        // The monitor_status preference is read from default preferences and shows false when
        // unset.
        print("Monitor status: " + status + " ("
                + (status >= 0 && status < statusNames.length ? statusNames[status] : "none")
                + "), monitor_status pref "
                + android.preference.PreferenceManager.getDefaultSharedPreferences(phone.app)
                        .getBoolean("monitor_status", false));
    }

    private static String describe(Intent intent) {
        // String.valueOf makes a null action print as "null".
        StringBuilder s = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            s.append(' ').append(intent.getData());
        }
        if (intent.getComponent() != null) {
            s.append(' ').append(intent.getComponent().flattenToShortString());
        }
        return s.toString();
    }

    private static void print(String line) {
        System.out.println(line);
    }
}
