/*
 * Tells whether an Item holds a token or a dictation result.
 */
package com.ixnotec.dragon.toolkit.recognition.interpretation;

public enum ItemKind
{
    TOKEN,
    DICTATION_RESULT
}
