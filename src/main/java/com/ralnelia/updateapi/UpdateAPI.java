package com.ralnelia.updateapi;

/**
 * Facts about the store this build is published in.
 */
public class UpdateAPI {
	private static String s_Market = "google";

	public static String getS_Market() {
		return s_Market;
	}
}
