/*
 * Singleton store of notifications from white-listed packages: init creates it, addNotification
 * and removeNotification keep a list keyed by package name and id, and drainParsedInfo converts
 * every entry to a ParsedNotificationInfo and empties the list. The list is guarded by mLock, the
 * static white list by sWhiteListLock, and getInstance returns null until init has run and again
 * after cleanup. parseNotification chooses fields and a style by comparing a notification's layout
 * ids with ids read by reflection at construction. The white list comes from settings and a
 * receiver for its change broadcast is registered on init.
 */
package com.motorola.audiomonitor.actions.utils.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.MotorolaSettingsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NotificationManager2 {

	static final String TAG = "AMonitor." + NotificationManager2.class.getSimpleName();

	// an instance of the class itself
	static NotificationManager2 sInstance = null;

	// the table of the notifications
	final protected Object mLock = new Object();
	/**
	 * Holds ParsedNotification entries in arrival order, with at most one entry per package name
	 * and id pair; guarded by mLock.
	 */
	private final ArrayList mNotifications = new ArrayList();

	// layout id that cannot be accessed from a SDK
	public int baseLayoutId;
	public int bigBaseLayoutId;
	public int bigTextLayoutId;
	public int inboxLayoutId;
	public int bigPictureLayoutId;

	// the context for accessing system information
	private final Context mContext;

	/**
	 * Get the instance of the manager
	 */
	public static synchronized NotificationManager2 getInstance() {
		return sInstance;
	}

	/**
	 * Create an instance of the manager
	 */
	public static synchronized void init(Context context) {
		if (EulaManager.enabled)
			Log.d(TAG, "initNotificationManager");

		// Repeated calls after the first do nothing, so the layout ids, white list and receiver
		// are set up once per instance.
		if (sInstance == null) {
			sInstance = new NotificationManager2(context);
			registerWhiteListReceiver(context);
		}
	}

	/**
	 * Process the notifications that come in
	 */
	public void addNotification(StatusBarNotification sbn) {
		// Notifications from packages outside the white list are dropped before any parsing.
		if (sbn == null || !isWhiteListed(sbn))
			return;

		// get the notification from the system and parse it
		final ParsedNotification notification = ParsedNotification.fromStatusBarNotification(sbn, mContext);
		synchronized (mLock) {
			if (notification != null) {
				// check for duplication and add to the internal list
				removeFromList(mNotifications, notification.packageName, notification.id);
				// A re-posted notification is removed first and then appended, so it moves to the
				// end of the list.
				mNotifications.add(notification);
			}
		}
	}

	public void removeNotification(StatusBarNotification sbn) {
		if (sbn != null) {
			synchronized (mLock) {
				removeFromList(mNotifications, sbn.getPackageName(), sbn.getId());
			}
		}
	}

	/**
	 * Remove the notifications with same packageName and Id in the list
	 */
	private boolean removeFromList(ArrayList notifications, String packageName, int id) {
		// Returns right after the single removal, so the loop never continues over the modified
		// list.
		for (ParsedNotification notification : (ArrayList<ParsedNotification>) notifications) {
			if (packageName.equals(notification.packageName) && id == notification.id) {
				notifications.remove(notification);
				return true;
			}
		}
		return false;
	}

	/**
	 * Group the ids of the first notifications by package name
	 */
	public HashMap groupNotificationIdsByPackage(int count) {
		ArrayList notificationIds = new ArrayList();

		HashMap notificationMap = new HashMap();
		synchronized (mLock) {
			int size = mNotifications.size();
			// Only the first count entries in arrival order are taken; a count of zero or less
			// gives an empty map. Example: entries (a,1), (b,2), (a,3) with count 3 give a to
			// ["1","3"] and b to ["2"].
			for (int i = 0; i < count && i < size; i++) {
				ParsedNotification notification = (ParsedNotification) mNotifications.get(i);
				ArrayList ids = (ArrayList) notificationMap.get(notification.packageName);
				if (ids == null) {
					ids = new ArrayList();
					ids.add(Integer.toString(notification.id));
					notificationMap.put(notification.packageName, ids);
				} else {
					ids.add(Integer.toString(notification.id));
				}
			}
			// The map values are new lists of id strings, built outside the stored entries.
			return notificationMap;
		}
	}
	
	/**
	 * Drain the notifications from the internal buffer into the inout list
	 */
	public void drainParsedInfo(List parsedInfo) {
		synchronized (mLock) {
			int size = mNotifications.size();
			for (int i = 0; i < size; i++) {
				ParsedNotificationInfo info = new ParsedNotificationInfo();
				ParsedNotification notification = (ParsedNotification) mNotifications.get(i);
				// Full parse, so big-view content is used when the notification has it.
				parseNotification(notification, true, info);
				// fall back to the large icon when there is no picture
				if (info.bigPicture == null && notification.largeIcon != null)
					info.bigPicture = notification.largeIcon;
				parsedInfo.add(info);
				if (EulaManager.enabled)
					Log.v(TAG, "Add ParsedInfo: " + info.toString());
			}
			// Every entry is handed out once; later drains see only notifications added since.
			mNotifications.clear();
		}
	}

	public static boolean isWhiteListed(StatusBarNotification sbn) {
		// package name can not be null by support SBN spec
		if (sbn.getPackageName() == null || sbn.getPackageName() == null) {
			return false;
		}
		synchronized (sWhiteListLock) {
			// Matching is on the exact package string as loaded by loadWhiteList.
			return sWhiteListPackages.contains(sbn.getPackageName());
		}
	}

	/**
	 * Parse the notification and return the parsed result
	 */
	public void parseNotification(ParsedNotification n, boolean isFullParse, ParsedNotificationInfo parseInfo) {
		if (parseInfo == null) {
			throw new IllegalArgumentException("invalid parameter");
		}

		parseInfo.packageName = n.packageName;
		parseInfo.contentIntent = n.contentIntent;

		// The collapsed view is read when a full parse is not requested or no big content is
		// present; the base layout honours android.showWhen for time, any other layout always
		// takes the time text and uses the small icon as picture.
		if (!isFullParse || !n.isBigContentPresent()) {
			if (n.layoutId == baseLayoutId) {
				parseInfo.title = n.extras.getCharSequence("android.title");
				parseInfo.text = n.extras.getCharSequence("android.text");
				parseInfo.subText = n.extras.getCharSequence("android.subText");
				if (n.extras.getBoolean("android.showWhen")) {
					parseInfo.time = n.timeText;
				}
				parseInfo.infoText = n.extras.getCharSequence("android.infoText");
				parseInfo.bigPicture = (Bitmap) n.extras.getParcelable("android.picture");
			} else {
				parseInfo.title = n.extras.getCharSequence("android.title");
				parseInfo.text = n.extras.getCharSequence("android.text");
				parseInfo.subText = n.extras.getCharSequence("android.subText");
				parseInfo.time = n.timeText;
				parseInfo.bigPicture = n.smallIcon;
			}
		} else {
			// Style codes: 1 big text, 2 inbox, 3 big picture, 4 any other non-base big layout.
			// The big base layout sets no style, so a fresh info keeps 0.
			if (n.bigLayoutId == bigTextLayoutId)
				parseInfo.style = 1;
			else if (n.bigLayoutId == bigPictureLayoutId)
				parseInfo.style = 3;
			else if (n.bigLayoutId == inboxLayoutId)
				parseInfo.style = 2;
			else if (n.bigLayoutId != bigBaseLayoutId)
				parseInfo.style = 4;
			// Example: a bigLayoutId equal to inboxLayoutId sets style 2, which goes to the
			// default branch and copies android.textLines into inboxLines.
			switch (parseInfo.style) {
				case 4:
					parseInfo.title = n.extras.getCharSequence("android.title");
					parseInfo.text = n.extras.getCharSequence("android.text");
					parseInfo.subText = n.extras.getCharSequence("android.subText");
					parseInfo.time = n.timeText;
					parseInfo.bigPicture = n.smallIcon;
					break;
				// Handles styles 0 to 3 alike: the big title is preferred over the plain title,
				// and inboxLines is left untouched when there are no text lines.
				default:
					parseInfo.title = n.extras.getCharSequence("android.title.big");
					if (parseInfo.title == null) {
						parseInfo.title = n.extras.getCharSequence("android.title");
					}
					parseInfo.text = n.extras.getCharSequence("android.text");
					parseInfo.subText = n.extras.getCharSequence("android.subText");
					parseInfo.bigText = n.extras.getCharSequence("android.bigText");
					if (n.extras.getBoolean("android.showWhen")) {
						parseInfo.time = n.timeText;
					}
					parseInfo.infoText = n.extras.getCharSequence("android.infoText");
					parseInfo.bigPicture = (Bitmap) n.extras.getParcelable("android.picture");
					CharSequence[] textLines = n.extras.getCharSequenceArray("android.textLines");
					if (textLines != null) {
						parseInfo.inboxLines = new ArrayList();
						for (CharSequence t : textLines) {
							parseInfo.inboxLines.add(t);
						}
					}

			}
		}

		parseInfo.isMerged = false;

		// After these defaults title, text, subText, infoText, bigText, time and packageName are
		// never null, which ParserRegistry relies on when it reads the title.
		if (parseInfo.title == null)
			parseInfo.title = mContext.getString(R.string.none);
		if (parseInfo.text == null)
			parseInfo.text = mContext.getString(R.string.none);
		if (parseInfo.subText == null)
			parseInfo.subText = mContext.getString(R.string.none);
		if (parseInfo.infoText == null)
			parseInfo.infoText = mContext.getString(R.string.none);
		if (parseInfo.bigText == null) {
			parseInfo.bigText = mContext.getString(R.string.none);
		}
		// A missing time becomes the current time text instead of a placeholder.
		if (parseInfo.time == null)
			parseInfo.time = AovUtils.getCurrentTimeText(mContext, false);
		if (parseInfo.packageName == null)
			parseInfo.packageName = mContext.getString(R.string.unknown);

		if (EulaManager.enabled)
			Log.v(TAG, "parseInfo is " + parseInfo.toString());

	}

	/**
	 * Retrieve the special notification layout Ids
	 */
	private void loadLayoutIds() {
		try {
			// The fields are read in order, so if one lookup throws, the ids before it keep their
			// values and the rest stay 0.
			Class layoutClass = Class.forName("com.android.internal.R$layout");
			bigTextLayoutId = layoutClass.getField("notification_template_big_text").getInt(null);
			bigPictureLayoutId = layoutClass.getField("notification_template_big_picture").getInt(null);
			inboxLayoutId = layoutClass.getField("notification_template_inbox").getInt(null);
			bigBaseLayoutId = layoutClass.getField("notification_template_big_base").getInt(null);
			baseLayoutId = layoutClass.getField("notification_template_base").getInt(null);

		} catch (ClassNotFoundException ce) {
			Log.e(TAG, "ClassNotFoundException " + ce);
		} catch (IllegalArgumentException ae) {
			Log.e(TAG, "IllegalArgumentException " + ae);
		} catch (IllegalAccessException ae) {
			Log.e(TAG, "IllegalAccessException " + ae);
		} catch (NoSuchFieldException ne) {
			Log.e(TAG, "NoSuchFieldException " + ne);
		}
	}

	// ******** White list support *******

	protected static final Object sWhiteListLock = new Object();

	private static BroadcastReceiver sWhiteListReceiver = null;

	/**
	 * Static, so it is shared across instances and survives cleanup until loadWhiteList clears it
	 * again.
	 */
	private static Set sWhiteListPackages = new HashSet();

	public void loadWhiteList() {
		synchronized (sWhiteListLock) {
			// Clearing happens even when the setting is null, which leaves every package outside
			// the list.
			sWhiteListPackages.clear();
			String whiteList = MotorolaSettingsHelper.getSnWhiteList(mContext);
			if (whiteList != null) {
				// Entries are split on commas with no trimming, so a name with surrounding spaces
				// will not match a package name.
				String[] whiteListPkgs = whiteList.split(",");
				if (whiteListPkgs != null && whiteListPkgs.length > 0) {
					for (String whiteListPkg : whiteListPkgs) {
						sWhiteListPackages.add(whiteListPkg);
					}
				}
			}
		}
	}

	/**
	 * private constructor because it is a singleton
	 */
	private NotificationManager2(Context context) {
		mContext = context;
		loadLayoutIds();
		loadWhiteList();
	}

	/**
	 * Unregisters the white-list receiver and drops the singleton; a later init builds a fresh
	 * instance and registers a new receiver.
	 */
	public synchronized void cleanup() {
		if (EulaManager.enabled)
			Log.d(TAG, "cleanup");
		unregisterWhiteListReceiver(mContext);
		sInstance = null;
	}

	private static void registerWhiteListReceiver(Context context) {
		if (EulaManager.enabled)
			Log.d(TAG, "registerWhiteListBroadcasts");
		IntentFilter whiteListFilter = new IntentFilter("com.motorola.aon.settings.WHITE_LIST_CHANGED");
		sWhiteListReceiver = new WhiteListReceiver();
		// Only senders that hold the given permission can deliver the white-list change broadcast
		// to this receiver.
		context.registerReceiver(sWhiteListReceiver, whiteListFilter,
				"com.motorola.permission.REGISTER_SMART_NOTIFICATIONS", null);
	}

	private static void unregisterWhiteListReceiver(Context context) {
		if (EulaManager.enabled)
			Log.d(TAG, "unRegisterWhiteListBroadcasts");
		if (sWhiteListReceiver != null) {
			context.unregisterReceiver(sWhiteListReceiver);
			sWhiteListReceiver = null;
		}

	}

}
