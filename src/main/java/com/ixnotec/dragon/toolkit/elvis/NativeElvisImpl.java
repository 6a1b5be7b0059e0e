/*
 * Wraps a native speech recognizer from a shared library behind the ElvisRecognizer2 interface,
 * and keeps the recognizer's handle as a long. Most public operations check that handle before
 * they call native code. createElvis builds the handle from a bin file or from a language and
 * sample rate and stores those settings. isReady and clearAdaptation reuse the stored settings to
 * destroy and rebuild the handle. Grammar and adaptation file names are formed by appending the
 * stored language and rate to a caller's prefix, so they depend on a successful createElvis.
 * Recognition, wake-up and endpointing each follow a start, feed audio, read result, stop
 * sequence, and native integer codes are turned into booleans or small ints.
 */
package com.ixnotec.dragon.toolkit.elvis;

import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.grammar.Word;
import com.ixnotec.dragon.toolkit.util.JSONUtils;
import com.ixnotec.dragon.toolkit.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

class NativeElvisImpl implements ElvisRecognizer2 {
	/**
	 * Supplied once by the constructor. It is passed to the native create and parameter calls and
	 * is used here for file lookups, reads, writes and deletions, except that copyFile writes its
	 * output through java.io.File.
	 */
	private final FileManager FileManager;
	/**
	 * Native handle, where 0 means no instance exists. Only createElvis sets it to a nonzero
	 * value. destroyElvis, isReady and clearAdaptation reset it to 0 right after elvisDestroy, so
	 * a stale handle is never passed back to native code.
	 */
	private long HElvis;
	/**
	 * Language the instance was created with, taken from the caller or from the bin file. It is
	 * appended to every .psa, .grm and .adp name and reused by the rebuild paths.
	 */
	private String acoustic_model;
	/**
	 * Rate recorded by createElvis. Like acoustic_model, it forms part of the file names and is
	 * reused when the instance is rebuilt.
	 */
	private int sample_rate;
	/**
	 * Bin file path given to the last successful createElvis, possibly null. isReady and
	 * clearAdaptation pass it back so the rebuilt instance uses the same source.
	 */
	private String initialized_bin_file;
	/**
	 * Set by loadGrammar, addConstraint, addWordClass and addExternalPronunciation. While it is
	 * true, isReady destroys and recreates the native instance, and only a successful createElvis
	 * clears it.
	 */
	private boolean bin_file_dirty;
	/**
	 * Time reference for wake-up results, where -1 means not yet fixed. getWakeupResult adds
	 * native utterance times to it: a timebase of 5000 and a start time of 120 give 5120.
	 */
	private long wakeup_timebase;

	/**
	 * False when the shared library failed to load. This class never reads it: construction still
	 * succeeds, and calling a native method without the library throws UnsatisfiedLinkError.
	 */
	static boolean native_elvis_available;

	static {
		// Load shared library.
		native_elvis_available = true;
		try {
			// loadLibrary maps the base name to the platform's file name, for example a lib prefix
			// and .so suffix on Linux. Only UnsatisfiedLinkError is caught, so class
			// initialization still completes when the library is absent.
			System.loadLibrary("dmt_elvis");
		} catch (UnsatisfiedLinkError ule) {
			Logger.error(NativeElvisImpl.class, "Failed to load native library.", ule);
			native_elvis_available = false;
		}
	}

	/**
	 * Creating the object does not create a native instance; createElvis must succeed before the
	 * other operations work.
	 */
	NativeElvisImpl(FileManager fileManager) {
		this.FileManager = fileManager;
	}

	// Collects all installed bin files named <language>_<quality>_<id>_<rate>k.bin
	@Override
	public final boolean listBinFiles(List<BinFileEntry> voicetag_vocs_list) {
		// Four groups: language, quality, id and rate in kHz. For "abc_def_x1_16k.bin" the groups
		// are abc, def, x1 and 16.
		Pattern bin_file_files_regex = Pattern.compile("([a-z]+)_([a-z]+)_([a-z0-9]+)_(\\d+)k\\.bin");
		final String[] FileNames = FileManager.findFiles(bin_file_files_regex);
		// The caller's list is only appended to, never cleared. If no file is found, the list is
		// left as it was and the result is still true.
		if (FileNames == null || FileNames.length <= 0) return true;

		for (String fileName : FileNames) {
			// matches() requires the whole name to fit, and it populates the groups that
			// FileNameParts reads next.
			Matcher matcher = bin_file_files_regex.matcher(fileName);

			// If FileName matches bin_file_files_regex, then create a BinFileEntry List item
			if (matcher.matches()) {
				final String language = FileNameParts.getLanguage(matcher);
				final String quality = FileNameParts.getQuality(matcher);
				final String rate_str = FileNameParts.getRate(matcher);

				if (language != null && rate_str != null) {
					// The quality may be null and is passed on unchanged. The rate comes from a
					// digit-only group, so parseInt fails only when the digits exceed the int
					// range, and in that case NumberFormatException leaves the method.
					final BinFileEntry entry = new BinFileEntry(language, quality, Integer.parseInt(rate_str));
					voicetag_vocs_list.add(entry);
				}
			}
		}

		return true;
	}

	@Override
	public final boolean createElvis(String language, int sample_rate, String binFile) {
		boolean ret = false;
		// The method refuses to build a second instance over a live one. isReady and
		// clearAdaptation destroy the handle and set it to 0 before calling here.
		if (HElvis != 0) {
			Logger.error(this, "createElvis: native Elvis already exists.");
		} else {
			// Without a bin file, a language is required. If language is also null, HElvis stays 0
			// and the failure branch below logs it.
			if (binFile == null) {
				if (language != null) {
					HElvis = elvisCreate(FileManager, null, new String(language), sample_rate);
				} else {
					Logger.error(this, "No binfile or language specified.");
				}
			} else {
				// check binFile exists.
				final FileManager fm = FileManager;
				// The native call fills params from the file. Any nonzero return is treated the
				// same as a missing file.
				BinFileParametersJni params = new BinFileParametersJni();
				if (elvisGetParamsFromBinFile(fm, binFile, params) != 0) {
					params = null;
				}

				if (params == null) {
					Logger.warn(this, "createElvis: Elvis binfile not found: " + binFile);
					// Fall back to language and sample rate.
					if (language != null) {
						HElvis = elvisCreate(FileManager, null, new String(language), sample_rate);
					}
				} else {
					if (language != null) {
						// A caller-supplied language must match both the file's language and its
						// rate. For example, asking for 8000 against a 16000 file returns false
						// before any native instance is created.
						if (!language.equals(params._languageCode) || params._sampleRate != sample_rate) {
							Logger.error(this, "createElvis: wrong language / sampling rate detected for Elvis bin file");
							Logger.error(this, "Found " + params._languageCode + ":" + params._sampleRate + ", expected " +
									language + ":" + sample_rate);
							Logger.error(this, "Unable to create native Elvis with requested language and frequency.");
							return ret;
						}
					} else {
						// Use language and sample rate from binfile
						language = params._languageCode;
						sample_rate = params._sampleRate;
					}
					// Builds the instance from the bin file path alone, with no language string.
					HElvis = elvisCreate(FileManager, new String(binFile), null, 1234);
				}
			}

			// The settings are stored only on success, so a failed call leaves the previous
			// language, rate and bin file in place for later rebuilds.
			if (HElvis != 0) {
				acoustic_model = language;
				this.sample_rate = sample_rate;
				initialized_bin_file = binFile;
				bin_file_dirty = false;
				ret = true;
			} else {
				Logger.error(this, "Unable to create native Elvis");
			}
		}
		return ret;
	}

	@Override
	public final boolean isReady() {
		// Any change that marked the instance dirty makes this call destroy it and build a fresh
		// one from the stored settings. The result is then whatever createElvis returns. The
		// instance is rebuilt only from acoustic_model, sample_rate and initialized_bin_file.
		if (bin_file_dirty) {
			// Recreate the native Elvis with the stored settings
			if (HElvis != 0) {
				elvisDestroy(HElvis);
				HElvis = 0;
			}
			return createElvis(acoustic_model, sample_rate, initialized_bin_file);
		}
		return HElvis != 0;
	}

	@Override
	public final void destroyElvis() {
		// Calling this twice is harmless: the second call only logs. The stored settings stay, so
		// createElvis can be called again.
		if (HElvis == 0) {
			Logger.error(this, "destroyElvis: native Elvis does not exist!");
			return;
		}

		elvisDestroy(HElvis);
		HElvis = 0;
	}

	@Override
	public final Grammar loadGrammar(String constraint) {
		Grammar grammar = null;
		// With prefix "cmd", language "abc" and rate 16000, these become "cmdabc16000.psa" and
		// "cmdabc16000.grm". Both are built before the handle check.
		final String binFile = constraint + acoustic_model + sample_rate + ".psa";
		final String realConstraint = constraint + acoustic_model + sample_rate + ".grm";
		if (HElvis == 0) {
			Logger.error(this, "loadGrammar(" + constraint + "): native Elvis does not exist.");
			return null;
		}

		// The JSON .grm file is parsed first, and the native .psa is loaded only if that yields a
		// Grammar. If the file cannot be opened, grammar stays null and null is returned without
		// an error log.
		FileInputStream fis = FileManager.openFileForReading(realConstraint);
		JSONObject grm_data = null;
		try {
			if (fis != null) {
				grm_data = JSONUtils.readFromStream(fis);
				fis.close();
				grammar = Grammar.createFromJSON(grm_data);
			}
		} catch (Exception ex) {
			Logger.error(this, "Error reading Elvis grm file", ex);
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException closeEx) {
					Logger.error(this, "Error closing file:" + closeEx.toString());
				}
			}
			return null;
		}

		if (grammar != null) {
			// elvisLoad takes either a .psa path or an .adp path. Here the adaptation slot is
			// null; loadAdaptation fills the other slot.
			final int ec = elvisLoad(HElvis, binFile, null);
			if (ec != 0) {
				Logger.error(this, "loadGrammar (" + binFile + ") error loading Elvis: " + ec);
			} else {
				// The dirty flag is set only after a successful native load.
				bin_file_dirty = true;
				return grammar;
			}
		}
		return null;
	}

	@Override
	public final boolean saveGrammar(String constraint, Grammar grammar) {
		boolean ret = false;
		final String binFile = constraint + acoustic_model + sample_rate + ".psa";
		final String realConstraint = constraint + acoustic_model + sample_rate + ".grm";
		if (HElvis == 0) {
			Logger.error(this, "saveGrammar(" + constraint + "): native Elvis does not exist.");
			return ret;
		}

		// The native .psa is written before the .grm JSON. If the .grm cannot be opened or
		// written, the result is false even though the .psa already exists.
		int ec = elvisSave(HElvis, binFile);
		if (ec != 0) {
			Logger.error(this, "saveGrammar (" + binFile + ") error saving native Elvis grammar: " + ec);
			return ret;
		}

		FileOutputStream fos = FileManager.openFileForWriting(realConstraint);
		try {
			if (fos != null) {
				// A null grammar throws NullPointerException here, which the catch below turns
				// into a false result.
				final JSONObject obj = grammar.toJSON();
				JSONUtils.saveToStream(obj, fos);
				fos.close();
				ret = true;
			}
		} catch (Exception ex) {
			Logger.error(this, "Error saving Elvis grammar", ex);
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException closeEx) {
					Logger.error(this, "Error closing file:" + closeEx.toString());
				}
			}
			return ret;
		}
		return ret;
	}

	@Override
	public final int addConstraint(String constraintID, int userID, int priority, boolean buffer, boolean verbose) {
		if (HElvis == 0) {
			Logger.error(this, "addConstraint (" + constraintID + "): native Elvis does not exist!");
			// 2 is the failure value this method shares with addWordClass, addWordClassMember and
			// addExternalPronunciation.
			return 2;
		}

		// The flag is set before the native call, so even a failed add makes the next isReady
		// rebuild the instance.
		bin_file_dirty = true;
		return elvisAddConstraint(HElvis, constraintID, userID, priority, buffer, verbose);
	}

	@Override
	public final boolean deleteConstraint(String constraintID) {
		if (HElvis == 0) {
			Logger.error(this, "deleteConstraint (" + constraintID + "): native Elvis does not exist!");
			return false;
		}

		// Unlike the add methods, deleting a constraint does not mark the instance dirty.
		// clearConstraints does not either.
		final int ec = elvisDeleteConstraint(HElvis, constraintID);
		return ec == 0;
	}

	@Override
	public final boolean clearConstraints() {
		if (HElvis == 0) {
			Logger.error(this, "clearConstraints: native Elvis does not exist!");
			return false;
		}

		final int ec = elvisClearGrammar(HElvis);

		if (ec != 0) {
			Logger.error(this, "Erroring Clearing Elvis constraints.");
			return false;
		}
		return true;
	}

	@Override
	public final int addWordClass(WordSlot word_slot) {
		final String class_name;
		int ret = 2;

		if (word_slot == null) {
			Logger.error(this, "addWordClass (): invalid WordSlot!");
			return ret;
		}
		class_name = word_slot.getId();

		if (HElvis == 0) {
			Logger.error(this, "addWordClass (" + class_name + "): native Elvis does not exist!");
			return ret;
		}

		// A rebuild type of 0 makes the native flag true; any other value makes it false.
		boolean identical = word_slot.getRebuildType() == 0;
		final int ec = elvisAddWordClass(HElvis, class_name, word_slot.getType(), identical);

		// Only native code 2 is logged. Every native code, including other nonzero ones, is
		// returned unchanged, and the dirty flag is set whatever the outcome.
		if (ec == 2) {
			Logger.error(this, "Error adding word class to native Elvis: " + class_name + ".");
		}
		ret = ec;

		// Native Elvis gets recreated on the next isReady()
		bin_file_dirty = true;
		return ret;
	}

	@Override
	public final int addWordClassMember(String constraint, Word word, boolean is_copy) {
		int ret = 2;

		if (HElvis == 0) {
			Logger.error(this, "addWordClassMembers (Class " + constraint + "): native Elvis does not exist!");
			return ret;
		}

		if (word == null) {
			Logger.error(this, "addWordClassMembers (Class " + constraint + "): word list is null!");
			return ret;
		}

		final String surface_form = word.getSurfaceForm();
		final String spoken_form = word.getSpokenForm();
		// The user id and copy flag come straight from the caller and the word. The last argument
		// is a fixed value for the native maxPron parameter.
		final int ec = elvisAddClassMember(HElvis, constraint, surface_form, spoken_form, word.getUserId(), is_copy, 10);

		// Native codes are folded into three results: 6 becomes 1 with a no-pronunciation warning,
		// any other nonzero code becomes 2, and 0 stays 0. This method does not mark the instance
		// dirty.
		if (ec == 6) {
			Logger.warn(this, "No pronunciation found.  Cannot add member to word class (" + constraint + "): " +
					surface_form + "," + spoken_form);
			ret = 1;
		} else if (ec != 0) {
			Logger.error(this,
					"Could not add member to word class (" + constraint + "): " + surface_form + "," + spoken_form);
			ret = 2;
		} else {
			ret = 0;
		}
		return ret;
	}

	@Override
	public final boolean removeWordClassMember(String constraint, Word word) {
		if (HElvis == 0) {
			Logger.error(this, "removeWordClassMember (Class " + constraint + "): native Elvis does not exist!");
			return false;
		}

		if (word == null) {
			Logger.error(this, "removeWordClassMember (Class " + constraint + "): word is null!");
			return false;
		}

		final String surfaceForm = word.getSurfaceForm();
		// Removal is keyed by surface form only, so the spoken form of the word plays no part.
		return elvisRemoveClassMember(HElvis, constraint, surfaceForm);
	}

	@Override
	public final int addExternalPronunciation(Word entry) {
		int ret = 2;
		if (entry == null) {
			Logger.error(this, "addExternalPronunciation (): invalid word!");
			return ret;
		}

		if (HElvis == 0) {
			Logger.error(this, "addExternalPronunciation (" + entry.toString() + "): native Elvis does not exist!");
			return ret;
		}

		// The instance is marked dirty before the native call, so a failed call still triggers a
		// rebuild on the next isReady.
		bin_file_dirty = true;
		final String surfaceForm = entry.getSurfaceForm();
		final String spokenForm = entry.getSpokenForm();
		final int ec = elvisAddExternalPronunciation(HElvis, surfaceForm, spokenForm);
		// Uses the same mapping as addWordClassMember: 6 gives 1, any other nonzero code keeps the
		// initial 2, and 0 gives 0.
		if (ec == 6) {
			Logger.warn(this,
					"addExternalPronunciation (" + entry.toString() + "): no pronunciation found.");
			ret = 1;
		} else if (ec != 0) {
			Logger.error(this, "addExternalPronunciation (" + entry.toString() + "): native Elvis error.");
		} else {
			ret = 0;
		}
		return ret;
	}

	@Override
	public final int addTransition(String constraintID, String mod_from, String mod_to, int mod_prob) {
		// Every failure here, including a missing instance, returns 1, not the 2 used by the add
		// methods above.
		int ret = 1;

		final String real_modFrom, real_modTo;
		if (HElvis == 0) {
			Logger.error(this,
					"Error adding transitions to constraint (" + constraintID + "): " + mod_from + "," + mod_to +
							": native Elvis does not exist.");
			return ret;
		}

		// Missing endpoints default to the constraint class start / end markers.
		real_modFrom = (mod_from == null) ? "_CONSTRAINT_CLASS_START" : mod_from;
		real_modTo = (mod_to == null) ? "_CONSTRAINT_CLASS_END" : mod_to;

		// The probability is passed through unchanged, with no range check on this side.
		final int ec = elvisAddTransition(HElvis, constraintID, real_modFrom, real_modTo, mod_prob);

		if (ec != 0) {
			Logger.error(this,
					"Error adding transitions to constraint (" + constraintID + "): " + real_modFrom + "," +
							real_modTo);
			ret = 1;
		} else {
			ret = 0;
		}
		return ret;
	}

	@Override
	public final boolean startRecognizing(List<String> constraint_list) {
		boolean ret = false;

		if (HElvis == 0) {
			Logger.error(this, "Error starting recognize: native Elvis does not exist.");
			return ret;
		}

		if (constraint_list == null || constraint_list.isEmpty()) {
			Logger.error(this, "Error starting recognize: empty active constraint list.");
			return ret;
		}

		// Constraint names are copied into an array in list order, so count ends equal to the list
		// size.
		final String[] constraints = new String[constraint_list.size()];
		int count = 0;
		for (String name : constraint_list) {
			constraints[count] = name;
			new StringBuilder("Constraint [").append(count).append("]: ").append(constraints[count]);
			count++;
		}

		final int ec;
		ec = elvisStartRecognizing(HElvis, constraints, count, true);
		if (ec == 0) {
			ret = true;
		}

		return ret;
	}

	@Override
	public final boolean startWakeupMode(List<String> phraseList, int halflife, int offset) {
		boolean ret = false;

		if (HElvis == 0) {
			Logger.error(this, "Error starting wakeup mode: native Elvis does not exist.");
			return ret;
		}

		if (phraseList == null || phraseList.isEmpty()) {
			Logger.error(this, "Error starting wake-up: empty wake-up phrase list.");
			return ret;
		}

		// Phrases keep their list order, so native indices line up with the caller's list.
		final String[] phrases = new String[phraseList.size()];
		int count = 0;
		for (String name : phraseList) {
			phrases[count] = name;
			new StringBuilder("Phrase [").append(count).append("]: ").append(phrases[count]);
			count++;
		}

		// Cleared before the native start, so the next non-null batch in processWakeupAudio becomes
		// the time reference.
		wakeup_timebase = -1;
		final int ec = elvisStartWakeupMode(HElvis, phrases, halflife, offset);
		if (ec == 0) {
			ret = true;
		}

		return ret;
	}

	@Override
	public final boolean stopRecognizing(boolean listening) {
		boolean ret = false;
		if (HElvis == 0) {
			return ret;
		}
		// Returns false without logging when there is no instance, unlike most methods here.
		final int ec = elvisStopRecognizing(HElvis, listening);
		if (ec == 0) {
			ret = true;
		}

		return ret;
	}

	@Override
	public final boolean stopWakeupMode() {
		// Any native code other than 3 counts as success. This differs from stopEndpointing, which
		// requires 0.
		return (HElvis != 0) && (3 != elvisStopWakeupMode(HElvis));
	}

	@Override
	public final boolean startEndpointing(int initial_timer, int continuous_timer, boolean multiple_results, String pcm_source) {
		boolean ret = false;

		if (HElvis == 0) {
			Logger.error(this, "Error starting endpointing mode: native Elvis does not exist.");
			return ret;
		}

		final int ec = elvisStartEndpointing(HElvis, initial_timer, continuous_timer,
				multiple_results, pcm_source);
		ret = (ec == 0);

		return ret;
	}

	@Override
	public final int processEndpointingAudio(short[] audioSamples) {
		// 3 is returned when there is no instance. A null buffer returns 0 without calling native
		// code.
		int ret = 3;

		if (HElvis == 0) {
			Logger.error(this, "processEndpointingAudio: native Elvis does not exist.");
			return ret;
		}

		if (audioSamples != null) {
			ret = elvisProcessEndpointingAudio(HElvis, audioSamples, audioSamples.length);
		} else {
			ret = 0;
		}

		return ret;
	}

	@Override
	public final boolean stopEndpointing() {
		return (HElvis != 0) && (0 == elvisStopEndpointing(HElvis));
	}

	@Override
	public final boolean startAdaptation(String phrase) {
		boolean ret = false;

		if (HElvis == 0) {
			Logger.error(this, "Error starting adaptation: native Elvis does not exist.");
			return ret;
		}

		// Both null and empty phrases are rejected before native code is called.
		if (phrase == null || phrase.length() == 0) {
			Logger.error(this, "Error starting adaptation: invalid phrase.");
			return ret;
		}

		final int ec = elvisStartAdaptation(HElvis, phrase);
		if (ec != 0)
			return ret;

		ret = true;
		return ret;
	}

	@Override
	public final boolean processAdaptation() {
		if (HElvis == 0) {
			return false;
		}

		final int ec = elvisProcessAdaptation(HElvis);

		if (ec != 0)
			return false;

		return true;
	}

	@Override
	public final boolean loadAdaptation(String pname) {
		boolean ret = false;
		// With prefix "spk", language "abc" and rate 16000, the file is "spkabc16000.adp".
		final String fname = pname + acoustic_model + sample_rate + ".adp";
		if (HElvis == 0) {
			Logger.error(this, "loadAdaptation(" + pname + "): native Elvis does not exist.");
			return ret;
		}

		boolean adpBinFilesExist;
		adpBinFilesExist = (FileManager.exists(fname));

		// A missing .adp file is not an error: the method returns true with nothing loaded.
		if (adpBinFilesExist) {
			int ec = elvisLoad(HElvis, null, fname);
			if (ec != 0) {
				Logger.error(this, "loadAdaptation (" + fname + ") error loading Elvis with adaptation data: " + ec);
				return ret;
			}
		}

		return true;
	}

	@Override
	public final boolean endAdaptationSession(String filename, boolean kill_flag) {
		boolean ret = false;

		final String filenameWithExtension =
				filename + acoustic_model + sample_rate + ".adp";

		if (HElvis == 0) {
			return ret;
		}

		// kill_flag is passed as the native clear argument. Only native 0 yields true.
		int rc = elvisEndAdaptationSession(HElvis, filenameWithExtension, kill_flag);

		if (rc != 0)
			return false;

		return true;
	}

	@Override
	public final boolean checkAdaptationStatus(String filename) {
		boolean ret = false;

		if (HElvis == 0) {
			Logger.error(this, "Error checking adaptation status: native Elvis does not exist.");
			return ret;
		}

		String fname = filename + acoustic_model + sample_rate + ".adp";

		// does the .adp file exist?
		if (!FileManager.exists(fname)) {
			return ret;
		}

		ret = elvisCheckAdaptationStatus(HElvis);
		return ret;
	}

	@Override
	public final boolean clearAdaptation(String filename, boolean reset_flag) {
		boolean ret = false;

		if (HElvis == 0) {
			Logger.error(this, "clearAdaptation: native Elvis does not exist!");
			return ret;
		}

		//
		//	Tear down Elvis
		//
		elvisDestroy(HElvis);
		// The instance is destroyed before any file is deleted. If the rebuild below fails, HElvis
		// stays 0 and the object has no instance until createElvis succeeds.
		HElvis = 0;

		// If true, then delete all .adp files
		if (reset_flag) {
			// With reset_flag set, every name returned for ".adp" is deleted, whatever its
			// language or rate, and the filename argument is not used.
			String[] adpFileNames = FileManager.findFiles(".adp");
			if (adpFileNames != null) {
				for (String adpFileName : adpFileNames) {
					FileManager.delete(adpFileName);
				}
			}
		} else {
			// Only delete the .adp file for the given name
			final String adpFileName = filename + acoustic_model + sample_rate + ".adp";
			FileManager.delete(adpFileName);
		}

		// Recreate Elvis with the stored settings
		if (createElvis(acoustic_model, sample_rate, initialized_bin_file)) {
			ret = true;
		}
		return ret;
	}

	@Override
	public final int processAudio(short[] samples) {
		int ret = 3;

		if (HElvis == 0) {
			Logger.error(this, "processAudio: native Elvis does not exist.");
			return ret;
		}

		if (samples != null) {
			// The whole buffer is passed; there is no way to process only part of an array.
			ret = elvisProcessAudio(HElvis, samples, samples.length);
		} else {
			ret = 0;
		}

		return ret;
	}

	@Override
	public final int processWakeupAudio(short[] samples, long timestampOfSamples) {
		// 3 means no instance. A null batch returns 0 and leaves the timebase untouched.
		int ret = 3;
		if (HElvis == 0) {
			Logger.error(this, "processWakeupAudio: native Elvis does not exist.");
			return ret;
		}

		if (samples != null) {
			// Only the first batch after startWakeupMode fixes the timebase. Later batches keep
			// it, and null batches never set it.
			if (wakeup_timebase == -1) {
				wakeup_timebase = timestampOfSamples;
			}
			ret = elvisProcessWakeupAudio(HElvis, samples, samples.length);
		} else {
			ret = 0;
		}

		return ret;
	}

	@Override
	public final int getSoundLevel() {
		// -1 signals a missing instance; otherwise the native level is returned unchanged.
		int ret = -1;
		if (HElvis == 0) {
			Logger.error(this, "getSoundLevel: native Elvis does not exist.");
			return ret;
		}
		ret = elvisGetSoundLevel(HElvis);
		return ret;
	}

	@Override
	public final ElvisResult getResult(Grammar grammar) {
		ElvisResult ret = null;
		int nbest;
		String misc_logging;

		if (HElvis == 0) {
			Logger.error(this, "getResult: native Elvis does not exist.");
			return ret;
		}

		// A negative count logs an error and a count of 0 yields no list. In both cases the method
		// returns null below.
		nbest = elvisGetChoiceCount(HElvis);
		// The confidence is read whatever the choice count is, and it is used only if a non-empty
		// list results.
		int confidence = elvisGetGateConfidence(HElvis);

		ElvisNbestList nbestList = null;
		if (nbest < 0) {
			Logger.error(this, "getResult: error retrieving choices.");
		} else if (nbest > 0) {
			ArrayList<NbestEntryJni> nbest_entries;

			new StringBuilder("getResult: ").append(nbest).append(" choices.");
			int arrayList_init_size = nbest;
			nbest_entries = new ArrayList<NbestEntryJni>(arrayList_init_size);
			for (int curchoice = 0; curchoice < nbest; curchoice++) {
				// The native call adds entries to nbest_entries. On the first error the loop stops
				// and keeps the entries already collected, so the list can be shorter than nbest.
				final int ec = elvisGetChoiceListEntry(HElvis, curchoice, nbest_entries);
				if (ec != 0) {
					Logger.error(this, "elvis result error.");
					break;
				}
			}

			ArrayList<ElvisNbestList.Entry> arrayList_nbest_entries = new ArrayList<ElvisNbestList.Entry>(arrayList_init_size);
			// Convert JNI to java results
			for (int i = 0; i < nbest_entries.size(); i++) {
				NbestEntryJni entryJNI = nbest_entries.get(i);
				// Each entry is converted against the caller's grammar. getWakeupResult passes
				// null instead.
				arrayList_nbest_entries.add(entryJNI.createRealEntry(grammar));
			}
			nbestList = new ElvisNbestList(arrayList_nbest_entries);
		}

		if (nbestList != null && !nbestList.isEmpty()) {
			misc_logging = getMiscLogging();
			// Start and end times are -1 here, and the flag argument is 0.
			ElvisResult tmp = new ElvisResult(nbestList, confidence, -1L, -1L, 0, misc_logging);
			// The result is what DefaultResultFilter returns for the assembled result.
			ret = new DefaultResultFilter().applyFilter(tmp);
		} else {
			ret = null;
			Logger.warn(this, "No nbest results.");
		}

		return ret;
	}

	@Override
	public final ElvisResult getWakeupResult(boolean more_to_come) {
		ElvisResult ret = null;
		if (HElvis == 0) {
			Logger.error(this, "getWakeupResult: native Elvis does not exist.");
			return ret;
		}

		ArrayList<NbestEntryJni> nbest_entry;
		// Both times are read before the entry. A value of -1 is kept as -1 in the result, not
		// offset.
		int utteranceStartTime = elvisGetUtteranceStartTime(HElvis);
		int utteranceEndTime = elvisGetUtteranceEndTime(HElvis);
		int arrayList_init_size = 1;
		nbest_entry = new ArrayList<NbestEntryJni>(arrayList_init_size);
		int ec = elvisGetWakeupEntry(HElvis, nbest_entry);
		// A native error or an empty list returns null, and no times are computed.
		if (ec != 0 || nbest_entry.isEmpty()) {
			Logger.error(this, "elvis result error.");
			return ret;
		}

		long startTime, endTime;
		// The native time is relative; adding wakeup_timebase puts it on the caller's timestamp
		// scale. For example, 5000 plus 120 gives 5120.
		startTime = (utteranceStartTime != -1) ? wakeup_timebase + utteranceStartTime : -1;
		if (utteranceStartTime == -1) {
			Logger.error(this, "getWakeupResult: error retrieving utterance start time.");
		}

		endTime = (utteranceEndTime != -1) ? wakeup_timebase + utteranceEndTime : -1;
		if (utteranceEndTime == -1) {
			Logger.error(this, "getWakeupResult: error retrieving utterance end time.");
		}

		// Only the first entry is used, and no grammar is applied when converting it.
		ElvisNbestList.Entry real_entry = nbest_entry.get(0).createRealEntry(null);
		ElvisNbestList tmpNbestList = new ElvisNbestList(real_entry);
		String misc_logging = getMiscLogging();
		// Confidence is -1. The flag is 0 while more_to_come is true and 1 otherwise.
		ret = new ElvisResult(tmpNbestList, -1, startTime, endTime, (more_to_come) ? 0 : 1, misc_logging);
		return ret;
	}

	@Override
	public final boolean checkWakeupPhrase(String phrase) {
		boolean ret = false;
		if (HElvis == 0) {
			Logger.error(this, "Error checking wakeup phrase: native Elvis does not exist.");
			return ret;
		}

		// The phrase is passed unchecked, including null.
		ret = elvisCheckWakeupPhrase(HElvis, phrase);
		return ret;
	}

	@Override
	public final void releaseUnusedMemory() {
		if (HElvis == 0) {
			Logger.error(this, "Error releasing unused memory: native Elvis does not exist.");
			return;
		}

		elvisReleaseUnusedMemory(HElvis);
	}

	@Override
	public final void setVerbose(boolean enable) {
		// No handle is needed: this works before createElvis and after destroyElvis.
		elvisEnableVerboseLogging(enable);
	}

	@Override
	public final boolean enableRecognitionLogging(String logFileName, int logConfig, String logControl) {
		boolean ret = false;
		if (HElvis == 0) {
			Logger.error(this, "Error enabling recognition logging: native Elvis does not exist.");
			return ret;
		}

		final int ec = elvisEnableRecognitionLogging(HElvis, logFileName, logConfig, logControl);
		if (ec != 0) {
			return ret;
		}
		return true;
	}

	@Override
	public final int getRecognitionLoggingStatus() {
		if (HElvis == 0) {
			Logger.error(this, "Error getting logging status: native Elvis does not exist.");
			// 4 is returned when there is no instance. Otherwise the native status is returned
			// unchanged.
			return 4;
		}

		return elvisGetRecognitionLoggingStatus(HElvis);
	}

	// Copies the Elvis dump files into the destination folder.
	@Override
	public final boolean copyDumpFiles(String destination, String prefix) {
		boolean ret = false;
		// Sources are read through FileManager by bare name. With prefix "run1_" and destination
		// "out", "run1_elvisdump.psa" is copied to "out" + separator + "run1_elvisdump.psa".
		final String psaSrc = prefix + "elvisdump.psa";
		final String psaDst = destination + File.separator + psaSrc;
		final String rprSrc = prefix + "elvisdump.rpr";
		final String rprDst = destination + File.separator + rprSrc;
		final String uttSrc = prefix + "elvisdump.utt";
		final String uttDst = destination + File.separator + uttSrc;
		final String sphSrc = prefix + "elvisdump.sph";
		final String sphDst = destination + File.separator + sphSrc;

		/* check for / create directory */
		File dstFolder = new File(destination);
		if (!dstFolder.exists()) {
			// mkdir creates only the last path level, so a missing parent makes this fail.
			if (!dstFolder.mkdir()) {
				Logger.error(this, "Destination folder cannot be created.");
				return ret;
			}
		} else if (!dstFolder.isDirectory()) {
			Logger.error(this, "Destination folder is not a valid directory.");
			return ret;
		}

		// The copies run in order and stop at the first failure. Files already copied remain, and
		// the result is false.
		if (copyFile(psaSrc, psaDst) && copyFile(rprSrc, rprDst) && copyFile(uttSrc, uttDst)) {
			ret = copyFile(sphSrc, sphDst);
		}

		return ret;
	}

	/**
	 * The source is opened through FileManager, but the destination is a plain java.io.File path
	 * used as given.
	 */
	private boolean copyFile(String src, String dst) {
		FileInputStream in = null;
		FileOutputStream out = null;

		in = FileManager.openFileForReading(src);
		if (in == null) {
			Logger.error(this, "Unable to read file:" + src);
			return false;
		}

		/* create output file */
		File newFile = new File(dst);
		try {
			boolean bStatus = true;
			// An existing destination is deleted and recreated, not overwritten in place. If
			// either step fails, the source is closed and false is returned.
			if (newFile.exists()) {
				/* delete if file already exists */
				bStatus = newFile.delete();
				if (!bStatus) {
					Logger.error(this, "Can't delete file: " + dst);
					in.close();
					return false;
				}
			}
			bStatus = newFile.createNewFile();
			if (!bStatus) {
				Logger.error(this, "Could not create log output file:" + dst);
				in.close();
				return false;
			}
			out = new FileOutputStream(newFile);
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of stream, which ends the loop. The data is copied in 1 KB
			// chunks.
			while ((len = in.read(buf)) >= 0) {
				out.write(buf, 0, len);
			}
			in.close();
			in = null;
			out.close();
			/* success */
			return true;
		} catch (IOException ex) {
			Logger.error(this, "Error copying file:" + ex.toString());
			if (in != null) {
				try {
					in.close();
				} catch (IOException closeEx) {
					Logger.error(this, "Error closing file:" + closeEx.toString());
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException closeEx) {
					Logger.error(this, "Error closing file:" + closeEx.toString());
				}
			}
		}

		// Reached only after an IOException; every success path returns true inside the try.
		return false;
	}

	private String getMiscLogging() {
		// There is no handle check here; only getResult and getWakeupResult call it, after their
		// own checks. A size of 0 or less gives null.
		final int iSize = elvisGetMiscLoggingSize(HElvis);
		String szMiscLogs = null;
		if (iSize > 0) {
			byte buffer[] = new byte[iSize];
			// The buffer is zeroed, so if native code writes fewer bytes than iSize, the scan
			// below stops where the text ends.
			Arrays.fill(buffer, (byte) 0x0);
			final int result = elvisGetMiscLogging(HElvis, buffer);
			if (result == 0) {
				int i = 0;
				try {
					// Stop at the null terminator
					while (i < buffer.length && buffer[i] != 0) {
						i++;
					}
					szMiscLogs = new String(buffer, 0, i, "UTF-8");
				} catch (UnsupportedEncodingException ex) {
					Logger.error(this, "Unable to get ELVIS misc. logging.", ex);
				}
			}
		}
		return szMiscLogs;
	}

	/**
	 * Static, so bin file parameters can be read without an instance. It fills params and returns
	 * 0 on success.
	 */
	public static native int elvisGetParamsFromBinFile(FileManager fm, String binFilePath, BinFileParametersJni params);

	/**
	 * Returns the handle stored in HElvis, where 0 means creation failed. It takes either a bin
	 * file path or a language.
	 */
	public native long elvisCreate(FileManager fm, String binFilePath, String language, int sampleRate);

	public native int elvisAddConstraint(long hElvis, String constraintName, int usera, int userb, boolean forceValid, boolean fst);

	public native int elvisAddWordClass(long hElvis, String className, int dimension, boolean inflectable);

	public native int elvisAddExternalPronunciation(
			long hElvis, String surfaceForm, String spokenForm);

	public native int elvisAddClassMember(
			long hElvis, String className, String surfaceForm, String spokenForm, int userId, boolean isCopy,
			int maxPron);

	public native int elvisAddTransition(long hElvis, String constraintClass, String from, String to, int probability);

	public native int elvisDeleteConstraint(long hElvis, String constraint);

	public native int elvisClearGrammar(long hElvis);

	public native void elvisDestroy(long hElvis);

	public native int elvisStartRecognizing(long hElvis, String[] token, int numTokens, boolean mptLoaded);

	public native int elvisStopRecognizing(long hElvis, boolean continuous_rec);

	public native int elvisStartWakeupMode(long hElvis, String[] wakeupList, int halflife, int offset);

	public native int elvisStopWakeupMode(long hElvis);

	public native int elvisStartEndpointing(
			long hElvis, int initial_timer, int continuous_timer, boolean multiple_results, String pcm_source);

	public native int elvisStopEndpointing(long hElvis);

	public native int elvisProcessEndpointingAudio(long hElvis, short sampleBuffer[], int numberOfSamples);

	public native int elvisStartAdaptation(long hElvis, String adaptationPhrase);

	public native int elvisProcessAdaptation(long hElvis);

	public native int elvisGetSoundLevel(long hElvis);

	public native int elvisProcessAudio(long hElvis, short sampleBuffer[], int numberOfSamples);

	public native int elvisProcessWakeupAudio(long hElvis, short sampleBuffer[], int numberOfSamples);

	public native int elvisGetChoiceCount(long hElvis);

	/**
	 * Called once per index; the native side adds the converted entry to the given list.
	 */
	public native int elvisGetChoiceListEntry(long hElvis, int index, List listOfEntries);

	public native int elvisGetWakeupEntry(long hElvis, List listOfEntries);

	public native int elvisGetUtteranceStartTime(long hElvis);

	public native int elvisGetUtteranceEndTime(long hElvis);

	public native int elvisGetGateConfidence(long hElvis);

	public native boolean elvisCheckWakeupPhrase(long hElvis, String wakeupPhrase);

	public native int elvisSave(long hElvis, String psaBinFilePath);

	/**
	 * Loads either a .psa grammar or an .adp adaptation file. The callers here always pass one
	 * path and null for the other.
	 */
	public native int elvisLoad(long hElvis, String psaFilePath, String adpBinFilePath);

	public native boolean elvisCheckAdaptationStatus(long hElvis);

	public native int elvisEndAdaptationSession(long hElvis, String adpBinFilePath, boolean clear);

	public native boolean elvisRemoveClassMember(long hElvis, String className, String word);

	public native int elvisReleaseUnusedMemory(long hElvis);

	public native void elvisEnableVerboseLogging(boolean verbose);

	public native int elvisEnableRecognitionLogging(
			long hElvis, String logFilePath, int logConfig, String szWordsToLog);

	public native int elvisGetRecognitionLoggingStatus(long hElvis);

	/**
	 * Fills the caller's buffer, which is sized from elvisGetMiscLoggingSize, and returns 0 on
	 * success.
	 */
	public native int elvisGetMiscLogging(long hElvis, byte[] bResults);

	public native int elvisGetMiscLoggingSize(long hElvis);
}
