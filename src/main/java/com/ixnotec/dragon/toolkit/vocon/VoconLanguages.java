/*
 * Defines one constant per supported recognizer language, each pairing a three-letter code with a
 * readable name, and gathers them in ALL_LANGUAGES. It also offers helpers that pull fields out of
 * regex matchers run over model file names. The acoustic-model helpers read groups 2 and 3, and
 * the coarticulation helpers read groups 1 and 2. These indices depend on how the patterns number
 * their capturing groups, so a pattern change must keep them in step.
 */
package com.ixnotec.dragon.toolkit.vocon;

import java.util.regex.Matcher;

/**
 * The languages the recognizer supports, named as in the model files, and the parts of those
 * file names.
 */
class VoconLanguages {
    /**
     * Each constant gives VoconLanguage a three-letter code and a readable name; all 26 codes
     * differ, so a code picks out at most one language.
     */
    public static final VoconLanguage AUSTRALIAN_ENGLISH = new VoconLanguage("ena", "Australian English");
    public static final VoconLanguage BRAZILIAN_PORTUGUESE = new VoconLanguage("ptb", "Brazilian Portuguese");
    public static final VoconLanguage BRITISH_ENGLISH = new VoconLanguage("eng", "British English");
    public static final VoconLanguage CANADIAN_FRENCH = new VoconLanguage("frc", "Canadian French");
    public static final VoconLanguage CANTONESE_TRADITIONAL = new VoconLanguage("cah", "Cantonese Traditional");
    public static final VoconLanguage DANISH = new VoconLanguage("dad", "Danish");
    public static final VoconLanguage DUTCH = new VoconLanguage("dun", "Dutch");
    public static final VoconLanguage EUROPEAN_FRENCH = new VoconLanguage("frf", "European French");
    public static final VoconLanguage EUROPEAN_PORTUGUESE = new VoconLanguage("ptp", "European Portuguese");
    public static final VoconLanguage EUROPEAN_SPANISH = new VoconLanguage("spe", "European Spanish");
    public static final VoconLanguage FINNISH = new VoconLanguage("fif", "Finnish");
    public static final VoconLanguage GERMAN = new VoconLanguage("ged", "German");
    public static final VoconLanguage GREEK = new VoconLanguage("grg", "Greek");
    public static final VoconLanguage ITALIAN = new VoconLanguage("iti", "Italian");
    public static final VoconLanguage JAPANESE = new VoconLanguage("jpj", "Japanese");
    public static final VoconLanguage KOREAN = new VoconLanguage("kok", "Korean");
    public static final VoconLanguage MANDARIN_SIMPLIFIED = new VoconLanguage("mnc", "Mandarin Simplified");
    public static final VoconLanguage MANDARIN_TRADITIONAL = new VoconLanguage("mnt", "Mandarin Traditional");
    public static final VoconLanguage MEXICAN_SPANISH = new VoconLanguage("spm", "Mexican Spanish");
    public static final VoconLanguage NORWEGIAN = new VoconLanguage("non", "Norwegian");
    public static final VoconLanguage POLISH = new VoconLanguage("plp", "Polish");
    public static final VoconLanguage RUSSIAN = new VoconLanguage("rur", "Russian");
    public static final VoconLanguage SWEDISH = new VoconLanguage("sws", "Swedish");
    public static final VoconLanguage TURKISH = new VoconLanguage("trt", "Turkish");
    public static final VoconLanguage UKRAINIAN = new VoconLanguage("uku", "Ukrainian");
    public static final VoconLanguage UNITED_STATES_ENGLISH = new VoconLanguage("enu", "United States English");

    /** Every language above; it must stay after them, as static fields initialize in order. */
    public static final VoconLanguage[] ALL_LANGUAGES = { AUSTRALIAN_ENGLISH, BRAZILIAN_PORTUGUESE,
            BRITISH_ENGLISH, CANADIAN_FRENCH, CANTONESE_TRADITIONAL, DANISH, DUTCH, EUROPEAN_FRENCH,
            EUROPEAN_PORTUGUESE, EUROPEAN_SPANISH, FINNISH, GERMAN, GREEK, ITALIAN, JAPANESE, KOREAN,
            MANDARIN_SIMPLIFIED, MANDARIN_TRADITIONAL, MEXICAN_SPANISH, NORWEGIAN, POLISH, RUSSIAN,
            SWEDISH, TURKISH, UKRAINIAN, UNITED_STATES_ENGLISH };

    /*
     * An acoustic model file is "acmod<version>_<sizeKb>_<language>_<domain>_<type>_f<kHz>...dat";
     * a coarticulation file is "clc_<language>_<variant>...dat". The matchers come from those
     * patterns and must have matched.
     */

    static String getAcousticModelLanguage(Matcher matcher) {
        // Returns group 3, taken to be the language code in the layout above, e.g. "enu" for a
        // United States English model; Matcher.group throws IllegalStateException when the matcher
        // has not matched.
        return matcher.group(3);
    }

    /** The model's size in kB, as listed models are compared by it. */
    static String getAcousticModelRate(Matcher matcher) {
        // Returns the text of group 2 unparsed, so a caller comparing sizes must convert it first,
        // e.g. with Integer.parseInt; as strings, "900" would rank above "4000".
        return matcher.group(2);
    }

    static String getClcLanguage(Matcher matcher) {
        // Group 1 is the language code, e.g. "ged" for a German file.
        return matcher.group(1);
    }

    static String getClcChannel(Matcher matcher) {
        // Group 2 is the variant field after the language, such as "cfg3".
        return matcher.group(2);
    }
}
