package com.motorola.android.provider;

import android.content.ContentResolver;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor settings provider of the device framework (reached by reflection from
 * the app's MotorolaSettingsHelper). Holds the device's name/value settings, one store for the
 * process whichever content resolver asks (the helper keeps the first context it is given); a run
 * or the settings app writes them with putInt/putString.
 */
public final class MotorolaSettings {

    /** Comma-separated packages whose notifications may be read aloud. */
    public static final String SN_WHITE_LIST = "sn_white_list";

    private static final Map<String, String> store = new HashMap<String, String>();

    private MotorolaSettings() {
    }

    public static synchronized String getString(ContentResolver cr, String name) {
        return store.get(name);
    }

    public static synchronized boolean putString(ContentResolver cr, String name, String value) {
        store.put(name, value);
        return true;
    }

    public static int getInt(ContentResolver cr, String name) throws Settings.SettingNotFoundException {
        String value = getString(cr, name);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new Settings.SettingNotFoundException(name);
        }
    }

    public static int getInt(ContentResolver cr, String name, int def) {
        try {
            return getInt(cr, name);
        } catch (Settings.SettingNotFoundException e) {
            return def;
        }
    }

    public static boolean putInt(ContentResolver cr, String name, int value) {
        return putString(cr, name, Integer.toString(value));
    }
}
