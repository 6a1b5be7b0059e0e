/*
 * Maps a TransitionType to the app's animation resources, either as an activity's pending
 * transition or as a loaded Animation. applyTransition sets an enter/exit pair for START, CLOSE
 * and CROSS_FADE and no animation for NO_ANIM; getTransitionAnimRes returns only the enter
 * animation of each pair, or 0.
 */
package com.motorola.audiomonitor.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.motorola.audiomonitor.R;

public class TransitionAnimator {
    private static final String logTag = "AMonitor." + TransitionAnimator.class.getSimpleName();

    public static void applyTransition(Context context, TransitionType transition) {
        // Only a null transition reaches the debug log at the end; a context that is not an
        // Activity returns without logging.
        if (transition != null) {
            if (context instanceof Activity) {
                if (transition.equals(TransitionType.START)) {
                    ((Activity) context).overridePendingTransition(R.anim.splash_slide_in_anim_set, R.anim.splash_slide_out_anim_set);
                    return;
                }
                if (transition.equals(TransitionType.CLOSE)) {
                    ((Activity) context).overridePendingTransition(R.anim.splash_slide_in_anim_reverse_set, R.anim.splash_slide_out_anim_reverse_set);
                    return;
                }
                if (transition.equals(TransitionType.NO_ANIM)) {
                    ((Activity) context).overridePendingTransition(0, 0);
                    return;
                } else {
                    if (transition.equals(TransitionType.CROSS_FADE)) {
                        ((Activity) context).overridePendingTransition(R.anim.quick_fade_in, R.anim.quick_fade_out);
                        return;
                    }
                    // A type other than these four leaves the pending transition unchanged.
                    return;
                }
            }
            return;
        }
        if (EulaManager.enabled) {
            Log.d(logTag, "context not an instance of Activity");
        }
    }

    public static Animation loadTransition(Context context, TransitionType transition) {
        // NO_ANIM, null or an unmatched type gives resource 0, which loadAnimation cannot load, so
        // callers should pass START, CLOSE or CROSS_FADE.
        return AnimationUtils.loadAnimation(context, getTransitionAnimRes(transition));
    }

    /**
     * Returns only the enter animation of each pair: the slide-in set for START, the reversed
     * slide-in set for CLOSE and the quick fade-in for CROSS_FADE.
     */
    private static int getTransitionAnimRes(TransitionType transition) {
        if (transition != null) {
            if (transition.equals(TransitionType.START)) {
                return R.anim.splash_slide_in_anim_set;
            }
            if (transition.equals(TransitionType.CLOSE)) {
                return R.anim.splash_slide_in_anim_reverse_set;
            }
            // NO_ANIM and any unmatched type both map to 0.
            if (!transition.equals(TransitionType.NO_ANIM)) {
                if (transition.equals(TransitionType.CROSS_FADE)) {
                    return R.anim.quick_fade_in;
                }
                return 0;
            }
            return 0;
        }
        return 0;
    }
}
