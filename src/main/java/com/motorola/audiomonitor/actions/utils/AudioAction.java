/*
 * Declares a single no-argument action that callers run through execute.
 */
package com.motorola.audiomonitor.actions.utils;

public interface AudioAction {

    /**
     * Execute action
     */
    public void execute();

}
