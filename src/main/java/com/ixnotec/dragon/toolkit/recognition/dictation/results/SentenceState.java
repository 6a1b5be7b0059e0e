/*
 * Mutable sentence-level fields for a BinaryDictationParser: a count and an index that both start
 * at zero, and a fresh SentenceImpl to fill.
 */
package com.ixnotec.dragon.toolkit.recognition.dictation.results;

import com.ixnotec.dragon.toolkit.recognition.dictation.impl.SentenceImpl;

final class SentenceState {
   public int count;
   public int index;
   public SentenceImpl sentence;
   final BinaryDictationParser parser;

   private SentenceState(BinaryDictationParser parser) {
      this.parser = parser;
      this.sentence = new SentenceImpl();
      this.count = 0;
      this.index = 0;
   }

   SentenceState(BinaryDictationParser parser, byte marker) {
      this(parser);
   }
}
