/*
 * Runs the call-a-contact voice flow end to end on a simulated phone, against a fake contacts
 * provider and the context provider. setUp registers both providers before seeding three contacts
 * through the resolver, and only then boots the phone with a trained trigger and calls
 * namesInGrammar, so the contacts exist before that call. Each test speaks the trigger and a
 * command through Phone, waits for the text the phone speaks, answers by voice, and checks the
 * ACTION_CALL intent that nextCall returns.
 */
package app.voice.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.motorola.audiomonitor.Phone;
import com.motorola.context.provider.ContextProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/**
 * Call a contact: "call" and a name or a number said after the trigger; one match is
 * confirmed aloud and called on the speaker, several are read out one by one until the user says
 * "call" at one.
 */
@RunWith(RobolectricTestRunner.class)
public class CallContactTest {

    /**
     * Created in every setUp and shut down in every tearDown, so no phone state carries from one
     * test to the next.
     */
    private Phone phone;

    /** The phone's contacts: their phone numbers, raw contacts and the lookup by number. */
    public static class Contacts extends ContentProvider {
        /**
         * In-memory database made in onCreate with create(null); it holds the two tables that
         * every query and insert below reads and writes.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // data1 holds the number and data2 its type, matching the column names that contact()
            // fills; contact_id joins a phone row to its raw_contacts row.
            db.execSQL("CREATE TABLE phones (lookup TEXT, display_name TEXT, data1 TEXT, data2 INTEGER,"
                    + " data3 TEXT, is_primary INTEGER, last_time_contacted INTEGER, starred INTEGER,"
                    + " contact_id INTEGER)");
            db.execSQL("CREATE TABLE raw_contacts (contact_id INTEGER, deleted INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Routing is by path segment, and phone_lookup is checked first. A lookup URI ends
            // with the number, which must equal data1 exactly: a lookup for 5551234 returns Bob's
            // row with data2 renamed to type, but not a row stored as 555-1234.
            if (uri.getPathSegments().contains("phone_lookup")) {
                return db.rawQuery("SELECT lookup, display_name, data2 AS type FROM phones WHERE data1 = ?",
                        new String[] {uri.getLastPathSegment()});
            }
            if (uri.getPathSegments().contains("raw_contacts")) {
                // The caller's projection, selection, arguments and sort order pass straight into
                // SQLite, so the columns it asks for must exist in the tables created above.
                return db.query("raw_contacts", projection, selection, args, null, null, order);
            }
            if (uri.getPathSegments().contains("phones")) {
                return db.query("phones", projection, selection, args, null, null, order);
            }
            return new MatrixCursor(projection); // the owner's profile, photos: none
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Every insert ignores the URI. It writes a phones row plus a raw_contacts row for the
            // same contact_id, marked not deleted, so storing contact 1 four times leaves four
            // rows of each for id 1. It returns the URI it was given, not a row URI.
            db.insert("phones", null, values);
            ContentValues raw = new ContentValues();
            raw.put("contact_id", values.getAsLong("contact_id"));
            raw.put("deleted", 0);
            db.insert("raw_contacts", null, raw);
            return uri;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is ever deleted or updated, and zero rows are reported.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void setUp() throws IOException {
        phone = new Phone();
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(ContextProvider.class, ContextProvider.AUTHORITY);
        // Contacts 2 and 3 share the first name Ann, which the several-matches test needs. Their
        // VIP scores come out as 1, 0.5 and about 0.33.
        contact(1, "Bob Smith", "5551234");
        contact(2, "Ann Lee", "5552001");
        contact(3, "Ann Wong", "5552002");
        // The contacts are stored before boot, so the booted phone starts with all three in place.
        phone.trainedPhrase("hello phone").alwaysOnVoice(true).boot().listening();
        phone.namesInGrammar();
    }

    @After
    public void tearDown() {
        phone.shutdown();
    }

    /** A mobile number of the contacts, and the contact among the context engine's VIPs. */
    private void contact(long id, String name, String number) {
        ContentValues row = new ContentValues();
        // The same "key" + id lookup key goes into both the phone row and the VIP row, which ties
        // the two together. Contact 2 gets key2.
        row.put("lookup", "key" + id);
        row.put("display_name", name);
        row.put("data1", number);
        row.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        row.put("is_primary", 1);
        row.put("contact_id", id);
        phone.app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, row);
        ContentValues vip = new ContentValues();
        vip.put("type", 1);
        vip.put("lookup_key", "key" + id);
        vip.put("name", name);
        // The score falls as the id grows: id 1 scores 1 and id 2 scores 0.5.
        vip.put("score", 1f / id);
        phone.app.getContentResolver().insert(
                Uri.parse("content://" + ContextProvider.AUTHORITY + "/" + ContextProvider.VIP), vip);
    }

    @Test
    public void oneMatchIsConfirmedAloudAndCalledOnTheSpeaker() {
        // The trigger and the command are given as separate phrases, in one say call.
        phone.say("hello phone", "call bob smith");
        phone.waitUntil("confirmation spoken", () -> phone.spoken().contains("Bob Smith"));
        // "call" is the spoken answer to the read-back confirmation of Bob Smith.
        phone.say("call");
        Intent call = phone.nextCall();
        assertEquals(Uri.parse("tel:5551234"), call.getData());

        // The call starts: the dialer is asked to put it on the speaker.
        TelephonyManager telephony = phone.app.getSystemService(TelephonyManager.class);
        // OFFHOOK stands for the call having started. The test then waits for the broadcast whose
        // SPEAKER_STATE extra is true.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        phone.waitUntil("speaker asked for", () -> shadowOf(phone.app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.motorola.audiomonitor.AOV_CALL".equals(i.getAction())
                        && i.getBooleanExtra("SPEAKER_STATE", false)));
        // Going back to IDLE ends the simulated call before tearDown shuts the phone down.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
    }

    @Test
    public void severalMatchesAreReadOutAndOneIsChosenByVoice() {
        phone.say("hello phone", "call ann");
        phone.waitUntil("matches read out", () -> phone.spoken().contains("I found 2 matches"));
        // Silence passes over the first one read out; "call" takes the next.
        boolean leeFirst = phone.spoken().contains("Ann Lee");
        String second = leeFirst ? "Ann Wong" : "Ann Lee";
        phone.waitUntil("second match read out", () -> phone.spoken().contains(second));
        phone.say("call");
        assertEquals(Uri.parse(leeFirst ? "tel:5552002" : "tel:5552001"), phone.nextCall().getData());
    }

    @Test
    public void aNumberStoredTwiceIsReadOutOnce() {
        // Bob has two more numbers, and his first one stored again with a dash.
        contact(1, "Bob Smith", "5559876");
        contact(1, "Bob Smith", "5550000");
        contact(1, "Bob Smith", "555-1234");
        phone.say("hello phone", "call bob smith");
        phone.waitUntil("matches read out", () -> phone.spoken().contains("matches"));
        // Bob now has four stored rows (5551234, 5559876, 5550000, 555-1234), but only three
        // distinct numbers once the dash is ignored, hence 3. The assert message prints everything
        // spoken.
        assertTrue(phone.spoken(), phone.spoken().contains("I found 3 matches"));
    }

    @Test
    public void aNumberIsCalledUnlessCancelled() {
        phone.say("hello phone", "call five five five one two three four");
        phone.waitUntil("confirmation spoken", () -> phone.spoken().contains("Bob Smith"));
        phone.say("cancel");
        // The test waits until the phone is back at trigger detection, then drains every started
        // activity; none of them may be a call.
        phone.listening();
        Intent started;
        while ((started = shadowOf(phone.app).getNextStartedActivity()) != null) {
            assertNotEquals(Intent.ACTION_CALL, started.getAction());
        }

        // No answer to the confirmation places the call.
        phone.say("hello phone", "call five five five two zero zero two");
        // The spoken digits match Ann Wong's number. With no reply to the confirmation, nextCall
        // still receives the call to her number.
        assertEquals(Uri.parse("tel:5552002"), phone.nextCall().getData());
    }
}
