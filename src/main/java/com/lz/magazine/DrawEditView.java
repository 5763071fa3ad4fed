/*
 * A rich-text EditText that applies bold, italic, underline and size spans to the selection, or to
 * the whole text when nothing is selected, and keeps typed characters in step with a bold toggle
 * view. Style commands go through toggleStyle, which reads the current spans, removes or trims the
 * ones that overlap the range and adds new ones. DWTextWatcher records where each insertion lands,
 * then adds or splits bold spans around the caret. getTextStyle and setTextView turn bold and size
 * into per-character lists and back, so setTextView expects lists shaped like getTextStyle's
 * output.
 */
package com.lz.magazine;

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
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ToggleButton;

import java.util.ArrayList;

public class DrawEditView extends EditText {
private Context mContext;
int off = -1,curOff = -1;

private static final int STYLE_BOLD = 0;
private static final int STYLE_ITALIC = 1;
private static final int STYLE_UNDERLINED = 2;

private static final int STYLE_SIZE_L = 3;
private static final int STYLE_SIZE_S = 4;

public ImageView boldToggle;
private ToggleButton italicsToggle, underlineToggle;


private int lastX;
private int lastY;

private int screenWidth, screenHeight;

private int downX;
private int downY;

private int upX;
private int upY;

int editsize;

int endvalue;

Button color,backcolor;

private void getDisplayMetrics(){
	DisplayMetrics dm = getResources().getDisplayMetrics();
	 screenWidth = dm.widthPixels ;
	 screenHeight = dm.heightPixels - 50;
	 
}

public DrawEditView(Context context) {
	super(context);
	mContext = context;
	getDisplayMetrics();
	
	// Each constructor registers the watcher, so typed text follows the bold toggle however the
	// view is inflated.
	addTextChangedListener(new DWTextWatcher());
	
	
}

public DrawEditView(Context context, AttributeSet attrSet) {
	super(context, attrSet);
	mContext = context;
	getDisplayMetrics();
	
	addTextChangedListener(new DWTextWatcher());
}

public DrawEditView(Context context, AttributeSet attrSet, int defStyle) {
	super(context, attrSet, defStyle);
	mContext = context;
	getDisplayMetrics();
	
	addTextChangedListener(new DWTextWatcher());
}

/**
 * The keyboard is hidden only while the input method manager reports itself active.
 */
public static void hideSoftInput(final Activity mContext,final View view){
	InputMethodManager imm = ((InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE));
	if(imm.isActive()){
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}

public static void showSoftInput(final Activity mContext,final View view){
	InputMethodManager imm = ((InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE));
	if(imm.isActive()){
		imm.showSoftInput(view, 0);
	}
}

@Override
public void onSelectionChanged(int selStart, int selEnd) {

	// Only the selection end is recorded here; endvalue is not read anywhere in this class.
	endvalue = selEnd;

}


/**
 * Grows the selection, or the whole text when the selection is empty, by 4 units per call;
 * defSelectTextSize shrinks it the same way.
 */
public void addSelectTextSize(){
		toggleStyle(STYLE_SIZE_L);
}

public void defSelectTextSize(){
	toggleStyle(STYLE_SIZE_S);
}

/**
 * Setting the view also toggles bold at once, and the view's selected state decides whether bold
 * is added when none is found.
 */
public void setBoldToggleButton(ImageView view) {
	this.boldToggle = view;
	toggleStyle(STYLE_BOLD);
	
}

public void setItalicsToggleButton(ToggleButton view) {
	this.italicsToggle = view;
	toggleStyle(STYLE_ITALIC);
}

public void setUnderlineToggleButton(ToggleButton view) {
	this.underlineToggle = view;
	toggleStyle(STYLE_UNDERLINED);
}

public void seteditsize(int size){
	editsize = size;
}


/**
 * Character i gets size sizelist[i] and, when boldlist[i] is 1, bold; e.g. sizes [20,24] with bold
 * [0,1] make the second character 24 and bold. boldlist must be at least as long as sizelist.
 */
public void setTextView(Spannable span,ArrayList<Integer> boldlist,ArrayList<Integer> sizelist){

	for (int i = 0; i < sizelist.size(); i++) {
	
		int currsize = sizelist.get(i);
		int bold = boldlist.get(i);
		span.setSpan(new AbsoluteSizeSpan(currsize), i,
				i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if(bold == 1){
			span.setSpan(new StyleSpan(Typeface.BOLD), i,
					i+1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		}
	}

}




/**
 * An empty selection means the whole text and sets changeall, so the bold and size cases skip
 * restoring the selection.
 */
private void toggleStyle(int style) {
	int start = getSelectionStart();
	int end = getSelectionEnd();
	if(start == end){
		start = 0;
		end = getText().length();
		changeall = true;
	}
	// Puts the range in ascending order when the selection was made backwards.
	if (start > end) {
		int temp = start;
		start = end;
		end = temp;
	}

	// On empty text start equals end, so no spans change.
	if (end > start) {
		Spannable text = (Spannable) getText();
		boolean found = false;

		int defaSize =(int) getTextSize();
		
		// One size per character in the range: the last AbsoluteSizeSpan covering it, or the
		// view's text size in pixels when it has none.
		int[] sizes = new int[end - start];
		
		if (style == STYLE_SIZE_L || style == STYLE_SIZE_S) {
			for (int i = 0; i < sizes.length; i++) {
				Object spans[] = text.getSpans(start + i, start + i + 1,
						AbsoluteSizeSpan.class);
				if(spans.length > 0){
					sizes[i] = ((AbsoluteSizeSpan) spans[spans.length - 1]).getSize();
					
					
				}else {
					sizes[i] = defaSize;
				}

			}
		}

		switch (style) {
		
		case STYLE_BOLD:
			// Each bold span that overlaps is removed and its parts outside the range are added
			// back; e.g. bold 2..10 with range 4..6 leaves bold on 2..4 and 6..10.
			StyleSpan[] boldSpan = text.getSpans(start, end, StyleSpan.class);
			for (int i = 0; i < boldSpan.length; i++) {
				if (boldSpan[i].getStyle() == Typeface.BOLD) {
					int selectionStartIndex = text.getSpanStart(boldSpan[i]);
					int selectionEndIndex = text.getSpanEnd(boldSpan[i]);
					text.removeSpan(boldSpan[i]);
					boldToggle.setSelected(false);
					
					found = true;
					//直接设置 也会触发bold的情况！
					if (start <= selectionStartIndex) {
						if (end >= selectionEndIndex) {
						} else if (end < selectionEndIndex) {
							text.setSpan(new StyleSpan(Typeface.BOLD), end,
									selectionEndIndex,
									Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						}
					} else if (start > selectionStartIndex) {
						if (end >= selectionEndIndex) {
							text.setSpan(new StyleSpan(Typeface.BOLD),
									selectionStartIndex, start,
									Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						} else if (end < selectionEndIndex) {
							text.setSpan(new StyleSpan(Typeface.BOLD),
									selectionStartIndex, start,
									Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
							text.setSpan(new StyleSpan(Typeface.BOLD), end,
									selectionEndIndex,
									Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						}
					}
				}
			}
			// New bold is added only when no bold span overlapped and the toggle view is selected.
			if (!found) {
				if(boldToggle.isSelected()){
				text.setSpan(new StyleSpan(Typeface.BOLD), start, end,
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				}
			}
			if (!changeall) {
				setSelection(start, end);
			}else{
				changeall =false;
			}

			break;
	
		case STYLE_ITALIC:
			// Same trimming as bold, but when no italic span overlaps, italic is always added and
			// the selection is always restored.
			StyleSpan[] italicSpan = text.getSpans(start, end, StyleSpan.class);
			for (int i = 0; i < italicSpan.length; i++) {
				if (italicSpan[i].getStyle() == Typeface.ITALIC) {
					int italicStart = text.getSpanStart(italicSpan[i]);
					int italicEnd = text.getSpanEnd(italicSpan[i]);
					text.removeSpan(italicSpan[i]);
					if (italicStart < start) {
						text.setSpan(new StyleSpan(Typeface.ITALIC), italicStart, start,
								Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					}
					if (italicEnd > end) {
						text.setSpan(new StyleSpan(Typeface.ITALIC), end, italicEnd,
								Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					}
					found = true;
				}
			}
			if (!found) {
				text.setSpan(new StyleSpan(Typeface.ITALIC), start, end,
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			setSelection(start, end);
			break;
		case STYLE_UNDERLINED:
			// Every overlapping UnderlineSpan counts here, since there is no style value to check.
			UnderlineSpan[] underSpan = text.getSpans(start, end, UnderlineSpan.class);
			for (int i = 0; i < underSpan.length; i++) {
					int underStart = text.getSpanStart(underSpan[i]);
					int underEnd = text.getSpanEnd(underSpan[i]);
					text.removeSpan(underSpan[i]);
					if (underStart < start) {
						text.setSpan(new UnderlineSpan(), underStart, start,
								Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					}
					if (underEnd > end) {
						text.setSpan(new UnderlineSpan(), end, underEnd,
								Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					}
					found = true;
			}
			if (!found) {
				text.setSpan(new UnderlineSpan(), start, end,
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			setSelection(start, end);
			break;
			
		case STYLE_SIZE_L:
			int position = 0;
			// Runs of equal sizes share one span; e.g. sizes [20,20,24] from start 5 give 5..7 at
			// 24 and 7..8 at 28. Entries equal to -1 get no span.
			for (int i = 1; i <= sizes.length; i++) {
				if (i == sizes.length || sizes[i - 1] != sizes[i]) {
					if(sizes[i - 1]  == -1){
						
					}else{
					text.setSpan(
							new AbsoluteSizeSpan(sizes[i - 1] + 4),
							start + position, start + i,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					position = i;
				}
			}
			if (!changeall) {
				setSelection(start, end);
			}else{
				changeall =false;
			}
			break;
		case STYLE_SIZE_S:
			int position2 = 0;
			// Mirrors the enlarge case, subtracting 4 from each run instead.
			for (int i = 1; i <= sizes.length; i++) {
				if (i == sizes.length || sizes[i - 1] != sizes[i]) {
					if(sizes[i - 1]  == -1){
						
					}else{
					text.setSpan(
							new AbsoluteSizeSpan(sizes[i - 1] - 4),
							start + position2, start + i,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					position2 = i;
				}
			}
			if (!changeall) {
				setSelection(start, end);
			}else{
				changeall =false;
			}
			break;
		}

	}
}

private int mDistance = 10;


/**
 * changeall carries the whole-text case from the top of toggleStyle to the end of a bold or size
 * case, which clears it.
 */
boolean startsame = false, endsame = false, nosame = false,changeall =false;;


	ArrayList<Integer> boldlist = new ArrayList<Integer>();

	/**
	 * The same list is cleared and returned on every call, so an earlier result changes too. Only
	 * the first StyleSpan per character is checked; e.g. "ab" with b bold gives [0,1].
	 */
	public ArrayList<Integer> getTextStyle(Spannable text){

		boldlist.clear();

			for (int a = 0; a < text.toString().length(); a++) {
				StyleSpan[] boldSpans = text.getSpans(a, a + 1,
						StyleSpan.class);
				// one entry per character: 1 for bold, 0 otherwise
				if (boldSpans.length > 0 && boldSpans[0].getStyle() == Typeface.BOLD) {
					boldlist.add(a,1);
				}else {
					boldlist.add(a,0);
				}

			}
		
			return boldlist;
	}



/**
 * beforeTextChanged records the insert position and length; afterTextChanged uses them with the
 * toggle state to bold or un-bold the new characters.
 */
private class DWTextWatcher implements TextWatcher {
	int aftersize;
	int startposition;
	boolean addtext;
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
		// An insertion or replacement records where the new text starts and how long it is, so
		// afterTextChanged can style exactly the new characters.
		if(after != 0){
			
			// These keep their values until the next insertion, so afterTextChanged reads the most
			// recent insert.
			aftersize = after;
			startposition = start;
			addtext = true;
			
		}
		if(count != 0 && after == 0){
			if(start != 0||count==1){//如果从第0个字符为起点删除字后的第一个字符（count >= 2）
				addtext = false;
			}
		}
	}

	public void afterTextChanged(Editable s) {
		
		// A negative selection start is treated as 0, which skips all bold handling below.
		int at = Selection.getSelectionStart(getText());
		if(at < 0){
			at = 0;
		}
		StyleSpan currentboldSpan = null;
		if(at > 0 ){

		// The character just before the caret decides the current state; when several bold spans
		// cover it, the last one returned is used.
		StyleSpan[] boldSpan = s.getSpans(at - 1, at,
				StyleSpan.class);
		for (int i = 0; i < boldSpan.length; i++) {
			if (boldSpan[i] instanceof StyleSpan) {
				if (boldSpan[i].getStyle() == Typeface.BOLD) {
					currentboldSpan = boldSpan[i];
				}
			}
		}

			if (boldToggle != null) {
				// Toggle on and no bold before the caret: the inserted range from startposition,
				// aftersize long, is made bold.
				if(boldToggle.isSelected()&&currentboldSpan == null){
					if(addtext){
						s.setSpan(new StyleSpan(Typeface.BOLD), startposition, startposition +  aftersize,
								Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					}
				}else if(!boldToggle.isSelected() && currentboldSpan != null ){

					// Toggle off after bold text: an EXCLUSIVE_INCLUSIVE span grows over typed
					// text, e.g. bold 0..5 becomes 0..6 after typing at 5. Removing it and adding
					// back 0..5 leaves the new character plain.
					if(addtext){
					int spanstart = s.getSpanStart(currentboldSpan);//查找到上一个字格式的起始位置
					int spanend = s.getSpanEnd(currentboldSpan);//查找到上一个字格式的结束位置

					s.removeSpan(currentboldSpan);
					//起始位置在该字前，或者在光标前
					if(spanstart <= at - 1){
						if(spanstart < startposition)
						s.setSpan(new StyleSpan(Typeface.BOLD), spanstart,startposition,
								Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						else {
							s.setSpan(new StyleSpan(Typeface.BOLD), startposition,spanstart,
									Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						}
					}

					// Bold that went on past the caret is added back from the caret to the old
					// span end.
					if(spanend > at ){
						s.setSpan(new StyleSpan(Typeface.BOLD), at,spanend,
								Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					}
					}
				}
			}

		}
	}


}
}
