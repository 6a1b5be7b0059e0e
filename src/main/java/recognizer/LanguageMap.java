/*
 * Maps locale strings such as "en_US" to recognizer Languages in a static table that
 * registerLanguages fills; until it runs, the table is empty, so getCurrentLanguage falls back to
 * US English and the other queries find no keys. getCurrentLanguage looks up Config.defaultLocale,
 * while getSupportedLocales and normalizeLocale read the table's keys.
 */
package recognizer;

import android.util.Log;

import com.ixnotec.dragon.toolkit.language.Language;
import com.ixnotec.dragon.toolkit.language.Languages;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LanguageMap {
    private static final Language defaultLanguage = Languages.UNITED_STATES_ENGLISH;
    private static final Map languageMap = new HashMap();
    private static final String tag = ("VoconRecogModule." + LanguageMap.class.getSimpleName());

    public static void registerLanguages() {
        putLanguage("en_US", Languages.UNITED_STATES_ENGLISH);
        // Regional variants borrow another locale's Language: en_CA and en_IN map to US English,
        // fr_BE to European French.
        putLanguageIfSupported("en_CA", "en_US", Languages.UNITED_STATES_ENGLISH);
        putLanguage("en_GB", Languages.BRITISH_ENGLISH);
        putLanguage("es_US", Languages.LATIN_AMERICAN_SPANISH);
        putLanguage("es_ES", Languages.EUROPEAN_SPANISH);
        putLanguage("fr_CA", Languages.CANADIAN_FRENCH);
        putLanguage("fr_FR", Languages.EUROPEAN_FRENCH);
        putLanguage("it_IT", Languages.ITALIAN);
        putLanguage("de_DE", Languages.GERMAN);
        putLanguage("pt_BR", Languages.BRAZILIAN_PORTUGUESE);
        putLanguage("en_AU", Languages.AUSTRALIAN_ENGLISH);
        putLanguageIfSupported("en_IN", "en_US", Languages.UNITED_STATES_ENGLISH);
        putLanguageIfSupported("fr_BE", "fr_FR", Languages.EUROPEAN_FRENCH);
    }

    private static void putLanguage(String locale, Language lang) {
        putLanguageIfSupported(locale, locale, lang);
    }

    /**
     * Adds an entry only when genericLocale passes isSupported; the key stored is the specific
     * locale, not the generic one.
     */
    private static void putLanguageIfSupported(String locale, String genericLocale, Language lang) {
        if (isSupported(genericLocale)) {
            languageMap.put(locale, lang);
        }
    }

    /**
     * Splits each key by position, so "fr_CA" becomes language "fr" and country "CA"; every key
     * must be two letters, a separator, then two letters. Order follows HashMap iteration, not
     * registration.
     */
    public static Set getSupportedLocales() {
        Set ret = new LinkedHashSet();
        for (Object locale : languageMap.keySet()) {
            String localeName = (String) locale;
            ret.add(new Locale(localeName.substring(0, 2), localeName.substring(3, 5)));
        }
        return ret;
    }

    /**
     * For example, defaultLocale "en_CA" yields US English, and an unregistered "ja_JP" falls back
     * to the same default.
     */
    public static Language getCurrentLanguage() {
        Language lang = (Language) languageMap.get(Config.defaultLocale);
        if (lang == null) {
            lang = defaultLanguage;
            if (Config.debug) {
                Log.d(tag, "Default language is selected " + lang);
            }
        }
        return lang;
    }

    // Every locale is currently treated as supported.
    private static boolean isSupported(String locale) {
        return true;
    }

    /**
     * Compares the locale's string form with the keys ignoring case, so Locale("en", "GB") matches
     * "en_GB" and is returned unchanged; anything unmatched is replaced.
     */
    public static Locale normalizeLocale(Locale locale) {
        String lang = locale.toString();
        for (Object next : languageMap.keySet()) {
            if (lang.equalsIgnoreCase((String) next)) {
                return locale;
            }
        }
        return new Locale("en_US");
    }
}
