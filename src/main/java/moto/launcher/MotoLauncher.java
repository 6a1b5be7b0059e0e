/*
 * Opens two screens of another installed app by explicit component name. Each method builds an
 * intent with fixed launch flags and starts it. Any exception is caught, so a missing app or a
 * refused launch only logs instead of failing the caller.
 */
package moto.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class MotoLauncher {
    private static final Uri modesUri = Uri.parse("content://com.motorola.moto.provider/modes");

    public static final void openCoverPage(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.motorola.moto", "com.motorola.assist.ui.screens.CoverPage"));
        intent.setFlags(337641472);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("MotoUtils", "Moto app is not installed");
        }
    }

    public static final void openMotoMain(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.motorola.moto", "com.motorola.assist.ui.screens.MotoMain"));
        intent.setFlags(337707008);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("MotoUtils", "Moto app is not installed or security exception");
        }
    }
}
