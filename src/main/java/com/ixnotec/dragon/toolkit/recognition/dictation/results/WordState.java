/*
 * Mutable word-level fields for a BinaryDictationParser: start and end, both starting at zero, and
 * the current SpacedWord, null until assigned.
 */
package com.ixnotec.dragon.toolkit.recognition.dictation.results;

import com.ixnotec.dragon.toolkit.recognition.dictation.impl.SpacedWord;

final class WordState {
   public int start;
   public int end;
   public SpacedWord word;
   final BinaryDictationParser parser;

   private WordState(BinaryDictationParser parser) {
      this.parser = parser;
      this.start = 0;
      this.end = 0;
      this.word = null;
   }

   WordState(BinaryDictationParser parser, byte marker) {
      this(parser);
   }
}
