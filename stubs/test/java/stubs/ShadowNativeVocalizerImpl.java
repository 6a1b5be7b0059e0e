package stubs;

import com.ixnotec.dragon.toolkit.file.FileManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the native text-to-speech engines (expressive and automotive) behind
 * NativeVocalizerImpl. Its voice models are the application's files named
 * vocalizer_LANGUAGE_VOICE.dat; a voice loads only when its model is there. It speaks as
 * stubs.Tones does at the loaded rate, with the job's speed, pitch and volume.
 */
@Implements(className = "com.ixnotec.dragon.toolkit.vocalizer.NativeVocalizerImpl")
public class ShadowNativeVocalizerImpl {
    private static final Pattern MODEL = Pattern.compile("vocalizer_([a-z]{3}-[A-Z]{3})_(.+)\\.dat");
    private static final int OK = 0;
    private static final int ERROR = 1;

    private int rate;
    private byte[] speech;
    private int position;

    @Implementation
    protected int vocLoad(FileManager fileManager, String voice, String language, int sampleRateKhz, long[] handle) {
        if (!fileManager.exists("vocalizer_" + language + "_" + voice + ".dat")) {
            return ERROR;
        }
        rate = sampleRateKhz == 11 ? 11025 : sampleRateKhz == 22 ? 22050 : sampleRateKhz * 1000;
        handle[0] = 1;
        return OK;
    }

    @Implementation
    protected void vocDispose(long handle) {
        speech = null;
    }

    @Implementation
    protected int vocGetModels(FileManager fileManager, List models) {
        String[] files = fileManager.findFiles(MODEL);
        if (files == null) {
            return ERROR;
        }
        for (String file : files) {
            Matcher m = MODEL.matcher(file);
            if (m.matches()) {
                models.add(ReflectionHelpers.callConstructor(
                        ReflectionHelpers.loadClass(getClass().getClassLoader(),
                                "com.ixnotec.dragon.toolkit.vocalizer.VocalizerModelJni"),
                        ClassParameter.from(String.class, m.group(2)), ClassParameter.from(String.class, m.group(1)),
                        ClassParameter.from(int.class, 1), ClassParameter.from(String.class, file)));
            }
        }
        return OK;
    }

    @Implementation
    protected int vocLoadResource(long handle, String fileName, String mimeType) {
        return OK;
    }

    @Implementation
    protected void vocReleaseResource(long handle, String resourceName) {
    }

    @Implementation
    protected synchronized int vocStartTts(long handle, String text, boolean ssml, int speed, int pitch, int volume) {
        short[] samples = Tones.speak(text, rate, speed, pitch, volume);
        speech = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            speech[2 * i] = (byte) samples[i];
            speech[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        position = 0;
        return OK;
    }

    @Implementation
    protected synchronized int vocReadAudio(long handle, byte[] dest) {
        if (speech == null) {
            return -1;
        }
        int count = Math.min(dest.length, speech.length - position);
        System.arraycopy(speech, position, dest, 0, count);
        position += count;
        return count;
    }

    @Implementation
    protected synchronized void vocStop(long handle) {
        speech = null;
    }

    @Implementation
    protected static void vocEnableVerboseLogging(boolean enabled) {
    }
}
