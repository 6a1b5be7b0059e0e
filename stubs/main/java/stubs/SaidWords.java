package stubs;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Stand-in for the user's voice: what a run says, one utterance at a time, in the order said.
 * Every stand-in that listens (DSP trigger, end-of-speech detector, command recognizer, spotters,
 * dictation, web speech-to-text, enrollment) reads the utterance it hears from here and works out
 * its own answer from it. A run says words with {@link #say}, or with the system property
 * {@code said.words}: utterances separated by '|'.
 */
public final class SaidWords {

    private static final Deque<String> utterances = new ArrayDeque<String>();

    static {
        String said = System.getProperty("said.words");
        if (said != null) {
            for (String utterance : said.split("\\|")) {
                say(utterance);
            }
        }
    }

    private SaidWords() {
    }

    /** The user says these utterances, in order. */
    public static synchronized void say(String... said) {
        for (String utterance : said) {
            String words = utterance.trim().toLowerCase();
            if (!words.isEmpty()) {
                utterances.addLast(words);
            }
        }
    }

    /** The utterance being said now, or null in silence. */
    public static synchronized String peek() {
        return utterances.peekFirst();
    }

    /** The utterance being said now, heard to its end, or null in silence. */
    public static synchronized String poll() {
        return utterances.pollFirst();
    }

    /** Silence from now on. */
    public static synchronized void clear() {
        utterances.clear();
    }
}
