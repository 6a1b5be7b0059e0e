package com.motorola.audiomonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.motorola.android.provider.MotorolaSettings;
import com.motorola.audiomonitor.utils.AovUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.SaidWords;

/**
 * Start, boot and always-on listening: from the application's start and the boot broadcast to a
 * DSP armed for the trained phrase, and back down on stop.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();
    private MonitorService monitor;

    @Before
    public void setUp() throws IOException {
        SaidWords.clear();
        // A phrase trained earlier, the feature switched on and left running.
        for (String path : new String[] {
                AovUtils.getAcousticFilePath(app, "customphrase"),
                AovUtils.getSearchFilePath(app, "customphrase"),
                AovUtils.getLegacyAcousticBinPath(app, "customphrase"),
                AovUtils.getLegacySearchBinPath(app, "customphrase")}) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write("hello moto\n".getBytes("UTF-8"));
            }
        }
        MotorolaSettings.putInt(app.getContentResolver(), "privacy_always_on_voice", 1);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("monitor_status", true).putString("key_phrase", "customphrase")
                .apply();
    }

    @After
    public void tearDown() {
        for (int i = services.size() - 1; i >= 0; i--) {
            services.get(i).destroy();
        }
        SaidWords.clear();
    }

    @Test
    public void bootStartsTheMonitorListeningAndStopTearsItDown() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        waitUntil("monitor started", () -> {
            runStartedServices();
            return monitor != null;
        });
        waitUntil("listening", () -> monitor.audioService != null
                && "armed".equals(monitor.audioService.getSubstateName()));
        assertTrue(AppConfig.monitorRunning);
        Intent status = app.registerReceiver(null,
                new android.content.IntentFilter("com.motorola.audiomonitor.AOV_UPDATE"));
        assertEquals(2, status.getIntExtra("MONITOR_STATUS", -1));

        monitor.onStartCommand(new Intent(app, MonitorService.class).putExtra("MONITOR_STATE", "stop"),
                0, 2);
        assertFalse(monitor.serviceEnabled);
        assertNull(monitor.audioService);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean("monitor_status", true));
    }

    /** Runs the services the app has asked to start, as the system would. */
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> type;
            try {
                type = Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent)
                        .create().handleIntent().destroy();
            } else {
                ServiceController<? extends Service> c = Robolectric.buildService(
                        type.asSubclass(Service.class), intent).create().startCommand(0, 1);
                services.add(c);
                if (c.get() instanceof MonitorService) {
                    monitor = (MonitorService) c.get();
                }
            }
        }
    }

    private void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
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
}
