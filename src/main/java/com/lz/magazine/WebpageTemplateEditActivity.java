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
import com.lz.ezshare.MainActivity;
import com.lz.social.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravilin.R;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebpageTemplateEditActivity extends BaseActivity {
	/**
	 * Pager adapter over a fixed list of prebuilt page views; pages are never inflated here, only
	 * attached and detached, so the list must not change while the pager uses it without telling
	 * the adapter.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {  
        private List<View> mListViews;  
       
       
        public MyViewPagerAdapter(List<View> mListViews) {   
            this.mListViews = mListViews;   
        }  
       
        public void destroyItem(ViewGroup container, int position, Object object) {    
           
            // The object is the View that instantiateItem returned, so removing it detaches
            // exactly the page being dropped; the list still holds it and it can be added again
            // later.
            container.removeView((View) object);   
            
        }  
       
       
        public Object instantiateItem(ViewGroup container, int position) {    
           
            ((ViewPager) container).addView(mListViews.get(position));  
            // The same View object is both added to the container and returned as the page key,
            // which is what lets isViewFromObject match by identity and destroyItem cast the key
            // back to a View to remove it.
            return mListViews.get(position);  
        }  
       
        public void setPrimaryItem(View container, int position, Object object) {   
        	// Called by ViewPager on each layout pass for the page currently shown, so the
        	// recorded position follows swipes as well as explicit page changes and may be set
        	// repeatedly for the same page.
        	setPosition(position);
            
        }
       
        @Override  
        public int getCount() {            
            // The page count is read straight from the list; an empty list gives a pager with no
            // pages.
            return mListViews.size();   
        } 
        
        @Override   
        public boolean isViewFromObject(View arg0, Object arg1) {     
           
            
            // Identity comparison holds only because instantiateItem returns the page View itself
            // as its key; returning any other key object would make every page look unmatched.
            return arg0==arg1;  
            
        }  
       
       }  
	private static final int EXTERNAL_STORAGE_UNAVAILABLE = 1;
	private static final String FOLDER_NAME = "aviary";
	private static final String API_SECRET = "YOUR_API_SECRET";
	/**
	 * Target output bitmap size in pixels, a 1080 by 1920 portrait frame; both values are static
	 * and public, so any change affects every user of this class.
	 */
	public static int BITMAPWIDTH = 1080;
	public static int BITMAPHEIGHT = 1920;
	private File mGalleryFolder;

	public static int displaywidth;
	public static int displayheight;

	public static Myhandle myhandle;
	private static final int CHANGE_TEMPLATE = 2;
	private String[] imagePath;

	WebpageDraft.DraftItem draftItem = null;
	File rotate;
	boolean isDraft = false;

	private int imageSize;
	private String mApiKey;
	

	LinearLayout coverTemplate;
	
	/**
	 * The three pages handed to the pager through the views list.
	 */
	View view1, view2, view3;
	ViewPager viewpage;  //对应的viewPager 

	MyViewPagerAdapter adapter;  //viewpager适配器
	ArrayList<View> views;
	

	

	
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Minus one means no template has been clicked yet.
	 */
	int currentpos = -1;// 显示点击的哪个模板

	public static int diswidth = 0;

	public static int disheight = 0;
	
	
	private FrontView absoluteLayout1;
	
	private FirstView absoluteLayout;
	
	LinearLayout contentLayout;
	
	private DefaultCoverView defaultCoverView;
	
	private DefaultCoverHorizontalView defaultCoverHorizontalView;
	
	private HorizontalDefinitionCover horizontalDefinitionCover;
	
	LinearLayout frontLayout;
	
	private int[] gravity;
	private Rect[] sourceRect;
	private Rect[] editRect;
	private int[] textColor;
	private Rect[] editLayoutRect;
	private EditText[] editTexts;
	private String[] text;
	private int editCounts;
	private PuzzleView puzzleview;
	
	GobackView btn_share_back;

	/** 封面 */

	private String coverTitleString;
	
	String animation = "default";

	
	/**
	 * Set when the images picked on the first screen are reused here.
	 */
	boolean picadd = false;//判断是否使用第一个界面中的图片

	
	private JSONObject coverInfoJson;

	ArrayList<File> filelist = new ArrayList<File>();
	
	public static String currentDate;
	String sdate;
	String smonth;
	String syear;
	
	File webpageFile;

	// 定义选择界面中的四幅图
	Vector<String> posterDemoImage;

	Vector<String> fourPicture;
	Vector<String> threePicture;
	Vector<String> twoPicture;
	Vector<String> onePicture;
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
	int coverIndex = 10;
	

	public static String mSessionId;
	
	// 缓存图片
	File cacheFile;
	
	String mOutputFilePath;
	public int currentID=0;
	private boolean isDefaultTemplate = true;
	private String activityId=null;

	int position;

	int currposotion = 0;
	int ADD_PIC_BACK = 1;
	/**
	 * Copied from MainActivity when this activity is constructed, so later changes to the static
	 * value there are not seen here.
	 */
	int contentTop = MainActivity.contentTop;
	String bgMusic = "";
	long currentTime = 0L;
	int index = 0;
	String title = "";
	String auther = "";
	private long start = 0L;

	ProgressDialog progress;
	AddMusicDialog mdialog;
	LayoutInflater inflater;
	JSONArray jsonArray;
	EditText[] et;
	int lineHeight;
	int topHeight;
	String statusvalue;
	private Rect avatorRect;
	
	int[] color;

	/**
	 * 与布局文件对应的控件
	 */
	private ImageView tuduo_logo;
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



	private String bodyContent[];

	/**
	 * Shared touch handler that swaps each bottom bar item to its pressed icon and red label on
	 * ACTION_DOWN and back to the normal icon and grey label on ACTION_UP. Other actions,
	 * including ACTION_CANCEL, leave the current look unchanged, so a press that slides off an
	 * item can stay highlighted.
	 */
	View.OnTouchListener tounch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.share_webpage_review_rl:
				// Only the action code is compared, so a pointer index packed into the upper bits
				// of a multi touch action would not match either branch.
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
			// Returning false leaves the event unconsumed, so the view's click listener still
			// fires after the highlight is applied.
			return false;
		}
	};



	DisplayImageOptions options;
	
}
