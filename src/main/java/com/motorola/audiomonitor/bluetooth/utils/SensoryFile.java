/*
 * Merges the custom phrase's search and acoustic bin files into the combined model file through a
 * native routine from the bincombine library, which is loaded when the class loads. Constructing
 * an instance does this work immediately.
 */
package com.motorola.audiomonitor.bluetooth.utils;

import android.content.Context;
import android.util.Log;

import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;

import java.io.File;
import java.io.IOException;

public class SensoryFile implements BluetoothConstants{

    static{
       // If the library cannot be loaded, class initialization fails with UnsatisfiedLinkError.
       System.loadLibrary("bincombine");
    }

    private Context mContext;
    private static final String logTag = "AMonitor."
            + SensoryFile.class.getSimpleName();

    public SensoryFile(Context context) {
       this.mContext = context;
         initFiles();
    }

    public native String mBinComb(String[] sources, int numberFiles);

    public void initFiles() {
       try {
            if(EulaManager.enabled) Log.d(logTag, "fileInitiatlization in SensoryFile");
            String acousticFilePath = AovUtils.getAcousticBinPath(mContext, "customphrase");
            String searchFilePath = AovUtils.getSearchBinPath(mContext, "customphrase");
            File combineFile = new File(COMBINED_FILE_PATH);
            // An empty file is created first so that its absolute path exists. Only IOException is
            // caught, for example when the parent directory is missing, and it is only logged.
            if (!combineFile.exists()) {
                 combineFile.createNewFile();
            }
            // The native call receives the paths in the order search, acoustic, then the combined
            // file, with a count of 3; the string it returns is ignored.
            String[] fileBins = {searchFilePath, acousticFilePath, combineFile.getAbsolutePath()};
            mBinComb(fileBins, fileBins.length);

        } catch (IOException e) {
            Log.e(logTag, "Exception in sensory file " + e);
        }
   }
}
