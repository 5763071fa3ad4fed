/*
 * Backs a grid of the user's albums, where each cell shows the album title and a small grid of its
 * thumbnails. When built with fromWhere 3, the grid gains a leading add cell and long-press delete
 * buttons, so adapter positions run one ahead of list indexes. Create and delete requests go
 * through request handlers whose callbacks post to the inner Handler. That Handler updates the
 * list, the default-name map and the shown delete buttons, then redraws. The progress dialog shown
 * for a deletion is dismissed by every handled message.
 */
package com.lz.social.mine.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lz.social.data.MineUserVmookAlbum;
import com.lz.social.mine.handler.CreateAlbumHandler;
import com.lz.view.MTouchInterceptGridView;
import com.bravilin.R;
import com.bravilin.ui.activity.mine.AlbumsDialogActivity;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.MagazineDeleteHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.MainUtils;
import com.bravilin.util.StringUtils;
import com.bravilin.view.DeleteMagezineDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lint's SparseArray hint is suppressed because delButtonMap uses Integer position keys.
 */
@SuppressLint("UseSparseArrays")
public class MineSpecialAdapter extends BaseAdapter implements DeleteMagezineDialog.DeleteHandler{
	
	/**
	 * Message codes for Myhandle: a create result, a delete result, and a cancelled delete dialog.
	 */
	private static final int REQUEST_DATA = 1;
	private static final int REQUEST_DELETE_MAGAZINE = 2;
	private static final int DELETE_CANCEL = 3;
	
	private LayoutInflater inflater;
	private Context context;
	private List<MineUserVmookAlbum> mineUserVmookAlbumList;
	private ImageButton m_deleteButton;
	/**
	 * Adapter position of the pending delete, set by itemDelete and reset to -1 after success;
	 * only the latest request is held.
	 */
	private int m_deletePos;
	private Dialog mDialog;
	private String uid;
	/**
	 * The key is the text after the four-character default prefix and the value is the full album
	 * name; getNewAlbumName probes the keys for a free number.
	 */
	private Map<String,String> albumCreatNameMap = new HashMap<String,String>();
	
	private int fromWhere;
	private boolean isFromCenter;

	/**
	 * Adapter positions whose delete button is shown, so getView can restore visibility when cells
	 * are recycled.
	 */
	private Map<Integer,ImageButton> delButtonMap = new HashMap<Integer,ImageButton>();
	/**
	 * True while at least one delete button has been revealed by long-press; cleared whenever the
	 * map becomes empty.
	 */
	public boolean delButtonChanged = false;
	
	private Myhandle mHandler;
	
	public MineSpecialAdapter(Context context,List<MineUserVmookAlbum> mineUserVmookAlbumList,String uid,int fromWhere){
		this.context = context;
		this.mineUserVmookAlbumList = mineUserVmookAlbumList;
		this.uid = uid;
		this.fromWhere = fromWhere;
		// Only fromWhere 3 enables the add cell and long-press delete.
		isFromCenter = (fromWhere == 3?true:false);
		inflater = LayoutInflater.from(context);
		// Created on the constructing thread, so messages posted to it are handled on that
		// thread's looper.
		mHandler = new Myhandle();
		setAlbumNameMap();
	}

	/**
	 * Replaces the list and rebuilds the name map; it does not request a redraw itself.
	 */
	public void setDataChanged(List<MineUserVmookAlbum> mineUserVmookAlbumList){
		this.mineUserVmookAlbumList = mineUserVmookAlbumList;
		setAlbumNameMap();
	}
	
	// Maps the number suffix of auto-named albums to the full album name
	private void setAlbumNameMap(){
		// Cleared first so names of removed albums free their numbers; for example, the prefix
		// followed by 12 stores key "12".
		albumCreatNameMap.clear();
		MineUserVmookAlbum item;
		for(int i=0;i<mineUserVmookAlbumList.size();i++){
			item = mineUserVmookAlbumList.get(i);
			if(item.album.startsWith("新建专辑")){
				String name = item.album.substring(4);
				albumCreatNameMap.put(name, item.album);
			}
		}
	}
	
	/**
	 * Used after a create; an existing key is kept, whereas setAlbumNameMap overwrites it.
	 */
	private void putAlbumToMap(String albumName){
		if(albumName.startsWith("新建专辑")){
			String name = albumName.substring(4);
			if(!albumCreatNameMap.containsKey(name)){
				albumCreatNameMap.put(name, albumName);
			}
		}
	}
	
	@Override
	public int getCount() {
		// One extra cell for the add button in center mode; for example, 5 albums give 6 cells.
		return isFromCenter?mineUserVmookAlbumList.size()+1:mineUserVmookAlbumList.size();
	}

	// When shown from the center, position 0 is the "add album" cell
	@Override
	public MineUserVmookAlbum getItem(int position) {
		return isFromCenter?mineUserVmookAlbumList.get(position - 1):mineUserVmookAlbumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The add cell is inflated fresh each time and carries no tag, so the getTag check below
		// keeps it from being reused as an album cell.
		if(isFromCenter && position == 0){
			convertView = inflater.inflate(R.layout.special_add, null);
			// The add cell is a square half the screen width; album cells are 20 pixels narrower.
			convertView.setLayoutParams(new AbsListView.LayoutParams(MainUtils.wWidth/2, MainUtils.wWidth/2));
			Button addButton = (Button)convertView.findViewById(R.id.add);
			addButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					createNewVoolAlbum();
				}
			});
		}else{
			if(convertView == null || convertView.getTag() == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_mine_special, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(MainUtils.wWidth/2-20, MainUtils.wWidth/2));
				holder.m_title = (TextView)convertView.findViewById(R.id.title_text);
				holder.m_content = (MTouchInterceptGridView)convertView.findViewById(R.id.gv_special_content);
				holder.m_delete = (ImageButton)convertView.findViewById(R.id.delete_speclia);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Visibility is restored from the map because a recycled view may still carry another
			// position's button state.
			if(delButtonMap.containsKey(position)){
				holder.m_delete.setVisibility(View.VISIBLE);
			}else{
				holder.m_delete.setVisibility(View.GONE);
			}
			
			holder.m_title.setText(getItem(position).album);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The context must be an Activity; the album detail opens with request code 33
					// so that Activity receives its result.
					Activity activity = (Activity)context;
					Intent intent = new Intent(context,
							AlbumsDialogActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("albumid", getItem(position).albumid);
					bundle.putString("album", getItem(position).album);
					bundle.putString("uid", uid);
					bundle.putBoolean("isfromcenter", isFromCenter);
					intent.putExtras(bundle);
					activity.startActivityForResult(
							intent,33);
				}
			});
			if(isFromCenter){
				convertView.setOnLongClickListener(new View.OnLongClickListener(){
					@Override
					public boolean onLongClick(View v) {
						// Reveals the button only once per position and records it; returning true
						// consumes the press so no click follows.
						if(holder.m_delete.getVisibility() == View.GONE){
							holder.m_delete.setVisibility(View.VISIBLE);
							delButtonMap.put(position, holder.m_delete);
							delButtonChanged = true;
						}
						return true;
					}
				});
			}
			holder.m_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog calls back itemDelete or dialogCancel with this position and
					// button.
					new DeleteMagezineDialog(context, true,getItem(position).albumid,
							position,holder.m_delete,MineSpecialAdapter.this).show();
				}
			});
			
			// A new thumbnail adapter is built on every bind.
			SpecialContentAdapter adapter = new SpecialContentAdapter(context,getItem(position).list);
			holder.m_content.setAdapter(adapter);		
		}
		
		return convertView;
	}

	private class ViewHolder{
		TextView m_title;
		MTouchInterceptGridView m_content;
		ImageButton m_delete;
	}

	private void createNewVoolAlbum() {
		Bundle bundle = new Bundle();
		// The same name goes into the bundle and is passed as the last argument to request.
		String createName = getNewAlbumName();
		bundle.putString("name", createName);
		final CreateAlbumHandler handler = new CreateAlbumHandler();
		handler.request(context, bundle, new BaseHandler.IRequestCallBack() {

			@Override
			public void doingCallBack() {
				// Posting the finished handler to Myhandle moves result handling onto its looper
				// thread.
				mHandler.sendMessage(mHandler.obtainMessage(REQUEST_DATA, handler));
			}
		},createName);
	}
	
	public class Myhandle extends Handler{

		@Override
		public void handleMessage(Message msg) {
			// Every message closes the progress dialog; this does nothing when none is showing, as
			// after a create, which shows none.
			dismissDialog();
			switch(msg.what){
			case REQUEST_DATA:
				CreateAlbumHandler handler = (CreateAlbumHandler)msg.obj;
				if(StringUtils.isEmpty(handler.getErrorMsg())){
					// On ok, the new album goes to list index 0, which is position 1 after the add
					// cell, and takes txt_msg as its id.
					if(handler.getResult().result.equals("ok")){
						String albumName = handler.getAlbumName();
						MineUserVmookAlbum item = new MineUserVmookAlbum();
						item.album = albumName;
						item.albumid = handler.getResult().txt_msg;
						mineUserVmookAlbumList.add(0, item);
						putAlbumToMap(albumName);
						// Positions shift after the insert, so the recorded delete buttons no
						// longer match and are cleared.
						clearDelButtonMap();
						notifyDataSetChanged();
					}else{
						DialogUtils.showLongToast((Activity)context, "添加专辑失败");
					}
				}else{
					DialogUtils.showLongToast((Activity)context, handler.getErrorMsg());
				}
				break;
			case REQUEST_DELETE_MAGAZINE:
				MagazineDeleteHandler delHandler = (MagazineDeleteHandler)msg.obj;
				if(StringUtils.isEmpty(delHandler.getErrorMsg())){
					if(delHandler.getResult().equalsIgnoreCase("ok")){
						
						if(m_deleteButton != null){
							m_deleteButton.setVisibility(View.GONE);
						}
						// Position 0 is the add cell, so the list index is the position minus one;
						// for example, position 3 removes index 2.
						if(m_deletePos >= 1){
							if(delButtonMap.containsKey(m_deletePos)){
								delButtonMap.remove(m_deletePos);
							}
							if(isDeleteButtonMapEmpty()){
								delButtonChanged = false;
							}
							mineUserVmookAlbumList.remove(m_deletePos-1);
						}
						notifyDataSetChanged();
						m_deleteButton = null;
						// Reset so a stale position or button is not reused by a later result.
						m_deletePos = -1;
					}else{
						Toast.makeText(context, "删除失败!", Toast.LENGTH_LONG).show();
					}
				}else{
					DialogUtils.showLongToast((Activity)context, delHandler.getErrorMsg());
				}
				break;
			case DELETE_CANCEL:
				// Hides the cancelled button and forgets its position.
				ImageButton delButton = (ImageButton)msg.obj;
				delButton.setVisibility(View.GONE);
				int deletePos = msg.arg1;
				if(delButtonMap.containsKey(deletePos)){
					delButtonMap.remove(deletePos);
				}
				if(isDeleteButtonMapEmpty()){
					delButtonChanged = false;
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void itemDelete(String mid, int deletePos,
			ImageButton deleteButton) {
		showProgress();
		m_deletePos = deletePos;
		m_deleteButton = deleteButton;
		
		Bundle bundle = new Bundle();
		bundle.putString("albumid", mid);
		
		final MagazineDeleteHandler handler = new MagazineDeleteHandler();
		handler.request(context, bundle, new BaseHandler.IRequestCallBack() {

			@Override
			public void doingCallBack() {
				mHandler.sendMessage(mHandler.obtainMessage(REQUEST_DELETE_MAGAZINE,
						handler));
			}
		},fromWhere);
	}
	
	@Override
	public void dialogCancel(int deletePos, ImageButton deleteButton) {
		Message msg = new Message();
		msg.what = DELETE_CANCEL;
		msg.obj = deleteButton;
		msg.arg1 = deletePos;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * The loading layout replaces the dialog's content after it is shown.
	 */
	public void showProgress() {
		mDialog = new AlertDialog.Builder(context).create();
		mDialog.show();
		mDialog.setContentView(R.layout.dialog_loading_process);
	}
	
	public void dismissDialog(){
		if(mDialog != null){
			if(mDialog.isShowing()){
				mDialog.dismiss();
			}
		}
	}
	
	// Returns the default name with the lowest number suffix not yet in use
	private String getNewAlbumName(){
		// Example: with keys "1", "2" and "4", the loop stops at 3 and returns the prefix plus 3;
		// the map is finite, so the loop always ends.
		String name = "新建专辑";
		int index=1;
		String curName ="";
		while(true){
			curName = index+"";
			if(!albumCreatNameMap.containsKey(curName)){
				break;
			}
			index++;
		}
		return name+index;
	}
	
	public void notifyMapRefresh(){
		clearDelButtonMap();
	}
	
	public boolean isDeleteButtonMapEmpty(){
		return delButtonMap.isEmpty();
	}
	
	/**
	 * Views are not touched here; buttons hide on the next bind because getView checks the map.
	 */
	public void clearDelButtonMap(){
		delButtonMap.clear();
		delButtonChanged = false;
	}
}
