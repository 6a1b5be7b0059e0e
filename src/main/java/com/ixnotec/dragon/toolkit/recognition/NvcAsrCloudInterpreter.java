/*
 * Turns a cloud recognition result, a dictionary of Data values, into an InterpretedRecognition by
 * parsing its embedded XML through DictationResultManager and mapping each hypothesis to one
 * choice. The Object overloads only cast and forward to the typed methods, so an argument that is
 * not a CloudRecognitionResult fails with ClassCastException. getUpdateRequiredList reads a
 * separate force_upload_flags sequence from the same dictionary, and processForCloud accepts every
 * result. The class holds no state, so its methods can be called in any order.
 */
package com.ixnotec.dragon.toolkit.recognition;

import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognitionResult;
import com.ixnotec.dragon.toolkit.data.Data;
import com.ixnotec.dragon.toolkit.recognition.interpretation.Hypothesis;
import com.ixnotec.dragon.toolkit.recognition.interpretation.InterpretationResult;
import com.ixnotec.dragon.toolkit.recognition.interpretation.Segment;
import com.ixnotec.dragon.toolkit.recognition.dictation.DictationResult;
import com.ixnotec.dragon.toolkit.recognition.dictation.DictationResultManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Interprets NVC ASR cloud recognition results.
 * 
 */
public class NvcAsrCloudInterpreter implements RecognitionInterpreter
{
    /**
     * @see com.ixnotec.dragon.toolkit.recognition.RecognitionInterpreter#getInterpretedResult(java.lang.Object)
     */
    public InterpretedRecognition getInterpretedResult(Object object)
            throws InterpretException
    {
        return getInterpretedResult((CloudRecognitionResult) object);
    }

    /**
     * @see com.ixnotec.dragon.toolkit.recognition.RecognitionInterpreter#getUpdateRequiredList(java.lang.Object)
     */
    public List getUpdateRequiredList(Object object)
    {
        return getUpdateRequiredList((CloudRecognitionResult) object);
    }

    /**
     * @see com.ixnotec.dragon.toolkit.recognition.RecognitionInterpreter#processForCloud(java.lang.Object, java.util.List)
     */
    public boolean processForCloud(Object localResult, List updateResults)
    {
        return processForCloud((CloudRecognitionResult) localResult, updateResults);
    }

    /**
     * Interprets reprocessor response {@link CloudRecognitionResult} objects.
     */
    public InterpretedRecognition getInterpretedResult(
            CloudRecognitionResult reprocessorResult) throws InterpretException
    {
        // A null dictionary and any non-dictionary value are both rejected before any key is read.
        Data data = reprocessorResult.getDictionary();
        // 224 is the dictionary type
        if (data == null || data.getType() != Data.TYPE_DICT)
        {
            throw new InterpretException("Couldn't find top-level result dictionary");
        }
        new StringBuilder("Trying to parse result: ").append(data.toString());

        Data.Dictionary resultDict = (Data.Dictionary) data;

        Data.String prompt = resultDict.getString("prompt");
        Data.String resultFormat = resultDict.getString("result_format");

        InterpretedRecognition results = null;

        // The prompt is optional; when it is absent, the no-argument constructor is used.
        if (prompt != null)
        {
            results = new InterpretedRecognition(prompt.value);
        }
        else
        {
            results = new InterpretedRecognition();
        }

        // The format is checked only after the prompt is read, so a missing or different
        // result_format throws whatever the prompt; a null resultFormat short-circuits before its
        // value is read.
        if (resultFormat == null || !(resultFormat.value.equals("interp_xml_results")))
        {
            throw new InterpretException("Expected result_format == interp_xml_results");
        }

        Data.String xmlData = resultDict.getString("xml_results");
        if (xmlData == null)
        {
            throw new InterpretException("Expected xml_results");
        }

        // The XML text is turned into bytes with the platform default charset before parsing; a
        // null parse and a result with no hypotheses both end in InterpretException.
        InterpretationResult interpResult = DictationResultManager.createInterpretationResult(xmlData.value.getBytes());
        if (interpResult == null)
        {
            throw new InterpretException("No interpretation result!");
        }

        List interpretations = interpResult.getInterpretations();

        if (interpretations.isEmpty())
        {
            throw new InterpretException("No interpretations found");
        }
        // Each hypothesis becomes one choice, in the order the interpretation result lists them,
        // with a fixed score of 0.
        for (Hypothesis interp : (List<Hypothesis>) interpretations)
        {
            List<InterpretedRecognition.Phrase> phrases = new ArrayList<InterpretedRecognition.Phrase>();
            for (Segment segment : (List<Segment>) interp.getSegments())
            {
                // Segments named fill are dropped, so a hypothesis made only of filler segments
                // still yields a choice, with an empty phrase list.
                if (!("fill".equals(segment.name)))
                {
                    List<InterpretedRecognition.Word> words = new ArrayList<InterpretedRecognition.Word>();
                    // The single word is the whole segment text with no timing (0, 0); it is used
                    // only by the plain-text phrase below.
                    words.add(new InterpretedRecognition.Word(segment.text, null, null, 0, 0));

                    DictationResult dictation = segment.result;
                    InterpretedRecognition.Phrase phrase;
                    // A segment built from a DictationResult keeps that result in its phrase; a
                    // plain text segment becomes a named phrase with its one word and the filler
                    // flag set to true.
                    if (dictation != null)
                    {
                        phrase = new InterpretedRecognition.Phrase(segment.name, dictation, null);
                    }
                    else
                    {
                        phrase = new InterpretedRecognition.Phrase(segment.name, segment.text, words, null, true);
                    }
                    phrases.add(phrase);
                }
            }
            // Choice text comes from the hypothesis's toString, which for MutableHypothesis is its
            // sentence's text or an empty string.
            results.addChoice(interp.toString(), interp.getName(), 0, phrases, null);
        }

        return results;
    }

    /**
     * Always processes the result for the cloud.
     * 
     * @return {@code true}
     */
    public boolean processForCloud(CloudRecognitionResult localResult,
            List updateResults)
    {
        return true;
    }

    /**
     * Collects the ids whose force_upload flag is set in the results.
     */
    public List getUpdateRequiredList(CloudRecognitionResult result)
    {
        List updateRequiredList;

        // Any missing or mistyped level (no dictionary, no force_upload_flags, or a value that is
        // not a sequence) gives an empty list rather than null.
        Data data = result.getDictionary();
        // 224 is the dictionary type, 16 the sequence type
        if (data != null && data.getType() == Data.TYPE_DICT)
        {
            data = ((Data.Dictionary) data).get("force_upload_flags");
            if (data != null && data.getType() == Data.TYPE_SEQ)
            {
                Data.Sequence flags = (Data.Sequence) data;
                updateRequiredList = new ArrayList(flags.size());
                for (int i = 0; i < flags.size(); i++)
                {
                    data = flags.get(i);
                    // Entries that are not dictionaries are skipped.
                    if (data.getType() == Data.TYPE_DICT)
                    {
                        Data.Dictionary flag = (Data.Dictionary) data;
                        Data.Integer forceUploadValue = flag.getInt("force_upload");
                        // Only an integer value of exactly 1 counts; an absent flag, 0 or any
                        // other value leaves the id out.
                        if (forceUploadValue != null && forceUploadValue.value == 1)
                        {
                            Data.String id = flag.getString("id");
                            // Duplicates are suppressed by a linear contains check, so ids keep
                            // first-seen order. Example: entries {id a, 1}, {id a, 1}, {id b, 0}
                            // give [a].
                            if (!(updateRequiredList.contains(id.value)))
                            {
                                updateRequiredList.add(id.value);
                            }
                        }
                    }
                }
            }
            else
            {
                updateRequiredList = new ArrayList(0);
            }
        }
        else
        {
            updateRequiredList = new ArrayList(0);
        }

        return updateRequiredList;
    }
}
