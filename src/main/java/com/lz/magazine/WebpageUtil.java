/*
 * Fills an HTML page template with magazine data and writes the page to disk. A constructor loads
 * the template once and splits it into sources; each generator (createHtml, general,
 * createFlipBook) then joins those pieces with escaped titles, the current date, avatar or login
 * values and per-item content, in a fixed slot order that must match the template. After writing,
 * a file whose name contains "magazine" has its directory passed to ZipUtil.zipFiles with a zip
 * target beside it, and the introduction text is returned to the caller.
 */
package com.lz.magazine;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lz.imageview.AppUtil;
import com.bravilin.network.HttpUtil;
import com.bravilin.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebpageUtil {
	/**
	 * Tag pairs placed around body content in createHtml: sLabel1+sLabel2+name+eLabel2+eLabel1
	 * gives <p><img src="name"/></p>, and sLabel3/eLabel3 wrap a styled text paragraph.
	 */
	String sLabel1 = "<p>";
	String eLabel1 = "</p>\n";
	String sLabel2 = "<img src=\"";
	String eLabel2 = "\"/>";
	String sLabel3 = "<p><span style=\"font-size: 12pt; font-family: 微软雅黑, sans-serif;\">";
	String eLabel3 = "</span></p>\n";
	String sScript1 = "<script id=\"txt-desc\" type=\"txt/text\">";
	String sScript2 = "<script id=\"txt-title\" type=\"txt/text\">";
	String eScript = "</script>\n";
	String br1 = "<p><br/></p>\n";
	String br2 = "<p><br/><br/></p>\n";
	/**
	 * Template pieces between "*****" separators, e.g. "A*****B*****C" gives {"A","B","C"}; each
	 * generator appends one value after each piece, so createHtml needs 12 pieces and the other
	 * two need 11. Stays null if loading fails.
	 */
	String[] sources;
	Context context;
	
	/**
	 * Reads the whole raw resource into a buffer sized by available(), decodes it as UTF-8 and
	 * splits it; any exception is ignored.
	 */
	public WebpageUtil(Context context,int rid){
		this.context = context;
		InputStream in = null;
		try{
			in = context.getResources().openRawResource(rid);
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			String res = EncodingUtils.getString(buffer, "UTF-8");
			// Five literal asterisks, escaped because split takes a regular expression.
			String split = "\\*\\*\\*\\*\\*";
			sources = res.split(split);
		}catch (Exception e){
		}finally{
			if(in != null){
				try{
					in.close();
				}catch (IOException e){
				}
			}
		}
	}
	public WebpageUtil(Context context, File file){
		this.context = context;
		InputStream in = null;
		try{
			in = new FileInputStream(file);
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			String res = EncodingUtils.getString(buffer, "UTF-8");
			String split = "\\*\\*\\*\\*\\*";
			sources = res.split(split);
		}catch (Exception e){
		}finally{
			if(in != null){
				try{
					in.close();
				}catch (IOException e){
				}
			}
		}
	}	
	
	
	/**
	 * Builds a static article page: the header slots get title, date, editor and the first item's
	 * name, the later items become text-then-image paragraphs, and the trailing slots get login
	 * values, date and header image. Returns an intro from the first non-empty item text, at most
	 * 75 characters.
	 */
	public String createHtml(File file, String headerTitle,
			String editor, ArrayList<WContentItem> contents,
			String endTitle, String date, String headerImg) {

		if (TextUtils.isEmpty(headerTitle))
			headerTitle = "无标题";
		if (TextUtils.isEmpty(editor))
			editor = "登录后自动变更为您的昵称";
		editor = context.getResources().getString(R.string.share_webpage_editor) + editor;
		
		String intro = "";
		// The title is escaped once and put in two slots, passed through replaceEnter with a space
		// for the first and with <br/> for the second.
		String str1 = sources[0] + AppUtil.replaceEnter(TextUtils.htmlEncode(headerTitle)," ") + sources[1];
		str1 += AppUtil.replaceEnter(TextUtils.htmlEncode(headerTitle),"<br/>") + sources[2];
		str1 += getCurrentDate() + sources[3];
		str1 += TextUtils.htmlEncode(editor) + sources[4];
		String str2 = "";
		if (contents.size() > 0) {
			WContentItem content = contents.get(0);
			// The first item's name fills a header slot rather than the body; in the body its text
			// is followed by a fixed divider image instead of its own picture.
			str1 += content.name + sources[5];
			if (!TextUtils.isEmpty(content.content)) {
				str2 += sLabel3 + AppUtil.replaceEnter(TextUtils.htmlEncode(content.content),"<br/>") + eLabel3;
				intro = AppUtil.replaceEnter(content.content," ");
				if(intro.length()>80)
					intro = intro.substring(0,80);
			}
			str2 += sLabel1;
			str2 += sLabel2 + "img/weizazhi_line.png" + eLabel2;
			str2 += eLabel1;
		}

		for (int i = 1; i < contents.size(); i++) {
			WContentItem content = contents.get(i);
			if (!TextUtils.isEmpty(content.content)) {
				str2 += sLabel3 + AppUtil.replaceEnter(TextUtils.htmlEncode(content.content),"<br/>") + eLabel3;
				if(TextUtils.isEmpty(intro))
					intro = AppUtil.replaceEnter(content.content," ");
			}
			str2 += sLabel1 + sLabel2 + content.name + eLabel2 + eLabel1;
		}
		// Final cap: a 100-character first text is cut to 80 above and then to 74 here; any length
		// from 76 to 80 ends at 74, while 75 or less stays whole.
		if(intro.length()>75)
			intro = intro.substring(0,74);
		
		if (endTitle != null && !TextUtils.isEmpty(endTitle))
			str2 += sLabel3 + AppUtil.replaceEnter(TextUtils.htmlEncode(endTitle),"<br/>") + eLabel3;
		str1 += str2 + sources[6] + TextUtils.htmlEncode(intro) + sources[7];
		
		
		String avator = "";
		String userid = "";
		SharedPreferences settings = context.getSharedPreferences("ezshare_sdk_setting_login", 0);
		String loginStatus=settings.getString("status_data", "2");
		// Avatar and user id are read only when the login status preference equals "1" (default
		// "2"); otherwise both slots stay empty.
		if (loginStatus.equals("1")) {
			SharedPreferences userSettings = context.getSharedPreferences("ezshare_sdk_setting_UserInfor", 0);
			avator = userSettings.getString("token_data", "0");
			userid = userSettings.getString("userid_data", "");
		}
		
		if(AppUtil.isStrEmpty(headerImg))
			headerImg = "null";
		
		str1 += avator + sources[8];
		str1 += userid + sources[9];
		str1 += date + sources[10];
		str1 += headerImg + sources[11];

		try {
			// Deleting first matters because RandomAccessFile in "rw" mode does not truncate, so a
			// shorter page would keep the tail of the old file.
			if (file.exists())
				file.delete();
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			raf.write(str1.getBytes());
			raf.close();
			//将magazine.html打成zip包
			if(file.getName().contains("magazine")){
				ZipUtil.zipFiles(file.getParentFile(), new File(file.getParentFile(), "magazine.zip"), false);
			}
		} catch (Exception e) {
		}
		return intro;
	}	
	/**
	 * 生成微杂志
	 */
	public String general(File file, String headerTitle,
			String editor,String intro, ArrayList<WContentItem> contents, String audio,String isCover,
			String headerImg, int position, String animation) throws Exception {

		// Builds the magazine page: the given intro is cut to 80 characters, and then title, cover
		// flag, editor, date, avatar name and audio fill the first slots. All items follow as one
		// JSON array, then header image and animation. Unlike createHtml, the editor gets no label
		// prefix.
		intro = AppUtil.replaceEnter(intro,"");
		if(intro.length()>80)
			intro = intro.substring(0,80);
		if (TextUtils.isEmpty(headerTitle))
			headerTitle = "无标题";
		if (TextUtils.isEmpty(editor))
			editor = "登录后自动变更为您的昵称";
		String str1 = sources[0] + AppUtil.replaceEnter(TextUtils.htmlEncode(headerTitle),"") + sources[1];
		str1 += isCover + sources[2];
		str1 += TextUtils.htmlEncode(editor) + sources[3];
		str1 += AppUtil.replaceEnter(TextUtils.htmlEncode(headerTitle),"") + sources[4];
		str1 += getCurrentDate() + sources[5];
		File parentFile = file.getParentFile();
		String avator = getAvatar(parentFile);
		str1 += avator + sources[6];
		str1 += audio + sources[7];

		JSONArray array = new JSONArray();
		try {
			String T_TITLE="name";
			String T_CONTENT="content";
			for (int i=0;i<contents.size();i++) {
				WContentItem item = contents.get(i);
				JSONObject object = new JSONObject();
				object.put(T_TITLE,item.name);
				// A missing text is set to "" on the caller's own item, so trim below never sees
				// null; entries look like {"name":..., "content":...}.
				if(AppUtil.isStrEmpty(item.content))
					item.content = "";
				object.put(T_CONTENT, AppUtil.replaceEnter(item.content.trim(),""));
				array.put(object);
			}
		} catch (Exception e) {
		}

		str1 += array.toString() + sources[8];
		str1 += headerImg + sources[9];
		str1 += animation + sources[10];

		try {
			if (file.exists())
				file.delete();
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			raf.write(str1.getBytes());
			raf.close();
			//将magazine.html打成zip包
			if(file.getName().contains("magazine")){
				// The zip name carries position, e.g. position 2 gives magazine2.zip.
				ZipUtil.zipFiles(file.getParentFile(), new File(file.getParentFile(), "magazine" + position + ".zip"), true);
			}
		} catch (Exception e) {
		}
		return intro;
	}
	
	/**
	 * 生成翻页书
	 */
	public String createFlipBook(File file, String headerTitle,
			String editor,String intro, ArrayList<WContentItem> contents, String audio, String isCover, 
			String headerImg, int position) throws Exception {

		intro = AppUtil.replaceEnter(intro,"");
		if(intro.length()>80)
			intro = intro.substring(0,80);
		if (TextUtils.isEmpty(headerTitle))
			headerTitle = "无标题";
		if (TextUtils.isEmpty(editor))
			editor = "登录后自动变更为您的昵称";
		
		String str1 = sources[0] + AppUtil.replaceEnter(TextUtils.htmlEncode(headerTitle),"") + sources[1];
		str1 += isCover + sources[2];
		str1 += TextUtils.htmlEncode(editor) + sources[3];
		str1 += AppUtil.replaceEnter(TextUtils.htmlEncode(headerTitle),"") + sources[4];
		str1 += getCurrentDate() + sources[5];
		File parentFile = file.getParentFile();
		String avator = getAvatar(parentFile);
		str1 += avator + sources[6];

		JSONArray array = new JSONArray();
		String name;
		String contentTag = "";
		try {
			for (int j=0;j<contents.size();j++) {
				WContentItem item = contents.get(j);
				JSONObject object = new JSONObject();
				name = item.name;
				object.put("name",name);
				// Position 1 leaves out the slider_area wrapper div, and the closing tags after
				// the text box follow the same choice so the markup stays balanced.
				if (position==1) {
					contentTag += "<li style='background:#fff;'>\n<img class='content-img'"
							+ " src='"+name+"' style='position:absolute;width: 100%; height: auto;'/>\n";
				}else{
					contentTag += "<li style='background:#fff;'>\n<div class='slider_area'>\n<img class='content-img'"
							+ " src='"+name+"' style='position:absolute;width: 100%; height: auto;'/>\n";
				}
				
				if(!AppUtil.isStrEmpty(item.content)){
					contentTag += "<div class='txtshow textdiv f-hide' >\n<div class='descrip desc_style'>"+item.content+"</div>\n</div>\n";
				}else{
					item.content ="";
					contentTag += "<div class='txtshow f-hide'></div>\n";
				}
				if (position==1) {
					contentTag +="</li>\n";
				} else {
					contentTag +="</div>\n</li>\n";
				}
				object.put("content", AppUtil.replaceEnter(item.content.trim(),""));
				array.put(object);
			}
		} catch (Exception e) {
		}

		str1 += contentTag + sources[7] + audio + sources[8];
		str1 += array.toString() + sources[9];
		str1 += headerImg + sources[10];
		
		try {
			if (file.exists())
				file.delete();
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			raf.write(str1.getBytes());
			raf.close();
			//将magazine.html打成zip包
			if(file.getName().contains("magazine")){
				ZipUtil.zipFiles(file.getParentFile(), new File(file.getParentFile(), "magazine" + position + ".zip"), true);
			}
		} catch (Exception e) {
		}
		return intro;
	}
	
	/**
	 * Produces avatar.png in parentFile and returns that relative name. When logged in, the user
	 * icon from HttpUtil.USERINFO is written only if the file is not there yet; otherwise the raw
	 * default face image is copied over it on every call. Logged in without an icon, nothing is
	 * written but the name is still returned.
	 */
	private String getAvatar(File parentFile) throws Exception {
		if(HttpUtil.ISLOGIN){
			Bitmap bitmap = (Bitmap)HttpUtil.USERINFO.get("icon");
			File avatarFile = new File(parentFile, "avatar.png");
			if(bitmap!=null){
				if(!avatarFile.exists()){
					FileOutputStream out = new FileOutputStream(avatarFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
					out.close();	
				}
			}
		}else{
			//没有登录使用默认头像
			InputStream in = null;
			in = context.getResources().openRawResource(R.drawable.face);
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			
			File avatarFile = new File(parentFile, "avatar.png");
			RandomAccessFile raf = new RandomAccessFile(avatarFile, "rw");
			raf.write(buffer);
			raf.close();
		}
		return "avatar.png";
	}
	
	private String getCurrentDate() {
		String date = AppUtil.ParseDateToString(new Date(System.currentTimeMillis()),
				"yyyy-MM-dd");
		return date;
	}

	/**
	 * One page entry: name is used as an image path in markup and JSON, content as its text; both
	 * start empty.
	 */
	public static class WContentItem {
		String content = "", name = "";
	}
}
