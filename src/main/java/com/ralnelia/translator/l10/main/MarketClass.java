/*
 * Forwards to the store: onCreate starts a view intent for this package's market page and then
 * finishes, so nothing of its own stays on screen.
 */
package com.ralnelia.translator.l10.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens this app's page in the store, then closes.
 */
public class MarketClass extends Activity {
	public static Class<?> GetClass() {
		return MarketClass.class;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
		finish();
	}
}
