package com.ixnotec.dragon.toolkit.elvis;

/**
 * Why an Elvis recognition, wakeup, adaptation or speech detection failed.
 */
public final class ElvisError {
    /** The engine could not start on the audio or with the grammar given. */
    public static final int START_FAILED = 1;
    /** The engine failed while processing audio. */
    public static final int PROCESSING_FAILED = 2;
    /** The audio ended without a result. */
    public static final int NO_RESULT = 3;
    /** The engine could not take the grammar. */
    public static final int REBUILD_FAILED = 4;

    private final int reasonCode;
    private final String reason;

    ElvisError(int reasonCode, String reason) {
        this.reasonCode = reasonCode;
        this.reason = reason;
    }

    public int getReasonCode() {
        return reasonCode;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return reason;
    }
}
