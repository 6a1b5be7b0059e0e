package com.motorola.audiomonitor;

import android.content.ContentProvider;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Writes the cached command audio named by the URI into the pipe, down-sampled from 16 to 8 kHz.
 * An unknown name gives an empty stream.
 */
class AudioPipeWriter implements ContentProvider.PipeDataWriter<Object> {
    final AudioProvider provider;

    AudioPipeWriter(AudioProvider provider) {
        this.provider = provider;
    }

    @Override
    public void writeDataToPipe(ParcelFileDescriptor output, Uri uri, String mimeType,
            Bundle opts, Object args) {
        List buffers = CommandAudioCache.get(provider.getFileName(uri.getPath()));
        FileOutputStream out = new FileOutputStream(output.getFileDescriptor());
        int written = 0;
        try {
            if (buffers != null) {
                // The provider's down-sampler and output buffer are shared by all pipes.
                synchronized (provider) {
                    // Input chunks are at most twice the output buffer, which halving fits.
                    int chunk = provider.audioBuffer.capacity() * 2;
                    for (Object item : buffers) {
                        ProtectedByteBuffer buffer = (ProtectedByteBuffer) item;
                        for (int offset = 0; offset < buffer.capacity(); offset += chunk) {
                            int length = Math.min(chunk, buffer.capacity() - offset);
                            int bytes = provider.downSampler.downsampleBuffer(buffer, offset,
                                    length, provider.audioBuffer);
                            provider.audioBuffer.writeTo(out, 0, bytes);
                            written += bytes;
                        }
                    }
                }
            }
        } catch (IOException e) {
            // The reader closed the pipe early.
            Log.w(AudioProvider.logTag, "Audio pipe closed: " + e);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
        if (EulaManager.enabled) {
            Log.d(AudioProvider.logTag, "Wrote " + written + " bytes for " + uri);
        }
    }
}
