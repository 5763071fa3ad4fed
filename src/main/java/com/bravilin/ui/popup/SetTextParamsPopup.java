/*
 * Implements a popup that edits one text paragraph's text, font, color and entry animation, then
 * writes the results back into the ParagraphData it was given. Three tabs swap a single GridView
 * between font, color and animation adapters; item clicks set selectFont, selectColor or
 * selectAniType, and both those clicks and text edits raise a shared version counter. A
 * TextWatcher keeps a model of the text in which "\r\n" marks automatic wraps at the row maximum
 * and "\n" marks the user's own breaks, rewrapping and moving the cursor after each edit. On OK,
 * if version has passed lastPreVersion, the text and settings go to MagazineFontPngHandler for a
 * rendered image, and mHandler updates the paragraph and closes the popup; otherwise the stored
 * image url and size are reused. A global layout listener on the host view shifts the popup up by
 * the height the soft keyboard takes and back when it closes.
 */
package com.bravilin.ui.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravilin.R;
import com.bravilin.data.magazine.ParagraphData;
import com.bravilin.ui.handler.BaseHandler.IRequestCallBack;
import com.bravilin.ui.handler.MagazineFontPngHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.MainUtils;
import com.bravilin.util.PageConstants;
import com.bravilin.util.PageConstants.PageAnimation;
import com.bravilin.util.PageConstants.PageColor;
import com.bravilin.util.PageConstants.PageFont;
import com.bravilin.util.PageUtil;
import com.bravilin.util.StringUtils;
import com.bravilin.view.RoundColorImageView;

/**
 * 文字参数编辑弹窗（字体、颜色、动画）
 */
public class SetTextParamsPopup extends PopupWindow {

	/**
	 * Values for selectIndex, picking which tab is highlighted and which adapter the grid shows.
	 */
	private static final int INDEX_FONT = 1;
	private static final int INDEX_COLOR = 2;
	private static final int INDEX_ANIMATION = 3;

	/**
	 * REQUEST_PREVIEW and REFRESH_IMAGE are message codes for mHandler, while STATUS_OK is passed
	 * as the request status, so its sharing the value 2 with REFRESH_IMAGE never mixes them up.
	 */
	private static final int REQUEST_PREVIEW = 1;
	private static final int REFRESH_IMAGE = 2;
	private static final int STATUS_OK = 2;

	private Context mContext;
	/**
	 * The popup itself, kept so the anonymous listeners can call update on it.
	 */
	private PopupWindow instance;
	private Dialog mDialog;
	private View mView;
	private View popLayout;

	private HorizontalScrollView horizontal_scrollview;
	private TextView m_btn_ok; // 确定按钮
	private TextView m_btn_font; // 字体按钮
	private TextView m_btn_color; // 颜色按钮
	private TextView m_btn_animation; // 动画按钮
	private View m_view1; // 按钮底部显示线条
	private View m_view2;
	private View m_view3;
	private EditText m_text_edit;
	private GridView m_gridView;
	private int selectIndex = INDEX_FONT; // 选择参数分类
	/**
	 * Pixel size of the paragraph image, derived from the page size and kept in step with the last
	 * rendered preview.
	 */
	private int currentWidth; // 当前图片宽度
	private int currentHeight; // 当前图片高度
	/**
	 * Set only by the two OK paths that write into paragraph; any other dismissal leaves it false.
	 */
	private boolean isRefresh = false;

	private String currentUrl; // 当前图片地址
	private String selectFont; // 当前字体类型
	private String selectColor; // 当前颜色RGB
	private int selectAniType; // 当前动画效果

	/**
	 * Raised by every text change and grid selection; lastPreVersion holds its value at the last
	 * successful render, so OK asks for a new render only when version is larger.
	 */
	private int version = 0;
	private int lastPreVersion = 0;
	/**
	 * Host view height seen on the previous layout pass; 0 until the first pass, which the
	 * keyboard check skips.
	 */
	private int lastY = 0;
	private boolean onlayout = false;
	private int layoutCount = 0;
	private boolean isInputShow = false;
	private OnGlobalLayoutListener layoutListener;

	private ParagraphData paragraph;
	private FontEditAdapter fontAdapter;
	private ColorEditAdapter colorAdapter;
	private AnimationEditAdapter animationAdapter;

	private Resources res;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	public void dismiss() {
		// The keyboard is hidden and the layout listener removed before the window goes, so the
		// listener no longer moves a dismissed popup.
		toggleSoftInputMethod(); // 软键盘收回
		mView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
		super.dismiss();
	}

	private void toggleSoftInputMethod() {
		try {
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			// A missing EditText or window token ends in a NullPointerException, which is
			// swallowed because then no keyboard is showing.
			imm.hideSoftInputFromWindow(m_text_edit.getWindowToken(), 0);
		} catch (NullPointerException e) {
		} // 查找不到edittext，即没有软键盘
	}

	public SetTextParamsPopup(Context context, ParagraphData paragraph, View mView) {
		// After the PopupWindow is built, the host activity's window starts with the keyboard
		// hidden and resizes for it, which is what lets the layout listener see the host view
		// shrink.
		super(context);
		((Activity) context).getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		instance = this;
		mContext = context;
		this.mView = mView;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		this.paragraph = paragraph;
		// The paragraph stores its size as page fractions; for example, w "0.5" on a page 640 wide
		// gives 320. A non-numeric w or h throws here.
		currentWidth = (int) (PageConstants.PAGE_WH[0] * Double.parseDouble(paragraph.w));
		currentHeight = (int) (PageConstants.PAGE_WH[1] * Double.parseDouble(paragraph.h));
		selectFont = paragraph.font;
		selectColor = paragraph.color;
		selectAniType = paragraph.style;
		currentUrl = paragraph.url1;

		res = mContext.getResources();
		// Views must be found before setSelection, which colors the tabs and fills the grid.
		inflateView();
		setSelection();

		// 初始化文本内容
		m_text_edit.setText(StringUtils.removeReturnString(paragraph.txt));
		// Setting the text above runs the watcher once, seeding lastSpecText and raising version;
		// resetting both counters keeps the unchanged text from counting as an edit.
		lastPreVersion = 0;
		version = 0;
	}

	/**
	 * 初始化界面基本信息
	 */
	private void inflateView() {
		popLayout = LayoutInflater.from(mContext).inflate(R.layout.popup_page_textedit, null);
		setContentView(popLayout);
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(false);
		// Focusable lets the EditText inside the popup take keyboard input.
		setFocusable(true);
		findViewById(popLayout);
	}

	/**
	 * 初始化界面控件
	 * 
	 * @param layout
	 */
	private void findViewById(View layout) {
		horizontal_scrollview = (HorizontalScrollView) layout.findViewById(R.id.horizontal_scrollview);
		m_btn_font = (TextView) layout.findViewById(R.id.btn_edit_font);
		m_btn_color = (TextView) layout.findViewById(R.id.btn_edit_color);
		m_btn_animation = (TextView) layout.findViewById(R.id.btn_edit_animation);
		m_btn_ok = (TextView) layout.findViewById(R.id.btn_edit_ok);
		m_view1 = (View) layout.findViewById(R.id.view1);
		m_view2 = (View) layout.findViewById(R.id.view2);
		m_view3 = (View) layout.findViewById(R.id.view3);
		m_text_edit = (EditText) layout.findViewById(R.id.et_magazine_textedit);
		m_gridView = (GridView) layout.findViewById(R.id.gridview);

		// Tabs use touch rather than click so each press first moves focus off the EditText.
		m_btn_ok.setOnClickListener(clickListener);
		m_btn_font.setOnTouchListener(touchListener);
		m_btn_color.setOnTouchListener(touchListener);
		m_btn_animation.setOnTouchListener(touchListener);

		m_text_edit.setOnFocusChangeListener(new OnFocusChangeListener() {
			int x = 0;
			int y;

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					toggleSoftInputMethod(); // 软键盘收回
					horizontal_scrollview.setVisibility(View.VISIBLE);
					// Losing focus puts the popup back at offset 0; the -1 width and height leave
					// its size unchanged.
					instance.update(x, 0, -1, -1);
					isInputShow = false;
				}
			}
		});

		mView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener = new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int h = mView.getMeasuredHeight();
				// A drop of more than 100 pixels counts as the keyboard opening; for example, a
				// height going from 1800 to 1000 gives diffY 800, and the popup is moved up by
				// 800.
				int diffY = lastY - h;
				// 输入类软键盘
				if (diffY > 100 && lastY != 0) {
					horizontal_scrollview.setVisibility(View.GONE);
					instance.update(0, diffY, -1, -1);
					isInputShow = true;
				} else if (isInputShow) {
					// Any later pass that is not another such drop, while the keyboard was marked
					// shown, restores the tabs and the popup position.
					horizontal_scrollview.setVisibility(View.VISIBLE);
					instance.update(0, 0, -1, -1);
					isInputShow = false;
				}
				// Recorded on every pass, so the next comparison is against this height.
				lastY = h;
			}
		});

		// 按每行最多字数对输入文字自动分行
		try {
			// lastSpecText is the text model with "\r\n" for automatic wraps and "\n" for typed
			// breaks; location and changedCount carry the edit's end position and length from
			// onTextChanged to afterTextChanged.
			m_text_edit.addTextChangedListener(new TextWatcher() {
				int changedCount;
				int location;
				String lastSpecText = null;
				boolean isChanged = false;
				boolean isFirst = true;

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Runs for the watcher's own setText too, so one user edit raises version
					// twice; only its growing past lastPreVersion matters.
					version++;
					// The toggle makes user edits and the reformatting setText that follows each
					// of them alternate: a user edit turns it true and updates the model, the
					// nested setText turns it false and only places the cursor.
					isChanged = !isChanged;
					this.changedCount = count;
					if (isChanged) {
						// The constructor's setText must not start the toggle cycle, so the flag
						// is forced back to false.
						if (isFirst) {
							isChanged = false;
						}
						if (lastSpecText == null) {
							// The model lastSpecText starts as the shown text, so its line breaks
							// stay hard breaks.
							lastSpecText = s.toString();
						} else {
							// An insert is merged at start and the cursor goes after it. A pure
							// delete is removed and the cursor stays at start. A replace that adds
							// text first removes the replaced characters, then inserts.
							if (count > 0) {
								if (before > 0)
									lastSpecText = getRemoveModifyEditText(lastSpecText, start, before);
								String addStr = s.toString().substring(start, start + count);
								lastSpecText = getAddModifyEditText(lastSpecText, addStr, start);
								// Cursor position right after the inserted text, in the shown
								// text.
								location = start + count;
							} else if (before > 0) {
								lastSpecText = getRemoveModifyEditText(lastSpecText, start, before);
								location = start;
							}
						}

					}
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (!isFirst) {
						if (isChanged) {
							// The row limit is rowmax when positive, otherwise max; it must be
							// positive because it divides line lengths.
							lastSpecText = getFormatEditText(lastSpecText, paragraph.rowmax > 0 ? paragraph.rowmax : paragraph.max, location,
									changedCount);
							// Removing "\r" shows each wrap as a single "\n", so shown positions
							// match the model once its "\r\n" pairs are counted as one character.
							m_text_edit.setText(lastSpecText.replaceAll("\r", ""));
						} else {
							// cursorDiffCount shifts the cursor by the wraps added or removed
							// before it; a position beyond the text puts the cursor at the end.
							int cursorIndex = location + cursorDiffCount;
							if (cursorIndex >= 0 && cursorIndex < s.length()) {
								Selection.setSelection(s, cursorIndex);
							} else {
								Selection.setSelection(s, s.length());
							}
						}
					} else {
						// The first change is the constructor's initial text, which needs no
						// reformatting.
						isFirst = false;
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点击OK进行图片文字查验
	 */
	private void setPreViewRequest(int status) {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before the progress dialog so it does not stay over the dialog.
		imm.hideSoftInputFromWindow(m_text_edit.getWindowToken(), 0);

		showProgress(mContext);

		// The shown text, with wraps as plain "\n", is formatted by StringUtils before being sent
		// for rendering.
		String preEditTxt = StringUtils.formatPageEditText(m_text_edit.getText().toString());
		Bundle bundle = new Bundle();
		bundle.putString("txt", preEditTxt);
		bundle.putString("font", selectFont);
		bundle.putInt("type", paragraph.type);
		bundle.putInt("size", paragraph.size);
		bundle.putString("color", selectColor);
		bundle.putInt("degree", paragraph.degree);
		bundle.putInt("align", paragraph.align);
		// Same row limit rule as the watcher uses, so the rendered image wraps like the editor.
		bundle.putInt("rowmax", paragraph.rowmax > 0 ? paragraph.rowmax : paragraph.max);
		bundle.putInt("reqver", 4200);
		final MagazineFontPngHandler handler = new MagazineFontPngHandler();
		// The callback only posts a message carrying the handler, so the result is handled by
		// mHandler on the thread that built this popup.
		handler.request(mContext, bundle, new IRequestCallBack() {
			@Override
			public void doingCallBack() {
				mHandler.sendMessage(mHandler.obtainMessage(REQUEST_PREVIEW, handler));
			}
		}, status);
	}

	/**
	 * 点击OK进行图片文字查验，请求后对最终图片地址、宽和高进行赋值
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			// Every message closes the progress dialog first.
			dismissDialog();
			switch (msg.what) {
			case REQUEST_PREVIEW:
				MagazineFontPngHandler fontHandler = (MagazineFontPngHandler) msg.obj;
				// An empty error message means the render worked; otherwise the toast shows the
				// error and the popup stays open for another try.
				if (StringUtils.isEmpty(fontHandler.getErrorMsg())) {
					// Marks the current state as rendered, so a second OK without changes takes
					// the quick path.
					lastPreVersion = version;
					currentWidth = fontHandler.getWidth();
					currentHeight = fontHandler.getHeight();

					paragraph.txt = m_text_edit.getText().toString();
					paragraph.font = selectFont;
					paragraph.color = selectColor;
					paragraph.style = selectAniType;
					paragraph.url1 = fontHandler.getUrl();
					// Sizes go back into the paragraph as page fractions, the reverse of the
					// constructor's conversion.
					paragraph.w = PageUtil.getFormatPropNumber(currentWidth, PageConstants.PAGE_WH[0]);
					paragraph.h = PageUtil.getFormatPropNumber(currentHeight, PageConstants.PAGE_WH[1]);
					isRefresh = true;
					dismiss();
				} else {
					DialogUtils.showLongToast((Activity) mContext, fontHandler.getErrorMsg());
				}
				break;
			// Replaces the stored image url and size: obj is the url, arg1 the width, arg2 the
			// height.
			case REFRESH_IMAGE:
				currentUrl = (String) msg.obj;
				currentWidth = msg.arg1;
				currentHeight = msg.arg2;
				break;
			}
		}
	};

	public void showProgress(Context context) {
		mDialog = new AlertDialog.Builder(context).create();
		mDialog.show();
		// The content view is set after show so the loading layout replaces the default alert
		// layout installed when the dialog is first shown.
		mDialog.setContentView(R.layout.dialog_loading_process);
	}

	public void dismissDialog() {
		// Also covers messages arriving when no dialog was ever shown.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * Written by getFormatEditText and read by the watcher when it places the cursor after a
	 * reformat.
	 */
	private int cursorDiffCount = 0;
	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.btn_edit_font:
				// Moving focus to a focusable tab takes it from the EditText, whose focus listener
				// then hides the keyboard.
				m_btn_font.requestFocus();
				// The grid is rebuilt only when the tab actually changes; repeated touch events on
				// the same tab do nothing more.
				if (selectIndex != INDEX_FONT) {
					selectIndex = INDEX_FONT;
					setSelection();
				}
				break;
			case R.id.btn_edit_color:
				m_btn_color.requestFocus();
				if (selectIndex != INDEX_COLOR) {
					selectIndex = INDEX_COLOR;
					setSelection();
				}
				break;
			case R.id.btn_edit_animation:
				m_btn_animation.requestFocus();
				if (selectIndex != INDEX_ANIMATION) {
					selectIndex = INDEX_ANIMATION;
					setSelection();
				}
				break;
			}
			// Returning false leaves the touch event unconsumed, so normal touch handling still
			// runs.
			return false;
		}
	};

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_edit_ok:
				// Text edits and grid picks all raise version, so any change since the last render
				// needs a new image from the server.
				if (version > lastPreVersion) {
					setPreViewRequest(STATUS_OK);
				} else {
					// Nothing changed since the last render, so the current url and size are
					// written back without a request.
					paragraph.txt = m_text_edit.getText().toString();
					paragraph.font = selectFont;
					paragraph.color = selectColor;
					paragraph.style = selectAniType;
					paragraph.url1 = currentUrl;
					paragraph.w = PageUtil.getFormatPropNumber(currentWidth, PageConstants.PAGE_WH[0]);
					paragraph.h = PageUtil.getFormatPropNumber(currentHeight, PageConstants.PAGE_WH[1]);
					isRefresh = true;
					dismiss();
				}
				break;
			}
		}
	};

	private void setSelection() {
		// Every tab is reset first, then only the selected one is highlighted.
		clearSelection();
		setSelectionView();
		int size;
		switch (selectIndex) {
		case INDEX_FONT: // 字体
			setFontAdapter();
			setFontGridViewParams();
			break;
		case INDEX_COLOR: // 颜色
			setColorAdapter();
			// The color and animation grids size themselves from the number of items in their
			// arrays.
			size = PageConstants.pageColorArray.length;
			setColorGridViewParams(size);
			break;
		case INDEX_ANIMATION: // 显示效果
			setAnimationAdapter();
			size = PageConstants.pageAnimationArray.length;
			setAniGridViewParams(size);
			break;
		}
	}

	private void setFontAdapter() {
		// Only used when the adapter is first made; later calls reuse the adapter and keep its own
		// selected position across tab switches.
		int position = getSelectPositionByFont();
		if (fontAdapter == null) {
			fontAdapter = new FontEditAdapter(position);
		}
		m_gridView.setAdapter(fontAdapter);
	}

	private void setColorAdapter() {
		if (colorAdapter == null) {
			colorAdapter = new ColorEditAdapter();
		}
		m_gridView.setAdapter(colorAdapter);
	}

	private void setAnimationAdapter() {
		if (animationAdapter == null) {
			animationAdapter = new AnimationEditAdapter();
		}
		m_gridView.setAdapter(animationAdapter);
	}

	// 设置字体格式
	private void setFontGridViewParams() {
		float per = MainUtils.getDevicePer();
		// Three columns, each a third of the screen width, stretched to fill it.
		int columnWidth = MainUtils.wWidth / 3;
		m_gridView.setLayoutParams(new LinearLayout.LayoutParams(MainUtils.wWidth, LayoutParams.WRAP_CONTENT));
		m_gridView.setColumnWidth(columnWidth);
		m_gridView.setVerticalSpacing((int) (15 * per));
		m_gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		m_gridView.setNumColumns(3);
	}

	// 设置颜色格式
	private void setColorGridViewParams(int length) {
		float per = MainUtils.getDevicePer();
		int columnWidth = (int) ((40) * per);
		// Two rows: each item takes 60 scaled units, 40 of column plus 20 of spacing, over half
		// the items; for example, 12 colors give 6 columns and a width of 360 scaled units.
		int gridViewWidth = (int) (length * 60 * per / 2f);

		m_gridView.setLayoutParams(new LinearLayout.LayoutParams(gridViewWidth, LayoutParams.WRAP_CONTENT));
		m_gridView.setColumnWidth(columnWidth);
		m_gridView.setHorizontalSpacing((int) ((20) * per));
		m_gridView.setVerticalSpacing((int) ((5) * per));
		m_gridView.setStretchMode(GridView.NO_STRETCH);
		m_gridView.setNumColumns(length / 2);
	}

	// 设置动画格式
	private void setAniGridViewParams(int length) {
		float per = MainUtils.getDevicePer();
		int columnWidth = (int) ((60) * per);
		// Same two-row layout as colors, with 75 units per item, 60 of column plus 15 of spacing.
		int gridViewWidth = (int) (length * 75 * per / 2f);

		m_gridView.setLayoutParams(new LinearLayout.LayoutParams(gridViewWidth, LayoutParams.WRAP_CONTENT));
		m_gridView.setColumnWidth(columnWidth);
		m_gridView.setHorizontalSpacing((int) ((15) * per));
		m_gridView.setVerticalSpacing((int) ((15) * per));
		m_gridView.setStretchMode(GridView.NO_STRETCH);
		m_gridView.setNumColumns(length / 2);
	}

	private void clearSelection() {
		// Unselected look for all three tabs: muted text and a white underline.
		m_btn_font.setTextColor(res.getColor(R.color.square_tab_unselected));
		m_btn_color.setTextColor(res.getColor(R.color.square_tab_unselected));
		m_btn_animation.setTextColor(res.getColor(R.color.square_tab_unselected));

		m_view1.setBackgroundColor(res.getColor(R.color.white));
		m_view2.setBackgroundColor(res.getColor(R.color.white));
		m_view3.setBackgroundColor(res.getColor(R.color.white));
	}

	private void setSelectionView() {
		switch (selectIndex) {
		case INDEX_FONT: // 字体
			m_btn_font.setTextColor(res.getColor(R.color.square_tab_selected));
			m_view1.setBackgroundColor(res.getColor(R.color.square_tab_selected));
			break;
		case INDEX_COLOR: // 颜色
			m_btn_color.setTextColor(res.getColor(R.color.square_tab_selected));
			m_view2.setBackgroundColor(res.getColor(R.color.square_tab_selected));
			break;
		case INDEX_ANIMATION: // 显示效果
			m_btn_animation.setTextColor(res.getColor(R.color.square_tab_selected));
			m_view3.setBackgroundColor(res.getColor(R.color.square_tab_selected));
			break;
		}
	}

	private int getSelectPositionByFont() {
		// Matches the font value without regard to case and returns its array position, or -1 when
		// the font is empty, null or not listed, which leaves no font highlighted.
		if (selectFont != null && selectFont.length() > 0) {
			for (int i = 0; i < PageConstants.pageFontArray.length; i++) {
				PageFont pageFont = PageConstants.pageFontArray[i];
				String value = pageFont.getValue();
				if (selectFont.equalsIgnoreCase(value)) {
					return i;
				}
			}
		}
		return -1;
	}

	class FontEditAdapter extends BaseAdapter {
		/**
		 * Array position of the highlighted font, or -1 for none.
		 */
		private int selectPosition;

		public FontEditAdapter(int selectPosition) {
			this.selectPosition = selectPosition;
		}

		@Override
		public int getCount() {
			return PageConstants.pageFontArray.length;
		}

		@Override
		public PageFont getItem(int position) {
			return PageConstants.pageFontArray[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(mContext);
			} else {
				imageView = (ImageView) convertView;
			}
			final int picId = getItem(position).getPicId();
			final int picClickId = getItem(position).getPicClickId();

			// The highlighted item uses its pressed image, all others the normal one.
			if (selectPosition == position) {
				// 设置该位置选中
				imageView.setImageResource(picClickId);
			} else {
				imageView.setImageResource(picId);
			}

			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectPosition != position) {
						if (selectPosition >= 0) {
							// getChildAt takes a child index, so it finds the old item only while
							// the grid's first visible child is position 0.
							ImageView iv = (ImageView) parent.getChildAt(selectPosition);
							iv.setImageResource(getItem(selectPosition).getPicId());
						}
						((ImageView) v).setImageResource(picClickId);
						selectPosition = position;
						selectFont = getItem(position).getValue();
						// Raising version makes the next OK render a new image with this font.
						version++;
					}
				}
			});
			return imageView;
		}
	}

	// 字体颜色点击事件
	class ColorEditAdapter extends BaseAdapter {
		private int selectPosition;

		public ColorEditAdapter() {
			// Starts with no color highlighted.
			selectPosition = -1;
		}

		@Override
		public int getCount() {
			return PageConstants.pageColorArray.length;
		}

		@Override
		public PageColor getItem(int position) {
			return PageConstants.pageColorArray[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			RoundColorImageView roundColor;
			if (convertView == null) {
				float per = MainUtils.getDevicePer();
				int width = (int) (30 * per);
				roundColor = new RoundColorImageView(mContext, ((PageColor) getItem(position)).getColorId(), width);
			} else {
				roundColor = (RoundColorImageView) convertView;
			}
			if (selectPosition == position) {
				// 设置该位置选中
				roundColor.setItemSelected(true);
			} else {
				roundColor.setItemSelected(false);
			}
			roundColor.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (selectPosition != position) {
						if (selectPosition >= 0) {
							RoundColorImageView round = (RoundColorImageView) parent.getChildAt(selectPosition);
							round.setItemSelected(false);
						}

						RoundColorImageView roundColor = (RoundColorImageView) v;
						// Selects the tapped color only if its view is not already marked
						// selected.
						if (!roundColor.getItemSelected()) {
							selectPosition = position;
							roundColor.setItemSelected(true);
							selectColor = getItem(position).getValue();
							version++;
						}
					}
				}
			});
			return roundColor;
		}
	}

	class AnimationEditAdapter extends BaseAdapter {
		private int selectPosition;

		public AnimationEditAdapter() {
			// Starts with no animation highlighted; the selected one shows in red, the rest in
			// white.
			selectPosition = -1;
		}

		@Override
		public int getCount() {
			return PageConstants.pageAnimationArray.length;
		}

		@Override
		public PageAnimation getItem(int position) {
			return PageConstants.pageAnimationArray[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			TextView textView;
			if (convertView == null) {
				textView = new TextView(mContext);
				textView.setGravity(Gravity.CENTER);
				textView.setSingleLine();
			} else {
				textView = (TextView) convertView;
			}
			String name = getItem(position).getName();
			if (selectPosition == position) {
				// 设置该位置选中
				textView.setTextColor(Color.RED);
			} else {
				textView.setTextColor(Color.WHITE);
			}
			textView.setText(name);
			textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (selectPosition != position) {
						if (selectPosition >= 0) {
							((TextView) parent.getChildAt(selectPosition)).setTextColor(Color.WHITE);
						}
						selectPosition = position;
						((TextView) v).setTextColor(Color.RED);
						// Raising version after the pick makes the next OK ask for a new render.
						selectAniType = getItem(position).getValue();
						version++;
					}
				}
			});
			return textView;
		}
	}

	/**
	 * Lets the owner learn after dismissal whether OK wrote the edits into paragraph.
	 */
	public boolean isRefresh() {
		return isRefresh;
	}

	/**
	 * 对输入的文本进行格式处理，根据每行最多文字数进行分行处理
	 * 
	 * @param text
	 * @param max 每行最多文字数
	 * @param location 光标位置
	 * @param count 本次新增文字数
	 * @return
	 */
	public String getFormatEditText(String text, int max, int location, int count) {
		boolean isEndEnter = false;
		int endEnterNumber = 0;
		if (text.endsWith("\n")) {
			isEndEnter = true;
		}
		// Counts the trailing line breaks, since split below drops trailing empty lines and they
		// must be added back.
		for (int i = text.length() - 1; i >= 0; i--) {
			if (text.charAt(i) == '\n') {
				endEnterNumber++;
				continue;
			}
			break;
		}

		// Line breaks, wraps included, up to the cursor before rewrapping, compared below with the
		// count after it.
		int locationEnterNumber = getEnterNumber(text, location);

		StringBuffer sb = new StringBuffer();
		// Old wraps are removed so each typed line is wrapped again from its start.
		text = text.replaceAll("\r\n", "");
		String[] ffStr = text.split("\n");
		for (int j = 0; j < ffStr.length; j++) {
			// Rows per line are rounded up; for example, length 11 with max 5 gives 3 rows of 5, 5
			// and 1, and an empty line still gives 1 empty row.
			int row = (ffStr[j].length() - 1) / max + 1;
			String[] arrStr = new String[row];
			for (int i = 0; i < row; i++) {
				if (ffStr[j].length() >= (i + 1) * max) {
					arrStr[i] = ffStr[j].substring(i * max, (i + 1) * max);
				} else {
					arrStr[i] = ffStr[j].substring(i * max, ffStr[j].length());
				}
				if (i != 0) {
					// Rows within one typed line are joined by "\r\n", the mark for an automatic
					// wrap.
					sb.append("\r\n");
				}
				sb.append(arrStr[i]);
			}
			if (j != ffStr.length - 1) {
				sb.append("\n");
			}
		}

		if (isEndEnter) {
			for (int i = 0; i < endEnterNumber; i++) {
				sb.append("\n");
			}
		}

		int afterEnterNumber = getEnterNumber(sb.toString(), location + count);
		// For example, typing "f" after "abcde" with max 5 counts 0 breaks before and 1 after, so
		// the cursor moves one place further.
		cursorDiffCount = afterEnterNumber - locationEnterNumber;

		return sb.toString();
	}

	private int getEnterNumber(String text, int location) {
		int count = 0;
		// Counts '\n' characters from the start through location inclusive, clipped to the text
		// length; for "ab\ncd", location 2 gives 1 and location 1 gives 0.
		for (int i = 0; i <= location && i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				count++;
			}
		}
		return count;
	}

	public String getAddModifyEditText(String modifyText, String addStr, int start) {
		// Each "\r\n" becomes one "\f" so positions match the shown text, where a wrap is one
		// "\n"; for example, "abcde\r\nf" with "X" at 6 gives "abcde\r\nXf".
		modifyText = modifyText.replaceAll("\r\n", "\f");
		StringBuilder sb = new StringBuilder(modifyText);
		sb.insert(start, addStr);
		return sb.toString().replaceAll("\f", "\r\n");
	}

	public String getRemoveModifyEditText(String text, int start, int num) {
		text = text.replaceAll("\r\n", "\f");
		// Uses the same one-character mapping of wraps, so deleting a shown wrap removes the whole
		// "\r\n" pair.
		String result = text.substring(0, start) + text.substring(start + num);
		return result.replaceAll("\f", "\r\n");
	}

}
