/*
 * Shows a preview menu with share, complaint and edit items for the page preview screen. setFrom
 * decides which items are visible from the page address and its source code. Share calls back into
 * the preview activity. Complaint opens a dialog sized to the screen height minus the value passed
 * to setTop.
 */
package com.bravilin.ui.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lz.imageview.BetterPopupWindow;
import com.bravilin.R;
import com.bravilin.ui.activity.magazine.WebpagePreview;
import com.bravilin.util.MainUtils;
import com.bravilin.view.ComplaintDialog;
import com.bravilin.view.MenuItemLayout;

/**
 * 杂志预览菜单
 *
 */
public class PreviewMenuPopup extends BetterPopupWindow {
	
    
	/**菜单**/
    private MenuItemLayout ly_share,ly_complaint,ly_edit;
    
    /**投诉dialog**/
    private ComplaintDialog complaintDialog; 
    
    private ViewGroup conentView;
    
    private WebpagePreview context;
    
    /**
     * Height subtracted from the screen height when sizing the complaint dialog; it stays 0 until
     * setTop is called.
     */
    int rectHeight = 0;
    
    public PreviewMenuPopup(WebpagePreview context,View mAnchor) {
        super(mAnchor);
        this.context = context;
         onCreate();
    }

    @Override
    protected void onCreate() {
        conentView = (ViewGroup) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_magazine_preview_menu, null);
        setContentView(conentView);
        initView();
    }

    private void initView(){
    	ly_share = (MenuItemLayout) conentView.findViewById(R.id.magazine_menu_share); 
    	ly_complaint = (MenuItemLayout) conentView.findViewById(R.id.magazine_menu_complaint);
    	ly_edit = (MenuItemLayout) conentView.findViewById(R.id.magazine_menu_edit);
     	ly_share.setOnClickListener(clickListener);
     	ly_complaint.setOnClickListener(clickListener);
     	ly_edit.setOnClickListener(clickListener);
    }
    
    /**根据页面来源判断是否可以投诉**/
    public void setFrom(String url,String source){
    	// url and source must be non-null. The edit item is hidden in every branch, and complaint
    	// is shown only for http addresses whose source is "0" or "4". For example, an http page
    	// with source "2" gets share alone.
    	if(url.startsWith("http")){
    		if(source.equalsIgnoreCase("0") || source.equalsIgnoreCase("4")){
    			ly_edit.setVisibility(View.GONE);
    			ly_complaint.setVisibility(View.VISIBLE);
    			ly_share.setVisibility(View.VISIBLE);
    		}else if(source.equalsIgnoreCase("2")){
    			ly_edit.setVisibility(View.GONE);
    			ly_complaint.setVisibility(View.GONE);
    			ly_share.setVisibility(View.VISIBLE);
    		}else{
    			ly_edit.setVisibility(View.GONE);
    			ly_complaint.setVisibility(View.GONE);
    			ly_share.setVisibility(View.VISIBLE);
    		}
    	}else{//非http地址只能分享
    		ly_edit.setVisibility(View.GONE);
			ly_complaint.setVisibility(View.GONE);
			ly_share.setVisibility(View.VISIBLE);
    	}
    }
    public void setTop(int top){
    	rectHeight = top;
    }
    /**
     * Lets the preview screen close an open complaint dialog; it does nothing if complaint was
     * never chosen.
     */
    public void dismissDialog(){
    	if(complaintDialog != null)
    		complaintDialog.dismiss();
    }

    View.OnClickListener clickListener=new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.magazine_menu_share://分享
            	context.magazineShare();
            	break;
            case R.id.magazine_menu_complaint://投诉
            	// A new dialog is made on each complaint click, replacing the earlier reference.
            	// Its size is set after show through the window attributes: with a screen height
            	// of 1920 and a top of 75, the dialog is 1845 high and full width.
            	complaintDialog = new ComplaintDialog(context);
            	complaintDialog.show();
            	WindowManager.LayoutParams lp = complaintDialog.getWindow().getAttributes();
    			lp.width = MainUtils.wWidth;
    			lp.height = MainUtils.wHeight - rectHeight;
    			complaintDialog.getWindow().setAttributes(lp);
            	break;
            }
            // Any other id, the edit item included, only closes the menu.
            dismiss();
        }        
     };
     
     public void show(int x,int y){
     	showInTop(x, y);
     }
     
     
}
