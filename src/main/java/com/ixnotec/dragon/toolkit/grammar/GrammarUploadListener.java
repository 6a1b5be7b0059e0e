package com.ixnotec.dragon.toolkit.grammar;

/**
 * Told when an upload or deletion of server word lists ends: the word list's name ("unknown" or
 * "all" when there is none) and a code:
 * 0 done, 1 nothing to upload, 2 a word list could not be loaded, 3 the upload failed, 4 an
 * upload is already in progress.
 */
public interface GrammarUploadListener {
    void onComplete(String name, int code);
}
