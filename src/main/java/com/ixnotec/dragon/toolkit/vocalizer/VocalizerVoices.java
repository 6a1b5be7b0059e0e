/*
 * Gives named constants to entries of the voices arrays held by VocalizerLanguages and gathers
 * them into ALL_VOICES. Each constant is a direct array index, so it depends on the order and
 * length of each language's voices array; if an array has fewer entries than an index used here,
 * class initialization fails with an ArrayIndexOutOfBoundsException wrapped in an
 * ExceptionInInitializerError. No new voice objects are created: each constant holds the same
 * reference that sat in the language array at initialization, so it compares equal, even by
 * identity, with that entry.
 */
package com.ixnotec.dragon.toolkit.vocalizer;

class VocalizerVoices {
	
    /**
     * Indexes 0 and 1 take the first and second entries of the language's voices array, so
     * reordering that array in VocalizerLanguages changes what these constants hold.
     */
    public final static VocalizerVoice MAGNUS = VocalizerLanguages.DANISH.voices[0];
    public final static VocalizerVoice SARA = VocalizerLanguages.DANISH.voices[1];
    
    public final static VocalizerVoice HENRIK = VocalizerLanguages.NORWEGIAN.voices[0];
    public final static VocalizerVoice NORA = VocalizerLanguages.NORWEGIAN.voices[1];
    
    public final static VocalizerVoice KYOKO = VocalizerLanguages.JAPANESE.voices[0];
    public final static VocalizerVoice OTOYA = VocalizerLanguages.JAPANESE.voices[1];
    
    public final static VocalizerVoice TARIK = VocalizerLanguages.ARABIC.voices[0];
    
    /**
     * A language read only at index 0 needs just one entry in its voices array.
     */
    public final static VocalizerVoice MEI_JIA = VocalizerLanguages.MANDARIN_TRADITIONAL.voices[0];

    public final static VocalizerVoice SIN_JI = VocalizerLanguages.CANTONESE_TRADITIONAL.voices[0];

    public final static VocalizerVoice MARISKA = VocalizerLanguages.HUNGARIAN.voices[0];
    
    /**
     * Each English variant is its own language entry, so its voices are indexed independently from
     * 0.
     */
    public final static VocalizerVoice FIONA = VocalizerLanguages.SOUTH_AFRICAN_ENGLISH.voices[0];
    
    public final static VocalizerVoice EWA = VocalizerLanguages.POLISH.voices[0];
    
    public final static VocalizerVoice FELIPE = VocalizerLanguages.BRAZILIAN_PORTUGUESE.voices[0];
    public final static VocalizerVoice LUCIANA = VocalizerLanguages.BRAZILIAN_PORTUGUESE.voices[1];

    public final static VocalizerVoice CARLOS = VocalizerLanguages.COLOMBIAN_SPANISH.voices[0];
    
    public final static VocalizerVoice JUAN = VocalizerLanguages.LATIN_AMERICAN_SPANISH.voices[0];
    public final static VocalizerVoice PAULINA = VocalizerLanguages.LATIN_AMERICAN_SPANISH.voices[1];
    
    /**
     * GERMAN is read up to index 2, so its voices array needs at least three entries.
     */
    public final static VocalizerVoice ANNA = VocalizerLanguages.GERMAN.voices[0];
    public final static VocalizerVoice YANNICK = VocalizerLanguages.GERMAN.voices[1];
    public final static VocalizerVoice PETRA = VocalizerLanguages.GERMAN.voices[2];

    public final static VocalizerVoice MILENA = VocalizerLanguages.RUSSIAN.voices[0];
    public final static VocalizerVoice YURI = VocalizerLanguages.RUSSIAN.voices[1];

    public final static VocalizerVoice IVETA = VocalizerLanguages.CZECH.voices[0];
    public final static VocalizerVoice ZUZANA = VocalizerLanguages.CZECH.voices[1];

    public final static VocalizerVoice IOANA = VocalizerLanguages.ROMANIAN.voices[0];

    public final static VocalizerVoice TIAN_TIAN = VocalizerLanguages.MANDARIN_SIMPLIFIED.voices[0];

    /**
     * The Spanish variants are separate language entries, each with its own index range starting
     * at 0.
     */
    public final static VocalizerVoice JORGE = VocalizerLanguages.EUROPEAN_SPANISH.voices[0];
    public final static VocalizerVoice MONICA = VocalizerLanguages.EUROPEAN_SPANISH.voices[1];

    public final static VocalizerVoice AUDREY = VocalizerLanguages.EUROPEAN_FRENCH.voices[0];
    public final static VocalizerVoice THOMAS = VocalizerLanguages.EUROPEAN_FRENCH.voices[1];

    public final static VocalizerVoice AMELIE = VocalizerLanguages.CANADIAN_FRENCH.voices[0];
    public final static VocalizerVoice NICOLAS = VocalizerLanguages.CANADIAN_FRENCH.voices[1];

    public final static VocalizerVoice KAREN = VocalizerLanguages.AUSTRALIAN_ENGLISH.voices[0];
    public final static VocalizerVoice LEE = VocalizerLanguages.AUSTRALIAN_ENGLISH.voices[1];

    public final static VocalizerVoice SORA = VocalizerLanguages.KOREAN.voices[0];

    public final static VocalizerVoice LAURA = VocalizerLanguages.SLOVAK.voices[0];

    public final static VocalizerVoice MOIRA = VocalizerLanguages.IRISH_ENGLISH.voices[0];

    public final static VocalizerVoice CLAIRE = VocalizerLanguages.DUTCH.voices[0];
    public final static VocalizerVoice XANDER = VocalizerLanguages.DUTCH.voices[1];

    public final static VocalizerVoice DANIEL = VocalizerLanguages.BRITISH_ENGLISH.voices[0];
    public final static VocalizerVoice SERENA = VocalizerLanguages.BRITISH_ENGLISH.voices[1];

    public final static VocalizerVoice ELLEN = VocalizerLanguages.BELGIAN_DUTCH.voices[0];

    /**
     * ITALIAN is read up to index 3, so its voices array needs at least four entries.
     */
    public final static VocalizerVoice ALICE = VocalizerLanguages.ITALIAN.voices[0];
    public final static VocalizerVoice FEDERICA = VocalizerLanguages.ITALIAN.voices[1];
    public final static VocalizerVoice LUCA = VocalizerLanguages.ITALIAN.voices[2];
    public final static VocalizerVoice PAOLA = VocalizerLanguages.ITALIAN.voices[3];

    public final static VocalizerVoice CARMELA = VocalizerLanguages.GAELIC.voices[0];

    public final static VocalizerVoice ALVA = VocalizerLanguages.SWEDISH.voices[0];
    public final static VocalizerVoice OSKAR = VocalizerLanguages.SWEDISH.voices[1];

    public final static VocalizerVoice MELINA = VocalizerLanguages.GREEK.voices[0];
    public final static VocalizerVoice NIKOS = VocalizerLanguages.GREEK.voices[1];

    public final static VocalizerVoice CEM = VocalizerLanguages.TURKISH.voices[0];
    public final static VocalizerVoice YELDA = VocalizerLanguages.TURKISH.voices[1];

    public final static VocalizerVoice MIREN = VocalizerLanguages.BASQUE.voices[0];

    public final static VocalizerVoice SATU = VocalizerLanguages.FINNISH.voices[0];

    /**
     * UNITED_STATES_ENGLISH is also read up to index 3 and needs at least four entries.
     */
    public final static VocalizerVoice ALLISON = VocalizerLanguages.UNITED_STATES_ENGLISH.voices[0];
    public final static VocalizerVoice AVA = VocalizerLanguages.UNITED_STATES_ENGLISH.voices[1];
    public final static VocalizerVoice SAMANTHA = VocalizerLanguages.UNITED_STATES_ENGLISH.voices[2];
    public final static VocalizerVoice TOM = VocalizerLanguages.UNITED_STATES_ENGLISH.voices[3];

    public final static VocalizerVoice DAMAYANTI = VocalizerLanguages.HINDI.voices[0];

    public final static VocalizerVoice TESSA = VocalizerLanguages.NEW_ZEALAND_ENGLISH.voices[0];

    public final static VocalizerVoice CATARINA = VocalizerLanguages.EUROPEAN_PORTUGUESE.voices[0];
    public final static VocalizerVoice JOANA = VocalizerLanguages.EUROPEAN_PORTUGUESE.voices[1];

    public final static VocalizerVoice DIEGO = VocalizerLanguages.ARGENTINIAN_SPANISH.voices[0];

    public final static VocalizerVoice CARMIT = VocalizerLanguages.HEBREW.voices[0];

    public final static VocalizerVoice JORDI = VocalizerLanguages.CANADIAN_ENGLISH.voices[0];
    public final static VocalizerVoice MONTSERRAT = VocalizerLanguages.CANADIAN_ENGLISH.voices[1];

    public final static VocalizerVoice KANYA = VocalizerLanguages.THAI.voices[0];
    
    /**
     * Static fields initialize in textual order, so every constant above is already set when this
     * array is built. It lists each of them once, in declaration order, grouped by language. A
     * null at a used index in a language array would be copied in as null.
     */
    public final static VocalizerVoice[] ALL_VOICES = {
	    MAGNUS,
	    SARA,
	    HENRIK,
	    NORA,
	    KYOKO,
	    OTOYA,
	    TARIK,
	    MEI_JIA,
	    SIN_JI,
	    MARISKA,
	    FIONA,
	    EWA,
	    FELIPE,
	    LUCIANA,
	    CARLOS,
	    JUAN,
	    PAULINA,
	    ANNA,
	    YANNICK,
	    PETRA,
	    MILENA,
	    YURI,
	    IVETA,
	    ZUZANA,
	    IOANA,
	    TIAN_TIAN,
	    JORGE,
	    MONICA,
	    AUDREY,
	    THOMAS,
	    AMELIE,
	    NICOLAS,
	    KAREN,
	    LEE,
	    SORA,
	    LAURA,
	    MOIRA,
	    CLAIRE,
	    XANDER,
	    DANIEL,
	    SERENA,
	    ELLEN,
	    ALICE,
	    FEDERICA,
	    LUCA,
	    PAOLA,
	    CARMELA,
	    ALVA,
	    OSKAR,
	    MELINA,
	    NIKOS,
	    CEM,
	    YELDA,
	    MIREN,
	    SATU,
	    ALLISON,
	    AVA,
	    SAMANTHA,
	    TOM,
	    DAMAYANTI,
	    TESSA,
	    CATARINA,
	    JOANA,
	    DIEGO,
	    CARMIT,
	    JORDI,
	    MONTSERRAT,
	    KANYA
    };
}
