/*
 * Option row whose checked state is shown by enabling or disabling child views tagged "icon",
 * "text" and the optional "line". The children are looked up lazily on first use, because they are
 * not yet attached when the constructors run during inflation.
 */
package com.bravilin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CheckedViewLayout extends LinearLayout{	
	ImageView icon;
	TextView text;
	ImageView line;
	boolean isChecked = false;
	
	public CheckedViewLayout(Context context) {
		super(context);
	}
	public CheckedViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void initVew(){
		icon = (ImageView)findViewWithTag("icon");
		text = (TextView)findViewWithTag("text");
		try {
			line = (ImageView)findViewWithTag("line");
		} catch (Exception e) {
		}
	}
	
	/**
	 * Only enabled state changes; the drawables or colours for each state come from the layout.
	 */
	public void setOnChecked(boolean isChecked){
		if(icon==null||text==null){
			initVew();
		}
		this.isChecked = isChecked;
		if(isChecked){
			icon.setEnabled(true);
			text.setEnabled(true);
			if(line!=null)line.setEnabled(true);
		}else{
			icon.setEnabled(false);
			text.setEnabled(false);
			if(line!=null)line.setEnabled(false);
		}
	}
	
	public String getText(){
		if(text==null)initVew();
		return text.getText().toString();
	}
	
	public boolean isChecked(){
		return isChecked;
	}
}
