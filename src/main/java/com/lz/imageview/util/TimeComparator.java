/*
 * Orders java.io.File entries by last-modified time, older first when upSort is true and newer
 * first otherwise.
 */
package com.lz.imageview.util;

import java.io.File;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Comparator;
import java.util.Locale;

public class TimeComparator implements Comparator<File>{

	boolean upSort=true;
	private RuleBasedCollator collator;
	public TimeComparator(boolean upSort){
		this.upSort=upSort;
		Locale local = Locale.getDefault();  //获取本地信息
		collator = (RuleBasedCollator) Collator.getInstance(local);
	}
	@Override
	public int compare(File file1, File file2) {
		// lastModified() returns 0 for a missing file or on an I/O error, so such entries sort as
		// the oldest.
		long time1=file1.lastModified();
		long time2=file2.lastModified();
		if(time1==time2)
			return 0;
		if(time1<time2){
			return upSort?-1:1;
		}else{
			return upSort?1:-1;
		}
	}

}
