package com.lz.magazine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.lz.ezshare.MainActivity;
import com.lz.imageview.AppUtil;
import com.lz.social.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravilin.R;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

public class WebpageTemplateEditActivity extends BaseActivity{
	public static int displayheight;//高度
	int index = 0;
	View view2;
	ArrayList<View> views;
	int currposotion = 0;
	ArrayList<File> filelist = new ArrayList<File>();
	File cacheFile;//缓存
	File rotate;
	LinearLayout coverTemplate;
	RelativeLayout coverSelect;
	private DefaultCoverView defaultCoverView;
	private DefaultCoverHorizontalView defaultCoverHorizontalView;
	private PuzzleView puzzleview;
	private HorizontalDefinitionCover horizontalDefinitionCover;
	private boolean isDefaultTemplate=true;//是否是默认模板
    private  int[] gravity;
    private  String[] text;
    private  int[] textColor;
	String coverLoc = "''";//封面信息
	Vector<String> posterDemoImage;
	Vector<String> onePicture, twoPicture, threePicture, fourPicture;
  	Vector<ImageView> oneVector, twoVector, threeVector,fourVector;
  	ImageView onePicCover, twoPicCover, threePicCover, fourPicCover;
	private String coverTitleString;
	boolean isDraft = false;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	public int currentID = 0;
    int position;//判断横竖屏
	LayoutInflater inflater;
	JSONArray jsonArray;
	/**
	 * Finds the cover picker views, fills the picture lists for the current orientation, then
	 * builds the thumbnail views. The lists must exist before initHorizontalVector reads them, and
	 * the vectors must exist before setCurrentID indexes them.
	 */
	private void initCover() {
		coverSelect = (RelativeLayout) findViewById(R.id.personal_cover_rl);
		coverTemplate = (LinearLayout) findViewById(R.id.personal_bottom_rl);
		onePicCover = (ImageView) this.findViewById(R.id.onepic_iv);
		onePicCover.setOnClickListener(click);											
		twoPicCover = (ImageView) this.findViewById(R.id.twopic_iv);
		twoPicCover.setOnClickListener(click);
		threePicCover = (ImageView) this.findViewById(R.id.threepic_iv);
		threePicCover.setOnClickListener(click);
		fourPicCover = (ImageView) this.findViewById(R.id.fourpic_iv);
		fourPicCover.setOnClickListener(click);
		// position 1 means portrait; any other value falls through to the landscape resource
		// lists.
		if(position==1){
			//竖屏
			initVerticalCoverImage();
		}else{
			//横屏
			initHorizontalCoverImage();			
		} 
		oneVector = new Vector<ImageView>();
		twoVector = new Vector<ImageView>();
		threeVector = new Vector<ImageView>();
		fourVector = new Vector<ImageView>();
		try {
			initHorizontalVector();
		} catch (Exception e) {
		} catch (Error e) {
		}
		// Selects the first thumbnail of group one (id 10), so a highlight always exists after
		// setup.
		setCurrentID(10);
	}

	private void initView(int index) {
		// The fractions are plain text inside the JSON-like string and are never evaluated here,
		// so whatever parses coverLoc must handle "839 / 1920" itself.
		coverLoc = "[{'mtop': 839 / 1920, 'mleft': 0, 'mright': 0, 'fontsize': 32 / 1080, 'color': 'rgba(0, 0, 0, 1)'}, " +
				"{'mtop': 996 / 1920, 'mleft': 0, 'mright': 0, 'fontsize': 30 / 1080, 'color': 'rgba(255, 255, 255, 1)'}]";
	}

	/**
	 * Builds one thumbnail per resource id for each of the four groups. Each view id is the group
	 * digit followed by its index, so group 2 index 3 gives 23 and group 1 index 12 gives 112.
	 * setCurrentID relies on this layout.
	 */
	private void initHorizontalVector() {
		for (int i = 0; i < onePicture.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setPadding(10, 10, 10, 10);
			iv.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// Each list entry must be a numeric string; parseInt throws on anything else, and
			// initCover swallows that, leaving the vector partly filled.
			iv.setImageResource(Integer.parseInt(onePicture.elementAt(i)));

			iv.setOnClickListener(coverClick);
			String iviD = "1" + i;
			int id = Integer.parseInt(iviD);
			iv.setId(id);
			// Only the view whose id equals currentID gets the selected frame; all the others get
			// the plain one.
			if (id!=currentID ) {
				iv.setBackgroundResource(R.drawable.cover_shape0);
			}else {
				iv.setBackgroundResource(R.drawable.cover_shape);
			}
			oneVector.add(iv);
		}
      
		for (int i = 0; i < twoPicture.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setPadding(10, 10, 10, 10);
			iv.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			iv.setImageResource(Integer.parseInt(twoPicture.elementAt(i)));
			iv.setBackgroundResource(R.drawable.cover_shape0);
			iv.setOnClickListener(coverClick);
			String iviD = "2" + i;
			int id = Integer.parseInt(iviD);
			iv.setId(id);
			if (id!=currentID) {
				iv.setBackgroundResource(R.drawable.cover_shape0);
			}else {
				iv.setBackgroundResource(R.drawable.cover_shape);
			}
			twoVector.add(iv);
		}

		for (int i = 0; i < threePicture.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setPadding(10, 10, 10, 10);
			iv.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			iv.setImageResource(Integer.parseInt(threePicture.elementAt(i)));
			iv.setBackgroundResource(R.drawable.cover_shape0);
			iv.setOnClickListener(coverClick);
			String iviD = "3" + i;
			int id = Integer.parseInt(iviD);
			iv.setId(id);
			if (id!=currentID ) {
				iv.setBackgroundResource(R.drawable.cover_shape0);
			}else {
				iv.setBackgroundResource(R.drawable.cover_shape);
			}
			threeVector.add(iv);
		}

		for (int i = 0; i < fourPicture.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setPadding(10, 10, 10, 10);
			iv.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			iv.setImageResource(Integer.parseInt(fourPicture.elementAt(i)));
			iv.setBackgroundResource(R.drawable.cover_shape0);
			iv.setOnClickListener(coverClick);
			String iviD = "4" + i;
			int id = Integer.parseInt(iviD);
			iv.setId(id);
			if (id!=currentID) {
				iv.setBackgroundResource(R.drawable.cover_shape0);
			}else {
				iv.setBackgroundResource(R.drawable.cover_shape);
			}
			fourVector.add(iv);
		}
	}

	/**
	 * Shows the picker and fills the strip with the chosen group. Type 0 is treated like 1; any
	 * other value leaves the strip empty while the picker stays visible.
	 */
	private void showHorizontalCover(int type) {
		coverSelect.setVisibility(View.VISIBLE);
		// A view can have only one parent, so the strip is cleared before re-adding views that may
		// already have been attached for another group.
		coverTemplate.removeAllViews();
		if (type == 1 || type == 0) {
			for (int i = 0; i < oneVector.size(); i++) {
				coverTemplate.addView(oneVector.elementAt(i));
			}
			onePicCover.setImageResource(R.drawable.personal_one_pic_click);
			twoPicCover.setImageResource(R.drawable.personal_two_pic_unclick);
			threePicCover.setImageResource(R.drawable.personal_three_pic_unclick);
			fourPicCover.setImageResource(R.drawable.personal_four_pic_unclick);
		} else if (type == 2) {
			for (int i = 0; i < twoVector.size(); i++) {
				coverTemplate.addView(twoVector.elementAt(i));
			}
			onePicCover.setImageResource(R.drawable.personal_one_pic_unclick);
			twoPicCover.setImageResource(R.drawable.personal_two_pic_click);
			threePicCover.setImageResource(R.drawable.personal_three_pic_unclick);
			fourPicCover.setImageResource(R.drawable.personal_four_pic_unclick);
		} else if (type == 3) {
			for (int i = 0; i < threeVector.size(); i++) {
				coverTemplate.addView(threeVector.elementAt(i));
			}
			onePicCover.setImageResource(R.drawable.personal_one_pic_unclick);
			twoPicCover.setImageResource(R.drawable.personal_two_pic_unclick);
			threePicCover.setImageResource(R.drawable.personal_three_pic_click);
			fourPicCover.setImageResource(R.drawable.personal_four_pic_unclick);
		} else if (type == 4) {
			for (int i = 0; i < fourVector.size(); i++) {
				coverTemplate.addView(fourVector.elementAt(i));
			}
			onePicCover.setImageResource(R.drawable.personal_one_pic_unclick);
			twoPicCover.setImageResource(R.drawable.personal_two_pic_unclick);
			threePicCover.setImageResource(R.drawable.personal_three_pic_unclick);
			fourPicCover.setImageResource(R.drawable.personal_four_pic_click);
		}
		// currentID equals the stored value, so this call changes nothing.
		setCurrentID(currentID);
	}

	/**
	 * Moves the selected frame from the old id to the new one and does nothing when they are
	 * equal. The first digit picks the group and the remaining digits are the index; for example
	 * 31 means threeVector index 1. The index must lie within that vector, because Vector.get
	 * throws instead of returning null.
	 */
	public void setCurrentID(int currentID) {
		if (currentID!=this.currentID) {	
			String oldID = String.valueOf(this.currentID);
			// The starting id 0 has no index part, so it becomes "00". Its leading 0 matches no
			// group, so nothing is cleared.
			if(oldID.equals("0")) oldID="00";
			int id = Integer.parseInt(oldID.substring(1, oldID.length()));
			if (oldID.startsWith("1")&&oneVector.get(id)!=null) {
				oneVector.get(id).setBackgroundResource(R.drawable.cover_shape0);
			} else if (oldID.startsWith("2")&&twoVector.get(id)!=null) {
				twoVector.get(id).setBackgroundResource(R.drawable.cover_shape0);
			} else if (oldID.startsWith("3")&&threeVector.get(id)!=null) {
				threeVector.get(id).setBackgroundResource(R.drawable.cover_shape0);
			} else if (oldID.startsWith("4") &&fourVector.get(id)!=null) {
				fourVector.get(id).setBackgroundResource(R.drawable.cover_shape0);
			}			
			this.currentID = currentID;
			String newID = String.valueOf(this.currentID);
			id = Integer.parseInt(newID.substring(1, newID.length()));
			if (newID.startsWith("1") &&oneVector.get(id)!=null) {
				oneVector.get(id).setBackgroundResource(R.drawable.cover_shape);
			} else if (newID.startsWith("2") &&twoVector.get(id)!=null) {
				twoVector.get(id).setBackgroundResource(R.drawable.cover_shape);
			} else if (newID.startsWith("3")&&threeVector.get(id)!=null) {
				threeVector.get(id).setBackgroundResource(R.drawable.cover_shape);
			} else if (newID.startsWith("4") &&fourVector.get(id)!=null) {
				fourVector.get(id).setBackgroundResource(R.drawable.cover_shape);
			}			
		}
		
	}
	
	/**
	 * 获取竖屏封面资源
	 */
	private void initVerticalCoverImage() {//竖屏
		// Each call replaces the lists with new ones, and posterDemoImage gets the four groups
		// concatenated in order.
		posterDemoImage = new Vector<String>();
		onePicture = new Vector<String>();
		twoPicture = new Vector<String>();
		threePicture = new Vector<String>();
		fourPicture = new Vector<String>();

		onePicture.add("2130838133");
		onePicture.add("2130838134");
		onePicture.add("2130838135");
		onePicture.add("2130838136");
		onePicture.add("2130838137");
		onePicture.add("2130838138");
		onePicture.add("2130838139");

		twoPicture.add("2130838140");
		twoPicture.add("2130838141");
		twoPicture.add("2130838142");
		twoPicture.add("2130838143");
		twoPicture.add("2130838144");

		threePicture.add("2130838145");
		threePicture.add("2130838146");
		threePicture.add("2130838147");
		threePicture.add("2130838148");
		fourPicture.add("2130838149");
		fourPicture.add("2130838150");
		fourPicture.add("2130838151");
		// The order of posterDemoImage is group one, then two, three and four, each in its own
		// order.
		for (int i = 0; i < onePicture.size(); i++) {
			posterDemoImage.add(onePicture.elementAt(i));
		}

		for (int i = 0; i < twoPicture.size(); i++) {
			posterDemoImage.add(twoPicture.elementAt(i));
		}

		for (int i = 0; i < threePicture.size(); i++) {
			posterDemoImage.add(threePicture.elementAt(i));
		}

		for (int i = 0; i < fourPicture.size(); i++) {
			posterDemoImage.add(fourPicture.elementAt(i));
		}
	}

	
	/**
	 * 获取横屏封面资源
	 */
	private void initHorizontalCoverImage() {
		posterDemoImage = new Vector<String>();
		onePicture = new Vector<String>();
		twoPicture = new Vector<String>();
		threePicture = new Vector<String>();
		fourPicture = new Vector<String>();

		onePicture.add("2130838114");
		onePicture.add("2130838115");
		onePicture.add("2130838116");
		onePicture.add("2130838117");
		onePicture.add("2130838118");
		onePicture.add("2130838119");
		onePicture.add("2130838120");

		twoPicture.add("2130838121");
		twoPicture.add("2130838122");
		twoPicture.add("2130838123");
		twoPicture.add("2130838124");
		twoPicture.add("2130838125");

		threePicture.add("2130838126");
		threePicture.add("2130838127");
		threePicture.add("2130838128");
		threePicture.add("2130838129");

		fourPicture.add("2130838130");
		fourPicture.add("2130838131");
		fourPicture.add("2130838132");
		

		for (int i = 0; i < onePicture.size(); i++) {
			posterDemoImage.add(onePicture.elementAt(i));
		}

		for (int i = 0; i < twoPicture.size(); i++) {
			posterDemoImage.add(twoPicture.elementAt(i));
		}

		for (int i = 0; i < threePicture.size(); i++) {
			posterDemoImage.add(threePicture.elementAt(i));
		}

		for (int i = 0; i < fourPicture.size(); i++) {
			posterDemoImage.add(fourPicture.elementAt(i));
		}
	}
 
	/**
	 * 按文字、颜色和对齐方式生成输入框，第一个可多行
	 */
	private EditText[] getEditTexts(int count,String[] text,int[] textColor,int[] gravity) {
		// Returns null when text is null. Otherwise text and textColor, and gravity when it is
		// given, need at least count entries each, or an index exception is thrown.
		EditText[] myEditTexts;
		if(text==null){
			myEditTexts =null;
		}else{
			myEditTexts= new EditText[count];
			for(int i = 0;i<count;i++){
				myEditTexts[i] = new EditText(this);
				myEditTexts[i].setIncludeFontPadding(false);
				// An empty or null text shows the hint in place of content, in the same colour as
				// the text.
				if(text[i]==null||text[i].equalsIgnoreCase("")){
					myEditTexts[i].setHint("请点击输入微杂志标题");
					myEditTexts[i].setHintTextColor(textColor[i]);
				}else{
					myEditTexts[i].setHintTextColor(textColor[i]);
					myEditTexts[i].setText(text[i]);
				}
			myEditTexts[i].setSingleLine(true);
			myEditTexts[i].setTextColor(textColor[i]);		
			// 0xff0000 has zero alpha, so the background is fully transparent.
			myEditTexts[i].setBackgroundColor(0xff0000);
			myEditTexts[i].setPadding(0, 0, 0, 0);
			if (gravity==null) {
				myEditTexts[i].setGravity(Gravity.TOP|Gravity.LEFT);
			}else {
				myEditTexts[i].setGravity(gravity[i]);
			}
			// The single-line setting above is overridden here, so only the first field can wrap.
			if(i==0){
				myEditTexts[i].setSingleLine(false);
			}else{
				myEditTexts[i].setSingleLine(true);
			}
		}
			}
		return myEditTexts;
	}
	/**
	 * Inflates one page for file po and appends it to views. Drafts take their text from the po-th
	 * entry of jsonArray, so po must be a valid index both there and in filelist.
	 */
	public void addview2(File file,int po) throws IOException {
		view2 = inflater.inflate(R.layout.show2, null);
		EditText descri = (EditText) view2.findViewById(R.id.drawEdit);
    	// Limits the description to 40% of the screen height; for example 1920 gives 768 px.
    	descri.setMaxHeight((int) (displayheight * 0.4f));
		DrawEditView useredit=(DrawEditView)view2.findViewById(R.id.useredit);
		int textSize =(int) useredit.getTextSize();
		useredit.seteditsize(textSize);
		if(isDraft){
			String content;
			try {
				content = jsonArray.getJSONObject(po).getString("content");
				descri.setVisibility(View.VISIBLE);
				descri.setText(content);
				useredit.setVisibility(View.GONE);
				useredit.setText(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		ImageButton new_add_text = (ImageButton) view2
				.findViewById(R.id.new_add_text);
		new_add_text.setOnClickListener(click);
		ImageView imageview1 = (ImageView) view2.findViewById(R.id.imageview1);
		LinearLayout imageViewLayout = (LinearLayout) view2.findViewById(R.id.imageviewLayout);
		if(position==1){
			imageview1.setVisibility(View.VISIBLE);
			imageViewLayout.setVisibility(View.GONE);
			// In portrait, only the first two pages load their image here.
			if(po<2){
				imageLoader.displayImage("file://" + filelist.get(po).getPath(), imageview1, options, simp);//显示图片			
			}
			views.add(view2);
		}else{
			imageview1.setVisibility(View.GONE);
			imageViewLayout.setVisibility(View.VISIBLE);
			imageViewLayout.setGravity(Gravity.CENTER);
    		HorizontalVmookImageView contentImageView = new HorizontalVmookImageView(this,this,filelist.get(po).getPath());
    		// The height is the width divided by 1.575; for example 1080 gives 685 px.
    		imageViewLayout.addView(contentImageView,new LinearLayout.LayoutParams(MainActivity.displayWidth,(int)(MainActivity.displayWidth/1.575)));
    		views.add(view2);
		}
		
	}
	/**
	 * 获取标题位置信息
	 */
	private  void getTitleString(){
		// Chooses the cover view by orientation and template. The chosen view must already exist,
		// or this throws a NullPointerException.
		if(position==1){//竖屏
			if(isDefaultTemplate){//默认竖屏
				coverTitleString = defaultCoverView.getTitleString();
			}else{
				coverTitleString =puzzleview.getTitleString();
		}
		}else{//横屏
			if(isDefaultTemplate){
				coverTitleString = defaultCoverHorizontalView.getTitleString();
			}else{
				coverTitleString =horizontalDefinitionCover.getTitleString();
		}	
		}
		
  }
	
	/**
	 * 设置标题位置信息
	 */
	private  void setTitleString(){	
		// Uses the same selection as getTitleString, so a title read from one view is written back
		// to the matching view.
		if(position==1){//竖屏
			if(isDefaultTemplate){//默认竖屏
				defaultCoverView.setTitleString(coverTitleString);
			}else{
				puzzleview.setTitleString(coverTitleString);
		}
		}else{//横屏
			if(isDefaultTemplate){
				defaultCoverHorizontalView.setTitleString(coverTitleString);
			}else{
				horizontalDefinitionCover.setTitleString(coverTitleString);
		}	
		}
		
  }

    

	/**
	 * 清理缓存
	 */
	private synchronized void clearImageLoader() {

		imageLoader.clearMemoryCache();// 清除内存缓存
		imageLoader.clearDiskCache();// 清除磁盘缓存		
	}
	
	/**
	 * 截图
	 */
	public static Bitmap convertViewToBitmap(View view){
		// The old cache is dropped first so the capture shows the current state. The bitmap stays
		// owned by the view's drawing cache, and later cache rebuilds can replace it.
		view.destroyDrawingCache(); 
		view.setDrawingCacheEnabled(true); 
		view.buildDrawingCache(); 
		Bitmap bitmap = view.getDrawingCache(); 
	    return bitmap;
	}
	  public void setPosition(int position) {
			// This stores into currposotion, while the orientation checks read position.
			this.currposotion = position;
		}
	@Override
	protected void onDestroy() {
		// The loop starts at index 1 and deletes cacheFile on every pass. cacheFile and rotate
		// must be non-null by now, or the folder cleanup below throws.
		for (int i = 1; i < filelist.size(); i++) {
			imageLoader.getDiskCache().get("file://" + filelist.get(i).getPath());
			cacheFile.delete();
		}
		if (defaultCoverHorizontalView!=null) {
			defaultCoverHorizontalView.recycleDefaultBitmap();
		}
		if (puzzleview !=null) {
			puzzleview.recycle();
		}
		if (horizontalDefinitionCover!=null) {
			horizontalDefinitionCover.recycle();
		}
		// Clears the contents of the cache folders after the cover views have released their
		// bitmaps.
		AppUtil.deleteFolderExpPanrent(cacheFile.getParentFile());
		AppUtil.deleteFolderExpPanrent(rotate.getParentFile());
		isDraft = false;
		super.onDestroy();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes the open cover picker first and only asks about saving when the picker
			// is hidden. Returning true keeps the default back action from running.
			if (coverSelect.getVisibility() == View.VISIBLE) {
				coverSelect.setVisibility(View.GONE);
			} else {
				back();
			}
			
			return true;
		default:
			break;
		}
        return super.onKeyDown(keyCode, event);
	}

	public void back() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.save_setting_hint)
				.setMessage(R.string.vmook_save_draft_other)
				.setPositiveButton(R.string.vmook_save,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Any failure in getdata is ignored, so the screen closes even
								// when saving fails.
								try {
									getdata();
								} catch (Exception e) {
								}
								finish();
								overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right); 
							}

						})
				.setNeutralButton(R.string.vmook_not_save,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								
								finish();
								overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right); 
								
							}
						}).setNegativeButton(R.string.cancel, null).create().show();
	}

}
