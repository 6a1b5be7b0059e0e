/*
 * Serves audio to other apps as a read-only pipe of 16-bit linear PCM, typed "audio/l16", through
 * content URIs on the raw_audio authority under the command_audio path. openFile matches the URI,
 * accepts only mode "r", and hands an AudioPipeWriter to openPipeHelper to fill the pipe. The
 * static dispatchMessages stores buffers in CommandAudioCache under a file name. onCreate prepares
 * a 16 kHz to 8 kHz DownSampler and a ProtectedByteBuffer sized from the recorder's minimum
 * buffer. Every table operation throws, so file access is the only supported path.
 */
package com.motorola.audiomonitor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.motorola.audiomonitor.utils.DownSampler;
import com.motorola.audiomonitor.utils.EulaManager;

import java.io.FileNotFoundException;
import java.util.List;

public class AudioProvider extends ContentProvider {
    static final String logTag = "AMonitor." + AudioProvider.class.getSimpleName();

    private static final int CMD_AUDIO_PIPE = 1;

    /**
     * Matches exactly one segment after command_audio/, such as .../command_audio/abc; a URI with
     * no segment or with a deeper path gets NO_MATCH.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI("com.motorola.audiomonitor.raw_audio",
                "command_audio" + "/*",
                CMD_AUDIO_PIPE);
    }

    ProtectedByteBuffer audioBuffer;
    DownSampler downSampler;

    /**
     * Static, so code that holds no provider instance can still post audio into CommandAudioCache
     * under fileName.
     */
    public static void dispatchMessages(String fileName, List buffers) {
        CommandAudioCache.store(fileName, buffers);
    }

    static String getMimeType() {
        return "audio/l16";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (EulaManager.enabled) {
            Log.d(logTag, "Opening File: " + uri + ", mode="+mode);
        }
        switch (uriMatcher.match(uri)) {
        case CMD_AUDIO_PIPE:
            // Any other mode, such as "w" or "rw", falls through to the FileNotFoundException
            // below, as an unmatched URI does.
            if ("r".equals(mode)) {
                return openPipe(uri);
            }
            break;
        default:
            break;
        }

        throw new FileNotFoundException("Unmatched URL: " + uri.getPath());
    }

    private ParcelFileDescriptor openPipe(Uri uri) throws FileNotFoundException {
        // openPipeHelper runs the AudioPipeWriter on a background task that writes into the pipe,
        // and returns the read end to the caller at once.
        return openPipeHelper(uri, getMimeType(), null, null, new AudioPipeWriter(this));
    }

    /**
     * For example "/command_audio/abc" gives "abc"; a path with no slash gives -1 + 1 = 0, so the
     * whole path comes back.
     */
    String getFileName(String path) {
        int index = path.lastIndexOf("/");
        return path.substring(index + 1);
    }

    @Override
    public boolean onCreate() {
        downSampler = new DownSampler(16000, 8000);

        int minBufferSize=-1;
        try {
            // getMinBufferSize reports failure with a negative code rather than an exception, so
            // the check below covers that case as well as the caught exception.
            minBufferSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
        } catch (IllegalStateException e) {
            // handled by the fallback below
        }
        if (minBufferSize < 0) {
            Log.w(logTag, "getMinBufferSize failed. Force set to 10240");
            minBufferSize = 10240;
        }
        // The buffer is twice the minimum size, so the fallback gives 20480 bytes; 8000 matches
        // the down sampler's output rate.
        audioBuffer = new ProtectedByteBuffer(minBufferSize * 2, 8000);
        return true;
    }

    @Override
    public String getType(Uri uri) {
        if (EulaManager.enabled) {
            Log.i(logTag, "getType: " + uri.toString());
        }

        // Any other URI gets null, so clients see no type for it.
        int match = uriMatcher.match(uri);
        if (match == CMD_AUDIO_PIPE) {
            return getMimeType();
        } else {
            return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
