/*
 * Edits the user's nick, signature, sex and avatar, seeded from the "reginf" preferences and
 * written back only after the server accepts an update. Both the back key and the title back
 * button go through saveProfile. It validates the nick, finishes at once when nothing differs from
 * the cache, and otherwise sends an update. An avatar change goes through pick or camera, crop,
 * then an upload whose key lands in avatar. Request callbacks post messages to handlerMessage,
 * which clears the cache on logout or updates it on save, then finishes.
 */
package com.lz.setting.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.social.BaseActivity;
import com.lz.social.BaseHandler;
import com.bravilin.network.HttpUtil;
import com.lz.util.DialogUtils;
import com.bravilin.util.ImageUtils;
import com.bravilin.util.LogUtils;
import com.bravilin.util.StringUtils;
import com.lz.util.UMengUtils;
import com.lz.util.UploadUtils;
import com.bravilin.util.VersionUtils;
import com.lz.view.PopupMenu;
import com.bravilin.view.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.bravilin.R;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

public class ProfileActivity extends BaseActivity {
	
	private static final int RESPONSE_LOGOUT = 10002;
	private final int REQUEST_CAMERA = 40033;
	private final int RESPONSE_SAVE = 10001;

	private CircularImage avatar_icon;
	private EditText nick;
	private EditText signature;
	private TextView sex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_settings);

		initUI();

		showUser();
	}

	/**
	 * A stored sex of "10" or "20" shows its label. Any other value makes getSexName return null,
	 * leaving the sex text empty.
	 */
	private void showUser() {
		SharedPreferences sp = getSharedPreferences("reginf", Context.MODE_PRIVATE);
		String _avatar = sp.getString("avatar", "");
		if (!StringUtils.isEmpty(_avatar)) {
			ImageLoader.getInstance().displayImage(_avatar, avatar_icon);
		}

		nick.setText(sp.getString("nick", ""));
		signature.setText(sp.getString("signature", ""));
		sex.setText(getSexName(sp.getString("sex", "")));

		// Puts the cursor after the prefilled text so typing appends.
		Selection.setSelection(nick.getText(), nick.length());
		Selection.setSelection(signature.getText(), signature.length());
	}

	private void initUI() {
		((TextView) findViewById(R.id.title)).setText("个人信息");
		LinearLayout btn_back = ((LinearLayout) findViewById(R.id.btn_back));
		// The back button saves instead of just closing, the same as the back key in onKeyDown.
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveProfile();
			}
		});

		nick = ((EditText) findViewById(R.id.nick));
		sex = ((TextView) findViewById(R.id.sex));
		signature = ((EditText) findViewById(R.id.signature));

		avatar_icon = (CircularImage) findViewById(R.id.avatar_icon);
		findViewById(R.id.layout_profile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] item = { "相册图片", "直接拍照" };
				imageChooseItem(v, item);
			}
		});

		sex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] item = { "男", "女" };
				menuChooseItem(v, item);
			}
		});

		findViewById(R.id.layout_sex).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] item = { "男", "女" };
				menuChooseItem(v, item);
			}
		});

		findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With unsaved edits, logout runs only from the dialog's confirm button; without
				// edits it runs directly.
				if (checkModify()) {
					DialogUtils.showDialogAlert(ProfileActivity.this, "提示", "个人信息有修改，确定不保存直接退出吗", "是的", "取消",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									logout();
								}
							}, null);
				} else {
					logout();
				}
			}
		});
	}

	private void logout() {
		final BaseHandler handler = new BaseHandler();
		// Sends no arguments. Local credentials are cleared only when the reply has no error
		// message.
		handler.request(this, "http://api.appserver.example:6060/user/logout.json", null, new BaseHandler.IRequestCallBack() {

			@Override
			public void doingCallBack() {
				ProfileActivity.this.getHandler().sendMessage(ProfileActivity.this.getHandler().obtainMessage(RESPONSE_LOGOUT, handler));
			}

		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		// Back is consumed by returning true, so the activity never closes here directly;
		// saveProfile either finishes or waits for the server reply.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveProfile();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	private void saveProfile() {
		// Nick must be non-empty and at most 16 characters; a 17-character nick shows the too-long
		// toast and the screen stays open. This check runs even when nothing was edited.
		if (StringUtils.isEmpty(nick.getText().toString())) {
			DialogUtils.showLongToast(this, "昵称不能为空，请输入昵称");
		} else if (nick.getText().toString().length() > 16) {
			DialogUtils.showLongToast(this, "昵称过长，请重新输入昵称");
		} else {
			if (!checkModify()) {
				this.finish();
			} else {
				Bundle args = new Bundle();

				args.putString("nick", nick.getText().toString());
				// avatar holds only the uploaded key and is set only after a successful upload.
				if (!StringUtils.isEmpty(avatar)) {
					args.putString("avatar", avatar);
				}
				args.putString("signature", signature.getText().toString());
				// An empty or unknown sex label maps to an empty code and is left out of the
				// request.
				if (!StringUtils.isEmpty(getSexCode(sex.getText().toString()))) {
					args.putString("sex", getSexCode(sex.getText().toString()));
				}

				final BaseHandler handler = new BaseHandler();
				handler.request(getApplicationContext(), "http://api.appserver.example:6060/profile/update.json", args, new BaseHandler.IRequestCallBack() {

					@Override
					public void doingCallBack() {
						ProfileActivity.this.getHandler().sendMessage(ProfileActivity.this.getHandler().obtainMessage(RESPONSE_SAVE, handler));
					}

				});
			}
		}
	}

	/**
	 * Set only by a successful upload callback. Non-null marks the avatar as changed for
	 * checkModify, saveProfile and updateUserCache.
	 */
	private String avatar = null;

	private boolean checkModify() {
		SharedPreferences sp = this.getSharedPreferences("reginf", Context.MODE_PRIVATE);

		// Comparisons ignore case, so changing nick "Tom" to "tom" counts as unchanged and is not
		// saved. Sex is compared by code, so a stored "10" shown as 男 counts as equal.
		return !nick.getText().toString().equalsIgnoreCase(sp.getString("nick", ""))
				|| !signature.getText().toString().equalsIgnoreCase(sp.getString("signature", ""))
				|| !sp.getString("sex", "").equalsIgnoreCase(getSexCode(sex.getText().toString()))
				|| !StringUtils.isEmpty(avatar);
	}

	/**
	 * Maps the shown label to its stored code: 男 gives "10", 女 gives "20", and anything else gives
	 * an empty string.
	 */
	private String getSexCode(String txtSex) {
		if (StringUtils.isEmpty(txtSex))
			return "";
		if ("男".equalsIgnoreCase(txtSex))
			return "10";
		else if ("女".equalsIgnoreCase(txtSex))
			return "20";

		return "";
	}

	/**
	 * The inverse of getSexCode, except that unknown codes give null instead of an empty string.
	 */
	private String getSexName(String txtSex) {
		String sex = null;
		if (!StringUtils.isEmpty(txtSex)) {
			if ("10".equalsIgnoreCase(txtSex)) {
				sex = "男";
			} else if ("20".equalsIgnoreCase(txtSex)) {
				sex = "女";
			}
		}

		return sex;
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case RESPONSE_LOGOUT:
			BaseHandler rLogout = (BaseHandler) msg.obj;
			if (StringUtils.isEmpty(rLogout.getErrorMsg())) {
				SharedPreferences sp = ProfileActivity.this.getSharedPreferences("reginf", Context.MODE_PRIVATE);
				// uid is read before the editor below removes it, so removePush receives the
				// current value.
				UMengUtils.removePush(this, sp.getString("uid", null));
				SharedPreferences.Editor e = sp.edit();
				e.remove("password");
				e.remove("uid");
				e.remove("username");
				e.remove("token");
				e.remove("imagebase");
				e.remove("isload");
				e.remove("nick");
				e.remove("avatar");
				e.remove("signature");
				e.remove("sex");
				e.remove("type");
				e.commit();
				
				// Clears the static login state in HttpUtil as well as the preferences.
				HttpUtil.ISLOGIN = false;
				HttpUtil.USERINFO.clear();

				Intent retData = new Intent();
				retData.putExtra("logout", true);
				// The "logout" extra in RESULT_OK tells the caller the account was signed out.
				setResult(Activity.RESULT_OK, retData);
				finish();
			} else {
				DialogUtils.showLongToast(ProfileActivity.this, rLogout.getErrorMsg());
			}
			break;
		case RESPONSE_SAVE:
			BaseHandler response = (BaseHandler) msg.obj;
			if (StringUtils.isEmpty(response.getErrorMsg())) {
				// The cache changes only after the server accepts the update. The avatar key is
				// returned to the caller only when a new one was uploaded.
				updateUserCache();
				if (!StringUtils.isEmpty(avatar)) {
					Intent retData = new Intent();
					retData.putExtra("avatar", avatar);
					setResult(Activity.RESULT_OK, retData);
				}
				ProfileActivity.this.finish();
			} else {
				DialogUtils.showLongToast(ProfileActivity.this, response.getErrorMsg());
			}
			break;
		}
	}

	private void updateUserCache() {
		SharedPreferences sp = getSharedPreferences("reginf", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString("nick", nick.getText().toString());
		if (!StringUtils.isEmpty(avatar))
			e.putString("avatar", "http://cdn.appserver.example/" + avatar);
		e.putString("signature", signature.getText().toString());
		if (!StringUtils.isEmpty(getSexCode(sex.getText().toString())))
			e.putString("sex", getSexCode(sex.getText().toString()));
		e.commit();
		// Rebuilds HttpUtil's user info from preferences, so the commit above must come first.
		HttpUtil.initUserInfo(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Case 0 uploads the resulting image. Cases 2 and 1 each resolve a source URI and start a
		// 128x128 crop with a 1:1 ratio.
		switch (requestCode) {
		case 0:
			if (data == null)
				break;
			try {
				// When hasHoneycomb is false, the bitmap comes from the result extras under
				// "data". Otherwise it is decoded from the portrait path after a media scan.
				if (!VersionUtils.hasHoneycomb()) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						// The key is "avatar_" plus the random UUID, lowercased with dashes
						// removed, plus ".jpg", so each upload uses a new name.
						String name = "avatar_" + UUID.randomUUID().toString().toLowerCase().replaceAll("-", "") + ".jpg";
						uploadPicture(name, (Bitmap) extras.getParcelable("data"));
					}

					break;
				}
				ImageUtils.scanPhoto(this, ImageUtils.getProtraitPath());
				String name = "avatar_" + UUID.randomUUID().toString().toLowerCase().replaceAll("-", "") + ".jpg";
				uploadPicture(name, BitmapFactory.decodeFile(ImageUtils.getProtraitPath()));
			} catch (Exception e) {
				// Exceptions thrown while preparing the upload end here as a toast. Upload results
				// arrive later through the completion callback.
				LogUtils.e(null, "头像上传失败", e);
				DialogUtils.showLongToast(this, "头像上传失败(" + e.getMessage() + ")");
			}
			break;
		case 2:
			Uri uri = null;
			if (data != null) {
				uri = data.getData();
			}
			// Falls back to the crop URI only when a result Intent exists; with no data at all,
			// the missing-image toast shows.
			if (uri == null) {
				if (data != null) {
					uri = ImageUtils.getCropUri();
				}
				if (uri == null) {
					DialogUtils.showLongToast(this, "图片不存在1");
					break;
				}
			}
			ImageUtils.startActionCrop(this, uri, 128, 128, 1, 1);
			break;
		case 1:
			// Here the crop URI is tried first and the result data only as a fallback, the reverse
			// of case 2.
			uri = ImageUtils.getCropUri();
			if (uri == null && data != null) {
				uri = data.getData();
			}
			if (uri == null) {
				DialogUtils.showLongToast(this, "图片不存在2");
				break;
			}
			ImageUtils.startActionCrop(this, uri, 128, 128, 1, 1);
		}
	}

	private String upload_token = null;

	private void uploadPicture(String picfile, Bitmap picdata) throws Exception {
		// uploadPicture declares throws Exception, so anything thrown here or while encoding the
		// bitmap reaches the catch in onActivityResult.
		upload_token = UploadUtils.getUploadToken(this, "avatar");

		UploadManager uploadManager = new UploadManager();
		uploadManager.put(ImageUtils.bitmap2Bytes(picdata), picfile, upload_token, new UpCompletionHandler() {

			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				// On failure, posts REQUEST_CAMERA with the error text. On success, shows a
				// 150x150 scaled preview and records the key in avatar, which makes checkModify
				// report a change.
				if (!info.isOK()) {
					ProfileActivity.this.getHandler().sendMessage(
							ProfileActivity.this.getHandler().obtainMessage(REQUEST_CAMERA, "头像上传失败(" + info.error + ")"));
				} else {
					LogUtils.d(null, "upload success(" + picfile + ")");
					avatar_icon.setImageBitmap(ImageUtils.zoomBitmap(picdata, 150, 150));
					avatar = picfile;
				}
			}
		}, null);
	}

	private PopupMenu mPopup = null;

	private void imageChooseItem(View v, String[] items) {
		ArrayList<PopupMenu.ItemBean> list = new ArrayList<PopupMenu.ItemBean>();
		for (int ix = 0, len = items.length; ix < len; ix++) {
			PopupMenu.ItemBean b = new PopupMenu.ItemBean();
			b.setValue(items[ix]);
			b.setId(ix);
			list.add(b);
		}
		// An old popup still showing is dismissed before mPopup is replaced, so it is not left on
		// screen.
		if ((mPopup != null) && mPopup.isShowing()) {
			mPopup.dismiss();
		}
		mPopup = new PopupMenu(this);
		mPopup.setData(v, list);
		mPopup.setIOnClickListener(new PopupMenu.IOnClickListener() {

			@Override
			public void onClick(View v, PopupMenu.ItemBean obj) {
				// Item ids follow array order, so id 0 is the gallery entry and id 1 the camera
				// entry.
				if (obj.getId() == 0) {
					// 相册图片
					ImageUtils.startImagePick(ProfileActivity.this);
				} else if (obj.getId() == 1) {
					// 直接拍照
					ImageUtils.startActionCamera(ProfileActivity.this);
				}
			}

		});
	}

	private void menuChooseItem(View v, String[] items) {
		ArrayList<PopupMenu.ItemBean> list = new ArrayList<PopupMenu.ItemBean>();
		for (int ix = 0, len = items.length; ix < len; ix++) {
			PopupMenu.ItemBean b = new PopupMenu.ItemBean();
			b.setValue(items[ix]);
			b.setId(ix);
			list.add(b);
		}
		if ((mPopup != null) && mPopup.isShowing()) {
			mPopup.dismiss();
		}
		mPopup = new PopupMenu(this);
		mPopup.setData(v, list);
		mPopup.setIOnClickListener(new PopupMenu.IOnClickListener() {

			@Override
			public void onClick(View v, PopupMenu.ItemBean obj) {
				// Only the label changes here; getSexCode turns it into the saved code when
				// saving.
				sex.setText(obj.getValue());
			}

		});
	}

}
