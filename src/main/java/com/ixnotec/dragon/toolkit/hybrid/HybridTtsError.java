package com.ixnotec.dragon.toolkit.hybrid;

import com.ixnotec.dragon.toolkit.cloudservices.TransactionError;

/**
 * Why a hybrid text-to-speech request failed: the cloud error, if the cloud failed without a local
 * fallback, and whether the local vocalizer failed or the request was cancelled.
 */
public class HybridTtsError {
    private final TransactionError cloudError;
    private final boolean localError;

    HybridTtsError(TransactionError cloudError, boolean localError) {
        this.cloudError = cloudError;
        this.localError = localError;
    }

    public TransactionError getCloudError() {
        return cloudError;
    }

    public boolean isLocalError() {
        return localError;
    }
}
