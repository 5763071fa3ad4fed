/*
 * Orders EZFile entries by name under the default locale's collation rules, ascending when upSort
 * is true and descending otherwise.
 */
package com.lz.imageview.util;

import com.lz.share.EZFile;

import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Comparator;
import java.util.Locale;

public class EZNameComparator implements Comparator<EZFile>{

	boolean upSort=true;
	private RuleBasedCollator collator;
	public EZNameComparator(boolean upSort){
		this.upSort=upSort;
		Locale local = Locale.getDefault();  //获取本地信息
		collator = (RuleBasedCollator) Collator.getInstance(local);
	}
	@Override
	public int compare(EZFile file1, EZFile file2) {
		CollationKey c1 = collator.getCollationKey(file1.getName());
		CollationKey c2 = collator.getCollationKey(file2.getName());
		// The arguments are reversed and then negated for upSort, so for "a" and "b" with upSort
		// true, compare("b","a") is positive, flips to negative, and "a" sorts first.
		int compare = collator.compare(c2.getSourceString(), c1.getSourceString());
		if(upSort)
			compare=compare*-1;
		return compare;
	}

}
