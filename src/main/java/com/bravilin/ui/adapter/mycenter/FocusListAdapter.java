/*
 * Lists users with avatar, nickname, id and a follow-state label that follows or unfollows that
 * user when tapped. A tap stores the row position in currpostion, then deletefocus or addfocus
 * runs the HTTP request on a new thread. On success the worker updates the row's status in
 * focusList and posts a message carrying the position to Myhandle. Myhandle shows a toast and
 * relabels the row by finding its label through the position tag. Tapping another user's avatar
 * opens that user's profile through UserProfileHandler.
 */
package com.bravilin.ui.adapter.mycenter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lz.social.data.FansAndAttention;
import com.lz.social.data.MineUserAlbumVmook_OprRlt;
import com.lz.social.square.handler.UserProfileHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravilin.R;
import com.bravilin.network.HttpRequest;
import com.bravilin.network.HttpUtil;
import com.bravilin.view.CircularImage;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class FocusListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ImageLoader imageLoader;// 图片加载
	private DisplayImageOptions options;
	private List<FansAndAttention> focusList;
	Activity context;
	/**
	 * Written by the label's click listener and read once at the start of deletefocus or addfocus.
	 */
	int currpostion;
	private Resources res;
	ListView listview;
	/**
	 * Created in the constructor with no Looper argument, so it runs on the thread that built the
	 * adapter, normally the UI thread where Toasts and view changes belong.
	 */
	private Handler myhandle;
	public FocusListAdapter(Activity context,ListView listview, List<FansAndAttention> focusList) {

		this.context = context;
		this.listview = listview;
		this.focusList = focusList;

		inflater = LayoutInflater.from(context);

		res = context.getResources();
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.face)
				.showImageForEmptyUri(R.drawable.face)
				.showImageOnFail(R.drawable.face)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build(); // 创建配置过得DisplayImageOption对象
		
		myhandle = new Myhandle();
		
	}

	/**
	 * Replaces the list reference only; rows change once notifyDataSetChanged is called.
	 */
	public void setDataChanged(List<FansAndAttention> data) {
		this.focusList = data;
	}

	@Override
	public int getCount() {
		return focusList.size();
	}

	@Override
	public Object getItem(int position) {
		return focusList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup group) {

		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.search_item, null);

			holder.auther_item_layout = (RelativeLayout) view
					.findViewById(R.id.auther_item_layout);
			holder.auther_bg = (CircularImage) view
					.findViewById(R.id.auther_bg);
			holder.auther_name = (TextView) view.findViewById(R.id.auther_name);
			holder.attentionstatus = (TextView) view
					.findViewById(R.id.attention_id);
			holder.bravilin_id = (TextView) view.findViewById(R.id.bravilin_id);

			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}
		final String uid =  focusList.get(position).userid;
		String nick = focusList.get(position).nick;
		String avatarURL = focusList.get(position).avatar;
		String status = focusList.get(position).status;
		// The follow label is hidden for user id 1000000 and for the logged-in user's own row; all
		// other rows get a visible, clickable label.
		if (uid.equals("1000000") || HttpUtil.getInstance().isUserLoginId(uid)){
			holder.attentionstatus.setVisibility(View.GONE);
		}else {
			holder.attentionstatus.setVisibility(View.VISIBLE);
			
			// The position string tag is how Myhandle finds this label with
			// findViewWithTag(""+arg1) once a request finishes.
			holder.attentionstatus.setTag(""+position);

			// Status "10" or "1" shows "following", "20" shows "mutual", and "0" shows "follow".
			// Any other value keeps whatever text a recycled row last held.
			if(status.equals("10")){//10是已关注,20是互相关注
				holder.attentionstatus.setText("已关注");
			}else if(status.equals("20")){
				holder.attentionstatus.setText("互相关注");
			}else if(status.equals("1")){
				holder.attentionstatus.setText("已关注");
			}else if(status.equals("0")){
				holder.attentionstatus.setText("关注");
			}
			final ViewHolder holder1 = holder;
			holder.attentionstatus.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// currpostion is shared by all rows; each request captures it when it starts, so a
					// second click before a reply does not retarget the first.
					currpostion = position;
					// The action is chosen from the label text, not from status. Once Myhandle
					// relabels a row, the next tap on it does the opposite action.
					if(holder1.attentionstatus.getText().toString().equals("已关注")||holder1.attentionstatus.getText().toString().equals("互相关注")){
						deletefocus(uid);
					}else{
						
						addfocus(uid);
					}
					
				}
			});

		}
		holder.auther_name.setText(nick);
		// The label reads "Bravilin ID:" followed by the user id.
		holder.bravilin_id.setText("图朵号："+uid);
		// A click outside the follow label opens the profile, but only for other users.
		holder.auther_bg.setTag(avatarURL);
		imageLoader.displayImage(avatarURL, holder.auther_bg, options);
		holder.auther_bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (!HttpUtil.getInstance().isUserLoginId(uid)) {
					Bundle bundle = new Bundle();
					bundle.putString("userid", uid);
					new UserProfileHandler(context, bundle, uid);
				}

			}
		});
		return view;
	}

	private class ViewHolder {
		RelativeLayout auther_item_layout;
		CircularImage auther_bg;
		TextView auther_name, attentionstatus,bravilin_id;

	}
	
	public void deletefocus(final String userid) {
		// Copied into a final local before the thread starts so the worker and its message use
		// this click's row.
		final int pos = currpostion;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpRequest httpReq = new HttpRequest();
				HashMap<String, String> htmap = new HashMap<String, String>();
				htmap.put("userids", userid);
				try {
					MineUserAlbumVmook_OprRlt OprRlt = httpReq.deletefocus(htmap, context);
					if(OprRlt==null){
						// A null result and a non-"ok" result both send what 0, the
						// unfollow-failed toast. An IOException or JSONException is only printed,
						// so no message is sent and the label keeps its old text.
						FocusListAdapter.this.myhandle.sendEmptyMessage(0);
					}else{
						if (OprRlt.result.equals("ok")) {
							// This writes the model from a background thread, using the position
							// captured when the click happened.
							focusList.get(pos).status = "0";
							// arg1 carries the row position so Myhandle can find the tagged label.
							FocusListAdapter.this.myhandle.sendMessage(FocusListAdapter.this.myhandle.obtainMessage(1, pos, 0));
						} else {
							FocusListAdapter.this.myhandle.sendEmptyMessage(0);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	public void addfocus(final String userid) {
		final int pos = currpostion;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpRequest httpReq = new HttpRequest();
				HashMap<String, String> htmap = new HashMap<String, String>();
				htmap.put("userids", userid);
				try {
					MineUserAlbumVmook_OprRlt OprRlt = httpReq.addfocus(
							htmap, context);
					if(OprRlt==null){
						FocusListAdapter.this.myhandle.sendEmptyMessage(2);
					}else{
						if (OprRlt.result.equals("ok")) {
							// txt_msg "20" marks the follow as mutual and sends what 4. Any other
							// txt_msg sends what 3, plain following. Failures send what 2.
							if(OprRlt.txt_msg.equals("20")){
								focusList.get(pos).status = "20";
								FocusListAdapter.this.myhandle.sendMessage(FocusListAdapter.this.myhandle.obtainMessage(4, pos, 0));
							
							}else{
								focusList.get(pos).status = "10";
								FocusListAdapter.this.myhandle.sendMessage(FocusListAdapter.this.myhandle.obtainMessage(3, pos, 0));
							}
						} else {
							FocusListAdapter.this.myhandle.sendEmptyMessage(2);
						}
					}
					
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}
	/**
	 * Codes: 0 unfollow failed, 1 unfollowed (label becomes "follow"), 2 follow failed, 3 followed
	 * (label becomes "following"), 4 followed mutually (label becomes "mutual").
	 */
	public class Myhandle extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(context, "取消关注失败", 0).show();
				break;
			case 1:
				Toast.makeText(context, "取消关注成功", 0).show();
				TextView t = (TextView) listview.findViewWithTag(""+msg.arg1);
				// 该行已滚出屏幕时找不到视图
				if (t != null) {
					t.setText("关注");
				}
				break;
			case 2:
				Toast.makeText(context, "添加关注失败", 0).show();
				break;
			case 3:
				Toast.makeText(context, "添加关注成功", 0).show();
				TextView tv = (TextView) listview.findViewWithTag(""+msg.arg1);
				if (tv != null) {
					tv.setText("已关注");
				}
				break;
			case 4:
				Toast.makeText(context, "添加关注成功", 0).show();
				TextView t1 = (TextView) listview.findViewWithTag(""+msg.arg1);
				if (t1 != null) {
					t1.setText("互相关注");
				}
				break;
			
			default:
				break;
			}
		}
	}
}
