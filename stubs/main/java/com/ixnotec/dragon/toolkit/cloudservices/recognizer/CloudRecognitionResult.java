package com.ixnotec.dragon.toolkit.cloudservices.recognizer;

import com.ixnotec.dragon.toolkit.data.Data;

/**
 * Stand-in for the cloud recognizer client's result: the servers' answer as a dictionary.
 */
public class CloudRecognitionResult {
    private final Data.Dictionary dictionary;
    private final boolean isFinal;

    public CloudRecognitionResult(Data.Dictionary dictionary, boolean isFinal) {
        this.dictionary = dictionary;
        this.isFinal = isFinal;
    }

    public Data.Dictionary getDictionary() {
        return dictionary;
    }

    public boolean isFinal() {
        return isFinal;
    }
}
