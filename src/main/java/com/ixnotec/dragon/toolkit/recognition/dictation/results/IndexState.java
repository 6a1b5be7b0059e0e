/*
 * Holds five position counters for a BinaryDictationParser (sentence, word, alternative, item and
 * segment index), each starting at -1, together with the parser they belong to.
 */
package com.ixnotec.dragon.toolkit.recognition.dictation.results;

final class IndexState {
   public int sentenceIndex;
   public int wordIndex;
   public int alternativeIndex;
   public int itemIndex;
   public int segmentIndex;
   final BinaryDictationParser parser;

   private IndexState(BinaryDictationParser parser) {
      this.parser = parser;
      this.sentenceIndex = -1;
      this.wordIndex = -1;
      this.alternativeIndex = -1;
      this.itemIndex = -1;
      this.segmentIndex = -1;
   }

   IndexState(BinaryDictationParser parser, byte marker) {
      this(parser);
   }
}
