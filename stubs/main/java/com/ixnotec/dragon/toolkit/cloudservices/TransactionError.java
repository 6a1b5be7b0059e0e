/*
 * Holds an error's type code and text, which toString returns.
 */
package com.ixnotec.dragon.toolkit.cloudservices;

/**
 * Stand-in for the cloud services client's error of a transaction.
 */
public class TransactionError {
    public static final int CANCELED = 1;
    public static final int NO_SPEECH = 2;
    public static final int BAD_REQUEST = 3;

    private final int type;
    private final String text;

    public TransactionError(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
