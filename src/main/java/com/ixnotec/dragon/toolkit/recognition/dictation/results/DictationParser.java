/*
 * Contract for parsers that hand back their parsed dictation result.
 */
package com.ixnotec.dragon.toolkit.recognition.dictation.results;

import com.ixnotec.dragon.toolkit.recognition.dictation.impl.DictationResultImpl;

public interface DictationParser {
   DictationResultImpl getResult();
}
