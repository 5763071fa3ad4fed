/*
 * Lets the user pick a page animation from a grid and hands the chosen name back to the calling
 * activity. When the screen is created, the bundled animation archive is copied to external
 * storage and unpacked if it is missing there, and every .cfg file in that folder is parsed into
 * AnimationItem entries after a fixed default entry. The adapter draws one square cell per entry
 * with its preview and name, and item clicks move the single check mark and update current.
 * Confirming returns current as the result; back closes without setting one.
 */
package com.lz.magazine.effect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.imageview.AppUtil;
import com.bravilin.view.GobackView;
import com.lz.magazine.WebpageTemplateEditActivity;
import com.lz.magazine.ZipUtil;
import com.bravilin.BaseActivity;
import com.bravilin.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AnimationSelectedActive extends BaseActivity implements View.OnClickListener{

	private File sourceDir;
	private GridViewAdapter gridViewAdapter;
	private GridView gridView;
	private ArrayList<File> files;
	private GobackView back;
	LinearLayout next_ll;
	TextView next;
	ImageView next_view;
	
	/**
	 * Cell side length in pixels, computed in onCreate and used by getView for every cell.
	 */
	public static int width;
	public static int height;
	private Bitmap tempBitmap,downBitmap;
	/**
	 * Grid data in display order; index 0 is always the default entry. The adapter sizes its
	 * arrays from this list once, so it must be filled before the adapter is built.
	 */
	ArrayList<AnimationItem> animItems = new ArrayList<AnimationItem>();	
	
	//当前选中的动画
	private String current = "";	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vmook_animation_select);
		
		back = (GobackView) findViewById(R.id.pic_back);
		back.setOnClickListener(this);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		next_ll = (LinearLayout) findViewById(R.id.next_ll);
		next_ll.setVisibility(View.VISIBLE);
		next = (TextView) findViewById(R.id.next);
		next.setText(R.string.ok);
		next_view = (ImageView) findViewById(R.id.next_view);
		// Only recolours the button while it is pressed; returning false lets the click listener
		// still receive the tap.
		next_ll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					next_view.setImageResource(R.drawable.next_bg_click);
					next.setTextColor(Color.parseColor("#c11924"));
					
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					next_view.setImageResource(R.drawable.next_bg);
					next.setTextColor(Color.parseColor("#666666"));
				}
				return false;
			}
		});
		next_ll.setOnClickListener(this);
		gridView = (GridView)findViewById(R.id.vmook_anims_gridview);
		int gap = 4;
		int redupLen = 4;
		gridView.setHorizontalSpacing(gap);
		gridView.setVerticalSpacing(gap);
		gridView.setPadding(redupLen, redupLen, redupLen, redupLen);
		// Two columns: screen width minus one gap and the padding on both sides, halved; e.g. 720
		// px gives (720 - 4 - 8) / 2 = 354 px, and cells are square.
		width = (displayMetrics.widthPixels - gap - redupLen*2)/2 ;
		gridView.setColumnWidth(width);
		height = width;
		// init must run before the adapter is constructed, since the adapter reads animItems in
		// its constructor.
		init();
		gridViewAdapter = new GridViewAdapter(getApplicationContext()); 
		gridView.setOnItemClickListener(itemClickListener);
		gridView.setAdapter(gridViewAdapter);
	}
	
	private void init() {
		if(getIntent().getExtras()!=null){
			// Preselects the animation passed by the caller; if the key is absent, current becomes
			// null and no cell is checked.
			current = getIntent().getExtras().getString("animation");
		}		
		sourceDir = new File(Environment.getExternalStorageDirectory(), "ez Share/animations");
		if(!sourceDir.exists()){
			sourceDir.mkdirs();
		}
		try{
			AnimationItem dfitem = new AnimationItem();
			dfitem.name = "default";
			dfitem.showname = "默认";
			animItems.add(dfitem);
			String file = "animation_resource.zip";
			File sourceFile = new File(sourceDir, file);
			// The archive is copied out of the raw resource and unpacked only when it is not yet
			// on storage, so later launches reuse the extracted files; an unzip failure is
			// ignored.
			if(!sourceFile.exists()){
				AppUtil.write(AnimationSelectedActive.this, R.raw.animation_resource, sourceFile);
				try{
					ZipUtil.upZipFile(sourceFile, sourceDir+"/");
				}catch (Exception e){}
			}
			//遍历文件夹中的所有动画
			InputStream in = null;
			File[] resList = sourceDir.listFiles();
			// Only .cfg files are read. Each holds a JSON array of objects with name, showname,
			// imgurl and downurl; a missing key throws, which skips the rest of that file while
			// keeping entries already added.
			for(File res : resList){
				if(res == null || !res.getPath().endsWith(".cfg"))
					continue;
				try{
					in = new FileInputStream(res);
					int length = in.available();
					byte[] buffer = new byte[length];
					in.read(buffer);
					String str = EncodingUtils.getString(buffer, "UTF-8");
					JSONArray jarray = new JSONArray(str);
					JSONObject jobj = null;
					AnimationItem item = null;
					for(int i=0;i<jarray.length();i++){
						jobj = (JSONObject)jarray.get(i);
						item = new AnimationItem();
						item.name = jobj.getString("name");
						item.showname = jobj.getString("showname");
						item.imgurl = jobj.getString("imgurl");
						item.downurl = jobj.getString("downurl");
						animItems.add(item);
					}
				}catch (Exception e){
					
				}finally{
					if(in != null){
						in.close();
					}
				}
			}
		}catch (Exception e){
		}
	}	
	
	/**
	 * One grid entry; the default entry keeps an empty imgurl, so it gets no preview image.
	 */
	class AnimationItem{
		String name  = "";			//动画名称
		String showname = "";		//显示名称
		String imgurl = "";			//动画预置图
		String downurl = "";		//下载地址		
	}	
	
	@Override
	public void onClick(View v) {
		// pic_back closes without a result; next_ll and btn_save return current with result code
		// -1, the value of Activity.RESULT_OK.
		switch (v.getId()) {
		case R.id.pic_back:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.btn_save:
		case R.id.next_ll:
			Intent intent = new Intent();
			intent.setClass(AnimationSelectedActive.this, WebpageTemplateEditActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("animation", current);
			intent.putExtras(bundle);
			setResult(-1, intent);
			this.finish();
			this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is consumed here so the same slide-out animation runs as for the on-screen back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret = true;
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}	
	
	@Override
	protected void onDestroy() {
		// Recycles the preview bitmaps the adapter decoded, freeing their pixel memory once the
		// grid is gone.
		if(gridViewAdapter!=null)
			gridViewAdapter.recycleBitmap();
		super.onDestroy();
	}
	
	/** 监听*/
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Cell checkboxes are set unclickable in getView, so selection changes only through
			// this listener.
			CheckBox checkbox = (CheckBox) view.findViewById(R.id.local_checked);
			gridViewAdapter.lastUnchecked(position, checkbox);
		}
	};
	
	class GridViewAdapter extends BaseAdapter {

		private ImageView[] imageViews;
		private LinearLayout[] imageViewLayout;
		private Context context;
		private String[] filelist;
		private Bitmap[] bitmaps;
		String path;
		ArrayList<String> animNames = new ArrayList<String>();

		public GridViewAdapter(Context context) {
			this.context = context;
			bitmaps = new Bitmap[animItems.size()];
			//遍历动画集合，记录动画名称
			for(int i=0;i<animItems.size();i++){
				animNames.add(animItems.get(i).name);
			}
		}

		/**
		 * Moves the check mark from the cell of current to the tapped cell and stores the tapped
		 * name in current; tapping the selected cell changes nothing. The old cell is found by its
		 * Integer position tag, so if it is off screen or current is not in the list (index -1),
		 * only the new mark is set.
		 */
		public void lastUnchecked(int position, CheckBox currentCheck) {
			int index = animNames.indexOf(current);
			if (index != position) {
				if (currentCheck != null){
					currentCheck.setChecked(true);
					currentCheck.setVisibility(View.VISIBLE);
				}
				View view = gridView.findViewWithTag(index);
				if(view != null) {
					CheckBox checkbox = (CheckBox) view.findViewById(R.id.local_checked);
					checkbox.setChecked(false);
					checkbox.setVisibility(View.GONE);	
				}
				current = animNames.get(position);
			}
		}

		public int getCount() {
			return animItems.size();
		}

		public Object getItem(int position) {
			return animItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new view is inflated on every call and convertView is not reused; preview bitmaps are
		 * decoded once per position and kept in bitmaps until recycleBitmap runs.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			//加载布局
			View view = LayoutInflater.from(context).inflate(R.layout.card_localfolder_item, null);
			view.setLayoutParams(new AbsListView.LayoutParams(width, height));
			view.setId(position);
			ImageView imageView = (ImageView) view.findViewById(R.id.local_image);
			//动画的预置图
			if(bitmaps[position]!=null && !bitmaps[position].isRecycled()){
				imageView.setImageBitmap(bitmaps[position]);					
			}else if(animItems.get(position).imgurl.length()>3){
				String thumburlPath = sourceDir + File.separator + animItems.get(position).imgurl;
				bitmaps[position] = decodeBitmap(thumburlPath);
				imageView.setImageBitmap(bitmaps[position]);
			}
			//动画名称
			TextView bgName = (TextView) view.findViewById(R.id.local_video_name);
			bgName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			bgName.setBackgroundColor(0xff656565);
			bgName.setTextColor(Color.WHITE);
			bgName.setPadding(10, 0, 0, 0);
			bgName.getPaint().setTextSize(AppUtil.dip2px(AnimationSelectedActive.this, 14f));
			if(position==0){
				bgName.setVisibility(View.VISIBLE);
				imageView.setBackgroundColor(0xffC1C1C1);
			}else{
				bgName.setVisibility(View.VISIBLE);
				imageView.setBackgroundColor(0xffC1C1C1);
			}
			bgName.setText(animItems.get(position).showname);
			//设置当前选中动画
			CheckBox checkedBox = (CheckBox) view.findViewById(R.id.local_checked);
			checkedBox.setClickable(false);
			// The mark is recomputed from current on each draw, so a cell redrawn after
			// lastUnchecked shows the right state even if it was off screen then.
			if (animNames.indexOf(AnimationSelectedActive.this.current) == position) {
				checkedBox.setChecked(true);
				checkedBox.setVisibility(View.VISIBLE);
			} else {
				checkedBox.setChecked(false);
				checkedBox.setVisibility(View.GONE);
			}
			// This position tag is what lastUnchecked looks up with findViewWithTag.
			view.setTag(position);
			return view;
		}	
		
		public Bitmap decodeBitmap(String res) {
			Bitmap tempbitmap = null;
			BitmapFactory.Options op = new BitmapFactory.Options();
			// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving preview memory;
			// the method returns null if the file cannot be opened or decoded.
			op.inPreferredConfig = Bitmap.Config.RGB_565;
			op.inInputShareable = true;
			op.inPurgeable = true;
			try {
				InputStream is = new FileInputStream(res);
				tempbitmap = BitmapFactory.decodeStream(is, null, op);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return tempbitmap;
		}		
		
		public void recycleBitmap() {
			for (int i = 0; i < bitmaps.length; i++) {
				if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
					bitmaps[i].recycle();
					bitmaps[i] = null;
				}
			}
		}
	}
}
