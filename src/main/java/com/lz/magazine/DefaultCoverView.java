/*
 * Builds a draggable cover overlay: a vertical block holding a single-line title editor above a
 * row with a round avatar, the user's nickname, today's date and a view count. Positions and sizes
 * come from a 1080x1920 design, converted by dividing design pixels by per-axis scale factors. The
 * constructor computes the scale before any rectangle is translated, then builds the title and
 * nickname rows, then attaches the text listener. Touches that start inside the block drag it
 * within a margin area, and each title edit refits the font so it can only shrink below its
 * initial size. Getters export the texts, colors, sizes and positions (as fractions of the usable
 * area) for drawing the cover elsewhere.
 */
package com.lz.magazine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravilin.util.MainUtils;
import com.lz.imageview.AppUtil;
import com.bravilin.network.HttpUtil;
import com.bravilin.view.CircularImage;
import com.bravilin.R;

import java.text.SimpleDateFormat;

/**
 * 默认封面 
 */
public class DefaultCoverView extends AbsoluteLayout implements TextWatcher{

	private Context context;
	private WebpageTemplateEditActivity parentActivity;
	
	private int screenWidth;
	private int screenHeight;
	private int topLayHeight;
	private int top;
	
	/**
	 * Design-to-screen divisors: index 0 for x, index 1 for y; filled by setScale and read by
	 * translateRect and the width conversions.
	 */
	private float scale[];//缩放比例
	
	/**
	 * Bounds, in this view's coordinates, that the whole dragged block must stay inside.
	 */
	private Rect dragArea;//可拖拽区域
	
	/**
	 * Scaled design bounds of the draggable block; its width and height serve as the block's size
	 * for hit tests and drag limits.
	 */
	private Rect childRect;
	private LinearLayout childLayout;
	/**
	 * Last touch position; updated on each move so drag deltas are incremental.
	 */
	private PointF downPoint;
	/**
	 * True while the current gesture started inside the block.
	 */
	private boolean isSelect=false;
	
	EditText titleEdit;
	String titleString;
	/**
	 * Font size fitted to the hint text at creation; the title may shrink below it but never grow
	 * above it.
	 */
	int originalSize;//初始字体大小
	int titleSize;//标题字体大小
	private Rect titleRect;
	EditText tempEdit;//测量编辑框文字宽度用
	private int editWidth;//标题宽度
	
	Bitmap avatorBitmap;//头像
	private Rect avatorRect;
	
	private CircularImage avatar;
	private LinearLayout userInfoLayout;//用户信息
	String avatorString;//用户昵称
	private Rect nickRect;
	int nickSize;//昵称字体大小
	private TextView nickTextView;
	private LinearLayout textViewLayout;//用于将TextView父容器设置成竖直方向
	
	private LinearLayout bottomLayout;//数据浏览人数父容器
	String dataString;//数据时间  
	private Rect dataRect;
	int  dataSize;//时间字体大小
	private TextView dataTextView;
	String broweseString;
	private Rect browseRece;
	int broweseSize;//浏览人数字体大小
	private TextView browseTextView;
	
	public DefaultCoverView(Context context,WebpageTemplateEditActivity parentActivity) {
		super(context);
		this.context=context;
		this.parentActivity = parentActivity;
		
		WindowManager wm = parentActivity.getWindowManager();
		Display d = wm.getDefaultDisplay();//获取屏幕尺寸
		screenWidth = d.getWidth();//获取屏幕宽
		screenHeight = d.getHeight();//获取屏幕高
		// Height difference between the display and MainUtils.wHeight; together with the top bar
		// height it converts design y values measured from the screen top into this view's
		// coordinates.
		top=screenHeight-MainUtils.wHeight;
		topLayHeight=(int)AppUtil.dip2px(context, 39);
		int topHeight=topLayHeight+top;
		
		// Must run before translateRect, initTitleEdit and initNickLayout, which all divide by
		// scale.
		setScale();//设置缩放比例
		dragArea=translateRect(new Rect(50, 190, screenWidth-50, screenHeight-50));
		childRect=translateRect(new Rect(50, 1344, 807, 1590));
		childLayout=new LinearLayout(context);
		// Places the block at the design rect's left, and at its top minus the display-to-view
		// offset; the width is fixed and the height follows the content.
		LayoutParams params=new LayoutParams(childRect.width(), LayoutParams.WRAP_CONTENT, childRect.left, childRect.top-topHeight);
		childLayout.setLayoutParams(params);
		childLayout.setOrientation(LinearLayout.VERTICAL);
		downPoint=new PointF();
		
		titleString="请输入标题";
		avatorString="登录后自动变更为您的昵称";
		setBackgroundColor(Color.TRANSPARENT);
		
		titleEdit=new EditText(context);
		initTitleEdit();
		userInfoLayout=new LinearLayout(context);
		textViewLayout=new LinearLayout(context);
		bottomLayout=new LinearLayout(context);
		initNickLayout();
		
		childLayout.addView(titleEdit);
		childLayout.addView(userInfoLayout);
		addView(childLayout);		
		// Attached after setup so the setText calls in initTitleEdit do not trigger
		// afterTextChanged.
		titleEdit.addTextChangedListener(this);
	}

	private void  initTitleEdit()
	{
		titleRect=translateRect(new Rect(52,1346,498, 1427));
		// Converts the 755-pixel design width to screen pixels; e.g. on a 720-wide screen scale[0]
		// is 1.5 and the editor is 503 px wide.
		editWidth=(int)(755/scale[0]);
		titleEdit.setLayoutParams(new LinearLayout.LayoutParams(editWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		titleEdit.setBackgroundColor(Color.TRANSPARENT);	
		titleEdit.setPadding(0, 0, 0, 0);//设置距离文字的边距
		titleEdit.setSingleLine(true);
		
		// getMyEditSize reads the text, not the hint, so the prompt is set as text just long
		// enough to fit its size to titleRect's width, then cleared and shown as a hint.
		titleEdit.setText(titleString);
		originalSize=getMyEditSize(titleEdit, titleRect.width());
		titleSize=originalSize;
		titleEdit.getPaint().setTextSize(titleSize);
		titleEdit.setText("");
		titleEdit.setHint(titleString);
		titleEdit.setHintTextColor(0xffaaaaaa);
		titleEdit.setTextColor(Color.WHITE);
		titleEdit.getPaint().setShadowLayer(1f,1f,1f, Color.BLACK);	
	}
	/**
	 * 头像+nickname+bottom 布局	
	 */
	private void initNickLayout()
	{			
		userInfoLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		userInfoLayout.setPadding(0, 10, 0, 0);//设置距离文字的边距
		userInfoLayout.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		userInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		avatorRect=translateRect(new Rect(52,1468,150, 1560));
		avatar=new CircularImage(context);
		// The avatar is square, using the larger scaled side.
		int wh=Math.max(avatorRect.width(), avatorRect.height());
		avatar.setLayoutParams(new LinearLayout.LayoutParams(wh,wh));
		// Falls back to the bundled face drawable when the user info has no icon.
		avatorBitmap=(Bitmap)HttpUtil.getUserInfo(context).get("icon");
		if(avatorBitmap!=null)
		{
			avatar.setImageBitmap(avatorBitmap);
		}
		else
			avatar.setImageResource(R.drawable.face);
		userInfoLayout.addView(avatar);//添加头像
		
		LinearLayout padView=new LinearLayout(context);//用于留出空间
		padView.setLayoutParams(new LinearLayout.LayoutParams(10, LinearLayout.LayoutParams.WRAP_CONTENT));
		userInfoLayout.addView(padView);
		
		textViewLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		textViewLayout.setPadding(0, 0, 0, 0);//设置距离文字的边距
		textViewLayout.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		textViewLayout.setOrientation(LinearLayout.VERTICAL);		
		userInfoLayout.addView(textViewLayout);
		
		// Only this rect's width is used, as the limit when fitting the placeholder nickname.
		nickRect=translateRect(new Rect(165, 1500, 637, 1451));
		nickTextView=new TextView(context);
		nickTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, wh/2));
		nickTextView.setSingleLine(true);
		nickTextView.setEllipsize(TruncateAt.END);
		nickTextView.setTextColor(0xff003d68);//蓝色
		nickTextView.setText(avatorString);
		// Fitted on the placeholder text before the real nickname replaces it, so nickSize does
		// not depend on the actual nickname length.
		nickSize=getMyTextSize(nickTextView, nickRect.width());
	
		avatorString=(String)HttpUtil.getUserInfo(context).get("nick");
		// A missing or empty nickname falls back to a string resource.
		if(avatorString==null||avatorString.equals(""))
		{
			avatorString=context.getString(R.string.input_webpage_editor);
		}
		nickTextView.setText(avatorString);		
		textViewLayout.addView(nickTextView);
		
		// The nickname row and this date/count row each take half the avatar height, stacking
		// beside it.
		bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, wh/2));
		bottomLayout.setPadding(0, 0, 0, 0);//设置距离文字的边距
		bottomLayout.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		bottomLayout.setOrientation(LinearLayout.HORIZONTAL);		
		textViewLayout.addView(bottomLayout);	
		
		dataRect=translateRect(new Rect(165, 1527, 367, 1562));
		dataTextView=new TextView(context);
		dataTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		dataTextView.setSingleLine(true);
		dataTextView.setEllipsize(TruncateAt.END);
		dataTextView.setTextColor(Color.WHITE);
		dataTextView.getPaint().setShadowLayer(1f,1f,1f, Color.BLACK);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		dataString=sDateFormat.format(System.currentTimeMillis());
		dataTextView.setText(dataString);
		// Date and view-count text reuse the nickname's fitted size.
		dataSize=nickSize;
		dataTextView.getPaint().setTextSize(dataSize);
		bottomLayout.addView(dataTextView);
		
		LinearLayout padView2=new LinearLayout(context);//用于留出空间
		// Gap of 35 design pixels, scaled to the screen.
		padView2.setLayoutParams(new LinearLayout.LayoutParams((int)(35/scale[0]), LinearLayout.LayoutParams.WRAP_CONTENT));
		bottomLayout.addView(padView2);
		
		browseRece=translateRect(new Rect(400, 1527, 367, 1562));
		browseTextView=new TextView(context);
		browseTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		browseTextView.setSingleLine(true);
		browseTextView.setEllipsize(TruncateAt.END);
		browseTextView.setTextColor(0xffc6101f);
		broweseString="0  人浏览";
		browseTextView.setText(broweseString);
		broweseSize=dataSize;
		browseTextView.getPaint().setTextSize(broweseSize);
		bottomLayout.addView(browseTextView);
	}

	/**
	 * 得到缩放比例 
	 */
	private void setScale()
	{
		float disWidth=1080;//设计界面大小
		float disHeight=1920;
		float scaleW= disWidth/screenWidth;	
		// The vertical divisor is MainUtils.wHeight minus the 39dp top bar, not the full display
		// height; e.g. if that difference is 1200, scaleH is 1.6.
		float scaleH=disHeight/(MainUtils.wHeight-AppUtil.dip2px(context, 39));	
		float temptempscale[]={scaleW,scaleH};
		scale=temptempscale;
	}
	/**
	 * 图片样式设计尺寸和实际尺寸的比例换算。
	 * rect- 基于样式设计的尺寸	
	 */
	private Rect translateRect(Rect rect)
	{
		int left,top,right,bottom;
		left=rect.left;
		top=rect.top;
		right=rect.right;
		bottom=rect.bottom;   
		// Divides x by the width factor and y by the height factor, truncating; e.g. with scale
		// {1.5, 1.6}, design (50,1344) becomes (33,840).
		left=(int)(left/scale[0]);
		top=(int)(top/scale[1]);
		right=(int)(right/scale[0]);
		bottom=(int)(bottom/scale[1]);
		Rect temprect=new Rect(left,top,right,bottom);
		return temprect;
	}
	
	/**
	 * 根据控件的宽度自适应字体大小
	 */
	public int getMyTextSize(TextView textView, int textWidth){
		// Tries sizes 1 to 59 and returns the last size whose text width fits textWidth: if size
		// 20 is the first to overflow, 19 is returned; if size 1 already overflows, 1; if nothing
		// overflows, 59. The view's paint is left at the last size tried.
		String str  = textView.getText().toString();
		int textsize = 5;
		for (int i = 1; i < 60; i++) {
			textsize = i;
			textView.getPaint().setTextSize(textsize);
			boolean small = textView.getPaint().measureText(str) > textWidth;
			if (small) {
				if(i-1>0){
					textsize = i-1;
				}else{
					textsize = 1;
				}
				break;
			}
		}
		return textsize;
	}
	/**
	 * Same fitting as getMyTextSize, but measured on the private tempEdit, so titleEdit's own
	 * paint is changed only by the callers.
	 */
	public int getMyEditSize(EditText editText, int textWidth){
		if(tempEdit==null)
		{
			tempEdit=new EditText(context);
		}
		String str  = editText.getText().toString();//不能得到Hint ,
		tempEdit.setText(str);
		int textsize = 5;
		for (int i = 1; i < 60; i++) {
			textsize = i;
			tempEdit.getPaint().setTextSize(textsize);
			boolean small = tempEdit.getPaint().measureText(str) > textWidth;
			if (small) {
				if(i-1>0){
					textsize = i-1;
				}else{
					textsize = 1;
				}
				break;
			}
		}
		return textsize;
	}
	private boolean isInDragArea(float leftX,float leftY,float rightX,float rightY)
	{
		int left= dragArea.left;
		int right=dragArea.right;
		int top=dragArea.top;
		int bottom=dragArea.bottom;
		// Edges count as inside; any side beyond its bound rejects the move.
		if(leftX<left||rightX>right||leftY<top||rightY>bottom)
		{
			return false;
		}
		else
		{
			return true;
		}		
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//childLayout.getX() 是相对于容器的坐标
		float moveLeft= childLayout.getX();
		float moveTop=childLayout.getY();
		// Right and bottom use childRect's fixed size, not the block's measured size.
		float moveRight=childLayout.getX()+childRect.width();
		float moveBottom=childLayout.getY()+childRect.height();
		float left,top,right,bottom;//移动后的上下左右位置
		switch(event.getAction()&MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:			
			downPoint.x=event.getX();
			downPoint.y=event.getY();	
			if(downPoint.x<moveLeft||downPoint.x>childRect.width()+moveLeft||downPoint.y<moveTop
					||downPoint.y>childRect.height()+moveTop)//当手指按下的坐标是否在图形上 ,超出区域 ，无效
			{
				isSelect=false;
			}		
			else
			{
				isSelect=true;
			}
			break;
		case MotionEvent.ACTION_UP:
			isSelect=false;
			break;
		case MotionEvent.ACTION_MOVE:
			if(isSelect)
			{
				// Delta since the previous event; downPoint advances on every move, even when the
				// delta is at or below the 5-pixel threshold.
				float disX=event.getX()-downPoint.x;
				float disY=event.getY()-downPoint.y;
				downPoint.x=event.getX();
				downPoint.y=event.getY();	
				if(Math.abs(disX)>5||Math.abs(disY)>5)//简单防抖动
				{	
					left=moveLeft+disX;
					top=moveTop+disY;
					right=moveRight+disX;
					bottom=moveBottom+disY;
					// The shift is applied only if the whole moved block stays in dragArea;
					// otherwise the block stays put for this event.
					if(isInDragArea(left,top,right,bottom))
					{	
						moveLeft+=disX;
						moveTop+=disY;
						moveRight=moveRight+disX;
						moveBottom=moveBottom+disY;
						LayoutParams params=new LayoutParams(childRect.width(), LayoutParams.WRAP_CONTENT,(int)moveLeft,(int)moveTop);
						childLayout.setLayoutParams(params);
					}	
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:				
			break;
		case MotionEvent.ACTION_POINTER_UP:				
			break;
		}
		return true;//要返回true，否则不能监听Move	
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		// Refits the title at the full editor width; an empty title measures 0 wide, so the loop
		// reaches 59 and the size changes only if originalSize is also 59.
		int temTitleSize=getMyEditSize(titleEdit, editWidth);
		if(temTitleSize<=originalSize)//根据页面宽度自适应字体大小，只允许缩小，不允许放大  
		{
			titleSize=temTitleSize;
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

	public String[] getCoverString()
	{
		// Order: title, nickname, date, view count; this matches getFontColor and the first four
		// entries of getFontSize.
		String covString[]=new String[4];
		covString[0]=titleEdit.getText().toString();
		covString[1]=avatorString;
		covString[2]=dataString;
		covString[3]=broweseString;
		return covString;
	}
	public int[] getFontColor()
	{
		int FontColor[]=new int[4];
		FontColor[0]=titleEdit.getCurrentTextColor();
		// Nickname and view-count colors are fixed constants here rather than read from their
		// views.
		FontColor[1]=0xff03d858;
		FontColor[2]=dataTextView.getCurrentTextColor();
		FontColor[3]=0xffc6101f;
		return FontColor;
	}
	public int[] getFontSize()
	{
		int FontSize[]=new int[5];
		FontSize[0]=(int) titleEdit.getTextSize();
		FontSize[1]=(int)nickTextView.getTextSize();
		FontSize[2]=(int)dataTextView.getTextSize();
		FontSize[3]=(int)browseTextView.getTextSize();
		// Avatar width is 0 until the view has been laid out.
		FontSize[4]=avatar.getWidth();//头像大小
		return FontSize;
	}
	public PointF[] getStartPosition()
	{
		// Order differs from the other getters: title, nickname, avatar, date, view count.
		PointF startCoordinate[]=new PointF[5];	
		for(int i=0;i<5;i++)
			startCoordinate[i]=new PointF();
		float childLayoutX=childLayout.getX();
		float childLayoutY=childLayout.getY();
		float userInfoLayoutX=userInfoLayout.getX();
		float userInfoLayoutY=userInfoLayout.getY();
		float textViewLayoutX=textViewLayout.getX();
		float textViewLayoutY=textViewLayout.getY();
		float bottomLayoutX=bottomLayout.getX();
		float bottomLayoutY=bottomLayout.getY();
		//计算背景里面控件相对背景的位置比例
		//标题
		float titleX,titleY;
		// Each position sums the getX/getY offsets of the view and each nested parent up to
		// childLayout, then divides by the screen width or by wHeight minus the top bar, giving a
		// fraction; e.g. a title x of 108 on a 720-wide screen gives 0.15.
		titleX=(childLayoutX+titleEdit.getX())/screenWidth;
		titleY=(childLayoutY+titleEdit.getY())/((MainUtils.wHeight-topLayHeight));
		startCoordinate[0].x=titleX;
		startCoordinate[0].y=titleY;		
		
		//朋友圈大头像昵称底部信息
		float nickX,nickY;
		nickX=(childLayoutX+nickTextView.getX()+textViewLayoutX+userInfoLayoutX)/screenWidth;
		nickY=(childLayoutY+nickTextView.getY()+textViewLayoutY+userInfoLayoutY)/((MainUtils.wHeight-topLayHeight));
		startCoordinate[1].x=nickX;
		startCoordinate[1].y=nickY;
		
		float avatarX,avatarY;
		avatarX=(childLayoutX+avatar.getX()+userInfoLayoutX)/screenWidth;
		avatarY=(childLayoutY+avatar.getY()+userInfoLayoutY)/((MainUtils.wHeight-topLayHeight));
		startCoordinate[2].x=avatarX;
		startCoordinate[2].y=avatarY;
		
		float dateX,dateY;
		dateX=(childLayoutX+dataTextView.getX()+bottomLayoutX+textViewLayoutX+userInfoLayoutX)/screenWidth;
		dateY=(childLayoutY+dataTextView.getY()+bottomLayoutY+textViewLayoutY+userInfoLayoutY)/((MainUtils.wHeight-topLayHeight));
		startCoordinate[3].x=dateX;
		startCoordinate[3].y=dateY;
		
		float browseX,browseY;
		browseX=(childLayoutX+browseTextView.getX()+bottomLayoutX+textViewLayoutX+userInfoLayoutX)/screenWidth;
		browseY=(childLayoutY+browseTextView.getY()+bottomLayoutY+textViewLayoutY+userInfoLayoutY)/((MainUtils.wHeight-topLayHeight));
		startCoordinate[4].x=browseX;
		startCoordinate[4].y=browseY;
		return startCoordinate;
	}
	public boolean getTitleIsNull()
	{
		// A null editor counts as an empty title.
		return (titleEdit==null||titleEdit.getText().toString().equals(""));
	}
	public String getTitleString()
	{
		return titleEdit.getText().toString();
	}
	public void setTitleString(String title)
	{
		titleString=title;
		titleEdit.setText(titleString);
		// Moves the cursor to the end; the shrink-only refit below repeats what setText already
		// triggered through afterTextChanged.
		titleEdit.setSelection(titleString.length());
		
		int temTitleSize=getMyEditSize(titleEdit, editWidth);
		if(temTitleSize<=originalSize)//根据页面宽度自适应字体大小，只允许缩小，不允许放大  
		{
			titleSize=temTitleSize;
			titleEdit.getPaint().setTextSize(titleSize);
		}
	}
}
