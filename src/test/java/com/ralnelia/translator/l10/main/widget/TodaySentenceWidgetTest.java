/*
 * Tests the home-screen widget under Robolectric against the database file it creates. Each test
 * places a widget and clicks its views, then checks the views, the saved preferences, scheduled
 * alarms or the activity that was started. Static state in DTO and TodaySentenceWidget carries
 * over between calls, so it is reset before every test.
 */
package com.ralnelia.translator.l10.main.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnelia.interpreter.eur.R;
import com.ralnelia.translator.l10.main.DTO;
import com.ralnelia.translator.l10.main.SentenceDetail;
import com.ralnelia.translator.l10.main.StartMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class TodaySentenceWidgetTest {
	/**
	 * Has the same value as StartMain.SENTENCE_ID_EXTRA, written out so the key itself is checked.
	 */
	private static final String SENTENCE_ID = "com.ralnelia.translator.l10.main.sentenceId";
	private Application app;
	private View widget;

	@Before
	public void resetAppState() {
		app = RuntimeEnvironment.getApplication();
		// Language 0 means not chosen yet, so setLang picks the languages from the locale again.
		DTO.setUser_lang(0);
		DTO.setOther_lang(0);
		DTO.setShowMetheOtherLang(false);
		DTO.currentActivitis.clear();
		TodaySentenceWidget.isToggle = false;
		TodaySentenceWidget.IS_SHOW_USER_LANG = false;
		TodaySentenceWidget.setUserText(null);
		TodaySentenceWidget.setTargetText(null);
		TodaySentenceWidget.set_id(0);
	}

	private void place() {
		ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
		widget = home.getViewFor(home.createWidget(TodaySentenceWidget.class, R.layout.main2));
	}

	private void tap(int viewId) {
		widget.findViewById(viewId).performClick();
		// Idling lets the click's broadcast run and redraw the widget before its views are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int viewId) {
		return ((TextView) widget.findViewById(viewId)).getText().toString();
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences(TodaySentenceWidget.WIDGET_PREFERENCE_KEY, 0);
	}

	private int shownId() {
		// Returns 0 if the widget saved no id.
		return prefs().getInt(TodaySentenceWidget.WIDGET_SENTENCE_ID_KEY, 0);
	}

	/** The sentence's texts in the two languages, read from the database file itself. */
	private String[] row(int id, int lang1, int lang2) {
		// Reads the file directly, not through DatabaseHelper, so the expected texts do not depend
		// on the code under test. The file exists only after a widget has been placed.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("sentences.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT lang" + lang1 + ", lang" + lang2 + " FROM sentence WHERE _id = ?",
				new String[] { String.valueOf(id) });
		assertTrue("no sentence " + id, c.moveToFirst());
		String[] texts = { c.getString(0), c.getString(1) };
		c.close();
		db.close();
		return texts;
	}

	private StartMain startedMain() {
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(StartMain.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(StartMain.class, started).setup().get();
	}

	private static String shown(StartMain main, int viewId) {
		return ((TextView) main.findViewById(viewId)).getText().toString();
	}

	@Test
	public void w1_placedWidgetShowsADatabaseSentenceAndSavesIt() {
		place();
		// Under the test's default locale the user language is 2 and the other is 1. The widget
		// shows the user side, the button names the other side ("KO"), and both texts are saved in
		// preferences.
		String[] texts = row(shownId(), 2, 1);
		assertEquals(texts[0], text(R.id.widget_textview));
		assertEquals("KO", text(R.id.lang_change_btn));
		assertEquals(View.GONE, widget.findViewById(R.id.widget_textview2).getVisibility());
		assertEquals(texts[0], prefs().getString("widget_user_text", null));
		assertEquals(texts[1], prefs().getString("widget_target_text", null));
	}

	@Test
	public void w2_languageButtonSwapsTheSideOfTheSameSentence() {
		place();
		int id = shownId();
		String[] texts = row(id, 2, 1);
		// Each tap flips which side is shown and what the button names, while the saved id stays
		// the same.
		tap(R.id.lang_change_btn);
		assertEquals(texts[1], text(R.id.widget_textview));
		assertEquals("EN", text(R.id.lang_change_btn));
		assertEquals(id, shownId());
		tap(R.id.lang_change_btn);
		assertEquals(texts[0], text(R.id.widget_textview));
		assertEquals("KO", text(R.id.lang_change_btn));
	}

	@Test
	public void w3_refreshButtonAndAlarmDrawAgainFromTheDatabase() {
		place();
		// The "stale" cached text shows that refreshing reads the database again instead of
		// reusing the static text.
		TodaySentenceWidget.setUserText("stale");
		tap(R.id.refreshBtn);
		assertEquals(row(shownId(), 2, 1)[0], text(R.id.widget_textview));

		// The refresh schedules an RTC_WAKEUP alarm carrying the REFRESH action. Sending its
		// PendingIntent must redraw the widget the same way the button does.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(
				Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(TodaySentenceWidget.REFRESH, shadowOf(alarm.operation).getSavedIntent().getAction());
		TodaySentenceWidget.setUserText("stale");
		try {
			alarm.operation.send();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(row(shownId(), 2, 1)[0], text(R.id.widget_textview));
	}

	@Test
	public void w4_tapOnTheSentenceClosesOpenScreensAndOpensItInStartMain() {
		StartMain open = Robolectric.buildActivity(StartMain.class).setup().get();
		assertTrue(DTO.currentActivitis.contains(open));
		place();
		// Clears anything started while placing the widget, so startedMain sees only the intent
		// the tap started.
		shadowOf(app).clearNextStartedActivities();
		tap(R.id.widget_textview);
		// Tapping the sentence finishes every activity listed in DTO.currentActivitis, including
		// this StartMain opened earlier.
		assertTrue(open.isFinishing());
		StartMain main = startedMain();
		assertEquals(shownId(), main.getIntent().getIntExtra(SENTENCE_ID, 0));
		String[] texts = row(shownId(), 2, 1);
		assertEquals(texts[0], shown(main, R.id.user_sentence));
		assertEquals(texts[1], shown(main, R.id.other_sentence));
	}

	@Test
	public void w4_openButtonShowsTheWidgetsLastSentence() {
		place();
		// This button sends no id extra, so StartMain falls back on the id saved in preferences.
		tap(R.id.button01);
		StartMain main = startedMain();
		assertFalse(main.getIntent().hasExtra(SENTENCE_ID));
		assertEquals(row(shownId(), 2, 1)[0], shown(main, R.id.user_sentence));
	}

	@Test
	public void w4_notificationActionOpensStartMainNotFromTheWidget() {
		app.sendBroadcast(new Intent("com.ralnelia.interpreter.eur.main.go_detail_noti").putExtra(SENTENCE_ID, 3));
		shadowOf(Looper.getMainLooper()).idle();
		StartMain main = startedMain();
		// The default passed here is true, so a missing isFromWidget extra would fail the check;
		// the intent has to carry false.
		assertFalse(main.getIntent().getBooleanExtra("isFromWidget", true));
		assertEquals(row(3, 2, 1)[1], shown(main, R.id.other_sentence));
	}

	@Test
	public void w5_thaiSideIsDrawnIntoABitmapWithTheThaiFont() {
		// With Thai (8) as the user language, the text view is hidden and the sentence appears as
		// a bitmap as wide as widget_tv_width. The button names language 2, "EN".
		DTO.setUser_lang(8);
		DTO.setOther_lang(2);
		place();
		assertEquals(View.GONE, widget.findViewById(R.id.widget_textview).getVisibility());
		ImageView image = widget.findViewById(R.id.widget_textview2);
		assertEquals(View.VISIBLE, image.getVisibility());
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals((int) app.getResources().getDimension(R.dimen.widget_tv_width), bitmap.getWidth());
		assertEquals("EN", text(R.id.lang_change_btn));
		assertEquals("fonts/Garuda.ttf", shadowOf(SentenceDetail.thaiFont).getFontDescription().getFamilyName());
	}

	@Test
	@Config(qualifiers = "xxhdpi", shadows = TextSizeShadow.class)
	public void w5_thaiTextKeepsItsSizeOnADenseScreen() {
		DTO.setUser_lang(8);
		DTO.setOther_lang(2);
		place();
		assertEquals(app.getResources().getDimension(R.dimen.widget_text_size), TextSizeShadow.lastTextSizePx, 0.5f);
	}

	@Test
	public void localeGivesTheDefaultLanguages() {
		// locales and langs are parallel arrays giving the expected (user, other) codes. Both
		// codes are reset to 0 before each locale so every case starts unchosen.
		String[] locales = { "ko", "ja", "zh-rCN", "fr" };
		int[][] langs = { { 1, 2 }, { 3, 2 }, { 4, 2 }, { 2, 1 } };
		for (int i = 0; i < locales.length; i++) {
			RuntimeEnvironment.setQualifiers(locales[i]);
			DTO.setUser_lang(0);
			DTO.setOther_lang(0);
			TodaySentenceWidget.setLang(app);
			assertEquals(locales[i], langs[i][0], DTO.getUser_lang());
			assertEquals(locales[i], langs[i][1], DTO.getOther_lang());
		}
	}

	@Test
	public void refreshSettingSetsTheNextAlarm() {
		place();
		// The settings "1" to "5" map to 300, 1800, 3600, 43200 and 86400 seconds. The unknown "9"
		// and a null setting both fall back to 1800. The alarm must fall between the time before
		// the tap plus that delay and the time after the tap plus that delay.
		String[] settings = { "1", "2", "3", "4", "5", "9", null };
		int[] seconds = { 300, 1800, 3600, 43200, 86400, 1800, 1800 };
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (int i = 0; i < settings.length; i++) {
			app.getSharedPreferences("refreshSettingsValue", 0).edit().putString("time_value", settings[i]).commit();
			long before = System.currentTimeMillis();
			tap(R.id.refreshBtn);
			long after = System.currentTimeMillis();
			long at = shadowOf(am).getNextScheduledAlarm().triggerAtTime;
			assertTrue(settings[i], at >= before + seconds[i] * 1000L && at <= after + seconds[i] * 1000L);
		}
	}
}
