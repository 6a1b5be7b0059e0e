/*
 * Pairs a token, or null, with its XmlParseHandler; finishInterpretation builds one per
 * space-separated word.
 */
package com.ixnotec.dragon.toolkit.recognition.dictation.results;

import com.ixnotec.dragon.toolkit.recognition.dictation.Token;

final class TokenHolder {
   Token token;
   final XmlParseHandler handler;

   TokenHolder(XmlParseHandler handler, Token token) {
      this.handler = handler;
      this.token = token;
   }
}
