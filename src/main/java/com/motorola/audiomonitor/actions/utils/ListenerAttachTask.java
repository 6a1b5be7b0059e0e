/*
 * Installs a speech listener on a PromptTimerThread and, when the owner's finished flag is already
 * true, immediately calls onStart so a late listener still learns that playback began.
 */
package com.motorola.audiomonitor.actions.utils;

class ListenerAttachTask implements Runnable {

    /*package*/ final PromptTimerThread owner;
    /*package*/ final SpeechEventListener listener;

    /*package*/ ListenerAttachTask(PromptTimerThread par_owner, 
            SpeechEventListener par_listener) {
        owner = par_owner;
        listener = par_listener;
    }

    @Override
    public void run() {
        owner.listener = listener;

        if (null != owner.listener && owner.finished) {
            owner.listener.onStart();
        }
    }
}
