/*
 * Collects one EZAction per ezaction element from a SAX parse into a list. startElement opens a
 * new record, and characters writes the numeric text of its updatestatus and pushstatus children
 * into it. endElement appends the record and clears the current tag, so text between elements is
 * ignored.
 */
package com.lz.share;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EZActionHandler extends DefaultHandler {
	/**
	 * Caller-supplied list that results are appended to; startDocument puts a new list in its
	 * place when it is null.
	 */
	private List<EZAction> action = null;  
	private EZAction currentFile;
	private String tagName = null;  
	public EZActionHandler(List<EZAction> pushFiles){
		this.action = pushFiles;
	}
	
	public List<EZAction> getPushFiles(){
		return this.action;
	}
	
	@Override  
    public void startDocument() throws SAXException {  
        if( action == null )   
            action = new ArrayList<EZAction>();  
    } 
	
	@Override  
    public void endDocument() throws SAXException {  
        super.endDocument();  
    } 
	
	
	@Override  
    public void characters(char[] ch, int start, int length)  
            throws SAXException {  
        if(tagName!=null){  
        	String data = new String(ch, start, length);  
            if( tagName.equals("updatestatus")){  
            	// Expects these tags inside an ezaction element, with text that is all digits;
            	// whitespace or other text makes Integer.valueOf throw NumberFormatException.
            	currentFile.setUpdateStatus(Integer.valueOf(data));  
            }  else if( tagName.equals("pushstatus")){  
            	currentFile.setStatus(Integer.valueOf(data));  
            }  
        }  
    }  
	
	@Override  
    public void startElement(String namespaceURI, String localName,  
            String qName, Attributes atts) throws SAXException {  
         System.out.println(localName+"---"+qName);  
        if( localName.equals("ezaction")){  
        	currentFile = new EZAction();
        }  
        tagName = localName;  
    } 
	@Override  
    public void endElement(String uri, String localName, String name)  
            throws SAXException {  
        if( localName.equals("ezaction")){  
        	action.add(currentFile);  
            currentFile = null;  
        }  
        tagName = null;  
    }  
}
