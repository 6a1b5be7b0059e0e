package com.ixnotec.dragon.toolkit.grammar;

import com.ixnotec.dragon.toolkit.cloudservices.TransactionError;
import com.ixnotec.dragon.toolkit.cloudservices.datauploader.CloudDataUploader;

import java.util.HashMap;

/**
 * Ends the deletion of every server word list: the depot takes uploads again and the caller gets
 * ("all", 0), or 3 on failure.
 */
final class ClearWordListsListener implements CloudDataUploader.Listener {
    final GrammarDepot depot;
    final HashMap uploads;
    final GrammarUploadListener listener;

    ClearWordListsListener(GrammarDepot depot, HashMap uploads, GrammarUploadListener listener) {
        this.depot = depot;
        this.uploads = uploads;
        this.listener = listener;
    }

    @Override
    public final void onSuccess(String name) {
        finish(0);
    }

    @Override
    public final void onError(String name, TransactionError error) {
        finish(3);
    }

    private void finish(int code) {
        if (depot.uploadsInProgress == uploads) {
            depot.uploadsInProgress = null;
        }
        if (listener != null) {
            listener.onComplete("all", code);
        }
    }
}
