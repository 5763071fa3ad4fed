/*
 * Builds a list of EZFolder records, one per folder element. The start tag creates the record and
 * reads its type attribute, and characters fills name, path and fileCount. The end tag adds the
 * record to the list and clears the current tag.
 */
package com.lz.share;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EZFolderHandler extends DefaultHandler {
	private List<EZFolder> folders = null;  
	private EZFolder currentFolder;
	private String tagName = null;  
	/**
	 * Reset at every start tag, so name and path text from one element never carries into the
	 * next.
	 */
	private StringBuilder text = new StringBuilder();
	public EZFolderHandler(List<EZFolder> listFolder){
		this.folders = listFolder;
	}
	
	public List<EZFolder> getFolders(){
		return this.folders;
	}
	
	@Override  
    public void startDocument() throws SAXException {  
        if( folders == null )   
            folders = new ArrayList<EZFolder>();  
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
            if( tagName.equals("name")){  
            	// Chunks are accumulated, so a name split across characters calls is kept whole.
            	text.append(data);
            	currentFolder.setName(text.toString());  
            }else if( tagName.equals("fileCount")){ 
            	// fileCount is parsed from a single chunk; text that is not digits throws
            	// NumberFormatException.
            	currentFolder.setCount(Integer.parseInt(data));
            }else if( tagName.equals("path")){ 
            	text.append(data);
            	currentFolder.setPath(text.toString());
            }
        }  
    }  
	
	@Override  
    public void startElement(String namespaceURI, String localName,  
            String qName, Attributes atts) throws SAXException {  
        
         System.out.println(localName+"---"+qName);  
        if( localName.equals("folder")){  
        	currentFolder = new EZFolder();
        	try{
        		// A missing or non-numeric type attribute is ignored, and the folder's type is
        		// left unset.
        		currentFolder.setType( Integer.parseInt(atts.getValue("type")));
        	}catch(Exception e){}
        	
        }  
        text.setLength(0);
        tagName = localName;  
    } 
	@Override  
    public void endElement(String uri, String localName, String name)  
            throws SAXException {  
        if( localName.equals("folder")){  
        	// Uses the list from the constructor or startDocument. Child elements outside a folder
        	// would find currentFolder null.
        	folders.add(currentFolder);  
            currentFolder = null;  
        }  
        tagName = null;  
    }  
}
