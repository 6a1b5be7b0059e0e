/*
 * Converts a VoCon result's JSON choice list into an InterpretedRecognition, one choice per
 * hypothesis with its score, rule name, text and phrases. Terminal items each become an unnamed
 * one-word phrase, while rule items become a named phrase holding all their child words, and both
 * keep word timings. processForCloud defers to the result's generic-speech check, and
 * getUpdateRequiredList always returns a new empty list. The Object overloads cast to
 * LocalRecognitionResult and forward, and each typed method further requires a VoconResult.
 */
package com.ixnotec.dragon.toolkit.recognition;

import com.ixnotec.dragon.toolkit.util.Logger;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;
import com.ixnotec.dragon.toolkit.vocon.VoconResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interprets VoCon recognition results into a standard form presented to the
 * user.
 * 
 */
public class VoconInterpreter implements RecognitionInterpreter
{
    public InterpretedRecognition getInterpretedResult(Object result) throws InterpretException
    {
        return getInterpretedResult((LocalRecognitionResult) result);
    }

    /**
     * @see RecognitionInterpreter#getUpdateRequiredList(Object)
     */
    public List getUpdateRequiredList(Object result)
    {
        return getUpdateRequiredList((LocalRecognitionResult) result);
    }

    /**
     * @see RecognitionInterpreter#processForCloud(Object,List)
     */
    public boolean processForCloud(Object result, List updateRequiredList)
    {
        return processForCloud((LocalRecognitionResult) result, updateRequiredList);
    }

    /**
     * Interprets a VoCon result into {@link InterpretedRecognition InterpretedRecognition}.
     * 
     * @param result
     *            Result returned by VoCon recognizer.
     * @throws InterpretException
     *             VoCon result could not be parsed; invalid data included in the VoCon result.
     * @return Interpreted VoCon result.
     */
    public InterpretedRecognition getInterpretedResult(LocalRecognitionResult result)
            throws InterpretException
    {
        Preconditions.checkArgument("voconResult", "instanceof VoconResult", result instanceof VoconResult);

        VoconResult voconResult = (VoconResult) result;

        // No prompt is set; an empty choice list yields a result with no choices.
        InterpretedRecognition interpRes = new InterpretedRecognition();

        JSONArray hypList = voconResult.getChoiceList();

        // A JSON error in any hypothesis aborts the whole call, so choices already added are lost
        // with interpRes.
        for (int i = 0; i < hypList.length(); ++i)
        {
            try
            {
                JSONObject hyp = hypList.getJSONObject(i);
                // _score is passed through unchanged as the choice score.
                int score = hyp.getInt("_score");

                // Extract the hypothesis name
                String startRule = hyp.getString("_startRule");
                // Keeps the part after the first '#': "grm#call" gives "call"; with no '#',
                // indexOf returns -1 and the full string is kept.
                String name = startRule.substring(startRule.indexOf('#') + 1);

                // Read the segments into the text and the phrases
                String interpText = "";
                // interpText gathers every word of the hypothesis, while words is one list reused
                // for each phrase and emptied after it.
                List<InterpretedRecognition.Phrase> interpPhrases = new ArrayList<InterpretedRecognition.Phrase>();
                List<InterpretedRecognition.Word> words = new ArrayList<InterpretedRecognition.Word>();

                JSONArray segmentList = hyp.getJSONArray("_items");
                for (int j = 0; j < segmentList.length(); j++)
                {
                    // The flag defaults to true and is cleared only for the placeholder
                    // orthography <...> with a nonzero _conf.
                    boolean populateFillers = true;

                    JSONObject segment = segmentList.getJSONObject(j);
                    String type = segment.getString("_type");
                    // Any item whose _type is not terminal is read as a rule with a _name and
                    // nested _items.
                    if (type.equals("terminal"))
                    {
                        String orth = segment.getString("_orthography");
                        if (orth.equals("<...>"))
                        {
                            int conf = segment.getInt("_conf");
                            if (conf != 0)
                            {
                                populateFillers = false;
                            }
                        }
                        // Both forms of the word get the orthography; timings come from
                        // _beginTimeMs and _endTimeMs, and a missing key throws JSONException.
                        InterpretedRecognition.Word word = new InterpretedRecognition.Word(
                                orth, orth, null,
                                segment.getInt("_beginTimeMs"),
                                segment.getInt("_endTimeMs"));
                        interpText += orth + " ";

                        String parTxt = orth + " ";
                        words.add(word);

                        // A terminal becomes its own unnamed phrase with exactly one word.
                        InterpretedRecognition.Phrase phrase = new InterpretedRecognition.Phrase(
                                null, parTxt.trim(), words, null,
                                populateFillers);
                        interpPhrases.add(phrase);

                        // The same list object is handed to the phrase and then emptied, so the
                        // next phrase starts with no words.
                        words.clear();
                    }
                    else
                    {
                        String segmentName = segment.getString("_name");
                        // Same '#' stripping as for the start rule.
                        String phraseName = segmentName.substring(segmentName.indexOf('#') + 1);
                        String phraseText = "";

                        JSONArray wordList = segment.getJSONArray("_items");
                        for (int k = 0; k < wordList.length(); k++)
                        {
                            // Reset for each child word, so after the loop the flag reflects only
                            // the last word: a rule whose last word is not <...> with a nonzero
                            // _conf gets true.
                            populateFillers = true;

                            JSONObject wordObj = wordList.getJSONObject(k);
                            String orth = wordObj.getString("_orthography");
                            if (orth.equals("<...>"))
                            {
                                int conf = wordObj.getInt("_conf");
                                if (conf != 0)
                                {
                                    populateFillers = false;
                                }
                            }
                            InterpretedRecognition.Word word = new InterpretedRecognition.Word(
                                    orth, orth, null,
                                    wordObj.getInt("_beginTimeMs"),
                                    wordObj.getInt("_endTimeMs"));

                            // Each word is added to both the hypothesis text and this rule's text,
                            // each followed by a space that trim later removes. Example: words
                            // call and home give phrase text "call home".
                            interpText += orth + " ";
                            phraseText += orth + " ";
                            words.add(word);
                        }

                        // A rule with no child words still yields a named phrase, with empty text
                        // and the flag still true.
                        InterpretedRecognition.Phrase phrase = new InterpretedRecognition.Phrase(
                                phraseName, phraseText.trim(), words, null, populateFillers);
                        interpPhrases.add(phrase);

                        words.clear();
                    }
                }

                // Example: terminal dial followed by a rule with call and home gives choice text
                // "dial call home" after the trailing space is trimmed.
                interpRes.addChoice(interpText.trim(), name, score, interpPhrases, null);
            }
            catch (JSONException e)
            {
                // The JSON error is logged with its cause, but the thrown InterpretException
                // carries only the message.
                Logger.error(this, "Failing to parse VoCon result", e);
                throw new InterpretException("Failing to parse VoCon result");
            }
        }

        return interpRes;
    }

    /**
     * Determines whether the VoCon result should be processed over the cloud for (further) interpretation.
     * 
     * @param localResult
     *        Result of the VoCon recognizer.
     * @return {@code true} if the VoCon result includes generic speech; {@code false} otherwise.
     */
    public boolean processForCloud(LocalRecognitionResult localResult, List updateResults)
    {
        Preconditions.checkArgument("voconResult", "instanceof VoconResult", localResult instanceof VoconResult);
        VoconResult voconResult = (VoconResult) localResult;
        // Only the generic-speech check with argument 0 decides here; out-of-grammar and no-choice
        // results are not considered, and updateResults is ignored.
        return voconResult.hasGenericSpeech(0);
    }

    /**
     * VoCon does not support updates. Returns an empty List.
     * 
     * @param result
     *        Result returned by VoCon recognizer.
     * @return Empty list.
     */
    public List getUpdateRequiredList(LocalRecognitionResult result)
    {
        // A fresh list on each call, so callers may add to it.
        List ret = new ArrayList(0);
        return ret;
    }
}
