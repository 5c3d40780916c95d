/*
 * Places a widget through the shadow manager and prints its sentence and language button. It then
 * clicks the sentence and idles the main looper so the click's broadcast is handled. From the
 * intent that handling started, it builds StartMain and prints both of its texts. Nothing is
 * asserted; the only result is the printed output.
 */
package com.ralnelia.translator.l10.main.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralnelia.interpreter.eur.R;
import com.ralnelia.translator.l10.main.StartMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Starts the app in its host: plays the home screen, places the widget, taps its sentence and
 * prints what StartMain shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class HomeScreen {
	@Test
	public void play() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
		// WidgetHostShadow from the class config lets updates sent by provider name reach this
		// placed widget.
		View widget = home.getViewFor(home.createWidget(TodaySentenceWidget.class, R.layout.main2));
		TextView sentence = widget.findViewById(R.id.widget_textview);
		TextView lang = widget.findViewById(R.id.lang_change_btn);
		System.out.println("Widget: " + sentence.getText() + "   [" + lang.getText() + "]");

		sentence.performClick();
		// Without this idle the broadcast is not delivered, and no activity would have been
		// started yet.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		StartMain main = Robolectric.buildActivity(StartMain.class, started).setup().get();
		System.out.println("StartMain: " + ((TextView) main.findViewById(R.id.user_sentence)).getText()
				+ " / " + ((TextView) main.findViewById(R.id.other_sentence)).getText());
	}
}
