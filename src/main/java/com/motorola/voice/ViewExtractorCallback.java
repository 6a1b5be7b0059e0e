/*
 * Forwards each event bundle it receives to the owning ViewExtractorService's dispatchCommand, and
 * holds no state other than that service.
 */
package com.motorola.voice;

import android.os.Bundle;

/**
 * Implementation of ViewEventListener
 * 
 * 
 */
class ViewExtractorCallback extends ViewEventListener {

    final ViewExtractorService service;

    ViewExtractorCallback(final ViewExtractorService service) {
        super();
        this.service = service;
    }

    @Override
    public void onEvent(Bundle resource) {
        service.dispatchCommand(resource);
    }
}
