/*
 * Shows which Weibo, QQ and WeChat accounts and which mobile number are linked to the user's
 * account, lets the user link or unlink them, and lets the user change the password. onCreate
 * wires the rows and asks for the binding list. Every network reply, and every bind request
 * started after a third-party login, is posted to the activity's handler as a Message whose what
 * is one of the codes below, and handlerMessage dispatches it on the handler's thread. The four
 * SnsStatus fields hold the last-known state of each account kind and stay null until the list
 * reply arrives, so every row click checks them first. Third-party logins run through
 * ShareManager, and onActivityResult passes their single-sign-on results back to the matching
 * handler.
 */
package com.bravilin.ui.activity.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lz.EZApplication;
import com.lz.social.data.SnsStatus;
import com.lz.social.mine.TimeButton;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.SettingHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.ShareManager;
import com.bravilin.util.StringUtils;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SocialActivity extends BaseActivity {

    /**
     * Message codes shared by the request callbacks and the switch in handlerMessage. Each must
     * stay distinct, or one reply would be handled as another.
     */
    private static final int RESPONSE_SNSLIST = 10001;
    private static final int REQUEST_SNSBIND = 10003;
    private static final int RESPONSE_SNSBIND = 10002;
    private static final int RESPONSE_CHANGE = 10004;
    private static final int RESPONSE_VERIFY = 10005;
    public static final int RESPONSE_PASSWD = 10006;

    /**
     * Per-row status labels. updateBindStatus and responseNotify rewrite them, with the
     * bound/unbound text for the social rows and the number itself for the mobile row.
     */
    private TextView status_sina;
    private TextView status_qq;
    private TextView status_weixin;
    private TextView status_mobile;
    /**
     * Phone field of the most recent mobile dialog. showMobileDialog replaces it each time the
     * dialog opens, and the RESPONSE_CHANGE branch reads it again, so the number shown after
     * success is whatever the field holds when the reply arrives.
     */
    private EditText tel_id;

    /**
     * Last-known state per account kind: bind 1 means linked, 0 means not linked, and -1 is the
     * main account, which the rows refuse to unlink. These are null before the list reply.
     * responseNotify replaces them with new objects rather than editing them.
     */
    private SnsStatus statusSina;
    private SnsStatus statusQQ;
    private SnsStatus statusWeixin;
    private SnsStatus statusMobile;
    /**
     * Open mobile-number dialog and password dialog. The password dialog is cleared to null after
     * a successful change.
     */
    private Dialog mobileDialog;
    private Dialog dialog;


    /**
     * Payload of one link or unlink request, carried as msg.obj of REQUEST_SNSBIND and sent as
     * string parameters. An action of 0 links and 1 unlinks. type uses the same codes as
     * SnsStatus.type.
     */
    public class BindSns {
        public String sns_id;
        public int action;
        public int type;
    }

    /**
     * Builds the rows first, then starts the list request. Clicks that arrive before the reply hit
     * the null checks in initUI and only show a wait-and-retry toast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_settings);

        initUI();
        getSnsList();

    }

    private void initUI() {
        final TextView title = (TextView) findViewById(R.id.title);
        title.setText("账户管理");

        final LinearLayout btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SocialActivity.this.finish();
            }
        });

        status_sina = (TextView) findViewById(R.id.status_sina);
        status_qq = (TextView) findViewById(R.id.status_qq);
        status_weixin = (TextView) findViewById(R.id.status_weixin);
        status_mobile = (TextView) findViewById(R.id.status_mobile);

        // Weibo row: -1 is refused, 1 asks for confirmation and then unlinks through bindSina, and
        // anything else goes straight to bindSina. bindSina acts only on 0 and 1, so any other
        // value does nothing.
        findViewById(R.id.layout_sina).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (statusSina == null) {
                    DialogUtils.showLongToast(SocialActivity.this, "绑定状态获取中请稍后再试");
                } else if (statusSina.bind == -1) {
                    DialogUtils.showLongToast(SocialActivity.this, "主账号不能解绑定");
                } else if (statusSina.bind == 1) {
                    DialogUtils.showDialogAlert(SocialActivity.this, "确认", "确定要解除微博账号绑定吗？", "是的",
                            "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    bindSina();
                                }
                            }, null);
                } else {
                    bindSina();
                }
            }

        });

        // Same three-way decision as the Weibo row, applied to the QQ state.
        findViewById(R.id.layout_qq).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (statusQQ == null) {
                    DialogUtils.showLongToast(SocialActivity.this, "绑定状态获取中请稍后再试");
                } else if (statusQQ.bind == -1) {
                    DialogUtils.showLongToast(SocialActivity.this, "主账号不能解绑定");
                } else if (statusQQ.bind == 1) {
                    DialogUtils.showDialogAlert(SocialActivity.this, "确认", "确定要解除QQ账号绑定吗？", "是的",
                            "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    bindQQ();
                                }
                            }, null);
                } else {
                    bindQQ();
                }
            }
        });

        // Same three-way decision, applied to the WeChat state.
        findViewById(R.id.layout_weixin).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (statusWeixin == null) {
                    DialogUtils.showLongToast(SocialActivity.this, "绑定状态获取中请稍后再试");
                } else if (statusWeixin.bind == -1) {
                    DialogUtils.showLongToast(SocialActivity.this, "主账号不能解绑定");
                } else if (statusWeixin.bind == 1) {
                    DialogUtils.showDialogAlert(SocialActivity.this, "确认", "确定要解除微信账号绑定吗？", "是的",
                            "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    bindWeixin();
                                }
                            }, null);
                } else {
                    bindWeixin();
                }
            }
        });

        // The mobile row has no unlink path. Any state other than -1 opens the dialog that sets a
        // new number and password.
        findViewById(R.id.layout_mobile).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (statusMobile == null) {
                    DialogUtils.showLongToast(SocialActivity.this, "绑定状态获取中请稍后再试");
                } else if (statusMobile.bind == -1) {
                    DialogUtils.showLongToast(SocialActivity.this, "主账号不能解绑定");
                } else {
                    showMobileDialog();
                }
            }
        });

        // Changing the password is only offered once a number is known. For example, a mobile
        // status with an empty sns_id opens the number dialog instead of the password dialog.
        findViewById(R.id.layout_passwd).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (statusMobile == null) {
                            DialogUtils.showLongToast(SocialActivity.this, "绑定状态获取中请稍后再试");
                        } else {
                            if (!StringUtils.isEmpty(statusMobile.sns_id)) {
                                showPasswdDialog();
                            } else {
                                showMobileDialog();
                            }
                        }
                    }
                });
    }

    /**
     * The SettingHandler fills itself from the reply. The callback posts that handler as msg.obj
     * so the RESPONSE_SNSLIST branch can read its error text and list.
     */
    public void getSnsList() {
        final SettingHandler handler = new SettingHandler();
        handler.requestSnsList(getApplicationContext(), null, new BaseHandler.IRequestCallBack() {
            @Override
            public void doingCallBack() {
                getHandler().sendMessage(getHandler().obtainMessage(RESPONSE_SNSLIST, handler));
            }
        });
    }

    /**
     * Bound (1): queues an unlink with the stored id, type 10. Unbound (0): runs the WeChat login
     * first and queues a link with the returned openid only when the status is 200. Any other
     * status shows a failure toast and sends nothing.
     */
    private void bindWeixin() {
        if (statusWeixin.bind == 1) {
            Message msg = new Message();
            BindSns bindSns = new BindSns();
            bindSns.sns_id = getString(statusWeixin.sns_id);
            bindSns.action = 1;
            bindSns.type = 10;
            msg.what = REQUEST_SNSBIND;
            msg.obj = bindSns;
            getHandler().sendMessage(msg);
        } else if (statusWeixin.bind == 0) {
            // The login result comes back asynchronously. The request is posted as REQUEST_SNSBIND
            // instead of being sent here, so changeSnsStatus runs on the handler's thread.
            ShareManager.getInstance().weixinLogin(this, new ShareManager.AuthCallback() {

                @Override
                public void onComplete(int status, Map<String, Object> info) {
                    if (status == 200) {
                        Message msg = new Message();
                        BindSns bindSns = new BindSns();
                        bindSns.sns_id = getString(info.get("openid"));
                        bindSns.action = 0;
                        bindSns.type = 10;
                        msg.what = REQUEST_SNSBIND;
                        msg.obj = bindSns;
                        getHandler().sendMessage(msg);
                    } else {
                        DialogUtils.showLongToast(SocialActivity.this, "微信账户关联失败，请稍后再试");
                    }
                }
            });
        }
    }

    /**
     * Same flow as bindWeixin with type 30, again keyed on the "openid" entry of the login result.
     */
    private void bindQQ() {
        if (statusQQ.bind == 1) {
            Message msg = new Message();
            BindSns bindSns = new BindSns();
            bindSns.sns_id = getString(statusQQ.sns_id);
            bindSns.action = 1;
            bindSns.type = 30;
            msg.what = REQUEST_SNSBIND;
            msg.obj = bindSns;
            getHandler().sendMessage(msg);
        } else if (statusQQ.bind == 0) {
            ShareManager.getInstance().qqLogin(this, new ShareManager.AuthCallback() {
                @Override
                public void onComplete(int status, Map<String, Object> info) {
                    if (status == 200) {
                        Message msg = new Message();
                        BindSns bindSns = new BindSns();
                        bindSns.sns_id = getString(info.get("openid"));
                        bindSns.action = 0;
                        bindSns.type = 30;
                        msg.what = REQUEST_SNSBIND;
                        msg.obj = bindSns;
                        getHandler().sendMessage(msg);
                    } else {
                        DialogUtils.showLongToast(SocialActivity.this, "QQ账户关联失败，请稍后再试");
                    }
                }
            });
        }
    }

    /**
     * Same flow as bindWeixin with type 20. The Weibo login result supplies the id under "uid"
     * rather than "openid".
     */
    private void bindSina() {
        if (statusSina.bind == 1) {
            Message msg = new Message();
            BindSns bindSns = new BindSns();
            bindSns.sns_id = getString(statusSina.sns_id);
            bindSns.action = 1;
            bindSns.type = 20;
            msg.what = REQUEST_SNSBIND;
            msg.obj = bindSns;
            getHandler().sendMessage(msg);
        } else if (statusSina.bind == 0) {
            ShareManager.getInstance().sinaLogin(this, new ShareManager.AuthCallback() {
                @Override
                public void onComplete(int status, Map<String, Object> info) {
                    if (status == 200) {
                        Message msg = new Message();
                        BindSns bindSns = new BindSns();
                        bindSns.sns_id = getString(info.get("uid"));
                        bindSns.action = 0;
                        bindSns.type = 20;
                        msg.what = REQUEST_SNSBIND;
                        msg.obj = bindSns;
                        getHandler().sendMessage(msg);
                    } else {
                        DialogUtils.showLongToast(SocialActivity.this, "微博账户关联失败，请稍后再试");
                    }
                }
            });
        }
    }

    /**
     * Turns a missing value into an empty string, so a login result without an id still produces a
     * request, with an empty sns_id.
     */
    private String getString(Object obj) {
        return (obj == null) ? "" : obj.toString();
    }

    /**
     * Sends every field as a string, for example type 10 as "10" and action 1 as "1". The BindSns
     * itself is also handed over, and the RESPONSE_SNSBIND branch reads it back through getBindSns
     * to update the screen.
     */
    public void changeSnsStatus(final BindSns bindSns) {
        final SettingHandler handler = new SettingHandler();
        final Bundle bundle = new Bundle();
        bundle.putString("sns_id", bindSns.sns_id);
        bundle.putString("type", "" + bindSns.type);
        bundle.putString("action", "" + bindSns.action);
        handler.requestSnsBind(SocialActivity.this, bundle, bindSns, new BaseHandler.IRequestCallBack() {
            @Override
            public void doingCallBack() {
                getHandler().sendMessage(getHandler().obtainMessage(RESPONSE_SNSBIND, handler));
            }
        });
    }

    /**
     * Updates local state from the request that succeeded instead of reloading the list. For
     * example, type 30 with action 0 and sns_id "abc" gives statusQQ bind 1, sns_id "abc" and the
     * bound label. Any other action is treated as an unlink and clears sns_id. A null payload
     * gives the unknown-error toast. Unknown types change nothing and show no toast.
     */
    private void responseNotify(BindSns bindSns) {
        if (bindSns == null) {
            DialogUtils.showLongToast(this, "操作失败，错误未知");
            return;
        }

        if (bindSns.type == 20) {
            statusSina = new SnsStatus();
            if (bindSns.action == 0) {
                statusSina.bind = 1;
                statusSina.sns_id = bindSns.sns_id;
                statusSina.type = 20;
                status_sina.setText("已绑定");
                DialogUtils.showLongToast(this, "微博绑定成功");
            } else {
                statusSina.bind = 0;
                statusSina.sns_id = null;
                statusSina.type = 20;
                status_sina.setText("未绑定");
                DialogUtils.showLongToast(this, "解除绑定成功");
            }
        } else if (bindSns.type == 10) {
            statusWeixin = new SnsStatus();
            if (bindSns.action == 0) {
                statusWeixin.bind = 1;
                statusWeixin.sns_id = bindSns.sns_id;
                statusWeixin.type = 10;
                status_weixin.setText("已绑定");
                DialogUtils.showLongToast(this, "微信绑定成功");
            } else {
                statusWeixin.bind = 0;
                statusWeixin.sns_id = null;
                statusWeixin.type = 10;
                status_weixin.setText("未绑定");
                DialogUtils.showLongToast(this, "解除绑定成功");
            }
        } else if (bindSns.type == 30) {
            statusQQ = new SnsStatus();
            if (bindSns.action == 0) {
                statusQQ.bind = 1;
                statusQQ.sns_id = bindSns.sns_id;
                statusQQ.type = 30;
                status_qq.setText("已绑定");
                DialogUtils.showLongToast(this, "QQ绑定成功");
            } else {
                statusQQ.bind = 0;
                statusQQ.sns_id = null;
                statusQQ.type = 30;
                status_qq.setText("未绑定");
                DialogUtils.showLongToast(this, "解除绑定成功");
            }
        }
    }

    // type: 10 = Weixin, 20 = Sina Weibo, 30 = QQ, 40 = mobile number
    private void updateBindStatus(List<SnsStatus> snsList) {
        // A null or empty list changes nothing, so the fields stay null and the rows keep asking
        // the user to retry later. Any bind other than 0, including -1, is shown as bound. When a
        // type repeats, the later entry wins. Unlisted types are ignored.
        if (snsList != null && snsList.size() > 0) {
            for (int i = 0; i < snsList.size(); i++) {
                SnsStatus status = snsList.get(i);
                if (status.type == 20) {
                    if (status.bind == 0) {
                        status_sina.setText("未绑定");
                    } else {
                        status_sina.setText("已绑定");
                    }
                    statusSina = status;
                } else if (status.type == 10) {
                    if (status.bind == 0) {
                        status_weixin.setText("未绑定");
                    } else {
                        status_weixin.setText("已绑定");
                    }
                    statusWeixin = status;
                } else if (status.type == 30) {
                    if (status.bind == 0) {
                        status_qq.setText("未绑定");
                    } else {
                        status_qq.setText("已绑定");
                    }
                    statusQQ = status;
                } else if (status.type == 40) {
                    if (!StringUtils.isEmpty(status.sns_id)) {
                        status_mobile.setText(status.sns_id);
                    } else {
                        status_mobile.setText("未绑定");
                    }
                    statusMobile = status;
                }
            }
        }
    }

    /**
     * Runs on the activity's handler for every code above. Unknown codes fall through the switch
     * and are ignored.
     */
    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            // A non-empty error message means failure: it is shown as-is and the labels are left
            // alone.
            case RESPONSE_SNSLIST: {
                SettingHandler listHandler = (SettingHandler) msg.obj;
                if (StringUtils.isEmpty(listHandler.getErrorMsg())) {
                    updateBindStatus(listHandler.getSnsList());
                } else {
                    DialogUtils.showLongToast(SocialActivity.this, listHandler.getErrorMsg());
                }
            }
            break;
            case RESPONSE_SNSBIND: {
                SettingHandler bindHandler = (SettingHandler) msg.obj;
                if (StringUtils.isEmpty(bindHandler.getErrorMsg())) {
                    responseNotify(bindHandler.getBindSns());
                } else {
                    DialogUtils.showLongToast(SocialActivity.this, bindHandler.getErrorMsg());
                }
            }
            break;
            // Request message posted by the bind methods; it starts the network call for the
            // queued BindSns.
            case REQUEST_SNSBIND: {
                BindSns bindSns = (BindSns) msg.obj;
                changeSnsStatus(bindSns);
            }
            break;
            // The success toast needs a "result" key in the reply. The local number and bind state
            // are updated whenever there is no error message, even without that key.
            case RESPONSE_CHANGE: {
                com.bravilin.ui.handler.BaseHandler mobileHandler = (com.bravilin.ui.handler.BaseHandler) msg.obj;
                if (StringUtils.isEmpty(mobileHandler.getErrorMsg())) {
                    JSONObject json = mobileHandler.getRequest();
                    if (json != null && json.has("result")) {
                        DialogUtils.showShortToast(this, "手机号关联成功");
                    }
                    if (tel_id != null) {
                        // Takes the number from the dialog field rather than from the reply, and
                        // marks the mobile account as bound.
                        statusMobile.sns_id = tel_id.getText().toString();
                        statusMobile.bind = 1;
                        status_mobile.setText(statusMobile.sns_id);
                    }
                } else {
                    DialogUtils.showLongToast(SocialActivity.this, mobileHandler.getErrorMsg());
                }
            }
            break;
            // Only confirms that the code was sent. The countdown on the dialog button runs on its
            // own, whatever the reply says.
            case RESPONSE_VERIFY: {
                com.bravilin.ui.handler.BaseHandler verifyHandler = (com.bravilin.ui.handler.BaseHandler) msg.obj;
                if (StringUtils.isEmpty(verifyHandler.getErrorMsg())) {
                    JSONObject json = verifyHandler.getRequest();
                    if (json != null && json.has("result")) {
                        DialogUtils.showShortToast(this, "验证码已发送到您手机");
                    }
                } else {
                    DialogUtils.showLongToast(SocialActivity.this, verifyHandler.getErrorMsg());
                }
            }
            break;
            // After success the password dialog is dismissed and cleared. On failure it stays open
            // so the user can correct the input.
            case RESPONSE_PASSWD: {
                com.bravilin.ui.handler.BaseHandler passwdHandler = (com.bravilin.ui.handler.BaseHandler) msg.obj;
                if (StringUtils.isEmpty(passwdHandler.getErrorMsg())) {
                    DialogUtils.showShortToast(this, "密码修改成功");
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                } else {
                    DialogUtils.showLongToast(SocialActivity.this, passwdHandler.getErrorMsg());
                }
            }
            break;
        }
    }

    /**
     * ShareManager logins return here through activity results. The single-sign-on handler
     * registered for this request code receives the result so it can finish the login. With no
     * controller or no matching handler, nothing more happens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ShareManager.getInstance().getController() != null) {
            UMSsoHandler ssoHandler = ShareManager.getInstance().getController()
                    .getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Inflates a new form on each call and stores its phone field in tel_id, replacing any earlier
     * one. The dialog is kept in mobileDialog so its buttons can close it.
     */
    private void showMobileDialog() {
        View vView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.change_telephone, null);
        tel_id = (EditText) vView.findViewById(R.id.tel_id);
        final EditText yanz_id = (EditText) vView.findViewById(R.id.yanz_id);
        final EditText scr_id = (EditText) vView.findViewById(R.id.scr_id);
        final EditText agian_scr_id = (EditText) vView.findViewById(R.id.agian_scr_id);
        final TimeButton get_yanz = (TimeButton) vView.findViewById(R.id.get_yanz);
        // The button counts down for 60 * 1000 ms, which is 60 seconds, using the before and after
        // texts set here.
        get_yanz.onCreate(null);
        get_yanz.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码")
                .setLenght(60 * 1000L);
        get_yanz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A code is requested only for an 11-character number. An empty field or any other
                // length shows a toast and sends nothing.
                if (tel_id.getText().toString().equals("") || tel_id.getText().toString().length() != 11) {
                    Toast.makeText(SocialActivity.this, "不能为空",
                            Toast.LENGTH_SHORT).show();
                } else {
                    getMobileVerify(tel_id.getText().toString());
                }
            }
        });
        Button settingBackground = (Button) vView
                .findViewById(R.id.settingBackground);
        settingBackground.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // All four fields must be filled and both password entries must match before
                // anything is sent.
                if (tel_id.getText().toString().equals("")
                        || yanz_id.getText().toString().equals("")
                        || scr_id.getText().toString().equals("")
                        || agian_scr_id.getText().toString().equals("")) {
                    Toast.makeText(SocialActivity.this, "不能为空",
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (!scr_id.getText().toString()
                            .equals(agian_scr_id.getText().toString())) {
                        Toast.makeText(SocialActivity.this, "两次输入的密码不一致",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // The second password entry is sent, which equals the first at this point.
                        // The dialog closes right away without waiting, and the result arrives
                        // later as RESPONSE_CHANGE.
                        bindMobile(tel_id.getText().toString(), agian_scr_id.getText().toString(),
                                yanz_id.getText().toString());
                        mobileDialog.dismiss();
                    }
                }
            }
        });

        Button cancelBackground = (Button) vView
                .findViewById(R.id.cancelBackground);
        cancelBackground.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mobileDialog.dismiss();
            }
        });
        mobileDialog = DialogUtils.showViewDialog(this, vView);
    }

    /**
     * Sends the new number, the new password and the verification code as one change request. The
     * posted handler carries the error text and the JSON reply to the RESPONSE_CHANGE branch.
     */
    private void bindMobile(String mobileStr, String passwdStr, String verifyStr) {
        final com.bravilin.ui.handler.BaseHandler handler = new com.bravilin.ui.handler.BaseHandler();
        Bundle bundle = new Bundle();
        bundle.putString("new_mobile", mobileStr);
        bundle.putString("new_password", passwdStr);
        bundle.putString("identifying", verifyStr);
        handler.request(this, "http://api.server.example"
                        + ":6060/mobile/change.json", bundle,
                new com.bravilin.ui.handler.BaseHandler.
                        IRequestCallBack() {

                    @Override
                    public void doingCallBack() {
                        getHandler()
                                .sendMessage(
                                        getHandler().obtainMessage(RESPONSE_CHANGE,
                                                handler));
                    }
                });
    }

    /**
     * Asks for a verification code for the given number. It sends function "20" and the device id
     * from EZApplication.uid along with the number, and the reply is handled as RESPONSE_VERIFY.
     */
    private void getMobileVerify(String mobileStr) {
        final com.bravilin.ui.handler.BaseHandler handler = new com.bravilin.ui.handler.BaseHandler();
        Bundle bundle = new Bundle();
        bundle.putString("mobile", mobileStr);
        bundle.putString("function", "" + 20);
        bundle.putString("deviceid", EZApplication.uid);
        handler.request(this, "http://api.server.example"
                        + ":6060/mobile/verify.json", bundle,
                new com.bravilin.ui.handler.BaseHandler.
                        IRequestCallBack() {

                    @Override
                    public void doingCallBack() {
                        getHandler()
                                .sendMessage(
                                        getHandler().obtainMessage(RESPONSE_VERIFY,
                                                handler));
                    }
                });
    }

    /**
     * Inflates a new password form each time and keeps it in dialog, so the RESPONSE_PASSWD branch
     * can close it after success.
     */
    private void showPasswdDialog() {
        View vView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.reset_password, null);
        final EditText old_scr = (EditText) vView.findViewById(R.id.old_scr);
        final EditText new_scr = (EditText) vView.findViewById(R.id.new_scr);
        final EditText again_new = (EditText) vView.findViewById(R.id.again_new);
        final Button ok = (Button) vView.findViewById(R.id.ok);
        final Button cancle = (Button) vView.findViewById(R.id.cancel);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new_scr.getText().toString().equals("")
                        || old_scr.getText().toString().equals("")
                        || again_new.getText().toString()
                        .equals("")) {
                    DialogUtils.showShortToast(SocialActivity.this,
                            "输入的密码不能为空");
                } else {
                    // Compares the new password with its repeat. The old one is checked by the
                    // server, not here.
                    if (!new_scr.getText().toString()
                            .equals(again_new.getText().toString())) {
                        DialogUtils.showShortToast(SocialActivity.this,
                                "两次输入的密码不一致");
                    } else {
                        // The dialog stays open while the request runs. Only a successful
                        // RESPONSE_PASSWD dismisses it.
                        changePassword(old_scr.getText().toString(), again_new.getText().toString());
                    }
                }
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the dialog field, which showPasswdDialog set when it built this view.
                dialog.dismiss();
            }
        });
        dialog = DialogUtils.showViewDialog(this, vView);
    }

    /**
     * Sends the current and new passwords as strings. The posted handler carries any error text to
     * the RESPONSE_PASSWD branch.
     */
    private void changePassword(String oldPasswd, String newPasswd) {
        final com.bravilin.ui.handler.BaseHandler handler = new com.bravilin.ui.handler.BaseHandler();
        Bundle bundle = new Bundle();
        bundle.putString("current_password", oldPasswd);
        bundle.putString("new_password", newPasswd);
        handler.request(this, "http://api.server.example:6060/password/reset.json", bundle,
                new com.bravilin.ui.handler.BaseHandler.IRequestCallBack() {
                    @Override
                    public void doingCallBack() {
                        getHandler().sendMessage(getHandler().obtainMessage(RESPONSE_PASSWD, handler));
                    }
                });
    }
}
