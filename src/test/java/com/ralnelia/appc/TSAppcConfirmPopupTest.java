/*
 * Tests the confirm popup under Robolectric. Each test shows a popup on a bare activity and then
 * finds its views by tag. The shared fields price and done connect the tests to the popup: the
 * callback reads price and records the button choice in done. Tests marked p1 check the texts, the
 * buttons and how the panel is dismissed. Tests marked p2 check how match-app data fills the ad
 * area that replaces the placeholder. The p3 test follows a tap on the placeholder through
 * MarketClass to the store intent.
 */
package com.ralnelia.appc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.ads.AdSize;
import com.ralnelia.google.admob.TSAdViewParam;
import com.ralnelia.interpreter.eur.R;
import com.ralnelia.translator.l10.main.MarketClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TSAppcConfirmPopupTest {
	private Activity screen;
	/**
	 * The callback returns this for every price request, so a test changes the price line by
	 * setting it before show.
	 */
	private String price = "$1.99";
	/**
	 * Null until a button reports. Being a Boolean, it tells "not reported" apart from a reported
	 * false.
	 */
	private Boolean done;
	private final TSAppcConfirmPopup.Callback callback = new TSAppcConfirmPopup.Callback() {
		public void onPurchaseConfirmViewDone(boolean bPurchase) {
			done = bPurchase;
		}

		public String getProductPriceString(boolean bFullPrice) {
			return price;
		}

		// Both discount dates are null in every test, including the TYPE_DISCOUNT ones.
		public Date getProductDiscountStartDay() {
			return null;
		}

		public Date getProductDiscountEndDay() {
			return null;
		}
	};
	private TSAppcConfirmPopup popup;
	private AlertDialog dialog;

	@Before
	public void openScreen() {
		screen = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Each call replaces popup and dialog, so every helper below acts on the most recent popup.
	 */
	private void show(int type) {
		popup = new TSAppcConfirmPopup(screen, new TSAppcHelper() {
		}, callback, type);
		dialog = popup.show();
	}

	/**
	 * Searches the whole decor view of the current dialog, so each tag used here has to be unique
	 * within it.
	 */
	private View tagged(String tag) {
		return dialog.getWindow().getDecorView().findViewWithTag(tag);
	}

	private String text(String tag) {
		return ((TextView) tagged(tag)).getText().toString();
	}

	/**
	 * The panel is the parent of the message view. The first test checks that it is a
	 * TSAppcConfirmView.
	 */
	private View panel() {
		return (View) tagged("tv_confirm_purchase").getParent();
	}

	/**
	 * Looks only at direct children of ad_container, returns the first child of the given type,
	 * and fails the test if there is none.
	 */
	private View child(Class<?> type) {
		FrameLayout container = (FrameLayout) tagged("ad_container");
		for (int i = 0; i < container.getChildCount(); i++) {
			if (type.isInstance(container.getChildAt(i))) return container.getChildAt(i);
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	@Test
	public void p1_eachTypeShowsItsTextsAndPriceAndIsNotCancelable() {
		// types and texts are parallel arrays. Row i holds the message, buy label and later label
		// expected for types[i]. Discount shares its texts with purchase confirm, and every type
		// shows the price line "Full version: $1.99".
		int[] types = { TSAppcConfirmPopup.TYPE_PURCHASE_CONFIRM, TSAppcConfirmPopup.TYPE_DISCOUNT,
				TSAppcConfirmPopup.TYPE_QUIT };
		String[][] texts = { { "Get the full version with every sentence.", "Buy now", "Later" },
				{ "Get the full version with every sentence.", "Buy now", "Later" },
				{ "Do you want to quit?", "Quit", "Cancel" } };
		for (int i = 0; i < types.length; i++) {
			show(types[i]);
			assertTrue(dialog.isShowing());
			assertFalse(shadowOf(dialog).isCancelable());
			assertTrue(panel() instanceof TSAppcConfirmView);
			assertEquals(View.VISIBLE, panel().getVisibility());
			assertEquals(texts[i][0], text("tv_confirm_purchase"));
			assertEquals(texts[i][1], text("btn_purchase_now"));
			assertEquals(texts[i][2], text("btn_purchase_later"));
			assertEquals("Full version: $1.99", text("confirm_purchase_price"));
			// Closes each popup before the next type is shown.
			popup.dimiss();
		}
	}

	@Test
	public void p1_buttonsHideThePanelAndReportTheChoice() {
		show(TSAppcConfirmPopup.TYPE_PURCHASE_CONFIRM);
		// Buy reports true and later reports false. Either way the panel ends up GONE.
		tagged("btn_purchase_now").performClick();
		assertEquals(Boolean.TRUE, done);
		assertEquals(View.GONE, panel().getVisibility());

		show(TSAppcConfirmPopup.TYPE_QUIT);
		tagged("btn_purchase_later").performClick();
		assertEquals(Boolean.FALSE, done);
		assertEquals(View.GONE, panel().getVisibility());

		show(TSAppcConfirmPopup.TYPE_DISCOUNT);
		View panel = panel();
		dialog.dismiss();
		// Dialog dismiss listeners are delivered through a posted message, so the looper has to
		// idle before the panel's visibility changes.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, panel.getVisibility());
		assertFalse(popup.isShowing());
	}

	@Test
	public void p1_emptyPriceHidesThePriceLine() {
		// An empty price hides the whole price line instead of showing the format with nothing
		// filled in.
		price = "";
		show(TSAppcConfirmPopup.TYPE_PURCHASE_CONFIRM);
		assertEquals(View.GONE, tagged("confirm_purchase_price").getVisibility());
	}

	@Test
	public void p2_matchAppDataReplacesThePlaceholder() {
		show(TSAppcConfirmPopup.TYPE_PURCHASE_CONFIRM);
		View placeholder = child(TSAppcHelper.DefaultAdView.class);
		View ad = child(TSAppcHelper.TSAdAppcView.class);
		assertEquals(View.VISIBLE, placeholder.getVisibility());
		// Before any data arrives, the placeholder shows the m_rect_banner drawable and the ad
		// view stays GONE.
		assertEquals(R.drawable.m_rect_banner, shadowOf(placeholder.getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, ad.getVisibility());

		// The arguments are name, description, caption, icon and banner. The banner is null here.
		// A 16×8 icon comes out 64×32: both sides are multiplied by 4, so the aspect ratio is
		// kept.
		popup.onShow("Word Quiz", "Learn words", "caption", Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888), null);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals(View.GONE, placeholder.getVisibility());
		assertEquals("Word Quiz", ((TextView) ad.findViewWithTag("tv_appc")).getText().toString());
		assertEquals("Recommended app", ((TextView) ad.findViewWithTag("tv_appc_title")).getText().toString());
		assertEquals("Learn words", ((TextView) ad.findViewWithTag("tv_appc_desc")).getText().toString());
		Bitmap icon = ((BitmapDrawable) ad.findViewWithTag("ic_appcicon").getBackground()).getBitmap();
		assertEquals(64, icon.getWidth());
		assertEquals(32, icon.getHeight());
	}

	@Test
	public void p2_dataWithoutNameOrIconLeavesTheAdViewAsItWas() {
		show(TSAppcConfirmPopup.TYPE_PURCHASE_CONFIRM);
		View ad = child(TSAppcHelper.TSAdAppcView.class);
		// A null name, or a null icon, leaves the ad view empty: no texts and no icon background.
		// Passing every other field does not change that.
		popup.onShow(null, "Learn words", "caption", Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888), null);
		popup.onShow("Word Quiz", "Learn words", "caption", null, null);
		assertEquals("", ((TextView) ad.findViewWithTag("tv_appc")).getText().toString());
		assertEquals("", ((TextView) ad.findViewWithTag("tv_appc_desc")).getText().toString());
		assertNull(ad.findViewWithTag("ic_appcicon").getBackground());
	}

	@Test
	public void p2_bannerSizeFillsTheBannerLayout() throws Exception {
		// The banner size path adds two children to the container. The banner layout has no
		// description view, so that lookup finds null.
		FrameLayout container = new FrameLayout(screen);
		TSAdViewParam param = new TSAdViewParam(screen, container, AdSize.BANNER);
		TSAppcHelper.TSAdAppcView ad = new TSAppcHelper() {
		}.createAppcAdView(param);
		assertEquals(2, container.getChildCount());
		ad.onShow("Word Quiz", "Learn words", "caption", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888), null);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals("Word Quiz", ((TextView) ad.findViewWithTag("tv_appc")).getText().toString());
		assertNull(ad.findViewWithTag("tv_appc_desc"));
	}

	@Test
	public void p2_panelShownAgainShowsTheNewAdInPlaceOfTheOld() {
		TSAppcConfirmView panel = (TSAppcConfirmView) LayoutInflater.from(screen).inflate(R.layout.appc_confirm, null);
		panel.setAppcHelper(new TSAppcHelper() {
		});
		// Showing, hiding and showing again, then showing with data, still leaves exactly two
		// children, with the filled ad at index 1. Showing the panel again does not stack extra ad
		// views.
		panel.showNow();
		panel.hideNow();
		panel.showNow();
		panel.showNow("Word Quiz", "Learn words", "caption", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888), null);
		FrameLayout container = panel.findViewWithTag("ad_container");
		assertEquals(2, container.getChildCount());
		assertEquals(View.VISIBLE, container.getChildAt(1).getVisibility());
		assertEquals("Word Quiz", ((TextView) container.getChildAt(1).findViewWithTag("tv_appc")).getText().toString());
	}

	@Test
	public void p3_placeholderTapOpensTheStorePage() {
		show(TSAppcConfirmPopup.TYPE_PURCHASE_CONFIRM);
		child(TSAppcHelper.DefaultAdView.class).performClick();
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(MarketClass.GetClass().getName(), started.getComponent().getClassName());

		// Building MarketClass from the intent the tap started checks the whole path: a market
		// view intent for this package, and the activity finishing.
		MarketClass market = Robolectric.buildActivity(MarketClass.class, started).setup().get();
		Intent store = shadowOf(market).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.ralnelia.interpreter.eur", store.getDataString());
		assertTrue(market.isFinishing());
	}
}
