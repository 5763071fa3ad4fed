/*
 * Fills a single EZDevice from a device settings XML. Each startElement empties the text buffer
 * and records the tag name; characters then routes text by tag to a setter, and endElement clears
 * the tag so whitespace between elements is dropped. SSIDs, passwords, wanstat and repeater names
 * and passwords are built up in the buffer across split text chunks. Auth, types, channel, work
 * mode and MAC take only the latest chunk.
 */
package com.lz.share;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EZDeviceHandler extends DefaultHandler {
	private EZDevice device;
	/**
	 * Per-element buffer: if an ssid element's text arrives as chunks "my" then "net", the SSID is
	 * set to "my", then to "mynet".
	 */
	private StringBuilder text = new StringBuilder();
	private String tagName = null;  
	public EZDeviceHandler(EZDevice device){
		this.device = device;
	}
	
	public EZDevice getDevice(){
		return this.device;
	}
	
	@Override  
    public void startDocument() throws SAXException {  
        if( device == null )   
        	device = new EZDevice();  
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
            if( tagName.equals("ssid")){  
            	text.append(data);
            	device.setSSID(text.toString());  
            }else if( tagName.equals("password")){
            	text.append(data);
            	device.setPass(text.toString());
            }else if( tagName.equals("auth")){
            	device.setAuth(data);
            }else if( tagName.equals("chanel")){
            	// Channel and repeater text must be bare digits; anything else makes
            	// Integer.valueOf throw NumberFormatException.
            	device.setChanel(Integer.valueOf(data));
            }else if( tagName.equals("mac")){ 
            	// A chunk that is only a newline is skipped, so it does not overwrite a MAC
            	// already set.
            	if(!data.equals("\n"))
            		device.setMac(data);
            }else if( tagName.equals("repeater")){ 
            	device.setWorkmode(Integer.valueOf(data));
            }else if( tagName.equalsIgnoreCase("wanstat")){ 
            	text.append(data);
            	device.setConnSSID(text.toString());
            }else if( tagName.equals("repeater_ap1")){ 
            	text.append(data);
            	device.setAp1(text.toString());
            }else if( tagName.equals("repeater_pwd1")){ 
            	text.append(data);
            	device.setPwd1(text.toString());
            }else if( tagName.equals("repeater_ty1")){ 
            	device.setType1(data);
            }else if( tagName.equals("repeater_ap2")){ 
            	text.append(data);
            	device.setAp2(text.toString());
            }else if( tagName.equals("repeater_pwd2")){ 
            	text.append(data);
            	device.setPwd2(text.toString());
            }else if( tagName.equals("repeater_ty2")){ 
            	device.setType2(data);
            }else if( tagName.equals("repeater_ap3")){ 
            	text.append(data);
            	device.setAp3(text.toString());
            }else if( tagName.equals("repeater_pwd3")){ 
            	text.append(data);
            	device.setPwd3(text.toString());
            }else if( tagName.equals("repeater_ty3")){ 
            	device.setType3(data);
            }
        }  
    }  
	
	@Override  
    public void startElement(String namespaceURI, String localName,  
            String qName, Attributes atts) throws SAXException {  
        
         System.out.println(localName+"---"+qName);  
        // startDocument already creates the device when none was given, so this check keeps the
        // existing object.
        if( localName.equals("device")&&device==null){  
        	device = new EZDevice();
        }  
        // Clearing here stops one element's text from running into the next one's value.
        text.setLength(0);
        tagName = localName;  
    } 
	@Override  
    public void endElement(String uri, String localName, String name)  
            throws SAXException {  
        tagName = null;  
    }  
}
