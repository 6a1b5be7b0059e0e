/*
 * Drives the help flow through the simulated phone. The trigger plus "help" must start the
 * VoiceTips activity, which the test then builds from that same intent with Robolectric. It reads
 * each row of the activity's list as plain text, checks that three suggested commands appear with
 * no raw markup, then presses Done. Afterwards it waits for the phone to listen again and checks
 * that no further activity was started.
 */
package app.voice.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.audiomonitor.Phone;
import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.uis.VoiceTips;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Help: "help" said after the trigger opens the voice tips, which list the suggested
 * commands as text; Done closes them.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpCommandTest {

    private Phone phone;

    @Before
    public void setUp() throws IOException {
        phone = new Phone();
        phone.trainedPhrase("hello phone").alwaysOnVoice(true).boot().listening();
    }

    @After
    public void tearDown() {
        phone.shutdown();
    }

    @Test
    public void helpListsTheSuggestedCommands() {
        phone.say("hello phone", "help");
        Intent[] started = new Intent[1];
        // Each poll takes one started activity off the queue, so any other activity started first
        // is skipped. The one-slot array lets the lambda keep the intent it matched.
        phone.waitUntil("voice tips opened", () -> (started[0] = shadowOf(phone.app).getNextStartedActivity()) != null
                && VoiceTips.class.getName().equals(started[0].getComponent().getClassName()));

        VoiceTips tips = Robolectric.buildActivity(VoiceTips.class, started[0]).setup().get();
        ListAdapter list = ((ListView) tips.findViewById(R.id.list)).getAdapter();
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built without a convertView or parent and is expected to be a TextView.
            shown.add(((TextView) list.getView(i, null, null)).getText().toString());
        }
        // The tips are shown as text, their markup rendered.
        assertTrue(shown.toString(), shown.contains("Call and a name or a number"));
        assertTrue(shown.toString(), shown.contains("Find my phone"));
        assertTrue(shown.toString(), shown.contains("What can I say"));
        // Any literal bold tag in the joined list would mean the markup was shown as text.
        assertFalse(shown.toString().contains("<b>"));

        tips.onClickDone(null);
        assertTrue(tips.isFinishing());
        phone.listening();
        // After Done, nothing else has been started.
        assertEquals(null, shadowOf(phone.app).getNextStartedActivity());
    }
}
