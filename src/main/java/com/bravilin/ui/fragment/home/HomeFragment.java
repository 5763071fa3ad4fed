/*
 * Hosts a home screen with an auto-advancing image pager at the top and four tab views below that
 * swap child fragments in one container. Marquee data is first shown from a SharedPreferences
 * cache and then requested fresh; the request callback posts REQUEST_MARQUEE_DATA, handlerMessage
 * caches the new JSON, and refreshSquareMarqueeView rebuilds or refreshes the pager. Pager timing
 * runs through ViewPageHandler messages, while tab clicks can post SCROLL_TO_UP to slide the top
 * layout off screen, with the tab bar tracking it through myInterpolator. The isUP and isMoving
 * flags are shared by the click handler, the lifecycle callbacks and both animations.
 */
package com.bravilin.ui.fragment.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lz.social.data.SquareMarquee;
import com.lz.social.square.CustomIndicator;
import com.bravilin.BaseFragment;
import com.bravilin.R;
import com.bravilin.ui.adapter.SquareMarqueePageAdapter;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.MagazineMarqueeHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.MainUtils;
import com.bravilin.util.StringUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {

    private Activity mActivity;
    private Resources res;
    private View mView;
	private RelativeLayout mMarqueeLayout;	
	private LinearLayout mAnimLayout; //顶端一起运动的layout
	private LinearLayout mBtnLayout; //normal button

    private LinearLayout mTabLayout; //地步tab layout
	private Button m_hot_btn; //热动
	private Button m_theme_btn; //主题
	private Button m_rank_btn; //排行榜
	private ImageView m_search_btn; //搜索
	
	private View m_hot_view; //热动底部横线
	private View m_theme_view; //主题底部横线
	private View m_rank_view; //排行榜底部横线

	/**
	 * Tab indices run 1 to 4; setTabSelection and setSelectionView switch on these values and do
	 * nothing special for any other, and tabIndex holds one of them once the view is created.
	 */
	public static final int INDEX_HOT = 1;  //热动
    public static final int INDEX_THEME = INDEX_HOT + 1; //主题
    public static final int INDEX_RANK = INDEX_HOT + 2;//排行榜   
    public static final int INDEX_SEARCH = INDEX_HOT + 3;//搜索
    private HotFragment hotFragment;//热动
    private ThemeFragment themeFragment; //主题
	private RankFragment rankFragment; //排行榜  
	private SearchFragment searchFragment; //搜索
	
	
	private SquareMarqueePageAdapter mAdapter;
	public ViewPager mViewPager;
	private CustomIndicator indicator;
    private List<SquareMarquee> marqueeDataList = new ArrayList<SquareMarquee>();
    private List<View> pageViewList = new ArrayList<View>();

    /**
     * These codes are posted through getHandler() and read in handlerMessage; the same numbers 1,
     * 2 and 3 mean MSG_UPDATE_IMAGE, MSG_KEEP_SILENT and MSG_BREAK_SILENT inside ViewPageHandler,
     * so the handler that receives a value decides what it does.
     */
    public static final int REQUEST_MARQUEE_DATA = 1;
    public static final int SCROLL_TO_DOWN = 3;
    public static final int SCROLL_TO_UP = 2;
    /**
     * Holds the fragment only through a WeakReference, so queued delayed messages do not keep it
     * reachable; once it is collected, handleMessage does nothing.
     */
    public ViewPageHandler handler = new ViewPageHandler(new WeakReference<HomeFragment>(this));
    /**
     * Drives pager auto-advance as a chain of delayed MSG_UPDATE_IMAGE messages; pausing works by
     * removing the queued one and not posting another.
     */
    private static class ViewPageHandler extends Handler {
        
    	protected static final int MSG_UPDATE_IMAGE = 1;
	    protected static final int MSG_KEEP_SILENT = 2;
	    protected static final int MSG_BREAK_SILENT = 3;
	    protected static final int MSG_PAGE_CHANGED = 4;
	    protected static final long MSG_DELAY = 3000;
		/**
		 * Pager position the next auto-advance starts from; it grows by one per advance and is
		 * overwritten by MSG_PAGE_CHANGED whenever the pager selects a page.
		 */
		private int currentItem = 0;	      
		
	    private WeakReference<HomeFragment> weakReference;
        protected ViewPageHandler(WeakReference<HomeFragment> wk){
        	weakReference = wk;
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final HomeFragment fragment = weakReference.get();
            if (fragment != null) {
               // Every incoming message first drops any queued MSG_UPDATE_IMAGE, so at most one
               // advance stays scheduled: if the idle listener and a running chain both queue one,
               // the first to fire removes the other before posting its own.
               if (fragment.handler.hasMessages(MSG_UPDATE_IMAGE)) {
                   fragment.handler.removeMessages(MSG_UPDATE_IMAGE);
               }
               switch (msg.what) {
                case MSG_UPDATE_IMAGE:                	
                    // Example: with currentItem 500, the pager moves to 501 and the next advance
                    // is queued 3000 ms later.
                    currentItem++;
                    fragment.mViewPager.setCurrentItem(currentItem);
                    fragment.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_KEEP_SILENT:
                    //只要不发送消息就暂停了
                    break;
                // Restarts the chain with a full 3000 ms wait rather than advancing at once.
                case MSG_BREAK_SILENT:
                    fragment.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_PAGE_CHANGED:
                    //记录当前的页号，避免播放的时候页面显示不正确。
                    currentItem = msg.arg1;
                    break;
                default:
                    break;
                }
            }
        }
    }
    
    /**
     * Records the tab shown before search; repeated taps on search leave it unchanged because
     * onClick only copies tabIndex when it is not already INDEX_SEARCH.
     */
    public int lastTabIndex = -1; //swith back need the last index
    public int tabIndex = -1; //current status index
    /**
     * isUP becomes true only when the slide-up animation ends and false when the slide-down one
     * ends; isMoving blocks a new slide-up from onClick while one is running.
     */
    public boolean isUP = false;
    public boolean isMoving = false; //some operation is moving
    
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // res is needed by clearSelection and setSelectionView, so onAttach must run before any
        // tab is selected.
        mActivity = activity;
        res = mActivity.getResources();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
        if (getActivity() != null) {
        	// Skipped while the top layout is slid up. Value 3 goes to ViewPageHandler, where it
        	// is MSG_BREAK_SILENT, so pager auto-advance resumes 3000 ms later.
        	if(handler != null && !isUP){
        		handler.sendEmptyMessage(SCROLL_TO_DOWN);
        	}
        }
    }
    @Override
    public void onPause() {
    	super.onPause();
    	// Value 2 is MSG_KEEP_SILENT in ViewPageHandler; handling it removes the queued
    	// MSG_UPDATE_IMAGE and posts nothing, which pauses auto-advance while the fragment is not
    	// resumed.
    	if(handler != null && !isUP){
    		handler.sendEmptyMessage(SCROLL_TO_UP);
    	}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 重置子FragmentManager，避免重新附加后使用已失效的实例。
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // The lookup depends on the support Fragment class having a private field with exactly
            // this name; if it is absent, detaching throws a RuntimeException instead of
            // continuing.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
    	// mView is kept across view recreation, so initView, listener setup and the marquee sizing
    	// happen only on the first call.
    	if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_square, container, false);
            initView();
        }
    	// tabIndex starts at -1, so the first view shows the hot tab; later calls restore
    	// whichever tab was last chosen.
    	if(tabIndex < 0){
    		tabIndex = INDEX_HOT;
    		setTabSelection(tabIndex);
    	}else{
    		setTabSelection(tabIndex);
    	}
    	// Already loaded marquee data only needs the adapter notified; otherwise cached and then
    	// network data are fetched.
    	if(mAdapter != null && marqueeDataList != null && marqueeDataList.size() > 0){
    		mAdapter.notifyDataSetChanged();
    		
    	}else{
    		getSquareMarqueeData();
    	}
        return mView;
    }
    
    
    private void initView(){
    	
    	mMarqueeLayout = (RelativeLayout) mView.findViewById(R.id.layout_marquee);
    	mViewPager = (ViewPager) mView.findViewById(R.id.whatsnew_viewpager);	
		indicator = (CustomIndicator) mView.findViewById(R.id.indicator);	
		
		mTabLayout = (LinearLayout) mView.findViewById(R.id.square_tab_layout);
		mAnimLayout = (LinearLayout) mView.findViewById(R.id.square_anim_layout);
		mBtnLayout = (LinearLayout) mView.findViewById(R.id.square_btn_layout);
		
        //tab buttons
        m_hot_btn = (Button)mView.findViewById(R.id.hot);
    	m_theme_btn = (Button)mView.findViewById(R.id.theme);
    	m_rank_btn = (Button)mView.findViewById(R.id.rank);  
    	m_search_btn = (ImageView)mView.findViewById(R.id.search);
    	m_hot_view = (View)mView.findViewById(R.id.view1);
    	m_theme_view = (View)mView.findViewById(R.id.view2);
    	m_rank_view = (View)mView.findViewById(R.id.view3);
    	
    	// The marquee area gets a 16:9 box; with MainUtils.wWidth 1080 the height is 1080*9/16 =
    	// 607 after integer division, and the tab bar is placed at 607 plus 40 dp converted to
    	// pixels.
    	LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(MainUtils.wWidth, (MainUtils.wWidth * 9) / 16);
    	mMarqueeLayout.setLayoutParams(lParams);
    	mTabLayout.setY((MainUtils.wWidth * 9) / 16 + MainUtils.dip2px(40));
    	
    	m_hot_btn.setOnClickListener(onClick); 
    	m_theme_btn.setOnClickListener(onClick); 
    	m_rank_btn.setOnClickListener(onClick); 
    	m_search_btn.setOnClickListener(onClick); 
    }
    
    /**
     * 设置当前所选项
     * 
     * @param index
     *            每个tab页对应下标。1:热动. 2:主题. 3:排行榜. 4:搜索.
     */
    public void setTabSelection(int index) {    	
    	//不同状态下，按钮切换
    	if(index == HomeFragment.INDEX_SEARCH){
    		// Search hides the normal button row; every other index shows it again.
    		mBtnLayout.setVisibility(View.GONE);
    	}else{
    		mBtnLayout.setVisibility(View.VISIBLE);
    	}
        clearSelection();
        setSelectionView(index);
        FragmentTransaction fragTrans = getChildFragmentManager().beginTransaction();
        // Fragments already held by the child FragmentManager are recovered by tag, so a recreated
        // HomeFragment shows them instead of adding a second copy under the same tag.
        if (hotFragment == null) hotFragment = (HotFragment) getChildFragmentManager().findFragmentByTag("hot");
        if (themeFragment == null) themeFragment = (ThemeFragment) getChildFragmentManager().findFragmentByTag("theme");
        if (rankFragment == null) rankFragment = (RankFragment) getChildFragmentManager().findFragmentByTag("rank");
        if (searchFragment == null) searchFragment = (SearchFragment) getChildFragmentManager().findFragmentByTag("search");
        // All known fragments are hidden first, then only the chosen one is shown or added; an
        // index outside 1 to 4 leaves the container with everything hidden.
        hideFragments(fragTrans);
        switch (index) {
	        case INDEX_HOT: {
	                if (hotFragment == null) {	                	
	                	hotFragment = HotFragment.getInstance(this);
	                    fragTrans.add(R.id.ll_square_content, hotFragment, "hot");
	                } else {	                	
	                    fragTrans.show(hotFragment);
	                }
	                break;
	            }
	            case INDEX_THEME: {
	                if (themeFragment == null) {
	                    themeFragment = new ThemeFragment();
	                    fragTrans.add(R.id.ll_square_content, themeFragment, "theme");
	                } else {
	                    fragTrans.show(themeFragment);
	                }
	                break;
	            }
	            case INDEX_RANK: {
	                if (rankFragment == null) {
	                    rankFragment = new RankFragment();
	                    fragTrans.add(R.id.ll_square_content, rankFragment, "rank");
	                } else {
	                    fragTrans.show(rankFragment);
	                }
	                break;
	            }
	            case INDEX_SEARCH: {
	                if (searchFragment == null) {	                	            	
	                	searchFragment = SearchFragment.getInstance(this);
	                    fragTrans.add(R.id.ll_square_content, searchFragment, "search");
	                } else {
	                    fragTrans.show(searchFragment);
	                }
	                break;
	            }
	            default:
	                break;
        }
     
        fragTrans.commit();
    }
    
    /**
     * 清除所有的选中状态。
     */
    private void clearSelection() {
    	// Search has no color or underline state of its own, so only the three text tabs are
    	// reset.
    	m_hot_btn.setTextColor(res.getColor(R.color.square_tab_unselected));
    	m_theme_btn.setTextColor(res.getColor(R.color.square_tab_unselected));
    	m_rank_btn.setTextColor(res.getColor(R.color.square_tab_unselected)); 
    	
    	m_hot_view.setBackgroundColor(res.getColor(R.color.white));
    	m_theme_view.setBackgroundColor(res.getColor(R.color.white));
    	m_rank_view.setBackgroundColor(res.getColor(R.color.white));
    }

    /**
     * 设置选中状态
     * 
     * @param index
     *            每个tab页对应下标。1:热动. 2:主题. 3:排行榜.
     */
    private void setSelectionView(int index) {
        switch (index) {
            case INDEX_HOT:
            	m_hot_btn.setTextColor(res.getColor(R.color.square_tab_selected));
            	m_hot_view.setBackgroundColor(res.getColor(R.color.square_tab_selected));
                break;
            case INDEX_THEME:
            	m_theme_btn.setTextColor(res.getColor(R.color.square_tab_selected));
            	m_theme_view.setBackgroundColor(res.getColor(R.color.square_tab_selected));
                break;
            case INDEX_RANK:
            	m_rank_btn.setTextColor(res.getColor(R.color.square_tab_selected));
            	m_rank_view.setBackgroundColor(res.getColor(R.color.square_tab_selected));
                break;
            case INDEX_SEARCH://搜索没有选中状态
            	
            	break;
            default:
                break;
        }
    }

    /**
     * 将所有的Fragment都设置为隐藏状态。
     * 
     * @param transaction
     *            用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (hotFragment != null) {
            transaction.hide(hotFragment);
        }
		if (themeFragment != null) {
            transaction.hide(themeFragment);
        }
		if (rankFragment != null) {
            transaction.hide(rankFragment);
        }  
		if (searchFragment != null) {
            transaction.hide(searchFragment);
        }
    }
	
    /**
     * Builds the pages, adapter and listeners when none exist or the item count changes. Later
     * data changes with the same count only notify the adapter. Setting mAdapter to null forces a
     * rebuild.
     */
    @SuppressLint("InflateParams")
	private void refreshSquareMarqueeView(){
		// Comparing page count with data count catches a new list of different length; one page is
		// inflated per item, with no parent.
		if(mAdapter == null || pageViewList.size() != marqueeDataList.size()){			
			pageViewList.clear();
			LayoutInflater flater = LayoutInflater.from(mActivity);
			for (int i = 0; i < marqueeDataList.size(); i++) {
				View view =flater.inflate(R.layout.whats_news_gallery_one, null);
				pageViewList.add(view);
			}
			indicator.setCount(marqueeDataList.size());
			indicator.setVisibility(View.VISIBLE);
			mAdapter = new SquareMarqueePageAdapter(mActivity, pageViewList, marqueeDataList);
			mViewPager.setAdapter(mAdapter);
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {					
						@SuppressWarnings("static-access")
						@Override
						public void onPageSelected(int position) {
							// The indicator shows position modulo the item count; with 5 items,
							// page 501 lights dot 1. The position is also sent as MSG_PAGE_CHANGED
							// so the next auto-advance continues from where the user stopped.
							indicator.setCurrentPosition(position % indicator.getCount());
							handler.sendMessage(handler.obtainMessage(handler.MSG_PAGE_CHANGED, position, 0));
						}						
						@Override
						public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {			
						}						
						@SuppressWarnings("static-access")
						@Override
						public void onPageScrollStateChanged(int state) {
							// When a swipe settles, a new advance is queued 3000 ms out; starting
							// a drag sends MSG_KEEP_SILENT, which cancels the pending one, so it
							// does not fire mid-drag.
							switch (state) {
								case ViewPager.SCROLL_STATE_IDLE:	
									handler.sendEmptyMessageDelayed(handler.MSG_UPDATE_IMAGE, handler.MSG_DELAY);
									break;
								case ViewPager.SCROLL_STATE_DRAGGING:
									handler.sendEmptyMessage(handler.MSG_KEEP_SILENT);
									break;
								default:
									break;
							}						
						}
			});
			// Starting at item count times 100, e.g. 500 for 5 items, leaves room to swipe
			// backwards; 500 % 5 = 0, so the indicator begins on the first dot.
			mViewPager.setCurrentItem(marqueeDataList.size() * 100);
			// MSG_BREAK_SILENT after 3000 ms queues the first MSG_UPDATE_IMAGE another 3000 ms
			// later, so the first automatic move comes about 6 seconds after the rebuild.
			handler.sendEmptyMessageDelayed(ViewPageHandler.MSG_BREAK_SILENT, 3000);
		}else{			
			mAdapter.notifyDataSetChanged();
		}
	}
    
    private void getSquareMarqueeData(){
    	// Cached items are shown before the request so the pager is filled while the network call
    	// is pending.
    	showCache();
		final MagazineMarqueeHandler marqueeHandler = new MagazineMarqueeHandler();
      	marqueeHandler.request(mActivity, null,
  	              new BaseHandler.IRequestCallBack() {
	  	          @Override
	  	          public void doingCallBack() {
	  	        	// The callback only posts REQUEST_MARQUEE_DATA with the request object itself
	  	        	// as msg.obj; handlerMessage reads the list, error text and raw JSON from it.
	  	        	getHandler().sendMessage(getHandler().obtainMessage(
  		                  HomeFragment.REQUEST_MARQUEE_DATA, marqueeHandler));
	  	          }
  	          });	  
    }
    
    private void showCache(){
    	try{
    		SharedPreferences sp = mActivity.getSharedPreferences("cachedata", Context.MODE_PRIVATE);
    		if(sp != null){
    			String cache = sp.getString("cachedata_marquee", null);
    			// Strings of 100 characters or fewer after trimming are ignored, matching the
    			// length check used when handlerMessage writes the cache.
    			if(cache != null && cache.trim().length() > 100){
    				List<SquareMarquee> squareMarqueeList = new ArrayList<SquareMarquee>();
    				// A missing list key or malformed JSON throws here or in the loop and is
    				// swallowed by the catch at the end, so nothing from the cache is shown.
    				JSONObject json = new JSONObject(cache);
            		JSONArray jsonArray = json.getJSONArray("list");
            		if(jsonArray != null && jsonArray.length() > 0){
            			for(int i = 0; i < jsonArray.length(); i++){
            				JSONObject obj = jsonArray.getJSONObject(i);
            				SquareMarquee entity = new SquareMarquee().JsonToObject(obj);
	            			squareMarqueeList.add(entity);
            			}            			
            		}
            		// The current list is only replaced when at least one entry parsed, so an
            		// empty cached array leaves existing data alone.
            		if(squareMarqueeList.size() > 0){            			
            			marqueeDataList.clear();
            			marqueeDataList.addAll(squareMarqueeList);
            			refreshSquareMarqueeView();
            		}
    			}
    		}
    	}catch(Throwable t){}
    }
    
    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	// Any view except the hot tab starts a slide-up when the top layout is down and no
        	// slide is running; isMoving is set here, before the message is handled, so quick
        	// repeated taps post only one SCROLL_TO_UP.
        	if(v.getId() != R.id.hot && !isUP && !isMoving){
        		isMoving = true;
        		getHandler().sendEmptyMessage(SCROLL_TO_UP);
        	}
        	
            switch (v.getId()) {
                case R.id.search://搜索
                	if(tabIndex != INDEX_SEARCH){
                		lastTabIndex = tabIndex;
                	}                	
                	tabIndex = INDEX_SEARCH;
                    setTabSelection(INDEX_SEARCH);
                    break;                    
                case R.id.hot://热动
                	tabIndex = INDEX_HOT;
                	setTabSelection(INDEX_HOT);
                	break;                   
                case R.id.theme://主题
                	tabIndex = INDEX_THEME;
                	setTabSelection(INDEX_THEME);
                	break;              
                case R.id.rank://排行榜
                	tabIndex = INDEX_RANK;
                	setTabSelection(INDEX_RANK);
                	break;
                    
            }
        }
    };
    
    @Override
    protected void handlerMessage(Message msg) {
    	switch (msg.what) {
        case REQUEST_MARQUEE_DATA: {
        	dismissDialog();
        	MagazineMarqueeHandler marqueeHandler = (MagazineMarqueeHandler) msg.obj;
        	List<SquareMarquee> mList = marqueeHandler.getSquareMarqueeList();
        	// Success needs an empty error message and at least one item; the raw JSON is cached
        	// only then, so a failed response never overwrites a good cache.
        	if(StringUtils.isEmpty(marqueeHandler.getErrorMsg()) && mList != null && mList.size() > 0){
        		setErrorBackground(mMarqueeLayout, false);
        		String json = marqueeHandler.getJsontxt();
        		if(json != null && json.trim().length() > 100){
        			SharedPreferences sp = mActivity.getSharedPreferences("cachedata", Context.MODE_PRIVATE);
        			if(sp != null){
        				SharedPreferences.Editor editor = sp.edit();
        				editor.putString("cachedata_marquee", json);
        				// commit writes synchronously, so the cache is stored before the list is
        				// swapped.
        				editor.commit();
        			}
        		}
        		marqueeDataList.clear();
        		marqueeDataList.addAll(mList);
        		refreshSquareMarqueeView();
        	}else{
        		setErrorBackground(mMarqueeLayout, true);
        		// On failure the data list is left as it was, but mAdapter is dropped so the next
        		// successful load builds new pages and a new adapter.
        		mAdapter = null;
        		DialogUtils.showLongToast(mActivity, marqueeHandler.getErrorMsg());
        	}        	
        }
        break;
        
        case SCROLL_TO_UP:  
          	scrollToUp(mAnimLayout);   	
        break; 
        
        case SCROLL_TO_DOWN:   
            scrollToDown(mAnimLayout);	  
        break;
        
        default:
        break;
    }
	}
    
    /**
     * Serves less as an easing curve than as a per-frame hook: it returns f unchanged, so timing
     * stays linear, and on each call moves a second view to track the animation.
     */
    class myInterpolator implements Interpolator{

    	private float startY;
        private float distanceH;    	
    	private View view;
    	private float currentY;
    	
    	public myInterpolator(View otherView, float startY, float distanceH){
    		this.startY = startY;
    		this.distanceH = distanceH;
    		this.view = otherView;
    	}
    	
	   @Override
		public float getInterpolation(float f) {
			
			// Example from scrollToUp with height 400: startY and distanceH are both 400, so the
			// tab layout goes from y 400 at f 0 to 200 at f 0.5 and 0 at f 1.
			currentY = startY - distanceH * f;
			
			// isUP is still false during a slide-up and still true during a slide-down, since each
			// listener flips it only at the end; in scrollToDown startY 0 and distanceH 400 give
			// currentY 0 to -400, negated to y 0 to 400.
			if(!isUP){
				view.setY(currentY);
			}else{
				view.setY(-currentY);
			}
			view.invalidate();
			
			// f equals 1 only on the final frame, which clears isMoving just before onAnimationEnd
			// does the same.
			if(f == Float.valueOf(1)){
				isMoving = false;
			}
			
			return f;
		}
    }
    
    //不断的接受控制信号，进行运动
    private void scrollToUp(View view){
    	
    	// Clearing isMoving on a missing view keeps onClick from staying blocked.
    	if(view == null){
    		isMoving = false;
    		return;
    	}
    	
    	int viewH = view.getHeight();    	
    	// Moves the layout from y 0 to minus its own height over 1000 ms, taking it fully above
    	// its parent's top edge.
    	ObjectAnimator anim = ObjectAnimator.ofFloat(view, "y", 0, -viewH).setDuration(1000);
    	
    	anim.addListener(new AnimatorListenerAdapter(){
          
    		public void onAnimationStart(Animator animation){            	
            	super.onAnimationStart(animation);
            }

    		public void onAnimationEnd(Animator animation) {            	
            	super.onAnimationEnd(animation);
            	            	
            	//这个动画结束后，更特isUp状态
            	isUP = true;
            	isMoving = false;
            }
    	});
    	
    	// The tab layout follows over the same distance through myInterpolator.
    	anim.setInterpolator(new myInterpolator(mTabLayout, viewH, viewH));
    	
    	anim.start();
    	
    }
    
  //不断的接受控制信号，进行运动
    private void scrollToDown(View view){
    	
    	if(view == null){
    		isMoving = false;
    		return;
    	}
    	
    	int viewH = view.getHeight();    	
    	// Reverse of scrollToUp: from minus the height back to 0 over 1000 ms, while the
    	// interpolator's negated currentY brings the tab layout from 0 back to the height.
    	ObjectAnimator anim = ObjectAnimator.ofFloat(view, "y", -viewH, 0).setDuration(1000);
    	
    	anim.addListener(new AnimatorListenerAdapter(){    		
          
    		public void onAnimationStart(Animator animation){            	            	
            	super.onAnimationStart(animation);
            }

    		public void onAnimationEnd(Animator animation) {            	
            	super.onAnimationEnd(animation);
            	            	
            	//这个动画结束后，更特isUp状态
            	isUP = false;
            	isMoving = false;
            }
    	});
    	anim.setInterpolator(new myInterpolator(mTabLayout, 0, viewH));
    	
    	anim.start();
    }
    
}
