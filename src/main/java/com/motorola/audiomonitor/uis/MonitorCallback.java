/*
 * Receives a monitoring session's finish, level, result, state and timeout events.
 */
package com.motorola.audiomonitor.uis;

import app.voice.actions.CommandResult;

public interface MonitorCallback {
    void onFinish();

    void onLevel(int i);

    void onResult(CommandResult commandResult);

    void onStateChanged(int i);

    void onTimeout(int i);
}
