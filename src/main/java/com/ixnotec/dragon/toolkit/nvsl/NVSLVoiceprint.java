package com.ixnotec.dragon.toolkit.nvsl;

import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.util.JSONCompliant;
import com.ixnotec.dragon.toolkit.util.Logger;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;
import com.ixnotec.dragon.toolkit.util.internal.SerialExecutor;
import com.ixnotec.dragon.toolkit.util.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>NVSLVoiceprint</code> enumerate the entire audio segments files which make the voiceprint. Each voiceprint
 * contains <code>getConfigSetName()</code> as it's model configuration name; and <code>getVoiceTag()</code> as the
 * voiceprint's name.<br/>
 * The <code>NVSLVoiceprint</code> object is persistable, which can be saved to JSON object
 * ({@link #toJSON()}) or constructed from JSON obect ({@link #createFromJSON(JSONObject)}).<br/>
 * This object should not be modified by external component. However, the {@link #getVoiceprintFileName()},
 * {@link #getAudioSegFile(int)} and {@link #getVoiceTag()} can be used to locate the associated voiceprint and audio
 * files.
 */
public class NVSLVoiceprint implements JSONCompliant {
	public static final int MAX_AUDIO_SEG = 30;
	private final String voiceTag;
	private final String speakerId;
	private final List audioSegFiles;
	private String voiceprintFileName;
	private String configSetName;
	private boolean complete;
	/**
	 * Audio segment file deletions are handed to this queue, in enqueue order, rather than done
	 * inline.
	 */
	private final SerialExecutor queue;
	AudioType audioType;

	/**
	 * NVSLVoiceprint constructor
	 * 
	 * @param vpTag
	 *            the voice tag
	 */
	public NVSLVoiceprint(String vpTag) {
		// Leaves the speaker id null, so generated file names get no speaker prefix.
		this(null, vpTag);
	}

	NVSLVoiceprint(String spkId, String vpTag) {
		Preconditions.checkArgument("voicetag", vpTag);
		voiceTag = vpTag;
		speakerId = spkId;
		audioSegFiles = new ArrayList();
		audioType = AudioType.UNKNOWN;
		configSetName = "";
		voiceprintFileName = "";
		queue = new SerialExecutor();
	}

	final void setConfigSetName(String confName) {
		configSetName = confName;
	}

	public String getConfigSetName() {
		return configSetName;
	}

	/**
	 * getter for the voice tag of this voiceprint.
	 * 
	 * @return the voice tag
	 */
	public String getVoiceTag() {
		return voiceTag;
	}

	/**
	 * getter for the output of spkId which is the speaker id.
	 * 
	 * @return the output of <code>spkId</code>
	 */
	public String getSpeakerId() {
		return speakerId;
	}

	/**
	 * Returns the number of audio segment files associated with this voiceprint
	 * 
	 * @return number of audio segment files associated with this voiceprint
	 */
	public int getNumOfAudioSegFiles() {
		return audioSegFiles == null ? 0 : audioSegFiles.size();
	}

	/**
	 * This method queues the deletion of every audio segment file through the FileManager and clears the list
	 * 
	 * @param fileMgr
	 */
	final void deleteAudioSegFiles(final FileManager fileMgr) {
		while (audioSegFiles.size() > 0)
			if ((audioSegFiles != null) && (audioSegFiles.size() != 0) && (audioSegFiles.size() > 0)) {
				// The name is copied into a final local because the queued task reads it after the
				// entry has been removed from the list.
				final String audioSegFileName = (String) audioSegFiles.get(0);
				queue.enqueue(new Runnable() {
					public void run() {
						// Checking existence first means a segment file already missing from disk
						// is skipped.
						if (fileMgr.exists(audioSegFileName))
							fileMgr.delete(audioSegFileName);
					}
				});
				audioSegFiles.remove(0);
			}
	}

	final void deleteVoiceprintFile(FileManager fileMgr) {
		// The voiceprint file is deleted inline, unlike segment files. The name is cleared only
		// when the file existed, so it survives a missing file.
		if ((voiceprintFileName != null) && (fileMgr.exists(voiceprintFileName))) {
			fileMgr.delete(voiceprintFileName);
			voiceprintFileName = "";
		}
	}

	/**
	 * MONTH is zero-based, hence the +1.
	 */
	final String generateAudioSegFileName() {
		Calendar calendar = Calendar.getInstance();
		String year = Integer.toString(calendar.get(Calendar.YEAR));
		String month = Integer.toString(calendar.get(Calendar.MONTH) + 1);
		String day = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
		String hour = Integer.toString(calendar.get(Calendar.HOUR_OF_DAY));
		String minute = Integer.toString(calendar.get(Calendar.MINUTE));
		String second = Integer.toString(calendar.get(Calendar.SECOND));

		String spId = speakerId == null ? "" : speakerId;

		// Fields are not zero-padded, so hour 1 with minute 11 and hour 11 with minute 1 both
		// produce "111". Two calls within the same second give the same name.
		return new String(spId + year + month + day + hour + minute + second + ".pcm");
	}

	/**
	 * Speaker "s1", tag "home" and config "cfg" give "s1_home_cfg.svm". Without a speaker id this
	 * becomes "home_cfg.svm", and with a null config name it is just "home".
	 */
	final String buildVoiceprintFileName() {
		StringBuilder fileName = new StringBuilder();
		if (speakerId != null)
			fileName.append(speakerId + "_");
		fileName.append(voiceTag);
		if (configSetName != null)
			fileName.append("_" + configSetName + ".svm");
		String ret = fileName.toString();
		return ret;
	}

	final void setVoiceprintFileName(String vpFileName) {
		voiceprintFileName = vpFileName;
	}

	final String getVoiceprintFileName() {
		return voiceprintFileName;
	}

	/**
	 * This method adds the audio segment file name to this voiceprint, logging a warning when the audio type is
	 * inconsistent with the voiceprint
	 * 
	 * @param fileName
	 * @param type
	 */
	final void addAudioSegFile(String fileName, AudioType type) {
		// A type mismatch only logs a warning; the file is still added, and the voiceprint keeps
		// its first type.
		if (!(updateAudioType(type))) {
			Logger.warn(this, "Unable to add audio segment file to voiceprint: frequency inconsistent");
		}
		audioSegFiles.add(fileName);
	}

	/**
	 * Get i-th audio segment file name in this voiceprint <br/>
	 * Return null when index out of range
	 * 
	 * @param index
	 */
	final String getAudioSegFile(int index) {
		// An out-of-range or negative index yields null instead of an exception.
		if ((audioSegFiles == null) || (audioSegFiles.size() == 0) || (index < 0) || (index >= audioSegFiles.size()))
			return null;
		else
			return (String) audioSegFiles.get(index);
	}

	final boolean isComplete() {
		return complete;
	}

	final void setComplete(boolean complete) {
		this.complete = complete;
	}

	/**
	 * The first known type fixes the voiceprint's type. A later different type returns false and
	 * leaves it unchanged.
	 */
	final boolean updateAudioType(AudioType type) {
		boolean ret = true;
		if (audioType == AudioType.UNKNOWN)
			audioType = type;
		else if (!(audioType.equals(type))) {
			Logger.warn(this, "Audio segment is inconsistent to voiceprint.");
			ret = false;
		}
		return ret;
	}

	final boolean removeAudioSegFile(final FileManager fileMgr, final String fileName) {
		boolean ret = false;
		// Only names held in this list are deleted. The list entry is removed at once, while the
		// disk deletion is queued.
		if ((audioSegFiles != null) && (audioSegFiles.size() != 0) && (audioSegFiles.contains(fileName))) {
			queue.enqueue(new Runnable() {
				public void run() {
					if (fileMgr.exists(fileName))
						fileMgr.delete(fileName);
				}
			});
			ret = audioSegFiles.remove(fileName);
		}
		return ret;
	}

	/**
	 * hashCode of the voiceprint object
	 * 
	 * @return the hashCode of the voiceprint object
	 */
	@Override
	public final int hashCode() {
		// The hash includes mutable fields such as the segment list and file name, so it changes
		// as segments are added or the file name is set.
		int result = 1;
		result = 31 * result + (voiceTag == null ? 0 : voiceTag.hashCode());
		result = 31 * result + (speakerId == null ? 0 : speakerId.hashCode());
		result = 31 * result + (configSetName == null ? 0 : configSetName.hashCode());
		result = 31 * result + (audioSegFiles == null ? 0 : audioSegFiles.hashCode());
		result = 31 * result + (voiceprintFileName == null ? 0 : voiceprintFileName.hashCode());
		result = 31 * result + (audioType != null ? audioType.hashCode() : 0);
		return result;
	}

	/**
	 * Determine if the <code>voiceprint</code> object is equal to this one.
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
		if (!(obj instanceof NVSLVoiceprint))
			return false;
		NVSLVoiceprint other = (NVSLVoiceprint) obj;
		// The complete flag and the queue are not part of equality.
		if (voiceTag == null) {
			if (other.voiceTag != null)
				return false;
		} else if (!voiceTag.equals(other.voiceTag))
			return false;
		if (speakerId == null) {
			if (other.speakerId != null)
				return false;
		} else if (!speakerId.equals(other.speakerId))
			return false;
		if (configSetName == null) {
			if (other.configSetName != null)
				return false;
		} else if (!configSetName.equals(other.configSetName))
			return false;
		if (voiceprintFileName == null) {
			if (other.voiceprintFileName != null)
				return false;
		} else if (!voiceprintFileName.equals(other.voiceprintFileName))
			return false;
		if (audioType == null) {
			if (other.audioType != null)
				return false;
		} else if (!audioType.equals(other.audioType))
			return false;
		if (audioSegFiles == null) {
			if (other.audioSegFiles != null)
				return false;
		} else if (!audioSegFiles.equals(other.audioSegFiles))
			return false;
		return true;
	}

	/**
	 * override the default implementation
	 * 
	 * @see com.ixnotec.dragon.toolkit.util.JSONCompliant#toJSON()
	 */
	@Override
	public JSONObject toJSON() {
		JsonObjectBuilder builder = new JsonObjectBuilder();
		builder.add("voicetag", voiceTag);
		builder.add("speakerid", speakerId);
		builder.add("confsetname", configSetName);
		builder.add("vpfilename", voiceprintFileName);
		// createFromJSON reads this back with getJSONObject, so the audio type must serialize as a
		// JSON object.
		builder.add("audiotype", audioType);

		JSONArray audioSegFilesArray = new JSONArray();
		for (Iterator fileIterator = audioSegFiles.iterator(); fileIterator.hasNext(); audioSegFilesArray.put((String) fileIterator.next()))
			;
		builder.add("audiosegfiles", audioSegFilesArray);
		return builder;
	}

	/**
	 * constructs an NVSLVoiceprint object based upon input parameter <code>json</code>.
	 * 
	 * @param json
	 * @return NVSLVoiceprint
	 * @throws JSONException
	 */
	public static NVSLVoiceprint createFromJSON(JSONObject json) throws JSONException {

		String vpTag = json.getString("voicetag");
		String spId = json.getString("speakerid");
		NVSLVoiceprint voiceprint = new NVSLVoiceprint(spId, vpTag);

		// The complete flag is neither written nor read, so a restored voiceprint starts with
		// complete false.
		voiceprint.configSetName = json.getString("confsetname");
		voiceprint.voiceprintFileName = json.getString("vpfilename");
		voiceprint.audioType = AudioType.fromJSON(json.getJSONObject("audiotype"));
		JSONArray audioSegFilesArray = json.getJSONArray("audiosegfiles");
		int i = 0;
		for (int c = audioSegFilesArray.length(); i < c; i++)
			voiceprint.addAudioSegFile(audioSegFilesArray.getString(i), voiceprint.audioType);

		return voiceprint;
	}
}
