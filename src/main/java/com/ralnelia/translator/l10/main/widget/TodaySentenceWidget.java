/*
 * Drives a home-screen widget that shows one sentence from the app's database, flips it between
 * two languages, refreshes it and opens the app from it. onUpdate sets the languages, queries a
 * random sentence unless toggling, falls back to SharedPreferences for the texts, picks plain text
 * or a rendered bitmap, and wires four click PendingIntents. Clicks return as broadcasts to
 * onReceive, which adjusts the static flags and then either calls onUpdate again or launches
 * StartMain. Display state is shared through static fields and DTO, and isToggle must be set
 * before onUpdate runs because it decides whether the database is queried.
 */
package com.ralnelia.translator.l10.main.widget;

import static com.ralnelia.translator.l10.main.DTO.currentActivitis;
import static com.ralnelia.translator.l10.main.DTO.getOther_lang;
import static com.ralnelia.translator.l10.main.DTO.getUser_lang;
import static com.ralnelia.translator.l10.main.DTO.isIS_LITE_VERSION;
import static com.ralnelia.translator.l10.main.DTO.isShowMetheOtherLang;
import static com.ralnelia.translator.l10.main.DTO.setOther_lang;
import static com.ralnelia.translator.l10.main.DTO.setProvider;
import static com.ralnelia.translator.l10.main.DTO.setShowMetheOtherLang;
import static com.ralnelia.translator.l10.main.DTO.setUser_lang;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ralnelia.interpreter.eur.R;
import com.ralnelia.translator.l10.main.SentenceDetail;
import com.ralnelia.translator.l10.main.SentenceMain;
import com.ralnelia.translator.l10.main.StartMain;
import com.ralnelia.translator.l10.main.database.DatabaseHelper;
import com.ralnelia.translator.l10.main.dialog.LanguageSelectDialog;

import java.util.Calendar;
import java.util.Locale;

public class TodaySentenceWidget extends AppWidgetProvider {
    /**
     * Action of the refresh button and of the scheduled alarm; onReceive resets both flags and
     * rebuilds the widget with a newly drawn sentence.
     */
    public static final String REFRESH = "com.ralnelia.interpreter.eur.main.widgetRefresh";
    public static final String WIDGET_PREFERENCE_KEY = "widget_prefs";
    public static final String WIDGET_SENTENCE_ID_KEY = "widget_sentence_id";
    /**
     * Action of the language button; it flips the shown language and keeps the current sentence
     * without a database query.
     */
    public static final String TRANS = "com.ralnelia.interpreter.eur.main.langTrans";
    /**
     * Action of taps on the sentence; onReceive forwards the same intent, with its sentence id
     * extra, to StartMain.
     */
    public static final String GO_DETAIL = "com.ralnelia.interpreter.eur.main.go_detail";
    private static final String WIDGET_USER_TEXT_KEY = "widget_user_text";
    private static final String WIDGET_TARGET_TEXT_KEY = "widget_target_text";
    /**
     * Static, so the value is shared between broadcasts that different provider instances handle;
     * onReceive first reloads it from the intent extra, which defaults to false.
     */
    public static boolean IS_SHOW_USER_LANG = false;
    /**
     * When true, onUpdate skips the database and reuses the cached texts, so a language flip keeps
     * the same sentence.
     */
    public static boolean isToggle = false;
    /**
     * Set from outside through setUserText and setTargetText; while null, onUpdate falls back to
     * the copies saved in widget_prefs.
     */
    private static String userText = null;
    private static String targetText = null;
    /**
     * Id of the sentence shown: getSentenceData overwrites it, and onUpdate saves it and puts it
     * into the GO_DETAIL intent.
     */
    private static int _id = 0;
    private Context mContext;
    /**
     * Opened in onUpdate only when a query runs, and closed near the end of that same call.
     */
    private DatabaseHelper db;
    private String user_sentence;
    private String other_sentence;
    private static final String ISTOGGLE_KEY = "isToggle";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both flags are reread from every incoming intent before the action is checked; an intent
        // without these extras sets both to false.
        isToggle = intent.getBooleanExtra(ISTOGGLE_KEY, false);
        IS_SHOW_USER_LANG = intent.getBooleanExtra("IS_SHOW_USER_LANG", false);
        if (intent.getAction().equals(REFRESH)) {
            // Refresh always starts on the user-language side and forces a new query in onUpdate.
            isToggle = false;
            IS_SHOW_USER_LANG = false;
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, TodaySentenceWidget.class));
            onUpdate(context, manager, ids);
        } else if (intent.getAction().equals(TRANS)) {
            // Makes the next onUpdate reuse the current sentence instead of drawing a new one.
            isToggle = true;
            // The TRANS PendingIntent carries the value from the previous update, so each tap
            // inverts it again and repeated taps alternate.
            if (IS_SHOW_USER_LANG) {
                IS_SHOW_USER_LANG = false;
            } else {
                IS_SHOW_USER_LANG = true;
            }

            // DTO's flag is what onUpdate reads to choose between the other-language and
            // user-language sentence.
            if (isShowMetheOtherLang()) {
                setShowMetheOtherLang(false);
            } else {
                setShowMetheOtherLang(true);
            }

            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, TodaySentenceWidget.class));
            onUpdate(context, manager, ids);
        } else if (intent.getAction().equals(GO_DETAIL)) {
            try {
                // Each tracked activity is finished so StartMain opens fresh; an exception from
                // one activity is ignored so the rest are still finished, and the outer catch
                // ignores failures of the loop itself.
                if (currentActivitis != null) {
                    for (Activity a : currentActivitis) {
                        try {
                            a.finish();
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (Exception e) {
            }

            // NEW_TASK is required because the activity is started from a receiver context, not
            // from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The incoming broadcast intent is reused, so its extras, such as the sentence id,
            // reach StartMain.
            String packageName = context.getPackageName();
            // start StartMain
            intent.setComponent(new ComponentName(packageName, "com.ralnelia.translator.l10.main.StartMain"));

            context.startActivity(intent);
            return;
        } else if (intent.getAction().equals("com.ralnelia.interpreter.eur.main.go_detail_noti")) {

            try {
                if (currentActivitis != null) {
                    for (Activity a : currentActivitis) {
                        try {
                            a.finish();
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (Exception e) {
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Only this path adds isFromWidget as false; the GO_DETAIL path leaves the extra
            // unset.
            intent.putExtra("isFromWidget", false);
            String packageName = context.getPackageName();
            // start StartMain
            intent.setComponent(new ComponentName(packageName, "com.ralnelia.translator.l10.main.StartMain"));

            context.startActivity(intent);
            return;

        } else {
            // Other actions, such as the system's widget update broadcasts, go to
            // AppWidgetProvider, which dispatches them to onUpdate and the other callbacks.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Stored because the DatabaseHelper below is built from mContext.
        mContext = context;
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.main2);
        // A placeholder is pushed right away, before the database work, so the widget
        // shows something while loading.
        updateViews.setTextViewText(R.id.widget_textview, "Loading...");
        updateViews.setImageViewBitmap(R.id.widget_textview2, makeThaiImage(context, "Loading..."));

        // Languages must be known before the DatabaseHelper is built and before SEARCH_LANG_CODES
        // is indexed below.
        setLang(context);

        SharedPreferences pref = context.getSharedPreferences(WIDGET_PREFERENCE_KEY, Context.MODE_PRIVATE);

        ComponentName cName = new ComponentName(context, TodaySentenceWidget.class);
        // Updates every widget of this provider at once through its ComponentName rather than each
        // id in appWidgetIds.
        appWidgetManager.updateAppWidget(cName, updateViews);
        boolean isExcuteDB = false;
        Intent intentUpdate = new Intent(context, TodaySentenceWidget.class);
        intentUpdate.setAction(REFRESH);// 새로고침 버튼 클릭에 필요한 Intent

        Intent intent = new Intent(context, TodaySentenceWidget.class);
        intent.setAction(TRANS);

        // A database query happens only when not toggling; db is opened here and closed after the
        // views are set, under the same condition.
        if (!isToggle) {
            db = new DatabaseHelper(mContext, getUser_lang(), getOther_lang(), false);
            db.openDataBase();

            isExcuteDB = true;
            getSentenceData();

        }

        // sentenceID is the id just drawn by getSentenceData, or on a toggle the id left by the
        // previous update.
        int sentenceID = get_id();
        set_id(sentenceID);

        // The static text takes precedence over the saved one; if both are null, user_sentence
        // stays null and null is written back.
        if (getUserText() != null) {
            user_sentence = getUserText();
        } else {
            user_sentence = pref.getString(WIDGET_USER_TEXT_KEY, null);
        }

        if (getTargetText() != null) {
            other_sentence = getTargetText();
        } else {
            other_sentence = pref.getString(WIDGET_TARGET_TEXT_KEY, null);
        }

        // Filled lazily; it is indexed with a language code minus one, so code 1 reads element 0.
        if (SentenceMain.SEARCH_LANG_CODES == null) {
            SentenceMain.setSEARCH_LANG_CODES(context);
        }

        // Saving text and id lets a later update show the same sentence after the static fields
        // have been reset, for example in a new process.
        SharedPreferences.Editor ed = pref.edit();
        ed.putString(WIDGET_USER_TEXT_KEY, user_sentence);
        ed.putString(WIDGET_TARGET_TEXT_KEY, other_sentence);
        ed.putInt(WIDGET_SENTENCE_ID_KEY, sentenceID);
        // commit() writes synchronously, so the values are stored before the views are built.
        ed.commit();

        // In both branches isShowMetheOtherLang picks which sentence is shown, and the language
        // button is labelled with the opposite code, e.g. showing the other-language text puts the
        // user-language code on the button.
        if (IS_SHOW_USER_LANG) {
            if (isShowMetheOtherLang()) {

                // For language code 8 the sentence is drawn into a bitmap and shown in the image
                // view with the text view hidden; other codes use the text view. Exactly one of
                // the two views is visible afterwards.
                if (getOther_lang() == 8) {
                    updateViews.setImageViewBitmap(R.id.widget_textview2, makeThaiImage(context, other_sentence));
                    updateViews.setTextViewText(R.id.lang_change_btn, SentenceMain.SEARCH_LANG_CODES[getUser_lang() - 1]);
                    updateViews.setViewVisibility(R.id.widget_textview, View.GONE);
                    updateViews.setViewVisibility(R.id.widget_textview2, View.VISIBLE);
                } else {

                    updateViews.setTextViewText(R.id.widget_textview, other_sentence);
                    updateViews.setTextViewText(R.id.lang_change_btn, SentenceMain.SEARCH_LANG_CODES[getUser_lang() - 1]);
                    updateViews.setViewVisibility(R.id.widget_textview, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.widget_textview2, View.GONE);
                }

            } else {
                if (getUser_lang() == 8) {

                    updateViews.setImageViewBitmap(R.id.widget_textview2, makeThaiImage(context, user_sentence));
                    updateViews.setTextViewText(R.id.lang_change_btn, SentenceMain.SEARCH_LANG_CODES[getOther_lang() - 1]);
                    updateViews.setViewVisibility(R.id.widget_textview, View.GONE);
                    updateViews.setViewVisibility(R.id.widget_textview2, View.VISIBLE);
                } else {

                    updateViews.setTextViewText(R.id.widget_textview, user_sentence);
                    updateViews.setTextViewText(R.id.lang_change_btn, SentenceMain.SEARCH_LANG_CODES[getOther_lang() - 1]);
                    updateViews.setViewVisibility(R.id.widget_textview, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.widget_textview2, View.GONE);
                }
            }

            // The current value rides in the TRANS intent so the next tap's onReceive reads it
            // back and inverts it.
            intent.putExtra("IS_SHOW_USER_LANG", IS_SHOW_USER_LANG);
            intentUpdate.putExtra(ISTOGGLE_KEY, isToggle);

        } else {
            if (isShowMetheOtherLang()) {
                if (getOther_lang() == 8) {
                    updateViews.setImageViewBitmap(R.id.widget_textview2, makeThaiImage(context, other_sentence));
                    updateViews.setTextViewText(R.id.lang_change_btn, SentenceMain.SEARCH_LANG_CODES[getUser_lang() - 1]);
                    updateViews.setViewVisibility(R.id.widget_textview, View.GONE);
                    updateViews.setViewVisibility(R.id.widget_textview2, View.VISIBLE);
                } else {
                    updateViews.setTextViewText(R.id.widget_textview, other_sentence);
                    updateViews.setTextViewText(R.id.lang_change_btn, SentenceMain.SEARCH_LANG_CODES[getUser_lang() - 1]);
                    updateViews.setViewVisibility(R.id.widget_textview, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.widget_textview2, View.GONE);
                }
            } else {
                if (getUser_lang() == 8) {
                    updateViews.setImageViewBitmap(R.id.widget_textview2, makeThaiImage(context, user_sentence));
                    updateViews.setTextViewText(R.id.lang_change_btn, SentenceMain.SEARCH_LANG_CODES[getOther_lang() - 1]);
                    updateViews.setViewVisibility(R.id.widget_textview, View.GONE);
                    updateViews.setViewVisibility(R.id.widget_textview2, View.VISIBLE);
                } else {
                    updateViews.setTextViewText(R.id.widget_textview, user_sentence);
                    updateViews.setTextViewText(R.id.lang_change_btn, SentenceMain.SEARCH_LANG_CODES[getOther_lang() - 1]);
                    updateViews.setViewVisibility(R.id.widget_textview, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.widget_textview2, View.GONE);
                }
            }

            intent.putExtra("IS_SHOW_USER_LANG", IS_SHOW_USER_LANG);
            intentUpdate.putExtra(ISTOGGLE_KEY, isToggle);
        }

        // Closes only a helper opened in this call; on a toggle no helper was opened here.
        if (isExcuteDB == true) {
            db.close();
        }

        Intent intentStart = new Intent(context, TodaySentenceWidget.class);
        intentStart.setAction(GO_DETAIL);
        intentStart.putExtra("com.ralnelia.translator.l10.main.sentenceId", sentenceID);

        // The three broadcast PendingIntents share request code 0 but stay distinct because their
        // actions differ; FLAG_UPDATE_CURRENT replaces the extras of an existing one, so the
        // latest sentence id and flags are delivered.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentStart, PendingIntent.FLAG_UPDATE_CURRENT);
        updateViews.setOnClickPendingIntent(R.id.widget_textview, pendingIntent);
        updateViews.setOnClickPendingIntent(R.id.widget_textview2, pendingIntent);

        // This button starts StartMain directly as an activity, without passing through onReceive.
        PendingIntent start_button_intent = PendingIntent.getActivity(context, 0, new Intent(context, StartMain.class), 0);
        updateViews.setOnClickPendingIntent(R.id.button01, start_button_intent);

        PendingIntent intentPending = PendingIntent.getBroadcast(context, 0, intentUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
        updateViews.setOnClickPendingIntent(R.id.refreshBtn, intentPending);

        PendingIntent trans = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        updateViews.setOnClickPendingIntent(R.id.lang_change_btn, trans);

        setProvider(this);

        appWidgetManager.updateAppWidget(cName, updateViews);

        // schedule the next automatic refresh
        int timeRe = getRefreshTime(context);
        // Next refresh is now plus the interval; e.g. setting "1" gives 300, so the alarm fires
        // five minutes after this update.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, timeRe);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm reuses the refresh button's PendingIntent, so it goes through onReceive's
        // REFRESH path, and setting an alarm with an equal PendingIntent replaces the earlier one,
        // leaving one refresh pending.
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intentPending);
    }

    /**
     * Renders the sentence off-screen into a bitmap: a TextView sized to the widget dimensions,
     * using SentenceDetail.thaiFont with white, centered text of at most two lines, returns its
     * drawing cache for an image view.
     */
    private Bitmap makeThaiImage(Context context, String sentence) {
        TextView tv;

        int tvWidth = (int) context.getResources().getDimension(R.dimen.widget_tv_width);
        int tvHeight = (int) context.getResources().getDimension(R.dimen.widget_tv_height);
        int textSize = (int) context.getResources().getDimension(R.dimen.widget_text_size);

        // Called before thaiFont is read below.
        SentenceDetail.getFont(context);

        tv = new TextView(context);
        tv.setBackgroundResource(R.drawable.blank);
        // layout() is called directly because the view is never attached to a window; without it
        // the view has no size to draw into.
        tv.layout(0, 0, tvWidth, tvHeight);
        tv.setMaxLines(2);
        tv.setTypeface(SentenceDetail.thaiFont);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv.setTextColor(Color.WHITE);
        tv.setText(sentence);
        tv.setDrawingCacheEnabled(true);
        tv.buildDrawingCache();

        // The returned bitmap belongs to the view's drawing cache.
        return tv.getDrawingCache();
    }

    /**
     * Maps the stored setting to seconds: "1" 300, "2" 1800, "3" 3600, "4" 43200, "5" 86400; a
     * missing or any other value keeps 1800.
     */
    private int getRefreshTime(Context context) {
        int time = 1800;
        SharedPreferences pref = context.getSharedPreferences("refreshSettingsValue", Context.MODE_PRIVATE);
        String timeString = pref.getString("time_value", null);
        if (timeString != null) {
            if (timeString.equals("1")) {
                time = 300;
            } else if (timeString.equals("2")) {
                // keeps the default of 1800 seconds
            } else if (timeString.equals("3")) {
                time = 3600;
            } else if (timeString.equals("4")) {
                time = 43200;
            } else if (timeString.equals("5")) {
                time = 86400;
            }
        }
        return time;
    }

    /**
     * Fills in only language codes still 0 in DTO: the user language from the locale (ja 3, ko 1,
     * zh 4, anything else 2), then the other language as 1 when the user language is 2 and as 2
     * otherwise.
     */
    public static void setLang(Context context) {

        Locale lsys = context.getResources().getConfiguration().locale;

        // Takes the first two characters of the locale string; e.g. "ko_KR" gives "ko", which maps
        // to 1.
        String langCode = lsys.toString().substring(0, 2);
        if (getUser_lang() == 0) {
            // The check is repeated after the dialog is constructed, so the locale default applies
            // only if the user language is still 0.
            new LanguageSelectDialog(context);
        }
        if (getUser_lang() == 0) {
            if (langCode.compareTo("ja") == 0) {
                setUser_lang(3);
            } else if (langCode.compareTo("ko") == 0) {
                setUser_lang(1);
            } else if (langCode.compareTo("zh") == 0) {
                setUser_lang(4);
            } else {
                setUser_lang(2);
            }

        }

        if (getOther_lang() == 0) {
            if (getUser_lang() == 2) {
                setOther_lang(1);
            } else {
                setOther_lang(2);
            }
        }
    }

    /**
     * Draws r in 0 to min minus 1 by rejection, with min 610 or 4002 per isIS_LITE_VERSION; r of 0
     * becomes 2, db.getRandomID(r) gives the new _id, and getSentenceDetailForWidget loads that
     * sentence. Exceptions are swallowed, so after a failed lookup _id keeps its previous value.
     */
    public void getSentenceData() {
        int min;
        if (isIS_LITE_VERSION()) {
            min = 610;
        } else {
            min = 4002;
        }
        // Starting at 10000 forces at least one draw; each draw truncates Math.random() times
        // 10000 to 0 to 9999, e.g. 7321 is redrawn when min is 610.
        int r = 10000;
        while (r >= min) {
            r = (int) (Math.random() * 10000.0);
        }

        try {
            if (r == 0) {
                r = 2;
            }
            _id = db.getRandomID(r);
        } catch (Exception e) {

        }

        try {
            db.getSentenceDetailForWidget(_id);
        } catch (Exception e) {

        }
    }

    /**
     * Access Method for the _id property.
     * 
     * @return the _id property.
     */
    public static int get_id() {
        return _id;
    }

    /**
     * Setter method for the _id property.
     * 
     * @param id the _id property.
     */
    public static void set_id(int id) {
        _id = id;
    }

    /**
     * Access Method for the userText property.
     * 
     * @return the userText property.
     */
    public static String getUserText() {
        return userText;
    }

    /**
     * Setter method for the userText property.
     * 
     * @param userText the userText property.
     */
    public static void setUserText(String userText) {
        TodaySentenceWidget.userText = userText;
    }

    /**
     * Access Method for the targetText property.
     * 
     * @return the targetText property.
     */
    public static String getTargetText() {
        return targetText;
    }

    /**
     * Setter method for the targetText property.
     * 
     * @param targetText the targetText property.
     */
    public static void setTargetText(String targetText) {
        TodaySentenceWidget.targetText = targetText;
    }
}
