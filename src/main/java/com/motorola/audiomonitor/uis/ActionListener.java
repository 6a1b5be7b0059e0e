/*
 * Callback pair through which a flow reports that it is ready or that it has failed.
 */
package com.motorola.audiomonitor.uis;

public interface ActionListener {
    void onError();

    void onReady();
}
