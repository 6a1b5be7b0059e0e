package com.ixnotec.dragon.toolkit.language;

/** Represents a response to any Language Event. */
public interface LanguageEvent$Listener
{
    /**
     * Sent once the listener is done responding to this event.
     * 
     * @param successful whether the response to the event succeeded
     **/
    void onComplete(boolean successful);
}
