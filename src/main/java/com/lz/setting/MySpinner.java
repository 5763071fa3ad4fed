/*
 * A RelativeLayout that shows a disabled text field with a drop-down arrow and lets the user pick
 * a nearby WiFi network. Tapping the arrow rescans WiFi and builds a list of unique SSIDs with a
 * blank first entry. It then opens a dialog that lists them. Picking a row writes the SSID into
 * the field and sorts the network's security into WPA2, WPA, WEP or NONE. It also updates an
 * optional linked password field and reports the choice to the SelectedListener. items and wcList
 * are shared by the scan, the adapter and the row-click handler, and must stay index-aligned.
 */
package com.lz.setting;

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
	EditText editText;
	EditText password;
	ImageView imageView;
	/**
	 * Names shown in the list; after getWiFiList, items[i] is the SSID of wcList[i].
	 */
	List<String> items = new ArrayList<String>();
	/**
	 * Entry 0 is a null placeholder that pairs with the blank first item.
	 */
	List<ScanResult> wcList = new ArrayList<ScanResult>();
	Context context;
	SelectedListener selectedListener;
	/**
	 * Set by setSpinner so each instance adds its child views only once.
	 */
	boolean load = false;
	WifiManager wifiManager;

	/**
	 * selectedListener may be null; the dialog checks it before calling.
	 */
	public MySpinner(Context context, AttributeSet attrs,
			SelectedListener selectedListener) {
		super(context, attrs);
		this.context = context;
		this.selectedListener = selectedListener;
		if (!load)
			setSpinner();
	}

	public MySpinner(Context context, SelectedListener selectedListener) {
		super(context);
		this.context = context;
		this.selectedListener = selectedListener;
		if (!load)
			setSpinner();
	}

	/**
	 * The text field is disabled, so it can only be filled from the dialog or through setText.
	 */
	private void setSpinner() {
		load = true;
		// 编辑框
		RelativeLayout.LayoutParams layoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// 居中
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		editText = new EditText(context);
		editText.setLayoutParams(layoutParams);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		editText.setEnabled(false);
		editText.setTextColor(0xff474747);
		// 下拉标志按钮
		RelativeLayout.LayoutParams imageParam = new LayoutParams(
				(int) AppUtil.dip2px(context, 40), LayoutParams.WRAP_CONTENT);
		imageParam.addRule(ALIGN_PARENT_RIGHT);
		// -1 is RelativeLayout.TRUE, so this is the same as the one-argument addRule.
		imageParam.addRule(CENTER_VERTICAL, -1);
		imageView = new ImageView(context);
		imageView.setLayoutParams(imageParam);
		imageView.setImageResource(R.drawable.spinner_drop);
		// Alpha 0 makes the arrow's background transparent.
		imageView.setBackgroundColor(Color.argb(0, 255, 255, 255));
		int padding = (int) AppUtil.dip2px(context, 6);
		imageView.setPadding(padding, padding, padding, padding);
		imageView.setOnClickListener(listener);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		addView(editText);
		addView(imageView);
	}

	/**
	 * startScan only requests a scan, so getScanResults returns whatever results WifiManager holds
	 * at this moment. Both lists are cleared first, so nothing from the previous open survives.
	 */
	private void getWiFiList() {
		items.clear();
		wcList.clear();
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// 开启扫描
		wifiManager.startScan();
		wcList.addAll(wifiManager.getScanResults());
		wcList.add(0, null);
		items.add(0, "");
		// Drops repeated SSIDs from both lists together. For example, results A, B, A give wcList
		// [null, A, B, A] and items [""]. At i=1 A is added, at i=2 B is added, and at i=3 the
		// second A is removed, leaving three aligned entries in each list. An empty SSID matches
		// the blank row and is also removed.
		for (int i = 1; i < wcList.size(); i++) {
			if (!items.contains(wcList.get(i).SSID)) {
				items.add(wcList.get(i).SSID);
			} else {
				wcList.remove(i);
				// Removing shifts the next element into slot i, so i is stepped back to check that
				// element next.
				i--;
			}
		}
	}

	/**
	 * Each tap rescans before showing the dialog, so the list reflects the latest results.
	 */
	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			getWiFiList();
			HotSpotDialog dialog = new HotSpotDialog(context);
			dialog.show();
		}
	};
	/**
	 * Clears and locks the password field while the SSID text is empty, and unlocks it for plain
	 * text once there is text.
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String edit = editText.getText().toString();
			if (password != null && edit.length() == 0) {
				password.setText("");
				password.setInputType(InputType.TYPE_NULL);
				password.setEnabled(false);
			} else if (password != null) {
				password.setInputType(InputType.TYPE_CLASS_TEXT);
				password.setEnabled(true);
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
	 * Without a password field, setText, the watcher and the row handler skip every password step.
	 */
	public void setPassword(EditText password) {
		this.password = password;
	}

	/**
	 * getWiFiList clears and refills whatever list is held here, so a list passed in is
	 * overwritten on the next arrow tap.
	 */
	public void setItems(List<String> items) {
		this.items = items;
	}

	public RelativeLayout getMySpinner() {
		return this;
	}

	/**
	 * Unlocks the password field as visible-password input before the SSID is shown.
	 */
	public void setText(String str) {
		if (password != null) {
			password.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			password.setEnabled(true);
		}
		editText.setText(str);
	}

	public String getText() {
		return editText.getText().toString();
	}

	public SpinnerAdapter getSpinnerAdapter() {
		return new SpinnerAdapter();
	}

	/**
	 * Full-screen list of the current items; it is built on each arrow tap.
	 */
	class HotSpotDialog extends Dialog {

		public HotSpotDialog(Context context) {
			super(context, R.style.ContentOverlay);
		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			RelativeLayout relativeLayout = new RelativeLayout(getContext());
			ListView listView = new ListView(context);
			RelativeLayout.LayoutParams layoutParams = new LayoutParams(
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

			relativeLayout.addView(listView);
			setContentView(relativeLayout);

			// The adapter reads items at display time, so it shows the list that getWiFiList just
			// built.
			SpinnerAdapter adapter = new SpinnerAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					dismiss();
					editText.setText(items.get(position));
					String str = "";
					// Row 0 has a null ScanResult, so it skips the security lookup, leaves str as
					// "" and clears and locks the password field.
					if (position > 0) {
						str = wcList.get(position).capabilities.toLowerCase();
						// "wpa2" contains "wpa", so WPA2 must be tested first. For example,
						// "[WPA2-PSK-CCMP][ESS]" gives WPA2, not WPA.
						if (str.contains("wpa2")) {
							str = "WPA2";
						} else if (str.contains("wpa")) {
							str = "WPA";
						} else if (str.contains("wep")) {
							str = "WEP";
						} else
							str = "NONE";
						if (items.get(position).equals(
								editText.getText().toString())
								&& password != null) {
							password.setEnabled(true);
							password.setText("");
							password.setInputType(InputType.TYPE_CLASS_TEXT);
						}
					} else {
						if (password != null) {
							password.setText("");
							password.setEnabled(false);
						}
					}
					// The listener gets "" for the blank row, otherwise one of the four security
					// labels.
					if (selectedListener != null)
						selectedListener.onSelected(MySpinner.this, str);
				}
			});
		}
	}

	/**
	 * Every call reads the shared items list live. getView builds a new row each time and ignores
	 * convertView.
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
			LinearLayout linearLayout = new LinearLayout(context);
			TextView textView = new TextView(context);
			RelativeLayout.LayoutParams layoutParams = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(layoutParams);
			textView.setText(items.get(position));
			// The size is set on the paint in pixels, converted from 14 dp.
			textView.getPaint().setTextSize((int) AppUtil.dip2px(context, 14));
			int padding = (int) AppUtil.dip2px(context, 10);
			textView.setPadding(padding, padding, padding, padding);
			textView.setTextColor(Color.WHITE);
			linearLayout.addView(textView);
			return linearLayout;
		}
	}

	/**
	 * Callback for a picked row, with the spinner and the security label.
	 */
	interface SelectedListener {
		public void onSelected(MySpinner view, String str);
	}
}
