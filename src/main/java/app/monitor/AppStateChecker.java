/*
 * Checks whether a configured app package is installed, enabled and has a matching account, and
 * polls the foreground task until an expected activity is on top. Each outcome is reported as a
 * message to the shared MonitorThread handler. addConfig must register a ConversationContext keyed
 * by its value before checkPackage is called for that package name. startWatching either starts
 * polling through checkTopActivity or posts ACTIVITY_CONNECTED at once. The retry count and delay
 * fields are shared across calls and reset after a success, and reset() clears the watch targets.
 */
package app.monitor;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;
import android.text.TextUtils;

import app.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppStateChecker {
    
    private final String tag = "AMonitor." + AppStateChecker.class.getSimpleName();
    
    private Context context = null;
    private ActivityManager activityManager = null;
    private AccountManager accountManager = null;
    
    private String expectedPackage = null;
    private String expectedActivity = null;
    
    private MonitorThread handler = null;
    /**
     * Number of failed top-activity checks since the last success or reset; when it reaches 80 the
     * sequence is reported as exhausted.
     */
    private int retryCount = 0;
    /**
     * Milliseconds to wait before ACTIVITY_CONNECTED is sent once the expected activity is found;
     * set back to 800 after each use.
     */
    private int delay = 800;
    
    /**
     * Maps a package name, which is the ConversationContext value, to its config; that config's
     * flag keys are the accepted version codes as strings.
     */
    private Map packageVersions = new HashMap();
    
    public AppStateChecker(Context context) {
        super();
        this.context = context;
        this.handler = MonitorThread.getInstance();
        activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        accountManager = AccountManager.get(context);
        delay = 800;
    }
    
    /**
     * A second config with the same value replaces the first.
     */
    public void addConfig(ConversationContext d) {
        packageVersions.put(d.getValue(), d);
    }
    
    /**
     * Returns a status code: 200 enabled and usable, 201 installed but disabled, 203 empty name or
     * package not found, 204 enabled but no account of the domain, and -1 for an enabled-state
     * value not handled below.
     */
    public int checkPackage(String name, String domain) {
        
        if (TextUtils.isEmpty(name)) {
            LogUtil.warn(tag, "Invalid package " + name);
            return 203;
        }
        
        int result = -1;
        // find version
        ConversationContext info = (ConversationContext) packageVersions.get(name);
        Map versions = info.getFlags();
        PackageManager pkgManager = context.getPackageManager();
        
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = pkgManager.getPackageInfo(name, PackageManager.GET_ACTIVITIES);
            // The enabled setting separates a usable app (200) from an installed but disabled one
            // (201); any other value leaves result at -1.
            int enableValue = pkgManager.getApplicationEnabledSetting(name);
            LogUtil.info(tag, "App state - " + enableValue);
            switch (enableValue) {
                case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
                case PackageManager.COMPONENT_ENABLED_STATE_ENABLED: {
                    result = 200;
                    break;
                }
                case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
                case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER:
                case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED: {
                    result = 201;
                    break;
                }
                default: {
                    LogUtil.verbose(tag, "incorrect value");
                    break;
                }
            }
        }
        catch (PackageManager.NameNotFoundException ex) {
            result = 203;
        }
        catch (IllegalArgumentException ex) {
            // An IllegalArgumentException from the enabled-setting call is treated like an unknown
            // package.
            result = 203;
        }
        
        // Only an enabled app is checked further. A version missing from the flags only logs a
        // warning, but a missing account turns the result into 204. Example: versionCode 123 with
        // flag keys {"120"} logs a mismatch and still returns 200 if the account exists.
        if (result == 200 && pkgInfo != null) {
            if ((versions.get(String.valueOf(pkgInfo.versionCode)) == null)) {
                LogUtil.warn(tag, "App version mismatch. Found " + pkgInfo.versionCode
                        + ", expected " + versions.keySet().toString());
            }
            if (!hasAccountForPackage(domain, name)) {
                result = 204;
            }
        }
        
        LogUtil.verbose(tag, "returns - " + result);
        return result;    
    }
    
    /**
     * An empty or null domain needs no account, so the result is true. Otherwise the result is
     * true when any account visible to the package has exactly the domain as its type.
     */
    private boolean hasAccountForPackage(String domain, String pkgName) {
        
        if (!TextUtils.isEmpty(domain)) {
            Account[] accounts = accountManager.getAccountsByTypeForPackage(domain, pkgName);
            for (int i = 0; i < accounts.length; i++) {
                if (domain.equals(accounts[i].type)) {
                    LogUtil.verbose(tag, "Found " + accounts.length + " account(s). Aye " + domain);
                    return true;
                }
            }
            LogUtil.debug(tag, "No account for " + domain + ", package " + pkgName);
            return false;
        }
        return true;
    }
    
    /**
     * Without an activity name, ACTIVITY_CONNECTED is posted after 50 ms and the retry count and
     * delay are reset, so the given delay is not used. Otherwise the given delay is kept for the
     * success message.
     */
    public void startWatching(String packageName, String activityName, int delay) {
    
        expectedPackage = packageName;
        expectedActivity = activityName;
        this.delay = delay;
        if (!TextUtils.isEmpty(expectedActivity)) {
            checkTopActivity();
        }
        else {
            Message msg = new Message();
            msg.what = MonitorThread.ACTIVITY_CONNECTED;
            handler.sendMessageDelayed(msg, 50);
            retryCount = 0;
            this.delay = 800;
        }
    }
    
    /**
     * Compares the class name of the top activity of the most recent task with expectedActivity.
     * On a match it posts ACTIVITY_CONNECTED after delay. Otherwise it posts message 1002 after
     * 150 ms and counts a retry, and at 80 retries it posts SEQUENCE_EXHAUSTED; retryCount stays
     * at 80 then until reset or a later match.
     */
    public void checkTopActivity() {

        Message msg = new Message();
        if (activityManager == null) {
            activityManager = (ActivityManager) this.context
                    .getSystemService(Context.ACTIVITY_SERVICE);
        }
        List taskList;
        try {
            taskList = activityManager.getRunningTasks(1/* max 1 task */);
        }
        catch (SecurityException ex) {
            // When the call is refused, no message is posted, so the polling chain ends here.
            LogUtil.error(tag, "Got no running tasks - " + ex.toString());
            return;
        }
        
        // A null or empty task list also posts nothing.
        if (taskList != null && !taskList.isEmpty()) {
            String topActivity = ((ActivityManager.RunningTaskInfo) taskList.get(0)).topActivity
                    .getClassName();
            LogUtil.verbose(tag, "activity " + topActivity);
            // check if topActivity is as expected
            if (topActivity.equals(expectedActivity)) {
                LogUtil.verbose(tag, "Found " + expectedActivity + "mDelay = " + delay);
                msg.what = MonitorThread.ACTIVITY_CONNECTED;
                handler.sendMessageDelayed(msg, delay);
                delay = 800;
                retryCount = 0;
            }
            else {
                if (retryCount >= 80) {
                    msg.what = MonitorThread.SEQUENCE_EXHAUSTED;
                    handler.sendMessage(msg);
                    delay = 800;
                }
                else {
                    retryCount++;
                    msg.what = 1002;
                    handler.sendMessageDelayed(msg, 150);
                }
            }
        }
    }

    /**
     * Clears the watch targets and retry count; the delay is left as is.
     */
    public void reset() {
        retryCount = 0;
        expectedPackage = null;
        expectedActivity = null;
    }
}
