/*
 * Lets the signed-in user edit a nickname, signature, sex and avatar that are cached in the
 * "reginf" preferences, and lets them log out. The screen is filled from that cache, and both back
 * paths run saveProfile, which posts an update only when checkModify sees a difference. The avatar
 * goes through pick or camera, then crop, then upload; the upload callback stores the new key in
 * avatar and calls saveProfile again. Server replies come back through handlerMessage as
 * RESPONSE_SAVE or RESPONSE_LOGOUT, with the BaseHandler in msg.obj, and only then is the
 * preference cache rewritten or cleared.
 */
package com.bravilin.ui.activity.setting;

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

import com.lz.EZApplication;
import com.lz.view.PopupMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.network.HttpUtil;
import com.bravilin.ui.MainActivity;
import com.bravilin.ui.fragment.mycenter.CenterFragment;
import com.bravilin.ui.handler.BaseHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.ImageUtils;
import com.bravilin.util.LogUtils;
import com.bravilin.util.ShareManager;
import com.bravilin.util.StringUtils;
import com.bravilin.util.UMengUtils;
import com.bravilin.util.UploadUtils;
import com.bravilin.util.VersionUtils;
import com.bravilin.view.CircularImage;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

public class ProfileActivity extends BaseActivity {
	
    /**
     * What value to send for an upload failure; it goes into the activity handler together with
     * the error text.
     */
    private final int REQUEST_CAMERA = 40033;
    private final int RESPONSE_SAVE = 10001;
    private static final int RESPONSE_LOGOUT = 10002;
    /**
     * Image loader settings for the cached avatar: memory and disk caching, RGB_565 bitmaps.
     */
    private DisplayImageOptions options;
    
    private EditText nick = null;
    private TextView sex = null;
    private EditText signature = null;
    private CircularImage avatar_icon = null;
    private PopupMenu mPopup = null;
    /**
     * Most recent upload token; it is replaced on each upload and left null when fetching one
     * fails.
     */
    private UploadUtils.UploadToken upload_token = null;
    
    /**
     * Key of the avatar uploaded in this session; it stays null until an upload succeeds, and
     * checkModify treats any non-empty value as a change.
     */
    private String avatar = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_settings);
        
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		initUI();
		showUser();
	}

	/**
	 * A stored sex code other than "10" or "20" gives a null label, so the sex field shows empty.
	 * The cursor is then moved to the end of both edit fields.
	 */
	private void showUser() {
    	SharedPreferences sp = this.getSharedPreferences("reginf", Context.MODE_PRIVATE);
    	String avatar = sp.getString("avatar", "");
		if (!StringUtils.isEmpty(avatar)) {
			ImageLoader.getInstance().displayImage(avatar, avatar_icon, options);
		}
    	nick.setText(sp.getString("nick", ""));
    	signature.setText(sp.getString("signature", ""));
    	sex.setText(getSexName(sp.getString("sex", "")));
    	
    	Selection.setSelection(nick.getText(), nick.length());
    	Selection.setSelection(signature.getText(), signature.length());
    }

    private void initUI() {
    	TextView h_title = (TextView) this.findViewById(R.id.title);
		h_title.setText("个人信息");
		LinearLayout btn_back = (LinearLayout) this.findViewById(R.id.btn_back);
		// The on-screen back control saves rather than simply closing, the same as the hardware
		// back key.
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveProfile();
			}
		});
        
		nick = (EditText) findViewById(R.id.nick);
		sex = (TextView) findViewById(R.id.sex);
        signature = (EditText) findViewById(R.id.signature);
        avatar_icon = (CircularImage) findViewById(R.id.avatar_icon);
        
        // Item ids 0 and 1 from this two-item menu become gallery pick and camera capture in
        // imageChooseItem.
        findViewById(R.id.layout_profile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] items = {"相册图片", "直接拍照"};
				imageChooseItem(v, items);
			}
		});

        sex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuChooseItem(v, new String[] {"男", "女"});
			}
		});

        findViewById(R.id.layout_sex).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuChooseItem(v, new String[] {"男", "女"});
			}
		});

        findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unsaved edits trigger a confirmation first; confirming logs out and drops the
				// edits.
				if (checkModify()) {
					DialogUtils.showDialogAlert(ProfileActivity.this, "提示", "个人信息有修改，确定不保存直接退出吗", "是的", "取消", new View.OnClickListener() {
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

    /**
     * The local session is ended through ShareManager before the server call. The reply is handled
     * under RESPONSE_LOGOUT, which clears the cached user fields.
     */
    private void logout() {
    	ShareManager.getInstance().logout(ProfileActivity.this);
		final BaseHandler handler = new BaseHandler();
		handler.request(ProfileActivity.this, "http://api.profile-service.example:6060/user/logout.json", null, new BaseHandler.IRequestCallBack() {
			public void doingCallBack() {
				getHandler().sendMessage(getHandler().obtainMessage(RESPONSE_LOGOUT, handler));
			}
		});
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back is consumed here and returning true keeps the default finish from running. The
    	// activity then closes only through saveProfile, when nothing changed or after the save
    	// succeeds.
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		saveProfile();
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }

	private void saveProfile() {
		// Nickname must be non-empty and at most 16 chars. On failure a toast is shown and the
		// screen stays open.
		if (StringUtils.isEmpty(nick.getText().toString())) {
			DialogUtils.showLongToast(this, "昵称不能为空，请输入昵称");
			return;
		}
		if (nick.getText().toString().length() > 16) {
			DialogUtils.showLongToast(this, "昵称过长，请重新输入昵称");
			return;
		}
		if (!checkModify()) {
			finish();
			return;
		}
		
		// The avatar key and sex code are sent only when non-empty. Nick and signature are always
		// sent, even when unchanged.
		Bundle bundle = new Bundle();
		bundle.putString("nick", nick.getText().toString());
		if (!StringUtils.isEmpty(avatar)) {
			bundle.putString("avatar", avatar);
		}
		bundle.putString("signature", signature.getText().toString());
		if (!StringUtils.isEmpty(getSexCode(sex.getText().toString()))) {
			bundle.putString("sex", getSexCode(sex.getText().toString()));
		}
		final BaseHandler handler = new BaseHandler();
		handler.request(getApplicationContext(), "http://api.profile-service.example:6060/profile/update.json", bundle, new BaseHandler.IRequestCallBack() {
			public void doingCallBack() {
				getHandler().sendMessage(getHandler().obtainMessage(RESPONSE_SAVE, handler));
			}
		});
		// The flag is set when the request is issued, before any reply arrives.
		EZApplication.profileStatus = true;
    }

	/**
	 * Compares case-insensitively with the cached values. Sex is compared by code, so stored "10"
	 * with its label on screen counts as unchanged, and an empty stored sex with an empty field
	 * also matches ("" to "").
	 */
	private boolean checkModify() {
		SharedPreferences sp = this.getSharedPreferences("reginf", Context.MODE_PRIVATE);
		if (!nick.getText().toString().equalsIgnoreCase(sp.getString("nick", ""))) {
        	return true;
        }
        if (!signature.getText().toString().equalsIgnoreCase(sp.getString("signature", ""))) {
        	return true;
        }
        if (!sp.getString("sex", "").equalsIgnoreCase(getSexCode(sex.getText().toString()))) {
        	return true;
        }
        if (!StringUtils.isEmpty(avatar)) {
        	return true;
        }
		return false;
	}

	/**
	 * Turns the displayed label into the code that is stored and sent; empty or unknown labels
	 * give "".
	 */
	private String getSexCode(String txcode) {
    	if (StringUtils.isEmpty(txcode)) {
    		return "";
    	}
    	if ("男".equalsIgnoreCase(txcode)) {
    		return "10";
    	}
    	if ("女".equalsIgnoreCase(txcode)) {
    		return "20";
    	}
    	return "";
    }
    
    /**
     * Inverse of getSexCode, except that empty or unknown codes give null instead of "".
     */
    private String getSexName(String txcode) {
    	String txname = null;
    	if (StringUtils.isEmpty(txcode)) {
    		return txname;
    	}
    	if ("10".equalsIgnoreCase(txcode)) {
    		txname = "男";
    	}
    	if ("20".equalsIgnoreCase(txcode)) {
    		txname = "女";
    	}
    	return txname;
    }
    
    @Override
    public void handlerMessage(Message msg) {
    	switch (msg.what) {
		case RESPONSE_SAVE:
			// The BaseHandler that made the request comes back as msg.obj; an empty error message
			// means success.
			BaseHandler handler1 = (BaseHandler) msg.obj;
			if (StringUtils.isEmpty(handler1.getErrorMsg())) {
				updateUserCache();
				// Callers get the bare upload key. The preference cache gets the prefixed address
				// in updateUserCache.
				if (!StringUtils.isEmpty(avatar)) {
					Intent intent = new Intent();
					intent.putExtra("avatar", avatar);
					setResult(RESULT_OK, intent);
				}
				finish();
			} else {
				DialogUtils.showLongToast(this, handler1.getErrorMsg());
			}
			break;
		case RESPONSE_LOGOUT:
			BaseHandler handler2 = (BaseHandler) msg.obj;
			if (StringUtils.isEmpty(handler2.getErrorMsg())) {
				// The uid is read before the removals below, because the push deregistration needs
				// it.
				SharedPreferences sp = this.getSharedPreferences("reginf", Context.MODE_PRIVATE);
				
				// 友盟推送
				UMengUtils.removePush(ProfileActivity.this, sp.getString("uid", null));
				
				SharedPreferences.Editor editor = sp.edit();     
				editor.remove("password");
				editor.remove("uid");
				editor.remove("username");
				editor.remove("token");
				editor.remove("imagebase");
				editor.remove("isload");
				editor.remove("nick");
				editor.remove("avatar");
				editor.remove("signature");
				editor.remove("sex");
				editor.remove("type");
				editor.commit();
				HttpUtil.getInstance().ISLOGIN = false;
				HttpUtil.getInstance().USERINFO.clear();
				// 通知我的页面
				CenterFragment.centerHandler.sendEmptyMessage(6);
				
				Intent intent = new Intent();
				intent.putExtra("logout", true);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				DialogUtils.showLongToast(this, handler2.getErrorMsg());
			}
			// This message goes to MainActivity whether logout succeeded or failed.
			MainActivity.instance.getHandler().sendMessage(MainActivity.instance.getHandler().obtainMessage(10, 1, -1));
			break;
		default:
			break;
		}
    }
    
    /**
     * Writes the saved values into the cache, with the avatar key prefixed by a fixed base
     * address, and commits before HttpUtil reloads user info from this context.
     */
    private void updateUserCache() {
    	SharedPreferences sp = this.getSharedPreferences("reginf", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("nick", nick.getText().toString());
		if (!StringUtils.isEmpty(avatar)) {
			// Sex is written only when the label maps to a code, so an unknown label keeps the
			// earlier cached value.
			editor.putString("avatar", "http://avatars.cdn.example/" + avatar);
		}
		editor.putString("signature", signature.getText().toString());
		if (!StringUtils.isEmpty(getSexCode(sex.getText().toString()))) {
	    	editor.putString("sex", getSexCode(sex.getText().toString()));
		}
		editor.commit();
		HttpUtil.getInstance().initUserInfo(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Request codes: 0 is the crop result, 1 the camera and 2 the gallery. These match the
    	// codes passed to startImagePick, startActionCamera and startActionCrop in this class.
    	switch (requestCode) {
		// cropped image
		case 0:
			try {
				if (data == null) {
					return;
				}
				// Before Honeycomb the cropped bitmap comes back in the "data" extra. Later
				// versions read it from the portrait file path after a media scan.
				if (!VersionUtils.hasHoneycomb()) {
					Bundle extras = data.getExtras();
					if (extras == null) {
						return;
					}
					// Each upload gets a new key: "avatar_" plus 32 lowercase hex digits (a UUID
					// with its four hyphens removed) plus ".jpg".
					String pic_file = "avatar_" + (UUID.randomUUID().toString().toLowerCase().replaceAll("-", "")) + ".jpg";
					Bitmap photo = extras.getParcelable("data");
					uploadPicture(pic_file, photo);
					return;
				}
				ImageUtils.scanPhoto(ProfileActivity.this, ImageUtils.getProtraitPath());
				String pic_file = "avatar_" + (UUID.randomUUID().toString().toLowerCase().replaceAll("-", "")) + ".jpg";
				Bitmap photo = BitmapFactory.decodeFile(ImageUtils.getProtraitPath());
				uploadPicture(pic_file, photo);
			} catch (Exception e) {
				LogUtils.e(null, "头像上传失败", e);
				DialogUtils.showLongToast(ProfileActivity.this, "头像上传失败(" + e.getMessage() + ")");
			}
			break;
		// photo taken with the camera
		case 1:
            // Prefers the crop URI prepared by ImageUtils and falls back to the URI in the
            // returned intent.
            if (resultCode == RESULT_OK) {
        		Uri camera_uri = ImageUtils.getCropUri();
        		if (camera_uri == null && data != null) {
        			camera_uri = data.getData();
        		}
            	if (camera_uri == null) {
            		DialogUtils.showLongToast(ProfileActivity.this, "图片不存在2");
            		break;
            	}
				ImageUtils.startActionCrop(this, 0, camera_uri, 128, 128, 1, 1);
            }
            break;
		// image picked from the gallery
		case 2:
			// The order is the reverse of the camera case: the intent's URI comes first, and the
			// crop URI is tried only when an intent was returned.
			if (resultCode == RESULT_OK) {
				Uri pick_uri = null;
				if (data != null) {
					pick_uri = data.getData();
				}
				if (pick_uri == null && data != null) {
					pick_uri = ImageUtils.getCropUri();
				}
            	if (pick_uri == null) {
            		DialogUtils.showLongToast(ProfileActivity.this, "图片不存在1");
            		break;
            	}
				ImageUtils.startActionCrop(this, 0, pick_uri, 128, 128, 1, 1);
			}
			break;
		default:
			break;
		}
	}

    /**
     * If no token is available a toast is shown and nothing is uploaded. Otherwise the bitmap
     * bytes are uploaded under picfile as their key.
     */
    private void uploadPicture(final String picfile, final Bitmap picdata) throws Exception {
		upload_token = UploadUtils.getUploadToken(this, "avatar");
		if (upload_token == null) {
			DialogUtils.showShortToast(this, "获取文件上传令牌失败");
			return;
		}
		UploadManager uploadManager = new UploadManager();
		uploadManager.put(
				ImageUtils.bitmap2Bytes(picdata),
				picfile,
				upload_token.getToken(), 
				new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info, JSONObject response) {
						if (!info.isOK()) {
							// The failure text goes to the activity handler with REQUEST_CAMERA as
							// its what value.
							getHandler().sendMessage(getHandler().obtainMessage(REQUEST_CAMERA, "头像上传失败(" + info.error + ")"));
						} else {
							LogUtils.d(null, "upload success(" + picfile + ")");
							// Setting avatar before calling saveProfile makes checkModify report a
							// change, so the update request is sent even when the text fields are
							// untouched.
							avatar_icon.setImageBitmap(ImageUtils.zoomBitmap(picdata, 150, 150));
							avatar = picfile;
							saveProfile();
						}
					}
				}, 
				null);
	}

	private void imageChooseItem(View v, String[] items) {
        // 设置数据
        ArrayList<PopupMenu.ItemBean> mTestItems = new ArrayList<PopupMenu.ItemBean>();
        for(int i = 0; i < items.length; i++) {
            PopupMenu.ItemBean tmpItem = new PopupMenu.ItemBean();
            tmpItem.setValue(items[i]);
            tmpItem.setId(i);
            mTestItems.add(tmpItem);
        }
        // mPopup is shared with menuChooseItem, so any menu still showing is dismissed before it
        // is replaced; only one popup is open at a time.
        if(null != mPopup && mPopup.isShowing()) {
            mPopup.dismiss();
        }
        // Ids follow the items' array order, so the handler below relies on the gallery item being
        // first and the camera item second.
        mPopup = new PopupMenu(ProfileActivity.this);
        mPopup.setData(v, mTestItems);
        mPopup.setIOnClickListener(new PopupMenu.IOnClickListener() {
            @Override
            public void onClick(View v, PopupMenu.ItemBean obj) {
                if (obj.getId() == 0) {
                	ImageUtils.startImagePick(ProfileActivity.this, 2);
                } else if (obj.getId() == 1) {
                	ImageUtils.startActionCamera(ProfileActivity.this, 1);
                }
            }
        });
	}

	/**
	 * Sets the sex field to the chosen label text, which getSexCode later maps to the code to
	 * save.
	 */
	private void menuChooseItem(View v, String[] items) {
        // 设置数据
        ArrayList<PopupMenu.ItemBean> mTestItems = new ArrayList<PopupMenu.ItemBean>();
        for(int i = 0; i < items.length; i++) {
            PopupMenu.ItemBean tmpItem = new PopupMenu.ItemBean();
            tmpItem.setValue(items[i]);
            tmpItem.setId(i);
            mTestItems.add(tmpItem);
        }
        if(null != mPopup && mPopup.isShowing()) {
            mPopup.dismiss();
        }
        mPopup = new PopupMenu(ProfileActivity.this);
        mPopup.setData(v, mTestItems);
        mPopup.setIOnClickListener(new PopupMenu.IOnClickListener() {
			@Override
			public void onClick(View v, PopupMenu.ItemBean obj) {
				sex.setText(obj.getValue());
			}
		});
	}
}
