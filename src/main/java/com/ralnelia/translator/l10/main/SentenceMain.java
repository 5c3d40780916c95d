package com.ralnelia.translator.l10.main;

import android.content.Context;

import com.ralnelia.interpreter.eur.R;

/**
 * The sentence search screen's shared data.
 */
public class SentenceMain {
	/** Short names of the languages; language code n is at index n - 1. */
	public static String[] SEARCH_LANG_CODES;

	public static void setSEARCH_LANG_CODES(Context context) {
		SEARCH_LANG_CODES = context.getResources().getStringArray(R.array.search_lang_codes);
	}
}
