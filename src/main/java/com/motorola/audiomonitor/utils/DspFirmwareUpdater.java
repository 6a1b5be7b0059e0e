/*
 * Runs a one-off background update that brings firmware files under /data/adspd/1/ in line with
 * assets packaged in the APK. startUpdate creates the single instance, whose constructor starts a
 * DspUpdateThread. That thread calls updateFirmwareFiles and, once it ends, sets updateFinished
 * and clears the instance so another startUpdate can succeed. Each name in FIRMWARE_FILES is then
 * deleted, left alone or reinstalled, depending on whether a matching asset exists and whether its
 * manifest digest equals the device file's SHA-1. waitForUpdate lets callers block on that thread
 * with a timeout.
 */
package com.motorola.audiomonitor.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.motorola.audiomonitor.AppConfig;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class DspFirmwareUpdater {
    static final String TAG = ("AMonitor." + DspFirmwareUpdater.class.getSimpleName());
    private static final String[] FIRMWARE_FILES = {"aonvr1.bin", "aonvr2.bin", "VRGain.bin"};
    /**
     * Set to true by the update thread during teardown; the AtomicBoolean lets any thread read it
     * without locking.
     */
    static final AtomicBoolean updateFinished = new AtomicBoolean(false);
    /**
     * Non-null while an update runs; read and written under the class monitor.
     */
    private static DspFirmwareUpdater instance = null;
    final Context context;
    /**
     * Filled by getHashes on first use, so the manifest is normally read only once per update.
     */
    private Map cachedHashes;
    final DspUpdateThread updateThread;

    public static boolean isUpdateFinished() {
        return updateFinished.get();
    }

    /**
     * Waits up to timeout ms for a live update thread, but returns at once if isUpdateFinished is
     * already true. An interrupt just ends the wait. Returns isUpdateFinished afterwards.
     */
    public static boolean waitForUpdate(long timeout) {
        if (!isUpdateFinished()) {
            Thread thread = getUpdateThread();
            if (thread != null && thread.isAlive()) {
                try {
                    if (EulaManager.enabled) {
                        Log.d(TAG, "Blocking until finished with update for ms " + timeout);
                    }
                    thread.join(timeout);
                } catch (InterruptedException e) {
                }
            }
        }
        return isUpdateFinished();
    }

    /**
     * The method lock and the block lock are the same class monitor. Returns false, and starts
     * nothing, when an instance already exists or ctx is null.
     */
    public static synchronized boolean startUpdate(Context ctx) {
        boolean started = false;
        synchronized (DspFirmwareUpdater.class) {
            if (instance != null || ctx == null) {
                if (EulaManager.enabled) {
                    Log.d(TAG, "Update is ongoing or bad context");
                }
            } else {
                if (EulaManager.enabled) {
                    Log.d(TAG, "Starting update");
                }
                instance = new DspFirmwareUpdater(ctx);
                started = true;
            }
        }
        return started;
    }

    private DspFirmwareUpdater(Context ctx) {
        // Keeps the application context rather than ctx itself, because the update thread reads it
        // after this returns.
        this.context = ctx.getApplicationContext();
        this.updateThread = new DspUpdateThread(this);
        this.updateThread.start();
    }

    /**
     * Uses |= instead of || so every file is processed even after one reports a change. The result
     * is true when any delete or install returned true.
     */
    final boolean updateFirmwareFiles() {
        boolean updated = false;
        for (String file : FIRMWARE_FILES) {
            updated |= updateFile(file);
        }
        return updated;
    }

    /**
     * If the device file exists and no asset does, the file is deleted. If an asset exists and the
     * device file is missing or its SHA-1 differs, the asset is installed after ensureDirectory.
     * If neither exists, or the hashes match, nothing happens and the method returns false.
     */
    private boolean updateFile(String file) {
        boolean result = false;
        String asset = resolveAssetName(file);
        String absolutePath = getAbsolutePath(file);
        boolean dataExists = new File(absolutePath).exists();
        boolean apkExists = asset != null;
        if (EulaManager.enabled) {
            Log.d(TAG, "Scanned " + file + " data " + dataExists + " apk " + apkExists);
            Log.d(TAG, "assetName " + asset + " absoluteFileName " + absolutePath);
        }
        if (dataExists && !apkExists) {
            result = AovUtils.deleteFilePath(absolutePath);
        } else if (apkExists) {
            boolean needUpdate = true;
            if (dataExists) {
                String dataHash = AovUtils.getFileSha1(this.context, absolutePath);
                String apkHash = AovUtils.getAssetDigest(getHashes(), asset);
                // A null dataHash counts as a mismatch, so the file is reinstalled.
                if (dataHash != null && dataHash.equals(apkHash)) {
                    if (EulaManager.enabled) {
                        Log.d(TAG, "Same hash for apk and data");
                    }
                    needUpdate = false;
                }
            }
            if (needUpdate && ensureDirectory()) {
                result = installFile(asset, absolutePath);
            }
        }
        return result;
    }

    private Map getHashes() {
        if (this.cachedHashes == null) {
            this.cachedHashes = AovUtils.readApkManifestEntries(this.context);
        }
        return this.cachedHashes;
    }

    private boolean installFile(String asset, String dstFileName) {
        boolean installOk = AovUtils.copyAssetToFile(this.context, asset, dstFileName);
        if (installOk) {
            // With ownerOnly set to false, the installed file is readable by all users.
            new File(dstFileName).setReadable(true, false);
        }
        if (EulaManager.enabled) {
            Log.d(TAG, "Install of " + asset + " into " + dstFileName + " success=" + installOk);
        }
        return installOk;
    }

    /**
     * Lookup order for aonvr1.bin: 1/aonvr1.bin.<Build.DEVICE>, then 1/aonvr1.bin.user when
     * isDebugBuild is true or 1/aonvr1.bin.userdebug otherwise, then 1/aonvr1.bin. Returns null
     * when none of these exists.
     */
    private String resolveAssetName(String file) {
        String assetName = getFirmwareVersion() + "/";
        String fullName = assetName + file + "." + Build.DEVICE;
        if (AovUtils.assetExists(this.context, fullName)) {
            return fullName;
        }
        if (AppConfig.isDebugBuild()) {
            fullName = assetName + file + ".user";
        } else {
            fullName = assetName + file + ".userdebug";
        }
        if (AovUtils.assetExists(this.context, fullName)) {
            return fullName;
        }
        String plainName = assetName + file;
        return AovUtils.assetExists(this.context, plainName) ? plainName : null;
    }

    /**
     * The directory is ready when it exists with execute, read and write access. Otherwise a
     * single-level mkdir is tried, and a newly made directory is opened to execute and read for
     * all users.
     */
    private static boolean ensureDirectory() {
        File directory = new File("/data/adspd/" + getFirmwareVersion() + "/");
        boolean dirReady = directory.exists() && directory.canExecute() && directory.canRead() && directory.canWrite();
        if (!dirReady) {
            dirReady = directory.mkdir();
            if (dirReady) {
                directory.setExecutable(true, false);
                directory.setReadable(true, false);
            }
        }
        return dirReady;
    }

    /**
     * Used for both the asset prefix and the target directory, so the two always share the same
     * version segment.
     */
    private static String getFirmwareVersion() {
        return "1";
    }

    private static String getAbsolutePath(String file) {
        return "/data/adspd/" + getFirmwareVersion() + "/" + file;
    }

    /**
     * Returns null once clearInstance has run, and waitForUpdate then skips the join.
     */
    private static synchronized Thread getUpdateThread() {
        Thread thread;
        synchronized (DspFirmwareUpdater.class) {
            thread = instance != null ? instance.updateThread : null;
        }
        return thread;
    }

    /**
     * Called by the update thread as it finishes, right after updateFinished is set.
     */
    static synchronized void clearInstance() {
        synchronized (DspFirmwareUpdater.class) {
            instance = null;
        }
    }
}
