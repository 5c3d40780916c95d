package com.google.ads;

/**
 * Stand-in for the old AdMob SDK's AdSize, which no registry serves: only the two sizes the app
 * names. Callers compare them by identity.
 */
public final class AdSize {
	public static final AdSize BANNER = new AdSize();
	public static final AdSize IAB_MRECT = new AdSize();

	private AdSize() {
	}
}
