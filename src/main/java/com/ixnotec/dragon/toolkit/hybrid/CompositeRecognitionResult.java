/*
 * Carries raw recognition outputs instead of interpreted ones: the local engine result, the list
 * of remote results and any remote error. It passes nulls and no combiner to the parent, so the
 * inherited combined result is an empty InterpretedRecognition and the local and remote
 * interpreted results are null. Its three getters override the parent's versions, which return
 * null.
 */
package com.ixnotec.dragon.toolkit.hybrid;

import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognitionError;
import com.ixnotec.dragon.toolkit.recognition.InterpretException;
import com.ixnotec.dragon.toolkit.recognition.LocalRecognitionResult;

import java.util.List;

public class CompositeRecognitionResult extends HybridRecognitionResult {
    private final LocalRecognitionResult localResult;
    private final List remoteResults;
    private final CloudRecognitionError remoteError;

    CompositeRecognitionResult(LocalRecognitionResult localResult, List remoteResults,
            CloudRecognitionError remoteError, List slotsToUpdate) throws InterpretException {
        super(null, null, null, slotsToUpdate);
        this.localResult = localResult;
        this.remoteResults = remoteResults;
        this.remoteError = remoteError;
    }

    @Override
    public LocalRecognitionResult getRawLocalResult() {
        return this.localResult;
    }

    @Override
	public List getRawRemoteResults() {
        return this.remoteResults;
    }

    @Override
	public CloudRecognitionError getEventualRemoteError() {
        return this.remoteError;
    }
}
