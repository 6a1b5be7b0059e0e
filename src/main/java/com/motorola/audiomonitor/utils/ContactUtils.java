/*
 * Finds a contact by phone number through the contacts provider's phone lookup and returns its id,
 * display name and photo id as a parcelable ContactInfo. lookupContact checks the address against
 * the platform phone pattern, builds a filter URI from it, and queryContact reads the first
 * matching row. A non-phone address, a null cursor or no matching row gives null.
 */
package com.motorola.audiomonitor.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

public class ContactUtils {
    /**
     * Column order matters: queryContact reads index 0 as the id, 1 as the display name and 2 as
     * the photo id.
     */
    private static final String[] projection = {"_id", "display_name", "photo_id"};

    public static final ContactInfo lookupContact(ContentResolver cr, String address) {
        ContactInfo contactInfo = null;
        // A null, empty or non-phone address is logged and returns null without any query.
        if (isPhoneNumber(address)) {
            contactInfo = lookupContactByPhone(cr, address);
        } else {
            Log.e("ContactUtils", "Cannot get contact, address not a phone number: " + address);
        }
        return contactInfo;
    }

    public static boolean isPhoneNumber(String address) {
        // Patterns.PHONE must match the whole string, so "+1 555 1234" passes while "call 555
        // 1234" fails.
        return !TextUtils.isEmpty(address) && Patterns.PHONE.matcher(address).matches();
    }

    private static final ContactInfo lookupContactByPhone(ContentResolver cr, String address) {
        // The number is URI-encoded so characters such as + or spaces stay inside one path segment
        // of the filter URI.
        return queryContact(cr, Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address)));
    }

    private static final ContactInfo queryContact(ContentResolver cr, Uri uri) {
        ContactInfo retVal = null;
        Cursor cur = cr.query(uri, projection, null, null, null);
        try {
            if (cur != null) {
                // Only the first row is used; any further matches are ignored.
                if (cur.moveToNext()) {
                    retVal = new ContactInfo(cur.getLong(0), cur.getString(1), cur.getLong(2));
                }
            }
            return retVal;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Value holder with final fields that can travel in a Bundle or Intent; writeToParcel and the
     * Parcel constructor both use the order id, display name, photo id.
     */
    public static class ContactInfo implements Parcelable {
        /**
         * Android looks up this field by name when it recreates a ContactInfo from a parcel.
         */
        public static final Parcelable.Creator CREATOR = new ContactInfoCreator();
        private final String displayName;
        private final long id;
        private final long photoId;

        public ContactInfo(long id, String displayName, long photoId) {
            this.id = id;
            this.displayName = displayName;
            this.photoId = photoId;
        }

        /**
         * Fields must be read in the same order writeToParcel writes them, or every value after a
         * mismatch shifts.
         */
        ContactInfo(Parcel in) {
            this.id = in.readLong();
            this.displayName = in.readString();
            this.photoId = in.readLong();
        }

        public long getId() {
            return this.id;
        }

        public String getDisplayName() {
            return this.displayName;
        }

        public long getPhotoId() {
            return this.photoId;
        }

        @Override // android.os.Parcelable
        public int describeContents() {
            // No file descriptors are written, so the content flags are 0.
            return 0;
        }

        @Override // android.os.Parcelable
        public void writeToParcel(Parcel out, int flags) {
            out.writeLong(this.id);
            out.writeString(this.displayName);
            out.writeLong(this.photoId);
        }
    }
}
