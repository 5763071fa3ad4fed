/*
 * Rich-text EditText that applies bold, italic, underline and stepped font size changes as spans
 * over the selection, or over the whole text when nothing is selected. toggleStyle makes every
 * such edit, and setTextView rebuilds per-character size and bold spans from parallel lists, the
 * reverse of what getTextStyle reads back. An inner TextWatcher keeps newly typed characters in
 * step with the boldToggle view: typing while it is selected extends bold, and typing while it is
 * cleared splits an existing bold span around the new text. The bold paths need boldToggle
 * assigned first, which setBoldToggleButton does.
 */
package com.bravilin.ui.activity.magazine.classic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;

public class DrawEditView extends EditText {

	/**
	 * Set by toggleStyle when the selection is empty and the edit covers the whole text; the bold
	 * and size branches then skip restoring the selection and reset it to false.
	 */
	boolean changeall=false;
	
	int editsize;
	int endvalue;
	private static final int STYLE_BOLD = 0;
	private static final int STYLE_ITALIC = 1;
	private static final int STYLE_UNDERLINED = 2;
	
	private static final int STYLE_SIZE_L = 3;
	private static final int STYLE_SIZE_S = 4;

	ArrayList<Integer> boldlist=new ArrayList<Integer>();
	
	/**
	 * Its selected state is the current bold mode: toggleStyle and the text watcher read it, and
	 * toggleStyle clears it whenever it removes bold.
	 */
	public ImageView boldToggle;


	public DrawEditView(Context context) {
		super(context);
		addTextChangedListener(new DWTextWatcher());
	}

	public DrawEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(new DWTextWatcher());
	}

	public DrawEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addTextChangedListener(new DWTextWatcher());
	}
	public static void hideSoftInput(Activity mContext, View view) {
		 InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		    // Does nothing unless the input method manager reports that it is active.
		    if (imm.isActive()) {
		    	imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		    }
	}
	public static void showSoftInput(Activity mContext, View view) {
		 InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		    if (imm.isActive()) {
		    	imm.showSoftInput(view, 0);
		    }
	}
	 
	@Override
	public void onSelectionChanged(int selStart, int selEnd) {
		endvalue=selEnd;
	}
	public void addSelectTextSize(){
		// Grows each character in the selection by 4 units over its current absolute size.
		toggleStyle(STYLE_SIZE_L);
	}
	public void defSelectTextSize(){
		toggleStyle(STYLE_SIZE_S);
		
	}





	public void setBoldToggleButton(ImageView button) {
		this.boldToggle = button;
		// Runs a bold toggle on the current selection right away, and that path dereferences
		// boldToggle, so the field is assigned first.
		toggleStyle(STYLE_BOLD);
	}
	public void seteditsize(int size){
		this.editsize=size;
	}
	/**
	 * Preconditions: boldlist holds at least as many entries as sizelist, and span is at least
	 * sizelist.size() characters long, since entry i styles character i. A bold flag of 1 adds a
	 * bold span; any other value leaves the character unbolded.
	 */
	public void setTextView(Spannable span,ArrayList<Integer> boldlist,ArrayList<Integer> sizelist){
		
		for(int i=0;i<sizelist.size();i++){
			int currsize=sizelist.get(i);
			
			int isbold=boldlist.get(i);
			
			span.setSpan(new AbsoluteSizeSpan(currsize), i, i+1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if(isbold==1){
				span.setSpan(new StyleSpan(Typeface.BOLD), i, i+1,
						 Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			
		}
		
	}


	/**
	 * Swapping start and end handles a backwards selection; an empty selection widens to the whole
	 * text, and empty text leaves end equal to start, so nothing happens.
	 */
	private void toggleStyle(int style) {
		int start = getSelectionStart();
		int end = getSelectionEnd();

		if (start == end) {
			start = 0;
			end = getText().length();
			changeall=true;
		}


		// fix if start > end
		if (start > end) {
			int temp = end;
			end = start;
			start = temp;
		}

		if (end > start) {
			Spannable text = getText();
			boolean isRemove = false;
			int defaSize=(int) getTextSize();
			// For size changes, sizelist captures each character's current size: the last
			// AbsoluteSizeSpan covering it, or the view's text size in pixels when none does.
			int sizelist[]=new int[end-start];
			
			if(style == STYLE_SIZE_L||style== STYLE_SIZE_S){
				for(int i=0;i<sizelist.length;i++){
					AbsoluteSizeSpan[] sizespanlist = text.getSpans(start+i, start+i + 1,  AbsoluteSizeSpan.class);
					if(sizespanlist.length>0){

						sizelist[i]= sizespanlist[sizespanlist.length-1].getSize();
					}else{
						sizelist[i]= defaSize;
					}
				}
			}
			switch (style) {
			case STYLE_BOLD:
				// Each bold span touching the selection is removed, and its parts outside the
				// selection are put back. Example: bold [2,10) with selection [4,6) leaves [2,4)
				// and [6,10) bold; a span lying wholly inside the selection is dropped.
				StyleSpan[] bolds = text.getSpans(start, end, StyleSpan.class);
				for (int i = 0; i < bolds.length; i++) {
					if (bolds[i].getStyle() == Typeface.BOLD) {

						int spanStartTmp = text.getSpanStart(bolds[i]);
						int spanEndTmp = text.getSpanEnd(bolds[i]);

						text.removeSpan(bolds[i]);
						boldToggle.setSelected(false);
						isRemove = true;
						if (start <= spanStartTmp) {
							if (end < spanEndTmp) {
								text.setSpan(new StyleSpan(Typeface.BOLD), end,
										spanEndTmp, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
							}
						} else {
							if (end < spanEndTmp) {
								text.setSpan(new StyleSpan(Typeface.BOLD),
										spanStartTmp, start,
										Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
								text.setSpan(new StyleSpan(Typeface.BOLD), end,
										spanEndTmp, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
							} else {
								text.setSpan(new StyleSpan(Typeface.BOLD),
										spanStartTmp, start,
										Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
							}
						}
					}

				}

				// Bold is added only when nothing was removed, so a selection with any bold turns
				// plain, and a plain selection turns bold only if the toggle is selected.
				if (!isRemove&&boldToggle.isSelected()) {
					text.setSpan(new StyleSpan(Typeface.BOLD), start,
							end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);					
				}
				if(!changeall){
					setSelection(start, end);
				
				}else{
					changeall=false;
				}
				

				break;
			case STYLE_ITALIC:
				// Italic and underline flip: every existing span in range is removed outright,
				// otherwise one new span covers the whole range.
				StyleSpan[] italics = text.getSpans(start, end, StyleSpan.class);
				for (int i = 0; i < italics.length; i++) {
					if (italics[i].getStyle() == Typeface.ITALIC) {
						text.removeSpan(italics[i]);
						isRemove = true;
					}

				}
				if (!isRemove) {
					text.setSpan(new StyleSpan(Typeface.ITALIC), start,
							end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				setSelection(start, end);
				break;
			case STYLE_UNDERLINED:
				UnderlineSpan[] underlineSpans = text.getSpans(start, end,
						UnderlineSpan.class);
				for (int i = 0; i < underlineSpans.length; i++) {
					text.removeSpan(underlineSpans[i]);
					isRemove = true;
				}
				if (!isRemove) {
					text.setSpan(new UnderlineSpan(), start, end,
							Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				setSelection(start, end);
				break;

			case STYLE_SIZE_L:
				int lastSpan=0;
				// Walks runs of equal size and sets one span per run. Example: sizes [20,20,24]
				// from start 5 give size 24 on [5,7) and 28 on [7,8); the i equal to length step
				// flushes the final run.
				for (int i = 1; i <= sizelist.length; i++) {
					if (i == sizelist.length || sizelist[i - 1] != sizelist[i]) {
						if(sizelist[i - 1]!= -1){
							text.setSpan(new AbsoluteSizeSpan(sizelist[i - 1]+4), start + lastSpan, start
									+ i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						lastSpan = i;
					}
				}

				if(!changeall){
					setSelection(start, end);
				
				}else{
					changeall=false;
				}
				break;
			case STYLE_SIZE_S:
				 lastSpan=0;
				// Same run walk as STYLE_SIZE_L, shrinking each run by 4.
				for (int i = 1; i <= sizelist.length; i++) {
					if (i == sizelist.length || sizelist[i - 1] != sizelist[i]) {
						if (sizelist[i - 1]!= -1) {
							text.setSpan(new AbsoluteSizeSpan(sizelist[i - 1]-4), start + lastSpan, start
									+ i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						lastSpan = i;
					}
				}
				if(!changeall){
					setSelection(start, end);
				
				}else{
					changeall=false;
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Returns one entry per character, 1 for bold and 0 for none; a character whose first style
	 * span is not bold counts as 0. The shared boldlist is cleared and
	 * reused on each call.
	 */
	public ArrayList<Integer> getTextStyle(final Spannable span){		
		boldlist.clear();
		for(int i=0;i<span.toString().length();i++){
			StyleSpan[] bolds = span.getSpans(i, i+1, StyleSpan.class);
			
				if(bolds.length>0){
					if(bolds[0].getStyle()==1){
						// Index i always equals the list's current size, so this appends.
						boldlist.add(i, 1);
					}else{
						boldlist.add(i, 0);
					}
				}else{
					boldlist.add(i, 0);
				}
		}
		
		return boldlist;
	}
	
	/**
	 * beforeTextChanged records a pure insertion as start and length; afterTextChanged combines
	 * that with the bold span, if any, just left of the cursor.
	 */
	private class DWTextWatcher implements TextWatcher {
		boolean addtext;
		int startposition;
		int aftersize;

		@Override
		public void afterTextChanged(Editable editable) {

			int currentposition = Selection
					.getSelectionStart(getText());
			// A negative selection start is treated as 0, which skips all the work below.
			if (currentposition < 0)
				currentposition = 0;
			if (currentposition > 0) {
				StyleSpan[] bolds = editable.getSpans(
						currentposition - 1, currentposition, StyleSpan.class);
				StyleSpan bold = null;

					
				
				// If several bold spans cover that character, the last one found is used.
				for (int i = 0; i < bolds.length; i++) {
					if (bolds[i] instanceof StyleSpan) {
						if (bolds[i].getStyle() == Typeface.BOLD) {
							bold = bolds[i];

						}
					}
				}

				if (boldToggle != null) {
					// Toggle on but no bold before the cursor: only the inserted range becomes
					// bold.
					if (boldToggle.isSelected() && bold == null) {
						if (addtext) {
							editable.setSpan(new StyleSpan(Typeface.BOLD),
									startposition, startposition + aftersize,
									Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						}
					} else if (!boldToggle.isSelected() && bold != null) {
						// Toggle off inside bold text: the span is removed and re-added around the
						// insertion. Example: bold [0,10) with two characters typed at 4 becomes
						// [0,12) with the cursor at 6, and is rebuilt as [0,4) and [6,12).
						if (addtext) {
							int begin = editable.getSpanStart(bold);
							int end = editable.getSpanEnd(bold);
							editable.removeSpan(bold);
							if (begin <= currentposition - 1) {
								if (begin < startposition) {
									editable.setSpan(
											new StyleSpan(Typeface.BOLD), begin,
											startposition,
											Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
								} else {
									editable.setSpan(
											new StyleSpan(Typeface.BOLD),
											startposition, begin,
											Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
								}
							}
							if (end > currentposition) {

								editable.setSpan(new StyleSpan(Typeface.BOLD),
										currentposition, end,
										Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
							}

						}

					}
				}

			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

			addtext = false;
			// Only an insertion that replaces nothing counts; a replacement, with count and after
			// both non-zero, leaves addtext false.
			if (count == 0 && after != 0) {
				aftersize = after;
				startposition = start;
				addtext = true;
			}

			if (count != 0 && after == 0) {
				// Every deletion leaves addtext cleared.
				if (start == 0) {
					if (count != 1) {
						return;
					}
				}

				addtext = false;
			}

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

	}

}
