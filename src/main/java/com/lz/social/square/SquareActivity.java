/*
 * Shows a square screen with four tabs in a TabHost ("hot", "theme", "rank", "search") and a 16:9
 * advert pager above them that slides in and out. onCreate sizes the advert frame to the screen
 * width times 9/16 and pushes the tab container down by that height. It then starts a loader
 * thread that fetches marquee data and, back on the UI thread, builds six pages and starts a
 * second thread that turns the page every five seconds. Tab clicks call scrollToUp or
 * scrollToDown, and the animation's interpolator moves the tab container in step with the frame.
 * State is shared through static fields and MainActivity.main_top, whose visibility follows the
 * frame and the activity lifecycle.
 */
package com.lz.social.square;

import android.annotation.TargetApi;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.lz.ezshare.AnimCommon;
import com.lz.ezshare.DefaultExceptionHandler;
import com.lz.ezshare.MainActivity;
import com.lz.social.data.SquareMarquee;
import com.lz.social.network.HttpRequest;
import com.lz.social.square.ui.HotActivity;
import com.lz.social.square.ui.RankActivity;
import com.lz.social.square.ui.SearchActivity;
import com.lz.social.square.ui.ThemeActivity;
import com.bravilin.util.MainUtils;
import com.bravilin.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONException;

/*
  * 界面切换用的是TabHost（TabActivity），每个界面都是继承自activity的子窗口；
  * 顶部广告区frame由动画设置显示隐藏，实现了动态的滚动划入/划出，从顶部依次是："热门、 主题、 人气"三个TAB；"搜索"未放在其中，单独处理；
  * */
@TargetApi(11)
@SuppressWarnings("deprecation")
public class SquareActivity extends TabActivity{
    
	/**
	 * Set true when scrollToUp finishes and false when scrollToDown finishes; myInterpolator reads
	 * it to choose the sign of the tab container's Y.
	 */
	public static boolean isUP;
    TabWidget tabWidget;
    Button hot,theme,ph;
    ImageView search;
    View view1,view2,view4;
    public static TabHost tabHost;
    public static LinearLayout layout_top;
    public static FrameLayout frame;
    ArrayList<SquareMarquee> squareMarqueeArray;
	/*----------------------------------------------------------------*/
	public static boolean isMoving;
	private LinearLayout tabhost_parent_layout;
	private float layoutOriginalY;
	public static Myhandle myhandle;
	private FixedSpeedScroller mScroller;
    private CustomIndicator indicator;
    MyPagerAdapter mPagerAdapter;
    /*----------------------------------------------------------------*/
	private ViewPager mViewPager;
	/**
	 * Static, so it is shared by every instance; it is set true when the frame slides up or the
	 * activity pauses, and false when the frame slides down or the activity resumes.
	 */
	public static boolean isPageThreadPause = false;
    /**
     * Volatile because the paging thread reads it while onDestroy writes it on the UI thread.
     */
    private volatile boolean isViewPagerLoop = true;
	private Runnable pageThread = new Runnable(){
        @Override
        public void run() {
        	// Runs until isViewPagerLoop is cleared in onDestroy, so the thread outlives pauses;
        	// isPageThreadPause only stops the forward scroll, not the 5-second wake-ups.
        	while(isViewPagerLoop){
        		try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
        		if(!isPageThreadPause && isViewPagerLoop){
        			viewPageHandler.sendEmptyMessage(0);
        		}
        	}
        }		
	};
	
	/**
	 * Created as a field during construction on the UI thread, so arrowScroll runs there even
	 * though pageThread sends the message; FOCUS_FORWARD advances one page.
	 */
	private Handler viewPageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mViewPager.arrowScroll(View.FOCUS_FORWARD);
		}
	};
	/*----------------------------------------------------------------*/
	public static int oldTabBeforeSearch;
	/**
	 * Read by the hot button: when it is false on arrival from another tab, the frame is slid back
	 * down.
	 */
	public static boolean isHotUp;

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.squareview);
        // Applies only to the UI thread; the loader and paging threads keep their own handlers.
        Thread.currentThread().setUncaughtExceptionHandler(DefaultExceptionHandler.getInstance(getApplicationContext()));
        myhandle = new Myhandle();
        tabhost_parent_layout = (LinearLayout)findViewById(R.id.tabhost_layout);
        frame = (FrameLayout)findViewById(R.id.frame);
        // Frame height is the width times 9/16 in integer arithmetic, e.g. 1080 wide gives 607.
        frame.setLayoutParams(new FrameLayout.LayoutParams(MainUtils.wWidth, MainUtils.wWidth*9/16));
        // Places the tab container directly under the advert frame.
        tabhost_parent_layout.setY(MainUtils.wWidth*9/16);
        layout_top = (LinearLayout)findViewById(R.id.layout_top);
        
		mViewPager = (ViewPager) this.findViewById(R.id.whatsnew_viewpager);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        indicator = (CustomIndicator) findViewById(R.id.indicator);
        
		// The network fetch runs off the UI thread; getdata posts the view building back with
		// runOnUiThread.
		new Thread(new LoadSquare()).start();
        tabHost = getTabHost();
        tabWidget = tabHost.getTabWidget();
        tabHost.getTabWidget().setOrientation(TabWidget.HORIZONTAL);
        tabHost.addTab(tabHost.newTabSpec("hot").setIndicator("热门").setContent(new Intent(this,HotActivity.class))); 
        tabHost.addTab(tabHost.newTabSpec("theme").setIndicator("主题").setContent(new Intent(this,ThemeActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("rank").setIndicator("人气").setContent(new Intent(this,RankActivity.class)));
        // The search tab gets an empty indicator because it is reached through the separate search
        // icon.
        tabHost.addTab(tabHost.newTabSpec("search").setIndicator("").setContent(new Intent(this,SearchActivity.class)));

        
        hot= (Button) findViewById(R.id.hot);
        hot.setOnClickListener(click);
        theme= (Button) findViewById(R.id.theme);
        theme.setOnClickListener(click);
        ph= (Button) findViewById(R.id.rank);
        ph.setOnClickListener(click);
        search= (ImageView) findViewById(R.id.search);
        search.setOnClickListener(click);
        
        view1=findViewById(R.id.view1);
        view2=findViewById(R.id.view2);
        view4=findViewById(R.id.view4);
        
        tabHost.setCurrentTabByTag("hot");
        // With a 1080-wide screen, getY returns the 607 set above, so layoutOriginalY ends at 607
        // - 607 = 0.
        layoutOriginalY = tabhost_parent_layout.getY();
        layoutOriginalY = layoutOriginalY - MainUtils.wWidth*9/16;
    }

    /**
     * Each branch switches the tab, updates button selection and recolours the three marker views
     * so that only the chosen tab's marker is highlighted; non-hot tabs also send message 4 to
     * myhandle.
     */
    View.OnClickListener click = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.hot:
                    if(!tabHost.getCurrentTabTag().equals("hot")){//来自其他标签的时候，如果不是已经滚动了的情况下，需要滚动到顶端
                    	if(!isHotUp){
                    		scrollToDown();
                    	}
                    }                  
                    tabHost.setCurrentTabByTag("hot");
                    hot.setSelected(true);
                    theme.setSelected(false);
                    ph.setSelected(false);
                    view1.setBackgroundColor(Color.parseColor("#fd2144"));
                    view2.setBackgroundColor(Color.parseColor("#ffffff"));
                    view4.setBackgroundColor(Color.parseColor("#ffffff"));
                            
                break;
            case R.id.theme:
            	layout_top.setVisibility(View.VISIBLE);
            	if(tabHost.getCurrentTabTag().equals("hot")){//如果从热门而来
            		if(frame.getVisibility() == View.VISIBLE){//并且如果滚动出现了，怎需要关闭
            			scrollToUp();
            		}
            	}
                    hot.setSelected(false);
                    theme.setSelected(true);
                    ph.setSelected(false);
                    tabHost.setCurrentTabByTag("theme");
                    view1.setBackgroundColor(Color.parseColor("#ffffff"));
                    view2.setBackgroundColor(Color.parseColor("#fd2144"));
                    view4.setBackgroundColor(Color.parseColor("#ffffff"));
                            
                // Message 4 makes Myhandle queue a what-2 message after one second, which its
                // switch ignores.
                myhandle.sendEmptyMessage(4);
                break;
            case R.id.rank:
            	layout_top.setVisibility(View.VISIBLE);
            	if(tabHost.getCurrentTabTag().equals("hot")){//如果从热门而来
            		if(frame.getVisibility() == View.VISIBLE){//并且如果滚动出现了，怎需要关闭
            			scrollToUp();
            		}
            	}
                    hot.setSelected(false);
                    theme.setSelected(false);
                    ph.setSelected(true);
                    tabHost.setCurrentTabByTag("rank");
                    view1.setBackgroundColor(Color.parseColor("#ffffff"));
                    view2.setBackgroundColor(Color.parseColor("#ffffff"));
                    view4.setBackgroundColor(Color.parseColor("#fd2144"));
                myhandle.sendEmptyMessage(4);
                break;
            case R.id.search:
            	// The top bar is hidden only for search; theme and rank make it visible again.
            	layout_top.setVisibility(View.GONE);
            	if(tabHost.getCurrentTabTag().equals("hot")){//如果从热门而来
            		if(frame.getVisibility() == View.VISIBLE){//并且如果滚动出现了，怎需要关闭
            			scrollToUp();
            		}
            	}
            	
            	//记录进入搜索之前所在的标签
            	if(tabHost.getCurrentTabTag().equals("hot")){
            		oldTabBeforeSearch = 1;
            	}else if(tabHost.getCurrentTabTag().equals("theme")){
            		oldTabBeforeSearch = 2;
            	}else if(tabHost.getCurrentTabTag().equals("actions")){
            		oldTabBeforeSearch = 3;
            	}else if(tabHost.getCurrentTabTag().equals("rank")){
            		oldTabBeforeSearch = 4;
            	}else{
            		oldTabBeforeSearch = 1;
            	}
                tabHost.setCurrentTabByTag("search");
                myhandle.sendEmptyMessage(4);
                break;
            }
        }
    };
    
    /**
     * Moves the frame from its place to one full height above over 1000 ms; fillAfter keeps it
     * there until onAnimationEnd hides it.
     */
    private void scrollToUp(){
		TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
		ta.setDuration(1000);
		ta.setFillAfter(true);
		ta.setFillEnabled(true);

		// startY and distance both equal the frame height H, so with isUP false the container's Y
		// runs H - H*input, from 607 to 0 on a 1080-wide screen, rising into the frame's space.
		ta.setInterpolator(new myInterpolator(MainUtils.wWidth*9/16,MainUtils.wWidth*9/16));
		ta.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isUP = true;
				isMoving = false;
				// The fill-after transform is cleared before hiding, so the frame is not left
				// shifted when it is later shown again.
				frame.clearAnimation();
				frame.setVisibility(View.GONE);
				// Auto-paging stops while the advert frame is hidden.
				isPageThreadPause = true;
				MainActivity.main_top.setVisibility(View.GONE);
			}
		});
		frame.startAnimation(ta);
    }
    
    private void scrollToDown(){
		// Slides the frame from one height above back to its place; onAnimationStart makes it
		// visible because scrollToUp left it GONE.
		TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
		ta.setDuration(1000);
		ta.setFillAfter(true);
		ta.setFillEnabled(true);
		// startY 0 and distance H give currentY = -H*input; isUP is true here, so setY(-currentY)
		// moves the container from 0 down to H.
		ta.setInterpolator(new myInterpolator(0,MainUtils.wWidth*9/16));
		ta.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				frame.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isUP = false;
				isMoving = false;
				frame.clearAnimation();
				isPageThreadPause = false;
				MainActivity.main_top.setVisibility(View.VISIBLE);
			}
		});
		frame.startAnimation(ta);
    }

	/*----------------------------------------------------------------*/
    //加载广场广告数据
    public void getdata(){
    	try{
			squareMarqueeArray = new HttpRequest().getSquareMarqueeFromURL("http://api.square.example:6060/magazine/marquee.json");
			if(squareMarqueeArray == null){
				squareMarqueeArray = new ArrayList<SquareMarquee>();
			}
			while(squareMarqueeArray.size() < 6){
				SquareMarquee squareMarquee = new SquareMarquee();
				squareMarqueeArray.add(squareMarquee);
			}
			runOnUiThread(new Runnable(){
				public void run(){
					LayoutInflater mLi = LayoutInflater.from(SquareActivity.this);
					View view1 = mLi.inflate(R.layout.whats_news_gallery_one,null);
					View view2 = mLi.inflate(R.layout.whats_news_gallery_one,null);
					View view3 = mLi.inflate(R.layout.whats_news_gallery_one,null);
					View view4 = mLi.inflate(R.layout.whats_news_gallery_one,null);
					View view5 = mLi.inflate(R.layout.whats_news_gallery_one,null);
					View view6 = mLi.inflate(R.layout.whats_news_gallery_one,null);

					ArrayList<View> views = new ArrayList<View>();
					views.add(view1);
					views.add(view2);
					views.add(view3);
					views.add(view4);
					views.add(view5);
					views.add(view6);
					
					// The adapter gets both the six page views and the marquee list, plus the
					// screen size for layout.
					mPagerAdapter = new MyPagerAdapter(mViewPager, SquareActivity.this,views,squareMarqueeArray,MainUtils.wWidth,MainUtils.wHeight);
					mViewPager.setAdapter(mPagerAdapter);
					// Swaps in the fixed-speed scroller so each page turn takes 1000 ms.
					setViewPagerAniSpeed(1000);
					int pos = 32767 - 32767 % views.size();
					mViewPager.setCurrentItem(0);
					mPagerAdapter.notifyDataSetChanged();
					// The paging thread starts only after the adapter is set, so every arrowScroll
					// has pages to move through.
					new Thread(pageThread).start();
				}});
		}catch (IOException e) {
			e.printStackTrace();
		}catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
	class LoadSquare implements Runnable {		
		@Override
		public void run() {
			getdata();
		}	    	
    }
	
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int page) {
			// Maps the pager position onto the six indicator positions, e.g. page 13 becomes 1.
			indicator.setCurrentPosition(page%6);
		}	    	
    }
    
    /**
     * Replaces ViewPager's private mScroller field through reflection; if the field is missing or
     * inaccessible, the exception is printed and the default scroller stays.
     */
    private void setViewPagerAniSpeed(int duration) {
        try {
            Field mField;
            mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            mScroller = new FixedSpeedScroller(mViewPager.getContext(),new AccelerateInterpolator());
            mScroller.setmDuration(duration);
            mField.set(mViewPager, mScroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
        	e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes every page scroll use mDuration whatever duration ViewPager asks for;
     * setViewPagerAniSpeed sets it to 1000, replacing the default 1500.
     */
    public class FixedSpeedScroller extends Scroller {
        private int mDuration = 1500;

        public FixedSpeedScroller(Context context) {
            super(context);
        }
        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
        public void setmDuration(int time) {
            mDuration = time;
        }
        public int getmDuration() {
            return mDuration;
        }
    }
    
	/**
	 * Returns input unchanged, so the animation's timing stays linear, and uses each call as a
	 * per-frame hook to move the tab container along with the frame.
	 */
	class myInterpolator implements Interpolator{

		private float currentY,startY,tabhostHeight;
		private float distanceH;//这里，distanceH是两界面的距离，如广告显示界面和分享界面之间的距离

		public myInterpolator (float sY, float distanceHeight){//起始Y坐标，和切换的映射y坐标之间的距离
			startY = sY;
			distanceH = distanceHeight;
			// Captured once at construction, when the animation is created.
			tabhostHeight = tabhost_parent_layout.getHeight();
		}
		@Override
		public float getInterpolation(float input) {
			// Example: startY 607, distance 607, input 0.5 gives currentY 303.5.
			currentY = startY -distanceH*input;
			if(!isUP){//如果原来未滚动，则把要显示的艾德放在屏幕可视处，此时应当保证不会看到分享界面
				tabhost_parent_layout.setY(currentY);
			}else { //原来滚动了的一般处理
				tabhost_parent_layout.setY(-currentY);
			}
			tabhost_parent_layout.invalidate();
			// Input is exactly 1.0 only on the final frame, which is when the move is complete.
			if(input == 1.0){
				isMoving = false;
			}
			return input;
		}
	}

	/**
	 * Message 0 shows main_top and slides the frame down, 1 slides it up, and 4 schedules a what-2
	 * message; other codes do nothing. It is built in onCreate on the UI thread, so the animations
	 * it starts run there.
	 */
	public class Myhandle extends Handler{
		@Override
		public void handleMessage(Message msg) {
			
			//滚动到中间后要执行的
			Message message = new Message();
			message.what = 2;
			
			
			switch (msg.what) {
			case 0:
				MainActivity.main_top.setVisibility(View.VISIBLE);
				scrollToDown();
				break;
			case 1:
				MainActivity.main_top.setVisibility(View.VISIBLE);
				scrollToUp();
				break;
			case 4:
				myhandle.sendMessageDelayed(message, 1000);
				break;
			default:
				break;
			}
		}	
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Inside a parent activity, keys go to the parent; standalone, every key is consumed by
        // returning true.
        if(getParent() != null){
            return getParent().onKeyDown(keyCode, event);
        }else{
            return true;
        }
    }
    
    @Override
    protected void onPause() {
		// The transition is applied only when both animation ids are set, and clear() resets them
		// so it is used once.
		if(AnimCommon.in != 0 && AnimCommon.out!=0){
			super.overridePendingTransition(AnimCommon.in, AnimCommon.out);
			AnimCommon.clear();
		}
    	// Hides main_top while this screen is away; onResume shows it again.
    	if(MainActivity.main_top.getVisibility() == View.VISIBLE){
    		MainActivity.main_top.setVisibility(View.GONE);
    	}
    	isPageThreadPause = true;
    	super.onPause();
    	
    }
    @Override
    protected void onResume() {
    	if(MainActivity.main_top.getVisibility() == View.GONE){
    		MainActivity.main_top.setVisibility(View.VISIBLE);
    	}
    	isPageThreadPause = false;
    	super.onResume();
    }
    @Override
    protected void onDestroy() {
    	// The paging loop exits after its current five-second sleep, and a pending page-advance
    	// message is dropped so none is handled after destruction.
    	isViewPagerLoop = false;
    	viewPageHandler.removeMessages(0);
    	super.onDestroy();
    }
}
