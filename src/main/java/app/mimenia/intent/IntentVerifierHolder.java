package app.mimenia.intent;

/**
 * Holder class for IntentVerifier
 */
public class IntentVerifierHolder {
  private static IntentVerifier instance = null;

  /**
   * Returns an instance of MimeNiaIntentVerifier
   */
  public static synchronized IntentVerifier getInstance() {
    if (instance == null)
      instance = new MimeNiaIntentVerifier();
    return instance;
  }
}
