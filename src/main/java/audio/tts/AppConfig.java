package audio.tts;

/**
 * Told by AovTtsController when a stop broadcast has muted the streams.
 */
public interface AppConfig {
  void onSilenced();
}
