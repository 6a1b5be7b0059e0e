package stubs;

import com.ixnotec.dragon.toolkit.file.FileManager;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native speaker identification engine (dmt_nvsl) behind NativeNVSLImpl. Like
 * the engine it pulls the audio itself, from a thread of its own, and reports what it measures.
 * It hears the utterance being said (SaidWords) and ends the pull after its speaking time and a
 * hangover (stubs.Voice), after the longest audio allowed, or once no audio came for half a
 * second; it then takes the utterance. Enrollment writes the audio to a segment file and the
 * words heard to the voiceprint file; identification scores each voiceprint by how well the words
 * heard match the words it was enrolled with.
 */
@Implements(className = "com.ixnotec.dragon.toolkit.nvsl.NativeNVSLImpl")
public class ShadowNativeNVSLImpl {
    private FileManager fileManager;
    private Object config;
    private Object listener;
    private volatile boolean canceled;

    @Implementation
    protected int nvslCreate(long[] holder, FileManager filemanager,
            @ClassName("com.ixnotec.dragon.toolkit.nvsl.NVSLConfig") Object config,
            @ClassName("com.ixnotec.dragon.toolkit.nvsl.NativeNVSLImpl$InputDeviceListener") Object listener) {
        this.fileManager = filemanager;
        this.config = config;
        this.listener = listener;
        holder[0] = 1;
        return 0;
    }

    @Implementation
    protected void nvslDestroy(long handle) {
        canceled = true;
    }

    @Implementation
    protected int nvslStartEnrolling(long handle, final String voiceprintFile, final String[] audioFiles, int opts) {
        start(new Pull() {
            void heard(String words, byte[] audio) throws Exception {
                String segment = voiceprintFile.replace(".svm", "") + "_" + (audioFiles == null ? 0 : audioFiles.length)
                        + ".pcm";
                call("onStartAudio", String.class, segment);
                write(segment, audio);
                write(voiceprintFile, words.getBytes("UTF-8"));
                call("onStopAudio", String.class, segment);
            }
        });
        return 0;
    }

    @Implementation
    protected int nvslStartAdapting(long handle, final String speakerId, final String voiceTag, int opts) {
        final String[] prints = fileManager.findFiles(speakerId + "_" + voiceTag + "_.*\\.svm");
        if (prints == null) {
            return 3;
        }
        start(new Pull() {
            void heard(String words, byte[] audio) throws Exception {
                String segment = prints[0].replace(".svm", "") + "_adapted.pcm";
                call("onStartAudio", String.class, segment);
                write(segment, audio);
                write(prints[0], words.getBytes("UTF-8"));
                call("onStopAudio", String.class, segment);
            }
        });
        return 0;
    }

    @Implementation
    protected int nvslStartIdentifying(long handle, final String[] voiceprints, int opts) {
        start(new Pull() {
            void heard(String words, byte[] audio) throws Exception {
                Object result = ReflectionHelpers.callConstructor(
                        Class.forName("com.ixnotec.dragon.toolkit.nvsl.ResultJni", true, listener.getClass().getClassLoader()));
                List<Object[]> scores = new ArrayList<Object[]>();
                for (String print : voiceprints) {
                    int score = Math.round(100 * Voice.match(words, new String(read(print), "UTF-8")));
                    int at = 0;
                    while (at < scores.size() && (Integer) scores.get(at)[1] >= score) {
                        at++;
                    }
                    scores.add(at, new Object[] {print.substring(0, print.lastIndexOf('_')), score});
                }
                for (Object[] entry : scores) {
                    ReflectionHelpers.callInstanceMethod(result, "addEntry", ClassParameter.from(String.class, entry[0]),
                            ClassParameter.from(int.class, entry[1]), ClassParameter.from(int.class, entry[1]));
                }
                call("onStopAudio", String.class, null);
                callResult(result);
            }
        });
        return 0;
    }

    @Implementation
    protected int nvslStartDetectingLanuage(long handle, int opts) {
        start(new Pull() {
            void heard(String words, byte[] audio) throws Exception {
                Object result = ReflectionHelpers.callConstructor(
                        Class.forName("com.ixnotec.dragon.toolkit.nvsl.ResultJni", true, listener.getClass().getClassLoader()));
                boolean latin = words.matches("[\\p{IsLatin}\\s']*");
                ReflectionHelpers.callInstanceMethod(result, "addLanguage",
                        ClassParameter.from(String.class, latin ? "eng" : "und"),
                        ClassParameter.from(String.class, latin ? "en_US" : ""), ClassParameter.from(int.class, latin ? 90 : 10));
                call("onStopAudio", String.class, null);
                callResult(result);
            }
        });
        return 0;
    }

    @Implementation
    protected void nvslEnableVerboseLogging(boolean enabled) {
    }

    @Implementation
    protected void nvslCancel(long handle) {
        canceled = true;
    }

    /** One pull of audio on the engine's thread; heard() gets the words and the audio. */
    private abstract class Pull implements Runnable {
        abstract void heard(String words, byte[] audio) throws Exception;

        @Override
        public void run() {
            try {
                int maxMs = (Integer) ReflectionHelpers.callInstanceMethod(config, "getMaxAudioLength");
                ByteArrayOutputStream audio = new ByteArrayOutputStream();
                short[] buffer = new short[1600];
                String utterance = null;
                long audioMs = 0;
                long speechStart = 0;
                int starved = 0;
                while (!canceled && starved < 100 && audioMs < maxMs) {
                    int count = (Integer) ReflectionHelpers.callInstanceMethod(listener, "onGetAudio",
                            ClassParameter.from(short[].class, buffer));
                    if (count == 0) {
                        starved++;
                        Thread.sleep(5);
                        continue;
                    }
                    starved = 0;
                    long sum = 0;
                    for (int i = 0; i < count; i++) {
                        audio.write(buffer[i]);
                        audio.write(buffer[i] >> 8);
                        sum += (long) buffer[i] * buffer[i];
                    }
                    audioMs += count / 16;
                    int level = sum == 0 ? -90 : (int) (10 * Math.log10((double) sum / count / (32768.0 * 32768.0)));
                    call("onProcessedAudio", ReflectionHelpers.loadClass(listener.getClass().getClassLoader(),
                            "com.ixnotec.dragon.toolkit.nvsl.AudioInfoJni"), ReflectionHelpers.callConstructor(
                            ReflectionHelpers.loadClass(listener.getClass().getClassLoader(),
                                    "com.ixnotec.dragon.toolkit.nvsl.AudioInfoJni"),
                            ClassParameter.from(int.class, (int) audioMs), ClassParameter.from(int.class, level),
                            ClassParameter.from(int.class, 30)));
                    if (utterance == null) {
                        utterance = SaidWords.peek();
                        speechStart = audioMs;
                    } else if (audioMs - speechStart >= Voice.speechMs(utterance) + Voice.hangoverMs) {
                        break;
                    }
                }
                if (canceled) {
                    call("onCanceled", null, null);
                    return;
                }
                if (utterance != null && SaidWords.peek() == utterance) {
                    SaidWords.poll();
                }
                heard(utterance == null ? "" : utterance, audio.toByteArray());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    private void start(Pull pull) {
        canceled = false;
        new Thread(pull, "nvsl stand-in").start();
    }

    private void call(String method, Class<?> type, Object arg) {
        if (type == null) {
            ReflectionHelpers.callInstanceMethod(listener, method);
        } else {
            ReflectionHelpers.callInstanceMethod(listener, method, ClassParameter.from(type, arg));
        }
    }

    private void callResult(Object result) {
        call("onIdentificationResult", result.getClass(), result);
    }

    private void write(String name, byte[] data) throws Exception {
        FileOutputStream out = fileManager.openFileForWriting(name);
        out.write(data);
        out.close();
    }

    private byte[] read(String name) throws Exception {
        FileInputStream in = fileManager.openFileForReading(name);
        if (in == null) {
            return new byte[0];
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
