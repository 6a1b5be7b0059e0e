/*
 * Declares each language the vocalizer knows as a shared constant, built at class initialization
 * in the order written. Each constructor makes that language's VocalizerVoice objects, each
 * pointing back to its language. Vocalizer.Languages inherits these fields, so callers reach them
 * as Vocalizer.Languages.GERMAN and the like. Voice indices follow the order of the constructor
 * arguments, starting at 0.
 */
package com.ixnotec.dragon.toolkit.vocalizer;

/**
 * The vocalizer's languages. Each voices array is in the order VocalizerVoices indexes it.
 */
class VocalizerLanguages {
    /**
     * The name here is what NativeVocalizerImpl.load passes to the engine as the language, beside
     * the voice's own name; a language with one voice has it at index 0.
     */
    public static final VocalizerLanguage ARABIC = new VocalizerLanguage("ara-XWW", "Tarik");
    public static final VocalizerLanguage ARGENTINIAN_SPANISH = new VocalizerLanguage("spa-ARG", "Diego");
    /**
     * Two voices: index 0 is the first name given and index 1 the second.
     */
    public static final VocalizerLanguage AUSTRALIAN_ENGLISH = new VocalizerLanguage("eng-AUS", "Karen", "Lee");
    public static final VocalizerLanguage BASQUE = new VocalizerLanguage("eus-ESP", "Miren");
    public static final VocalizerLanguage BELGIAN_DUTCH = new VocalizerLanguage("nld-BEL", "Ellen");
    public static final VocalizerLanguage BRAZILIAN_PORTUGUESE = new VocalizerLanguage("por-BRA", "Felipe", "Luciana");
    public static final VocalizerLanguage BRITISH_ENGLISH = new VocalizerLanguage("eng-GBR", "Daniel", "Serena");
    public static final VocalizerLanguage CANADIAN_ENGLISH = new VocalizerLanguage("eng-CAN", "Jordi", "Montserrat");
    public static final VocalizerLanguage CANADIAN_FRENCH = new VocalizerLanguage("fra-CAN", "Amelie", "Nicolas");
    /**
     * Constants that share the "lll" part but differ in "CCC" are separate languages, each with
     * its own voices.
     */
    public static final VocalizerLanguage CANTONESE_TRADITIONAL = new VocalizerLanguage("yue-CHN", "Sin-Ji");
    public static final VocalizerLanguage COLOMBIAN_SPANISH = new VocalizerLanguage("spa-COL", "Carlos");
    public static final VocalizerLanguage CZECH = new VocalizerLanguage("ces-CZE", "Iveta", "Zuzana");
    public static final VocalizerLanguage DANISH = new VocalizerLanguage("dan-DNK", "Magnus", "Sara");
    public static final VocalizerLanguage DUTCH = new VocalizerLanguage("nld-NLD", "Claire", "Xander");
    public static final VocalizerLanguage EUROPEAN_FRENCH = new VocalizerLanguage("fra-FRA", "Audrey", "Thomas");
    public static final VocalizerLanguage EUROPEAN_PORTUGUESE = new VocalizerLanguage("por-PRT", "Catarina", "Joana");
    public static final VocalizerLanguage EUROPEAN_SPANISH = new VocalizerLanguage("spa-ESP", "Jorge", "Monica");
    public static final VocalizerLanguage FINNISH = new VocalizerLanguage("fin-FIN", "Satu");
    public static final VocalizerLanguage GAELIC = new VocalizerLanguage("gle-IRL", "Carmela");
    /**
     * Three voices, indices 0 to 2, in argument order and not sorted.
     */
    public static final VocalizerLanguage GERMAN = new VocalizerLanguage("deu-DEU", "Anna", "Yannick", "Petra");
    public static final VocalizerLanguage GREEK = new VocalizerLanguage("ell-GRC", "Melina", "Nikos");
    public static final VocalizerLanguage HEBREW = new VocalizerLanguage("heb-ISR", "Carmit");
    public static final VocalizerLanguage HINDI = new VocalizerLanguage("hin-IND", "Damayanti");
    public static final VocalizerLanguage HUNGARIAN = new VocalizerLanguage("hun-HUN", "Mariska");
    public static final VocalizerLanguage IRISH_ENGLISH = new VocalizerLanguage("eng-IRL", "Moira");
    /**
     * Four voices, indices 0 to 3; a voice's index is its position in this argument list.
     */
    public static final VocalizerLanguage ITALIAN = new VocalizerLanguage("ita-ITA", "Alice", "Federica", "Luca", "Paola");
    public static final VocalizerLanguage JAPANESE = new VocalizerLanguage("jpn-JPN", "Kyoko", "Otoya");
    public static final VocalizerLanguage KOREAN = new VocalizerLanguage("kor-KOR", "Sora");
    public static final VocalizerLanguage LATIN_AMERICAN_SPANISH = new VocalizerLanguage("spa-XLA", "Juan", "Paulina");
    public static final VocalizerLanguage MANDARIN_SIMPLIFIED = new VocalizerLanguage("cmn-CHN", "Tian-Tian");
    /**
     * VocalizerLanguage does not override equals, so languages compare by identity, and only these
     * constants should be used where a language is matched.
     */
    public static final VocalizerLanguage MANDARIN_TRADITIONAL = new VocalizerLanguage("cmn-TWN", "Mei-Jia");
    public static final VocalizerLanguage NEW_ZEALAND_ENGLISH = new VocalizerLanguage("eng-NZL", "Tessa");
    public static final VocalizerLanguage NORWEGIAN = new VocalizerLanguage("nor-NOR", "Henrik", "Nora");
    public static final VocalizerLanguage POLISH = new VocalizerLanguage("pol-POL", "Ewa");
    public static final VocalizerLanguage ROMANIAN = new VocalizerLanguage("ron-ROU", "Ioana");
    public static final VocalizerLanguage RUSSIAN = new VocalizerLanguage("rus-RUS", "Milena", "Yuri");
    public static final VocalizerLanguage SLOVAK = new VocalizerLanguage("slk-SVK", "Laura");
    public static final VocalizerLanguage SOUTH_AFRICAN_ENGLISH = new VocalizerLanguage("eng-ZAF", "Fiona");
    public static final VocalizerLanguage SWEDISH = new VocalizerLanguage("swe-SWE", "Alva", "Oskar");
    public static final VocalizerLanguage THAI = new VocalizerLanguage("tha-THA", "Kanya");
    public static final VocalizerLanguage TURKISH = new VocalizerLanguage("tur-TUR", "Cem", "Yelda");
    /**
     * Four voices, indices 0 to 3; a change to this argument order changes which voice each index
     * picks.
     */
    public static final VocalizerLanguage UNITED_STATES_ENGLISH = new VocalizerLanguage("eng-USA", "Allison", "Ava", "Samantha", "Tom");
    /** No language: no voices. */
    public static final VocalizerLanguage UNSPECIFIED = new VocalizerLanguage("xxx-XXX");
}
