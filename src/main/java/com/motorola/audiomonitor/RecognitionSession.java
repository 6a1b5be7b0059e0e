package com.motorola.audiomonitor;

/**
 * Enrollment and verification session that also receives audio as an AudioListener. Expected
 * order: enroll one or more passes, then finishEnroll, then verify once isEnrolled is true. Call
 * release at the end.
 */
public abstract class RecognitionSession implements AudioListener {
    /**
     *  Whether the user has successfully completed an enrollment process.
     *
     *  @return True if the session has been enrolled.
     */
    public abstract boolean isEnrolled();

    /**
     *  Start (or repeat) an enrollment pass.
     *
     *  @param events pass in any objects to receive notification of events.
     */
    public abstract void enroll(RecogEvents events);

    /**
     *  Signal the user wants to finish the enrollment process with the data
     *  accumulated so far.
     */
    public abstract void finishEnroll();

    /**
     *  Signal the user wants to cancel the current process.
     *
     *  @param spoilAudio if true, the session is released; otherwise recognition is only stopped.
     *  @param errorCode non-zero is recorded as the session error.
     */
    public abstract void cancel(boolean spoilAudio, int errorCode);


    /**
     *  Start verifying an enrolled user.
     *
     *  @param events pass in any objects to receive notification of events.
     */
    public abstract void verify(RecogEvents events);

    /**
     *  Call at end of session to allow resources to be freed up.
     */
    public abstract void release();
}
