/*
 * Shows a short message in an overlay window near the bottom of the screen. show and hide only
 * post runnables to the supplied handler, so the view is added and removed on that handler's
 * thread. The showing flag is read and written only in those runnables and keeps the view from
 * being added twice or removed when absent. A shown message is removed automatically after 3.5 s.
 */
package com.motorola.audiomonitor.uis;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.motorola.audiomonitor.R;

/** Manager for showing notifications to users for actions */
public class NotificationToast {
    private final Context context;
    final Handler handler;
    final WindowManager windowManager;
    final View view;
    final TextView messageView;
    /**
     * While true, further show calls are dropped rather than replacing the visible message.
     */
    boolean showing = false;
    final LayoutParams layoutParams = new LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT,
            LayoutParams.TYPE_SYSTEM_ERROR,
            LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);


    /**
     * Default constructor.
     *
     * @param context
     */
    public NotificationToast(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;

        windowManager = (WindowManager) this.context
                .getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater inflater = (LayoutInflater) (this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        view = inflater.inflate(R.layout.notifdialog_toast, null);

        layoutParams.windowAnimations = R.style.AnimationToast;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.x = 0;
        // With bottom gravity, y is the offset up from the bottom edge, here 130 pixels.
        layoutParams.y = 130;

        messageView = (TextView)view.findViewById(R.id.message);
    }

    /**
     * Shows the notification with the desired message
     *
     * @param msg
     *            is the desired message
     */
    public void show(String msg) {
        handler.post(new ShowToastRunnable(this, msg));
    }

    /**
     * Hide the notification
     */
    public void hide() {
        handler.post(new RemoveToastRunnable(this));
    }

    public void dismiss() {
        hide();
    }
}
