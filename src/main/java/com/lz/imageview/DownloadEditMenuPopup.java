/*
 * Popup with start, pause and delete entries; each click calls the matching EditMenuClick method
 * and then dismisses the popup.
 */
package com.lz.imageview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bravilin.R;

public class DownloadEditMenuPopup extends BetterPopupWindow {
    private View mView;
    private TextView mStart;
    private TextView mPause;
    private TextView mDelete;
    private EditMenuClick menuClick;
    /**
     * Implemented by the caller to act on the chosen entry.
     */
    public interface EditMenuClick {
        void clickStart();
        void clickPause();
        void clickDelete();
    }

    public DownloadEditMenuPopup(Context context, View anchor, EditMenuClick click) {
        super(anchor);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent, and the three entries are then found in it by
        // id.
        mView = layoutInflater.inflate(R.layout.pop_download_edit, null);
        setContentView(mView);
        menuClick = click;
        mStart = (TextView) mView.findViewById(R.id.pop_edit_startdown);
        mPause = (TextView) mView.findViewById(R.id.pop_edit_pause);
        mDelete = (TextView) mView.findViewById(R.id.pop_edit_delete);
        // All three views share clickListener, which is already set here because field
        // initializers run before this part of the constructor body.
        mStart.setOnClickListener(clickListener);
        mPause.setOnClickListener(clickListener);
        mDelete.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatch is by view id; a click on any other id does nothing and leaves the popup
            // open.
            switch (v.getId()){
                case R.id.pop_edit_startdown:
                    menuClick.clickStart();
                    dismiss();
                    break;
                case R.id.pop_edit_pause:
                    menuClick.clickPause();
                    dismiss();
                    break;
                case R.id.pop_edit_delete:
                    menuClick.clickDelete();
                    dismiss();
                    break;
            }
        }
    };
}
