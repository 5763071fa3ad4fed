/*
 * Fetches a user profile and parses the whole response into MineUserProfile. The result goes
 * either to the caller's callback or, through the handler's own callback, to opening the matching
 * profile screen. With the internal callback, the handler checks the error message, does nothing
 * for the logged-in user's own uid, and otherwise picks GuestActivity or BusinessActivity from the
 * profile's basic type.
 */
package com.lz.social.square.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lz.ezshare.AnimCommon;
import com.lz.social.data.MineUserProfile;
import com.bravilin.R;
import com.bravilin.network.HttpUtil;
import com.bravilin.ui.activity.mine.BusinessActivity;
import com.bravilin.ui.activity.mine.GuestActivity;
import com.bravilin.ui.handler.BaseHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.LogUtils;
import com.bravilin.util.StringUtils;

import org.json.JSONObject;

public class UserProfileHandler extends BaseHandler{
	private MineUserProfile mineUserProfile;
	private String uid;
	
	public UserProfileHandler(){
		
	}
	
	public UserProfileHandler(Context mContext,Bundle params,String uid){
		this.uid = uid;
		// Field initializers run before this constructor body, so mICallBack is already set when
		// passed here. uid is assigned first, so the callback can read it.
		super.request(mContext, "http://api.square-service.example:6060/user/profile.json", params, mICallBack);
	}
	
	/**
	 * The mICallBack parameter shadows the field, so this path uses the caller's callback and
	 * never runs doingUserActivityJump.
	 */
	public void request(Context mContext,Bundle params,final IRequestCallBack mICallBack, String uid){
		super.request(mContext,"http://api.square-service.example:6060/user/profile.json", params, mICallBack);
		this.uid = uid;
	}
	
	private IRequestCallBack mICallBack = new IRequestCallBack() {
		@Override
		public void doingCallBack() {
			doingUserActivityJump();
		}
	};
	
	private void doingUserActivityJump(){
		// context is inherited from BaseHandler and must be an Activity, since both toast calls
		// cast it.
		if (StringUtils.isEmpty(getErrorMsg())) {
			/** 根据uid取 到相应跳转的页面 **/
			if(!HttpUtil.getInstance().isUserLoginId(uid)){
				MineUserProfile mineUserProfile = getMineUserProfile();
				if (mineUserProfile == null) {
					DialogUtils.showLongToast((Activity) context, "访问用户信息失败!");
				} else {
					// basicItem.type 10 opens GuestActivity and any other value opens
					// BusinessActivity; both receive the uid as "attentionUid".
					MineUserProfile.basic basicItem = mineUserProfile.basicItem;
					// 根据类型跳转相应页面,品牌-》商家页面 用户-》客人页面
					if (basicItem.type == 10) {
						Intent intent = new Intent();
						intent.setClass(context, GuestActivity.class);
						intent.putExtra("attentionUid", uid);
						context.startActivity(intent);
						AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
					} else {
						Intent intent = new Intent();
						intent.setClass(context, BusinessActivity.class);
						intent.putExtra("attentionUid", uid);
						context.startActivity(intent);
						AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
					}
				}
			}
		} else {
			DialogUtils.showLongToast((Activity) context, getErrorMsg());
		}
	}
	
	@Override
	public void handleMessage(JSONObject json) {
		try{
			if(json == null){
				LogUtils.e(null, "not expected json data(" + json.toString());			
			}else{
				// The whole response object is parsed, not a "list" array. A parse exception is
				// logged and leaves any earlier mineUserProfile in place.
				mineUserProfile = new MineUserProfile().JsonToObject(json);
			}
		}catch(Exception e){
			LogUtils.e( e);		
		}
	}

	public MineUserProfile getMineUserProfile() {
		return mineUserProfile;
	}

	public String getUid() {
		return uid;
	}
}
