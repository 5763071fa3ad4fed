/*
 * Maps the first character of a name to an index letter and orders group members by that letter.
 * Latin letters are upper-cased directly. Any other character is encoded as GB2312, and its two
 * bytes become a section-position number that is looked up in the table of ranges. Anything that
 * finds no range gives "#". PinyinComparator then sorts members whose sortLetters are set, with
 * "#" after every letter.
 */
package com.bravilin.util;

import java.util.Comparator;

/**
 * First letters of nick names for the A-Z index of the member list. Chinese characters are
 * placed by their pinyin initial through the GB2312 code table, whose level-1 characters are
 * ordered by pinyin; anything else that is not a Latin letter falls under "#".
 */
public class StringLetterUtils {

	/** GB2312 section-position codes where each initial starts; the last entry closes "z". */
	private static final int[] SEC_POS_VALUE = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
			3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	/**
	 * Index i pairs with the range from SEC_POS_VALUE[i] up to SEC_POS_VALUE[i + 1], which is why
	 * this array is one entry shorter; it has no I, U or V, so no character maps to those letters.
	 */
	private static final char[] FIRST_LETTER = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'O',
			'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };

	/**
	 * Upper-case first letter of the string ("张三" gives "Z", "amy" gives "A"), or "#".
	 */
	public static String getFirstLetter(String str) {
		if (str == null || str.trim().length() == 0) {
			return "#";
		}
		// Leading spaces are skipped, so " amy" also gives "A".
		char c = str.trim().charAt(0);
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return String.valueOf(Character.toUpperCase(c));
		}
		try {
			byte[] bytes = String.valueOf(c).getBytes("GB2312");
			// A character that GB2312 cannot hold does not come back as two bytes, so it falls
			// through to "#".
			if (bytes.length == 2) {
				// Each byte minus 160 gives section and position; bytes 0xB0 0xA1 give (176 - 160)
				// * 100 + (161 - 160) = 1601, the first start, so "A". Values below 1601, or at
				// the last entry and above, find no range.
				int value = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
				for (int i = 0; i < FIRST_LETTER.length; i++) {
					if (value >= SEC_POS_VALUE[i] && value < SEC_POS_VALUE[i + 1]) {
						return String.valueOf(FIRST_LETTER[i]);
					}
				}
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return "#";
	}

	/**
	 * Plain holder for one member row; sortLetters is the key the comparator reads.
	 */
	public static class SortGroupMember {
		private String userid;
		private String nick;
		private String avatar;
		private String sortLetters;

		public String getUserid() {
			return userid;
		}

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public String getNick() {
			return nick;
		}

		public void setNick(String nick) {
			this.nick = nick;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public String getSortLetters() {
			return sortLetters;
		}

		public void setSortLetters(String sortLetters) {
			this.sortLetters = sortLetters;
		}
	}

	/**
	 * A to Z by sort letters, "#" last.
	 */
	public static class PinyinComparator implements Comparator<SortGroupMember> {

		@Override
		public int compare(SortGroupMember o1, SortGroupMember o2) {
			String s1 = o1.getSortLetters();
			String s2 = o2.getSortLetters();
			// Both members must have sortLetters set, since s1 and s2 are dereferenced; equal
			// letters, "#" with "#" included, return 0 before the "#" checks run.
			if (s1.equals(s2)) {
				return 0;
			} else if (s1.equals("#")) {
				return 1;
			} else if (s2.equals("#")) {
				return -1;
			}
			// For single upper-case letters this is plain alphabetical order.
			return s1.compareTo(s2);
		}
	}
}
