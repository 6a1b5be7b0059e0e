/*
 * Tests Stats counters and DailySettings through the reports they publish, read back from
 * CheckInReport.sent(). Stats counts only stats it knows and only while enabled. report publishes
 * a DAILY_STATS report and then zeroes the counters. DailySettings publishes DAILY_SETTINGS only
 * after a known key changes. setUp re-enables Stats before each test because the flag is static
 * and a test switches it off.
 */
package report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StatsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Stats.setEnabled(true);
    }

    /** The fields of the last report of this type that was published. */
    private static Map<String, String> lastPublished(String type) {
        // Walks from the newest report back, so the latest report of the type wins. Its fields are
        // those of the first segment.
        List<CheckInReport> sent = CheckInReport.sent();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).getType().equals(type)) {
                return sent.get(i).getSegments().get(0).getValues();
            }
        }
        throw new AssertionError("no " + type + " report published");
    }

    @Test
    public void countsOnlyKnownStatsWhileEnabled() {
        // Both calls count, so 1 + 2 gives the "3" checked below.
        assertTrue(Stats.increment(context, "num_call"));
        assertTrue(Stats.incrementBy(context, "num_call", 2));
        // An unknown stat returns false and never appears in the report.
        assertFalse(Stats.increment(context, "num_launchintent"));
        Stats.setEnabled(false);
        assertFalse(Stats.increment(context, "num_call"));
        Stats.setEnabled(true);

        Stats.report(context);

        Map<String, String> stats = lastPublished("DAILY_STATS");
        assertEquals("3", stats.get("num_call"));
        // A known stat that was never counted is still published, as "0".
        assertEquals("0", stats.get("num_help"));
        assertFalse(stats.containsKey("num_launchintent"));
    }

    @Test
    public void reportResetsTheCounters() {
        Stats.increment(context, "num_help");
        Stats.report(context);
        assertEquals("1", lastPublished("DAILY_STATS").get("num_help"));

        Stats.report(context);
        // The second report sees the counter that the first report zeroed.
        assertEquals("0", lastPublished("DAILY_STATS").get("num_help"));
    }

    @Test
    public void settingsAreReportedOnlyAfterAChange() {
        int before = CheckInReport.sent().size();
        DailySettings settings = new DailySettings();
        // An unknown key is no change, so report publishes nothing and the count of sent reports
        // stays the same.
        settings.set("unknown_key", "x").report(context);
        assertEquals(before, CheckInReport.sent().size());

        settings.set("vpin", true).report(context);
        Map<String, String> values = lastPublished("DAILY_SETTINGS");
        assertEquals("true", values.get("vpin"));
        // opt_out was never set and is published as the string "null".
        assertEquals("null", values.get("opt_out"));
        assertFalse(values.containsKey("unknown_key"));

        settings.report(context);
        // Nothing changed since the last report, so only the one report was sent.
        assertEquals(before + 1, CheckInReport.sent().size());
    }
}
