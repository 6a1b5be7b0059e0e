/*
 * Drives the simulated Phone through a spoken call request while the keyguard is secure and
 * locked. Each test stores one contact, boots voice with lock_bypass set or cleared, says the wake
 * phrase and a number, and confirms. It then checks when the ACTION_CALL intent is started. The
 * PIN test also installs a lock settings binder that reports a PIN credential, and a helper
 * service stub that collects typed keys and unlocks the shadow keyguard when the right PIN is
 * entered. tearDown removes that binder because the shadow service manager keeps it across tests.
 */
package com.motorola.audiomonitor.actions.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.KeyEvent;

import app.helper.ipc.HelperServiceStub;
import app.voice.actions.CallContactTest;

import com.android.internal.widget.ILockSettings;
import com.android.internal.widget.LockPatternUtils;
import com.motorola.audiomonitor.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlock: a call asked for while the phone is locked with a secure lock screen goes
 * through when the lock may be bypassed; otherwise the call waits until the user unlocks, by hand
 * or, with a PIN lock, by saying the PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest {

    private Phone phone;
    private KeyguardManager keyguard;

    @Before
    public void setUp() {
        phone = new Phone();
        // Contacts queries go to the test provider, so the spoken number can resolve to the stored
        // contact.
        Robolectric.setupContentProvider(CallContactTest.Contacts.class, ContactsContract.AUTHORITY);
        ContentValues bob = new ContentValues();
        bob.put("lookup", "key1");
        bob.put("display_name", "Bob Smith");
        bob.put("data1", "5551234");
        bob.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        bob.put("contact_id", 1);
        phone.app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, bob);
        keyguard = phone.app.getSystemService(KeyguardManager.class);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(keyguard).setKeyguardLocked(true);
        // Secure, locked and in restricted input mode together make the lock screen in force for
        // every test until a test clears them.
        shadowOf(keyguard).setinRestrictedInputMode(true);
    }

    @After
    public void tearDown() {
        phone.shutdown();
        // Robolectric keeps an added binder service from test to test: no lock settings again.
        ReflectionHelpers.<Map<String, Object>>getStaticField(ShadowServiceManager.class, "binderServices")
                .remove("lock_settings");
    }

    private void boot(boolean bypassLock) throws IOException {
        // commit writes synchronously, so the preference is stored before the phone boots.
        PreferenceManager.getDefaultSharedPreferences(phone.app).edit()
                .putBoolean("lock_bypass", bypassLock).commit();
        phone.trainedPhrase("hello phone").alwaysOnVoice(true).boot().listening();
    }

    @Test
    public void aTrustedCallPassesTheLockScreen() throws IOException {
        boot(true);
        phone.say("hello phone", "call five five five one two three four");
        // The confirmation names the contact whose number was spoken, which shows the lookup
        // through the provider matched.
        phone.waitUntil("confirmation spoken", () -> phone.spoken().contains("Bob Smith"));
        phone.say("call");
        assertEquals(Uri.parse("tel:5551234"), phone.nextCall().getData());
    }

    @Test
    public void otherwiseTheCallWaitsForTheUserToUnlock() throws IOException {
        boot(false);
        phone.say("hello phone", "call five five five one two three four");
        phone.waitUntil("confirmation spoken", () -> phone.spoken().contains("Bob Smith"));
        phone.say("call");
        phone.waitUntil("asked to unlock", () -> phone.spoken().contains("Unlock your phone"));
        // Gives the app a second to act; no call may be started during it.
        phone.idle(1000);
        // Drains every started activity; none may be a call while the phone is still locked.
        for (Intent started; (started = shadowOf(phone.app).getNextStartedActivity()) != null;) {
            assertNotEquals(Intent.ACTION_CALL, started.getAction());
        }
        // The user unlocks the phone.
        shadowOf(keyguard).setKeyguardLocked(false);
        shadowOf(keyguard).setinRestrictedInputMode(false);
        // ACTION_USER_PRESENT is the broadcast for an unlocked device; the call that was held back
        // is expected right after it.
        phone.app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(Uri.parse("tel:5551234"), phone.nextCall().getData());
    }

    @Test
    public void aSpokenPinUnlocksThePhoneAndAWrongOneIsAskedAgain() throws IOException {
        // The lock screen asks for a PIN, 1234; the helper app types into it.
        ShadowServiceManager.addBinderService("lock_settings", ILockSettings.class,
                (ILockSettings) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[] {ILockSettings.class}, (proxy, method, args) ->
                                "getCredentialType".equals(method.getName())
                                        ? LockPatternUtils.CREDENTIAL_TYPE_PIN : null));
        // The helper unlocks the keyguard only when 1234 is typed.
        LockScreenHelper helper = new LockScreenHelper("1234");
        ComponentName component = new ComponentName("com.example.helper", "com.example.helper.KeyService");
        ServiceInfo service = new ServiceInfo();
        service.packageName = component.getPackageName();
        service.name = component.getClassName();
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = component.getPackageName();
        // The service and its intent filter let the app resolve the helper by ACTION.
        shadowOf(phone.app.getPackageManager()).addOrUpdateService(service);
        shadowOf(phone.app.getPackageManager()).addIntentFilterForService(component,
                new IntentFilter(LockScreenHelper.ACTION));
        // Binding with the helper's intent hands this stub to the app, so its key calls reach
        // sendSamples here.
        shadowOf(phone.app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(LockScreenHelper.ACTION).setComponent(component), component, helper);
        boot(false);

        phone.say("hello phone", "call five five five one two three four");
        phone.waitUntil("confirmation spoken", () -> phone.spoken().contains("Bob Smith"));
        phone.say("call");
        // The helper is bound only after the call has been confirmed under a secure PIN lock.
        phone.waitUntil("helper bound", () -> !shadowOf(phone.app).getBoundServiceConnections().isEmpty());
        // Lets the PIN prompt finish before the wrong PIN is said.
        phone.idle(1500);
        phone.say("one one one one");
        // The first attempt is 1111, which does not match, so the keyguard stays locked.
        phone.waitUntil("a PIN typed", () -> helper.pins.size() == 1);
        // Still locked: the user is asked again.
        phone.idle(2500);
        // The right PIN on the second try unlocks the keyguard and lets the call through.
        phone.say("one two three four");
        assertEquals(Uri.parse("tel:5551234"), phone.nextCall().getData());
        // Both attempts reached the helper, in the order they were spoken.
        assertEquals(java.util.Arrays.asList("1111", "1234"), helper.pins);
    }

    /** The helper app that types keys into the lock screen, which unlocks on its PIN. */
    private class LockScreenHelper extends HelperServiceStub {
        static final String ACTION = "com.motorola.audiomonitor.helper.IHelperService";
        final String pin;
        /**
         * The test thread polls pins while sendSamples adds to it, which may happen on another
         * thread.
         */
        final List<String> pins = new CopyOnWriteArrayList<String>();
        /**
         * Digits typed since the last Enter.
         */
        final StringBuilder typed = new StringBuilder();

        LockScreenHelper(String pin) {
            this.pin = pin;
        }

        @Override
        public void sendSamples(int[] keys) {
            // Digit key codes are consecutive from KEYCODE_0, so key - KEYCODE_0 is the digit; for
            // example, KEYCODE_4 appends 4. Other keys are ignored.
            for (int key : keys) {
                if (key >= KeyEvent.KEYCODE_0 && key <= KeyEvent.KEYCODE_9) {
                    typed.append(key - KeyEvent.KEYCODE_0);
                } else if (key == KeyEvent.KEYCODE_ENTER) {
                    // Enter submits the buffer: every attempt is recorded whether right or wrong,
                    // and the buffer is then emptied for the next attempt.
                    pins.add(typed.toString());
                    if (pin.contentEquals(typed)) {
                        shadowOf(keyguard).setKeyguardLocked(false);
                        shadowOf(keyguard).setinRestrictedInputMode(false);
                        phone.app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
                    }
                    typed.setLength(0);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            // The stub itself serves as the binder handed to the app.
            return this;
        }
    }
}
