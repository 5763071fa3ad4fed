/*
 * Lists saved webpage drafts loaded from EZApplication.fileService, each row showing a title, a
 * date, a cover thumbnail and a delete button. The outer activity owns the drafts list and the
 * inner adapter reads it directly, so every reload or removal is followed by notifyDataSetChanged.
 * A scroll listener toggles ALLOWLODING so that covers are fetched only while the list is idle,
 * and on idle it releases covers far from the visible rows; onPause and onDestroy release all of
 * them. Tapping a row opens one of two editors with that draft, and the back key needs a second
 * press within two seconds to reach the quit dialog.
 */
package com.lz.magazine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lz.EZApplication;
import com.lz.beauty.CallbackImpl;
import com.lz.beauty.Constant;
import com.bravilin.ui.MainActivity;
import com.lz.imageview.AppUtil;
import com.bravilin.BaseActivity;
import com.bravilin.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class WebpageDraft extends BaseActivity{
	
	/**
	 * Filled in onCreate and replaced on each later onResume; the adapter and the click listener
	 * index into it by list position.
	 */
	ArrayList<DraftItem> drafts = new ArrayList<DraftItem>();
	ListView draftList;
	HistoryAdapter adapter;
	/**
	 * Lets the first onResume skip the reload that onCreate has just done.
	 */
	boolean firstLoad = true;
	private Context context;
	private int startPosition;
	private int endPosition;
	public Myhandle myhandle;
	/**
	 * Read by getView: while false, rows are bound without loading their cover images.
	 */
	private boolean ALLOWLODING = true;
	/**
	 * Thumbnail edge in pixels, derived from 80 dp; covers are requested at this size minus 10 in
	 * both dimensions.
	 */
	private int columnWidth = 0 ;
	/**
	 * True for two seconds after a first back press; Myhandle resets it.
	 */
	private boolean isExit = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.share_webpage_history);
		columnWidth = (int)AppUtil.dip2px(WebpageDraft.this, 80);
		draftList = (ListView)findViewById(R.id.share_history_list);
		
		drafts.addAll(EZApplication.fileService.getDraftItems());
		draftList.setOnItemClickListener(itemClickListener);
		
		adapter = new HistoryAdapter();
		draftList.setAdapter(adapter);
		
		draftList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:				
					ALLOWLODING = false;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					startPosition = draftList.getFirstVisiblePosition();
					endPosition = draftList.getLastVisiblePosition();
					// Covers of rows more than 20 positions outside this visible range are
					// released before loading resumes.
					adapter.recyclePart(startPosition, endPosition);
					System.gc();
					ALLOWLODING = true;
					// Rebinds the visible rows now that loading is allowed again, since getView
					// skipped their covers during the scroll.
					adapter.notifyDataSetChanged();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					ALLOWLODING = false;
					break;
				}
					
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		myhandle = new Myhandle();
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent;
			DraftItem mDraftItem = drafts.get(position);
			// A draft whose position field is "0" opens in WebpageEditActivity; any other value
			// opens the template editor.
			if (mDraftItem.position.equals("0")) {
				intent = new Intent(WebpageDraft.this,
						WebpageEditActivity.class);
			} else {
				intent = new Intent(WebpageDraft.this,
						WebpageTemplateEditActivity.class);
			}
			Bundle bundle = new Bundle();
			// The editor receives the whole DraftItem through the bundle, which is why DraftItem
			// is Serializable.
			bundle.putBoolean("isdraft", true);
			bundle.putSerializable("draft_item", mDraftItem);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	
	class HistoryAdapter extends BaseAdapter{
		
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		
		public HistoryAdapter(){
			for(int i = 0; i < drafts.size(); i++){
				bitmaps.add(null);
			}
		}
		
		@Override
		public int getCount() {
			return drafts.size();
		}

		@Override
		public Object getItem(int i) {
			return drafts.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup parent) {
			if(view == null){
				view = LayoutInflater.from(WebpageDraft.this).inflate(R.layout.webpage_history, null);
			}
			// The row index tag lets recyclePart and recycleAll find the on-screen view for a
			// given row with findViewWithTag.
			view.setTag(i);
			ImageView cover = (ImageView)view.findViewById(R.id.webpage_history_cover);
			Button delete = (Button)view.findViewById(R.id.webpage_history_delete);
			TextView title = (TextView)view.findViewById(R.id.webpage_history_title);
			TextView date = (TextView)view.findViewById(R.id.webpage_history_date);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					show(i);
				}
			});
			if (!isStrEmpty(drafts.get(i).title)) {
				title.setText(drafts.get(i).title);
			} else {
				title.setText("");
				title.setHint(R.string.vmook_no_title);
			}
			
			// Clears any cover left from the row this reused view showed before, so no stale image
			// remains while loading is off.
			cover.setImageBitmap(null);
			date.setText(drafts.get(i).date);

			if(ALLOWLODING == true){
				File file = new File(drafts.get(i).coverPath);
				// A missing cover file shows a placeholder instead of calling the loader.
				if(!file.exists()){
					cover.setImageResource(R.drawable.thumb_delete_image);
				}else{
					CallbackImpl call = new CallbackImpl(cover);					
					Bitmap pic = Constant.loader.loadDrawable(
							drafts.get(i).coverPath, call, columnWidth - 10,
							columnWidth - 10);					
					// bmpStatus is set only the first time the row loads, while it is still -1: 1
					// when the loader returned a bitmap at once, 0 when it returned null. Only
					// status-0 covers are released by recyclePart and recycleAll.
					if(pic != null){
						cover.setImageBitmap(pic);
						if(drafts.get(i).bmpStatus == -1){
							drafts.get(i).bmpStatus = 1;
						}
					}else{
						if(drafts.get(i).bmpStatus == -1){
							drafts.get(i).bmpStatus = 0;
						}
					}
				}
			}
			return view;
		}
		
		/**
		 * The dialog is built on MainActivity.instance, not on this activity. Confirming deletes
		 * the stored draft by its time key, then removes the row.
		 */
		private void show(final int position) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MainActivity.instance)
					.setTitle(R.string.save_setting_hint)
					.setMessage(R.string.vmook_draft_delete_hint)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									EZApplication.fileService
											.deleteDraftItem(drafts
													.get(position).time);
									// The stored draft is deleted before the row is removed,
									// because its time key is read from the list entry that remove
									// discards.
									drafts.remove(position);
									notifyDataSetChanged();
								}
							}).setNeutralButton("取消", null);
			builder.create().show();
		}
		
		// Releases covers of rows more than 20 positions away from the visible range
		public void recyclePart(int start, int end){
			// Example: visible rows 30 to 40 in a 50-row list give left 10 and right 49, with
			// right clamped to the last index, so only rows 0 to 9 lose their covers.
			int left = start - 20;
			if(left<0){
				left = 0;
			}
			int right = end + 20;
			if(right >= getCount()){
				right = getCount()-1;
			}
			for(int i=0; i<getCount(); i++){
				if(i<left || i>right){
					View view = draftList.findViewWithTag(i);
					if(view != null){
						ImageView cover = (ImageView)view.findViewById(R.id.webpage_history_cover);						
						cover.setImageBitmap(null);
					}
					// Even when an off-screen row has no view, the loader's cover for a status-0
					// row is still released by its path.
					if(drafts.get(i) != null){
						if(drafts.get(i).bmpStatus == 0){							
							Constant.loader.recycle(drafts.get(i).coverPath);
						}
					}
				}
			}
		}
		
		/**
		 * With partial true, each row's bmpStatus returns to -1 so the next bind records it
		 * afresh; any exception raised while releasing is ignored.
		 */
		private void recycleAll(boolean partial){
			try {
				for(int i=0; i<getCount(); i++){
						View view = draftList.findViewWithTag(i);
						if(view != null){
							ImageView cover = (ImageView)view.findViewById(R.id.webpage_history_cover);
							cover.setImageBitmap(null);
						}
						if(drafts.get(i) != null){
						if(drafts.get(i).bmpStatus == 0){
							Constant.loader.recycle(drafts.get(i).coverPath);
						}
						if(partial){
							drafts.get(i).bmpStatus = -1;
						}
					}
				}
			} catch (Exception e) {
				
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume after the first reloads the drafts from storage and re-enables cover
		// loading that a scroll may have left off.
		if (!firstLoad) {
			ALLOWLODING = true;
			drafts.clear();
			drafts.addAll(EZApplication.fileService.getDraftItems());
			adapter.notifyDataSetChanged();
		}else{
			firstLoad = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only clears covers; bmpStatus is kept because the same rows return on resume.
		adapter.recycleAll(false);
	}
	
	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy, while the list and its views still exist.
		adapter.recycleAll(true);
		super.onDestroy();
	}
	
	public class Myhandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Message -1, sent two seconds after a first back press, ends the exit window.
			switch (msg.what) {
			case -1:
				isExit = false;
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (!isExit) {
			isExit = true;
			EZApplication.ezToast.setText(R.string.click_again_to_exist);
			EZApplication.ezToast.show();
			// If back is pressed again before this delayed message arrives, the quit dialog opens
			// instead.
			myhandle.sendMessageDelayed(myhandle.obtainMessage(-1), 2000);
		} else {
			AppUtil.QuitHintDialog(WebpageDraft.this);
		}
	}

	private boolean isStrEmpty(String str) {
		if (str == null || TextUtils.isEmpty(str)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Carried to the editor activities through the intent. time is the key used to delete the
	 * draft from storage, position selects the editor, and bmpStatus tracks the cover's load state
	 * in the list, where -1 means not yet loaded.
	 */
	public static class DraftItem implements Serializable {
		private static final long serialVersionUID = 1L;
		public String title = "";
		public String content = "";
		public String date = "";
		public String summary = "";
		public String author = "";
		public String time = "";
		public String coverPath = "";
		public int bmpStatus = -1;
		public String index = "0";
		public String position = "0";
		public String bgmusic = "";
		public String flashchose = "";
		public int backchose = 0;
		public int bold = 0;
	}
}
