/*
 * Orders EZFile entries by file extension under the default locale's collation, ascending when
 * upSort is true; names without an extension share the empty extension.
 */
package com.lz.imageview.util;

import com.lz.share.EZFile;

import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Comparator;
import java.util.Locale;

public class EZTypeComparator implements Comparator<EZFile>{

	boolean upSort=true;
	private RuleBasedCollator collator;
	public EZTypeComparator(boolean upSort){
		this.upSort=upSort;
		Locale local = Locale.getDefault();  //获取本地信息
		collator = (RuleBasedCollator) Collator.getInstance(local);
	}
	@Override
	public int compare(EZFile file1, EZFile file2) {
		// The extension is the text after the last dot: "a.tar.gz" gives "gz" and ".bashrc" gives
		// "bashrc", while "readme" and "file." give "" because split drops trailing empty parts.
		String parts1[] = file1.getName().split("\\.");
		String ext1 = "";
		if(parts1.length>1)
			ext1=parts1[parts1.length-1];
		String parts2[]=file2.getName().split("\\.");
		String ext2 = "";
		if(parts2.length>1)
			ext2=parts2[parts2.length-1];
		CollationKey c1 = collator.getCollationKey(ext1);
		CollationKey c2 = collator.getCollationKey(ext2);
		// This is the same reversed-then-negated pattern as the name comparators.
		int compare = collator.compare(c2.getSourceString(), c1.getSourceString());
		if(upSort)
			compare=compare*-1;
		return compare;
	}

}
