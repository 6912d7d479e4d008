package com.tutk.smarthomectrl;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class drawable {
		public static final int ic_launcher=0x7f02035a;
	}
	public static final class string {
		public static final int app_name=0x7f060268;
	}
	public static final class style {
        public static final int AppBaseTheme=0x7f0a0005;

        /** Application theme.
         */
        public static final int AppTheme=0x7f0a003f;

	}
}
