/*
 * Parses an in-memory XML byte buffer with a SAX reader and keeps what a subclass-supplied handler
 * builds. parse reads the buffer and feeds its events to the handler from createHandler. It then
 * copies the handler's dictation result and interpretation info into fields, and the getters only
 * return those fields, so they give null until a parse has succeeded. A SAX failure is stored as a
 * message in error instead of being thrown, while I/O failures propagate to the caller.
 */
package com.ixnotec.dragon.toolkit.recognition.dictation.results;

import com.ixnotec.dragon.toolkit.recognition.dictation.impl.DictationResultImpl;
import com.ixnotec.dragon.toolkit.recognition.interpretation.InterpretationResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public abstract class AbstractParser implements Parser {
    private byte[] buffer;
    private DictationResultImpl result;
    private InterpretationResult resultInfo;
    private String error = "";

    /**
     * The buffer is kept by reference, not copied, and a null buffer is rejected here so parse
     * never sees one.
     */
    public AbstractParser(byte[] buffer) {
        if(buffer == null)
            throw new IllegalArgumentException("Buffer cannot be null");
        this.buffer = buffer;
    }

    /**
     * @see com.ixnotec.dragon.toolkit.recognition.dictation.results.Parser#parse()
     */
    @Override
    public final void parse() throws IOException {
        try {
            // Sets a JVM-wide system property so that XMLReaderFactory below picks the XmlPull
            // SAX2 driver.
            System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");

            InputSource is = new InputSource(new ByteArrayInputStream(buffer));
            XMLReader xr = XMLReaderFactory.createXMLReader();
            try {
                // Turns off resolving of external entities; drivers that lack these features keep
                // their defaults.
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXNotRecognizedException | SAXNotSupportedException ignored) {
                // the driver may not offer these features
            }
            ParseHandler handler = createHandler();
            
            xr.setContentHandler(handler);
            
            xr.parse(is);
            result = handler.getResult();
            resultInfo = handler.getResultInfo();
        }
        catch (SAXException e) {
            // On a SAX error result and resultInfo are not assigned, so a first failed parse
            // leaves both null.
            error = e.getMessage();
        }
    }

    protected abstract ParseHandler createHandler();

    /**
     * @see com.ixnotec.dragon.toolkit.recognition.dictation.results.Parser#getResult()
     */
    @Override
    final public DictationResultImpl getResult() {
        return result;
    }
    
    final public InterpretationResult getResultInfo() {
        return resultInfo;
    }

    /**
     * @see com.ixnotec.dragon.toolkit.recognition.dictation.results.Parser#getError()
     */
    @Override
    final public String getError() {
        return error;
    }
    
    @Override
    final public boolean hasResult() {
        // An empty result counts as no result: a size of 0 gives false, just as null does.
        return result != null && result.size() > 0;
    }
}
