package com.ixnotec.dragon.toolkit.elvis;

import com.ixnotec.dragon.toolkit.language.LanguageEvent;

/**
 * The grammar-based local recognizer.
 */
public abstract class ElvisRecognizer extends LanguageEvent {

    /**
     * The languages the recognizer supports, with ALL_LANGUAGES listing them all.
     */
    public static final class Languages extends FileNameParts {
    }
}
