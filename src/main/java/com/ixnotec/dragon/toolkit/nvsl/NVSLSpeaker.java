package com.ixnotec.dragon.toolkit.nvsl;

import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.util.JSONCompliant;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;
import com.ixnotec.dragon.toolkit.util.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The NVSLSpeaker class is a wrapper of a speaker ID used for speaker adaptation and identification.<br/>
 * Every speaker contains a list of {@link NVSLVoiceprint} objects. <br/>
 */
public class NVSLSpeaker implements JSONCompliant {
	/**
	 * Holds the speaker id given at construction; the constructor rejects it through
	 * Preconditions.checkArgument before any voiceprint can be added.
	 */
	private final String speakerId;
	/**
	 * Keeps insertion order. createVoiceprint keeps voice tags unique, but createFromJSON adds
	 * entries exactly as the JSON lists them.
	 */
	private final List voiceprints;

	/**
	 * construct a speaker associated with the <code>speakerId</code> string<br/>
	 * 
	 * @param speakerId
	 *            speaker's id <br/>
	 */
	NVSLSpeaker(String speakerId) {
		Preconditions.checkArgument("speakerId", speakerId);
		this.speakerId = speakerId;
		this.voiceprints = new ArrayList();
	}

	/**
	 * Getter for speaker's Id string
	 * 
	 * @return the speakerid string
	 */
	public String getSpeakerId() {
		return speakerId;
	}

	/**
	 * Create a new voiceprint associated with this speaker, <br/>
	 * if a voiceprint with the same voicetag already exist, then return the existing one.<br/>
	 * 
	 * @param vpTag
	 *            the voiceprint's voice tag
	 * @return the newly created voiceprint or the existing one if the same voicetag already exist.
	 */
	public NVSLVoiceprint createVoiceprint(String vpTag) {
		Preconditions.checkArgument("vpTag", vpTag);
		// Reusing an existing entry means repeated calls with the same tag return the same object
		// and never grow the list.
		NVSLVoiceprint voiceprint = getVoiceprint(vpTag);
		if (voiceprint == null) {
			voiceprint = new NVSLVoiceprint(speakerId, vpTag);
			voiceprints.add(voiceprint);
		}
		return voiceprint;
	}

	/**
	 * Find a voiceprint associated with this speaker based on the voiceprint's tag
	 * 
	 * @param vpTag
	 *            the voiceTag of the voiceprint to be found
	 * @return the voiceprint associated with this speaker based on the input <code>vpTag</code>. Return
	 *         <code>null</code> if none.
	 */
	public NVSLVoiceprint getVoiceprint(String vpTag) {
		Preconditions.checkArgument("vpTag", vpTag);
		if ((voiceprints.size() == 0))
			return null;
		for (Iterator i = voiceprints.iterator(); i.hasNext();) {
			NVSLVoiceprint vp = (NVSLVoiceprint) i.next();
			// The match is case-sensitive, and when several entries share a tag, the first one in
			// list order is returned.
			if (vp.getVoiceTag().equals(vpTag)) {
				return vp;
			}
			continue;
		}
		return null;
	}

	/**
	 * Remove a voiceprint object from this speaker
	 * 
	 * @param fileMgr
	 * @param vpTag
	 *            the voice tag which identifies the voiceprint to be removed
	 * @return true if successfully removed, or false if not
	 */
	public boolean removeVoiceprint(FileManager fileMgr, String vpTag) {
		if ((voiceprints.size() == 0))
			return false;
		boolean ret = false;
		NVSLVoiceprint vp = getVoiceprint(vpTag);
		if (vp != null) {
			// Files are deleted before the entry leaves the list. Audio segment deletions are only
			// queued, so they may finish after this method returns.
			vp.deleteAudioSegFiles(fileMgr);
			vp.deleteVoiceprintFile(fileMgr);
			ret = voiceprints.remove(vp);
		}
		return ret;
	}

	/**
	 * This method clears up the voiceprints list, removing every voiceprint together with its voiceprint file and
	 * audio segment files.
	 * 
	 * @param fileMgr
	 */
	public void removeAllVoiceprints(FileManager fileMgr) {
		// Each pass removes the entry at index 0 by its tag, so the loop shrinks the list by one
		// per pass until it is empty.
		while (voiceprints.size() > 0)
			removeVoiceprint(fileMgr, ((NVSLVoiceprint) voiceprints.get(0)).getVoiceTag());
	}

	/**
	 * getVoiceprints
	 * 
	 * @return the list of voiceprint objects associated to this speaker.
	 */
	public List getVoiceprints() {
		// This returns the live list, not a copy, so changes made by the caller change this
		// speaker.
		return voiceprints;
	}

	/**
	 * hashCode of the speaker object
	 * 
	 * @return the hashCode of the speaker object
	 */
	@Override
	public final int hashCode() {
		// The hash covers the voiceprint list contents, so it changes whenever voiceprints are
		// added or removed. Do not mutate a speaker while it is a hash key.
		return 31 * (31 + (speakerId != null ? speakerId.hashCode() : 0))
				+ (voiceprints != null ? voiceprints.hashCode() : 0);
	}

	/**
	 * Determine if the <code>speaker</code> object is equal to this one.
	 * 
	 * @param obj
	 * @return true if equal, or false otherwise
	 */
	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof NVSLSpeaker))
			return false;
		NVSLSpeaker other = (NVSLSpeaker) obj;
		if (speakerId == null) {
			if (other.speakerId != null)
				return false;
		} else if (!speakerId.equals(other.speakerId))
			return false;
		if (voiceprints == null) {
			if (other.voiceprints != null)
				return false;
		} else if (!voiceprints.equals(other.voiceprints))
			return false;
		return true;
	}

	/**
	 * override the default implementation.
	 * 
	 * @see com.ixnotec.dragon.toolkit.util.JSONCompliant#toJSON()
	 */
	@Override
	public JSONObject toJSON() {
		JsonObjectBuilder builder = new JsonObjectBuilder();
		builder.add("speakerid", speakerId);
		JSONArray voiceprintgArray = new JSONArray();
		// The loop body is empty; the update clause appends each voiceprint's JSON in list order.
		for (Iterator i = voiceprints.iterator(); i.hasNext(); voiceprintgArray.put(((NVSLVoiceprint) i.next())
				.toJSON()))
			;
		builder.add("voiceprints", voiceprintgArray);
		return builder;
	}

	/**
	 * constructs a speaker object based on <code>json</code>
	 * 
	 * @param json
	 * @return NVSLSpeaker
	 * @throws JSONException
	 */
	public static NVSLSpeaker createFromJSON(JSONObject json) throws JSONException {
		String speakerId = json.getString("speakerid");
		NVSLSpeaker speaker = new NVSLSpeaker(speakerId);
		JSONArray voiceprintgArray = json.getJSONArray("voiceprints");
		int i = 0;
		for (int c = voiceprintgArray.length(); i < c; i++) {
			NVSLVoiceprint voiceprint = NVSLVoiceprint.createFromJSON(voiceprintgArray.getJSONObject(i));
			// Entries are added straight to the list, bypassing createVoiceprint's tag lookup.
			speaker.voiceprints.add(voiceprint);
		}

		return speaker;
	}
}
