/*
 * The sentence id comes from the intent's extra when there is one, otherwise from the id the
 * widget saved in its preferences, and 0 if neither exists. Both texts are read through a
 * DatabaseHelper built with DTO's language codes, and each is written into its own TextView. The
 * activity stays in DTO.currentActivitis from onCreate until onDestroy.
 */
package com.ralnelia.translator.l10.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralnelia.interpreter.eur.R;
import com.ralnelia.translator.l10.main.database.DatabaseHelper;
import com.ralnelia.translator.l10.main.widget.TodaySentenceWidget;

/**
 * The app's first screen: shows the sentence whose id the intent carries, or else the widget's
 * last sentence, in the user's language and in the other language.
 */
public class StartMain extends Activity {
	public static final String SENTENCE_ID_EXTRA = "com.ralnelia.translator.l10.main.sentenceId";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_main);
		DTO.currentActivitis.add(this);

		int id = getIntent().getIntExtra(SENTENCE_ID_EXTRA, getSharedPreferences(TodaySentenceWidget.WIDGET_PREFERENCE_KEY,
				MODE_PRIVATE).getInt(TodaySentenceWidget.WIDGET_SENTENCE_ID_KEY, 0));
		// setLang fills DTO's language codes, and the helper copies them in its constructor, so
		// this call has to come before the helper is built.
		TodaySentenceWidget.setLang(this);
		DatabaseHelper db = new DatabaseHelper(this, DTO.getUser_lang(), DTO.getOther_lang(), false);
		db.openDataBase();
		// If the id has no row, this returns two nulls, and both views are given null.
		String[] texts = db.getSentenceDetail(id);
		db.close();

		showText(R.id.user_sentence, texts[0], DTO.getUser_lang());
		showText(R.id.other_sentence, texts[1], DTO.getOther_lang());
	}

	private void showText(int viewId, String text, int lang) {
		TextView tv = (TextView) findViewById(viewId);
		// Code 8 means Thai. The font is loaded on first use and then shared through a static
		// field, so later screens reuse it.
		if (lang == 8) {
			if (SentenceDetail.thaiFont == null) SentenceDetail.getFont(this);
			tv.setTypeface(SentenceDetail.thaiFont);
		}
		tv.setText(text);
	}

	@Override
	protected void onDestroy() {
		// Removing the activity here keeps the list to activities that are still alive.
		DTO.currentActivitis.remove(this);
		super.onDestroy();
	}
}
