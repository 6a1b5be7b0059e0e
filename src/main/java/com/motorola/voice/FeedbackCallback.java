package com.motorola.voice;

import android.os.Bundle;

/**
 * Base class of the client listeners handed to VineServiceStub.setListener.
 */
public abstract class FeedbackCallback implements VineListener {
    @Override
    public abstract void onResult(Bundle results);
}
