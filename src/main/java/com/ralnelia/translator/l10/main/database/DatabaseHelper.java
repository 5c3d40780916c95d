package com.ralnelia.translator.l10.main.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralnelia.translator.l10.main.widget.TodaySentenceWidget;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The phrase database, made on first use from the SQL file in the assets: one table, sentence,
 * with an _id and a text column lang1 … lang8 per language code.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "sentences.db";
	private static final String DB_SQL = "sentences.sql";
	private final Context mContext;
	private final int mUserLang;
	private final int mOtherLang;
	private SQLiteDatabase mDataBase;

	/** The last argument is taken and not used. */
	public DatabaseHelper(Context context, int userLang, int otherLang, boolean flag) {
		super(context, DB_NAME, null, 1);
		mContext = context;
		mUserLang = userLang;
		mOtherLang = otherLang;
	}

	/** Runs the shipped SQL file, one statement a line. */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(mContext.getAssets().open(DB_SQL), "UTF-8"));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					if (line.trim().length() > 0) db.execSQL(line);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void openDataBase() {
		mDataBase = getReadableDatabase();
	}

	/** The id of the sentence at row r modulo the row count, in id order. */
	public int getRandomID(int r) {
		Cursor c = mDataBase.rawQuery("SELECT _id FROM sentence ORDER BY _id", null);
		try {
			c.moveToPosition(r % c.getCount());
			return c.getInt(0);
		} finally {
			c.close();
		}
	}

	/** The sentence's text in the user's language and in the other language; nulls for no such id. */
	public String[] getSentenceDetail(int id) {
		Cursor c = mDataBase.rawQuery("SELECT lang" + mUserLang + ", lang" + mOtherLang + " FROM sentence WHERE _id = ?",
				new String[] { String.valueOf(id) });
		try {
			if (!c.moveToFirst()) return new String[2];
			return new String[] { c.getString(0), c.getString(1) };
		} finally {
			c.close();
		}
	}

	/** Hands the sentence's two texts to the widget. */
	public void getSentenceDetailForWidget(int id) {
		String[] texts = getSentenceDetail(id);
		TodaySentenceWidget.setUserText(texts[0]);
		TodaySentenceWidget.setTargetText(texts[1]);
	}
}
