/*
 * Registers PhonesProvider under the contacts authority and checks which numbers
 * ContactResolver.findContactsByKeys returns for InternalContact keys, compared in order. The
 * provider answers every data query with the same five rows; a raw_contacts query returns a single
 * value that is 1 only for contact id "3", which the resolver is expected to drop. The last two
 * tests check isNumberAllowed under two mobile country code qualifiers with an empty code list.
 */
package com.motorola.audiomonitor.actions.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContactResolverTest {

    /** The phone rows a run put in the contacts store; contact 3's raw contact is deleted. */
    public static class PhonesProvider extends ContentProvider {
        /**
         * Contact 1 has two numbers with the second marked primary; contact 2 has two numbers and
         * none primary.
         */
        static final Object[][] PHONES = {
                // lookup, display_name, data1, data2, is_primary, last_time_contacted, starred, contact_id
                {"k1", "Ann", "5550001", Phone.TYPE_MOBILE, 0, 0, 0, 1L},
                {"k1", "Ann", "5550002", Phone.TYPE_HOME, 1, 0, 0, 1L},
                {"k2", "Bob", "5550003", Phone.TYPE_WORK, 0, 0, 0, 2L},
                {"k2", "Bob", "5550004", Phone.TYPE_HOME, 0, 0, 0, 2L},
                {"k3", "Cid", "5550005", Phone.TYPE_MOBILE, 0, 0, 0, 3L},
        };

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Reads args[0] as the contact id; only id "3" gets 1.
            if (uri.getPath().startsWith("/raw_contacts")) {
                cursor.addRow(new Object[] {"3".equals(args[0]) ? 1 : 0});
            } else {
                // Selection and sort are ignored; the projection must list the eight columns above
                // in this order, or MatrixCursor rejects the rows.
                for (Object[] row : PHONES) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only queries are served; the other operations return null or 0.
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

    private final Context context = RuntimeEnvironment.getApplication();

    private List<String> numbersFor(InternalContact... keys) {
        // Registered on each call under the contacts provider authority, so each test sees the
        // same rows.
        Robolectric.setupContentProvider(PhonesProvider.class, "com.android.contacts");
        List<String> numbers = new ArrayList<String>();
        // Each result is cast to NumberedContact to read its number.
        for (Object each : ContactResolver.findContactsByKeys(context, Arrays.asList(keys))) {
            numbers.add(((NumberedContact) each).getNumber());
        }
        return numbers;
    }

    @Test
    public void primaryNumberWinsThenTheHigherPhoneType() {
        // Ann's primary number wins; Bob has none primary, and his HOME number (type 1) is
        // expected over WORK (type 3), so the preferred type is not the larger constant.
        assertEquals(Arrays.asList("5550002", "5550004"),
                numbersFor(new InternalContact("k1", "ann", -1, 1f), new InternalContact("k2", "bob", -1, 1f)));
    }

    @Test
    public void aSingleContactKeepsAllItsNumbers() {
        // With one key, both of Ann's numbers come back in row order.
        assertEquals(Arrays.asList("5550001", "5550002"), numbersFor(new InternalContact("k1", "ann", -1, 1f)));
    }

    @Test
    public void aSpokenPhoneTypeKeepsOnlyThatType() {
        // A type of -1 elsewhere means none was spoken; naming TYPE_WORK keeps only Bob's work
        // number.
        assertEquals(Arrays.asList("5550003"), numbersFor(new InternalContact("k2", "bob", Phone.TYPE_WORK, 1f)));
    }

    @Test
    public void deletedContactsAreDropped() {
        // Cid's raw-contact query returns 1, so the result matches Ann alone.
        assertEquals(Arrays.asList("5550001", "5550002"),
                numbersFor(new InternalContact("k1", "ann", -1, 1f), new InternalContact("k3", "cid", -1, 1f)));
    }

    @Test
    @Config(qualifiers = "mcc310")
    public void northAmericanNumbersNeedSevenTenOrElevenDigits() {
        String[] codes = new String[0];
        // Seven and eleven digits pass; seven digits starting with 0, or five digits, fail.
        assertTrue(ContactResolver.isNumberAllowed(context, "5551234", codes));
        assertTrue(ContactResolver.isNumberAllowed(context, "15551234567", codes));
        assertFalse(ContactResolver.isNumberAllowed(context, "0551234", codes));
        assertFalse(ContactResolver.isNumberAllowed(context, "55512", codes));
    }

    @Test
    @Config(qualifiers = "mcc262")
    public void elsewhereFiveCharactersAreEnough() {
        String[] codes = new String[0];
        // Five digits pass here and four fail.
        assertTrue(ContactResolver.isNumberAllowed(context, "55512", codes));
        assertFalse(ContactResolver.isNumberAllowed(context, "5551", codes));
    }
}
