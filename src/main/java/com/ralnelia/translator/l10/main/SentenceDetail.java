package com.ralnelia.translator.l10.main;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The sentence detail screen's shared data.
 */
public class SentenceDetail {
	/** The font for Thai (language code 8). */
	public static Typeface thaiFont;

	public static void getFont(Context context) {
		thaiFont = Typeface.createFromAsset(context.getAssets(), "fonts/Garuda.ttf");
	}
}
