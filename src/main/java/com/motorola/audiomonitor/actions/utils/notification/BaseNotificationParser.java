/*
 * Abstract base for per-app notification parsers: a subclass implements parse to turn a
 * ParsedNotificationInfo into a NotificationItem, using the stored Context and these helpers. The
 * helpers reshape phone numbers and long digit runs so that AovUtils.formatDigitsForSpeech can
 * render them for reading aloud, and report whether the device is behind a secure lock.
 */
package com.motorola.audiomonitor.actions.utils.notification;

import android.app.KeyguardManager;
import android.content.Context;
import android.telephony.PhoneNumberUtils;

import com.motorola.audiomonitor.AppConfig;
import com.motorola.audiomonitor.actions.utils.NotificationItem;
import com.motorola.audiomonitor.utils.AovUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A base parser for all parsers
 * 
 */
public abstract class BaseNotificationParser {

	private final Context mContext;

	/**
	 * Returns true only when the keyguard is showing and a secure lock is set, so a showing
	 * keyguard without a secure lock yields false.
	 */
	public Boolean isKeyguardSecureLocked() {
		// With readNotificationEnabled set, the keyguard is always treated as not locked.
		if (AppConfig.readNotificationEnabled)
			return false;
		KeyguardManager keyguard = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
		return keyguard.isKeyguardLocked() && keyguard.isKeyguardSecure();
	}

	protected BaseNotificationParser(Context context) {
		mContext = context;
	}

	protected Context getContext() {
		return mContext;
	}

	protected String formatPhoneNumber(CharSequence phoneNumber) {
		// Null or empty input yields an empty string, not null.
		String formattedPhoneNumber = "";
		if (phoneNumber != null && phoneNumber.length() > 0) {
			formattedPhoneNumber = phoneNumber.toString();
			// Both branches format the same way; the second also accepts numbers shaped like
			// ParserRegistry.PHONE_PATTERN, for example "(555) 123-4567", that the global check
			// rejects. Any other input is returned unchanged.
			if (PhoneNumberUtils.isGlobalPhoneNumber(formattedPhoneNumber))
				formattedPhoneNumber = AovUtils
						.formatDigitsForSpeech(PhoneNumberUtils.formatNumber(formattedPhoneNumber));
			else if (ParserRegistry.PHONE_PATTERN.matcher(formattedPhoneNumber).matches()) {
				formattedPhoneNumber = AovUtils.formatDigitsForSpeech(PhoneNumberUtils
						.formatNumber(formattedPhoneNumber));
			}
		}
		return formattedPhoneNumber;
	}

	protected String formatNumbersInText(String text) {
		// Matches runs of 7 to 11 digits; a 12-digit run yields one greedy 11-digit match and
		// leaves the last digit as it is.
		Pattern pattern = Pattern.compile("(\\d{7,11})");
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			// Each match is spaced off on both sides, so "call 5551234 now" becomes "call  <speech
			// digits>  now"; String.replace rewrites every occurrence of that digit run, not only
			// the one found.
			text = text.replace(matcher.group(), " "
					+ AovUtils.formatDigitsForSpeech(matcher.group()) + " ");
		}
		return text;
	}

	/**
	 * Abstract method to get NotificationItem.
	 */
	public abstract NotificationItem parse(String appName, ParsedNotificationInfo parseInfo);

}
