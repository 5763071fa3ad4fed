/*
 * Shows a read-only list of users built from a JSON string passed in the launching intent's "info"
 * extra. onCreate makes the back button finish the screen and parses the extra into
 * FansAndAttention rows once. It then hands that same list to a FocusListAdapter on the ListView.
 */
package com.bravilin.ui.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lz.social.data.FansAndAttention;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.ui.adapter.mycenter.FocusListAdapter;
import com.bravilin.view.GobackView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentThumbListActivity extends BaseActivity {

	private GobackView btn_back;
	private ListView thumb_list;
	
	private FocusListAdapter mAdapter;
	
	/**
	 * Filled only by parseInfoData, before the adapter is built, so the adapter never needs a
	 * change notification.
	 */
	private List<FansAndAttention> thumbDataList = new ArrayList<FansAndAttention>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_comment_thumblist);
		
		btn_back = (GobackView) findViewById(R.id.pic_back);
		thumb_list = (ListView) findViewById(R.id.thumb_list);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommentThumbListActivity.this.finish();
			}
		});
		
		// A missing "info" extra is not parsed, so the list stays empty.
		if (getIntent() != null) {
			
			String info = getIntent().getStringExtra("info");
			
			if (info != null) {
				parseInfoData(info);
			}
		}
		
		mAdapter = new FocusListAdapter(CommentThumbListActivity.this, thumb_list, thumbDataList);
		
		thumb_list.setAdapter(mAdapter);
	}
	
	/**
	 * Expects an object with a "likes" array whose entries carry uid, nick, avatar and focused; a
	 * missing field becomes an empty string, and focused is stored as the row's status. A missing
	 * "likes" key or malformed JSON throws JSONException, which is only printed, and rows added
	 * before the failure are kept.
	 */
	private void parseInfoData(String info) {

		try {
			JSONObject jsonobject = new JSONObject(info);
			
			JSONArray likes_array = jsonobject.getJSONArray("likes");
			for (int i=0;i<likes_array.length();i++) {
				
				JSONObject like_object = likes_array.getJSONObject(i);
				
				String uid = like_object.optString("uid", "");
				String nick = like_object.optString("nick", "");
				String avatar = like_object.optString("avatar", "");
				String focused = like_object.optString("focused", "");
				
				FansAndAttention mAttention = new FansAndAttention();
				mAttention.userid = uid;
				mAttention.nick = nick;
				mAttention.avatar = avatar;
				mAttention.status = focused;
				
				thumbDataList.add(mAttention);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
}
