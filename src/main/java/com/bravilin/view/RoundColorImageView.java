/*
 * Square image view that paints a filled circle in a color resource behind its image, with a white
 * ring around it when selected. The constructor fixes the circle's bounding box to widthPixel
 * square and converts the 2-unit ring width and padding by screen density; setItemSelected toggles
 * the ring and redraws.
 */
package com.bravilin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

public class RoundColorImageView extends ImageView{
	private final RectF bgRectf = new RectF();
	private final Paint zonePaint = new Paint();
	/**
	 * Both values are multiplied by density in the constructor; at density 1.5 they become 3 px.
	 */
	private float rect_adius = 2,rect_padding = 2;
	private boolean isSelected;
	private int colorId;
	
	public RoundColorImageView(Context context, int colorId,int widthPixel) {
		super(context);
		this.colorId = colorId;
		zonePaint.setAntiAlias(true);
		// Circles are drawn from this box rather than from the measured size, so their diameter is
		// always widthPixel, anchored at the top-left.
		bgRectf.set(0, 0, widthPixel, widthPixel);
		float scale = getResources().getDisplayMetrics().density; //density是屏幕密度，160:1.0,240:1.5,120:0.75,320:2.0. 
		rect_adius = rect_adius*scale;
		rect_padding = rect_padding*scale;
		int padding = (int)rect_padding;
		RoundColorImageView.this.setPadding(padding, padding, padding, padding);

	}

	
	public void setItemSelected(boolean selected)
	{
		this.isSelected = selected;
		invalidate();
	}
	
    public boolean getItemSelected() {
        return this.isSelected;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a suggested size of 0, an UNSPECIFIED spec yields 0; otherwise the spec's size is
        // used.
        int w = getDefaultSize(0, widthMeasureSpec);
        int h = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(w, h);
        w = getMeasuredWidth();
        h = getMeasuredHeight();
        int childwidthSize = w;
        int childheightSize = h;

        // Child must be square and fit
        if (childwidthSize == 0 || childheightSize == 0) {
            childwidthSize = Math.max(w, h);
            childheightSize = Math.max(w, h);
            childheightSize = MeasureSpec.makeMeasureSpec(childheightSize,
                    MeasureSpec.EXACTLY);
            childwidthSize = MeasureSpec.makeMeasureSpec(childwidthSize,
                    MeasureSpec.EXACTLY);
        } else {
            childheightSize = Math.min(w, h);
            childwidthSize = Math.min(w, h);
            childheightSize = MeasureSpec.makeMeasureSpec(childheightSize,
                    MeasureSpec.EXACTLY);
            childwidthSize = MeasureSpec.makeMeasureSpec(childwidthSize,
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(childwidthSize, childheightSize);
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
    	if (isSelected)
    	{
    		zonePaint.setColor(Color.WHITE);
        	// The white circle fills the box, and the colored circle drawn rect_adius smaller
        	// leaves a white ring; widthPixel 60 at density 2 gives radii 30 and 26.
        	canvas.drawCircle(bgRectf.right/2, bgRectf.bottom/2, bgRectf.right/2, zonePaint);
        	zonePaint.setColor(getResources().getColor(colorId));
        	canvas.drawCircle(bgRectf.right/2, bgRectf.bottom/2, bgRectf.right/2-rect_adius,zonePaint);
    	}
    	else
    	{
        	zonePaint.setColor(getResources().getColor(colorId));
    		canvas.drawCircle(bgRectf.right/2, bgRectf.bottom/2, bgRectf.right/2, zonePaint);
    	}
    	// The image is drawn after the circle, so it sits on top of it.
    	super.onDraw(canvas);
        canvas.save();
        canvas.restore();
    }
}
