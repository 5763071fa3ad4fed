/*
 * Holds an upload call's result and message text, both starting empty.
 */
package com.lz.social.data;

public class MineSNSUpload_OprRlt {
	public String result;	//执行结果
    public String txt_msg;
    
    public MineSNSUpload_OprRlt(){
    	result = "";
    	txt_msg = "";
    }
}
