/*
 * Turns a SAX stream of a recognition result document into dictation sentences, audio statistics
 * and interpreted hypotheses. Each startElement pushes the element name, with typed input elements
 * renamed input_postItn or input_preItn, and endElement pops it. getState rescans that stack to
 * decide what the current element means, so startElement sees the parent's state and characters
 * sees the element's own. Words are created at their start tags and get their text from
 * characters. Closing alternatives picks one sentence, closing slot files it under its name, and
 * closing interpretation turns the fill meaning into hypothesis items, all read afterwards through
 * getResult and getResultInfo.
 */
package com.ixnotec.dragon.toolkit.recognition.dictation.results;

import com.ixnotec.dragon.toolkit.recognition.dictation.Sentence;
import com.ixnotec.dragon.toolkit.recognition.dictation.Token;
import com.ixnotec.dragon.toolkit.recognition.dictation.impl.DictationResultImpl;
import com.ixnotec.dragon.toolkit.recognition.dictation.impl.SentenceImpl;
import com.ixnotec.dragon.toolkit.recognition.dictation.impl.SpacedWord;
import com.ixnotec.dragon.toolkit.recognition.interpretation.InterpretationResult;
import com.ixnotec.dragon.toolkit.recognition.interpretation.Item;
import com.ixnotec.dragon.toolkit.recognition.interpretation.ItemKind;
import com.ixnotec.dragon.toolkit.recognition.interpretation.MutableHypothesis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class XmlParseHandler extends DefaultHandler implements ParseHandler {
   /**
    * Names of the open elements with result at the bottom; a typed input is stored under its
    * renamed form, which endElement maps back before matching.
    */
   private Stack stack = new Stack();
   /**
    * One chosen sentence per closed alternatives element, returned by getResult.
    */
   private ArrayList sentences = new ArrayList();
   /**
    * Text of the audio statistics children, keyed by element name.
    */
   private Map extraInfo = new HashMap();
   /**
    * Sentences of the current alternatives, one per source, each created at its start tag and
    * cleared when alternatives closes.
    */
   private SentenceImpl literalTimings = null;
   private SentenceImpl postItnSentence = null;
   private SentenceImpl preItnSentence = null;
   /**
    * Confidence from the last interpretation attribute; each new sentence copies it, and closing a
    * slot or alternatives resets it to zero.
    */
   private double confidence = 0.0D;
   /**
    * Slot name to a list of slot sentences; several slots with one name share a list, and
    * finishInterpretation clears the map.
    */
   private HashMap slotValues = new HashMap();
   private List interpretations = new ArrayList();
   /**
    * Hypothesis of the open interpretation, null between interpretations.
    */
   private MutableHypothesis hypothesis = null;
   private SentenceImpl slotSentence = null;
   private String slotName = null;
   /**
    * Text of the fill element under details, read by finishInterpretation.
    */
   private String meaning = null;
   /**
    * Name, text and confidence of the current child of details, stored as a segment when that
    * child closes.
    */
   private String detailName = null;
   private String detailValue = null;
   private double detailConfidence = 0.0D;

   /**
    * Appends a word with empty text built from the start, end and confidence attributes; for
    * example start="120" end="480" confidence="0.8" gives a word spanning 120 to 480. Fewer than
    * three attributes throws, and the text arrives later through characters and setWord.
    */
   private static void createWord(Sentence sentence, Attributes attributes) throws SAXException {
      if(attributes.getLength() < 3) {
         throw new SAXException("sentences is empty or attributes is missing in createWord!");
      } else {
         long start = Long.parseLong(attributes.getValue("start"));
         long end = Long.parseLong(attributes.getValue("end"));
         double wordConfidence = Double.parseDouble(attributes.getValue("confidence"));
         SpacedWord word = new SpacedWord("", start, end, wordConfidence);
         ((SentenceImpl)sentence).addWord(word);
      }
   }

   private static void setWord(Sentence sentence, String text) throws SAXException {
      // Text that arrives before any word has been created is an error.
      if(sentence.size() == 0) {
         throw new SAXException("sentence is empty in setWord!");
      } else {
         // Text always goes to the most recently created word, which is the one whose element is
         // still open. The parser may deliver it in several pieces, so each is appended.
         SpacedWord word = (SpacedWord)sentence.tokenAt(sentence.size() - 1);
         word.setText(word.toString() + text);
      }
   }

   /**
    * Runs when interpretation closes, after alternatives has set the dictation result. With a
    * meaning it maps meaning parts onto tokens; without one, every token of the dictation result
    * becomes a TOKEN item.
    */
   private void finishInterpretation() {
      int tokenIndex = 0;
      String slot;
      Item item;
      if(this.meaning != null && this.hypothesis.getDictationResult() != null) {
         Sentence result = this.hypothesis.getDictationResult();
         ArrayList holders = new ArrayList();

         // One holder per space-separated word; only the first word of a token carries it
         int index;
         for(index = 0; index < result.size(); ++index) {
            Token token = result.tokenAt(index);
            // A token "New York" yields two holders, the first with the token and the second with
            // null, so meaning positions count words, not tokens.
            int wordCount = token.toString().split(" ").length;
            boolean first = true;

            for(int word = 0; word < wordCount; ++word) {
               TokenHolder holder = new TokenHolder(this, first?token:null);
               holders.add(holder);
               first = false;
            }
         }

         slot = null;
         // Parts are read in order: [name] opens a slot, [/name] closes the open one, * skips one
         // word, and anything else takes the word at the current position; slot tags do not
         // advance the position. For tokens "New York" and "please", holders are [New York, null,
         // please], and "[city] * * [/city] please" adds the city slot after skipping positions 0
         // and 1, then maps please to position 2.
         String[] parts = this.meaning.split(" ");
         int partCount = parts.length;
         int position = 0;
         index = 0;

         while(index < partCount) {
            String part = parts[index];
            if(part.startsWith("[") && part.endsWith("]") && !part.startsWith("[/")) {
               slot = part.substring(1, part.length() - 1);
            } else if(part.startsWith("[/") && part.endsWith("]")) {
               // The closing tag's own text is not read: the name comes from the last opening tag,
               // and that slot's collected sentences become one DictationResultImpl item and
               // segment.
               ArrayList slotSentences = (ArrayList)this.slotValues.get(slot);
               DictationResultImpl slotResult = new DictationResultImpl(slotSentences, (Map)null);
               item = new Item(ItemKind.DICTATION_RESULT, slot, slotResult);
               this.hypothesis.addItem(item);
               this.hypothesis.addSegment(slot, slotResult);
               slot = null;
            } else if(!part.equals("*")) {
               Token token = null;
               if(position < holders.size()) {
                  TokenHolder holder = (TokenHolder)holders.get(position);
                  token = holder.token;
               }

               // The second or later word of a token, or a position past the last holder, adds no
               // item.
               if(token != null) {
                  Item tokenItem = new Item(ItemKind.TOKEN, "", token);
                  this.hypothesis.addItem(tokenItem);
               }

               ++position;
            } else {
               ++position;
            }

            ++index;
         }
      } else {
         Sentence result = this.hypothesis.getDictationResult();
         if(result != null) {
            while(tokenIndex < result.size()) {
               Token token = result.tokenAt(tokenIndex);
               item = new Item(ItemKind.TOKEN, "", token);
               this.hypothesis.addItem(item);
               ++tokenIndex;
            }
         }
      }

      // A hypothesis without a dictation result is dropped.
      if(this.hypothesis.getDictationResult() != null) {
         this.interpretations.add(this.hypothesis);
      }

      // Reset so the next interpretation starts with no meaning and no slot values.
      this.hypothesis = null;
      this.meaning = null;
      this.slotValues.clear();
   }

   // Derives the parser state from the stack of currently open elements
   private int getState() {
      // Scans from the bottom up; an element that matches no rule leaves the state unchanged, so
      // unknown nested elements inherit their parent's state. States: 1 result, 3 interpretation,
      // 4 literal timings or alternatives, 16 meaning fillers, 17 slot, 5 and 6 post- and pre-ITN
      // input under 4 or 16, then 7, 8, 9 and 18 for a word under 4, 5, 6 and 17, 19 SLOT_TYPE, 20
      // details, 21 fill under details.
      int state = 0;

      for(int index = 0; index < this.stack.size(); ++index) {
         if(((String)this.stack.get(index)).equals("result")) {
            state = 1;
         } else if(state == 1 && ((String)this.stack.get(index)).equals("NSS_Audio_Statistics")) {
            // State 2 is returned only when NSS_Audio_Statistics is the parent of the innermost
            // element, that is, for its direct children.
            if(index == this.stack.size() - 2) {
               return 2;
            }
         } else if(state == 1 && ((String)this.stack.get(index)).equals("interpretation")) {
            state = 3;
         } else if(state == 3 && ((String)this.stack.get(index)).equals("SWI_literalTimings")) {
            state = 4;
         } else if(state == 3 && ((String)this.stack.get(index)).equals("alternatives")) {
            state = 4;
         } else if(state == 3 && ((String)this.stack.get(index)).equals("SWI_meaning_fillers")) {
            state = 16;
         } else if(state == 16 && ((String)this.stack.get(index)).equals("slot")) {
            state = 17;
         } else if(state == 4 && ((String)this.stack.get(index)).equals("word")) {
            state = 7;
         } else if(state != 4 && state != 16 || !((String)this.stack.get(index)).equals("input_postItn")) {
            if(state == 5 && ((String)this.stack.get(index)).equals("word")) {
               state = 8;
            } else if(state != 4 && state != 16 || !((String)this.stack.get(index)).equals("input_preItn")) {
               if(state == 6 && ((String)this.stack.get(index)).equals("word")) {
                  state = 9;
               } else if(state == 17 && ((String)this.stack.get(index)).equals("word")) {
                  state = 18;
               } else if(state == 3 && ((String)this.stack.get(index)).equals("SLOT_TYPE")) {
                  state = 19;
               } else if(state == 3 && ((String)this.stack.get(index)).equals("details")) {
                  state = 20;
               } else if(state == 20 && ((String)this.stack.get(index)).equals("fill")) {
                  state = 21;
               }
            } else {
               state = 6;
            }
         } else {
            state = 5;
         }
      }

      return state;
   }

   @Override
   public final void characters(char[] ch, int start, int length) throws SAXException {
      String received = new String(ch, start, length);
      StringBuffer buffer = new StringBuffer(length);
      buffer.append(ch, start, length);
      // Computed with the text's own element on the stack; for example result, interpretation,
      // alternatives, word gives 1, 3, 4 and then 7.
      int state = this.getState();
      if(state == 2) {
         // Each direct child of NSS_Audio_Statistics is stored under its own name, and
         // InputAudioLength is also stored under IAL.
         String element = (String)this.stack.peek();
         if(element.equals("InputAudioLength")) {
            this.extraInfo.put("IAL", new String(buffer));
         }

         this.extraInfo.put(element, new String(buffer));
      } else if(state == 7) {
         setWord(this.literalTimings, new String(buffer));
      } else if(state == 8) {
         setWord(this.postItnSentence, new String(buffer));
      } else if(state == 9) {
         setWord(this.preItnSentence, new String(buffer));
      } else if(state == 18) {
         // Slot words only collect text when the slot had a name.
         if(this.slotSentence != null) {
            setWord(this.slotSentence, new String(buffer));
         }
      } else if(state == 19) {
         this.hypothesis.setName(new String(buffer));
      } else if(state == 21) {
         // Fill text is both the meaning used by finishInterpretation and the detail value stored
         // when fill closes.
         this.meaning = new String(buffer);
         this.detailValue = new String(buffer);
      } else if(state == 20) {
         this.detailValue = new String(buffer);
      }

   }

   @Override
   public final void endElement(String uri, String localName, String qName) {
      StringBuilder message = (new StringBuilder()).append("Received endElement ");
      String elementName = localName;
      // Typed inputs were pushed under renamed names, and mapping them back lets them match the
      // closing input tag.
      String openElement = (String)this.stack.pop();
      if(openElement.equals("input_postItn")) {
         openElement = "input";
      } else if(openElement.equals("input_preItn")) {
         openElement = "input";
      }

      // A closing tag that differs from the open one nulls the sentences and extra info instead of
      // handling the element.
      if(!openElement.equals(localName)) {
         this.sentences = null;
         this.extraInfo = null;
      } else {
         SentenceImpl chosen;
         // Closing a named slot files its sentence under that name; the slot fields and confidence
         // are cleared whether or not it was named.
         if(localName.equals("slot")) {
            if(this.slotName != null && this.slotSentence != null) {
               ArrayList slotSentences;
               if(this.slotValues.containsKey(this.slotName)) {
                  slotSentences = (ArrayList)this.slotValues.get(this.slotName);
               } else {
                  slotSentences = new ArrayList();
                  this.slotValues.put(this.slotName, slotSentences);
               }

               slotSentences.add(this.slotSentence);
            }

            this.slotName = null;
            this.slotSentence = null;
            this.confidence = 0.0D;
         }

         // Interpretation closes after its alternatives, so the dictation result chosen below is
         // already on the hypothesis.
         if(elementName.equals("interpretation")) {
            this.finishInterpretation();
         }

         // Post-ITN wins over literal timings, which win over pre-ITN; an alternatives holding
         // only literal timings and a pre-ITN input yields the literal timings. The choice, even
         // null, is appended, and all three sentences are cleared for the next alternatives.
         if(elementName.equals("alternatives")) {
            if(this.postItnSentence != null) {
               chosen = this.postItnSentence;
            } else if(this.literalTimings != null) {
               chosen = this.literalTimings;
            } else if(this.preItnSentence != null) {
               chosen = this.preItnSentence;
            } else {
               chosen = null;
            }

            this.hypothesis.setDictationResult(chosen);
            this.sentences.add(chosen);
            this.literalTimings = null;
            this.postItnSentence = null;
            this.preItnSentence = null;
            this.confidence = 0.0D;
         }

         // Checked after the pop, so state 20 means the closed element was a child of details; its
         // name, value and confidence become a segment. Closing fill lands here too, with the
         // detail name fill and the meaning as its value.
         if(this.getState() == 20) {
            this.hypothesis.addSegment(this.detailName, this.detailValue, this.detailConfidence);
         }
      }

   }

   @Override
   public final DictationResultImpl getResult() {
      // The lists are those filled during parsing, null after a tag mismatch.
      return new DictationResultImpl(this.sentences, this.extraInfo);
   }

   @Override
   public final InterpretationResult getResultInfo() {
      InterpretationResult result;
      // Null when no interpretation kept a dictation result.
      if(this.interpretations != null && this.interpretations.size() > 0) {
         result = new InterpretationResult(this.interpretations, this.extraInfo);
      } else {
         result = null;
      }

      return result;
   }

   @Override
   public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      StringBuilder message = (new StringBuilder()).append("Received startElement ");
      String pushedName = localName;
      // Result must be the outermost element.
      if(localName.equals("result")) {
         if(this.stack.size() != 0) {
            throw new SAXException("StartElement> Found result but it is not the first token.");
         }
      } else if(localName.equals("interpretation")) {
         // Without a confidence attribute, the hypothesis takes whatever confidence value remains.
         if(attributes.getLength() > 0 && attributes.getValue("confidence") != null) {
            this.confidence = Double.parseDouble(attributes.getValue("confidence"));
         }

         this.hypothesis = new MutableHypothesis(this.confidence);
      } else if(localName.equals("SWI_literalTimings")) {
         this.literalTimings = new SentenceImpl();
         this.literalTimings.setConfidence(this.confidence);
      } else if(localName.equals("input")) {
         // A post-itn or pre-itn type starts the matching sentence and is pushed under a distinct
         // name so getState can tell them apart; other types are pushed as input.
         if(attributes.getLength() > 0 && attributes.getValue("type") != null) {
            if(attributes.getValue("type").equals("post-itn")) {
               pushedName = "input_postItn";
               this.postItnSentence = new SentenceImpl();
               this.postItnSentence.setConfidence(this.confidence);
            } else if(attributes.getValue("type").equals("pre-itn")) {
               pushedName = "input_preItn";
               this.preItnSentence = new SentenceImpl();
               this.preItnSentence.setConfidence(this.confidence);
            } else {
               pushedName = localName;
            }

            // Inside a named slot, the input's confidence attribute becomes the slot sentence's
            // confidence.
            if(this.slotSentence != null) {
               double inputConfidence = Double.parseDouble(attributes.getValue("confidence"));
               this.slotSentence.setConfidence(inputConfidence);
            }
         } else {
            pushedName = localName;
         }
      } else if(localName.equals("slot")) {
         int attributeCount = attributes.getLength();
         String name = attributes.getValue("name");
         // A slot with a missing or empty name opens no slot sentence.
         if(attributeCount > 0 && name != null && !name.equals("")) {
            this.slotName = name;
            this.slotSentence = new SentenceImpl();
         }
      } else if(localName.equals("word")) {
         // getState runs before the push, so it reflects the word's parent: 4 for literal timings
         // or alternatives, 5 for post-ITN, 6 for pre-ITN and 17 for a slot; words anywhere else
         // are not recorded.
         if(this.getState() == 4) {
            createWord(this.literalTimings, attributes);
         } else if(this.getState() == 5) {
            createWord(this.postItnSentence, attributes);
         } else if(this.getState() == 6) {
            createWord(this.preItnSentence, attributes);
         } else if(this.getState() == 17) {
            createWord(this.slotSentence, attributes);
         }
      }

      // State 20 before the push means the new element sits under details but not under fill; its
      // name becomes the detail name, and its confidence attribute, if present, the detail
      // confidence.
      if(this.getState() == 20) {
         this.detailName = localName;
         if(attributes.getLength() > 0 && attributes.getValue("confidence") != null) {
            this.detailConfidence = Double.parseDouble(attributes.getValue("confidence"));
         }
      }

      // Pushed last so every check above sees the parent's state.
      this.stack.push(pushedName);
   }
}
