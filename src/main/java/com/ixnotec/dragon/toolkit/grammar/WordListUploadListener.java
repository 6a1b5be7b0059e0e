package com.ixnotec.dragon.toolkit.grammar;

import com.ixnotec.dragon.toolkit.cloudservices.TransactionError;
import com.ixnotec.dragon.toolkit.cloudservices.datauploader.CloudDataUploader;

/**
 * Ends the upload of one named word list: the name leaves the uploads in progress (the depot
 * takes new uploads once none is left), then the caller gets code 0 or, on failure, 3.
 */
final class WordListUploadListener implements CloudDataUploader.Listener {
    final GrammarDepot depot;
    final GrammarUploadListener listener;

    WordListUploadListener(GrammarDepot depot, GrammarUploadListener listener) {
        this.depot = depot;
        this.listener = listener;
    }

    @Override
    public final void onSuccess(String name) {
        finish(name, 0);
    }

    @Override
    public final void onError(String name, TransactionError error) {
        finish(name, 3);
    }

    private void finish(String name, int code) {
        if (depot.uploadsInProgress != null) {
            depot.uploadsInProgress.remove(name);
            if (depot.uploadsInProgress.isEmpty()) {
                depot.uploadsInProgress = null;
            }
        }
        if (listener != null) {
            listener.onComplete(name, code);
        }
    }
}
