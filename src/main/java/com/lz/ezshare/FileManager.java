/*
 * Builds the app's files directory under the root path, with a trailing slash only when an SD card
 * is present.
 */
package com.lz.ezshare;

public class FileManager {
	
	public static String getSaveFilePath(){
		if(CommonUtil.hasSDCard()){
			 return CommonUtil.getRootFilePath()+"com.lz/files/";
         }
		return CommonUtil.getRootFilePath()+"com.lz/files";
	}

}
