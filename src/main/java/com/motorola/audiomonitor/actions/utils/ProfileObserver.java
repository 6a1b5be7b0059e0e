/*
 * Keeps GreetingProvider's userName in step with the device owner's contacts profile, preferring
 * the given name, then the display name, else null. It refreshes once on construction and again on
 * every change notification, including ones it caused itself.
 */
package com.motorola.audiomonitor.actions.utils;

import android.database.ContentObserver;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Profile;
import android.text.TextUtils;

import java.util.Map;

class ProfileObserver extends ContentObserver {

    /*package*/ final GreetingProvider owner;

    public ProfileObserver(GreetingProvider greetingProvider, Handler handler) {

        super(handler);
        owner = greetingProvider;
        refreshName();
    }

    @Override
    public boolean deliverSelfNotifications() {

        return true;
    }

    @Override
    public void onChange(boolean selfChange) {

        super.onChange(selfChange);
        refreshName();
    }

    private void refreshName() {

        // Both keys come from one map returned by the owner's ContactNameProvider; an empty string
        // counts as missing.
        Map<String, String> nameparts = owner.profile.getNameParts();
        String name = nameparts.get(CommonDataKinds.StructuredName.GIVEN_NAME);
        if (!TextUtils.isEmpty(name)) {
            owner.userName = name;
        } else {
            name = nameparts.get(Profile.DISPLAY_NAME);
            if (!TextUtils.isEmpty(name)) {
                owner.userName = name;
            } else {
                owner.userName = null;
            }
        }
    }
}
