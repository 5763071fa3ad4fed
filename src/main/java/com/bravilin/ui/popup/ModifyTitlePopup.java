/*
 * Dialog-style popup for entering a magazine title, headed as either create or modify depending on
 * the type passed to the constructor. The last confirmed title is kept in magazine_title. OK
 * copies the edited text into it and reports it to the listener as a Bundle under "title", while
 * Cancel resets the edit box to that stored value.
 */
package com.bravilin.ui.popup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravilin.R;

public class ModifyTitlePopup extends PopupWindow {
	public static final int TYPE_CREATE = 1;
	public static final int TYPE_MODIFY = 2;
	private int type;

	private TextView m_title, m_ok, m_cancel;
	private EditText m_edit_title;

	private Context mContext;

	/**
	 * Last confirmed title. It is still empty when the views are bound, so the edit box starts
	 * blank until setMagazineTitle is called.
	 */
	private String magazine_title = "";

	MagazineMenuPopup.MyCompleteListener completeListener;

	public ModifyTitlePopup(Context context, int type) {
		super(context);
		this.mContext = context;
		this.type = type;
		inflateView();
	}

	private void inflateView() {

		View layout = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_magazine_title, null);
		setContentView(layout);
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(false);
		setFocusable(true);
		findViewById(layout);
	}

	private void findViewById(View layout) {
		m_title = (TextView) layout.findViewById(R.id.title);
		m_ok = (TextView) layout.findViewById(R.id.ok);
		m_cancel = (TextView) layout.findViewById(R.id.cancel);
		m_edit_title = (EditText) layout.findViewById(R.id.et_magazine_title);
		m_edit_title.setText(magazine_title);
		m_edit_title.setSelection(magazine_title.length());

		Resources res = mContext.getResources();
		// Any type other than TYPE_CREATE, not only TYPE_MODIFY, gets the modify heading.
		if (type == TYPE_CREATE) {
			m_title.setText(res.getString(R.string.magazine_title_create));
		} else {
			m_title.setText(res.getString(R.string.magazine_title_modify));
		}
		m_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				magazine_title = m_edit_title.getText().toString();
				complete();
			}
		});
		m_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Discards unsaved edits, so reopening shows the last confirmed title with the
				// cursor at its end.
				m_edit_title.setText(magazine_title);
				m_edit_title.setSelection(magazine_title.length());
				dismiss();
			}
		});
	}

	/**
	 * A null title is ignored, and both the stored and the displayed title stay as they were.
	 */
	public void setMagazineTitle(String title) {
		if (title != null) {
			this.magazine_title = title;
			m_edit_title.setText(title);
			m_edit_title.setSelection(title.length());
		}
	}

	public String getMagazineTitle() {
		return magazine_title;
	}

	/**
	 * Dismisses even when no listener is set; the title is then available only through
	 * getMagazineTitle.
	 */
	private void complete() {
		if (completeListener != null) {
			Bundle bundle = new Bundle();
			bundle.putString("title", magazine_title);
			completeListener.onComplete(bundle);
		}
		dismiss();
	}

	public void setCompleteListener(MagazineMenuPopup.MyCompleteListener completeListener) {
		this.completeListener = completeListener;
	}
}
