package com.motorola.audiomonitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioRecord;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import app.monitor.AskManager;
import app.monitor.MonitorThread;
import app.monitor.VoiceBridge;

import com.motorola.android.provider.MotorolaSettings;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.MotorolaSettingsHelper;
import com.motorola.audiomonitor.xclock.XClockTrigger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubs.SaidWords;

/**
 * Test support: the phone the app runs on. It boots the app as Android does (the application
 * Robolectric created, BOOT_COMPLETED to the manifest's receivers, the services they start run as
 * the system runs them), lets time pass on the main looper and the app's HandlerThreads together
 * with real time (the stand-ins hear words and audio at their real pace), says words through
 * {@link SaidWords}, and resets the app's process-wide state between tests.
 *
 * <pre>
 *   Phone phone = new Phone();                 // in @Before
 *   phone.trainedPhrase("hello phone").alwaysOnVoice(true).boot().listening();
 *   phone.say("hello phone", "call bob");
 *   phone.waitUntil("call placed", () -> ...);
 *   phone.shutdown();                          // in @After
 * </pre>
 */
public final class Phone {

    public final Application app = RuntimeEnvironment.getApplication();

    /** Started services still running, by class name, in the order they were created. */
    private final Map<String, ServiceController<? extends Service>> running =
            new LinkedHashMap<String, ServiceController<? extends Service>>();

    /** Services bindable() made reachable that have been bound, by class name. */
    private final Set<String> bound = new HashSet<String>();

    /** Real-time limit of {@link #waitUntil}. */
    public long timeoutMs = 20000;

    public Phone() {
        // Robolectric made a new application for this test; the app's static state is still that
        // of the test before (or of a test that did not reset it).
        boolean initializedHere = (app.getFilesDir() + "/").equals(AppConfig.modelPath);
        reset();
        if (!initializedHere) {
            app.onCreate();
        }
        builtInPhrase("hello moto");
        paceAudio();
        // The screens' endless animations (the mic's pulse) get frames only as time passes.
        ShadowChoreographer.setPaused(true);
        // The phone's text-to-speech engine has a voice for its language.
        ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.getDefault());
    }

    /**
     * A phrase trained earlier, as the enrollment stand-in leaves its models: the files hold the
     * phrase's words.
     */
    public Phone trainedPhrase(String words) throws IOException {
        for (String path : new String[] {
                AovUtils.getAcousticFilePath(app, "customphrase"),
                AovUtils.getSearchFilePath(app, "customphrase"),
                AovUtils.getLegacyAcousticBinPath(app, "customphrase"),
                AovUtils.getLegacySearchBinPath(app, "customphrase")}) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write((words + "\n").getBytes("UTF-8"));
            }
        }
        // Past its first run: the user accepted the EULA of this version.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("key_phrase", "customphrase").putString("eula_confirm", "optin")
                .putString("eula_build", AppConfig.versionName).commit();
        return this;
    }

    /**
     * The phone's own fixed phrase: its DSP net and grammar where the app looks for them first, in
     * the form the DSP stand-in reads (the phrase's words).
     */
    private void builtInPhrase(String words) {
        for (String name : new String[] {
                AovUtils.getDspNetFileName(app), AovUtils.getDspGrammarFileName(app)}) {
            try (FileOutputStream out = new FileOutputStream(AppConfig.modelPath + name)) {
                out.write((words + "\n").getBytes("UTF-8"));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The always-on voice setting (the vendor settings stand-in) and the saved monitor state. */
    public Phone alwaysOnVoice(boolean on) {
        MotorolaSettings.putInt(app.getContentResolver(), "privacy_always_on_voice", on ? 1 : 0);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("monitor_status", on).commit();
        return this;
    }

    /**
     * BOOT_COMPLETED to the manifest's receivers; returns once the app has finished its
     * initialization and the services it started have run.
     */
    public Phone boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        waitUntil("app initialized", () -> MonitorApplication.isInitialized()
                && LoadTrainingModelsService.isModelsLoaded());
        idle(200);
        return this;
    }

    /** Waits until the monitor runs with the DSP armed for the trigger phrase. */
    public MonitorService listening() {
        waitUntil("monitor listening", () -> monitor() != null && monitor().audioService != null
                && "armed".equals(monitor().audioService.getSubstateName()));
        return monitor();
    }

    /**
     * Binding to that service reaches the running instance, which is created as BIND_AUTO_CREATE
     * does when none runs (Robolectric alone hands a bind no service). Calls go through the
     * service's binder as they would from another process.
     */
    public Phone bindable(final Class<? extends Service> type) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                new ComponentName(app, type), new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                            throws RemoteException {
                        return bound(type).transact(code, data, reply, flags);
                    }
                });
        return this;
    }

    private IBinder bound(Class<? extends Service> type) {
        bound.add(type.getName());
        runServices();
        ServiceController<? extends Service> c = running.get(type.getName());
        if (c == null) {
            c = Robolectric.buildService(type).create();
            running.put(type.getName(), c);
        }
        return c.get().onBind(new Intent(app, type));
    }

    /** The running MonitorService, or null. */
    public MonitorService monitor() {
        return service(MonitorService.class);
    }

    /** The running started service of that class, or null. */
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> c = running.get(type.getName());
        return c == null ? null : type.cast(c.get());
    }

    /** The last monitor status broadcast (sticky AOV_UPDATE), or -1. */
    public int monitorStatus() {
        Intent status = app.registerReceiver(null,
                new IntentFilter("com.motorola.audiomonitor.AOV_UPDATE"));
        return status == null ? -1 : status.getIntExtra("MONITOR_STATUS", -1);
    }

    /**
     * Lets the app put the contacts' names into its command grammar (it rebuilds its recognizer
     * for them a moment after it starts listening), as a user speaks some time after that.
     */
    public void namesInGrammar() {
        waitUntil("contact names in the grammar", () -> recognizer.GrammarManager.getContactNames() != null);
        idle(1000);
    }

    /** The next screen the app starts (waited for). */
    public Intent nextActivity(String what) {
        Intent[] started = new Intent[1];
        waitUntil(what, () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The next call the app places (ACTION_CALL), the screens started before it passed over. */
    public Intent nextCall() {
        Intent[] call = new Intent[1];
        waitUntil("call placed", () -> {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && Intent.ACTION_CALL.equals(started.getAction())) {
                call[0] = started;
            }
            return call[0] != null;
        });
        return call[0];
    }

    /** What the app has said through its latest text-to-speech engine. */
    public String spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return tts == null ? "" : String.join(" ", shadowOf(tts).getSpokenTextList());
    }

    /** The user says these utterances, in order. */
    public void say(String... words) {
        SaidWords.say(words);
    }

    /**
     * Lets ms of time pass: the main looper's clock (which the HandlerThreads' delayed messages
     * also follow) moves with real time, and the services the app starts or stops are run.
     */
    public void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitUntil("time", () -> System.currentTimeMillis() >= end);
    }

    /** Lets time pass until the condition holds; fails after {@link #timeoutMs} of real time. */
    public void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            connectTts();
            runServices();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("never " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private TextToSpeech ttsConnected;

    /** The text-to-speech service reports ready to the engine the app made last, as Android does. */
    private void connectTts() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts != null && tts != ttsConnected && shadowOf(tts).getOnInitListener() != null) {
            ttsConnected = tts;
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
    }

    /**
     * Runs the services the app asked to start or stop, as the system would: an IntentService
     * handles its intent and ends, other services are created once and get each start command,
     * and are destroyed when stopped.
     */
    public void runServices() {
        Intent intent;
        // Stops first: the app stops a service only to start it anew (a restart).
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            Class<? extends Service> type = serviceClass(intent);
            if (type != null) {
                stop(type.getName());
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = serviceClass(intent);
            if (type == null) {
                continue;
            }
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent)
                        .create().handleIntent().destroy();
                continue;
            }
            ServiceController<? extends Service> c = running.get(type.getName());
            if (c == null) {
                c = Robolectric.buildService(type, intent).create();
                running.put(type.getName(), c);
            }
            c.withIntent(intent).startCommand(0, 1);
        }
        for (String name : new ArrayList<String>(running.keySet())) {
            // A service with clients bound stays until they unbind.
            if (shadowOf(running.get(name).get()).isStoppedBySelf() && !(bound.contains(name)
                    && !shadowOf(app).getBoundServiceConnections().isEmpty())) {
                stop(name);
            }
        }
    }

    private Class<? extends Service> serviceClass(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !app.getPackageName().equals(component.getPackageName())) {
            return null;
        }
        try {
            return Class.forName(component.getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void stop(String name) {
        ServiceController<? extends Service> c = running.remove(name);
        if (c != null) {
            c.destroy();
        }
    }

    /** The microphone (ShadowAudioRecord) delivers silence at its real pace. */
    public static void paceAudio() {
        ShadowAudioRecord.setSourceProvider(record -> new PacedSilence(record));
    }

    private static volatile long micReadAt;
    private static volatile long micOpenedAt;

    /** When the app last began to record the microphone (after 100 ms or more without reading it). */
    public static long micOpenedAt() {
        return micOpenedAt;
    }

    /** Stops the running services, silences the user and resets the app's static state. */
    public void shutdown() {
        SaidWords.clear();
        List<String> names = new ArrayList<String>(running.keySet());
        for (int i = names.size() - 1; i >= 0; i--) {
            stop(names.get(i));
        }
        ShadowAudioRecord.clearSource();
        ShadowChoreographer.setPaused(false);
        reset();
    }

    /** The app's process-wide state as a new process has it, as far as the tests' starts need. */
    public static void reset() {
        SaidWords.clear();
        ReflectionHelpers.setStaticField(MonitorApplication.class, "initialized", false);
        ReflectionHelpers.<AtomicBoolean>getStaticField(MonitorApplication.class, "initCompleted")
                .set(false);
        LoadTrainingModelsService.setModelsLoaded(false);
        AppConfig.monitorRunning = false;
        AppConfig.retailModeEnabled = false;
        AppConfig.trainingActive = false;
        AppConfig.sessionState = 0;
        // The lock screen settings as MonitorService finds them unset (voice PIN, lock bypass).
        AppConfig.voicePinEnabled = true;
        AppConfig.lockBypassEnabled = true;
        ReflectionHelpers.<Map<?, ?>>getStaticField(MotorolaSettings.class, "store").clear();
        ReflectionHelpers.setStaticField(MotorolaSettingsHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(XClockTrigger.class, "triggerArmed", false);
        com.motorola.audiomonitor.uis.TTMBaseActivity.isRunning = false;
        com.motorola.audiomonitor.uis.TTMActivity.isForeground = false;
        ReflectionHelpers.setStaticField(com.motorola.audiomonitor.pluginservice.InputPluginService.class,
                "activeSession", null);
        // The command grammar is built once per process, from the apps installed then.
        ReflectionHelpers.setStaticField(recognizer.GrammarManager.class, "grammar", null);
        // The contact names the last grammar got: the same names later rebuild nothing.
        ReflectionHelpers.<List<?>>getStaticField(audio.recognition.VoiceCommandParser.class, "vips").clear();
        ReflectionHelpers.setStaticField(recognizer.GrammarManager.class, "contactNames", null);
        // The conversation thread and its bridge to the vine service: a new process starts them
        // anew. The old thread may still be retrying a bind with the last test's context.
        MonitorThread conversations =
                ReflectionHelpers.getStaticField(MonitorThread.class, "INSTANCE");
        if (conversations != null) {
            conversations.quit();
        }
        ReflectionHelpers.setStaticField(MonitorThread.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(AskManager.class, "instance", null);
        ReflectionHelpers.setStaticField(VoiceBridge.class, "dispatcher",
                MonitorThread.getInstance());
        ReflectionHelpers.setStaticField(VoiceBridge.class, "connected", false);
        ReflectionHelpers.setStaticField(VoiceBridge.class, "connection", null);
    }

    /** Silence from the microphone, each read taking as long as its samples last. */
    private static final class PacedSilence implements ShadowAudioRecord.AudioRecordSource {
        private final int bytesPerMs;

        PacedSilence(AudioRecord record) {
            int rate = record.getSampleRate() > 0 ? record.getSampleRate() : 16000;
            bytesPerMs = Math.max(1, rate * 2 / 1000);
        }

        private int pace(int bytes) {
            long now = System.currentTimeMillis();
            if (now - micReadAt >= 100) {
                micOpenedAt = now;
            }
            micReadAt = now;
            try {
                Thread.sleep(bytes / bytesPerMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return bytes;
        }

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            java.util.Arrays.fill(data, offset, offset + size, (byte) 0);
            return pace(size);
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            java.util.Arrays.fill(data, offset, offset + size, (short) 0);
            return pace(size * 2) / 2;
        }

        @Override
        public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
            for (int i = 0; i < size && buffer.position() + i < buffer.limit(); i++) {
                buffer.put(buffer.position() + i, (byte) 0);
            }
            return pace(size);
        }
    }
}
