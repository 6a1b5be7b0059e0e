package com.motorola.voice;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Client side of the vine service: receives the feedback bundle of every command it executed
 * (VINE_SVC_FEEDBACK_TYPE plus the matched data).
 */
public interface VineListener {
    void onResult(Bundle results) throws RemoteException;
}
