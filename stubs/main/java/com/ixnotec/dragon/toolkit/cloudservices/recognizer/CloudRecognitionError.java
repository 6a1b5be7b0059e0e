package com.ixnotec.dragon.toolkit.cloudservices.recognizer;

import com.ixnotec.dragon.toolkit.cloudservices.TransactionError;

/**
 * Stand-in for the cloud recognizer client's error.
 */
public class CloudRecognitionError extends TransactionError {
    public CloudRecognitionError(int type, String text) {
        super(type, text);
    }
}
