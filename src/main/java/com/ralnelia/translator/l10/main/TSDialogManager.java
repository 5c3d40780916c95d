/*
 * Dialog texts live in static fields that DialogStringManager's private constructor fills from
 * string resources. getInstance builds the single instance on its first call. Until then every
 * field is null, so a caller must call getInstance before it reads any of them.
 */
package com.ralnelia.translator.l10.main;

import android.content.Context;

import com.ralnelia.interpreter.eur.R;

/**
 * The app's dialogs.
 */
public class TSDialogManager {
	/**
	 * Dialog texts; getInstance(Context) loads them from strings.xml.
	 */
	public static class DialogStringManager {
		/** A format with one %s, the price. */
		public static String FULL_VERSION;
		public static String QUIT;
		public static String QUIT_CONFIRM;
		public static String BTN_BUYNOW;
		public static String DAY3_AFTER_POPUP;
		public static String BTN_LATER;
		private static DialogStringManager sInstance;

		private DialogStringManager(Context context) {
			FULL_VERSION = context.getString(R.string.full_version);
			QUIT = context.getString(R.string.quit);
			QUIT_CONFIRM = context.getString(R.string.quit_confirm);
			BTN_BUYNOW = context.getString(R.string.btn_buynow);
			DAY3_AFTER_POPUP = context.getString(R.string.day3_after_popup);
			BTN_LATER = context.getString(R.string.btn_later);
		}

		public static DialogStringManager getInstance(Context context) {
			// Only the first call's context is used. Strings loaded then are kept even if the
			// locale changes later.
			if (sInstance == null) sInstance = new DialogStringManager(context);
			return sInstance;
		}
	}
}
