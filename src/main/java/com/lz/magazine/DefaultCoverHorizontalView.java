/*
 * Builds an on-screen cover editor: a background photo drawn through a Matrix, a fixed logo and
 * music button, and a draggable block holding a title field and author details. Layout positions
 * are given in a 1701×1080 preview space and mapped to screen pixels by dividing by the scale
 * array (see translateRect). Touches inside the block drag it, and touches elsewhere pan the photo
 * so that it always covers the view. The export methods return the texts, their sizes scaled back
 * to preview pixels, and their positions as fractions of the view. getPreviewBitmap renders the
 * background and logo at full preview size, and savePreviewBitmap writes that bitmap out as a
 * JPEG.
 */
package com.lz.magazine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.EZApplication;
import com.lz.social.Constants;
import com.bravilin.network.HttpUtil;
import com.bravilin.view.CircularImage;
import com.bravilin.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * Registered as the title's TextWatcher, so every edit refits the title font to the title width.
 */
public class DefaultCoverHorizontalView extends AbsoluteLayout implements
	TextWatcher {
    // 预览图片的的实际大小
    private int previewWidth = 1701, previewHeight = 1080;
    // 屏幕的宽高
    private int screenWidth, screenHeight;
    /**
     * Photo decoded in initPath. It is null if decoding failed or after recycleDefaultBitmap, and
     * onDraw then draws nothing.
     */
    private Bitmap defaultBitmap;
    /**
     * matrix maps the photo into screen pixels and changes with panning. originalMatrix maps it
     * into the 1701×1080 preview and is used only when rendering the export bitmap.
     */
    private Matrix matrix, originalMatrix;
    /**
     * Sum of the centring offsets applied to matrix in initPath.
     */
    private PointF startPoint;
    /**
     * Scale factor most recently applied by setMatrix.
     */
    private float startScale;
    private PointF downPoint;
    /**
     * True only while the current gesture started inside the draggable block.
     */
    private boolean isSelect = false;
    /**
     * Screen-pixel bounds that the whole draggable block must stay within.
     */
    private Rect dragArea;
    /**
     * Screen-pixel size and start of the draggable block. Hit tests and drags use its width and
     * height.
     */
    private Rect childRect;
    private LinearLayout childLayout;
    // 预览图与屏幕的宽高比例
    private float []scale;
    // 标题编辑框
    EditText titleEdit;
    private Rect titleRect;
    // 匹配编辑大小
    EditText tempEdit;
    /**
     * Screen width available to the title, used when refitting its font after edits.
     */
    private int editWidth;
    private int top;
    // 标题默认字体大小
    int originalSize;
    int titleSize;
    private int topLayHeight;
    // 背景图片的路径
    private String bitmapPath;
    // 上下文环境变量
    private Context context;
    private WebpageTemplateEditActivity parentActivity;
    String titleString;

    // 显示作者图片和昵称的布局
    private LinearLayout userInfoLayout;
    // 显示作者图片
    private CircularImage avatar;
    private Bitmap avatorBitmap;
    private Rect avatorRect;
    // 存放显示作者昵称、时间、浏览数的布局
    private LinearLayout textViewLayout;
    // 存放作者昵称的布局
    private Rect nickRect;
    private TextView nickTextView;
    String avatorString;
    int nickSize;
    // 存放时间、浏览数的布局
    private LinearLayout bottomLayout;
    // 存放时间的布局
    private Rect dataRect;
    private TextView dataTextView;
    int dataSize;
    String dataString;
    // 存放浏览数的布局
    private Rect browseRece;
    private TextView browseTextView;
    int broweseSize;
    String broweseString;

    @SuppressWarnings("deprecation")
    public DefaultCoverHorizontalView(Context context,
	    WebpageTemplateEditActivity parentActivity, String bitmapPath) {
	super(context);
	setWillNotDraw(false);
	this.context = context;
	this.parentActivity = parentActivity;
	this.bitmapPath = bitmapPath;
	WindowManager windowManager = parentActivity.getWindowManager();
	Display display = windowManager.getDefaultDisplay();
	screenWidth = display.getWidth();
	// The height is derived from the width to keep the preview's 1701:1080 ratio (1701/1080 =
	// 1.575); a 1080 px wide display gives a 685 px high view.
	screenHeight = (int) (screenWidth / 1.575);
	matrix = new Matrix();
	originalMatrix = new Matrix();
	startPoint = new PointF();
	downPoint = new PointF();
	// The scale array must exist before any translateRect call below, so setScale comes first.
	setScale();
	initPath();
	addTitleLayout();
	// Insets of 70 preview px at the sides, 180 at the top and 30 at the bottom, converted to
	// screen pixels.
	dragArea = new Rect((int) (70 / scale[0]), (int) (180 / scale[1]),
		screenWidth - (int) (70 / scale[0]), screenHeight
			- (int) (30 / scale[0]));
	// With a 1080 px screen (scale 1.575), the rectangle becomes (45, 532, 615, 656).
	childRect = translateRect(new Rect(72, 839, 969, 1034));
	childLayout = new LinearLayout(context);
	LayoutParams params = new LayoutParams(childRect.width(),
		LayoutParams.WRAP_CONTENT, childRect.left, childRect.top);
	childLayout.setLayoutParams(params);
	childLayout.setOrientation(LinearLayout.VERTICAL);

	downPoint = new PointF();
	titleString = "深秋泰山看日出";
	avatorString = "仰天长笑的小豆豆";
	// titleString is already set at this point because initTitleEdit measures its font size from
	// that text.
	titleEdit = new EditText(context);
	initTitleEdit();
	userInfoLayout = new LinearLayout(context);
	textViewLayout = new LinearLayout(context);
	bottomLayout = new LinearLayout(context);
	// The three layouts must be created before this call, which fills and nests them.
	initNickLayout();
	
	childLayout.addView(titleEdit);
	// 给标题和昵称之间放一个空的布局
	LinearLayout padLayout = new LinearLayout(context);
	childLayout.addView(padLayout);
	
	childLayout.addView(userInfoLayout);
	addView(childLayout);
	
	titleEdit.addTextChangedListener(this);
    }
    /**
     * Places the logo and the music button at fixed preview coordinates. The logo rectangle (72,
     * 71, width 172) matches where getPreviewBitmap paints the logo into the export.
     */
    private void addTitleLayout() {
	Rect logoRect = translateRect(new Rect(72, 71, 244, 120));
	ImageView logeImageView = new ImageView(context);
	LayoutParams layoutParams = new LayoutParams(logoRect.width(),
		logoRect.height(), logoRect.left, logoRect.top);
	logeImageView.setLayoutParams(layoutParams);
	logeImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	logeImageView.setImageResource(R.drawable.todur_logo);
	addView(logeImageView);
	
	Rect addMusicRect = translateRect(new Rect(1565, 33, 1673, 141));
	ImageView addMusicImageView = new ImageView(context);
	layoutParams = new LayoutParams(addMusicRect.width(),
		addMusicRect.height(), addMusicRect.left, addMusicRect.top);
	addMusicImageView.setLayoutParams(layoutParams);
	addMusicImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	addMusicImageView.setImageResource(R.drawable.add_music);
	// Tapping the music icon hands control to the owning activity.
	addMusicImageView.setOnClickListener(new OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		parentActivity.addMusic();
	    }
	});
	addView(addMusicImageView);
    }
    // 初始化标题的EditText
    private void initTitleEdit() {
	// titleRect spans the full title line. titleFontRect is narrower (530 preview px) and is used
	// only to choose the starting font size.
	titleRect = translateRect(new Rect(72, 840, 969, 914));
	Rect titleFontRect = translateRect(new Rect(72, 840, 602, 914));
	editWidth = titleRect.width();
	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
		titleRect.width(), LayoutParams.WRAP_CONTENT);
	titleEdit.setLayoutParams(layoutParams);
	// 设置透明背景
	titleEdit.setBackgroundColor(Color.TRANSPARENT);
	// 设置内边距
	titleEdit.setPadding(0, 0, 0, 0);
	// 设置单行显示
	titleEdit.setSingleLine(true);
	titleEdit.setText(titleString);
	// originalSize becomes the largest size at which the sample title fits titleFontRect, for
	// example about 337 screen px on a 1080 px screen. Later edits may shrink the title below this
	// size but never grow it past it.
	originalSize = getMyEditSize(titleEdit, titleFontRect.width());
	titleSize = originalSize;
	titleEdit.getPaint().setTextSize(titleSize);
	// After sizing, the sample text is cleared so the hint shows until the user types.
	titleEdit.setText("");
	titleEdit.setHint("请输入标题");
	titleEdit.setHintTextColor(0xffAAAAAA);
	titleEdit.setTextColor(Color.WHITE);
	// 设置阴影
	titleEdit.getPaint().setShadowLayer(1, 1, 1, 0xff666666);
    }
    // 初始化昵称、时间、浏览数的布局
    private void initNickLayout() {
	userInfoLayout.setLayoutParams(new LinearLayout.LayoutParams(
		LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	userInfoLayout.setPadding(0, 0, 0, 0);
	userInfoLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	userInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
	
	avatorRect = translateRect(new Rect(72, 950, 162, 1040));
	avatar = new CircularImage(context);
	// The avatar is made square, using the larger side of its mapped rectangle.
	int avatorSize = Math.max(avatorRect.width(), avatorRect.height());
	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
		avatorSize, avatorSize);
	avatar.setLayoutParams(layoutParams);
	// The user-info map is read twice: key "icon" for the avatar here and key "nick" for the
	// nickname below. A missing icon falls back to a bundled face image.
	avatorBitmap = (Bitmap) HttpUtil.getUserInfo(context).get("icon");
	if (avatorBitmap != null) {
	    avatar.setImageBitmap(avatorBitmap);
	} else {
	    avatar.setImageResource(R.drawable.face);
	}
	userInfoLayout.addView(avatar);
	
	LinearLayout padLayout = new LinearLayout(context);
	layoutParams = new LinearLayout.LayoutParams(10,
		LayoutParams.WRAP_CONTENT);
	padLayout.setLayoutParams(layoutParams);
	userInfoLayout.addView(padLayout);
	
	textViewLayout.setLayoutParams(new LinearLayout.LayoutParams(
		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	textViewLayout.setPadding(0, 0, 0, 0);
	textViewLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	textViewLayout.setOrientation(LinearLayout.VERTICAL);
	userInfoLayout.addView(textViewLayout);
	
	nickRect = translateRect(new Rect(167, 949, 408, 981));
	nickTextView = new TextView(context);
	layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
		LayoutParams.WRAP_CONTENT);
	nickTextView.setLayoutParams(layoutParams);
	nickTextView.setSingleLine(true);
	nickTextView.setEllipsize(TextUtils.TruncateAt.END);
	nickTextView.setTextColor(0xff003d68);
	nickTextView.setText(avatorString);
	// nickSize is fitted against the placeholder nickname before the real one replaces it, so
	// every user gets the same size. The date and view count reuse this size.
	nickSize = getMyTextSize(nickTextView, nickRect.width());
	avatorString = (String) HttpUtil.getUserInfo(context).get("nick");
	// A null or empty nickname is replaced by a localized prompt string.
	if (avatorString == null || avatorString.equals("")) {
	    avatorString = context.getString(R.string.input_webpage_editor);
	}
	nickTextView.setText(avatorString);
	textViewLayout.addView(nickTextView);
	
	bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(
		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	bottomLayout.setPadding(0, 0, 0, 0);
	bottomLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
	textViewLayout.addView(bottomLayout);
	
	dataRect = translateRect(new Rect(167, 996, 408, 981));
	dataTextView = new TextView(context);
	layoutParams = new LinearLayout.LayoutParams(
		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	dataTextView.setLayoutParams(layoutParams);
	dataTextView.setSingleLine(true);
	dataTextView.setEllipsize(TextUtils.TruncateAt.END);
	dataTextView.setTextColor(Color.WHITE);
	// 设置阴影
	dataTextView.getPaint().setShadowLayer(1, 1, 1, 0xff666666);
	// The date is the device's current day, formatted once at construction, for example 2024-03-05
	// style.
	SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	dataString = sDateFormat.format(System.currentTimeMillis());
	dataTextView.setText(dataString);
	dataSize = nickSize;
	dataTextView.getPaint().setTextSize(dataSize);
	bottomLayout.addView(dataTextView);
	
	LinearLayout padLayout2 = new LinearLayout(context);
	layoutParams = new LinearLayout.LayoutParams(35,
		LayoutParams.WRAP_CONTENT);
	padLayout2.setLayoutParams(layoutParams);
	bottomLayout.addView(padLayout2);
	
	browseRece = translateRect(new Rect(400, 996, 367, 981));
	browseTextView = new TextView(context);
	layoutParams = new LinearLayout.LayoutParams(
		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	browseTextView.setLayoutParams(layoutParams);
	browseTextView.setSingleLine(true);
	browseTextView.setEllipsize(TextUtils.TruncateAt.END);
	browseTextView.setTextColor(0xffc6101f);
	broweseString = "0  人浏览";
	browseTextView.setText(broweseString);
	broweseSize = dataSize;
	browseTextView.getPaint().setTextSize(broweseSize);
	bottomLayout.addView(browseTextView);
    }
    
    /**
     * scaleX is preview px per screen px horizontally. scaleY uses the derived screen height, so
     * both equal 1.575 on any width, for example 1701/1080 on a 1080 px screen.
     */
    private void setScale() {
	float scaleX = (previewWidth) * 1.0f / (screenWidth);
	float scaleY = (float) ((previewHeight * 1.0) / (screenWidth / 1.575));
	scale = new float[2];
	scale[0] = scaleX;
	scale[1] = scaleY;
    }
    
    /**
     * Divides each coordinate by the matching scale and truncates toward zero. This converts a
     * preview-space rectangle into screen pixels without resizing the input.
     */
    private Rect translateRect(Rect rect) {
	int x1 = (int) rect.left;
	int y1 = (int) rect.top;
	int x2 = (int) rect.right;
	int y2 = (int) rect.bottom;
	Rect temprect = new Rect((int) (x1 / scale[0]), (int) (y1 / scale[1]),
		(int) (x2 / scale[0]), (int) (y2 / scale[1]));
	return temprect;
    }
    // 传TextView进入计算当前TextView的文字字体大小
    public int getMyTextSize(TextView textView, int textWidth) {
	// Tries pixel sizes 1 to 59 and returns the largest one whose measured width is at most
	// textWidth. It returns 59 if none overflow, including empty text, and 1 if size 1 already
	// overflows. The paint is left at the last size tried.
	int size = 5;
	String str = textView.getText().toString();
	for (int i = 1; i < 60; i++) {
	    size = i;
	    textView.getPaint().setTextSize(size);
	    if (textView.getPaint().measureText(str) > textWidth) {
		if ((i - 1) > 0) {
		    size = i - 1;
		} else {
		    size = 1;
		}
		break;
	    }
	}
	return size;
    }
    // 传EditText进入计算当前EditText文字大小
    public int getMyEditSize(EditText editText, int textWidth) {
	// Measures on a lazily created scratch EditText so that titleEdit's own paint is not changed
	// while searching. Otherwise it uses the same 1–59 search as getMyTextSize.
	if (tempEdit == null) {
	    tempEdit = new EditText(context);
	}
	int size = 5;
	String str = editText.getText().toString();
	tempEdit.setText(str);
	for (int i = 1; i < 60; i++) {
	    size = i;
	    tempEdit.getPaint().setTextSize(size);
	    if (tempEdit.getPaint().measureText(str) > textWidth) {
		if ((i - 1) > 0) {
		    size = i - 1;
		} else {
		    size = 1;
		}
		break;
	    }
	}
	return size;
    }
    
    /**
     * Inclusive containment: the rectangle passes only if all four edges lie within dragArea.
     */
    private boolean isInDragArea(float startX, float startY, float endX,
	    float endY) {
	int backStartX = dragArea.left;
	int backEndX = dragArea.right;
	int backStarY = dragArea.top;
	int backEndY = dragArea.bottom;
	if (startX < backStartX || endX > backEndX) {
	    return false;
	}
	if (startY < backStarY || endY > backEndY) {
	    return false;
	}
	return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
	
	// The block's current screen bounds come from its laid-out position plus childRect's size.
	float startX = childLayout.getX();
	float startY = childLayout.getY();
	float endX = childLayout.getX() + childRect.width();
	float endY = childLayout.getY() + childRect.height();
	
	float disX, disY;
	float x1, y1, x2, y2;
	switch (event.getAction() & MotionEvent.ACTION_MASK) {
	case MotionEvent.ACTION_DOWN:
	    downPoint.x = event.getX();
	    downPoint.y = event.getY();
			
	    // A press outside the block marks the gesture as a photo pan, while a press inside marks
	    // it as a block drag.
	    if (downPoint.x < startX || downPoint.x > startX
		    + childRect.width() || downPoint.y < startY
		    || downPoint.y > startY + childRect.height()) {
		isSelect = false;
		return true;
	    }
	    isSelect = true;
	    return true;
	case MotionEvent.ACTION_UP:
	    break;
	case MotionEvent.ACTION_MOVE:
	    if (isSelect) {
		// The delta is measured from the previous event, and downPoint is updated even when the
		// move is ignored. As a result, steps of 5 px or less are discarded rather than
		// accumulated.
		disX = event.getX() - downPoint.x;
		disY = event.getY() - downPoint.y;
		downPoint.x = event.getX();
		downPoint.y = event.getY();
		if (Math.abs(disX) > 5 || Math.abs(disY) > 5) {
		    x1 = startX + disX;
		    y1 = startY + disY;
		    x2 = endX + disX;
		    y2 = endY + disY;
		    // The move is refused outright, not clamped, if any edge would leave dragArea.
		    if (isInDragArea(x1, y1, x2, y2)) {
			startX += disX;
			startY += disY;
			endX += disX;
			endY += disY;
			// The block is repositioned by replacing its absolute layout params with the new
			// integer x and y.
			LayoutParams layoutParams = new LayoutParams(
					childRect.width(),
					LayoutParams.WRAP_CONTENT, (int) startX,
					(int) startY);
			childLayout.setLayoutParams(layoutParams);
		    }
		}
		break;
	    }
				
	    // 移动图片
	    disX = event.getX() - downPoint.x;
	    disY = event.getY() - downPoint.y;
	    downPoint.x = event.getX();
	    downPoint.y = event.getY();
	    // Values 0, 2 and 5 of the matrix are scale X, translate X and translate Y. The scale is
	    // uniform, so value 0 also gives the height.
	    if (defaultBitmap != null && (Math.abs(disX) > 5 || Math.abs(disY) > 5)) {
		float[] imageInfo = new float[9];
		matrix.getValues(imageInfo);
		float tempStartX = imageInfo[2];
		float tempStartY = imageInfo[5];
		float tempWidth = defaultBitmap.getWidth() * imageInfo[0];
		float tempHeight = defaultBitmap.getHeight() * imageInfo[0];
		float tempEndX = tempStartX + tempWidth;
		float tempEndY = tempStartY + tempHeight;
		// These checks clamp the pan so the photo never exposes the background. Example: translate
		// −100, width 1200, screen 1080, drag +150. The left edge would reach +50, so disX becomes
		// 100; the right edge then sits at 1200, which is still at least 1080.
		if (tempStartX + disX > 0) {
		    disX = 0 - tempStartX;
		}
		if (tempStartX + tempWidth + disX < screenWidth) {
		    disX = screenWidth - tempStartX - tempWidth;
		}
		if (tempStartY + disY > 0) {
		    disY = 0 - tempStartY;
		}
		if (tempStartY + tempHeight + disY < screenHeight) {
		    disY = screenHeight - tempStartY - tempHeight;
		}
		matrix.postTranslate(disX, disY);
		invalidate();
	    }
	    break;
	default:
	    return true;
	}
	invalidate();

	return true;
    }

    @Override
    public void afterTextChanged(Editable s) {
	// Any resulting size up to originalSize is applied. A larger fitted size, as happens with
	// short text, keeps the current size.
	int tempSize = getMyEditSize(titleEdit, editWidth);
	if (tempSize <= originalSize) {
	    titleSize = tempSize;
	    titleEdit.getPaint().setTextSize(titleSize);
	}
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
        int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    
    // 获取图文编辑器首页需要显示的文字
    public String[] getCoverString() {
	// Order is title, nickname, date, view count, which matches getFontColor's indices.
	String []converString = new String[4];
	converString[0] = (String) titleEdit.getText().toString();
	converString[1] = avatorString;
	converString[2] = dataString;
	converString[3] = broweseString;
	return converString;
    }
    // 获取字体的颜色
    public int[] getFontColor() {
	int []fontColor = new int[4];
	fontColor[0] = Color.WHITE;
	fontColor[1] = 0xff03d858;
	fontColor[2] = Color.WHITE;
	fontColor[3] = 0xffc6101f;
	return fontColor;
    }

    // 获取字体的大小
    public int[] getFontSize() {
	// Screen sizes are multiplied by scale[0] to give preview pixels. Index 4 is the avatar width,
	// which stays 0 until the view has been laid out.
	int []fontSize = new int[5];
	fontSize[0] = (int) (titleEdit.getTextSize() * scale[0]);
	fontSize[1] = (int) (nickTextView.getTextSize() * scale[0]);
	fontSize[2] = (int) (dataTextView.getTextSize() * scale[0]);
	fontSize[3] = (int) (browseTextView.getTextSize() * scale[0]);
	fontSize[4] = (int) (avatar.getWidth() * scale[0]);
	return fontSize;
    }
    // 获取在在大图中的起始位置
    public PointF[] getStartPosition() {
	// Order is title, nickname, avatar, date, view count; the avatar sits at index 2 here but at
	// index 4 in getFontSize.
	PointF []startCoordinate = new PointF[5];
	for (int i=0; i<5; i++) {
	    startCoordinate[i] = new PointF();
	}
	// Each child's getX/getY is relative to its parent, so every enclosing layout offset up to
	// childLayout is added. Dividing the total by the view size gives a fraction from 0 to 1.
	float childLayoutX = childLayout.getX();
	float childLayoutY = childLayout.getY();
	float userInfoLayoutX = userInfoLayout.getX();
	float userInfoLayoutY = userInfoLayout.getY();
	float textViewLayoutX = textViewLayout.getX();
	float textViewLayoutY = textViewLayout.getY();
	float bottomLayoutX = bottomLayout.getX();
	float bottomLayoutY = bottomLayout.getY();
	
	float titleLeft = (titleEdit.getX() + childLayoutX) / screenWidth;
	float titleTop = (titleEdit.getY() + childLayoutY) / screenHeight;
	startCoordinate[0].x = titleLeft;
	startCoordinate[0].y = titleTop;
	
	float nickLeft = (nickTextView.getX() + textViewLayoutX + userInfoLayoutX
		+ childLayoutX) / screenWidth;
	float nickTop = (nickTextView.getY() + textViewLayoutY + userInfoLayoutY
		+ childLayoutY) / screenHeight;
	startCoordinate[1].x = nickLeft;
	startCoordinate[1].y = nickTop;
	
	float avatarLeft = (avatar.getX() + userInfoLayoutX + childLayoutX) / screenWidth;
	float avatarTop = (avatar.getY() + userInfoLayoutY + childLayoutY) / screenHeight;
	startCoordinate[2].x = avatarLeft;
	startCoordinate[2].y = avatarTop;
	
	float dataLeft = (dataTextView.getX() + bottomLayoutX + 
		textViewLayoutX + userInfoLayoutX + childLayoutX) / screenWidth;
	float dataTop = (dataTextView.getY() + bottomLayoutY + 
		textViewLayoutY + userInfoLayoutY + childLayoutY) / screenHeight;
	startCoordinate[3].x = dataLeft;
	startCoordinate[3].y = dataTop;
		
	float browseLeft = (browseTextView.getX() + bottomLayoutX + 
		textViewLayoutX + userInfoLayoutX + childLayoutX) / screenWidth;
	float browseTop = (browseTextView.getY() + bottomLayoutY + 
		textViewLayoutY + userInfoLayoutY + childLayoutY) / screenHeight;
	startCoordinate[4].x = browseLeft;
	startCoordinate[4].y = browseTop;
	return startCoordinate;
    }
    
    /**
     * Decodes the photo downsampled near preview size, applies the EXIF rotation, then sets both
     * matrices. If decoding yields null, the first getWidth throws, the catch skips matrix setup,
     * and the view stays blank.
     */
    private void initPath() {
	try {
	    BitmapFactory.Options opt = new BitmapFactory.Options();
	    // The first pass reads only the dimensions. The sample factor is chosen from the longer
	    // side: a 4000 px wide landscape gives 4000/1701 + 1 = 3, and a 3000 px tall portrait
	    // gives 3000/1080 + 1 = 3.
	    opt.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(bitmapPath, opt);
	    if (opt.outWidth > opt.outHeight) {
		if (opt.outWidth > previewWidth) {
		    opt.inSampleSize = opt.outWidth / previewWidth + 1;
		}
	    } else {
		if (opt.outHeight > previewHeight) {
		    opt.inSampleSize = opt.outHeight / previewHeight + 1;
		}
	    }
	    opt.inPreferredConfig = Constants.bitmapConfig;
	    opt.inPurgeable = true;
	    opt.inInputShareable = true;
	    opt.inJustDecodeBounds = false;
				
	    defaultBitmap = BitmapFactory.decodeFile(bitmapPath, opt);
	    
	    ExifInterface exifInterface;
	    // An unreadable orientation stays −1 and leaves the photo unrotated.
	    int orc = -1;
	    try {
		exifInterface = new ExifInterface(bitmapPath);
		orc = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	    int degree = 0;
	    if (orc == ExifInterface.ORIENTATION_ROTATE_90) {
		degree = 90;
	    } else if (orc == ExifInterface.ORIENTATION_ROTATE_180) {
		degree = 180;
	    } else if (orc == ExifInterface.ORIENTATION_ROTATE_270) {
		degree = 270;
	    }
	    // The rotated copy replaces the decoded bitmap, and the original is recycled immediately
	    // to free its pixels.
	    if (degree != 0) {
		Matrix m = new Matrix();
		m.postRotate(degree); // 旋转degree度
		Bitmap b = Bitmap.createBitmap(defaultBitmap, 0, 0,
		    defaultBitmap.getWidth(), defaultBitmap.getHeight(), m, true);
		defaultBitmap.recycle();
		defaultBitmap = null;
		defaultBitmap = b;// 新生成的图片
	    }
	    
	    startPoint.x = 0;
	    startPoint.y = 0;
	    // Both matrices start from the same cover-fit scale into 1701×1080. Only matrix then gets
	    // the screen zoom and centring, so originalMatrix stays in preview space.
	    setMatrix(originalMatrix, previewWidth, previewHeight,
		    defaultBitmap.getWidth(), defaultBitmap.getHeight());

	    setMatrix(matrix, previewWidth, previewHeight,
		    defaultBitmap.getWidth(), defaultBitmap.getHeight());

	    // For example, 1080/1701 ≈ 0.635 shrinks the preview-space mapping to screen pixels.
	    float zoom = (screenWidth) * 1.0f / previewWidth;
	    matrix.postScale(zoom, zoom);
	    float[] imageInfo = new float[9];
	    matrix.getValues(imageInfo);
	    float f = imageInfo[2];
	    float f1 = imageInfo[5];
	    float tempWidth = defaultBitmap.getWidth() * imageInfo[0];
	    float tempHeight = defaultBitmap.getHeight() * imageInfo[0];
	    // When the scaled photo is wider than the screen, it is shifted left by half the overflow
	    // so it appears centred.
	    if (tempWidth > screenWidth) {
		matrix.postTranslate((screenWidth - tempWidth) / 2f, 0);
		startPoint.x += (screenWidth - tempWidth) / 2f;
	    }
	    // Vertical centring uses the scaled height, but it is triggered by comparing the raw
	    // bitmap height with screenHeight.
	    if (defaultBitmap.getHeight() > screenHeight) {
		matrix.postTranslate(0, (screenHeight - tempHeight) / 2f);
		startPoint.y += (screenHeight - tempHeight) / 2f;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    
    /**
     * Chooses the larger of the two ratios so the photo covers the whole showWidth×showHeight
     * area, cropping any excess. For example, a 2000×1000 photo into 1701×1080 gives max(0.85,
     * 1.08) = 1.08, scaling it to 2160×1080.
     */
    private void setMatrix(Matrix matrix, int showWidth, int showHeight,
			   int factWidth, int factHeight) {
	float scale = 0f;
	float scaleWidth = (showWidth * 1.0f) / factWidth;
	float scaleHeight = (showHeight * 1.0f) / factHeight;
	if (scaleWidth > scaleHeight) {
	    scale = scaleWidth;
	} else {
	    scale = scaleHeight;
	}
	
	// postScale compounds with whatever the matrix already holds, so each matrix receives this
	// call once, while it is still identity.
	matrix.postScale(scale, scale);
	startScale = scale;
    }
    
    /**
     * Returns the smaller whole ratio of picture to display size, at least 1, then raises it until
     * the shorter downsampled side is at most 1000. For example, 4000×3000 into 1701×1080 starts
     * at 2 (shorter side 1500) and ends at 3 (1000). The display sizes must be non-zero.
     */
    private int caculateBimpatSize(int picWdh, int picHgt, int showWdh, int showHgt) {
        int sample = 1;
        if (showWdh < picWdh || showHgt < picHgt) {
            int wdhSample = picWdh / showWdh;
            int hgtSample = picHgt / showHgt;
            if (wdhSample > hgtSample) {
        	sample = hgtSample;
            } else {
        	sample = wdhSample;
            }
            if (sample == 0) {
        	sample = 1;
            }
            while (Math.min(picWdh / sample, picHgt / sample) > 1000) {
        	sample++;
            }
        }
        return sample;
    }

    @Override
    protected void onDraw(Canvas canvas) {
	// The photo is painted in onDraw, and a ViewGroup draws its children afterwards, so the logo,
	// button and text block appear on top.
	super.onDraw(canvas);

	if (defaultBitmap == null) {
	    return;
	}
	Paint paint = new Paint();
	canvas.drawBitmap(defaultBitmap, matrix, paint);
    }
    
    /**
     * Carries the user's pan over to preview space and paints the photo and logo into a new
     * 1701×1080 ARGB_8888 bitmap that the caller owns. It requires defaultBitmap to be non-null.
     */
    protected Bitmap getPreviewBitmap() {
	float[] imageInfo = new float[9];
	matrix.getValues(imageInfo);
	float tempStartX = imageInfo[2];
	float tempStartY = imageInfo[5];
	float tempWidth = defaultBitmap.getWidth() * imageInfo[0];
	float tempHeight = defaultBitmap.getHeight() * imageInfo[0];
	// These are the fractions of the displayed photo hidden past the left and top edges, for
	// example 50/1200 ≈ 0.042.
	float xScale = (float) ((Math.abs(tempStartX) * 1.0) / tempWidth);
	float yScale = (float) ((Math.abs(tempStartY) * 1.0) / tempHeight);

	float[] imageInfo2 = new float[9];
	originalMatrix.getValues(imageInfo2);
	float tempStartX2 = imageInfo2[2];
	float tempStartY2 = imageInfo2[5];
	float tempWidth2 = defaultBitmap.getWidth() * imageInfo2[0];
	float tempHeight2 = defaultBitmap.getHeight() * imageInfo2[0];

	// The same fraction of the preview-size width becomes the preview offset: 2160 × 0.042 = 90,
	// negated to −90 because the display offset is negative.
	int previewStartx = (int) (tempWidth2 * xScale + tempStartX2);
	if (tempStartX < 0) {
	    previewStartx = -previewStartx;
	}
	int previewStarty = (int) (tempHeight2 * yScale + tempStartY2);
	if (tempStartY < 0) {
	    previewStarty = -previewStarty;
	}
	// This translates originalMatrix itself, so each call adds to the offsets left by earlier
	// calls.
	originalMatrix.postTranslate(previewStartx, previewStarty);

	Bitmap saveBitmap = Bitmap.createBitmap(previewWidth, previewHeight,
		Bitmap.Config.ARGB_8888);
	Canvas canvasTemp = new Canvas(saveBitmap);
	Paint paint = new Paint();
	canvasTemp.drawBitmap(defaultBitmap, originalMatrix, paint);
	
	Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(),
		R.drawable.todur_logo);
	int width = logoBitmap.getWidth();
	int height = logoBitmap.getHeight();

	// The logo is scaled to 172 preview px wide, the same width as its on-screen rectangle, and
	// drawn at (72, 71).
	float bitmapScale = (float) (172.0 / width);

	Bitmap lastBitmap;
	if (bitmapScale == 1) {
	    lastBitmap = logoBitmap;
	} else {
	    lastBitmap = Bitmap.createScaledBitmap(logoBitmap,
		    (int) (width * bitmapScale), (int) (height * bitmapScale),
		    false);
	}
	canvasTemp.drawBitmap(lastBitmap, 72, 71, paint);
	// When no scaling was needed, lastBitmap is logoBitmap itself, and the isRecycled check
	// prevents a second recycle.
	if (logoBitmap != null && !logoBitmap.isRecycled()) {
	    logoBitmap.recycle();
	}
	if (lastBitmap != null && !lastBitmap.isRecycled()) {
	    lastBitmap.recycle();
	}
	return saveBitmap;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into a "cover" folder under the app's file
     * directory, naming it by the current milliseconds. The bitmap is recycled on both the success
     * path and the open-failure path, so callers must not use it afterwards.
     */
    public void savePreviewBitmap(Bitmap bitmap) {
	String parentString = EZApplication.fileDir + File.separator + "cover";
	File file = new File(parentString);
	if (!file.exists()) {
	    file.mkdirs();
	}
	// A failed createNewFile is ignored; opening the stream either creates the file or fails into
	// the early return below.
	File f = new File(parentString + File.separator
		+ System.currentTimeMillis() + ".jpg");
	try {
	    f.createNewFile();
	} catch (IOException e) {
	}
	FileOutputStream fOut = null;
	try {
	    fOut = new FileOutputStream(f);
	} catch (FileNotFoundException e) {
	    e.printStackTrace();
	    bitmap.recycle();
	    return;
	}
	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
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
	bitmap.recycle();
    }
    // 返回标题是否为空
    public boolean getTitleIsNull() {
	// Whitespace-only text counts as non-empty.
	if (titleEdit == null || titleEdit.getText().toString().equals("")) {
	    return true;
	}
	return false;
    }
    // 获取当前标题的字符串
    public String getTitleString() {
	return titleEdit.getText().toString();
    }
    
    /**
     * setText already fires afterTextChanged through the listener added in the constructor, so the
     * title is fitted twice with the same result.
     */
    public void setTitleString(String title) {
	titleString = title;
	titleEdit.setText(titleString);
	int tempSize = getMyEditSize(titleEdit, editWidth);
	if (tempSize <= originalSize) {
	    titleSize = tempSize;
	    titleEdit.getPaint().setTextSize(titleSize);
	}
    }
    
    /**
     * After this call, onDraw draws nothing and panning stops. The guard makes repeated calls
     * harmless.
     */
    public void recycleDefaultBitmap() {
	if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
	    defaultBitmap.recycle();
	    defaultBitmap = null;
	}
    }

}
