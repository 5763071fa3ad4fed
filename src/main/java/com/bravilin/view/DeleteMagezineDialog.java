/*
 * Two-button delete confirmation that reports the outcome to a DeleteHandler and then dismisses
 * itself. The constructor keeps the item id, its position and the delete button that triggered it,
 * and hands these back in the callback. With hasTitle set, the title text is replaced.
 */
package com.bravilin.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bravilin.R;

public class DeleteMagezineDialog extends Dialog {

	private boolean hasTitle;
	private Button m_cancle;
	private Button m_delete;
	private String mid;
	private DeleteHandler handler;
	private ImageButton m_deleteButton;
	private int m_deletePos;
	private TextView m_texttitle;

	public DeleteMagezineDialog(Context paramContext, boolean hasTitle,	// hasTitle为true时显示删除专辑的标题
			String mid, int deletePos, ImageButton deleteButton,	DeleteHandler paramIMagezineHandler) {
		super(paramContext);
		this.hasTitle = hasTitle;
		this.handler = paramIMagezineHandler;
		this.mid = mid;
		this.m_deleteButton = deleteButton;
		this.m_deletePos = deletePos;
	}

	@Override
	protected void onCreate(Bundle sta) {
		super.onCreate(sta);
		setContentView(R.layout.delete_magazine);
		// Replaces the window's default background with an empty bitmap drawable.
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		if (hasTitle) {
			m_texttitle = (TextView) this.findViewById(R.id.texttitle);
			m_texttitle.setText("\u786e\u5b9a\u5220\u9664\u4e13\u8f91\uff08\u4e0d\u5305\u542b\u5fae\u6742\u5fd7\uff09");
		}
		m_cancle = (Button) this.findViewById(R.id.cancle);
		m_cancle.setOnClickListener(this.clickListener);
		m_delete = (Button)this.findViewById(R.id.delete);
		m_delete.setOnClickListener(this.clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View paramView) {
			switch (paramView.getId()) {
			case R.id.cancle:
				handler.dialogCancel(m_deletePos, m_deleteButton);
				break;
			case R.id.delete:
				handler.itemDelete(mid, m_deletePos, m_deleteButton);
				break;
			default:
				break;
			}
			// Runs after either callback, so the handler is notified before the dialog closes.
			dismiss();
		}
	};

	/**
	 * Implemented by the screen that opened the dialog; cancel receives the position and button
	 * but no id.
	 */
	public interface DeleteHandler {
		public void itemDelete(String mid, int deletePos,	ImageButton deleteButton);
		public void dialogCancel(int deletePos,	ImageButton deleteButton);
	}

}
