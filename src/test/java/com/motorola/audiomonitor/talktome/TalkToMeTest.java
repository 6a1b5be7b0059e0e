/*
 * Runs the talk-to-me flows end to end on the Phone harness. setUp registers a contacts provider
 * that knows a single number, stores a driving talk-to-me action and broadcasts its start, which
 * must enable the call and SMS receivers. Tests then send telephony broadcasts or SMS PDUs, wait
 * for the app's screens and spoken prompts, and answer through the harness microphone or the
 * platform recognizer. spoken and reply share spokenAt, so each answer is given only after the
 * microphone reopens following the last prompt.
 */
package com.motorola.audiomonitor.talktome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.motorola.audiomonitor.Phone;
import com.motorola.audiomonitor.uis.TTMIncomingCallActivity;
import com.motorola.audiomonitor.uis.TTMIncomingSMSActivity;
import com.motorola.audiomonitor.uis.TTMMissedCallSMSActivity;
import com.motorola.moto.provider.MotoActionsProvider;

import com.android.internal.telephony.GsmAlphabet;
import com.android.internal.telephony.ISms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import stubs.SaidWords;

/**
 * Talk to me: the assistant's drive mode turns the call and SMS receivers on; then an
 * incoming call is announced and answered by voice, an incoming SMS is read aloud and answered by
 * dictation, and a missed call from a contact (not from a stranger) is texted back.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkToMeTest {

    /**
     * The only number the Contacts provider resolves; any other number counts as a stranger.
     */
    private static final String BOB = "5551234";
    private Phone phone;

    /** The phone's contacts: phone lookups by number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // When no projection is asked for, these four columns are returned.
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection
                    : new String[] {"_id", "display_name", "photo_id", "data2"});
            // A phone_lookup URI matches only when its last segment is BOB. Any other URI matches
            // when one of its path segments is "7", Bob's _id, so a lookup by id finds him as
            // well.
            if (uri.getPathSegments().contains("phone_lookup") ? BOB.equals(uri.getLastPathSegment())
                    : uri.getPathSegments().contains("7")) {
                Object[] row = new Object[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    String column = cursor.getColumnName(i);
                    // Bob's row holds display_name "Bob Smith", data2 "Bob" and _id 7, with 0L in
                    // every other column such as photo_id.
                    row[i] = column.equals("display_name") ? "Bob Smith" : column.equals("data2") ? "Bob"
                            : column.equals("_id") ? 7L : 0L;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws IOException {
        phone = new Phone();
        phone.trainedPhrase("hello phone").alwaysOnVoice(true).boot().listening();
        // The phone's SMS service (Robolectric's ServiceManager has none).
        ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDeepProxy(ISms.class));
        // Clears any earlier sent message from the SmsManager shadow, so textSent waits for this
        // test's own send.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        Robolectric.setupContentProvider(MotoActionsProvider.class, MotoActionsProvider.AUTHORITY);
        ContentValues talkToMe = new ContentValues();
        talkToMe.put("type", "com.motorola.assist.actions.talktome.TalkToMeAction");
        // With this type, status "5" and key "driving" stored, the start broadcast below is what
        // the app reacts to.
        talkToMe.put("status", "5");
        talkToMe.put("key", "driving");
        phone.app.getContentResolver().insert(
                Uri.parse("content://" + MotoActionsProvider.AUTHORITY + "/actions"), talkToMe);
        broadcast(new Intent("com.motorola.moto.intent.action.ACTION_CHANGED")
                .putExtra("com.motorola.moto.intent.extra.ACTION_EVENT", "start"));
        // Drive mode turned the call and SMS receivers on (Robolectric delivers to them either way).
        for (Class<?> receiver : new Class<?>[] {IncomingCallReceiver.class, IncomingSmsReceiver.class}) {
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, phone.app.getPackageManager()
                    .getComponentEnabledSetting(new ComponentName(phone.app, receiver)));
        }
    }

    @After
    public void tearDown() {
        phone.shutdown();
    }

    private void broadcast(Intent intent) {
        // Broadcasts go to this app's package only, and the 300 ms of idle time lets the receivers
        // run.
        phone.app.sendBroadcast(intent.setPackage(phone.app.getPackageName()));
        phone.idle(300);
    }

    /** Waits until the app starts that screen; returns its intent. */
    private Intent nextActivity(Class<? extends Activity> screen) {
        // A one-slot array lets the lambda hand back the intent. getNextStartedActivity consumes
        // it, so the intent that ended the wait must be kept here.
        Intent[] started = new Intent[1];
        phone.waitUntil(screen.getSimpleName(),
                () -> (started[0] = shadowOf(phone.app).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private <T extends Activity> ActivityController<T> show(Class<T> screen) {
        return Robolectric.buildActivity(screen, nextActivity(screen)).setup();
    }

    /** The screen finishes itself, and goes as Android then takes it down. */
    private void closed(ActivityController<? extends Activity> screen) {
        // The screen only counts as closed when it finishes itself; the controller then takes it
        // through pause, stop and destroy.
        phone.waitUntil("screen closed", () -> screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    private void callState(int state, String extraState, String number) {
        // The shadow's call state and the broadcast are set together, so the receiver and later
        // queries of the line agree.
        shadowOf(line()).setCallState(state, number);
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extraState)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    private long spokenAt;

    /** Waits until the app says the text. */
    private void spoken(String what, String text) {
        phone.waitUntil(what, () -> {
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            return tts != null && shadowOf(tts).getSpokenTextList().stream()
                    .anyMatch(spoken -> spoken.toLowerCase().contains(text.toLowerCase()));
        });
        // Records when the prompt was heard; reply waits for the microphone to open after this
        // moment.
        spokenAt = System.currentTimeMillis();
    }

    /** The user answers once the app listens after its question. */
    private void reply(String words) {
        // Without this wait, the words could be said before the app listens again after its
        // prompt.
        phone.waitUntil("listening", () -> Phone.micOpenedAt() > spokenAt);
        phone.say(words);
    }

    /** Bob calls; the app announces the call on its incoming-call screen. */
    private ActivityController<TTMIncomingCallActivity> callAnnounced() {
        // A ring from BOB; the contact lookup supplies the name "Bob Smith" that is announced.
        callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, BOB);
        ActivityController<TTMIncomingCallActivity> screen = show(TTMIncomingCallActivity.class);
        spoken("announced", "Call from Bob Smith");
        return screen;
    }

    @Test
    public void anIncomingCallIsAnnouncedAndAnsweredByVoice() {
        ActivityController<TTMIncomingCallActivity> screen = callAnnounced();
        reply("answer");
        spoken("answer confirmed", "answering");
        // An answer shows as the line going off-hook and as an AOV_CALL broadcast with
        // SPEAKER_STATE true.
        phone.waitUntil("call answered", () -> line().getCallState() == TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(shadowOf(phone.app).getBroadcastIntents().stream().anyMatch(sent ->
                "com.motorola.audiomonitor.AOV_CALL".equals(sent.getAction())
                        && sent.getBooleanExtra("SPEAKER_STATE", false)));
        closed(screen);
    }

    @Test
    public void anIgnoredCallEndsAndIsTextedBack() {
        ActivityController<TTMIncomingCallActivity> screen = callAnnounced();
        // "ignore" closes the screen and ends the call. Because Bob is a contact, the missed-call
        // SMS screen follows.
        reply("ignore");
        closed(screen);
        phone.waitUntil("call ended", () -> line().getCallState() == TelephonyManager.CALL_STATE_IDLE);
        nextActivity(TTMMissedCallSMSActivity.class);
    }

    @Test
    public void aCallAnsweredTwiceWithUnclearWordsEndsItsScreen() {
        ActivityController<TTMIncomingCallActivity> screen = callAnnounced();
        // The first unclear reply brings the question again; the second brings the give-up prompt
        // and the screen closes.
        reply("maybe later");
        spoken("asked again", "Say Answer or Ignore");
        reply("maybe later");
        spoken("gave up", "try again later");
        closed(screen);
    }

    @Test
    public void aDriveModeChangeWithoutItsStateTurnsTheReceiversOff() {
        // An ACTION_CHANGED without the event extra must turn the call receiver off.
        broadcast(new Intent("com.motorola.moto.intent.action.ACTION_CHANGED"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, phone.app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(phone.app, IncomingCallReceiver.class)));
    }

    private TelephonyManager line() {
        return phone.app.getSystemService(TelephonyManager.class);
    }

    /** An SMS-DELIVER PDU from that number, in the GSM 7-bit alphabet. */
    private static byte[] pdu(String from, String text) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);                        // no service centre address
        pdu.write(0x04);                     // SMS-DELIVER
        pdu.write(from.length());
        pdu.write(0x81);                     // national number
        // Digits are packed in swapped pairs, padded with F when their count is odd. For example,
        // "5551234" becomes "5551234F" and is written as 0x55, 0x15, 0x32, 0xF4.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        pdu.write(0);                        // protocol
        pdu.write(0);                        // 7-bit alphabet
        // The timestamp field of an SMS-DELIVER is always seven bytes.
        pdu.write(new byte[] {0x52, 0x21, 0x61, 0x21, 0x43, 0, 0}, 0, 7);  // sent at
        // The packed result starts with the septet count, which serves as the user-data length,
        // followed by the packed text.
        byte[] packed = GsmAlphabet.stringToGsm7BitPacked(text);          // length first
        pdu.write(packed, 0, packed.length);
        return pdu.toByteArray();
    }

    /** The platform recognizer, once listening, hears the words said. */
    private void dictate(String words) {
        // Results can be delivered only once the app has created a recognizer and started it with
        // an intent.
        phone.waitUntil("dictation", () -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null
                && shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent() != null);
        phone.say(words);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<String>(Arrays.asList(SaidWords.poll())));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }

    private void textSent(String to, String text) {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Waits for any multipart send, then joins its parts, so a reply sent in several parts
        // compares as one text.
        phone.waitUntil("text sent", () -> sms.getLastSentMultipartTextMessageParams() != null);
        assertEquals(to, sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals(text, String.join("", sms.getLastSentMultipartTextMessageParams().getParts()));
    }

    @Test
    public void anIncomingSmsIsReadAloudAndAnsweredByDictation() throws Exception {
        // The SMS arrives in the pdus extra as a single PDU from BOB.
        broadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu(BOB, "Running late")}));
        ActivityController<TTMIncomingSMSActivity> screen = show(TTMIncomingSMSActivity.class);
        spoken("announced", "New message from Bob");
        reply("read it to me");
        spoken("message read", "Running late");
        reply("reply");
        dictate("see you soon");
        // The app repeats the dictation with a capital letter, and that capitalised text is also
        // what is sent.
        spoken("reply repeated", "You said: See you soon");
        reply("yes");
        textSent(BOB, "See you soon");
        closed(screen);
    }

    @Test
    public void aMissedCallFromAContactIsTextedBackButNotOneFromAStranger() {
        // A stranger's call still shows the incoming-call screen, but once it goes idle no
        // missed-call screen follows.
        callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "5559876");
        nextActivity(TTMIncomingCallActivity.class);
        callState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, "5559876");
        assertNull(shadowOf(phone.app).getNextStartedActivity());

        // The same ring-then-idle sequence from BOB, a contact, opens the missed-call SMS screen.
        callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, BOB);
        nextActivity(TTMIncomingCallActivity.class);
        callState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, BOB);
        ActivityController<TTMMissedCallSMSActivity> screen = show(TTMMissedCallSMSActivity.class);
        spoken("asked", "You missed a call from Bob Smith");
        reply("send text");
        dictate("call you later");
        spoken("reply repeated", "You said: Call you later");
        reply("yes");
        textSent(BOB, "Call you later");
        closed(screen);
    }
}
