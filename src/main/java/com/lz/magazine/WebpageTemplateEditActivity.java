/*
 * Runs an editor for a paged picture magazine: page 0 is a cover, each later page shows one
 * picture with a description, and a last page adds pictures, up to 30 files including the cover.
 * filelist holds the files and views holds the pager pages, index-aligned, plus the add page while
 * under 30 files. A position of 1 selects vertical layouts, other values horizontal ones. Myhandle
 * messages 3 and 4 load nearby bitmaps and free distant ones. back() may save a draft through
 * getdata; preview runs CompleteContent, which writes cover, pages, music and HTML to a cache
 * folder and opens WebpagePreview.
 */
package com.lz.magazine;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bravilin.ui.activity.magazine.classic.AddMusicDialog;
import com.bravilin.BaseActivity;
import com.bravilin.ui.activity.magazine.WebpagePreview;
import com.bravilin.ui.activity.magazine.classic.WebpageUtil;
import com.bravilin.util.MainUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravilin.R;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import com.lz.EZApplication;
import com.lz.beauty.Constant;
import com.lz.beauty.MeituFolderSelectActivity;
import com.lz.magazine.effect.AnimationSelectedActive;
import com.lz.magazine.opengl.TemplateGalleryActivity;
import com.lz.pintu.PosterModel;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import android.view.WindowManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import com.aviary.android.feather.common.utils.SDKUtils;
import com.lz.imageview.AppUtil;
import com.bravilin.util.StorageUtils;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import org.json.JSONException;
import android.view.KeyEvent;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import com.aviary.android.feather.sdk.FeatherActivity;
import com.aviary.android.feather.common.utils.StringUtils;
import com.lz.social.Constants;
import com.bravilin.util.FileUtils;
import java.text.DecimalFormat;
import android.os.Handler;
import android.os.Message;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import com.lz.ezshare.DefaultExceptionHandler;
import com.lz.util.DialogUtils;

/**
 * Two fields track the visible page. currposotion is set by the adapter's setPrimaryItem and
 * drives the replace, beauty, insert, delete, bold and text-size actions. currentpos is set in
 * onPageSelected and drives rotation, the description toggles and bitmap loading. Both end up
 * equal to the selected index, but they change at different moments during a swipe.
 */
public class WebpageTemplateEditActivity extends BaseActivity {
	/**
	 * Serves a list of views that are already inflated. Nothing is created here; pages are only
	 * attached to and detached from the pager, so each page keeps its EditText and image state
	 * while it is off screen.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {  
        private List<View> mListViews;  
       
       
        /**
         * Keeps the list it is given, so the pager reads the activity's views list. After a
         * structural change the activity builds a new adapter and sets it on the pager again.
         */
        public MyViewPagerAdapter(List<View> mListViews) {   
            this.mListViews = mListViews;   
        }  
       
        /**
         * Only detaches the page. The View stays in the list, and instantiateItem attaches it
         * again when the pager needs it.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {    
           
            container.removeView((View) object);   
            
        }  
       
       
        /**
         * Attaches the prebuilt page for this index and returns the View itself as the page key,
         * which is why isViewFromObject compares identity. The page must have no parent here, so
         * destroyItem has to have removed it first.
         */
        public Object instantiateItem(ViewGroup container, int position) {    
           
            ((ViewPager) container).addView(mListViews.get(position));  
            return mListViews.get(position);  
        }  
       
        /**
         * Records the page the pager treats as primary into currposotion. In the support
         * PagerAdapter the ViewGroup form of this callback forwards to this View form, so the call
         * happens each time the pager repopulates.
         */
        public void setPrimaryItem(View container, int position, Object object) {   
        	setPosition(position);
            
        }
       
        @Override  
        public int getCount() {            
            return mListViews.size();   
        } 
        
        @Override   
        public boolean isViewFromObject(View arg0, Object arg1) {     
           
            
            // Identity check: the key that instantiateItem returned is the page view itself.
            return arg0==arg1;  
            
        }  
       
       }  
	/**
	 * Same value as the dialog id that imgEdit passes to showDialog when external storage is not
	 * mounted.
	 */
	private static final int EXTERNAL_STORAGE_UNAVAILABLE = 1;
	private static final String FOLDER_NAME = "aviary";
	private static final String API_SECRET = "YOUR_API_SECRET";
	/**
	 * Public static frame size. The vertical cover templates in puzzleView place their rectangles
	 * in this same 1080 by 1920 space; for example, one picture slot covers (0, 0, 1080, 1920).
	 */
	public static int BITMAPWIDTH = 1080;
	public static int BITMAPHEIGHT = 1920;
	/**
	 * Output folder from AppUtil.getEditFolder, created in onCreate if it is absent. Rotated
	 * pictures are written here as <millis>.jpg and photo-editor output as mt_<millis>.jpg.
	 * getNextFileName returns null if the folder has gone.
	 */
	private File mGalleryFolder;

	/**
	 * Size handed to the cover template constructors. displaywidth is the screen width.
	 * displayheight is the screen height minus contentTop, the top bar height and the divider
	 * height. Both are computed once in onCreate.
	 */
	public static int displaywidth;
	public static int displayheight;

	/**
	 * Static, so code without an activity reference can post to it. Each onCreate replaces it with
	 * a handler for the newest instance.
	 */
	public static Myhandle myhandle;
	/**
	 * Same value as the request code used to start TemplateGalleryActivity; onActivityResult tests
	 * the literal 2.
	 */
	private static final int CHANGE_TEMPLATE = 2;
	/**
	 * Filled by CompleteContent. Entry 0 is the cover.png path and entry i is the i.jpg written
	 * for content page i, all inside cacheFile. bodyContent lines up with it: the title first,
	 * then the HTML of each page.
	 */
	private String[] imagePath;

	/**
	 * The draft being edited. It is read from the intent when isdraft is true. getdata compares
	 * against it to skip saving an unchanged draft, and replaces it with a fresh item when
	 * something changed.
	 */
	WebpageDraft.DraftItem draftItem = null;
	/**
	 * Per-session folder named by the onCreate timestamp under the rotate directory; onDestroy
	 * passes its parent to AppUtil.deleteFolderExpPanrent.
	 */
	File rotate;
	boolean isDraft = false;

	/**
	 * Number of picture slots in the current cover template, from 1 to 4; it is also the length of
	 * sourceRect.
	 */
	private int imageSize;
	/**
	 * Filled asynchronously by ApiKeyReader; imgEdit mixes it into the editing session id.
	 */
	private String mApiKey;
	

	/**
	 * Row inside the cover picker panel that shows the thumbnails of one category;
	 * showHorizontalCover empties and refills it.
	 */
	LinearLayout coverTemplate;
	
	/**
	 * view1 is the cover page and view3 the add page, shown last while fewer than 30 pictures
	 * exist. view2 holds whichever content page was inflated most recently.
	 */
	View view1, view2, view3;
	ViewPager viewpage;  //对应的viewPager 

	MyViewPagerAdapter adapter;  //viewpager适配器
	/**
	 * Pager pages in display order. Index 0 is view1, indices 1 to filelist.size()-1 are content
	 * pages for the matching files, and view3 may follow them.
	 */
	ArrayList<View> views;
	

	

	
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * -1 until the first onPageSelected. The value 0 means the cover and filelist.size() means the
	 * add page; the text and handler code treat both specially.
	 */
	int currentpos = -1;// 显示点击的哪个模板

	/**
	 * Screen width, and screen height minus contentTop, both set in onCreate; displaywidth and
	 * displayheight are derived from them.
	 */
	public static int diswidth = 0;

	public static int disheight = 0;
	
	
	private FrontView absoluteLayout1;
	
	private FirstView absoluteLayout;
	
	/**
	 * Container inside the cover page that holds the background. It holds cover_view for the
	 * vertical default cover, or the template view once a template is picked.
	 */
	LinearLayout contentLayout;
	
	/**
	 * Created in onCreate only when position is 1. It carries the vertical default cover's title
	 * edit and nickname string, and it lies over cover_view in frontLayout.
	 */
	private DefaultCoverView defaultCoverView;
	
	/**
	 * Created in onCreate only for horizontal layouts; refreshCover rebuilds it when the cover
	 * picture changes.
	 */
	private DefaultCoverHorizontalView defaultCoverHorizontalView;
	
	/**
	 * Horizontal template cover, rebuilt by puzzleView on every template choice; puzzleview is the
	 * vertical counterpart.
	 */
	private HorizontalDefinitionCover horizontalDefinitionCover;
	
	/**
	 * Overlay container in the cover page. The default cover views go here, while template views
	 * go into contentLayout.
	 */
	LinearLayout frontLayout;
	
	/**
	 * Per-template text field arrays, all indexed the same way: 0 title, 1 view-count text, 2
	 * date, 3 nickname. This order matches the title, hits, date and author keys that
	 * CompleteContent writes. editCounts is their length, which is 4 in every template.
	 */
	private int[] gravity;
	private Rect[] sourceRect;
	/**
	 * Position of each text field in template coordinates. editLayoutRect mostly shares a field's
	 * left, top and bottom but reaches further right; in vertical template 11 the nickname box
	 * runs from 554 to 629 while its layout box runs from 554 to 1013.
	 */
	private Rect[] editRect;
	private int[] textColor;
	private Rect[] editLayoutRect;
	private EditText[] editTexts;
	private String[] text;
	private int editCounts;
	/**
	 * Vertical template cover rebuilt by puzzleView; getdata and CompleteContent read its fields
	 * when isDefaultTemplate is false.
	 */
	private PuzzleView puzzleview;
	
	GobackView btn_share_back;

	/** 封面 */

	private String coverTitleString;
	
	/**
	 * Page-turn effect name. CompleteContent uses slide.html for names starting with slide_,
	 * flipbook.html for flipbook, and translation.html for anything else, including this default.
	 */
	String animation = "default";

	
	/**
	 * Set when the add page's picker is opened. Message 3 skips its synchronous decode while this
	 * is true, then clears it.
	 */
	boolean picadd = false;//判断是否使用第一个界面中的图片

	
	/**
	 * Cover text layout built by CompleteContent. It holds one object each for title, author,
	 * avatar, hits and date, each with a left position, a top position, a relative font size and,
	 * except for the avatar, a colour.
	 */
	private JSONObject coverInfoJson;

	/**
	 * Picture files in page order, with the cover picture at index 0. The add and insert handlers
	 * stop at 30 entries.
	 */
	ArrayList<File> filelist = new ArrayList<File>();
	
	/**
	 * Today's date in yyyy-MM-dd form. Every template uses it as the default text of its date
	 * field.
	 */
	public static String currentDate;
	/**
	 * Zero-padded day, month and year strings; a month of 3 becomes "03" and a day of 12 stays
	 * "12".
	 */
	String sdate;
	String smonth;
	String syear;
	
	/**
	 * HTML entry file for the preview, named vmook_<animation>.html and placed inside cacheFile.
	 */
	File webpageFile;

	// 定义选择界面中的四幅图
	Vector<String> posterDemoImage;

	/**
	 * Drawable resource ids stored as decimal strings, one list for each category of one to four
	 * pictures. initHorizontalVector parses each with Integer.parseInt and sets it as a thumbnail
	 * image.
	 */
	Vector<String> fourPicture;
	Vector<String> threePicture;
	Vector<String> twoPicture;
	Vector<String> onePicture;
	/**
	 * Thumbnail views per category. Element i of the k-picture list has the view id "k" followed
	 * by i; for example, 23 is the fourth two-picture thumbnail.
	 */
	Vector<ImageView> fourVector;
	Vector<ImageView> threeVector;
	Vector<ImageView> twoVector;
	Vector<ImageView> oneVector;
	ImageView threePicCover;
	ImageView twoPicCover;
	ImageView onePicCover;
	ImageView fourPicCover;
	ImageView cover_view;
	// 判断哪个封面地址
	String coverLoc = "\'\'";
	/**
	 * View id of the thumbnail whose cover is shown. 10 is the first one-picture thumbnail and
	 * means the default cover. coverClick ignores a click on the id that is already shown.
	 */
	int coverIndex = 10;
	

	/**
	 * SHA-256 of the current time in milliseconds joined with mApiKey. Every imgEdit call
	 * recomputes it and sends it to the editor as the session id.
	 */
	public static String mSessionId;
	
	// 缓存图片
	File cacheFile;
	
	/**
	 * Absolute path of the file the photo editor is told to write, set on each imgEdit call.
	 */
	String mOutputFilePath;
	/**
	 * Selected thumbnail id as two digits, category then index; for example, 41 is the second
	 * four-picture thumbnail. It is 0 until initCover runs.
	 */
	public int currentID=0;
	/**
	 * True while the default cover (id 10) is shown. It decides which cover view getdata,
	 * getTitleString and CompleteContent read.
	 */
	private boolean isDefaultTemplate = true;
	private String activityId=null;

	/**
	 * Layout orientation: 1 picks the vertical views and templates, and any other value picks the
	 * horizontal ones. It comes from the draft or from the position extra, defaulting to 1, and a
	 * positive template gallery result replaces it.
	 */
	int position;

	/**
	 * Primary page index, written by MyViewPagerAdapter.setPrimaryItem through setPosition.
	 */
	int currposotion = 0;
	int ADD_PIC_BACK = 1;
	/**
	 * Copied from EZApplication when this activity is constructed, so later changes to the static
	 * value there are not seen here.
	 */
	int contentTop = EZApplication.contentTop;
	/**
	 * Background music path or URL, empty for none. CompleteContent copies a local file into
	 * cacheFile and keeps http values as they are.
	 */
	String bgMusic = "";
	/**
	 * onCreate timestamp that names both cacheFile and rotate.
	 */
	long currentTime = 0L;
	/**
	 * Written into every saved draft as a string; nothing in this class changes it from 0.
	 */
	int index = 0;
	String title = "";
	String auther = "";
	/**
	 * Time of the last accepted preview tap; taps less than 10000 ms after it are ignored.
	 */
	private long start = 0L;

	ProgressDialog progress;
	AddMusicDialog mdialog;
	LayoutInflater inflater;
	/**
	 * Draft content parsed in onCreate. Element i holds the path and description of page i, and
	 * addview2 reads the description by page index.
	 */
	JSONArray jsonArray;
	EditText[] et;
	/**
	 * Declared heights of the top bar and divider, read from layout params in onCreate. They must
	 * be fixed sizes, since MATCH_PARENT or WRAP_CONTENT would read as -1 or -2.
	 */
	int lineHeight;
	int topHeight;
	/**
	 * Read from the ezshare_sdk_setting_login preferences, with "2" as the default.
	 */
	String statusvalue;
	private Rect avatorRect;
	
	int[] color;

	/**
	 * 与布局文件对应的控件
	 */
	private ImageView tuduo_logo;
	/**
	 * Toolbars switched by onPageSelected. linear1 is the top bar, linear2 holds the cover tools,
	 * linear3 the content page tools, and linear4 the text-editing tools that replace linear3
	 * while a description is edited.
	 */
	FrameLayout linear1;
	LinearLayout linear2;
	LinearLayout linear3;
	LinearLayout linear4;

	ImageButton addmu; // 增加音乐
	ImageButton new_addmusic;
	ImageButton review;// 预览
	ImageButton changetemp; // 切换模板/保存封面
	ImageButton textedit; // 修改文字/切换封面
	ImageButton deletepic; // 修改图片/无封面
	ImageButton addpic;
	ImageView add_pic;
	ImageButton bigsize; // 增加字体
	ImageButton smallsize; // 减小字体
	ImageButton review1;
	ImageButton changepic;
	ImageButton changepic1;
	ImageButton beautypic;
	ImageButton beautypic1;

	ImageButton changeflash;
	ImageButton finishedit;
	
	

	ImageButton fen_mian;// 分面字体设置按钮

	/**
	 * 添加到主界面中的各个控件
	 */
	RelativeLayout style_fenmian_rl;
	/**
	 * Each RelativeLayout, ImageView and TextView triple is one toolbar item. The layout receives
	 * the clicks and touches, and the touch listener swaps the icon and the label colour while the
	 * item is pressed.
	 */
	ImageView style_fenmian;
	TextView style_fenmian_text;

	RelativeLayout share_webpage_review_rl;
	ImageView share_webpage_review;
	TextView share_webpage_review_text;

	RelativeLayout add_flash_rl;
	ImageView add_flash;
	TextView add_flash_text;

	RelativeLayout tihuan_rl;
	ImageView tihuan_review;
	TextView tihuan_text;

	RelativeLayout beauty_rl;
	ImageView beauty;
	TextView beauty_text;
	
	
	
	
	
	RelativeLayout shanchu_rl;
	ImageView shanchu;
	TextView shanchu_text;
	
	RelativeLayout xuanzhuan_rl;
	ImageView xuanzhuan;
	TextView xuanzhuan_text;
	
	RelativeLayout content_beauty_rl;
	ImageView content_beauty;
	TextView content_beauty_text;
	

	RelativeLayout charu_rl;
	ImageView charu;
	TextView charu_text;
	

	
	
	RelativeLayout bigsize_rl;
	ImageView bigsize_iv;
	TextView bigsize_text;
	
	RelativeLayout smallsize_rl;
	ImageView smallsize_iv;
	TextView smallsize_text;
	
	
	RelativeLayout coverSelect;
	
	RelativeLayout add_bold_rl;
	ImageView add_bold;
	TextView add_bold_text;
	
	RelativeLayout share_webpage_review_rl2;
	ImageView share_webpage_review2;
	TextView share_webpage_review_text2;



	/**
	 * HTML of each page in the same order as imagePath: the title first, then the converted
	 * description of each content page.
	 */
	private String bodyContent[];

	/**
	 * Gives toolbar items a pressed look. ACTION_DOWN shows the _click icon with a red #c11924
	 * label, and ACTION_UP restores the normal icon with a grey #666666 label. Other actions
	 * change nothing.
	 */
	View.OnTouchListener tounch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.share_webpage_review_rl:
				if (event.getAction() == event.ACTION_DOWN) {
					share_webpage_review.setImageResource(R.drawable.edit_review_click);
					share_webpage_review_text.setTextColor(Color.parseColor("#c11924"));
				} else if (event.getAction() == event.ACTION_UP) {
					share_webpage_review.setImageResource(R.drawable.edit_review);
					share_webpage_review_text.setTextColor(Color.parseColor("#666666"));
				}
				break;
			case R.id.style_fenmian_rl:
				if (event.getAction() == event.ACTION_DOWN) {
					style_fenmian.setImageResource(R.drawable.style_fenmian_click);
					style_fenmian_text.setTextColor(Color.parseColor("#c11924"));
				} else if (event.getAction() == event.ACTION_UP) {
					style_fenmian.setImageResource(R.drawable.style_fenmian);
					style_fenmian_text.setTextColor(Color.parseColor("#666666"));
				}
				break;
			case R.id.add_flash_rl:
				if (event.getAction() == event.ACTION_DOWN) {
					add_flash.setImageResource(R.drawable.add_flash_click);
					add_flash_text.setTextColor(Color.parseColor("#c11924"));
				} else if (event.getAction() == event.ACTION_UP) {
					add_flash.setImageResource(R.drawable.add_flash);
					add_flash_text.setTextColor(Color.parseColor("#666666"));
				}
				break;
			case R.id.beauty_rl:
				if (event.getAction() == event.ACTION_DOWN) {
					beauty.setImageResource(R.drawable.meitu_beauty_click);
					beauty_text.setTextColor(Color.parseColor("#c11924"));
				} else if (event.getAction() == event.ACTION_UP) {
					beauty.setImageResource(R.drawable.meitu_beauty);
					beauty_text.setTextColor(Color.parseColor("#666666"));
				}
				break;
				
				
				
				
			case R.id.tihuan_rl:
				if (event.getAction() == event.ACTION_DOWN) {
					tihuan_review.setImageResource(R.drawable.tihuan_click);
					tihuan_text.setTextColor(Color.parseColor("#c11924"));
				} else if (event.getAction() == event.ACTION_UP) {
					tihuan_review.setImageResource(R.drawable.tihuan);
					tihuan_text.setTextColor(Color.parseColor("#666666"));
				}
				break;
			
			
			// 添加给文字编辑界面的事件
			
			case R.id.content_beauty_rl:
				if (event.getAction() == event.ACTION_DOWN) {
					content_beauty.setImageResource(R.drawable.meitu_beauty_click);
					content_beauty_text.setTextColor(Color.parseColor("#c11924"));
				} else if (event.getAction() == event.ACTION_UP) {
					content_beauty.setImageResource(R.drawable.meitu_beauty);
					content_beauty_text.setTextColor(Color.parseColor("#666666"));
				}
				break;
			case R.id.charu_rl:
				if (event.getAction() == event.ACTION_DOWN) {
					charu.setImageResource(R.drawable.charu_click);
					charu_text.setTextColor(Color.parseColor("#c11924"));
				} else if (event.getAction() == event.ACTION_UP) {
					charu.setImageResource(R.drawable.charu);
					charu_text.setTextColor(Color.parseColor("#666666"));
				}
				break;
			case R.id.shanchu_rl:
				if (event.getAction() == event.ACTION_DOWN) {
					shanchu.setImageResource(R.drawable.shanchu_click);
					shanchu_text.setTextColor(Color.parseColor("#c11924"));
				} else if (event.getAction() == event.ACTION_UP) {
					shanchu.setImageResource(R.drawable.shanchu);
					shanchu_text.setTextColor(Color.parseColor("#666666"));
				}
				break;
			case R.id.xuanzhuan_rl:
				if (event.getAction() == event.ACTION_DOWN) {
					xuanzhuan.setImageResource(R.drawable.xuanzhuan_click);
					xuanzhuan_text.setTextColor(Color.parseColor("#c11924"));
				} else if (event.getAction() == event.ACTION_UP) {
					xuanzhuan.setImageResource(R.drawable.xuanzhuan);
					xuanzhuan_text.setTextColor(Color.parseColor("#666666"));
				}
				break;
			case R.id.share_webpage_review_rl2:
				if (event.getAction() == event.ACTION_DOWN) {
					share_webpage_review2.setImageResource(R.drawable.edit_review_click);
					share_webpage_review_text2.setTextColor(Color.parseColor("#c11924"));
				} else if (event.getAction() == event.ACTION_UP) {
					share_webpage_review2.setImageResource(R.drawable.edit_review);
					share_webpage_review_text2.setTextColor(Color.parseColor("#666666"));
				}
				break;
			
			case R.id.add_bold_rl:
				if (event.getAction() == event.ACTION_DOWN) {
					add_bold.setImageResource(R.drawable.add_bold_click);
					add_bold_text.setTextColor(Color.parseColor("#c11924"));
				} else if (event.getAction() == event.ACTION_UP) {
					add_bold.setImageResource(R.drawable.add_bold);
					add_bold_text.setTextColor(Color.parseColor("#666666"));
				}
				break;
			case R.id.bigsize_rl:
				if (event.getAction() == event.ACTION_DOWN) {
					bigsize_iv.setImageResource(R.drawable.bigsize_iv_click);
					bigsize_text.setTextColor(Color.parseColor("#c11924"));
				} else if (event.getAction() == event.ACTION_UP) {
					bigsize_iv.setImageResource(R.drawable.bigsize_iv);
					bigsize_text.setTextColor(Color.parseColor("#666666"));
				}
				break;
			case R.id.smallsize_rl:
				if (event.getAction() == event.ACTION_DOWN) {
					smallsize_iv.setImageResource(R.drawable.smallsize_iv_click);
					smallsize_text.setTextColor(Color.parseColor("#c11924"));
				} else if (event.getAction() == event.ACTION_UP) {
					smallsize_iv.setImageResource(R.drawable.smallsize_iv);
					smallsize_text.setTextColor(Color.parseColor("#666666"));
				}
				break;
			}
			// Returning false leaves the event unconsumed, so the same view's click listener still
			// fires after the pressed look has been shown.
			return false;
		}
	};



	DisplayImageOptions options;
	

	/**
	 * Receives the track picked in AddMusicDialog. The path is only stored here; CompleteContent
	 * copies it later.
	 */
	AddMusicDialog.MusicCallBack mCallBack = new AddMusicDialog.MusicCallBack() {
		@Override
		public void callBack(String path) {
			bgMusic = path;
		}
	};
	
	/**
	 * Handles every toolbar button and cover category button by view id, with several ids sharing
	 * a branch. Most branches start another screen, and onActivityResult applies its result to
	 * filelist and views.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_share_back://返回
				back();
				break;
				
				//添加图片
			case R.id.add_pic:
				// Opens the picture picker from the add page; the result, under ADD_PIC_BACK,
				// appends the picture as a new last page. picadd tells message 3 not to decode the
				// current page synchronously in the meantime.
				Intent addintent = new Intent(
						WebpageTemplateEditActivity.this,
						MeituFolderSelectActivity.class);
				Bundle addbundle = new Bundle();
				addbundle
						.putString(Constant.ACTIVITY_INTENT_KEY, Constant.WEBPAGE_ACTIVITY);
				addbundle.putInt("intentFlag", 0);
				addintent.putExtras(addbundle);
				picadd = true;
				startActivityForResult(addintent, ADD_PIC_BACK);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				break;

				//发送
			case R.id.share_webpage_review_rl:
			case R.id.review:
			case R.id.review1:
			case R.id.share_webpage_review_rl2:
				// Ignores taps within 10 seconds of the last accepted one, for example a second
				// tap 4000 ms later, so only one CompleteContent job starts. start moves only when
				// a tap is accepted.
				if (System.currentTimeMillis() - start >= 10000) {
					start = System.currentTimeMillis();
					// Refuses to build a preview while the shown cover has an empty title.
					// Vertical covers check defaultCoverView or puzzleview; other positions check
					// defaultCoverHorizontalView or horizontalDefinitionCover.
					if (position == 1) {
						if (isDefaultTemplate) {
							if (defaultCoverView.getTitleIsNull()) {//请添加封面标题
								EZApplication.ezToast
										.setText("微杂志封面标题不能为空，请添加标题！");
								EZApplication.ezToast.show();
								return;
							}
						} else
							if (puzzleview.getTitleIsNull()) {//请添加封面标题
								EZApplication.ezToast
										.setText("微杂志封面标题不能为空，请添加标题！");
								EZApplication.ezToast.show();
								return;
							}
					} else
						if (isDefaultTemplate) {
							if (defaultCoverHorizontalView.getTitleIsNull()) {//请添加封面标题
								EZApplication.ezToast
										.setText("微杂志封面标题不能为空，请添加标题！");
								EZApplication.ezToast.show();
								return;
							}
						} else if (position == 1) {
							if (puzzleview.getTitleIsNull()) {//请添加封面标题
								EZApplication.ezToast
										.setText("微杂志封面标题不能为空，请添加标题！");
								EZApplication.ezToast.show();
								return;
							}
						} else
							if (horizontalDefinitionCover.getTitleIsNull()) {
								EZApplication.ezToast
										.setText("微杂志封面标题不能为空，请添加标题！");
								EZApplication.ezToast.show();
								return;
							}
					// The dialog cannot be cancelled; CompleteContent dismisses it on the UI
					// thread just before it opens the preview.
					progress.setCancelable(false);
					progress.show();
					new Thread(new CompleteContent()).start();
				} 
				
				break;

			case R.id.new_add_text:
				// Index 0 is the cover and filelist.size() is the add page; neither page has a
				// description editor.
				if (currentpos ==0 || currentpos == filelist.size()) {
					return;
				}
				EditText descri = (EditText) views.get(currentpos).findViewById(
						R.id.drawEdit);

				DrawEditView useredit = (DrawEditView) views.get(currentpos)
						.findViewById(R.id.useredit);

				// A visibility of 0 is View.VISIBLE, so this branch leaves editing. It hides the
				// DrawEditView, copies its styled text into the plain display box, and closes the
				// keyboard.
				if (useredit.getVisibility() == 0) {
					linear3.setVisibility(View.VISIBLE);
					linear4.setVisibility(View.GONE);
					useredit.setVisibility(View.GONE);
					descri.setVisibility(View.VISIBLE);

					if (useredit.getText().toString() == null
							&& useredit.getText().toString().equals("")) {
						descri.setText("");
					} else {
						descri.setText(useredit.getText());
					}
					hideSoftInput(WebpageTemplateEditActivity.this, descri);
				} else {
					// Enters editing: the editor is shown and its cursor is placed at the end of
					// the existing text.
					linear3.setVisibility(View.GONE);
					linear4.setVisibility(View.VISIBLE);
					useredit.setVisibility(View.VISIBLE);
					descri.setVisibility(View.GONE);

					if (useredit.getText().toString() == null
							&& useredit.getText().toString().equals("")) {
						useredit.setText("");
					} else {
						CharSequence text = useredit.getText();
						if (text instanceof Spannable) {
							Spannable spanText = (Spannable) text;
							Selection.setSelection(spanText, text.length());
						}
					}
				}
				break;

				//更换模板
			case R.id.changetemp:
				// The gallery result comes back under request code 2 and may change position.
				Intent intent = new Intent();
				intent.setClass(WebpageTemplateEditActivity.this, TemplateGalleryActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				intent.putExtras(bundle);
				startActivityForResult(intent, 2);

				break;

				//编辑封面
			case R.id.fen_mian:
				// Hands only the cover picture to PosterModel. It is started without requesting a
				// result, so nothing here picks up its output.
				ArrayList<File> files = new ArrayList<File>();
				files.add(filelist.get(0));
				Intent intent2 = new Intent();
				intent2.setClass(WebpageTemplateEditActivity.this, PosterModel.class);
				Bundle bundle2 = new Bundle();
				bundle2.putSerializable("poster_list", files);
				intent2.putExtras(bundle2);
				startActivity(intent2);

				break;

				//添加音乐
			case R.id.addmu:
			case R.id.new_addmusic:
					// Creates a new dialog each time, seeded with the current bgMusic. mdialog is
					// kept so that a music file returned under request code 201 can be passed to
					// it.
					mdialog = new AddMusicDialog(WebpageTemplateEditActivity.this, bgMusic);
					mdialog.setCallBack(mCallBack);
					mdialog.show();
	

				break;

			case R.id.style_fenmian_rl:
				int imgNums;
				// Opens the thumbnail panel at the category of the current cover, which is the
				// first digit of currentID. For example, 41 gives category 4 and the default 10
				// gives category 1.
				String idString = String.valueOf(currentID);
				String startString = idString.substring(0, 1);
				imgNums = Integer.parseInt(startString);
				if (position == 1) {
					showHorizontalCover(imgNums);
				}else {
					showHorizontalCover(imgNums);
				}
				// Saves the current cover title so that coverClick can restore it, through
				// setTitleString, into whichever cover view it shows next.
				getTitleString();
				break;

				//添加翻页效果
			case R.id.add_flash_rl:
				// The chosen effect comes back under Constant.ANIMATION_SELECTED and replaces
				// animation.
				Intent flashintent = new Intent();
				flashintent.setClass(WebpageTemplateEditActivity.this, AnimationSelectedActive.class);
				Bundle flashbundle = new Bundle();
				flashbundle.putString("animation", animation);
				flashintent.putExtras(flashbundle);
				startActivityForResult(flashintent, Constant.ANIMATION_SELECTED);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;

				//美化图片
			case R.id.beauty_rl:
				// Sends the cover picture to the photo editor. The edited file comes back under
				// SHARE_BEAUTY_CODE; because currposotion is 0 on the cover, it replaces filelist
				// entry 0 through refreshCover.
				imgEdit(filelist.get(0));
				break;

				//替换
			case R.id.tihuan_rl:
				// The replacement is applied to the page at currposotion when the picker returns
				// under SHARE_REPLACE_CODE.
				Intent intent3 = new Intent(WebpageTemplateEditActivity.this,
						MeituFolderSelectActivity.class);
				Bundle bundle3 = new Bundle();
				bundle3.putString(Constant.ACTIVITY_INTENT_KEY, Constant.WEBPAGE_ACTIVITY);
				bundle3.putInt("intentFlag", 0);
				intent3.putExtras(bundle3);
				startActivityForResult(intent3,Constant.SHARE_REPLACE_CODE);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);

				break;

				//美化当前图片
			case R.id.content_beauty_rl:
				imgEdit(filelist.get(currposotion));

				break;

				//插入图片
			case R.id.charu_rl:
				// 30 is the file limit including the cover. The add page is gone at that count,
				// and no insert is allowed either.
				if (filelist.size() == 30) {
					EZApplication.ezToast.setText(R.string.webpage_edit_insert_max);
					EZApplication.ezToast.show();
					return;
				}

				Intent intent4 = new Intent(WebpageTemplateEditActivity.this, MeituFolderSelectActivity.class);
				Bundle bundle4 = new Bundle();
				bundle4.putString(Constant.ACTIVITY_INTENT_KEY, Constant.WEBPAGE_ACTIVITY);
				bundle4.putInt("intentFlag", 0);
				intent4.putExtras(bundle4);
				// Request code 202 inserts the picked picture before the current page, shifting
				// that page and every later page one place to the right.
				startActivityForResult(intent4, 202);

				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);

				break;

				//删除
			case R.id.shanchu_rl:
				new AlertDialog.Builder(WebpageTemplateEditActivity.this)
				.setTitle(R.string.folder_delete)
				.setMessage(R.string.vmook_edit_delete_hint)
				.setPositiveButton(R.string.feather_confirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			    // Removes the page and its file at the same index, so views and filelist stay
			    // aligned. Dropping from 30 files to 29 brings back the add page, which is absent
			    // at 30.
			    int selectposition = currposotion;
				views.remove(currposotion);
				filelist.remove(currposotion);
				if (filelist.size() == 29) {
					views.add(view3);
				}
				// The pager is cleared and given a fresh adapter so it rebuilds every page. The
				// same index now shows the page that followed the deleted one, and the offscreen
				// limit keeps all pages attached.
				viewpage.removeAllViews();
				adapter = new MyViewPagerAdapter(views);
				adapter.notifyDataSetChanged();
				viewpage.setAdapter(adapter);
				viewpage.setCurrentItem(selectposition);
				viewpage.setOffscreenPageLimit(views.size()-1);
			}
		}).setNegativeButton(R.string.cancel, null).create().show();

				break;

				//旋转
			case R.id.xuanzhuan_rl:
				// Rotates the current page's picture 90 degrees clockwise, saves the result as a
				// new JPEG in mGalleryFolder, and points filelist at that file, so the draft and
				// the preview use the rotated picture. Any exception or Error, including running
				// out of memory, is swallowed.
				try {
					ImageView imageview1 = getMyImageView(currentpos);

					// A missing or recycled bitmap means the page is not loaded yet, so the
					// rotation is skipped rather than read from the file.
					if (imageview1.getDrawable() != null) {
						if (((BitmapDrawable)imageview1.getDrawable()).getBitmap() == null
								|| ((BitmapDrawable)imageview1.getDrawable()).getBitmap().isRecycled()) {
							return;
						}
						Bitmap bitmap = ((BitmapDrawable)imageview1.getDrawable()).getBitmap();

						Matrix m = new Matrix();
						m.postRotate(90);
						// createBitmap with the rotation matrix returns a new bitmap with width
						// and height swapped, so 800x600 becomes 600x800. The old bitmap is
						// recycled only after the view has been given the new one.
						Bitmap b = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(),
								m, true);
						if (position == 1) {
							imageview1.setImageBitmap(b);
						}else {
							// Horizontal pages are HorizontalVmookImageView instances; each is
							// flagged with setInRotate before the rotated bitmap is set.
							HorizontalVmookImageView realImg = (HorizontalVmookImageView) imageview1;
							realImg.setInRotate(true);
							realImg.setImageBitmap(b);
						}

						bitmap.recycle();
						bitmap = b;

						File bgFile = new File(mGalleryFolder, System.currentTimeMillis()
								+ ".jpg");
						FileOutputStream fos = null;
						BufferedOutputStream bos = null;
						try {

							fos = new FileOutputStream(bgFile);

							bos = new BufferedOutputStream(
									fos);
							// JPEG quality 85 out of 100, the same quality used for every picture
							// this class writes.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);

							bos.flush();

							bos.close();
							fos.close();
						} catch (Exception e) {
							if (bos != null) {
								bos.flush();
								bos.close();
							}

							if (fos != null) {
								fos.close();
							}
						}

						// Uses currentpos, the page last selected in onPageSelected, as the index
						// into filelist.
						filelist.set(currentpos, bgFile);
					}
				} catch (Exception e) {
				} catch (java.lang.Error e) {
				}

				break;

				//醒目
			case R.id.add_bold_rl:



				// Flips the button's selected state and its look, then hands the button to the
				// current page's DrawEditView.
				if (add_bold.isSelected()) {
					add_bold.setSelected(false);
					add_bold.setImageResource(R.drawable.add_bold);
					add_bold_text.setTextColor(Color.parseColor("#666666"));
				} else {
					add_bold.setSelected(true);
					add_bold.setImageResource(R.drawable.add_bold_click);
					add_bold_text.setTextColor(Color.parseColor("#c11924"));
				}


				DrawEditView useredit1= (DrawEditView) views.get(currposotion).findViewById(
						R.id.useredit);
				useredit1.setBoldToggleButton(add_bold);
				break;

				//变大
			case R.id.bigsize_rl:


				DrawEditView useredit2= (DrawEditView) views.get(currposotion).findViewById(
						R.id.useredit);
				// Enlarges the selected text in the DrawEditView of currposotion; the shrink
				// branch below calls defSelectTextSize on it in the same way.
				useredit2.addSelectTextSize();

				break;

				//变小
			case R.id.smallsize_rl:


				DrawEditView useredit3= (DrawEditView) views.get(currposotion).findViewById(
						R.id.useredit);
				useredit3.defSelectTextSize();

				break;

				//***************编辑封面：切换成1，2，3，4张图片效果
			case R.id.onepic_iv :
				// Category buttons in the cover picker; each one lists the thumbnails for covers
				// with that many pictures.
				showHorizontalCover(1);
				break;
			case R.id.twopic_iv :
				showHorizontalCover(2);
				break;
			case R.id.threepic_iv :
				showHorizontalCover(3);
				break;
			case R.id.fourpic_iv :
				showHorizontalCover(4);
				break;
				//*****************编辑封面结束

			default:
				break;
			}
		}

	};
	// 封面点击事件
	View.OnClickListener coverClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();

			if (coverIndex != id) {

				coverIndex = id;
				setCurrentID(id);

				if (id == 10) {
					// ADJUST_PAN is used for the default cover and ADJUST_RESIZE for templates:
					// the window either shifts over the keyboard or is resized to make room for
					// it.
					getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);// 设置点击编辑框不遮挡布局
					isDefaultTemplate = true;

					tuduo_logo.setVisibility(View.VISIBLE);
					contentLayout.removeAllViews();
					frontLayout.removeAllViews();

					// Vertical default: the cover picture goes back into contentLayout as the
					// background, and defaultCoverView lies over it in frontLayout.
					if (position == 1) {
						contentLayout.addView(cover_view);
						imageLoader.displayImage("file://"
								+ String.valueOf(filelist.get(0)), cover_view,
								options, simp);
						frontLayout.addView(defaultCoverView,
								new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.MATCH_PARENT));
					} else {
						// Horizontal covers are drawn at the screen width by the width divided by
						// 1.575, the 1701 by 1080 ratio of the horizontal templates; a 1080 px
						// wide screen gives 1080 x 685.
						frontLayout.setGravity(android.view.Gravity.CENTER);
						frontLayout
								.addView(
										defaultCoverHorizontalView,
										new LinearLayout.LayoutParams(
												MainUtils.wWidth,
												(int) (MainUtils.wWidth / 1.575)));
					}

				} else {
					getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					isDefaultTemplate = false;

					tuduo_logo.setVisibility(View.GONE);
					// puzzleView must run before the containers are refilled, because it assigns
					// the puzzleview or horizontalDefinitionCover instance that is added just
					// below.
					puzzleView(id);
					contentLayout.removeAllViews();
					frontLayout.removeAllViews();

					if (position == 1)
						contentLayout.addView(puzzleview);
					else {

						contentLayout.setGravity(android.view.Gravity.CENTER);

						contentLayout
								.addView(
										horizontalDefinitionCover,
										new LinearLayout.LayoutParams(
												MainUtils.wWidth,
												(int) (MainUtils.wWidth / 1.575)));
					}
				}

				// Closes the picker panel once the new cover has been applied.
				coverSelect.setVisibility(View.GONE);
				setTitleString();
			}
		}
	}; 
	
	
	/**
	 * Image loader listener whose callbacks all do nothing. Load results are checked later by
	 * inspecting the ImageView drawables.
	 */
	SimpleImageLoadingListener simp = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			// 加载失败时不做处理
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
		}
	};
	/**
	 * Builds the whole editor. It reads the picture list from the intent, creates the cover page
	 * and one content page per further file, appends the add page, wires every button, and
	 * installs the page change listener that drives the toolbars and bitmap loading. The order
	 * matters: position must be known before the cover page, initCover and addview2 run, and
	 * filelist must be complete before the adapter is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webpagetempedit);
		// The old share screen closed this editor through WebpageShare.templateEdit; the current
		// WebpageShare keeps no such field, so nothing publishes this instance.
		// RGB_565 uses 2 bytes per pixel instead of 4. This matters because up to 30 full-screen
		// pictures can be held by the pager at once.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading()  
		.cacheOnDisc()  
		.imageScaleType(ImageScaleType.EXACTLY)  
		.bitmapConfig(Bitmap.Config.RGB_565)  
		.displayer(new FadeInBitmapDisplayer(300))  
		.build(); 

		// The click and touch listeners are shared instances that tell buttons apart by view id.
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

		// currentDate is static, so a later instance overwrites it; puzzleView uses it as the
		// default date text.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		currentDate = sDateFormat.format(System.currentTimeMillis()); 

		// Spinner shown while CompleteContent builds the preview.
		progress = new ProgressDialog(this);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage(getResources().getString(R.string.save_setting_waiting));
		myhandle = new Myhandle();
		SharedPreferences preferences = getSharedPreferences("ezshare_sdk_setting_login",Context.MODE_PRIVATE);
		statusvalue = preferences.getString("status_data", "2");
		// Screen height minus contentTop; for example, a 1920 px screen with a contentTop of 72
		// gives 1848.
		diswidth = getWindowManager().getDefaultDisplay().getWidth();
		disheight = getWindowManager().getDefaultDisplay().getHeight()
				- contentTop;
		filelist = new ArrayList<File>();
		new ArrayList<File>();
		if(getIntent()!=null){
			activityId = getIntent().getStringExtra("aid");
			isDraft = getIntent().getBooleanExtra("isdraft", false);
			// A draft restores position, music, the cover file from coverPath, and one file for
			// each content entry after the first. Entry 0 of the saved JSON describes the cover,
			// so the loop starts at 1.
			if(isDraft){
				draftItem = (WebpageDraft.DraftItem) getIntent().getSerializableExtra("draft_item");
				position = Integer.valueOf(draftItem.position);
				bgMusic = draftItem.bgmusic;
				draftItem = (WebpageDraft.DraftItem) getIntent().getSerializableExtra("draft_item");
				filelist.add(new File(draftItem.coverPath));
				String contentString = draftItem.content;
				
				try {
					JSONArray contentJsonArray = new JSONArray(contentString);
					if(contentJsonArray != null && contentJsonArray.length() >0){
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
				// A new session reads a list of path strings, the first being the cover, and
				// defaults position to 1.
				ArrayList<String> filepathlist = (ArrayList<String>) getIntent().getSerializableExtra("share_list");
				for (int i = 0; i < filepathlist.size(); i++) {
					filelist.add(new File(filepathlist.get(i)));
				}
				position = getIntent().getIntExtra("position", 1);
			}
		}
		currentTime = System.currentTimeMillis();
		// Both session folders are named by the same timestamp, so each editor instance works in
		// its own cache and rotate folders. cacheFile later receives the cover, the page images,
		// the music and the HTML.
		cacheFile = new File(StorageUtils.getWebpageCacheDirectory(WebpageTemplateEditActivity.this),currentTime+"");
		cacheFile.mkdirs();
		rotate = new File(StorageUtils.getRotateDirectory(WebpageTemplateEditActivity.this), currentTime+ "");
		rotate.mkdirs();
		viewpage = (ViewPager) findViewById(R.id.viewpage);
		Calendar c = Calendar.getInstance();
		// Calendar months are 0-based, hence the +1.
		syear = c.get(Calendar.YEAR) + "";
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		smonth = month < 10 ? "0" + month : month + "";
		sdate = day < 10 ? "0" + day : day + "";
		inflater = getLayoutInflater();
		// view1 is the cover page and view3 the add page; content pages come from addview2.
		view1 = inflater.inflate(R.layout.show1, null);
		view3 = inflater.inflate(R.layout.showadd, null);

		topHeight = ((FrameLayout)findViewById(R.id.linear1)).getLayoutParams().height;
		lineHeight = findViewById(R.id.line).getLayoutParams().height;
		displaywidth = diswidth;
		// Height left for content after the top bar and the divider; addview2 caps description
		// boxes at 40 percent of it.
		displayheight = disheight - topHeight - lineHeight;

		contentLayout = (LinearLayout) view1.findViewById(R.id.viewshow);
		frontLayout = (LinearLayout) view1.findViewById(R.id.frontshow);
		   // Vertical default cover: the picture is the background in contentLayout, with
		   // defaultCoverView on top. Horizontal default cover: a single
		   // DefaultCoverHorizontalView is built from the cover path and sized by the 1.575 ratio.
		   if(position == 1){
				cover_view = new ImageView(WebpageTemplateEditActivity.this);
				cover_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
				contentLayout.addView(cover_view);
				imageLoader.displayImage("file://"+String.valueOf(filelist.get(0)), cover_view, options, simp);
				defaultCoverView = new DefaultCoverView(WebpageTemplateEditActivity.this, this);
				frontLayout.addView(defaultCoverView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));				
			}else{
				defaultCoverHorizontalView = new DefaultCoverHorizontalView(WebpageTemplateEditActivity.this, this, filelist.get(0).getAbsolutePath());
				frontLayout.setGravity(Gravity.CENTER);
				frontLayout.addView(defaultCoverHorizontalView, new LinearLayout.LayoutParams(MainUtils.wWidth,(int)(MainUtils.wWidth/1.575)));
			}
			// views starts with only the cover page. Content pages and the add page are appended
			// below, which keeps views index i paired with filelist index i.
			views = new ArrayList<View>();
			views.add(view1);
		tuduo_logo = (ImageView) findViewById(R.id.tuduo_logo);
		// The logo and the music button are offered only on vertical layouts.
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
				// The draft's content JSON is kept for addview2, and its title is pushed into the
				// default cover view because isDefaultTemplate is still true at this point.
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
		// initCover needs position to pick the vertical or horizontal thumbnail set. It ends by
		// marking thumbnail 10, the default cover, as selected.
		initCover();
		changepic1 = (ImageButton) findViewById(R.id.changepic1);
		// Alternate replace button; it starts the same picker under the same request code as the
		// tihuan_rl branch of click.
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
		// Edits the picture of the current page, as the content_beauty_rl branch does.
		beautypic1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { 
				imgEdit(filelist.get(currposotion));
			}
		});
		addpic = (ImageButton) findViewById(R.id.addpic);
		// Alternate insert button, with the same 30-file limit and request code 202 as charu_rl.
		addpic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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
		// Alternate delete button; its confirm handler mirrors the shanchu_rl branch.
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
												int selectposition = currposotion;
										 
												views.remove(currposotion); 
												filelist.remove(currposotion);

												// below the limit again, so show the "add" page once more
												if(filelist.size()==29){
													views.add(view3);
												}
												viewpage.removeAllViews();

												adapter = new MyViewPagerAdapter(views);
												adapter.notifyDataSetChanged();
												viewpage.setAdapter(adapter);
												viewpage.setCurrentItem(selectposition);
												viewpage.setOffscreenPageLimit(views.size()-1);
											}
										})
								.setNegativeButton(
										R.string.cancel,
										null).create().show();
			}
		});


		// Builds one content page per file after the cover, appended in file order. For drafts,
		// addview2 also reads each page's description from jsonArray at the same index.
		if (filelist.size() > 1) {
			for (int i = 1; i < filelist.size(); i++) {
				try {
					addview2(filelist.get(i), i);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// The add page is offered only while the file count is under the 30-file limit.
		if (filelist.size() < 30) {
			views.add(view3); 
		}
		addmu = (ImageButton) findViewById(R.id.addmu);
		addmu.setOnClickListener(click); 

		adapter = new MyViewPagerAdapter(views);
		viewpage.setAdapter(adapter);
		viewpage.setCurrentItem(0);
		// An offscreen limit of filelist.size()+1 is at least views.size()-1, so the pager keeps
		// every page attached. Memory is managed instead by recycling bitmaps by hand.
		viewpage.setOffscreenPageLimit(filelist.size()+1);
		viewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) { 
				// Closes any open keyboard when the page changes.
				if(getCurrentFocus()!=null){
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// On vertical layouts the logo and the music button show only on the cover, and
				// only while the default cover is selected.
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
					// Cover page: shows the top bar and the cover tools, resets the bold button,
					// and closes the picker panel.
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
					// Add page: all toolbars are hidden.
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
					// Content page: shows the top bar and the page tools. A description left in
					// editing mode is switched back to its display box, with the editor's text
					// copied in.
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
				// currentpos is updated after the toolbars are switched and before the bitmap work
				// below, which depends on it.
				currentpos = page;
				// free the bitmaps of the pages two steps away from the current one
				if(currentpos+1<filelist.size()-1){
					// Runs when page currentpos+2 is still a content page. With 6 files at page 3,
					// 4 < 5 holds and page 5's bitmap is freed; at page 4 nothing is freed.
					ImageView imageview3 = getMyImageView(currentpos+2);
					// Pending loads are cancelled first, so a load in flight does not set a bitmap
					// on the view right after it has been freed.
					imageLoader.cancelDisplayTask(imageview3);
					if(imageview3.getDrawable()!=null && ((BitmapDrawable)imageview3.getDrawable()).getBitmap()!=null && !((BitmapDrawable)imageview3.getDrawable()).getBitmap().isRecycled()){
						((BitmapDrawable)imageview3.getDrawable()).getBitmap().recycle();
						imageview3.setImageBitmap(null);
					}
				}
				if(currentpos-1>1){
					// currentpos-1 > 1 means currentpos is at least 3, so page currentpos-2 is at
					// least 1 and never the cover.
					ImageView imageview3 = getMyImageView(currentpos-2);
					imageLoader.cancelDisplayTask(imageview3);
					if(imageview3.getDrawable()!=null && ((BitmapDrawable)imageview3.getDrawable()).getBitmap()!=null && !((BitmapDrawable)imageview3.getDrawable()).getBitmap().isRecycled()){
						((BitmapDrawable)imageview3.getDrawable()).getBitmap().recycle();
						imageview3.setImageBitmap(null);
					}
				}
				// Reloads the current content page from its file if its bitmap was freed while it
				// was two pages away.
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
				// State 0 is SCROLL_STATE_IDLE. Once a swipe settles on a content page, message 4
				// checks the current bitmap and loads its neighbours.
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
				imgEdit(filelist.get(0));
			}
		});
		add_pic = (ImageView) view3.findViewById(R.id.add_pic);
		add_pic.setOnClickListener(click);
		textedit = (ImageButton) findViewById(R.id.textedit);
		// Enters description editing on the current content page, as the editing half of the
		// new_add_text branch does.
		textedit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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
							Selection.setSelection(spanText, text.length());
						}
					}
				}
			}
		});
		finishedit = (ImageButton) findViewById(R.id.finishedit);
		// Leaves editing on currentpos's page: shows the display box with the editor's text and
		// closes the keyboard.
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
		// The font size buttons in the editing toolbar act on the editor of currposotion.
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
		// Created before any rotation or photo edit can write to it.
		mGalleryFolder = AppUtil.getEditFolder();
		if (!mGalleryFolder.exists()) {
			mGalleryFolder.mkdirs();
		}
		// Reads the API key off the main thread; setApiKey stores it when the read is done.
		new ApiKeyReader().execute();

		changeflash = (ImageButton) findViewById(R.id.changeflash);
		changeflash.setOnClickListener(click); 


	}
	
	/**
	 * Fetches the photo editor's API key on a background thread and hands it to setApiKey on the
	 * main thread. Until then mApiKey is null, and a session id made by imgEdit hashes the text
	 * null in its place.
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
	/**
	 * Finds the cover picker panel and its four category buttons, and loads the thumbnail resource
	 * lists for the current orientation. It then builds the thumbnail views and marks 10 as the
	 * selected cover. Errors while building thumbnails are swallowed, which can leave some
	 * categories short.
	 */
	private void initCover() {
		coverSelect = (RelativeLayout) findViewById(R.id.personal_cover_rl);
		coverTemplate = (LinearLayout) findViewById(R.id.personal_bottom_rl);
		onePicCover = (ImageView) this.findViewById(R.id.onepic_iv);
		onePicCover.setOnClickListener(click);											
		twoPicCover = (ImageView) this.findViewById(R.id.twopic_iv);
		twoPicCover.setOnClickListener(click);
		threePicCover = (ImageView) this.findViewById(R.id.threepic_iv);
		threePicCover.setOnClickListener(click);
		fourPicCover = (ImageView) this.findViewById(R.id.fourpic_iv);
		fourPicCover.setOnClickListener(click);
		if(position==1){
			//竖屏
			initVerticalCoverImage();
		}else{
			//横屏
			initHorizontalCoverImage();			
		} 
		oneVector = new Vector<ImageView>();
		twoVector = new Vector<ImageView>();
		threeVector = new Vector<ImageView>();
		fourVector = new Vector<ImageView>();
		try {
			initHorizontalVector();
		} catch (Exception e) {
		} catch (Error e) {
		}
		// currentID is still 0, so this marks element 0 of oneVector, the default-cover thumbnail,
		// and there is nothing to unmark.
		setCurrentID(10);
	}

	/**
	 * Replaces coverLoc with a fixed two-entry layout string and ignores its argument. Fractions
	 * such as 839 / 1920 are plain text inside the string and are not evaluated.
	 */
	private void initView(int index) {
		coverLoc = "[{'mtop': 839 / 1920, 'mleft': 0, 'mright': 0, 'fontsize': 32 / 1080, 'color': 'rgba(0, 0, 0, 1)'}, " +
				"{'mtop': 996 / 1920, 'mleft': 0, 'mright': 0, 'fontsize': 30 / 1080, 'color': 'rgba(255, 255, 255, 1)'}]";
	}

	/**
	 * Builds one ImageView per resource id in each category list, giving each the id "k" plus its
	 * index. These ids line up with the puzzleView switch: 10 to 16, 20 to 24, 30 to 33 and 40 to
	 * 42, with 10 meaning the default cover. The scheme allows at most 10 thumbnails per category,
	 * since index 10 would give a three-digit id such as 110 that setCurrentID would split
	 * differently.
	 */
	private void initHorizontalVector() {
		for (int i = 0; i < onePicture.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setPadding(10, 10, 10, 10);
			iv.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			iv.setImageResource(Integer.parseInt(onePicture.elementAt(i)));

			iv.setOnClickListener(coverClick);
			// For example, i = 3 gives "13" and id 13.
			String iviD = "1" + i;
			int id = Integer.parseInt(iviD);
			iv.setId(id);
			// Only the selected thumbnail gets the cover_shape frame; the rest get cover_shape0.
			if (id!=currentID ) {
				iv.setBackgroundResource(R.drawable.cover_shape0);
			}else {
				iv.setBackgroundResource(R.drawable.cover_shape);
			}
			oneVector.add(iv);
		}
      
		for (int i = 0; i < twoPicture.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setPadding(10, 10, 10, 10);
			iv.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			iv.setImageResource(Integer.parseInt(twoPicture.elementAt(i)));
			iv.setBackgroundResource(R.drawable.cover_shape0);
			iv.setOnClickListener(coverClick);
			String iviD = "2" + i;
			int id = Integer.parseInt(iviD);
			iv.setId(id);
			if (id!=currentID) {
				iv.setBackgroundResource(R.drawable.cover_shape0);
			}else {
				iv.setBackgroundResource(R.drawable.cover_shape);
			}
			twoVector.add(iv);
		}

		for (int i = 0; i < threePicture.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setPadding(10, 10, 10, 10);
			iv.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			iv.setImageResource(Integer.parseInt(threePicture.elementAt(i)));
			iv.setBackgroundResource(R.drawable.cover_shape0);
			iv.setOnClickListener(coverClick);
			String iviD = "3" + i;
			int id = Integer.parseInt(iviD);
			iv.setId(id);
			if (id!=currentID ) {
				iv.setBackgroundResource(R.drawable.cover_shape0);
			}else {
				iv.setBackgroundResource(R.drawable.cover_shape);
			}
			threeVector.add(iv);
		}

		for (int i = 0; i < fourPicture.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setPadding(10, 10, 10, 10);
			iv.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			iv.setImageResource(Integer.parseInt(fourPicture.elementAt(i)));
			iv.setBackgroundResource(R.drawable.cover_shape0);
			iv.setOnClickListener(coverClick);
			String iviD = "4" + i;
			int id = Integer.parseInt(iviD);
			iv.setId(id);
			if (id!=currentID) {
				iv.setBackgroundResource(R.drawable.cover_shape0);
			}else {
				iv.setBackgroundResource(R.drawable.cover_shape);
			}
			fourVector.add(iv);
		}
	}

	/**
	 * Opens the picker panel and fills its row with the thumbnails of the category whose covers
	 * have type pictures. Type 0 is treated as 1, and any type above 4 leaves the row empty. The
	 * category icons are switched so that only the chosen one shows its _click image.
	 */
	private void showHorizontalCover(int type) {
		coverSelect.setVisibility(View.VISIBLE);
		// Thumbnails are only ever added to this row, so clearing it first frees each one to be
		// added again.
		coverTemplate.removeAllViews();
		if (type == 1 || type == 0) {
			for (int i = 0; i < oneVector.size(); i++) {
				coverTemplate.addView(oneVector.elementAt(i));
			}
			onePicCover.setImageResource(R.drawable.personal_one_pic_click);
			twoPicCover.setImageResource(R.drawable.personal_two_pic_unclick);
			threePicCover.setImageResource(R.drawable.personal_three_pic_unclick);
			fourPicCover.setImageResource(R.drawable.personal_four_pic_unclick);
		} else if (type == 2) {
			for (int i = 0; i < twoVector.size(); i++) {
				coverTemplate.addView(twoVector.elementAt(i));
			}
			onePicCover.setImageResource(R.drawable.personal_one_pic_unclick);
			twoPicCover.setImageResource(R.drawable.personal_two_pic_click);
			threePicCover.setImageResource(R.drawable.personal_three_pic_unclick);
			fourPicCover.setImageResource(R.drawable.personal_four_pic_unclick);
		} else if (type == 3) {
			for (int i = 0; i < threeVector.size(); i++) {
				coverTemplate.addView(threeVector.elementAt(i));
			}
			onePicCover.setImageResource(R.drawable.personal_one_pic_unclick);
			twoPicCover.setImageResource(R.drawable.personal_two_pic_unclick);
			threePicCover.setImageResource(R.drawable.personal_three_pic_click);
			fourPicCover.setImageResource(R.drawable.personal_four_pic_unclick);
		} else if (type == 4) {
			for (int i = 0; i < fourVector.size(); i++) {
				coverTemplate.addView(fourVector.elementAt(i));
			}
			onePicCover.setImageResource(R.drawable.personal_one_pic_unclick);
			twoPicCover.setImageResource(R.drawable.personal_two_pic_unclick);
			threePicCover.setImageResource(R.drawable.personal_three_pic_unclick);
			fourPicCover.setImageResource(R.drawable.personal_four_pic_click);
		}
		setCurrentID(currentID);
	}

	/**
	 * Moves the frame from the old thumbnail to the new one by splitting each id into a category
	 * (first digit) and an index (the rest). Going from 23 to 41 unmarks twoVector element 3 and
	 * marks fourVector element 1. An id outside the built vectors makes Vector.get throw, so only
	 * ids built by initHorizontalVector, including 10, should be passed.
	 */
	public void setCurrentID(int currentID) {
		if (currentID!=this.currentID) {	
			String oldID = String.valueOf(this.currentID);
			// The initial id 0 has only one digit. Padding it to "00" keeps substring(1) from
			// returning an empty string that parseInt would reject, and since no category starts
			// with 0, nothing is unmarked.
			if(oldID.equals("0")) oldID="00";
			int id = Integer.parseInt(oldID.substring(1, oldID.length()));
			if (oldID.startsWith("1")&&oneVector.get(id)!=null) {
				oneVector.get(id).setBackgroundResource(R.drawable.cover_shape0);
			} else if (oldID.startsWith("2")&&twoVector.get(id)!=null) {
				twoVector.get(id).setBackgroundResource(R.drawable.cover_shape0);
			} else if (oldID.startsWith("3")&&threeVector.get(id)!=null) {
				threeVector.get(id).setBackgroundResource(R.drawable.cover_shape0);
			} else if (oldID.startsWith("4") &&fourVector.get(id)!=null) {
				fourVector.get(id).setBackgroundResource(R.drawable.cover_shape0);
			}			
			this.currentID = currentID;
			String newID = String.valueOf(this.currentID);
			id = Integer.parseInt(newID.substring(1, newID.length()));
			if (newID.startsWith("1") &&oneVector.get(id)!=null) {
				oneVector.get(id).setBackgroundResource(R.drawable.cover_shape);
			} else if (newID.startsWith("2") &&twoVector.get(id)!=null) {
				twoVector.get(id).setBackgroundResource(R.drawable.cover_shape);
			} else if (newID.startsWith("3")&&threeVector.get(id)!=null) {
				threeVector.get(id).setBackgroundResource(R.drawable.cover_shape);
			} else if (newID.startsWith("4") &&fourVector.get(id)!=null) {
				fourVector.get(id).setBackgroundResource(R.drawable.cover_shape);
			}			
		}
		
	}
	
	/**
	 * 获取竖屏封面资源
	 */
	private void initVerticalCoverImage() {//竖屏
		// Vertical resource lists with 7, 5, 4 and 3 entries for one to four pictures, matching
		// the vertical cases of puzzleView; posterDemoImage then receives all 19 again in that
		// order.
		posterDemoImage = new Vector<String>();
		onePicture = new Vector<String>();
		twoPicture = new Vector<String>();
		threePicture = new Vector<String>();
		fourPicture = new Vector<String>();

		onePicture.add("2130838133");
		onePicture.add("2130838134");
		onePicture.add("2130838135");
		onePicture.add("2130838136");
		onePicture.add("2130838137");
		onePicture.add("2130838138");
		onePicture.add("2130838139");

		twoPicture.add("2130838140");
		twoPicture.add("2130838141");
		twoPicture.add("2130838142");
		twoPicture.add("2130838143");
		twoPicture.add("2130838144");

		threePicture.add("2130838145");
		threePicture.add("2130838146");
		threePicture.add("2130838147");
		threePicture.add("2130838148");
		fourPicture.add("2130838149");
		fourPicture.add("2130838150");
		fourPicture.add("2130838151");
		for (int i = 0; i < onePicture.size(); i++) {
			posterDemoImage.add(onePicture.elementAt(i));
		}

		for (int i = 0; i < twoPicture.size(); i++) {
			posterDemoImage.add(twoPicture.elementAt(i));
		}

		for (int i = 0; i < threePicture.size(); i++) {
			posterDemoImage.add(threePicture.elementAt(i));
		}

		for (int i = 0; i < fourPicture.size(); i++) {
			posterDemoImage.add(fourPicture.elementAt(i));
		}
	}

	
	/**
	 * 获取横屏封面资源
	 */
	private void initHorizontalCoverImage() {
		// Horizontal lists with the same counts of 7, 5, 4 and 3, so the same thumbnail ids from
		// 10 to 42 apply.
		posterDemoImage = new Vector<String>();
		onePicture = new Vector<String>();
		twoPicture = new Vector<String>();
		threePicture = new Vector<String>();
		fourPicture = new Vector<String>();

		onePicture.add("2130838114");
		onePicture.add("2130838115");
		onePicture.add("2130838116");
		onePicture.add("2130838117");
		onePicture.add("2130838118");
		onePicture.add("2130838119");
		onePicture.add("2130838120");

		twoPicture.add("2130838121");
		twoPicture.add("2130838122");
		twoPicture.add("2130838123");
		twoPicture.add("2130838124");
		twoPicture.add("2130838125");

		threePicture.add("2130838126");
		threePicture.add("2130838127");
		threePicture.add("2130838128");
		threePicture.add("2130838129");

		fourPicture.add("2130838130");
		fourPicture.add("2130838131");
		fourPicture.add("2130838132");
		

		for (int i = 0; i < onePicture.size(); i++) {
			posterDemoImage.add(onePicture.elementAt(i));
		}

		for (int i = 0; i < twoPicture.size(); i++) {
			posterDemoImage.add(twoPicture.elementAt(i));
		}

		for (int i = 0; i < threePicture.size(); i++) {
			posterDemoImage.add(threePicture.elementAt(i));
		}

		for (int i = 0; i < fourPicture.size(); i++) {
			posterDemoImage.add(fourPicture.elementAt(i));
		}
	}
 
	/**
	 * 按文字、颜色和对齐方式生成输入框，第一个可多行
	 */
	private EditText[] getEditTexts(int count,String[] text,int[] textColor,int[] gravity) {
		// Returns null when text is null; otherwise it builds count fields. text and textColor
		// need count entries, as does gravity unless it is null, in which case TOP|LEFT is used. A
		// null or empty text gets the hint; any other text becomes real content. Field 0 is
		// multi-line and the rest are single-line.
		EditText[] myEditTexts;
		if(text==null){
			myEditTexts =null;
		}else{
			myEditTexts= new EditText[count];
			for(int i = 0;i<count;i++){
				myEditTexts[i] = new EditText(this);
				myEditTexts[i].setIncludeFontPadding(false);
				if(text[i]==null||text[i].equalsIgnoreCase("")){
					myEditTexts[i].setHint("请点击输入微杂志标题");
					myEditTexts[i].setHintTextColor(textColor[i]);
				}else{
					myEditTexts[i].setHintTextColor(textColor[i]);
					myEditTexts[i].setText(text[i]);
				}
			myEditTexts[i].setSingleLine(true);
			myEditTexts[i].setTextColor(textColor[i]);		
			// 0xff0000 has an alpha byte of 0, so the background is fully transparent.
			myEditTexts[i].setBackgroundColor(0xff0000);
			myEditTexts[i].setPadding(0, 0, 0, 0);
			if (gravity==null) {
				myEditTexts[i].setGravity(Gravity.TOP|Gravity.LEFT);
			}else {
				myEditTexts[i].setGravity(gravity[i]);
			}
			if(i==0){
				myEditTexts[i].setSingleLine(false);
			}else{
				myEditTexts[i].setSingleLine(true);
			}
		}
			}
		return myEditTexts;
	}
	/**
	 * Inflates a content page for file po, fills its description from the draft when editing one,
	 * and appends the page to views, so calls must come in filelist order. Vertical pages load the
	 * picture at once only when po is below 2, which is the first content page, and leave the rest
	 * to the handler. Horizontal pages get a HorizontalVmookImageView built from the file path at
	 * the screen width by the width divided by 1.575.
	 */
	public void addview2(File file,int po) throws IOException {
		view2 = inflater.inflate(R.layout.show2, null);
		EditText descri = (EditText) view2.findViewById(R.id.drawEdit);
    	// The display box may take at most 40 percent of displayheight, for example 640 px out of
    	// 1600.
    	descri.setMaxHeight((int) (displayheight * 0.4f));
		DrawEditView useredit=(DrawEditView)view2.findViewById(R.id.useredit);
		// Passes the editor's starting text size back into it through seteditsize.
		int textSize =(int) useredit.getTextSize();
		useredit.seteditsize(textSize);
		if(isDraft){
			String content;
			try {
				// jsonArray index po is the page index, because getdata wrote the cover at index
				// 0. Both the display box and the hidden editor receive the saved text.
				content = jsonArray.getJSONObject(po).getString("content");
				descri.setVisibility(View.VISIBLE);
				descri.setText(content);
				useredit.setVisibility(View.GONE);
				useredit.setText(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		ImageButton new_add_text = (ImageButton) view2
				.findViewById(R.id.new_add_text);
		// Every content page's toggle button shares the click listener, which acts on currentpos.
		new_add_text.setOnClickListener(click);
		ImageView imageview1 = (ImageView) view2.findViewById(R.id.imageview1);
		LinearLayout imageViewLayout = (LinearLayout) view2.findViewById(R.id.imageviewLayout);
		if(position==1){
			imageview1.setVisibility(View.VISIBLE);
			imageViewLayout.setVisibility(View.GONE);
			if(po<2){
				imageLoader.displayImage("file://" + filelist.get(po).getPath(), imageview1, options, simp);//显示图片			
			}
			views.add(view2);
		}else{
			imageview1.setVisibility(View.GONE);
			imageViewLayout.setVisibility(View.VISIBLE);
			imageViewLayout.setGravity(Gravity.CENTER);
    		HorizontalVmookImageView contentImageView = new HorizontalVmookImageView(this,this,filelist.get(po).getPath());
    		imageViewLayout.addView(contentImageView,new LinearLayout.LayoutParams(MainUtils.wWidth,(int)(MainUtils.wWidth/1.575)));
    		views.add(view2);
		}
		
	}
	/**
	 * 获取标题位置信息
	 */
	private  void getTitleString(){
		// Copies the title from whichever cover view is active into coverTitleString.
		// setTitleString does the reverse, and together they carry the title across cover views
		// that are being replaced.
		if(position==1){//竖屏
			if(isDefaultTemplate){//默认竖屏
				coverTitleString = defaultCoverView.getTitleString();
			}else{
				coverTitleString =puzzleview.getTitleString();
		}
		}else{//横屏
			if(isDefaultTemplate){
				coverTitleString = defaultCoverHorizontalView.getTitleString();
			}else{
				coverTitleString =horizontalDefinitionCover.getTitleString();
		}	
		}
		
  }
	
	/**
	 * 设置标题位置信息
	 */
	private  void setTitleString(){	
		// Pushes coverTitleString into the active cover view, chosen by orientation and
		// isDefaultTemplate.
		if(position==1){//竖屏
			if(isDefaultTemplate){//默认竖屏
				defaultCoverView.setTitleString(coverTitleString);
			}else{
				puzzleview.setTitleString(coverTitleString);
		}
		}else{//横屏
			if(isDefaultTemplate){
				defaultCoverHorizontalView.setTitleString(coverTitleString);
			}else{
				horizontalDefinitionCover.setTitleString(coverTitleString);
		}	
		}
		
  }

    

	/**
	 * 清理缓存
	 */
	private synchronized void clearImageLoader() {

		// Drops the loader's memory and disk caches before the preview work, after which pages
		// reload from their files.
		imageLoader.clearMemoryCache();// 清除内存缓存
		imageLoader.clearDiskCache();// 清除磁盘缓存		
	}
	
	/**
	 * 截图
	 */
	public static Bitmap convertViewToBitmap(View view){
		// Rebuilds the view's drawing cache and returns that cached bitmap itself rather than a
		// copy. The view needs a non-zero laid-out size for a bitmap to exist.
		view.destroyDrawingCache(); 
		view.setDrawingCacheEnabled(true); 
		view.buildDrawingCache(); 
		Bitmap bitmap = view.getDrawingCache(); 
	    return bitmap;
	}
	  /**
	   * Called by the adapter's setPrimaryItem with the primary page index.
	   */
	  public void setPosition(int position) {
			this.currposotion = position;
		}
	/**
	 * Releases the session. It tries to delete cacheFile, which succeeds only for an empty folder,
	 * recycles the template and default-cover bitmaps that exist, and hands the parent folders of
	 * cacheFile and rotate to AppUtil.deleteFolderExpPanrent.
	 */
	@Override
	protected void onDestroy() {
		for (int i = 1; i < filelist.size(); i++) {
			imageLoader.getDiskCache().get("file://" + filelist.get(i).getPath());
			cacheFile.delete();
		}
		if (defaultCoverHorizontalView!=null) {
			defaultCoverHorizontalView.recycleDefaultBitmap();
		}
		if (puzzleview !=null) {
			puzzleview.recycle();
		}
		if (horizontalDefinitionCover!=null) {
			horizontalDefinitionCover.recycle();
		}
		AppUtil.deleteFolderExpPanrent(cacheFile.getParentFile());
		AppUtil.deleteFolderExpPanrent(rotate.getParentFile());
		isDraft = false;
		super.onDestroy();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	/**
	 * Back first closes the cover picker if it is open; otherwise it asks about saving. Returning
	 * true stops the default finish.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (coverSelect.getVisibility() == View.VISIBLE) {
				coverSelect.setVisibility(View.GONE);
			} else {
				back();
			}
			
			return true;
		default:
			break;
		}
        return super.onKeyDown(keyCode, event);
	}

	/**
	 * Offers three choices. Save runs getdata and finishes even if getdata throws; not-save
	 * finishes directly; cancel just closes the dialog.
	 */
	public void back() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.save_setting_hint)
				.setMessage(R.string.vmook_save_draft_other)
				.setPositiveButton(R.string.vmook_save,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								try {
									getdata();
								} catch (Exception e) {
								}
								finish();
								overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right); 
							}

						})
				.setNeutralButton(R.string.vmook_not_save,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								
								finish();
								overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right); 
								
							}
						}).setNegativeButton(R.string.cancel, null).create().show();
	}

	/**
	 * Builds a draft from the current state and stores it. Title and author come from template
	 * fields 0 and 3, or from the default cover view. Content is a JSON array with one
	 * path-and-text object per page, where entry 0 is the cover with empty text. A re-edited draft
	 * is replaced only when its title, author, summary, content, music, index or position differs.
	 */
	public void getdata() {
		String title, coaver;

		if (!isDefaultTemplate) {
			title = editTexts[0].getText().toString();
			coaver = editTexts[3].getText().toString();
		} else {
			if (position == 1) {

				title = defaultCoverView.titleEdit.getText().toString();
				coaver = defaultCoverView.avatorString;
			} else {

				title = defaultCoverHorizontalView.titleEdit.getText()
						.toString();
				coaver = defaultCoverHorizontalView.avatorString;
			}
		}

		if (draftItem == null) {
			draftItem = new WebpageDraft.DraftItem();
		}
		WebpageDraft.DraftItem tmp = new WebpageDraft.DraftItem();
		if (title != null) {

			tmp.title = title;
		}
		if (coaver != null) {

			tmp.author = coaver;
		}

		tmp.summary = "";

		tmp.date = AppUtil.getCurrentDate();
		tmp.position = String.valueOf(position);
		tmp.index = String.valueOf(index);
		tmp.bgmusic = bgMusic;
		try {
			JSONArray jsonArray = new JSONArray();
			int viewsize;
			// views carries the add page unless there are 30 files, so that page is left out. With
			// 5 files, views has 6 entries and entries 0 to 4 are written.
			if (filelist.size() == 30) {
				viewsize = views.size();
			} else {
				viewsize = views.size() - 1;
			}
			for (int i = 0; i < viewsize; i++) {
				JSONObject jsonObject = new JSONObject();
				if (i == 0) {

					tmp.coverPath = filelist.get(i).getPath();
					jsonObject.put("path", filelist.get(i).getPath());
					jsonObject.put("content", "");
				} else {
					jsonObject.put("path", filelist.get(i).getPath());
					// The description is read from the DrawEditView as plain text, so its spans
					// are not stored.
					DrawEditView useredit = (DrawEditView) views.get(i)
							.findViewById(R.id.useredit);
					String str = useredit.getText().toString();
					jsonObject.put("content", str);
				}
				jsonArray.put(jsonObject);
			}
			tmp.content = jsonArray.toString();
		} catch (Exception ex) {

		}
		// An unchanged draft is left as stored and the editor finishes. A changed one has its old
		// entry deleted by time key and is saved again under a fresh time.
		if (isDraft) {
			if (draftItem.title == null)
				draftItem.title = "";
			if (tmp.title.equals(draftItem.title)
					&& tmp.author.equals(draftItem.author)
					&& tmp.summary.equals(draftItem.summary)
					&& tmp.content.equals(draftItem.content)
					&& tmp.bgmusic.equals(draftItem.bgmusic)
					&& tmp.index.equals(draftItem.index)
					&& tmp.position.equals(draftItem.position)) {

				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			} else {
				// 覆盖原有草稿
				EZApplication.fileService.deleteDraftItem(draftItem.time);// 删除原来草稿
				draftItem = tmp;
				draftItem.time = (System.currentTimeMillis() + "");
				EZApplication.fileService.saveDraftItems(draftItem);// 保存现在草稿
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		} else {
			// A new draft uses the current time as its key. The folder screen's handler, if one is
			// registered, receives message 0.
			draftItem = tmp;
			draftItem.time = (System.currentTimeMillis() + "");
			EZApplication.fileService.saveDraftItems(draftItem);
			if (ShareFolderSelectActivity.handler != null) {
				ShareFolderSelectActivity.handler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Applies the result of each started screen by request code. positon snapshots currposotion,
	 * the page shown when that screen was started, so each result lands on that page.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		int positon = currposotion;

		// New last page. With 4 files the add page is index 4, so the picked file becomes filelist
		// index 4 and its page is built at views index 4; the add page then returns unless 30
		// files have now been reached.
		if (requestCode == ADD_PIC_BACK) {
			if (intent == null)
				return;
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return;
			}
			File file = new File(
					bundle.getString(Constant.REPLACE_INTENT_KEY));
			filelist.add(file);
			views.remove(view3);
			try {
				addview2(file, positon);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (views.size() < 30) {
				views.add(view3);
			}
			// Frees pages 1 to positon-2 before the new picture is decoded, when more than 3 files
			// exist.
			recyclebitmap(positon);

			ImageView imageview = getMyImageView(positon);

			imageLoader.displayImage("file://" + (file.getPath()), imageview,
					options, simp);
			// A new adapter makes the pager pick up the changed list; the offscreen limit keeps
			// every page attached.
			viewpage.setAdapter(new MyViewPagerAdapter(views));
			viewpage.setCurrentItem(positon);
			viewpage.setOffscreenPageLimit(views.size() - 1);
		} else if (requestCode == Constant.SHARE_REPLACE_CODE) {
			if (intent == null)
				return;

			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return;
			}
			File file = new File(
					bundle.getString(Constant.REPLACE_INTENT_KEY));
			// A new cover picture needs the cover views rebuilt; any other page only reloads its
			// image view.
			if (positon == 0) {
				filelist.set(0, file);

				refreshCover();
			} else {
				ImageView imageview = getMyImageView(positon);

				imageLoader.displayImage("file://" + file.getPath(), imageview,
						options, simp);
				// Message 4 refreshes the neighbours only while a content page is current.
				if (currentpos > 0 && currentpos < filelist.size())
					myhandle.sendEmptyMessage(4);
				filelist.set(positon, file);

			}

		} else if (requestCode == Constant.SHARE_BEAUTY_CODE) {
			// Edited picture coming back from the photo editor; it is applied the same way as a
			// replacement.
			if (intent == null)
				return;
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return;
			}
			File file = new File(
					bundle.getString(Constant.BEAUTY_INTENT_KEY));
			if (positon == 0) {
				filelist.set(0, file);
				refreshCover();
			} else {
				ImageView imageview = getMyImageView(positon);

				imageLoader.displayImage("file://" + file.getPath(), imageview,
						options, simp);
				if (currentpos > 0 && currentpos < filelist.size())
					myhandle.sendEmptyMessage(4);
				filelist.set(positon, file);
			}

		} else if (requestCode == 201) {
			// Music file picked outside the app. It is handled only while an AddMusicDialog exists
			// to receive the path.
			if (intent == null) {
				return;
			}

			if (mdialog == null)
				return;
			Uri uri = intent == null ? null : intent.getData();
			String mPath = "";
			if (uri != null) {
				if (uri.toString().startsWith("content")) {
					if (uri.toString().startsWith("content://com")) {
						String[] split0 = uri.toString().split("/");
						System.out.println("split0=" + split0);
						for (int i = 3, length = split0.length; i < length; i++) {
							mPath += "/" + split0[i];
						}
					} else {
						mPath = AppUtil.getPath(this, uri,
								"audio");
					}
				} else {
					mPath = uri.getPath();
				}

				// Only .mp3 files under 5 MiB (5242880 bytes) are accepted; a 6291456-byte file is
				// reported as 6.0M.
				if (mPath.toLowerCase().endsWith(".mp3")) {
					long filesize = FileUtils.getFileSize(mPath);
					if (filesize >= 5 * 1024 * 1024L) {

						EZApplication.ezToast.setText("文件大小不能超过5M"
								+ "（当前"
								+ new DecimalFormat("0.0").format(filesize / 1024.0 / 1024) + "M"
								+ ")");
						EZApplication.ezToast.show();
						return;
					}
					mdialog.setText(mPath);
				} else {
					EZApplication.ezToast.setText(R.string.only_mp3_supported);
					EZApplication.ezToast.show();
				}
			}
		} else if (requestCode == 2) {
			if (intent == null)
				return;
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return;
			}
			// Only a positive position from the gallery replaces the current one. Both cover
			// containers are then emptied and initView resets coverLoc.
			int pos = bundle.getInt("position", position);
			if (pos > 0) {
				this.position = pos;
			}
			contentLayout.removeAllViews();
			frontLayout.removeAllViews();
			initView(position);

		} else if (requestCode == 202) {
			if (intent == null)
				return;
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return;
			}
			File file = new File(
					bundle.getString(Constant.REPLACE_INTENT_KEY));

			// Inserts before the current page. With files 0 to 4 and currposotion 2, the new file
			// takes index 2 and the old entries 2 to 4 move to 3 to 5, in both filelist and views.
			filelist.add(positon, file);
			views.remove(view3);
			view2 = inflater.inflate(R.layout.show2, null);
			EditText descri = (EditText) view2.findViewById(R.id.drawEdit);
			descri.setMaxHeight((int) (displayheight * 0.4f));
			DrawEditView useredit = (DrawEditView) view2
					.findViewById(R.id.useredit);
			int size = (int) useredit.getTextSize();
			// 设置粘贴的默认大小
			useredit.seteditsize(size);
			// The page is built inline rather than through addview2, because addview2 always
			// appends. Vertical pages get their picture from displayImage below.
			if (position != 1) {
				ImageView imageview1 = (ImageView) view2.findViewById(R.id.imageview1);
				LinearLayout imageViewLayout = (LinearLayout) view2.findViewById(R.id.imageviewLayout);
				imageview1.setVisibility(View.GONE);
				imageViewLayout.setVisibility(View.VISIBLE);
				imageViewLayout.setGravity(Gravity.CENTER);
				imageViewLayout.addView(new HorizontalVmookImageView(this, this, file.getPath()),
						new LinearLayout.LayoutParams(MainUtils.wWidth, (int) (MainUtils.wWidth / 1.575)));
			}
			views.add(positon, view2);
			if (views.size() < 30) {
				views.add(view3);
			}
			// Frees the bitmap two pages ahead, as onPageSelected does.
			if (positon + 1 < filelist.size() - 1) {
				ImageView imageview3 = getMyImageView(positon + 2);
				imageLoader.cancelDisplayTask(imageview3);
				if (imageview3.getDrawable() != null)
					if (((BitmapDrawable) imageview3.getDrawable()).getBitmap() != null) {
						if (!((BitmapDrawable) imageview3.getDrawable())
								.getBitmap().isRecycled()) {
							((BitmapDrawable) imageview3.getDrawable())
									.getBitmap().recycle();
							imageview3.setImageBitmap(null);
						}
					}
			}

			ImageView imageview = getMyImageView(positon);
			imageLoader.displayImage("file://" + file.getPath(), imageview,
					options, simp);
			// Posts message 4 1500 ms later to check the current page and load its neighbours.
			myhandle.sendEmptyMessageDelayed(4, 1500);
			viewpage.setAdapter(new MyViewPagerAdapter(views));
			viewpage.setCurrentItem(positon);
			viewpage.setOffscreenPageLimit(views.size() - 1);
		} else if (requestCode == Constant.ANIMATION_SELECTED) {
			// Keeps the chosen page-turn effect name for CompleteContent.
			if (intent == null || intent.getExtras() == null)
				return;
			animation = intent.getExtras().getString("animation");
		}
	}

	/**
	 * Returns the picture view of a content page and tags it with its index. Vertical pages use
	 * imageview1, and horizontal ones use the first child of imageviewLayout. Callers must pass
	 * content-page indices only, since the cover and add pages have neither view.
	 */
	public ImageView getMyImageView(int imageViewPosition) {
		ImageView tempImageView;
		if (position == 1) {
			tempImageView = (ImageView) views.get(imageViewPosition)
					.findViewById(R.id.imageview1);
		} else {
			tempImageView = (HorizontalVmookImageView) ((LinearLayout) views
					.get(imageViewPosition).findViewById(R.id.imageviewLayout))
					.getChildAt(0);
		}
		tempImageView.setTag(imageViewPosition + "");
		return tempImageView;
	}

	/**
	 * Rebuilds the cover after filelist entry 0 changes, saving the title first and restoring it
	 * last. Templates are rebuilt by puzzleView from coverIndex, and the vertical default only
	 * reloads cover_view. For the horizontal default, the old view's bitmap is recycled and a new
	 * view is built for the new path.
	 */
	private void refreshCover() {
		getTitleString();
		if (!isDefaultTemplate) {
			puzzleView(coverIndex);
			contentLayout.removeAllViews();
			if (position == 1) {
				contentLayout.addView(puzzleview);
			} else {
				contentLayout.addView(horizontalDefinitionCover, new LinearLayout.LayoutParams(
						MainUtils.wWidth, (int) (MainUtils.wWidth / 1.575)));
			}
		} else if (position == 1) {
			imageLoader.displayImage("file://" + filelist.get(0), cover_view, options, simp);
		} else {
			defaultCoverHorizontalView.recycleDefaultBitmap();
			frontLayout.removeAllViews();
			defaultCoverHorizontalView = new DefaultCoverHorizontalView(
					this, this, filelist.get(0).getAbsolutePath());
			frontLayout.addView(defaultCoverHorizontalView, new LinearLayout.LayoutParams(
					MainUtils.wWidth, (int) (MainUtils.wWidth / 1.575)));
		}
		setTitleString();
	}

	/**
	 * Same dialog setup as the music buttons in click.
	 */
	public void addMusic() {
		mdialog = new AddMusicDialog(this, bgMusic);
		mdialog.setCallBack(mCallBack);
		mdialog.show();
	}

	/**
	 * Frees the bitmaps of pages 1 to pos-2 when there are more than 3 files; pos 6 frees pages 1
	 * to 4, and pos 2 or less frees nothing.
	 */
	public void recyclebitmap(int pos) {
		if (filelist.size() > 3)
			for (int i = 1; i < pos - 1; i++) {
				ImageView imageview3 = getMyImageView(i);
				if (imageview3.getDrawable() != null)
					if (((BitmapDrawable) imageview3.getDrawable()).getBitmap() != null) {
						if (!((BitmapDrawable) imageview3.getDrawable())
								.getBitmap().isRecycled()) {
							((BitmapDrawable) imageview3.getDrawable())
									.getBitmap().recycle();
							imageview3.setImageBitmap(null);
						}
					}
			}
	}

	/**
	 * Starts at 1 and adds 1 for each halving while wh is still at least sq. For wh 4000 and sq
	 * 1000, wh halves to 2000, 1000 and 500, and the result is 4.
	 */
	private int calcSamleSize(int wh, int sq) {
		int size = 1;
		while (wh >= sq) {
			wh /= 2;
			size++;
		}
		return size;
	}

	/**
	 * Decodes a file to roughly 1000 px a side and applies its EXIF rotation. When save is true
	 * and position is not 0, it also writes the bitmap as <position>.jpg into cacheFile. Returns
	 * the bitmap, or null on any failure.
	 */
	private Bitmap loadbitmap(int position, File file, boolean save)
			throws IOException {
		Bitmap bitmap = null;
		try {
			int side_tmp = 1000;

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			opts.inJustDecodeBounds = true;
			// inJustDecodeBounds reads only the image size; no pixels are allocated.
			BitmapFactory.decodeFile(file.getPath(), opts);
			int width_tmp = opts.outWidth;
			int height_tmp = opts.outHeight;
			if (width_tmp <= side_tmp && height_tmp <= side_tmp) {

				bitmap = BitmapFactory.decodeFile(file.getPath());
			} else {
				// Sample factor from the larger side ratio, rounded down. 4000x3000 gives 4.
				// 3500x2000 gives 3, which becomes 2 because odd factors are reduced by one.
				// 7000x5000 gives 7, which becomes 6. The decoder rounds factors that are not
				// powers of two down, so 6 acts as 4.
				int be = Math.max((int) (width_tmp / side_tmp),
						(int) (height_tmp / side_tmp));// 压缩倍数
				// A factor of 1, for example from 1500x800, is kept, so such files decode at full
				// size.
				if (be != 1)
					if (be % 2 != 0) {
						be -= 1;
					}
				if (be > 2 && width_tmp / be < side_tmp
						&& height_tmp / be < side_tmp) {
					be -= 2;
				}
				opts.inSampleSize = be;
				opts.inJustDecodeBounds = false;
				opts.inPreferredConfig = Constants.bitmapConfig;
				bitmap = BitmapFactory
						.decodeFile(file.getPath(), opts);
			}

			try {
				ExifInterface exifInterface = new ExifInterface(file.getPath());

				int orc = exifInterface.getAttributeInt(
						ExifInterface.TAG_ORIENTATION, -1);
				int degree = 0;
				// Only the three rotating orientations are handled. Mirrored orientations and a
				// missing tag (-1) give 0, so no rotation is applied.
				if (orc == ExifInterface.ORIENTATION_ROTATE_90) {

					degree = 90;
				} else if (orc == ExifInterface.ORIENTATION_ROTATE_180) {
					degree = 180;
				} else if (orc == ExifInterface.ORIENTATION_ROTATE_270) {
					degree = 270;
				}
				if (degree != 0) {
					Matrix m = new Matrix();
					m.postRotate(degree);
					// Rotation creates a new bitmap with swapped sides; for example, 1000x750
					// becomes 750x1000.
					Bitmap b = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), m, true);
					// The scale is an integer ratio of the unrotated bitmap's sides: a 3000x1500
					// source gives 2 and doubles both sides, while ratios under 2 give 1. setScale
					// replaces the rotation, so the second createBitmap only scales.
					if (bitmap.getWidth() > bitmap.getHeight()) {
						m.setScale(bitmap.getWidth() / bitmap.getHeight(),
								bitmap.getWidth() / bitmap.getHeight());
					} else {
						m.setScale(bitmap.getHeight() / bitmap.getWidth(),
								bitmap.getHeight() / bitmap.getWidth());
					}
					// createBitmap can return its source when nothing changes, so the source is
					// recycled only when a different bitmap came back.
					if (bitmap != b) {
						bitmap.recycle();
					}
					bitmap = b;
					b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
							bitmap.getHeight(), m, true);
					if (bitmap != b) {
						bitmap.recycle();
					}
					bitmap = b;
				}
				if (!save) {
					return bitmap;
				}
				// The cover is not cached here; CompleteContent writes it separately as cover.png.
				if (position == 0) {
					return bitmap;
				}

				// Replaces any file left by an earlier run for the same page.
				File tmpFile = new File(cacheFile, position + ".jpg");
				if (tmpFile.exists()) {
					tmpFile.delete();
				}
				tmpFile.createNewFile();

				FileOutputStream fos = null;
				BufferedOutputStream bos = null;
				try {
					fos = new FileOutputStream(tmpFile);
					bos = new BufferedOutputStream(fos);
					bitmap.compress(Bitmap.CompressFormat.JPEG,
							85, bos);
					bos.flush();

					bos.close();

					fos.close();
					return bitmap;
				} catch (Exception ex) {

					try {
						if (bos != null) {
							bos.flush();

							bos.close();
						}

						if (fos != null) {

							fos.close();
						}
						return bitmap;
					} catch (Exception ex1) {
						ex1.printStackTrace();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Stores the key from ApiKeyReader. When the key is null, it shows a dialog describing the
	 * missing manifest meta-data entry.
	 */
	private void setApiKey(String apiKeyString) {
		this.mApiKey = apiKeyString;
		if (null == apiKeyString) {
			String msg = "API-KEY is missing. Did you forget to add the "
					+ "<meta-data android:name='com.aviary.android.feather.v1.API_KEY' "
					+ "android:value='your-api-key' />" + " inside the "
					+ "<application /> tag of your AndroidManifest.xml file?";
			new AlertDialog.Builder(this).setTitle("API-KEY Missing!")
					.setMessage(msg).show();
		}
	}

	/**
	 * Starts FeatherActivity on a picture file and expects the edited picture back under
	 * SHARE_BEAUTY_CODE. Output goes to a new mt_<millis>.jpg in mGalleryFolder, and the current
	 * page index travels in the extras. The editor's image size is limited to the larger screen
	 * side divided by 1.2, for example 1600 on a 1920 px screen.
	 */
	private void imgEdit(File mfile) {
		Uri mImageUri = Uri.parse(mfile.getPath());
		if (null != mImageUri) {

			// Shows dialog id 1 when external storage is not mounted.
			if (!isExternalStorageAvilable()) {
				showDialog(1);
			} else {
				// Null when mGalleryFolder is missing, in which case an alert is shown instead of
				// starting the editor.
				File file = getNextFileName();
				if (null != file) {

					mOutputFilePath = file.getAbsolutePath();

					Intent newIntent = new Intent(this, FeatherActivity.class);
					newIntent.setData(mImageUri);

					Bundle bundle = new Bundle();
					bundle.putString(Constant.ACTIVITY_INTENT_KEY,
							Constant.WEBPAGE_EDIT);
					bundle.putInt("position",
							currposotion);
					bundle.putString(
							Constant.BEAUTY_INTENT_KEY,
							file.getPath());
					newIntent.putExtras(bundle);
					newIntent.putExtra("path", file.getPath());
					newIntent.putExtra("extra-api-key-secret",
							"YOUR_API_KEY_SECRET");
					newIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.parse("file://" + mOutputFilePath));
					newIntent.putExtra("output-format",
							Bitmap.CompressFormat.JPEG.name());
					newIntent.putExtra("output-quality", 90);
					newIntent.putExtra("white-label", true);

					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(
							metrics);

					int maxSize = Math.max(metrics.widthPixels,
							metrics.heightPixels);

					maxSize = (int) (maxSize / 1.2f);
					newIntent.putExtra("max-image-size", maxSize);
					mSessionId = StringUtils.getSha256(System
							.currentTimeMillis()
							+ mApiKey);
					newIntent.putExtra("output-hires-session-id",
							mSessionId);
					newIntent.putExtra("save-on-no-changes", true);

					startActivityForResult(newIntent,
							Constant.SHARE_BEAUTY_CODE);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				} else {

					new AlertDialog.Builder(this)
							.setTitle(android.R.string.dialog_alert_title)
							.setMessage("Failed to create a new File").show();
				}
			}
		}
	}

	/**
	 * Are external storage available.
	 * 
	 * @return a boolean.
	 */
	private boolean isExternalStorageAvilable() {
		// True only in the MEDIA_MOUNTED state; read-only and unmounted states count as
		// unavailable.
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * Gets the next file name.
	 * 
	 * @return the next file name
	 */
	private File getNextFileName() {
		// A new file name built from the current time; null when the folder does not exist.
		return mGalleryFolder != null && mGalleryFolder.exists() ? new File(
				mGalleryFolder,
				"mt_" + System.currentTimeMillis() + ".jpg") : null;
	}

	/**
	 * Hides the keyboard for the window that holds view; does nothing when no input method is
	 * active.
	 */
	public static void hideSoftInput(Activity mContext, View view) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 添加编辑控件
	 **/
	private void puzzleView(int scroller_id) {
		// Builds the template cover for a thumbnail id. Each case sets four text fields with
		// default texts, colours and gravities, their edit and layout boxes, the picture slots in
		// sourceRect and the avatar box, then creates the cover view from them. Vertical cases use
		// a 1080 by 1920 frame and build puzzleview; horizontal ones use a 1701 by 1080 frame and
		// build horizontalDefinitionCover. Ids with no case, such as 10, leave the previous view
		// in place.
		if (position == 1) {
			switch (scroller_id) {

			// One picture filling the whole frame, with white text. The title is right-aligned in
			// 418..1013 by 1339..1418, and the avatar is a 68 px square at 471..539 by 1452..1520.
			// The view-count text is the label alone.
			case 11: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量", currentDate, "图朵" };
				textColor = new int[] { Color.WHITE, Color.WHITE, Color.WHITE,
						Color.WHITE };
				gravity = new int[] { Gravity.TOP | Gravity.RIGHT,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
						Gravity.TOP | Gravity.LEFT };
				// getEditTexts turns each non-empty default text into real field content, so the
				// fields start filled and the hint would appear only in an empty one.
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 418;
				top = 1339;
				right = 1013;
				bottom = 1418;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 771;
				top = 1536;
				right = 885;
				bottom = 1580;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 472;
				top = 1536;
				right = 685;
				bottom = 1580;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 554;
				top = 1469;
				right = 629;
				bottom = 1517;
				editRect[3] = new Rect(left, top, right, bottom);

				// The layout boxes copy the edit boxes, except that the right edges of fields 1, 2
				// and 3 reach 1014, 713 and 1013.
				editLayoutRect = new Rect[editCounts];
				left = 418;
				top = 1339;
				right = 1013;
				bottom = 1418;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 771;
				top = 1536;
				right = 1014;
				bottom = 1580;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 472;
				top = 1536;
				right = 713;
				bottom = 1580;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 554;
				top = 1469;
				right = 1013;
				bottom = 1517;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				// A single slot equal to the whole frame; imageSize also sets the length of
				// sourceRect.
				imageSize = 1;
				left = 0;
				top = 0;
				right = 1080;
				bottom = 1920;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 471;
				top = 1452;
				right = 539;
				bottom = 1520;
				avatorRect = new Rect(left, top, right, bottom);

				// The template drawable, slots, fields and display size all go into one PuzzleView
				// constructor call, the same call shape that every vertical case ends with.
				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_1_1, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			// One picture below a 178 px header band (slot 0,178 to 1080,1920). The view count,
			// date and nickname sit in that band, the white title is centred at the bottom, and
			// the avatar is 76 px.
			case 12: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：2510", currentDate,
						"图朵" };
				textColor = new int[] { Color.WHITE, Color.BLACK, Color.BLACK,
						Color.BLACK };
				gravity = new int[] { Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 104;
				top = 1765;
				right = 978;
				bottom = 1860;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 252;
				top = 122;
				right = 499;
				bottom = 169;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 27;
				top = 122;
				right = 224;
				bottom = 169;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 132;
				top = 39;
				right = 202;
				bottom = 84;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 104;
				top = 1765;
				right = 978;
				bottom = 1860;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 258;
				top = 123;
				right = 497;
				bottom = 171;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 31;
				top = 130;
				right = 221;
				bottom = 165;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 132;
				top = 39;
				right = 900;
				bottom = 84;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 1;
				left = 0;
				top = 178;
				right = 1080;
				bottom = 1920;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 30;
				top = 23;
				right = 106;
				bottom = 99;
				avatorRect = new Rect(left, top, right, bottom);

				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_1_2, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			// One picture inset to 41,65..1035,1747, with a white right-aligned title above a
			// black info row near the bottom and a 61 px avatar.
			case 13: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：2510", currentDate,
						"图朵" };
				textColor = new int[] { Color.WHITE, Color.BLACK, Color.BLACK,
						Color.BLACK };
				gravity = new int[] { Gravity.TOP | Gravity.RIGHT,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 369;
				top = 1629;
				right = 1026;
				bottom = 1723;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 657;
				top = 1863;
				right = 844;
				bottom = 1908;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 897;
				top = 1866;
				right = 1041;
				bottom = 1903;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 738;
				top = 1789;
				right = 796;
				bottom = 1832;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 369;
				top = 1629;
				right = 1026;
				bottom = 1723;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 657;
				top = 1863;
				right = 844;
				bottom = 1908;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 897;
				top = 1866;
				right = 1041;
				bottom = 1903;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 738;
				top = 1789;
				right = 1041;
				bottom = 1832;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 1;
				left = 41;
				top = 65;
				right = 1035;
				bottom = 1747;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 657;
				top = 1781;
				right = 718;
				bottom = 1842;
				avatorRect = new Rect(left, top, right, bottom);

				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_1_3, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			// A picture over the top 1732 px at full width, with all-black text beneath it and a
			// 57 px avatar.
			case 14: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：2510", currentDate,
						"图朵" };
				textColor = new int[] { Color.BLACK, Color.BLACK, Color.BLACK,
						Color.BLACK };
				gravity = new int[] { Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 28;
				top = 1758;
				right = 558;
				bottom = 1819;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 687;
				top = 1705;
				right = 958;
				bottom = 1765;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 32;
				top = 1841;
				right = 186;
				bottom = 1873;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 276;
				top = 1841;
				right = 338;
				bottom = 1873;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 28;
				top = 1758;
				right = 558;
				bottom = 1819;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 687;
				top = 1705;
				right = 958;
				bottom = 1765;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 32;
				top = 1841;
				right = 186;
				bottom = 1873;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 276;
				top = 1841;
				right = 758;
				bottom = 1873;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 1;
				left = 0;
				top = 0;
				right = 1080;
				bottom = 1732;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 214;
				top = 1832;
				right = 271;
				bottom = 1889;
				avatorRect = new Rect(left, top, right, bottom);

				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_1_4, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			// Picture slot 86,389..993,1815 under a red centred title, with a light blue
			// (0xffa8ecff) right-aligned view count. Here the date's layout box is its edit box
			// moved 97 px left: 433..648 against 530..745.
			case 15: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：2510", currentDate,
						"图朵" };
				textColor = new int[] { Color.RED, 0xffa8ecff, Color.BLACK,
						Color.BLACK };
				gravity = new int[] { Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.RIGHT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 189;
				top = 113;
				right = 888;
				bottom = 184;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 715;
				top = 332;
				right = 995;
				bottom = 374;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 530;
				top = 236;
				right = 745;
				bottom = 277;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 400;
				top = 332;
				right = 483;
				bottom = 374;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 189;
				top = 113;
				right = 888;
				bottom = 184;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 715;
				top = 332;
				right = 995;
				bottom = 374;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 433;
				top = 236;
				right = 648;
				bottom = 277;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 156;
				top = 332;
				right = 745;
				bottom = 374;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 1;
				left = 86;
				top = 389;
				right = 993;
				bottom = 1815;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 86;
				top = 322;
				right = 148;
				bottom = 384;
				avatorRect = new Rect(left, top, right, bottom);

				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_1_5, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			// Picture 33,129..1046,1830 with white left-aligned text and a 60 px avatar.
			case 16: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：2510", currentDate,
						"图朵" };
				textColor = new int[] { Color.WHITE, Color.WHITE, Color.WHITE,
						Color.WHITE };
				gravity = new int[] { Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 44;
				top = 1374;
				right = 776;
				bottom = 1456;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 318;
				top = 1519;
				right = 533;
				bottom = 1555;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 578;
				top = 1519;
				right = 745;
				bottom = 1550;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 127;
				top = 1470;
				right = 198;
				bottom = 1507;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 44;
				top = 1374;
				right = 776;
				bottom = 1456;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 318;
				top = 1519;
				right = 533;
				bottom = 1555;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 578;
				top = 1519;
				right = 745;
				bottom = 1550;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 127;
				top = 1470;
				right = 780;
				bottom = 1507;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 1;
				left = 33;
				top = 129;
				right = 1046;
				bottom = 1830;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 57;
				top = 1461;
				right = 117;
				bottom = 1521;
				avatorRect = new Rect(left, top, right, bottom);

				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_1_6, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;

			// Two pictures: a small one at the top right (587,75..1023,518) and a large one below
			// (55,654..1026,1832). The title uses getEditTexts2 and a 172 px tall box, which has
			// room for two lines, with a shorter default text.
			case 20: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂", "浏览量：2510", currentDate, "图朵" };
				textColor = new int[] { Color.BLACK, Color.BLACK, Color.BLACK,
						Color.BLACK };
				gravity = new int[] { Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts2(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 55;
				top = 76;
				right = 544;
				bottom = 248;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 55;
				top = 280;
				right = 340;
				bottom = 331;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 55;
				top = 583;
				right = 270;
				bottom = 620;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 388;
				top = 579;
				right = 475;
				bottom = 624;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 55;
				top = 76;
				right = 544;
				bottom = 248;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 55;
				top = 280;
				right = 340;
				bottom = 331;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 55;
				top = 583;
				right = 270;
				bottom = 620;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 388;
				top = 579;
				right = 1042;
				bottom = 624;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 2;
				left = 587;
				top = 75;
				right = 1023;
				bottom = 518;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 55;
				top = 654;
				right = 1026;
				bottom = 1832;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 312;
				top = 568;
				right = 372;
				bottom = 628;
				avatorRect = new Rect(left, top, right, bottom);

				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_2_1, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			// Two stacked full-width pictures, 10,30..1064,940 and 10,975..1064,1882, with white
			// text. The avatar box is 63 by 60, so it is not square.
			case 21: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：2510", currentDate,
						"图朵" };
				textColor = new int[] { Color.WHITE, Color.WHITE, Color.WHITE,
						Color.WHITE };
				gravity = new int[] { Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 22;
				top = 69;
				right = 825;
				bottom = 151;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 444;
				top = 966;
				right = 640;
				bottom = 999;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 22;
				top = 173;
				right = 228;
				bottom = 211;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 91;
				top = 230;
				right = 172;
				bottom = 275;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 22;
				top = 69;
				right = 825;
				bottom = 151;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 444;
				top = 966;
				right = 640;
				bottom = 999;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 22;
				top = 173;
				right = 228;
				bottom = 211;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 91;
				top = 230;
				right = 1042;
				bottom = 275;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 2;
				left = 10;
				top = 30;
				right = 1064;
				bottom = 940;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 10;
				top = 975;
				right = 1064;
				bottom = 1882;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 22;
				top = 222;
				right = 85;
				bottom = 282;
				avatorRect = new Rect(left, top, right, bottom);

				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_2_2, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			// A large picture (31,32..1050,1334) above a small, almost square one (309 by 312).
			// The default title is wrapped in braces, and the nickname is white while the rest of
			// the text is black.
			case 22: {
				editCounts = 4;
				text = new String[] { "{请点击输入微杂志标题}", "浏览量：2510", currentDate,
						"图朵" };
				textColor = new int[] { Color.BLACK, Color.BLACK, Color.BLACK,
						Color.WHITE };
				gravity = new int[] { Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 256;
				top = 1372;
				right = 823;
				bottom = 1422;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 527;
				top = 1447;
				right = 783;
				bottom = 1484;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 295;
				top = 1447;
				right = 495;
				bottom = 1484;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 113;
				top = 1272;
				right = 189;
				bottom = 1309;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 256;
				top = 1372;
				right = 823;
				bottom = 1422;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 527;
				top = 1447;
				right = 783;
				bottom = 1484;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 295;
				top = 1447;
				right = 495;
				bottom = 1484;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 113;
				top = 1272;
				right = 1042;
				bottom = 1309;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 2;
				left = 31;
				top = 32;
				right = 1050;
				bottom = 1334;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 385;
				top = 1511;
				right = 694;
				bottom = 1823;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 37;
				top = 1256;
				right = 105;
				bottom = 1324;
				avatorRect = new Rect(left, top, right, bottom);

				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_2_3, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			// Two pictures with one teal colour (0xff4bddca) for all text. The lower slot,
			// 30,1310..1050,1878, overlaps the upper slot, 30,313..1050,1462, by 152 px.
			case 23: {
				editCounts = 4;
				text = new String[] { "{请点击输入微杂志标题}", "浏览量：2510", currentDate,
						"图朵" };
				textColor = new int[] { 0xff4bddca, 0xff4bddca, 0xff4bddca,
						0xff4bddca };
				gravity = new int[] { Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 38;
				top = 70;
				right = 838;
				bottom = 148;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 756;
				top = 266;
				right = 968;
				bottom = 299;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 863;
				top = 202;
				right = 1039;
				bottom = 242;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 543;
				top = 203;
				right = 611;
				bottom = 244;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 38;
				top = 70;
				right = 838;
				bottom = 148;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 756;
				top = 266;
				right = 968;
				bottom = 299;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 863;
				top = 202;
				right = 1039;
				bottom = 242;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 543;
				top = 203;
				right = 850;
				bottom = 244;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 2;
				left = 30;
				top = 1310;
				right = 1050;
				bottom = 1878;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 30;
				top = 313;
				right = 1050;
				bottom = 1462;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 482;
				top = 202;
				right = 530;
				bottom = 250;
				avatorRect = new Rect(left, top, right, bottom);

				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_2_4, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			// Slot 1 (459,1319..1037,1865) lies entirely inside slot 0 (33,46..1047,1875). The
			// view count sits at the bottom left, and the avatar is 39 px.
			case 24: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：0000", currentDate,
						"图朵" };
				textColor = new int[] { Color.WHITE, Color.BLACK,
						0xff915c16, 0xff915c16 };
				gravity = new int[] { Gravity.TOP | Gravity.RIGHT,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 206;
				top = 1160;
				right = 1043;
				bottom = 1259;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 46;
				top = 1838;
				right = 217;
				bottom = 1865;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 875;
				top = 1281;
				right = 1021;
				bottom = 1310;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 649;
				top = 1281;
				right = 708;
				bottom = 1310;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 206;
				top = 1160;
				right = 1043;
				bottom = 1259;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 46;
				top = 1838;
				right = 217;
				bottom = 1865;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 875;
				top = 1281;
				right = 1021;
				bottom = 1310;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 649;
				top = 1281;
				right = 850;
				bottom = 1310;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 2;
				left = 33;
				top = 46;
				right = 1047;
				bottom = 1875;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 459;
				top = 1319;
				right = 1037;
				bottom = 1865;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 602;
				top = 1275;
				right = 641;
				bottom = 1314;
				avatorRect = new Rect(left, top, right, bottom);

				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_2_5, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;

			// Three pictures: a top-right panel and two full-width bands below it. The nickname is
			// right-aligned and the view count sits at the bottom right.
			case 30: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：0000", currentDate,
						"图朵" };
				textColor = new int[] { Color.BLACK, Color.BLACK, Color.BLACK,
						Color.BLACK };
				gravity = new int[] { Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.RIGHT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 32;
				top = 57;
				right = 786;
				bottom = 146;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 798;
				top = 1833;
				right = 1044;
				bottom = 1879;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 32;
				top = 450;
				right = 240;
				bottom = 500;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 120;
				top = 528;
				right = 203;
				bottom = 576;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 32;
				top = 57;
				right = 786;
				bottom = 146;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 798;
				top = 1833;
				right = 1044;
				bottom = 1879;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 32;
				top = 450;
				right = 240;
				bottom = 500;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 120;
				top = 528;
				right = 380;
				bottom = 576;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 3;

				left = 402;
				top = 170;
				right = 1048;
				bottom = 589;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 30;
				top = 600;
				right = 1047;
				bottom = 1195;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 30;
				top = 1209;
				right = 1047;
				bottom = 1807;
				sourceRect[2] = new Rect(left, top, right, bottom);
				left = 36;
				top = 517;
				right = 110;
				bottom = 591;
				avatorRect = new Rect(left, top, right, bottom);

				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_3_1, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			// Three pictures: a left column from 0 to 723 across the full height, and two panels
			// at 520..1063 that reach into it. The orange (0xfff87503) title uses getEditTexts2
			// with a shorter default text.
			case 31: {
				editCounts = 4;
				text = new String[] { "请点击输入微", "浏览量：0000", currentDate, "图朵" };
				textColor = new int[] { 0xfff87503, Color.WHITE, Color.WHITE,
						Color.WHITE };
				gravity = new int[] { Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts2(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 725;
				top = 103;
				right = 1073;
				bottom = 279;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 12;
				top = 1834;
				right = 335;
				bottom = 1901;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 726;
				top = 488;
				right = 929;
				bottom = 541;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 823;
				top = 398;
				right = 915;
				bottom = 462;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 725;
				top = 103;
				right = 1073;
				bottom = 279;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 12;
				top = 1834;
				right = 335;
				bottom = 1901;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 726;
				top = 488;
				right = 929;
				bottom = 541;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 823;
				top = 398;
				right = 1075;
				bottom = 462;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 3;
				left = 0;
				top = 0;
				right = 723;
				bottom = 1920;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 520;
				top = 575;
				right = 1063;
				bottom = 1213;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 520;
				top = 1254;
				right = 1063;
				bottom = 1895;
				sourceRect[2] = new Rect(left, top, right, bottom);
				left = 728;
				top = 383;
				right = 811;
				bottom = 466;
				avatorRect = new Rect(left, top, right, bottom);

				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_3_2, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			// Three pictures: a top band, a large lower panel, and a 445 px wide panel at 27..472
			// that spans the gap between them (456..933). All text is black.
			case 32: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：0000", currentDate,
						"图朵" };
				textColor = new int[] { Color.BLACK, Color.BLACK, Color.BLACK,
						Color.BLACK };
				gravity = new int[] { Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 505;
				top = 672;
				right = 968;
				bottom = 723;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 281;
				top = 1839;
				right = 547;
				bottom = 1877;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 23;
				top = 1837;
				right = 242;
				bottom = 1879;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 567;
				top = 803;
				right = 648;
				bottom = 842;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 505;
				top = 672;
				right = 968;
				bottom = 723;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 281;
				top = 1839;
				right = 547;
				bottom = 1877;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 23;
				top = 1837;
				right = 242;
				bottom = 1879;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 567;
				top = 803;
				right = 848;
				bottom = 842;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 3;
				left = 23;
				top = 30;
				right = 1056;
				bottom = 629;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 22;
				top = 863;
				right = 1059;
				bottom = 1816;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 27;
				top = 456;
				right = 472;
				bottom = 933;
				sourceRect[2] = new Rect(left, top, right, bottom);
				left = 478;
				top = 785;
				right = 552;
				bottom = 859;
				avatorRect = new Rect(left, top, right, bottom);

				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_3_3, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			// Three pictures: two half-width columns split at x 540, running from 66 to 1727, plus
			// 598,1464..1028,1815 over the right column. The view count and date are grey
			// (0xff8f8f8f).
			case 33: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：0000", currentDate,
						"图朵" };
				textColor = new int[] { Color.BLACK, 0xff8f8f8f, 0xff8f8f8f,
						Color.BLACK };
				gravity = new int[] { Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 192;
				top = 187;
				right = 893;
				bottom = 248;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 261;
				top = 1774;
				right = 512;
				bottom = 1812;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 44;
				top = 1779;
				right = 245;
				bottom = 1809;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 680;
				top = 1834;
				right = 759;
				bottom = 1871;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 192;
				top = 187;
				right = 893;
				bottom = 248;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 261;
				top = 1774;
				right = 512;
				bottom = 1812;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 44;
				top = 1779;
				right = 245;
				bottom = 1809;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 680;
				top = 1834;
				right = 1028;
				bottom = 1871;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 3;
				left = 0;
				top = 66;
				right = 540;
				bottom = 1727;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 540;
				top = 66;
				right = 1080;
				bottom = 1727;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 598;
				top = 1464;
				right = 1028;
				bottom = 1815;
				sourceRect[2] = new Rect(left, top, right, bottom);
				left = 598;
				top = 1823;
				right = 661;
				bottom = 1884;
				avatorRect = new Rect(left, top, right, bottom);

				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_3_4, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;

			// Four pictures in two columns, with all text pink (0xfffe85a4). The info row sits at
			// y 1185..1219 between the rows, and the avatar is 36 px.
			case 40: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：0000", currentDate,
						"图朵" };
				textColor = new int[] { 0xfffe85a4, 0xfffe85a4, 0xfffe85a4,
						0xfffe85a4 };
				gravity = new int[] { Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 262;
				top = 137;
				right = 815;
				bottom = 191;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 435;
				top = 1185;
				right = 629;
				bottom = 1219;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 34;
				top = 1185;
				right = 188;
				bottom = 1219;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 248;
				top = 1185;
				right = 312;
				bottom = 1219;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 262;
				top = 137;
				right = 815;
				bottom = 191;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 435;
				top = 1185;
				right = 629;
				bottom = 1219;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 34;
				top = 1185;
				right = 188;
				bottom = 1219;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 248;
				top = 1185;
				right = 412;
				bottom = 1219;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 4;
				left = 20;
				top = 330;
				right = 636;
				bottom = 1131;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 654;
				top = 330;
				right = 1063;
				bottom = 961;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 20;
				top = 1242;
				right = 636;
				bottom = 1881;
				sourceRect[2] = new Rect(left, top, right, bottom);
				left = 654;
				top = 981;
				right = 1064;
				bottom = 1879;
				sourceRect[3] = new Rect(left, top, right, bottom);
				left = 204;
				top = 1184;
				right = 240;
				bottom = 1220;
				avatorRect = new Rect(left, top, right, bottom);
				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_4_1, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			// Four pictures: a full-width top panel and three columns below it (0..354, 358..719
			// and 727..1077), with a 47 px avatar.
			case 41: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：0000", currentDate,
						"图朵" };
				textColor = new int[] { Color.BLACK, Color.BLACK, Color.BLACK,
						Color.BLACK };
				gravity = new int[] { Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 234;
				top = 919;
				right = 845;
				bottom = 980;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 618;
				top = 1017;
				right = 770;
				bottom = 1039;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 949;
				top = 1886;
				right = 1071;
				bottom = 1913;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 355;
				top = 1015;
				right = 403;
				bottom = 1037;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 234;
				top = 919;
				right = 845;
				bottom = 980;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 618;
				top = 1017;
				right = 770;
				bottom = 1039;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 949;
				top = 1886;
				right = 1071;
				bottom = 1913;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 355;
				top = 1015;
				right = 603;
				bottom = 1037;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 4;
				left = 0;
				top = 29;
				right = 1077;
				bottom = 887;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 0;
				top = 1062;
				right = 354;
				bottom = 1878;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 358;
				top = 1063;
				right = 719;
				bottom = 1879;
				sourceRect[2] = new Rect(left, top, right, bottom);
				left = 727;
				top = 1063;
				right = 1077;
				bottom = 1881;
				sourceRect[3] = new Rect(left, top, right, bottom);
				left = 301;
				top = 1004;
				right = 348;
				bottom = 1051;
				avatorRect = new Rect(left, top, right, bottom);
				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_4_2, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			// Four pictures: a top panel, a tall left panel and two stacked right panels. The
			// avatar box is passed straight to the Rect constructor as 724,1754..771,1801, a 47 px
			// square like the others.
			case 42: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：0000", currentDate,
						"图朵" };
				textColor = new int[] { Color.BLACK, Color.BLACK, Color.BLACK,
						Color.BLACK };
				gravity = new int[] { Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 202;
				top = 37;
				right = 878;
				bottom = 109;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 547;
				top = 1292;
				right = 738;
				bottom = 1321;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 547;
				top = 1761;
				right = 694;
				bottom = 1793;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 780;
				top = 1761;
				right = 842;
				bottom = 1793;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 202;
				top = 37;
				right = 878;
				bottom = 109;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 547;
				top = 1292;
				right = 738;
				bottom = 1321;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 547;
				top = 1761;
				right = 694;
				bottom = 1793;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 780;
				top = 1761;
				right = 1031;
				bottom = 1793;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 4;
				left = 50;
				top = 170;
				right = 1030;
				bottom = 864;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 50;
				top = 898;
				right = 529;
				bottom = 1810;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 547;
				top = 887;
				right = 1031;
				bottom = 1282;
				sourceRect[2] = new Rect(left, top, right, bottom);
				left = 547;
				top = 1350;
				right = 1031;
				bottom = 1745;
				sourceRect[3] = new Rect(left, top, right, bottom);

				avatorRect = new Rect(724, 1754, 771, 1801);
				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_4_3, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			default:
				break;
			}
		} else {
			// Horizontal cases reuse the vertical ids, so the same thumbnail id picks the matching
			// template in either orientation.
			switch (scroller_id) {

			// One picture over the whole 1701 by 1080 frame, with white text and a right-aligned
			// date. The title's layout box is stretched to 1028, and the avatar is 65 px.
			case 11: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量: 2518", currentDate,
						"图朵" };
				textColor = new int[] { Color.WHITE, Color.WHITE, Color.WHITE,
						Color.WHITE };
				gravity = new int[] { Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 117;
				top = 756;
				right = 710;
				bottom = 834;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 122;
				top = 874;
				right = 360;
				bottom = 921;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 403;
				top = 874;
				right = 612;
				bottom = 918;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 199;
				top = 950;
				right = 272;
				bottom = 1000;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 117;
				top = 756;
				right = 1028;
				bottom = 834;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 122;
				top = 874;
				right = 360;
				bottom = 921;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 403;
				top = 874;
				right = 612;
				bottom = 918;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 199;
				top = 950;
				right = 565;
				bottom = 1000;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 1;
				left = 0;
				top = 0;
				right = 1701;
				bottom = 1080;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 121;
				top = 943;
				right = 186;
				bottom = 1008;
				avatorRect = new Rect(left, top, right, bottom);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_1_1, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			// Picture below a 124 px band. The centred title's layout box extends 210 px past its
			// edit box on each side: 165..1537 against 375..1327.
			case 12: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量: 2518", currentDate,
						"图朵" };
				textColor = new int[] { Color.WHITE, Color.WHITE, Color.BLACK,
						Color.BLACK };
				gravity = new int[] { Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.RIGHT, Gravity.TOP | Gravity.RIGHT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 375;
				top = 919;
				right = 1327;
				bottom = 1013;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 1347;
				top = 158;
				right = 1664;
				bottom = 222;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 1491;
				top = 67;
				right = 1684;
				bottom = 111;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 91;
				top = 67;
				right = 167;
				bottom = 113;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 165;
				top = 919;
				right = 1537;
				bottom = 1013;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 1147;
				top = 158;
				right = 1664;
				bottom = 222;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 1491;
				top = 67;
				right = 1684;
				bottom = 111;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 91;
				top = 67;
				right = 591;
				bottom = 113;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 1;
				left = 0;
				top = 124;
				right = 1701;
				bottom = 1080;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 19;
				top = 60;
				right = 81;
				bottom = 122;
				avatorRect = new Rect(left, top, right, bottom);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_1_2, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);

			}
				break;

			// Picture 36,44..1664,968. The right-aligned title's layout box starts at 409, far to
			// the left of its edit box at 991.
			case 13: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量: 2518", currentDate,
						"图朵" };
				textColor = new int[] { Color.WHITE, Color.BLACK, Color.BLACK,
						Color.BLACK };
				gravity = new int[] { Gravity.TOP | Gravity.RIGHT,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 991;
				top = 857;
				right = 1651;
				bottom = 951;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 1160;
				top = 995;
				right = 1345;
				bottom = 1038;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 990;
				top = 999;
				right = 1135;
				bottom = 1035;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 1431;
				top = 998;
				right = 1489;
				bottom = 1036;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 409;
				top = 857;
				right = 1651;
				bottom = 951;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 1160;
				top = 995;
				right = 1362;
				bottom = 1038;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 990;
				top = 999;
				right = 1135;
				bottom = 1035;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 1431;
				top = 998;
				right = 1680;
				bottom = 1036;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 1;
				left = 36;
				top = 44;
				right = 1664;
				bottom = 968;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 1369;
				top = 990;
				right = 1426;
				bottom = 1047;
				avatorRect = new Rect(left, top, right, bottom);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_1_3, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);

			}
				break;
			// Picture over the top 890 px, with dark grey text (0xff313131, and 0xff606060 for the
			// nickname) and a title layout box 40 px taller than its edit box.
			case 14: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量: 2518", currentDate,
						"图朵" };
				textColor = new int[] { 0xff313131, 0xff313131, 0xff313131,
						0xff606060 };
				gravity = new int[] { Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 117;
				top = 919;
				right = 738;
				bottom = 987;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 1090;
				top = 871;
				right = 1344;
				bottom = 911;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 114;
				top = 1009;
				right = 269;
				bottom = 1044;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 363;
				top = 1010;
				right = 416;
				bottom = 1043;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 117;
				top = 919;
				right = 738;
				bottom = 1027;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 1090;
				top = 871;
				right = 1344;
				bottom = 911;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 114;
				top = 1009;
				right = 269;
				bottom = 1044;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 363;
				top = 1010;
				right = 869;
				bottom = 1043;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 1;
				left = 0;
				top = 0;
				right = 1701;
				bottom = 890;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 301;
				top = 1002;
				right = 353;
				bottom = 1054;
				avatorRect = new Rect(left, top, right, bottom);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_1_4, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);

			}
				break;
			// Picture 23,163..1675,1021 under a pink title and a light blue view count at the top,
			// with a 40 px avatar near the bottom left.
			case 15: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量: 2518", currentDate,
						"图朵" };
				textColor = new int[] { 0xfffcd2e0, 0xffb7ebf8, 0xffafafaf,
						0xfff3f3f3 };
				gravity = new int[] { Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.RIGHT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 25;
				top = 45;
				right = 1025;
				bottom = 139;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 1408;
				top = 120;
				right = 1644;
				bottom = 157;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 1153;
				top = 120;
				right = 1344;
				bottom = 154;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 120;
				top = 1031;
				right = 182;
				bottom = 1061;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 25;
				top = 45;
				right = 1025;
				bottom = 139;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 1408;
				top = 120;
				right = 1365;
				bottom = 157;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 1153;
				top = 120;
				right = 1344;
				bottom = 154;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 120;
				top = 1031;
				right = 1033;
				bottom = 1061;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 1;
				left = 23;
				top = 163;
				right = 1675;
				bottom = 1021;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 73;
				top = 1028;
				right = 113;
				bottom = 1068;
				avatorRect = new Rect(left, top, right, bottom);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_1_5, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);

			}
				break;
			// Picture 21,69..1682,1010 with white text. The nickname's layout box sits 20 px above
			// its edit box: 887..925 against 907..945.
			case 16: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量: 2518", currentDate,
						"图朵" };
				textColor = new int[] { Color.WHITE, Color.WHITE, Color.WHITE,
						Color.WHITE };
				gravity = new int[] { Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 35;
				top = 765;
				right = 1133;
				bottom = 878;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 518;
				top = 935;
				right = 730;
				bottom = 975;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 313;
				top = 939;
				right = 480;
				bottom = 973;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 97;
				top = 907;
				right = 168;
				bottom = 945;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 35;
				top = 765;
				right = 1534;
				bottom = 878;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 518;
				top = 935;
				right = 835;
				bottom = 975;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 313;
				top = 939;
				right = 480;
				bottom = 973;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 97;
				top = 887;
				right = 708;
				bottom = 925;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 1;
				left = 21;
				top = 69;
				right = 1682;
				bottom = 1010;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 42;
				top = 882;
				right = 95;
				bottom = 935;
				avatorRect = new Rect(left, top, right, bottom);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_1_6, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);

			}
				break;

			// Two pictures: a large left panel at 34..1193 and a small one at 1219,587..1665,1027.
			// The title uses getEditTexts2 and a 184 px tall box at the top right.
			case 20: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂", "浏览量：2510", currentDate, "图朵" };
				textColor = new int[] { Color.BLACK, Color.BLACK, Color.BLACK,
						Color.BLACK };
				gravity = new int[] { Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts2(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 1215;
				top = 55;
				right = 1692;
				bottom = 239;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 1415;
				top = 380;
				right = 1629;
				bottom = 419;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 1217;
				top = 382;
				right = 1390;
				bottom = 416;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 1284;
				top = 293;
				right = 1358;
				bottom = 335;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 1215;
				top = 55;
				right = 1692;
				bottom = 239;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 1415;
				top = 380;
				right = 1683;
				bottom = 419;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 1217;
				top = 382;
				right = 1390;
				bottom = 416;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 1284;
				top = 293;
				right = 1683;
				bottom = 335;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 2;
				left = 34;
				top = 56;
				right = 1193;
				bottom = 1027;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 1219;
				top = 587;
				right = 1665;
				bottom = 1027;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 1215;
				top = 286;
				right = 1277;
				bottom = 348;
				avatorRect = new Rect(left, top, right, bottom);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_2_1, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			// Two stacked full-width bands, 11,30..1687,527 and 11,543..1687,1050, with white
			// text. The view count's layout box is 10 px wider on each side.
			case 21: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：2510", currentDate,
						"图朵" };
				textColor = new int[] { Color.WHITE, Color.WHITE, Color.WHITE,
						Color.WHITE };
				gravity = new int[] { Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 22;
				top = 56;
				right = 932;
				bottom = 145;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 720;
				top = 554;
				right = 992;
				bottom = 585;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 22;
				top = 165;
				right = 232;
				bottom = 203;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 98;
				top = 236;
				right = 175;
				bottom = 277;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 22;
				top = 56;
				right = 1338;
				bottom = 145;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 710;
				top = 554;
				right = 1002;
				bottom = 585;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 22;
				top = 165;
				right = 232;
				bottom = 203;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 98;
				top = 236;
				right = 588;
				bottom = 277;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 2;
				left = 11;
				top = 30;
				right = 1687;
				bottom = 527;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 11;
				top = 543;
				right = 1687;
				bottom = 1050;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 24;
				top = 226;
				right = 88;
				bottom = 290;
				avatorRect = new Rect(left, top, right, bottom);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_2_2, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			// Two side-by-side pictures meeting at x 869/870 between y 240 and 987. The text is
			// white, with the title and the view count centred.
			case 22: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：2510", currentDate,
						"图朵" };
				textColor = new int[] { Color.WHITE, Color.WHITE, Color.WHITE,
						Color.WHITE };
				gravity = new int[] { Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 440;
				top = 64;
				right = 1264;
				bottom = 142;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 744;
				top = 173;
				right = 957;
				bottom = 205;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 649;
				top = 1015;
				right = 845;
				bottom = 1051;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 977;
				top = 1012;
				right = 1055;
				bottom = 1051;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 440;
				top = 64;
				right = 1264;
				bottom = 142;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 744;
				top = 173;
				right = 957;
				bottom = 205;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 649;
				top = 1015;
				right = 845;
				bottom = 1051;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 977;
				top = 1012;
				right = 1700;
				bottom = 1051;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 2;
				left = 0;
				top = 240;
				right = 869;
				bottom = 987;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 870;
				top = 240;
				right = 1701;
				bottom = 987;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 915;
				top = 1007;
				right = 968;
				bottom = 1060;
				avatorRect = new Rect(left, top, right, bottom);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_2_3, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			// Two side-by-side pictures between y 139 and 998, with all text in 0xff69d4c0.
			case 23: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：2510", currentDate,
						"图朵" };
				textColor = new int[] { 0xff69d4c0, 0xff69d4c0, 0xff69d4c0,
						0xff69d4c0 };
				gravity = new int[] { Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 24;
				top = 36;
				right = 921;
				bottom = 122;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 1412;
				top = 87;
				right = 1623;
				bottom = 122;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 107;
				top = 1011;
				right = 336;
				bottom = 1050;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 466;
				top = 1009;
				right = 551;
				bottom = 1050;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 24;
				top = 36;
				right = 1247;
				bottom = 122;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 1412;
				top = 87;
				right = 1623;
				bottom = 122;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 107;
				top = 1011;
				right = 336;
				bottom = 1050;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 466;
				top = 1009;
				right = 1280;
				bottom = 1050;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 2;
				left = 25;
				top = 139;
				right = 849;
				bottom = 998;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 850;
				top = 140;
				right = 1673;
				bottom = 998;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 398;
				top = 1004;
				right = 452;
				bottom = 1058;
				avatorRect = new Rect(left, top, right, bottom);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_2_4, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			// Two pictures, 12,28..672,875 and 703,28..1692,730, with a brown (0xff753706)
			// right-aligned title and a centred view count and date.
			case 24: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：2510", currentDate,
						"图朵" };
				textColor = new int[] { 0xff753706, Color.WHITE, Color.WHITE,
						Color.WHITE };
				gravity = new int[] { Gravity.TOP | Gravity.RIGHT,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 861;
				top = 796;
				right = 1671;
				bottom = 894;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 500;
				top = 674;
				right = 693;
				bottom = 710;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 490;
				top = 755;
				right = 710;
				bottom = 792;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 106;
				top = 952;
				right = 190;
				bottom = 996;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 861;
				top = 796;
				right = 1671;
				bottom = 894;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 500;
				top = 674;
				right = 693;
				bottom = 710;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 490;
				top = 755;
				right = 710;
				bottom = 792;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 106;
				top = 952;
				right = 574;
				bottom = 996;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 2;
				left = 12;
				top = 28;
				right = 672;
				bottom = 875;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 703;
				top = 28;
				right = 1692;
				bottom = 730;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 26;
				top = 941;
				right = 92;
				bottom = 1007;
				avatorRect = new Rect(left, top, right, bottom);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_2_5, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;

			// Three pictures: two columns from about y 251 to 1019 and a right column at
			// 1138..1665 from 65 to 948. The view-count box is 538 px tall (172..710).
			case 30: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：2510", currentDate,
						"图朵" };
				textColor = new int[] { Color.WHITE, Color.WHITE, Color.WHITE,
						Color.WHITE };
				gravity = new int[] { Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 199;
				top = 59;
				right = 949;
				bottom = 154;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 462;
				top = 172;
				right = 693;
				bottom = 710;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 1133;
				top = 976;
				right = 1289;
				bottom = 1016;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 1405;
				top = 974;
				right = 1475;
				bottom = 1015;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 199;
				top = 59;
				right = 949;
				bottom = 154;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 462;
				top = 172;
				right = 693;
				bottom = 710;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 1133;
				top = 976;
				right = 1289;
				bottom = 1016;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 1405;
				top = 974;
				right = 1650;
				bottom = 1015;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 3;
				left = 34;
				top = 251;
				right = 560;
				bottom = 1019;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 586;
				top = 252;
				right = 1112;
				bottom = 1019;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 1138;
				top = 65;
				right = 1665;
				bottom = 948;
				sourceRect[2] = new Rect(left, top, right, bottom);
				left = 1339;
				top = 966;
				right = 1397;
				bottom = 1024;
				avatorRect = new Rect(left, top, right, bottom);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_3_1, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);

			}
				break;
			// Three pictures: a full-width top slot down to y 729 and two lower slots starting at
			// 541 that overlap it. The orange title uses getEditTexts2.
			case 31: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志", "浏览量：2510", currentDate,
						"图朵" };
				textColor = new int[] { 0xfff6710c, Color.WHITE, Color.WHITE,
						Color.WHITE };
				gravity = new int[] { Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts2(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 1131;
				top = 746;
				right = 1646;
				bottom = 940;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 1130;
				top = 995;
				right = 1447;
				bottom = 1061;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 28;
				top = 31;
				right = 241;
				bottom = 86;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 348;
				top = 29;
				right = 435;
				bottom = 88;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 1131;
				top = 746;
				right = 1646;
				bottom = 940;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 1130;
				top = 995;
				right = 1447;
				bottom = 1061;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 28;
				top = 31;
				right = 241;
				bottom = 86;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 348;
				top = 29;
				right = 1400;
				bottom = 88;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 3;
				left = 0;
				top = 0;
				right = 1701;
				bottom = 729;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 59;
				top = 541;
				right = 547;
				bottom = 1054;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 607;
				top = 541;
				right = 1093;
				bottom = 1054;
				sourceRect[2] = new Rect(left, top, right, bottom);
				left = 264;
				top = 20;
				right = 341;
				bottom = 97;
				avatorRect = new Rect(left, top, right, bottom);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_3_2, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);

			}
				break;
			// Three pictures: two stacked left slots out to x 1107 and a right slot at
			// 1123,377..1683,1060. The title and view count are pink (0xffc95987).
			case 32: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：0", currentDate, "图朵" };
				textColor = new int[] { 0xffc95987, 0xffc95987, Color.BLACK,
						Color.BLACK };
				gravity = new int[] { Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 1151;
				top = 136;
				right = 1658;
				bottom = 196;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 1331;
				top = 217;
				right = 1465;
				bottom = 257;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 25;
				top = 1006;
				right = 242;
				bottom = 1044;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 349;
				top = 1004;
				right = 429;
				bottom = 1045;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 1151;
				top = 136;
				right = 1658;
				bottom = 196;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 1331;
				top = 217;
				right = 1465;
				bottom = 257;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 25;
				top = 1006;
				right = 242;
				bottom = 1044;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 349;
				top = 1004;
				right = 1100;
				bottom = 1045;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 3;
				left = 14;
				top = 23;
				right = 1107;
				bottom = 531;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 14;
				top = 554;
				right = 1107;
				bottom = 1060;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 1123;
				top = 377;
				right = 1683;
				bottom = 1060;
				sourceRect[2] = new Rect(left, top, right, bottom);
				left = 280;
				top = 993;
				right = 346;
				bottom = 1059;
				avatorRect = new Rect(left, top, right, bottom);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_3_3, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			// Three pictures: two left slots separated by a gap from 544 to 714, and a large right
			// slot down to y 697. The title and view count are white; the date and nickname are
			// tan (0xffbb7e3d).
			case 33: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：0", currentDate, "图朵" };
				textColor = new int[] { Color.WHITE, Color.WHITE, 0xffbb7e3d,
						0xffbb7e3d };
				gravity = new int[] { Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 833;
				top = 824;
				right = 1634;
				bottom = 902;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 1145;
				top = 927;
				right = 1330;
				bottom = 973;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 17;
				top = 616;
				right = 245;
				bottom = 653;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 327;
				top = 616;
				right = 407;
				bottom = 659;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 833;
				top = 824;
				right = 1634;
				bottom = 902;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 1145;
				top = 927;
				right = 1330;
				bottom = 973;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 17;
				top = 616;
				right = 245;
				bottom = 653;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 327;
				top = 616;
				right = 736;
				bottom = 659;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 3;
				left = 0;
				top = 0;
				right = 753;
				bottom = 544;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 0;
				top = 714;
				right = 753;
				bottom = 1080;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 770;
				top = 0;
				right = 1701;
				bottom = 697;
				sourceRect[2] = new Rect(left, top, right, bottom);
				left = 270;
				top = 616;
				right = 316;
				bottom = 662;
				avatorRect = new Rect(left, top, right, bottom);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_3_4, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);

			}
				break;

			// Four pictures with all text in 0xffff85ae. The title's layout box is 70 px wider on
			// each side than its edit box.
			case 40: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：0", currentDate, "图朵" };
				textColor = new int[] { 0xffff85ae, 0xffff85ae, 0xffff85ae,
						0xffff85ae };
				gravity = new int[] { Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 118;
				top = 42;
				right = 665;
				bottom = 96;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 1433;
				top = 723;
				right = 1637;
				bottom = 753;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 1453;
				top = 825;
				right = 1647;
				bottom = 855;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 1486;
				top = 1014;
				right = 1528;
				bottom = 1052;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 48;
				top = 42;
				right = 735;
				bottom = 96;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 1433;
				top = 723;
				right = 1637;
				bottom = 753;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 1453;
				top = 825;
				right = 1647;
				bottom = 855;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 1486;
				top = 1014;
				right = 1670;
				bottom = 1052;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 4;
				left = 17;
				top = 123;
				right = 721;
				bottom = 634;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 17;
				top = 652;
				right = 800;
				bottom = 1063;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 735;
				top = 18;
				right = 1686;
				bottom = 634;
				sourceRect[2] = new Rect(left, top, right, bottom);
				left = 810;
				top = 652;
				right = 1396;
				bottom = 1063;
				sourceRect[3] = new Rect(left, top, right, bottom);
				left = 1433;
				top = 999;
				right = 1481;
				bottom = 1047;
				avatorRect = new Rect(left, top, right, bottom);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_4_1, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			// Four pictures: three stacked in a left column at 44..761 and a large one at
			// 764,359..1658,1080. The avatar is passed directly as a 41 px square.
			case 41: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：2510", currentDate,
						"图朵" };
				textColor = new int[] { Color.BLACK, Color.BLACK, Color.BLACK,
						Color.BLACK };
				gravity = new int[] { Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 832;
				top = 100;
				right = 1611;
				bottom = 173;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 1219;
				top = 207;
				right = 1371;
				bottom = 232;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 1078;
				top = 208;
				right = 1201;
				bottom = 232;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 1142;
				top = 289;
				right = 1188;
				bottom = 313;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 832;
				top = 100;
				right = 1611;
				bottom = 173;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 1219;
				top = 207;
				right = 1371;
				bottom = 232;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 1078;
				top = 208;
				right = 1201;
				bottom = 232;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 1142;
				top = 289;
				right = 1600;
				bottom = 313;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 4;
				left = 44;
				top = 0;
				right = 761;
				bottom = 355;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 44;
				top = 359;
				right = 761;
				bottom = 723;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 44;
				top = 726;
				right = 761;
				bottom = 1080;
				sourceRect[2] = new Rect(left, top, right, bottom);
				left = 764;
				top = 359;
				right = 1658;
				bottom = 1080;
				sourceRect[3] = new Rect(left, top, right, bottom);

				avatorRect = new Rect(1096, 283, 1137, 324);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_4_2, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);

			}
				break;
			// Four pictures: the top row starts at x 396, beside a text column, while the bottom
			// row spans from x 20. The title uses getEditTexts2 with the shortest default text,
			// and the avatar is a 49 px square.
			case 42: {
				editCounts = 4;
				text = new String[] { "请点击输入", "浏览量：2510", currentDate, "图朵" };
				textColor = new int[] { Color.WHITE, Color.WHITE, Color.WHITE,
						Color.WHITE };
				gravity = new int[] { Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts2(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 52;
				top = 95;
				right = 369;
				bottom = 224;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 104;
				top = 531;
				right = 289;
				bottom = 563;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 122;
				top = 478;
				right = 272;
				bottom = 508;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 97;
				top = 251;
				right = 160;
				bottom = 281;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 52;
				top = 95;
				right = 369;
				bottom = 224;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 104;
				top = 531;
				right = 289;
				bottom = 563;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 122;
				top = 478;
				right = 272;
				bottom = 508;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 97;
				top = 251;
				right = 374;
				bottom = 281;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 4;
				left = 396;
				top = 24;
				right = 1003;
				bottom = 585;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 1019;
				top = 24;
				right = 1516;
				bottom = 585;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 20;
				top = 597;
				right = 1003;
				bottom = 1059;
				sourceRect[2] = new Rect(left, top, right, bottom);
				left = 1019;
				top = 597;
				right = 1685;
				bottom = 1059;
				sourceRect[3] = new Rect(left, top, right, bottom);

				avatorRect = new Rect(43, 242, 92, 291);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_4_3, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);

			}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Main-thread handler for page bitmaps and for closing. Message 2 deletes the edited draft, if
	 * there is one, and finishes. Message 3 makes sure the current content page has a bitmap and
	 * loads its neighbours. Message 4 loads the neighbours when the current page has a bitmap;
	 * otherwise it frees them, reloads the current page and sends message 3.
	 */
	public class Myhandle extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// Deletes the stored draft by its time key before closing, only when this editor
				// was opened on a draft.
				if (isDraft) {
					EZApplication.fileService
							.deleteDraftItem(draftItem.time);
				}
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
				break;
			case 3:

				// Clamps onto a content page: the cover index 0 becomes 1, and the add page index,
				// filelist.size(), becomes the last picture.
				if (currentpos == 0) {
					currentpos = 1;
				}

				if (currentpos == filelist.size()) {
					currentpos = filelist.size() - 1;

				}

				ImageView imageview1 = getMyImageView(currentpos);
				// A current page that has a bitmap needs nothing here; only a missing bitmap
				// triggers the load below.
				if (imageview1.getDrawable() != null&& ((BitmapDrawable)imageview1.getDrawable()).getBitmap()!=null) {

				} else {

					imageLoader.cancelDisplayTask(imageview1);

					// Decodes synchronously only for the page the adapter also treats as primary,
					// and not right after the add page's picker, which picadd signals.
					if (currentpos==currposotion&&!picadd) {
						Bitmap bitmap;
						try {
							bitmap=loadbitmap(currentpos,filelist.get(currentpos),false);
							imageview1.setImageBitmap(bitmap);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// preload the neighbouring pages
					if (filelist.size() > 2&&currentpos<filelist.size()-1) {

						// The next page is loaded when it is a content page. The previous one is
						// loaded only when currentpos is above 1, so the cover is skipped.
						ImageView imageview2 = getMyImageView(currentpos + 1);

						if (imageview2.getDrawable() == null
								|| ((BitmapDrawable) imageview2.getDrawable())
								.getBitmap() == null
								|| ((BitmapDrawable) imageview2.getDrawable())
								.getBitmap().isRecycled()) {

							imageLoader.displayImage("file://" + filelist.get(currentpos+1),
									imageview2, options, simp);

						}

						if (currentpos > 1) {

							ImageView imageview3 = getMyImageView(currentpos - 1);

							if (imageview3.getDrawable() == null
									|| ((BitmapDrawable) imageview3
									.getDrawable()).getBitmap() == null
									|| ((BitmapDrawable) imageview3
									.getDrawable()).getBitmap()
									.isRecycled()) {

								imageLoader.displayImage("file://" + filelist.get(currentpos-1),
										imageview3, options, simp);

							}
						}

					}
				}
				// picadd lasts for one message 3 only.
				picadd = false;

				break;
			case 4:
				if (currentpos == 0) {
					currentpos = 1;
				}

				if (currentpos == filelist.size()) {
					currentpos = filelist.size() - 1;
				}

				ImageView imageview4 = getMyImageView(currentpos);

				// When the current page has a bitmap, only the neighbours are loaded, and the
				// message ends at the break below.
				if (imageview4.getDrawable() == null
						|| ((BitmapDrawable) imageview4.getDrawable())
						.getBitmap() == null) {

				} else {

					ImageView imageview = null;

					if (filelist.size() > 2&&currentpos<filelist.size()-1) {

						ImageView imageview2 = getMyImageView(currentpos + 1);

						if (imageview2.getDrawable() == null
								|| ((BitmapDrawable) imageview2.getDrawable())
								.getBitmap() == null
								|| ((BitmapDrawable) imageview2.getDrawable())
								.getBitmap().isRecycled()) {

							imageLoader.displayImage("file://" + filelist.get(currentpos+1),
									imageview2, options, simp);

						}

						if (currentpos > 1) {

							// Same lookup as getMyImageView, written out inline for each
							// orientation.
							if(position==1){
								imageview = getMyImageView(currentpos - 1);
							}
							else {
								LinearLayout linearLayout=(LinearLayout)views.get(currentpos-1).findViewById(R.id.imageviewLayout);
								imageview=(HorizontalVmookImageView)linearLayout.getChildAt(0);
							}
							if (imageview.getDrawable() == null
									|| ((BitmapDrawable) imageview.getDrawable())
									.getBitmap() == null
									|| ((BitmapDrawable) imageview.getDrawable())
									.getBitmap().isRecycled()) {

								imageLoader.displayImage("file://" + filelist.get(currentpos-1),
										imageview, options, simp);

							}
						}

					}
					break;
				}

				// current page has no bitmap: free the neighbours and load it again
				if (currentpos < filelist.size() - 1) {

					// Without a current bitmap, the neighbour bitmaps are freed first to make room
					// before the current page is loaded again.
					ImageView imageview2 = getMyImageView(currentpos + 1);
					imageLoader.cancelDisplayTask(imageview2);

					if (imageview2.getDrawable() == null
							|| ((BitmapDrawable) imageview2.getDrawable())
							.getBitmap() == null
							|| ((BitmapDrawable) imageview2.getDrawable())
							.getBitmap().isRecycled()) {
					} else {
						((BitmapDrawable) imageview2.getDrawable()).getBitmap()
								.recycle();
						imageview2.setImageBitmap(null);
					}

				}

				if (currentpos > 1) {

					ImageView imageview2 = getMyImageView(currentpos - 1);
					imageLoader.cancelDisplayTask(imageview2);

					if (imageview2.getDrawable() == null
							|| ((BitmapDrawable) imageview2.getDrawable())
							.getBitmap() == null
							|| ((BitmapDrawable) imageview2.getDrawable())
							.getBitmap().isRecycled()) {
					} else {
						((BitmapDrawable) imageview2.getDrawable()).getBitmap()
								.recycle();
						imageview2.setImageBitmap(null);
					}

				}

				ImageView imageview11=null;
				if(position==1){
					imageview11 = getMyImageView(currentpos);
				}
				else {
					LinearLayout linearLayout=(LinearLayout)views.get(currentpos).findViewById(R.id.imageviewLayout);
					imageview11=(HorizontalVmookImageView)linearLayout.getChildAt(0);


				}


				// Reloads the current page from its file when its bitmap is missing or recycled.
				if (imageview11.getDrawable() == null
						|| ((BitmapDrawable) imageview11.getDrawable())
						.getBitmap() == null
						|| ((BitmapDrawable) imageview11.getDrawable())
						.getBitmap().isRecycled()) {
					System.out.println("imageloder get pos pic");
					imageview11=getMyImageView(currentpos);
					imageLoader.displayImage("file://" + filelist.get(currentpos),
							imageview11, options, simp);

				}

				// The time argument is an absolute uptime value, and 1500 ms after boot has long
				// passed, so message 3 is handled as soon as the queue reaches it.
				myhandle.sendEmptyMessageAtTime(3, 1500);
				break;
			}
		}
	}

	/**
	 * Variant of getEditTexts for templates with a two-line title. Field 0 is tagged "multiple"
	 * and given a maximum of 2 lines before the shared setup runs, and the final check leaves it
	 * multi-line. The background 0x00FF0000 has alpha 0, so it is transparent.
	 */
	private EditText[] getEditTexts2(final int counts, String[] text,
			int[] textColor, int[] gravity) {

		EditText[] myEditTexts = null;
		if (text != null) {
			myEditTexts = new EditText[counts];
		} else {
			return null;
		}

		for (int i = 0; i < counts; i++) {

			myEditTexts[i] = new EditText(this);
			myEditTexts[i].setIncludeFontPadding(false);
			if (text[i] != null && !text[i].equalsIgnoreCase("")) {
				myEditTexts[i].setHintTextColor(textColor[i]);
				myEditTexts[i].setText(text[i]);
			} else {

				myEditTexts[i].setHint("请点击输入微杂志标题");
				myEditTexts[i].setHintTextColor(textColor[i]);
			}
			if (i == 0) {

				myEditTexts[i].setSingleLine(false);
				myEditTexts[i].setMaxLines(2);

				myEditTexts[i].setTag("multiple");

			}
			myEditTexts[i].setSingleLine(true);
			myEditTexts[i].setTextColor(textColor[i]);
			myEditTexts[i].setBackgroundColor(0x00FF0000);
			myEditTexts[i].setPadding(0, 0, 0, 0);

			if (gravity == null) {
				myEditTexts[i].setGravity(Gravity.TOP | Gravity.LEFT);
			} else {

				myEditTexts[i].setGravity(gravity[i]);

			}

			if (i == 0) {

				myEditTexts[i].setSingleLine(false);
			} else {

				myEditTexts[i].setSingleLine(true);

			}

		}

		return myEditTexts;
	}

	/**
	 * Builds the preview on a worker thread. It clears the image caches, records the cover text
	 * positions as JSON, renames cacheFile, then writes cover.png and each page as i.jpg into it.
	 * It converts each description to HTML, copies the music, has WebpageUtil write the page, and
	 * opens WebpagePreview from the UI thread. Running out of memory saves a draft and rethrows.
	 */
	class CompleteContent implements Runnable {

		@Override
		public void run() {
			try {
				// to save memory, clear the cache of image loader
				clearImageLoader();
				// give clearImageLoader some time before the heavy work below
				try {
					// Pauses for half a second after clearing the caches, before the decoding
					// below starts.
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				int[] fontSize;
				PointF[] startCoordinate;
				// save cover textInfo
				if (isDefaultTemplate) {
					if (position == 1) {
						// Default covers report positions in slots 0 to 4 as title, author,
						// avatar, date and hits. Their font sizes come in the order title, author,
						// date, hits and avatar.
						fontSize = defaultCoverView.getFontSize();
						startCoordinate = defaultCoverView.getStartPosition();
						// coverLoc lists the author entry (position slot 1) and the hits entry
						// (position slot 4), each with a fixed relative font size and colour.
						coverLoc = "[{"
								+ "'mtop':"
								+ startCoordinate[1].y
								+ ", 'mleft':"
								+ startCoordinate[1].x
								+ ", 'mright': 0, 'fontsize': "
								+ 0.03425926F
								+ ", 'color': 'rgba(0, 61, 104, 1)'},{"
								+ "'mtop':" + startCoordinate[4].y + ", 'mleft':"
								+ startCoordinate[4].x
								+ ", 'mright': 0, 'fontsize': "
								+ 0.03425926F
								+ ", 'color': 'rgba(198, 16, 31, 1)'}]";
					} else {
						fontSize = defaultCoverHorizontalView.getFontSize();
						startCoordinate = defaultCoverHorizontalView
								.getStartPosition();
						coverLoc = "[{"
								+ "'mtop':"
								+ startCoordinate[1].y
								+ ", 'mleft':"
								+ startCoordinate[1].x
								+ ", 'mright': 0, 'fontsize': "
								+ 0.03425926F
								+ ", 'color': 'rgba(0, 61, 104, 1)'},{"
								+ "'mtop':" + startCoordinate[4].y + ", 'mleft':"
								+ startCoordinate[4].x
								+ ", 'mright': 0, 'fontsize': "
								+ 0.03425926F
								+ ", 'color': 'rgba(198, 16, 31, 1)'}]";
					}
					// The horizontal default cover divides by a fixed width rather than the screen
					// width. The vertical one uses MainUtils.wWidth.
					int factWidth;
					if (position == 1) {
						factWidth = MainUtils.wWidth;
					} else {
						factWidth = 1701;
					}
					try {
						coverInfoJson = new JSONObject();

						JSONObject titleJson = new JSONObject();
						titleJson.put("positionLeft", startCoordinate[0].x);
						titleJson.put("positionTop", startCoordinate[0].y);
						// Font sizes are stored as a fraction of the width: 48 px on a 1080 px
						// wide screen gives about 0.0444, and 48 on the horizontal base of 1701
						// gives about 0.0282.
						titleJson.put("fontSize", 1.0F * fontSize[0]
								/ factWidth);
						titleJson.put("fontColor", "rgba(255, 255, 255, 1)");
						coverInfoJson.put("title", titleJson);

						JSONObject authorJSon = new JSONObject();
						authorJSon.put("positionLeft", startCoordinate[1].x);
						authorJSon.put("positionTop", startCoordinate[1].y);
						authorJSon.put("fontSize", 1.0F * fontSize[1]
								/ factWidth);
						authorJSon.put("fontColor", "rgba(0, 61, 104, 1)");
						coverInfoJson.put("author", authorJSon);

						JSONObject avatarJSon = new JSONObject();
						avatarJSon.put("positionLeft", startCoordinate[2].x);
						avatarJSon.put("positionTop", startCoordinate[2].y);
						avatarJSon.put("fontSize", 1.0F * fontSize[4]
								/ factWidth);
						coverInfoJson.put("avatar", avatarJSon);

						JSONObject hitJson = new JSONObject();
						hitJson.put("positionLeft", startCoordinate[4].x);
						hitJson.put("positionTop", startCoordinate[4].y);
						hitJson.put("fontSize", 1.0F * fontSize[3]
								/ factWidth);
						hitJson.put("fontColor", "rgba(198, 16, 31, 1)");
						coverInfoJson.put("hits", hitJson);

						JSONObject dataJson = new JSONObject();
						dataJson.put("positionLeft", startCoordinate[3].x);
						dataJson.put("positionTop", startCoordinate[3].y);
						dataJson.put("fontSize", 1.0F * fontSize[2]
								/ factWidth);
						dataJson.put("fontColor", "rgba(255, 255, 255, 1)");
						coverInfoJson.put("date", dataJson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (position == 1) {
						// Template covers report five positions and sizes in field order (0 title,
						// 1 hits, 2 date, 3 nickname, 4 avatar), plus a colour string for each
						// text field. Sizes are divided by the screen width.
						fontSize = puzzleview.getFontSize();
						startCoordinate = puzzleview.getstartPoint();
					} else {
						fontSize = horizontalDefinitionCover.getFontSize();
						startCoordinate = horizontalDefinitionCover
								.getstartPoint();
					}
					String[] fontColor;
					if (position == 1) {
						fontColor = puzzleview.getFontColor();
					} else {
						fontColor = horizontalDefinitionCover.getFontColor();
					}

					try {
						coverInfoJson = new JSONObject();

						JSONObject titleJson = new JSONObject();
						titleJson.put("positionLeft", startCoordinate[0].x);
						titleJson.put("positionTop", startCoordinate[0].y);
						titleJson.put("fontSize", 1.0F * fontSize[0]
								/ MainUtils.wWidth);
						titleJson.put("fontColor", fontColor[0]);
						coverInfoJson.put("title", titleJson);

						JSONObject hitJson = new JSONObject();
						hitJson.put("positionLeft", startCoordinate[1].x);
						hitJson.put("positionTop", startCoordinate[1].y);
						hitJson.put("fontSize", 1.0F * fontSize[1]
								/ MainUtils.wWidth);
						hitJson.put("fontColor", fontColor[1]);
						coverInfoJson.put("hits", hitJson);

						JSONObject dataJson = new JSONObject();
						dataJson.put("positionLeft", startCoordinate[2].x);
						dataJson.put("positionTop", startCoordinate[2].y);
						dataJson.put("fontSize", 1.0F * fontSize[2]
								/ MainUtils.wWidth);
						dataJson.put("fontColor", fontColor[2]);
						coverInfoJson.put("date", dataJson);

						JSONObject authorJSon = new JSONObject();
						authorJSon.put("positionLeft", startCoordinate[3].x);
						authorJSon.put("positionTop", startCoordinate[3].y);
						authorJSon.put("fontSize", 1.0F * fontSize[3]
								/ MainUtils.wWidth);
						authorJSon.put("fontColor", fontColor[3]);
						coverInfoJson.put("author", authorJSon);

						JSONObject avatarJSon = new JSONObject();
						avatarJSon.put("positionLeft", startCoordinate[4].x);
						avatarJSon.put("positionTop", startCoordinate[4].y);
						avatarJSon.put("fontSize", 1.0F * fontSize[4]
								/ MainUtils.wWidth);
						coverInfoJson.put("avatar", avatarJSon);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Renames the session folder to a new timestamp, so each preview run writes into a
				// freshly named folder. Files written by earlier runs or by loadbitmap move along
				// with it.
				File newFile = new File(cacheFile.getParentFile(),
						"" + System.currentTimeMillis());
				cacheFile.renameTo(newFile);
				cacheFile = newFile;

				ArrayList<WebpageUtil.WContentItem> items = new ArrayList<WebpageUtil.WContentItem>();
				File bgFile = null;
				try {
					Bitmap bitmap;
					if (isDefaultTemplate) {
						if (position == 1) {
							// Vertical default cover: the rendered contentLayout with the
							// todur_logo drawable painted 17 dp from the top-left corner, scaled
							// by the screen width divided by 1080. On a 720 px screen a 150 px
							// logo becomes 100 px.
							bitmap = convertViewToBitmap(contentLayout);
							Canvas cas = new Canvas(bitmap);
							Paint paint = new Paint();
							Bitmap zuo = BitmapFactory.decodeResource(
									getResources(), R.drawable.todur_logo);
							int tu = zuo.getWidth();
							int tu1 = zuo.getHeight();
							float scale = MainUtils.wWidth * 1.0F / 1080;
							Bitmap resizeBitmap;
							// No scaled copy is made at the full width of 1080, so zuo and
							// resizeBitmap are then the same bitmap, and the second recycle check
							// finds it already recycled.
							if (scale == 1.0F) {
								resizeBitmap = zuo;
							} else {
								resizeBitmap = Bitmap.createScaledBitmap(zuo, (int) (tu * scale),
										(int) (tu1 * scale), false);
							}
							cas.drawBitmap(resizeBitmap, AppUtil.dip2px(WebpageTemplateEditActivity.this, 17.0F), AppUtil
									.dip2px(WebpageTemplateEditActivity.this, 17.0F), paint);

							if (zuo != null && !zuo.isRecycled()) {
								zuo.recycle();
							}
							if (resizeBitmap != null && !resizeBitmap.isRecycled()) {
								resizeBitmap.recycle();
							}
						} else {
							bitmap = defaultCoverHorizontalView
									.getPreviewBitmap();
						}
					} else {
						if (position == 1) {
							bitmap = puzzleview.getShowBitmap();
						} else {
							bitmap = horizontalDefinitionCover.getShowBitmap();
						}
					}
					// The file is named cover.png, the name passed to WebpageUtil and stored in
					// imagePath, while its bytes are JPEG at quality 85.
					bgFile = new File(cacheFile, "cover.png");
					FileOutputStream fos = null;
					BufferedOutputStream bos = null;
					try {
						fos = new FileOutputStream(bgFile);
						bos = new BufferedOutputStream(fos);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
						bos.flush();
						bos.close();
						fos.close();
					} catch (Exception e) {
						if (bos != null) {
							try {
								bos.flush();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							try {
								bos.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
					}
					// Recycled after writing; in the vertical default case this is contentLayout's
					// drawing cache, which convertViewToBitmap destroys and rebuilds on its next
					// call.
					bitmap.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A missing or empty cover file is raised as an OutOfMemoryError, so the catch at
				// the end saves a draft and rethrows.
				if (bgFile == null || bgFile.length() == 0) {
					throw new OutOfMemoryError(
							"cover is null, throw oom for restart");
				} else {
					DrawEditView descri;
					ImageView imageview;

					String description = "";
					// One item per content page: its picture is saved as i.jpg and its description
					// is converted to HTML.
					for (int i = 1; i < filelist.size(); i++) {
						Bitmap bitmap = null;
						imageview = getMyImageView(i);
						File caA = new File(cacheFile, i + ".jpg");
						if (imageview.getDrawable() != null) {
							// Vertical pages reuse the bitmap shown in their ImageView; horizontal
							// pages read the picture again through getBitmapByRegion.
							if (position == 1) {
								bitmap = ((BitmapDrawable) imageview
										.getDrawable()).getBitmap();
							} else {
								try {
									bitmap = ((HorizontalVmookImageView) imageview)
											.getBitmapByRegion("file://"
													+ filelist.get(i)
															.getPath());
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if (bitmap != null && !bitmap.isRecycled()) {
								if (caA.exists()) {
									caA.delete();
								}
								try {
									caA.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
								FileOutputStream fos = null;
								BufferedOutputStream bos = null;
								try {
									fos = new FileOutputStream(caA);
									bos = new BufferedOutputStream(fos);
									bitmap.compress(Bitmap.CompressFormat.JPEG, 85,
											bos);
									bos.flush();
									bos.close();
									fos.close();
								} catch (Exception e) {
									if (bos != null) {
										try {
											bos.flush();
											bos.close();
										} catch (IOException e1) {
											e1.printStackTrace();
										}
									}
									if (fos != null) {
										try {
											fos.close();
										} catch (IOException e1) {
											e1.printStackTrace();
										}
									}
								}
								// Only the horizontal copy is recycled, because a vertical bitmap
								// still belongs to its ImageView.
								if (bitmap != null && position != 1) {
									bitmap.recycle();
									bitmap = null;
								}
							} else {
								try {
									// With no usable bitmap in the view, loadbitmap decodes the
									// file and writes i.jpg itself, and the returned bitmap is
									// freed at once.
									bitmap = loadbitmap(i, filelist.get(i),
											true);
									if (bitmap != null) {
										bitmap.recycle();
										bitmap = null;
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						} else {
							try {
								bitmap = loadbitmap(i, filelist.get(i), true);
								if (bitmap != null) {
									bitmap.recycle();
									bitmap = null;
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						descri = (DrawEditView) views.get(i).findViewById(
								R.id.useredit);
						// The first content page's description also becomes the preview's summary
						// text.
						if (i == 1) {
							description = descri.getText().toString();
						}

						// 描述信息
						WebpageUtil.WContentItem wItem = new WebpageUtil.WContentItem();
						StringBuilder rtnString = new StringBuilder("");

						String str = descri.getText().toString();
						if (!AppUtil.isStrEmpty(str)) {
							// Each character gets a size from its last AbsoluteSizeSpan, scaled to
							// a 24 px base, or -1 without one, and a style from its last
							// StyleSpan, or -1. With a 48 px default size, a 72 px span becomes
							// 36.
							float defaSize = descri.getTextSize();
							// scale span sizes relative to a 24px base size
							float scale = 24F / defaSize;
							int[] sizes = new int[str.length()];
							int[] bolds = new int[str.length()];
							for (int index = 0; index < sizes.length; index++) {
								AbsoluteSizeSpan[] sizeSpan = descri.getText().getSpans(index, index + 1, AbsoluteSizeSpan.class);
								StyleSpan[] styleSpan = descri.getText().getSpans(index, index + 1, StyleSpan.class);
								if (sizeSpan.length > 0) {
									sizes[index] = (int) (sizeSpan[sizeSpan.length - 1]
											.getSize() * scale);
								} else {
									sizes[index] = -1;
								}

								if (styleSpan.length > 0) {
									bolds[index] = styleSpan[styleSpan.length - 1]
											.getStyle();
								} else {
									bolds[index] = -1;
								}
							}
							int startIndex = 0;
							// append the continuous string with the same
							// size into one.
							for (int t = 1; t <= sizes.length; t++) {
								// A run of equal size is closed at each size change or at the end
								// of the text. Inside a run, sub-runs of equal style are
								// HTML-encoded, and style 1, bold, is wrapped in <b>.
								if (t == sizes.length
										|| sizes[t - 1] != sizes[t]) {
									// deal with font style
									String tempTxt = "";
									int startStyle = startIndex;
									for (int j = startIndex + 1; j <= t; j++) {
										if (j == t
												|| bolds[j - 1] != bolds[j]) {
											String tS = TextUtils.htmlEncode(str.substring(
													startStyle, j));
											if (!AppUtil.isStrEmpty(tS)) {
												if (bolds[j - 1] == 1) {
													tempTxt = tempTxt
															+ "<b>" + tS
															+ "</b>";
												} else {
													tempTxt = tempTxt + tS;
												}
											}
											startStyle = j;
										}
									}
									if (!AppUtil.isStrEmpty(tempTxt)
											&& sizes[t - 1] != -1) {

										// Sizes above 24 px also get a line-height 8 px larger, so
										// 36 becomes font-size 36px with line-height 44px. Runs
										// without a size span are appended with no span.
										if (sizes[t - 1] > 24) {
											rtnString
													.append("<span style=\"font-size: "
															+ sizes[t - 1]
															+ "px; line-height: "
															+ (sizes[t - 1] + 8)
															+ "px;\">"
															+ tempTxt
															+ "</span>");
										} else {
											rtnString
													.append("<span style=\"font-size: "
															+ sizes[t - 1]
															+ "px\">"
															+ tempTxt
															+ "</span>");
										}
									} else {
										rtnString.append(tempTxt);
									}
									startIndex = t;
								}
							}
						}
						String temp = rtnString.toString();
						wItem.name = i + ".jpg";
						// Line breaks in the HTML become <br/>; the item name matches the i.jpg
						// written above.
						wItem.content = AppUtil.replaceEnter(temp, "<br/>");
						items.add(wItem);
					}
					File swf = new File(cacheFile,
							"animation_vertical_res.zip");
					// The animation resources are written and unzipped into the folder only when
					// the zip is absent. The vertical or horizontal set is chosen by position but
					// saved under the same file name. Unzip errors are ignored.
					if (!swf.exists()) {
						if (position == 1) {
							AppUtil.write(WebpageTemplateEditActivity.this,
									R.raw.anim_vertical_res, swf);
						} else {
							AppUtil.write(WebpageTemplateEditActivity.this,
									R.raw.anim_horizontal_res, swf);
						}

						try {
							ZipUtil.upZipFile(swf, swf.getParent() + "/");
						} catch (Exception e) {

						}
					}
					// 把背景音乐拷贝到缓存
					String bgPath = bgMusic;
					// Local music is copied into the folder as bgMusic.mp3 and referenced by that
					// relative name. URLs are kept as they are. An empty path gives a zero-length
					// file, so bgPath becomes empty.
					if (!bgMusic.startsWith("http")) {
						File bgFile2 = new File(bgMusic);
						File cacheAudio = new File(cacheFile,
								"bgMusic.mp3");
						if (bgFile2.length() > 0) {
							cacheAudio.delete();
							// The length is checked right after the delete, so the copy runs
							// whenever the delete left no file behind.
							if (cacheAudio.length() <= 0) {
								AppUtil.copyFile(
										WebpageTemplateEditActivity.this,
										bgFile2, cacheAudio);
							}
							bgPath = cacheAudio.getName();
						} else {
							bgPath = "";
						}
					}
					// 生成网页
					webpageFile = new File(cacheFile, "vmook_" + animation + ".html");
					webpageFile.delete();

					File wFile;
					wFile = new File(cacheFile, "magazine.html");

					WebpageUtil wutil;
					String title, nickName;
					// With the default cover or no edit fields, the title and nickname come from
					// the default cover view. Otherwise field 0 is the title and field 3 is the nickname.
					if (isDefaultTemplate || editTexts == null) {
						String[] str;
						if (position == 1) {
							str = defaultCoverView.getCoverString();
						} else {
							str = defaultCoverHorizontalView.getCoverString();
						}
						title = str[0];
						nickName = str[1];
					} else {
						title = editTexts[0].getText().toString();
						nickName = editTexts[3].getText().toString();
					}
					try{
						// Picks the template HTML by effect. slide_ names and every other name
						// except flipbook go through general with the animation name; flipbook
						// goes through createFlipBook. Failures here are swallowed, and the
						// preview still opens.
						if (animation.startsWith("slide_")) {
							wFile = new File(cacheFile, "slide.html");
							wutil = new WebpageUtil(
								WebpageTemplateEditActivity.this, wFile);
							wutil.general(webpageFile, title, nickName, description,
								items, bgPath, "cover.png", coverInfoJson.toString(), position, animation);
						} else if (animation.equals("flipbook")) {
							wFile = new File(cacheFile, "flipbook.html");
							wutil = new WebpageUtil(
									WebpageTemplateEditActivity.this, wFile);
							wutil.createFlipBook(webpageFile, title, nickName,
									description, items, bgPath, "cover.png",
									coverInfoJson.toString(), position);
						} else {
							wFile = new File(cacheFile, "translation.html");
							wutil = new WebpageUtil(
								WebpageTemplateEditActivity.this, wFile);
							wutil.general(webpageFile, title, nickName, description,
								items, bgPath, "cover.png", coverInfoJson.toString(), position, animation);
						}
					} catch (Exception e) {
						
					}

					// The preview arrays hold the cover first and then one entry per item, so 5
					// content pages give 6 entries.
					int size = items.size() + 1;
					imagePath = new String[size];
					bodyContent = new String[size];
					for (int i = 0; i < size; i++) {
						if (i == 0) {
							imagePath[i] = cacheFile.getAbsolutePath()
									+ File.separator + "cover.png";
							bodyContent[i] = title;
						} else {
							imagePath[i] = cacheFile.getAbsolutePath()
									+ File.separator + items.get(i - 1).name;
							bodyContent[i] = items.get(i - 1).content;
						}
					}

					final String content = description;
					final String s = title;
					// Starting the next screen and dismissing the dialog have to happen on the UI
					// thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progress.dismiss();
							Intent intent;
							intent = new Intent(
									WebpageTemplateEditActivity.this,
									WebpagePreview.class);
							Bundle bundle = new Bundle();
							bundle.putString("path",
									webpageFile.getPath());
							bundle.putString("title", s);
							bundle.putString("content", content);
							bundle.putInt("type", 0);
							bundle.putString("position",
									String.valueOf(position));
							bundle.putStringArray("imagePath", imagePath);
							bundle.putStringArray("bodyContent",
									bodyContent);
							bundle.putString("bgMusic", bgMusic);
							bundle.putString("end", "");
							// The nickname extra comes from the auther field, not from the local
							// nickName above.
							bundle.putString("nickName", auther);
							bundle.putString("animation", animation);
							// Draft sessions also pass isdraft and the draft's time key.
							if (isDraft && draftItem != null) {
								bundle.putBoolean("isdraft", true);
								bundle.putString("drafttime",
										draftItem.time);
							}
							if (activityId != null) {
								bundle.putString("aid",
										activityId);
							}
							if (coverInfoJson != null) {
								bundle.putString("coverInfoJson", coverInfoJson.toString());
							}

							intent.putExtras(bundle);
							startActivity(intent);
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						}
					});
				}
			} catch (OutOfMemoryError e) {
				// keep the current work as a draft, then let the app restart
				DefaultExceptionHandler.noNotify = true;
				getdata();
				DialogUtils.showLongToast(WebpageTemplateEditActivity.this, "系统错误正在重启，当前微杂志已保存草稿");
				// Rethrows so the error reaches the thread's uncaught-exception handling after the
				// draft has been saved and the toast shown.
				throw e;
			}
		}
	}
}
