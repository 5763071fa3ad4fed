/*
 * Shows an editable tag name, prefilled with the name given to the constructor, and records how
 * the dialog was closed. OK saves the edited text to the "defingTag" shared preferences under
 * "defineTagName", keeps it as the current name and sets the defined flag. Cancel or any key press
 * clears the flag. A caller reads getDefingTagName and getDefineState after dismissal to learn the
 * outcome.
 */
package com.bravilin.ui.activity.magazine.classic;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bravilin.R;

public class AddDifineTagDialog extends Dialog {

    private Context context;

    private Button ok;
    private Button cancel;
    private EditText tagEdit;
    private String currentName;
    /**
     * False until OK is pressed, and reset to false by cancel or any key press, so after dismissal
     * it is true only when the last action was OK.
     */
    private boolean isDefined;

    public AddDifineTagDialog(Context context, String tagCurrentName) {
        super(context, R.style.ContentOverlay);
        this.context = context;
        currentName = tagCurrentName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_define);
        getWindow().setBackgroundDrawable(new BitmapDrawable());

        ok = (Button) findViewById(R.id.tag_define_ok);
        cancel = (Button) findViewById(R.id.tag_define_cancel);
        tagEdit = (EditText) findViewById(R.id.tag_define_edit);
        tagEdit.setText(currentName);
        ok.setOnClickListener(listener);
        cancel.setOnClickListener(listener);
    }

    /**
     * The name is always stored, but it reaches the text field only after onCreate has created the
     * field (tagEdit non-null); onCreate then shows the stored value.
     */
    public void setCUrrentName(String tagCurrentName) {
        currentName = tagCurrentName;
        if (currentName != "" && tagEdit != null) {
            tagEdit.setText(currentName);
        }
    }

    /**
     * Holds the constructor or setter value until OK replaces it with the edited text.
     */
    public String getDefingTagName() {
        return currentName;
    }

    public boolean getDefineState() {
        return isDefined;
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tag_define_ok:
                    // The field is read into currentName before saving, so the getter and the
                    // stored preference agree.
                    currentName = tagEdit.getText().toString();

                    SharedPreferences.Editor editor = context.getSharedPreferences("defingTag", 0).edit();
                    editor.putString("defineTagName", currentName);
                    // commit() writes synchronously, so the value is on disk before the dialog
                    // closes.
                    editor.commit();

                    isDefined = true;
                    dismiss();
                    break;
                case R.id.tag_define_cancel:
                    isDefined = false;
                    dismiss();
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs for every key, not just back, before the default handling (where back closes the
        // dialog).
        isDefined = false;
        return super.onKeyDown(keyCode, event);
    }
}
