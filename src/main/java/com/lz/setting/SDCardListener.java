/*
 * Watches a directory for files created in it or moved into it. Names ending in "tmp" are skipped,
 * and each other file that exists is passed to the media scanner. For names ending in "jpg" (any
 * case), it also posts a check three seconds later that adds the image to the media store if it is
 * still missing. The file is resolved against EZApplication.fileDir, not the observed path, so
 * both must name the same directory.
 */
package com.lz.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;

import com.lz.EZApplication;
import com.lz.imageview.AppUtil;

import java.io.File;

public class SDCardListener extends FileObserver {
	Context context;

	public SDCardListener(String path, Context context) {
		super(path);
		this.context = context;
	}

	@Override
	public void onEvent(int event, String path) {
		// All other event types are ignored.
		switch (event) {
		case FileObserver.CREATE:
		case FileObserver.MOVED_TO:
			if (path.endsWith("tmp")) {
				return;
			}
			File file = new File(EZApplication.fileDir, path);
			if (file.exists()) {
				// 通知媒体库扫描新文件
				context.sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
								.fromFile(file)));
				if (!path.toLowerCase().endsWith("jpg"))
					return;
				Message message = new Message();
				message.what = 0;
				Bundle bundle = new Bundle();
				bundle.putSerializable("file", file);
				message.setData(bundle);
				// The delay gives the media scanner time before the fallback check runs.
				handler.sendMessageDelayed(message, 3000);
			}
			break;
		}
	}

	/**
	 * A Handler built without a Looper binds to the thread that creates this listener, so the
	 * delayed check runs there rather than on the observer's event thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				Bundle bundle = msg.getData();
				File file = (File) bundle.getSerializable("file");
				int id = AppUtil.queryUriforImage(context.getContentResolver(),
						file);
				if (id == -1 && file.exists()) 
					// 媒体库中仍未找到该图片时手动添加
					AppUtil.addToMedia(context.getContentResolver(), file);
			}
				break;
			}
		};
	};

}
