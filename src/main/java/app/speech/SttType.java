/*
 * Engines the factory can build; only GOOGLE_STT yields a helper.
 */
package app.speech;

public enum SttType {
    GOOGLE_STT
}
