/*
 * Lets the user pick a template for the photos passed in through the "poster_list" extra, with
 * templates grouped by how many photos they take, from one to four. initPosterDemoImage rebuilds
 * the four group lists and the static posterDemoImage list that GridViewAdapter reads. It runs on
 * create and again on every resume, so newly downloaded thumbnails appear. A tap maps the chosen
 * entry back to its group and opens PosterActivity only when the photo count matches that group;
 * otherwise a toast is shown. Helpers write a bitmap to storage and extract a zip into a folder.
 */
package com.lz.pintu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lz.EZApplication;
import com.lz.imageview.AppUtil;
import com.lz.magazine.GobackView;
import com.bravilin.R;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PosterModel extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private GridView gridView;
	private GridViewAdapter gridViewAdapter;
	private ArrayList<File> files;
	/**
	 * Half the screen width in pixels, set in onCreate; GridViewAdapter uses it as both the cell
	 * width and the cell height.
	 */
	public static int width, height;
	private GobackView back;
	private Button saveButton;

	private Vector<String> onePicture;
	private Vector<String> twoPicture;
	private Vector<String> threePicture;
	private Vector<String> fourPicture;
	private Bitmap tempBitmap;
	private Bitmap downBitmap;
	/**
	 * Combined template list in group order one, two, three, four, and static so that
	 * GridViewAdapter can index it by grid position. Each entry is either a resource id string or
	 * an absolute thumbnail path.
	 */
	public static Vector<String> posterDemoImage;
	String selectText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poster_mode);

		initPosterDemoImage();

		// set title //选择模板
		TextView textView = (TextView) findViewById(R.id.pic_center_title);

		textView.setText(R.string.select_template);

		back = (GobackView) findViewById(R.id.pic_back);
		back.setOnClickListener(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A 1080-pixel-wide screen gives cells of 540 by 540.
		width = dm.widthPixels / 2;
		height = width;

		saveButton = (Button) findViewById(R.id.btn_save);
		saveButton.setText("在线模板");
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setOnClickListener(this);

		gridView = (GridView) findViewById(R.id.poster_gridview);
		gridViewAdapter = new GridViewAdapter(getApplicationContext(), gridView);
		gridView.setOnItemClickListener(this);
		gridView.setAdapter(gridViewAdapter);

		Intent intent = getIntent();
		// Holds the photos chosen earlier. It is null when the extra is missing, and then every
		// tap ends in the toast.
		files = (ArrayList<File>) intent.getSerializableExtra("poster_list");
		selectText = getResources().getString(R.string.some_photo_support_only);
	}

	
	/**
	 * Each group starts with four packaged resource ids and then adds every file in its download
	 * folder whose absolute path contains "thumbnail". The groups are then appended in order, so
	 * positions run through group one first, then group two, and so on. With no downloads the list
	 * has 16 entries, which matches the adapter's default count. Each call replaces all five
	 * vectors.
	 */
	private void initPosterDemoImage(){
		posterDemoImage = new Vector<String>();
		onePicture = new Vector<String>();
		twoPicture = new Vector<String>();
		threePicture = new Vector<String>();
		fourPicture = new Vector<String>();
		
		onePicture.add("2130838134");
		onePicture.add("2130838135");
		onePicture.add("2130838136");
		onePicture.add("2130838137");

		File downLoadOne = new File(PintuConstant.onePicString);
		if (downLoadOne != null) {
			if (downLoadOne.exists()) {
				File[] oneTemplateList = downLoadOne.listFiles();
				for (int i = 0; i < oneTemplateList.length; i++) {
					if (oneTemplateList[i].getAbsolutePath().contains(
							"thumbnail")) {
						onePicture.add(oneTemplateList[i].getAbsolutePath());
					}
				}
			}
		}

		twoPicture.add("2130838140");
		twoPicture.add("2130838141");
		twoPicture.add("2130838142");
		twoPicture.add("2130838143");

		File downLoadTwo = new File(PintuConstant.twoPicString);
		if (downLoadTwo != null) {
			if (downLoadTwo.exists()) {
				File[] twoTemplateList = downLoadTwo.listFiles();
				for (int i = 0; i < twoTemplateList.length; i++) {
					if (twoTemplateList[i].getAbsolutePath().contains(
							"thumbnail")) {
						twoPicture.add(twoTemplateList[i].getAbsolutePath());
					}
				}
			}
		}

		threePicture.add("2130838145");
		threePicture.add("2130838146");
		threePicture.add("2130838147");
		threePicture.add("2130838148");

		File downLoadThree = new File(PintuConstant.threePicString);
		if (downLoadThree != null) {
			if (downLoadThree.exists()) {
				File[] threeTemplateList = downLoadThree.listFiles();
				for (int i = 0; i < threeTemplateList.length; i++) {
					if (threeTemplateList[i].getAbsolutePath().contains(
							"thumbnail")) {
						threePicture.add(threeTemplateList[i].getAbsolutePath());
					}
				}
			}
		}

		fourPicture.add("2130838149");
		fourPicture.add("2130838150");
		fourPicture.add("2130838151");
		fourPicture.add("2130838151");

		File downLoadFour = new File(PintuConstant.fourPicString);
		if (downLoadFour != null) {
			if (downLoadFour.exists()) {
				File[] fourTemplateList = downLoadFour.listFiles();
				for (int i = 0; i < fourTemplateList.length; i++) {
					if (fourTemplateList[i].getAbsolutePath().contains(
							"thumbnail")) {
						fourPicture
								.add(fourTemplateList[i].getAbsolutePath());
					}
				}
			}
		}
	
		for (int i = 0; i < onePicture.size(); i++) {
			posterDemoImage.add(onePicture.get(i));
		}
		for (int i = 0; i < twoPicture.size(); i++) {
			posterDemoImage.add(twoPicture.get(i));
		}
		for (int i = 0; i < threePicture.size(); i++) {
			posterDemoImage.add(threePicture.get(i));
		}
		for (int i = 0; i < fourPicture.size(); i++) {
			posterDemoImage.add(fourPicture.get(i));
		}
	
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int num = 0;

		// The string itself is the key. It is matched with equals against each group in turn, so
		// the first group that holds it wins, and a string found in no group leaves num at 0.
		String imgNum = (String) gridViewAdapter.getItem(position);

		if (onePicture.contains(imgNum)) {
			num = 1;
		} else if (twoPicture.contains(imgNum)) {
			num = 2;
		} else if (threePicture.contains(imgNum)) {
			num = 3;
		} else if (fourPicture.contains(imgNum)) {
			num = 4;
		}

		// The photo count must equal the template's group. For example, tapping a two-photo
		// template with three files selected shows the toast with 2 substituted into selectText.
		if (files != null && files.size() == num) {
			// Packaged templates are identified to PosterActivity by grid position in modelIndex,
			// and downloaded ones by their thumbnail path in modelName.
			if (!imgNum.contains("thumbnail")) {
				// 本地的模板
				Intent intent = new Intent();
				intent.setClass(this, PosterActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isDownLoad", false);
				bundle.putInt("modelIndex", position);
				bundle.putSerializable("poster", files);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, PosterActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isDownLoad", true);
				bundle.putString("modelName", imgNum);
				bundle.putSerializable("poster", files);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		} else {
			// 提示信息
			EZApplication.ezToast.setText(String.format(selectText, "" + num));
			EZApplication.ezToast.show();
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			
			break;

		// Any other click, such as one on the back view, closes the screen.
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		// Rebuilding before notifyDataSetChanged makes thumbnails added while this screen was
		// hidden show up, because the adapter reads the new static vector on its next getView.
		initPosterDemoImage();
		gridViewAdapter.notifyDataSetChanged();
		super.onResume();
		// 友盟统计页面
		MobclickAgent.onPageStart("PosterModelPage"); //统计页面
		// 友盟统计session
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计页面
		MobclickAgent.onPageEnd("PosterModelPage");
		// 友盟统计session时长
		MobclickAgent.onPause(this);
	}

	/**
	 * When isThumbnail is true, writes tempBitmap as a JPEG to downloadtest under a
	 * millisecond-timestamp name, and fileName is not used. Otherwise writes downBitmap as a PNG
	 * to downloadmodel as fileName.png. The chosen bitmap must be set before the call, and it is
	 * recycled and cleared afterwards, so each bitmap can be saved once. The file is then passed
	 * to AppUtil.addToMedia.
	 */
	private void saveBitmap(boolean isThumbnail, String fileName) {

		String parentString = EZApplication.fileDir + File.separator
				+ "downloadmodel";
		if (isThumbnail) {

			parentString = EZApplication.fileDir + File.separator
					+ "downloadtest";
		}

		File file11 = new File(parentString);
		if (!file11.exists()) {
			file11.mkdirs();
		}
		File f;
		if (isThumbnail) {
			String nameStr = System.currentTimeMillis() + "";
			f = new File(parentString + File.separator + nameStr + ".jpg");
		} else {

			f = new File(parentString + File.separator + fileName + ".png");
		}

		try {
			f.createNewFile();
		} catch (IOException e) {
		}

		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		if (isThumbnail) {

			tempBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		} else {
			downBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		}

		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			fOut.close();
		} catch (IOException e) {

			e.printStackTrace();
		}

		if (isThumbnail) {
			tempBitmap.recycle();
			tempBitmap = null;

			Toast tFinish = Toast.makeText(PosterModel.this,
					"tempBitmap finish", Toast.LENGTH_SHORT);
			tFinish.show();
		} else {
			downBitmap.recycle();
			downBitmap = null;

			Toast tFinish = Toast.makeText(PosterModel.this,
					"downBitmap finish", Toast.LENGTH_SHORT);
			tFinish.show();
		}

		AppUtil.addToMedia(this.getContentResolver(), f);
	}

	/**
	 * Extracts the entries of zipFile into targetDir through a 4 KB buffer. targetDir is joined to
	 * each entry name by plain concatenation, so it must end with a separator, as the
	 * PintuConstant folder paths do. A failure on one entry is printed and the loop moves on to
	 * the next entry, while a failure opening the archive ends the method.
	 */
	private static void Unzip(String zipFile, String targetDir) {
		int BUFFER = 4096; // 这里缓冲区我们使用4KB，
		String strEntry; // 保存每个zip的条目名称

		try {
			BufferedOutputStream dest = null; // 缓冲输出流
			FileInputStream fis = new FileInputStream(zipFile);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry entry; // 每个zip条目的实例

			while ((entry = zis.getNextEntry()) != null) {

				try {
					Log.i("Unzip: ", "=" + entry);
					int count;
					byte data[] = new byte[BUFFER];
					strEntry = entry.getName();
					// Skip entries that would escape the target directory
					if (strEntry.contains("..")) {
						continue;
					}

					File entryFile = new File(targetDir + strEntry);
					// Entry names that include subfolders need their parent directories created
					// before the file can be opened.
					File entryDir = new File(entryFile.getParent());
					if (!entryDir.exists()) {
						entryDir.mkdirs();
					}

					FileOutputStream fos = new FileOutputStream(entryFile);
					dest = new BufferedOutputStream(fos, BUFFER);
					// zis.read returns -1 at the end of the current entry rather than the archive,
					// so this loop copies exactly one entry.
					while ((count = zis.read(data, 0, BUFFER)) != -1) {
						dest.write(data, 0, count);
					}
					dest.flush();
					dest.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			zis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
