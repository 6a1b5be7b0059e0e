package stubs;

/**
 * How the text-to-speech stand-ins sound: each letter a tone of its own pitch, silence between
 * words. Part of the stand-ins; the app does not use it.
 */
public final class Tones {
    /** Length of a letter's tone at normal speed. */
    public static final int letterMs = 40;
    /** Silence between words at normal speed. */
    public static final int pauseMs = 80;

    private Tones() {
    }

    /**
     * The text spoken at the rate in Hz; speed, pitch and volume in percent of normal (100). Tags
     * (SSML) are not spoken.
     */
    public static short[] speak(String text, int rate, int speed, int pitch, int volume) {
        String words = text.replaceAll("<[^>]*>", " ").trim();
        int letterSamples = rate * letterMs * 100 / speed / 1000;
        int pauseSamples = rate * pauseMs * 100 / speed / 1000;
        int length = 0;
        for (String word : words.split("\\s+")) {
            length += word.length() * letterSamples + pauseSamples;
        }
        short[] samples = new short[words.isEmpty() ? 0 : length];
        int at = 0;
        for (String word : words.split("\\s+")) {
            for (char c : word.toCharArray()) {
                double hz = (150 + 10 * (Character.toLowerCase(c) % 32)) * pitch / 100.0;
                for (int s = 0; s < letterSamples && at < samples.length; s++) {
                    samples[at++] = (short) (80 * volume * Math.sin(2 * Math.PI * hz * s / rate));
                }
            }
            at += pauseSamples;
        }
        return samples;
    }
}
