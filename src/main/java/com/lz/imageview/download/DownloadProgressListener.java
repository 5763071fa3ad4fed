/*
 * Callback through which a FileDownloader reports downloaded size and status changes.
 */
package com.lz.imageview.download;

public interface DownloadProgressListener {
	
	public abstract void onDownloadSize(FileDownloader fileDownloader, int size);
	
	public abstract void onStatusChanged(FileDownloader fileDownloader, int status);
}
