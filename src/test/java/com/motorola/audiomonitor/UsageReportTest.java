/*
 * Boots with a trained phrase and always-on voice, then checks that the daily alarm is set one day
 * after the last_usage_report preference and repeats every 24 hours. After one trigger is taken,
 * firing that alarm must send at least two check-in reports, whose DAILY_STATS and DAILY_SETTINGS
 * fields carry the day's counts and settings, and the stored trigger counter must go back to zero.
 * published finds a report by type among those sent after a given count.
 */
package com.motorola.audiomonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;

import com.motorola.audiomonitor.utils.AovUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.Map;

import report.CheckInReport;

/**
 * The daily usage alarm set at start reports the day's counters and settings through the
 * platform's check-in (stand-in), and the counters start again from zero.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageReportTest {

    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        phone.trainedPhrase("hello phone").alwaysOnVoice(true).boot();
    }

    @After
    public void tearDown() {
        phone.shutdown();
    }

    @Test
    public void dailyAlarmReportsTheDaysTriggersAndSettings() {
        // listening() waits until the monitor listens; its recognizer is the session whose state
        // the test watches.
        RecogController session = (RecogController) phone.listening().recognizer;
        // Read before the alarm fires; the alarm must fall exactly 86400000 ms (24 hours) after
        // it.
        long firstRun = AovUtils.getLongPref(phone.app, "last_usage_report", 0L);
        ShadowAlarmManager alarms = shadowOf(phone.app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm daily = alarms.peekNextScheduledAlarm();
        assertNotNull(daily);
        assertEquals(firstRun + 86400000L, daily.triggerAtTime);
        assertEquals(86400000L, daily.interval);

        phone.say("hello phone");
        phone.waitUntil("trigger taken", () -> session.state != RecogState.PHRASE_DETECT);

        // Counting reports already sent means only those caused by this alarm are inspected.
        int sent = CheckInReport.sent().size();
        alarms.fireAlarm(daily);
        // Two reports are awaited because both DAILY_STATS and DAILY_SETTINGS are expected.
        phone.waitUntil("reported", () -> CheckInReport.sent().size() >= sent + 2);
        Map<String, String> stats = published("DAILY_STATS", sent);
        assertEquals("1", stats.get("triggers"));
        assertEquals("1", stats.get("dsp_triggers"));
        assertEquals("0", stats.get("num_errors"));
        Map<String, String> settings = published("DAILY_SETTINGS", sent);
        assertEquals("true", settings.get("monitor_status"));
        assertEquals("1", settings.get("service_state"));
        // Only "not earlier" is checked, since the report may move the stored time forward.
        assertTrue(AovUtils.getLongPref(phone.app, "last_usage_report", 0L) >= firstRun);

        // Reported counters start again from zero.
        assertEquals(0, AovUtils.getLongPref(phone.app, "stats_triggers", -1L));
    }

    /** The fields of the first report of that type sent after the first n. */
    private static Map<String, String> published(String type, int n) {
        // Skips the first n reports, returns the first segment's fields of the first matching
        // type, and fails the test if none matches.
        List<CheckInReport> sent = CheckInReport.sent();
        for (CheckInReport report : sent.subList(n, sent.size())) {
            if (report.getType().equals(type)) {
                return report.getSegments().get(0).getValues();
            }
        }
        throw new AssertionError("no " + type + " report");
    }
}
