package com.ixnotec.dragon.toolkit.grammar;

import com.ixnotec.dragon.toolkit.cloudservices.TransactionError;
import com.ixnotec.dragon.toolkit.cloudservices.datauploader.CloudDataUploader;

import java.util.HashMap;

/**
 * Ends the uploads of a batch: once every list is stored the caller gets ("all", 0). The first
 * failure cancels the rest of the batch and gives the failed list with code 3. Answers for a
 * batch that was cancelled or replaced are dropped.
 */
final class AllWordListsUploadListener implements CloudDataUploader.Listener {
    final GrammarDepot depot;
    final HashMap uploads;
    final GrammarUploadListener listener;

    AllWordListsUploadListener(GrammarDepot depot, HashMap uploads, GrammarUploadListener listener) {
        this.depot = depot;
        this.uploads = uploads;
        this.listener = listener;
    }

    @Override
    public final void onSuccess(String name) {
        if (depot.uploadsInProgress != uploads) {
            return;
        }
        uploads.remove(name);
        if (uploads.isEmpty()) {
            depot.uploadsInProgress = null;
            if (listener != null) {
                listener.onComplete("all", 0);
            }
        }
    }

    @Override
    public final void onError(String name, TransactionError error) {
        if (depot.uploadsInProgress != uploads) {
            return;
        }
        depot.cancelServerWordListsUpload();
        if (listener != null) {
            listener.onComplete(name, 3);
        }
    }
}
