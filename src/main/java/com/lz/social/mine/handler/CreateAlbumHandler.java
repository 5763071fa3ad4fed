/*
 * Sends an album-creation request through BaseHandler and parses the reply into one result object,
 * which the caller reads afterwards.
 */
package com.lz.social.mine.handler;

import android.content.Context;
import android.os.Bundle;

import com.lz.social.data.MineUserVmookAlbum_OprRlt;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.util.LogUtils;

import org.json.JSONObject;

public class CreateAlbumHandler extends BaseHandler {
	private MineUserVmookAlbum_OprRlt mineUserVmookAlbum_OprRlt = new MineUserVmookAlbum_OprRlt();
	private String albumName;
	
	public void request(Context context, Bundle bd, IRequestCallBack callback,String albumName) {
		super.request(context, "http://api.magazine-host.example:6060/album/add.json", bd, callback);
		// The name is kept on the handler and is not put into the bundle, so the caller can tell
		// which album the reply belongs to.
		this.albumName = albumName;
	}
	
	@Override
	public void handleMessage(JSONObject json) {
		try {
			// A null reply is only logged, so getResult returns the object as it was constructed.
			if (json == null) {
				LogUtils.e(null, "not expected json data(" + json);
			}else
				mineUserVmookAlbum_OprRlt.JsonToObject(json);
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}
	public MineUserVmookAlbum_OprRlt  getResult() {
		return mineUserVmookAlbum_OprRlt;
	}
	public String getAlbumName(){
		return albumName;
	}
}
