/*
 * Concrete parser whose handler is an XmlParseHandler, with a fresh one created for each parse
 * call.
 */
package com.ixnotec.dragon.toolkit.recognition.dictation.results;

final public class XmlParser extends AbstractParser {

	public XmlParser(byte[] buffer) {
		super(buffer);
	}

	/**
	 * @see com.ixnotec.dragon.toolkit.recognition.dictation.results.AbstractParser#createHandler()
	 */
	@Override
	protected final ParseHandler createHandler() {
		return new XmlParseHandler();
	}

}
