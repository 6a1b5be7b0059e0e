/*
 * Removes the toast's view from the window manager and clears the showing flag; it does nothing
 * when the toast is not showing.
 */
package com.motorola.audiomonitor.uis;

class RemoveToastRunnable implements Runnable {
    final NotificationToast toast;

    RemoveToastRunnable(NotificationToast toast) {
        this.toast = toast;
    }
    @Override
    public void run() {
        if (toast.showing) {
            toast.showing = false;
            toast.windowManager.removeView(toast.view);
        }
    }
}
