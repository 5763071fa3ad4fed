/*
 * Parses resource-library JSON into static lists of name/value items, and merges freshly
 * downloaded single-page and multi-page lists into cached ones. The merge methods update matching
 * entries in place and append new ones. They then sort by seq in descending order, drop deleted
 * ids, and return the same list object they received. Small helpers parse rgba strings, format
 * four-decimal ratios and filter lists by category. The static lists and the loadCompleted flag
 * are state shared by every caller of this class.
 */
package com.bravilin.util;

import com.bravilin.data.magazine.MultiPageData;
import com.bravilin.data.magazine.PageData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageUtil{

	/**
	 * Set to true only on the last line of initMagezineRes, so it stays false if any section fails
	 * to parse and the exception propagates.
	 */
	public static boolean loadCompleted = false;
	public static List<EffectItem> tumoItems = new ArrayList<EffectItem>();
	public static List<EffectItem> footItems = new ArrayList<EffectItem>();
	public static List<EffectItem> footBgItems = new ArrayList<EffectItem>();
	public static List<EffectItem> animItems = new ArrayList<EffectItem>();
	public static List<EffectItem> singlecatItems = new ArrayList<EffectItem>();
	public static List<EffectItem> multcatItems = new ArrayList<EffectItem>();

	/** 为单页、多页 获取资源库分类包装数据对象
	 * @throws Exception
	 */
	public static void initMagezineRes(String jsonmsg) throws Exception{

		// Each of the five keys must be present and hold an array of objects with string fields
		// "n" and "u"; otherwise a JSONException leaves this method, and sections already read
		// stay in their lists.
		JSONObject obj = new JSONObject(jsonmsg);

		//单页里 文字样式种类
		JSONArray singlecat = (JSONArray)obj.get("singlecat");
		// The single-page, multi-page, footbg and animation lists are appended to, not replaced,
		// so items from an earlier call remain ahead of the new ones.
		for (int i = 0; i < singlecat.length(); i++){
			JSONObject data = singlecat.getJSONObject(i);
			EffectItem temp = new EffectItem();
			temp.name = data.getString("n");
			temp.value = data.getString("u");
			singlecatItems.add(temp);
		}
		//多页里 文字样式种类
		JSONArray multcat = (JSONArray)obj.get("multcat");
		for (int i = 0; i < multcat.length(); i++){
			JSONObject data = multcat.getJSONObject(i);
			EffectItem temp = new EffectItem();
			temp.name = data.getString("n");
			temp.value = data.getString("u");
			multcatItems.add(temp);
		}

		//图墨 --> 静态图片相关
		JSONArray tumo = (JSONArray)obj.get("tumo");
		// The tumo list is replaced, and its first item is a "无" entry with an empty value, so
		// server item i lands at index i+1.
		tumoItems = new ArrayList<EffectItem>();
		EffectItem temp1 = new EffectItem();
		temp1.name = "无";
		tumoItems.add(temp1);
		for (int i = 0; i < tumo.length(); i++){
			JSONObject data = tumo.getJSONObject(i);
			EffectItem temp = new EffectItem();
			temp.name = data.getString("n");
			temp.value = data.getString("u");
			tumoItems.add(temp);
		}

		//底纹前景 --> 底纹的图片
		JSONArray footfg = (JSONArray)obj.get("footfg");
		// Same scheme as tumo: a fresh list with the empty "无" entry at index 0.
		footItems = new ArrayList<EffectItem>();
		EffectItem temp2 = new EffectItem();
		temp2.name = "无";
		footItems.add(temp2);
		for (int i = 0; i < footfg.length(); i++){
			JSONObject data = footfg.getJSONObject(i);
			EffectItem temp = new EffectItem();
			temp.name = data.getString("n");
			temp.value = data.getString("u");
			footItems.add(temp);
		}

		//底纹背景 --> 底纹的背景图片
		JSONArray footbg = (JSONArray)obj.get("footbg");
		for (int i = 0; i < footbg.length(); i++){
			JSONObject data = footbg.getJSONObject(i);
			EffectItem temp = new EffectItem();
			temp.name = data.getString("n");
			temp.value = data.getString("u");
			footBgItems.add(temp);
		}

		//动画 --> 动画相关
		JSONArray animation = (JSONArray)obj.get("animation");
		for (int i = 0; i < animation.length(); i++){
			JSONObject data = animation.getJSONObject(i);
			EffectItem temp = new EffectItem();
			temp.name = data.getString("n");
			temp.value = data.getString("u");
			animItems.add(temp);
		}

		loadCompleted = true;

	}

	//更新下载下来的数据 srcList 原来缓存里的数据 moreList 新下载的数据
	public static List<PageData> progressPageDataList(List<PageData> srcList,
													  List<PageData> moreList, String[] deleteIdList){
		//三种情况需要更新：1.单页里面已经存在的，更新单页的内容；2.单页里没有的页，则append到后面；3.删除deleteIdList中的页
		for(PageData data : moreList){
			// Matching is by exact, case-sensitive pid. Only the first cached entry with that pid
			// is updated through getUpdate, and an unmatched download is appended.
			boolean hasSame =  false;
			for(PageData srcData : srcList){
				if(data.pid.equals(srcData.pid)){//看id判断
					hasSame =  true;
					srcData.getUpdate(data);//update
					break;
				}
			}
			if(hasSame){
				//do nothing
			}else{//append to list
				srcList.add(data);
			}
		}
		// Sorting runs before deletion. Deletion compares pids ignoring case, so "A1" in
		// deleteIdList removes a page whose pid is "a1".
		sortPageListBySeq(srcList);

		if(deleteIdList!=null && deleteIdList.length>0){
			// Removing through the iterator avoids the ConcurrentModificationException that
			// srcList.remove would raise inside this loop.
			Iterator<PageData> it = srcList.iterator();
			while(it.hasNext()){
				PageData pData = it.next();
				for(String deleteId : deleteIdList){
					if(pData.pid.equalsIgnoreCase(deleteId)){
						it.remove();
						break;
					}
				}

			}
		}

		// The caller's list itself is changed and returned; no copy is made.
		return srcList;
	}

	/**
	 * 对于页列表进行排序
	 * @param pageDataList 待排序的页列表
	 */
	public static void sortPageListBySeq(List<PageData> pageDataList){

		// Collections.sort is stable, so pages with equal seq keep their relative order; seq
		// values 5, 9, 2 end up as 9, 5, 2.
		Collections.sort(pageDataList, new Comparator<PageData>(){
			@Override
			public int compare(PageData pd1, PageData pd2) {
				int seq1 = pd1.seq;
				int seq2 = pd2.seq;
				return (seq1 > seq2) ? -1 : ((seq1 < seq2) ? 1 : 0);//降序排列
			}
		});

	}

	//更新下载下来的数据 srcList 原来缓存里的数据 moreList 新下载的数据
	public static List<MultiPageData> progressMultiPageDataList(List<MultiPageData> srcList,
																List<MultiPageData> moreList, String[] deleteIdList){
		//三种情况需要更新：1.多页里面已经存在的，更新多页的内容；2.多页里没有的页，则append到后面；3.删除deleteIdList中的页
		for(MultiPageData data : moreList){
			// Same merge rules as progressPageDataList: exact pid match updates the first cached
			// entry, otherwise the item is appended.
			boolean hasSame =  false;
			for(MultiPageData srcData : srcList){
				if(data.pid.equals(srcData.pid)){//看id判断
					hasSame =  true;
					srcData.getUpdate(data);//update
					break;
				}
			}
			if(hasSame){
				//do nothing
			}else{//append to list
				srcList.add(data);
			}
		}
		sortMultiPageListBySeq(srcList);

		if(deleteIdList!=null && deleteIdList.length>0){
			Iterator<MultiPageData> it = srcList.iterator();
			while(it.hasNext()){
				MultiPageData mData = it.next();
				for(String deleteId : deleteIdList){
					if(mData.pid.equalsIgnoreCase(deleteId)){
						it.remove();
						break;
					}
				}

			}
		}

		return srcList;
	}

	/**
	 * 对于页列表进行排序
	 * @param pageDataList 待排序的页列表
	 */
	public static void sortMultiPageListBySeq(List<MultiPageData> pageDataList){

		Collections.sort(pageDataList, new Comparator<MultiPageData>(){
			@Override
			public int compare(MultiPageData pd1, MultiPageData pd2) {
				int seq1 = pd1.seq;
				int seq2 = pd2.seq;
				return (seq1 > seq2) ? -1 : ((seq1 < seq2) ? 1 : 0);//降序排列
			}
		});

	}

	/**
	 * 对于页列表进行排序
	 * @param pageDataList 待排序的页列表
	 */
	public static void sortPageListInMultiPageBySeq(List<PageData> pageDataList){

		// Unlike the two sorts above, this one is ascending: seq 5, 9, 2 becomes 2, 5, 9.
		Collections.sort(pageDataList, new Comparator<PageData>(){
			@Override
			public int compare(PageData pd1, PageData pd2) {
				int seq1 = pd1.seq;
				int seq2 = pd2.seq;
				return (seq1 > seq2) ? 1 : ((seq1 < seq2) ? -1 : 0);//升序排列
			}
		});

	}

	/**解析JSON格式RGBA的颜色值*/
	public static  ARGBColor getARGBColorFromJson(String jsonRGBA){
		// For "rgba(255, 128, 0, 0.5)" the text between the brackets splits into 255, 128, 0 and
		// 0.5, giving alpha 127. Any exception, such as null input, missing brackets, fewer than
		// four parts or a non-numeric part, yields 0, 0, 0, 0.
		ARGBColor argbColor = null;

		try{
			String tmpStr = jsonRGBA.substring(jsonRGBA.indexOf("(")+1, jsonRGBA.indexOf(")"));

			String[] colorStrArray = tmpStr.split(",");

			int red = Integer.parseInt(colorStrArray[0].trim());
			int green = Integer.parseInt(colorStrArray[1].trim());
			int blue = Integer.parseInt(colorStrArray[2].trim());
			float alpha = Float.parseFloat(colorStrArray[3].trim());

			argbColor = new ARGBColor(red, green, blue, alpha);

		}catch(Exception e){
			argbColor = new ARGBColor(0, 0, 0, 0);
		}

		return argbColor;
	}

	//rgba的实体
	public static class ARGBColor{
		public int red;
		public int green;
		public int blue;
		/**
		 * Stored as a 0 to 255 integer after conversion, not as the 0 to 1 float from the input.
		 */
		public int alpha;
		public ARGBColor(int red, int green, int blue, float alpha){
			this.red 	= red;
			this.green 	= green;
			this.blue 	= blue;
			this.alpha 	= conversionAlpha(alpha);
		}
		//将alpha通道的范围（0,1） ==> （0,255）
		private int conversionAlpha(float fAlpha){
			// The cast truncates, so 0.5 gives 127 (from 127.5) and 1.0 gives 255; the value is
			// not clamped, so 2.0 would give 510.
			int iAlpha = (int)(fAlpha*255);
			return iAlpha;
		}
	}

	//作品属性里的编辑：生成保留4位的小数
	public static String getFormatPropNumber(int number, int total){
		// Float division, so a zero total yields infinity or NaN rather than an exception. For
		// number 1 and total 3 the result is "0.3333", and 2 of 3 gives "0.6667".
		float nn = (float)number/total;
		DecimalFormat df = new DecimalFormat("0.0000");
		return df.format(nn);
	}

	//外层子项，根据分类的VALUE，拆分过滤
	public static List<PageData> getPageDataListByCata(List<PageData> pageList, String cataValue){
		// Returns a new list in input order holding pages whose category exactly equals cataValue;
		// the input list is left untouched.
		List<PageData> dataList = new ArrayList<PageData>();
		for(PageData data : pageList){
			if(data.category.equals(cataValue)){
				dataList.add(data);
			}
		}
		return dataList;
	}
	//外层子项，根据分类的VALUE，拆分过滤
	public static List<MultiPageData> getMultiPageDataListByCata(List<MultiPageData> multiPageList, String cataValue){
		List<MultiPageData> dataList = new ArrayList<MultiPageData>();
		for(MultiPageData data : multiPageList){
			if(data.category.equals(cataValue)){
				dataList.add(data);
			}
		}
		return dataList;
	}

	//单页／多页分类下子项的实体对象
	public static class EffectItem {
		/**
		 * Defaults to empty strings, which is why the "无" placeholder items carry an empty value.
		 */
		public String name = "";
		public String value = "";
	}

}
