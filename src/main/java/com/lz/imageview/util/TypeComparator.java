/*
 * Orders java.io.File entries by keeping non-regular files apart from regular files and then
 * comparing extensions under the default locale's collation.
 */
package com.lz.imageview.util;

import java.io.File;
import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Comparator;
import java.util.Locale;

public class TypeComparator implements Comparator<File>{

	boolean upSort=true;
	private RuleBasedCollator collator;
	public TypeComparator(boolean upSort){
		this.upSort=upSort;
		Locale local = Locale.getDefault();  //获取本地信息
		collator = (RuleBasedCollator) Collator.getInstance(local);
	}
	@Override
	public int compare(File file1, File file2) {
		// In the mixed branch with upSort true, a directory as file1 gives -1 and as file2 gives
		// 1, so directories come first; with upSort false the results flip and directories come
		// last.
		int compare=1;
		// Entries that are not regular files are placed apart from regular files; two of the
		// same kind are compared by extension.
		if(file1.isFile()!=file2.isFile())
			return (!file1.isFile()==upSort)?-1:compare;
		// The extension is the text after the last dot, or "" when the name has no dot or ends
		// with one.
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
		compare = collator.compare(c2.getSourceString(), c1.getSourceString());
		if(upSort)
			compare=compare*-1;
		return compare;
	}

}
