package com.mitetro.xlockscreen;

public final class R {
	
	public static final class layout {
		public static final int activity_main = 0x7f030008;
	}

	public static final class style {
        public static final int AppBaseTheme = 0x7f070000;

        public static final int AppTheme = 0x7f070001;
	}
	public static final class string {

        public static final int app_name = 0x7f090025;
	}
	public static final class id {
	}
}
