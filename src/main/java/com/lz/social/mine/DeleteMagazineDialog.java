/*
 * Shows a two-button confirmation dialog. On confirm, it deletes an item on the server from a
 * background thread and reports the outcome to the caller's Handler. flag chooses the kind of
 * item: it sets the request parameter name and the mode number passed to delMineVmookAlbumToURL,
 * and for flag 2 it also changes the dialog title. The dialog dismisses itself as soon as the
 * thread starts, so any result arrives through the Handler after the dialog is gone.
 */
package com.lz.social.mine;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lz.social.data.MineUserVmookAlbum_OprRlt;
import com.bravilin.R;
import com.bravilin.network.HttpRequest;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

public class DeleteMagazineDialog  extends Dialog{
	Button cancle;
	Button delete;
	
	Context context;
	/**
	 * Selects the request: 0 sends the id as "mids", 1 as "mid" and 2 as "albumid", and the same
	 * number goes to delMineVmookAlbumToURL as its mode.
	 */
	int flag=0;//flag =1 表示删除 微杂志   flag =2表示删除专辑
	TextView texttitle;
	String mid;
	
	/**
	 * Success and cancel messages carry deleteButton in obj and deletePos in arg1, so the caller's
	 * handler can tell which row the request came from.
	 */
	public static final int DELETE_SUCCESS = 2;//删除成功
	public static final int DELETE_FAIL = 3;//删除失败
	public static final int DELETE_CANCEL = 4;//取消删除
	private Handler handler;
	ImageButton deleteButton;
	int deletePos;
	
	public DeleteMagazineDialog(Context context,String mid,int flag,int deletePos,ImageButton deleteButton, Handler handler) {
		super(context);
		this.context=context;
		this.mid=mid;
		this.flag=flag;
		this.deletePos=deletePos;
		this.deleteButton=deleteButton;
		this.handler=handler;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_magazine);
		// Replaces the window's default background with an empty bitmap drawable.
		this.getWindow().setBackgroundDrawable(new BitmapDrawable());
		
		// Only flag 2 sets the title text; the other flags keep the layout's own text.
		if(flag==2){
			texttitle=(TextView) findViewById(R.id.texttitle);
			texttitle.setText("确定删除专辑（不包含微杂志）");
		}
		
		cancle=(Button) findViewById(R.id.cancle);
		cancle.setOnClickListener(click);
		delete=(Button) findViewById(R.id.delete);
		delete.setOnClickListener(click);
	}
	
	View.OnClickListener click=new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.delete:{	
				// The network call runs off the UI thread. If the handler touches deleteButton, it
				// should be bound to the UI thread.
				new Thread(new Runnable() {
					public void run() {
						// Album deletion reports DELETE_SUCCESS with the button and position. It
						// reports DELETE_FAIL on a null result, a result other than "ok", or an IO
						// or JSON exception.
						if(flag==2){//删除专辑
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("albumid", mid);
							HttpRequest httpreq = new HttpRequest(); 
							try {
								MineUserVmookAlbum_OprRlt res = httpreq.delMineVmookAlbumToURL(map,context,2);
								if (res == null) {
									handler.sendEmptyMessage(DELETE_FAIL); 
								} else {
									if (res.result.equals("ok")) {
										Message message = new Message();
										message.what = DELETE_SUCCESS;
										message.obj = deleteButton;
										message.arg1 = deletePos;
										handler.sendMessage(message);
									} else {
										handler.sendEmptyMessage(DELETE_FAIL); 
									}
								}
							} catch (IOException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(DELETE_FAIL);
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(DELETE_FAIL);
							}
							
						}
						
						// This branch reports with bare codes and sends no button or position. It
						// sends 0 when the result is "ok", and 1 for a null result, any other
						// result or an exception.
						if(flag==1){
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("mid", mid);
							HttpRequest httpreq = new HttpRequest(); 
							try {
								MineUserVmookAlbum_OprRlt res = httpreq.delMineVmookAlbumToURL(map,context,1);
								if (res == null) {
									handler.sendEmptyMessage(1); 
								} else {
									if (res.result.equals("ok")) {
										handler.sendEmptyMessage(0);
									} else {
										handler.sendEmptyMessage(1); 
									}
								}
							} catch (IOException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(1);
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(1);
							}
						}
						
						// The code 3 sent here equals DELETE_FAIL, so this path reports like the
						// album path but sends the id under "mids".
						if(flag==0){//删除发布
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("mids", mid);
							HttpRequest httpreq = new HttpRequest(); 
							try {
								MineUserVmookAlbum_OprRlt res = httpreq.delMineVmookAlbumToURL(map,context,0);
								if (res == null) {
									handler.sendEmptyMessage(3); 
								} else {
									if (res.result.equals("ok")) {
										Message message = new Message();
										message.what = DELETE_SUCCESS;
										message.obj = deleteButton;
										message.arg1 = deletePos;
										handler.sendMessage(message);
									} else {
										handler.sendEmptyMessage(3); 
									}
								}
							} catch (IOException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(3);
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(3);
							}
						}
					}
				}).start();
				
				// Dismissed at once without waiting for the thread; the outcome reaches the user
				// only through the caller's handler.
				DeleteMagazineDialog.this.dismiss();
			}
				break;
			// Cancelling sends DELETE_CANCEL with the same button and position, so the caller can
			// tell which row's request was dropped.
			case R.id.cancle:{
				Message message = Message.obtain(handler,
						DELETE_CANCEL, deleteButton);
	message.arg1 = deletePos;
	handler.sendMessage(message);
	DeleteMagazineDialog.this.dismiss();
			}
				break;
			}
		   }
	   };
	   
	   

		/**
		 * Back is left to Dialog's default handling, which does not go through the click listener,
		 * so no DELETE_CANCEL is sent.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			return super.onKeyDown(keyCode, event);
	          
		}
}
