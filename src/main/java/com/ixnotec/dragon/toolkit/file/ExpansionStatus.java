package com.ixnotec.dragon.toolkit.file;

/**
 * Result of checking or mounting an expansion file. Only OK makes mountExpansionFile register it.
 */
public enum ExpansionStatus{
    OK,                /* File was unpacked correctly */
    FILE_NOT_FOUND,    /* File can not be found, the parent directory exists */
    DIR_NOT_FOUND,     /* Parent directory doesn't exist */
    FILE_CORRUPTED,    /* Unable to parse the binary file */
    SDCARD_ERROR,      /* Not possible to access the SD card, path points to SD card */
    UNPACKING_ERROR,   /* Errors on unpacking zip, not used with mountExpansionFile */
    UNKNOWN_ERROR      /* Any other error */
}
