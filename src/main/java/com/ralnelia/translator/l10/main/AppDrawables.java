package com.ralnelia.translator.l10.main;

import com.ralnelia.interpreter.eur.R;

/**
 * Drawable ids shared by the app's screens; getInstance() sets them.
 */
public class AppDrawables {
	/** The placeholder of the medium-rectangle ad area. */
	public static int M_RECT_BANNER_DRAWABLE;
	private static AppDrawables sInstance;

	private AppDrawables() {
		M_RECT_BANNER_DRAWABLE = R.drawable.m_rect_banner;
	}

	public static AppDrawables getInstance() {
		if (sInstance == null) sInstance = new AppDrawables();
		return sInstance;
	}
}
