/*
 * Static helpers for the Bluetooth link: a hex dump of byte arrays to the debug log, a file length
 * encoded as two big-endian bytes through ByteUtils, and a check for the SPP UUID among a device's
 * UUIDs.
 */
package com.motorola.audiomonitor.bluetooth.utils;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;
import android.util.Log;

import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;

import java.nio.ByteOrder;

public class BluetoothUtils {

    private static final String logTag = "AMonitor." + BluetoothUtils.class.getSimpleName();

    /*
     * This method will be used for dumping byte arrays
     */

    public static synchronized void logBytes(String tag, byte[] data, int dataTransferCount, boolean reversed) {
        // Logs up to numBytes bytes, ten per row, as groups of two two-digit hex values such as
        // 0x0a1b, with each row prefixed by the total count. A dataTransferCount of 0 means the
        // whole array, and a count larger than the array is clamped to its length.
        String tmp = "";
        int numBytes = 0;
        int rowHeight = 10;
        int rowStep = rowHeight;

        if (dataTransferCount == 0) {
            numBytes = data.length;
        } else {
            numBytes = dataTransferCount;
        }

        if (numBytes > data.length) {
            numBytes = data.length;
        }

        // when reversed, only the first row and the row holding the last bytes are logged
        if (reversed && numBytes > rowHeight) {
            // For 25 bytes, (25 - 1) / 10 * 10 = 20, so rows start at 0 and 20; any count from 21
            // to 30 puts the second row at 20.
            rowStep = (numBytes - 1) / rowHeight * rowHeight;
        }

        for (int count = 0; count < numBytes; count += rowStep) {
            tmp = "Bytes: " + numBytes + " : ";
            for (int i = count; i < rowHeight + count; i++) {
                if (i >= numBytes) {
                    break;
                }
                tmp += "0x";
                String byteStr = Integer.toHexString(data[i] & 0xff);
                if (byteStr.length() == 1) {
                    byteStr = "0" + byteStr;
                }

                // This increment, together with the loop's own, consumes two bytes per group; an
                // odd final byte is printed alone, as in 0x0a.
                i++;

                if (i >= numBytes) {
                    tmp += byteStr;
                } else {
                    String byteStr2 = Integer.toHexString(data[i] & 0xff);
                    if (byteStr2.length() == 1) {
                        byteStr2 = "0" + byteStr2;
                    }

                    tmp += byteStr + byteStr2;
                }

                tmp += "  ";
            }
            Log.d(logTag, tmp);
        }
    }

    /**
     * Returns null when AovUtils.getFileLength reports a negative length. The length is cast to
     * short, so only its low 16 bits are kept: a 70000-byte file encodes as 0x11 0x70.
     */
    public static byte[] encodeShortBytes(String filePath) {
            long fileLength = AovUtils.getFileLength(filePath);
            byte[] fileLengthBytes = null;
            if (fileLength > -1) {
               fileLengthBytes = ByteUtils.writeShort((short) fileLength, null, 0, ByteOrder.BIG_ENDIAN);
            }
        return fileLengthBytes;
    }

    /**
     * A null array from getUuids yields false.
     */
    public static boolean hasSppUuid(BluetoothDevice device) {
        ParcelUuid uuids[] = device.getUuids();
        if (uuids != null) {
            // Check SPP UUID
            for (int i = 0; i < uuids.length; i++) {

                if (BluetoothConstants.SPP_UUID.compareTo(uuids[i].getUuid()) == 0) {
                    if(EulaManager.enabled) Log.d(logTag, "UUID Matches :: " + uuids[i]);
                    return true;

                }
            }
        }
        return  false;
    }
}
