/*
 * Checks properties of the resources that code relies on beyond their names, with the plain
 * Application configured so the app's own application class does not run. Colours are read both as
 * ints and as text and must agree; two format strings wrap colour text in font tags that must
 * yield the right number of colour spans; highlighted texts must contain their tokens; three
 * labels must hold exact values; index-aligned arrays must match in length, and indexed arrays
 * must reach minimum sizes. The last test opens the find_me video by its literal resource number.
 */
package com.motorola.audiomonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** What the code assumes of its resources beyond their names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {

    /**
     * Built per test instance from the application Robolectric provides.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();

    /**
     * Takes a string-array resource id and returns its element count.
     */
    private int length(int array) {
        return res.getStringArray(array).length;
    }

    @Test
    public void coloursReadAsTextParse() {
        for (int c : new int[] {R.color.body_text_color, R.color.moto_white_transparent,
                R.color.call_highlight_blue, R.color.Active_Button, R.color.UDTHighlightColor}) {
            // getString on a colour resource gives its textual form; parsing it must give the same
            // int the resources return, so code that reads colours as text sees the same colour.
            assertEquals(res.getColor(c), Color.parseColor(app.getString(c)));
        }
        // these two go into HTML font tags
        Spanned cancel = Html.fromHtml(app.getString(R.string.ui_cancel,
                app.getString(R.color.cancel_button_text_color)));
        Spanned answer = Html.fromHtml(app.getString(R.string.prompt_incoming_call_say_answer_or_ignore,
                app.getString(R.color.incoming_call_bg_color), app.getString(R.color.incoming_call_bg_color)));
        // One colour argument gives one span; the answer prompt takes the same colour twice and
        // must give two spans.
        assertEquals(1, cancel.getSpans(0, cancel.length(), ForegroundColorSpan.class).length);
        assertEquals(2, answer.getSpans(0, answer.length(), ForegroundColorSpan.class).length);
    }

    @Test
    public void highlightedTextsHoldTheirTokens() {
        // Each pair is {text, token}: the text resource must contain the token resource's string.
        int[][] pairs = {{R.string.say_call_to_confirm, R.string.call_word},
                {R.string.speak_yes_text, R.string.dialog_yes}, {R.string.dialog_no, R.string.dialog_no},
                {R.string.cancel_to_stop, R.string.highlight_cancel}, {R.string.cancel_to_stop, R.string.highlight_call},
                {R.string.cancel_to_stop2, R.string.highlight_cancel},
                {R.string.do_more_locked_long, R.string.do_more_highlight1},
                {R.string.do_more_locked_long, R.string.do_more_highlight2},
                {R.string.training_initial_text_default, R.string.hello_moto},
                {R.string.training_initial_text_custom, R.string.hello_moto},
                {R.string.training_say_hello_moto, R.string.hello_moto},
                {R.string.training_second_hello_moto, R.string.hello_moto},
                {R.string.training_third_hello_moto, R.string.hello_moto},
                {R.string.training_final_hello_moto, R.string.hello_moto}};
        for (int[] p : pairs) {
            // The failure message is the text's entry name, so a failing pair can be identified.
            assertTrue(res.getResourceEntryName(p[0]), app.getString(p[0]).contains(app.getString(p[1])));
        }
        // the app conversations are told apart by comparing the action with its grammar label
        assertEquals("wa_app_send", app.getString(R.string.whatsapp_send_label));
        assertEquals("yt_play", app.getString(R.string.youtube_play_label));
        assertEquals("fb_status", app.getString(R.string.facebook_status_label));
    }

    @Test
    public void pairedAndIndexedArraysHaveTheirLengths() {
        // These groups are read by shared index: entry i of one array goes with entry i of its
        // partners, so their lengths must match.
        assertEquals(length(R.array.digital_call_ext_string), length(R.array.digital_call_ext_numeric));
        assertEquals(length(R.array.digital_call_ext_string), length(R.array.digital_call_ext_regexp));
        assertEquals(length(R.array.commands_launch_intent), length(R.array.commands_launch_intent_action));
        assertEquals(length(R.array.commands_launch_intent), length(R.array.commands_launch_intent_permission));
        assertEquals(length(R.array.commands_find_intent), length(R.array.commands_find_intent_action));
        assertEquals(length(R.array.emoji_raw), length(R.array.emoji_converted));
        assertEquals(length(R.array.nuance_tts_original_string), length(R.array.nuance_tts_replacement_string));
        // Only "at least as long" is required here, not equal length.
        assertTrue(length(R.array.standard_package_name_list) >= length(R.array.no_standard_package_name_list));
        assertEquals(length(R.array.command_entries), length(R.array.command_entry_values));
        assertEquals(length(R.array.gender_entries), length(R.array.gender_entry_values));
        assertEquals(length(R.array.environment_entries), length(R.array.environment_entry_values));
        assertEquals(length(R.array.native_entries), length(R.array.native_entry_values));
        // enrollment error codes run to 36, noise levels to 2; the meter image index pins at 22
        assertTrue(length(R.array.training_errors) >= 37 && length(R.array.udt_training_errors) >= 37);
        // Levels 0 through 2 need three entries.
        assertTrue(length(R.array.noise_errors) >= 3);
        // Read as a typed array because its entries are image references; more than 22 keeps index
        // 22 valid.
        assertTrue(res.obtainTypedArray(R.array.sound_meter_images).length() > 22);
        assertTrue(length(R.array.commands_incoming_call) >= 2);
        // Each sample-resource array needs at least four entries.
        for (int a : new int[] {R.array.whatsup_sample_resources, R.array.navigation_sample_resources,
                R.array.call_sample_resources, R.array.search_sample_resources}) {
            assertTrue(length(a) >= 4);
        }
    }

    @Test
    public void findVideoKeepsTheNumberFindActivityPlays() throws Exception {
        // Pins the generated id to this literal, because the stream below opens the video by
        // number and would break if ids shifted.
        assertEquals(2131099657, R.raw.find_me);
        InputStream in = app.getContentResolver().openInputStream(
                Uri.parse("android.resource://" + app.getPackageName() + "/2131099657"));
        // A non-negative read proves the resource has at least one byte.
        assertTrue(in.read() >= 0);
        in.close();
    }
}
