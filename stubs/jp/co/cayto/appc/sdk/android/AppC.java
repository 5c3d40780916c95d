package jp.co.cayto.appc.sdk.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

/**
 * Stand-in for the AppC ad SDK, which no registry serves. It reaches no ad server and serves no
 * ad: the app hands ad data in itself (TSAppcConfirmPopup.onShow).
 */
public class AppC {
	public interface OnAppCMatchAppListener {
		public void onMatchAppCreateLayout(String appName, String description, String caption,
				Bitmap icon, Bitmap banner);
	}

	/** The match-app ad slot: the view an ad would be shown in. */
	public static class MatchAppAd {
		private View mView;

		public void setView(View view) {
			mView = view;
		}

		/** Asks for a new ad; there is no ad server here, so the view keeps what it shows. */
		public void refresh() {
		}
	}

	public final MatchAppAd MatchApp = new MatchAppAd();

	public AppC(Activity activity) {
	}
}
