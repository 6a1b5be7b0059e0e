/*
 * Enrolls two speakers in a group, saves the group, reloads it, and identifies which speaker said
 * a phrase. setUp initializes the identifier and creates the group "family". Each enrollment
 * creates a speaker with a "home" voiceprint and feeds tone audio while its passphrase is queued
 * with SaidWords. runUntil clears events after every successful wait, so each later wait only sees
 * events that arrived after the previous one.
 */
package com.ixnotec.dragon.toolkit.nvsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.file.FileManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.SaidWords;

/** Enrolling speakers of a group, keeping the group, and telling who speaks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NVSLIdentifierTest {
    private final List<String> events = new ArrayList<String>();
    private NVSLIdentifier identifier;
    private NVSLGroup group;
    private NVSLResult result;

    /** 100 ms of a tone, each time it is asked. */
    private static final class Microphone extends AudioSource {
        int time;

        @Override
        public AudioType getAudioType() {
            return AudioType.PCM_16k;
        }

        void listen() {
            short[] samples = new short[1600];
            for (int i = 0; i < samples.length; i++) {
                samples[i] = (short) (3000 * Math.sin(i / 5.0));
            }
            handleNewAudio(new AudioChunk(AudioType.PCM_16k, samples, time));
            time += 100;
        }
    }

    /**
     * Every completion overwrites the group field, so a later createGroup replaces the group the
     * test works with.
     */
    private final NVSLIdentifier.GroupListener groups = new NVSLIdentifier.GroupListener() {
        public void onComplete(NVSLGroup nvslGroup, boolean success) {
            group = nvslGroup;
            events.add("group " + success);
        }
    };

    private void runUntil(String event, Microphone microphone) throws Exception {
        // A null microphone means no audio is fed, as when only a group operation is awaited.
        for (int i = 0; i < 200 && !events.contains(event); i++) {
            if (microphone != null) {
                microphone.listen();
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(events + " lacks " + event, events.contains(event));
        // Clearing here is what lets "group true" be awaited several times in a row.
        events.clear();
    }

    private void enroll(String speakerId, String words) throws Exception {
        NVSLVoiceprint voiceprint = group.createSpeaker(speakerId).createVoiceprint("home");
        SaidWords.say(words);
        // Each enrollment gets its own microphone, so its timestamps start again at 0.
        Microphone microphone = new Microphone();
        identifier.startEnrollment(microphone, voiceprint, null, new NVSLIdentifier.EnrollmentListener() {
            public void onComplete(NVSLVoiceprint print) {
                events.add("enrolled " + print.getSpeakerId());
            }

            public void onError(NVSLVoiceprint print) {
                events.add("not enrolled");
            }
        });
        // An enrollment error records "not enrolled", which makes this wait fail after 200 rounds.
        runUntil("enrolled " + speakerId, microphone);
    }

    @Before
    public void setUp() throws Exception {
        identifier = NVSLIdentifier.createNVSLIdentifier(new FileManager(RuntimeEnvironment.getApplication(), "nvsl"));
        identifier.initialize(new NVSLConfig("speakers", false, false));
        identifier.createGroup("family", groups);
        runUntil("group true", null);
    }

    @After
    public void tearDown() {
        identifier.release();
        SaidWords.clear();
    }

    @Test
    public void enrolledSpeakersAreKeptInTheirGroupAndIdentifiedByTheirPassphrase() throws Exception {
        Microphone microphone = new Microphone();
        enroll("ann", "my voice is my password");
        enroll("bob", "open sesame please");
        // The group is saved and then created again under the same name; the reloaded group must
        // still hold both speakers.
        identifier.saveGroup(group, groups);
        runUntil("group true", null);
        identifier.createGroup("family", groups);
        runUntil("group true", null);
        assertEquals(2, group.getSpeakers().size());
        // One enrollment leaves exactly one audio segment file in bob's voiceprint.
        assertTrue(group.getSpeaker("bob").getVoiceprint("home").getNumOfAudioSegFiles() == 1);

        SaidWords.say("open sesame please");
        identifier.startIdentification(microphone, group, null, new NVSLIdentifier.ResultListener() {
            public void onResult(NVSLResult nvslResult) {
                result = nvslResult;
                events.add("identified");
            }

            public void onError() {
                events.add("not identified");
            }
        });
        runUntil("identified", microphone);

        // Identification ranks bob, whose passphrase was said, first with a mapped score of 100,
        // and ann second.
        assertEquals("bob", result.getIdentEntries().get(0).voiceId);
        assertEquals(100, result.getIdentEntries().get(0).mappedScore);
        assertEquals("ann", result.getIdentEntries().get(1).voiceId);
    }
}
