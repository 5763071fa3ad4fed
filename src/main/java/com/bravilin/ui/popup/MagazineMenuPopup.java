/*
 * Shows a three-item edit menu (music, effect, background colour) over the magazine editor and
 * opens a full-screen sub-popup for the chosen item. Each sub-popup is built on first use and then
 * reused. Its result Bundle is wrapped in a Message and passed to the editor's handlerMessage.
 * When the music or effect popup has not loaded its list yet, a request is started, and its
 * callback posts to MenuHandler, which then fills that popup. show must run before any item is
 * clicked, because it loads the magazine and page that the click branches read.
 */
package com.bravilin.ui.popup;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lz.imageview.AppUtil;
import com.lz.imageview.BetterPopupWindow;
import com.bravilin.R;
import com.bravilin.data.vo.Magazine;
import com.bravilin.data.vo.Page;
import com.bravilin.ui.activity.magazine.dynamic.MagazineEditActivity;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.MagazineMusicHandler;
import com.bravilin.ui.handler.MagazineResourceHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.MainUtils;
import com.bravilin.util.StringUtils;
import com.bravilin.view.MenuItemLayout;

/**
 * 杂志菜单
 *
 */
public class MagazineMenuPopup extends BetterPopupWindow {
	
    
	/**菜单**/
    private MenuItemLayout ly_add_music,ly_add_effect,ly_bg_color;
    
    /**选择音乐popup**/
    private AddMusicPopup musicPopup;
    
    /**选择特效popup**/
    private AddEffectPopup effectPopup;
    
    /**封面设置**/
    CoverSettingPopup coverPopup;;
    
    /**选择背景图片或颜色**/
    private BackgroundColorPopup bgcolorPopup;
    
    /**修改标题**/
    private ModifyTitlePopup titlePopup;
    
    private ViewGroup conentView;
    
    /**
     * Editor activity that owns this menu; it supplies the magazine and the current page and
     * receives every sub-popup result.
     */
    private MagazineEditActivity context;
    
    /**
     * Magazine and page are reloaded from the editor on each show, so they match the page that was
     * current when the menu was last opened.
     */
    Magazine magazine;
    
    Page page;
    
    /**
     * Created in onCreate on the thread that builds the popup, so request callbacks get their
     * results applied on that thread's looper.
     */
    private MenuHandler mHandler;
    
    /**
     * Message codes used only by MenuHandler; results sent on to the editor use 10002 to 10004
     * instead.
     */
    private static final int RESULT_MUSIC_DATA = 1050;
	private static final int RESULT_RESOURCE_DATA = 1051;

    /**
     * The anchor goes to the base class, and onCreate is called here directly so all views and
     * sub-popups exist once the constructor returns.
     */
    public MagazineMenuPopup(MagazineEditActivity context,View mAnchor) {
        super(mAnchor);
        this.context = context;
         onCreate();
    }

    @Override
    protected void onCreate() {
        conentView = (ViewGroup) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_magazine_edit_menu, null);
        setContentView(conentView);
        initView();
        mHandler = new MenuHandler();
        // The cover and title popups are built up front rather than on click. The cover popup
        // takes the magazine's cover as it is when the menu is built and is shown later through
        // coverDisplay.
        coverPopup = new CoverSettingPopup(context, context.getMagazine().getCover());
        coverPopup.setWidth(MainUtils.wWidth);
        coverPopup.setHeight(MainUtils.wHeight);
        titlePopup = new ModifyTitlePopup(context, ModifyTitlePopup.TYPE_MODIFY);
    }

    private void initView(){
    	ly_add_music = (MenuItemLayout) conentView.findViewById(R.id.magazine_menu_add_music); 
    	ly_add_effect = (MenuItemLayout) conentView.findViewById(R.id.magazine_menu_add_effect);
    	ly_bg_color = (MenuItemLayout) conentView.findViewById(R.id.magazine_menu_bg_color);
    	
     	ly_add_music.setOnClickListener(clickListener);
     	ly_add_effect.setOnClickListener(clickListener);
     	ly_bg_color.setOnClickListener(clickListener);
     
    }
     

    /**
     * Handles the three menu items; every click, matched or not, ends by dismissing this menu,
     * which leaves only the sub-popup on screen.
     */
    View.OnClickListener clickListener=new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.magazine_menu_add_music:
            	if(musicPopup == null){
            		musicPopup = new AddMusicPopup(context, magazine.getBgMusic());
            		musicPopup.setWidth(MainUtils.wWidth);
            		musicPopup.setHeight(MainUtils.wHeight);
            		// Results are tagged 10003 for music, 10002 for effect and 10004 for
            		// background so the editor can tell them apart; the listener is set once, when
            		// the popup is first built.
            		musicPopup.setCompleteListener(new MyCompleteListener() {
         				@Override
         				public void onComplete(Object result) {
         					Message msg = new Message();
         					msg.what = 10003;
         					msg.setData((Bundle) result);
         					context.handlerMessage(msg);
         				}
         			});
            	}
            	// A popup without its list is shown at once and filled when the request returns;
            	// one that is already loaded only refreshes its selected music.
            	if(!musicPopup.isLoadComplete()){
            		initMusicData();
            	}else{
            		musicPopup.setMusicUrl();
            	}
            	musicPopup.setAnimationStyle(R.style.popup_fade_style);
            	musicPopup.showAtLocation(anchor, Gravity.LEFT|Gravity.TOP, 0, 0);
            	break;
            case R.id.magazine_menu_add_effect:
            	if(effectPopup == null){
            		effectPopup = new AddEffectPopup(context);
            		effectPopup.setWidth(MainUtils.wWidth);
            		effectPopup.setHeight(MainUtils.wHeight);
            		effectPopup.setCompleteListener(new MyCompleteListener() {
         				@Override
         				public void onComplete(Object result) {
         					Message msg = new Message();
         					msg.what = 10002;
         					msg.setData((Bundle) result);
         					context.handlerMessage(msg);
         				}
         			});
            	}
            	if(!effectPopup.isLoadComplete()){
            		initResourceData();
            	}else{
            		effectPopup.setEffect(page);
            	}
            	effectPopup.setAnimationStyle(R.style.popup_fade_style);
            	effectPopup.showAtLocation(anchor, Gravity.LEFT|Gravity.TOP, 0, 0);
            	break;
            case R.id.magazine_menu_bg_color:
            	if(bgcolorPopup == null){
            		bgcolorPopup = new BackgroundColorPopup(context);
            		bgcolorPopup.setWidth(MainUtils.wWidth);
            		bgcolorPopup.setHeight(MainUtils.wHeight);
            		bgcolorPopup.setCompleteListener(new MyCompleteListener() {
         				@Override
         				public void onComplete(Object result) {
         					Message msg = new Message();
         					msg.what = 10004;
         					msg.setData((Bundle) result);
         					context.handlerMessage(msg);
         				}
         			});
            		
            	}
            	// The colour is set on every opening, not only on creation, so the popup always
            	// starts from the current page's background.
            	bgcolorPopup.setColor(page.getBgcolor());
            	bgcolorPopup.setAnimationStyle(R.style.popup_fade_style);
            	bgcolorPopup.showAtLocation(anchor, Gravity.LEFT|Gravity.TOP, 0, 0);
            	break;
            }
            dismiss();
        }        
     };
     /**
      * Passes a locally picked music file to the music popup, which exists only after the music
      * item has been clicked at least once.
      */
     public void localMusicSelected(Uri result) throws Exception {
    	 musicPopup.localMusicSelected(result);
     }
     /**
      * Shows the cover popup again after the picture chooser it opened has closed.
      */
     public void coverDisplay(){
    	 coverPopup.setAnimationStyle(R.style.popup_fade_style);
    	 coverPopup.showAtLocation(anchor, Gravity.LEFT|Gravity.TOP, 0, 0);
     }
     /**
      * The picked URL is applied only while the cover popup reports a selection in progress;
      * otherwise it is ignored.
      */
     public void coverSelected(String url){
    	 if(coverPopup.isSeleted()){
    		 coverPopup.setUrl(url);
    	 }
     }
     /**
      * Receives the results of the list requests, where an empty error message means success. Any
      * exception while filling a popup is caught and dropped, so the popup keeps its previous
      * state.
      */
     class MenuHandler extends Handler{
 		@Override
 		public void handleMessage(Message msg) {
 			switch (msg.what) {
 			case RESULT_MUSIC_DATA:
    			MagazineMusicHandler mmhandler = (MagazineMusicHandler) msg.obj;
				if(StringUtils.isEmpty(mmhandler.getErrorMsg())){
					try {
						musicPopup.initData(mmhandler.getMsg());	
						musicPopup.setMusicUrl();
					} catch (Exception e) {
					}
				} else {
					DialogUtils.showLongToast(context,"在线音乐列表获取失败!");
				}
				break;
			case RESULT_RESOURCE_DATA:
    			MagazineResourceHandler mrhandler = (MagazineResourceHandler) msg.obj;
				if(StringUtils.isEmpty(mrhandler.getErrorMsg())){
					try {
						effectPopup.initData(mrhandler.getMsg());	
						effectPopup.setEffect(page);
					} catch (Exception e) {
					}
				} else {
					DialogUtils.showLongToast(context,"资源列表获取失败!");
				}
				break;
			}
 		}
 	}
     /**
      * Starts the online music list request with an empty Bundle; the callback hands the handler
      * object itself to MenuHandler, which reads the message and the error from it.
      */
     private void initMusicData() {
		MagazineMusicHandler mmhandler = new MagazineMusicHandler();
		mmhandler.request(context, new Bundle(), new BaseHandler.IRequestCallBack() {
			@Override
			public void doingCallBack() {
				mHandler.sendMessage(mHandler.obtainMessage(RESULT_MUSIC_DATA, mmhandler));
			}
		});
	 }
      private void initResourceData() {
    	  MagazineResourceHandler mrhandler = new MagazineResourceHandler();
    	  mrhandler.request(context, new Bundle(), new BaseHandler.IRequestCallBack() {
				@Override
				public void doingCallBack() {
					mHandler.sendMessage(mHandler.obtainMessage(RESULT_RESOURCE_DATA, mrhandler));
				}
    	  });
		}
   /**杂志设置**/
     public void show(int x,int y){
    	 magazine = context.getMagazine();
    	 page = context.getPageData();
    	 // The background-colour item is hidden only for a type 1 page that already has a
    	 // background image; a type 1 page without an image still shows it.
    	 if(page.getPagetype() == 1 && !AppUtil.isStrEmpty(page.getBgimage())){
    		 ly_bg_color.setVisibility(View.GONE);
    	 }else{
    		 ly_bg_color.setVisibility(View.VISIBLE);
    	 }
     	showInLeft(x, y);
     }
     /**
      * Callback used by the sub-popups here and by ModifyTitlePopup; the listeners in this menu
      * cast the result they receive to a Bundle.
      */
     public static interface MyCompleteListener {
    		public void onComplete(Object result);
     }
     
}
