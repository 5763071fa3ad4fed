/*
 * Orders EZFile entries numerically by their reported size, smaller first when upSort is true and
 * larger first otherwise.
 */
package com.lz.imageview.util;

import com.lz.share.EZFile;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Comparator;
import java.util.Locale;

public class EZSizeComparator implements Comparator<EZFile> {

	boolean upSort=true;
	private RuleBasedCollator collator;
	public EZSizeComparator(boolean upSort){
		this.upSort=upSort;
		Locale local = Locale.getDefault();  //获取本地信息
		collator = (RuleBasedCollator) Collator.getInstance(local);
	}
	@Override
	public int compare(EZFile file1, EZFile file2) {
		long size1=Long.valueOf(file1.getSize());
		long size2=Long.valueOf(file2.getSize());
		// Equal sizes return 0, so a stable sort keeps their input order; sizes 10 and 20 give -1
		// with upSort and 1 without.
		if(size1==size2)
			return 0;
		if(size1<size2){
			return upSort?-1:1;
		}else{
			return upSort?1:-1;
		}
	}

}
