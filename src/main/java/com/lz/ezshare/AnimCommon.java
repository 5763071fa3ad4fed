/*
 * Holds global static state shared by every activity; a second set before clear overwrites the
 * pending pair.
 */
package com.lz.ezshare;

/**
 * 下一次切换界面时使用的动画：启动界面后set，界面onPause时用
 * overridePendingTransition(in, out)执行一次后clear。
 */
public class AnimCommon {
	public static int in = 0;
	public static int out = 0;

	public static void set(int enterAnim, int exitAnim) {
		in = enterAnim;
		out = exitAnim;
	}

	public static void clear() {
		in = 0;
		out = 0;
	}
}
