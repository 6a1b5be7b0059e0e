/*
 * Adds the toast view with the HTML-parsed message if the toast is not already showing, then
 * schedules a HideToastRunnable. A call while the toast is showing is ignored, and the current
 * text stays.
 */
package com.motorola.audiomonitor.uis;

import android.text.Html;

class ShowToastRunnable implements Runnable {
    final NotificationToast toast;
    final String text;

    ShowToastRunnable(NotificationToast toast, String text) {
        this.toast = toast;
        this.text = text;
    }

    @Override
    public void run() {
        if (!toast.showing) {
            toast.showing = true;
            toast.messageView.setText(Html.fromHtml(text));
            toast.windowManager.addView(toast.view, toast.layoutParams);
            // hide the toast view after 3.5 sec
            toast.handler.postDelayed(new HideToastRunnable(this), 3500);
        }
    }
}
