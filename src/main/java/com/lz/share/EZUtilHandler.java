/*
 * startElement clears the buffer and records the element name. characters appends text only while
 * a name is recorded. endElement converts the text, passes it to the matching EZUtil setter, then
 * clears both. Because endElement nulls tagName, text after a closing tag adds nothing, and
 * neither does a parent's closing tag.
 */
package com.lz.share;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the card's maxtime and version replies. It fills the given EZUtil from the
 * latestFileCTime, latestFileName, coreVersion, resVersion, speed and holeVersion elements;
 * the text of an element is collected whole and set when the element ends.
 */
public class EZUtilHandler extends DefaultHandler {
	private EZUtil util = null;
	private String tagName = null;
	StringBuffer sb = new StringBuffer();

	public EZUtilHandler(EZUtil util){
		this.util = util;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if(tagName!=null){
			// characters may be called several times for one text node; appending joins the
			// pieces.
			sb.append(ch, start, length);
		}
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		sb.delete(0, sb.length());
		// localName is empty when the parser is not namespace-aware, so qName is used then.
		tagName = (localName == null || localName.length() == 0) ? qName : localName;
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// Elements with other names are buffered but ignored here.
		if(tagName!=null){
			String data = sb.toString().trim();
			if( tagName.equals("latestFileCTime")){
				// The only numeric field: the trimmed text goes through parseLong, so an empty or
				// non-numeric value throws NumberFormatException.
				util.setLatestFileCTime(Long.parseLong(data));
			}else if( tagName.equals("latestFileName")){
				util.setLatestFileName(data);
			}else if( tagName.equals("coreVersion")){
				util.setCoreVersion(data);
			}else if( tagName.equals("resVersion")){
				util.setResVersion(data);
			}else if( tagName.equals("speed")){
				util.setSpeed(data);
			}else if( tagName.equals("holeVersion")){
				util.setHoleVersion(data);
			}
		}
		sb.delete(0, sb.length());
		tagName = null;
	}
}
