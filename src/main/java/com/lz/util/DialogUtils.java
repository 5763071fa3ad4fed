package com.lz.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravilin.R;
import com.bravilin.util.LogUtils;
import com.bravilin.util.StringUtils;

/**
 * 弹出Dialog 的工具类
 * 
 */
public class DialogUtils {


    /**
     * 显示Toast，延迟时间长
     * 
     * @param activity
     * @param text
     *            需要显示的内容
     */
    public static void showLongToast(final Activity activity, final String text) {
        // Posts to the UI thread, so this may be called from a worker thread, as getUploadToken
        // does.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * 显示Toast，延迟时间短
     * 
     * @param activity
     * @param text
     *            需要显示的内容
     */
    public static void showShortToast(final Activity activity, final String text) {
        // Like showLongToast, this is usable from any thread.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 显示带确定、取消按钮的对话框
     * 
     * @param context
     * @param strTitle
     * @param strMsg
     * @param strOk
     * @param strCancel
     * @param okListener
     * @param cancelListener
     */
    public static void showDialogAlert(Context context, String strTitle, String strMsg, String strOk, String strCancel,
            final View.OnClickListener okListener, final View.OnClickListener cancelListener) {
        // Two-button dialog. Back cancels it, but touching outside does not.
        final Dialog dialog = new Dialog(context, R.style.dialog_prompt);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.dialog_view, null);

        TextView title = (TextView) contentView.findViewById(R.id.dialog_prompt_title);
        TextView msg = (TextView) contentView.findViewById(R.id.dialog_content);
        Button ok = (Button) contentView.findViewById(R.id.dialog_id_ok);
        Button cancel = (Button) contentView.findViewById(R.id.dialog_id_cancel);

        // A blank title hides the title view rather than showing empty space.
        if (StringUtils.isBlank(strTitle)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(strTitle);
        }

        msg.setText(strMsg);
        // The button is made visible only when it has text. Its click handler is attached either
        // way.
        if (!StringUtils.isBlank(strOk)) {
            ok.setVisibility(View.VISIBLE);
            ok.setText(strOk);
        }
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the caller's listener runs, so the listener sees
                // it already closed.
                if (null != dialog) {
                    dialog.dismiss();
                }
                if (null != okListener) {
                    okListener.onClick(v);
                }
            }
        });

        if (!StringUtils.isBlank(strCancel)) {
            cancel.setVisibility(View.VISIBLE);
            cancel.setText(strCancel);
        }
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != dialog) {
                    dialog.dismiss();
                }
                if (null != cancelListener) {
                    cancelListener.onClick(v);
                }
            }
        });

        dialog.addContentView(contentView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        dialog.show();
    }

    /**
     * Show having progressbar progressdialog and put the text message in it
     * 
     * @param context
     * @param cancelable
     * @param title
     * @param msg
     * @param onDismissListener
     * @return
     */
    public static ProgressDialog showWaitProgressDialg(Context context, boolean cancelable, String title, String msg,
            DialogInterface.OnDismissListener onDismissListener) {

        // Touch-outside cancelling follows cancelable. Back is left at the ProgressDialog default.
        ProgressDialog progressDialog = new ProgressDialog(context, R.style.progress_dialog);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(cancelable);

        // Blank title or message leaves that part unset instead of showing an empty string.
        if (!StringUtils.isBlank(title)) {
            progressDialog.setTitle(title);
        }
        if (!StringUtils.isBlank(msg)) {
            progressDialog.setMessage(msg);
        }
        if (onDismissListener != null) {
            progressDialog.setOnDismissListener(onDismissListener);
        }
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Show a dialog with the given view as its content
     * 
     * @param context
     * @param view
     * @return
     */
    public static Dialog showViewDialog(Context context, View view) {

        final Dialog dialog = new Dialog(context, R.style.dialog_prompt);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.addContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        dialog.show();
        return dialog;
    }
    

    /**
     * 提示对话框 ---- 每一个text 之下对应一个点击事件
     * 
     * @param context
     * @param iconDrawable
     *            某icon所对应的drawableid
     * @param canncelOnTouchOutside
     *            点击Back键之外的地方能否拜托
     * @param strTitle
     *            标题
     * @param strMsg
     *            Msg
     * @param strOk
     *            ok 按钮对应的内容
     * @param strCancel
     *            cancel 按钮对应的内容
     * @param strIgnore
     *            ignore 按钮对应的内容
     * @param okListener
     *            ok 按钮点击事件监听
     * @param cancelListener
     *            Cancel 按钮点击事件监听
     * @param ignoreListenler
     *            Ignore 按钮点击事件监听
     * @param dismissListener
     *            dialog dismiss 回调
     */
    public static void showDialogPrompt(Context context, int iconDrawable, boolean canncelOnTouchOutside,
            String strTitle, String strMsg, String strOk, String strCancel, String strIgnore,
            final View.OnClickListener okListener, final View.OnClickListener cancelListener,
            final View.OnClickListener ignoreListenler, DialogInterface.OnDismissListener dismissListener) {
        // Main prompt that the other showDialogPrompt overloads call. Back always cancels it, and
        // touching outside depends on canncelOnTouchOutside.
        final Dialog dialog = new Dialog(context, R.style.dialog_prompt);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(canncelOnTouchOutside);
        // The dismiss listener fires for button clicks as well as Back, since every button
        // dismisses the dialog first.
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.prompt_dialog, null);

        ImageView icon = (ImageView) contentView.findViewById(R.id.dialog_prompt_icon);
        TextView title = (TextView) contentView.findViewById(R.id.dialog_prompt_title);
        TextView msg = (TextView) contentView.findViewById(R.id.dialog_content);
        Button ok = (Button) contentView.findViewById(R.id.dialog_id_ok);
        Button cancel = (Button) contentView.findViewById(R.id.dialog_id_cancel);
        Button ignore = (Button) contentView.findViewById(R.id.dialog_id_ignore);
        LinearLayout cancel_ = (LinearLayout) contentView.findViewById(R.id.dialog_id_cancel_);
        LinearLayout ignore_ = (LinearLayout) contentView.findViewById(R.id.dialog_id_ignore_);

        if (iconDrawable > 0) {
            icon.setImageResource(iconDrawable);
            icon.setVisibility(View.GONE);
        }

        if (StringUtils.isBlank(strTitle)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(strTitle);
        }

        msg.setText(strMsg);
        // OK gets its text with no blank check. A null strOk is passed straight to setText.
        ok.setText(strOk);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != dialog) {
                    dialog.dismiss();
                }
                if (null != okListener) {
                    okListener.onClick(v);
                }
            }
        });

        // Cancel and Ignore are shown by making their wrapping layouts visible, and only when
        // their text is not blank. Overloads that pass null for them therefore leave them as the
        // layout sets them.
        if (!StringUtils.isBlank(strCancel)) {
            cancel_.setVisibility(View.VISIBLE);
            cancel.setText(strCancel);
        }
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != dialog) {
                    dialog.dismiss();
                }
                if (null != cancelListener) {
                    cancelListener.onClick(v);
                }
            }
        });

        if (!StringUtils.isBlank(strIgnore)) {
            ignore_.setVisibility(View.VISIBLE);
            ignore.setText(strIgnore);
        }
        ignore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != dialog) {
                    dialog.dismiss();
                }
                if (null != ignoreListenler) {
                    ignoreListenler.onClick(v);
                }
            }
        });

        dialog.addContentView(contentView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT));

        // show() throws BadTokenException when the context's window is no longer valid. The error
        // is logged and the call returns without a dialog.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            LogUtils.e(e);
        }
    }

    /**
     * 每一个text 对应一个点击事件，见{@link #showDialogPrompt(Context, int, boolean, String, String, String, String, String, OnClickListener,OnClickListener, OnClickListener, OnDismissListener)}
     * 
     * @param context
     * @param iconDrawable
     * @param strTitle
     * @param strMsg
     * @param strOk
     * @param strCancel
     * @param strIgnore
     * @param okListener
     * @param cancelListener
     * @param ignoreListener
     * @param dismissListener
     */
    public static void showDialogPrompt(Context context, int iconDrawable, String strTitle, String strMsg,
            String strOk, String strCancel, String strIgnore, final View.OnClickListener okListener,
            final View.OnClickListener cancelListener, final View.OnClickListener ignoreListener,
            DialogInterface.OnDismissListener dismissListener) {
        // Same as the full version, with touch-outside cancelling turned on.
        showDialogPrompt(context, iconDrawable, true, strTitle, strMsg, strOk, strCancel, strIgnore, okListener,
                cancelListener, ignoreListener, dismissListener);
    }

    /**
     * 每一个text 对应一个点击事件，见{@link #showDialogPrompt(Context, int, boolean, String, String, String, String, String, OnClickListener,OnClickListener, OnClickListener, OnDismissListener)}
     * 
     * @param context
     * @param iconDrawable
     * @param strTitle
     * @param strMsg
     * @param strOk
     * @param strCancel
     * @param strIgnore
     * @param okListener
     * @param cancelListener
     * @param ignoreListener
     */
    public static void showDialogPrompt(Context context, int iconDrawable, String strTitle, String strMsg,
            String strOk, String strCancel, String strIgnore, final View.OnClickListener okListener,
            final View.OnClickListener cancelListener, final View.OnClickListener ignoreListener) {
        showDialogPrompt(context, iconDrawable, true, strTitle, strMsg, strOk, strCancel, strIgnore, okListener,
                cancelListener, ignoreListener, null);
    }

    /**
     * 每一个text 对应一个点击事件，见{@link #showDialogPrompt(Context, int, boolean, String, String, String, String, String, OnClickListener,OnClickListener, OnClickListener, OnDismissListener)}
     * 
     * @param context
     * @param iconDrawable
     * @param strTitle
     * @param strMsg
     * @param strOk
     * @param strCancel
     * @param okListener
     * @param cancelListener
     */
    public static void showDialogPrompt(Context context, int iconDrawable, String strTitle, String strMsg,
            String strOk, String strCancel, final View.OnClickListener okListener,
            final View.OnClickListener cancelListener) {
        // No Ignore button and no dismiss listener.
        showDialogPrompt(context, iconDrawable, true, strTitle, strMsg, strOk, strCancel, null, okListener,
                cancelListener, null, null);
    }

    /**
     * 每一个text 对应一个点击事件，见{@link #showDialogPrompt(Context, int, boolean, String, String, String, String, String, OnClickListener,OnClickListener, OnClickListener, OnDismissListener)}
     * 
     * @param context
     * @param iconDrawable
     * @param strTitle
     * @param strMsg
     * @param strOk
     * @param okListener
     */
    public static void showDialogPrompt(Context context, int iconDrawable, String strTitle, String strMsg,
            String strOk, final View.OnClickListener okListener) {
        // OK-only prompt, cancellable by touching outside.
        showDialogPrompt(context, iconDrawable, true, strTitle, strMsg, strOk, null, null, okListener, null, null, null);
    }

    /**
     * 每一个text 对应一个点击事件，见{@link #showDialogPrompt(Context, int, boolean, String, String, String, String, String, OnClickListener,OnClickListener, OnClickListener, OnDismissListener)}
     * 
     * @param context
     * @param iconDrawable
     *            某icon所对应的drawableid
     * @param cancel
     *            点击Back键之外的地方能否拜托
     * @param strTitle
     *            标题
     * @param strMsg
     * @param strOk
     * @param okListener
     *            ok 按钮点击事件监听
     * @param dismissListener
     *            dialog dismiss 回调
     */
    public static void showDialogPrompt(Context context, int iconDrawable, boolean cancel, String strTitle,
            String strMsg, String strOk, final View.OnClickListener okListener,
            DialogInterface.OnDismissListener dismissListener) {
        showDialogPrompt(context, iconDrawable, cancel, strTitle, strMsg, strOk, null, null, okListener, null, null,
                dismissListener);
    }

    /**
     * 每一个text 对应一个点击事件，见{@link #showDialogPrompt(Context, int, boolean, String, String, String, String, String, OnClickListener,OnClickListener, OnClickListener, OnDismissListener)}
     * 
     * @param context
     * @param iconDrawable
     *            某icon所对应的drawableid
     * @param cancel
     *            点击Back键之外的地方能否拜托
     * @param strTitle
     *            标题
     * @param strMsg
     * @param strOk
     * @param strCancel
     * @param okListener
     *            ok 按钮点击事件监听
     * @param cancelListener
     *            Cancel 按钮点击事件监听
     * @param dismissListener
     *            dismiss 监听
     */
    public static void showDialogPrompt(Context context, int iconDrawable, boolean cancel, String strTitle,
            String strMsg, String strOk, String strCancel, final View.OnClickListener okListener,
            final View.OnClickListener cancelListener, DialogInterface.OnDismissListener dismissListener) {
        showDialogPrompt(context, iconDrawable, cancel, strTitle, strMsg, strOk, strCancel, null, okListener,
                cancelListener, null, dismissListener);
    }

    /**
     * 每一个text 对应一个点击事件，见{@link #showDialogPrompt(Context, int, boolean, String, String, String, String, String, OnClickListener,OnClickListener, OnClickListener, OnDismissListener)}
     * 
     * @param context
     * @param msg
     * @param clickListener
     * @param dismissListener
     */
    public static void showDialogPrompt(Context context, String msg, final View.OnClickListener clickListener,
            DialogInterface.OnDismissListener dismissListener) {
        // Titled from R.string.prompt with an R.string.ok button. Touching outside does not close
        // it.
        showDialogPrompt(
                context,
                0,
                false,
                context.getResources().getString(R.string.prompt),
                msg,
                context.getResources().getString(R.string.ok),
                clickListener,
                dismissListener);
    }
    
    /**
    *
    * @param context
    * @param iconDrawable
    *            某icon所对应的drawableid
    * @param canncelOnTouchOutside
    *            点击Back键之外的地方能否拜托
    * @param strTitle
    *            标题
    * @param strMsg
    *            Msg
    * @param strOk
    *            ok 按钮对应的内容
    * @param strCancel
    *            cancel 按钮对应的内容
    * @param okListener
    *            ok 按钮点击事件监听
    * @param cancelListener
    *            Cancel 按钮点击事件监听
    * @param dismissListener
    *            dialog dismiss 回调
    * @param keyListener
    *            按键事件监听
    */
   public static void showDialogPrompt(Context context, int iconDrawable, boolean canncelOnTouchOutside,
           String strTitle, SpannableStringBuilder strMsg, String strOk, String strCancel,
           final View.OnClickListener okListener, final View.OnClickListener cancelListener,
           DialogInterface.OnDismissListener dismissListener, final DialogInterface.OnKeyListener keyListener) {
       final Dialog dialog = new Dialog(context, R.style.dialog_prompt);
       dialog.setCancelable(true);
       dialog.setCanceledOnTouchOutside(canncelOnTouchOutside);
       if (dismissListener != null) {
           dialog.setOnDismissListener(dismissListener);
       }
       // The key listener sees keys before the dialog's own Back handling.
       if (keyListener != null){
    	   dialog.setOnKeyListener(keyListener);
       }

       LayoutInflater inflater = LayoutInflater.from(context);
       View contentView = inflater.inflate(R.layout.prompt_dialog, null);

       ImageView icon = (ImageView) contentView.findViewById(R.id.dialog_prompt_icon);
       TextView title = (TextView) contentView.findViewById(R.id.dialog_prompt_title);
       TextView msg = (TextView) contentView.findViewById(R.id.dialog_content);
       Button ok = (Button) contentView.findViewById(R.id.dialog_id_ok);
       LinearLayout cancel_ = (LinearLayout) contentView.findViewById(R.id.dialog_id_cancel_);
       Button cancel = (Button) contentView.findViewById(R.id.dialog_id_cancel);

       if (iconDrawable > 0) {
           icon.setImageResource(iconDrawable);
           icon.setVisibility(View.GONE);
       }

       if (StringUtils.isBlank(strTitle)) {
           title.setVisibility(View.GONE);
       } else {
           title.setText(strTitle);
       }

       msg.setText(strMsg);
       ok.setText(strOk);
       ok.setOnClickListener(new View.OnClickListener() {

           @Override
           public void onClick(View v) {
               if (null != dialog) {
                   dialog.dismiss();
               }
               if (null != okListener) {
                   okListener.onClick(v);
               }
           }
       });

       if (!StringUtils.isBlank(strCancel)) {
           cancel_.setVisibility(View.VISIBLE);
           cancel.setText(strCancel);
       }
       cancel.setOnClickListener(new View.OnClickListener() {

           @Override
           public void onClick(View v) {
               if (null != dialog) {
                   dialog.dismiss();
               }
               if (null != cancelListener) {
                   cancelListener.onClick(v);
               }
           }
       });
       dialog.addContentView(contentView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
               WindowManager.LayoutParams.WRAP_CONTENT));
       try {
           dialog.show();
       } catch (WindowManager.BadTokenException e) {
           LogUtils.e(e);
       }
   }

}
