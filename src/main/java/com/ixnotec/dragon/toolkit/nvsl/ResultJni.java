/*
 * Collects what the native layer reports through its package methods: a gender with score,
 * detected languages and identification entries. createNVSLResult turns them into an NVSLResult,
 * stripping the voice tag suffix from each entry id, and returns null when nothing was recorded.
 */
package com.ixnotec.dragon.toolkit.nvsl;

import java.util.ArrayList;
import java.util.Iterator;

class ResultJni {

	/**
	 * -1 and the space character mark an unset gender; createNVSLResult compares gender with ' '.
	 */
	private int genderScore = -1;
	private char gender = 32;
	private final ArrayList languages = new ArrayList();
	private final ArrayList identEntries = new ArrayList();

	ResultJni() {
	}

	void setGenderResult(char gender, int score) {
		this.gender = gender;
		genderScore = score;
	}

	void addLanguage(String language, String locale, int score) {
		languages.add(new NVSLResult.Language(language, locale, score));
	}

	void addEntry(String id, int rawScore, int mappedScore) {
		identEntries.add(new NVSLResult.IdentEntry(id, rawScore, mappedScore));
	}

	NVSLResult createNVSLResult(String voiceTag) {
		NVSLResult result = null;
		if (!identEntries.isEmpty() || gender != ' ' || !languages.isEmpty()) {
			result = new NVSLResult();
			for (Iterator i = identEntries.iterator(); i.hasNext();) {
				NVSLResult.IdentEntry entryJni = (NVSLResult.IdentEntry) i.next();
				// Removes every occurrence of underscore plus voiceTag; for example, id alice_home
				// with tag home becomes alice.
				String tag = entryJni.voiceId.replace("_" + voiceTag, "");
				result.addIdentEntry(new NVSLResult.IdentEntry(tag, entryJni.rawScore, entryJni.mappedScore));
			}

			// Gender is copied even when only entries or languages exist, so it may still be the
			// unset space with score -1.
			result.setGender(gender, genderScore);
			for (Iterator iterator = languages.iterator(); iterator.hasNext(); result
					.addLanguage((NVSLResult.Language) iterator.next()))
				;
		}
		return result;
	}

}
