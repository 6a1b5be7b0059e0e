/*
 * Parcelable creator for ContactUtils.ContactInfo. createFromParcel builds an instance through its
 * Parcel constructor, and newArray returns an array of the requested size with every slot null.
 */
package com.motorola.audiomonitor.utils;

import android.os.Parcel;
import android.os.Parcelable;

final class ContactInfoCreator implements Parcelable.Creator {
    ContactInfoCreator() {
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return createContactInfo(in);
    }

    @Override
    public Object[] newArray(int size) {
        return newContactInfoArray(size);
    }

    public ContactUtils.ContactInfo createContactInfo(Parcel in) {
        return new ContactUtils.ContactInfo(in);
    }

    public ContactUtils.ContactInfo[] newContactInfoArray(int size) {
        return new ContactUtils.ContactInfo[size];
    }
}
