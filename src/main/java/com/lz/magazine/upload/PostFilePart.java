/*
 * Uploads one file with its form fields as a multipart/form-data POST over HttpURLConnection in
 * chunked streaming mode, and shows a horizontal progress dialog as soon as an instance is built.
 * sendPostFile writes the text fields, then the file part header, then the file bytes starting at
 * the "range" offset, then the closing boundary, and updates the dialog with the share of bytes
 * written. shutDown, reached from the dialog's cancel button, sets a flag that the write loop
 * checks and closes the file and connection, so a cancelled call returns an empty string. The
 * response text, or the error stream's text when one exists, is returned.
 */
package com.lz.magazine.upload;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bravilin.ui.activity.magazine.classic.MyProgressDialog;
import com.bravilin.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 上传文件Http Post，支持断点续传及分块传送
 */
public class PostFilePart {
    /*
     * a RFC1867-compliant implementation. Please refer to RFC 1867 for more
     * details. RFC 1867 specifies how a file can be sent using a POST method.<br/>
     */
    public static final String MULTIPART_FORM_DATA = "multipart/form-data";
    public static final byte CR = (byte) 0x0D; //13 回车键
    public static final byte LF = (byte) 0x0A; //10 换行键
    public static final byte DASH = (byte) 0x2D; //45  "-"
    /**
     * Written before each later boundary: CRLF followed by the two dashes that open a multipart
     * delimiter.
     */
    public static final byte[] BOUNDARY_PREFIX = {CR, LF, DASH, DASH}; //13(\r) 10(\n) 45(-) 45(-)
    /**
     * Two dashes, written before the first boundary and again after the last one to mark the end
     * of the body.
     */
    public static final byte[] STREAM_TERMINATOR = {DASH, DASH}; //45(-) 45(-)
    public static final byte[] FIELD_SEPARATOR = {CR, LF}; //13(\r) 10(\n)
    public static final byte[] HEADER_SEPARATOR = {CR, LF, CR, LF}; //13(\r) 10(\n) 13(\r) 10(\n)
    private static final int DEFAULT_BUFFER_SIZE = 1024;

    private int chunkMode; //分块大小
    private int bufSize; //缓冲大小
    Context context;
    private MyProgressDialog pd;
    /**
     * Cancel stops the upload only while progress is below 100; once the response has been read,
     * the click does not call shutDown.
     */
    DialogInterface.OnClickListener cancleListener=new DialogInterface.OnClickListener() {
    	
    	@Override
    	public void onClick(DialogInterface arg0, int arg1) {
    		if(pd.getProgress()!=100)
    			shutDown();
    	}
    };
    /**
     * Needs context to be set already, which the constructor does before calling this.
     * setCancelable(false) stops the back key from closing the dialog, so the button is the only
     * cancel path.
     */
    private void init() {

		pd=new MyProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(context.getResources().getText(R.string.uploading_to_server));
		pd.setCancelable(false);
		pd.setButton(DialogInterface.BUTTON1,
				context.getText(R.string.cancel).toString(), cancleListener);
    	pd.setMax(100);
    	pd.show();
    }
    /**
     * Construct a new MultipartPostFile
     *
     * @param chunkMode chunked transfer length
     * @param bufSize 缓冲区大小
     */
    public PostFilePart(Context context, int chunkMode, int bufSize) {
        this.chunkMode = chunkMode;
        this.bufSize = bufSize;
        this.context=context;
        init();
    }

    /**
     * Defaults to chunks of 1024 bytes and a 1024-byte copy buffer.
     */
    public PostFilePart(Context c) {
    	this(c, 1024, DEFAULT_BUFFER_SIZE);
    	
    }
    /**
     * Kept as fields so shutDown, which runs from the dialog, can close the connection and file
     * that the running sendPostFile opened.
     */
    HttpURLConnection conn;
    RandomAccessFile raf;
    /**
     * 是否被强行终止发送.
     */
    boolean shutDown=false;
    /**
     * 是否已取消发送
     * @return
     */
    public boolean isShutDown() {
		return shutDown;
	}
    public void progressDismiss(){
    	pd.dismiss();
    }
	/**
     * 强行中止发送
     * 
     */
    public void shutDown() {
		// Set first so the write loop and the checks after it stop even if closing throws.
		shutDown=true;
		if(conn!=null){
			try {			
				if(raf!=null)
					raf.close();
				conn.getOutputStream().close();
				conn.getOutputStream().flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			conn.disconnect();
			
		}
	}
	/**
	 * Returns "" without sending anything when the file is missing, or when "range" is not a
	 * number or exceeds the file length; a negative range counts as 0. params must not be null,
	 * and every entry, including "range", is also sent as a form field.
	 */
	public String sendPostFile(String urlString, Map<String, String> params,
			File file) throws IOException {
		if (file == null || !file.exists() || !file.isFile())
			return "";
		String rangeStr = (params.get("range") != null) ? params.get("range") : "0";
		long range = 0;
		try {
			range = Long.parseLong(rangeStr);
			if (range < 0)
				range = 0;
		} catch (NumberFormatException e) {
			return "";
		}

		if (range > file.length())
			return "";
        URL url = new URL(urlString);
        conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5000);
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        // Chunked streaming sends the body as it is written instead of buffering it all to set
        // Content-Length.
        conn.setChunkedStreamingMode(chunkMode);

        conn.setRequestMethod("POST");
        conn.addRequestProperty("Accept", "*/*");
        // A random UUID without dashes gives a 32-character hex boundary that is unlikely to occur
        // in the file data.
        String boundaryStr = UUID.randomUUID().toString().replace("-", "");
        conn.addRequestProperty("Content-Type", String.format("%s; boundary=%s",
                MULTIPART_FORM_DATA, boundaryStr));
        conn.addRequestProperty("Connection", "Keep-Alive");

        conn.addRequestProperty("Pragma", "no-cache");

        //这里开始执行网络传输
        conn.connect();

        byte[] bytesData;
        try {
            // The boundary is plain hex, so each character is one byte in either branch.
            bytesData = boundaryStr.getBytes("UTF-8");// somme chars (like the one with accent automatically) will be encoded to 2 bytes
            System.out.println("boundaryStr:"+boundaryStr);
        } catch (UnsupportedEncodingException ex) {
            System.out.println("no character...to boundary");
            bytesData = boundaryStr.getBytes();
        }
        // headstr collects every field part as text: boundary, CRLF, Content-Disposition header,
        // blank line, value, then CRLF-- to open the next boundary. Example: {range=0} gives
        // "<boundary>\r\nContent-Disposition: form-data; name=\"range\"\r\n\r\n0\r\n--".
        String headstr = "";
        int length = 0, lengthBef = 0, lengthAft = 0;
        //写入基本参数信息
        for (Map.Entry<String, String> entry : params.entrySet()) {
        	//变量开始分隔符
            headstr += new String(bytesData);
            //分隔符
            headstr += new String(FIELD_SEPARATOR);

            //写参数头部信息
            String paramHeader = String.format("Content-Disposition: form-data; name=\"%s\"", entry.getKey());

            byte[] paramHeaderBytes;

            try {
                paramHeaderBytes = paramHeader.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                paramHeaderBytes = paramHeader.getBytes();
            }

            headstr += new String(paramHeaderBytes);
            headstr += new String(HEADER_SEPARATOR);

            //写参数值
            String paramData = entry.getValue();

            byte[] paramDataBytes;

            try {
                paramDataBytes = paramData.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                paramDataBytes = paramData.getBytes();
            }

            headstr += new String(paramDataBytes);

            headstr += new String(BOUNDARY_PREFIX);
        }


        //写参数头部信息
        String fileheader_part1 = String.format("Content-Disposition: form-data; name=\"file\"; filename=\"%s\"", file.getName());

        byte[] fillHeader_part1Bytes;

        try {
            fillHeader_part1Bytes = fileheader_part1.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
        	fillHeader_part1Bytes = fileheader_part1.getBytes();
        }


        // Content-Type
        String type = getFileType(file.getName());
        // The extension after the last dot picks the type; a name with no dot, or with an unlisted
        // extension, gets application/octet-stream.
        String fileheader_part2 = String.format("Content-Type: %s",
                MimeUtil.getContentType(type));
        byte[] fillHeader_part2Bytes;

        try {
            fillHeader_part2Bytes = fileheader_part2.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
        	fillHeader_part2Bytes = fileheader_part2.getBytes();
        }

        // lengthBef adds up everything written before the file bytes and lengthAft everything
        // after them; with file.length() they give the total that progress is measured against.
        lengthBef = lengthBef + STREAM_TERMINATOR.length;
        lengthBef = lengthBef + headstr.length();
        lengthBef = lengthBef + bytesData.length;
        lengthBef = lengthBef + FIELD_SEPARATOR.length;

        lengthBef = lengthBef + fillHeader_part1Bytes.length;
        lengthBef = lengthBef + FIELD_SEPARATOR.length;
        lengthBef = lengthBef + fillHeader_part2Bytes.length;
        lengthBef = lengthBef + HEADER_SEPARATOR.length;


        lengthAft = lengthAft + BOUNDARY_PREFIX.length;
        lengthAft = lengthAft + bytesData.length;
        lengthAft = lengthAft + STREAM_TERMINATOR.length;
        lengthAft = lengthAft + FIELD_SEPARATOR.length;

        length = length + (int) (lengthBef + file.length() + lengthAft);

        OutputStream os=conn.getOutputStream();

        // Body order: "--", the field parts, then the boundary and CRLF that open the file part.
        os.write(STREAM_TERMINATOR);
        os.write(headstr.getBytes());
        os.write(bytesData);
        os.write(FIELD_SEPARATOR);
        // Checks for cancellation before the file part; a cancelled upload returns "" rather than
        // throwing.
        if(shutDown)
        	return "";
        os.write(fillHeader_part1Bytes);
        os.write(FIELD_SEPARATOR);
        os.write(fillHeader_part2Bytes);
        os.write(HEADER_SEPARATOR);

        int percentage;

        // Original size is initial
        percentage = lengthBef;
        
        // Progress starts at the share taken by the headers. Example: lengthBef 200 of a total of
        // 1200 gives (200/1200)*100 = 16.
        pd.setProgress((int)(((float)percentage/(float)length)*100));
        //上传输出流
        raf = new RandomAccessFile(file, "rw");
        raf.seek(range);
        byte[] buffer = new byte[bufSize];
        int res=0;
        // Copies up to bufSize bytes per pass until end of file or until shutDown sets the flag,
        // and moves the bar after each write.
        while(!shutDown){
        	res=raf.read(buffer);
        	if(res==-1)
        		break;
            os.write(buffer,0,res);

            percentage = percentage + res;
            pd.setProgress((int)(((float)percentage/(float)length)*100));
      }
        if(shutDown)
        	return "";
        //数据结束分隔符
        os.write(BOUNDARY_PREFIX);
        os.write(bytesData);
        os.write(STREAM_TERMINATOR);
        os.write(FIELD_SEPARATOR); //分隔符
        os.flush();

        os.close();
        raf.close();
        // Holds the bar at 99 while waiting for the server; it reaches 100 only after the response
        // body is read, and at that point cancel no longer calls shutDown.
        pd.setProgress(99);
        int statusCode  = conn.getResponseCode();
        System.out.println(statusCode);

        // Any status other than 200 becomes an IOException that carries the code and message.
        if ( statusCode != 200) {
            throw new IOException(conn.getResponseCode()+" : "+conn.getResponseMessage());
        }

        InputStream retInput = conn.getInputStream();
        ByteArrayOutputStream retOut = new ByteArrayOutputStream();

        byte[] retBuf = new byte[bufSize];
        while ((res = retInput.read(retBuf)) != -1) {
            retOut.write(retBuf,0,res);
        }
        retOut.close();
        retInput.close();
        
        // When an error stream exists, its text is returned in place of the body read above.
        InputStream errInput=conn.getErrorStream();
        pd.setProgress(100);
        if(errInput!=null){
        	ByteArrayOutputStream errOut = new ByteArrayOutputStream();
        	byte[] errBuf = new byte[bufSize];
        	while ((res = errInput.read(errBuf)) != -1) {
        		errOut.write(errBuf,0,res);
        	}
        	errOut.close();
        	errInput.close();
        	try {
        		return errOut.toString("UTF-8");
        	} catch (UnsupportedEncodingException e) {
        		return errOut.toString();
        	}
        }
        try {
            return retOut.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return retOut.toString();
        }
    }

    /**
     * Returns the text after the last dot, "" for a trailing dot, or null when there is no dot or
     * the name is null. Example: "a.MP4" gives "MP4", which getContentType lowercases to match
     * video/mpeg4.
     */
    private String getFileType(String fileName) {
        String suffix = null;
        if (fileName != null) {
            int idx = fileName.lastIndexOf('.');
            if (idx != -1) {
                suffix = fileName.substring(idx + 1);
            }
        }
        return suffix;
    }
}
