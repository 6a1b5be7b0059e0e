package com.motorola.audiomonitor.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Immutable contact record that can be sent in a Parcel.
 */
public class ContactUtils$ContactInfo implements Parcelable {
    public static final Parcelable.Creator CREATOR = new ContactInfoCreator();
    private final String displayName;
    private final long id;
    private final long photoId;

    public ContactUtils$ContactInfo(long id, String displayName, long photoId) {
        this.id = id;
        this.displayName = displayName;
        this.photoId = photoId;
    }

    /**
     * The read order must match writeToParcel: id, then displayName, then photoId.
     */
    ContactUtils$ContactInfo(Parcel in) {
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
        return 0;
    }

    /**
     * Any change to this order must be mirrored in the Parcel constructor.
     */
    @Override // android.os.Parcelable
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.id);
        out.writeString(this.displayName);
        out.writeLong(this.photoId);
    }
}
