/*
 * Decides whether an incoming broadcast may pause or resume hotword listening. One check accepts
 * the intent only when it carries a PendingIntent extra whose creator package matches one fixed
 * package name. Two other checks compare the intent action against fixed pause and resume action
 * strings. The checks are independent, so a caller needs both the sender check and an action check
 * before acting on an intent.
 */
package app.mimenia.intent;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

/**
 * IntentVerifier implementation related to MimeNia app.
 */
public class MimeNiaIntentVerifier implements IntentVerifier{
  private static final String logTag = "AMonitor.mimeNia." + MimeNiaIntentVerifier.class.getSimpleName();

  @Override
  public boolean isFromTrustedSender(final Intent intent) {
    boolean res = false;
    // A missing extra, or an extra that is not a PendingIntent, yields null here, so the method
    // logs and returns false.
    final PendingIntent pendingIntent = intent.getParcelableExtra("com.google.android.googlequicksearchbox.extra.PAUSE_HOTWORD_PENDING_INTENT_KEY");
    if (pendingIntent == null) {
      Log.e(logTag, "Illegal sender of the intent, pendingIntent on extra:" +
          "com.google.android.googlequicksearchbox.extra.PAUSE_HOTWORD_PENDING_INTENT_KEY" + " is null");
    } else {
      // getCreatorPackage reports the package that created the PendingIntent; any other creator,
      // including null, falls through to false.
      final String sender = pendingIntent.getCreatorPackage();
      if ("com.google.android.wearable.app".equals(sender)) {
        res = true;
      } else {
        Log.e(logTag, ".onReceive  from mimeNia/watch:" + intent + " illegal sender:" + sender);
      }
    }
    return res;
  }

  @Override
  public boolean isPauseAction(final Intent intent) {
    final String action = intent.getAction();
    // Comparing from the constant side makes a null action return false instead of throwing.
    return "com.google.android.googlequicksearchbox.action.PAUSE_HOTWORD_FIRST_PARTY".equals(action);
  }

  @Override
  public boolean isResumeAction(final Intent intent) {
    final String action = intent.getAction();
    return "com.google.android.googlequicksearchbox.action.RESUME_HOTWORD_FIRST_PARTY".equals(action);
  }
}
