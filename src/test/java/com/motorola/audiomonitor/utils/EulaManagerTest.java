/*
 * Checks EulaManager's consent state against the application's default shared preferences. Accept
 * and decline write "optin" or "optout" under "eula_confirm" and set the static enabled flag.
 * Reset writes "unknown" with an empty build. requireEulaConfirmation starts the confirmation
 * activity until a choice is stored for the current version name.
 */
package com.motorola.audiomonitor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.motorola.audiomonitor.AppConfig;
import com.motorola.audiomonitor.uis.EulaConfirmationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EulaManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void tearDown() {
        // enabled is a static field, so a value set by one test would carry into the next. This
        // puts back the value that a reset falls back to, as the second test checks.
        EulaManager.enabled = !AppConfig.isDebugBuild();
    }

    @Test
    public void acceptAndDeclineStoreTheChoiceForThisVersion() {
        EulaManager.acceptEula(app);
        assertTrue(EulaManager.enabled);
        assertEquals("optin", prefs.getString("eula_confirm", null));
        // The stored build is the version name. The third test overwrites it to make the stored
        // choice stale.
        assertEquals(AppConfig.versionName, prefs.getString("eula_build", null));

        EulaManager.declineEula(app);
        assertFalse(EulaManager.enabled);
        assertEquals("optout", prefs.getString("eula_confirm", null));
    }

    @Test
    public void resetForgetsTheChoiceAndFallsBackToTheBuildDefault() {
        EulaManager.acceptEula(app);
        EulaManager.resetEula(app);
        assertEquals("unknown", prefs.getString("eula_confirm", null));
        assertEquals("", prefs.getString("eula_build", null));
        assertEquals(!AppConfig.isDebugBuild(), EulaManager.enabled);
    }

    @Test
    public void aUserBuildAsksUntilAChoiceIsStoredForThisVersion() {
        // With no choice stored, the call returns true and starts EulaConfirmationActivity on the
        // application. The shadow hands back that started intent.
        assertTrue(EulaManager.requireEulaConfirmation(app, null));
        assertEquals(EulaConfirmationActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        EulaManager.declineEula(app);
        assertFalse(EulaManager.requireEulaConfirmation(app, null));
        // null means no activity was started once a choice was stored, even a decline.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A choice made under another version is forgotten at the next start.
        prefs.edit().putString("eula_build", "older").commit();
        // Changing the preference is not enough on its own: refreshEulaState has to re-read the
        // stored build before the check sees the choice as gone.
        EulaManager.refreshEulaState(app);
        assertTrue(EulaManager.requireEulaConfirmation(app, null));
    }
}
