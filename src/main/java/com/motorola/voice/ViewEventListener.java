package com.motorola.voice;

import android.os.Bundle;

/**
 * Base class of the listener the view extractor registers through ViewExtractorServiceStub.
 */
public abstract class ViewEventListener implements ViewExtractorListener {
    @Override
    public abstract void onEvent(Bundle command);
}
