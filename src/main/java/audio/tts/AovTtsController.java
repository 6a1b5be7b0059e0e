/*
 * Coordinates one text-to-speech playback session. start posts work that broadcasts a playing
 * state and registers a stop receiver. A stop broadcast then silences device audio through a
 * VolumeSilencer. stop posts cleanup that unregisters the receiver, restores volumes and
 * broadcasts the stopped state. Every session step runs as a runnable posted to one Handler, so
 * steps execute in posting order on its thread. The runnables read and write this class's
 * package-visible fields directly. start must run before stop, because cleanup unregisters the
 * receiver that start registered.
 */
package audio.tts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;

public class AovTtsController {
  static final String logTag = "AMonitor." + AovTtsController.class.getSimpleName();
  Context context;
  VolumeSilencer volumeSilencer;
  boolean silenced = false;
  AppConfig listener;
  boolean externalInitiated = false;
  public static String source = "";
  public static String commandIdentified = "command_identified";
  public static String assistant = "google";
  BroadcastReceiver stopReceiver;
  Handler handler;

  public AovTtsController(Context context) {
    // A Handler built with no arguments binds to the constructing thread's Looper, so the
    // controller must be created on a thread that has one.
    handler = new Handler();
    stopReceiver = new TtsStopReceiver(this);
    this.context = context;
    volumeSilencer = new VolumeSilencer(context);
  }

  void sendPlaybackState(boolean state) {
    Intent playingStatus = new Intent("com.motorola.audiomonitor.intent.action.ACTION_AOV_TTS_STARTED");
    playingStatus.putExtra("is_audio_playing", state);
    String srcHashed = AovUtils.sha256Hash(assistant,source);
    if(EulaManager.enabled && !TextUtils.isEmpty(source) && !TextUtils.isEmpty(srcHashed)) {
    }
    // The external flag is sent only with the stopped state, telling receivers whether a stop
    // broadcast ended playback.
    if(!state){
      playingStatus.putExtra("is_external_intent_initiated",externalInitiated);
    }
    // Only receivers holding the named permission get this state broadcast.
    context.sendBroadcast(playingStatus, "com.motorola.audiomonitor.permission.AOV_TTS_PLAY");
    if(EulaManager.enabled) Log.d(logTag, "wave to shut up feature status: " + state);
  }

  public void silence() {
    if(EulaManager.enabled) Log.d(logTag, "wave to shut up feature stop speak");
    // This guard stops a second silence from saving the already zeroed volumes over the real ones.
    if (!silenced) {
      volumeSilencer.silence();
      silenced = true;
    } else {
      if(EulaManager.enabled)Log.d(logTag, "wave to shut up feature phone already silenced");
    }
    if (listener != null)
      listener.onSilenced();

  }

  public void start() {
    handler.post(new TtsStartRunnable(this));
  }

  final void unregisterStopReceiver() {
    if (context != null && stopReceiver != null)context.unregisterReceiver(stopReceiver);
    if(EulaManager.enabled) Log.d(logTag, "wave to shut up feature unregistered broadcast");
  }

  public void stop() {
    handler.post(new TtsCleanupRunnable(this));
  }

  public void setListener(AppConfig listener) {
    this.listener = listener;
  }

  public static void setSource(String source) {
    AovTtsController.source = source;
  }
}
