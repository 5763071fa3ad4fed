/*
 * Same SAX flow as EZFileHandler, building EZFile records from photo or file elements and
 * appending each at its end tag. Here only the name is re-decoded, and always as GB2312. Size,
 * time and image URL text is used as parsed, and thumbURL elements are not read.
 */
package com.lz.share;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EZListHandler extends DefaultHandler {
	private List<EZFile> photos = null;  
	private EZFile currentPhoto;
	private String tagName = null;  
	StringBuffer sb = new StringBuffer();
	boolean newVersion = false;
	EZShare ezShare;
	
	public EZListHandler(List<EZFile> listPhoto,EZShare ezShare,boolean newVersion){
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
        // Holds just this chunk; joining across chunks happens on the EZFile fields.
        sb.delete(0, sb.length());  
        sb.append(ch,start,length);  
        if(tagName!=null){  
        	String data = sb.toString();  
            if( tagName.equals("name")){
            	try {
            		// Text the parser read as Latin-1 is turned back into bytes and decoded as
            		// GB2312. If GB2312 is unsupported, the text stays as parsed.
            		data = new String(sb.toString().getBytes("ISO-8859-1"),"GB2312");
				} catch (UnsupportedEncodingException e) {}
            	if(currentPhoto.getName() == null)
            		currentPhoto.setName(data);
            	else{
            		currentPhoto.setName(currentPhoto.getName()+data);
            	}
            }else if(tagName.equals("fileSize")) {
            	// Size digits split across chunks are joined as text: 5 then "67" gives "567",
            	// parsed as 567. Non-digit text makes parseLong throw.
            	if(currentPhoto.getSize() == 0)
            		currentPhoto.setSize(Long.parseLong(data));
            	else{
            		currentPhoto.setSize(Long.parseLong(currentPhoto.getSize()+data));
            	}
            }else if(tagName.equals("createTime")){
            	// createTime and imgURL chunks are appended to the value held so far, which starts
            	// as an empty string.
            	if(currentPhoto.getCreateTime() == null)
            		currentPhoto.setCreateTime(data);
            	else{
            		currentPhoto.setCreateTime(currentPhoto.getCreateTime()+data);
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
        	// Each photo or file tag needs a numeric type attribute, or parseInt throws
        	// NumberFormatException.
        	currentPhoto.setType(Integer.parseInt(atts.getValue("type")));
        }  
        tagName = localName;  
        super.startElement(namespaceURI, localName, qName, atts);  
    } 
	
	@Override  
    public void endElement(String uri, String localName, String name)  
            throws SAXException {  
        if( localName.equals("photo")|| localName.equals("file")){  
        	photos.add(currentPhoto);  
            currentPhoto = null;  
        }  
        // Clearing the tag makes whitespace after an end tag ignored.
        tagName = null;  
        super.endElement(uri, localName, name);  
    }  
}
