/*
 * Drives the whole voice path under Robolectric. setUp fills the contacts and context providers,
 * routes both bind intents to one VineService and connects ViewExtractorService, so spoken
 * commands reach a fake WhatsApp window built from AccessibilityNodeInfo objects. The views'
 * action listeners record what is pasted and touched; question waits for each
 * AOVVineConversActivity and its spoken words, and dictate answers it through the shadow
 * SpeechRecognizer. Test steps must follow the conversation's order, since each helper waits for
 * the next screen or recognizer.
 */
package app.monitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.motorola.audiomonitor.Phone;
import com.motorola.audiomonitor.uis.AOVVineConversActivity;
import com.motorola.context.provider.ContextProvider;
import com.motorola.voice.VineService;
import com.motorola.voice.ViewExtractorService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import app.voice.actions.CallContactTest;
import stubs.SaidWords;

/**
 * "send a message to bob on whatsapp" starts the WhatsApp conversation (wa-p.xml): the
 * accessibility service finds Bob in the app's screen, the question screen asks for the message
 * and the confirmation, and the message is pasted into the chat and sent; with the app not
 * installed the user is told so.
 */
@RunWith(RobolectricTestRunner.class)
public class GuidedConversationTest {

    private Phone phone;
    private ViewExtractorService extractor;
    /** What the app pasted into the other app's fields (by view id) and the views it touched. */
    private final Map<String, String> typed = new HashMap<String, String>();
    private final List<String> touched = new ArrayList<String>();
    /**
     * The recognizer answered last, so dictate waits for a newer one.
     */
    private SpeechRecognizer dictated;
    /**
     * Question screens built so far; close pauses, stops, destroys and drops them.
     */
    private final List<ActivityController<AOVVineConversActivity>> screens =
            new ArrayList<ActivityController<AOVVineConversActivity>>();

    @Before
    public void setUp() throws IOException {
        phone = new Phone();
        Robolectric.setupContentProvider(CallContactTest.Contacts.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(ContextProvider.class, ContextProvider.AUTHORITY);
        // Bob Smith's primary mobile number; its lookup key key1 is the one the VIP row below
        // carries too.
        ContentValues row = new ContentValues();
        row.put("lookup", "key1");
        row.put("display_name", "Bob Smith");
        row.put("data1", "5551234");
        row.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        row.put("is_primary", 1);
        row.put("contact_id", 1L);
        phone.app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, row);
        ContentValues vip = new ContentValues();
        vip.put("type", 1);
        vip.put("lookup_key", "key1");
        vip.put("name", "Bob Smith");
        vip.put("score", 1f);
        phone.app.getContentResolver().insert(
                Uri.parse("content://" + ContextProvider.AUTHORITY + "/" + ContextProvider.VIP), vip);
        // The vine service: bound by the conversation (VoiceBridge) and the accessibility service.
        VineService vine = Robolectric.buildService(VineService.class).create().get();
        // Robolectric does not resolve bindings, so each intent is mapped to the binder
        // VineService.onBind hands out: the client gets the vine stub and the VIEW_EXTRACTOR
        // action the extractor stub. One service instance serves both, so the client's and the
        // extractor's listeners land on the same VineService.
        for (Intent bind : new Intent[] {
                new Intent("com.motorola.audiomonitor.VineService").setClassName(phone.app, VineService.class.getName()),
                new Intent("com.motorola.voice.VIEW_EXTRACTOR").setClass(phone.app, VineService.class)}) {
            shadowOf(phone.app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    bind.getComponent(), vine.onBind(bind));
        }
        phone.trainedPhrase("hello phone").alwaysOnVoice(true).boot().listening();
        phone.namesInGrammar();
        // The user turned the app's accessibility service on.
        extractor = Robolectric.buildService(ViewExtractorService.class).create().get();
        // onServiceConnected is protected and is called reflectively; it binds VineService with
        // the VIEW_EXTRACTOR intent, which the mapping above resolves.
        ReflectionHelpers.callInstanceMethod(extractor, "onServiceConnected");
        phone.idle(100);
    }

    @After
    public void tearDown() {
        // Destroys every question screen still open before the phone shuts down.
        close(true);
        phone.shutdown();
    }

    @Test
    public void aMessageIsTypedAndSentInTheOtherApp() {
        // The not-installed test leaves out both the package and the account.
        shadowOf(phone.app.getPackageManager()).installPackage(whatsApp());
        shadowOf(AccountManager.get(phone.app)).addAccount(new Account("me", "com.whatsapp"), "com.whatsapp");
        // WhatsApp's chat list is in front: its search, the search field and Bob's chat.
        inFront("com.whatsapp.HomeActivity", view("menuitem_search", "Search", false),
                view("search_src_text", "", true), view("contact_row", "Bob Smith", false));

        phone.say("hello phone", "send a message to bob on whatsapp");
        question("What's the message?");
        dictate("see you soon");
        question("Send it?");
        dictate("yes");
        // The touch is run by a task the extractor posts to its handler, so the test waits for the
        // send button's click.
        phone.waitUntil("sent", () -> touched.contains("com.whatsapp:id/send"));
        question("Message sent.");
        over();

        // Touches come in order search, chat row, send; the spoken name went into the search field
        // and the dictated message into the chat's entry field.
        assertEquals(Arrays.asList("com.whatsapp:id/menuitem_search", "com.whatsapp:id/contact_row",
                "com.whatsapp:id/send"), touched);
        assertEquals("bob", typed.get("com.whatsapp:id/search_src_text"));
        assertEquals("see you soon", typed.get("com.whatsapp:id/entry"));
    }

    @Test
    public void anAppNotInstalledIsSaidSo() {
        phone.say("hello phone", "send a message to bob on whatsapp");
        question("That app isn't installed.");
        over();
    }

    /** The conversation has ended (MonitorThread dropped it). */
    private void over() {
        // The conversation counts as over once MonitorThread's private controller field is null.
        phone.waitUntil("conversation over",
                () -> ReflectionHelpers.getField(MonitorThread.getInstance(), "controller") == null);
    }

    private static PackageInfo whatsApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        return info;
    }

    /** The other app's activity is on top, its window showing these views. */
    private void inFront(String activity, AccessibilityNodeInfo... views) {
        // The running-task list makes WhatsApp the app in front, and the new root becomes the
        // window the extractor searches.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.whatsapp", activity);
        shadowOf(phone.app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        shadowOf(extractor).setRootInActiveWindow(new Window(views));
        // The event makes ViewExtractorService recycle and drop its cached root, so its next
        // command fetches this window rather than the old one.
        extractor.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
    }

    private AccessibilityNodeInfo view(String id, String text, boolean editable) {
        AccessibilityNodeInfo node = new AccessibilityNodeInfo();
        node.setViewIdResourceName("com.whatsapp:id/" + id);
        node.setText(text);
        node.setEditable(editable);
        // Every view has the same bounds, so a touch reports the center point (60, 35): x is (10 +
        // 110) / 2 and y is (10 + 60) / 2, which lies on the screen.
        node.setBoundsInScreen(new Rect(10, 10, 110, 60));
        shadowOf(node).setOnPerformActionListener((action, args) -> {
            // pasteText puts the text on the clipboard before ACTION_PASTE, so the pasted text is
            // read back from the primary clip.
            if (action == AccessibilityNodeInfo.ACTION_PASTE) {
                typed.put(node.getViewIdResourceName(), String.valueOf(phone.app
                        .getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText()));
            } else if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                touched.add(node.getViewIdResourceName());
                // Clicking Bob's chat row opens the chat, replacing the window with the message
                // entry field and the send button.
                if (id.equals("contact_row")) {
                    inFront("com.whatsapp.Conversation", view("entry", "", true), view("send", "Send", false));
                }
            }
            // Reports every action as performed.
            return true;
        });
        return node;
    }

    /** A window of the other app: finds its views by id and by text, as the platform does. */
    private static final class Window extends AccessibilityNodeInfo {
        private final List<AccessibilityNodeInfo> views;

        Window(AccessibilityNodeInfo... views) {
            this.views = Arrays.asList(views);
        }

        @Override
        public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByViewId(String id) {
            // Matches the resource id exactly, so only views of that id are returned.
            List<AccessibilityNodeInfo> found = new ArrayList<AccessibilityNodeInfo>();
            for (AccessibilityNodeInfo v : views) {
                if (v.getViewIdResourceName().equals(id)) {
                    found.add(v);
                }
            }
            return found;
        }

        @Override
        public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
            List<AccessibilityNodeInfo> found = new ArrayList<AccessibilityNodeInfo>();
            for (AccessibilityNodeInfo v : views) {
                // Matches text case-insensitively as a substring, so a search for "bob" finds "Bob
                // Smith".
                if (v.getText().toString().toLowerCase(Locale.US).contains(text.toLowerCase(Locale.US))) {
                    found.add(v);
                }
            }
            return found;
        }
    }

    /** The question screens closed (or all), as Android closes them. */
    private void close(boolean all) {
        for (Iterator<ActivityController<AOVVineConversActivity>> it = screens.iterator(); it.hasNext();) {
            ActivityController<AOVVineConversActivity> screen = it.next();
            // Only finishing screens are torn down unless all is set; removal goes through the
            // iterator to avoid a concurrent modification.
            if (all || screen.get().isFinishing()) {
                screen.pause().stop().destroy();
                it.remove();
            }
        }
    }

    /** The question screen comes up and says the words. */
    private void question(String words) {
        // Finished screens are torn down first, so the last screen in the list is the one about to
        // come up.
        close(false);
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes each started intent off the queue, so intents for other
        // activities are skipped until the question screen's turns up.
        phone.waitUntil("question screen", () -> (started[0] = shadowOf(phone.app).getNextStartedActivity()) != null
                && started[0].getComponent() != null
                && AOVVineConversActivity.class.getName().equals(started[0].getComponent().getClassName()));
        // setup takes the activity through create, start and resume, as Android shows it.
        screens.add(Robolectric.buildActivity(AOVVineConversActivity.class, started[0]).setup());
        phone.waitUntil("said: " + words, () -> {
            // The question counts as said once the most recent TextToSpeech instance has spoken
            // these exact words.
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            return tts != null && shadowOf(tts).getSpokenTextList().contains(words);
        });
    }

    /** The platform recognizer, once listening anew, hears the words said. */
    private void dictate(String words) {
        // A recognizer counts as listening anew only if it differs from the one answered last and
        // has been given a recognizer intent.
        phone.waitUntil("dictation", () -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != dictated
                && shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent() != null);
        dictated = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        phone.say(words);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<String>(Arrays.asList(SaidWords.poll())));
        // The words go back as the recognition results the platform would deliver to the listening
        // screen.
        shadowOf(dictated).triggerOnResults(results);
        // The answer is taken once the newest question screen is finishing; it is then torn down.
        phone.waitUntil("answer taken", () -> screens.get(screens.size() - 1).get().isFinishing());
        close(false);
    }
}
