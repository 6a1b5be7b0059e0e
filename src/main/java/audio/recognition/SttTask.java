package audio.recognition;

import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

import java.util.concurrent.Callable;

/**
 * Define a callable speech recognition STT task.
 */
class SttTask implements Callable {

	final VoiceCommandParser monitor;

    /**
     * @param monitor to use
     */
	SttTask(final VoiceCommandParser monitor) {
        this.monitor = monitor;
    }

    /**
     * Transcribes the input.
     *
     * @return result of the transcription
     */
    @Override
	public Object call() {
		// This runs on the executor thread under RecognitionCallback's 5 second limit. An
		// exception thrown here surfaces there as ExecutionException.
		return transcribe();
	}

    /**
     * Transcribes the expected input.
     *
     * @return transcribed commands
     */
    public String transcribe() {
        if (EulaManager.enabled) {Log.d(VoiceCommandParser.LOG_TAG, "STT Task invoked");}
		monitor.logTranscription(monitor.parseInput);
		// monitor state is read from the executor thread while the submitting thread holds
		// resultLock and waits for this value.
		String transcription = monitor.sttEngine.matchCommands(monitor.matchedWords);
        return transcription;
	}
}
