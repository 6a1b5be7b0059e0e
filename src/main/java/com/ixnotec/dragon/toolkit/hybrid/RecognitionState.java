/*
 * Mutable record of one recognition session, shared by the listeners and build tasks. Build tasks
 * compare it with the recognizer's session field to tell whether they are stale. listening is true
 * while local recognition runs, and cloudRecognizer stays non-null while the cloud leg still
 * expects callbacks.
 */
package com.ixnotec.dragon.toolkit.hybrid;

import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognitionError;
import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognizer;
import com.ixnotec.dragon.toolkit.recognition.InterpretedRecognition;
import com.ixnotec.dragon.toolkit.recognition.LocalRecognitionResult;
import com.ixnotec.dragon.toolkit.util.internal.SerialExecutor;
import com.ixnotec.dragon.toolkit.vocon.VoconError;

import java.util.List;

final class RecognitionState
{
    SerialExecutor.Task task;
    LocalRecognitionResult localResult;
    VoconError voconError;
    InterpretedRecognition localRecognition;
    /**
     * Listeners set this to null to end the cloud leg, and their guards then ignore further cloud
     * callbacks.
     */
    CloudRecognizer cloudRecognizer;
    /**
     * Raw cloud results, in arrival order, for the composite path.
     */
    List cloudResults;
    CloudRecognitionError cloudError;
    InterpretedRecognition cloudRecognition;
    /**
     * Filled from the cloud result by the interpreter and read by both build tasks.
     */
    List updateRequired;
    boolean notifyEveryResult;
    boolean listening;

    private RecognitionState()
    {
    }

    RecognitionState(byte unused)
    {
        this();
    }
}
