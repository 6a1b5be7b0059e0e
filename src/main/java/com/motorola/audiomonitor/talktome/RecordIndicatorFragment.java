/*
 * Shows a microphone indicator: a voice icon with a shadow ring and a reactive ring whose sizes
 * pulse with the audio level. onCreateView inflates the views, attaches MicFrameLayoutListener to
 * set the base sizes and starts an endless TimeAnimator that ReactiveAnimationListener drives.
 * Callers push levels through updateLevel, which only raises the shared offsets; each animator
 * tick applies them and lets them decay. setIndicatorState switches the icon and ring visibility,
 * and onDestroyView stops the animators and drops the view references.
 */
package com.motorola.audiomonitor.talktome;

import android.animation.TimeAnimator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.motorola.audiomonitor.R;

public class RecordIndicatorFragment extends Fragment {

    private static final String TAG = "AMonitor." + RecordIndicatorFragment.class.getSimpleName();
    private View rootView;
    ImageView voiceIcon;
    ImageView micShadow;
    ImageView micReactive;
    private ImageView micOutline;
    View micFrame;
    private TimeAnimator animator;
    /**
     * Cached by MicFrameLayoutListener and resized by ReactiveAnimationListener; package-private
     * so those listeners can reach them.
     */
    ViewGroup.LayoutParams shadowParams;
    ViewGroup.LayoutParams reactiveParams;
    /**
     * Extra pixels added to baseSize for each ring; raised by updateLevel and lowered toward zero
     * on each animator tick.
     */
    int reactiveOffset = 0;
    int shadowOffset = 0;
    /**
     * Frame height seen on the last size reset, so sizes are recomputed only when it changes.
     */
    int lastFrameHeight = 0;
    int baseSize = 0;
    private ValueAnimator warningAnimator = ValueAnimator.ofFloat(0f, 1f);

    // Level bands and the offsets applied when a level exceeds a band's threshold
    private static final int[] LEVEL_THRESHOLDS = {50, 46, 33, 30, 20, 0};
    /**
     * Index i of the three arrays describes one band; thresholds run from highest to lowest, so
     * updateLevel tries the loudest matching band first.
     */
    private static final int[] REACTIVE_TARGETS = {190, 120, 100,  85,  60,  20};
    private static final int[] SHADOW_TARGETS   = {190, 160, 130, 100,  70,  30};

    public static RecordIndicatorFragment newInstance() {
        return new RecordIndicatorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.record_indicator_view, null);
        voiceIcon = (ImageView) rootView.findViewById(R.id.voiceicon);
        micShadow = (ImageView) rootView.findViewById(R.id.mic_shadow);
        micReactive = (ImageView) rootView.findViewById(R.id.mic_reactive);
        micOutline = (ImageView) rootView.findViewById(R.id.mic_outline);
        micFrame = rootView.findViewById(R.id.mic_frame);
        micFrame.addOnLayoutChangeListener(new MicFrameLayoutListener(this));
        animator = new TimeAnimator();
        // Repeats until onDestroyView cancels it, calling the time listener on each frame.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1000);
        // timeListener is a field initialised when the fragment is constructed, so it is already
        // set here even though it is declared further down.
        animator.setTimeListener(timeListener);
        animator.start();
        return rootView;
    }
    @Override
    public void onDestroyView() {
        if (warningAnimator != null) {
            warningAnimator.removeAllListeners();
            if (warningAnimator.isRunning()) {
                warningAnimator.cancel();
            }
            warningAnimator = null;
        }
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        voiceIcon = null;
        micShadow = null;
        micReactive = null;
        micFrame = null;
        rootView = null;
        super.onDestroyView();
    }

    /**
     * State 1 shows the recording icon with its rings; 3 and 4 hide the rings and outline and show
     * the off or on icon; 2 hides them and shows the warning; 5 only hides them. Any other value
     * leaves all four views visible and the icon unchanged. Calls made before onCreateView or
     * after onDestroyView do nothing.
     */
    public void setIndicatorState(int state) {
        if (micFrame != null) {
            micFrame.setVisibility(View.VISIBLE);
            micShadow.setVisibility(View.VISIBLE);
            micReactive.setVisibility(View.VISIBLE);
            micOutline.setVisibility(View.VISIBLE);
            switch (state) {
                case 1:
                    voiceIcon.setImageResource(R.drawable.moto_vc_micbtn_rec);
                    break;
                case 3:
                    micOutline.setVisibility(View.INVISIBLE);
                    micShadow.setVisibility(View.INVISIBLE);
                    micReactive.setVisibility(View.INVISIBLE);
                    voiceIcon.setImageResource(R.drawable.moto_vc_micbtn_off);
                    break;
                case 4:
                    micOutline.setVisibility(View.INVISIBLE);
                    micShadow.setVisibility(View.INVISIBLE);
                    micReactive.setVisibility(View.INVISIBLE);
                    voiceIcon.setImageResource(R.drawable.moto_vc_micbtn_on);
                    break;
                case 2:
                    micShadow.setVisibility(View.INVISIBLE);
                    micReactive.setVisibility(View.INVISIBLE);
                    micOutline.setVisibility(View.INVISIBLE);
                    showWarning();
                    break;
                case 5:
                    micShadow.setVisibility(View.INVISIBLE);
                    micReactive.setVisibility(View.INVISIBLE);
                    micOutline.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    public void updateLevel(int level) {
        // Take the first band the level exceeds whose shadow target is above the current offset.
        for (int i = 0; i < LEVEL_THRESHOLDS.length; i++) {
            // Example: level 40 with a shadow offset of 50 skips bands 0 and 1 (40 is not above 50
            // or 46), then matches band 2 (above 33, and 50 < 130) and sets offsets 130/100. A
            // level of 0 or less matches no band. A quieter level whose targets are not above the
            // current shadow offset changes nothing, so it never cuts a running pulse short.
            if (level > LEVEL_THRESHOLDS[i] && shadowOffset < SHADOW_TARGETS[i]) {
                shadowOffset = SHADOW_TARGETS[i];
                reactiveOffset = REACTIVE_TARGETS[i];
                break;
            }
        }
    }

    private final TimeAnimator.TimeListener timeListener = new ReactiveAnimationListener(this);

    /**
     * Cancels any running warning animation, then shows the warning image on a circle background.
     * The rings and outline become GONE, which also drops their layout space, unlike the INVISIBLE
     * used in setIndicatorState.
     */
    private void showWarning() {
        if (warningAnimator != null && warningAnimator.isRunning()) {
            warningAnimator.cancel();
        }
        voiceIcon.setVisibility(View.VISIBLE);
        voiceIcon.setImageResource(R.drawable.moto_ic_vc_warning);
        voiceIcon.setBackgroundResource(R.drawable.moto_vc_circle);
        micShadow.setVisibility(View.GONE);
        micReactive.setVisibility(View.GONE);
        micOutline.setVisibility(View.GONE);
    }
}
