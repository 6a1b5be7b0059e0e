/*
 * Wraps a native speech signal engine behind SseEngine. The constructor loads the native libraries
 * once per process; after that, create, initialize, process and getVoconConfiguration all act
 * through a single native handle held by each instance. On ARMv7 and x86, a per-ABI libsse.so is
 * first copied into the app's files directory and loaded by absolute path, and dmt_sse is loaded
 * after it; on other CPUs only dmt_sse is loaded. Callers must call create, then initialize, then
 * process, because each method returns false or null while the handle is zero.
 */
package com.ixnotec.dragon.toolkit.sse;

import android.content.Context;

import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.util.Logger;
import com.ixnotec.dragon.toolkit.util.internal.NativeUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

class NativeSseImpl implements SseEngine
{
    static
    {
        loaded = false;
    }

    /**
     * Shared by all instances and set only after every load has succeeded. If loading throws, it
     * stays false and the next constructor tries the whole sequence again.
     */
    private static boolean loaded;
    /**
     * Zero means no native instance exists. It is set by create and cleared by destroy.
     */
    private long handle;

    private native static long sseCreate();
    private native static void sseDestroy(long handle);
    private native static int sseInitialize(long handle, int frequency, int type,
        int mode, byte[] configuration, boolean echoCancel, boolean noiseSuppress, boolean beamForming);
    private native static int sseProcessWithRef(long handle, short[] primaryAudio, short[] referenceAudio, short[] result);
    private native static int sseProcessWithoutRef(long handle, short[] primaryAudio, short[] result);
    private native static int sseGetVoconConfigurationSize(long handle);
    private native static int sseGetVoconConfiguration(long handle, byte[] configuration);
    private native static String sseGetVersion();

    public NativeSseImpl(Context context)
    {
        loadLibrary(context);
    }

    private void loadLibrary(Context context)
    {
        FileInputStream fileIn = null;
        FileOutputStream fileOut = null;

        if (loaded)
        {
            return;
        }
        // ARMv7 is tested before x86, so if both checks report true, the ARM branch is taken.
        boolean armV7 = NativeUtils.isArmV7();
        boolean neonSupported = NativeUtils.isNeonSupported();
        boolean x86 = NativeUtils.isX86();

        StringBuilder sb = new StringBuilder();
        sb.append("armV7:").append(armV7);
        sb.append(", neonSupported:").append(neonSupported);
        sb.append(", x86:").append(x86);

        if (armV7)
        {
            final FileManager libManager = new FileManager(context, "extralibs/armeabi-v7a");
            // Any earlier copy is removed so that the library is rewritten from the source on the
            // first load in each process.
            if (libManager.exists("libsse.so"))
            {
                libManager.delete("libsse.so");
            }

            final FileManager coreSseManager = new FileManager(context, ".jpg", "extralibs/armeabi-v7a");
            sb = new StringBuilder();
            sb.append(neonSupported ? "neon" : "vfp").append(" sse core lib will be copied");
            // NEON support selects libsse_neon.so, otherwise libsse_vfp.so is used. Both are
            // written under the single target name libsse.so, so the load path below stays fixed.
            fileIn = coreSseManager.openFileForReading(neonSupported ? "libsse_neon.so" : "libsse_vfp.so");
            if (fileIn == null)
                throw new RuntimeException("source libsse_*.so NOT found in assets/extralibs/armeabi-v7a!");
            fileOut = libManager.openFileForWriting("libsse.so");
            // The input stream is closed before throwing so it is not left open when the target
            // cannot be created.
            if (fileOut == null)
            {
                try
                {
                    fileIn.close();
                } catch (IOException e)
                {
                    Logger.error(this, "Error closing file:" + e.toString());
                }
                throw new RuntimeException("target libsse.so could NOT be opened for writing" + "extralibs/armeabi-v7a!");
            }
            byte[] buf = new byte[1024];
            int len;

            try {
                // read returns -1 at end of stream, and only the bytes actually read are written.
                // For example, a 2500-byte file is written as 1024, 1024 and 452 bytes.
                while ((len = fileIn.read(buf)) >= 0)
                    fileOut.write(buf, 0, len);
                fileIn.close();
                // Setting fileIn to null after closing it keeps the catch block from closing it a
                // second time.
                fileIn = null;
                fileOut.close();
            } catch (IOException e)
            {
                Logger.error(this, "Error copying file:" + e.toString());
                if (fileIn != null)
                {
                    try
                    {
                        fileIn.close();
                    } catch (IOException closeEx)
                    {
                        Logger.error(this, "Error closing file:" + closeEx.toString());
                    }
                }
                if (fileOut != null)
                {
                    try
                    {
                        fileOut.close();
                    } catch (IOException closeEx)
                    {
                        Logger.error(this, "Error closing file:" + closeEx.toString());
                    }
                }
                // A partly written libsse.so is deleted so a truncated library is not left in
                // place for a later load.
                libManager.delete("libsse.so");
                    throw new RuntimeException("libsse.so could NOT be copied from assets/!");
            }

            // This absolute path must match the directory given to libManager above.
            System.load(context.getFilesDir() + "/extralibs/armeabi-v7a/libsse.so");
        } else if (x86)
        {
            final FileManager libManager = new FileManager(context, "extralibs/x86");
            if (libManager.exists("libsse.so"))
            {
                libManager.delete("libsse.so");
            }

            FileManager sseManager = new FileManager(context, ".jpg", "extralibs/x86");

            fileIn = sseManager.openFileForReading("libsse.so");
            if (fileIn == null)
            {
                throw new RuntimeException("source libsse.so NOT found in assets/extralibs/x86!");
            }

            fileOut = libManager.openFileForWriting("libsse.so");
            if (fileOut == null)
            {
                try
                {
                    fileIn.close();
                } catch (IOException e)
                {
                    Logger.error(this, "Error closing file:" + e.toString());
                }
                throw new RuntimeException("target libsse.so could NOT be opened for writing" + "extralibs/x86!");
            }

            byte[] buf = new byte[1024];
            int len;

            try
            {
                while ((len = fileIn.read(buf)) >= 0)
                {
                    fileOut.write(buf, 0, len);
                }
                fileIn.close();
                fileIn = null;
                fileOut.close();
            } catch (IOException e)
            {
                Logger.error(this, "Error copying file:" + e.toString());
                if (fileIn != null)
                {
                    try
                    {
                        fileIn.close();
                    } catch (IOException closeEx)
                    {
                        Logger.error(this, "Error closing file:" + closeEx.toString());
                    }
                }
                if (fileOut != null)
                {
                    try
                    {
                        fileOut.close();
                    } catch (IOException closeEx)
                    {
                        Logger.error(this, "Error closing file:" + closeEx.toString());
                    }
                }
                libManager.delete("libsse.so");
                throw new RuntimeException("libsse.so could NOT be copied from assets/!");
            }

            // Same path rule as the ARM branch, using the x86 directory.
            System.load(context.getFilesDir() + "/extralibs/x86/libsse.so");
        }

        // dmt_sse is loaded through the normal library search in every branch, after any libsse.so
        // has been loaded.
        System.loadLibrary("dmt_sse");
        loaded = true;
    }

    @Override
    public final boolean create()
    {
        // Calling create again destroys the existing native instance before making a new one, so
        // the old handle is not lost while still allocated.
        if (this.handle != 0L)
        {
            sseDestroy(this.handle);
        }

        this.handle = sseCreate();
        // Succeeds only when the native side returns a nonzero handle.
        return (this.handle != 0L);
    }

    @Override
    public final void destroy()
    {
        if (this.handle != 0L)
        {
            sseDestroy(this.handle);
            // Resetting to zero makes a second destroy, and any later process or initialize call,
            // do nothing.
            this.handle = 0L;
        }
    }

    @Override
    public final boolean initialize(int frequency, byte[] configuration, boolean echoCancel, boolean noiseSuppress, boolean beamForming)
    {
        if (this.handle != 0L)
        {
            // A native status of 0 means success. The type and mode arguments are always passed as
            // 0 from here.
            return (sseInitialize(this.handle, frequency, 0, 0, configuration, echoCancel, noiseSuppress, beamForming) == 0);
        }
        return false;
    }

    @Override
    public final short[] process(short[] primaryAudio, short[] referenceAudio)
    {
        if (this.handle != 0L)
        {
            // The output has the same length as primaryAudio. When a reference is given, its
            // length is not checked against the primary length here.
            short[] result = new short[primaryAudio.length];
            int value;
            // A null reference selects the native path that processes without a reference signal.
            if (referenceAudio != null)
            {
                value = sseProcessWithRef(this.handle, primaryAudio, referenceAudio, result);
            } else
            {
                value = sseProcessWithoutRef(this.handle, primaryAudio, result);
            }
            if (value == 0)
            {
                return result;
            }
        }
        // Returns null both when there is no handle and when the native call returns a nonzero
        // status.
        return null;
    }

    @Override
    public final byte[] getVoconConfiguration()
    {
        if (this.handle != 0L)
        {
            // Uses two calls: the first asks for the size, the second fills a buffer of that size.
            // A size of zero or less gives null.
            int configurationSize = sseGetVoconConfigurationSize(this.handle);
            if (configurationSize > 0)
            {
                byte[] configuration = new byte[configurationSize];
                Arrays.fill(configuration, (byte)0);
                // The buffer is returned only when the native fill reports status 0.
                if (sseGetVoconConfiguration(this.handle, configuration) == 0)
                {
                    return configuration;
                }
            }
        }
        return null;
    }

    @Override
    public final String getVersion() {
        // Needs no handle, only the loaded library, which the constructor has already loaded.
        return sseGetVersion();
    }

}
