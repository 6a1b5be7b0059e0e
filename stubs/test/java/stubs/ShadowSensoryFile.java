package stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the native model combiner (bincombine) behind SensoryFile: the last path is the
 * combined file, written as each source file in turn, its length (4 bytes, big-endian) first.
 * Returns the combined file's path, or null when a source cannot be read.
 */
@Implements(className = "com.motorola.audiomonitor.bluetooth.utils.SensoryFile")
public class ShadowSensoryFile {

    @Implementation
    protected String mBinComb(String[] sources, int numberFiles) {
        String output = sources[numberFiles - 1];
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(output))) {
            for (int i = 0; i < numberFiles - 1; i++) {
                byte[] bytes = Files.readAllBytes(new File(sources[i]).toPath());
                out.writeInt(bytes.length);
                out.write(bytes);
            }
        } catch (IOException e) {
            return null;
        }
        return output;
    }
}
