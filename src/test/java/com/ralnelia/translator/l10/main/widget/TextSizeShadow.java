package com.ralnelia.translator.l10.main.widget;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.TextView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Keeps the pixel size that the last TextView was given, since the legacy canvas draws no text
 * into the widget's bitmap.
 */
@Implements(TextView.class)
public class TextSizeShadow extends ShadowTextView {
	static float lastTextSizePx;
	@RealObject
	private TextView view;

	@Implementation
	protected void setTextSize(int unit, float size) {
		reflector(TextViewReflector.class, view).setTextSize(unit, size);
		lastTextSizePx = view.getTextSize();
	}

	@ForType(TextView.class)
	interface TextViewReflector {
		@Direct
		void setTextSize(int unit, float size);
	}
}
