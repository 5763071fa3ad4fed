/*
 * Fills an HTML page template with a user's title, nickname, date and list of image/text items,
 * writes the page to a file and can zip that file's folder. A constructor loads the template text
 * and splits it at each run of five asterisks into the `sources` fragments. Each builder appends
 * fragment k, then a value, then fragment k+1, so the fragment order must match the order in which
 * that builder appends. `createHtml` needs twelve fragments; `general` and `createFlipBook` need
 * eleven. Each builder returns a short plain-text description taken from the content.
 */
package com.bravilin.ui.activity.magazine.classic;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lz.imageview.AppUtil;
import com.bravilin.R;
import com.bravilin.network.HttpUtil;
import com.lz.magazine.ZipUtil;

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
	 * Markup for the body of `createHtml`. `sLabel1`/`eLabel1` make a paragraph around an image
	 * tag built from `sLabel2` + src + `eLabel2`. `sLabel3`/`eLabel3` make a styled text
	 * paragraph.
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
	 * Template fragments in order. If the constructor fails, this stays null and any builder
	 * throws a NullPointerException at `sources[0]`.
	 */
	String[] sources;

	Context context;

	/**
	 * Reads the whole file as UTF-8 and splits it on the marker. For example, "A*****B*****C"
	 * gives the three fragments A, B and C.
	 */
	public WebpageUtil(Context context, File file) {
		super();
		this.context = context;
		InputStream sInput = null;
		try {
			sInput = new FileInputStream(file);
			int lenght = sInput.available();
			byte[] buffer = new byte[lenght];
			sInput.read(buffer);
			String str = EncodingUtils.getString(buffer, "UTF-8");
			// The asterisks are escaped because `*` is a regex quantifier. `String.split` drops
			// trailing empty pieces, so a template that ends with the marker gives one fragment
			// fewer.
			String regex = "\\*\\*\\*\\*\\*";
			this.sources = str.split(regex);
		} catch (Exception e) {
			if (sInput != null) {
				try {
					sInput.close();
				} catch (IOException e1) {
				}
			}
		} finally {
			if (sInput != null) {
				try {
					sInput.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Works the same as the file constructor, but reads a raw resource by id.
	 */
	public WebpageUtil(Context context, int id) {
		super();
		this.context = context;
		InputStream sInput = null;
		try {
			sInput = context.getResources().openRawResource(id);
			int lenght = sInput.available();
			byte[] buffer = new byte[lenght];
			sInput.read(buffer);
			String str = EncodingUtils.getString(buffer, "UTF-8");
			String regex = "\\*\\*\\*\\*\\*";
			this.sources = str.split(regex);
		} catch (Exception e) {
			if (sInput != null) {
				try {
					sInput.close();
				} catch (IOException e1) {
				}
			}
		} finally {
			if (sInput != null) {
				try {
					sInput.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 生成网页文件
	 * 
	 * @return description
	 * @throws Exception when the page can't be written or zipped
	 */
	public String createHtml(File magazineHtml, String title, String nickName,
			ArrayList<WContentItem> wcontentItems, String end, String path,
			String bgImage) throws Exception {
		// 内容描述
		String description = "";
		// Fragments 0 to 4 take the title, the date and the editor line. The title appears twice:
		// with newlines turned into spaces for the first slot and into `<br/>` for the second. The
		// first item acts as a cover: its name goes into a template slot, and its text becomes the
		// first paragraph.
		StringBuffer sb = new StringBuffer();
		String editor_str = "";
		String img_url = "";

		if (TextUtils.isEmpty(title)) {
			title = "无标题";
		}
		if (TextUtils.isEmpty(nickName)) {
			nickName = "登录后自动变更为您的昵称";
		}
		editor_str = this.context.getResources().getString(
				R.string.share_webpage_editor);
		editor_str += TextUtils.htmlEncode(nickName);
		sb.append(this.sources[0]);
		sb.append(AppUtil.replaceEnter(TextUtils.htmlEncode(title), " "));
		sb.append(this.sources[1]);
		sb.append(AppUtil.replaceEnter(TextUtils.htmlEncode(title), "<br/>"));
		sb.append(this.sources[2]);
		sb.append(getCurrentDate());
		sb.append(this.sources[3]);
		sb.append(editor_str);
		sb.append(this.sources[4]);
		// With an empty item list, `sources[5]` is never appended, so `sources[4]` is followed
		// directly by the end text and `sources[6]`.
		if (wcontentItems.size() > 0) {
			WContentItem wcontentItem = wcontentItems.get(0);
			sb.append(wcontentItem.name);
			sb.append(this.sources[5]);
		}
		if (wcontentItems.size() > 0) {
			WContentItem wcontentItem = wcontentItems.get(0);
			if (!TextUtils.isEmpty(wcontentItem.content)) {
				sb.append(this.sLabel3);
				sb.append(AppUtil.replaceEnter(
						TextUtils.htmlEncode(wcontentItem.content), "<br/>"));
				sb.append(this.eLabel3);
				// The description starts from the first item's text, with newlines as spaces, cut
				// to 80 characters.
				description = AppUtil.replaceEnter(wcontentItem.content, " ");
				if (description.length() > 80) {
					description = description.substring(0, 80);
				}
			}

			// After the first item, a fixed divider image is added whether or not that item has
			// text.
			sb.append(this.sLabel1);
			sb.append(this.sLabel2);
			sb.append("img/weizazhi_line.png");
			sb.append(this.eLabel2);
			sb.append(this.eLabel1);
		}
		// Each later item adds its text paragraph, if any, then an image paragraph whose src is
		// the item name. The description is taken from a later item only while it is still empty,
		// and is not cut here.
		for (int i = 1; i < wcontentItems.size(); i++) {
			WContentItem wcontentItem = wcontentItems.get(i);
			if (!TextUtils.isEmpty(wcontentItem.content)) {
				sb.append(this.sLabel3);
				sb.append(AppUtil.replaceEnter(
						TextUtils.htmlEncode(wcontentItem.content), "<br/>"));
				sb.append(this.eLabel3);
				if (TextUtils.isEmpty(description)) {
					description = AppUtil.replaceEnter(wcontentItem.content,
							" ");
				}
			}

			sb.append(this.sLabel1);
			sb.append(this.sLabel2);
			sb.append(wcontentItem.name);
			sb.append(this.eLabel2);
			sb.append(this.eLabel1);
		}
		// A final cap applies. For example, an 80-character description becomes its first 74
		// characters; one of exactly 75 is kept.
		if (description.length() > 75) {
			description = description.substring(0, 74);
		}
		// Optional closing text, escaped, with newlines turned into `<br/>`.
		if (null != end && !TextUtils.isEmpty(end)) {
			sb.append(this.sLabel3);
			sb.append(AppUtil.replaceEnter(TextUtils.htmlEncode(end), "<br/>"));
			sb.append(this.eLabel3);
		}
		sb.append(this.sources[6]);
		sb.append(TextUtils.htmlEncode(description));
		sb.append(this.sources[7]);

		String token_str = "";
		String uid_str = "";
		// Token and user id are read only when the stored status is "1"; otherwise both go into
		// the page as empty strings. If the status is "1" but no token is stored, the token is
		// "0".
		SharedPreferences isLogSP = this.context.getSharedPreferences(
				"ezshare_sdk_setting_login", Context.MODE_PRIVATE);
		String islog = isLogSP.getString("status_data", "2");
		if (islog.equals("1")) {
			SharedPreferences logSP = this.context.getSharedPreferences(
					"ezshare_sdk_setting_UserInfor", Context.MODE_PRIVATE);
			token_str = logSP.getString("token_data", "0");
			uid_str = logSP.getString("userid_data", "");
		}
		// An empty background image is written as the literal text "null".
		img_url = AppUtil.isStrEmpty(bgImage) ? "null" : bgImage;
		sb.append(token_str);
		sb.append(this.sources[8]);
		sb.append(uid_str);
		sb.append(this.sources[9]);
		sb.append(path);
		sb.append(this.sources[10]);
		sb.append(img_url);
		sb.append(this.sources[11]);

		try {
			// The old file is deleted first because "rw" mode does not truncate. A shorter page
			// written over a longer one would otherwise keep the old trailing bytes. The text is
			// encoded with the platform default charset.
			if (magazineHtml.exists())
				magazineHtml.delete();
			RandomAccessFile raf = null;
			raf = new RandomAccessFile(magazineHtml, "rw");
			raf.write(sb.toString().getBytes());
			raf.close();
			// The whole parent folder is zipped into magazine.zip, but only for files whose name
			// contains "magazine".
			if (magazineHtml.getName().contains("magazine")) {
				ZipUtil.zipFiles(
						magazineHtml.getParentFile(),
						new File(magazineHtml.getParentFile(),
								"magazine" + ".zip"), false);
			}
		} catch (Exception e) {
			// Write or zip failures reach the caller, so a description is returned only when the
			// file was written.
			throw e;
		}

		return description;
	}

	public String general(File magazineHtml, String title, String nickName,
			String source, ArrayList<WContentItem> wcontentItems,
			String music_name, String img_url, String otherImgs, int type,
			String videoname) throws Exception {
		// The description is the source text with newlines removed, cut to 80 characters.
		String description = AppUtil.replaceEnter(source, "");
		if (description.length() > 80) {
			description = description.substring(0, 80);
		}
		if (TextUtils.isEmpty(title)) {
			title = "无标题";
		}
		if (TextUtils.isEmpty(nickName)) {
			nickName = "登录后自动变更为您的昵称";
		}

		StringBuffer sb = new StringBuffer();
		// The title is escaped with newlines removed. `img_url`, `music_name`, `otherImgs` and
		// `videoname` go into the page unescaped.
		sb.append(this.sources[0]);
		sb.append(AppUtil.replaceEnter(TextUtils.htmlEncode(title), ""));
		sb.append(this.sources[1]);
		sb.append(img_url);
		sb.append(this.sources[2]);
		sb.append(TextUtils.htmlEncode(nickName));
		sb.append(this.sources[3]);
		sb.append(AppUtil.replaceEnter(TextUtils.htmlEncode(title), ""));
		sb.append(this.sources[4]);
		sb.append(getCurrentDate());
		sb.append(this.sources[5]);
		// `getAvatar` writes avatar.png into the page's folder and returns that name for this
		// slot.
		sb.append(this.getAvatar(magazineHtml.getParentFile()));
		sb.append(this.sources[6]);
		sb.append(music_name);
		sb.append(this.sources[7]);
		// Items become a JSON array of {name, content} objects. Null or empty content is set to ""
		// on the caller's item itself.
		JSONArray jArray = new JSONArray();
		try {
			for (int i = 0; i < wcontentItems.size(); i++) {
				WContentItem wcontentItem = wcontentItems.get(i);
				JSONObject jObject = new JSONObject();
				jObject.put("name", wcontentItem.name);
				if (AppUtil.isStrEmpty(wcontentItem.content))
					wcontentItem.content = "";
				jObject.put("content",
						AppUtil.replaceEnter(wcontentItem.content.trim(), ""));
				jArray.put(jObject);
			}
		} catch (Exception e) {
		}
		sb.append(jArray.toString());
		sb.append(this.sources[8]);
		sb.append(otherImgs);
		sb.append(this.sources[9]);
		sb.append(videoname);
		sb.append(this.sources[10]);

		try {
			if (magazineHtml.exists())
				magazineHtml.delete();
			RandomAccessFile raf = null;
			raf = new RandomAccessFile(magazineHtml, "rw");
			raf.write(sb.toString().getBytes());
			raf.close();
			// The zip name carries `type`; for example, type 2 gives magazine2.zip.
			if (magazineHtml.getName().contains("magazine")) {
				ZipUtil.zipFiles(magazineHtml.getParentFile(), new File(
						magazineHtml.getParentFile(), "magazine" + type
								+ ".zip"), true);
			}
		} catch (Exception e) {
			throw e;
		}

		return description;
	}

	/**
	 * 生成翻页书网页文件
	 * 
	 * @return description
	 * @throws Exception
	 */
	public String createFlipBook(File ftxtModel, String title, String nickName,
			String source, ArrayList<WContentItem> wcontentItems,
			String music_name, String img_url, String otherImgs, int type)
			throws Exception {
		// The header is filled the same way as in `general`. After the avatar, the page markup
		// built below goes before the music name and the JSON array.
		String description = AppUtil.replaceEnter(source, "");
		if (description.length() > 80) {
			description = description.substring(0, 80);
		}
		if (TextUtils.isEmpty(title)) {
			title = "无标题";
		}
		if (TextUtils.isEmpty(nickName)) {
			nickName = "登录后自动变更为您的昵称";
		}

		StringBuffer sb = new StringBuffer();
		sb.append(this.sources[0]);
		sb.append(AppUtil.replaceEnter(TextUtils.htmlEncode(title), ""));
		sb.append(this.sources[1]);
		sb.append(img_url);
		sb.append(this.sources[2]);
		sb.append(TextUtils.htmlEncode(nickName));
		sb.append(this.sources[3]);
		sb.append(AppUtil.replaceEnter(TextUtils.htmlEncode(title), ""));
		sb.append(this.sources[4]);
		sb.append(getCurrentDate());
		sb.append(this.sources[5]);
		sb.append(this.getAvatar(ftxtModel.getParentFile()));
		sb.append(this.sources[6]);
		String bookPage = "";
		JSONArray jArray = new JSONArray();
		try {
			for (int i = 0; i < wcontentItems.size(); i++) {
				WContentItem wcontentItem = wcontentItems.get(i);
				JSONObject jObject = new JSONObject();
				jObject.put("name", wcontentItem.name);
				// Type 1 puts the image straight inside the `<li>`. Any other type wraps it in a
				// slider_area div, which is closed below before the `</li>`.
				if (type == 1) {
					bookPage += "<li style='background:#fff;'>\n";
					bookPage += "<img class='content-img' src='"
							+ wcontentItem.name
							+ "' style='position:absolute;width: 100%; height: auto;'/>\n";
				} else {
					bookPage += "<li style='background:#fff;'>\n";
					bookPage += "<div class='slider_area'>\n";
					bookPage += "<img class='content-img' src='"
							+ wcontentItem.name
							+ "' style='position:absolute;width: 100%; height: auto;'/>\n";
				}
				// Every page gets a hidden text div, which is left empty when the item has no
				// text.
				if (AppUtil.isStrEmpty(wcontentItem.content)) {
					wcontentItem.content = "";
					bookPage += "<div class='txtshow f-hide'></div>\n";
				} else {
					bookPage += "<div class='txtshow textdiv f-hide' >\n";
					// In the markup the text is HTML-escaped and keeps its newlines; the JSON copy
					// is trimmed with newlines removed and is not escaped.
					bookPage += "<div class='descrip desc_style'>"
							+ TextUtils.htmlEncode(wcontentItem.content)
							+ "</div>\n";
					bookPage += "</div>\n";
				}
				if (type == 1) {
					bookPage += "</li>\n";
				} else {
					bookPage += "</div>\n";
					bookPage += "</li>\n";
				}
				jObject.put("content",
						AppUtil.replaceEnter(wcontentItem.content.trim(), ""));
				jArray.put(jObject);
			}
		} catch (Exception e) {
		}
		sb.append(bookPage);
		sb.append(this.sources[7]);
		sb.append(music_name);
		sb.append(this.sources[8]);
		sb.append(jArray.toString());
		sb.append(this.sources[9]);
		sb.append(otherImgs);
		sb.append(this.sources[10]);

		try {
			if (ftxtModel.exists())
				ftxtModel.delete();
			RandomAccessFile raf = null;
			raf = new RandomAccessFile(ftxtModel, "rw");
			raf.write(sb.toString().getBytes());
			raf.close();
			// Zipping uses the same name rule as in `general`.
			if (ftxtModel.getName().contains("magazine")) {
				ZipUtil.zipFiles(ftxtModel.getParentFile(), new File(
						ftxtModel.getParentFile(), "magazine" + type + ".zip"),
						true);
			}
		} catch (Exception e) {
			throw e;
		}

		return description;
	}

	// 获取头像
	private String getAvatar(File music) throws Exception {
		InputStream iStream = null;
		String fileInName = "avatar.png";
		// When logged in, the user's icon bitmap is saved as JPEG at quality 100, but only if it
		// exists and avatar.png is not already there, so an earlier file is kept.
		if (HttpUtil.getInstance().ISLOGIN) {
			Bitmap map = (Bitmap) HttpUtil.getInstance().USERINFO
					.get("icon");
			File f = new File(music, fileInName);
			if (map != null && !f.exists()) {
				FileOutputStream fOut = new FileOutputStream(f);
				map.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
				fOut.close();
			}
		} else {
			// When not logged in, the bytes of the default face resource are copied into
			// avatar.png in the given folder.
			iStream = context.getResources().openRawResource(R.drawable.face);
			int lenght = iStream.available();
			byte[] buffer = new byte[lenght];
			iStream.read(buffer);
			iStream.close();
			File file = null;
			file = new File(music, fileInName);
			RandomAccessFile raf = null;
			raf = new RandomAccessFile(file, "rw");
			// 图片为二进制数据，直接写入
			raf.write(buffer);
			raf.close();
		}
		// Both branches return the same file name, even if no file was written.
		return fileInName;
	}

	/**
	 * 获取系统当前日期，格式 yyyy-MM-dd
	 */
	private String getCurrentDate() {
		String datestr = "yyyy-MM-dd";
		Date date = new Date(System.currentTimeMillis());
		// The pattern is passed to `AppUtil.ParseDateToString`, which builds the date text.
		String dateString = AppUtil.ParseDateToString(date, datestr);
		return dateString;
	}

	/**
	 * One page item: `name` is used as an image src, and `content` is its optional text.
	 */
	public static class WContentItem {

		public String content = "";

		public String name = "";

	}

}
