package stubs;

import java.util.ArrayList;
import java.util.List;

/**
 * What the stand-ins that listen work out from the words said (see {@link SaidWords}): how long
 * saying them takes, their pronunciation, and how well one utterance matches another. Part of the
 * stand-ins; the app does not use it.
 */
public final class Voice {
    /** Speaking time of one syllable. */
    public static final long syllableMs = 300;
    /** Silence an end-of-speech detector waits for after the last word. */
    public static final long hangoverMs = 750;

    private static final String vowels = "aeiouy";

    private Voice() {
    }

    /** Syllables (runs of vowels) in the words; at least one for any word. */
    public static int syllables(String words) {
        int count = 0;
        for (String word : split(words)) {
            int inWord = 0;
            boolean afterVowel = false;
            for (char c : word.toCharArray()) {
                boolean vowel = vowels.indexOf(c) >= 0;
                if (vowel && !afterVowel) {
                    inWord++;
                }
                afterVowel = vowel;
            }
            count += Math.max(inWord, 1);
        }
        return count;
    }

    /** How long saying the words takes. */
    public static long speechMs(String words) {
        return syllables(words) * syllableMs;
    }

    /**
     * The words as a phoneme string: one phoneme a letter, words parted and framed by pauses,
     * e.g. "hi you" gives ".pau h i .pau y o u .pau".
     */
    public static String pronunciation(String words) {
        StringBuilder sb = new StringBuilder(".pau");
        for (String word : split(words)) {
            for (char c : word.toCharArray()) {
                sb.append(' ').append(c);
            }
            sb.append(" .pau");
        }
        return sb.toString();
    }

    /** The words of a phoneme string made by {@link #pronunciation}. */
    public static String words(String pronunciation) {
        StringBuilder sb = new StringBuilder();
        for (String part : pronunciation.split("\\.pau")) {
            String word = part.replace(" ", "");
            if (!word.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(word);
            }
        }
        return sb.toString();
    }

    /**
     * How much of the expected words were said, in order: the share of expected words matched,
     * less the share of extra words said, from 0 to 1; 1 for the same words.
     */
    public static float match(String said, String expected) {
        List<String> s = split(said);
        List<String> e = split(expected);
        if (s.isEmpty() || e.isEmpty()) {
            return 0f;
        }
        int matched = 0;
        int from = 0;
        for (String word : e) {
            int at = s.subList(from, s.size()).indexOf(word);
            if (at >= 0) {
                matched++;
                from += at + 1;
            }
        }
        float score = (matched - (s.size() - matched) * 0.5f) / e.size();
        return Math.max(0f, Math.min(1f, score));
    }

    /** Lower-case words, without punctuation. */
    public static List<String> split(String words) {
        List<String> list = new ArrayList<String>();
        if (words != null) {
            for (String w : words.toLowerCase().split("[^\\p{L}\\p{N}']+")) {
                if (!w.isEmpty()) {
                    list.add(w);
                }
            }
        }
        return list;
    }

    /** The words in one canonical form: lower case, single spaces. */
    public static String normalize(String words) {
        StringBuilder sb = new StringBuilder();
        for (String w : split(words)) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(w);
        }
        return sb.toString();
    }
}
