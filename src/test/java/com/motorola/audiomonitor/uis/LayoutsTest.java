/*
 * Inflates layouts through a themed inflater and checks that each listed id exists and is an
 * instance of its paired class. Some checks also assert a child's layout-params class, which shows
 * the type of its parent, or that the root itself is a TextView. find_view is set on a real
 * Activity instead, because it holds a fragment that needs a FragmentManager.
 */
package com.motorola.audiomonitor.uis;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.motorola.audiomonitor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Each layout inflates and holds the views its code looks up, of the classes the code casts them
 * to, with the parents the code relies on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayoutsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The DeviceDefault theme wrapper lets theme attributes used in the layouts resolve during
     * inflation.
     */
    private final LayoutInflater inflater = LayoutInflater.from(
            new ContextThemeWrapper(app, android.R.style.Theme_DeviceDefault));

    /**
     * idsAndClasses alternates id, class, so check(L, R.id.a, TextView.class) runs one pass with i
     * = 0. An odd count fails on the missing class, and no pairs just inflates the layout. It
     * returns the root for further checks.
     */
    private View check(int layout, Object... idsAndClasses) {
        // With no parent the root's own layout params are not built; the layout params checked
        // later belong to children and come from their parent in the tree.
        View root = inflater.inflate(layout, null);
        for (int i = 0; i < idsAndClasses.length; i += 2) {
            View v = root.findViewById((Integer) idsAndClasses[i]);
            // The entry names make messages such as "aov_mic_view lacks progress_frame" instead of
            // raw ids.
            String name = app.getResources().getResourceEntryName((Integer) idsAndClasses[i]);
            assertNotNull(app.getResources().getResourceEntryName(layout) + " lacks " + name, v);
            // isInstance also accepts subclasses, so a View.class pair only checks that the id is
            // present.
            assertTrue(name + " is " + v.getClass(), ((Class<?>) idsAndClasses[i + 1]).isInstance(v));
        }
        return root;
    }

    @Test
    public void speakNowAndResultLayouts() {
        View mic = check(R.layout.aov_mic_view, R.id.speak_command_yes_prompt, TextView.class,
                R.id.speak_command_or_prompt, TextView.class, R.id.speak_command_no_prompt, TextView.class,
                R.id.speak_yesno_framelayout, FrameLayout.class, R.id.vc_progress, ProgressBar.class,
                R.id.suggested_cmds, ViewFlipper.class, R.id.layout_suggestions, RelativeLayout.class,
                R.id.aov_inactive, View.class, R.id.aov_active, TextView.class,
                R.id.speak_cancel_action_prompt, TextView.class, R.id.voiceicon, ImageView.class,
                R.id.mic_shadow, ImageView.class, R.id.mic_reactive, ImageView.class,
                R.id.levels_guideline, ImageView.class, R.id.speaker_frame, View.class,
                R.id.mic_frame, View.class, R.id.progress_frame, FrameLayout.class,
                R.id.progress, ProgressBar.class, R.id.progress_cancel, ImageView.class,
                R.id.progress_circle, ImageView.class);
        // LinearLayout.LayoutParams means progress_frame sits directly inside a LinearLayout.
        assertTrue(mic.findViewById(R.id.progress_frame).getLayoutParams() instanceof LinearLayout.LayoutParams);
        // No ids are given; only the inflated root's class is checked.
        assertTrue(check(R.layout.suggested_cmds_item) instanceof TextView);
        View status = check(R.layout.aov_speaknow_status_view,
                R.id.speak_status_information, TextView.class, R.id.adjust_moto, ImageView.class);
        // RelativeLayout.LayoutParams means the status text sits directly inside a RelativeLayout.
        assertTrue(status.findViewById(R.id.speak_status_information).getLayoutParams()
                instanceof RelativeLayout.LayoutParams);
        check(R.layout.aov_notifications_view, R.id.notification_common_frame, LinearLayout.class,
                R.id.notification_detail_frame, LinearLayout.class, R.id.notification_touchview, ImageView.class,
                R.id.notification_common_time, TextView.class, R.id.picture_frame, RelativeLayout.class,
                R.id.notification_title, TextView.class, R.id.notification_content, TextView.class,
                R.id.notification_when, TextView.class, R.id.notification_picture, ImageView.class);
        check(R.layout.aov_call_action_multi_contacts_view, R.id.call_contacts_list, ListView.class,
                R.id.show_framelayout, FrameLayout.class, R.id.show_all_matches, TextView.class);
        check(R.layout.contact_view_item, R.id.contact_icon, ImageView.class, R.id.contact_call_icon,
                ImageView.class, R.id.call_item_name, TextView.class, R.id.call_item_number, TextView.class);
        check(R.layout.contact_list_view, R.id.aov_full_contact_list_framelayout, ViewGroup.class);
        check(R.layout.notifdialog_unlock, R.id.option_prompt, TextView.class, R.id.message, TextView.class);
        check(R.layout.notifdialog_toast, R.id.message, TextView.class);
        check(R.layout.voice_tips, R.id.list, ListView.class);
        assertTrue(check(R.layout.voice_tips_item) instanceof TextView);
    }

    @Test
    public void talkToMeAndConversationLayouts() {
        // The ids shared by the talk-to-me and conversation layouts; the array is passed straight
        // in as the varargs.
        Object[] ttm = {R.id.secondary_text, TextView.class, R.id.name, TextView.class,
                R.id.cancel_button, Button.class, R.id.call_contacts_list, ListView.class,
                R.id.mic_frame, ViewGroup.class};
        check(R.layout.aov_ttm, ttm);
        // The same layout again, for ids only the talk-to-me screen looks up.
        check(R.layout.aov_ttm, R.id.contact_photo, ImageView.class, R.id.message_text, TextView.class);
        // The progress-circle ids that both conversation layouts hold in addition to the shared
        // set.
        Object[] vine = {R.id.progress, ProgressBar.class, R.id.progress_cancel, ImageView.class,
                R.id.progress_circle, ImageView.class, R.id.progress_frame, View.class};
        check(R.layout.aov_vine_view, ttm);
        check(R.layout.aov_vine_view, vine);
        check(R.layout.aov_vine_view, R.id.fl_contact_layout, View.class);
        check(R.layout.aov_vine_contact_list_view, ttm);
        check(R.layout.aov_vine_contact_list_view, vine);
        check(R.layout.aov_vine_contact_list_view, R.id.rl_contact_layout, View.class,
                R.id.mic_progress_prompts, View.class);
        check(R.layout.record_indicator_view, R.id.voiceicon, ImageView.class, R.id.mic_shadow,
                ImageView.class, R.id.mic_reactive, ImageView.class, R.id.mic_outline, ImageView.class,
                R.id.mic_frame, View.class);
        check(R.layout.ttm_answer_ignore, R.id.call_answer_ignore, TextView.class);
        // With no pairs this only checks that the layout inflates.
        check(R.layout.ttm_focus_stealer);
    }

    @Test
    public void setupAndTrainingLayouts() {
        check(R.layout.aov_bt_notification_screen, R.id.btn_ok, TextView.class);
        check(R.layout.welcome_introduce, R.id.confirm, View.class, R.id.cancel, View.class);
        check(R.layout.aov_welcome, R.id.play_sample, TextView.class, R.id.confirm, TextView.class,
                R.id.cancel, TextView.class, R.id.welcome_body_layout, ViewGroup.class);
        check(R.layout.welcome_message, R.id.text_body_title, TextView.class, R.id.text_body_desc,
                TextView.class, R.id.help_balloon_text_row1, TextView.class, R.id.help_balloon_text_row2,
                TextView.class, R.id.iv_phone_blank, ImageView.class, R.id.rl_balloon, RelativeLayout.class);
        check(R.layout.aov_sample, R.id.sample_body_layout, ViewGroup.class, R.id.confirm, TextView.class);
        check(R.layout.aov_sample_card, R.id.sample_card_title, TextView.class, R.id.sample_card_trigger,
                TextView.class, R.id.sample_card_command, TextView.class, R.id.iv_phone_blank, ImageView.class,
                R.id.iv_sample_image, ImageView.class, R.id.ll_sample_response_content, LinearLayout.class);
        check(R.layout.aov_whats_new, R.id.whats_new_body_layout, ViewGroup.class);
        check(R.layout.gn_reminder, R.id.domoreText, TextView.class);
        check(R.layout.beta_mode_confirm);
        check(R.layout.beta_mode_exit);
        check(R.layout.training_trigger_recording_new, R.id.training_recording_record, TextView.class,
                R.id.training_recording_retry, TextView.class, R.id.training_recording_quit, TextView.class,
                R.id.tv_improve_phrase_strength, TextView.class, R.id.recording_information, TextView.class,
                R.id.recording_prompt, TextView.class, R.id.quiet_prompt, TextView.class,
                R.id.noisy_prompt, TextView.class, R.id.loud_prompt, TextView.class,
                R.id.ll_strength_meter, LinearLayout.class, R.id.ll_recording_icons, LinearLayout.class,
                R.id.iv_strength_meter, ImageView.class, R.id.training_illustration, ImageView.class,
                R.id.recording_1_icon, ImageView.class, R.id.recording_2_icon, ImageView.class,
                R.id.recording_3_icon, ImageView.class, R.id.recording_4_icon, ImageView.class,
                R.id.recording_1_icon_layout, View.class, R.id.recording_2_icon_layout, View.class,
                R.id.recording_3_icon_layout, View.class, R.id.recording_4_icon_layout, View.class,
                R.id.training_mic_shadow, ImageView.class, R.id.training_mic_reactive, ImageView.class,
                R.id.training_levels_guideline, ImageView.class, R.id.training_voiceicon, ImageView.class,
                R.id.training_progress, ProgressBar.class, R.id.quiet_noisy_loud_layout, View.class,
                R.id.training_mic_frame, View.class);
    }

    @Test
    public void findLayoutHoldsTheVideoAndTheMicFragment() {
        // A plain activity that has been set up provides the FragmentManager the layout's fragment
        // tag is instantiated through.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.find_view);
        assertTrue(activity.findViewById(R.id.found_prompt) instanceof TextView);
        assertTrue(activity.findViewById(R.id.media_view) instanceof MediaView);
        // The fragment is found by the id given to it in the layout, through the framework
        // fragment manager.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.aov_found_mic_fragment)
                instanceof AOVMicFragment);
    }
}
