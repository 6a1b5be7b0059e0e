package stubs;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the phone's telephony service as the app reaches it: TelephonyManager's hidden
 * getITelephony() hands back a service that declares answerRingingCall() and endCall() (the
 * platform's own service here has neither). Answering takes the ringing call off-hook and ending
 * it makes the line idle, as the phone does: a moment after the request (the network takes the
 * call up or down), through Robolectric's telephony shadow (whose call state listeners hear it)
 * and the phone-state broadcast.
 */
@Implements(TelephonyManager.class)
public class ShadowTelephonyService extends ShadowTelephonyManager {

    @Implementation
    protected static ITelephony getITelephony() {
        return new TelephonyService();
    }

    /** The service: the two calls a client of it makes here. */
    public static class TelephonyService extends ITelephony.Default {

        public void answerRingingCall() {
            callState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
        }

        public boolean endCall() {
            callState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
            return true;
        }

        private static void callState(int state, String extraState) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> lineChanged(state, extraState), 500);
        }

        private static void lineChanged(int state, String extraState) {
            Application app = RuntimeEnvironment.getApplication();
            ShadowTelephonyManager line = Shadow.extract(app.getSystemService(TelephonyManager.class));
            String number = ReflectionHelpers.getField(line, "incomingPhoneNumber");
            line.setCallState(state, number);
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .setPackage(app.getPackageName())
                    .putExtra(TelephonyManager.EXTRA_STATE, extraState)
                    .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        }
    }
}
