package app.util;

import android.content.Context;

import java.util.Locale;

/**
 * setContext must run before getLocale or getLanguage. Until it does, appContext is null and both
 * getters throw NullPointerException.
 */
public class LocaleHolder {
    private static Context appContext = null;

    /**
     * Setter function to set the app context to extract locale information.
     *
     * @param context the application context
     */
    public static void setContext(Context context) {
	appContext = context;
    }

    /**
     * This function fetches the locale from the application context
     *
     * @return the application locale.
     */
    public static Locale getLocale() {
	// The locale is read at call time, so it follows configuration changes of the held context.
	return appContext.getResources().getConfiguration().locale;
    }

    /**
     * This function fetches language from the application context
     *
     * @return the application language code.
     */
    public static String getLanguage() {
	return appContext.getResources().getConfiguration().locale.getLanguage();
    }
}
