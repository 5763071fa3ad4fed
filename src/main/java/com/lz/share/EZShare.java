/*
 * Talks over HTTP to a Wi-Fi share device at shareHost and turns its XML replies into lists of
 * EZFolder, EZFile, EZUtil, EZDevice and EZAction objects through SAX handlers. Most request
 * methods build a URL, pass it to the shared EZNetUtil.doHttp, treat a null reply as failure, and
 * then parse the text. The flags isShare, isPandora and pandoraSupported choose between the
 * firmware endpoints (/client, /config) and the card endpoints (/pdclient.cgi). isShare() probes
 * the device to set those flags, so it must run before the mode-dependent calls. A single instance
 * from getInstance holds this mode state, and static fields cache the MAC address and the device
 * host across the app.
 */
package com.lz.share;

import android.content.Context;
import android.text.TextUtils;

import com.lz.util.EZNetUtil;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Lazy singleton that owns the connection-mode flags and the pooled HttpClient used by the rest of
 * the app.
 */
public class EZShare {

	public static String SHARE_VERSION = "LZ1001MEAK:1.0.0:2013-1-5:00";

	/**
	 * Created once by getInstance; ezUtil is created alongside it and keeps a reference back to
	 * this instance.
	 */
	private  static volatile EZShare instance=null;
	private static volatile EZNetUtil ezUtil = null;
	private Context context;
	/**
	 * Set when the network has changed; the next getHttpClient call discards the old client once
	 * no uses are outstanding.
	 */
	public static boolean wifiChange=true;
	/**
	 * Counts clients handed out by getHttpClient; a pending wifiChange swap waits until this reads
	 * 0.
	 */
	public static int httpClientUseNum = 0;
	/**
	 * Host used in every URL built here, except sharePush's fixed URL and the caller-supplied
	 * URLs; it is static, so changing it affects the whole app.
	 */
	public static String shareHost = "192.168.4.1";

	private HttpClient httpClient;
	/**
	 * Zero-length array used only as the monitor guarding httpClient and its use counter.
	 */
	public final byte[] _writeLock = new byte[0];
	private String preProtocol = "http://";
	
	
	
	/**
	 * Static cache for deviceMac, reused only while wifichange2 is false.
	 */
	public static String mac = null;
	
	/**
	 * While true, isShare() and deviceMac() ignore their cached results and query the device
	 * again; the probes reset it to false.
	 */
	public static boolean wifichange2=true;

	/**
	 * With pandoraSupported true and both flags false (the start state), mode-dependent methods
	 * take the card branch but find isPandora false, so they send an empty URL until isShare() has
	 * run.
	 */
	boolean isShare = false;
	boolean isPandora = false;
	boolean pandoraSupported=true;

	/**
	 * Passed to the file-list handlers; isShare() sets it false on a firmware reply and
	 * isPandora() sets it from the reported version.
	 */
	boolean newVersion = true;
	
    /**
     * Upper-case suffixes tested by isRAW; the list also includes ordinary image formats such as
     * PNG, TIFF and BMP.
     */
    private String[] RAW_File_Class = new String[] { ".RAW", ".CRW", ".DCR", ".MRW", ".ORF", ".RAF", ".X3F", ".NEF", ".KDC",
            ".PTX", ".PEF", ".CR2", ".TIF", ".MOS", ".K25", ".MEF", ".MPO", ".SRF",".SR2", ".DNG", ".ARW",".RW2", ".BAY", ".DCS",".DRF" ,
            ".NRW", ".RWL", ".SRW",".3FR", ".PNG", ".TIFF", ".BMP"  };
    private String[] VIDEO_Class = new String[] { ".AVI", ".MOV", ".MP4", ".MPG", ".MTS", ".ASF", ".3GP", ".RMVB", ".WMV", ".MPEG", ".MPE", ".MPG", ".MPG4", ".M4V",".M4U"  };
    
	/**
	 * Private so that getInstance stays the only way in; the context is kept as given.
	 */
	private EZShare(Context context) {
		this.context = context;
	}

	/**
	 * The context of the first call is stored; later calls return the same instance and ignore
	 * their argument.
	 */
	public static synchronized EZShare getInstance(Context context) {
		if (instance == null) {
			synchronized (EZShare.class) {
				if (instance == null) {
					instance = new EZShare(context);
					ezUtil = new EZNetUtil(instance);
				}
			}
		}
		return instance;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Hands out the shared client and counts the use; after wifiChange it returns null while any
	 * earlier use is still counted, so callers must handle null.
	 */
	public HttpClient getHttpClient() {
        synchronized (_writeLock) {
            // 是否已经进行了网络切换
            if (wifiChange) {
                // 检查是否还有请求对象没有处理结束。
                // 如果有则不能立即释放
                if (httpClientUseNum != 0) {
                    // Refuses rather than shutting down connections another request is still
                    // using.
                    return null;
                }
                // 当没有网络请求时则立即释放掉原对象。
                // 已保证下次可以进行真正的初始化。
                if (httpClient != null && httpClient.getConnectionManager() != null) {
                	httpClient.getConnectionManager().shutdown();
                    httpClient = null;
                    // wifiChange is cleared only here, so it stays set if no client existed yet
                    // when the change was flagged.
                    wifiChange = false;
                }
            }
            // 是否需要重新创建HttpClient对象
            if (httpClient == null) {
            	// A 3 s connect timeout and a 60 s read timeout, with HTTP/1.1, UTF-8 and Expect:
            	// 100-continue.
            	HttpParams params = new BasicHttpParams();
            	HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            	HttpProtocolParams.setContentCharset(params, "UTF-8");
            	HttpProtocolParams.setUseExpectContinue(params, true);
            	HttpConnectionParams.setConnectionTimeout(params, 3000);
            	HttpConnectionParams.setSoTimeout(params, 60000);
            	
                httpClient = new DefaultHttpClient(params);
            }
            httpClientUseNum++;
            return httpClient;
        }
	}

	/**
	 * Closes and drops the client unconditionally; unlike getHttpClient it ignores
	 * httpClientUseNum and leaves wifiChange unchanged.
	 */
	public void shutdownHttpClient() {
        synchronized (_writeLock) {
            if (httpClient != null) {
            	httpClient.getConnectionManager().shutdown();
            	httpClient = null;
            }
        }
    }
	
	/**
	 * Case-insensitive suffix test: "img.cr2" upper-cases to "IMG.CR2" and matches ".CR2"; null
	 * returns false.
	 */
	public boolean isRAW(String fileName) {
		if (fileName != null) {
			for (int i = 0; i < RAW_File_Class.length; i++) {
				if (fileName.toUpperCase().endsWith(RAW_File_Class[i]))
					return true;
			}
		}
		return false;
	}

	/**
	 * Same suffix test against VIDEO_Class; "clip.mts" matches ".MTS", and null returns false.
	 */
	public boolean isVideo(String fileName) {
		if (fileName != null) {
			for (int i = 0; i < VIDEO_Class.length; i++) {
				if (fileName.toUpperCase().endsWith(VIDEO_Class[i]))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * 登录
	 * 
	 * @return 0：成功 -2：解析有问题。 -1：链接失败或登录被拒绝
	 */

	public int shareLogin(String username) {
		// Stays 0 only when the reply contains <clientLogin>1</clientLogin>; the match ignores
		// case because both sides are lower-cased.
		int loginId = 0;

		StringBuffer shareURL = new StringBuffer();
		shareURL.delete(0, shareURL.length());
		if(!(pandoraSupported&&!isShare)){ /** fireware wifi*/
			// The firmware branch URL-encodes the password and adds a cache-busting time
			// parameter; the card branch escapes it with dataReplace instead.
			shareURL.append(preProtocol).append(shareHost).append("/publicdir/sendurl?client=1&password=").append(URLEncoder.encode(username)).append(getTimeParam());
		}else/** card wifi*/   
		if (isPandora) {
			  shareURL.append(preProtocol).append(shareHost).append("/pdclient.cgi?command=Login&password=").append(dataReplace(username));
		}
		String loginData = ezUtil.doHttp(shareURL.toString(),false);
		if (loginData != null) {
			if (loginData.toString().toLowerCase().indexOf("<clientLogin>1</clientLogin>".toLowerCase()) >= 0) {

			}else if (loginData.toString().toLowerCase().indexOf("<clientLogin>-1</clientLogin>".toLowerCase()) >= 0) {
				loginId=-1;
			}else if (loginData.toString().toLowerCase().indexOf("<clientLogin>0</clientLogin>".toLowerCase()) >= 0) {
				loginId=-1;
			}else{
				// -2 means a reply arrived but held none of the three known login values.
				loginId=-2;
			}
		} else {
			loginId=-1;
		}
		return  loginId;
	}

	/**
	 * 根据folderType获得folder列表
	 */
	public List<EZFolder> shareFolders(int folderType) 
	{
        // Picks the endpoint by mode; in card mode without isPandora the URL stays empty.
        StringBuffer shareURL = new StringBuffer();
		
		if(pandoraSupported && !isShare){			/**网络环境是卡的wifi*/
			if (isPandora) { 
				shareURL.append(preProtocol).append(shareHost).append("/pdclient.cgi?command=GetFolders&FolderType=").append(folderType);
			}
		}else{  /**网络环境是固件的wifi*/
			shareURL.append(preProtocol).append(shareHost).append("/client?command=GetFolders&FolderType=").append(folderType).append(getTimeParam());
		}
		
		List<EZFolder> dirs = new ArrayList<EZFolder>();
		String folderData = ezUtil.doHttp(shareURL.toString(),false);// 获得所有的folder列表
		System.out.println(folderData);
		shareURL.delete(0, shareURL.length());
		if (folderData != null) { 
			System.out.println(folderData);
			// The parse fills dirs in place, so a parse error still returns the folders read
			// before the failure; the result is never null.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			try {
				XMLReader reader = factory.newSAXParser().getXMLReader();
				reader.setContentHandler(new EZFolderHandler(dirs));
				InputStream bais = new ByteArrayInputStream(folderData.getBytes());
				reader.parse(new InputSource(bais));
			} catch (Exception e) {
				String s = e.getMessage();
				System.out.println(s);
			}
		}

		return dirs;
	}

	/**
	 * 获得目录中的图片或者视频文件
	 * aURL=http://192.168.4.1//client?command=GetFiles&folderDir=dcim&showFileType=2&pageId=1&pageNum=1000&folderFlag=0&time=1352600716159
	 * aURL=http://192.168.4.1//pdclient.cgi?command=GetFiles&folderDir=en_a&showFileType=2&pageId=1&pageNum=1000
	 * 
	 * @param folderDir
	 * @return
	 *  数据解析用 SAX解析
	 */
	public List<EZFile> shareFiles(EZFolder folderDir,int showType,int pageId, int pageNum, int folderFlag) {
		// Returns null when the device gives no reply, and a possibly empty list when the reply
		// does not parse.
		StringBuffer shareURL = new StringBuffer();
		boolean isTrue = false;
		
		if(pandoraSupported && !isShare){ 
						/**网络环境是卡的wifi*/
			if (isPandora) { 
				 try {
					 // The card endpoint takes the folder's encoded path, while the firmware one
					 // takes its plain name plus folderFlag and a time parameter.
					 shareURL.append(preProtocol).append(shareHost).append("/pdclient.cgi?command=GetFiles&folderDir=").append(folderDir.getEncodePath()).append("&showFileType=").append(showType).append("&pageId=").append(pageId).append("&pageNum=").append(pageNum);
				} catch (Exception e) {
				}
				// The second doHttp argument is true only for the card request.
				isTrue = true;
			}
		}else{   
			      /**网络环境是固件的wifi*/
			shareURL.append(preProtocol).append(shareHost).append("/client?command=GetFiles&folderDir=").append(folderDir.getName()).append("&showFileType=").append(showType).append("&pageId=").append(pageId).append("&pageNum=").append(pageNum).append("&folderFlag=").append(folderFlag).append(getTimeParam());
		}
		String fileData = ezUtil.doHttp(shareURL.toString(),isTrue);
		
		System.out.println(fileData);
		shareURL.delete(0, shareURL.length());
		if (fileData == null) {
			return null;
		}
		try{
			String fData=fileData.split("\n")[0];
		}catch (Exception e){
			
		}

		// Both this method and shareUpdate hand the raw reply to parserEZFile.
		return parserEZFile(fileData);
	}
	
	/**
	 * 获得所有的所有列表
	 * 
	 * A:  http://192.168.1.199/client?command=GETFILELIST&dir=A:
	 * A:\BACKUP3FR/969.3FR?t=1368238558
	 * @param imgListUrl 为空时使用默认的列表地址
	 * 
	 */
	public List<EZFile> shareFileList(String imgListUrl) {
		// A null or empty imgListUrl selects the default GETFILELIST URL on shareHost; any other
		// value is requested exactly as given.
		StringBuffer shareURL = new StringBuffer();
		if ((imgListUrl == null) || TextUtils.isEmpty(imgListUrl)) {
			shareURL.append(preProtocol).append(shareHost).append("/client?command=GETFILELIST&dir=A:");
		} else {
			shareURL.append(imgListUrl);
		}
		String fileData = ezUtil.doHttp(shareURL.toString(),true);
		shareURL.delete(0, shareURL.length());
		if (fileData == null) {
			return null;
		}
		System.out.println(fileData);

		ArrayList<EZFile> files = new ArrayList<EZFile>();// 保存照片和视频
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			XMLReader reader = factory.newSAXParser().getXMLReader();
			// EZListHandler gets the singleton and the newVersion flag, which decide how entries
			// are read.
			reader.setContentHandler(new EZListHandler(files,instance,newVersion));
			StringReader sr=new StringReader(fileData);
			reader.parse(new InputSource(sr));
		} catch (Exception e) {
			String s = e.getMessage();
		}
		return files;
	}
	
	/**根据解析来的url拼接一个新的准确的url
	 * 
	 * aURL=http://192.168.1.254/client?command=down&currentfolder=1&ftype=0&fdir=DEEKER191.GPX&fname=135.MP4
	 * @param imgDownURL URL
	 * @return 由folderflag、fdir和fname拼成的文件URL
	 */
	public String paraserURL(String imgDownURL) {
		// Maps folderflag to a fixed directory: 0 gives /dcim/, 1 gives /private/avchd/bdmv/ and 2
		// gives /mp_root/; a missing flag counts as 0.
		Map params=EZNetUtil.URLRequest(imgDownURL);
		StringBuffer shareURL = new StringBuffer();
		shareURL.delete(0, shareURL.length());
		String folderFlag = (String) params.get("folderflag");
		int folderPath=0;
		if (folderFlag!=null) {
			// A non-numeric folderflag makes Integer.valueOf throw NumberFormatException.
			folderPath=Integer.valueOf(folderFlag);
		}
		String dirs="";
		switch (folderPath) {
		case 0:
			dirs="/dcim/";
			break;
		case 1:
			dirs="/private/avchd/bdmv/";
			break;
		case 2:
			dirs="/mp_root/";
			break;
		default:
			break;
		}
		// For folderflag=1, fdir=X and fname=Y.MTS this yields protocol + host +
		// "/private/avchd/bdmv/X/Y.MTS"; with an unknown flag dirs is empty and fdir follows the
		// host with no slash.
		shareURL.append(preProtocol).append(shareHost).append(dirs).append(params.get("fdir")).append("/").append(params.get("fname"));
		return shareURL.toString();
	}
	
	
	
	/**
	 * 通过http链接下载
	 * @param imgDownURL
	 * @return
	 * @throws Exception
	 */
	public HttpURLConnection DownloadConn(String imgDownURL) throws Exception {
		 // Returns an unconnected connection with a 5 s connect timeout; the request is sent only
		 // when the caller first reads from it.
		 URL url = new URL(imgDownURL);
		 HttpURLConnection httpc=(HttpURLConnection) url.openConnection();//利用HttpURLConnection对象,我们可以从网络中获取网页数据.
		 httpc.setConnectTimeout(5000);//设置连接超时为5秒
		 return httpc;
	}
	
   /**下载
    * 通过网址获取inputstream
    * @param imgDownURL下载文件的URL
    * @return
    * @throws IOException
    */
	public InputStream shareDownload(String imgDownURL,int time) throws IOException {
		// getInputStream opens the connection, so an HTTP error or an unreachable device surfaces
		// here as an IOException.
		URL url = new URL(imgDownURL);
		HttpURLConnection httpc = (HttpURLConnection) url.openConnection();
		httpc.setConnectTimeout(3000);
		httpc.setRequestProperty("Content-type","application/x-java-serialized-object");
		InputStream inputStream = httpc.getInputStream();
		return inputStream;
	}
	
	/**
	 * Resumes a download from startPos through a Range header; synchronized on the instance, so it
	 * never overlaps sharePostDownload.
	 */
	public synchronized InputStream shareGetDownload(String imgDownURL,long startPos) throws IOException {
		 URL url = new URL(imgDownURL);
		 HttpURLConnection httpc=(HttpURLConnection) url.openConnection();//利用HttpURLConnection对象,我们可以从网络中获取网页数据.
		 httpc.setConnectTimeout(3000);//设置连接超时为3秒
		 httpc.setRequestProperty("RANGE", "bytes=" + startPos + "-");
		 // Asking for the response code sends the request first, and a 404 is turned into
		 // FileNotFoundException before the stream is opened.
		 if(httpc.getResponseCode()==404){
			 throw new  FileNotFoundException();
		 }
		 InputStream inputStream = httpc.getInputStream();
		 return inputStream;
	}
	 
	 /**
	  * Builds a fresh client for each call, separate from getHttpClient's pool, with 60 s
	  * timeouts, GBK charsets and plain http registered on port 80.
	  */
	 public synchronized InputStream sharePostDownload(String imgDownURL,long startPos) throws ClientProtocolException, IOException {
			String GBK = "GBK";
			HttpParams params = new BasicHttpParams();

			// 设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
			HttpConnectionParams.setSoTimeout(params, 60 * 1000);
			HttpProtocolParams.setHttpElementCharset(params, GBK);
			HttpProtocolParams.setContentCharset(params, GBK);

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
					params, schemeRegistry);
			DefaultHttpClient client = new DefaultHttpClient(manager, params);
			// 拼装一开始的请求：'?'之前为地址，之后作为POST内容
			int urlLength=imgDownURL.lastIndexOf('?');
			String hostUrl=imgDownURL.substring(0, urlLength);
			HttpPost httppost = new HttpPost(hostUrl);
			String data = "";

			String values = imgDownURL.substring(urlLength+1, imgDownURL.length());
			data = values;
			StringEntity reqEntity = new StringEntity(data, GBK);
			httppost.setEntity(reqEntity);
			String RANGE = "bytes=" + startPos + "-";
			httppost.addHeader("Range", RANGE);
			InputStream is = null;
			HttpResponse resp = client.execute(httppost);
			int status = resp.getStatusLine().getStatusCode();
			// Only 200 and 206 (partial content for a Range request) yield a stream; any other
			// status returns null.
			if (status == 200 || status == 206) {
				// 接口数据的读取
				HttpEntity entity = resp.getEntity();
				is = entity.getContent();
			}
			return is;
	  }
	

	/**
	 * 自动备份
	 * @return
	 */
	public boolean sharePush(boolean autoCopy) {
		// Success requires at least one parsed action whose pushStatus is above 0; no reply or an
		// empty parse gives false.
		boolean sussess = false;
		List<EZAction> actions = null;
		if (actions == null) {
			actions = new ArrayList<EZAction>();
		}
		// Uses its own fixed host rather than shareHost and adds no time parameter.
		String httpURL = "http://ezshare.card/client?command=push&pushAction="+(autoCopy?"1":"0");
		String _returnStr = ezUtil.doHttp(httpURL,false);
		if (_returnStr != null) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			try {
				XMLReader reader = factory.newSAXParser().getXMLReader();
				reader.setContentHandler(new EZActionHandler(actions));
				InputStream bais = new ByteArrayInputStream(_returnStr.getBytes());
				reader.parse(new InputSource(bais));
			} catch (Exception e) {
				String s = e.getMessage();
				System.out.println(s);
			}
			if (actions.size() >= 1) {
				if (actions.get(0).pushStatus() > 0) {
					sussess = true;
				}
			}
		}
		return sussess;
	}

	/**获得最大时间的
	 */
	public EZUtil shareMaxTime() {
		// Returns null when the device does not answer; after a failed parse it returns an EZUtil
		// holding whatever the handler managed to set.
		StringBuffer shareURL = new StringBuffer();
		shareURL.delete(0, shareURL.length());
		if(!pandoraSupported||isShare){
			shareURL.append(preProtocol).append(shareHost).append("/client?command=maxtime");
		}else/** card wifi*/   
		if (isPandora) {
			  shareURL.append(preProtocol).append(shareHost).append("/pdclient.cgi?command=maxtime&filetype=0");
		}
		String timeData = ezUtil.doHttp(shareURL.toString(),false);
		EZUtil maxTime = null;
		if (timeData == null) {
			return maxTime;
		} else {
			maxTime = new EZUtil();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			try {
				XMLReader reader = factory.newSAXParser().getXMLReader();
				reader.setContentHandler(new EZUtilHandler(maxTime));
				InputStream bais = new ByteArrayInputStream(timeData.getBytes());
				reader.parse(new InputSource(bais));
			} catch (Exception e) {
				String s = e.getMessage();
				System.out.println(s);
			}

		}
		return maxTime;

	}

	/**
	 * ctime 0 and an empty filename ask shareUpdate for every file of the type without a name
	 * filter.
	 */
	public List<EZFile> shareAllFile(int fileType) {
		return shareUpdate(fileType, 0L, "");
	}

	/**
	 * 获得指定类型、ctime之后的文件列表，filename长度大于1时附加到请求中
	 */
	public List<EZFile> shareUpdate(int fileType, long ctime, String filename) {
		// The parameter names differ by mode: fileType and ctime for firmware, filetype and
		// filetime for the card.
		StringBuffer shareURL = new StringBuffer();
		boolean isTrue = false;
		if(!pandoraSupported||isShare){
			shareURL.append(preProtocol).append(shareHost).append("/client?command=Getallfiles").append("&fileType=").append(fileType).append("&ctime=").append(ctime);
		}else/** card wifi*/   
		if (isPandora) {
			  shareURL.append(preProtocol).append(shareHost).append("/pdclient.cgi?command=Getallfiles").append("&filetype=").append(fileType).append("&filetime=").append(ctime);
			  isTrue = true;
		}
		// A filename of length 0 or 1 is left out of the query.
		if ((filename != null) && (filename.length() > 1)) {
			shareURL.append("&filename=").append(filename);
		}
		// The time parameter goes after the optional filename and only in firmware mode.
		if(!pandoraSupported||isShare){
			 shareURL.append(getTimeParam());
		}
		String fileData = ezUtil.doHttp(shareURL.toString(),isTrue);
		shareURL.delete(0, shareURL.length());
		if (fileData == null) {
			return null;
		}
		return parserEZFile(fileData);
	}
	
	/**解析文件
	 * @param fileData
	 * @return
	 */
	public List<EZFile> parserEZFile(String fileData) {
		
		// Never returns null: a parse error is swallowed and the list read so far is returned.
		List<EZFile> files = new ArrayList<EZFile>();// 保存照片和视频 
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(new EZFileHandler(files,instance,newVersion));
			StringReader sr=new StringReader(fileData);
			reader.parse(new InputSource(sr));
		} catch (Exception e) {
			String s = e.getMessage();
		}
		return files;
	}
	
	/***
	 * 获得版本
	 */
	public EZUtil shareVersion() {
		// Same request-and-parse pattern as shareMaxTime, using EZUtilHandler on the version
		// reply.
		StringBuffer shareURL = new StringBuffer();
		if(!pandoraSupported||isShare){
			shareURL.append(preProtocol).append(shareHost).append("/client?command=version");
		}else/** card wifi*/   
		if (isPandora) {
			  shareURL.append(preProtocol).append(shareHost).append("/pdclient.cgi?command=version");
		}
		String timeData = ezUtil.doHttp(shareURL.toString(),false);
		shareURL.delete(0, shareURL.length());
		EZUtil maxTime = null;
		if (timeData == null) {
			return maxTime;
		} else {
			maxTime = new EZUtil();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			try {
				XMLReader reader = factory.newSAXParser().getXMLReader();
				reader.setContentHandler(new EZUtilHandler(maxTime));
				InputStream bais = new ByteArrayInputStream(timeData.getBytes());
				reader.parse(new InputSource(bais));
			} catch (Exception e) {
				String s = e.getMessage();
				System.out.println(s);
			}

		}
		return maxTime;
	}

	
	
	
	/***
	 * 功能描述：smartshare的wifi配置方法
	 * 用户名：
	 * @param ssid
	 * 密码：
	 * @param password
	 * 过滤器：
	 * @param auth
	 * @return
	 */
	public boolean shareConfig(String ssid, String password,int channel,String auth) {
		// Any reply to the config request counts as success; the reset request that follows is
		// sent and its result ignored.
		boolean returnCode = false;
		StringBuffer shareURL2 = new StringBuffer();
		shareURL2.append(preProtocol).append(shareHost).append("/config?client=1&ssid=").append(URLEncoder.encode(ssid)).append("&pass=").append(URLEncoder.encode(password)).append("&channel=").append(channel).append("&auth=").append(URLEncoder.encode(auth))   .append(getTimeParam());
		String httpURL = shareURL2.toString();
		String _returnStr = ezUtil.doHttp(httpURL,false);
		shareURL2.delete(0, shareURL2.length());
		if (_returnStr != null) {
			StringBuffer shareURL = new StringBuffer();
			shareURL.append(preProtocol).append(shareHost).append("/config?reset=1");
			ezUtil.doHttp(shareURL.toString(),false);
			shareURL.delete(0, shareURL.length());
			
			returnCode = true;
		}
		return returnCode;
	}

	/***
	 * 功能描述：pandora的wifi配置方法，配置成功后重启设备
	 * @param ssid
	 * 密码：
	 * @param password
	 * 信道：
	 * @param channel
	 * 过滤器：
	 * @param auth
	 * @param values 三个中继站点的信息
	 * @return
	 */
	public boolean shareConfig(String ssid, String password, int channel, String auth, int repeater,ArrayList<StationInfo> values) {
		// Reads entries 0 to 2 of values, so a list with fewer than three stations, or a null
		// field passed to dataReplace, throws and the catch returns false.
		boolean returnCode = false;
		try {
		StringBuffer shareURL2 = new StringBuffer();
		// Card mode escapes each user value with dataReplace instead of URLEncoder; pwtype is
		// always WPA2.
		shareURL2.append(preProtocol).append(shareHost).append("/pdclient.cgi?command=sconfig").append("&auth=").append(dataReplace(auth));
		shareURL2.append("&ssid=").append(dataReplace(ssid)).append("&pwtype=WPA2").append("&password=").append(dataReplace(password)).append("&channel=").append(channel).append("&repeater=").append(repeater);
		shareURL2.append("&repeater_ap1=").append(dataReplace(values.get(0).getSSID())).append("&repeater_pwd1=").append(dataReplace(values.get(0).getPassword())).append("&repeater_ty1=").append(values.get(0).getType());
		shareURL2.append("&repeater_ap2=").append(dataReplace(values.get(1).getSSID())).append("&repeater_pwd2=").append(dataReplace(values.get(1).getPassword())).append("&repeater_ty2=").append(values.get(1).getType());
		shareURL2.append("&repeater_ap3=").append(dataReplace(values.get(2).getSSID())).append("&repeater_pwd3=").append(dataReplace(values.get(2).getPassword())).append("&repeater_ty3=").append(values.get(2).getType());
		String httpURL = shareURL2.toString();
		String _returnStr = ezUtil.doHttp(httpURL,false);
		shareURL2.delete(0, shareURL2.length());
		if (_returnStr != null) {
			StringBuffer shareURL = new StringBuffer();
			// Asks the card to reboot once it has accepted the settings; the reboot reply is not
			// checked.
			shareURL.append(preProtocol).append(shareHost).append("/pdclient.cgi?command=reboot");
			httpURL = shareURL.toString();
			ezUtil.doHttp(httpURL,false);
			shareURL.delete(0, shareURL.length());
			
			returnCode = true;
		}
	} catch (Exception e) {
		  if(e!=null){
			
			  e.printStackTrace();
		  }
    	
	}
		return returnCode;
	}
	
	
	/**
	 * Percent-escapes the characters that would break a query value; "%" goes first so later
	 * escapes are not escaped again, e.g. "a b&c%" becomes "a%20b%26c%25". A null argument throws.
	 */
	public String dataReplace(String str){
		str=str.replace("%", "%25");
		str=str.replace(" ", "%20");
		str=str.replace("+", "%2B");
		str=str.replace("#", "%23");
		str=str.replace("&", "%26");
		str=str.replace("=", "%3D");
		str=str.replace("^", "%5E");
		return str;
	}
	/**
	 * True only when the device answers and reports workmode 1; no reply gives false.
	 */
	public boolean isRepeat() {
		EZDevice deviceInfo = deviceInfo();
		if (deviceInfo != null) {
			if(deviceInfo.getWorkmode() == 1){
				return true;
			}
		}
		return false;
		
	}
	
	/***
	 * 功能描述：获得设备信息，主要应用于FWsmartshare获得mac地址，Pandora获得设备名字。工作模式，mac地址
	 * 
	 * @return
	 */
	public EZDevice deviceInfo() {
		// Endpoint follows the mode flags: /config?client=1 for firmware, gconfig for the card.
		StringBuffer shareURL = new StringBuffer();
		if(!pandoraSupported||isShare){
			shareURL.append(preProtocol).append(shareHost).append("/config?client=1");
		}else/** card wifi*/   
		if (isPandora) {
			  shareURL.append(preProtocol).append(shareHost).append("/pdclient.cgi?command=gconfig");
		}
		String timeData = ezUtil.doHttp(shareURL.toString(),false);
		shareURL.delete(0, shareURL.length());
		EZDevice maxTime = null;
		if (timeData == null) {
			return maxTime;
		} else {
			maxTime = new EZDevice();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			try {
				XMLReader reader = factory.newSAXParser().getXMLReader();
				reader.setContentHandler(new EZDeviceHandler(maxTime));
				InputStream bais = new ByteArrayInputStream(timeData.getBytes());
				reader.parse(new InputSource(bais));
			} catch (Exception e) {
				String s = e.getMessage();
				System.out.println(s);
			}

		}
		return maxTime;
	}


	/**
	 * 创建HEAD请求的http链接
	 * 
	 * @param imgDownURL
	 * @return
	 * @throws IOException
	 */
	public HttpURLConnection shareHead(String imgDownURL) throws IOException {
		// Sets up a HEAD request with a 3 s connect timeout and returns it unconnected.
		URL url = new URL(imgDownURL);
		HttpURLConnection httpc = (HttpURLConnection) url.openConnection();// 利用HttpURLConnection对象,我们可以从网络中获取网页数据.
		httpc.setRequestProperty("Content-type","application/x-java-serialized-object");
		httpc.setRequestMethod("HEAD");
		httpc.setConnectTimeout(3000);// 设置连接超时为3秒
		return httpc;
	}
	
	
	/**
	 * The cache is used only when both wifichange2 is false and a MAC was stored; otherwise the
	 * device is queried.
	 */
	public String deviceMac() {
		// 网络未切换且已有缓存时直接返回
		if(!wifichange2&&mac!=null){
			return mac;
		}
		
		StringBuffer shareURL = new StringBuffer();
		shareURL.delete(0, shareURL.length());
		if(!pandoraSupported||isShare){
			shareURL.append(preProtocol).append(shareHost).append("/client?command=devicemac");
		}else/** card wifi*/   
		if (isPandora) {
			  shareURL.append(preProtocol).append(shareHost).append("/pdclient.cgi?command=devicemac");
		}
		String macData = ezUtil.doHttp(shareURL.toString(),false);
		shareURL.delete(0, shareURL.length());
		if (macData == null) {
			return null;
		} 
		EZDevice device = new EZDevice();
		// 数据解析用 SAX解析
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(new EZDeviceHandler(device));
		InputStream bais = new ByteArrayInputStream(macData.getBytes());
		reader.parse(new InputSource(bais));
		} catch (Exception e) {
			String s = e.getMessage();
			System.out.println(s);
		}
			// Stores the parsed MAC, which may be null if the reply had none, as the new cached
			// value.
			mac = device.getMac();
		return mac;
	}
    
	/**
	 * Always returns true; the reply of the logout request is not checked.
	 */
	public boolean shareLogout() { 
		StringBuffer shareURL = new StringBuffer();
		if(!pandoraSupported||!isPandora){
			shareURL.append(preProtocol).append(shareHost).append("/logout");
		}else/** card wifi*/   
		if (isPandora) {
			  shareURL.append(preProtocol).append(shareHost).append("/pdclient.cgi?command=logout");
		}
		ezUtil.doHttp(shareURL.toString(),false);
		shareURL.delete(0, shareURL.length());
		return true;
	}

	/*** 
	 * 卡的类型是 -1 1 0
	 * @return
	 */
	public int getCardType() {
		// Returns 0 for firmware mode, 1 for the card, and -1 when card mode is chosen but no card
		// was detected.
		if(!pandoraSupported||isShare){
			return 0;
		}else/** card wifi*/   
		if (isPandora) {
			return 1;
		}
		/** card wifi*/   
		return -1;
	}

	/***
	 * 功能描述：检测当前连接的是固件设备还是Pandora卡
	 * 
	 * @return
	 */
	public boolean isShare() {
		// Reuses the earlier result only while wifichange2 is false and a device type was found; a
		// failed probe is retried on every call.
		if(!wifichange2&&(isShare || isPandora)){
			return true;
		}
		StringBuffer shareURL = new StringBuffer();
		shareURL.append(preProtocol).append(shareHost).append("/client?command=devicemac");
		String _returnStr = ezUtil.doHttp(shareURL.toString(),false);
		shareURL.delete(0, shareURL.length());
		wifichange2=false;
		if (_returnStr != null) {
			// Any firmware reply marks the old protocol version; isPandora() below may set
			// newVersion again.
			newVersion = false;//fireware 1.0
			if (_returnStr.indexOf("mac") >= 0) {
				// A reply containing "mac" identifies the firmware device and clears the card
				// flag.
				isShare = true;
				isPandora = false;
				return true;
			}
		}
		isShare=false;
	if(!pandoraSupported){
			return false;
	}else{
		// Falls back to probing /pdclient.cgi only when pandoraSupported is true.
		if (isPandora()) {
			isPandora = true;
			isShare = false;
			return true;
		}
		isPandora=false;
		return false;
	}
	}

	/**
	 * 功能描述：请求pdclient.cgi，有响应即认为是Pandora卡，并根据返回的版本设置newVersion
	 * 
	 * @return
	 */
	public boolean isPandora() {

		// Any reply from /pdclient.cgi counts as a card, even when the version cannot be parsed.
		StringBuffer shareURL = new StringBuffer();
		shareURL.append(preProtocol).append(shareHost).append("/pdclient.cgi");
		String _returnStr = ezUtil.doHttp(shareURL.toString(),false);
		shareURL.delete(0, shareURL.length());
		wifichange2=false;
		if (_returnStr != null) {
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
			try {

				PandoraVersionrHandler versionrHandler = new PandoraVersionrHandler();
				XMLReader reader = factory.newSAXParser().getXMLReader();
				reader.setContentHandler(versionrHandler);
				InputStream bais = new ByteArrayInputStream(_returnStr.getBytes());
				reader.parse(new InputSource(bais));
				int version = versionrHandler.version;
				// newVersion is true only for a parsed version above 0; a parse error leaves it as
				// it was.
				if(version>0){
					newVersion=true;
				}else{
					newVersion=false;
				}
			} catch (Exception e) {
			}
			if (_returnStr.toLowerCase().indexOf("pandora") >= 0) {
			}
			return true;
		}
		return false;
	}

	public boolean isNewVersion() {
		return newVersion;
	}
	
	/***
	 * http://192.168.4.1//pdclient.cgi?command=getcardmode
	 * mode SD/USB 
	 */
	public boolean isCardTab() {
		// Returns true (SD mode) when the device gives no reply; only a reply containing
		// <mode>USB</mode>, in any case, returns false.
		StringBuffer shareURL = new StringBuffer();
		shareURL.append(preProtocol).append(shareHost).append("/pdclient.cgi?command=getcardmode");
		String _returnStr = ezUtil.doHttp(shareURL.toString(), false);
		shareURL.delete(0, shareURL.length());
		wifichange2 = false;
		if (_returnStr == null) {
			return true;
		}
		return !(_returnStr.toString().toLowerCase().indexOf("<mode>USB</mode>".toLowerCase()) >= 0);
	}

	/**
	 * true sends mode=usb and false sends mode=sd; the result is true whenever the device replies
	 * at all.
	 */
	public boolean cradSwitch(boolean cardTab) {
		boolean exist=false;
		StringBuffer shareURL2 = new StringBuffer();
		String params = "usb";
		if(!cardTab){
			params = "sd";
		}
		//request
		shareURL2.append(preProtocol).append(shareHost).append("/pdclient.cgi?command=setcardmode&mode=").append(params);
		String httpURL = shareURL2.toString();
		String _returnStr = ezUtil.doHttp(httpURL,false);
		shareURL2.delete(0, shareURL2.length());
		if (_returnStr != null) {
			exist = true;
		}
		return exist;
	}
	
  /**
   * Passes an arbitrary URL straight to doHttp and returns its raw reply or null.
   */
  public String otherRquest(String url) {
	   return ezUtil.doHttp(url,false);
  }
	
  
  
	/**
	 * A null URL returns false without sending any request.
	 */
	public boolean isExist(String url) {
		if ((url != null) && (ezUtil.doHttp(url, false) != null)) {
			return true;
		}
		return false;
	}


	/**
	 * Unpacks a FAT timestamp: 0x4225_53CA has date 0x4225 (year 33+1980=2013, month 1, day 5) and
	 * time 0x53CA (10:30, seconds 10×2=20), giving "2013:01:05  10:30:20".
	 */
	public String getDate(long creat_time){
		final int YEARMASK=65024	;
		final int MONTHMASK=480	;
		final int DAYMASK=31;
		final int HOURMASK=63488;
		final int MINMASK=2016;
		final int SECMASK=31;
		// 高16位为FAT日期，低16位为FAT时间
		int fcrdate = (int) ((creat_time >> 16) & 0xFFFF);
		int fcrtime = (int) (creat_time & 0xFFFF);
		int tm_year = ((fcrdate & YEARMASK) >> 9) + 1980;
		int tm_mon = ((fcrdate & MONTHMASK) >> 5);
		int tm_mday = (fcrdate & DAYMASK);
		
		int tm_hour = (fcrtime & HOURMASK) >> 11;
		int tm_min = (fcrtime & MINMASK) >> 5;
		// FAT stores seconds in 2-second steps, hence the doubling.
		int tm_sec = (fcrtime & SECMASK) * 2;
		StringBuilder  fileDate=new StringBuilder(); 
		fileDate.append(tm_year);
		fileDate.append(":");
		fileDate.append(getDateFormat(tm_mon));
		fileDate.append(":");
		fileDate.append(getDateFormat(tm_mday));
		fileDate.append("  ");
		fileDate.append(getDateFormat(tm_hour));
		fileDate.append(":");
		fileDate.append(getDateFormat(tm_min));
		fileDate.append(":");
		fileDate.append(getDateFormat(tm_sec));
		return fileDate.toString();
	}

	/**
	 * Pads a single-digit value with one zero, so 5 becomes "05" and 12 stays "12".
	 */
	private String getDateFormat(int str) {
		String result=String.valueOf(str);
		if(str<10){
			result="0"+result;
		}
		return result;
	}
	
	/**
	 * Appends the current time in milliseconds so that each request URL differs from the last.
	 */
	private String getTimeParam() {
		 Date date = new Date();
		 long currenttime=date.getTime();
		 return "&time="+String.valueOf(currenttime);
	}
}
