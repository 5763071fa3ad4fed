/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps the previous
 * handler so it can delegate to it. On a crash it prints the trace, sends the message and stack
 * text through MobclickAgent, appends the trace to a log file, and stops the upload and download
 * services and the file service. It then shows a toast and exits every activity after two seconds.
 * sendCrashReport must run before handleException, because handleException logs the exceptionStr
 * buffer that sendCrashReport fills.
 */
package com.lz.ezshare;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import com.lz.EZApplication;
import com.lz.imageview.download.DownloadService;
import com.lz.service.UpdatePhotoService;
import com.bravilin.util.ActivityStack;
import com.bravilin.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 默认异常处理
 * 
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * handleException resets this to false after each crash it handles, so setting it suppresses
	 * only one toast.
	 */
	public static boolean noNotify = false; // 为true时下一次异常不显示提示
	public static boolean DEBUG = false;// 调试模式时不写错误日志
	private Thread.UncaughtExceptionHandler uncaughtExHandler;// 父级exceptionHandler
	private Context act = null;
	private StringBuffer exceptionStr;
	private static DefaultExceptionHandler instance = null;

	/**
	 * The first call builds the instance, and building it registers the handler; later calls
	 * return that instance and ignore their context.
	 */
	public static DefaultExceptionHandler getInstance(Context context) {
		if (instance == null)
			instance = new DefaultExceptionHandler(context);
		return instance;
	}

	private DefaultExceptionHandler(Context act) {
		this.act = act;
		// The previous default is read before it is replaced, so it can still be reached.
		uncaughtExHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		sendCrashReport(ex); // 发送报告
		writeErrorLog(ex);
		stopService();
		// The previous handler runs only when handleException returns false, which needs a null
		// exception or context; otherwise the app shuts itself down.
		if (!handleException(ex) && uncaughtExHandler != null)
			uncaughtExHandler.uncaughtException(thread, ex);
		else { // Sleep一会后结束程序
			try {
				// The pause lets the toast thread show its message before the activities are
				// closed.
				Thread.sleep(2000);
			} catch (InterruptedException e1) {
			}
			ActivityStack.getInstance().exit(act, true);
		}
	}

	/**
	 * Each service flag is cleared before its service is stopped, and the reference is nulled
	 * afterwards. One try covers every step, so the first failure silently skips all the later
	 * steps.
	 */
	private void stopService() {
		try {
			if (EZApplication.autoPushService != null) {// 发生异常，停止自动上传服务
				UpdatePhotoService.action = false;
				act.stopService(EZApplication.autoPushService);
				EZApplication.autoPushService = null;
			}
			if (EZApplication.downloadService != null) {// 关闭服务
				DownloadService.active = false;
				act.stopService(EZApplication.downloadService);
				EZApplication.downloadService = null;
			}
			EZApplication.fileService.dbClosed();
			EZApplication.fileService = null;
		} catch (Exception e) {

		}
	}

	private void sendCrashReport(Throwable ex) {
		exceptionStr = new StringBuffer();
		exceptionStr.append(ex.getMessage() + "\n");
		StackTraceElement[] elements = ex.getStackTrace();
		for (int i = 0; i < elements.length; i++) {
			exceptionStr.append(elements[i].toString() + "\n");
		}
		MobclickAgent.reportError(act, exceptionStr.toString());
	}

	private boolean handleException(final Throwable ex) {
		if (ex == null || act == null)
			return false;
		LogUtils.e("Crash dump", exceptionStr.toString(), ex);
		if (!noNotify) {
			new Thread() {
				public void run() {
					try {
						// The toast is shown from a new background thread, and Toast needs a
						// Looper on that thread; loop() keeps the thread alive while it is shown.
						Looper.prepare();
						Toast.makeText(
								act.getApplicationContext(),
								"程序出现异常重启中..." + "(" + ex.getMessage() + ")",
								Toast.LENGTH_LONG).show();// 提示出现异常
						Looper.loop();
					} catch (Throwable t) {
					}
				}
			}.start();
		}
		noNotify = false;
		return true;
	}

	/**
	 * 将异常追加写入错误日志文件，文件过大时先删除
	 * 
	 * @param e
	 */
	public static void writeErrorLog(Throwable e) {
		if (DEBUG)
			return;
		String path = EZApplication.fileDir + File.separator + "lzeal.txt";
		File file = new File(path);
		try {
			// The limit is 1024 * 1000 = 1,024,000 bytes; a larger log is deleted and the append
			// below starts a new file.
			if (file.exists() && file.length() > 1024 * 1000)
				file.delete();
			FileOutputStream fiw = new FileOutputStream(file, true);
			PrintStream ps = new PrintStream(fiw);
			ps.print("'\r\n");
			// The text inside single quotes is literal in the SimpleDateFormat pattern, so only
			// the date and time fields are formatted.
			ps
					.print(new SimpleDateFormat(
							"'\r\n Exception:'yyyy.MM.dd HH:mm:ss")
							.format(new Date()));
			ps.print(" \r\n version :" + EZApplication.nowGuide);
			ps.print(" \r\n device :" + Build.MODEL);
			ps.print(" \r\n adnroid version :" + Build.VERSION.RELEASE);
			e.printStackTrace(ps);
			ps.close();
		} catch (Throwable thr) {

		}
	}
}
