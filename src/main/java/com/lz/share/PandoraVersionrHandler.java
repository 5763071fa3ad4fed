/*
 * Uses the same buffer scheme as EZUtilHandler: text is collected between a start tag and its end
 * tag, and cleared at every tag. Only the version element is read.
 */
package com.lz.share;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the reply of pdclient.cgi without a command. version is read from the version
 * element and stays 0 when the reply has none; above 0 the card sends its text as UTF-8.
 */
public class PandoraVersionrHandler extends DefaultHandler {
	/**
	 * Public so the caller can read it after parsing; a second version element overwrites the
	 * first.
	 */
	public int version = 0;
	private String tagName = null;
	StringBuffer sb = new StringBuffer();

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if(tagName!=null){
			sb.append(ch, start, length);
		}
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		sb.delete(0, sb.length());
		tagName = (localName == null || localName.length() == 0) ? qName : localName;
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// Comparing from the constant side also covers tagName being null at a parent's end tag.
		if( "version".equals(tagName)){
			// An empty or non-numeric version text makes parseInt throw NumberFormatException.
			version = Integer.parseInt(sb.toString().trim());
		}
		sb.delete(0, sb.length());
		tagName = null;
	}
}
