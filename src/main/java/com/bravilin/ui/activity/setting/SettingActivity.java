/*
 * Shows the settings screen and drives each of its rows. On start it builds one shared
 * image-display configuration, wires the click handlers, then fills the header from the stored
 * avatar and user id. Cache clearing runs on a background task; when it finishes, the task posts
 * CLEAR_DONE to the handler, and handlerMessage resets the size label. The profile screen is
 * opened under UPDATE_AVATAR, and its result either refreshes the avatar or, when a logout flag is
 * set, sends the user to login and closes this screen. The help and recommendation rows both open
 * SimpleWebView with a URL and a title.
 */
package com.bravilin.ui.activity.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lz.EZApplication;
import com.lz.ezshare.AnimCommon;
import com.lz.imageview.AppUtil;
import com.lz.share.EZUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.ui.activity.magazine.classic.PhoneInfoUtils;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;
import com.bravilin.view.CircularImage;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SettingActivity extends BaseActivity {
    /**清理完成**/
    public static final int CLEAR_DONE = 1;//清理完成
    /**
     * Request code for the profile screen, matched in onActivityResult; CLEAR_DONE is instead a
     * handler message code, so the two values live in separate spaces.
     */
    public static final int UPDATE_AVATAR = 10001;//更换头像

    private TextView cache_size,bravilin_id;
    private DisplayImageOptions options;
    private CircularImage avatar_icon;
    /**
     * Time in milliseconds of the last update result that was acted on. Because it starts at 0,
     * the first callback always passes the 3000 ms gate in checkNewVersion.
     */
    private long timestamp = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bravilin_settings);
        // Shared by showUser and onActivityResult, so it must be built before either runs. RGB_565
        // stores 2 bytes per pixel instead of 4, and IN_SAMPLE_INT downsamples by whole-number
        // factors, which keeps avatar bitmaps small in the memory and disk caches.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // initUI must come first: showUser writes into avatar_icon and bravilin_id, which are only
        // looked up inside initUI.
        initUI();
        showUser();
    }
    private void showUser() {
        // Mode 0 is private mode. Missing keys default to "", and the isEmpty checks then leave
        // the layout's default avatar and id text untouched.
        SharedPreferences sp = getSharedPreferences("reginf", 0);
        String avatar = sp.getString("avatar", "");
        String userid = sp.getString("uid", "");
        if (!StringUtils.isEmpty(avatar)) {
            ImageLoader.getInstance().displayImage(avatar, avatar_icon, options);
        }
        if (!StringUtils.isEmpty(userid)) {
            bravilin_id.setText("图朵号：" + userid);
        }
    }

    private void initUI() {
        TextView titleText = (TextView) findViewById(R.id.title);
        titleText.setText("系统设置");
        LinearLayout btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.layout_profile).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // UPDATE_AVATAR is the code that onActivityResult checks when this screen returns.
                startOtherActivity(ProfileActivity.class, null, UPDATE_AVATAR);
            }
        });
        findViewById(R.id.layout_account).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startOtherActivity(SocialActivity.class);
            }
        });
        findViewById(R.id.layout_about).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startOtherActivity(AboutActivity.class);
            }
        });
        findViewById(R.id.layout_feedback).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                feedback();
            }
        });

        findViewById(R.id.layout_version).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkNewVersion();
                    }
                });
        findViewById(R.id.layout_cache).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the positive button starts clearing; the negative button has a null
                // listener, so it just dismisses the dialog.
                Dialog dialog =new AlertDialog.Builder(SettingActivity.this)
                        .setTitle(R.string.clear_cache)
                        .setMessage(R.string.clear_cache_confirm)
                        .setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                clearCache();
                            }
                        })
                        .setNegativeButton(R.string.cancel,null).create();
                dialog.show();
            }
        });
        cache_size=(TextView) findViewById(R.id.cache_size);
        // The size is computed once, on the main thread, during setup. It is only changed again by
        // the CLEAR_DONE handler.
        cache_size.setText(getCacheSize());
        avatar_icon = (CircularImage)findViewById(R.id.avatar_icon);
        bravilin_id = (TextView)findViewById(R.id.bravilin_id);
        findViewById(R.id.layout_help).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent iWebView = new Intent(SettingActivity.this, SimpleWebView.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("weburl", "http://api.settingsapp.example:6060/system/help.action?os=android");
                mBundle.putString("title", "使用帮助");
                iWebView.putExtras(mBundle);
                startActivity(iWebView);
                // The transition is set right after startActivity so that it applies to this
                // launch.
                AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        findViewById(R.id.layout_recommend).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent iWebView = new Intent(SettingActivity.this, SimpleWebView.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("weburl", "http://api.settingsapp.example:6060/system/recommend.action?os=android");
                mBundle.putString("title", "应用推荐");
                iWebView.putExtras(mBundle);
                startActivity(iWebView);
                AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    /**
     * Builds a mail-compose intent whose body opens with blank lines for the user's text, followed
     * by a separator and a block of app, card, device and OS versions. Any exception, including
     * having no app to handle the intent, ends in the toast below.
     */
    private void feedback() {
        try {
            Uri uri = Uri.parse("mailto:service@settingsapp.example");
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.ezshare_feedback));

            String version = PhoneInfoUtils.getAppVersion(this);

            String vers = "";
            // If the share-version object exists and all three parts are non-null, the string is
            // "V" + core + "/R" + res + speed. For example, core "1.2", res "3" and speed "H" give
            // "V1.2/R3H". If any part is null, vers stays "". If the object is null, the value
            // last stored under "cardVersion" is used instead.
            EZUtil util = EZApplication.ezShare.shareVersion();
            if(util!=null){
                if(util.getCoreVersion()!=null&&util.getResVersion()!=null&&util.getCardSpeed()!=null){
                    vers = "V"+util.getCoreVersion()+"/R"+util.getResVersion()+util.getCardSpeed();
                }
            }else{
                SharedPreferences sp = getSharedPreferences("carddata", 0);
                vers = sp.getString("cardVersion", null);
            }
            String body = "\n\n\n\n\n\n--------------------------------\n"
                    + getResources().getString(R.string.client_version)
                    + version
                    + "\n"+
                    getResources().getString(R.string.card_version)+
                    vers+
                    "\n"+
                    getResources().getString(R.string.device_model)
                    + Build.MODEL
                    + "\n"+
                    getResources().getString(R.string.android_version)+
                    Build.VERSION.RELEASE;
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);
            startActivity(emailIntent);
        } catch (Exception e) {
            String mail_binding = getResources().getText(R.string.mail_binding).toString();
            DialogUtils.showShortToast(this,mail_binding);
        }
    }


    /**
     * resultCode is not checked; only the extras in data decide what happens. The avatar extra is
     * a relative path appended to the image host. The logout check runs after the avatar update,
     * so a single result can do both before the screen closes.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case UPDATE_AVATAR://头像
                if(data!=null&&data.getStringExtra("avatar")!=null){
                    ImageLoader.getInstance().displayImage("http://cdn.settingsapp.example/" + data.getStringExtra("avatar"), avatar_icon, options);
                }

                if (data != null && data.getBooleanExtra("logout", false)) {
                    moveToLogin();
                    finish();
                }
                break;
        }
    }
    //获取缓存大小
    private String getCacheSize(){
        // AppUtil first measures the clearable cache, then formats that number for display. Any
        // failure yields a fixed "unknown" label instead of crashing setup.
        long picSize=0;
        String cacheSize;
        try {
            picSize = AppUtil.getCacheNeed2Clear(this);
            cacheSize = AppUtil.getCacheSize(picSize);
        } catch (Exception e) {
            e.printStackTrace();
            cacheSize = "未知";
        }
        return cacheSize;
    }
    private void clearCache(){
        new ClearCacheTask().execute();
    }
    //在后台清空缓存的任务
    private class ClearCacheTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Exceptions are printed and swallowed, so onPostExecute still runs and the label is
            // reset whether or not clearing succeeded.
            try {
                AppUtil.clearCache(SettingActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread. Posting CLEAR_DONE sends the label and toast
            // update through handlerMessage.
            getHandler().sendEmptyMessage(CLEAR_DONE);
        }
    }

    /**检查新版本**/
    @SuppressWarnings("deprecation")
    private void checkNewVersion(){
        /**
         * 设置为任何网络下都提示更新
         */
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        // The listener is set again on every tap, before update(), so each check reports to this
        // activity. updateStatus 0 with non-null info means a newer version exists. A version the
        // user ignored gets a toast instead of the install dialog. Any other status is reported as
        // already up to date.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
                // Drops callbacks that arrive within 3 s of the last one handled. With timestamp
                // at 5000, a result at 6500 is ignored, while one at 8000 is handled and moves
                // timestamp to 8000, so repeated results do not stack toasts or dialogs.
                if(System.currentTimeMillis()-timestamp>=3000){
                    timestamp = System.currentTimeMillis();
                    if (updateStatus == 0 && updateInfo != null) { // has update
                        if(UmengUpdateAgent.isIgnore(SettingActivity.this, updateInfo)){
                            DialogUtils.showLongToast(SettingActivity.this,"检查到了被您忽略的新版本");
                        }else{
                            UmengUpdateAgent.showUpdateDialog(SettingActivity.this, updateInfo);
                        }
                    } else {
                        DialogUtils.showLongToast(SettingActivity.this,"当前已经是最新版本");
                    }
                }
            }
        });
        UmengUpdateAgent.update(this);
    }
    @Override
    protected void handlerMessage(Message msg) {
        switch (msg.what) {
            case CLEAR_DONE:
                // The label is set to a fixed zero rather than recomputed with getCacheSize.
                cache_size.setText("0MB");
                Toast.makeText(this, "缓存清除完毕!", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
