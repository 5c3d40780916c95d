package com.ralnelia.translator.l10.main;

import android.app.Activity;
import android.appwidget.AppWidgetProvider;

import java.util.ArrayList;

/**
 * Static state shared by the app's screens and the widget. Language codes are 1-based (see
 * SentenceMain.SEARCH_LANG_CODES); 0 means not chosen yet.
 */
public class DTO {
	/** This build is the lite version. */
	private static final boolean IS_LITE_VERSION = true;
	/** The activities that are open now; each adds itself on create and removes itself on destroy. */
	public static ArrayList<Activity> currentActivitis = new ArrayList<Activity>();
	private static int user_lang = 0;
	private static int other_lang = 0;
	private static boolean showMetheOtherLang = false;
	private static AppWidgetProvider provider;

	public static boolean isIS_LITE_VERSION() {
		return IS_LITE_VERSION;
	}

	public static int getUser_lang() {
		return user_lang;
	}

	public static void setUser_lang(int lang) {
		user_lang = lang;
	}

	public static int getOther_lang() {
		return other_lang;
	}

	public static void setOther_lang(int lang) {
		other_lang = lang;
	}

	public static boolean isShowMetheOtherLang() {
		return showMetheOtherLang;
	}

	public static void setShowMetheOtherLang(boolean show) {
		showMetheOtherLang = show;
	}

	/** The widget provider that updated last. */
	public static void setProvider(AppWidgetProvider widget) {
		provider = widget;
	}
}
