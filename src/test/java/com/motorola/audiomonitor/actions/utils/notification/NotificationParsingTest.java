/*
 * Feeds hand-built ParsedNotificationInfo records to ParserRegistry and GenericFormatter, with
 * four packages installed under set labels. The tests cover how groupBySender folds and drops
 * entries, how a merged entry is spoken without its text, and how a secure, locked keyguard hides
 * the message text when reading notifications is off. They also cover how SMS and Hangouts inboxes
 * are read, and how a voicemail title sends a record to its own parser. tearDown restores the
 * static readNotificationEnabled flag, which one test clears.
 */
package com.motorola.audiomonitor.actions.utils.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.motorola.audiomonitor.AppConfig;
import com.motorola.audiomonitor.actions.utils.NotificationItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NotificationParsingTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ParserRegistry registry;

    @Before
    public void setUp() {
        // The labels "Chat" and "chat" differ only in case; the grouping test shows the two
        // packages merged as one sender.
        install("com.example.chat", "Chat");
        install("com.example.chat.lite", "chat");
        install("com.example.news", "News");
        install("com.android.mms", "Messaging");
        registry = new ParserRegistry(context);
    }

    @After
    public void tearDown() {
        AppConfig.readNotificationEnabled = true;
    }

    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private static ParsedNotificationInfo info(String packageName, String title, String text) {
        ParsedNotificationInfo info = new ParsedNotificationInfo();
        info.packageName = packageName;
        info.title = title;
        info.text = text;
        // A fixed time, which the Hangouts line reads back and the voicemail item must carry.
        info.time = "10:15 AM";
        return info;
    }

    private static String spoken(NotificationItem item) {
        // The first name is the opening line the item speaks.
        return (String) item.names.get(0);
    }

    @Test
    public void unknownAppsWithOneNameMergeIntoTheirLastEntry() {
        ParsedNotificationInfo chat1 = info("com.example.chat", "Ann", "hi");
        ParsedNotificationInfo chat2 = info("com.example.chat.lite", "Bob", "yo");
        ParsedNotificationInfo news = info("com.example.news", "Today", "headline");
        ParsedNotificationInfo system = info("android", "USB", "connected");
        ParsedNotificationInfo sms = info("com.android.mms", "Cid", "call me");
        List list = new ArrayList(Arrays.asList(chat1, system, chat2, news, sms));

        // Trace: chat1 and chat2 share the label Chat and fold into chat2, the later entry. The
        // "android" entry is dropped. News and sms stay, giving [chat2, news, sms] in input order.
        List grouped = new GenericFormatter(context).groupBySender(registry, list, 10);
        assertEquals(Arrays.asList(chat2, news, sms), grouped);
        assertTrue(chat2.isMerged);
        assertFalse(news.isMerged);

        // With a limit of 2, the three distinct senders news, sms and chat1 come back as only two
        // entries.
        assertEquals(2, new GenericFormatter(context).groupBySender(registry,
                new ArrayList(Arrays.asList(news, sms, chat1)), 2).size());
    }

    @Test
    public void mergedEntriesAreSummarizedWithoutTheirText() {
        ParsedNotificationInfo single = info("com.example.news", "Today", "headline");
        ParsedNotificationInfo merged = info("com.example.chat", "Bob", "yo");
        // Set by hand, so only parse's handling of a merged entry is tested here.
        merged.isMerged = true;

        String singleLine = spoken(registry.parse(single.packageName, single));
        String mergedLine = spoken(registry.parse(merged.packageName, merged));
        // An entry on its own speaks its app label and its text.
        assertTrue(singleLine.contains("News") && singleLine.contains("headline"));
        assertTrue(mergedLine.contains("Chat"));
        // A merged entry names the app but leaves out the text.
        assertFalse(mergedLine.contains("yo"));
    }

    @Test
    public void aSecureLockHidesTheMessageText() {
        // Reading notifications is switched off, so the secure lock decides what is spoken;
        // tearDown switches it back on.
        AppConfig.readNotificationEnabled = false;
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(keyguard).setKeyguardLocked(true);
        ParsedNotificationInfo news = info("com.example.news", "Today", "headline");

        String line = spoken(registry.parse(news.packageName, news));
        assertTrue(line.contains("News"));
        assertFalse(line.contains("headline"));

        ParsedNotificationInfo sms = info("com.android.mms", "2 new messages", "Bob: see you soon");
        sms.inboxLines = new ArrayList(Arrays.asList("Ann: call me", "Bob: see you soon"));
        // The SMS inbox lines are hidden as well.
        assertFalse(spoken(registry.parse(sms.packageName, sms)).contains("soon"));
    }

    @Test
    public void plainSmsInboxLinesAreReadOneByOne() {
        ParsedNotificationInfo sms = info("com.android.mms", "2 new messages", "Bob: see you soon");
        sms.inboxLines = new ArrayList(Arrays.asList("Ann: call me", "Bob: see you soon"));
        // Without the lock, a header line comes first and then each inbox line as its own spoken
        // entry.
        assertEquals(Arrays.asList("New messages.", "Ann: call me", "Bob: see you soon"),
                registry.parse(sms.packageName, sms).names);
    }

    @Test
    public void aHangoutsInboxWithoutLinesIsReadAsOneChat() {
        ParsedNotificationInfo chat = info("com.google.android.talk", "Ann", "hi");
        // An empty inbox list, not null, is still read as one chat built from the title, time and
        // text.
        chat.inboxLines = new ArrayList();
        assertEquals(Arrays.asList("Chat from Ann at 10:15 AM.", "hi"),
                registry.parse(chat.packageName, chat).names);
    }

    @Test
    public void voicemailTitlesGoToTheVoicemailParser() {
        // The package is the news app; the title alone sends the record to the voicemail parser.
        ParsedNotificationInfo voicemail = info("com.example.news", "New voicemail", "from 5551234");
        NotificationItem item = registry.parse(voicemail.packageName, voicemail);
        assertEquals("New voicemail", item.displayName);
        // The item holds the very same time string object as the record.
        assertSame(voicemail.time, item.time);
        assertFalse(spoken(item).contains("News"));
    }
}
