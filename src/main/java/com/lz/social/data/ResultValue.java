/*
 * Pairs a success flag string with an integer value, starting as an empty string and 0.
 */
package com.lz.social.data;

public class ResultValue {
	public String result;	//是否成功
	public int value;		//返回的信息
	
	public ResultValue(){
		result = "";
		value = 0;
	}
}
