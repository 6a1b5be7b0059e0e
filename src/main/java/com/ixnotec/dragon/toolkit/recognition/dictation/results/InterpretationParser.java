/*
 * Interpretation parser over a byte array that gives its base class an XmlParseHandler from
 * createHandler.
 */
package com.ixnotec.dragon.toolkit.recognition.dictation.results;

public final class InterpretationParser extends AbstractParser {
   public InterpretationParser(byte[] data) {
      super(data);
   }

   @Override
   protected final ParseHandler createHandler() {
      return new XmlParseHandler();
   }
}
