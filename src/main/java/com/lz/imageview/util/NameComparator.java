/*
 * Orders java.io.File entries by lower-cased name under the default locale's collation, ascending
 * when upSort is true and descending otherwise.
 */
package com.lz.imageview.util;

import java.io.File;
import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Comparator;
import java.util.Locale;

public class NameComparator implements Comparator<File>{

	boolean upSort=true;
	private RuleBasedCollator collator;
	public NameComparator(boolean upSort){
		this.upSort=upSort;
		Locale local = Locale.getDefault();  //获取本地信息
		collator = (RuleBasedCollator) Collator.getInstance(local);
	}
	@Override
	public int compare(File file1, File file2) {
		// Lower-casing first makes "B.jpg" and "b.jpg" identical, so they compare as 0 and keep
		// their input order in a stable sort; toLowerCase uses the default locale.
		CollationKey c1 = collator.getCollationKey(file1.getName().toLowerCase());
		CollationKey c2 = collator.getCollationKey(file2.getName().toLowerCase());
		int compare = collator.compare(c2.getSourceString(), c1.getSourceString());
		if(upSort)
			compare=compare*-1;
		return compare;
	}

}
