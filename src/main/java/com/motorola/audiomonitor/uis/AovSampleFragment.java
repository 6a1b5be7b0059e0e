/*
 * Shows one of four sample voice-command cards and steps it through up to four visual stages,
 * playing a sound for each stage. onCreateView loads the string, image and audio arrays for the
 * chosen sample, fills in the card text and renders step 0. Each later step comes from
 * advanceSample, which raises stepIndex and finishes the host activity once showSampleStep rejects
 * the index. Audio for a step plays on a SamplePlaybackThread, which reads audioArray and replaces
 * the shared mediaPlayer. onDestroyView recycles both arrays and releases that player, and
 * setSampleIndex must be called before the view is created because the sample is chosen only
 * there.
 */
package com.motorola.audiomonitor.uis;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.utils.AovUtils;

public class AovSampleFragment extends Fragment {
    /**
     * Log tag that SamplePlaybackThread also uses.
     */
    static final String logTag = "AMonitor." + AovSampleFragment.class.getSimpleName();

    public static String EXTRA_SAMPLE_ID = "sample_id";
    public static String EXTRA_NEXT_MODE = "next_mode";
    private TypedArray imageArray;
    /**
     * Package-private so that SamplePlaybackThread can map a step index to an audio resource id.
     */
    TypedArray audioArray;
    private String[] resourceStrings;
    private ImageView imageView;
    private TextView titleView, triggerView, commandView;
    private View rootView;
    private ImageView iconView;
    private LinearLayout responseContent;
    /**
     * sampleIndex picks one of the samples 0 to 3. stepIndex is the current step and changes only
     * in advanceSample, because the parameter of the same name in showSampleStep shadows it.
     */
    private int sampleIndex, stepIndex = 0;
    /**
     * Player for the step that is now sounding; SamplePlaybackThread releases and replaces it, and
     * onDestroyView releases it.
     */
    MediaPlayer mediaPlayer;

    /**
     * Must run before onCreateView, which is the only place sampleIndex is read.
     */
    public void setSampleIndex(int value) {
        sampleIndex = value;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.aov_sample_card, null);
        titleView = (TextView) rootView.findViewById(R.id.sample_card_title);
        triggerView = (TextView) rootView.findViewById(R.id.sample_card_trigger);
        commandView = (TextView) rootView.findViewById(R.id.sample_card_command);
        iconView = (ImageView) rootView.findViewById(R.id.iv_phone_blank);
        responseContent = (LinearLayout) rootView.findViewById(R.id.ll_sample_response_content);
        // The response area and the sample image stay hidden until step 3 fades them in.
        responseContent.setVisibility(View.GONE);
        imageView = (ImageView) rootView.findViewById(R.id.iv_sample_image);
        imageView.setVisibility(View.GONE);

        // Order matters here: the arrays must be loaded before bindSampleText and showSampleStep
        // index into them.
        loadSampleResources(sampleIndex);
        bindSampleText();
        // Renders the first step and starts its audio; a false result ends the sample through
        // finishSample.
        if (!showSampleStep(0)) {
            Log.e(logTag, "Failed to setup resources");
            finishSample();
        }
        // One shared delegate blocks the accessibility events of all three text views.
        SampleCardAccessibilityDelegate delegate = new SampleCardAccessibilityDelegate(this);
        titleView.setAccessibilityDelegate(delegate);
        triggerView.setAccessibilityDelegate(delegate);
        commandView.setAccessibilityDelegate(delegate);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // TypedArrays obtained in loadSampleResources must be recycled, and nulling the fields
        // keeps a second call from recycling them twice.
        if (imageArray != null) {
            imageArray.recycle();
            imageArray = null;
        }
        if (audioArray != null) {
            audioArray.recycle();
            audioArray = null;
        }
        // Releases the player that the last playback thread created, which ends its audio.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroyView();
    }

    /**
     * Each case takes three parallel arrays for one sample: strings for the card text, one
     * drawable per step and one audio entry per step. Any sampleId outside 0 to 3 leaves all three
     * fields unset.
     */
    private void loadSampleResources(int sampleId) {
        switch (sampleId) {
            case 0:
                resourceStrings = getActivity().getResources().getStringArray(
                        R.array.whatsup_sample_resources);
                imageArray = getActivity().getResources().obtainTypedArray(R.array.whatsup_sample_image);
                audioArray = getActivity().getResources().obtainTypedArray(R.array.whatsup_sample_audio);
                break;
            case 1:
                resourceStrings = getActivity().getResources().getStringArray(
                        R.array.navigation_sample_resources);
                imageArray = getActivity().getResources().obtainTypedArray(R.array.navigation_sample_image);
                audioArray = getActivity().getResources().obtainTypedArray(R.array.navigation_sample_audio);
                break;
            case 2:
                resourceStrings = getActivity().getResources().getStringArray(
                        R.array.call_sample_resources);
                imageArray = getActivity().getResources().obtainTypedArray(R.array.call_sample_image);
                audioArray = getActivity().getResources().obtainTypedArray(R.array.call_sample_audio);
                break;
            case 3:
                resourceStrings = getActivity().getResources().getStringArray(
                        R.array.search_sample_resources);
                imageArray = getActivity().getResources().obtainTypedArray(R.array.search_sample_image);
                audioArray = getActivity().getResources().obtainTypedArray(R.array.search_sample_audio);
                break;
            default:
                break;
        }
    }

    /**
     * Index 0 of resourceStrings is the title and index 2 is the command; the trigger line comes
     * from the phone's default trigger phrase, not from the array.
     */
    private void bindSampleText() {
        titleView.setText(resourceStrings[0]);
        triggerView.setText(AovUtils.getDefaultPhoneTrigger(getActivity()));
        commandView.setText(resourceStrings[2]);
    }

    /**
     * Changes the visuals to reflect the step specified by the index.
     *
     * @param stepIndex : the index of the step to be rendered.
     * @return false if the index is invalid, true otherwise.
     */
    public boolean showSampleStep(int stepIndex) {
        // Audio starts before the index is checked. playSampleAudio skips any step past the end of
        // audioArray, so step 4 with four audio entries plays nothing.
        playSampleAudio(stepIndex);
        switch (stepIndex) {
            case 0:
                iconView.setImageDrawable(imageArray.getDrawable(stepIndex));
                break;
            case 1:
                // Step 1 bolds the trigger line; step 2 sets it back to a light face and bolds the
                // command instead.
                triggerView.setTypeface(null, Typeface.BOLD);
                iconView.setImageDrawable(imageArray.getDrawable(stepIndex));
                break;
            case 2:
                Typeface light = Typeface.create("sans-serif-light", Typeface.NORMAL);
                triggerView.setTypeface(light);
                commandView.setTypeface(null, Typeface.BOLD);
                iconView.setImageDrawable(imageArray.getDrawable(stepIndex));
                break;
            // The last step shows the response: it fades in the hidden response area and image,
            // replaces the trigger text with resourceStrings[3] and hides the command.
            case 3:
                iconView.setImageDrawable(imageArray.getDrawable(stepIndex));
                responseContent.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                responseContent.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
                imageView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
                triggerView.setTypeface(null, Typeface.BOLD);
                triggerView.setText(resourceStrings[3]);
                commandView.setVisibility(View.GONE);
                break;
            default:
                // Any index above 3 ends the sample, and advanceSample relies on this to finish
                // after the last step.
                return false;
        }
        return true;
    }

    private void playSampleAudio(int stepIndex) {
        // Example: with five audio entries, steps 0 to 4 each get a thread; with three entries,
        // steps 3 and later play nothing.
        if (audioArray.length() > stepIndex)
            new SamplePlaybackThread(this, stepIndex).start();
    }

    /**
     * Also called from SamplePlaybackThread when a step's audio can't be created, so a missing
     * sound moves on to the next step. Steps run 0, 1, 2, 3; the call after step 3 asks for step
     * 4, showSampleStep rejects it, and the activity finishes.
     */
    final void advanceSample() {
        stepIndex++;
        if (!showSampleStep(stepIndex)) {
            finishSample();
        }
    }

    private void finishSample() {
        // Hands the activity's own launch intent back as the RESULT_OK data, then finishes the
        // activity.
        getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
        getActivity().finish();
    }
}
