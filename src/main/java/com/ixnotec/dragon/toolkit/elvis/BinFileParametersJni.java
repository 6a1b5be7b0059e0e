package com.ixnotec.dragon.toolkit.elvis;

/**
 * Filled by the native engine with the language and sample rate a bin file was built for.
 */
final class BinFileParametersJni {
    String _languageCode;
    int _sampleRate;
}
