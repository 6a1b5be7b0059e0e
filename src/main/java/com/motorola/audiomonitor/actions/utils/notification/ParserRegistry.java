/*
 * Chooses a BaseNotificationParser for a notification and runs it. Parsers are keyed by package
 * name, plus the keys "generic" and "voicemail"; parse first turns the package name into an app
 * label, remapped through paired resource arrays, then may reroute to the voicemail parser by
 * label or title, and falls back to the generic parser for any key that is not registered.
 */
package com.motorola.audiomonitor.actions.utils.notification;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.NotificationItem;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * A registry for all parsers
 * 
 */
public final class ParserRegistry {

	/**
	 * Matches exactly the form "(555) 123-4567": three digits in brackets, one whitespace, three
	 * digits, a hyphen, four digits.
	 */
	static final Pattern PHONE_PATTERN = Pattern.compile("\\((\\d){3,3}\\)\\s(\\d){3,3}-(\\d){4,4}");

	private final HashMap mParsers = new HashMap();
	private final HashMap mPackageNameMap = new HashMap();

	private final Context mContext;

	public ParserRegistry(Context context) {
		mContext = context;

		loadPackageNameMap();
		registerParsers(context);
	}

	public void registerParser(String packageName, BaseNotificationParser parser) {
		BaseNotificationParser previous = (BaseNotificationParser) mParsers.get(packageName);
		// The first parser registered for a key wins; later ones for the same key are ignored.
		if (previous == null) {
			mParsers.put(packageName, parser);
		}
	}

	public void registerParsers(Context context) {
		// One instance serves both messaging packages, so it must not keep state that is tied to a
		// single package.
		CommandMatcher secureSmsNotificationProvider = new CommandMatcher(context);

		// Generic formatter
		registerParser("generic", new GenericFormatter(context));
		registerParser("com.google.android.gm", new GmailFormatter(context)); // email
		registerParser("com.google.android.talk", new HangoutFormatter(context)); // im
		registerParser("voicemail", new VineHandler(context));
		registerParser("com.android.phone", new MissedCallFormatter(context)); // missed call
		registerParser("com.android.calendar", new CalendarFormatter(context));
		registerParser("com.google.android.apps.maps", new NavigationFormatter(context)); // navi
		registerParser("com.android.mms", secureSmsNotificationProvider); // sms
		registerParser("com.motorola.messaging", secureSmsNotificationProvider); // sms
		registerParser("com.android.email", new EmailFormatter(context));
		registerParser("com.motorola.motoemail", new EmailFormatter(context));
	}

	public final NotificationItem parse(String packageName, ParsedNotificationInfo info) {
		String appName = getAppName(packageName);
		packageName = resolveParserKey(packageName, appName, info);
		BaseNotificationParser parser = null;

		// Unregistered keys use the "generic" parser, so registerParsers must always register it
		// or the call below has no parser.
		if (mParsers.containsKey(packageName)) {
			parser = (BaseNotificationParser) mParsers.get(packageName);
		} else {
			parser = (BaseNotificationParser) mParsers.get("generic");
		}

		return parser.parse(appName, info);
	}

	/**
	 * Checks the raw package name, before any voicemail rerouting.
	 */
	public final boolean isUnknownPackage(String packageName) {
		return !mParsers.containsKey(packageName);
	}

	private void loadPackageNameMap() {
		String[] notStandardPackageNames = mContext.getResources().getStringArray(
				R.array.no_standard_package_name_list);
		String[] standardPackageNames = mContext.getResources().getStringArray(R.array.standard_package_name_list);
		int i = 0;
		// Pairs the two arrays by index, so the standard list must be at least as long as the
		// non-standard one.
		for (String notStandardPkgName : notStandardPackageNames) {
			mPackageNameMap.put(notStandardPkgName, standardPackageNames[i]);
			i++;
		}
	}

	public String getAppName(String packageName) {
		String appName = null;
		PackageManager pm = mContext.getPackageManager();
		ApplicationInfo info = null;

		try {
			info = pm.getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			// Packages that are not installed get the unknown label and skip the remapping below.
			return mContext.getString(R.string.unknown);
		}

		appName = pm.getApplicationLabel(info) != null ?
				pm.getApplicationLabel(info).toString() : mContext.getString(R.string.unknown);
		// The map is keyed by app label, not package name, so a label listed in the non-standard
		// array is swapped for its paired standard name.
		if (mPackageNameMap.containsKey(appName)) {
			appName = (String) mPackageNameMap.get(appName);
		}
		return appName;
	}

	/**
	 * A voicemail match on the label or title replaces the key with "voicemail"; otherwise the
	 * package name is returned unchanged. The title must be non-null, which parseNotification
	 * ensures with its defaults.
	 */
	private String resolveParserKey(String packageName, String appName, ParsedNotificationInfo info) {
		// handle voicemail notifications
		if (appName.contains(mContext.getString(R.string.voicemail_contact_name))) {
			packageName = "voicemail";
		} else {
			String[] prompts = mContext.getResources().getStringArray(R.array.prompt_voicemail_title);
			for (String prompt : prompts) {
				// Example: with a title that contains one of the prompt strings, the first such
				// prompt ends the loop and the voicemail parser is used.
				if (info.title.toString().contains(prompt)) {
					packageName = "voicemail";
					break;
				}
			}
		}

		return packageName;
	}

}
