/*
 * Runs 3.5 s after a toast is shown and asks the owning NotificationToast to hide, which posts the
 * removal.
 */
package com.motorola.audiomonitor.uis;

class HideToastRunnable implements Runnable {
    final ShowToastRunnable showRunnable;

    HideToastRunnable(ShowToastRunnable showRunnable) {
        this.showRunnable = showRunnable;
    }

    @Override
    public void run() {
        showRunnable.toast.hide();
    }
}
