/*
 * Shared constants: the SPP UUID matched against connected headsets, and the path of the combined
 * model file that SensoryFile writes.
 */
package com.motorola.audiomonitor.bluetooth.utils;

import com.motorola.audiomonitor.AppConfig;

import java.util.UUID;

public interface BluetoothConstants {
    // Serial Port Profile UUID
    UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    String COMBINED_FILE_PATH = AppConfig.modelPath + "combine.bin";
}
