package stubs;

import com.motorola.audiomonitor.ProtectedByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native training-audio checker (trainingcheck) behind TrainingAudioChecker. It
 * checks what the audio of a training sample shows here: a sample shorter than 500 ms is too short
 * (0x1000), and one clipping on more than 1 percent of its samples is near saturation (0x400).
 */
@Implements(className = "com.motorola.audiomonitor.TrainingAudioChecker")
public class ShadowTrainingAudioChecker {

    @Implementation
    protected static void initNative() {
    }

    @Implementation
    protected static int checkNative(ProtectedByteBuffer[] audio, int size, int sampleRate) {
        long ms = 0;
        int clipped = 0;
        int samples = 0;
        for (ProtectedByteBuffer buffer : audio) {
            short[] s = buffer.getShortArray();
            ms += Audio.durationMs(buffer);
            clipped += Math.round(Audio.clipping(s) * s.length);
            samples += s.length;
        }
        int result = 0;
        if (ms < 500) {
            result |= 0x1000;
        }
        if (samples > 0 && clipped * 100 > samples) {
            result |= 0x400;
        }
        return result;
    }
}
