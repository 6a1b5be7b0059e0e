package com.motorola.voice;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * View extractor side of the vine service: receives the command bundles to run on the screen.
 */
public interface ViewExtractorListener {
    void onEvent(Bundle command) throws RemoteException;
}
