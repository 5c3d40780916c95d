/*
 * Builds AppC match-app ad views inside the container given by a TSAdViewParam and switches
 * between them and a placeholder. createAppcAdView adds a DefaultAdView placeholder to an empty
 * container and removes any earlier TSAdAppcView. It then binds a fresh AppC to a new hidden ad
 * view, refreshes it and leaves the placeholder showing. AdListenerWrapper toggles visibility by
 * finding both views in the container by class. TSAdAppcView.onShow fills the ad's texts and icon
 * and switches to it. Both view classes size themselves from fixed dip sizes for BANNER and
 * IAB_MRECT, converted with a static DisplayMetrics cached on first use.
 */
package com.ralnelia.appc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdSize;
import com.ralnelia.google.admob.TSAdViewParam;
import com.ralnelia.interpreter.eur.R;

import jp.co.cayto.appc.sdk.android.AppC;

public abstract class TSAppcHelper {
	private static final String TAG = "TSAppcHelper";
	private ViewGroup.LayoutParams mlayoutParam;
	/**
	 * Filled on the first Dip2Pixel call and kept afterwards, so later conversions use the metrics
	 * of the first context seen.
	 */
	static DisplayMetrics displayMetrics;
	/**
	 * Replaced by each createAppcAdView call; only the newest instance is held here.
	 */
	private AppC mAppC;
		
	/**
	 * Adds the placeholder only when the container has no children, so it is added once per
	 * container. A container that already holds any view gets no placeholder.
	 */
	private void createDefaultAd(TSAdViewParam adParam)
	{
		int childCnt = adParam.mContainer.getChildCount();

		if (childCnt <= 0)
		{
			DefaultAdView adview = new DefaultAdView(adParam);
			adParam.mContainer.addView(adview, mlayoutParam);
		}
	}
	
	/**
	 * The placeholder goes in first, then the hidden ad view. showAd(false) then leaves only the
	 * placeholder visible. Each call creates a new AppC, which replaces mAppC, and a new ad view,
	 * which replaces an older one in the same container.
	 */
	public TSAdAppcView createAppcAdView(TSAdViewParam adParam) throws Exception
	{
		// Shared by the placeholder and the ad view: full width, height from content.
		if(mlayoutParam == null) mlayoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT);

		mAppC = new AppC(adParam.mActivity);
		
		createDefaultAd(adParam);
		TSAdAppcView oldView = getAdViewInContainer(adParam.mContainer);
		if(oldView != null) adParam.mContainer.removeView(oldView);
		TSAdAppcView adview = new TSAdAppcView(adParam, mAppC);

		// The new view is registered with MatchApp before refresh is requested.
		mAppC.MatchApp.setView(adview);
	    mAppC.MatchApp.refresh();	

		adview.setVisibility(View.GONE);
		adParam.mContainer.addView(adview, mlayoutParam);
		
		// showAd(false) leaves the placeholder visible and the ad view hidden until onShow
		// switches them.
		AdListenerWrapper listnerWrapper = new AdListenerWrapper(adParam);
		adview.setAdListener(listnerWrapper);		
		listnerWrapper.showAd(false);
		adParam.mContainer.setVisibility(View.VISIBLE);
		return adview;
	}
	
	/**
	 * Returns the first child of that class, or null when there is none. getDefAdViewInContainer
	 * below works the same way.
	 */
	private static TSAdAppcView getAdViewInContainer(ViewGroup container) {
		int cnt = container.getChildCount();
		for(int i = 0; i < cnt; i++)
		{
			View v = container.getChildAt(i);
			if (v instanceof TSAdAppcView)
			{
				return (TSAdAppcView) v;
			}
		}
		return null;
	}
	
	private static DefaultAdView getDefAdViewInContainer(ViewGroup container) {
		int cnt = container.getChildCount();
		for(int i = 0; i < cnt; i++)
		{
			View v = container.getChildAt(i);
			if (v instanceof DefaultAdView)
			{
				return (DefaultAdView) v;
			}
		}
		return null;
	}
	
	/**
	 *	Convert DIP to pixels
	 */	
	private static float Dip2Pixel(Context context, float dip)
	{
		if(displayMetrics == null) displayMetrics = context.getResources().getDisplayMetrics();
		if(displayMetrics != null) return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, displayMetrics);
		
		return dip;
	}
	
	/**
	 * Loading means refreshing the AppC bound to the view; it is a no-op when that view holds no
	 * AppC.
	 */
	public void requestAppcAd(TSAdAppcView adView)
	{
		Log.d(TAG, "requestAd for View:" + adView);
		adView.loadAd();
	}
	
	public static class AdListenerWrapper implements AppC.OnAppCMatchAppListener
	{
		private TSAdViewParam mAdParam;
		
		public AdListenerWrapper(TSAdViewParam adParam)
		{
			super();			
			mAdParam = adParam; 
		}
		
		/**
		 * Exactly one of the two views is made visible. A view missing from the container is
		 * skipped.
		 */
		private void showAd(boolean bShow)
		{
			int nAdViewVisibility = View.GONE;
			int nDefAdViewVisibility = View.GONE;

			if(bShow == false)
			{
				nAdViewVisibility = View.GONE;
				nDefAdViewVisibility = View.VISIBLE;
			}
			else
			{
				nAdViewVisibility = View.VISIBLE;
				nDefAdViewVisibility = View.GONE;
			}

			TSAdAppcView adView = getAdViewInContainer(mAdParam.mContainer);
			if(adView != null) adView.setVisibility(nAdViewVisibility);
			
			View defView = getDefAdViewInContainer(mAdParam.mContainer); 
			if(defView != null) defView.setVisibility(nDefAdViewVisibility);

		}

		/**
		 * Passes the match content on to the param's mMatchListener when one is set. It does not
		 * change visibility itself.
		 */
		@Override
		public void onMatchAppCreateLayout(String appName, String description,
				String caption, Bitmap icon, Bitmap banner) {
			Log.d(TAG, "onMatchAppCreateLayout");
			if(mAdParam.mMatchListener != null) {
				mAdParam.mMatchListener.onMatchAppCreateLayout(appName, description, caption, icon, banner);
			}
			
		}
	}

	static class DefaultAdView extends View
	{
		TSAdViewParam mAdParam;

		/**
		 * The background uses the default drawable when its id is nonzero and is transparent
		 * otherwise. The view is clickable only when a default click listener exists.
		 */
		public DefaultAdView(TSAdViewParam adParam) {
			super(adParam.mContainer.getContext());
			mAdParam = adParam;
			if(mAdParam.mDefaultData != null && mAdParam.mDefaultData.mDrawableID != 0)
			{
				this.setBackgroundResource(mAdParam.mDefaultData.mDrawableID);
			}
			else
			{
				setBackgroundColor(Color.TRANSPARENT);
			}

			if(mAdParam.mDefaultData != null && mAdParam.mDefaultData.mListner != null) {
				this.setClickable(true);
				this.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mAdParam.mDefaultData.mListner.onClickDefaultAd(mAdParam.mDefaultData.mAdTag);
					}
				});
			} else {
				this.setClickable(false);
				this.setOnClickListener(null);
			}
		}
		
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			float default_W_DIP = 400.0f;	
			float default_H_DIP = 50.0f;			
         
			if(mAdParam.mSize == AdSize.BANNER)
			{
				//default size
			}
			else if(mAdParam.mSize == AdSize.IAB_MRECT)
			{
				default_W_DIP = 300.0f;
				default_H_DIP = 250.0f+1;
			}
				int nNeedW = (int)Dip2Pixel(this.getContext(), default_W_DIP); 
				int nNeedH = (int)Dip2Pixel(this.getContext(), default_H_DIP); 
			
				int W = resolveSize(nNeedW, widthMeasureSpec);
				int H = resolveSize(nNeedH, heightMeasureSpec);
			
				setMeasuredDimension(W, H);		
			}
	}
	public static class TSAdAppcView extends RelativeLayout
	{
		AdListenerWrapper mListener;
		LayoutInflater mInflater;
		TSAdViewParam mAdParam;
		private TextView mBtnappC;
		private TextView mBtnappC_title;
		private TextView mBtnappC_desc;
		private ImageView mAppcImg;
		private View convertView;
		private AppC mAppC;

		/**
		 * The size must be BANNER or IAB_MRECT: otherwise convertView stays null and the tag
		 * lookups below throw. Only the MRECT layout supplies the description view.
		 */
		public TSAdAppcView(TSAdViewParam adParam, AppC mAppC)
		{
			super(adParam.mContainer.getContext());
			this.mAdParam = adParam;
			mInflater = (LayoutInflater) adParam.mContainer.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(mAdParam.mSize == AdSize.BANNER)
			{
				this.convertView = mInflater.inflate(R.layout.appc_banner, null);
			}
			else if(mAdParam.mSize == AdSize.IAB_MRECT)
			{
				this.convertView = mInflater.inflate(R.layout.appc_mrect, null);
				this.mBtnappC_desc = (TextView) convertView.findViewWithTag("tv_appc_desc");
			}
			
			this.mBtnappC_title =(TextView) convertView.findViewWithTag("tv_appc_title");
			this.mBtnappC =(TextView) convertView.findViewWithTag("tv_appc");			
			this.mAppcImg =(ImageView) convertView.findViewWithTag("ic_appcicon");
			
			addView(convertView);
			
			
			this.mAppC = mAppC;
			
			// Without a match listener the whole view is made non-clickable.
			if(mAdParam.mMatchListener == null) {
				this.setClickable(false);
				this.setOnClickListener(null);
			}
		}
		
		public void loadAd()
		{
			if(mAppC != null) mAppC.MatchApp.refresh();
		}
		
		public void setAdListener(AdListenerWrapper listnerWrapper)
		{
			mListener = listnerWrapper;
		}

		/**
		 * setAdListener must have been called first, as createAppcAdView does. The switch to the
		 * ad view happens even when onAdShow returned early.
		 */
		public void onShow(String appName, String description,
				String caption, Bitmap icon, Bitmap banner) {
			
			Log.d(TAG, "onShow : " + appName + " | " + description);
			onAdShow(appName, description, caption, icon, banner);
			mListener.showAd(true);
		}

		private void onAdShow(String appName, String description,
				String caption, Bitmap icon, Bitmap banner) {
			
			// With no name or no icon, the previous content stays as it was.
			if(appName == null || icon == null) return;
			mBtnappC.setText(appName);
			mBtnappC.setTextColor(Color.BLACK);

			mBtnappC_title.setText(this.getResources().getString(R.string.appc_popup_title));
			mBtnappC_title.setTextColor(Color.BLACK);

			if(mAdParam.mSize == AdSize.IAB_MRECT) 
			{
				mBtnappC_desc.setText(description);
				mBtnappC_desc.setTextColor(Color.BLACK);
			}

			// The icon is scaled four times in each direction, so a 48 by 48 icon becomes 192 by
			// 192.
			int width = icon.getWidth() * 4;
			int height = icon.getHeight() * 4;
			Bitmap resize = Bitmap.createScaledBitmap(icon, width, height, true);
			Drawable drawable = new BitmapDrawable(resize);
			mAppcImg.setBackgroundDrawable(drawable);
			// convertView is removed and re-added so it is again this layout's only child.
			this.removeAllViews();
			addView(convertView);
		}
		
		@Deprecated
		public void stop()
		{
		}
		
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			float default_W_DIP = 400.0f;	
			float default_H_DIP = 50.0f;			
         
			if(mAdParam.mSize == AdSize.BANNER)
			{
				//default size
			}
			else if(mAdParam.mSize == AdSize.IAB_MRECT)
			{
				default_W_DIP = 300.0f;
				default_H_DIP = 250.0f+1;
			}
				int nNeedW = (int)Dip2Pixel(this.getContext(), default_W_DIP); 
				int nNeedH = (int)Dip2Pixel(this.getContext(), default_H_DIP); 
			
				int W = resolveSize(nNeedW, MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.AT_MOST));
				int H = resolveSize(nNeedH, MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.AT_MOST));
			
				super.onLayout(changed, l, t, l + W, t + H);
		}
	}
	
}
