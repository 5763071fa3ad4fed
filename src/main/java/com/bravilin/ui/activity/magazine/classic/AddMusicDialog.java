/*
 * Lets the user type or pick background music and hands the result to a listener. The text field
 * is prefilled with the constructor value. OK passes the field text to the registered
 * MusicCallBack, if any, and then dismisses. The local button asks the hosting Activity to open a
 * system chooser for "audio/mp3" content with request code 201. The chosen file therefore comes
 * back to that Activity's onActivityResult, not to this dialog, and the Activity can show it
 * through setText.
 */
package com.bravilin.ui.activity.magazine.classic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bravilin.R;

public class AddMusicDialog extends Dialog{

    /**
     * Request code the hosting Activity must match in onActivityResult to recognise the chooser
     * result.
     */
    private static final int FILECHOOSER_RESULTCODE = 201;

    Context context;
    String bgMusic;

    Button choose,ok,cancel;
    EditText musicText;

    public AddMusicDialog(Context context,String bgmusic){
        super(context,R.style.ContentOverlay);
        this.context = context;
        this.bgMusic = bgmusic;
    }

    /**
     * musicText exists only after onCreate, so this must not be called before the dialog has been
     * shown.
     */
    public void setText(String text) {
        musicText.setText(text);
    }

    public void setCallBack(MusicCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Optional; when it is null, OK just closes the dialog without reporting the text.
     */
    MusicCallBack callBack;

    public interface MusicCallBack {
        public void callBack(String music);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_add_music);
        getWindow().setBackgroundDrawable(new BitmapDrawable());

        choose = (Button) findViewById(R.id.share_music_local);
        ok = (Button) findViewById(R.id.share_music_ok);
        cancel = (Button) findViewById(R.id.share_music_cancel);
        musicText = (EditText) findViewById(R.id.share_music_edit);
        musicText.setText(bgMusic);

        choose.setOnClickListener(listener);
        ok.setOnClickListener(listener);
        cancel.setOnClickListener(listener);
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share_music_ok:
                    if (callBack != null) {
                        // Sends whatever is in the field, including text typed by hand or an empty
                        // string.
                        callBack.callBack(musicText.getText().toString());
                    }
                    dismiss();
                    break;

                case R.id.share_music_cancel:
                    dismiss();
                    break;

                // Leaves the dialog open so the picked file can be written into the field later.
                case R.id.share_music_local:
                    // CATEGORY_OPENABLE restricts the chooser to content that can be opened as a
                    // stream.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("audio/mp3");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);

                    ((Activity) context).startActivityForResult(
                            Intent.createChooser(intent, "File Chooser"),
                            FILECHOOSER_RESULTCODE);

                    break;

            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }
}
