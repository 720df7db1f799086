package com.huawei.hms.stats;

public final class R {

	private R() {
		super();
	}

	public static final class string {
		public static final int app_name = 2131755107;

		private string() {
			super();
		}
	}
}
