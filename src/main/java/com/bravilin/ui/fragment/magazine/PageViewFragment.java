/*
 * Draws one magazine page by hand into a PageSingleLayout and keeps a thumbnail of it up to date.
 * Control comes in through the editor's messages and the view's layout listener and reaches
 * fitPage, which measures the free space and calls showPage. showPage rebuilds every child view
 * from the page's shapes, pictures and paragraphs, placing each one through getParams with the
 * shared scale. Every image goes through loadImage, which counts the loads still open for the
 * current drawing (renderVersion, pendingImages); when that count reaches zero a MSG_THUMBNAIL
 * message leads to saveThumbnail. fitPage must have set lastWidth and lastHeight before showPage
 * draws anything.
 */
package com.bravilin.ui.fragment.magazine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.bravilin.BaseFragment;
import com.bravilin.R;
import com.bravilin.data.magazine.ParagraphData;
import com.bravilin.data.magazine.PictureData;
import com.bravilin.data.magazine.ShapeData;
import com.bravilin.data.vo.Page;
import com.bravilin.ui.activity.magazine.dynamic.MagazineEditActivity;
import com.bravilin.ui.popup.SetTextParamsPopup;
import com.bravilin.util.ImageUtils;
import com.bravilin.util.MainUtils;
import com.bravilin.util.PageConstants;
import com.bravilin.util.PageUtil;
import com.bravilin.util.StringUtils;
import com.bravilin.view.PageRoundImageView;
import com.bravilin.view.PageSingleLayout;

import java.util.List;

/**
 * 页面样式显示与编辑
 * <p>
 * Shows the current page of the dynamic magazine in MagazineEditActivity and edits it in place.
 * The page is a 640x1008 canvas (PageConstants.PAGE_WH) fitted into the fragment; the positions
 * and sizes of its pictures, paragraphs and shapes are fractions of that canvas. A tap on a
 * picture picks a new one through the editor (selectPicture), a tap on the frame of a
 * multi-picture page opens its picture list (EVENT_MULTPICTURE), a tap on a paragraph opens
 * SetTextParamsPopup. Each time the page has been drawn and its images have loaded, a thumbnail
 * of it is saved into the page (Page.setThubnail), which the sort strip shows and the editor
 * waits for.
 * <p>
 * Messages from the editor: 1 page content changed, 2 background colour changed, 3 the sort strip
 * was shown or hidden (after isObserver was set), 5 a picture was replaced (the editor's progress
 * dialog is closed here).
 */
public class PageViewFragment extends BaseFragment {
	/** 页面内容更新 */
	private static final int MSG_REFRESH = 1;
	/** 背景色更新 */
	private static final int MSG_BGCOLOR = 2;
	/** 排序栏显示或隐藏，重新布局 */
	private static final int MSG_RELAYOUT = 3;
	/** 页面图片加载完成，生成缩略图 */
	private static final int MSG_THUMBNAIL = 4;
	/** 图片替换后刷新 */
	private static final int MSG_PICTURE = 5;

	/** 缩略图的宽高：页面的四分之一 */
	private static final int THUMB_WIDTH = PageConstants.PAGE_WH[0] / 4;
	/**
	 * With a 640x1008 page the thumbnail is 160x252; integer division drops any remainder.
	 */
	private static final int THUMB_HEIGHT = PageConstants.PAGE_WH[1] / 4;

	/**
	 * Set by the editor before message 3: the next change of the space the page has (the sort
	 * strip shown or hidden) refits the page. Other size changes, such as the soft keyboard of the
	 * text popup, leave the page as it is.
	 */
	public boolean isObserver = false;

	private MagazineEditActivity mActivity;
	/**
	 * Read afresh on each drawing, so a change to it shows only after MSG_REFRESH, MSG_PICTURE or
	 * a redraw from the text popup.
	 */
	private Page mPage;
	/** 排序模式：页面缩到排序栏上方 */
	private boolean sortMode = false;

	/**
	 * Full-size outer container; pageLayout sits inside it, sized to the page and centred by
	 * margins.
	 */
	private RelativeLayout mView;
	private PageSingleLayout pageLayout;
	/** 屏幕像素 / 页面像素 */
	private float scale = 1;
	/**
	 * Size of the space the page was last fitted to; 0 means no fit yet, which lets the first
	 * layout pass through and makes showPage return early.
	 */
	private int lastWidth = 0;
	private int lastHeight = 0;

	/** Raised on each drawing, so late image callbacks of an earlier drawing are ignored. */
	private int renderVersion = 0;
	/**
	 * Images of the current drawing still loading, plus one while showPage runs; the thumbnail is
	 * made when it drops to 0.
	 */
	private int pendingImages = 0;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Kept so that a second tap while the popup is open does nothing.
	 */
	private SetTextParamsPopup textPopup;

	public PageViewFragment() {
	}

	/**
	 * The page is kept as it is (not copied), so the edits made here are the magazine's.
	 */
	public static PageViewFragment getInstance(Page page) {
		PageViewFragment fragment = new PageViewFragment();
		fragment.mPage = page;
		return fragment;
	}

	/**
	 * Takes effect on the next drawing; nothing is redrawn here.
	 */
	public void setPage(Page page) {
		this.mPage = page;
	}

	/**
	 * Read by getAvailableHeight on the next fit; it does not refit by itself.
	 */
	public void setSortMode(boolean sortMode) {
		this.sortMode = sortMode;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MagazineEditActivity, otherwise this cast throws.
		mActivity = (MagazineEditActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built once and returned again when the fragment's view is recreated, so the
		// layout listener is added only once and the drawn page is kept.
		if (mView == null) {
			imageLoader = ImageLoader.getInstance();
			// An empty URI or a failed load still calls the loading listener back, so neither
			// leaves the pending count open.
			options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.showImageForEmptyUri(R.drawable.default_loadimg)
					.showImageOnFail(R.drawable.loading_failed)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();

			mView = new RelativeLayout(mActivity);
			mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			pageLayout = new PageSingleLayout(mActivity);
			// Starts at 0x0; showPage gives it the page size and the centring margins.
			mView.addView(pageLayout, new RelativeLayout.LayoutParams(0, 0));

			// The page is drawn once the view has its size.
			mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Runs on every layout pass, but refits only before the first fit or after the
					// editor set isObserver; fitPage then skips again if the size did not change.
					if (lastWidth == 0 || isObserver) {
						fitPage();
					}
				}
			});
		}
		return mView;
	}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_REFRESH:
			showPage();
			break;
		case MSG_BGCOLOR:
			setPageBackground();
			// With images still loading, the thumbnail follows when they are done.
			if (pendingImages == 0) {
				// arg1 carries the drawing's version so that a request from an older drawing is
				// dropped.
				getHandler().sendMessage(getHandler().obtainMessage(MSG_THUMBNAIL, renderVersion, 0));
			}
			break;
		case MSG_RELAYOUT:
			fitPage();
			break;
		case MSG_THUMBNAIL:
			// Only for the latest drawing; waits (up to 2 s) for its layout pass.
			if (msg.arg1 == renderVersion && mPage != null) {
				// arg2 counts retries: while a layout is pending it re-posts itself every 100 ms
				// with arg2+1, and at arg2 20 it stops waiting, saving only if the layout has a
				// width and otherwise making no thumbnail.
				if ((pageLayout.isLayoutRequested() || pageLayout.getWidth() == 0) && msg.arg2 < 20) {
					getHandler().sendMessageDelayed(
							getHandler().obtainMessage(MSG_THUMBNAIL, msg.arg1, msg.arg2 + 1), 100);
				} else if (pageLayout.getWidth() > 0) {
					saveThumbnail();
				}
			}
			break;
		case MSG_PICTURE:
			// Closes the dialog before the redraw, so it is closed even if showPage returns early.
			mActivity.dismissDialog();
			showPage();
			break;
		}
	}

	/**
	 * Fits the page to the space it has and draws it again when that space changed.
	 */
	private void fitPage() {
		if (mView == null) {
			return;
		}
		int width = mView.getWidth();
		// Uses the height left after the sort strip, not the raw view height.
		int height = getAvailableHeight();
		if (width <= 0 || height <= 0) {
			return;
		}
		// An unchanged size does nothing, so repeated layout passes do not redraw; isObserver is
		// cleared only when a new size is taken.
		if (width != lastWidth || height != lastHeight) {
			lastWidth = width;
			lastHeight = height;
			isObserver = false;
			showPage();
		}
	}

	/**
	 * In sort mode the page keeps clear of the sort strip the editor shows over its lower part.
	 */
	private int getAvailableHeight() {
		int height = mView.getHeight();
		if (sortMode) {
			View sortView = mActivity.findViewById(R.id.rl_fragment_pagesortview);
			if (sortView != null && sortView.getVisibility() == View.VISIBLE
					&& sortView.getHeight() < height) {
				height -= sortView.getHeight();
			}
		}
		return height;
	}

	/**
	 * 绘制当前页面：背景、图形、图片、文字
	 */
	private void showPage() {
		// Before the first fit there is no size to scale to, so nothing is drawn and no thumbnail
		// is requested.
		if (mPage == null || pageLayout == null || lastWidth <= 0 || lastHeight <= 0) {
			return;
		}
		// Each drawing gets a new version, so callbacks of earlier loads are ignored in
		// imageLoaded.
		renderVersion++;
		// One count for the drawing itself, released at the end, so images served at once from
		// the memory cache cannot finish the count early.
		pendingImages = 1;
		// Children are rebuilt from scratch; this also drops the click listeners of the previous
		// drawing.
		pageLayout.removeAllViews();

		// The page keeps its aspect ratio: with a 640x1008 page in 1080x1200, scale = min(1.6875,
		// 1.1905) = 1.1905, the page is 762x1200, and leftMargin = (1080-762)/2 = 159.
		scale = Math.min((float) lastWidth / PageConstants.PAGE_WH[0],
				(float) lastHeight / PageConstants.PAGE_WH[1]);
		int pageWidth = Math.round(PageConstants.PAGE_WH[0] * scale);
		int pageHeight = Math.round(PageConstants.PAGE_WH[1] * scale);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pageWidth, pageHeight);
		params.leftMargin = (lastWidth - pageWidth) / 2;
		params.topMargin = (lastHeight - pageHeight) / 2;
		pageLayout.setLayoutParams(params);

		// Children are drawn in the order they are added, so the background image lies under
		// shapes, shapes under pictures, and paragraphs lie on top.
		setPageBackground();
		if (!StringUtils.isEmpty(mPage.getBgimage())) {
			ImageView bgImage = new ImageView(mActivity);
			bgImage.setScaleType(ImageView.ScaleType.FIT_XY);
			pageLayout.addView(bgImage, new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			loadImage(mPage.getBgimage(), bgImage);
		}

		// Shapes carry no click listener; only pictures and paragraphs react to taps.
		for (ShapeData shape : mPage.getShape()) {
			addShape(shape);
		}

		// A multi-picture page shows its first picture in the shared frame.
		boolean multPicture = isMultPicturePage();
		// The break leaves the other pictures undrawn; they are reached through the list that a
		// tap on the frame opens.
		for (PictureData picture : mPage.getPicture()) {
			addPicture(picture, multPicture);
			if (multPicture) {
				break;
			}
		}

		for (ParagraphData paragraph : mPage.getParagraph()) {
			addParagraph(paragraph);
		}

		// Releases the drawing's own count; if no load is still open, the thumbnail is requested
		// at once.
		imageLoaded(renderVersion);
	}

	private void setPageBackground() {
		if (mPage != null && pageLayout != null) {
			// A missing or unreadable colour falls back to white.
			pageLayout.setBackgroundColor(getColor(mPage.getBgcolor(), Color.WHITE));
		}
	}

	/**
	 * A multi-picture page shows 3 to 9 pictures one after another in one frame: all its pictures
	 * share the first one's position and size (MultPictureActivity keeps at least three and gives
	 * an added picture the first one's frame).
	 */
	private boolean isMultPicturePage() {
		List<PictureData> pictures = mPage.getPicture();
		// With two pictures or fewer, the page is never treated as multi-picture, even when the
		// frames match.
		if (pictures.size() < 3) {
			return false;
		}
		PictureData first = pictures.get(0);
		for (PictureData picture : pictures) {
			// Positions are compared as text, so "0.5" and "0.50" count as different frames.
			if (!TextUtils.equals(picture.x1, first.x1) || !TextUtils.equals(picture.y1, first.y1)
					|| !TextUtils.equals(picture.w, first.w) || !TextUtils.equals(picture.h, first.h)) {
				return false;
			}
		}
		return true;
	}

	private void addShape(ShapeData shape) {
		RelativeLayout.LayoutParams params = getParams(shape.x1, shape.y1, shape.w, shape.h);
		// A shape is drawn either as its picture stretched to the frame or as a solid colour,
		// transparent by default.
		if (!StringUtils.isEmpty(shape.picture)) {
			ImageView imageView = new ImageView(mActivity);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			pageLayout.addView(imageView, params);
			loadImage(shape.picture, imageView);
		} else {
			View view = new View(mActivity);
			view.setBackgroundColor(getColor(shape.color, Color.TRANSPARENT));
			pageLayout.addView(view, params);
		}
	}

	private void addPicture(final PictureData picture, final boolean multPicture) {
		ImageView imageView;
		// The round and half-round types share one range of constants; only for those types is
		// PageRoundImageView used, and it gets no border.
		if (picture.type >= PageConstants.SHAPE_ROUND && picture.type <= PageConstants.SHAPE_RIGHTHALF_ROUND) {
			// 圆形、半圆形底框
			imageView = new PageRoundImageView(mActivity, picture.type);
		} else {
			imageView = new ImageView(mActivity);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (picture.bw > 0) {
				// 边框
				int border = Math.max(1, Math.round(picture.bw * scale));
				imageView.setPadding(border, border, border, border);
				imageView.setBackgroundColor(getColor(picture.bc, Color.WHITE));
			}
		}
		// Rotation is about the view's centre and does not change its frame or margins.
		imageView.setRotation(picture.degree);
		pageLayout.addView(imageView, getParams(picture.x1, picture.y1, picture.w, picture.h));

		// 图片在页面上的像素尺寸，也是选图后剪裁的尺寸
		final int width = Math.max(1, (int) Math.round(PageConstants.PAGE_WH[0] * parse(picture.w)));
		final int height = Math.max(1, (int) Math.round(PageConstants.PAGE_WH[1] * parse(picture.h)));
		String url = picture.url;
		// Only http URLs get the size suffix; other URIs are loaded as they are.
		if (!StringUtils.isEmpty(url) && url.startsWith("http")) {
			url = url + ImageUtils.getCustomImageUrl(width, height);
		}
		loadImage(url, imageView);

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (multPicture) {
					mActivity.getHandler().sendEmptyMessage(MagazineEditActivity.EVENT_MULTPICTURE);
				} else {
					// The sizes passed are the page-pixel sizes computed above, not the on-screen
					// size.
					mActivity.selectPicture(picture, (ImageView) v, options, width, height);
				}
			}
		});
	}

	/**
	 * A paragraph shows the picture of its text rendered by the server (url1); before there is
	 * one, the text itself.
	 */
	private void addParagraph(final ParagraphData paragraph) {
		View view;
		if (!StringUtils.isEmpty(paragraph.url1)) {
			ImageView imageView = new ImageView(mActivity);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			loadImage(paragraph.url1, imageView);
			view = imageView;
		} else {
			TextView textView = new TextView(mActivity);
			textView.setText(StringUtils.removeReturnString(paragraph.txt));
			textView.setTextColor(getColor(paragraph.color, Color.BLACK));
			// The size is stored in page pixels and is scaled like every other dimension, so the
			// text keeps its place on any screen.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, paragraph.size * scale);
			view = textView;
		}
		view.setRotation(paragraph.degree);
		pageLayout.addView(view, getParams(paragraph.x, paragraph.y, paragraph.w, paragraph.h));

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTextPopup(paragraph);
			}
		});
	}

	/**
	 * 文字编辑：确定后重绘页面
	 */
	private void showTextPopup(ParagraphData paragraph) {
		// While the popup is showing, further taps on paragraphs are ignored.
		if (textPopup != null && textPopup.isShowing()) {
			return;
		}
		// The keyboard shrinks the view; the page stays as it is meanwhile.
		isObserver = false;
		textPopup = new SetTextParamsPopup(mActivity, paragraph, mView);
		textPopup.setWidth(MainUtils.wWidth);
		textPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		textPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Redraws only when the popup reports a change; a cancelled edit leaves the page
				// and the draft flag untouched.
				if (textPopup.isRefresh()) {
					mActivity.draft = true;
					showPage();
				}
			}
		});
		textPopup.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
	}

	private void loadImage(String uri, ImageView imageView) {
		// The version is captured now, because renderVersion may have moved on by the time the
		// callback arrives.
		final int version = renderVersion;
		pendingImages++;
		// All three callbacks end the same way, so the thumbnail never waits on a failed or
		// cancelled image.
		imageLoader.displayImage(uri, imageView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				imageLoaded(version);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				imageLoaded(version);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				imageLoaded(version);
			}
		});
	}

	private void imageLoaded(int version) {
		// Callbacks from an older drawing neither lower the current count nor request a thumbnail.
		if (version == renderVersion) {
			pendingImages--;
			if (pendingImages == 0) {
				getHandler().sendMessage(getHandler().obtainMessage(MSG_THUMBNAIL, version, 0));
			}
		}
	}

	/**
	 * Draws the page at a quarter of its size and saves it as the page's thumbnail.
	 */
	private void saveThumbnail() {
		// RGB_565 keeps no alpha, so transparent parts of the page come out opaque in the
		// thumbnail.
		Bitmap bitmap = Bitmap.createBitmap(THUMB_WIDTH, THUMB_HEIGHT, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// Scales the on-screen size of the layout down to 160x252; for a 762x1200 layout that is
		// about 0.21 in each direction.
		canvas.scale((float) THUMB_WIDTH / pageLayout.getWidth(), (float) THUMB_HEIGHT / pageLayout.getHeight());
		pageLayout.draw(canvas);
		mPage.setThubnail(bitmap);
		bitmap.recycle();
	}

	/**
	 * Layout params on the page for a position and size given as fractions of the page.
	 */
	private RelativeLayout.LayoutParams getParams(String x, String y, String w, String h) {
		// Width and height are scaled by the page's own width and height, so fractions map the
		// same way on every screen.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				toScreen(w, PageConstants.PAGE_WH[0]), toScreen(h, PageConstants.PAGE_WH[1]));
		params.leftMargin = toScreen(x, PageConstants.PAGE_WH[0]);
		params.topMargin = toScreen(y, PageConstants.PAGE_WH[1]);
		return params;
	}

	private int toScreen(String fraction, int pageSize) {
		// The fraction "0.5" on a 640-wide page at scale 1.1905 gives round(380.95) = 381 screen
		// pixels.
		return (int) Math.round(parse(fraction) * pageSize * scale);
	}

	private double parse(String value) {
		try {
			return Double.parseDouble(value);
		} catch (Exception e) {
			// null or non-numeric input gives 0, so such an element gets zero size or a zero
			// offset instead of throwing.
			return 0;
		}
	}

	/**
	 * Colours come as "rrggbb" (or "#rrggbb"), or as "rgba(r,g,b,a)" in template JSON.
	 */
	private int getColor(String value, int defColor) {
		if (StringUtils.isEmpty(value)) {
			return defColor;
		}
		try {
			// Any value that contains a parenthesis takes the rgba path; the rest are read as hex.
			if (value.contains("(")) {
				PageUtil.ARGBColor argb = PageUtil.getARGBColorFromJson(value);
				return Color.argb(argb.alpha, argb.red, argb.green, argb.blue);
			}
			// "ff0000" becomes "#ff0000"; an unparsable string falls to the catch and gives the
			// default.
			return Color.parseColor(value.startsWith("#") ? value : "#" + value);
		} catch (Exception e) {
			return defColor;
		}
	}
}
