/*
 * Reads saved station entries into StationInfo records. An ap start tag creates the record; the ap
 * text becomes its SSID, pass text its password and psk text a number. The record is added when
 * its pass element ends, provided it still exists and has an SSID.
 */
package com.lz.share;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StationInfoHandler extends DefaultHandler {

	private List<StationInfo> staList = null;
	private String tagName = null;
	StationInfo stainfo;
	StringBuffer sb = new StringBuffer();
	
	public StationInfoHandler(List<StationInfo> staList){
		this.staList = staList;
	}
	
	public List<StationInfo> getStaionList(){
		return this.staList;
	}
	
	@Override  
    public void startDocument() throws SAXException {  
        if( staList == null )   
            staList = new ArrayList<StationInfo>();  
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
        	if( tagName.equals("ap")){ 
        		// toString never returns null, so the test comes down to isEmpty. A non-empty
        		// chunk extends the SSID. An empty one discards the current record, after which
        		// pass and psk text are skipped and nothing is added.
        		if(sb.toString()!=null &&!TextUtils.isEmpty(sb.toString())){
        			if( this.stainfo.getSSID() == null)
                		stainfo.setSSID(sb.toString());
                	else{
                		stainfo.setSSID(stainfo.getSSID()+sb.toString());
                	}
        		}else{
        			stainfo = null;
        		}
        		
            }else if( tagName.equals("pass")){
        		if(  stainfo!=null ){
        			if( stainfo.getPassword() == null)
                		stainfo.setPassword(sb.toString());
                	else{
                		stainfo.setPassword(stainfo.getPassword()+sb.toString());
                	}
        		}
            }else if( tagName.equals("psk")  &&(stainfo!=null)  ){
            	// Digits split across chunks are joined as text: 1 then "2" gives "12", and so 12.
            	// Non-digit text makes Integer.valueOf throw.
            	if( stainfo.getPsk() == 0)
            		stainfo.setPsk(Integer.valueOf(sb.toString()));
        		else{
        			String now = stainfo.getPsk()+sb.toString();
        			stainfo.setPsk(Integer.valueOf(now));
        		}
        	}
        }  
    }  
	
	@Override  
    public void startElement(String namespaceURI, String localName,  
            String qName, Attributes atts) throws SAXException {  
        sb.delete(0, sb.length());  
        if( localName.equals("ap")){  
        	stainfo = new StationInfo();
        }  
        tagName = localName;  
        super.startElement(namespaceURI, localName, qName, atts);  
    } 
	
	@Override  
    public void endElement(String uri, String localName, String name)  
            throws SAXException {  
        // Clearing the record here means a second pass element for the same ap is ignored, and an
        // ap with no pass is never added.
        if( localName.equals("pass") && stainfo!=null && stainfo.getSSID()!=null){  
        	staList.add(stainfo);  
        	stainfo = null;
        }  
        tagName = null;  
        super.endElement(uri, localName, name);  
    }  
}
