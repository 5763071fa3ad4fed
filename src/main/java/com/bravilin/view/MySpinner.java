/*
 * A picker for a Wi-Fi network. A disabled EditText shows the chosen SSID, and a drop icon at its
 * right opens a dialog listing networks from the latest scan results. Each icon click rebuilds two
 * lists that share indexes: items holds the names shown and wcList the matching ScanResult, with a
 * blank entry at index 0 and repeated SSIDs removed. The dialog's adapter and click handler read
 * both lists by the same position. Picking an entry writes its SSID into the field, works out a
 * security type from the scan capabilities, enables or clears an optional linked password field,
 * and reports the spinner and type to the SelectedListener.
 */
package com.bravilin.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.imageview.AppUtil;
import com.bravilin.R;

import java.util.ArrayList;
import java.util.List;

public class MySpinner extends RelativeLayout {

	Context context;
	EditText editText;
	ImageView imageView;

	List<String> items = new ArrayList<String>();
	List<ScanResult> wcList = new ArrayList<ScanResult>();
	WifiManager wifiManager;

	/**
	 * Set once setSpinner has created the child views. As a per-instance field that starts false,
	 * it is still false when either constructor checks it.
	 */
	boolean load = false;

	EditText password;

	SelectedListener selectedListener;

	/**
	 * Keeps the linked password field in step with the shown text. An empty SSID clears the field
	 * and disables it with no input type; any other text makes it an enabled plain-text field. It
	 * reads the EditText itself, not the change arguments.
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			final String text = editText.getText().toString();
			if (password != null && text.length() == 0) {
				password.setText("");
				password.setInputType(InputType.TYPE_NULL);
				password.setEnabled(false);
			} else {
				if (password != null) {
					password.setInputType(InputType.TYPE_CLASS_TEXT);
					password.setEnabled(true);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Attached to the drop icon. Each click rebuilds both lists before a new dialog is created, so
	 * the dialog's adapter sees the lists just built.
	 */
	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			getWiFiList();
			HotSpotDialog dialog = new HotSpotDialog(context);
			dialog.show();
		}
	};

	public MySpinner(Context context, AttributeSet attrs,
			SelectedListener listener) {
		super(context, attrs);
		this.context = context;
		this.selectedListener = listener;
		if (!load) {
			setSpinner();
		}
	}

	public MySpinner(Context context, SelectedListener listener) {
		super(context);
		this.context = context;
		this.selectedListener = listener;
		if (!load) {
			setSpinner();
		}
	}

	private void setSpinner() {
		load = true;
		LayoutParams layoutParams1 = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);

		editText = new EditText(context);
		editText.setLayoutParams(layoutParams1);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		// The field is disabled, so its text changes only through setText or a choice made in the
		// dialog.
		editText.setEnabled(false);
		editText.setTextColor(0xff474747);

		LayoutParams layoutParams2 = new LayoutParams(
				(int) AppUtil.dip2px(context, 40),
				LayoutParams.WRAP_CONTENT);
		layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// -1 is the value of RelativeLayout.TRUE, so this adds the same vertical-centering rule as
		// the text field uses, in its two-argument form.
		layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL, -1);

		imageView = new ImageView(context);
		imageView.setLayoutParams(layoutParams2);
		imageView.setImageResource(R.drawable.spinner_drop);
		imageView.setBackgroundColor(Color.argb(0, 255, 255, 255));
		int padding = (int) AppUtil.dip2px(context, 6);
		imageView.setPadding(padding, padding, padding, padding);
		imageView.setOnClickListener(listener);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		addView(editText);
		addView(imageView);
	}

	private void getWiFiList() {
		items.clear();
		wcList.clear();
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// startScan only asks for a new scan. getScanResults returns the results available right
		// now, which can come from an earlier scan.
		wifiManager.startScan();
		wcList.addAll(wifiManager.getScanResults());
		// first entry is an empty choice; duplicate SSIDs are dropped
		wcList.add(0, null);
		items.add(0, "");
		// Example with scanned SSIDs A, B, A: wcList becomes null, A, B, A and items holds "". At
		// i=1 A is added, and at i=2 B is added. At i=3 A is already present, so that result is
		// removed and i steps back. The list has shrunk to 3, so the loop ends with items "", A, B
		// aligned to null, A, B.
		for (int i = 1; i < wcList.size(); i++) {
			if (!items.contains(wcList.get(i).SSID)) {
				items.add(wcList.get(i).SSID);
				continue;
			} else {
				wcList.remove(i);
				i--;
			}
		}
	}

	public void setPassword(EditText password) {
		this.password = password;
	}

	/**
	 * The list is stored, not copied, so the next icon click clears and refills the caller's list.
	 */
	public void setItems(List<String> items) {
		this.items = items;
	}

	public RelativeLayout getMySpinner() {
		return this;
	}

	/**
	 * Unlike the watcher and the dialog, this switches the password field to a visible-password
	 * input type, even when the text is empty.
	 */
	public void setText(String text) {
		if (password != null) {
			password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			password.setEnabled(true);
		}
		editText.setText(text);
	}

	public String getText() {
		return editText.getText().toString();
	}

	public SpinnerAdapter getSpinnerAdapter() {
		return new SpinnerAdapter();
	}

	public class HotSpotDialog extends Dialog {

		public HotSpotDialog(Context context) {
			super(context, R.style.ContentOverlay);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			RelativeLayout layout = new RelativeLayout(getContext());

			ListView listView = new ListView(context);
			// The 3dp side margins and 20dp top and bottom margins take effect because the list's
			// parent is a RelativeLayout.
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			layoutParams.leftMargin = (int) AppUtil.dip2px(context, 3);
			layoutParams.rightMargin = (int) AppUtil.dip2px(context, 3);
			layoutParams.topMargin = (int) AppUtil.dip2px(context, 20);
			layoutParams.bottomMargin = (int) AppUtil.dip2px(context, 20);
			listView.setPadding(5, 5, 5, 5);
			listView.setLayoutParams(layoutParams);
			listView.setBackgroundResource(R.drawable.popuwindow_shape1);
			listView.setDividerHeight(1);
			listView.setDivider(context.getResources().getDrawable(
					R.drawable.file_line));
			listView.setCacheColorHint(context.getResources().getColor(
					R.color.popuwindowback));
			layout.addView(listView);
			setContentView(layout);

			SpinnerAdapter adapter = new SpinnerAdapter();
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position indexes items and wcList together, as getWiFiList keeps them
					// aligned.
					dismiss();
					editText.setText(items.get(position));
					String type = "";
					// Position 0 is the blank choice, whose ScanResult slot is null. That slot is
					// skipped, and type stays "".
					if (position > 0) {
						String str = wcList.get(position).capabilities
								.toLowerCase();
						// wpa2 must be tested before wpa because any string containing wpa2 also
						// contains wpa. A lowercased "[WPA2-PSK-CCMP][ESS]" therefore yields WPA2,
						// and a string with none of the three yields NONE.
						if (str.contains("wpa2")) {
							type = "WPA2";
						} else if (str.contains("wpa")) {
							type = "WPA";
						} else if (str.contains("wep")) {
							type = "WEP";
						} else {
							type = "NONE";
						}
						if (items.get(position).equals(editText.getText().toString())) {
							if(password != null){
								password.setEnabled(true);
								password.setText("");
								password.setInputType(InputType.TYPE_CLASS_TEXT);
							}
						}
					} else {
						// Choosing the blank entry empties the password field and disables it.
						if (password != null) {
							password.setText("");
							password.setEnabled(false);
						} 
					}
					// The listener receives "" for the blank choice, otherwise WPA2, WPA, WEP or
					// NONE.
					if (selectedListener != null)
						selectedListener.onSelected(MySpinner.this, type);
				}
			});
		}

	}

	public interface SelectedListener {
		void onSelected(MySpinner spinner, String type);
	}

	/**
	 * Reads items live on every call, so its count and rows follow whatever the lists hold at that
	 * moment.
	 */
	public class SpinnerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call builds a new row: a LinearLayout holding one white, padded TextView whose
			// paint text size is set directly.
			LinearLayout layout = new LinearLayout(context);
			TextView name = new TextView(context);
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			name.setLayoutParams(params);
			name.setText(items.get(position));
			name.getPaint().setTextSize((int) AppUtil.dip2px(context, 14));
			int padding = (int) AppUtil.dip2px(context, 10);
			name.setPadding(padding, padding, padding, padding);
			name.setTextColor(Color.WHITE);
			layout.addView(name);

			return layout;
		}

	}

}
