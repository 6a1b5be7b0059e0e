package com.ixnotec.dragon.toolkit.nvsl;

import java.util.ArrayList;
import java.util.List;

/**
 * An identification: the scores of the enrolled speakers, best first as the engine gives them,
 * the speaker's gender (' ' when unknown) and the languages detected.
 */
public final class NVSLResult {
    private final List<IdentEntry> identEntries = new ArrayList<IdentEntry>();
    private final List<Language> languages = new ArrayList<Language>();
    private char gender = ' ';
    private int genderScore = -1;

    NVSLResult() {
    }

    void addIdentEntry(IdentEntry entry) {
        identEntries.add(entry);
    }

    void setGender(char gender, int score) {
        this.gender = gender;
        this.genderScore = score;
    }

    void addLanguage(Language language) {
        languages.add(language);
    }

    public List<IdentEntry> getIdentEntries() {
        return identEntries;
    }

    public char getGender() {
        return gender;
    }

    public int getGenderScore() {
        return genderScore;
    }

    public List<Language> getLanguages() {
        return languages;
    }

    /** One enrolled speaker's score: the engine's own and mapped to 0..100. */
    public static final class IdentEntry {
        public final String voiceId;
        public final int rawScore;
        public final int mappedScore;

        IdentEntry(String voiceId, int rawScore, int mappedScore) {
            this.voiceId = voiceId;
            this.rawScore = rawScore;
            this.mappedScore = mappedScore;
        }
    }

    public static final class Language {
        public final String language;
        public final String locale;
        public final int score;

        Language(String language, String locale, int score) {
            this.language = language;
            this.locale = locale;
            this.score = score;
        }
    }
}
