/*
 * Entry point for hybrid recognition, which pairs a local recognizer with cloud services. The
 * static factories choose the implementation from the local recognizer's type:
 * ElvisHybridRecognizer for ElvisRecognizer and HybridRecognizer2 for VoconRecognizer. Subclasses
 * implement starting, stopping and cancelling a recognition. The startRecognition overloads differ
 * in whether interpreters and a combiner are given with the call, and each takes a
 * HybridRecognizerListener.
 */
package com.ixnotec.dragon.toolkit.hybrid;

import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.cloudservices.CloudServices;
import com.ixnotec.dragon.toolkit.elvis.ElvisRecognizer;
import com.ixnotec.dragon.toolkit.grammar.Scenario;
import com.ixnotec.dragon.toolkit.recognition.InterpretedRecognitionCombiner;
import com.ixnotec.dragon.toolkit.recognition.RecognitionInterpreter;
import com.ixnotec.dragon.toolkit.vocon.VoconRecognizer;

public abstract class HybridRecognizer {
    /**
     * @deprecated please use {@link #createHybridRecognizer(ElvisRecognizer, CloudServices)} and
     *             {@link #startRecognition(AudioSource, Scenario, RecognitionInterpreter,
     *             RecognitionInterpreter, InterpretedRecognitionCombiner, HybridRecognizerListener)}
     */
    @Deprecated
    public static HybridRecognizer createHybridRecognizer(
            ElvisRecognizer localRecognizer, CloudServices cloudServices,
            RecognitionInterpreter localInterpreter, RecognitionInterpreter remoteInterpreter,
            InterpretedRecognitionCombiner combiner) {
        // The deprecated factory takes the interpreters and combiner when the recognizer is
        // created. The two-argument factories take only the recognizer and the cloud services,
        // while the six-argument startRecognition accepts interpreters and a combiner with each
        // call.
        return new ElvisHybridRecognizer(localRecognizer, cloudServices,
                localInterpreter, remoteInterpreter, combiner);
    }

    public static HybridRecognizer createHybridRecognizer(ElvisRecognizer localRecognizer,
            CloudServices cloudServices) {
        return new ElvisHybridRecognizer(localRecognizer, cloudServices);
    }

    public static HybridRecognizer createHybridRecognizer(VoconRecognizer localRecognizer,
            CloudServices cloudServices) {
        return new HybridRecognizer2(localRecognizer, cloudServices);
    }

    public abstract void startRecognition(AudioSource audio, Scenario scenario,
            HybridRecognizerListener listener);

    public abstract void startRecognition(AudioSource audio, Scenario scenario,
            RecognitionInterpreter interpreter, HybridRecognizerListener listener);

    public abstract void startRecognition(AudioSource audio,
            Scenario scenario,
            RecognitionInterpreter localInterpreter, RecognitionInterpreter remoteInterpreter,
            InterpretedRecognitionCombiner combiner, HybridRecognizerListener listener);

    public abstract void stopRecognition();

    public abstract void cancel();
}
