package com.motorola.audiomonitor.uis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import com.motorola.audiomonitor.AppConfig;
import com.motorola.audiomonitor.MonitorService;
import com.motorola.audiomonitor.Phone;
import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.uis.training.ChoosePhraseActivity;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

/**
 * The launcher leads a new user through the welcome and its sample to choosing a phrase,
 * and a trained user to the settings, whose switches reach the monitor and its options. An
 * unsupported language or a user who has not opted in gets no further. Location and Bluetooth
 * notices open their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingSwitchActivityTest {

    private final Locale locale = Locale.getDefault();
    private Phone phone;

    @Before
    public void setUp() {
        phone = new Phone();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        phone.shutdown();
    }

    /** The user touches the app's icon; the router starts the screen that fits, or nothing. */
    private Intent launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(phone.app, SettingSwitchActivity.class);
        SettingSwitchActivity router = Robolectric.buildActivity(SettingSwitchActivity.class, main).setup().get();
        assertTrue(router.isFinishing());
        return shadowOf(router).getNextStartedActivity();
    }

    /** Starts the screen the last one started, which must be of that class. */
    private static <T extends Activity> T open(Class<T> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /**
     * The launcher asks a new user for the EULA first; the user answers with that button of its
     * dialog, which hands back to the launcher.
     */
    private void answerEula(int button) {
        EulaConfirmationActivity eula = open(EulaConfirmationActivity.class, launch());
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        phone.idle(100);
        assertTrue(eula.isFinishing());
        assertEquals(SettingSwitchActivity.class.getName(),
                shadowOf(eula).getNextStartedActivity().getComponent().getClassName());
    }

    private static CheckBoxPreference checkBox(SettingActivity settings, String key) {
        return (CheckBoxPreference) ((PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content)).findPreference(key);
    }

    /** The user touches a setting of the list (or of the lock settings within it). */
    private void touch(SettingActivity settings, String key) {
        PreferenceFragment list = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);
        list.findPreference(key).performClick(list.getPreferenceScreen());
        phone.idle(100);
    }

    @Test
    public void trainedUserReachesTheSettingsAndSwitchesTheMonitorAndItsOptions() throws Exception {
        phone.trainedPhrase("hello phone").alwaysOnVoice(true);
        PreferenceManager.getDefaultSharedPreferences(phone.app).edit().putBoolean("lock_bypass", false).commit();
        phone.boot().bindable(MonitorService.class);
        phone.listening();

        SettingActivity settings = open(SettingActivity.class, launch());
        phone.idle(200);
        assertTrue(checkBox(settings, "monitor_status").isChecked());
        assertTrue(checkBox(settings, "lock_bypass").isEnabled());
        // No numeric PIN on this phone: the voice PIN cannot be switched on.
        assertFalse(checkBox(settings, "lock_voice_pin").isEnabled());
        assertEquals(phone.app.getString(R.string.lock_voice_pin_disable_summary),
                checkBox(settings, "lock_voice_pin").getSummary().toString());

        // Bypassing the lock asks first; the user agrees.
        touch(settings, "lock_bypass");
        assertFalse(checkBox(settings, "lock_bypass").isChecked());
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.idle(100);
        assertTrue(checkBox(settings, "lock_bypass").isChecked());
        assertTrue(AppConfig.lockBypassEnabled);

        boolean reading = checkBox(settings, "read_notification").isChecked();
        touch(settings, "read_notification");
        assertEquals(!reading, AppConfig.readNotificationEnabled);

        // Personalization trains another phrase.
        touch(settings, "personalization");
        Intent personalize = shadowOf(settings).getNextStartedActivity();
        assertEquals(ChoosePhraseActivity.class.getName(), personalize.getComponent().getClassName());
        assertTrue(personalize.getBooleanExtra("is_launched_from_settings", false));

        // Off stops the monitor; the options wait until it is on again.
        touch(settings, "monitor_status");
        phone.waitUntil("monitor stopped", () -> !AppConfig.monitorRunning);
        assertEquals(3, phone.monitorStatus());
        assertFalse(checkBox(settings, "lock_bypass").isEnabled());
        touch(settings, "monitor_status");
        phone.listening();
        phone.waitUntil("options enabled", () -> checkBox(settings, "lock_bypass").isEnabled());
    }

    @Test
    public void newUserWhoDeclinesTheEulaIsWelcomedWithoutIt() {
        phone.alwaysOnVoice(true).boot();
        // The monitor asks at once too.
        assertEquals(EulaConfirmationActivity.class.getName(),
                phone.nextActivity("EULA asked").getComponent().getClassName());
        answerEula(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("optout", AovUtils.getStringPref(phone.app, "eula_confirm", ""));
        assertFalse(EulaManager.enabled);
        open(AOVPreWelcomeActivity.class, launch());
    }

    @Test
    public void newUserIsWelcomedUnlessTheLanguageOrTheOptInIsMissing() throws Exception {
        phone.alwaysOnVoice(false).boot();
        answerEula(DialogInterface.BUTTON_POSITIVE);
        assertEquals("optin", AovUtils.getStringPref(phone.app, "eula_confirm", ""));
        assertTrue(EulaManager.enabled);

        Locale.setDefault(new Locale("xx", "YY"));
        AOVLangNotSupportedActivity language = open(AOVLangNotSupportedActivity.class, launch());
        assertEquals(phone.app.getString(R.string.lang_not_supported),
                ((TextView) language.findViewById(R.id.lang_not_supported_text)).getText().toString());
        language.findViewById(R.id.lang_not_supported_close).performClick();
        assertTrue(language.isFinishing());
        Locale.setDefault(Locale.US);

        // Not opted in to voice: the launcher opens nothing.
        assertNull(launch());

        phone.alwaysOnVoice(true);
        AOVPreWelcomeActivity preWelcome = open(AOVPreWelcomeActivity.class, launch());
        preWelcome.findViewById(R.id.confirm).performClick();
        AOVWelcomeActivity welcome = open(AOVWelcomeActivity.class, shadowOf(preWelcome).getNextStartedActivity());
        welcome.findViewById(R.id.play_sample).performClick();
        Intent sampleIntent = shadowOf(welcome).getNextStartedActivity();
        AOVSampleActivity sample = open(AOVSampleActivity.class, sampleIntent);
        sample.findViewById(R.id.confirm).performClick();
        assertTrue(sample.isFinishing());
        shadowOf(welcome).receiveResult(sampleIntent, shadowOf(sample).getResultCode(),
                shadowOf(sample).getResultIntent());
        assertEquals(ChoosePhraseActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        // Voice search asked for the location; its notice opens the dialog, whose OK opens the
        // location settings.
        NotificationManager notifications =
                (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        AovUtils.showLocationNotification(phone.app);
        Notification location = shadowOf(notifications).getNotification(2);
        LocationAccessDialog dialog = open(LocationAccessDialog.class,
                shadowOf(location.contentIntent).getSavedIntent());
        assertNull(shadowOf(notifications).getNotification(2));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.idle(100);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(dialog).getNextStartedActivity().getAction());

        // A Bluetooth headset that can trigger: its notice opens the explanation once.
        BtTriggerNagActivity.showNotification(phone.app);
        Notification nag = shadowOf(notifications).getNotification(3);
        BtTriggerNagActivity explanation = open(BtTriggerNagActivity.class,
                shadowOf(nag.contentIntent).getSavedIntent());
        assertNull(shadowOf(notifications).getNotification(3));
        explanation.findViewById(R.id.btn_ok).performClick();
        assertTrue(explanation.isFinishing());
        BtTriggerNagActivity.showNotification(phone.app);
        assertNull(shadowOf(notifications).getNotification(3));
    }
}
