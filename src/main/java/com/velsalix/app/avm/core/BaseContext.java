package com.velsalix.app.avm.core;

import android.content.Context;

public class BaseContext {

	private static Context context = null;

	public static synchronized BaseContext init(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Context can not be null.");
		}
		BaseContext.context = context.getApplicationContext();
		return new BaseContext();
	}

	private BaseContext() {
	}

	public static synchronized Context getContext() {
		if (context == null) {
			throw new IllegalStateException(
					"Object Context must exist throughout the life-cycle process. Use method init before call this.");
		}
		return context;
	}

}
