/*
 * Finishes an enrollment off the caller's thread. It takes the owner's EnrollState out of the
 * shared session field, completes and releases it, then reports enrolled or failed through the
 * owner's callback.
 */
package com.motorola.audiomonitor;

class EnrollFinishThread extends Thread {
    final SessionRecognizer owner;

    EnrollFinishThread(SessionRecognizer sessionRecognizer) {
        super();
        this.owner = sessionRecognizer;
    }

    @Override
    public void run() {
        EnrollState current = null;
        // The session is detached while holding the owner's lock so that enroll or verify cannot
        // reuse it. The slow completeEnrollment call then runs without the lock.
        synchronized (this.owner) {
            if (this.owner.session != null && (this.owner.session instanceof EnrollState)) {
                current = (EnrollState) this.owner.session;
                this.owner.session = null;
            }
        }
        int failCode = 0;
        if (current != null) {
            // Zero means success and any other value is an error code that is reported below.
            failCode = current.completeEnrollment();
            current.release();
        }

        synchronized (this.owner) {
            // If the owner was released while completion ran, enrolled is left unchanged and no
            // callback is made.
            if (!this.owner.released) {
                if (failCode == 0) {
                    this.owner.enrolled = true;
                    // 4: enrolled
                    this.owner.stateListener.onStatusChanged(4, 0);
                } else {
                    this.owner.log("ERROR: enrollment error=" + failCode);
                    this.owner.reportError(failCode);
                    // 5: enrollment failed
                    this.owner.stateListener.onStatusChanged(5, failCode);
                }
            }
        }
    }
}
