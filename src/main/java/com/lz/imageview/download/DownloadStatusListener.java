/*
 * Callback receiving a downloader and its new status code.
 */
package com.lz.imageview.download;

public interface DownloadStatusListener{
	
	public void onStatusChanged(FileDownloader downloader, int status);
	
}
