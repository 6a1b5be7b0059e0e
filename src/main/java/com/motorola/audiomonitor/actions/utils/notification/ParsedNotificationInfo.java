/*
 * Plain holder that NotificationManager2.parseNotification fills from one notification and
 * ParserRegistry passes to a parser; after that parse its text fields are never null.
 */
package com.motorola.audiomonitor.actions.utils.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;

import java.util.ArrayList;

public class ParsedNotificationInfo {

	// common information
	public String packageName;
	public PendingIntent contentIntent;
	public CharSequence title;
	public CharSequence text;
	public CharSequence subText;
	public CharSequence bigText;
	public CharSequence infoText;
	public String time;
	public Bitmap bigPicture;

	/**
	 * parseNotification always resets this to false.
	 */
	public boolean isMerged;

	// big view information
	public ArrayList<CharSequence> inboxLines;
	/**
	 * Values set by parseNotification: 0 none or big base, 1 big text, 2 inbox, 3 big picture, 4
	 * other big layout.
	 */
	public int style;

	@Override
	public String toString() {
		// Used for verbose logging; contentIntent and isMerged are left out, and subText is
		// printed as text2.
		StringBuilder failReasonBuilder = new StringBuilder();
		// common information
		failReasonBuilder.append(" title=").append(title);
		failReasonBuilder.append(" text=").append(text);
		failReasonBuilder.append(" text2=").append(subText);
		failReasonBuilder.append(" info=").append(infoText);
		failReasonBuilder.append(" bigText=").append(bigText);
		failReasonBuilder.append(" bigPicture=").append(bigPicture);
		failReasonBuilder.append(" inbox=").append(inboxLines);
		failReasonBuilder.append(" style=").append(style);
		failReasonBuilder.append(" when=").append(time);
		failReasonBuilder.append(" packageName=").append(packageName);

		return failReasonBuilder.toString();
	}
}
