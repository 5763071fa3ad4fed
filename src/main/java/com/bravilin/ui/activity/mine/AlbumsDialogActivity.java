/*
 * Shows one album as a dialog: an editable title field above the album's magazines, laid out as
 * swipeable pages of nine-cell grids. onCreate reads the album id, title, uid and isfromcenter
 * flag from the extras, binds the views, then starts the magazine request. Each network handler's
 * callback only posts a message to the activity's handler, and handlerMessage casts msg.obj back
 * to that handler by the what code. Tapping the dialog background either closes it or sends a
 * rename. After a successful rename the result goes back to the caller as RESULT_ADD_MAGAZINE.
 */
package com.bravilin.ui.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.lz.social.data.MineUserVmook;
import com.lz.social.mine.PageControlView;
import com.lz.social.mine.ScrollLayout;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.ui.adapter.mycenter.AlbumMagaPageAdapter;
import com.bravilin.ui.handler.AlbumMagazineHandler;
import com.bravilin.ui.handler.AlbumUpdateHandler;
import com.bravilin.ui.handler.BaseHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;

import java.util.List;

public class AlbumsDialogActivity extends BaseActivity{
	
	/**
	 * Message what codes: each request callback posts its handler object under one of these, and
	 * handlerMessage casts msg.obj back to the matching handler type by this value.
	 */
	private static final int REQUEST_UPDATE_ALBUM = 1;
	private static final int REQUEST_ALBUM_MAGAZINE = 2;
	/**
	 * Result code returned, with the update handler's bundle, after a successful rename.
	 */
	public static final int RESULT_ADD_MAGAZINE = 1;
	
	private RelativeLayout  m_dialog_background;
	private EditText m_edittitle;
	private ScrollLayout  mScrollLayout;
    private PageControlView mPageControl;
	
	private String m_albumid = "";
	private String m_title = "";
	private String m_uid = "";
	/**
	 * When false the title field cannot take focus, so the title can't be edited from the
	 * keyboard; it also changes how many grid pages are built.
	 */
	private boolean isfromcenter = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_dialog_view);
		getIntentData();
		initView();
		getAlbumMagazineData();
	}
	
	/**
	 * Missing extras keep the empty-string defaults, but a present bundle that lacks a key yields
	 * null from getString.
	 */
	private void getIntentData() {
		if (getIntent().getExtras() != null) {
			m_albumid = getIntent().getExtras().getString("albumid");
			m_title = getIntent().getExtras().getString("album");
			m_uid = getIntent().getExtras().getString("uid");
			isfromcenter = getIntent().getExtras().getBoolean("isfromcenter");
		}
	}
	
	private void initView() {
		m_dialog_background = (RelativeLayout) findViewById(R.id.dialog_background);
		m_edittitle = (EditText) findViewById(R.id.title);
		mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayoutTest);
        mPageControl = (PageControlView) findViewById(R.id.pageControl);
        
		m_edittitle.setText(m_title);
		
		if (!isfromcenter) {
			m_edittitle.setFocusable(false);
			m_edittitle.setFocusableInTouchMode(false);
		}
		
		m_dialog_background.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backAndChanged();
			}
		});
	}
	
	/**
	 * Shows progress, then asks AlbumMagazineHandler for this album's magazines; the list itself
	 * is used in handlerMessage, which also dismisses the progress.
	 */
	private void getAlbumMagazineData() {
		showProgress();
		Bundle bundle=new Bundle();
		bundle.putString("albumid", m_albumid);
		final AlbumMagazineHandler handler = new AlbumMagazineHandler();
		handler.request(this, bundle, new BaseHandler.IRequestCallBack() {
			
			@Override
			public void doingCallBack() {
				getHandler().sendMessage(getHandler().obtainMessage(REQUEST_ALBUM_MAGAZINE,handler));
			}
		});	
	}
	
	/**
	 * Empty text keeps the dialog open with a toast, unchanged text just closes it, and any other
	 * text goes to the server; the dialog then closes only after an ok reply.
	 */
	private void backAndChanged() {
		String mEditTxt=m_edittitle.getText().toString();
		if (mEditTxt.length() > 0) {
			if (mEditTxt.equals(m_title)) {
				finish();
			} else {
				updateAlbum(mEditTxt);
			}
		} else {
			DialogUtils.showShortToast(AlbumsDialogActivity.this, "标题不能为空!");
		}
	}
	
	private void updateAlbum(final String name) {
		showProgress();
		Bundle bundle=new Bundle();
		bundle.putString("albumid", m_albumid);
		bundle.putString("name", name);
		final AlbumUpdateHandler handler = new AlbumUpdateHandler();
		handler.request(this, bundle, new BaseHandler.IRequestCallBack() {
			
			@Override
			public void doingCallBack() {
				getHandler().sendMessage(getHandler().obtainMessage(REQUEST_UPDATE_ALBUM,handler));
			}
		});
	}

	@Override
	protected void handlerMessage(Message msg) {
		// Dismissed before the switch so every reply, success or error, clears the progress shown
		// by the request methods.
		dismissDialog();
		switch(msg.what){
			case REQUEST_UPDATE_ALBUM: {
				AlbumUpdateHandler auHandler = (AlbumUpdateHandler) msg.obj;
				if (StringUtils.isEmpty(auHandler.getErrorMsg())) {
					// A reply without an error message can still be refused; only a result of ok,
					// ignoring case, hands the bundle back to the caller.
					if (auHandler.getResult().equalsIgnoreCase("ok")) {
						DialogUtils.showShortToast(AlbumsDialogActivity.this, "修改成功!");
						Bundle bundle = auHandler.getBundle();
						Intent intent = new Intent();
						intent.putExtras(bundle);
						setResult(RESULT_ADD_MAGAZINE, intent);
						finish();
						
					} else {
						DialogUtils.showShortToast(AlbumsDialogActivity.this, "修改失败!");
					}
				} else {
					DialogUtils.showLongToast(AlbumsDialogActivity.this, auHandler.getErrorMsg());
				} 
				break;
			}
			case REQUEST_ALBUM_MAGAZINE: {
				AlbumMagazineHandler amHandler = (AlbumMagazineHandler) msg.obj;
				if (StringUtils.isEmpty(amHandler.getErrorMsg())) {
					List<MineUserVmook> vmookList = amHandler.getUserVmookList();
					getScrollLayoutView(vmookList);
				} else {
					DialogUtils.showLongToast(AlbumsDialogActivity.this, amHandler.getErrorMsg());
				} 
				break;
			}
		}
		
	}
	
	/**
	 * Old pages are removed first because this runs again whenever onActivityResult reloads the
	 * list.
	 */
	private void getScrollLayoutView(List<MineUserVmook> vmookList) {
		mScrollLayout.removeAllViews();
		mPageControl.removeAllViewsInLayout();
		int pageNo = 0;
		
		// Center mode uses size/9 + 1: 0 items give 1 page, 8 give 1, 9 give 2, so a full last
		// page always gets one more. Otherwise it is ceil(size/9): 0 give 0, 9 give 1, 10 give 2.
		if (isfromcenter) {
			pageNo = vmookList.size()/9 + 1;
		} else {
			if (vmookList.size() > 0) {
				pageNo = (vmookList.size() - 1) / 9 + 1;
			}
		}
		
		for (int i=0; i<pageNo; i++) {
			GridView appPage = new GridView(AlbumsDialogActivity.this);
			// Every page receives the full list plus its 1-based page number, not a sub-list.
			appPage.setAdapter(new AlbumMagaPageAdapter(AlbumsDialogActivity.this, vmookList, mScrollLayout, i+1, isfromcenter, m_albumid));
			appPage.setNumColumns(3);
	        mScrollLayout.addView(appPage);
		}
		
		mPageControl.bindScrollViewGroup(mScrollLayout);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads the magazine pages when a launch made with request code 1 comes back with
		// RESULT_OK.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				getAlbumMagazineData();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
