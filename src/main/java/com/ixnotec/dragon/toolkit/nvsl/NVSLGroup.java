/*
 * Keeps a named, ordered list of speakers and converts it to and from JSON under the keys
 * "groupid" and "speakers". createSpeaker adds a speaker only when getSpeaker finds none with that
 * id, so ids stay unique for speakers added through it.
 */
package com.ixnotec.dragon.toolkit.nvsl;

import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.util.JSONCompliant;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;
import com.ixnotec.dragon.toolkit.util.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named group of speakers, saved as JSON in the file groupId + ".grp".
 */
public class NVSLGroup implements JSONCompliant {
    private final String groupId;
    private final List<NVSLSpeaker> speakers = new ArrayList<NVSLSpeaker>();

    NVSLGroup(String groupId) {
        Preconditions.checkArgument("groupId", groupId);
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    /** The speaker of that id, made and added if the group has none. */
    public NVSLSpeaker createSpeaker(String speakerId) {
        // A second call with the same id returns the existing speaker, together with its
        // voiceprints, rather than a fresh one.
        NVSLSpeaker speaker = getSpeaker(speakerId);
        if (speaker == null) {
            speaker = new NVSLSpeaker(speakerId);
            speakers.add(speaker);
        }
        return speaker;
    }

    public NVSLSpeaker getSpeaker(String speakerId) {
        for (NVSLSpeaker speaker : speakers) {
            // The match is linear, exact and case-sensitive. The first match is returned, which
            // matters only if createFromJSON loaded repeated ids.
            if (speaker.getSpeakerId().equals(speakerId)) {
                return speaker;
            }
        }
        return null;
    }

    /** The live list of speakers. */
    public List getSpeakers() {
        return speakers;
    }

    /** Removes every speaker and deletes their voiceprint and audio files. */
    public void removeAllSpeakers(FileManager fileManager) {
        for (NVSLSpeaker speaker : speakers) {
            speaker.removeAllVoiceprints(fileManager);
        }
        // The list is cleared only after every speaker's files have been removed, so if any
        // removal throws, the list still holds all of its speakers.
        speakers.clear();
    }

    final String getFileName() {
        return groupId + ".grp";
    }

    @Override
    public JSONObject toJSON() {
        JsonObjectBuilder json = new JsonObjectBuilder();
        json.add("groupid", groupId);
        JSONArray array = new JSONArray();
        for (NVSLSpeaker speaker : speakers) {
            array.put(speaker.toJSON());
        }
        json.add("speakers", array);
        return json;
    }

    public static NVSLGroup createFromJSON(JSONObject json) throws JSONException {
        NVSLGroup group = new NVSLGroup(json.getString("groupid"));
        JSONArray array = json.getJSONArray("speakers");
        // Speakers are added in array order, so a toJSON then createFromJSON round trip keeps
        // their order. A missing "groupid" or "speakers" key makes getString or getJSONArray throw
        // a JSONException.
        for (int i = 0; i < array.length(); i++) {
            group.speakers.add(NVSLSpeaker.createFromJSON(array.getJSONObject(i)));
        }
        return group;
    }
}
