/*
 * Drives the microphone panel of a voice session: it inflates the layout, shows a rotating list of
 * suggested commands and starts a TimeAnimator whose tick listener is handed this fragment.
 * Callers move the panel through integer codes passed to setState. Each code switches the yes/no
 * prompts, the cancel prompt, the mic icon or the progress ring, and several codes stop the
 * animator and swap the speaker frame for the progress frame. setProgress and updatePeakLevel feed
 * the ring and the peak field. onDestroyView sets a flag that turns setState, setProgress and
 * updatePeakLevel into no-ops. setTopMargin records its choice so that a later landscape change
 * can reapply it.
 */
package com.motorola.audiomonitor.uis;

import android.animation.TimeAnimator;
import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.motorola.audiomonitor.AppConfig;
import com.motorola.audiomonitor.MonitorApplication;
import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.livetest.LiveTestState;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.TextStyle;

public class AOVMicFragment extends Fragment {

    /**
     * Three five-entry tables. They are package-visible, like the level fields below, so the
     * helper classes in this package that are constructed with this fragment can read them.
     */
    static final int[] radii = new int[]{170, 150, 120, 60, 20};
    static final int[] sizes = new int[]{180, 160, 130, 70, 30};
    static final int[] durationsMs = new int[]{1200, 600, 300, 150, 100};

    private ProgressBar voiceProgress;
    private ProgressBar progressBar;
    private FrameLayout progressFrame;
    private TextView noPrompt;
    private TextView yesPrompt;
    private TextView orPrompt;
    private FrameLayout yesNoFrame;
    private TextView cancelPrompt;
    private RelativeLayout suggestionsLayout;
    private ViewFlipper suggestionFlipper;
    private TimeAnimator levelAnimator;
    ImageView micIcon;
    ImageView micShadow;
    ImageView micReactive;
    private ImageView levelsGuideline;
    private View speakerFrame;
    View micFrame;
    ImageView progressCircle;
    ImageView progressCancel;
    /**
     * These level fields start at zero. Within this class only peakLevel changes, and only upward,
     * through updatePeakLevel.
     */
    int levelOne = 0;
    int levelTwo = 0;
    int levelThree = 0;
    int levelFour = 0;
    // peak recording level
    int peakLevel = 0;


    /**
     * Set in onDestroyView and never cleared. After teardown, calls that arrive late return before
     * touching views that may already be nulled.
     */
    private boolean destroyed = false;

    /**
     * Built once per fragment, so repeated state changes reuse the same objects. The two click
     * actions go into highlighted prompt text. The touch listeners are swapped onto the progress
     * ring by showCancelProgress and showWarningProgress.
     */
    private final Runnable yesClickAction = new EnableMicRunnable(this);
    private final Runnable noClickAction = new FinishSessionRunnable(this);
    private final View.OnTouchListener activeTouchListener = new CancelReleaseTouchListener(this);
    private final View.OnTouchListener warningTouchListener = new WarningTouchListener(this);

    private final TimeAnimator.TimeListener animationTimeListener = new PulseAnimationListener(this);
    private View rootView;
    ViewGroup.LayoutParams savedLayoutParams;
    ViewGroup.LayoutParams originalLayoutParams;
    /**
     * Holds the last argument passed to setTopMargin. It starts false, so a landscape change
     * before any call applies the normal margin.
     */
    private boolean topMarginLarge = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a switch to landscape reapplies the stored margin; other configuration changes
        // leave the frame's layout params untouched.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setTopMargin(topMarginLarge);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent, so the XML root's layout_ attributes are not turned into
        // layout params here; the fragment manager attaches the returned view.
        rootView = inflater.inflate(R.layout.aov_mic_view, null);

        yesPrompt = (TextView) rootView.findViewById(R.id.speak_command_yes_prompt);
        // Each prompt that later receives highlighted text with a click action gets this movement
        // method before any text is set on it.
        yesPrompt.setMovementMethod(new LinkTouchMovementMethod());
        orPrompt = (TextView) rootView.findViewById(R.id.speak_command_or_prompt);
        noPrompt = (TextView) rootView.findViewById(R.id.speak_command_no_prompt);
        noPrompt.setMovementMethod(new LinkTouchMovementMethod());
        yesNoFrame = (FrameLayout) rootView.findViewById(R.id.speak_yesno_framelayout);
        voiceProgress = (ProgressBar) rootView.findViewById(R.id.vc_progress);

        suggestionFlipper = (ViewFlipper) rootView.findViewById(R.id.suggested_cmds);
        suggestionsLayout = (RelativeLayout) rootView.findViewById(R.id.layout_suggestions);

        rootView.findViewById(R.id.aov_inactive).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.aov_active)).setText(R.string.try_saying);

        setSuggestionsVisible(true);
        yesNoFrame.setVisibility(View.VISIBLE);
        yesPrompt.setVisibility(View.GONE);
        // This overrides the GONE that setSuggestionsVisible(true) applied a few lines up. The
        // or-prompt keeps its place in the frame but shows empty text until setState fills it.
        orPrompt.setVisibility(View.VISIBLE);
        noPrompt.setVisibility(View.GONE);
        orPrompt.setText("");
        // Add cancel prompt
        cancelPrompt = (TextView) rootView.findViewById(R.id.speak_cancel_action_prompt);
        cancelPrompt.setMovementMethod(new LinkTouchMovementMethod());
        cancelPrompt.setVisibility(View.GONE);
        micIcon = (ImageView) rootView.findViewById(R.id.voiceicon);
        micShadow = (ImageView) rootView.findViewById(R.id.mic_shadow);
        micReactive = (ImageView) rootView.findViewById(R.id.mic_reactive);
        levelsGuideline = (ImageView) rootView.findViewById(R.id.levels_guideline);

        speakerFrame = rootView.findViewById(R.id.speaker_frame);

        // Must run after speakerFrame is looked up. setSpeakerBackground ignores a null frame, so
        // calling this earlier would silently do nothing.
        applyHighlight();

        micFrame = rootView.findViewById(R.id.mic_frame);
        progressFrame = (FrameLayout) rootView.findViewById(R.id.progress_frame);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        progressCancel = (ImageView) rootView.findViewById(R.id.progress_cancel);
        progressCircle = (ImageView) rootView.findViewById(R.id.progress_circle);

        // With a maximum of 100, setProgress values act as percentages, for example 40 fills 40%
        // of the ring.
        progressBar.setMax(100);

        micIcon.setOnClickListener(new CloseNoAnimClickListener(this));
        progressBar.setOnClickListener(new CloseClickListener2(this));
        progressBar.setAccessibilityDelegate(new SuppressAnnouncementDelegate(this));
        micFrame.addOnLayoutChangeListener(new LayoutChangeListener(this));

        // Started at creation, so the pulse runs from the first frame until a state that swaps in
        // the progress ring cancels it.
        levelAnimator = new TimeAnimator();
        levelAnimator.setTimeListener(animationTimeListener);
        levelAnimator.start();
        return rootView;
    }

    /**
     * Every call first hides the voice spinner and the suggestions (which makes orPrompt visible),
     * then applies the branch for the code. An unknown code leaves only that reset. Branches do
     * not undo each other: state 2 hides micFrame and state 6 hides the shadow, reactive ring and
     * guideline, and no other branch shows them again.
     */
    public void setState(int state) {

        // Do nothing when the fragment is destroyed
        if (destroyed) {
            return;
        }

        voiceProgress.setVisibility(View.GONE);
        setSuggestionsVisible(false);
        // The confirm step shows only the yes prompt, whose highlighted call word runs
        // yesClickAction.
        if (state == 8) {
            yesNoFrame.setVisibility(View.VISIBLE);
            yesPrompt.setVisibility(View.VISIBLE);
            orPrompt.setVisibility(View.GONE);

            yesPrompt.setText(AovUtils.buildHighlightedTextFromResId(getActivity(), R.string.say_call_to_confirm, new String[]{getResources().getString(R.string.call_word)}, R.color.moto_white_transparent, R.color.call_highlight_blue, TextStyle.Bold, yesClickAction));

        } else if (state == 7) {
            yesNoFrame.setVisibility(View.VISIBLE);
            orPrompt.setVisibility(View.GONE);
            yesPrompt.setVisibility(View.GONE);

        } else if (state == 0) {
            yesNoFrame.setVisibility(View.VISIBLE);
            yesPrompt.setText(AovUtils.buildHighlightedTextFromResId(getActivity(), R.string.speak_yes_text, new String[]{getResources().getString(R.string.dialog_yes)}, R.color.moto_white_transparent, R.color.call_highlight_blue, TextStyle.Bold, yesClickAction));
            noPrompt.setText(AovUtils.buildHighlightedTextFromResId(getActivity(), R.string.dialog_no, new String[]{getResources().getString(R.string.dialog_no)}, R.color.moto_white_transparent, R.color.call_highlight_blue, TextStyle.Bold, noClickAction));
            orPrompt.setVisibility(View.VISIBLE);
            noPrompt.setVisibility(View.VISIBLE);
            cancelPrompt.setVisibility(View.GONE);
            showCancelProgress();

        } else if (state == 1) {
            yesNoFrame.setVisibility(View.GONE);
            cancelPrompt.setVisibility(View.VISIBLE);
            cancelPrompt.setText(AovUtils.buildHighlightedTextFromResId(getActivity(), R.string.cancel_to_stop, new String[]{getResources().getString(R.string.highlight_cancel), getResources().getString(R.string.highlight_call)}, R.color.moto_white_transparent, R.color.call_highlight_blue, TextStyle.Bold, noClickAction));
            showCancelProgress();
        } else if (state == 9) {
            yesNoFrame.setVisibility(View.GONE);
            cancelPrompt.setVisibility(View.VISIBLE);
            cancelPrompt.setText(R.string.cancel_to_touch);
            showCancelProgress();

        } else if (state == 11) {
            yesNoFrame.setVisibility(View.GONE);
            cancelPrompt.setVisibility(View.GONE);
            showCancelProgress();

        } else if (state == 2) {
            yesNoFrame.setVisibility(View.GONE);
            cancelPrompt.setVisibility(View.GONE);
            micFrame.setVisibility(View.GONE);
            voiceProgress.setVisibility(View.VISIBLE);

        } else if (state == 5) {
            yesNoFrame.setVisibility(View.GONE);
            cancelPrompt.setVisibility(View.GONE);
            showWarningProgress();

        } else if (state == 6) {
            yesNoFrame.setVisibility(View.GONE);
            cancelPrompt.setVisibility(View.GONE);
            micShadow.setVisibility(View.GONE);
            micReactive.setVisibility(View.GONE);
            levelsGuideline.setVisibility(View.GONE);
            voiceProgress.setVisibility(View.GONE);
            showWarningProgress();

        } else if (state == 4) {
            micIcon.setImageResource(R.drawable.moto_vc_micbtn_rec);
            setSuggestionsVisible(true);

        } else if (state == 10) {
            micIcon.setImageResource(R.drawable.moto_vc_micbtn_off);

        } else if (state == 12) {
            yesNoFrame.setVisibility(View.GONE);
            cancelPrompt.setVisibility(View.VISIBLE);
            cancelPrompt.setTextColor(getResources().getColor(R.color.body_text_color));
            cancelPrompt.setText(R.string.cancel_to_touch);
            if (levelAnimator != null) {
                if (levelAnimator.isRunning()) {
                    levelAnimator.cancel();
                }
            }
            progressFrame.setVisibility(View.VISIBLE);
            speakerFrame.setVisibility(View.GONE);
            progressCancel.setImageResource(R.drawable.ic_vc_cancel_pressed);
            progressCircle.setImageResource(R.drawable.vc_circle);
            progressBar.setOnTouchListener(new CancelPressTouchListener(this));

        }
    }

    /**
     * Showing the suggestions appends one item per suggested command to the flipper each time it
     * is called. Existing children are removed first. Hiding only stops the flipping.
     */
    private void setSuggestionsVisible(boolean visible) {
        if (visible) {
            orPrompt.setVisibility(View.GONE);
            suggestionsLayout.setVisibility(View.VISIBLE);
            suggestionFlipper.startFlipping();
            LayoutInflater inflater = getActivity().getLayoutInflater();
            suggestionFlipper.removeAllViews();

            // When the command list is empty the loop never runs, so the modulo below never
            // divides by zero.
            for (int i = 0; i < MonitorApplication.suggestedCommands.size(); i++) {
                TextView textView = (TextView) inflater.inflate(R.layout.suggested_cmds_item, null, false);
                // The text is rotated by the error count. With 3 commands and errorCount 4, the
                // items read entries 1, 2 and 0. Html.fromHtml(...).toString() keeps only the
                // plain text, so "<b>Call</b>" becomes "Call".
                textView.setText(Html.fromHtml((String) MonitorApplication.suggestedCommands.get((AppConfig.errorCount + i) % MonitorApplication.suggestedCommands.size())).toString());
                textView.setVisibility(View.GONE);
                textView.setId(i);
                // The tag keeps entry i in list order, independent of the rotation applied to the
                // displayed text.
                textView.setTag(MonitorApplication.suggestedCommands.get(i));
                suggestionFlipper.addView(textView);
            }
        } else {
            suggestionFlipper.stopFlipping();
            orPrompt.setVisibility(View.VISIBLE);
            suggestionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The green background is applied only when both flags are set; otherwise the existing
     * background is left as it is.
     */
    public void applyHighlight() {
        if (LiveTestState.colorMode && EulaManager.enabled) {
            setSpeakerBackground(Color.GREEN);
        }
    }

    /**
     * Before onCreateView the frame is null and the call does nothing.
     */
    public void setSpeakerBackground(int color) {
        if (speakerFrame != null) {
            speakerFrame.setBackgroundColor(color);
        }
    }

    /**
     * Keeps a running maximum. Levels 10, 40 and 25 leave peakLevel at 40, and nothing in this
     * class lowers it.
     */
    public void updatePeakLevel(int level) {
        if (!destroyed) {
            if (level > peakLevel) {
                peakLevel = level;
            }
        }
    }

    /**
     * Shared by states 0, 1, 9 and 11. It stops the pulse, replaces the speaker frame with the
     * progress ring, sets the plain cancel icon and routes ring touches to activeTouchListener.
     */
    private void showCancelProgress() {

        if (levelAnimator != null) {
            if (levelAnimator.isRunning()) {
                levelAnimator.cancel();
            }
        }
        progressFrame.setVisibility(View.VISIBLE);
        speakerFrame.setVisibility(View.GONE);
        progressCancel.setImageResource(R.drawable.moto_ic_vc_cancel);
        progressBar.setOnTouchListener(activeTouchListener);
    }

    // Supporting progress circle around mic
    public void setProgress(int pValue) {

        if (!destroyed) {
            // ProgressBar clamps to the range 0 to 100 set in onCreateView, so a value of 150
            // shows a full ring.
            progressBar.setProgress(pValue);
        }
    }

    public void setTopMargin(boolean larger) {

        // The cast requires progressFrame's parent to be a LinearLayout; any other parent type
        // throws ClassCastException here.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressFrame.getLayoutParams();
        int marginLarge = getResources().getDimensionPixelSize(R.dimen.topmargin_cancel_button);
        int marginNormal = getResources().getDimensionPixelSize(R.dimen.topmargin_normal_cancel_button);
        params.topMargin = larger ? marginLarge : marginNormal;
        progressFrame.setLayoutParams(params);
        // Stored so that onConfigurationChanged can reapply the same margin on a landscape change.
        topMarginLarge = larger;
    }

    /**
     * Used by states 5 and 6. It makes the same swap as showCancelProgress, but with the warning
     * icon and warningTouchListener.
     */
    private void showWarningProgress() {

        progressBar.setOnTouchListener(warningTouchListener);

        if (levelAnimator != null) {
            if (levelAnimator.isRunning()) {
                levelAnimator.cancel();
            }
        }
        progressFrame.setVisibility(View.VISIBLE);
        speakerFrame.setVisibility(View.GONE);
        progressCancel.setImageResource(R.drawable.moto_ic_vc_warning);
    }

    @Override
    public void onDestroyView() {
        // Set first so that state, progress or level calls arriving during teardown are ignored.
        destroyed = true;
        if (levelAnimator != null) {
            // This clears Animator listeners only. The TimeListener set in onCreateView stays
            // attached, but cancel stops further ticks before the animator is dropped.
            levelAnimator.removeAllListeners();
            if (levelAnimator.isRunning()) {
                levelAnimator.cancel();
            }
            levelAnimator = null;
        }

        // Only these references are cleared; the progress views, speaker frame and suggestion
        // views stay referenced until the fragment itself goes.
        micIcon = null;
        micShadow = null;
        micReactive = null;
        micFrame = null;
        yesPrompt = null;
        orPrompt = null;
        noPrompt = null;
        cancelPrompt = null;
        yesNoFrame = null;
        voiceProgress = null;
        rootView = null;

        super.onDestroyView();
    }
}
