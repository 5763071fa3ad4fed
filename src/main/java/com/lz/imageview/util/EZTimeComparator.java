/*
 * Orders EZFile entries numerically by creation time, earlier first when upSort is true and later
 * first otherwise.
 */
package com.lz.imageview.util;

import com.lz.share.EZFile;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Comparator;
import java.util.Locale;

public class EZTimeComparator implements Comparator<EZFile>{

	boolean upSort=true;
	private RuleBasedCollator collator;
	public EZTimeComparator(boolean upSort){
		this.upSort=upSort;
		Locale local = Locale.getDefault();  //获取本地信息
		collator = (RuleBasedCollator) Collator.getInstance(local);
	}
	@Override
	public int compare(EZFile file1, EZFile file2) {
		long time1=Long.valueOf(file1.getCreateTime());
		long time2=Long.valueOf(file2.getCreateTime());
		// The times are compared rather than subtracted, so the result is always -1, 0 or 1 and
		// cannot overflow when the values are far apart.
		if(time1==time2)
			return 0;
		if(time1<time2){
			return upSort?-1:1;
		}else{
			return upSort?1:-1;
		}
	}

}
