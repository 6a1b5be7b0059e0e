package com.motorola.audiomonitor.uis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.motorola.android.provider.MotorolaSettings;
import com.motorola.audiomonitor.AppConfig;
import com.motorola.audiomonitor.utils.MotorolaSettingsHelper;
import com.motorola.audiomonitor.uis.training.TrainingTriggerRecordingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Locale;

import recognizer.LanguageMap;

/**
 * The launcher's routing to the screen that fits the phone's state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingSwitchActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws ReflectiveOperationException {
        // The settings helper keeps the first context it saw; each test has a new application.
        Field helper = MotorolaSettingsHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        LanguageMap.registerLanguages();
        Locale.setDefault(Locale.US);
        AppConfig.modelPath = app.getFilesDir() + "/";
        AppConfig.phraseSpotEnabled = false;
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        AppConfig.phraseSpotEnabled = false;
    }

    private Intent route(Intent intent) {
        SettingSwitchActivity router = Robolectric.buildActivity(SettingSwitchActivity.class, intent).setup().get();
        assertTrue(router.isFinishing());
        return shadowOf(router).getNextStartedActivity();
    }

    private static void assertScreen(Class<?> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    private void optIn() {
        MotorolaSettings.putInt(app.getContentResolver(), "privacy_always_on_voice", 1);
    }

    private void installCustomPhrase() throws IOException {
        new File(AppConfig.modelPath + "custom_acoustic_22132.raw").createNewFile();
        new File(AppConfig.modelPath + "custom_search_22132.raw").createNewFile();
    }

    @Test
    public void unsupportedLanguageWinsAndNoOptInGoesNowhere() {
        Locale.setDefault(new Locale("xx", "YY"));
        assertScreen(AOVLangNotSupportedActivity.class, route(new Intent()));

        Locale.setDefault(Locale.US);
        assertNull(route(new Intent()));
    }

    @Test
    public void trainingInProgressThenMissingPhraseThenSettings() throws IOException {
        optIn();
        AppConfig.phraseSpotEnabled = true;
        assertScreen(TrainingTriggerRecordingActivity.class, route(new Intent()));

        AppConfig.phraseSpotEnabled = false;
        assertScreen(AOVPreWelcomeActivity.class, route(new Intent()));

        installCustomPhrase();
        assertScreen(SettingActivity.class, route(new Intent()));
    }

    @Test
    public void discoveryNotificationLeadsToWhatsNewWithItsMode() throws IOException {
        optIn();
        installCustomPhrase();
        Intent started = route(new Intent().putExtra("com.motorola.audiomonitor.extra.DISCOVERY_MODE",
                "DO_MORE_WHILE_LOCKED"));

        assertScreen(AOVWhatsNewActivity.class, started);
        assertEquals("DO_MORE_WHILE_LOCKED",
                started.getStringExtra("com.motorola.audiomonitor.extra.DISCOVERY_MODE"));
    }
}
