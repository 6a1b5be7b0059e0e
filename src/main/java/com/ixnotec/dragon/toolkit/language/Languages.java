/*
 * Maps each supported language to its value in each of the three engines (Elvis, Vocalizer and
 * Vocon), plus a cloud grammar ID and a display name, as one public Language constant.
 * ALL_LANGUAGES gathers the 27 constants, and lookupFromGrammarLanguage scans it to turn a grammar
 * ID back into its set. The array is declared after every constant because static fields
 * initialize in textual order; moved above them, it would hold nulls and the lookup would throw.
 * An engine value need not share the set's name: LATIN_AMERICAN_SPANISH takes Vocon's
 * MEXICAN_SPANISH, and UKRANIAN has no Vocalizer value.
 */
package com.ixnotec.dragon.toolkit.language;

import com.ixnotec.dragon.toolkit.elvis.ElvisRecognizer;
import com.ixnotec.dragon.toolkit.vocalizer.Vocalizer;
import com.ixnotec.dragon.toolkit.vocon.VoconRecognizer;

/**
 * Predefined language sets. Each cloud ID has the "lll-CCC" form built by
 * Language.getGrammarLanguage(Locale), and that mapping yields the same ID for most of them. For
 * example, Locale.JAPAN gives "jpn-JPN", and "es"/"US" gives "spa-XLA", the ID of
 * LATIN_AMERICAN_SPANISH. "yue-CHN" and "xxx-XXX" are never produced by that mapping, so those two
 * sets cannot be reached from a locale.
 */
public class Languages
{
    /** European French. */
    public static final Language EUROPEAN_FRENCH = new Language(
        ElvisRecognizer.Languages.EUROPEAN_FRENCH, Vocalizer.Languages.EUROPEAN_FRENCH,
        VoconRecognizer.Languages.EUROPEAN_FRENCH, "fra-FRA", "European French");
    
    /** Japanese. */
    public static final Language JAPANESE = new Language(
        ElvisRecognizer.Languages.JAPANESE, Vocalizer.Languages.JAPANESE,
        VoconRecognizer.Languages.JAPANESE, "jpn-JPN", "Japanese");
    
    /** German. */
    public static final Language GERMAN = new Language(
        ElvisRecognizer.Languages.GERMAN, Vocalizer.Languages.GERMAN,
        VoconRecognizer.Languages.GERMAN, "deu-DEU", "German");
    
    /** European Spanish. */
    public static final Language EUROPEAN_SPANISH = new Language(
        ElvisRecognizer.Languages.EUROPEAN_SPANISH, Vocalizer.Languages.EUROPEAN_SPANISH,
        VoconRecognizer.Languages.EUROPEAN_SPANISH, "spa-ESP", "European Spanish");
    
    /** Norwegian. */
    public static final Language NORWEGIAN = new Language(
        ElvisRecognizer.Languages.NORWEGIAN, Vocalizer.Languages.NORWEGIAN,
        VoconRecognizer.Languages.NORWEGIAN, "nor-NOR", "Norwegian");
    
    /** Swedish. */
    public static final Language SWEDISH = new Language(
        ElvisRecognizer.Languages.SWEDISH, Vocalizer.Languages.SWEDISH,
        VoconRecognizer.Languages.SWEDISH, "swe-SWE", "Swedish");
    
    /** Australian English. */
    public static final Language AUSTRALIAN_ENGLISH = new Language(
        ElvisRecognizer.Languages.AUSTRALIAN_ENGLISH, Vocalizer.Languages.AUSTRALIAN_ENGLISH,
        VoconRecognizer.Languages.AUSTRALIAN_ENGLISH, "eng-AUS", "Australian English");
    
    /** Polish. */
    public static final Language POLISH = new Language(
        ElvisRecognizer.Languages.POLISH, Vocalizer.Languages.POLISH,
        VoconRecognizer.Languages.POLISH, "pol-POL", "Polish");

    /** Brazilian Portuguese. */
    public static final Language BRAZILIAN_PORTUGUESE = new Language(
        ElvisRecognizer.Languages.BRAZILIAN_PORTUGUESE, Vocalizer.Languages.BRAZILIAN_PORTUGUESE,
        VoconRecognizer.Languages.BRAZILIAN_PORTUGUESE, "por-BRA", "Brazilian Portuguese");
    
    /** European Portuguese. */
    public static final Language EUROPEAN_PORTUGUESE = new Language(
        ElvisRecognizer.Languages.EUROPEAN_PORTUGUESE, Vocalizer.Languages.EUROPEAN_PORTUGUESE,
        VoconRecognizer.Languages.EUROPEAN_PORTUGUESE, "por-PRT", "European Portuguese");
    
    /**
     * Chinese Mandarin, simplified.
     */
    public static final Language CHINESE_MANDARIN = new Language(
        ElvisRecognizer.Languages.MANDARIN_ENGLISH_SIMPLIFIED, Vocalizer.Languages.MANDARIN_SIMPLIFIED,
        VoconRecognizer.Languages.MANDARIN_SIMPLIFIED, "cmn-CHN", "Chinese Mandarin");

    /** Finnish. */
    public static final Language FINNISH = new Language(
        ElvisRecognizer.Languages.FINNISH, Vocalizer.Languages.FINNISH,
        VoconRecognizer.Languages.FINNISH, "fin-FIN", "Finnish");
    
    /** Danish. */
    public static final Language DANISH = new Language(
        ElvisRecognizer.Languages.DANISH, Vocalizer.Languages.DANISH,
        VoconRecognizer.Languages.DANISH, "dan-DNK", "Danish");
    
    /** Dutch. */
    public static final Language DUTCH = new Language(
        ElvisRecognizer.Languages.DUTCH, Vocalizer.Languages.DUTCH,
        VoconRecognizer.Languages.DUTCH, "nld-NLD", "Dutch");
    
    /**
     * Taiwanese Mandarin, traditional.
     */
    public static final Language TAIWANESE_MANDARIN = new Language(
        ElvisRecognizer.Languages.MANDARIN_ENGLISH_TRADITIONAL, Vocalizer.Languages.MANDARIN_TRADITIONAL,
        VoconRecognizer.Languages.MANDARIN_TRADITIONAL, "cmn-TWN", "Taiwanese Mandarin");

    /** Ukranian. No Vocalizer language. */
    public static final Language UKRANIAN = new Language(
        ElvisRecognizer.Languages.UKRAINIAN, null,
        VoconRecognizer.Languages.UKRAINIAN, "ukr-UKR", "Ukranian");
    
    /** Latin American Spanish. */
    public static final Language LATIN_AMERICAN_SPANISH = new Language(
        ElvisRecognizer.Languages.LATIN_AMERICAN_SPANISH, Vocalizer.Languages.LATIN_AMERICAN_SPANISH,
        VoconRecognizer.Languages.MEXICAN_SPANISH, "spa-XLA", "Latin American Spanish");
    
    /** Korean. */
    public static final Language KOREAN = new Language(
        ElvisRecognizer.Languages.KOREAN, Vocalizer.Languages.KOREAN,
        VoconRecognizer.Languages.KOREAN, "kor-KOR", "Korean");
    
    /** Italian. */
    public static final Language ITALIAN = new Language(
        ElvisRecognizer.Languages.ITALIAN, Vocalizer.Languages.ITALIAN,
        VoconRecognizer.Languages.ITALIAN, "ita-ITA", "Italian");
    
    /** Canadian French. */
    public static final Language CANADIAN_FRENCH = new Language(
        ElvisRecognizer.Languages.CANADIAN_FRENCH, Vocalizer.Languages.CANADIAN_FRENCH,
        VoconRecognizer.Languages.CANADIAN_FRENCH, "fra-CAN", "Canadian French");
    
    /** United States English. */
    public static final Language UNITED_STATES_ENGLISH = new Language(
        ElvisRecognizer.Languages.UNITED_STATES_ENGLISH, Vocalizer.Languages.UNITED_STATES_ENGLISH,
        VoconRecognizer.Languages.UNITED_STATES_ENGLISH, "eng-USA", "United States English");
    
    /** Greek. */
    public static final Language GREEK = new Language(
        ElvisRecognizer.Languages.GREEK, Vocalizer.Languages.GREEK,
        VoconRecognizer.Languages.GREEK, "ell-GRC", "Greek");
    
    /** Russian. */
    public static final Language RUSSIAN = new Language(
        ElvisRecognizer.Languages.RUSSIAN, Vocalizer.Languages.RUSSIAN,
        VoconRecognizer.Languages.RUSSIAN, "rus-RUS", "Russian");
    
    /**
     * Chinese Cantonese, traditional.
     */
    public static final Language CHINESE_CANTONESE = new Language(
        ElvisRecognizer.Languages.CANTONESE_ENGLISH_TRADITIONAL, Vocalizer.Languages.CANTONESE_TRADITIONAL,
        VoconRecognizer.Languages.CANTONESE_TRADITIONAL, "yue-CHN", "Chinese Cantonese");
    
    /** British English. */
    public static final Language BRITISH_ENGLISH = new Language(
        ElvisRecognizer.Languages.BRITISH_ENGLISH, Vocalizer.Languages.BRITISH_ENGLISH,
        VoconRecognizer.Languages.BRITISH_ENGLISH, "eng-GBR", "British English");
    
    /** Turkish. */
    public static final Language TURKISH = new Language(
        ElvisRecognizer.Languages.TURKISH, Vocalizer.Languages.TURKISH,
        VoconRecognizer.Languages.TURKISH, "tur-TUR", "Turkish");
    
    /** Unspecified language. */
    public static final Language UNSPECIFIED = new Language(
        ElvisRecognizer.Languages.UNSPECIFIED, Vocalizer.Languages.UNSPECIFIED,
        VoconRecognizer.Languages.TURKISH, "xxx-XXX", "Unspecified");

    /**
     * <p> Array of all languages. </p>
     **/
    public static final Language[] ALL_LANGUAGES =
    {
        EUROPEAN_FRENCH, JAPANESE, GERMAN, EUROPEAN_SPANISH,
        NORWEGIAN, SWEDISH, AUSTRALIAN_ENGLISH, POLISH,
        BRAZILIAN_PORTUGUESE, EUROPEAN_PORTUGUESE, CHINESE_MANDARIN, FINNISH,
        DANISH, DUTCH, TAIWANESE_MANDARIN, UKRANIAN,
        LATIN_AMERICAN_SPANISH, KOREAN, ITALIAN, CANADIAN_FRENCH,
        UNITED_STATES_ENGLISH, GREEK, RUSSIAN, CHINESE_CANTONESE,
        BRITISH_ENGLISH, TURKISH, UNSPECIFIED
    };

    /**
     * <p> Finds the set of languages with the given recognition grammar language ID ("lll-CCC"). </p>
     * @return the first set in ALL_LANGUAGES with that ID, or null if none has it.
     **/
    public static Language lookupFromGrammarLanguage(String grammarLanguage) {
        // The scan runs in array order and makes at most 27 comparisons. For example, "spa-XLA"
        // matches the 17th entry, LATIN_AMERICAN_SPANISH, after the sixteen before it miss, while
        // an unknown ID is compared against all 27 entries before the loop ends. The IDs passed to
        // the constructors above are all distinct, so which match comes first matters only if a
        // new set reuses an ID. A set placed after an existing one with the same ID could then
        // never be found here.
        for (Language language : ALL_LANGUAGES) {
            // The set's own ID is the receiver, so the match is exact and case-sensitive:
            // "eng-usa", or "eng-USA" with a trailing space, finds nothing. As long as each set's
            // ID is non-null, a null argument simply matches no set and the method returns null
            // rather than throwing.
            if (language.getGrammarLanguage().equals(grammarLanguage)) {
                // Returns the shared constant itself, not a copy, so callers may compare the
                // result with == against the fields above. For example,
                // lookupFromGrammarLanguage("eng-GBR") == BRITISH_ENGLISH is true.
                return language;
            }
        }
        // Callers get null, not an exception, for any ID no set carries, such as a well-formed
        // "eng-IND". They must therefore check for null before using the result.
        return null;
    }
}
