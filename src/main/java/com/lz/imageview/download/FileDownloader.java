/*
 * Downloads one DownloadTask into a "<name>.tmp" file in the task's folder, resuming from a byte
 * offset that FileService has saved. The constructor reads that offset into data and downloadSize.
 * run or resume calls download, which opens the temp file at the offset and hands it to a
 * DownloadThread through downloadRun. The thread reports bytes through append and its position
 * through update, and saveLogFile writes that position back to FileService. Status changes go to
 * the status listener, and setFileSize also pushes the new size to DownloadActive's handler and to
 * matching ThumbGridActive items.
 */
package com.lz.imageview.download;

import android.content.Context;
import android.os.Message;
import android.widget.ProgressBar;

import com.lz.imageview.DownloadActive;
import com.lz.imageview.ThumbGridActive;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileDownloader implements Runnable {

	/**
	 * Cumulative bytes, including those saved before a resume; this is the value sent to the
	 * progress listener and the bar.
	 */
	private int downloadSize = 0;
	private int fileSize = 0;
	private DownloadThread threads;
	private File saveFile = null;
	DownloadProgressListener progressListener;
	DownloadStatusListener statusListener;

	/**
	 * A single block covers the whole file, so one DownloadThread fetches everything. For example,
	 * a 1000-byte file gives block 1001.
	 */
	private int block;
	private String filename;
	/**
	 * Resume offset in bytes, saved through saveLogFile and reset to 0 when the temp file is
	 * missing.
	 */
	private int data = 0;

	RandomAccessFile randOut = null;

	private ProgressBar pb;
	public final int START = -1;
	public final int DOWNLOADING = 0;// the task is ongoing
	public final int PAUSED = 1;// the task is suspended
	public final int COMPLETE = 2;// the task is complete
	public final int ERROR = 4;// the task errors
	public final int FINISHED = 5;
	public final int UNCONNETION = 6;
	public final int MACDEFERENT = 7;
	public final int FILENOTFOUND = 8;// the task is not found
	
	
	private DownloadTask downInfo;
	private int status;
	public FileService fileService;

	File fileSaveDir;

	private boolean isThreadRun = false;

	public FileDownloader(Context context, DownloadTask downInfo,
			FileService fileService) {

		this.downInfo = downInfo;
		this.status = START;
		this.fileService = fileService;
		this.filename = downInfo.getName();
		this.fileSize = downInfo.getSize();
		this.fileSaveDir = downInfo.getFiledir();

		if (!fileSaveDir.exists()) {
			fileSaveDir.mkdirs();
		}

		saveFile = new File(fileSaveDir, filename + ".tmp");
		// get data already downloaded
		data = fileService.getDownloadingData(downInfo.getImgURL(), filename, fileSaveDir);

		// one block covers the whole file
		this.block = fileSize + 1;

		// Progress starts at the saved offset, so a resumed download continues from there instead
		// of 0.
		downloadSize += data;

	}

	public DownloadTask getDownInfo() {
		return downInfo;
	}

	public int getFileSize() {
		return fileSize;
	}

	public boolean isThreadRun() {
		return isThreadRun;
	}

	public void setThreadRun(boolean isThreadRun) {
		this.isThreadRun = isThreadRun;
	}

	/**
	 * set length of file
	 */
	public void setFileSize(int fileSize) {
		downInfo.setSize(fileSize);
		this.fileSize = fileSize;

		// block is recomputed once the real size is known, then the size is stored and
		// DownloadActive is sent message 0.
		block = fileSize + 1;

		fileService.updateDownloadingFilesize(downInfo.getImgURL(), filename,
				this.fileSize, downInfo.getFiledir());
        if(DownloadActive.mHandler != null){
			Message msg = new Message();
			msg.what = 0;
			DownloadActive.mHandler.sendMessage(msg);
        }
		// refresh if the task is also in the online list
		if (ThumbGridActive.items!=null) {
			for (int i = 0; i < ThumbGridActive.items.size(); i++) {
				// Items with the same image URL get the new size too.
				if (ThumbGridActive.items.get(i).getImgURL().equals(downInfo.getImgURL())) {
					ThumbGridActive.items.get(i).setSize(fileSize);
				}
			}
		}

	}

	/**
	 * thread-safe to update total downloaded data
	 * 
	 * @param size
	 */
	protected synchronized void append(int size) {
		// synchronized keeps the running total consistent if append is called from more than one
		// thread.
		downloadSize += size;
		if (null != progressListener)
			progressListener.onDownloadSize(this, downloadSize);
		if (null != pb)
			pb.setProgress(downloadSize);
		
	}

	/**
	 * get name of file
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * get total downloaded size
	 */
	public int getDownsize() {
		return downloadSize;
	}

	public void setProgressListener(DownloadProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	public DownloadProgressListener getProgressListener() {
		return progressListener;
	}

	public void setStatusListener(DownloadStatusListener statusListener) {
		this.statusListener = statusListener;
	}

	public void setProcessBar(ProgressBar pb) {
		this.pb = pb;
	}

	public ProgressBar getProcessBar() {
		return pb;
	}

	/**
	 * update downloaded position
	 */
	protected void update(int threadId, int pos) {

		// Only records the position in memory; saveLogFile is what stores it.
		data = pos;

	}

	/**
	 * 
	 * save download log
	 */
	protected synchronized void saveLogFile() {
		fileService.updateDownloadingData(downInfo.getImgURL(), filename, data, fileSaveDir);
	}

	@Override
	public void run() {
		try {
			download(null);
		} catch (FileNotFoundException e) {
			// A missing file sets ERROR; any other failure returns the status to START.
			setDownStatus(ERROR);
		}
		catch (Exception e) {
			setDownStatus(START);
		}
	}

	/*
	 * downloading
	 */
	public int download(DownloadProgressListener listener) throws Exception {
		int downLength = data;
		if (!fileSaveDir.exists()) {// if no such path, create
			fileSaveDir.mkdirs();
		}
		// A missing temp file restarts the download at byte 0 and stores 0 as the saved offset.
		if (!saveFile.exists()) {// if no such file, create
			saveFile.createNewFile();
			data = 0;
			downloadSize = 0;
			fileService.updateDownloadingData(downInfo.getImgURL(), filename, data,
					fileSaveDir);
		}
		// Downloads when the size is still unknown (0) or the offset is below the size. For
		// example, size 1000 and offset 400 seeks to 400 and continues; otherwise an offset at or
		// past the size marks the task FINISHED.
		if (fileSize==0 || (downLength < block && data<fileSize)) {
			// open the file with random access
			randOut = new RandomAccessFile(saveFile, "rw");
			randOut.seek(data);
					// start download thread
			threads = new DownloadThread(this, downInfo.getImgURL(), randOut, block,
																		data);
					threads.downloadRun();
		}else {
			if (downLength >= fileSize) {
				setDownStatus(FINISHED);
			}
		}
		return downloadSize;
	}

	/**
	 * pause download
	 */
	public void pause() {
		setStatus(PAUSED);
	}

	/**
	 * resume
	 */
	public void resume() {
		// Runs download on the calling thread and returns only when it finishes or fails.
		run();
	}

	/**
	 * complete
	 */
	public void complete() {
		setStatus(COMPLETE);
	}

	/**
	 * cancel
	 */
	public void cancle() {
		if (null != randOut) {
			try {
				// Closing the file ends any further writes through it.
				randOut.close();
			} catch (IOException e) {
			}
		}
		setStatus(PAUSED);
	}

	public int getStatus() {
		return status;
	}

	public void changeStatus() {
		// Reports to the progress listener, unlike setStatus and setDownStatus, which report to
		// the status listener.
		if (progressListener != null)
			progressListener.onStatusChanged(this, status);
	}

	public void setDownStatus(int downStatus) {
		this.status = downStatus;
		if (statusListener != null)
			statusListener.onStatusChanged(this, downStatus);
	}

	public void setStatus(int downStatus) {
		this.status = downStatus;
		if (statusListener != null)
			statusListener.onStatusChanged(this, downStatus);
	}

	public File getFiledir() {
		return fileSaveDir;
	}

}
