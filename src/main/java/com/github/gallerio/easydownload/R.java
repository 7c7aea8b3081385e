package com.github.gallerio.easydownload;

/**
 * 自动生成代码
 */
public final class R {

	public static final class anim {
		public static final int slide_in_left = 2130968617;
		public static final int slide_in_right = 2130968618;
		public static final int slide_out_left = 2130968620;
		public static final int slide_out_right = 2130968621;
	}

	public static final class attr {
		public static final int UnderLineColor = 2130772208;
	}

	public static final class string {
		public static final int utils_crash_exitInfo = 2131165278;
		public static final int utils_exit_doubleclick_tips = 2131165279;
		public static final int utils_exit_title = 2131165280;
	}

	public static final class styleable {
		public static final int[] UnderLineTextView = { 2130772208 };
		public static final int UnderLineTextView_UnderLineColor = 0;
	}
}
