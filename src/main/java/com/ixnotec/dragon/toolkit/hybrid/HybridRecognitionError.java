/*
 * Gathers the failures of one hybrid recognition into a single report for
 * HybridRecognizerListener.onError. Package code, such as the Elvis result listener, builds it and
 * fills only the fields of the sides that failed, leaving the rest null. Callers outside the
 * package can only read it, because the constructor and setters are package-private.
 */
package com.ixnotec.dragon.toolkit.hybrid;

import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognitionError;
import com.ixnotec.dragon.toolkit.elvis.ElvisError;
import com.ixnotec.dragon.toolkit.recognition.InterpretException;
import com.ixnotec.dragon.toolkit.vocon.VoconError;

/**
 * Why a hybrid recognition gave no result: the errors of each side that failed, each null when
 * that side did not fail that way.
 */
public class HybridRecognitionError {
    private CloudRecognitionError cloudError;
    private InterpretException cloudInterpretError;
    /**
     * elvisError and elvisInterpretError are set together by
     * ElvisHybridResultListener.handleError, where one of the two is always null: an engine error
     * arrives without an exception, and an interpret failure arrives without an engine error.
     */
    private ElvisError elvisError;
    private InterpretException elvisInterpretError;
    private VoconError voconError;
    private InterpretException localInterpretError;

    HybridRecognitionError() {
    }

    final void setCloudError(CloudRecognitionError error) {
        cloudError = error;
    }

    final void setCloudInterpretError(InterpretException error) {
        cloudInterpretError = error;
    }

    final void setElvisError(ElvisError error) {
        elvisError = error;
    }

    final void setElvisInterpretError(InterpretException error) {
        elvisInterpretError = error;
    }

    final void setVoconError(VoconError error) {
        voconError = error;
    }

    final void setLocalInterpretError(InterpretException error) {
        localInterpretError = error;
    }

    public CloudRecognitionError getCloudError() {
        return cloudError;
    }

    public InterpretException getCloudInterpretError() {
        return cloudInterpretError;
    }

    public ElvisError getElvisError() {
        return elvisError;
    }

    public InterpretException getElvisInterpretError() {
        return elvisInterpretError;
    }

    public VoconError getVoconError() {
        return voconError;
    }

    public InterpretException getLocalInterpretError() {
        return localInterpretError;
    }
}
