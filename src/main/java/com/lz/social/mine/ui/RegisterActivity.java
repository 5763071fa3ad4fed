/*
 * Runs the sign-in screen, which shows either a row of social login buttons (Sina Weibo, QQ,
 * WeChat) or a phone-number and password form, and turns a successful sign-in into a saved user
 * session. Social logins go through ShareManager; uploadImage then downloads the platform avatar,
 * uploads it with UploadPic2QiNiu and passes the result to a per-platform login_*_ok method that
 * calls RegisterHandler.registerSns. Phone logins call RegisterHandler.loginBravilin directly.
 * Every request callback posts its finished handler to the activity's own Handler, so
 * handlerMessage is the one place that saves the user, runs checkUpgrade and routes onward through
 * afterLogin. The screen behaves differently when hosted inside a parent activity than when it
 * stands alone.
 */
package com.lz.social.mine.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lz.EZApplication;
import com.lz.ezshare.MainActivity;
import com.lz.imageview.AppUtil;
import com.lz.imageview.PhotoHostActive;
import com.bravilin.ui.activity.magazine.classic.PhoneInfoUtils;
import com.bravilin.ui.activity.magazine.classic.UploadPic2QiNiu;
import com.lz.social.BaseActivity;
import com.lz.social.BaseHandler;
import com.lz.social.MineGroupTab;
import com.bravilin.util.ShareManager;
import com.lz.social.data.LoginData;
import com.lz.social.mine.MyCenterActivity;
import com.lz.social.mine.RecommendFriendsActivity;
import com.lz.social.mine.handler.RegisterHandler;
import com.bravilin.network.HttpUtil;
import com.bravilin.network.SyncHttpClient;
import com.lz.util.DialogUtils;
import com.bravilin.util.LogUtils;
import com.bravilin.util.StorageUtils;
import com.bravilin.util.StringUtils;
import com.bravilin.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMFriend;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity{
    /**
     * Static so other classes can post to this screen. It is assigned from getHandler() in
     * onCreate, so it holds the handler of the most recently created instance.
     */
    public static Handler myHandler;
    
    /**
     * Request code for the register and forgot-password screens. onActivityResult routes on it
     * whatever result code comes back.
     */
    private static final int USER_LOGIN=10000;
    /**
     * This value and the next two, plus REQUEST_LOGIN_BRAVILIN, are used as message what codes,
     * not as activity request codes. Each marks which request finished, though handlerMessage
     * treats all four the same way.
     */
    private static final int REQUEST_SNS_WEIXIN=10001;
    private static final int REQUEST_SNS_QQ=10002;
    private static final int REQUEST_SNS_WEIBO=10003;
    private static final int REQUEST_LOGIN_BRAVILIN=10004;
    private EditText bravilin_id;
    private EditText bravilin_ser;
    private LinearLayout bravilin_login;
    private RelativeLayout sns_login;
    /**
     * Flag for the press-back-twice-to-exit rule. The first back press sets it when the screen is
     * hosted in a parent, and message -1 clears it two seconds later.
     */
    private Boolean isExit=false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_view);
        bravilin_id = (EditText) findViewById(R.id.bravilin_id);
        bravilin_ser = (EditText) findViewById(R.id.bravilin_ser);
        bravilin_login = (LinearLayout) findViewById(R.id.bravilin_login);
        sns_login = (RelativeLayout) findViewById(R.id.sns_login);
        
        // Publishes this instance's handler through the static field; a later instance overwrites
        // it.
        myHandler = getHandler();
        
        // Opens PhotoHostActive. It takes no part in sign-in state.
        findViewById(R.id.connect_ezshare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connEzshare();
            }
        });
        
        findViewById(R.id.other_reg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 切换到手机号登录
                bravilin_login.setVisibility(View.VISIBLE);
                sns_login.setVisibility(View.GONE);
            }
        });
        
        findViewById(R.id.reg_bt).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Only exactly empty fields are rejected. A value made of spaces is passed on to
                // the server.
                if(bravilin_id.getText().toString().equals("")||
                        bravilin_ser.getText().toString().equals("")){
                    Toast.makeText(RegisterActivity.this, "手机号或密码不能为空", Toast.LENGTH_LONG).show();
                }else{
                    loginBravilin(bravilin_id.getText().toString(), bravilin_ser.getText().toString());
                }
            }
        });
        
        findViewById(R.id.reg_click).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                registerBravilin();
            }
        });
        
        findViewById(R.id.forget_sec).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                forgetPasword();
            }
        });
        
        // Closes with the same slide-out animation that afterLogin and onActivityResult use when
        // the screen stands alone.
        findViewById(R.id.pic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
        
        // 新浪微博
        findViewById(R.id.sina_reg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Sina callback also starts the friend-list upload. That upload runs whatever
                // the authorization status, does its own status check, and is independent of the
                // avatar and registration path.
                ShareManager.getInstance().sinaLogin(getContext(), new ShareManager.AuthCallback() {
                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        uploadImage(status, info, SHARE_MEDIA.SINA); // 上传图片
                        uploadSinaFriendList();// 上传好友列表
                    }
                });

            }
        });
        
        // 腾讯
        findViewById(R.id.tencent_reg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareManager.getInstance().qqLogin(getContext(), new ShareManager.AuthCallback() {
                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        uploadImage(status, info, SHARE_MEDIA.QQ); // 上传图片
                    }
                });

            }
        });
        
        // 微信
        findViewById(R.id.weixin_reg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareManager.getInstance().weixinLogin(getContext(), new ShareManager.AuthCallback() {
                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        uploadImage(status, info, SHARE_MEDIA.WEIXIN); // 上传图片
                    }
                });

            }
        });
        
        // When embedded in a parent, the back arrow is hidden and leaving the screen is handled by
        // the double-press logic in onBackPressed.
        if(getParent() != null){
            findViewById(R.id.pic_back).setVisibility(View.GONE);
        }
    }
    
    public static String TAG="RegisterActivity";
    /**
     * Downloads and decodes an image synchronously on the calling thread, so it cannot run on the
     * main thread. It returns null when the connection or stream throws an IOException, and also
     * when BitmapFactory cannot decode the data.
     */
    public static Bitmap getbitmap(String imageUri) {
        // 下载网络图片
        Log.v(TAG,"getbitmap:"+imageUri);
        Bitmap bitmap=null;
        try {
            URL myFileUrl = new URL(imageUri);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            
            Log.v(TAG,"image download finished."+ imageUri);
        } catch (IOException e) {
            e.printStackTrace();
            Log.v(TAG,"getbitmap bmp fail---");
        }
        return bitmap;
    }
    
    /**
     * Picks the outermost host up to two levels up. With a parent and a grandparent it returns the
     * grandparent; with only a parent it returns the parent; otherwise it returns this activity.
     * The social login calls in onCreate receive this context.
     */
    private Context getContext(){
        Context context = RegisterActivity.this;
        if(getParent() != null && getParent().getParent() != null){
            context = getParent().getParent();
        }else if(getParent() != null){
            context = getParent();
        }
        return context;
    }
    
    /**
     * Reuses the register screen with flag 1, where registerBravilin passes flag 0. Both return
     * through onActivityResult under USER_LOGIN.
     */
    private void forgetPasword(){
        Intent i = new Intent();
        i.setClass(this, BravilinUserActivity.class);
        i.putExtra("flag",1);
        startActivityForResult(i,USER_LOGIN);
    }
    
    private void connEzshare(){
        Intent cardintent = new Intent();
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from this activity.
        cardintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cardintent.setClass(getApplicationContext(), PhotoHostActive.class);
        startActivity(cardintent);
    }
    
    private void registerBravilin(){
        Intent i = new Intent();
        i.setClass(this, BravilinUserActivity.class);
        i.putExtra("flag",0);
        startActivityForResult(i,USER_LOGIN);
    }
    
    /**
     * Runs for every key press, not only back, so the "exit_reg" analytics event fires on any key.
     * The key event is then passed on unchanged.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Map<String, String> map_value = new HashMap<String, String>();
        map_value.put("Register_channel", "exit_reg");
        MobclickAgent.onEvent(this, "id_RegisterActivity", map_value);
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onBackPressed(){
        // From the phone form, a back press only switches back to the social buttons, undoing the
        // other_reg button.
        if(bravilin_login.getVisibility() == View.VISIBLE){
            bravilin_login.setVisibility(View.GONE);
            sns_login.setVisibility(View.VISIBLE);
        }else{
            if(getParent() != null){
                // Example: the first press at time t sets isExit and posts message -1 for t+2000
                // ms. A second press before then opens the quit dialog. A press after that finds
                // isExit false and starts the cycle again.
                if(!isExit){
                    isExit = true;
                    EZApplication.ezToast.setText(R.string.click_again_to_exist);
                    EZApplication.ezToast.show();
                    getHandler().sendMessageDelayed(getHandler().obtainMessage(-1),2000);
                }else{
                    AppUtil.QuitHintDialog(this);
                }
            }else{
                // When the screen stands alone, back simply closes it.
                finish();
            }
        }
    }
    
    /**
     * Continues only for status 200 with a non-null info map; any other result is dropped without
     * a message. The avatar key depends on the platform: QQ and Sina use profile_image_url, WeChat
     * uses headimgurl.
     */
    public void uploadImage(int status, Map<String, Object> info , final SHARE_MEDIA share_media) {
        if (status == 200 && info != null) {
            try {
                String avatar = null;
                if (share_media == SHARE_MEDIA.QQ) {
                    avatar = getString(info.get("profile_image_url"));
                } else if (share_media == SHARE_MEDIA.WEIXIN) {
                    avatar = getString(info.get("headimgurl"));
                }else if (share_media == SHARE_MEDIA.SINA) {
                    avatar = getString(info.get("profile_image_url"));
    
                }
                // 下载头像并上传到七牛
                if (avatar != null) {
                    if (avatar.length() > 0) {
                        // Avatars go into an SNSAvatar folder under the cache directory. mkdir
                        // creates only that last folder level.
                        File iconFolder = new File(StorageUtils.getCacheDirectory(RegisterActivity.this)
                                .getAbsolutePath() + File.separator + "SNSAvatar");
                        if (!iconFolder.exists() || !iconFolder.isDirectory()) {
                            iconFolder.mkdir();
                        }
                        // The millisecond timestamp gives each attempt its own file name, so
                        // repeated logins do not write over an earlier download.
                        String filename = iconFolder.getAbsoluteFile() + File.separator
                                + System.currentTimeMillis() + ".jpg";
    
                        SyncHttpClient httpClient = new SyncHttpClient();
                        // A positive return from downloadFile counts as success. Zero or a
                        // negative value falls through to registering without an avatar.
                        if (httpClient.downloadFile(avatar, filename) > 0) {
                            // Registration waits for the upload to finish. onSucess passes the
                            // uploaded file URL and onError passes null, so a failed upload still
                            // logs the user in, only without an avatar. Progress events are
                            // ignored.
                            UploadPic2QiNiu.getInstance().uploadImage(filename, new UploadPic2QiNiu.QiniuUploadUitlsListener() {
                                @Override
                                public void onError(int errorCode, String msg) {
                                    if (share_media == SHARE_MEDIA.SINA) {
                                        login_sina_ok(info, null);
                                    } else if (share_media == SHARE_MEDIA.QQ) {
                                        login_qq_ok(info, null);
                                    } else if (share_media == SHARE_MEDIA.WEIXIN) {
                                        login_weixin_ok(info, null);
                                    }
                                }
    
                                @Override
                                public void onSucess(String fileUrl) {
                                    if (share_media == SHARE_MEDIA.SINA) {
                                        login_sina_ok(info, fileUrl);
                                    } else if (share_media == SHARE_MEDIA.QQ) {
                                        login_qq_ok(info, fileUrl);
                                    } else if (share_media == SHARE_MEDIA.WEIXIN) {
                                        login_weixin_ok(info, fileUrl);
                                    }
                                }
    
                                @Override
                                public void onProgress(int progress) {
                                }
                            });
                        } else {
                            if (share_media == SHARE_MEDIA.SINA) {
                                login_sina_ok(info, null);
                            } else if (share_media == SHARE_MEDIA.QQ) {
                                login_qq_ok(info, null);
                            } else if (share_media == SHARE_MEDIA.WEIXIN) {
                                login_weixin_ok(info, null);
                            }
                        }
                    } else {
                        // An empty avatar URL skips both download and upload and registers with no
                        // avatar.
                        if (share_media == SHARE_MEDIA.SINA) {
                            login_sina_ok(info, null);
                        } else if (share_media == SHARE_MEDIA.QQ) {
                            login_qq_ok(info, null);
                        } else if (share_media == SHARE_MEDIA.WEIXIN) {
                            login_weixin_ok(info, null);
                        }
                    }
                } else {
                    DialogUtils.showLongToast(RegisterActivity.this, "授权失败 " + info);
                }
    
            } catch (Exception e) {
                // Any exception raised inside the try block, such as from the download, the file
                // path or building the registration request, is shown as a toast carrying its
                // message.
                DialogUtils.showLongToast(RegisterActivity.this, "授权失败 " + e.getMessage());
            }
        }
    }
    
    /**
     * Sends the friend-list JSON with platform "3". The outcome is only logged; it is never shown
     * to the user and does not affect sign-in.
     */
    private void uploadFriends(String friends) {
        BaseHandler handler = new BaseHandler();

        Bundle bundle = new Bundle();
        bundle.putString("import_data", friends);
        bundle.putString("platform", "3");

        handler.request(this, "http://api.social.example:6060/upload/sns_upload.json", bundle,
        		new BaseHandler.IRequestCallBack() {
                    @Override
                    public void doingCallBack() {
                        // An empty error message is read as success.
                        if (StringUtils.isEmpty(handler.getErrorMsg())) {
                        	LogUtils.d(null, "新浪微博好友上传成功");
                        } else {
                        	LogUtils.d(null, "新浪微博好友上传失败（" + handler.getErrorMsg() + "）");
                        }
                    }
                });
    }
    
    /**
     * Builds {"list":[{"snsid":…,"nick":…,"avatar":…}, …]} with one object per friend, taken from
     * fid, name and icon. Example: two friends give a list of two objects, and an empty friend
     * list still uploads {"list":[]}. A status other than 200, or a null list, uploads nothing.
     */
    public void uploadSinaFriendList() {
        ShareManager.getInstance().getFriendList(this, new ShareManager.FriendCallback() {
            @Override
            public void onComplete(int status, List<UMFriend> friends) {
                if (status == 200 && friends != null) {
                    try {
                        JSONObject import_Data_Object = new JSONObject();
                        JSONArray import_Data_Array = new JSONArray();
    
                        for (UMFriend friend : friends) {
                            String fid = friend.getFid();
                            String name = friend.getName();
                            String avatar = friend.getIcon();
    
                            JSONObject import_Data_SubObject = new JSONObject();
                            import_Data_SubObject.put("snsid", fid);
                            import_Data_SubObject.put("nick", name);
                            import_Data_SubObject.put("avatar", avatar);
                            import_Data_Array.put(import_Data_SubObject);
                        }
                        import_Data_Object.put("list", import_Data_Array);
                        String json_Import_Data = import_Data_Object.toString();
                        uploadFriends(json_Import_Data);
                    } catch (JSONException e) {
                        // A JSON failure only shows a toast; it does not touch the login path.
                        DialogUtils.showLongToast(RegisterActivity.this, "新浪好友上传失败");
                    }
                }
            }
        });
    }
    
    /**
     * The result is not read here. The callback posts the RegisterHandler itself as msg.obj under
     * REQUEST_LOGIN_BRAVILIN, and handlerMessage reads its error or result from there.
     */
    private void loginBravilin(String mobile,String password){
        Bundle bundle = new Bundle();
        bundle.putString("mobile", mobile);
        bundle.putString("password", password);
        final RegisterHandler handler = new RegisterHandler();
        handler.loginBravilin(getApplicationContext(), bundle, new BaseHandler.IRequestCallBack() {
            @Override
            public void doingCallBack() {
                getHandler().sendMessage(getHandler().obtainMessage(REQUEST_LOGIN_BRAVILIN, handler));
            }
        });
    }
    
    /**
     * Turns a missing map value into "" so callers can compare and store strings without null
     * checks; any other object is converted with toString.
     */
    private String getString(Object value) {
        if (value == null) {
            return "";
        } else {
            return value.toString();
        }
    }
    
    /**
     * WeChat registration: sns_id comes from unionid, type is "10" and nick comes from nickname.
     * When there is no uploaded URL, the avatar key is left out rather than sent empty.
     */
    private void login_weixin_ok(Map<String, Object> info, String avatar){
        Bundle bundle = new Bundle();
        bundle.putString("sns_id", getString(info.get("unionid")));
        bundle.putString("type", "10");
        bundle.putString("nick", getString(info.get("nickname")));
        if (avatar != null) {
            bundle.putString("avatar", avatar);
        }
        
        // Every registration path sends the device id from PhoneInfoUtils.getIMEI.
        bundle.putString("deviceid", PhoneInfoUtils.getIMEI(RegisterActivity.this.getApplicationContext()));
        
        // Maps the platform's own sex value to the server's. Here "0" sends "10", "1" sends "20",
        // and anything else, including a missing value, sends "30". Each platform uses its own
        // source values, so this mapping is not shared.
        if ("0".equalsIgnoreCase(getString(info.get("sex")))) {
            bundle.putString("sex", "10");
        } else if ("1".equalsIgnoreCase(getString(info.get("sex")))) {
            bundle.putString("sex", "20");
        } else {
            bundle.putString("sex", "30");
        }
        
        final RegisterHandler handler = new RegisterHandler();
        handler.registerSns(getApplicationContext(), bundle, new BaseHandler.IRequestCallBack() {
            @Override
            public void doingCallBack() {
                getHandler().sendMessage(getHandler().obtainMessage(REQUEST_SNS_WEIXIN, handler));
            }
        });
    }
    
    /**
     * QQ registration uses openid as sns_id, type "30" and screen_name as nick; apart from that it
     * builds the same bundle as the WeChat path.
     */
    private void login_qq_ok(Map<String, Object> info, String avatar){
        Bundle bundle = new Bundle();
        bundle.putString("sns_id", getString(info.get("openid")));
        bundle.putString("type", "30");
        bundle.putString("nick", getString(info.get("screen_name")));
        if (avatar != null) {
            bundle.putString("avatar", avatar);
        }
        bundle.putString("deviceid", PhoneInfoUtils.getIMEI(RegisterActivity.this.getApplicationContext()));
        // QQ reports gender as text: "男" sends "10", "女" sends "20", and anything else sends "30".
        if ("男".equalsIgnoreCase(getString(info.get("gender")))) {
            bundle.putString("sex", "10");
        } else if ("女".equalsIgnoreCase(getString(info.get("gender")))) {
            bundle.putString("sex", "20");
        } else {
            bundle.putString("sex", "30");
        }

        final RegisterHandler handler = new RegisterHandler();
        handler.registerSns(getApplicationContext(), bundle, new BaseHandler.IRequestCallBack() {
            @Override
            public void doingCallBack() {
                getHandler().sendMessage(getHandler().obtainMessage(REQUEST_SNS_QQ, handler));
            }
        });
    }
    
    /**
     * Sina registration uses uid as sns_id, type "20" and screen_name as nick. Only the message
     * code REQUEST_SNS_WEIBO sets its callback apart.
     */
    private void login_sina_ok(Map<String, Object> info, String avatar){
        Bundle bundle = new Bundle();
        bundle.putString("sns_id", getString(info.get("uid")));
        bundle.putString("type", "20");
        bundle.putString("nick", getString(info.get("screen_name")));
        if (avatar != null) {
            bundle.putString("avatar", avatar);
        }
        bundle.putString("deviceid", PhoneInfoUtils.getIMEI(RegisterActivity.this.getApplicationContext()));
        // Sina's mapping is the reverse of WeChat's: "1" sends "10", "0" sends "20", and anything
        // else sends "30".
        if ("1".equalsIgnoreCase(getString(info.get("gender")))) {
            bundle.putString("sex", "10");
        } else if ("0".equalsIgnoreCase(getString(info.get("gender")))) {
            bundle.putString("sex", "20");
        } else {
            bundle.putString("sex", "30");
        }

        final RegisterHandler handler = new RegisterHandler();
        handler.registerSns(getApplicationContext(), bundle, new BaseHandler.IRequestCallBack() {
            @Override
            public void doingCallBack() {
                getHandler().sendMessage(getHandler().obtainMessage(REQUEST_SNS_WEIBO, handler));
            }
        });
    }
    
    @Override
    public void handlerMessage(Message msg) {
        // Handles two kinds of message: -1 from onBackPressed, and the four request codes whose
        // msg.obj is the finished RegisterHandler.
        switch (msg.what) {
        // 重置再按一次退出的标记
        case -1:
            isExit = false;
            break;
        case REQUEST_SNS_WEIXIN:
        case REQUEST_SNS_QQ:
        case REQUEST_SNS_WEIBO:
        case REQUEST_LOGIN_BRAVILIN:{
            RegisterHandler handler = (RegisterHandler)msg.obj;
            // An empty error message means success, and the result is then cast to LoginData, so
            // every request type must produce that type. The user is saved before checkUpgrade and
            // afterLogin run, and checkUpgrade's return value is not used.
            if(StringUtils.isEmpty(handler.getErrorMsg())){
                LoginData loginData =(LoginData)handler.getResult();
                HttpUtil.saveuserinf( this, loginData);
                
                checkUpgrade(loginData.profile.userid);
                afterLogin(loginData);
            }else{
                DialogUtils.showLongToast(this, handler.getErrorMsg());
            }
        }break;
        }
    }
    
    /**
     * Routing after login. A standalone screen closes. Inside a parent, a new user (new_register
     * "1") goes to friend recommendations. Otherwise, if a tab group exists, MyCenterActivity's
     * handler gets message 10001 with the user id and the group's content is replaced by
     * MyCenterActivity. With no group, the form resets to the social buttons and MainActivity gets
     * message 11.
     */
    private void afterLogin(LoginData loginData){
        if(getParent() == null){
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }else if("1".equalsIgnoreCase(loginData.new_register)){
            startOtherActivity(RecommendFriendsActivity.class);
        }else if(MineGroupTab.group != null){
            if(MyCenterActivity.myhandler != null){
                MyCenterActivity.myhandler.sendMessage(MyCenterActivity.myhandler.obtainMessage(10001,loginData.profile.userid));
            }
            
            Intent i = new Intent();
            i.setClass(RegisterActivity.this, MyCenterActivity.class);
            i.putExtra("userid", loginData.profile.userid);
            i.putExtra("new_register", loginData.new_register);
            // Starts MyCenterActivity in the group under the fixed id "SecondActivity" and shows
            // its decor view as the group's whole content.
            Window view = MineGroupTab.group.getLocalActivityManager().startActivity("SecondActivity", i);
            MineGroupTab.group.setContentView(view.getDecorView());
        }else{
            bravilin_login.setVisibility(View.GONE);
            sns_login.setVisibility(View.VISIBLE);
            if(MainActivity.handler != null){
                MainActivity.handler.sendEmptyMessage(11);
            }
        }
    }
    
    /**
     * Decides whether to send message 10011 to MainActivity.handler, carrying an "index" value and
     * sometimes "showdialog". The choice rests on the "synchronize" flag in the "reginf"
     * preferences and on whether fileService's synchronized id is empty or equals uid. Returns
     * true only in the index 0 case.
     */
    private boolean checkUpgrade(String uid){
        boolean isNeedExit=false;
        try {
            Message msg = new Message();
            msg.what = 10011;
            Bundle bundle = new Bundle();
            msg.setData(bundle);
            
            SharedPreferences sharedata=getSharedPreferences("reginf", 0);
            Boolean mCloudsynFinish=sharedata.getBoolean("synchronize", false);
            // When already synchronized, a matching or empty id sends index -1, and a different
            // user's id sends nothing.
            if(mCloudsynFinish)
            {
                if(EZApplication.fileService.getSynchronizedId().isEmpty()||
                        uid.equals(EZApplication.fileService.getSynchronizedId()))
                {
                    bundle.putInt("index", -1);
                    MainActivity.handler.sendMessage(msg);
                }
            }else{
                ArrayList<String> historys = new ArrayList<String>();
                historys.addAll(EZApplication.fileService.getSynchronizedUrls());
                // Example: with 3 history URLs, 5 webpage URLs and an empty id, it sends index 0
                // with showdialog true and returns true. With 3 webpages, or none, it sends index
                // -1 instead. An empty history sends nothing.
                if(historys.size()!=0)
                {
                    if(EZApplication.fileService.getSynchronizedId().isEmpty()||
                            uid.equals(EZApplication.fileService.getSynchronizedId()))
                    {
                        ArrayList<String> webpages = new ArrayList<String>();
                        webpages.addAll(EZApplication.fileService.getWebpageUrls());
                        if(webpages.size()>0 && webpages.size()!=historys.size()){
                            // 如果已经同步过了就不用提示是否要同步
                            bundle.putBoolean("showdialog", EZApplication.fileService.getSynchronizedId().isEmpty());
                            bundle.putInt("index", 0);
                            MainActivity.handler.sendMessage(msg);
                            isNeedExit=true;
                        }else{
                            bundle.putInt("index", -1);
                            MainActivity.handler.sendMessage(msg);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception inside is only logged, and false is returned.
            LogUtils.e(null, "ezshare update", e);
        }
        return isNeedExit;
    }
    

    /**
     * The SSO step runs first so ShareManager's controller can finish social authorization for its
     * own request codes. The USER_LOGIN branch then routes much like afterLogin, but it checks
     * neither resultCode nor data, so it also runs when the user leaves the register screen
     * without signing in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //友盟登陆需要onActivtyReslut操作
        if(ShareManager.getInstance().getController() != null){
            UMSsoHandler ssoHandler = ShareManager.getInstance().getController().getConfig().getSsoHandler(requestCode) ;
            if(ssoHandler != null){
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
        
        // 登陆涂达
        if(requestCode == USER_LOGIN){
            if(getParent() == null){
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }else if(MineGroupTab.group == null){
                if(MainActivity.handler != null){
                    MainActivity.handler.sendEmptyMessage(11);
                }
            }else{
                startOtherActivity(RecommendFriendsActivity.class);
            }
        }
    }
    
    @Override
    protected void onResume() {
        // onPageStart here pairs with onPageEnd in onPause under the same "RegisterPage" name, so
        // page time is counted only while the screen is in front.
        super.onResume();
        MobclickAgent.onPageStart("RegisterPage");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RegisterPage");
        MobclickAgent.onPause(this);
    }
    
    /**
     * These two overrides only delegate to the superclass; the activity has nothing of its own to
     * restore or release.
     */
    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
