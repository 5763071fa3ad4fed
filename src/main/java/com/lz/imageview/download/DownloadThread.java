/*
 * Downloads one URL into a RandomAccessFile supplied by the caller, from startPos up to block. The
 * stream comes from the ezShare connection helpers on Ice Cream Sandwich and later, or from an
 * Apache HttpClient GET with a Range header on older systems. The read loop writes each chunk,
 * then reports progress, the saved log and the appended byte count to the FileDownloader. It
 * checks the downloader's status before every chunk. Both stream openers share downLength and
 * block with the loop, and may reset block from the server's content length.
 */
package com.lz.imageview.download;

import android.os.Build;

import com.lz.EZApplication;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 下载文件的线程
 */
public class DownloadThread {
	/**
	 * The constructor always sets this to 1, so every progress update is reported under id 1.
	 */
	private int threadId = -1;// 线程id
	private int downLength;// 这条线程下载的数据长度,从0开始，如果包含断点，为断点前所下载的文件大小
	/**
	 * When a stream is opened and the downloader has no size yet, this becomes the content length
	 * plus one.
	 */
	private int block;// 线程需要下载到的结束位置
	private boolean finish = false;// 线程是否完成下载 ,true：完成，false：未完成
	boolean isFinished = true;// 这条线程是否结束
	private FileDownloader downloader;// 下载器
	private RandomAccessFile saveFile;// 保存文件
	private String urlpath;
	InputStream inStream;
	

	/**
	 * startPos becomes downLength, so a resumed download continues counting from there. The
	 * constructor does not seek saveFile, so writes go to the file's current pointer.
	 */
	public DownloadThread(FileDownloader downloader,
			String urlpath,RandomAccessFile saveFile,int block,int startPos) {

		this.urlpath = urlpath;
		this.saveFile = saveFile;
		this.block = block;
		this.downloader = downloader;
		this.threadId = 1;
		this.downLength = startPos;
	}
	/*
	 * 启动线程下载
	 */
	public void downloadRun() {
		// 已经下载完成则不再下载
		if (downLength >= block) {
			return;
		}
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				inStream = getInputStream();
			} else {
				inStream = inStreamByGet();
			}
			
			// The buffer holds number*50 bytes: 51200 when block exceeds 1024, 500 when it exceeds
			// 10, and 50 otherwise. For example, block 500 gives number 10 and a 500-byte buffer.
			int number = 1024;
			if (block > 1024 ){
				number = 1024;
			}else if (block > 10){
				number = 10;
			}else {
				number = 1;
			}
			byte[] buffer = new byte[number*50];
			int offset = inStream.read(buffer, 0, number * 50);
			// The first read happens before this call, so the run flag is raised only after the
			// connection has returned data or end of stream.
			downloader.setThreadRun(true);
			while (downLength < block && offset != -1) {
				// Status 1 or 4 stops the loop at the next chunk boundary, and the chunk already
				// read is not written.
				if (downloader.getStatus() == 1
						|| downloader.getStatus() == 4) {
					break;
				}
				saveFile.write(buffer, 0, offset);
				downLength += offset;
				downloader.update(threadId, downLength);
				downloader.saveLogFile();// 将当前的位置保存到文件中
				downloader.append(offset);
				// The next read asks only for the bytes left before block, capped at the buffer
				// size. For example, block 1001 with downLength 1000 asks for 1 byte.
				offset = block - downLength;
				if (offset >= number * 50) {
					offset = number * 50;
				}
				offset = inStream.read(buffer, 0, offset);
			}
			
			// Because block may be the file size plus one, a complete file can end at block-1, and
			// either value sets status 5. Otherwise status 4 and an "error" record are written,
			// unless the status is 1.
			if (downLength == block || downLength == block - 1) {
				downloader.setDownStatus(5);
			} else if (downloader.getStatus() != 1) {
				downloader.setDownStatus(4);
				EZApplication.fileService.updateDownloadingStatus(urlpath,downloader.getFilename(),"error",downloader.getFiledir());
			}

			saveFile.close();
			inStream.close();
			finish = true;
			saveFile = null;
			inStream = null;
		} catch (FileNotFoundException e) {
			downloader.setDownStatus(8);
			closeFile();
			e.printStackTrace();
		} catch (EOFException e ) {
			downloader.setDownStatus(4);
			EZApplication.fileService.updateDownloadingStatus(urlpath,downloader.getFilename(),"error",downloader.getFiledir());
			closeFile();
			return;
		}
		catch (Exception e) {
			downloader.setDownStatus(4);
			EZApplication.fileService.updateDownloadingStatus(urlpath,downloader.getFilename(),"error",downloader.getFiledir());
			closeFile();
			e.printStackTrace();
			return;
		}catch (OutOfMemoryError e){
			downloader.setDownStatus(4);
			EZApplication.fileService.updateDownloadingStatus(urlpath,downloader.getFilename(),"error",downloader.getFiledir());
			closeFile();
			System.gc();
		}
		finally {
			// This runs on every exit once the try has started, including the early returns in the
			// catch blocks.
			downloader.setThreadRun(false);
		}
	}

	
	private  InputStream  getInputStream() throws Exception{
		HttpURLConnection http;
		// A fresh download learns the size from the GET reply. A resumed one compares shareHead's
		// length, then requests data from downLength onward.
		if (downLength == 0) {
			http = EZApplication.ezShare.DownloadConn(urlpath);
			int resCode = 0;
			
			try {
				resCode = http.getResponseCode();
			} catch (EOFException e) {
				// Only one retry follows an EOFException here. A second EOFException reaches
				// downloadRun's EOF handler.
				Thread.sleep(1 * 1000);//睡一秒继续
				http = EZApplication.ezShare.DownloadConn(urlpath);
				resCode = http.getResponseCode();
			}
			int i = 0;
			// Retries at most five times, one second apart, while the reply is 503, -1 or a
			// redirect code (3xx).
			while ((resCode == 503 || resCode == -1 || resCode / 100 == 3) && i < 5){
				Thread.sleep(1 * 1000);
				http = EZApplication.ezShare.DownloadConn(urlpath);
				resCode = http.getResponseCode();
				//处理重定向问题。
				i++;
			}

			// After the retries, 404 maps to status 8 through FileNotFoundException, and a lasting
			// 503 maps to status 4. Redirect codes or -1 left after five tries fall through.
			if (resCode == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new FileNotFoundException();
			} else if (resCode == 503){
				throw new Exception();
			}

			int filesize = http.getContentLength();
			// A positive stored size that differs from the reply aborts the download. A length of
			// -1 leaves the size and block unchanged.
			if (downloader.getFileSize() != filesize) {
				if (downloader.getFileSize() > 0) {
					throw new FileNotFoundException();
				}
				if (filesize > 0) {
					downloader.setFileSize(filesize);
					block = filesize + 1;
				}
			}
			return http.getInputStream();
		} else {
			int filesize = EZApplication.ezShare.shareHead(urlpath).getContentLength();
			if (filesize == -1){
				EZApplication.ezShare.shareHead(urlpath);
			}
			
			// The server size must equal block-1. A non-positive size skips this check.
			if (filesize>0 && filesize != block-1) {
				throw new FileNotFoundException();
			}

			return EZApplication.ezShare.shareGetDownload(urlpath, downLength);
		}
		
	}
	
	private InputStream inStreamByGet() throws Exception{
		HttpResponse  response = connectToByGet(urlpath,downLength);
		int resCode = response.getStatusLine().getStatusCode();
		int j = 0;
		while ((resCode == 503 || resCode == -1 || resCode / 100 == 3) && j < 5){
			Thread.sleep(1 * 1000);
			response = connectToByGet(urlpath,downLength);
			resCode = response.getStatusLine().getStatusCode();
			//处理重定向问题。
			j++;
		}

		// With the Range header set, the entity length counts only the remaining bytes. For
		// example, 600 left after 400 gives 1000.
		int filesize = (int)response.getEntity().getContentLength() + downLength;
		if (resCode == HttpURLConnection.HTTP_NOT_FOUND) {
			throw new FileNotFoundException();
		} else if (resCode == 503){
			throw new Exception();
		}

		if (downloader.getFileSize() != filesize) {
			if (filesize >0) {
				if (downloader.getFileSize() > 0) {
					throw new FileNotFoundException();
				}
				downloader.setFileSize(filesize);
				block = filesize + 1;
			}
		}
		return response.getEntity().getContent();
	}

	private HttpResponse connectToByGet(String url,int start) throws IOException {
		// 参数
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "GB2312");
		HttpProtocolParams.setUseExpectContinue(params, true);
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(params, 5 * 1000);
		HttpConnectionParams.setSoTimeout(params, 15 * 1000);

		// 创建 HttpClient 实例

		HttpClient client = new DefaultHttpClient(params);

		HttpGet request = new HttpGet();
		// The Range is open-ended, starting at the given byte offset.
		request.addHeader("Range", "bytes=" + start + "-");
		try {
			request.setURI(new URI(url));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		request.setHeader("User-Agent", "Android Browser");
		// 执行请求，获取服务器发还的相应对象
		return client.execute(request);
	}

	/**
	 * finish is set and both fields are nulled even when closing throws, and any exception is
	 * ignored.
	 */
	public void closeFile() {
		try {
			finish = true;
			saveFile.close();
			if (inStream != null)
				inStream.close();
			saveFile = null;
			inStream = null;
		} catch (Exception e) {
			
		}finally {
			saveFile = null;
			inStream = null;
		}

	}


	/**
	 * 下载是否完成
	 * @return
	 */
	public boolean isFinish() {
		return finish;
	}

	/**
	 * 已经下载的内容大小
	 * @return 已下载的长度
	 */
	public long getDownLength() {
		// The int count is widened to long.
		return downLength;
	}
	
}
