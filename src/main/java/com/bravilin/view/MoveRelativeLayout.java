/*
 * A RelativeLayout that can be moved to given bounds. It lays itself out there at once and stores
 * left and top as margins, so the next layout pass keeps the position; the parent must supply
 * RelativeLayout params.
 */
package com.bravilin.view;

import android.content.Context;
import android.widget.RelativeLayout;

public class MoveRelativeLayout extends RelativeLayout {
	public MoveRelativeLayout(Context context) {
		super(context);
	}
	
	public void setMoveEvent(int left, int top,int right,int bottom) {
		this.layout(left, top, right, bottom);
		LayoutParams rParams = (LayoutParams) this.getLayoutParams();
		rParams.leftMargin = left;
		rParams.topMargin = top;
		this.setLayoutParams(rParams);
	}
	
	
}
