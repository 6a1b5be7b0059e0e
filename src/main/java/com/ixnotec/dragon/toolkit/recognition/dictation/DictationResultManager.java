/*
 * Turns raw recognizer byte buffers into dictation results, dictation edit buffers or
 * interpretation results. Dictation buffers go through parseResult, which rejects anything under 4
 * bytes, looks at the first 20 bytes to pick an XmlParser or a BinaryDictationParser, and rethrows
 * any parse failure as an IllegalArgumentException. Both edit-buffer factories wrap such a result
 * in an EditBuffer stamped with the caller's version. Interpretation buffers get the same length
 * check but always use an InterpretationParser.
 */
package com.ixnotec.dragon.toolkit.recognition.dictation;

import com.ixnotec.dragon.toolkit.recognition.interpretation.InterpretationResult;
import com.ixnotec.dragon.toolkit.recognition.dictation.impl.BufferStrings;
import com.ixnotec.dragon.toolkit.recognition.dictation.impl.DictationResultImpl;
import com.ixnotec.dragon.toolkit.recognition.dictation.impl.EditBuffer;
import com.ixnotec.dragon.toolkit.recognition.dictation.results.BinaryDictationParser;
import com.ixnotec.dragon.toolkit.recognition.dictation.results.InterpretationParser;
import com.ixnotec.dragon.toolkit.recognition.dictation.results.Parser;
import com.ixnotec.dragon.toolkit.recognition.dictation.results.XmlParser;
import com.ixnotec.dragon.toolkit.util.Logger;

/**
 * Class that manages the Dictation Results. 
 */

public class DictationResultManager {

    public static DictationResult createDictationResult(byte[] buffer) {
        return DictationResultManager.parseResult(buffer);
    }

    /**
     * The result must be a DictationResultImpl, such as one from createDictationResult; any other
     * DictationResult subclass fails this cast with a ClassCastException.
     */
    public static DictationEditBuffer createDictationEditBuffer(DictationResult result, long buffVersion) {
        return new EditBuffer(buffVersion, (DictationResultImpl)result);
    }

    public static DictationEditBuffer createDictationEditBuffer(byte[] buffer, long buffVersion) {
        DictationResultImpl tmpResult = DictationResultManager.parseResult(buffer);
    
        return new EditBuffer(buffVersion, tmpResult);
    }

    private static DictationResultImpl parseResult(byte[] buffer) {
        new StringBuilder().append("DictationResultImpl(buffer [size: ").append(buffer == null ? "null" : String.valueOf(buffer.length)).append("] )");
        // Null and short buffers are rejected here, outside the try, so this exact message reaches
        // the caller.
        if(buffer == null || buffer.length < 4) { 
            Logger.error(DictationResultManager.class, "Cannot parse dictation results: The buffer length is too small to be containing any results.");
            throw new IllegalArgumentException("Cannot parse dictation results: The buffer length is too small to be containing any results.");
        } try {
            final Parser parser;
            
            // Buffers of 20 bytes or fewer skip the header check and are always read as binary; a
            // 21-byte buffer that opens with "<?xml" goes to XmlParser.
            if(buffer.length > 20) {
                final String str = BufferStrings.decode(buffer, 0, 20, "ISO-8859-1");
                if(str.startsWith("<?xml")) {
                    parser = new XmlParser(buffer);
                    parser.parse();
                    return parser.getResult();
                } else if(str.indexOf("<?") >= 0 && str.indexOf("xml") >= 0) {
                    parser = new XmlParser(buffer);
                    parser.parse();
                    return parser.getResult();
                } else { 
                    parser = new BinaryDictationParser(buffer);
                    parser.parse();
                    return parser.getResult();
                } 
            } else {
                parser = new BinaryDictationParser(buffer);
                parser.parse();
                return parser.getResult();
            } 
        } catch(Exception e) { throw new IllegalArgumentException("Cannot parse dictation results: illegal format buffer."); }
    }

    /**
     * Creates an InterpretationResult from a byte[]. 
     */
    public static InterpretationResult createInterpretationResult(byte[] buffer) {
        new StringBuilder().append("createInterpretationResult(buffer [size: ").append(buffer == null ? "null" : String.valueOf(buffer.length)).append("] )");
        // Same 4-byte minimum as parseResult.
        if(buffer == null || buffer.length < 4) { 
            Logger.error(DictationResultManager.class, "Cannot parse interpretation results: The buffer length is too small to be containing any results.");
            throw new IllegalArgumentException("Cannot parse interpretation results: The buffer length is too small to be containing any results.");
        }
        
        InterpretationParser parser;
        try {
            parser = new InterpretationParser(buffer);
            parser.parse();
            return parser.getResultInfo();
        } catch(Exception e) {
            // The cause is logged here before it is replaced by a generic
            // IllegalArgumentException.
            Logger.error(DictationResultManager.class, "Error parsing interpretation result", e);
            throw new IllegalArgumentException("Cannot parse interpretation results: illegal format buffer.");
        }
    }
}
