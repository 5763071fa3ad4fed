/*
 * Orders strings by the collation rules of the default locale, which is read once when the
 * comparator is built.
 */
package com.lz.imageview.download;

import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Comparator;
import java.util.Locale;

public class AlphabetComparator implements Comparator<String> {

	private RuleBasedCollator collator;

	public AlphabetComparator() {
		Locale local = Locale.getDefault();
		collator = (RuleBasedCollator) Collator.getInstance(local);
	}

	public int compare(String o1, String o2) {
		CollationKey c1 = collator.getCollationKey(o1);
		CollationKey c2 = collator.getCollationKey(o2);
		// The collation keys only give back the source strings, which the collator then compares
		// directly.
		int compare = collator.compare(c1.getSourceString(),
				c2.getSourceString());
		return compare;
	}

}
