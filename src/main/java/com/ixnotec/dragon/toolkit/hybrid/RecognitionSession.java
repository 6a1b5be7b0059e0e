/*
 * Mutable state for one hybrid recognition, shared by ElvisHybridRecognizer and its listeners. A
 * null cloudRecognizer means the cloud side is done or absent, and elvisPending means Elvis may
 * still report.
 */
package com.ixnotec.dragon.toolkit.hybrid;

import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognizer;
import com.ixnotec.dragon.toolkit.elvis.ElvisError;
import com.ixnotec.dragon.toolkit.recognition.InterpretedRecognition;
import com.ixnotec.dragon.toolkit.util.internal.SerialExecutor;

import java.util.List;

final class RecognitionSession {
    InterpretedRecognition elvisResult;
    InterpretedRecognition cloudResult;
    CloudRecognizer cloudRecognizer;
    SerialExecutor.Task task;
    boolean elvisPending;
    boolean endpointOnly;
    ElvisError elvisError;
    List updateRequired;
}
