/*
 * Holds the fixed catalogues the page editor chooses from: integer codes for a frame's base shape,
 * a default page size, and three arrays of fonts, text colours and entrance animations. Each array
 * entry pairs a stored value with drawable or colour resource ids or a display name. All entries
 * are built once in static initializers, and the nested holder classes expose their fields only
 * through getters, with no setters.
 */
package com.bravilin.util;

import com.bravilin.R;

public class PageConstants {

	/**底框样式：装饰图，正方形，椭圆，上半圆，下半圆，左半圆，右半圆*/
	public static final int SHAPE_DECORATIVE 	  = 0;
	public static final int SHAPE_RECTANGLE 	  = 1;
	public static final int SHAPE_ROUND 		  = 2;
	public static final int SHAPE_TOPHALF_ROUND	  = 3;
	public static final int SHAPE_BOTTOMHALF_ROUND = 4;
	public static final int SHAPE_LEFTHALF_ROUND  = 5;	
	public static final int SHAPE_RIGHTHALF_ROUND = 6;	
	
	/**默认的作品的宽高*/
	public static final int[] PAGE_WH = {640, 1008};

	/** 文字属性:字体样式*/
	public static final PageFont pageFontArray[] = new PageFont[] {
		new PageFont("宋体", R.drawable.font01, R.drawable.font01_push),
		new PageFont("思源黑体CN-Bold", R.drawable.font02, R.drawable.font02_push),
		new PageFont("思源黑体CN-Medium", R.drawable.font03, R.drawable.font03_push),
		new PageFont("思源黑体CN-Regular", R.drawable.font04, R.drawable.font04_push),
		new PageFont("站酷快乐体", R.drawable.font05, R.drawable.font05_push),
		new PageFont("站酷高端黑", R.drawable.font06, R.drawable.font06_push)
	};
	/** 文字属性:字体颜色*/
	public static final PageColor pageColorArray[] = new PageColor[] {
		new PageColor("ffffff", R.color.text_edit_color1),
		new PageColor("ffff00", R.color.text_edit_color2),
		new PageColor("585757", R.color.text_edit_color3),
		new PageColor("ffc000", R.color.text_edit_color4),
		new PageColor("000000", R.color.text_edit_color5),
		new PageColor("92d050", R.color.text_edit_color6),
		new PageColor("c00000", R.color.text_edit_color7),
		new PageColor("00b050", R.color.text_edit_color8),
		new PageColor("ff0000", R.color.text_edit_color9),
		new PageColor("00b0f0", R.color.text_edit_color10),
		new PageColor("eb6100", R.color.text_edit_color11),
		new PageColor("0070c0", R.color.text_edit_color12),
	};
	
	/**动画属性 编辑页面 一共26个效果 序列号 名称 Arrays*/
	public static final PageAnimation pageAnimationArray[] = new PageAnimation[]{
		new PageAnimation(1, "上飞入"),
		new PageAnimation(2, "下飞入"),
		new PageAnimation(3, "左飞入"),
		new PageAnimation(4, "右飞入"),
		
		new PageAnimation(5, "上浮现"),
		new PageAnimation(6, "下浮现"),
		new PageAnimation(7, "左浮现"),
		new PageAnimation(8, "右浮现"),
		
		new PageAnimation(9, "上弹入"),
		new PageAnimation(10,"下弹入"),
		new PageAnimation(11,"左弹入"),
		new PageAnimation(12,"右弹入"),
		
		new PageAnimation(13,"淡入"),
		new PageAnimation(14,"放大"),
		new PageAnimation(15,"缩小"),
		new PageAnimation(16,"远近翻转"),
		
		new PageAnimation(17,"曲线向上"),
		new PageAnimation(18,"落下抖动"),
		new PageAnimation(19,"回旋"),
		new PageAnimation(20,"闪烁"),
		
		new PageAnimation(21,"抖动"),
		new PageAnimation(22,"弹性"),
		new PageAnimation(23,"挂摆"),
		new PageAnimation(24,"果冻"),
		
		new PageAnimation(25,"钟摆"),
		new PageAnimation(26,"得瑟")
		
	};

	public static class PageFont{
		
		private String value;
		private int picId;
		private int picClickId;
		
		public PageFont(String value, int picId, int picClickId){
			this.value = value;
			this.picId = picId;
			this.picClickId = picClickId;
		}

		public String getValue() {
			return value;
		}

		public int getPicId() {
			return picId;
		}
		
		public int getPicClickId() {
			return picClickId;
		}
		
	}
	
	public static class PageColor{
		private String value;
		private int colorId;
		
		public PageColor(String value, int colorId){
			this.value = value;
			this.colorId = colorId;
		}

		public String getValue() {
			return value;
		}

		public int getColorId() {
			return colorId;
		}
	}
	
	/**
	 * Value is the numeric effect code and name is its display label.
	 */
	public static class PageAnimation{
		private int value;
		private String name;
		public PageAnimation(int value, String name){
			this.value = value;
			this.name = name;
		}
		public int getValue() {
			return value;
		}
		public String getName() {
			return name;
		}
	}
	
}
