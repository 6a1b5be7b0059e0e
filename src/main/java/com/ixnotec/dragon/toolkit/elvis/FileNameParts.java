/*
 * Holds a fixed table of recognizer languages, each pairing a four-letter code with a display
 * name, plus static helpers for model file names of the form lvr_<language>_<quality>_<rate>k.bin.
 * buildFileName fills a placeholder template from its three arguments. The three getters work the
 * other way: they read capture groups 2, 3 and 4 from a Matcher that the caller has already
 * matched against a pattern whose groups hold language, quality and rate in that order.
 */
package com.ixnotec.dragon.toolkit.elvis;

import java.util.regex.Matcher;

class FileNameParts {
    /**
     * Each constant is created once at class load and shared; callers get the same instance every
     * time.
     */
    public static final ElvisLanguage CANTONESE_TRADITIONAL = new ElvisLanguage("zhhk", "Cantonese Traditional");
    public static final ElvisLanguage EUROPEAN_FRENCH = new ElvisLanguage("frfr", "European French");
    public static final ElvisLanguage FINNISH = new ElvisLanguage("fifi", "Finnish");
    public static final ElvisLanguage BRITISH_ENGLISH = new ElvisLanguage("engb", "British English");
    public static final ElvisLanguage AUSTRALIAN_ENGLISH = new ElvisLanguage("enau", "Australian English");
    public static final ElvisLanguage TURKISH = new ElvisLanguage("trtr", "Turkish");
    public static final ElvisLanguage JAPANESE = new ElvisLanguage("jajp", "Japanese");
    public static final ElvisLanguage LATIN_AMERICAN_SPANISH = new ElvisLanguage("esmx", "Latin American Spanish");
    public static final ElvisLanguage SWEDISH = new ElvisLanguage("svse", "Swedish");
    public static final ElvisLanguage RUSSIAN = new ElvisLanguage("ruru", "Russian");
    public static final ElvisLanguage EUROPEAN_PORTUGUESE = new ElvisLanguage("ptpt", "European Portuguese");
    public static final ElvisLanguage POLISH = new ElvisLanguage("plpl", "Polish");
    public static final ElvisLanguage GERMAN = new ElvisLanguage("dede", "German");
    public static final ElvisLanguage CANTONESE_ENGLISH_TRADITIONAL = new ElvisLanguage("zehk", "Cantonese/English Traditional");
    public static final ElvisLanguage DUTCH = new ElvisLanguage("nlnl", "Dutch");
    public static final ElvisLanguage MANDARIN_TRADITIONAL = new ElvisLanguage("zhtw", "Mandarin Traditional");
    public static final ElvisLanguage MANDARIN_ENGLISH_TRADITIONAL = new ElvisLanguage("zetw", "Mandarin/English Traditional");
    public static final ElvisLanguage CANADIAN_FRENCH = new ElvisLanguage("frca", "Canadian French");
    public static final ElvisLanguage US_SPANISH = new ElvisLanguage("esus", "US Spanish");
    public static final ElvisLanguage UNITED_STATES_ENGLISH = new ElvisLanguage("enus", "United States English");
    public static final ElvisLanguage EUROPEAN_SPANISH = new ElvisLanguage("eses", "European Spanish");
    public static final ElvisLanguage BRAZILIAN_PORTUGUESE = new ElvisLanguage("ptbr", "Brazilian Portuguese");
    public static final ElvisLanguage UKRAINIAN = new ElvisLanguage("ukua", "Ukrainian");
    public static final ElvisLanguage CANTONESE_SIMPLIFIED = new ElvisLanguage("zhct", "Cantonese Simplified");
    public static final ElvisLanguage DANISH = new ElvisLanguage("dadk", "Danish");
    public static final ElvisLanguage NORWEGIAN = new ElvisLanguage("nono", "Norwegian");
    public static final ElvisLanguage ITALIAN = new ElvisLanguage("itit", "Italian");
    public static final ElvisLanguage MANDARIN_ENGLISH_SIMPLIFIED = new ElvisLanguage("zecn", "Mandarin/English Simplified");
    public static final ElvisLanguage CANTONESE_ENGLISH_SIMPLIFIED = new ElvisLanguage("zect", "Cantonese/English Simplified");
    public static final ElvisLanguage GREEK = new ElvisLanguage("elgr", "Greek");
    public static final ElvisLanguage KOREAN = new ElvisLanguage("kokr", "Korean");
    /**
     * Last entry in ALL_LANGUAGES; its code and name mark the case where no real language is
     * given.
     */
    public static final ElvisLanguage UNSPECIFIED = new ElvisLanguage("xxxx", "Unspecified");
    /**
     * Lists all 32 constants above in their declaration order, with UNSPECIFIED last, so code that
     * walks the array sees them in that order.
     */
    public static final ElvisLanguage[] ALL_LANGUAGES = new ElvisLanguage[] { CANTONESE_TRADITIONAL, EUROPEAN_FRENCH, FINNISH, BRITISH_ENGLISH, AUSTRALIAN_ENGLISH, TURKISH, JAPANESE, LATIN_AMERICAN_SPANISH, SWEDISH, RUSSIAN, EUROPEAN_PORTUGUESE, POLISH, GERMAN, CANTONESE_ENGLISH_TRADITIONAL, DUTCH, MANDARIN_TRADITIONAL, MANDARIN_ENGLISH_TRADITIONAL, CANADIAN_FRENCH, US_SPANISH, UNITED_STATES_ENGLISH, EUROPEAN_SPANISH, BRAZILIAN_PORTUGUESE, UKRAINIAN, CANTONESE_SIMPLIFIED, DANISH, NORWEGIAN, ITALIAN, MANDARIN_ENGLISH_SIMPLIFIED, CANTONESE_ENGLISH_SIMPLIFIED, GREEK, KOREAN, UNSPECIFIED};

    /**
     * Package-private and empty; every helper is static, so no instance is needed to use them.
     */
    FileNameParts() {
    }

    /**
     * Replaces each placeholder in turn, with the type always set to lvr and the rate written as a
     * plain decimal int. Example: ("enus", "med", 16) gives lvr_enus_med_16k.bin. A null language
     * or quality makes String.replace throw NullPointerException.
     */
    static String buildFileName(String language, String quality, int rate) {
        return "~type~_~language~_~quality~_~rate_khz~k.bin".replace("~type~", "lvr").replace("~language~", language).replace("~quality~", quality).replace("~rate_khz~", String.valueOf(rate));
    }

    /**
     * Returns group 2 as a raw String. The matcher must already have matched, since Matcher.group
     * throws IllegalStateException otherwise; group 1 is never read here.
     */
    static String getLanguage(Matcher matcher) {
        return matcher.group(2);
    }

    /**
     * Returns group 3 unchanged; a group that took no part in the match gives null.
     */
    static String getQuality(Matcher matcher) {
        return matcher.group(3);
    }

    /**
     * Returns group 4 as text, not a number, so callers must parse it themselves and handle a null
     * group.
     */
    static String getRate(Matcher matcher) {
        return matcher.group(4);
    }
}
