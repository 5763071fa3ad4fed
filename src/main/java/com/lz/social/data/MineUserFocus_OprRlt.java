/*
 * Holds a follow call's result code and returned text, both starting empty.
 */
package com.lz.social.data;

public class MineUserFocus_OprRlt {
	public String result;	//执行结果：0为关注失败；1为关注成功
    public String txt_msg;	//返回ID集合
    
    public MineUserFocus_OprRlt(){
    	result = "";
    	txt_msg = "";
    }
}
