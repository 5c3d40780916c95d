package com.ralnelia.translator.l10.main.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog in which the user picks the languages.
 */
public class LanguageSelectDialog extends Dialog {
	public LanguageSelectDialog(Context context) {
		super(context);
	}
}
