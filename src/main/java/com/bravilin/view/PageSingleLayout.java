/*
 * A RelativeLayout that adds no behavior: its three constructors pass their arguments straight to
 * the superclass, for creation from code or XML.
 */
package com.bravilin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PageSingleLayout extends RelativeLayout {

	public PageSingleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PageSingleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PageSingleLayout(Context context) {
		super(context);
	}

}
