/*
 * Mutes a fixed set of audio streams and later puts them back. silence first records each stream's
 * current volume in a map keyed by the stream type as a string, then sets every stream to zero.
 * restore writes the recorded values back. In every pass, a stream that AudioManager rejects with
 * IllegalArgumentException is logged and skipped. The methods are synchronized, so a save, mute
 * and restore on the shared map do not interleave.
 */
package audio.tts;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;

import java.util.HashMap;

public class VolumeSilencer {
  private static final String logTag =
      "AMonitor." + VolumeSilencer.class.getSimpleName();
  private Context context;
  private HashMap savedVolumes;
  /**
   * Besides the standard streams, this list includes whatever stream type the TTS utility reports.
   */
  private int[] streamTypes = {
      AudioManager.STREAM_ALARM,
      AudioManager.STREAM_NOTIFICATION,
      AudioManager.STREAM_MUSIC,
      AovUtils.getTtsStreamType(),
      AudioManager.STREAM_DTMF,
      AudioManager.STREAM_RING,
      AudioManager.STREAM_SYSTEM,
      AudioManager.STREAM_VOICE_CALL
  };
  private AudioManager audioManager;

  public VolumeSilencer(Context context) {
    this.context = context;
    savedVolumes = new HashMap();
    audioManager = ((AudioManager) this.context.getSystemService("audio"));
  }

  private synchronized void saveVolumes() {
    for (int i = 0; i < streamTypes.length; i++) {
      try {
        // The key is the type number turned into a string, so restore must build the same string
        // to find it. For example, a stream read at volume 7 is stored under its type and later
        // set back to 7.
        savedVolumes.put(streamTypes[i] + "", audioManager.getStreamVolume(streamTypes[i]));
      } catch (IllegalArgumentException e) {
        Log.e(logTag, "audio stream not present: " + streamTypes[i]);
      }
    }
    if (EulaManager.enabled) Log.d(logTag, "volume states " + savedVolumes);
  }

  public synchronized void silence() {

    // Each call overwrites earlier entries, so two silence calls without a restore would record
    // zeros; AovTtsController's silenced flag prevents that.
    saveVolumes();
    for (int i = 0; i < streamTypes.length; i++) {
      try {
        audioManager.setStreamVolume(streamTypes[i], 0, 0);
      } catch (IllegalArgumentException e) {
        Log.e(logTag, "audio stream not present: " + streamTypes[i]);
      }
    }
    if (EulaManager.enabled)Log.d(logTag, "wave to shut up feature phone silenced");
  }

  public synchronized void restore() {
    for (int i = 0; i < streamTypes.length; i++) {
      // streams whose volume could not be read were never saved
      if (!savedVolumes.containsKey(streamTypes[i] + "")) continue;
      if (EulaManager.enabled) {
        Log.d(logTag,
            "restoring stream " + streamTypes[i] + " to " + savedVolumes.get(streamTypes[i] + ""));
      }
      try {
        // The cast unboxes the stored Integer, and the containsKey check above keeps it from
        // unboxing null. Passing flags of 0 changes the volume without asking for any volume UI.
        audioManager.setStreamVolume(streamTypes[i],
            (int) savedVolumes.get(streamTypes[i] + ""), 0);
      } catch (IllegalArgumentException e) {
        Log.e(logTag, "audio stream not present: " + streamTypes[i]);
      }
    }
    if (EulaManager.enabled)Log.d(logTag, "wave to shut up feature volumes restored");
  }
}
