package recognizer;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.vocon.Grammar;
import com.ixnotec.dragon.toolkit.vocon.VoconContext;
import com.ixnotec.dragon.toolkit.vocon.VoconRecognizer;
import com.ixnotec.dragon.toolkit.vocon.VoconRecognizer.RebuildListener.SkippedWord;
import com.motorola.audiomonitor.ProtectedByteBuffer;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One recognizer instance over the shared grammar, listening in the context of its command type.
 * Every engine call runs on the task thread that initialize creates, where the engine's callbacks
 * come too; the engine works on the recognizer thread, so a stop or cancel is never queued behind
 * its recognition. initialize must run, and build the grammar, before any instance is created. An instance initializes itself,
 * loads the grammar and tells its listener through onStateChanged when it is ready. Audio comes
 * either as a recorded list (recognize) or live, between start and stop (processAudio).
 */
public class AudioRecognizer {
    static final String TAG = "VoconRecogModule." + AudioRecognizer.class.getSimpleName();
    static final int FAILURE_CODE = -1;
    static FileManager fileManager;
    static Handler recognizerHandler;
    private static Handler taskHandler;
    static Grammar grammar;
    static FailureHandler failureHandler;
    private static int instanceCount = 0;

    VoconRecognizer recognizer;
    final RecogListener listener;
    final VoconContext grammarManager;
    final String instanceName;
    final VoconGrammarListener grammarListener = new VoconGrammarListener(this);
    final VoconInitListener initListener = new VoconInitListener(this);
    final VoconReleaseListener releaseListener = new VoconReleaseListener(this);
    final AtomicBoolean rebuilding = new AtomicBoolean(false);
    final AtomicBoolean reinitRequested = new AtomicBoolean(false);
    volatile boolean grammarReady = false;
    private final int sampleRate;
    private final VoconSpeechListener speechListener = new VoconSpeechListener(this);
    private final VoconSignalListener signalListener = new VoconSignalListener(this);
    private final VoconResultListener resultListener = new VoconResultListener(this);
    private BufferSource source;

    /**
     * Builds the grammar (again when restarting) and the shared recognizer thread. debug switches
     * on the engine's verbose logging; the engine's files are found under modelPath, and its
     * contexts in the assets' vocon folder (stored as .mp3 so that they stay uncompressed).
     */
    public static synchronized void initialize(Context context, boolean restart, boolean debug, String modelPath) {
        grammar = GrammarManager.prepareGrammar(context, debug, restart);
        fileManager = new FileManager(context, ".mp3", "vocon", "", modelPath);
        failureHandler = new FailureHandler(context.getApplicationContext());
        if (recognizerHandler == null) {
            recognizerHandler = startThread("VoconRecognizer");
            taskHandler = startThread(AudioRecognizer.class.getSimpleName());
        }
    }

    private static Handler startThread(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new Handler(thread.getLooper());
    }

    public AudioRecognizer(int sampleRate, RecogListener listener, CommandType type) {
        this.sampleRate = sampleRate;
        this.listener = listener;
        this.grammarManager = GrammarManager.contextFor(type);
        synchronized (AudioRecognizer.class) {
            instanceName = type.name().toLowerCase() + "-" + (++instanceCount);
        }
        reinitialize();
    }

    /** True once the grammar is loaded and while no rebuild runs. */
    public boolean isReady() {
        return grammarReady && !rebuilding.get();
    }

    /** Recognizes the recorded buffers, in order, as one utterance. */
    public void recognize(List buffers) {
        taskHandler.post(new FeedTask(this, buffers));
    }

    /** Starts listening to live audio, which processAudio then feeds. */
    public void start() {
        taskHandler.post(new ResetTask(this));
    }

    /** Stops listening; what was heard is recognized. */
    public void stop() {
        taskHandler.post(new VoconStopTask(this));
    }

    public void cancel() {
        taskHandler.post(new VoconCancelTask(this));
    }

    /** Feeds one live buffer; false when not listening. */
    public synchronized boolean processAudio(ProtectedByteBuffer buffer) {
        feedBuffer(buffer);
        return source != null;
    }

    public void release() {
        reinitRequested.set(false);
        taskHandler.post(new VoconReleaseTask(this));
    }

    final synchronized void startRecognition() {
        stopFeeding();
        if (recognizer == null || !isReady()) {
            Log.w(TAG, "Not ready to recognize: " + instanceName);
            return;
        }
        source = new BufferSource(sampleRate);
        recognizer.startRecognition(source, new SeededList(this), speechListener, signalListener, resultListener);
    }

    final synchronized void feedBuffer(ProtectedByteBuffer buffer) {
        if (source != null) {
            source.push(buffer);
        }
    }

    /** Ends the audio; no more is fed until the next start. */
    final synchronized void stopFeeding() {
        if (source != null) {
            source.close();
            source = null;
        }
    }

    /** Asks the engine for the result of the audio fed. */
    final void finishRecognition() {
        if (recognizer != null && isReady()) {
            recognizer.stopListening();
        }
    }

    final void finishStop() {
        stopFeeding();
    }

    /** Releases the engine and initializes it again. */
    final void restartRecognizer() {
        reinitRequested.set(true);
        taskHandler.post(new VoconReleaseTask(this));
    }

    final void reinitialize() {
        reinitRequested.set(false);
        taskHandler.post(new VoconInitTask(this));
    }

    /** The engine is released for good. */
    final void quit() {
        stopFeeding();
        if (Config.debug) {
            Log.d(TAG, "Recognizer quit: " + instanceName);
        }
    }

    final String describeSkipped(List list) {
        StringBuilder sb = new StringBuilder();
        for (SkippedWord skipped : (List<SkippedWord>) list) {
            sb.append(skipped.getSlotId()).append(':').append(skipped.getWord().getSurfaceForm()).append(' ');
        }
        return sb.toString();
    }
}
