/*
 * Tracks the user's opt-in choice. The choice and the app version it was made under are kept in
 * string preferences and mirrored in the static enabled flag, which other classes here use to gate
 * detailed logging. On user builds, a stored choice holds only for the version it was saved with;
 * otherwise it is wiped, so the next requireEulaConfirmation prompts again.
 */
package com.motorola.audiomonitor.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.motorola.audiomonitor.AppConfig;
import com.motorola.audiomonitor.uis.EulaConfirmationActivity;

public class EulaManager {
    /**
     * Starts as the inverse of isDebugBuild until refreshEulaState, acceptEula or declineEula
     * changes it.
     */
    public static boolean enabled = (!AppConfig.isDebugBuild());

    public static boolean isUserBuild() {
        if (TextUtils.equals(AppConfig.buildType, "user")) {
            return true;
        }
        return false;
    }

    /**
     * Example: an optin saved under a different versionName clears both prefs and returns with
     * enabled left at its default. Under the same version, enabled becomes true only for optin.
     */
    public static void refreshEulaState(Context context) {
        boolean z = false;
        enabled = !AppConfig.isDebugBuild();
        String eulaConfirmation = AovUtils.getStringPref(context, "eula_confirm", "unknown");
        String eulaBuild = AovUtils.getStringPref(context, "eula_build", "");
        if (isUserBuild() && !TextUtils.equals(eulaConfirmation, "unknown")) {
            if (!TextUtils.equals(eulaBuild, AppConfig.versionName)) {
                AovUtils.putStringPref(context, "eula_confirm", "unknown");
                AovUtils.putStringPref(context, "eula_build", "");
                return;
            }
            if (TextUtils.equals(eulaConfirmation, "optin")) {
                z = true;
            }
            enabled = z;
        }
    }

    /**
     * Returns true and launches the confirmation screen only on a user build with no stored
     * choice. A non-null responseIntent is passed along as the response extra.
     */
    public static boolean requireEulaConfirmation(Context context, Intent responseIntent) {
        boolean needsEulaConfirmation = false;
        String eulaConfirmation = AovUtils.getStringPref(context, "eula_confirm", "unknown");
        if (isUserBuild() && TextUtils.equals(eulaConfirmation, "unknown")) {
            needsEulaConfirmation = true;
            Intent eulaIntent = new Intent(context, EulaConfirmationActivity.class);
            eulaIntent.addFlags(268435456);
            if (responseIntent != null) {
                eulaIntent.putExtra("response", responseIntent);
            }
            context.startActivity(eulaIntent);
            TransitionAnimator.applyTransition(context, TransitionType.START);
        }
        return needsEulaConfirmation;
    }

    public static void acceptEula(Context context) {
        AovUtils.putStringPref(context, "eula_confirm", "optin");
        AovUtils.putStringPref(context, "eula_build", AppConfig.versionName);
        enabled = true;
    }

    public static void declineEula(Context context) {
        AovUtils.putStringPref(context, "eula_confirm", "optout");
        AovUtils.putStringPref(context, "eula_build", AppConfig.versionName);
        enabled = false;
    }

    public static void resetEula(Context context) {
        AovUtils.putStringPref(context, "eula_confirm", "unknown");
        AovUtils.putStringPref(context, "eula_build", "");
        // Re-reads the state, so enabled falls back to the build default.
        refreshEulaState(context);
    }
}
