package app.mimenia.intent;

import android.content.Intent;

/**
 * Interface defines the requirements to be implemented to verify MimeNia intent sending.
 */
public interface IntentVerifier {
  /**
   * Verifies that the intent is sent from trusted sender
   * @param intent sent from mimeNia app
   * @return true if the sender of the intent is trusted else false
   */
  boolean isFromTrustedSender(Intent intent);

  /**
   * Checks whether the intent is paused action or not
   * @param intent sent from mimeNia app
   * @return true if the intent is pause action else false
   */
  boolean isPauseAction(Intent intent);

  /**
   * Checks whether the intent is resume action or not
   * @param intent sent from mimeNia app
   * @return true if the intent is resume action else false
   */
  boolean isResumeAction(Intent intent);
}
