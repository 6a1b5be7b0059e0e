/*
 * Turns a cloud recognition result dictionary into an InterpretedRecognition. The dictionary is
 * first reshaped by the DataSpec when one is set. Each dictionary entry under "choices" then
 * becomes one choice with a single phrase, whose words come from its "pieces" or, when there are
 * none, from the whole transcription. A missing dictionary, a spec that yields no dictionary, or
 * missing choices or transcription throw InterpretException.
 */
package com.ixnotec.dragon.toolkit.recognition;

import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognitionResult;
import com.ixnotec.dragon.toolkit.data.Data;
import com.ixnotec.dragon.toolkit.data.DataSpec;

import java.util.ArrayList;
import java.util.List;

public class CloudInterpreter implements RecognitionInterpreter<CloudRecognitionResult> {
    public static final String KEY_CHOICES = "choices";
    public static final String KEY_PIECES = "pieces";
    public static final String KEY_TRANSCRIPTION = "trans";
    public static final String KEY_SCORE = "score";
    private final DataSpec dataSpec;

    public CloudInterpreter(DataSpec dataSpec) {
        this.dataSpec = dataSpec;
    }

    public InterpretedRecognition getInterpretedResult(CloudRecognitionResult cloudRecognition) throws InterpretException {
        InterpretedRecognition results = new InterpretedRecognition();
        Data.Dictionary dic = cloudRecognition.getDictionary();
        if (dic == null)
            throw new InterpretException("No result dictionary found");

        Data.Dictionary speechResult = dic;
        if (this.dataSpec != null) {
            Data data = this.dataSpec.process(dic);
            // The spec's output must be a dictionary; a null result or any other type leads to the
            // exception below.
            if ((data != null) && (data.getType() == Data.TYPE_DICT))
                speechResult = (Data.Dictionary)data;
            else
                speechResult = null;
        }
        if (speechResult == null) {
            throw new InterpretException("Unable to process result dictionary according to data spec");
        }

        Data.Sequence choices = speechResult.getSequence("choices");
        if (choices == null) {
            throw new InterpretException("No choices found");
        }

        for (int i = 0; i < choices.size(); i++) {
            Data.Dictionary choiceData = choices.getDictionary(i);

            // Entries that are not dictionaries are skipped without error.
            if (choiceData != null) {
                Data.String transData = choiceData.getString("trans");
                Data.Integer scoreData = choiceData.getInt("score");

                if (transData == null) {
                    throw new InterpretException("No transcription found");
                }

                List phraseList = new ArrayList();
                List wordList = new ArrayList();
                Data.Sequence wordsData = choiceData.getSequence("pieces");

                if (wordsData == null) {
                    // Without pieces the whole transcription becomes one word, so the phrase has
                    // exactly one word.
                    wordList.add(new InterpretedRecognition.Word(transData.value, null, null, 0L, 0L));
                    phraseList.add(new InterpretedRecognition.Phrase(null, transData.value, wordList, null, true));
                }
                else {
                    for (int w = 0; w < wordsData.size(); w++) {
                        Data.Dictionary wordDic = wordsData.getDictionary(w);
                        // Each piece is expected to be a dictionary with its own "trans" string,
                        // which becomes one word.
                        Data.String wordData = wordDic.getString("trans");
                        wordList.add(new InterpretedRecognition.Word(wordData.value, null, null, 0L, 0L));
                    }
                    phraseList.add(new InterpretedRecognition.Phrase(null, transData.value, wordList, null, true));
                }
                // A missing score becomes 0, and every choice gets the fixed constraint label
                // "CLOUD_RECOGNITION".
                int score = scoreData != null ? scoreData.value : 0;
                results.addChoice(transData.value, "CLOUD_RECOGNITION", score, phraseList, null);
            }
        }
        return results;
    }

    public boolean processForCloud(CloudRecognitionResult localResult, List<InterpretedRecognition> cloudResults)
    {
        // Returns true regardless of its arguments.
        return true;
    }

    public List getUpdateRequiredList(CloudRecognitionResult result) {
        return new ArrayList(0);
    }
}
