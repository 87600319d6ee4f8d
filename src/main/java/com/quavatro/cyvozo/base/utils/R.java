package com.quavatro.cyvozo.base.utils;

public final class R {

	public final static class string {
		public static final int app_name                               = 2131558468;
	}

}
