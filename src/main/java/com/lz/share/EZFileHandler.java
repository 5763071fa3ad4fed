/*
 * Turns a photo or file listing into EZFile objects. A photo or file start tag creates the current
 * record with its type attribute. Each text chunk of name, fileSize, createTime, thumbURL or
 * imgURL is appended to that record, and the end tag adds it to the list. When the EZShare card
 * type is 1, name, size and time text is re-decoded as UTF-8 if newVersion is set, else as GB2312.
 */
package com.lz.share;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EZFileHandler extends DefaultHandler {
	private List<EZFile> photos = null;  
	private EZFile currentPhoto;
	private String tagName = null;  
	/**
	 * Holds only the current text chunk; it is emptied at each characters and startElement call.
	 */
	StringBuffer sb = new StringBuffer();
	boolean newVersion = false;
	EZShare ezShare;
	
	public EZFileHandler(List<EZFile> listPhoto,EZShare ezShare,boolean newVersion){
		this.photos = listPhoto;
		this.ezShare = ezShare;
		this.newVersion = newVersion;
	}
	
	public List<EZFile> getPhotos(){
		return this.photos;
	}
	
	@Override  
    public void startDocument() throws SAXException {  
        if( photos == null )   
            photos = new ArrayList<EZFile>();  
    } 
	
	@Override  
    public void endDocument() throws SAXException {  
        super.endDocument();  
    } 
	
	
	@Override  
    public void characters(char[] ch, int start, int length)  
            throws SAXException {  
        sb.delete(0, sb.length());  
        sb.append(ch,start,length);  
        if(tagName!=null){  
        	String data = sb.toString();  
            if( tagName.equals("name")){
            	try {
            		// ISO-8859-1 maps each char from 0 to 255 to one byte, so this recovers the
            		// raw bytes the parser read as Latin-1 before decoding them in the card's
            		// charset. On UnsupportedEncodingException, data stays as parsed.
            		if(ezShare.getCardType()==1){
            			if(newVersion)
            				data = new String(sb.toString().getBytes("ISO-8859-1"),"UTF-8");
            			else data = new String(sb.toString().getBytes("ISO-8859-1"),"GB2312");
            		}
				} catch (UnsupportedEncodingException e) {}
            	// Names start as empty strings in EZFile, so each chunk is appended to the name so
            	// far.
            	if(currentPhoto.getName() == null)
            		currentPhoto.setName(data);
            	else{
            		currentPhoto.setName(currentPhoto.getName()+data);
            	}
            }else if(tagName.equals("fileSize")) {
            	try {
            		if(ezShare.getCardType()==1){
            			if(newVersion)
            				data = new String(sb.toString().getBytes("ISO-8859-1"),"UTF-8");
            			else data = new String(sb.toString().getBytes("ISO-8859-1"),"GB2312");
            		}
				} catch (UnsupportedEncodingException e) {}
            	
            	// Split digits are joined as text: chunks "12" then "34" give 12, then "12"+"34"
            	// parsed as 1234. Text that is not digits makes parseLong throw.
            	if(currentPhoto.getSize() == 0)
            		currentPhoto.setSize(Long.parseLong(data));
            	else{
            		currentPhoto.setSize(Long.parseLong(currentPhoto.getSize()+data));
            	}
            }else if(tagName.equals("createTime")){
            	try {
            		if(ezShare.getCardType()==1){
            			if(newVersion)
            				data = new String(sb.toString().getBytes("ISO-8859-1"),"UTF-8");
            			else data = new String(sb.toString().getBytes("ISO-8859-1"),"GB2312");
            		}
				} catch (UnsupportedEncodingException e) {}
            	if(currentPhoto.getCreateTime() == null)
            		currentPhoto.setCreateTime(data);
            	else{
            		currentPhoto.setCreateTime(currentPhoto.getCreateTime()+data);
            	}
            }else if(tagName.equals("thumbURL")){
            	if(currentPhoto.getThumbURL() == null)
            		currentPhoto.setThumbURL(data);
            	else{
            		currentPhoto.setThumbURL(currentPhoto.getThumbURL()+data);
            	}
            }else if(tagName.equals("imgURL")){
            	if(currentPhoto.getImgURL() == null)
            		currentPhoto.setImgURL(data);
            	else{
            		currentPhoto.setImgURL(currentPhoto.getImgURL()+data);
            	}
            }
        }  
    }  
	
	@Override  
    public void startElement(String namespaceURI, String localName,  
            String qName, Attributes atts) throws SAXException {  
        sb.delete(0, sb.length());  
        if( localName.equals("photo") ||localName.equals("file") ){  
        	currentPhoto = new EZFile();
        	// The type attribute is required: a missing one gives null, and Integer.parseInt
        	// throws NumberFormatException.
        	currentPhoto.setType(Integer.parseInt(atts.getValue("type")));
        }  
        tagName = localName;  
        super.startElement(namespaceURI, localName, qName, atts);  
    } 
	
	@Override  
    public void endElement(String uri, String localName, String name)  
            throws SAXException {  
        if( localName.equals("photo")|| localName.equals("file")){  
        	// Child tags must sit inside a photo or file element, since currentPhoto is null
        	// outside one.
        	photos.add(currentPhoto);  
            currentPhoto = null;  
        }  
        tagName = null;  
        super.endElement(uri, localName, name);  
    }  
}
