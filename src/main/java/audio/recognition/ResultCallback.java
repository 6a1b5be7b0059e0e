package audio.recognition;

/**
 * Public signature handler for returning recognition results to the caller.
 */
public interface ResultCallback {

    /**
     * Handles the recognized command.
     *
     * @param command recognized
     * @param command_confidence level
     * @param result confidence
     */
    public void onResult(String command, int command_confidence, int result);
}
