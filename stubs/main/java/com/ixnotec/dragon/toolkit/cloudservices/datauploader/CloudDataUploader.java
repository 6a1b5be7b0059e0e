package com.ixnotec.dragon.toolkit.cloudservices.datauploader;

import android.os.Handler;

import com.ixnotec.dragon.toolkit.cloudservices.CloudServices;
import com.ixnotec.dragon.toolkit.grammar.WordAction;
import com.ixnotec.dragon.toolkit.grammar.WordList;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cloud data uploader client: it stores the surface forms of a word list with
 * the application's cloud services (where the cloud recognizer finds them) or deletes them all,
 * then tells its listener on the thread that made it.
 */
public class CloudDataUploader {

    public interface Listener {
        /** The named list (null for a delete) is stored or deleted. */
        void onSuccess(String name);

        void onError(String name, com.ixnotec.dragon.toolkit.cloudservices.TransactionError error);
    }

    private final CloudServices services;
    private final Handler handler = new Handler();
    private boolean canceled;

    public CloudDataUploader(CloudServices services, CloudDataUploaderConfig config) {
        this.services = services;
    }

    public void uploadData(final String name, String type, String category, WordList wordList,
            final boolean overwrite, final Listener listener) {
        final List<String> words = new ArrayList<String>();
        for (WordList.WordIterator it = wordList.getFullIterator(); it.hasNext();) {
            WordAction action = (WordAction) it.next();
            if (action.isAdded()) {
                words.add(action.getWord().getSurfaceForm());
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!canceled) {
                    services.storeWordList(name, words, overwrite);
                    listener.onSuccess(name);
                }
            }
        });
    }

    public void deleteAll(final Listener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!canceled) {
                    services.deleteWordLists();
                    listener.onSuccess(null);
                }
            }
        });
    }

    public void cancel() {
        canceled = true;
    }
}
