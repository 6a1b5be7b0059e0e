/*
 * Builds dictation results in memory, either in the binary layout written by binaryResult or as
 * XML text, and passes them to DictationResultManager's factory methods. It then checks the
 * sentences, alternatives, extra information, interpretations and edit buffer that come back.
 * binaryResult is the only producer of binary input, so every binary test shares its fixed 0.9
 * confidences and its single extra-information pair. The edit-buffer test depends on call order:
 * choices are taken and chosen, audio is appended, and later choices are taken over the merged
 * text.
 */
package com.ixnotec.dragon.toolkit.recognition.dictation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.ixnotec.dragon.toolkit.recognition.interpretation.Hypothesis;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Dictation results from the engine's binary and XML forms, their alternatives and the edit buffer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DictationResultManagerTest {

    /** Sentences of words given as text, start, end; all at confidence 0.9. */
    private static byte[] binaryResult(Object[]... sentences) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Layout: the sentence count, then for each sentence a confidence of 900 and a word count,
        // then for each word its start, end, confidence, UTF-8 byte length and bytes. Three array
        // entries make one word, so {"call",0,300,"john",300,600,".",600,650} gives 3 words.
        out.writeInt(sentences.length);
        for (Object[] words : sentences) {
            out.writeInt(900);
            out.writeInt(words.length / 3);
            for (int i = 0; i < words.length; i += 3) {
                out.writeInt((Integer) words[i + 1]);
                out.writeInt((Integer) words[i + 2]);
                out.writeInt(900);
                // The byte length, not the char count, is written so that multi-byte text stays in
                // step with the fields that follow.
                byte[] text = ((String) words[i]).getBytes(StandardCharsets.UTF_8);
                out.writeInt(text.length);
                out.write(text);
            }
        }
        // One extra-information pair follows all sentences; its strings are ASCII, so s.length()
        // equals the number of bytes written for each.
        out.writeInt(1);
        for (String s : new String[] {"utterance-length", "600"}) {
            out.writeInt(s.length());
            out.write(s.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    @Test
    public void binaryResultGivesSentencesAndDistinctAlternatives() throws Exception {
        DictationResult result = DictationResultManager.createDictationResult(binaryResult(
                new Object[] {"call", 0, 300, "john", 300, 600, ".", 600, 650},
                new Object[] {"call", 0, 300, "joan", 300, 600}));

        assertEquals(2, result.size());
        // toString shows the first sentence only, and the "." word joins it with no space before
        // it.
        assertEquals("call john.", result.toString());
        assertEquals("600", result.getExtraInformation().get("utterance-length"));
        // Both sentences have a word spanning 300–600 with different text, which gives two
        // alternatives. The 0–300 span holds "call" twice and counts once, and no word spans
        // 700–800, so that lookup is null.
        Alternatives names = result.getAlternatives(300, 600);
        assertEquals(2, names.size());
        assertEquals("joan", names.getAlternativeAt(1).toString());
        assertEquals(1, result.getAlternatives(0, 300).size());
        assertNull(result.getAlternatives(700, 800));
    }

    @Test
    public void editBufferChoosesAnAlternativeAndMergesNewAudio() throws Exception {
        DictationEditBuffer buffer = DictationResultManager.createDictationEditBuffer(binaryResult(
                new Object[] {"call", 0, 300, "john", 300, 600},
                new Object[] {"call", 0, 300, "joan", 300, 600}), 100);

        // Offsets 5 to 9 in "call john" cover "john", and choosing index 1 puts "joan" into the
        // text.
        AlterChoices choices = buffer.getChoices(5, 9);
        assertArrayEquals(new String[] {"john", "joan"}, choices.toStringArray());
        choices.choose(1);
        assertEquals("call joan", buffer.toString());

        // The appended result joins the existing text after a space.
        buffer.append(binaryResult(new Object[] {"now", 0, 300}));
        assertEquals("call joan now", buffer.toString());

        // Offsets 1 to 3 fall inside "call". The only choice is the covered text "al" itself, and
        // choosing it leaves the buffer as it was.
        choices = buffer.getChoices(1, 3);
        assertArrayEquals(new String[] {"al"}, choices.toStringArray());
        choices.choose(0);
        assertEquals("call joan now", buffer.toString());
    }

    @Test
    public void xmlResultKeepsPostItnText() {
        String xml = "<?xml version=\"1.0\"?><result><interpretation confidence=\"0.8\"><alternatives>"
                + "<input type=\"post-itn\"><word start=\"0\" end=\"400\" confidence=\"0.8\">meet</word>"
                + "<word start=\"400\" end=\"900\" confidence=\"0.7\">at 5</word></input>"
                + "</alternatives></interpretation></result>";

        DictationResult result = DictationResultManager.createDictationResult(xml.getBytes(StandardCharsets.UTF_8));

        assertEquals("meet at 5", result.toString());
        // The sentence ends where its last word ends, at 900; "at 5" stays one word, as given in
        // the post-itn input.
        assertEquals(900, result.sentenceAt(0).getEndTime());
    }

    @Test
    public void xmlInterpretationDoesNotKeepEarlierSlots() {
        String xml = "<?xml version=\"1.0\"?><result><interpretation confidence=\"0.8\"><alternatives>"
                + "<input type=\"post-itn\"><word start=\"0\" end=\"300\" confidence=\"0.8\">call</word>"
                + "<word start=\"300\" end=\"600\" confidence=\"0.8\">john</word></input></alternatives>"
                + "<SWI_meaning_fillers><slot name=\"contact\"><word start=\"300\" end=\"600\" confidence=\"0.8\">john</word>"
                + "</slot></SWI_meaning_fillers><details><fill>call [contact] john [/contact]</fill></details></interpretation>"
                + "<interpretation confidence=\"0.6\"><alternatives><input type=\"post-itn\">"
                + "<word start=\"0\" end=\"600\" confidence=\"0.6\">call home</word></input></alternatives></interpretation></result>";

        List interpretations = DictationResultManager.createInterpretationResult(
                xml.getBytes(StandardCharsets.UTF_8)).getInterpretations();

        // The first interpretation yields two segments. The second has no slot or fill of its own
        // and yields none, so nothing from the first carries over.
        assertEquals(2, ((Hypothesis) interpretations.get(0)).getSegments().size());
        assertEquals(0, ((Hypothesis) interpretations.get(1)).getSegments().size());
    }

    @Test(expected = IllegalArgumentException.class)
    public void truncatedBufferIsRejected() throws Exception {
        byte[] whole = binaryResult(new Object[] {"hello", 0, 300});
        // Dropping the last 3 bytes removes the bytes of the value "600" while its length prefix
        // stays. The parser must then throw IllegalArgumentException rather than return a partial
        // result.
        byte[] cut = new byte[whole.length - 3];
        System.arraycopy(whole, 0, cut, 0, cut.length);
        DictationResultManager.createDictationResult(cut);
    }
}
