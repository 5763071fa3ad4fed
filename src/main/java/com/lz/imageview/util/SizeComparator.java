/*
 * Orders java.io.File entries by length in bytes, shorter first when upSort is true and longer
 * first otherwise.
 */
package com.lz.imageview.util;

import java.io.File;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Comparator;
import java.util.Locale;

public class SizeComparator implements Comparator<File> {

	boolean upSort=true;
	private RuleBasedCollator collator;
	public SizeComparator(boolean upSort){
		this.upSort=upSort;
		Locale local = Locale.getDefault();  //获取本地信息
		collator = (RuleBasedCollator) Collator.getInstance(local);
	}
	@Override
	public int compare(File file1, File file2) {
		// length() is queried from the file system again on each use rather than cached, up to
		// four times per comparison.
		if(file1.length()==file2.length())
			return 0;
		if(file1.length()<file2.length()){
			return upSort?-1:1;
		}else{
			return upSort?1:-1;
		}
	}

}
