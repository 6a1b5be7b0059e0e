/*
 * Picks a random spoken greeting from string-array resources, optionally personalised with the
 * device owner's profile name. A single instance is built by init, which registers a
 * ProfileObserver on the contacts profile URI; that observer writes userName whenever the profile
 * changes, and getGreeting and getNameOrDefault read it. init must run before getInstance, and
 * release unregisters the observer and clears the shared instance.
 */
package com.motorola.audiomonitor.actions.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.provider.ContactsContract.Profile;
import android.text.TextUtils;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.utils.ContactNameProvider;

import java.util.Calendar;

/**
 * Random greeting function implementation.
 *
 */
public class GreetingProvider {

    /*package*/ String userName;
    /**
     * Registered in the constructor and unregistered and nulled by release; null afterwards means
     * there is nothing left to unregister.
     */
    private ProfileObserver observer;
    final ContactNameProvider profile;
    private final Context context;
    private static GreetingProvider instance = null;
    /**
     * Guards the static instance in init, getInstance and release.
     */
    private static Object lock = new Object();

    private GreetingProvider(Context context, Handler handler) {        
        super();
        this.context = context;
        
        profile = new ContactNameProvider(this.context);
        // ProfileObserver reads the name once while being constructed, so userName is already set
        // when this constructor returns.
        observer = new ProfileObserver(this, handler);

        // Descendant URIs are included, so a change under any profile sub-path triggers a refresh.
        this.context.getContentResolver().registerContentObserver(
                Profile.CONTENT_URI, true, observer);
    }

    public int getRandomResourceId(int arrayResourceId) {

        int result;
        TypedArray rArray = context.getResources().obtainTypedArray(arrayResourceId);
        try {
            // Math.random is below 1, so the truncated index runs from 0 to length minus 1; e.g.
            // length 4 with random 0.99 gives index 3.
            result = (int) (Math.random() * rArray.length());
            result = rArray.getResourceId(result, 0);
        } finally {
            rArray.recycle();
        }

        return result;
    }

    public String getGreeting(boolean isNotification) {

        String result = null;

        Resources res = context.getResources();
        TypedArray greetings = null;
        TypedArray greetingsName = null;

        if (isNotification) {
            greetings = res.obtainTypedArray(R.array.array_notification_greeting);
            greetingsName = res.obtainTypedArray(R.array.array_notification_greeting_name);
        } else {
            greetings = res.obtainTypedArray(R.array.array_greeting);
            greetingsName = res.obtainTypedArray(R.array.array_greeting_name);
        }

        try {
            int sizeGreetings = greetings.length();
            // plus one for greeting with name, if available
            int maxId = sizeGreetings + 1;
            // Names longer than 10 characters are treated as absent, so neither the name greetings
            // nor the named time-of-day variant are used for them.
            boolean hasName = !TextUtils.isEmpty(userName)
                    && userName.length() <= 10;
            if (hasName) {
                maxId += greetingsName.length();
            }

            // zero-based
            int selected = (int) (Math.random() * maxId);
            // With 5 plain and 3 name greetings and a name, maxId is 9: 0 to 4 pick a plain
            // greeting, 5 to 7 pick name greeting 0 to 2, and 8 picks the time-of-day greeting.
            // Without a name maxId is 6, so the name branch below is unreachable.
            if (selected == (maxId - 1)) {
                // the special id for morning/afternoon/evening greeting
                Calendar time = Calendar.getInstance();
                int hour = time.get(Calendar.HOUR_OF_DAY);
                // Hours 3 to 11 count as morning, 12 to 16 as afternoon, and all others, including
                // midnight to 2, as evening.
                if (!hasName) {
                    if (3 <= hour && hour < 12) { // morning
                        result = res.getString(R.string.good_morning);
                    } else if (12 <= hour && hour < 17) { // afternoon
                        result = res.getString(R.string.good_afternoon);
                    } else { // evening
                        result = res.getString(R.string.good_evening);
                    }
                } else {
                    if (3 <= hour && hour < 12) { // morning
                        result = res.getString(R.string.good_morning_name, userName);
                    } else if (12 <= hour && hour < 17) { // afternoon
                        result = res.getString(R.string.good_afternoon_name, userName);
                    } else { // evening
                        result = res.getString(R.string.good_evening_name, userName);
                    }
                }
            } else if (selected < sizeGreetings) {
                result = res.getString(
                        greetings.getResourceId(selected, 0));
            } else {
                // Offset by sizeGreetings so the first index past the plain greetings maps to name
                // greeting 0.
                result = res.getString(
                        greetingsName.getResourceId(selected - sizeGreetings, 0),
                        userName
                        );
            }
        } finally {
            greetings.recycle();
            greetingsName.recycle();
        }

        return result;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Uses the same 10-character rule as getGreeting: formats nameFormatId with the name,
     * otherwise returns the defaultId string.
     */
    public String getNameOrDefault(final int nameFormatId, final int defaultId) {
        boolean hasName = !TextUtils.isEmpty(userName)
                && userName.length() <= 10;


        return (hasName)
                ? context.getString(nameFormatId, userName)
                : context.getString(defaultId);
    }

    public static void init(Context context, Handler writeToOwner) {

        synchronized (lock) {
            // An earlier instance is released first so its observer is unregistered before a new
            // one is registered.
            if (instance != null) {
                instance.release();
            }

            instance = new GreetingProvider(context, writeToOwner);
        }
    }

    public static GreetingProvider getInstance() {

        synchronized (GreetingProvider.lock) {
            // Fails with an AssertionError rather than returning null.
            if (null == instance) {
                throw new AssertionError("Not initialized");
            }
            return instance;
        }
    }

    public void release() {
        synchronized (lock) {
            if (null != instance) {

                if (null != observer) {
                    context.getContentResolver().unregisterContentObserver(observer);
                    this.observer = null;
                }

                instance = null;
            }
        }
    }

}
