/*
 * Runs phone registration and forgotten-password reset on one screen, with the mode taken from the
 * "flag" intent extra in onCreate. The form asks for a phone number, SMS code and a password typed
 * twice, plus a nickname when registering. Button handlers check the input and start asynchronous
 * requests through BaseHandler or RegisterHandler. Each request callback posts a Message that
 * carries its handler object to getHandler(). handlerMessage then reads that handler's error or
 * result, shows a toast, saves the user or closes the screen. Because flag decides which fields
 * and function code are sent, it must be set before any request is built.
 */
package com.lz.social.mine.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lz.EZApplication;
import com.lz.social.data.LoginData;
import com.lz.social.mine.TimeButton;
import com.lz.social.mine.handler.RegisterHandler;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.network.HttpUtil;
import com.bravilin.ui.activity.mine.RecomFriendActivity;
import com.bravilin.ui.handler.BaseHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;
import com.bravilin.view.GobackView;

import org.json.JSONObject;

/**
 * 手机注册或重置密码
 */
public class BravilinUserActivity extends BaseActivity {

    /**
     * Form inputs for phone number, verification code, password, repeated password and nickname;
     * nick_id is hidden in reset mode.
     */
    private EditText tel_id, yanz_id, scr_id, agian_scr_id, nick_id;
    private Button reg_bt;
    private GobackView pic_back;
    private TimeButton get_yanz;

    /** 注册从手机注册 */
    public static final int FLAG_REGISTER = 0;

    /** 忘记密码跳转过来 */
    public static final int FLAG_FORGET_PWD = 1;

    /**
     * Defaults to registration and is overwritten in onCreate, before any click handler can build
     * a request.
     */
    private int flag = FLAG_REGISTER;

    /** 注册请求 */
    private static final int REQUEST_REGISTER_BRAVILIN = 10000;

    /** 获取手机号验证码 */
    private static final int RESPONSE_VERIFY = 10005;

    /** 忘记密码 重新设置密码 */
    private static final int RESPONSE_PASSWORD = 10006;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.reg_view);

        // The mode read here drives the button text, the password hint and whether the nickname
        // field is shown.
        if (this.getIntent()!= null) {
            Bundle bundle = this.getIntent().getExtras();
            flag = bundle.getInt("flag");
        }

        reg_bt = (Button) findViewById(R.id.reg_bt);
        pic_back = (GobackView) findViewById(R.id.pic_back);
        tel_id = (EditText) findViewById(R.id.tel_id);
        yanz_id = (EditText) findViewById(R.id.yanz_id);
        scr_id = (EditText) findViewById(R.id.scr_id);
        agian_scr_id = (EditText) findViewById(R.id.agian_scr_id);
        nick_id = (EditText) findViewById(R.id.nick_id);

        get_yanz = (TimeButton) findViewById(R.id.get_yanz);
        // 60 * 1000L gives 60000, the length passed for the countdown; onDestroy below pairs with
        // this onCreate call.
        get_yanz.onCreate(savedInstanceState);
        // 开始计时
        get_yanz.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码").setLenght(60 * 1000L);

        // 如果是注册，则显示注册相关信息，如果是忘记密码，则显示设置新密码信息
        if (flag == FLAG_REGISTER) {
            reg_bt.setText("注      册");
            scr_id.setHint("密码(6～16位字母数字下划线)");
        } else {
            reg_bt.setText("确      定");
            scr_id.setHint("输入新密码(6～16位字母数字下划线)");
            nick_id.setVisibility(View.GONE);
        }

        get_yanz.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A number is accepted only at exactly 11 characters, so "1380013800" (10 digits)
                // is refused; on refusal get_yanz.reset() is called so the countdown started by
                // the click does not keep the button locked.
                if (!"".equals(tel_id.getText().toString())&& tel_id.getText().toString().length() == 11) {
                    getMobileVerify();
                } else {
                    Toast.makeText(BravilinUserActivity.this, "不能为空", Toast.LENGTH_SHORT).show();
                    get_yanz.reset();
                }
            }
        });

        reg_bt.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View view) {
                registerUser();
            }
        });

        pic_back.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Checks run in a fixed order: the four shared fields must be non-empty, then the nickname,
     * required only in registration mode, then the two passwords must match. Only then is a Bundle
     * built. In reset mode an empty nickname passes the second test because flag != FLAG_REGISTER
     * is true.
     */
    private void registerUser() {

        if (!tel_id.getText().toString().equals("")&&!yanz_id.getText().toString().equals("")&&!scr_id.getText().toString().equals("")&&!agian_scr_id.getText().toString().equals("")) {
            if (!nick_id.getText().toString().equals("")|| flag != FLAG_REGISTER)// 只有注册时才校验是否填了昵称
            {
                if (flag == FLAG_REGISTER) {
                    if (!scr_id.getText().toString().equals(agian_scr_id.getText().toString())) {
                        Toast.makeText(BravilinUserActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();

                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("mobile", tel_id.getText().toString());
                        bundle.putString("identifying", yanz_id.getText().toString());
                        // The password is read from the repeat field, which equals scr_id once the
                        // match check above has passed.
                        bundle.putString("password", agian_scr_id.getText().toString());
                        bundle.putString("nick", nick_id.getText().toString());
                        // The device id comes from EZApplication.uid and is sent with registration
                        // and verification requests, but not with resets.
                        bundle.putString("deviceid", EZApplication.uid);
                        registerBravilin(bundle);
                    }
                } else {
                    if (!scr_id.getText().toString().equals(agian_scr_id.getText().toString())) {
                        Toast.makeText(BravilinUserActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();

                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("mobile", tel_id.getText().toString());
                        bundle.putString("password", agian_scr_id.getText().toString());
                        bundle.putString("identifying", yanz_id.getText().toString());
                        // Reset mode sends only mobile, password and code; no nickname or device
                        // id.
                        findPassword(bundle);
                    }
                }
            } else {
                Toast.makeText(BravilinUserActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(BravilinUserActivity.this, "不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The handler is final so the callback can capture it. The callback then passes that same
     * object as msg.obj, and handlerMessage reads its error and JSON from it.
     */
    private void findPassword(Bundle bundle) {
        final BaseHandler handler = new BaseHandler();
        handler.request(this, "http://api.social-app.example:6060/password/retrieve.json", bundle, new BaseHandler.IRequestCallBack() {

            @Override
            public void doingCallBack() {
                getHandler().sendMessage(getHandler().obtainMessage(RESPONSE_PASSWORD, handler));
            }
        });
    }

    private void getMobileVerify() {
            final BaseHandler handler = new BaseHandler();
            Bundle bundle = new Bundle();
            bundle.putString("mobile", tel_id.getText().toString());
            // The function code depends on the mode: "10" when registering, "30" when resetting.
            if (flag == FLAG_REGISTER) {
                bundle.putString("function", "10");
            } else {
                bundle.putString("function", "30");
            }
            bundle.putString("deviceid", EZApplication.uid);
            handler.request(this, "http://api.social-app.example:6060/mobile/verify.json", bundle, new BaseHandler.IRequestCallBack() {
                @Override
                public void doingCallBack() {
                    getHandler().sendMessage(getHandler().obtainMessage(RESPONSE_VERIFY, handler));
                }
            });
    }

    /**
     * Registration goes through RegisterHandler with the application context, so the request does
     * not hold this activity as its context.
     */
    private void registerBravilin(Bundle bundle) {
        final RegisterHandler registerHandler = new RegisterHandler();
        registerHandler.registerBravilin(this.getApplicationContext(), bundle, new BaseHandler.IRequestCallBack() {

            @Override
            public void doingCallBack() {
                getHandler().sendMessage(getHandler().obtainMessage(REQUEST_REGISTER_BRAVILIN, registerHandler));
            }
        });
    }
    @Override
    protected void onDestroy() {
        // The countdown button is torn down before the activity itself.
        get_yanz.onDestroy();
        super.onDestroy();
    }
    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case REQUEST_REGISTER_BRAVILIN://注册响应结果
                RegisterHandler registerHandler = (RegisterHandler) msg.obj;
                if (StringUtils.isEmpty(registerHandler.getErrorMsg())) {
                    // The returned user data is stored locally first, then the
                    // friend-recommendation screen opens. finish() removes this screen from the
                    // back stack.
                    LoginData data = registerHandler.getResult();
                    //讲注册的用户信息本地化
                    HttpUtil.getInstance().saveuserinf(this, data);
                    setToRecomFriend();
                    finish();

                } else {
                    DialogUtils.showLongToast(this, registerHandler.getErrorMsg());
                }
                break;

            case RESPONSE_VERIFY://获取手机号验证码
                BaseHandler verifyHandler = (BaseHandler) msg.obj;
                if (StringUtils.isEmpty(verifyHandler.getErrorMsg())) {
                    // The "code sent" toast appears only when the body has a "result" key; a null
                    // or result-less body with no error shows nothing.
                    JSONObject json = verifyHandler.getRequest();
                    if (json != null) {
                        if (json.has("result")) {
                            DialogUtils.showShortToast(this, "验证码已发送到您手机");
                        }
                    }
                } else {
                    DialogUtils.showLongToast(this, verifyHandler.getErrorMsg());
                }

                break;

            case RESPONSE_PASSWORD://忘记密码 重新设置密码
                BaseHandler passwordHandler = (BaseHandler) msg.obj;
                if (StringUtils.isEmpty(passwordHandler.getErrorMsg())) {
                    JSONObject passwordJson = passwordHandler.getRequest();
                    // The screen closes only when the reply contains "result"; otherwise it stays
                    // open with no message.
                    if (passwordJson != null && passwordJson.has("result")) {
                        DialogUtils.showShortToast(this, "重新设置密码成功");
                        finish();
                    }
                } else {
                    DialogUtils.showLongToast(this, passwordHandler.getErrorMsg());
                }
                break;

        }
    }

    /**
     * 跳转到RecomFriendActivity界面
     */
    private void setToRecomFriend(){
        startOtherActivity(RecomFriendActivity.class, null, true);
    }
}
