/*
 * Uploads a local file to Qiniu storage and reports the resulting address to a listener.
 * uploadImage starts a worker thread that reads the whole file into memory, asks UploadUtils for a
 * token, names the object with a random key and hands the bytes to the Qiniu UploadManager.
 * Failures before the SDK is reached are posted through mainHandler; progress and the final result
 * come from the SDK callbacks. One shared instance serves all callers.
 */
package com.bravilin.ui.activity.magazine.classic;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;

import com.bravilin.util.ActivityStack;
import com.bravilin.util.UploadUtils;
import com.bravilin.util.UploadUtils.UploadToken;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

/**
 * 上传本地文件（图片、背景音乐）到七牛，返回访问地址（token的base + key）。
 * The token is fetched and the file read on a worker thread, so callers may be on any thread; every
 * upload ends in exactly one onSucess or onError, called on the main thread like the SDK's callbacks.
 */
public class UploadPic2QiNiu {

	public interface QiniuUploadUitlsListener {
		void onSucess(String fileUrl);

		void onProgress(int progress);

		void onError(int errorCode, String msg);
	}

	/**
	 * Created lazily under the class lock in getInstance, so concurrent first calls still share
	 * one instance.
	 */
	private static UploadPic2QiNiu instance;

	/**
	 * Bound to the main looper, so postError delivers on the main thread whichever worker thread
	 * calls it.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private UploadPic2QiNiu() {
	}

	public static synchronized UploadPic2QiNiu getInstance() {
		if (instance == null) {
			instance = new UploadPic2QiNiu();
		}
		return instance;
	}

	public void uploadImage(final String filePath, final QiniuUploadUitlsListener listener) {
		// Each upload gets a fresh thread; the call returns at once, and several uploads can be in
		// flight together.
		new Thread(new Runnable() {
			@Override
			public void run() {
				upload(filePath, listener);
			}
		}).start();
	}

	private void upload(String filePath, final QiniuUploadUitlsListener listener) {
		byte[] data;
		try {
			// The file is read before a token is requested, so an unreadable path never costs a
			// token request.
			data = readFile(filePath);
		} catch (IOException e) {
			postError(listener, ResponseInfo.InvalidFile, "文件读取失败（" + e.getMessage() + "）");
			return;
		}
		final UploadToken token;
		try {
			// the screen the user is on: a "not logged in" reply opens the login screen from it
			token = UploadUtils.getUploadToken(ActivityStack.getInstance().top(), "picture");
		} catch (Exception e) {
			postError(listener, ResponseInfo.InvalidToken, "令牌获取失败（" + e.getMessage() + "）");
			return;
		}
		if (token == null) {
			postError(listener, ResponseInfo.InvalidToken, "令牌获取失败");
			return;
		}
		// 32 hex characters from a UUID with its hyphens removed, plus the source suffix, so two
		// uploads of the same file get different keys.
		String key = UUID.randomUUID().toString().replaceAll("-", "") + getSuffix(filePath);
		UploadOptions options = new UploadOptions(null, null, false, new UpProgressHandler() {
			@Override
			public void progress(String key, double percent) {
				// The SDK reports a fraction; 0.456 becomes 45 after scaling and truncation.
				listener.onProgress((int) (percent * 100));
			}
		}, null);
		new UploadManager().put(data, key, token.getToken(), new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				if (info.isOK()) {
					listener.onSucess(token.getBase() + key);
				} else {
					listener.onError(info.statusCode, info.error);
				}
			}
		}, options);
	}

	private void postError(final QiniuUploadUitlsListener listener, final int errorCode, final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onError(errorCode, msg);
			}
		});
	}

	/** 文件后缀（含点），没有时按jpg */
	private static String getSuffix(String filePath) {
		String name = new File(filePath).getName();
		int dot = name.lastIndexOf('.');
		// dot > 0 skips a name whose only dot is its first character: "a/photo.png" gives ".png",
		// while "photo" and ".profile" both give ".jpg".
		return dot > 0 ? name.substring(dot) : ".jpg";
	}

	private static byte[] readFile(String filePath) throws IOException {
		FileInputStream in = new FileInputStream(filePath);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			// Copies in 8 KB chunks until read returns -1; the stream is closed in finally even
			// when reading fails.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
