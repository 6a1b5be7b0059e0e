/*
 * Builds the voice unlock settings screen from XML and keeps each preference's enabled, checked
 * and summary state in line with stored values and runtime flags. Turning on either lock bypass
 * option is caught by a change listener that leaves it off and opens a confirmation dialog; only
 * the dialog's OK button checks it. The open dialog's preference key is saved with the instance
 * state and the dialog is reopened in onActivityCreated. The nested lock settings screen opens in
 * its own dialog, whose action bar gets an icon, a title and a home button that dismisses it.
 */
package com.motorola.audiomonitor.uis;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.motorola.audiomonitor.AppConfig;
import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.KeyguardUnlocker;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.GoogleNowPolicy;

public class VoiceUnlockSettingsFragment extends PreferenceFragment {
    private static final String LOCK_SETTING_PREF = "lock_setting";
    private static final String LOCK_BYPASS_GOOGLE_NOW_PREF = "lock_bypass_google_now";
    private static final String PERSONALIZATION_PREF = "personalization";
    private static final String LOCK_BYPASS_PREF = "lock_bypass";
    /**
     * Bundle key under which the key of an open confirmation dialog is saved.
     */
    private static final String DIALOG_PREF_KEY = "dialogPrefKey";
    private Dialog mSettingsDialog;
    private Dialog mConfirmDialog;
    /**
     * Preference key of the open confirmation dialog; cleared once the instance state is saved.
     */
    private String mPendingDialogPrefKey;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Preferences must be inflated before the lookups below, and each lookup is null-checked
        // in case the XML lacks that key.
        addPreferencesFromResource(R.xml.settings);

        updateAppVersion();
        updatePreferenceStates();

        Preference lockBypass = findPreference(LOCK_BYPASS_PREF);
        if (lockBypass != null) {
            lockBypass
                    .setOnPreferenceChangeListener(new LockBypassChangeListener(
                            this));
        }

        Preference lockBypassGN = findPreference(LOCK_BYPASS_GOOGLE_NOW_PREF);
        if (lockBypassGN != null) {
            lockBypassGN
                    .setOnPreferenceChangeListener(new LockBypassGoogleNowChangeListener(
                                    this));
        }

        Preference personalizationPref = findPreference(PERSONALIZATION_PREF);
        if (personalizationPref != null) {
            personalizationPref
                    .setOnPreferenceClickListener(new PersonalizationClickListener(
                            this));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            String prefKey = savedInstanceState.getString(DIALOG_PREF_KEY);
            // Reopens a confirmation dialog that was showing when the state was saved.
            if (!TextUtils.isEmpty(prefKey)) {
                showConfirmDialog(prefKey);
            }
        }

        PreferenceScreen lockSettings = (PreferenceScreen) findPreference(LOCK_SETTING_PREF);
        if (lockSettings == null) {
            return;
        }
        // getDialog is null unless the nested screen is open, for instance when it is restored
        // open; setupActionBar ignores a null dialog.
        Dialog dialog = lockSettings.getDialog();
        setupActionBar(dialog);
    }

    /**
     * Called from onActivityCreated and from LockSettingClickListener; returns quietly when there
     * is no dialog or the dialog has no action bar.
     */
    void setupActionBar(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        ActionBar actionBar = dialog.getActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setIcon(AovUtils.getSettingsIconRes());
        actionBar.setTitle(R.string.lock_setting_title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setupHomeButton(dialog);
    }

    /**
     * The dismiss listener goes on the home view's grandparent when the parent is a FrameLayout
     * inside a LinearLayout. It goes on the FrameLayout when the grandparent is anything else, and
     * on the home view itself otherwise.
     */
    private void setupHomeButton(final Dialog dialog) {
        // Add click callback to home button
        View v = dialog.findViewById(android.R.id.home);
        if (v == null) {
            return;
        }
        DialogDismissClickListener clickListener = new DialogDismissClickListener(
                this, dialog);
        ViewParent parent = v.getParent();
        if (parent instanceof FrameLayout) {
            ViewGroup viewParent = (ViewGroup) parent.getParent();
            if (viewParent instanceof LinearLayout) {
                ((LinearLayout) viewParent).setOnClickListener(clickListener);
            } else {
                ((FrameLayout) parent).setOnClickListener(clickListener);
            }
        } else {
            v.setOnClickListener(clickListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSettingsDialog != null && mSettingsDialog.isShowing()) {
            mSettingsDialog.setOnDismissListener(null);
            mSettingsDialog.dismiss();
            mSettingsDialog = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // An open dialog has its key saved and is dismissed. Either way both references are
        // dropped, and the dialog is rebuilt from the saved key later.
        if (mConfirmDialog != null) {
            if (mConfirmDialog.isShowing()) {
                outState.putString(DIALOG_PREF_KEY, mPendingDialogPrefKey);
                mConfirmDialog.dismiss();
            }
            mConfirmDialog = null;
            mPendingDialogPrefKey = null;
        }
    }

    /**
     * Public so that states can be refreshed again later; each call also attaches a new
     * LockSettingClickListener.
     */
    public void updatePreferenceStates() {
        // Dependent options are enabled only when the stored monitor switch is on and the monitor
        // is running. For example, a stored true with monitorRunning false shows the switch
        // unchecked and disables every option below.
        boolean isEnabled = getPreferenceManager().getSharedPreferences().getBoolean(
                "monitor_status", false) && AppConfig.monitorRunning;

        CheckBoxPreference monitor = (CheckBoxPreference) findPreference("monitor_status");
        if (monitor != null) {
            // The monitor switch itself stays enabled so it can always be toggled.
            monitor.setEnabled(true);
            monitor.setChecked(isEnabled);
        }

        Preference personalization = findPreference(PERSONALIZATION_PREF);
        if (personalization != null) {
            personalization.setEnabled(isEnabled);
        }

        PreferenceScreen lockSettings = (PreferenceScreen) findPreference(LOCK_SETTING_PREF);
        if (lockSettings != null) {
            lockSettings.setEnabled(isEnabled);
            lockSettings
                    .setOnPreferenceClickListener(new LockSettingClickListener(
                            this));
        }

        CheckBoxPreference voicePin = (CheckBoxPreference) findPreference("lock_voice_pin");
        if (voicePin != null) {
            // Voice PIN needs a numeric lock password; without one the option is disabled and the
            // disable summary is shown.
            boolean pinSetup = KeyguardUnlocker.getPasswordQuality(getActivity()
                    .getApplicationContext()) == DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
            voicePin.setEnabled(isEnabled && pinSetup);
            voicePin.setSummary(pinSetup ? R.string.lock_voice_pin_enable_summary
                    : R.string.lock_voice_pin_disable_summary);
            boolean enablePinSetting = getPreferenceManager().getSharedPreferences().getBoolean(
                    "lock_voice_pin", AppConfig.voicePinEnabled);
            voicePin.setChecked(enablePinSetting);
        }

        CheckBoxPreference lockBypass = (CheckBoxPreference) findPreference(LOCK_BYPASS_PREF);
        if (lockBypass != null) {
            lockBypass.setEnabled(isEnabled);
            boolean bypassSetting = getPreferenceManager().getSharedPreferences().getBoolean(
                    LOCK_BYPASS_PREF, AppConfig.lockBypassEnabled);
            lockBypass.setChecked(bypassSetting);
        }

        CheckBoxPreference lockBypassGN = (CheckBoxPreference) findPreference(LOCK_BYPASS_GOOGLE_NOW_PREF);
        if (lockBypassGN != null) {
            GoogleNowPolicy policy = GoogleNowPolicy.getInstance(getActivity());
            // The option is removed only when bypass is unsupported and the kill-switch preference
            // is true. For example, unsupported with the kill switch false keeps it listed, but
            // disabled and with the unsupported summary.
            boolean enabled = policy.isGoogleNowBypassSupported()
                    || !AovUtils.getBooleanPref(getActivity().getApplicationContext(),
                            "lock_bypass_google_now_kill_switch", false);
            if (!enabled) {
                lockSettings.removePreference(lockBypassGN);
            } else {
                lockBypassGN.setEnabled(isEnabled && policy.isGoogleNowBypassSupported());
                lockBypassGN.setSummary(policy.isGoogleNowBypassSupported() ?
                        R.string.lock_bypass_google_now_summary_supported : R.string.lock_bypass_google_now_summary_unsupported);
            }
        }

        CheckBoxPreference readNotification = (CheckBoxPreference) findPreference("read_notification");
        if (readNotification != null) {
            readNotification.setEnabled(isEnabled);
            // The default for read_notification comes from a boolean resource rather than from
            // AppConfig.
            boolean enabledByDefault = getResources().getBoolean(R.bool.readnotification);
            boolean readNotificationSetting = getPreferenceManager().getSharedPreferences()
                    .getBoolean("read_notification", enabledByDefault);
            readNotification.setChecked(readNotificationSetting);
        }
    }

    /**
     * The version entry is shown only when EulaManager.enabled is set; otherwise it is removed
     * from the screen.
     */
    private void updateAppVersion() {
        Preference mAppVersionPref = findPreference("app_version");
        if (mAppVersionPref == null) {
            return;
        } else if (EulaManager.enabled == false) {
            getPreferenceScreen().removePreference(mAppVersionPref);
        } else {
            mAppVersionPref.setSummary(AppConfig.versionName);
            mAppVersionPref.setEnabled(true);
            mAppVersionPref.setOnPreferenceClickListener(null);
        }
    }

    /**
     * Ignores the call while a confirmation is already open, and for any key other than the two
     * bypass preferences. Because setCancelable(false) is set, only OK or Cancel closes the
     * dialog. Both buttons go to ConfirmEnableClickListener, which checks the preference only for
     * OK.
     */
    void showConfirmDialog(String prefKey) {
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            return;
        }
        int title = 0, message = 0;
        if (TextUtils.equals(LOCK_BYPASS_PREF, prefKey)) {
            title = R.string.lock_bypass_title;
            message = R.string.lock_bypass_warning;
        } else if (TextUtils.equals(LOCK_BYPASS_GOOGLE_NOW_PREF, prefKey)) {
            title = R.string.g_while_locked;
            message = R.string.do_more_locked_risk_long;
        } else {
            return;
        }

        final DialogInterface.OnClickListener onClickListener = new ConfirmEnableClickListener(
                this, prefKey);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_ok, onClickListener)
                .setNegativeButton(R.string.dialog_cancel, onClickListener)
                .setCancelable(false);
        mConfirmDialog = builder.create();
        mConfirmDialog.show();
        // need for saving instance state
        mPendingDialogPrefKey = prefKey;
    }
}
