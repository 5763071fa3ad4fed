/*
 * Builds an editable photo poster in an Activity and saves it as a JPEG. onCreate reads the intent
 * extras and fills today's date strings into the static date array first, because every layout
 * reads from it. It then takes one of two paths: initView picks a built-in layout by modelIndex,
 * and readXMLFile reads a layout from an XML file. Both paths fill the same parallel arrays (text,
 * colours, gravity, text rectangles, image rectangles), build matching EditTexts and pass
 * everything to a PosterView placed in contentLayout. The save button draws contentLayout into a
 * bitmap, writes it into the edit folder and hands the file to AppUtil.addToMedia.
 */
package com.lz.pintu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravilin.util.MainUtils;
import com.lz.imageview.AppUtil;
import com.lz.magazine.GobackView;
import com.lz.pintu.posterView.PosterView;
import com.bravilin.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PosterActivity extends Activity implements View.OnClickListener {

	/**
	 * The poster view built by initView or readXMLFile; it stays null when no layout is built,
	 * which is why the back paths check it before recycling.
	 */
	private PosterView absoluteLayout;
	private LinearLayout contentLayout;
	public GobackView back;
	/**
	 * Screen width, and screen height minus the top bar and its divider line, as set in onCreate;
	 * static, so every instance shares them.
	 */
	public static int displaywidth, displayheight;
	public  Button saveButton ;
	private EditText edit;
	private Button ok;
	private String[]text;
	private int []textColor,gravity ;
	/**
	 * editCounts is the number of text fields and imageSize the number of photo slots; each must
	 * not exceed the length of the arrays indexed alongside it.
	 */
	private int modelIndex,editCounts,imageSize;
	/**
	 * Parallel arrays indexed like editTexts (editRect, editLayoutRect) and like the photo slots
	 * (sourceRect). In the built-in layouts the coordinates lie on the BITMAPWIDTH x BITMAPHEIGHT
	 * grid: case 12's four source rectangles tile 0..1080 by 0..1920 exactly.
	 */
	private Rect[] editRect,sourceRect,editLayoutRect;
	private EditText[] editTexts;
	private String modelName,posterData;
	boolean isDownLoad = false;
	public	TextView title;	
	private ArrayList<File> files;
	private File parent ;
	private boolean[] isEditable; 
	private boolean[] isMultiple;
	private int[]backColor;
	/**
	 * Cleared in onDestroy, so it is false once the Activity is being torn down.
	 */
	boolean isActive =true;
	/**
	 * Eight date strings filled by setCurrentDate. The array is static and is rebuilt on each
	 * onCreate, so it holds the date from the most recently created instance.
	 */
	public static String[] date ;
	/**
	 * Reference poster size. The translate helpers divide it by the on-screen bitmap size to get
	 * their scale.
	 */
	public static int BITMAPWIDTH = 1080;
	public static int BITMAPHEIGHT = 1920;
	/**
	 * Indexed by Calendar.MONTH, which runs 0..11; setCurrentDate uses the one-based month minus
	 * one.
	 */
	public static String[] MONTH = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday. WEEK2 below uses the same
	 * order with one-character Chinese weekday names.
	 */
	public static String[] WEEK1 = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
	public static String[] WEEK2 = {"日", "一", "二", "三", "四", "五", "六"};


	/**
	 * Reads the layout choice from the intent and builds the poster view. The intent must carry
	 * extras: getExtras() is dereferenced directly, and "isDownLoad" picks between an int
	 * "modelIndex" and a string "modelName".
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poster_view);	
		back = (GobackView)findViewById(R.id.pic_back);
		back.setOnClickListener(this);
		RelativeLayout topBar = (RelativeLayout)findViewById(R.id.poster_view_topbar);
		// Bar heights are read from the layout params declared in XML, so they are the declared
		// sizes and not measured ones.
		int topBarHeight = topBar.getLayoutParams().height;
		int lineHeight = findViewById(R.id.poster_top_line).getLayoutParams().height;
		int bottomBarHeight = ((RelativeLayout)findViewById(R.id.poster_bottom)).getLayoutParams().height;
		displaywidth=MainUtils.wWidth;
		// The screen height from MainUtils minus the top bar and the line under it gives the
		// height left for the poster.
		displayheight=MainUtils.wHeight-topBarHeight-lineHeight;
		contentLayout = (LinearLayout)findViewById(R.id.poster_view);


		// Must run before initView or readXMLFile, since both read date[...] when they build the
		// default texts.
		setCurrentDate();

		Intent intent = this.getIntent();
		isDownLoad = intent.getExtras().getBoolean("isDownLoad");
		if(!isDownLoad) {
			modelIndex = intent.getExtras().getInt("modelIndex");
		} else {
			modelName = intent.getExtras().getString("modelName") ;
		}
		// Photo files passed in under "poster". This list is handed unchanged to PosterView.
		files =  (ArrayList<File>)this.getIntent().getSerializableExtra("poster");

		title=(TextView)findViewById(R.id.pic_center_title);
		title.setText(R.string.puzzle_poster);
		saveButton = (Button)findViewById(R.id.btn_save);
		saveButton.setVisibility(View.VISIBLE);	
		saveButton.setOnClickListener(this);

		// Built-in layouts are chosen by index. Downloaded ones are read from XML, and any
		// exception there is only printed, which leaves the content area empty.
		if(!isDownLoad) {
			initView(modelIndex);
		}else {
			try {
				readXMLFile(modelName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The save folder is resolved and created here, after the view is built; saveMyBitmap
		// writes into it.
		parent = AppUtil.getEditFolder();
		if(!parent.exists()) {
			parent.mkdirs();
		}

	}

	/**
	 * Marks the Activity inactive before the framework tears it down.
	 */
	@Override
	protected void onDestroy() {
		isActive = false;
		super.onDestroy();
	}

	
	/**
	 * Fills date[0..7] with: "year MM DD", year, two-digit month, two-digit day, weekday index
	 * 0..6, English weekday, Chinese weekday and English month abbreviation. For example,
	 * Calendar.MONTH 2 gives MONTH1 3, "03" and "Mar", and DAY_OF_WEEK 1 gives WEEK 0, "0", "Sun"
	 * and "日".
	 */
	private void setCurrentDate() {
		date = new String[8] ;		
		Calendar calendar = Calendar.getInstance();
		String YEAR = calendar.get(Calendar.YEAR)+"";
		// Calendar.MONTH is zero-based, so one is added here to give the printed month;
		// MONTH[MONTH1 - 1] further down undoes the shift.
		int MONTH1 = calendar.get(Calendar.MONTH)+1;
		int DAY = calendar.get(Calendar.DAY_OF_MONTH);
		// DAY_OF_WEEK runs 1..7 starting at Sunday, so WEEK runs 0..6 and can index WEEK1 and
		// WEEK2 directly.
		int WEEK=	calendar.get(Calendar.DAY_OF_WEEK)-1;
		String MONTH2,DAY2;

		// Months and days below 10 get a leading zero so both are always two characters, e.g. 3
		// becomes "03".
		if(MONTH1<10){
			MONTH2 ="0"+ MONTH1;
		}else{
			MONTH2 =""+ MONTH1;
		}
		if(DAY<10){
			DAY2 ="0"+DAY;
		}else {
			DAY2=""+ DAY ;
		}
		date[0] = YEAR+" "+MONTH2+" "+DAY2;
		date[1] = YEAR;
		date[2] = MONTH2;
		date[3] = DAY2;
		date[4] = WEEK+"";
		date[5] = WEEK1[WEEK];
		date[6] = WEEK2[WEEK];
		date[7] = MONTH[MONTH1 - 1];
	 
	}

	/**
	 * Builds one of sixteen built-in layouts, cases 0 to 15; any other index reaches default and
	 * adds nothing. Each case sets the per-field texts, colours and optional gravity, then the
	 * text rectangles and layout rectangles per field, then one source rectangle per photo slot.
	 * It finally creates a PosterView with a fixed background drawable and adds it to
	 * contentLayout.
	 */
	private void initView(int modelIndex) { 
		switch (modelIndex) {
		case 0:
			// Case 0: two black fields with no gravity array, so both fall back to top-left. The
			// second text reads as month abbreviation, space, day, comma, year.
			editCounts =2;
			text = new String[]{"北京", date[7] + " " + date[3] + "," + date[1]} ;
			textColor = new int[]{Color.BLACK,Color.BLACK}; 

			editTexts = getEditTexts(editCounts, text, textColor, null);

			// In this case each layout rectangle shares left, top and bottom with its text
			// rectangle and extends further right (883 to 1072, 979 to 1079).
			editRect = new Rect[editCounts];
			editRect[0] = new Rect(711,1689,883,1775) ;
			editRect[1] = new Rect(715,1809,979,1867);
			editLayoutRect = new Rect[editCounts];
			editLayoutRect[0] = new Rect(711,1689,1072,1775) ;
			editLayoutRect[1] = new Rect(715,1809,1079,1867);

			imageSize = 1;
			sourceRect = new Rect[imageSize];
			// A single photo slot; its rectangle is inset from the 1080x1920 frame.
			sourceRect[0]= new Rect(52 , 69, 1027, 1698);
			absoluteLayout = new PosterView(this,files,1,imageSize,R.drawable.vertical_cover_1_1, null,
					sourceRect, editTexts,editRect, editLayoutRect, textColor);
			contentLayout.addView(absoluteLayout);

			break;
		case 1:
			editCounts =3;
			// Case 1: three white fields; the first is centred and the other two are aligned
			// top-right.
			text = new String[]{"BETTER IN TIME", "Love never dies", date[7] + " " + date[3] + "," + date[1]} ;
			textColor = new int[]{Color.WHITE,Color.WHITE,Color.WHITE}; 
			gravity = new int[]{Gravity.CENTER,Gravity.TOP|Gravity.RIGHT,Gravity.TOP|Gravity.RIGHT};
			editTexts = getEditTexts(editCounts, text, textColor, gravity);

			editRect = new Rect[editCounts];
			editRect[0] = new Rect(121, 291, 533, 357);
			editRect[1] = new Rect(654, 1435, 1005, 1486);
			editRect[2] = new Rect(795,1522,1005,1522);
			editLayoutRect = new Rect[editCounts];
			editLayoutRect[0] = new Rect(58, 291, 594, 357);
			editLayoutRect[1] = new Rect(103, 1435, 1005, 1486);
			editLayoutRect[2] = new Rect(103,1522,1005,1560);

			imageSize = 1;
			sourceRect = new Rect[imageSize];
			sourceRect[0]= new Rect(0 , 0 ,1080, 1920);

			absoluteLayout = new PosterView(this,files,1,imageSize,R.drawable.vertical_cover_1_2, null,
					sourceRect, editTexts,editRect, editLayoutRect, textColor);
			contentLayout.addView(absoluteLayout);
			break;
		case 2:
			editCounts =2;
			// Case 2 joins month and day with no space between them, unlike case 0.
			text = new String[]{"岳阳市，中国" ,date[7] + date[3] + "," + date[1]} ;
			textColor = new int[]{Color.WHITE,Color.WHITE}; 
			gravity = new int[]{Gravity.TOP|Gravity.RIGHT,Gravity.TOP|Gravity.RIGHT};
			editTexts = getEditTexts(editCounts, text, textColor, gravity);

			editRect = new Rect[editCounts];
			editRect[0] = new Rect(655, 1621, 1005, 1694);
			editRect[1] = new Rect(638, 1719, 1011, 1835);
			editLayoutRect = new Rect[editCounts];
			editLayoutRect[0] = new Rect(60, 1621, 1005, 1695);
			editLayoutRect[1] = new Rect(60, 1719, 1011, 1835);

			imageSize = 1;
			sourceRect = new Rect[imageSize];
			sourceRect[0]= new Rect(0 , 0 ,1080, 1920);

			absoluteLayout = new PosterView(this,files,1,imageSize,R.drawable.vertical_cover_1_3, null,
					sourceRect, editTexts,editRect, editLayoutRect, textColor);
			contentLayout.addView(absoluteLayout);
			break;
		case 3:
			editCounts =2;
			text = new String[]{"岳阳市，中国" ,date[7] + date[3] + "," + date[1]} ;
			textColor = new int[]{Color.WHITE,Color.WHITE}; 
			gravity = new int[]{Gravity.TOP|Gravity.RIGHT,Gravity.TOP|Gravity.RIGHT};
			editTexts = getEditTexts(editCounts, text, textColor, gravity);

			editRect = new Rect[editCounts];
			editRect[0] = new Rect(664, 1525, 1014, 1597);
			editRect[1] = new Rect(645, 1622, 1022, 1734);
			editLayoutRect = new Rect[editCounts];
			editLayoutRect[0] = new Rect(41, 1525, 1014, 1597);
			editLayoutRect[1] = new Rect(41, 1622, 1022, 1734);

			imageSize = 1;
			sourceRect = new Rect[imageSize];
			sourceRect[0]= new Rect(38 , 52 , 1046, 1746);

			absoluteLayout = new PosterView(this,files,1,imageSize,R.drawable.vertical_cover_1_4, null,
					sourceRect, editTexts,editRect, editLayoutRect, textColor);
			contentLayout.addView(absoluteLayout);
			break;
		case 4:
			editCounts =2;
			text = new String[]{"北京", date[7] + " " + date[3] + "," + date[1]} ;
			textColor = new int[]{Color.BLACK,Color.BLACK}; 

			editTexts = getEditTexts(editCounts, text, textColor, null);

			editRect = new Rect[editCounts];
			editRect[0] = new Rect(67, 1528, 182, 1599);
			editRect[1] = new Rect(67, 1613, 342, 1681);
			editLayoutRect = new Rect[editCounts];
			editLayoutRect[0] = new Rect(67, 1528, 533, 1599);
			editLayoutRect[1] = new Rect(67, 1613, 533, 1681);

			imageSize = 2;
			sourceRect = new Rect[imageSize];
			sourceRect[0]= new Rect(0, 0, 1078, 1322);
			sourceRect[1]= new Rect(565, 1240, 1013, 1800);

			absoluteLayout = new PosterView(this,files,1,imageSize,R.drawable.vertical_cover_2_1, null,
					sourceRect, editTexts,editRect, editLayoutRect, textColor);
			contentLayout.addView(absoluteLayout);
			break;
		case 5:
			editCounts =3;
			// date[5] is the English weekday, so the third field reads as weekday, comma, month
			// abbreviation and day.
			text = new String[]{"BIG BIG WORLD", "北京", date[5] + "," + date[7]+date[3]} ;
			textColor = new int[]{Color.BLACK,Color.BLACK,Color.BLACK}; 
			gravity = new int[]{Gravity.TOP|Gravity.RIGHT,Gravity.TOP|Gravity.RIGHT,Gravity.TOP|Gravity.RIGHT};
			editTexts = getEditTexts(editCounts, text, textColor, gravity);

			editRect = new Rect[editCounts];
			editRect[0] = new Rect(70, 105, 502, 141);	
			editRect[1] = new Rect(303, 461, 470, 549);	
			editRect[2] = new Rect(296, 575, 475, 611);	
			editLayoutRect = new Rect[editCounts];
			editLayoutRect[0] = new Rect(70, 105, 533, 141);	
			editLayoutRect[1] = new Rect(303, 461, 533, 549);	
			editLayoutRect[2] = new Rect(296, 575, 534, 611);	

			imageSize = 2;
			sourceRect = new Rect[imageSize];
			sourceRect[0]= new Rect(591,101,1029,543);
			sourceRect[1]= new Rect(59,690,1029,1856);

			absoluteLayout = new PosterView(this,files,1,imageSize,R.drawable.vertical_cover_2_2, null,
					sourceRect, editTexts,editRect, editLayoutRect, textColor);
			contentLayout.addView(absoluteLayout);
			break;
		case 6:
			editCounts =1;
			text = new String[]{"Precious things are very few ."} ;
			textColor = new int[]{Color.BLACK}; 
			// Case 6 is the first layout that uses the six-argument getEditTexts. Its one field is
			// multi-line, and its background colour has a zero alpha byte, so the field is fully
			// transparent.
			gravity = new int[]{Gravity.LEFT|Gravity.CENTER_VERTICAL};
			isMultiple = new boolean[]{true};
			backColor = new int[]{0x00FF0000};
			editTexts = getEditTexts(editCounts, text, textColor, backColor, gravity,isMultiple);
			editRect = new Rect[editCounts];
			editRect[0] = new Rect(9,141,554,165);	
			editLayoutRect = new Rect[editCounts];
			editLayoutRect[0] = new Rect(0,0,557,463);	

			imageSize = 2;
			sourceRect = new Rect[imageSize];
			sourceRect[0]= new Rect(0,467,906,1917);
			sourceRect[1]= new Rect(560,21,1056,709);

			absoluteLayout = new PosterView(this,files,1,imageSize,R.drawable.vertical_cover_2_3, null,
					sourceRect, editTexts,editRect, editLayoutRect, textColor);
			contentLayout.addView(absoluteLayout);
			break;
		case 7:
			editCounts =3;
			text = new String[]{date[5] + "," + date[7] + date[3], "北京", "Little Surprise"} ;
			textColor = new int[]{Color.BLACK,Color.BLACK,Color.BLACK}; 
			gravity = new int[]{Gravity.TOP|Gravity.RIGHT,Gravity.TOP|Gravity.RIGHT,Gravity.CENTER};
			editTexts = getEditTexts(editCounts, text, textColor, gravity);

			editRect = new Rect[editCounts];
			editRect[0] = new Rect(376,1562,545,1598);
			editRect[1] = new Rect(369,1621,560,1733);	
			editRect[2] = new Rect(119,1796,600,1848);	
			editLayoutRect = new Rect[editCounts];
			editLayoutRect[0] = new Rect(76,1562,545,1598);
			editLayoutRect[1] = new Rect(75,1621,560,1733);	
			editLayoutRect[2] = new Rect(70,1796,646,1831);	

			imageSize = 2;
			sourceRect = new Rect[imageSize];
			sourceRect[0]= new Rect(51,30,1028,1257);
			sourceRect[1]= new Rect(584,1305,1025,1722);

			absoluteLayout = new PosterView(this,files,1,imageSize,R.drawable.vertical_cover_2_4, null,
					sourceRect, editTexts,editRect, editLayoutRect, textColor);
			contentLayout.addView(absoluteLayout);
			break;
		case 8:
			editCounts =3;
			text = new String[]{date[7] + date[3] + "," + date[1], "北京，中国","在路上"} ;
			textColor = new int[]{Color.BLACK,Color.BLACK,Color.BLACK}; 
			// The first two fields stay single-line; only the third, with its tall layout
			// rectangle 668..1257, is made multi-line.
			gravity = new int[]{Gravity.LEFT|Gravity.TOP,Gravity.LEFT|Gravity.TOP,Gravity.LEFT|Gravity.CENTER_VERTICAL};
			isMultiple = new boolean[]{false,false,true};
			int[] itemBackColor = new int[]{0x00FF0000,0x00FF0000,0x00FF0000};
			editTexts = getEditTexts(editCounts, text, textColor,itemBackColor, gravity,isMultiple);

			editRect = new Rect[editCounts];
			editRect[0] = new Rect(38,495,251,546);	
			editRect[1] = new Rect(34,563,251,619);	
			editRect[2] = new Rect(693,933,927,1014);	
			editLayoutRect = new Rect[editCounts];
			editLayoutRect[0] = new Rect(38,495,395,546);	
			editLayoutRect[1] = new Rect(34,563,396,619);	
			editLayoutRect[2] = new Rect(682,668,1067,1257);	

			imageSize = 3;
			sourceRect = new Rect[imageSize];
			sourceRect[0]= new Rect(406,60,1045,651);
			sourceRect[1]= new Rect(33,667,673,1257);
			sourceRect[2]= new Rect(404,1278,1046,1871);


			absoluteLayout = new PosterView(this,files,1,imageSize,R.drawable.vertical_cover_3_1, null,
					sourceRect, editTexts,editRect, editLayoutRect, textColor);
			contentLayout.addView(absoluteLayout);
			break;
		case 9:
			editCounts =2;
			// Cases 9 and 10 print the date numerically as year.MM.DD, using date[1], date[2] and
			// date[3].
			text = new String[]{"香山，北京", date[1] + "." + date[2] + "." + date[3]} ;
			textColor = new int[]{Color.BLACK,Color.BLACK}; 
			gravity = new int[]{Gravity.TOP|Gravity.RIGHT,Gravity.TOP|Gravity.RIGHT};
			editTexts = getEditTexts(editCounts, text, textColor, gravity);

			editRect = new Rect[editCounts];
			editRect[0] = new Rect(853, 1707, 1059, 1772);	
			editRect[1] = new Rect(852, 1800, 1055, 1861);	
			editLayoutRect = new Rect[editCounts];
			editLayoutRect[0] = new Rect(853, 1707, 1079, 1773);	
			editLayoutRect[1] = new Rect(852, 1801, 1078, 1862);	

			imageSize = 3;
			sourceRect = new Rect[imageSize];
			sourceRect[0]= new Rect(38 , 75 ,808, 639);
			sourceRect[1]= new Rect(35 , 681 , 807 , 1239);
			sourceRect[2]= new Rect(35 , 1283 , 807 , 1847);

			absoluteLayout = new PosterView(this,files,1,imageSize,R.drawable.vertical_cover_3_2, null,
					sourceRect, editTexts,editRect, editLayoutRect, textColor);
			contentLayout.addView(absoluteLayout);
			break;
		case 10:
			editCounts =2;
			text = new String[]{"什刹海，北京", date[1] + "." + date[2] + "." + date[3]} ;
			textColor = new int[]{Color.BLACK,Color.BLACK}; 
			gravity = new int[]{Gravity.TOP|Gravity.RIGHT,Gravity.TOP|Gravity.RIGHT};
			editTexts = getEditTexts(editCounts, text, textColor, gravity);

			editRect = new Rect[editCounts];
			editRect[0] = new Rect(645, 1273, 1031, 1788);	
			editRect[1] = new Rect(776, 1805, 1032, 1862);	
			editLayoutRect = new Rect[editCounts];
			editLayoutRect[0] = new Rect(645, 1723, 1058, 1788);	
			editLayoutRect[1] = new Rect(776, 1805, 1059, 1863);	

			imageSize = 3;
			sourceRect = new Rect[imageSize];
			sourceRect[0]= new Rect(23 , 33 ,1056, 629);
			sourceRect[1]= new Rect(24 , 865 , 1055 , 1884);
			sourceRect[2]= new Rect(54 , 479 , 454 , 913);

			absoluteLayout = new PosterView(this,files,1,imageSize,R.drawable.vertical_cover_3_3, null,
					sourceRect, editTexts,editRect, editLayoutRect, textColor);
			contentLayout.addView(absoluteLayout);
			break;
		case 11:
			editCounts =2;
			text = new String[]{"桂林，广西", date[7] + " " + date[3] + "," + date[1]} ;
			textColor = new int[]{Color.WHITE,Color.WHITE}; 
			gravity = new int[]{Gravity.TOP|Gravity.RIGHT,Gravity.TOP|Gravity.RIGHT};
			editTexts = getEditTexts(editCounts, text, textColor, gravity);

			editRect = new Rect[editCounts];
			editRect[0] = new Rect(854, 389, 1068, 456);	
			editRect[1] = new Rect(827, 484, 1068, 550);	
			editLayoutRect = new Rect[editCounts];
			editLayoutRect[0] = new Rect(854, 389, 1078, 456);	
			editLayoutRect[1] = new Rect(827, 484, 1076, 550);	

			imageSize = 3;
			sourceRect = new Rect[imageSize];
			sourceRect[0]= new Rect(0, 0, 724, 1919);
			sourceRect[1]= new Rect(535, 593, 1048, 1196);
			sourceRect[2]= new Rect(535, 1272, 1048, 1876);

			absoluteLayout = new PosterView(this,files,1,imageSize,R.drawable.vertical_cover_3_4, null,
					sourceRect, editTexts,editRect, editLayoutRect, textColor);
			contentLayout.addView(absoluteLayout);
			break;
		case 12:
			editCounts =2;
			text = new String[]{"北京, 中国", date[7] + " " + date[3] + "," + date[1]} ;
			textColor = new int[]{Color.WHITE,Color.WHITE}; 
			gravity = new int[]{Gravity.CENTER,Gravity.CENTER};
			editTexts = getEditTexts(editCounts, text, textColor, gravity);

			editRect = new Rect[editCounts];
			editRect[0] = new Rect(392,851,698,943);	
			editRect[1] = new Rect(427,1010,662,1079);	
			editLayoutRect = new Rect[editCounts];
			editLayoutRect[0] = new Rect(250,851,843,943);	
			editLayoutRect[1] = new Rect(250,1010,838,1079);	

			imageSize = 4;
			sourceRect = new Rect[imageSize];
			// Case 12: the four slots are the four quadrants of the 1080x1920 frame, split at x
			// 555 and y 960.
			sourceRect[0]= new Rect(0, 0, 555, 960);
			sourceRect[1]= new Rect(555, 0, 1080, 960);
			sourceRect[2]= new Rect(0, 960, 555, 1920);
			sourceRect[3]= new Rect(555, 960, 1080, 1920);


			absoluteLayout = new PosterView(this,files,1,imageSize,R.drawable.vertical_cover_4_1, null,
					sourceRect, editTexts,editRect, editLayoutRect, textColor);
			contentLayout.addView(absoluteLayout);
			break;
		case 13:
			editCounts =1;
			text = new String[]{date[7] + " " + date[3] + "," + date[1] + " 福建"} ;
			textColor = new int[]{Color.WHITE}; 
			gravity = new int[]{Gravity.TOP|Gravity.RIGHT};
			editTexts = getEditTexts(editCounts, text, textColor, gravity);

			editRect = new Rect[editCounts];
			editRect[0] = new Rect(663,29,1049,97);	
			editLayoutRect = new Rect[editCounts];
			editLayoutRect[0] = new Rect(544,29,1049,97);		

			imageSize = 4;
			sourceRect = new Rect[imageSize];
			sourceRect[0]= new Rect(43, 132, 466, 847);
			sourceRect[1]= new Rect(509, 130, 1032, 1087);
			sourceRect[2]= new Rect(59, 902, 629, 1762);
			sourceRect[3]= new Rect(687, 1141, 1032, 1787);

			absoluteLayout = new PosterView(this,files,1,imageSize,R.drawable.vertical_cover_4_2, null,
					sourceRect, editTexts,editRect, editLayoutRect, textColor);
			contentLayout.addView(absoluteLayout);
			break;
		case 14:
			editCounts =1;
			text = new String[]{date[7] + " " + date[3] + "," + date[1]+ " 北京"} ;
			textColor = new int[]{Color.WHITE}; 
			gravity = new int[]{Gravity.LEFT|Gravity.TOP};
			editTexts = getEditTexts(editCounts, text, textColor, gravity);

			editRect = new Rect[editCounts];
			editRect[0] = new Rect(262,1854,501,1887);	
			editLayoutRect = new Rect[editCounts];
			editLayoutRect[0] = new Rect(262,1854,914,1887);	

			imageSize = 4;
			sourceRect = new Rect[imageSize];
			sourceRect[0]= new Rect(25, 33, 1078, 1080);
			sourceRect[1]= new Rect(713, 123, 1061, 648);
			sourceRect[2]= new Rect(266, 1222, 1053, 1844);
			sourceRect[3]= new Rect(25, 910, 551, 1367);

			absoluteLayout = new PosterView(this,files,1,imageSize,R.drawable.vertical_cover_4_3, null,
					sourceRect, editTexts,editRect, editLayoutRect, textColor);
			contentLayout.addView(absoluteLayout);
			break;	
		case 15:
			editCounts =1;
			text = new String[]{date[7] + " " + date[3] + "," + date[1] + " 上海"} ;
			// Case 15's text colour is a literal ARGB value with full alpha instead of a Color
			// constant.
			textColor = new int[]{0xFFF0E81B}; 
			gravity = new int[]{Gravity.TOP|Gravity.RIGHT};
			editTexts = getEditTexts(editCounts, text, textColor, gravity);

			editRect = new Rect[editCounts];
			editRect[0] = new Rect(767,1248,1052,1312);	
			editLayoutRect = new Rect[editCounts];
			editLayoutRect[0] = new Rect(504,1248,1052,1312);		

			imageSize = 4;
			sourceRect = new Rect[imageSize];
			sourceRect[0]= new Rect (1,2,1078,1209);
			sourceRect[1]= new Rect(663,112,1008,640);
			sourceRect[2]= new Rect(0,1345,531,1898);
			sourceRect[3]= new Rect(547,1345,1079,1898);

			absoluteLayout = new PosterView(this,files,1,imageSize,R.drawable.vertical_cover_4_3, null,
					sourceRect, editTexts,editRect, editLayoutRect, textColor);
			contentLayout.addView(absoluteLayout);
			break;

		default:
			break;
		}

	}

	/**
	 * Overload of getTextViews that passes a null background colour array.
	 */
	private TextView[] getTextViews(int counts) {

		return getTextViews(counts, null);
	}

	/**
	 * Builds counts single-line, top-left TextViews from the text and textColor fields. It returns
	 * null when text is null. textColor and isEditable are read at every index, so both must hold
	 * at least counts entries. The boolean from isEditable is stored as the view's tag.
	 */
	private TextView[] getTextViews(int counts, int[] backColor) {
		TextView[] mytextViews;
		if(text == null) {
			mytextViews = null;
		} else {
			mytextViews = new TextView[counts];		
			for(int i = 0; i < counts; i++) {
				mytextViews[i] = new TextView(this);
				mytextViews[i].setText(text[i]);
				mytextViews[i].setPadding(0, 0, 0, 0);
				mytextViews[i].setSingleLine(true);
				mytextViews[i].setGravity(Gravity.LEFT|Gravity.TOP);
				mytextViews[i].setTextColor(textColor[i]);
				// A transparent background (alpha byte zero) is set only when no colour array is
				// passed.
				if(backColor==null) {
					mytextViews[i].setBackgroundColor(0x00FF0000);				
				}
				mytextViews[i].setTag(isEditable[i]);
			}
		}
		return mytextViews;
	}
	/**
	 * Builds counts single-line EditTexts with no font padding, no padding and a transparent
	 * background. It returns null when text is null. text and textColor must have at least counts
	 * entries; gravity may be null, which gives top-left for every field, or must have counts
	 * entries.
	 */
	private EditText[] getEditTexts(int counts, String[] text, int[] textColor, int[] gravity) {
		EditText[] myEditTexts ;
		if(text == null) {
			myEditTexts = null;
		} else {
			myEditTexts = new EditText[counts];		
			for(int i = 0; i < counts; i++) {
				myEditTexts[i] = new EditText(this);
				myEditTexts[i].setIncludeFontPadding(false);
				myEditTexts[i].setText(text[i]);			
				myEditTexts[i].setTextColor(textColor[i]);
				myEditTexts[i].setBackgroundColor(0x00FF0000);
				myEditTexts[i].setPadding(0, 0, 0, 0);
				if(gravity == null) {
					myEditTexts[i].setGravity(Gravity.LEFT|Gravity.TOP);
				} else {
					myEditTexts[i].setGravity(gravity[i]);
				}
				myEditTexts[i].setSingleLine(true);
			}
		}
		return myEditTexts;
	}
	/**
	 * Like the four-argument getEditTexts, but each field takes its background from backColor and
	 * may be multi-line. backColor must be non-null with counts entries. isMultiple may be null,
	 * which makes every field single-line.
	 */
	private EditText[] getEditTexts(int counts, String[] text, int[] textColor, int[] backColor,int[] gravity,boolean[] isMultiple) {
		EditText[] myEditTexts ;
		if(text == null) {
			myEditTexts = null;
		} else {
			myEditTexts = new EditText[counts];		
			for(int i = 0; i < counts; i++) {
				myEditTexts[i] = new EditText(this);
				myEditTexts[i].setIncludeFontPadding(false);
				myEditTexts[i].setText(text[i]);			
				myEditTexts[i].setTextColor(textColor[i]);
				myEditTexts[i].setBackgroundColor(backColor[i]);
				myEditTexts[i].setPadding(0, 0, 0, 0);
				if(gravity == null) {
					myEditTexts[i].setGravity(Gravity.LEFT|Gravity.TOP);
				} else {
					myEditTexts[i].setGravity(gravity[i]);
				}
				// Multi-line fields get the tag string "multiple"; single-line fields get no tag
				// from this method.
				if(isMultiple!=null&&isMultiple[i]) {
					myEditTexts[i].setSingleLine(false);
					myEditTexts[i].setTag("multiple");
				}else {
					myEditTexts[i].setSingleLine(true);
				}
			}
		}
		return myEditTexts;
	}

	/**
	 * 把手机屏幕图上标注的位置对应到 BITMAPWIDTH*BITMAPHEIGHT 的尺寸上
	 * @return {宽, 高, x, y}
	 */
	public int[] getTranslateTextView(Bitmap fontBitmap, Matrix matrixInfo, int x1, int y1, int x2, int y2){		
		// Scales a rectangle given by its corners from the BITMAPWIDTH x BITMAPHEIGHT grid down to
		// the bitmap's size as drawn through the matrix. For example, a 1080-wide bitmap drawn at
		// matrix scale 0.5 is 540 wide, so scaleX is 2, and x1 711 with x2 883 gives x 355 and
		// width 86.
		int[] info = new int[4];
		float[] value = new float[9]; 
		// In android.graphics.Matrix, getValues index 0 is the X scale and index 4 is the Y scale;
		// translation and skew are ignored here.
		matrixInfo.getValues(value);//获取操阵数组的九个元素
		//伸缩实际尺寸
		float FontWidth = fontBitmap.getWidth() * value[0];
		float FontHeight = fontBitmap.getHeight() * value[4]; 
		// BITMAPWIDTH is an int and FontWidth a float, so this is float division and fractional
		// ratios survive.
		float scaleX = BITMAPWIDTH / FontWidth;
		float scaleY = BITMAPHEIGHT / FontHeight;

		// Dividing by the ratio shrinks reference coordinates to on-screen ones; the int cast
		// truncates toward zero.
		int CurrentX = (int) (x1 / scaleX);
		int CurrentY = (int) (y1 / scaleY);

		int Width = x2 - x1;
		int Height = y2 - y1;
		int CurrentWidth = (int) (Width / scaleX);
		int CurrentHeight = (int) (Height/ scaleY);

		info[0] = CurrentWidth;
		info[1] = CurrentHeight;
		info[2] = CurrentX;
		info[3] = CurrentY;

		return info;
	}

	/**
	 * 按 BITMAPWIDTH*BITMAPHEIGHT 与缩放后图片尺寸的比例换算坐标和长度
	 * @return {宽, 高, x, y}
	 */
	public int[] transtlatePointAndLength(Bitmap fontBitmap, Matrix matrixInfo, int x1, int y1, int width,int height){		
		// The same scaling as getTranslateTextView, except that width and height are passed in
		// directly rather than worked out from two corners. It returns {width, height, x, y}
		// scaled by the screen-to-reference ratio.
		int[] info = new int[4];
		float[] value = new float[9]; 
		matrixInfo.getValues(value);//获取操阵数组的九个元素
		//伸缩实际尺寸
		float FontWidth = fontBitmap.getWidth() * value[0];
		float FontHeight = fontBitmap.getHeight() * value[4]; 
		float scaleX = BITMAPWIDTH / FontWidth;
		float scaleY = BITMAPHEIGHT / FontHeight;
		int CurrentX = (int) (x1 / scaleX);
		int CurrentY = (int) (y1 / scaleY);
		int CurrentWidth = (int) (width / scaleX);
		int CurrentHeight = (int) (height/ scaleY);
		info[0] = CurrentWidth;
		info[1] = CurrentHeight;
		info[2] = CurrentX;
		info[3] = CurrentY;
		return info;
	}
	/**
	 * Returns only the two ratios {BITMAPWIDTH / drawn width, BITMAPHEIGHT / drawn height}. These
	 * are the ratios the two translate methods above divide by.
	 */
	public float[] getTranstlateScale(Bitmap fontBitmap,Matrix matrixInfo){
		float[] value = new float[9]; 
		matrixInfo.getValues(value);//获取操阵数组的九个元素
		//伸缩实际尺寸
		float FontWidth = fontBitmap.getWidth() * value[0];
		float FontHeight = fontBitmap.getHeight() * value[4]; 
		float scaleX = BITMAPWIDTH / FontWidth;
		float scaleY = BITMAPHEIGHT / FontHeight;
		float[] info = {scaleX,scaleY};
		return info;
	}

	/**
	 * Finds the largest whole text size from 1 to 59 at which the view's current text still
	 * measures no wider than width. For example, if the text fits at 20 but not at 21, it returns
	 * 20. If it fits even at 59, it returns 59. The view is left at the last size tried.
	 */
	public int getMyTextSize(TextView meidt ,int width) {
		int size = 5;
		String str = meidt.getText().toString();
		boolean bo;
		// setTextSize(float) uses scaled pixel units, while measureText returns pixels at that
		// size. That is why the text is measured after each size change.
		for( int i = 1 ;i < 60 ; i ++ ){
			size = i;
			meidt.setTextSize(size);
			bo = (meidt.getPaint().measureText(str) > width);
			// Overflow already at size 1 still gives 1, so the result is never below 1.
			if(bo) { 
				if(i - 1 > 0) {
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
	 * Applies the same 1..59 search as getMyTextSize, but sets the fitting size on the view
	 * instead of returning it. Text that fits at 59 stays at 59.
	 */
	public void setMyTextSize(TextView textView ,int width){	
		String str = textView.getText().toString();
		for( int i = 1 ;i < 60 ; i++  ){
			textView.setTextSize(i);
			boolean bo = (textView.getPaint().measureText(str) > width);
			if(bo) { 
				if(i - 1 > 0) {
					textView.setTextSize(i - 1);
				} else {
					textView.setTextSize(1);
				}
				break;
			}				
		}
	}
	/**
	 * Same search as setMyTextSize, for an EditText.
	 */
	public void setMyEditTextSize(EditText editView ,int width){
		String str = editView.getText().toString();
		for( int i = 1 ;i < 60 ; i++  ){
			editView.setTextSize(i);
			boolean bo = (editView.getPaint().measureText(str) > width);
			if(bo){
				if(i - 1 > 0) { 
					editView.setTextSize(i - 1);
				} else {
					editView.setTextSize(1);			
				}
				break;
			}
		}	
	}

	/**
	 * Decodes a raw resource in RGB_565, which uses two bytes per pixel and has no alpha. It
	 * returns null if decoding fails or an IOException is caught.
	 */
	public Bitmap decodeBitmap(int res){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inInputShareable = true;
		opt.inPurgeable = true;
		InputStream is;
		Bitmap tempbitmap=null;
		try {
			// 获取资源图片
			is = getResources().openRawResource(res);
			// BitmapFactory.decodeStream returns null when the stream cannot be decoded, so
			// callers must handle a null bitmap.
			tempbitmap = BitmapFactory.decodeStream(is, null, opt);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return tempbitmap;

	} 
	/**
	 * Decodes an image file by path with the same options. A missing file raises
	 * FileNotFoundException, which is an IOException, so it is caught and null is returned.
	 */
	public Bitmap decodeBitmap(String res){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inInputShareable = true;
		opt.inPurgeable = true;
		InputStream is;
		Bitmap tempbitmap=null;
		try {
			// 获取文件图片
			is = new FileInputStream(res);
			tempbitmap = BitmapFactory.decodeStream(is, null, opt);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}	

		return tempbitmap;

	} 


	/**
	 * Back releases the poster view's resources and closes the screen. Save captures contentLayout
	 * and writes it to disk, named by the current time.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.pic_back:	
			if (absoluteLayout != null) {
				absoluteLayout.recycle();
			}
			finish();
			break;
		case R.id.btn_save:
			// Asks focus to move to the title before the snapshot, so no poster EditText should
			// hold focus while the drawing cache is built.
			title.requestFocus();
			// The millisecond timestamp becomes the file name; two saves in the same millisecond
			// would write to the same file.
			saveMyBitmap(System.currentTimeMillis(),convertViewToBitmap(contentLayout));
			break;

		default:
			break;
		}

	}

	/**
	 * The hardware back key takes the same release-and-finish path as the on-screen back view and
	 * returns true to consume the event. All other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (absoluteLayout != null) {
				absoluteLayout.recycle();
			}
			finish();
			bRet = true;
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

	/**
	 * 将View的内容转化为Bitmap
	 * @param view
	 * @return
	 */	
	public static Bitmap convertViewToBitmap(View view){
		// The old cache is destroyed first so that buildDrawingCache draws the view's current
		// state into a new bitmap. This matters because saveMyBitmap recycles the bitmap it is
		// given. The returned bitmap is the view's own drawing cache.
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}
	/**
	 * Writes mBitmap as a JPEG at quality 100 to yspt_<bitName>.jpg in the edit folder, recycles
	 * the bitmap and passes the file to AppUtil.addToMedia. If the output stream cannot be opened,
	 * it returns before compressing and the bitmap is not recycled.
	 */
	public void saveMyBitmap(long bitName, Bitmap mBitmap) {  

		File f = new File(parent, "yspt_"+bitName + ".jpg");  

		try {  
			// A failure to create the file is ignored; the FileOutputStream below creates or
			// truncates the file anyway and returns early if it cannot.
			f.createNewFile();  
		} catch (IOException e) {  

		}  
		FileOutputStream fOut = null;  

		try {  
			fOut = new FileOutputStream(f);  
		} catch (FileNotFoundException e) {  
			e.printStackTrace();  
			return;
		}  		
		// The bitmap is recycled right after compressing, so it must not be used after this call.
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut); 
		mBitmap.recycle();
		AppUtil.addToMedia(getContentResolver(), f);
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
		
		ArrayList<File> files = new ArrayList<File>();
		files.add(f);
	}  

	/**
	 * Shows the edit box and its OK button, fills in content and gives the box focus. The edit and
	 * ok fields must already refer to views when this is called.
	 */
	public void setEdit(String content) {		
		edit.setVisibility(View.VISIBLE);
		ok.setVisibility(View.VISIBLE);				
		edit.setText(content);
		edit.setFocusable(true);
		edit.setFocusableInTouchMode(true);
		edit.requestFocus();

	}

	/**
	 * Builds a poster from an XML description stored next to a thumbnail. It reads editCounts,
	 * text, data, color, gravity, editRect, editLayoutRect, imageSize and sourceRect. If any of
	 * these elements is missing, item(0) is null and the NullPointerException propagates to
	 * onCreate. If the file does not exist, nothing is built.
	 */
	private void readXMLFile(String fileName) throws Exception {
		// String.replace swaps every ".thumbnail" in the path, e.g. "a/p.thumbnail" becomes
		// "a/p.xml".
		fileName = fileName.replace(".thumbnail", ".xml");

		File file = new File(fileName); 
		if(file.exists()){
			DocumentBuilderFactory dbf =DocumentBuilderFactory.newInstance();
			// 不展开实体引用，防止外部实体注入
			dbf.setExpandEntityReferences(false);
			DocumentBuilder builder; 
			builder = dbf.newDocumentBuilder();
			Document doc = builder.parse(file);
			Element root = doc.getDocumentElement();

			NodeList editNode =  root.getElementsByTagName("editCounts");
			String editString = editNode.item(0).getTextContent();


			NodeList textNode =  root.getElementsByTagName("text");			
			Element textElement = (Element)textNode.item(0);
			NodeList textChilds = textElement.getChildNodes();
			Vector<String> stringVector = new Vector<String>();
			// Only element children whose names start with the group's prefix are collected, such
			// as text1 and text2 under text. Whitespace text nodes between them are skipped by the
			// ELEMENT_NODE check, and children keep their document order.
			for(int i = 0; i < textChilds.getLength(); i++) {
				Node node = textChilds.item(i);
				if(node.getNodeType() == Node.ELEMENT_NODE) {
					String name = node.getNodeName();
					if(name.startsWith("text")) {
						stringVector.add(node.getTextContent());
					}
				}
			}

			NodeList dataNode =  root.getElementsByTagName("data");
			String dataString = dataNode.item(0).getTextContent();
			
			NodeList colorNode =  root.getElementsByTagName("color");			
			Element colorElement = (Element)colorNode.item(0);
			NodeList colorChilds = colorElement.getChildNodes();
			Vector<String> colorVector = new Vector<String>();
			for(int i = 0; i < colorChilds.getLength(); i++) {
				Node node = colorChilds.item(i);
				if(node.getNodeType() == Node.ELEMENT_NODE) {
					String name = node.getNodeName();
					if(name.startsWith("color")) {
						colorVector.add(node.getTextContent());
					}
				}
			}

			NodeList gravityNode =  root.getElementsByTagName("gravity");
			Element gravityElement = (Element)gravityNode.item(0);
			NodeList gravityChilds = gravityElement.getChildNodes();
			Vector<String> gravityVector = new Vector<String>();
			for(int i = 0; i < gravityChilds.getLength(); i++) {
				Node node = gravityChilds.item(i);
				if(node.getNodeType() == Node.ELEMENT_NODE) {
					String name = node.getNodeName();
					if(name.startsWith("gravity")) {
						gravityVector.add(node.getTextContent());
					}
				}
			}

			NodeList editRectNode =  root.getElementsByTagName("editRect");
			Element editRectElement = (Element)editRectNode.item(0);
			NodeList editRectChilds = editRectElement.getChildNodes();
			Vector<String> editRectVector = new Vector<String>();
			for(int i = 0; i < editRectChilds.getLength(); i++) {
				Node node = editRectChilds.item(i);
				if(node.getNodeType() == Node.ELEMENT_NODE) {
					String name = node.getNodeName();
					if(name.startsWith("editRect")) {
						editRectVector.add(node.getTextContent());
					}
				}
			}

			NodeList editLayoutRectNode =  root.getElementsByTagName("editLayoutRect");
			Element editLayoutRectElement = (Element)editLayoutRectNode.item(0);
			NodeList editLayoutRectChilds = editLayoutRectElement.getChildNodes();
			Vector<String> editLayoutRectVector = new Vector<String>();
			for(int i = 0; i < editLayoutRectChilds.getLength(); i++) {
				Node node = editLayoutRectChilds.item(i);
				if(node.getNodeType() == Node.ELEMENT_NODE) {
					String name = node.getNodeName();
					if(name.startsWith("editLayoutRect")) {
						editLayoutRectVector.add(node.getTextContent());
					}
				}
			}

			NodeList imageSizeNode =  root.getElementsByTagName("imageSize");
			String imageSizeString = imageSizeNode.item(0).getTextContent();

			NodeList sourceRectNode =  root.getElementsByTagName("sourceRect");
			Element sourceRectElement = (Element)sourceRectNode.item(0);
			NodeList sourceRectChilds = sourceRectElement.getChildNodes();
			Vector<String> sourceRectVector = new Vector<String>();
			for(int i = 0; i < sourceRectChilds.getLength(); i++) {
				Node node = sourceRectChilds.item(i);
				if(node.getNodeType() == Node.ELEMENT_NODE) {
					String name = node.getNodeName();
					if(name.startsWith("sourceRect")) {
						sourceRectVector.add(node.getTextContent());
					}
				}
			}

			// The values are parsed only after every section has been collected; a non-numeric
			// count throws NumberFormatException.
			editCounts = Integer.parseInt(editString);

			posterData = dataString;
			// The placeholders month, week, day and year become date[7], date[5], date[3] and
			// date[1]. For example, "week,month day" becomes "Sun,Mar " plus the two-digit day.
			// None of the inserted values contains a later placeholder word, so the order of
			// replacement does not change the result.
			if(posterData != null && posterData.contains("month")) {
				String replaceStr = date[7] + "";
				posterData = posterData.replace("month", replaceStr);
			}

			if(posterData != null && posterData.contains("week")) {
				String replaceStr = date[5] + "";
				posterData = posterData.replace("week", replaceStr);
			}

			if(posterData != null && posterData.contains("day")) {
				String replaceStr = date[3] + "";
				posterData = posterData.replace("day", replaceStr);
			}

			if(posterData != null && posterData.contains("year")) {
				String replaceStr = date[1] + "";
				posterData = posterData.replace("year", replaceStr);
			}

			// The date line is appended after the text children, so it becomes the last entry of
			// text.
			if(posterData != null ) {
				stringVector.add(posterData);
			}

			text = new String[stringVector.size()];
			for(int i = 0; i < stringVector.size(); i++) {
				text[i] = stringVector.get(i);
			}
			
			// Each colour must be at least ten characters long. The first two are skipped, then
			// hex pairs give alpha, red, green and blue; for example, "0xFF000000" gives opaque
			// black.
			textColor = new int[colorVector.size()];
			for(int i = 0; i < colorVector.size(); i++) {
				String data = colorVector.get(i);
				int a = Integer.parseInt(data.substring(2,4),16);
				int r = Integer.parseInt(data.substring(4,6),16);
				int g = Integer.parseInt(data.substring(6,8),16);
				int b = Integer.parseInt(data.substring(8,10),16);
				textColor[i] = Color.argb(a, r, g, b);
			}

			// Each gravity child holds a decimal integer of Gravity flag bits, used as it stands.
			gravity = new int[gravityVector.size()];
			for(int i = 0; i < gravity.length; i++) {
				String str = gravityVector.get(i);
				gravity[i] =  Integer.parseInt(str);
			}

			// editCounts comes from the file, so text, textColor and gravity must each supply at
			// least that many entries; otherwise getEditTexts throws
			// ArrayIndexOutOfBoundsException.
			editTexts = getEditTexts(editCounts, text, textColor, gravity);

			editRect = new Rect[editRectVector.size()];
			for(int i = 0; i < editRectVector.size(); i++ ) {
				String data = editRectVector.get(i);
				// Rectangles are written as "left,top,right,bottom". There is no trimming, so a
				// space next to a comma makes parseInt throw.
				String[] rect = data.split(",");
				int l = Integer.parseInt(rect[0]);
				int t = Integer.parseInt(rect[1]);
				int r = Integer.parseInt(rect[2]);
				int b = Integer.parseInt(rect[3]);
				editRect[i] = new Rect(l,t,r,b);				
			}

			editLayoutRect = new Rect[editLayoutRectVector.size()];
			for(int i = 0; i < editLayoutRectVector.size(); i++ ) {
				String data = editLayoutRectVector.get(i);
				String[] rect = data.split(",");
				int l = Integer.parseInt(rect[0]);
				int t = Integer.parseInt(rect[1]);
				int r = Integer.parseInt(rect[2]);
				int b = Integer.parseInt(rect[3]);
				editLayoutRect[i] = new Rect(l,t,r,b);				
			}

			imageSize = Integer.parseInt(imageSizeString);

			sourceRect = new Rect[sourceRectVector.size()];
			for(int i = 0; i < sourceRectVector.size(); i++) {
				String data = sourceRectVector.get(i);
				String[] rect = data.split(",");
				int l = Integer.parseInt(rect[0]);
				int t = Integer.parseInt(rect[1]);
				int r = Integer.parseInt(rect[2]);
				int b = Integer.parseInt(rect[3]);
				sourceRect[i] = new Rect(l,t,r,b);
			}

			// Whatever the XML describes, the poster is built with the vertical_cover_1_1 drawable
			// as its background.
			absoluteLayout = new PosterView(this,files,1,imageSize,R.drawable.vertical_cover_1_1, null,
					sourceRect, editTexts,editRect, editLayoutRect, textColor);
			contentLayout.addView(absoluteLayout);

		}

	}

	/**
	 * Starts the analytics page record for this screen; onPause ends the record under the same
	 * page name, so the two names must match.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PosterActivityPage"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	/**
	 * Ends the page record opened in onResume, then reports the pause to the analytics agent.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PosterActivityPage"); 
		MobclickAgent.onPause(this);
	}
}
