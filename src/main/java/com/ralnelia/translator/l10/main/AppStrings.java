package com.ralnelia.translator.l10.main;

import android.content.Context;

import com.ralnelia.interpreter.eur.R;

/**
 * Strings shared by the app's screens; getInstance(Context) loads them from strings.xml.
 */
public class AppStrings {
	public static String CANCEL_STRING;
	private static AppStrings sInstance;

	private AppStrings(Context context) {
		CANCEL_STRING = context.getString(R.string.cancel);
	}

	public static AppStrings getInstance(Context context) {
		if (sInstance == null) sInstance = new AppStrings(context);
		return sInstance;
	}
}
