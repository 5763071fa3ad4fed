package com.lz.magazine;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.EditText;
import com.lz.social.BaseActivity;
import com.bravilin.R;
import java.io.File;
import java.util.ArrayList;

/**
 * Editor screen that lays a magazine cover template over the user's pictures. It builds either a
 * vertical PuzzleView or a horizontal HorizontalDefinitionCover, depending on position.
 */
public class WebpageTemplateEditActivity extends BaseActivity {
	/**
	 * Screen size passed to every cover view. It must be set before puzzleView runs, or the cover
	 * gets 0 for both values.
	 */
	public static int displaywidth;
	public static int displayheight;
	/**
	 * Placed as the third entry (index 2) of every template's text array. If it is still null when
	 * puzzleView runs, that box gets a null string.
	 */
	public static String currentDate;

	/**
	 * Every template sets this to 4, so text, textColor, gravity, editRect and editLayoutRect are
	 * always four entries long and indexed alike.
	 */
	private int editCounts;// 编辑框数量
	/**
	 * Set equal to the length of sourceRect in each template. The tens digit of the template id
	 * matches it, e.g. id 30 builds 3 image rects.
	 */
	private int imageSize;// 图片数量
	/**
	 * Where each text box sits on the template image. Vertical templates use 1080x1920 pixel
	 * coordinates and horizontal ones use 1701x1080.
	 */
	private Rect[] editRect;// 编辑框位置
	/**
	 * Usually the same as editRect. Entry 3 always reaches further right, e.g. vertical 11 widens
	 * 554..629 to 554..1013, so the text after the avatar has room to grow.
	 */
	private Rect[] editLayoutRect;// 编辑框布局位置
	/**
	 * One crop rectangle per picture slot, in the same coordinate space as editRect. Index i pairs
	 * with the i-th picture slot of the cover view.
	 */
	private Rect[] sourceRect;// 原图裁剪位置
	/**
	 * The avatar box is square in every template, e.g. vertical 11 gives 539-471 = 68 by 1520-1452
	 * = 68.
	 */
	private Rect avatorRect;// 头像位置
	/**
	 * Index 0 is the title placeholder, 1 the view-count label, 2 the date and 3 a fixed label.
	 * Every parallel array follows this order.
	 */
	private String[] text;// 编辑框中的文字
	private int[] textColor;// 编辑框字体颜色
	private int[] gravity;// 编辑字段方向

	private EditText[] editTexts;// 编辑框数组
	private PuzzleView puzzleview;
	private HorizontalDefinitionCover horizontalDefinitionCover;

	/**
	 * Handed unchanged to the cover view built by whichever template is chosen.
	 */
	ArrayList<File> filelist = new ArrayList<File>();
	/**
	 * 1 selects the vertical template set. Any other value selects the horizontal set, which
	 * reuses the same template ids.
	 */
	int position;

	/**
	 * 添加编辑控件
	 **/
	private void puzzleView(int scroller_id) {
		// The two branches share ids but differ in drawable, view class and coordinate space, so
		// an id on its own does not identify a template.
		if (position == 1) {
			switch (scroller_id) {

			case 11: {
				editCounts = 4;
				// The text array must be filled before getEditTexts, because the boxes are created
				// from it.
				text = new String[] { "请点击输入微杂志标题", "浏览量", currentDate, "图朵" };
				textColor = new int[] { Color.WHITE, Color.WHITE, Color.WHITE,
						Color.WHITE };
				gravity = new int[] { Gravity.TOP | Gravity.RIGHT,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
						Gravity.TOP | Gravity.LEFT };
				// The boxes are built before the rects are assigned, so the rect arrays only need
				// to line up with them by index.
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				// The four locals are reused for each rect in turn. Each new Rect takes the
				// current values, so reassigning them later does not change earlier rects.
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 418;
				top = 1339;
				right = 1013;
				bottom = 1418;
				// Title box, 595 by 79 px.
				editRect[0] = new Rect(left, top, right, bottom);
				left = 771;
				top = 1536;
				right = 885;
				bottom = 1580;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 472;
				top = 1536;
				right = 685;
				bottom = 1580;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 554;
				top = 1469;
				right = 629;
				bottom = 1517;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 418;
				top = 1339;
				right = 1013;
				bottom = 1418;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 771;
				top = 1536;
				right = 1014;
				bottom = 1580;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 472;
				top = 1536;
				right = 713;
				bottom = 1580;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 554;
				top = 1469;
				right = 1013;
				bottom = 1517;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				// A full-frame crop (0,0,1080,1920) covers the whole vertical canvas, because this
				// template has a single picture slot.
				imageSize = 1;
				left = 0;
				top = 0;
				right = 1080;
				bottom = 1920;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 471;
				top = 1452;
				right = 539;
				bottom = 1520;
				avatorRect = new Rect(left, top, right, bottom);

				// The 1 passed after filelist is the same in every template. imageSize must equal
				// sourceRect.length.
				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_1_1, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			case 12: {
				editCounts = 4;
				// The number in this label is fixed text, not a live count.
				text = new String[] { "请点击输入微杂志标题", "浏览量：2510", currentDate,
						"图朵" };
				textColor = new int[] { Color.WHITE, Color.BLACK, Color.BLACK,
						Color.BLACK };
				gravity = new int[] { Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 104;
				top = 1765;
				right = 978;
				bottom = 1860;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 252;
				top = 122;
				right = 499;
				bottom = 169;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 27;
				top = 122;
				right = 224;
				bottom = 169;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 132;
				top = 39;
				right = 202;
				bottom = 84;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 104;
				top = 1765;
				right = 978;
				bottom = 1860;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 258;
				top = 123;
				right = 497;
				bottom = 171;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 31;
				top = 130;
				right = 221;
				bottom = 165;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 132;
				top = 39;
				right = 900;
				bottom = 84;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 1;
				left = 0;
				// Starts at 178 so the picture sits below the header strip, where the view count,
				// date and label boxes (y 39..169) and the avatar (y 23..99) are placed.
				top = 178;
				right = 1080;
				bottom = 1920;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 30;
				top = 23;
				right = 106;
				bottom = 99;
				avatorRect = new Rect(left, top, right, bottom);

				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_1_2, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			case 13: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：2510", currentDate,
						"图朵" };
				textColor = new int[] { Color.WHITE, Color.BLACK, Color.BLACK,
						Color.BLACK };
				gravity = new int[] { Gravity.TOP | Gravity.RIGHT,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 369;
				top = 1629;
				right = 1026;
				bottom = 1723;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 657;
				top = 1863;
				right = 844;
				bottom = 1908;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 897;
				top = 1866;
				right = 1041;
				bottom = 1903;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 738;
				top = 1789;
				right = 796;
				bottom = 1832;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 369;
				top = 1629;
				right = 1026;
				bottom = 1723;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 657;
				top = 1863;
				right = 844;
				bottom = 1908;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 897;
				top = 1866;
				right = 1041;
				bottom = 1903;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 738;
				top = 1789;
				right = 1041;
				bottom = 1832;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 1;
				left = 41;
				top = 65;
				right = 1035;
				bottom = 1747;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 657;
				top = 1781;
				right = 718;
				bottom = 1842;
				avatorRect = new Rect(left, top, right, bottom);

				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_1_3, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			case 14: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：2510", currentDate,
						"图朵" };
				textColor = new int[] { Color.BLACK, Color.BLACK, Color.BLACK,
						Color.BLACK };
				gravity = new int[] { Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 28;
				top = 1758;
				right = 558;
				bottom = 1819;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 687;
				top = 1705;
				right = 958;
				bottom = 1765;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 32;
				top = 1841;
				right = 186;
				bottom = 1873;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 276;
				top = 1841;
				right = 338;
				bottom = 1873;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 28;
				top = 1758;
				right = 558;
				bottom = 1819;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 687;
				top = 1705;
				right = 958;
				bottom = 1765;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 32;
				top = 1841;
				right = 186;
				bottom = 1873;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 276;
				top = 1841;
				right = 758;
				bottom = 1873;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 1;
				left = 0;
				top = 0;
				right = 1080;
				bottom = 1732;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 214;
				top = 1832;
				right = 271;
				bottom = 1889;
				avatorRect = new Rect(left, top, right, bottom);

				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_1_4, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			case 15: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：2510", currentDate,
						"图朵" };
				// An ARGB literal; the leading ff keeps it fully opaque. Color.RED and the other
				// named colours are opaque too.
				textColor = new int[] { Color.RED, 0xffa8ecff, Color.BLACK,
						Color.BLACK };
				gravity = new int[] { Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.RIGHT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 189;
				top = 113;
				right = 888;
				bottom = 184;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 715;
				top = 332;
				right = 995;
				bottom = 374;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 530;
				top = 236;
				right = 745;
				bottom = 277;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 400;
				top = 332;
				right = 483;
				bottom = 374;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 189;
				top = 113;
				right = 888;
				bottom = 184;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 715;
				top = 332;
				right = 995;
				bottom = 374;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 433;
				top = 236;
				right = 648;
				bottom = 277;
				// Unlike most templates, entries 2 and 3 here have layout rects that differ from
				// their editRects in left as well as right. Entry 2 moves 97 px left while keeping
				// its 215 px width.
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 156;
				top = 332;
				right = 745;
				bottom = 374;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 1;
				left = 86;
				top = 389;
				right = 993;
				bottom = 1815;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 86;
				top = 322;
				right = 148;
				bottom = 384;
				avatorRect = new Rect(left, top, right, bottom);

				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_1_5, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			case 16: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：2510", currentDate,
						"图朵" };
				textColor = new int[] { Color.WHITE, Color.WHITE, Color.WHITE,
						Color.WHITE };
				gravity = new int[] { Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 44;
				top = 1374;
				right = 776;
				bottom = 1456;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 318;
				top = 1519;
				right = 533;
				bottom = 1555;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 578;
				top = 1519;
				right = 745;
				bottom = 1550;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 127;
				top = 1470;
				right = 198;
				bottom = 1507;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 44;
				top = 1374;
				right = 776;
				bottom = 1456;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 318;
				top = 1519;
				right = 533;
				bottom = 1555;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 578;
				top = 1519;
				right = 745;
				bottom = 1550;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 127;
				top = 1470;
				right = 780;
				bottom = 1507;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 1;
				left = 33;
				top = 129;
				right = 1046;
				bottom = 1830;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 57;
				top = 1461;
				right = 117;
				bottom = 1521;
				avatorRect = new Rect(left, top, right, bottom);

				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_1_6, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;

			case 20: {
				editCounts = 4;
				// The title is shorter here because this template uses getEditTexts2, as do
				// vertical 31 and horizontal 20, 31 and 42.
				text = new String[] { "请点击输入微杂", "浏览量：2510", currentDate, "图朵" };
				textColor = new int[] { Color.BLACK, Color.BLACK, Color.BLACK,
						Color.BLACK };
				gravity = new int[] { Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				// getEditTexts2 replaces getEditTexts for the templates whose title box is tall
				// (here 172 px high) rather than a single line.
				editTexts = getEditTexts2(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 55;
				top = 76;
				right = 544;
				bottom = 248;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 55;
				top = 280;
				right = 340;
				bottom = 331;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 55;
				top = 583;
				right = 270;
				bottom = 620;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 388;
				top = 579;
				right = 475;
				bottom = 624;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 55;
				top = 76;
				right = 544;
				bottom = 248;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 55;
				top = 280;
				right = 340;
				bottom = 331;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 55;
				top = 583;
				right = 270;
				bottom = 620;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 388;
				top = 579;
				right = 1042;
				bottom = 624;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				// Two picture slots. Slot 0 is the small top-right picture and slot 1 the large
				// lower one, so slot order does not follow reading order.
				imageSize = 2;
				left = 587;
				top = 75;
				right = 1023;
				bottom = 518;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 55;
				top = 654;
				right = 1026;
				bottom = 1832;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 312;
				top = 568;
				right = 372;
				bottom = 628;
				avatorRect = new Rect(left, top, right, bottom);

				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_2_1, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			case 21: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：2510", currentDate,
						"图朵" };
				textColor = new int[] { Color.WHITE, Color.WHITE, Color.WHITE,
						Color.WHITE };
				gravity = new int[] { Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 22;
				top = 69;
				right = 825;
				bottom = 151;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 444;
				top = 966;
				right = 640;
				bottom = 999;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 22;
				top = 173;
				right = 228;
				bottom = 211;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 91;
				top = 230;
				right = 172;
				bottom = 275;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 22;
				top = 69;
				right = 825;
				bottom = 151;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 444;
				top = 966;
				right = 640;
				bottom = 999;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 22;
				top = 173;
				right = 228;
				bottom = 211;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 91;
				top = 230;
				right = 1042;
				bottom = 275;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 2;
				left = 10;
				top = 30;
				right = 1064;
				bottom = 940;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 10;
				top = 975;
				right = 1064;
				bottom = 1882;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 22;
				top = 222;
				right = 85;
				bottom = 282;
				avatorRect = new Rect(left, top, right, bottom);

				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_2_2, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			case 22: {
				editCounts = 4;
				// The braces are part of the placeholder text shown to the user.
				text = new String[] { "{请点击输入微杂志标题}", "浏览量：2510", currentDate,
						"图朵" };
				textColor = new int[] { Color.BLACK, Color.BLACK, Color.BLACK,
						Color.WHITE };
				gravity = new int[] { Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 256;
				top = 1372;
				right = 823;
				bottom = 1422;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 527;
				top = 1447;
				right = 783;
				bottom = 1484;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 295;
				top = 1447;
				right = 495;
				bottom = 1484;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 113;
				top = 1272;
				right = 189;
				bottom = 1309;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 256;
				top = 1372;
				right = 823;
				bottom = 1422;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 527;
				top = 1447;
				right = 783;
				bottom = 1484;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 295;
				top = 1447;
				right = 495;
				bottom = 1484;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 113;
				top = 1272;
				right = 1042;
				bottom = 1309;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 2;
				left = 31;
				top = 32;
				right = 1050;
				bottom = 1334;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 385;
				top = 1511;
				right = 694;
				bottom = 1823;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 37;
				top = 1256;
				right = 105;
				bottom = 1324;
				avatorRect = new Rect(left, top, right, bottom);

				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_2_3, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			case 23: {
				editCounts = 4;
				text = new String[] { "{请点击输入微杂志标题}", "浏览量：2510", currentDate,
						"图朵" };
				textColor = new int[] { 0xff4bddca, 0xff4bddca, 0xff4bddca,
						0xff4bddca };
				gravity = new int[] { Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 38;
				top = 70;
				right = 838;
				bottom = 148;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 756;
				top = 266;
				right = 968;
				bottom = 299;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 863;
				top = 202;
				right = 1039;
				bottom = 242;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 543;
				top = 203;
				right = 611;
				bottom = 244;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 38;
				top = 70;
				right = 838;
				bottom = 148;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 756;
				top = 266;
				right = 968;
				bottom = 299;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 863;
				top = 202;
				right = 1039;
				bottom = 242;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 543;
				top = 203;
				right = 850;
				bottom = 244;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 2;
				// Slot 0 is the lower picture and slot 1 the upper one. The rectangles overlap in
				// y (1310..1462), so slot order decides which picture covers the other, if the
				// view draws them in index order.
				left = 30;
				top = 1310;
				right = 1050;
				bottom = 1878;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 30;
				top = 313;
				right = 1050;
				bottom = 1462;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 482;
				top = 202;
				right = 530;
				bottom = 250;
				avatorRect = new Rect(left, top, right, bottom);

				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_2_4, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			case 24: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：0000", currentDate,
						"图朵" };
				textColor = new int[] { Color.WHITE, Color.BLACK,
						0xff915c16, 0xff915c16 };
				gravity = new int[] { Gravity.TOP | Gravity.RIGHT,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 206;
				top = 1160;
				right = 1043;
				bottom = 1259;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 46;
				top = 1838;
				right = 217;
				bottom = 1865;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 875;
				top = 1281;
				right = 1021;
				bottom = 1310;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 649;
				top = 1281;
				right = 708;
				bottom = 1310;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 206;
				top = 1160;
				right = 1043;
				bottom = 1259;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 46;
				top = 1838;
				right = 217;
				bottom = 1865;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 875;
				top = 1281;
				right = 1021;
				bottom = 1310;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 649;
				top = 1281;
				right = 850;
				bottom = 1310;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 2;
				left = 33;
				top = 46;
				right = 1047;
				bottom = 1875;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 459;
				top = 1319;
				right = 1037;
				bottom = 1865;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 602;
				top = 1275;
				right = 641;
				bottom = 1314;
				avatorRect = new Rect(left, top, right, bottom);

				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_2_5, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;

			case 30: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：0000", currentDate,
						"图朵" };
				textColor = new int[] { Color.BLACK, Color.BLACK, Color.BLACK,
						Color.BLACK };
				gravity = new int[] { Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.RIGHT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 32;
				top = 57;
				right = 786;
				bottom = 146;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 798;
				top = 1833;
				right = 1044;
				bottom = 1879;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 32;
				top = 450;
				right = 240;
				bottom = 500;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 120;
				top = 528;
				right = 203;
				bottom = 576;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 32;
				top = 57;
				right = 786;
				bottom = 146;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 798;
				top = 1833;
				right = 1044;
				bottom = 1879;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 32;
				top = 450;
				right = 240;
				bottom = 500;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 120;
				top = 528;
				right = 380;
				bottom = 576;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				// Three picture slots from here through id 33.
				imageSize = 3;

				left = 402;
				top = 170;
				right = 1048;
				bottom = 589;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 30;
				top = 600;
				right = 1047;
				bottom = 1195;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 30;
				top = 1209;
				right = 1047;
				bottom = 1807;
				sourceRect[2] = new Rect(left, top, right, bottom);
				left = 36;
				top = 517;
				right = 110;
				bottom = 591;
				avatorRect = new Rect(left, top, right, bottom);

				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_3_1, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			case 31: {
				editCounts = 4;
				text = new String[] { "请点击输入微", "浏览量：0000", currentDate, "图朵" };
				textColor = new int[] { 0xfff87503, Color.WHITE, Color.WHITE,
						Color.WHITE };
				gravity = new int[] { Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts2(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 725;
				top = 103;
				right = 1073;
				bottom = 279;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 12;
				top = 1834;
				right = 335;
				bottom = 1901;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 726;
				top = 488;
				right = 929;
				bottom = 541;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 823;
				top = 398;
				right = 915;
				bottom = 462;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 725;
				top = 103;
				right = 1073;
				bottom = 279;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 12;
				top = 1834;
				right = 335;
				bottom = 1901;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 726;
				top = 488;
				right = 929;
				bottom = 541;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 823;
				top = 398;
				right = 1075;
				bottom = 462;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 3;
				left = 0;
				top = 0;
				right = 723;
				bottom = 1920;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 520;
				top = 575;
				right = 1063;
				bottom = 1213;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 520;
				top = 1254;
				right = 1063;
				bottom = 1895;
				sourceRect[2] = new Rect(left, top, right, bottom);
				left = 728;
				top = 383;
				right = 811;
				bottom = 466;
				avatorRect = new Rect(left, top, right, bottom);

				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_3_2, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			case 32: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：0000", currentDate,
						"图朵" };
				textColor = new int[] { Color.BLACK, Color.BLACK, Color.BLACK,
						Color.BLACK };
				gravity = new int[] { Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 505;
				top = 672;
				right = 968;
				bottom = 723;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 281;
				top = 1839;
				right = 547;
				bottom = 1877;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 23;
				top = 1837;
				right = 242;
				bottom = 1879;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 567;
				top = 803;
				right = 648;
				bottom = 842;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 505;
				top = 672;
				right = 968;
				bottom = 723;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 281;
				top = 1839;
				right = 547;
				bottom = 1877;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 23;
				top = 1837;
				right = 242;
				bottom = 1879;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 567;
				top = 803;
				right = 848;
				bottom = 842;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 3;
				left = 23;
				top = 30;
				right = 1056;
				bottom = 629;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 22;
				top = 863;
				right = 1059;
				bottom = 1816;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 27;
				top = 456;
				right = 472;
				bottom = 933;
				sourceRect[2] = new Rect(left, top, right, bottom);
				left = 478;
				top = 785;
				right = 552;
				bottom = 859;
				avatorRect = new Rect(left, top, right, bottom);

				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_3_3, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			case 33: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：0000", currentDate,
						"图朵" };
				textColor = new int[] { Color.BLACK, 0xff8f8f8f, 0xff8f8f8f,
						Color.BLACK };
				gravity = new int[] { Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 192;
				top = 187;
				right = 893;
				bottom = 248;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 261;
				top = 1774;
				right = 512;
				bottom = 1812;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 44;
				top = 1779;
				right = 245;
				bottom = 1809;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 680;
				top = 1834;
				right = 759;
				bottom = 1871;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 192;
				top = 187;
				right = 893;
				bottom = 248;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 261;
				top = 1774;
				right = 512;
				bottom = 1812;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 44;
				top = 1779;
				right = 245;
				bottom = 1809;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 680;
				top = 1834;
				right = 1028;
				bottom = 1871;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 3;
				// Slots 0 and 1 split the width evenly at x = 540. Slot 2 lies inside slot 1's
				// area.
				left = 0;
				top = 66;
				right = 540;
				bottom = 1727;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 540;
				top = 66;
				right = 1080;
				bottom = 1727;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 598;
				top = 1464;
				right = 1028;
				bottom = 1815;
				sourceRect[2] = new Rect(left, top, right, bottom);
				left = 598;
				top = 1823;
				right = 661;
				bottom = 1884;
				avatorRect = new Rect(left, top, right, bottom);

				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_3_4, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;

			case 40: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：0000", currentDate,
						"图朵" };
				textColor = new int[] { 0xfffe85a4, 0xfffe85a4, 0xfffe85a4,
						0xfffe85a4 };
				gravity = new int[] { Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 262;
				top = 137;
				right = 815;
				bottom = 191;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 435;
				top = 1185;
				right = 629;
				bottom = 1219;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 34;
				top = 1185;
				right = 188;
				bottom = 1219;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 248;
				top = 1185;
				right = 312;
				bottom = 1219;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 262;
				top = 137;
				right = 815;
				bottom = 191;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 435;
				top = 1185;
				right = 629;
				bottom = 1219;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 34;
				top = 1185;
				right = 188;
				bottom = 1219;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 248;
				top = 1185;
				right = 412;
				bottom = 1219;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				// Four picture slots from here through id 42.
				imageSize = 4;
				left = 20;
				top = 330;
				right = 636;
				bottom = 1131;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 654;
				top = 330;
				right = 1063;
				bottom = 961;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 20;
				top = 1242;
				right = 636;
				bottom = 1881;
				sourceRect[2] = new Rect(left, top, right, bottom);
				left = 654;
				top = 981;
				right = 1064;
				bottom = 1879;
				sourceRect[3] = new Rect(left, top, right, bottom);
				left = 204;
				top = 1184;
				right = 240;
				bottom = 1220;
				avatorRect = new Rect(left, top, right, bottom);
				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_4_1, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			case 41: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：0000", currentDate,
						"图朵" };
				textColor = new int[] { Color.BLACK, Color.BLACK, Color.BLACK,
						Color.BLACK };
				gravity = new int[] { Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 234;
				top = 919;
				right = 845;
				bottom = 980;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 618;
				top = 1017;
				right = 770;
				bottom = 1039;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 949;
				top = 1886;
				right = 1071;
				bottom = 1913;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 355;
				top = 1015;
				right = 403;
				bottom = 1037;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 234;
				top = 919;
				right = 845;
				bottom = 980;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 618;
				top = 1017;
				right = 770;
				bottom = 1039;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 949;
				top = 1886;
				right = 1071;
				bottom = 1913;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 355;
				top = 1015;
				right = 603;
				bottom = 1037;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 4;
				left = 0;
				top = 29;
				right = 1077;
				bottom = 887;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 0;
				top = 1062;
				right = 354;
				bottom = 1878;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 358;
				top = 1063;
				right = 719;
				bottom = 1879;
				sourceRect[2] = new Rect(left, top, right, bottom);
				left = 727;
				top = 1063;
				right = 1077;
				bottom = 1881;
				sourceRect[3] = new Rect(left, top, right, bottom);
				left = 301;
				top = 1004;
				right = 348;
				bottom = 1051;
				avatorRect = new Rect(left, top, right, bottom);
				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_4_2, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			case 42: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：0000", currentDate,
						"图朵" };
				textColor = new int[] { Color.BLACK, Color.BLACK, Color.BLACK,
						Color.BLACK };
				gravity = new int[] { Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 202;
				top = 37;
				right = 878;
				bottom = 109;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 547;
				top = 1292;
				right = 738;
				bottom = 1321;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 547;
				top = 1761;
				right = 694;
				bottom = 1793;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 780;
				top = 1761;
				right = 842;
				bottom = 1793;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 202;
				top = 37;
				right = 878;
				bottom = 109;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 547;
				top = 1292;
				right = 738;
				bottom = 1321;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 547;
				top = 1761;
				right = 694;
				bottom = 1793;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 780;
				top = 1761;
				right = 1031;
				bottom = 1793;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 4;
				left = 50;
				top = 170;
				right = 1030;
				bottom = 864;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 50;
				top = 898;
				right = 529;
				bottom = 1810;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 547;
				top = 887;
				right = 1031;
				bottom = 1282;
				sourceRect[2] = new Rect(left, top, right, bottom);
				left = 547;
				top = 1350;
				right = 1031;
				bottom = 1745;
				sourceRect[3] = new Rect(left, top, right, bottom);

				// Same rule as the other templates: the avatar is a 47 by 47 square, written
				// inline.
				avatorRect = new Rect(724, 1754, 771, 1801);
				puzzleview = new PuzzleView(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.vertical_cover_4_3, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			default:
				break;
			}
		} else {
			// Horizontal templates. Coordinates use a 1701x1080 canvas, and each one builds a
			// HorizontalDefinitionCover instead of a PuzzleView.
			switch (scroller_id) {

			case 11: {
				editCounts = 4;
				// This label uses an ASCII colon with a space, while later horizontal templates
				// use the full-width colon.
				text = new String[] { "请点击输入微杂志标题", "浏览量: 2518", currentDate,
						"图朵" };
				textColor = new int[] { Color.WHITE, Color.WHITE, Color.WHITE,
						Color.WHITE };
				gravity = new int[] { Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 117;
				top = 756;
				right = 710;
				bottom = 834;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 122;
				top = 874;
				right = 360;
				bottom = 921;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 403;
				top = 874;
				right = 612;
				bottom = 918;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 199;
				top = 950;
				right = 272;
				bottom = 1000;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 117;
				top = 756;
				// In this set entry 0 can also have a wider layout rect: 710 is widened to 1028
				// here.
				right = 1028;
				bottom = 834;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 122;
				top = 874;
				right = 360;
				bottom = 921;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 403;
				top = 874;
				right = 612;
				bottom = 918;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 199;
				top = 950;
				right = 565;
				bottom = 1000;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 1;
				left = 0;
				top = 0;
				// Full-frame crop for the landscape canvas: 1701 wide by 1080 high.
				right = 1701;
				bottom = 1080;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 121;
				top = 943;
				right = 186;
				bottom = 1008;
				avatorRect = new Rect(left, top, right, bottom);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_1_1, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			case 12: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量: 2518", currentDate,
						"图朵" };
				textColor = new int[] { Color.WHITE, Color.WHITE, Color.BLACK,
						Color.BLACK };
				gravity = new int[] { Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.RIGHT, Gravity.TOP | Gravity.RIGHT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 375;
				top = 919;
				right = 1327;
				bottom = 1013;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 1347;
				top = 158;
				right = 1664;
				bottom = 222;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 1491;
				top = 67;
				right = 1684;
				bottom = 111;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 91;
				top = 67;
				right = 167;
				bottom = 113;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				// Here the title's layout rect grows by 210 px on each side (375..1327 becomes
				// 165..1537), which keeps its centre at x = 851. This fits the CENTER_HORIZONTAL
				// gravity of entry 0.
				left = 165;
				top = 919;
				right = 1537;
				bottom = 1013;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				// Grows only to the left (1347 becomes 1147), which fits this box's RIGHT gravity.
				left = 1147;
				top = 158;
				right = 1664;
				bottom = 222;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 1491;
				top = 67;
				right = 1684;
				bottom = 111;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 91;
				top = 67;
				right = 591;
				bottom = 113;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 1;
				left = 0;
				top = 124;
				right = 1701;
				bottom = 1080;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 19;
				top = 60;
				right = 81;
				bottom = 122;
				avatorRect = new Rect(left, top, right, bottom);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_1_2, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);

			}
				break;

			case 13: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量: 2518", currentDate,
						"图朵" };
				textColor = new int[] { Color.WHITE, Color.BLACK, Color.BLACK,
						Color.BLACK };
				gravity = new int[] { Gravity.TOP | Gravity.RIGHT,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 991;
				top = 857;
				right = 1651;
				bottom = 951;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 1160;
				top = 995;
				right = 1345;
				bottom = 1038;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 990;
				top = 999;
				right = 1135;
				bottom = 1035;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 1431;
				top = 998;
				right = 1489;
				bottom = 1036;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				// The title is right-aligned, so its layout rect grows leftward (991 becomes 409)
				// and keeps right = 1651.
				left = 409;
				top = 857;
				right = 1651;
				bottom = 951;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 1160;
				top = 995;
				right = 1362;
				bottom = 1038;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 990;
				top = 999;
				right = 1135;
				bottom = 1035;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 1431;
				top = 998;
				right = 1680;
				bottom = 1036;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 1;
				left = 36;
				top = 44;
				right = 1664;
				bottom = 968;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 1369;
				top = 990;
				right = 1426;
				bottom = 1047;
				avatorRect = new Rect(left, top, right, bottom);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_1_3, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);

			}
				break;
			case 14: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量: 2518", currentDate,
						"图朵" };
				textColor = new int[] { 0xff313131, 0xff313131, 0xff313131,
						0xff606060 };
				gravity = new int[] { Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 117;
				top = 919;
				right = 738;
				bottom = 987;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 1090;
				top = 871;
				right = 1344;
				bottom = 911;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 114;
				top = 1009;
				right = 269;
				bottom = 1044;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 363;
				top = 1010;
				right = 416;
				bottom = 1043;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 117;
				top = 919;
				right = 738;
				bottom = 1027;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 1090;
				top = 871;
				right = 1344;
				bottom = 911;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 114;
				top = 1009;
				right = 269;
				bottom = 1044;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 363;
				top = 1010;
				right = 869;
				bottom = 1043;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 1;
				left = 0;
				top = 0;
				right = 1701;
				bottom = 890;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 301;
				top = 1002;
				right = 353;
				bottom = 1054;
				avatorRect = new Rect(left, top, right, bottom);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_1_4, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);

			}
				break;
			case 15: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量: 2518", currentDate,
						"图朵" };
				textColor = new int[] { 0xfffcd2e0, 0xffb7ebf8, 0xffafafaf,
						0xfff3f3f3 };
				gravity = new int[] { Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.RIGHT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 25;
				top = 45;
				right = 1025;
				bottom = 139;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 1408;
				top = 120;
				right = 1644;
				bottom = 157;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 1153;
				top = 120;
				right = 1344;
				bottom = 154;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 120;
				top = 1031;
				right = 182;
				bottom = 1061;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 25;
				top = 45;
				right = 1025;
				bottom = 139;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 1408;
				top = 120;
				right = 1365;
				bottom = 157;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 1153;
				top = 120;
				right = 1344;
				bottom = 154;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 120;
				top = 1031;
				right = 1033;
				bottom = 1061;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 1;
				left = 23;
				top = 163;
				right = 1675;
				bottom = 1021;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 73;
				top = 1028;
				right = 113;
				bottom = 1068;
				avatorRect = new Rect(left, top, right, bottom);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_1_5, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);

			}
				break;
			case 16: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量: 2518", currentDate,
						"图朵" };
				textColor = new int[] { Color.WHITE, Color.WHITE, Color.WHITE,
						Color.WHITE };
				gravity = new int[] { Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 35;
				top = 765;
				right = 1133;
				bottom = 878;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 518;
				top = 935;
				right = 730;
				bottom = 975;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 313;
				top = 939;
				right = 480;
				bottom = 973;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 97;
				top = 907;
				right = 168;
				bottom = 945;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 35;
				top = 765;
				right = 1534;
				bottom = 878;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 518;
				top = 935;
				right = 835;
				bottom = 975;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 313;
				top = 939;
				right = 480;
				bottom = 973;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				// Unlike the other entries, this layout rect is also shifted 20 px up from its
				// editRect (907..945 becomes 887..925).
				left = 97;
				top = 887;
				right = 708;
				bottom = 925;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 1;
				left = 21;
				top = 69;
				right = 1682;
				bottom = 1010;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 42;
				top = 882;
				right = 95;
				bottom = 935;
				avatorRect = new Rect(left, top, right, bottom);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_1_6, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);

			}
				break;

			case 20: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂", "浏览量：2510", currentDate, "图朵" };
				textColor = new int[] { Color.BLACK, Color.BLACK, Color.BLACK,
						Color.BLACK };
				gravity = new int[] { Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts2(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 1215;
				top = 55;
				right = 1692;
				bottom = 239;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 1415;
				top = 380;
				right = 1629;
				bottom = 419;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 1217;
				top = 382;
				right = 1390;
				bottom = 416;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 1284;
				top = 293;
				right = 1358;
				bottom = 335;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 1215;
				top = 55;
				right = 1692;
				bottom = 239;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 1415;
				top = 380;
				right = 1683;
				bottom = 419;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 1217;
				top = 382;
				right = 1390;
				bottom = 416;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 1284;
				top = 293;
				right = 1683;
				bottom = 335;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 2;
				left = 34;
				top = 56;
				right = 1193;
				bottom = 1027;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 1219;
				top = 587;
				right = 1665;
				bottom = 1027;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 1215;
				top = 286;
				right = 1277;
				bottom = 348;
				avatorRect = new Rect(left, top, right, bottom);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_2_1, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			case 21: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：2510", currentDate,
						"图朵" };
				textColor = new int[] { Color.WHITE, Color.WHITE, Color.WHITE,
						Color.WHITE };
				gravity = new int[] { Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 22;
				top = 56;
				right = 932;
				bottom = 145;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 720;
				top = 554;
				right = 992;
				bottom = 585;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 22;
				top = 165;
				right = 232;
				bottom = 203;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 98;
				top = 236;
				right = 175;
				bottom = 277;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 22;
				top = 56;
				right = 1338;
				bottom = 145;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				// Grows 10 px on each side to stay centred, which fits this box's
				// CENTER_HORIZONTAL gravity.
				left = 710;
				top = 554;
				right = 1002;
				bottom = 585;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 22;
				top = 165;
				right = 232;
				bottom = 203;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 98;
				top = 236;
				right = 588;
				bottom = 277;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 2;
				left = 11;
				top = 30;
				right = 1687;
				bottom = 527;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 11;
				top = 543;
				right = 1687;
				bottom = 1050;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 24;
				top = 226;
				right = 88;
				bottom = 290;
				avatorRect = new Rect(left, top, right, bottom);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_2_2, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			case 22: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：2510", currentDate,
						"图朵" };
				textColor = new int[] { Color.WHITE, Color.WHITE, Color.WHITE,
						Color.WHITE };
				gravity = new int[] { Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 440;
				top = 64;
				right = 1264;
				bottom = 142;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 744;
				top = 173;
				right = 957;
				bottom = 205;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 649;
				top = 1015;
				right = 845;
				bottom = 1051;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 977;
				top = 1012;
				right = 1055;
				bottom = 1051;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 440;
				top = 64;
				right = 1264;
				bottom = 142;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 744;
				top = 173;
				right = 957;
				bottom = 205;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 649;
				top = 1015;
				right = 845;
				bottom = 1051;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 977;
				top = 1012;
				right = 1700;
				bottom = 1051;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				// Two slots that meet near the middle of the canvas: 0..869 and 870..1701.
				imageSize = 2;
				left = 0;
				top = 240;
				right = 869;
				bottom = 987;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 870;
				top = 240;
				right = 1701;
				bottom = 987;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 915;
				top = 1007;
				right = 968;
				bottom = 1060;
				avatorRect = new Rect(left, top, right, bottom);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_2_3, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			case 23: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：2510", currentDate,
						"图朵" };
				textColor = new int[] { 0xff69d4c0, 0xff69d4c0, 0xff69d4c0,
						0xff69d4c0 };
				gravity = new int[] { Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 24;
				top = 36;
				right = 921;
				bottom = 122;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 1412;
				top = 87;
				right = 1623;
				bottom = 122;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 107;
				top = 1011;
				right = 336;
				bottom = 1050;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 466;
				top = 1009;
				right = 551;
				bottom = 1050;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 24;
				top = 36;
				right = 1247;
				bottom = 122;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 1412;
				top = 87;
				right = 1623;
				bottom = 122;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 107;
				top = 1011;
				right = 336;
				bottom = 1050;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 466;
				top = 1009;
				right = 1280;
				bottom = 1050;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 2;
				left = 25;
				top = 139;
				right = 849;
				bottom = 998;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 850;
				top = 140;
				right = 1673;
				bottom = 998;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 398;
				top = 1004;
				right = 452;
				bottom = 1058;
				avatorRect = new Rect(left, top, right, bottom);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_2_4, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			case 24: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：2510", currentDate,
						"图朵" };
				textColor = new int[] { 0xff753706, Color.WHITE, Color.WHITE,
						Color.WHITE };
				gravity = new int[] { Gravity.TOP | Gravity.RIGHT,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 861;
				top = 796;
				right = 1671;
				bottom = 894;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 500;
				top = 674;
				right = 693;
				bottom = 710;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 490;
				top = 755;
				right = 710;
				bottom = 792;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 106;
				top = 952;
				right = 190;
				bottom = 996;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 861;
				top = 796;
				right = 1671;
				bottom = 894;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 500;
				top = 674;
				right = 693;
				bottom = 710;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 490;
				top = 755;
				right = 710;
				bottom = 792;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 106;
				top = 952;
				right = 574;
				bottom = 996;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 2;
				left = 12;
				top = 28;
				right = 672;
				bottom = 875;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 703;
				top = 28;
				right = 1692;
				bottom = 730;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 26;
				top = 941;
				right = 92;
				bottom = 1007;
				avatorRect = new Rect(left, top, right, bottom);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_2_5, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;

			case 30: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：2510", currentDate,
						"图朵" };
				textColor = new int[] { Color.WHITE, Color.WHITE, Color.WHITE,
						Color.WHITE };
				gravity = new int[] { Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 199;
				top = 59;
				right = 949;
				bottom = 154;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 462;
				top = 172;
				right = 693;
				// This box is 538 px tall (172..710), far taller than the other single-line boxes.
				bottom = 710;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 1133;
				top = 976;
				right = 1289;
				bottom = 1016;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 1405;
				top = 974;
				right = 1475;
				bottom = 1015;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 199;
				top = 59;
				right = 949;
				bottom = 154;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 462;
				top = 172;
				right = 693;
				bottom = 710;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 1133;
				top = 976;
				right = 1289;
				bottom = 1016;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 1405;
				top = 974;
				right = 1650;
				bottom = 1015;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 3;
				left = 34;
				top = 251;
				right = 560;
				bottom = 1019;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 586;
				top = 252;
				right = 1112;
				bottom = 1019;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 1138;
				top = 65;
				right = 1665;
				bottom = 948;
				sourceRect[2] = new Rect(left, top, right, bottom);
				left = 1339;
				top = 966;
				right = 1397;
				bottom = 1024;
				avatorRect = new Rect(left, top, right, bottom);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_3_1, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);

			}
				break;
			case 31: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志", "浏览量：2510", currentDate,
						"图朵" };
				textColor = new int[] { 0xfff6710c, Color.WHITE, Color.WHITE,
						Color.WHITE };
				gravity = new int[] { Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts2(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 1131;
				top = 746;
				right = 1646;
				bottom = 940;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 1130;
				top = 995;
				right = 1447;
				bottom = 1061;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 28;
				top = 31;
				right = 241;
				bottom = 86;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 348;
				top = 29;
				right = 435;
				bottom = 88;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 1131;
				top = 746;
				right = 1646;
				bottom = 940;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 1130;
				top = 995;
				right = 1447;
				bottom = 1061;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 28;
				top = 31;
				right = 241;
				bottom = 86;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 348;
				top = 29;
				right = 1400;
				bottom = 88;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 3;
				left = 0;
				top = 0;
				right = 1701;
				bottom = 729;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 59;
				top = 541;
				right = 547;
				bottom = 1054;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 607;
				top = 541;
				right = 1093;
				bottom = 1054;
				sourceRect[2] = new Rect(left, top, right, bottom);
				left = 264;
				top = 20;
				right = 341;
				bottom = 97;
				avatorRect = new Rect(left, top, right, bottom);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_3_2, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);

			}
				break;
			case 32: {
				editCounts = 4;
				// The view-count placeholder reads 0 in templates 32, 33 and 40.
				text = new String[] { "请点击输入微杂志标题", "浏览量：0", currentDate, "图朵" };
				textColor = new int[] { 0xffc95987, 0xffc95987, Color.BLACK,
						Color.BLACK };
				gravity = new int[] { Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 1151;
				top = 136;
				right = 1658;
				bottom = 196;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 1331;
				top = 217;
				right = 1465;
				bottom = 257;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 25;
				top = 1006;
				right = 242;
				bottom = 1044;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 349;
				top = 1004;
				right = 429;
				bottom = 1045;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 1151;
				top = 136;
				right = 1658;
				bottom = 196;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 1331;
				top = 217;
				right = 1465;
				bottom = 257;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 25;
				top = 1006;
				right = 242;
				bottom = 1044;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 349;
				top = 1004;
				right = 1100;
				bottom = 1045;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 3;
				left = 14;
				top = 23;
				right = 1107;
				bottom = 531;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 14;
				top = 554;
				right = 1107;
				bottom = 1060;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 1123;
				top = 377;
				right = 1683;
				bottom = 1060;
				sourceRect[2] = new Rect(left, top, right, bottom);
				left = 280;
				top = 993;
				right = 346;
				bottom = 1059;
				avatorRect = new Rect(left, top, right, bottom);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_3_3, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			case 33: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：0", currentDate, "图朵" };
				textColor = new int[] { Color.WHITE, Color.WHITE, 0xffbb7e3d,
						0xffbb7e3d };
				gravity = new int[] { Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 833;
				top = 824;
				right = 1634;
				bottom = 902;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 1145;
				top = 927;
				right = 1330;
				bottom = 973;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 17;
				top = 616;
				right = 245;
				bottom = 653;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 327;
				top = 616;
				right = 407;
				bottom = 659;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 833;
				top = 824;
				right = 1634;
				bottom = 902;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 1145;
				top = 927;
				right = 1330;
				bottom = 973;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 17;
				top = 616;
				right = 245;
				bottom = 653;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 327;
				top = 616;
				right = 736;
				bottom = 659;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 3;
				left = 0;
				top = 0;
				right = 753;
				bottom = 544;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 0;
				top = 714;
				right = 753;
				bottom = 1080;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 770;
				top = 0;
				right = 1701;
				bottom = 697;
				sourceRect[2] = new Rect(left, top, right, bottom);
				left = 270;
				top = 616;
				right = 316;
				bottom = 662;
				avatorRect = new Rect(left, top, right, bottom);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_3_4, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);

			}
				break;

			case 40: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：0", currentDate, "图朵" };
				textColor = new int[] { 0xffff85ae, 0xffff85ae, 0xffff85ae,
						0xffff85ae };
				gravity = new int[] { Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 118;
				top = 42;
				right = 665;
				bottom = 96;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 1433;
				top = 723;
				right = 1637;
				bottom = 753;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 1453;
				top = 825;
				right = 1647;
				bottom = 855;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 1486;
				top = 1014;
				right = 1528;
				bottom = 1052;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				// Grows 70 px on each side (118..665 becomes 48..735), which keeps the centred
				// title's midpoint at x = 391.5.
				left = 48;
				top = 42;
				right = 735;
				bottom = 96;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 1433;
				top = 723;
				right = 1637;
				bottom = 753;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 1453;
				top = 825;
				right = 1647;
				bottom = 855;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 1486;
				top = 1014;
				right = 1670;
				bottom = 1052;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 4;
				left = 17;
				top = 123;
				right = 721;
				bottom = 634;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 17;
				top = 652;
				right = 800;
				bottom = 1063;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 735;
				top = 18;
				right = 1686;
				bottom = 634;
				sourceRect[2] = new Rect(left, top, right, bottom);
				left = 810;
				top = 652;
				right = 1396;
				bottom = 1063;
				sourceRect[3] = new Rect(left, top, right, bottom);
				left = 1433;
				top = 999;
				right = 1481;
				bottom = 1047;
				avatorRect = new Rect(left, top, right, bottom);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_4_1, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);
			}
				break;
			case 41: {
				editCounts = 4;
				text = new String[] { "请点击输入微杂志标题", "浏览量：2510", currentDate,
						"图朵" };
				textColor = new int[] { Color.BLACK, Color.BLACK, Color.BLACK,
						Color.BLACK };
				gravity = new int[] { Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT };
				editTexts = getEditTexts(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 832;
				top = 100;
				right = 1611;
				bottom = 173;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 1219;
				top = 207;
				right = 1371;
				bottom = 232;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 1078;
				top = 208;
				right = 1201;
				bottom = 232;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 1142;
				top = 289;
				right = 1188;
				bottom = 313;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 832;
				top = 100;
				right = 1611;
				bottom = 173;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 1219;
				top = 207;
				right = 1371;
				bottom = 232;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 1078;
				top = 208;
				right = 1201;
				bottom = 232;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 1142;
				top = 289;
				right = 1600;
				bottom = 313;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 4;
				left = 44;
				top = 0;
				right = 761;
				bottom = 355;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 44;
				top = 359;
				right = 761;
				bottom = 723;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 44;
				top = 726;
				right = 761;
				bottom = 1080;
				sourceRect[2] = new Rect(left, top, right, bottom);
				left = 764;
				top = 359;
				right = 1658;
				bottom = 1080;
				sourceRect[3] = new Rect(left, top, right, bottom);

				// A 41 by 41 avatar square written inline. In this template it sits just left of
				// text box 3 (x 1142).
				avatorRect = new Rect(1096, 283, 1137, 324);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_4_2, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);

			}
				break;
			case 42: {
				editCounts = 4;
				text = new String[] { "请点击输入", "浏览量：2510", currentDate, "图朵" };
				textColor = new int[] { Color.WHITE, Color.WHITE, Color.WHITE,
						Color.WHITE };
				gravity = new int[] { Gravity.TOP | Gravity.LEFT,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						Gravity.TOP | Gravity.LEFT };
				// The title placeholder is shorter because getEditTexts2 lays out the title in a
				// taller box (129 px).
				editTexts = getEditTexts2(editCounts, text, textColor, gravity);
				int left = 0, top = 0, right = 0, bottom = 0;
				editRect = new Rect[editCounts];
				left = 52;
				top = 95;
				right = 369;
				bottom = 224;
				editRect[0] = new Rect(left, top, right, bottom);
				left = 104;
				top = 531;
				right = 289;
				bottom = 563;
				editRect[1] = new Rect(left, top, right, bottom);
				left = 122;
				top = 478;
				right = 272;
				bottom = 508;
				editRect[2] = new Rect(left, top, right, bottom);
				left = 97;
				top = 251;
				right = 160;
				bottom = 281;
				editRect[3] = new Rect(left, top, right, bottom);

				editLayoutRect = new Rect[editCounts];
				left = 52;
				top = 95;
				right = 369;
				bottom = 224;
				editLayoutRect[0] = new Rect(left, top, right, bottom);
				left = 104;
				top = 531;
				right = 289;
				bottom = 563;
				editLayoutRect[1] = new Rect(left, top, right, bottom);
				left = 122;
				top = 478;
				right = 272;
				bottom = 508;
				editLayoutRect[2] = new Rect(left, top, right, bottom);
				left = 97;
				top = 251;
				right = 374;
				bottom = 281;
				editLayoutRect[3] = new Rect(left, top, right, bottom);

				imageSize = 4;
				left = 396;
				top = 24;
				right = 1003;
				bottom = 585;
				sourceRect = new Rect[imageSize];
				sourceRect[0] = new Rect(left, top, right, bottom);
				left = 1019;
				top = 24;
				right = 1516;
				bottom = 585;
				sourceRect[1] = new Rect(left, top, right, bottom);
				left = 20;
				top = 597;
				right = 1003;
				bottom = 1059;
				sourceRect[2] = new Rect(left, top, right, bottom);
				left = 1019;
				top = 597;
				right = 1685;
				bottom = 1059;
				sourceRect[3] = new Rect(left, top, right, bottom);

				avatorRect = new Rect(43, 242, 92, 291);

				horizontalDefinitionCover = new HorizontalDefinitionCover(
						WebpageTemplateEditActivity.this, filelist,
						1, imageSize,
						R.drawable.horizontal_cover_4_3, null, sourceRect,
						editTexts, editRect, editLayoutRect, textColor,
						displaywidth, displayheight, avatorRect);

			}
				break;

			// Same as the vertical set: an unknown id leaves every field and
			// horizontalDefinitionCover as it was.
			default:
				break;
			}
		}
	}

}
