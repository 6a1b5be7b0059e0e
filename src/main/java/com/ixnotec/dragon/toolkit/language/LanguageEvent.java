package com.ixnotec.dragon.toolkit.language;

/**
 * <p> An event that is sent when the language of the application changes. </p>
 * @see LanguageEvent.Listener
 **/
public abstract class LanguageEvent {
    /**
     * <p> Sent when the language of the application is changing. The listener is told once the handling of the
     * change is complete. </p>
     **/
    public abstract void onApplicationLanguageChange(Object source, LanguageEvent.Listener listener);

    /** Represents a response to any Language Event. */
    public interface Listener
    {
        /**
         * Sent once the listener is done responding to this event.
         * 
         * @param successful whether the response to the event succeeded
         **/
        void onComplete(boolean successful);
    }
}
