/*
 * A custom View that draws with Canvas: a float offset names the tile at the centre, onDraw places
 * up to seven tiles around it, and onTouchEvent turns sideways drags into offset changes.
 * Everything about the tiles comes from the listener: their count, bitmaps fetched once per
 * position and cached in tiles, and the callbacks for the settled top tile and a tap. settle() is
 * the one place that snaps offset to a whole index and reports a changed top tile; setSelection,
 * setCoverFlowListener, the end of a drag and a cancel all go through it.
 */
package com.lz.magazine.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * Cover flow of the template pictures: the tile in the middle is on top, the others shrink and
 * fade to its sides. Dragging sideways turns the flow, which settles on the nearest tile
 * (tileOnTop); tapping the top tile opens it (topTileClicked, then turn).
 */
public class CoverFlowOpenGL extends View {

	public interface CoverFlowListener {
		int getCount(CoverFlowOpenGL anotherCoverFlow);

		/** The tile, handed over turned a quarter turn counter-clockwise; it is drawn upright. */
		Bitmap getImage(CoverFlowOpenGL anotherCoverFlow, int position);

		void tileOnTop(CoverFlowOpenGL anotherCoverFlow, int position);

		void topTileClicked(CoverFlowOpenGL anotherCoverFlow, int position);

		void turn(int currentTab);
	}

	private ArrayList<TemplateItem> items;
	private CoverFlowListener listener;
	/**
	 * Cache keyed by position and cleared only when a listener is set, so a changed picture at the
	 * same position shows only after a new setCoverFlowListener.
	 */
	private SparseArray<Bitmap> tiles = new SparseArray<Bitmap>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix matrix = new Matrix();
	private int touchSlop;

	// index of the tile in the middle; fractional while the flow is dragged
	private float offset = 0;
	/**
	 * -1 until the first settle with tiles, so that first settle always reports tileOnTop.
	 */
	private int topTile = -1;
	private float downX;
	/**
	 * Offset when the finger went down; each move is measured from here, not from the previous
	 * move.
	 */
	private float downOffset;
	/**
	 * True once a move passes the touch slop; it hides the caption and turns the lift into a
	 * settle instead of a tap.
	 */
	private boolean dragging = false;

	public CoverFlowOpenGL(Context context, ArrayList<TemplateItem> items) {
		super(context);
		this.items = items;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		textPaint.setColor(0xff666666);
		textPaint.setTextSize(16 * getResources().getDisplayMetrics().density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setCoverFlowListener(CoverFlowListener listener) {
		this.listener = listener;
		tiles.clear();
		// settle clamps the current offset to the new listener's count and reports the top tile
		// only if its index changed.
		settle();
	}

	public void setSelection(int position) {
		// Out-of-range positions are clamped by settle: 12 with 5 tiles becomes 4, and -3 becomes
		// 0.
		offset = position;
		settle();
	}

	private int getCount() {
		return listener == null ? 0 : listener.getCount(this);
	}

	private Bitmap getTile(int position) {
		Bitmap tile = tiles.get(position);
		if (tile == null) {
			// Called only from onDraw with a count above 0, so a listener is set; a null result is
			// stored as null and so is asked for again on the next draw.
			tile = listener.getImage(this, position);
			tiles.put(position, tile);
		}
		return tile;
	}

	private float spacing() {
		// Centres of neighbouring tiles are 30% of the view width apart: 300 px on a 1000 px wide
		// view.
		return getWidth() * 0.3f;
	}

	private float boxWidth() {
		return getWidth() * 0.5f;
	}

	private float boxHeight() {
		return getHeight() * 0.6f;
	}

	private float centerY() {
		return getHeight() * 0.45f;
	}

	// rounds the flow to the nearest tile and reports a new top tile
	private void settle() {
		int count = getCount();
		if (count > 0) {
			// Example: offset 2.6 with 5 tiles rounds to 3; offset 7 with 5 tiles is clamped to 4
			// before rounding.
			int newTop = Math.round(Math.max(0, Math.min(count - 1, offset)));
			offset = newTop;
			if (newTop != topTile) {
				topTile = newTop;
				listener.tileOnTop(this, topTile);
			}
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Under UNSPECIFIED the view asks for the screen width and half the screen height; under
		// EXACTLY or AT_MOST it takes the offered size as it is.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? getResources().getDisplayMetrics().widthPixels : MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
				? getResources().getDisplayMetrics().heightPixels / 2 : MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0 || getWidth() == 0) {
			return;
		}
		// the farthest tiles first, so the nearer ones cover them
		ArrayList<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < count; i++) {
			// Only tiles within 3 positions of the centre are drawn, so at most seven.
			if (Math.abs(i - offset) <= 3) {
				int at = 0;
				// Insertion sort by distance, farthest first, lower index first on ties. Example:
				// offset 2 with 5 tiles gives the order 0, 4, 1, 3, 2, so tile 2 is drawn last and
				// on top.
				while (at < order.size() && Math.abs(order.get(at) - offset) >= Math.abs(i - offset)) {
					at++;
				}
				order.add(at, i);
			}
		}
		for (int i : order) {
			Bitmap tile = getTile(i);
			if (tile == null || tile.isRecycled()) {
				continue;
			}
			float d = i - offset;
			// Distance capped at 2: tiles two or more away share the smallest size (60%) and the
			// lowest alpha (255 - 160 = 95).
			float far = Math.min(Math.abs(d), 2);
			// upright, the tile's width is the bitmap's height
			float fit = Math.min(boxWidth() / tile.getHeight(), boxHeight() / tile.getWidth())
					* (1 - 0.2f * far);
			// Each post step acts on the previous result: centre the bitmap on the origin, turn it
			// a quarter clockwise, scale, then move it to its slot. Example: a 1000x800 view and a
			// bitmap 400 wide, 250 high give a 500x480 box and fit = min(500/250, 480/400) = 1.2
			// at the centre.
			matrix.reset();
			matrix.postTranslate(-tile.getWidth() / 2f, -tile.getHeight() / 2f);
			matrix.postRotate(90);
			matrix.postScale(fit, fit);
			// A d of 1 puts the tile one spacing right of centre; a fractional d during a drag
			// slides it between slots.
			matrix.postTranslate(getWidth() / 2f + d * spacing(), centerY());
			paint.setAlpha((int) (255 - 80 * far));
			canvas.drawBitmap(tile, matrix, paint);
		}
		// The top tile's caption shows only while not dragging, placed one and a half text heights
		// below the box.
		if (items != null && topTile >= 0 && topTile < items.size() && !dragging) {
			canvas.drawText(items.get(topTile).text, getWidth() / 2f,
					centerY() + boxHeight() / 2 + textPaint.getTextSize() * 1.5f, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = getCount();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downOffset = offset;
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - downX;
			// Once past the slop, dragging stays on until the lift, even if the finger comes back.
			if (!dragging && Math.abs(dx) > touchSlop) {
				dragging = true;
			}
			if (dragging && count > 0) {
				// Dragging right lowers the offset, bringing earlier tiles to the centre. Example:
				// downOffset 3, dx +300 and a spacing of 300 give offset 2; the result stays
				// within 0 to count - 1.
				offset = Math.max(0, Math.min(count - 1, downOffset - dx / spacing()));
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			// Without a drag, a lift inside the centre tile's box is a tap on the top tile; taps
			// on side tiles do nothing. topTileClicked runs first, then turn, both with the same
			// index.
			if (dragging) {
				dragging = false;
				settle();
			} else if (count > 0 && topTile >= 0
					&& Math.abs(event.getX() - getWidth() / 2f) < boxWidth() / 2
					&& Math.abs(event.getY() - centerY()) < boxHeight() / 2) {
				listener.topTileClicked(this, topTile);
				listener.turn(topTile);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			settle();
			return true;
		}
		// Any other action, such as a second finger going down, gets View's default handling.
		return super.onTouchEvent(event);
	}
}
