package com.ralnelia.google.admob;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.ads.AdSize;

import jp.co.cayto.appc.sdk.android.AppC;

/**
 * What an ad helper needs to build an ad view: the screen, the container the views go in, the ad
 * size, and the placeholder shown while there is no ad.
 */
public class TSAdViewParam {
	public interface onDefaultAdClickListner {
		public void onClickDefaultAd(int nAdTag);
	}

	/** The placeholder's drawable (0 for none), the tag handed back on a tap, and the tap listener. */
	public static class DefaultAdData {
		public int mDrawableID;
		public int mAdTag;
		public onDefaultAdClickListner mListner;
	}

	public Activity mActivity;
	public ViewGroup mContainer;
	public AdSize mSize;
	public DefaultAdData mDefaultData;
	/** Told of each match-app ad; null unless a caller sets it. */
	public AppC.OnAppCMatchAppListener mMatchListener;

	public TSAdViewParam(Activity activity, ViewGroup container, AdSize size) {
		mActivity = activity;
		mContainer = container;
		mSize = size;
	}

	public void setDefaultAd(int nDrawableID, int nAdTag, onDefaultAdClickListner listener) {
		mDefaultData = new DefaultAdData();
		mDefaultData.mDrawableID = nDrawableID;
		mDefaultData.mAdTag = nAdTag;
		mDefaultData.mListner = listener;
	}
}
