package com.lz.magazine;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.Spannable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.aviary.android.feather.common.utils.SDKUtils;
import com.lz.EZApplication;
import com.lz.beauty.Constant;
import com.lz.beauty.MeituFolderSelectActivity;
import com.lz.ezshare.MainActivity;
import com.lz.imageview.AppUtil;
import com.lz.social.BaseActivity;
import com.bravilin.util.StorageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.bravilin.R;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebpageTemplateEditActivity extends BaseActivity {
	public static String currentDate;
	public static Myhandle myhandle;
	/**
	 * Pager adapter over a fixed list of prebuilt pages. Page 0 is the cover, pages 1 to
	 * filelist.size()-1 are the content pictures, and the last page is the "add" page (view3)
	 * whenever fewer than 30 pictures are present.
	 */
	public class MyViewPagerAdapter extends PagerAdapter{

		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object); 
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
				((ViewPager)container).addView(mListViews.get(position));
				return mListViews.get(position); 
		}

		@Override
		public void setPrimaryItem(View container, int position, Object object) {
			// Called on every layout pass for the page in front, so the activity's position
			// tracking follows the pager without relying on the page-change listener.
			setPosition(position);
		}
		@Override
		public int getCount() {   
			return  mListViews.size(); 
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object; 
		}

	}

	/**
	 * Screen size in pixels. disheight excludes MainActivity.contentTop. Both are static, so other
	 * classes read the most recently created editor's values.
	 */
	public static int diswidth = 0;
	public static int disheight = 0;
	public static int displaywidth;
	public static int displayheight;
	ViewPager viewpage;
	MyViewPagerAdapter adapter;

	RelativeLayout shanchu_rl, charu_rl, bigsize_rl, smallsize_rl,
	style_fenmian_rl, add_flash_rl, beauty_rl, share_webpage_review_rl,
	tihuan_rl, content_beauty_rl, xuanzhuan_rl, add_bold_rl,
	share_webpage_review_rl2;

	ImageView  add_pic;
	ImageButton  addpic, deletepic, bigsize, smallsize,changetemp,textedit,finishedit,review,review1,changeflash,fen_mian,addmu,
	changepic, changepic1, beautypic, beautypic1;

	ImageView style_fenmian, add_flash, beauty, share_webpage_review, tihuan_review,
	content_beauty, charu, shanchu, xuanzhuan, bigsize_iv, smallsize_iv,
	add_bold, share_webpage_review2;

	ImageView cover_view;

	TextView style_fenmian_text, add_flash_text, beauty_text,
	share_webpage_review_text, tihuan_text, content_beauty_text,
	charu_text, shanchu_text, xuanzhuan_text, bigsize_text,
	smallsize_text, add_bold_text,
	share_webpage_review_text2;

	LayoutInflater inflater;
	ArrayList<File> filelist = new ArrayList<File>();
	ArrayList<View> views; 
	LinearLayout linear2, linear3, linear4;
	FrameLayout linear1; 
	int currposotion = 0;
	View view1;
	View view3;
	LinearLayout contentLayout, frontLayout; 
	int position;
	/**
	 * contentTop is read once, when the instance is created. Later changes in MainActivity are not
	 * seen here.
	 */
	int contentTop = MainActivity.contentTop;
	String bgMusic = "";
	long currentTime = 0;
	File cacheFile,rotate;
	/**
	 * 10 marks the default cover. On page 0 the logo and music button are shown only while
	 * coverIndex is still 10.
	 */
	int coverIndex = 10; 
	WebpageDraft.DraftItem draftItem = null;
	boolean isDraft=false;
	String title = "";
	RelativeLayout coverSelect;
	private ImageView tuduo_logo;
	private String coverTitleString;
	JSONArray jsonArray;
	private DefaultCoverView defaultCoverView;
	private DefaultCoverHorizontalView defaultCoverHorizontalView;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	GobackView btn_share_back;
	ImageButton new_addmusic;
	int currentpos = -1;
	DisplayImageOptions options;
	String syear, smonth, sdate, statusvalue; 
	ProgressDialog progress;
	private String[] text;
	int topHeight;
	int lineHeight;
	private File mGalleryFolder;
	private String activityId = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webpagetempedit);
		// Publishes this instance through a static field so WebpageShare can reach the editor. The
		// field keeps pointing here until something else replaces it.
		WebpageShare.templateEdit = WebpageTemplateEditActivity.this;
		// RGB_565 uses 2 bytes per pixel instead of 4. This matters because up to 30 full-screen
		// pictures can be held by the pager at once.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading()  
		.cacheOnDisc()  
		.imageScaleType(ImageScaleType.EXACTLY)  
		.bitmapConfig(Bitmap.Config.RGB_565)  
		.displayer(new FadeInBitmapDisplayer(300))  
		.build(); 

		btn_share_back = (GobackView) findViewById(R.id.btn_share_back);
		btn_share_back.setOnClickListener(click);

		new_addmusic = (ImageButton) findViewById(R.id.new_addmusic);	
		new_addmusic.setOnClickListener(click);  

		style_fenmian_rl = (RelativeLayout) findViewById(R.id.style_fenmian_rl);
		add_flash_rl = (RelativeLayout) findViewById(R.id.add_flash_rl);
		beauty_rl = (RelativeLayout) findViewById(R.id.beauty_rl);
		share_webpage_review_rl = (RelativeLayout) findViewById(R.id.share_webpage_review_rl);
		tihuan_rl = (RelativeLayout) findViewById(R.id.tihuan_rl);
		content_beauty_rl = (RelativeLayout) findViewById(R.id.content_beauty_rl);
		charu_rl = (RelativeLayout) findViewById(R.id.charu_rl);
		shanchu_rl = (RelativeLayout) findViewById(R.id.shanchu_rl);
		xuanzhuan_rl = (RelativeLayout) findViewById(R.id.xuanzhuan_rl);
		share_webpage_review_rl2 = (RelativeLayout) findViewById(R.id.share_webpage_review_rl2);

		style_fenmian = (ImageView) findViewById(R.id.style_fenmian);
		add_flash = (ImageView) findViewById(R.id.add_flash);
		beauty = (ImageView) findViewById(R.id.beauty);
		share_webpage_review = (ImageView) findViewById(R.id.share_webpage_review);
		tihuan_review = (ImageView) findViewById(R.id.tihuan_review);
		content_beauty = (ImageView) findViewById(R.id.content_beauty);
		charu = (ImageView) findViewById(R.id.charu);
		shanchu = (ImageView) findViewById(R.id.shanchu);
		xuanzhuan = (ImageView) findViewById(R.id.xuanzhuan);
		share_webpage_review2 = (ImageView) findViewById(R.id.share_webpage_review2);

		style_fenmian_text = (TextView) findViewById(R.id.style_fenmian_text);
		add_flash_text = (TextView) findViewById(R.id.add_flash_text);
		beauty_text = (TextView) findViewById(R.id.beauty_text);
		share_webpage_review_text = (TextView) findViewById(R.id.share_webpage_review_text);
		tihuan_text = (TextView) findViewById(R.id.tihuan_text);
		content_beauty_text = (TextView) findViewById(R.id.content_beauty_text);
		charu_text = (TextView) findViewById(R.id.charu_text);
		shanchu_text = (TextView) findViewById(R.id.shanchu_text);
		xuanzhuan_text = (TextView) findViewById(R.id.xuanzhuan_text);
		share_webpage_review_text2 = (TextView) findViewById(R.id.share_webpage_review_text2);

		style_fenmian_rl.setOnClickListener(click);
		add_flash_rl.setOnClickListener(click);
		beauty_rl.setOnClickListener(click);
		share_webpage_review_rl.setOnClickListener(click);
		tihuan_rl.setOnClickListener(click);
		content_beauty_rl.setOnClickListener(click);
		charu_rl.setOnClickListener(click);
		shanchu_rl.setOnClickListener(click);
		xuanzhuan_rl.setOnClickListener(click);
		share_webpage_review_rl2.setOnClickListener(click);

		style_fenmian_rl.setOnTouchListener(tounch);
		add_flash_rl.setOnTouchListener(tounch);
		beauty_rl.setOnTouchListener(tounch);
		share_webpage_review_rl.setOnTouchListener(tounch);
		tihuan_rl.setOnTouchListener(tounch);
		content_beauty_rl.setOnTouchListener(tounch);
		charu_rl.setOnTouchListener(tounch);
		shanchu_rl.setOnTouchListener(tounch);
		xuanzhuan_rl.setOnTouchListener(tounch);
		share_webpage_review_rl2.setOnTouchListener(tounch);

		add_bold_rl = (RelativeLayout) findViewById(R.id.add_bold_rl);
		bigsize_rl = (RelativeLayout) findViewById(R.id.bigsize_rl);
		smallsize_rl = (RelativeLayout) findViewById(R.id.smallsize_rl);

		add_bold = (ImageView) findViewById(R.id.add_bold);
		bigsize_iv = (ImageView) findViewById(R.id.bigsize_iv);
		smallsize_iv = (ImageView) findViewById(R.id.smallsize_iv);

		add_bold_text = (TextView) findViewById(R.id.add_bold_text);
		bigsize_text = (TextView) findViewById(R.id.bigsize_text);
		smallsize_text = (TextView) findViewById(R.id.smallsize_text);

		add_bold_rl.setOnClickListener(click);
		bigsize_rl.setOnClickListener(click);
		smallsize_rl.setOnClickListener(click);

		add_bold_rl.setOnTouchListener(tounch);
		bigsize_rl.setOnTouchListener(tounch);
		smallsize_rl.setOnTouchListener(tounch);

		// Date as "yyyy-MM-dd", stored in a static field shared with other classes.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		currentDate = sDateFormat.format(System.currentTimeMillis()); 

		progress = new ProgressDialog(this);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage(getResources().getString(R.string.save_setting_waiting));
		myhandle = new Myhandle();
		SharedPreferences preferences = getSharedPreferences("ezshare_sdk_setting_login",Context.MODE_PRIVATE);
		// Defaults to "2" when no login status has been saved.
		statusvalue = preferences.getString("status_data", "2");
		diswidth = getWindowManager().getDefaultDisplay().getWidth();
		disheight = getWindowManager().getDefaultDisplay().getHeight()
				- contentTop;
		filelist = new ArrayList<File>();
		new ArrayList<File>();
		// Two entry paths. A draft restores cover, music and pictures from the serialized
		// DraftItem, and a fresh share takes the path list from "share_list".
		if(getIntent()!=null){
			activityId = getIntent().getStringExtra("aid");
			isDraft = getIntent().getBooleanExtra("isdraft", false);
			if(isDraft){
				draftItem = (WebpageDraft.DraftItem) getIntent().getSerializableExtra("draft_item");
				// draftItem.position is a string. Integer.valueOf throws NumberFormatException if
				// it is not numeric.
				position = Integer.valueOf(draftItem.position);
				bgMusic = draftItem.bgmusic;
				draftItem = (WebpageDraft.DraftItem) getIntent().getSerializableExtra("draft_item");
				filelist.add(new File(draftItem.coverPath));
				String contentString = draftItem.content;
				
				try {
					JSONArray contentJsonArray = new JSONArray(contentString);
					if(contentJsonArray != null && contentJsonArray.length() >0){
						// Starts at 1 because entry 0 of the content array is the cover, which was
						// already added from coverPath. Keeping this order puts filelist index i
						// on pager page i.
						for (int i = 1; i < contentJsonArray.length(); i++) {
							JSONObject arrayJSon = (JSONObject) contentJsonArray.getJSONObject(i);
							String contentPath = arrayJSon.getString("path");
							filelist.add(new File(contentPath));
						}
					}

				} catch (JSONException e3) {
					e3.printStackTrace();
				}

			}else{
				ArrayList<String> filepathlist = (ArrayList<String>) getIntent().getSerializableExtra("share_list");
				for (int i = 0; i < filepathlist.size(); i++) {
					filelist.add(new File(filepathlist.get(i)));
				}
				// Layout flag. 1 selects the full-screen cover with logo and music button; any
				// other value selects the horizontal cover.
				position = getIntent().getIntExtra("position", 1);
			}
		}
		// Both the cache and the rotate directories are named after the same timestamp, so the
		// files of one editing session can be found together.
		currentTime = System.currentTimeMillis();
		cacheFile = new File(StorageUtils.getWebpageCacheDirectory(WebpageTemplateEditActivity.this),currentTime+"");
		cacheFile.mkdirs();
		rotate = new File(StorageUtils.getRotateDirectory(WebpageTemplateEditActivity.this), currentTime+ "");
		rotate.mkdirs();
		viewpage = (ViewPager) findViewById(R.id.viewpage);
		Calendar c = Calendar.getInstance();
		syear = c.get(Calendar.YEAR) + "";
		// Calendar.MONTH is zero-based, hence +1. Month and day are zero-padded to two digits, for
		// example March 5 gives "03" and "05".
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		smonth = month < 10 ? "0" + month : month + "";
		sdate = day < 10 ? "0" + day : day + "";
		inflater = getLayoutInflater();
		view1 = inflater.inflate(R.layout.show1, null);
		view3 = inflater.inflate(R.layout.showadd, null);

		topHeight = ((FrameLayout)findViewById(R.id.linear1)).getLayoutParams().height;
		lineHeight = findViewById(R.id.line).getLayoutParams().height;
		displaywidth = diswidth;
		// Height left for a page: the screen height minus contentTop, the top bar and the divider
		// line. For example, 1280 - 50 - 96 - 2 gives 1132.
		displayheight = disheight - topHeight - lineHeight;

		contentLayout = (LinearLayout) view1.findViewById(R.id.viewshow);
		frontLayout = (LinearLayout) view1.findViewById(R.id.frontshow);
		   if(position == 1){
				cover_view = new ImageView(WebpageTemplateEditActivity.this);
				cover_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
				contentLayout.addView(cover_view);
				// The cover always comes from filelist.get(0), so filelist must not be empty at
				// this point.
				imageLoader.displayImage("file://"+String.valueOf(filelist.get(0)), cover_view, options, simp);
				defaultCoverView = new DefaultCoverView(WebpageTemplateEditActivity.this, this);
				frontLayout.addView(defaultCoverView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));				
			}else{
				defaultCoverHorizontalView = new DefaultCoverHorizontalView(WebpageTemplateEditActivity.this, this, filelist.get(0).getAbsolutePath());
				frontLayout.setGravity(Gravity.CENTER);
				// Fixed aspect of 1.575:1 for the horizontal cover. For example, a width of 630
				// gives a height of 400.
				frontLayout.addView(defaultCoverHorizontalView, new LinearLayout.LayoutParams(MainActivity.displayWidth,(int)(MainActivity.displayWidth/1.575)));
			}
			views = new ArrayList<View>();
			views.add(view1);
		tuduo_logo = (ImageView) findViewById(R.id.tuduo_logo);
		if (position == 1) {
			tuduo_logo.setVisibility(View.VISIBLE);
			new_addmusic.setVisibility(View.VISIBLE);
		} else {
			tuduo_logo.setVisibility(View.GONE);
			new_addmusic.setVisibility(View.GONE);
		}
		linear1 = (FrameLayout) findViewById(R.id.linear1);
		if(isDraft){
			try {
				jsonArray = new JSONArray(draftItem.content);
				coverTitleString = draftItem.title;
				setTitleString();
			} catch (JSONException e3) {
				e3.printStackTrace();
			}

		}
		linear2 = (LinearLayout) findViewById(R.id.linear2);
		linear3 = (LinearLayout) findViewById(R.id.linear3);
		linear4 = (LinearLayout) findViewById(R.id.linear4);   
		review1 = (ImageButton) findViewById(R.id.review1);
		review1.setOnClickListener(click);
		initCover();
		changepic1 = (ImageButton) findViewById(R.id.changepic1);
		changepic1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { 
				Intent intent = new Intent(WebpageTemplateEditActivity.this,MeituFolderSelectActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString(Constant.ACTIVITY_INTENT_KEY, Constant.WEBPAGE_ACTIVITY);
				bundle.putInt("intentFlag", 0);
				intent.putExtras(bundle);
				startActivityForResult(intent, Constant.SHARE_REPLACE_CODE);
			}
		});
		beautypic1 = (ImageButton) findViewById(R.id.beautypic1);
		beautypic1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { 
				imgEdit(filelist.get(currposotion));
			}
		});
		addpic = (ImageButton) findViewById(R.id.addpic);
		addpic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 30 is the picture limit, cover included. It matches the check that decides
				// whether the "add" page exists.
				if(filelist.size() == 30){
					EZApplication.ezToast.setText(R.string.webpage_edit_insert_max);
					EZApplication.ezToast.show();
				}else{
					Intent intent = new Intent(WebpageTemplateEditActivity.this,MeituFolderSelectActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString(Constant.ACTIVITY_INTENT_KEY, Constant.WEBPAGE_ACTIVITY);
					bundle.putInt("intentFlag", 0);
					intent.putExtras(bundle);
					startActivityForResult(intent, 202);
				}
			}
		});
		deletepic = (ImageButton) findViewById(R.id.deletepic);
		deletepic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { 
				new AlertDialog.Builder(
						WebpageTemplateEditActivity.this)
				.setTitle(
						R.string.folder_delete)
						.setMessage(
								R.string.vmook_edit_delete_hint)
								.setPositiveButton(
										R.string.feather_confirm,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Saved before removal so the pager can reopen at
												// the same index, which now shows the page that
												// followed.
												int selectposition = currposotion;
										 
												// views and filelist are removed at the same index
												// so that page i keeps matching picture i.
												views.remove(currposotion); 
												filelist.remove(currposotion);

												// below the limit again, so show the "add" page once more
												if(filelist.size()==29){
													views.add(view3);
												}
												// A new adapter is built instead of notifying the
												// old one. The pager caches its item positions, and
												// a plain notify would keep the removed page.
												viewpage.removeAllViews();

												adapter = new MyViewPagerAdapter(views);
												adapter.notifyDataSetChanged();
												viewpage.setAdapter(adapter);
												viewpage.setCurrentItem(selectposition);
												// Keeps every remaining page alive offscreen, so
												// destroyItem is not used to drop pages while
												// editing.
												viewpage.setOffscreenPageLimit(views.size()-1);
											}
										})
								.setNegativeButton(
										R.string.cancel,
										null).create().show();
			}
		});


		if (filelist.size() > 1) {
			// Index 0 is the cover, already placed in view1. Only pictures 1 and up get their own
			// pages.
			for (int i = 1; i < filelist.size(); i++) {
				try {
					addview2(filelist.get(i), i);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// The "add" page is appended only below the limit, so page == filelist.size() identifies
		// it.
		if (filelist.size() < 30) {
			views.add(view3); 
		}
		addmu = (ImageButton) findViewById(R.id.addmu);
		addmu.setOnClickListener(click); 

		adapter = new MyViewPagerAdapter(views);
		viewpage.setAdapter(adapter);
		viewpage.setCurrentItem(0);
		// The limit of filelist.size()+1 covers every page including the "add" page, so pages are
		// never torn down by the pager. Bitmap memory is instead managed by hand in
		// onPageSelected.
		viewpage.setOffscreenPageLimit(filelist.size()+1);
		viewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) { 
				// Hides the keyboard left open by text editing on the previous page.
				if(getCurrentFocus()!=null){
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}
				if (position == 1) {
					if (page == 0 && coverIndex == 10) {
						tuduo_logo.setVisibility(View.VISIBLE);
						new_addmusic.setVisibility(View.VISIBLE);
					}  else {
						tuduo_logo.setVisibility(View.GONE);
						new_addmusic.setVisibility(View.GONE);
					}
				}

				if (page == 0) {
					linear1.setVisibility(View.VISIBLE);
					linear2.setVisibility(View.VISIBLE);
					linear3.setVisibility(View.GONE);
					linear4.setVisibility(View.GONE);
					add_bold.setSelected(false);
					add_bold.setImageResource(R.drawable.add_bold);
					add_bold_text.setTextColor(Color
							.parseColor("#666666"));
					coverSelect.setVisibility(View.GONE);
				} else if (page == filelist.size()) {
					linear1.setVisibility(View.GONE);
					linear2.setVisibility(View.GONE);
					linear3.setVisibility(View.GONE);
					linear4.setVisibility(View.GONE);
					add_bold.setSelected(false);
					add_bold.setImageResource(R.drawable.add_bold);
					add_bold_text.setTextColor(Color
							.parseColor("#666666"));
					new_addmusic.setVisibility(View.GONE);
					coverSelect.setVisibility(View.GONE);

				} else {
					linear1.setVisibility(View.VISIBLE);
					linear2.setVisibility(View.GONE);
					linear3.setVisibility(View.VISIBLE);
					linear4.setVisibility(View.GONE);
					add_bold.setSelected(false);
					add_bold.setImageResource(R.drawable.add_bold);
					add_bold_text.setTextColor(Color
							.parseColor("#666666"));
					new_addmusic.setVisibility(View.GONE);
					coverSelect.setVisibility(View.GONE);
					// Copies the styled text from the editor view into the display field, so a
					// page always opens in display mode.
					EditText descri = (EditText) views.get(page).findViewById(R.id.drawEdit);
					DrawEditView useredit = (DrawEditView) views.get(page).findViewById(R.id.useredit);
					useredit.setVisibility(View.GONE);
					descri.setVisibility(View.VISIBLE);
					if(useredit.getText().toString() == null && useredit.getText().toString().equals("")){
						descri.setText("");
					}else{
						descri.setText(useredit.getText());
					}
					hideSoftInput(WebpageTemplateEditActivity.this, descri);
				}
				currentpos = page;
				// free the bitmaps of the pages two steps away from the current one
				if(currentpos+1<filelist.size()-1){
					ImageView imageview3 = getMyImageView(currentpos+2);
					imageLoader.cancelDisplayTask(imageview3);
					if(imageview3.getDrawable()!=null && ((BitmapDrawable)imageview3.getDrawable()).getBitmap()!=null && !((BitmapDrawable)imageview3.getDrawable()).getBitmap().isRecycled()){
						((BitmapDrawable)imageview3.getDrawable()).getBitmap().recycle();
						imageview3.setImageBitmap(null);
					}
				}
				// The condition currentpos-1 > 1 stops this before page 1, so the cover page is
				// never freed this way.
				if(currentpos-1>1){
					ImageView imageview3 = getMyImageView(currentpos-2);
					imageLoader.cancelDisplayTask(imageview3);
					if(imageview3.getDrawable()!=null && ((BitmapDrawable)imageview3.getDrawable()).getBitmap()!=null && !((BitmapDrawable)imageview3.getDrawable()).getBitmap().isRecycled()){
						((BitmapDrawable)imageview3.getDrawable()).getBitmap().recycle();
						imageview3.setImageBitmap(null);
					}
				}
				// Reloads the current page's picture if it was freed earlier. The cover (page 0)
				// and the "add" page are skipped.
				if(currentpos!=0 &&currentpos<filelist.size()){
					ImageView imageview1 = getMyImageView(currentpos);
					if(imageview1.getDrawable()==null || ((BitmapDrawable)imageview1.getDrawable()).getBitmap()==null || ((BitmapDrawable)imageview1.getDrawable()).getBitmap().isRecycled()){
						System.out.println("imageloder get pos pic");
						imageLoader.displayImage("file://"+String.valueOf(filelist.get(currentpos)), imageview1, options, simp);
					}
				}
			
			}

			@Override
			public void onPageScrolled(int page, float offset, int offsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Scroll state 0 is idle. Message 4 is sent only after the pager settles on a
				// content page.
				if(state==0 && currentpos>0 &&currentpos<filelist.size()){
					myhandle.sendEmptyMessage(4);
				}
			}
		});

		changetemp = (ImageButton) findViewById(R.id.changetemp);
		changetemp.setOnClickListener(click);

		review = (ImageButton) findViewById(R.id.review);
		review.setOnClickListener(click);

		fen_mian = (ImageButton) findViewById(R.id.fen_mian);
		fen_mian.setOnClickListener(click); 

		changepic = (ImageButton) findViewById(R.id.changepic); 
		changepic.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View v) { 
				Intent intent = new Intent(WebpageTemplateEditActivity.this,MeituFolderSelectActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString(Constant.ACTIVITY_INTENT_KEY, Constant.WEBPAGE_ACTIVITY);
				bundle.putInt("intentFlag", 0);
				intent.putExtras(bundle);
				startActivityForResult(intent, Constant.SHARE_REPLACE_CODE);


			}
		});
		beautypic = (ImageButton) findViewById(R.id.beautypic);
		beautypic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { 
				// Always edits the cover picture (index 0). beautypic1 edits the current page
				// instead.
				imgEdit(filelist.get(0));
			}
		});
		add_pic = (ImageView) view3.findViewById(R.id.add_pic);
		add_pic.setOnClickListener(click);
		textedit = (ImageButton) findViewById(R.id.textedit);
		textedit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text tools are available only on content pages, not on the cover or the
				// "add" page.
				if(currentpos!=0 && currentpos!=filelist.size()){
					EditText descri = (EditText) views.get(currentpos).findViewById(R.id.drawEdit);
					DrawEditView useredit = (DrawEditView) views.get(currentpos).findViewById(R.id.useredit);
					linear3.setVisibility(View.GONE);
					linear4.setVisibility(View.VISIBLE);
					useredit.setVisibility(View.VISIBLE);
					descri.setVisibility(View.GONE);
					if(useredit.getText().toString() == null && useredit.getText().toString().equals("")){
						useredit.setText("");
					}else{
						CharSequence text = useredit.getText();
						if (text instanceof Spannable) {
							Spannable spanText = (Spannable)text;
							// Places the cursor at the end of the existing text so typing appends
							// to it.
							Selection.setSelection(spanText, text.length());
						}
					}
				}
			}
		});
		finishedit = (ImageButton) findViewById(R.id.finishedit);
		finishedit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText descri = (EditText) views.get(currentpos).findViewById(R.id.drawEdit);
				DrawEditView useredit = (DrawEditView) views.get(currentpos).findViewById(R.id.useredit);
				linear3.setVisibility(View.VISIBLE);
				linear4.setVisibility(View.GONE);
				useredit.setVisibility(View.GONE);
				descri.setVisibility(View.VISIBLE);
				if(useredit.getText().toString() == null && useredit.getText().toString().equals("")){
					descri.setText("");
				}else{
					descri.setText(useredit.getText());
				}
				hideSoftInput(WebpageTemplateEditActivity.this, descri);
			}
		});
		bigsize = (ImageButton) findViewById(R.id.bigsize);
		bigsize.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DrawEditView useredit = (DrawEditView) views.get(currposotion).findViewById(R.id.useredit);
				useredit.addSelectTextSize();
			}
		});
		smallsize = (ImageButton) findViewById(R.id.smallsize);
		smallsize.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DrawEditView useredit = (DrawEditView) views.get(currposotion).findViewById(R.id.useredit);
				useredit.defSelectTextSize();
			}
		});
		// Makes sure the folder used for edited images exists before any edit is started.
		mGalleryFolder = AppUtil.getEditFolder();
		if (!mGalleryFolder.exists()) {
			mGalleryFolder.mkdirs();
		}
		new ApiKeyReader().execute();

		changeflash = (ImageButton) findViewById(R.id.changeflash);
		changeflash.setOnClickListener(click); 


	}
	
	/**
	 * Reads the image-editor API key off the main thread. setApiKey runs on the UI thread in
	 * onPostExecute.
	 */
	class ApiKeyReader extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) { 
			return SDKUtils.getApiKey(getBaseContext());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			setApiKey(result);
		}

	}
	
}
