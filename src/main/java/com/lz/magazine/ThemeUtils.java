/*
 * Renders a loaded photo into one of seven captioned card layouts and saves the result as a JPEG.
 * loadBitmap decodes a downsampled, EXIF-rotated copy into the shared bitmap field. The setters
 * store the caption texts, the selected EXIF items, the section flags and an image view. save then
 * picks a layout by style number; each layout reads bitmap, calls getExifHorizontal to wrap EXIF
 * values into exifText when that section is on, and leaves its drawing in saveBitmap. save writes
 * that drawing to a timestamped file in the edit folder and frees it, so loadBitmap must run
 * first, and styles 3 and 5 also need setImageview.
 */
package com.lz.magazine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.widget.ImageView;

import com.lz.imageview.AppUtil;
import com.lz.imageview.share.ImageExifInfo.ExifItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ThemeUtils {
	/**
	 * Used only by save, to get the content resolver handed to AppUtil.addToMedia.
	 */
	Context context;

	/**
	 * Items whose values getExifHorizontal wraps into exifText; when the list is empty, save turns
	 * the EXIF section off.
	 */
	ArrayList<ExifItem> exifSelects = new ArrayList<ExifItem>();
	String titleText = "";
	String locationText = "";
	/**
	 * Filled by getExifHorizontal as newline-separated lines; each layout splits it on "\n" after
	 * that call.
	 */
	String exifText = "";

	/**
	 * Watermark drawn by all seven layouts: left-aligned in layouts 1 and 6, right-aligned
	 * elsewhere using ezWidth.
	 */
	String ezshare = "@ez Share";

	/**
	 * Source photo set by loadBitmap; every layout reads its size, so loadBitmap must succeed
	 * before save.
	 */
	Bitmap bitmap;
	File parent;
	File file;
	/**
	 * Composed output set by the chosen layout; save writes it, then recycles it and clears the
	 * field.
	 */
	Bitmap saveBitmap;
	ImageView imageview;

	/**
	 * save clears these flags when their text or list is empty and never sets them back, so a
	 * later save keeps them off until setTitleChecked is called again.
	 */
	boolean titleChecked = true;
	boolean locationChecked = true;
	boolean exifChecked = true;

	/**
	 * Ratio of the photo's width to the layout's reference width; each layout recomputes it and
	 * multiplies its base margins and text sizes by it.
	 */
	float imgScale = 1;
	int maxViewWidth = 0;
	/**
	 * Watermark width measured by layouts 2, 3, 4, 5 and 7 so they can right-align it.
	 */
	int ezWidth = 0;

	public ThemeUtils(Context context) {
		this.context = context;
		// Every saved file goes into this folder; the result of mkdirs is not checked, so a
		// failure only shows when save opens the stream.
		parent = AppUtil.getEditFolder();
		if (!parent.exists()) {
			parent.mkdirs();
		}
	}

	/**
	 * Decodes in two passes: bounds first, then pixels at a sample size that keeps roughly num
	 * pixels, then rotates by the EXIF orientation. The result is also kept in bitmap for the
	 * layouts.
	 */
	public Bitmap loadBitmap(final String path, int num)
			throws OutOfMemoryError {
		Options options = new Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		// 只解码图片边沿
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, the decoder fills only outWidth and outHeight and returns
		// null, so bitmap is null after this call.
		bitmap = BitmapFactory.decodeFile(path, options);
		// 解码全部图片
		options.inJustDecodeBounds = false;
		int w = options.outWidth;
		int h = options.outHeight;
		int size = 1;
		// A file the decoder cannot read leaves both sizes non-positive, and the null from the
		// bounds pass is returned.
		if (w <= 0 || h <= 0) {
			return bitmap;
		}
		// Sample size is the square root of pixel count over the budget, rounded up to an even
		// number. A 4000x3000 image with num 3000000 gives sqrt(12000000/3000000) = 2, so each
		// side is decoded at half.
		if (w * h > num) {
			size = (int) Math.sqrt((double) w * h / num);
			if (size == 0) {
				size = 1;
			}
			if (size % 2 != 0) {
				size++;
			}
		}
		// An image at or under num pixels keeps size 1 and decodes at full resolution.
		options.inSampleSize = size;
		bitmap = BitmapFactory.decodeFile(path, options);
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			// The default -1 covers a missing tag, which, like any value other than the three
			// rotations, leaves angle at 0 and the bitmap unrotated.
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			int angle = 0;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				angle = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				angle = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				angle = 270;
			}
			if (angle != 0) {
				Matrix m = new Matrix();
				m.postRotate(angle);
				// Rotating by 90 or 270 swaps width and height; the filter flag smooths the
				// resampled pixels.
				Bitmap tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				// The unrotated bitmap is recycled at once, so only one full-size bitmap stays
				// alive.
				bitmap.recycle();bitmap = null;
				bitmap = tempBitmap;
			}
		} catch (Exception e) {
			// Any failure while reading EXIF or rotating is swallowed, including a null decode
			// that reaches getWidth, and the unrotated result is returned.
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Sets which of the three text sections the layouts should draw; save can still clear each one
	 * whose content is empty.
	 */
	public void setTitleChecked(boolean titleChecked, boolean locationChecked,
			boolean exifChecked) {
		this.titleChecked = titleChecked;
		this.locationChecked = locationChecked;
		this.exifChecked = exifChecked;
	}

	/**
	 * Keeps the list reference as given; save calls size and length on these values, so none may
	 * be null.
	 */
	public void setExifSelects(ArrayList<ExifItem> exifSelects,
			String titleText, String locationText) {
		this.exifSelects = exifSelects;
		this.titleText = titleText;
		this.locationText = locationText;
	}

	/**
	 * Layouts 3 and 5 clear this view's bitmap, so it must be set before saving with those styles.
	 */
	public void setImageview(ImageView imageview) {
		this.imageview = imageview;
	}

	/**
	 * Builds a timestamped file in the edit folder, drops empty sections, renders the chosen style
	 * into saveBitmap, writes it as JPEG at quality 100, frees it and passes the file to
	 * AppUtil.addToMedia. Styles 1 to 4 stretch backImg over the whole canvas; styles 5 to 7
	 * ignore it. Returns null when the output stream cannot be opened.
	 */
	public File save(int style, Bitmap backImg) {
		file = new File(parent, "zt_" + System.currentTimeMillis() + ".jpg");
		// Sections with nothing to show are switched off here, so the layouts reserve no space for
		// them.
		if (titleText.length() < 1) {
			titleChecked = false;
		}
		if (locationText.length() < 1) {
			locationChecked = false;
		}
		if (exifSelects.size() < 1) {
			exifChecked = false;
		}
		switch (style) {
		case 1:
			saveAsTheme1(backImg);
			break;
		case 2:
			saveAsTheme2(backImg);
			break;
		case 3:
			saveAsTheme3(backImg);
			break;
		case 4:
			saveAsTheme4(backImg);
			break;
		case 5:
			saveAsTheme5();
			break;
		case 6:
			saveAsTheme6();
			break;
		case 7:
			saveAsTheme7();
			break;
		default:
			break;
		}
		try {
			// A failure here is ignored; the stream below creates the file anyway and reports its
			// own failure.
			file.createNewFile();
		} catch (IOException e) {

		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// The composed image is freed before returning, so a failed save does not keep it
			// alive.
			saveBitmap.recycle();
			saveBitmap = null;
			return null;
		}
		// flush and close each have their own catch, so a flush failure still lets close run.
		saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		saveBitmap.recycle();
		saveBitmap = null;
		AppUtil.addToMedia(context.getContentResolver(), file);
		return file;
	}

	/**
	 * Layout 1 draws on a white canvas with backImg stretched over it: a text block at the top
	 * left (title, location, EXIF lines, then the watermark), with the photo at its own size below
	 * it, inside a margin. Base sizes assume a canvas 1600 wide and are scaled by imgScale. A
	 * photo 735 pixels wide gives 735 / 1470 = 0.5, so the margin is 32.5, tspace 12.5, the title
	 * 24 and the location text 17.
	 */
	private void saveAsTheme1(Bitmap backImg) {
		float margin = 65;
		imgScale = bitmap.getWidth() / (1600 - margin * 2);
		float tspace = 25 * imgScale;
		margin = margin * imgScale;
		float titleHeight = 48 * imgScale;
		float locationHeight = 34 * imgScale;
		float exifHeight = 0;

		float totalWidth = this.bitmap.getWidth() + margin * 2;
		// The base height already reserves one location-sized line plus tspace for the watermark.
		// Worked: a 1470x1000 photo has scale 1 and a base of 1000 + 25 + 34 + 130 = 1189; the
		// title adds 73 and the location 59, giving 1321 before EXIF.
		float totalHeight = this.bitmap.getHeight() + tspace + locationHeight
				+ margin * 2;

		if (exifChecked) {
			// Must run before the split below because it rewrites exifText.
			exifHeight = getExifHorizontal((int) locationHeight,
					this.bitmap.getWidth());
		}
		String[] exifs = exifText.split("\n");
		if (titleChecked) {
			totalHeight += titleHeight + tspace;
		}
		if (locationChecked) {
			totalHeight += locationHeight + tspace;
		}
		if (exifChecked) {
			totalHeight += exifHeight + exifs.length * tspace / 2;
		}
		Bitmap bmp = Bitmap.createBitmap((int) totalWidth, (int) totalHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.rgb(255, 255, 255));
		Rect rec = new Rect();
		rec.left = 0;
		rec.right = (int) totalWidth;
		rec.top = 0;
		rec.bottom = (int) totalHeight;
		// The background is drawn first, so text and photo land on top of it.
		canvas.drawBitmap(backImg, null, rec, new Paint());

		Paint myPaint = new Paint();
		myPaint.setAntiAlias(true);
		myPaint.setColor(Color.rgb(71, 71, 71));
		myPaint.setTextSize(titleHeight);
		// drawText takes a baseline, so each section adds its text height to ty before drawing.
		float ty = margin * 3 / 4;
		if (titleChecked) {
			ty = ty + titleHeight;
			canvas.drawText(titleText, margin, ty, myPaint);
			ty = ty + tspace;
			// When the title is the last section, an extra line of space keeps the watermark apart
			// from it.
			if (!exifChecked && !locationChecked) {
				ty += locationHeight;
			}
		}
		myPaint.setFakeBoldText(false);
		if (locationChecked) {
			myPaint.setTextSize(locationHeight);
			ty = ty + locationHeight;
			canvas.drawText(locationText, margin, ty, myPaint);
			ty = ty + tspace;
			if (!exifChecked) {
				ty += locationHeight;
			}
		}
		myPaint.setTextSize(locationHeight);
		if (exifChecked) {
			ty = ty + locationHeight;
			for (int i = 0; i < exifs.length; i++) {
				canvas.drawText(exifs[i], margin, ty, myPaint);
				// The loop also advances past the last EXIF line, so the watermark lands on the
				// next line below it.
				ty += tspace / 2 + locationHeight;
			}
		}
		canvas.drawText(ezshare, margin, ty, myPaint);
		Rect rect = new Rect();
		rect.left = (int) margin;
		rect.right = rect.left + this.bitmap.getWidth();
		// The photo starts tspace below the watermark's baseline.
		rect.top = (int) (ty + tspace);
		rect.bottom = rect.top + this.bitmap.getHeight();
		canvas.drawBitmap(this.bitmap, null, rect, new Paint());
		canvas.save();
		saveBitmap = bmp;
	}

	/**
	 * Layout 2 puts the photo on the right and spells the title vertically, one character at a
	 * time, in columns down the left margin; location, EXIF lines and watermark are right-aligned
	 * under the photo. The scale divides by 1600 - 40 - 350 = 1210, so the photo rect from
	 * leftMargin to totalWidth - margin / 2 is exactly the photo's width. At 1210 pixels the scale
	 * is 1 and the photo spans x 350 to 1560.
	 */
	private void saveAsTheme2(Bitmap backImg) {
		float margin = 80;
		float leftMargin = 350;
		imgScale = this.bitmap.getWidth()
				/ (1600 - margin / 2 - leftMargin);
		float tspace = 25 * imgScale;
		margin = margin * imgScale;
		float titleHeight = 48 * imgScale;
		float locationHeight = 34 * imgScale;
		leftMargin = leftMargin * imgScale;

		float totalWidth = 1600 * imgScale;
		float totalHeight = this.bitmap.getHeight() + tspace + locationHeight
				+ margin * 2;
		Paint paint = new Paint();
		paint.setTextSize(locationHeight);
		Rect r = new Rect();
		paint.getTextBounds(ezshare.toString(), 0, ezshare.toString().length(),
				r);
		ezWidth = r.width();
		float exifHeight = 0;

		if (exifChecked) {
			exifHeight = getExifHorizontal((int) locationHeight,
					this.bitmap.getWidth());
		}
		String[] exifs = exifText.split("\n");
		if (locationChecked) {
			totalHeight += locationHeight + tspace;
		}
		if (exifChecked) {
			// Adds the gaps between EXIF lines plus one tspace before the watermark.
			totalHeight += exifHeight + (exifs.length - 1) * tspace / 2 + tspace;
		}
		if (titleChecked) {
			int rows = (int) ((totalHeight - margin * 2) / (titleHeight + tspace));
			int mg = titleText.length() / rows;
			if (titleText.length() % rows != 0) {
				int verTitles = mg + 1;
			}
		}
		Bitmap bmp = Bitmap.createBitmap((int) totalWidth, (int) totalHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.rgb(255, 255, 255));
		Rect rec = new Rect();
		rec.left = 0;
		rec.right = (int) totalWidth;
		rec.top = 0;
		rec.bottom = (int) totalHeight;
		canvas.drawBitmap(backImg, null, rec, new Paint());

		Rect rect = new Rect();
		rect.left = (int) leftMargin;
		rect.right = (int) (totalWidth - margin / 2);
		rect.top = (int) margin;
		rect.bottom = rect.top + this.bitmap.getHeight();
		canvas.drawBitmap(this.bitmap, null, rect, new Paint());

		Paint myPaint = new Paint();
		myPaint.setAntiAlias(true);
		myPaint.setColor(Color.rgb(71, 71, 71));
		myPaint.setTextSize(locationHeight);
		// Text begins tspace under the photo's bottom edge.
		float ty = rect.bottom + tspace;
		if (locationChecked) {
			myPaint.setTextSize(locationHeight);
			Paint p = new Paint();
			p.setTextSize(locationHeight);
			Rect rc = new Rect();
			p.getTextBounds(locationText, 0, locationText.length(), rc);
			int locationWidth = rc.width();
			ty = ty + locationHeight;
			// Right-aligned: x is the right margin minus the width measured with a paint of the
			// same text size.
			canvas.drawText(locationText, totalWidth - margin / 2 - locationWidth,
					ty, myPaint);
			ty = ty + tspace;
			if (!exifChecked) {
				ty += locationHeight;
			}
		}
		if (exifChecked) {
			ty = ty + locationHeight;
			for (int i = 0; i < exifs.length; i++) {
				Paint p = new Paint();
				p.setTextSize(locationHeight);
				Rect rc = new Rect();
				p.getTextBounds(exifs[i], 0, exifs[i].length(), rc);
				int locationWidth = rc.width();
				canvas.drawText(exifs[i], totalWidth - margin / 2 - locationWidth,
						ty, myPaint);
				// The int cast truncates each baseline to whole pixels.
				ty = (int) (ty + locationHeight + tspace / 2);
			}
			ty = ty + (int) (tspace / 2);
		}
		canvas.drawText(ezshare, totalWidth - margin / 2 - ezWidth, ty, myPaint);
		if (titleChecked) {
			// Fake bold is set only here, for the vertical title.
			myPaint.setTextSize(titleHeight);
			myPaint.setFakeBoldText(true);
			ty = (int) (margin + titleHeight);
			int tx = (int) (margin * 2 / 3);
			char[] texts = titleText.toCharArray();
			for (int i = 0; i < texts.length; i++) {
				canvas.drawText(String.valueOf(texts[i]), tx, ty, myPaint);
				// The wrap check runs after each character: a column continues while the next
				// baseline stays within totalHeight - margin; otherwise tx moves one step right
				// and ty returns to the top. Worked: a height of 1500 at scale 1 gives a limit of
				// 1420, and baselines start at 128 and step 73, so 18 characters fit per column.
				if (ty + tspace + titleHeight <= totalHeight - margin) {
					ty += tspace + titleHeight;
				} else {
					tx = tx + (int) (titleHeight + tspace);
					ty = (int) (margin + titleHeight);
				}
			}
		}
		saveBitmap = bmp;
	}

	/**
	 * Layout 3 places the photo inside a white frame, with a translucent dark box over its bottom
	 * edge sized to the text and white text inside the box. backImg is stretched over everything
	 * after the photo and box are drawn. Horizontal sizes scale from the photo's width against
	 * 1600 - 178, and vertical spacing from its height against 1216 - 158; a 1422x1058 photo gives
	 * both scales as 1.
	 */
	private void saveAsTheme3(Bitmap backImg) {
		float marginT = 89;
		float marginB = 79;
		imgScale = bitmap.getWidth()
				/ (1600 - marginT * 2);
		float vscale = bitmap.getHeight()
				/ (1216 - marginB * 2);
		float tspace = 15 * vscale;
		float titleHeight = 46 * imgScale;
		float locationHeight = 32 * imgScale;
		float exifHeight = 0;
		String[] exifs;

		marginT = marginT * imgScale;
		marginB = marginB * vscale;

		float totalWidth = bitmap.getWidth() + marginT * 2;
		float totalHeight = bitmap.getHeight() + marginB * 2;
		// Box height is four tspace of padding plus each enabled section and its gap.
		float backHeight = tspace * 4;
		if (titleChecked) {
			backHeight += titleHeight;
		}
		if (locationChecked) {
			backHeight += locationHeight + tspace * 2;
		}
		if (exifChecked) {
			exifHeight = this.getExifHorizontal((int) locationHeight,
					this.bitmap.getWidth());
			backHeight += exifHeight + tspace * 2;
		}
		exifs = this.exifText.split("\n");

		Paint paint = new Paint();
		paint.setTextSize(locationHeight);
		Rect r = new Rect();
		paint.getTextBounds(ezshare.toString(), 0, ezshare.toString().length(),
				r);
		ezWidth = r.width();

		Bitmap bmp = Bitmap.createBitmap((int) totalWidth, (int) totalHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.rgb(255, 255, 255));
		Rect rect = new Rect();
		rect.left = (int) marginT;
		rect.right = rect.left + this.bitmap.getWidth();
		rect.top = (int) marginB;
		rect.bottom = rect.top + this.bitmap.getHeight();
		canvas.drawBitmap(this.bitmap, null, rect, new Paint());

		Paint backPaint = new Paint();
		// ARGB color with alpha 0x55, so the photo shows through the box.
		backPaint.setColor(0x55474747);
		canvas.drawRect(marginT, totalHeight - backHeight - marginB, marginT
				+ this.bitmap.getWidth(), totalHeight - marginB, backPaint);

		Rect rec = new Rect();
		rec.left = 0;
		rec.right = (int) totalWidth;
		rec.top = 0;
		rec.bottom = (int) totalHeight;
		// Drawn after the photo and box, so only the transparent parts of backImg let them show.
		canvas.drawBitmap(backImg, null, rec, new Paint());
		imageview.setImageBitmap(null);
		Paint myPaint = new Paint();
		myPaint.setAntiAlias(true);
		myPaint.setColor(Color.WHITE);
		myPaint.setTextSize(titleHeight);
		// The first baseline sits tspace below the top of the box.
		float ty = totalHeight - backHeight - marginB + tspace;
		if (titleChecked) {
			ty = ty + titleHeight;
			canvas.drawText(titleText, tspace + marginT, ty, myPaint);
			if (locationChecked || exifChecked) {
				ty = ty + tspace * 2;
			}
		}
		myPaint.setTextSize(locationHeight);
		if (locationChecked) {
			ty = ty + locationHeight;
			canvas.drawText(locationText, tspace + marginT, ty, myPaint);
			if (exifChecked) {
				ty = ty + tspace * 2;
			}
		}
		if (exifChecked) {
			ty = ty + locationHeight;
			for (int i = 0; i < exifs.length; i++) {
				canvas.drawText(exifs[i], tspace + marginT, ty, myPaint);
				// There is no advance after the last line, so the watermark shares the last line's
				// baseline.
				if (i != exifs.length - 1) {
					ty += tspace / 2 + locationHeight;
				}
			}
		}
		// The watermark's right end sits marginT + tspace left of the box's right edge, which is
		// at totalWidth - marginT.
		canvas.drawText(ezshare, totalWidth - tspace - marginT * 2 - ezWidth, ty,
				myPaint);
		saveBitmap = bmp;
	}

	/**
	 * Layout 4 puts the photo at the top inside a margin, then the title with the watermark
	 * right-aligned on the same baseline, then the location and EXIF lines. It matches layout 7
	 * except that backImg is stretched over the canvas first.
	 */
	private void saveAsTheme4(Bitmap backImg) {
		float margin = 65;
		imgScale = this.bitmap.getWidth()
				/ (1600 - margin * 2);
		float tspace = 25 * imgScale;
		margin = margin * imgScale;
		float titleHeight = 48 * imgScale;
		float locationHeight = 34 * imgScale;
		float exifHeight = 32 * imgScale;
		Paint paint = new Paint();
		paint.setTextSize(locationHeight);
		Rect r = new Rect();
		paint.getTextBounds(ezshare.toString(), 0, ezshare.toString().length(),
				r);
		ezWidth = r.width();

		Paint paint2 = new Paint();
		paint2.setTextSize(titleHeight);
		Rect r2 = new Rect();
		paint2.getTextBounds(titleText.toString(), 0,
				titleText.toString().length(), r2);
		int tW = r2.width();
		// A title too wide for the photo width, less the watermark and one title height, has its
		// text size shrunk in proportion. Worked: a photo 1470 wide at scale 1, title 48 and
		// ezWidth 200 give a limit of 1222, so a title 1600 wide drops to 48 × 1222 / 1600 ≈ 36.7.
		if (tW > this.bitmap.getWidth() - ezWidth - titleHeight) {
			titleHeight = titleHeight
					* ((this.bitmap.getWidth() - ezWidth - titleHeight) / tW);
		}
		float totalWidth = this.bitmap.getWidth() + margin * 2;
		// Only half a tspace separates the photo from the first text line.
		float totalHeight = this.bitmap.getHeight() + tspace / 2 + margin * 2;
		float useExifHeight = 0;
		if (exifChecked) {
			useExifHeight = getExifHorizontal((int) exifHeight, this.bitmap.getWidth());
		}
		String[] exifs = exifText.split("\n");
		if (titleChecked) {
			totalHeight += titleHeight + tspace;
		}
		if (locationChecked) {
			totalHeight += locationHeight + tspace;
		}
		if (exifChecked) {
			totalHeight += useExifHeight + exifs.length * tspace / 2;
		}
		Bitmap bmp = Bitmap.createBitmap((int) totalWidth, (int) totalHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.rgb(255, 255, 255));
		Rect rec = new Rect();
		rec.left = 0;
		rec.right = (int) totalWidth;
		rec.top = 0;
		rec.bottom = (int) totalHeight;
		canvas.drawBitmap(backImg, null, rec, new Paint());

		Paint myPaint = new Paint();
		myPaint.setAntiAlias(true);
		myPaint.setColor(Color.rgb(71, 71, 71));
		myPaint.setTextSize(titleHeight);
		Rect rect = new Rect();
		rect.left = (int) margin;
		rect.right = this.bitmap.getWidth() + (int) margin;
		rect.top = (int) margin;
		rect.bottom = this.bitmap.getHeight() + (int) margin;
		canvas.drawBitmap(this.bitmap, null, rect, new Paint());
		int ty = (int) (margin + this.bitmap.getHeight() + tspace / 2);
		if (titleChecked) {
			ty = (int) (ty + titleHeight);
			canvas.drawText(titleText, margin, ty, myPaint);
			canvas.drawText(ezshare, totalWidth - tspace - margin - ezWidth, ty,
					myPaint);

			ty = (int) (ty + tspace);
			myPaint.setTextSize(locationHeight);
		} else {
			// Without a title, the watermark takes the first line alone and ty is not advanced, so
			// the location text shares that baseline on the left.
			myPaint.setTextSize(locationHeight);
			canvas.drawText(ezshare, totalWidth - tspace - margin - ezWidth,
					ty + locationHeight, myPaint);
		}
		if (locationChecked) {
			ty = (int) (ty + locationHeight);
			canvas.drawText(locationText, margin, ty, myPaint);
			ty = (int) (ty + tspace);
		}
		if (exifChecked) {
			ty = (int) (ty + locationHeight);
			for (int i = 0; i < exifs.length; i++) {
				canvas.drawText(exifs[i], margin, ty, myPaint);
				if (i != exifs.length - 1) {
					ty = (int) (ty + (tspace / 2 + locationHeight));
				}
			}
		}
		saveBitmap = bmp;
	}

	/**
	 * Layout 5 draws onto a canvas exactly the photo's size, with a translucent white band across
	 * the bottom holding the text and the right-aligned watermark. Text sizes use the smaller of
	 * the two scales, so a stretched photo does not widen them: a 2800x1700 photo gives scales 2
	 * and 1, so the title stays 46 and tspace 15.
	 */
	private void saveAsTheme5() {
		imgScale = this.bitmap.getWidth() / 1400f;
		float scaleY = this.bitmap.getHeight() / 1700f;
		float textScale = Math.min(imgScale, scaleY);
		float tspace = 15 * scaleY;
		float textTop = 1405 * scaleY;
		float titleHeight = 46 * textScale;
		float locationHeight = 34 * textScale;

		float totalWidth = this.bitmap.getWidth();
		float totalHeight = this.bitmap.getHeight();
		float backHeight = tspace * 2;

		Paint paint = new Paint();
		paint.setTextSize(titleHeight);
		Rect r = new Rect();
		paint.getTextBounds(ezshare.toString(), 0, ezshare.toString().length(),
				r);
		ezWidth = r.width();

		if (titleChecked) {
			backHeight += titleHeight;
		}
		if (locationChecked) {
			backHeight += locationHeight + tspace * 2;
		}
		// Left null when EXIF is off; it is read only inside the exifChecked branches.
		String[] exifs = null;
		if (exifChecked) {
			float exifHeight = getExifHorizontal((int) locationHeight, this.bitmap.getWidth());
			exifs = exifText.split("\n");
			backHeight += exifHeight + exifs.length * tspace / 2 + tspace * 2;
		}
		Bitmap bmp = Bitmap.createBitmap((int) totalWidth, (int) totalHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.rgb(255, 255, 255));
		Rect rec = new Rect();
		rec.left = 0;
		rec.right = (int) totalWidth;
		rec.top = 0;
		rec.bottom = (int) totalHeight;
		canvas.drawBitmap(this.bitmap, null, rec, new Paint());

		Paint backPaint = new Paint();
		// ARGB white with alpha 0x88, about half opaque.
		backPaint.setColor(0x88FFFFFF);
		canvas.drawRect(0, totalHeight - backHeight, totalWidth, totalHeight,
				backPaint);
		imageview.setImageBitmap(null);
		Paint myPaint = new Paint();
		myPaint.setAntiAlias(true);
		myPaint.setColor(Color.rgb(71, 71, 71));
		myPaint.setTextSize(titleHeight);
		float ty = totalHeight - backHeight + tspace;
		if (titleChecked) {
			ty = ty + titleHeight;
			canvas.drawText(titleText, tspace, ty, myPaint);
			if (locationChecked || exifChecked) {
				ty = ty + tspace;
			}
		}
		myPaint.setTextSize(locationHeight);
		if (locationChecked) {
			ty = ty + locationHeight;
			canvas.drawText(locationText, tspace, ty, myPaint);
			if (exifChecked) {
				ty = ty + tspace;
			}
		}
		if (exifChecked) {
			ty = ty + locationHeight;
			for (int i = 0; i < exifs.length; i++) {
				canvas.drawText(exifs[i], tspace, ty, myPaint);
				if (i != exifs.length - 1) {
					ty = ty + (tspace / 2 + locationHeight);
				}
			}
		}
		canvas.drawText(ezshare, totalWidth - tspace - ezWidth, ty, myPaint);
		saveBitmap = bmp;
	}

	/**
	 * Layout 6 is layout 1 without a background image: lighter grey text, location text at 36
	 * units, and EXIF lines and the watermark drawn at their own size, exifHeight, above the
	 * photo.
	 */
	private void saveAsTheme6() {
		float margin = 65;
		imgScale = this.bitmap.getWidth()
				/ (1600 - margin * 2);
		float tspace = 25 * imgScale;
		margin = margin * imgScale;
		float titleHeight = 48 * imgScale;
		float locationHeight = 36 * imgScale;
		float exifHeight = 34 * imgScale;

		float totalWidth = this.bitmap.getWidth() + margin * 2;
		// The base height reserves the watermark's line at exifHeight.
		float totalHeight = this.bitmap.getHeight() + tspace + exifHeight
				+ margin * 2;

		float useExifHeight = 0;
		if (exifChecked) {
			useExifHeight = getExifHorizontal((int) exifHeight, this.bitmap.getWidth());
		}
		String[] exifs = exifText.split("\n");
		if (titleChecked) {
			totalHeight += titleHeight + tspace;
		}
		if (locationChecked) {
			totalHeight += locationHeight + tspace;
		}
		if (exifChecked) {
			totalHeight += useExifHeight + exifs.length * tspace / 2;
		}
		Bitmap bmp = Bitmap.createBitmap((int) totalWidth, (int) totalHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.rgb(255, 255, 255));

		Paint myPaint = new Paint();
		myPaint.setAntiAlias(true);
		myPaint.setColor(Color.rgb(135, 135, 135));
		myPaint.setTextSize(titleHeight);
		float ty = margin * 3 / 4;
		if (titleChecked) {
			ty = ty + titleHeight;
			canvas.drawText(titleText, margin, ty, myPaint);
			ty = ty + tspace;
			if (!exifChecked && !locationChecked) {
				ty += locationHeight;
			}
		}
		myPaint.setFakeBoldText(false);
		if (locationChecked) {
			myPaint.setTextSize(locationHeight);
			ty = ty + locationHeight;
			canvas.drawText(locationText, margin, ty, myPaint);
			ty = ty + tspace;
			if (!exifChecked) {
				ty += locationHeight;
			}
		}
		myPaint.setTextSize(exifHeight);
		if (exifChecked) {
			ty = ty + exifHeight;
			for (int i = 0; i < exifs.length; i++) {
				canvas.drawText(exifs[i], margin, ty, myPaint);
				// As in layout 1, the loop's final advance puts the watermark one line below the
				// last EXIF line.
				ty += tspace / 2 + exifHeight;
			}
		}
		canvas.drawText(ezshare, margin, ty, myPaint);
		Rect rect = new Rect();
		rect.left = (int) margin;
		rect.right = rect.left + this.bitmap.getWidth();
		rect.top = (int) (ty + tspace);
		rect.bottom = rect.top + this.bitmap.getHeight();
		canvas.drawBitmap(this.bitmap, null, rect, new Paint());
		canvas.save();
		saveBitmap = bmp;
	}

	/**
	 * Layout 7 uses the layout 4 arrangement on a plain white canvas without backImg; the title
	 * shrink rule and the shared title and watermark line work the same way.
	 */
	private void saveAsTheme7() {
		float margin = 65;
		imgScale = this.bitmap.getWidth()
				/ (1600 - margin * 2);
		float tspace = 25 * imgScale;
		margin = margin * imgScale;
		float titleHeight = 48 * imgScale;
		float locationHeight = 34 * imgScale;
		float exifHeight = 32 * imgScale;
		Paint paint = new Paint();
		paint.setTextSize(locationHeight);
		Rect r = new Rect();
		paint.getTextBounds(ezshare.toString(), 0, ezshare.toString().length(),
				r);
		ezWidth = r.width();

		Paint paint2 = new Paint();
		paint2.setTextSize(titleHeight);
		Rect r2 = new Rect();
		paint2.getTextBounds(titleText.toString(), 0,
				titleText.toString().length(), r2);
		int tW = r2.width();
		if (tW > this.bitmap.getWidth() - ezWidth - titleHeight) {
			titleHeight = titleHeight
					* ((this.bitmap.getWidth() - ezWidth - titleHeight) / tW);
		}
		float totalWidth = this.bitmap.getWidth() + margin * 2;
		float totalHeight = this.bitmap.getHeight()
				+ (float) tspace / 2 + margin * 2;
		float oldexifHeight = 0;

		if (exifChecked) {
			oldexifHeight = getExifHorizontal((int) exifHeight, this.bitmap.getWidth());
		}
		String[] exifs = exifText.split("\n");
		if (titleChecked) {
			totalHeight += titleHeight + tspace;
		}
		if (locationChecked) {
			totalHeight += locationHeight + tspace;
		}
		if (exifChecked) {
			totalHeight += oldexifHeight + exifs.length * tspace / 2;
		}
		Bitmap bmp = Bitmap.createBitmap((int) totalWidth, (int) totalHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.rgb(255, 255, 255));

		Paint myPaint = new Paint();
		myPaint.setAntiAlias(true);
		myPaint.setColor(Color.rgb(71, 71, 71));
		myPaint.setTextSize(titleHeight);
		Rect rect = new Rect();
		rect.left = (int) margin;
		rect.right = this.bitmap.getWidth() + (int) margin;
		rect.top = (int) margin;
		rect.bottom = this.bitmap.getHeight() + (int) margin;
		canvas.drawBitmap(this.bitmap, null, rect, new Paint());
		int ty = (int) (margin + this.bitmap.getHeight() + tspace / 2);
		if (titleChecked) {
			ty = (int) (ty + titleHeight);
			canvas.drawText(titleText, margin, ty, myPaint);
			canvas.drawText(ezshare, totalWidth - tspace - margin - ezWidth, ty,
					myPaint);

			ty = (int) (ty + tspace);
			myPaint.setTextSize(locationHeight);
		} else {
			myPaint.setTextSize(locationHeight);
			canvas.drawText(ezshare, totalWidth - tspace - margin - ezWidth,
					ty + locationHeight, myPaint);
		}
		if (locationChecked) {
			ty = (int) (ty + locationHeight);
			canvas.drawText(locationText, margin, ty, myPaint);
			ty = (int) (ty + tspace);
		}
		if (exifChecked) {
			ty = (int) (ty + locationHeight);
			for (int i = 0; i < exifs.length; i++) {
				canvas.drawText(exifs[i], margin, ty, myPaint);
				if (i != exifs.length - 1) {
					ty = (int) (ty + (tspace / 2 + locationHeight));
				}
			}
		}
		saveBitmap = bmp;
	}

	// Wraps the selected EXIF values into lines that fit the given width,
	// stores the text in exifText and returns the height of all lines.
	private int getExifHorizontal(int h, int w) {
		// Wraps greedily: left is the width still free on the current line, and space is a gap
		// allowance that grows by 2 × size for each item placed there. The line height t comes
		// from the first value's bounds only, and the result is t × line. With an empty list t
		// stays 0, so 0 is returned and exifText is set to an empty string.
		int size = h;
		int t = 0;
		int line = 1;
		String temp = "";
		int left = 0;
		int space = 0;
		for (int i = 0; i < exifSelects.size(); i++) {
			ExifItem e = exifSelects.get(i);
			if (i == 0) {
				Paint paint = new Paint();
				paint.setTextSize(size);
				Rect r = new Rect();
				paint.getTextBounds(e.getValue(), 0, e.getValue().length(), r);
				int sWidth = r.width();
				t = r.height();
				// Math.abs keeps left positive, so a value wider than w leaves the size of that
				// overrun as free room rather than a negative.
				left = Math.abs((int) (w - sWidth));
			} else if (i == 2 && !temp.contains("\n")) {
				// Index 2 starts a second line if none exists yet, so at most two items share the
				// first line.
				Paint paint = new Paint();
				paint.setTextSize(size);
				Rect r = new Rect();
				paint.getTextBounds(e.getValue(), 0, e.getValue().length(), r);
				int sWidth = r.width();
				left = Math.abs((int) (w - sWidth));
				temp += "\n";
				line++;
				space = 0;
			} else {
				Paint paint = new Paint();
				paint.setTextSize(size);
				Rect r = new Rect();
				paint.getTextBounds(e.getValue(), 0, e.getValue().length(), r);
				int sWidth = r.width();
				space += size * 2;
				if (left < sWidth + space) {
					left = Math.abs((int) (w - sWidth));
					temp += "\n";
					line++;
					space = 0;
				} else {
					// The drawn gap is always four spaces, whatever allowance the check used.
					temp += "    ";
					left = Math.abs((int) (left - sWidth - space));
				}
			}
			// Values are measured untrimmed but appended trimmed.
			temp += e.getValue().trim();
		}
		exifText = temp;
		return t * line;
	}

	/**
	 * Returns false only when both scales lie within 0.005 of 1; for example, 1.004 and 0.998 give
	 * false, while 1.01 and 1 give true.
	 */
	private boolean largeRange(float scaleX, float scaleY) {
		boolean isLarge = true;
		if (Math.abs(scaleX - 1) <= 0.005) {
			if (Math.abs(scaleY - 1) <= 0.005) {
				isLarge = false;
			}
		}
		return isLarge;
	}
}
