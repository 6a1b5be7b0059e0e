package com.ixnotec.dragon.toolkit.language;

import com.ixnotec.dragon.toolkit.elvis.ElvisLanguage;
import com.ixnotec.dragon.toolkit.util.internal.ObjectUtils;
import com.ixnotec.dragon.toolkit.vocalizer.VocalizerLanguage;
import com.ixnotec.dragon.toolkit.vocon.VoconLanguage;

import java.util.Locale;

/**
 * <p> Represents a set of languages: the language IDs for ElvisRecognizer, Vocalizer and VoCon, and a cloud language
 * ID. Some sets of languages may not have language IDs for all these classes; the getter for such a language returns
 * null. </p>
 * @see com.ixnotec.dragon.toolkit.elvis.ElvisLanguage
 * @see com.ixnotec.dragon.toolkit.vocalizer.VocalizerLanguage
 * @see com.ixnotec.dragon.toolkit.vocon.VoconLanguage
 **/
public class Language {
    /**
     * Equality and hashing use the cloud ID and the three engine languages; the display name is
     * ignored. Any of the engine languages may be null.
     */
    private final ElvisLanguage elvisLanguage;
    private final VocalizerLanguage vocalizerLanguage;
    private final VoconLanguage voconLanguage;
    /**
     * Must not be null. equals and hashCode call methods on it directly and would throw
     * NullPointerException.
     */
    private final String cloudLanguage;
    private final String displayName;

    /** Creates a new set of languages. */
    Language(final ElvisLanguage elvisLanguage, final VocalizerLanguage vocalizerLanguage,
            final VoconLanguage voconLanguage, final String cloudLanguage, final String displayName) {
        this.elvisLanguage = elvisLanguage;
        this.vocalizerLanguage = vocalizerLanguage;
        this.voconLanguage = voconLanguage;
        this.cloudLanguage = cloudLanguage;
        this.displayName = displayName;
    }

    /** Gets the Elvis language that is part of this set. */
    public ElvisLanguage getElvisLanguage() {
        return this.elvisLanguage;
    }

    /** Gets the Vocalizer language that is part of this set. */
    public VocalizerLanguage getVocalizerLanguage() {
        return this.vocalizerLanguage;
    }

    /** Gets the Vocon language that is part of this set. */
    public VoconLanguage getVoconLanguage() {
        return this.voconLanguage;
    }

    /**
     * <p> Gets the cloud language ID that is part of this set. </p>
     **/
    public String getCloudLanguage() {
        return this.cloudLanguage;
    }

    /**
     * <p> Gets the recognition grammar language ID that is part of this set; it is the same as the cloud language
     * ID. </p>
     * <p> The recognition grammar language is of the form "xxx-YYY" where "xxx" is the main language lowercase
     * three-letter code, and "YYY" is the country uppercase three-letter code. </p>
     **/
    public String getGrammarLanguage() {
        return this.cloudLanguage;
    }

    /**
     * <p> Gets the recognition grammar language ID for the given locale. This returns an ID of the same form as
     * {@link #getGrammarLanguage()}, but built from a Locale instead of a Language instance. </p>
     * @param localeToGet the locale for which to get the recognition language, or null to return null
     * @return the recognition grammar language for the given locale, or null if <b>localeToGet</b> was null or if its
     *         language or country is not supported.
     * @see #getGrammarLanguage
     **/
    public static String getGrammarLanguage(final Locale localeToGet) {
        if (localeToGet == null) {
            return null;
        }

        final String localeLanguage = localeToGet.getLanguage();
        final String localeCountry = localeToGet.getCountry();
        // Only two-letter codes are mapped. Locale returns an empty string for an unset part and
        // may hold a three-letter language code; both of these give null.
        if (localeLanguage == null || localeLanguage.length() != 2 || localeCountry == null
                || localeCountry.length() != 2) {
            return null;
        }

        // The result has the form "lll-CCC". For example, Locale.GERMANY ("de", "DE") gives
        // "deu-DEU".
        String recoLanguage = "";

        if (localeLanguage.equals("de")) {
            recoLanguage += "deu";
        } else if (localeLanguage.equals("en")) {
            recoLanguage += "eng";
        } else if (localeLanguage.equals("es")) {
            recoLanguage += "spa";
        } else if (localeLanguage.equals("fr")) {
            recoLanguage += "fra";
        } else if (localeLanguage.equals("it")) {
            recoLanguage += "ita";
        } else if (localeLanguage.equals("ja")) {
            recoLanguage += "jpn";
        } else if (localeLanguage.equals("ko")) {
            recoLanguage += "kor";
        } else if (localeLanguage.equals("zh")) {
            // Chinese maps to "cmn" whatever the country, so "zh"/"TW" gives "cmn-TWN". No locale
            // yields a "yue" ID.
            recoLanguage += "cmn";
        } else if (localeLanguage.equals("tr")) {
            recoLanguage += "tur";
        } else if (localeLanguage.equals("no")) {
            // Only "no" is recognized; "nb" or "nn" give null.
            recoLanguage += "nor";
        } else if (localeLanguage.equals("sv")) {
            recoLanguage += "swe";
        } else if (localeLanguage.equals("pl")) {
            recoLanguage += "pol";
        } else if (localeLanguage.equals("pt")) {
            recoLanguage += "por";
        } else if (localeLanguage.equals("fi")) {
            recoLanguage += "fin";
        } else if (localeLanguage.equals("da")) {
            recoLanguage += "dan";
        } else if (localeLanguage.equals("nl")) {
            recoLanguage += "nld";
        } else if (localeLanguage.equals("uk")) {
            recoLanguage += "ukr";
        } else if (localeLanguage.equals("el")) {
            recoLanguage += "ell";
        } else if (localeLanguage.equals("ru")) {
            recoLanguage += "rus";
        } else {
            return null;
        }

        // Language and country are mapped independently. Pairs that no Language defines still
        // produce an ID; for example, "de"/"JP" gives "deu-JPN".
        recoLanguage += ("-");

        if (localeCountry.equals("CA")) {
            recoLanguage += "CAN";
        } else if (localeCountry.equals("CN")) {
            recoLanguage += "CHN";
        } else if (localeCountry.equals("DE")) {
            recoLanguage += "DEU";
        } else if (localeCountry.equals("ES")) {
            recoLanguage += "ESP";
        } else if (localeCountry.equals("FR")) {
            recoLanguage += "FRA";
        } else if (localeCountry.equals("GB")) {
            recoLanguage += "GBR";
        } else if (localeCountry.equals("IT")) {
            recoLanguage += "ITA";
        } else if (localeCountry.equals("JP")) {
            recoLanguage += "JPN";
        } else if (localeCountry.equals("KR")) {
            recoLanguage += "KOR";
        } else if (localeCountry.equals("TW")) {
            recoLanguage += "TWN";
        } else if (localeCountry.equals("US")) {
            // This is the only country whose code depends on the language. "es"/"US" gives
            // "spa-XLA", and any other supported language with "US" gives "-USA", e.g. "eng-USA".
            recoLanguage += localeLanguage.equals("es") ? "XLA" : "USA";
        } else if (localeCountry.equals("TR")) {
            recoLanguage += "TUR";
        } else if (localeCountry.equals("NO")) {
            recoLanguage += "NOR";
        } else if (localeCountry.equals("SE")) {
            recoLanguage += "SWE";
        } else if (localeCountry.equals("AU")) {
            recoLanguage += "AUS";
        } else if (localeCountry.equals("PL")) {
            recoLanguage += "POL";
        } else if (localeCountry.equals("BR")) {
            recoLanguage += "BRA";
        } else if (localeCountry.equals("PT")) {
            recoLanguage += "PRT";
        } else if (localeCountry.equals("FI")) {
            recoLanguage += "FIN";
        } else if (localeCountry.equals("DK")) {
            recoLanguage += "DNK";
        } else if (localeCountry.equals("NL")) {
            recoLanguage += "NLD";
        } else if (localeCountry.equals("UA")) {
            recoLanguage += "UKR";
        } else if (localeCountry.equals("GR")) {
            recoLanguage += "GRC";
        } else if (localeCountry.equals("RU")) {
            recoLanguage += "RUS";
        } else {
            return null;
        }

        return recoLanguage;
    }

    /**
     * <p> Gets the display name of this set of languages. </p>
     * @see java.lang.Object#toString()
     **/
    @Override
    public final String toString() {
        return this.displayName;
    }

    /**
     * <p> Determines whether another set of languages is equal to this one. Two sets are equal if their cloud
     * languages and their Elvis, Vocalizer and VoCon languages are equal. </p>
     * @see Object#equals(Object)
     **/
    @Override
    public final boolean equals(final Object other) {
        boolean equal = true;
        if (other == this) {
        } else if (other == null) {
            equal = false;
        } else if (!(other instanceof Language)) {
            equal = false;
        } else {
            final Language otherLang = (Language) other;
            // Engine languages may be null and are compared through ObjectUtils; the cloud
            // language is compared directly and must be set.
            if ((!this.cloudLanguage.equals(otherLang.cloudLanguage))
                    || (!ObjectUtils.areEqual(this.elvisLanguage, otherLang.elvisLanguage))
                    || (!ObjectUtils.areEqual(this.vocalizerLanguage, otherLang.vocalizerLanguage))
                    || (!ObjectUtils.areEqual(this.voconLanguage, otherLang.voconLanguage))) {
                equal = false;
            }
        }

        return equal;
    }

    /**
     * <p> Gets a hash code for this object. Languages that are equal using the {@linkplain #equals(Object) equals
     * method} return the same hash code. </p>
     * @see Object#hashCode()
     **/
    @Override
    public final int hashCode() {
        // This is the sum of the parts that equals compares, with null counting as 0, so equal
        // sets get equal hash codes. Integer overflow simply wraps.
        int hc = this.cloudLanguage.hashCode() + (this.elvisLanguage == null ? 0 : this.elvisLanguage.hashCode());
        hc += ((this.vocalizerLanguage == null) ? 0 : this.vocalizerLanguage.hashCode());
        hc += ((this.voconLanguage != null) ? this.voconLanguage.hashCode() : 0);
        return hc;
    }
}
