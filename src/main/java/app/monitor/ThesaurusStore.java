/*
 * Keeps phrase lookups per language. put files a value under a language and key; get reads from
 * the table for LocaleHolder's current language.
 */
package app.monitor;

import android.text.TextUtils;

import app.util.LocaleHolder;
import app.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class ThesaurusStore {

	private String tag = "AMonitor." + ThesaurusStore.class.getSimpleName();
	
	private Map<String, Map<String, String>> thesaurusByLang;
	
	public ThesaurusStore() {
		thesaurusByLang = new HashMap<String, Map<String, String>>();
	}

	public void put(String lang, String keys, String value) {
		LogUtil.debug(tag, "Got " + lang + ", " + keys + ", " + value);
		Map<String, String> thesaurusMap =  thesaurusByLang.get(lang);
		if (thesaurusMap == null) {
			thesaurusMap = new HashMap<String, String>();
			thesaurusByLang.put(lang, thesaurusMap);
		}
		 // A later put with the same language and keys replaces the earlier value.
		 thesaurusMap.put(keys, value);
	}
	
	// event references are returned unchanged
	public String get(String what) {
		String answer = what;
		// Null or empty input still goes through the lookup. Strings containing "@event/" skip it
		// and come back unchanged.
		if (TextUtils.isEmpty(what) || !what.contains("@event/")) {
			Map<String, String> thesaurusForCurrentLang = thesaurusByLang.get(LocaleHolder.getLanguage());
			if (thesaurusForCurrentLang == null) {
				// No table for the current language, or no entry for the key, both yield null.
				LogUtil.error(tag, "No thesaurus for " + what);
				answer = null;
			} else 
				answer = thesaurusForCurrentLang.get(what);
		}
		return answer;
	}
	
}
