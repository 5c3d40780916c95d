/*
 * Builds ad views inside a container that the caller describes with a TSAdViewParam.
 * createAppcAdView adds a placeholder DefaultAdView when the container is empty and replaces any
 * earlier LuxAdView with a new hidden one. It also wires an AdListenerWrapper that switches
 * between the placeholder and the ad view; LuxAdView.onShow fills in the text and switches to the
 * ad. Both views size themselves to 300×251 dp for IAB_MRECT and 400×50 dp otherwise, converting
 * dp to pixels with display metrics cached in a static field on first use. requestAppcAd only
 * logs.
 */
package com.ralnelia.ad.luxad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdSize;
import com.ralnelia.google.admob.TSAdViewParam;
import com.ralnelia.interpreter.eur.R;

public abstract class LuxAdHelper {
	/**
	 * Placeholder whose background is the default data's drawable, or transparent when there is no
	 * default data or the drawable id is 0. It is clickable only when the default data has a
	 * listener, which receives the default data's nTag.
	 */
	static class DefaultAdView extends View {
		TSAdViewParam mAdParam;
		
		public DefaultAdView(TSAdViewParam adParam) {
			super(adParam.mContainer.getContext());	
			mAdParam = adParam;
			if ( mAdParam.mDefaultData != null &&  mAdParam.mDefaultData.mDrawableID != 0 ) 
				this.setBackgroundResource(mAdParam.mDefaultData.mDrawableID);
			else
				setBackgroundColor(Color.TRANSPARENT);

			if ( mAdParam.mDefaultData != null && mAdParam.mDefaultData.mListner != null) {
				this.setClickable(true);
				this.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if ( mAdParam.mDefaultData.mListner != null) 
							mAdParam.mDefaultData.mListner.onClickDefaultAd(mAdParam.mDefaultData.nTag);
					}
				});
				
			} else {
				this.setClickable(false);
				this.setOnClickListener(null);
			}
				
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

			float default_W_DIP = 400.0F;
			float default_H_DIP = 50.0F;
			
			if ( mAdParam.mSize == AdSize.BANNER ) {				
			} else if ( mAdParam.mSize == AdSize.IAB_MRECT ) {
				default_W_DIP = 300.0F;
				default_H_DIP = 251.0F;				
			}
			
			// Example: 300×251 dp at density 2.0 gives 600×502 px. resolveSize then returns that
			// under an UNSPECIFIED spec, the smaller of it and the limit under AT_MOST, and the
			// parent's size under EXACTLY.
			int nNeedW = (int)Dip2Pixel(getContext(), default_W_DIP);
			int nNeedH = (int)Dip2Pixel(getContext(), default_H_DIP);
			
			int W = resolveSize(nNeedW, widthMeasureSpec);
			int H = resolveSize(nNeedH, heightMeasureSpec);
			setMeasuredDimension(W, H);
		}
	}

    /**
     * Filled from whichever context converts first, and reused for every later context.
     */
    static DisplayMetrics displayMetrics;
	/**
	 * Created lazily by createAppcAdView: full width, wrap-content height, shared by the
	 * placeholder and the ad view.
	 */
	private ViewGroup.LayoutParams mlayoutParam;

    /**
     * Adds a placeholder only when the container has no children at all, so repeated calls do not
     * stack placeholders, and a container that already has any child gets none.
     */
    private void createDefaultAd(TSAdViewParam adParam) {
		int childCnt = adParam.mContainer.getChildCount();
		if (childCnt <= 0 ) {
			DefaultAdView adview = new DefaultAdView(adParam);	
			adParam.mContainer.addView(adview, mlayoutParam);
		}
	}
	
	public static class AdListenerWrapper {
		private TSAdViewParam mAdParam;
		
		public AdListenerWrapper(TSAdViewParam adParam) {
			mAdParam = adParam;
		}
	
		// shows either the ad view or the default placeholder, never both
		private void showAd(boolean bShow) {			
			int nAdViewVisibility = bShow ? View.VISIBLE : View.GONE;
			int nDefAdViewVisibility = bShow ? View.GONE  : View.VISIBLE;
			
			// Both lookups run at call time and take the first matching child, so the switch acts
			// on whatever views the container holds now; either view may be missing.
			LuxAdView adView = getAdViewInContainer(mAdParam.mContainer);
			if ( adView != null ) {
				adView.setVisibility(nAdViewVisibility);
			}						
			View defView = getDefAdViewInContainer(mAdParam.mContainer);
			if ( defView != null )
				defView.setVisibility(nDefAdViewVisibility);
		}
	}
	
	/**
	 * Inflates appc_banner for BANNER and lux_mrect for IAB_MRECT; any other size leaves
	 * convertView null, so the constructor throws at the first tag lookup.
	 */
	public static class LuxAdView extends RelativeLayout {
		AdListenerWrapper mListener;
		TSAdViewParam mAdParam;
		LayoutInflater mInflater;
		private View convertView;
		LuxAdAgent mAdAgent;
		private TextView mLuxTv;
		private Button mOk;
		private Button mCancel;

		public LuxAdView(TSAdViewParam adParam) {
			super(adParam.mContainer.getContext());

			mAdParam = adParam;
			mInflater = (LayoutInflater) adParam.mContainer.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if ( mAdParam.mSize == AdSize.BANNER ) {
				convertView = mInflater.inflate(R.layout.appc_banner, null);
			} else if ( mAdParam.mSize == AdSize.IAB_MRECT ) {
				convertView = mInflater.inflate(R.layout.lux_mrect, null);
			}
			// The agent is optional; without one, button clicks do nothing.
			if( mAdParam.mAdAgent != null) mAdAgent = mAdParam.mAdAgent;
						
			mLuxTv = (TextView) convertView.findViewWithTag("tv_lux");
			mOk = (Button) convertView.findViewWithTag("ic_luxok");
			mCancel = (Button) convertView.findViewWithTag("ic_luxcancel");
			addView(convertView);
			
			// Both buttons call the agent's onAdClick when mAdParam carries an agent.
			mOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onAdClick();
				}
			});
			
			mCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onAdClick();
				}
			});
		}

		protected void onAdClick() {
			if ( mAdAgent != null )
				mAdAgent.onAdClick();
		}

		public void setAdListener(AdListenerWrapper listnerWrapper) {
			mListener = listnerWrapper;
		}

		/**
		 * mListener is used without a null check, so setAdListener must come first, as
		 * createAppcAdView does.
		 */
		public void onShow(String appName, String description, String caption, Bitmap icon, Bitmap banner) {
			Log.d("LuxAdHelper","onShow : " + appName + " | " + description);
			onAdShow(appName, description, caption, icon, banner);
			mListener.showAd(true);
		}
		
		/**
		 * Only appName is used: when it is set, the text turns white and convertView is detached
		 * and re-added; with null, the inflated text stays unchanged.
		 */
		private void onAdShow(String appName, String description, String caption, Bitmap icon, Bitmap banner) {
			if( appName != null ){
				mLuxTv.setText(appName);
				mLuxTv.setTextColor(Color.WHITE);
				this.removeAllViews();
				addView(convertView);
			}
			
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			float default_W_DIP = 400.0F;
			float default_H_DIP = 50.0F;
			
			if ( mAdParam.mSize == AdSize.BANNER ) {				
			} else if ( mAdParam.mSize == AdSize.IAB_MRECT ) {
				default_W_DIP = 300.0F;
				default_H_DIP = 251.0F;				
			}
			
			int nNeedW = (int)Dip2Pixel(getContext(), default_W_DIP);
			int nNeedH = (int)Dip2Pixel(getContext(), default_H_DIP);
			
			// Children are laid out no larger than the default size: at density 1.5 a banner needs
			// 600 px, so in a 720 px slot W is min(600, 720) = 600.
			int W = resolveSize(nNeedW, MeasureSpec.makeMeasureSpec(r-l, MeasureSpec.AT_MOST));
			int H = resolveSize(nNeedH, MeasureSpec.makeMeasureSpec(b-t, MeasureSpec.AT_MOST));
			super.onLayout(changed, l, t, l+W, t+H);
		}

	}
	
	private final static String TAG = "LuxAdHelper";
	
	/**
	 * Returns the first LuxAdView child, or null when there is none.
	 */
	private static LuxAdView getAdViewInContainer(ViewGroup container) {
		LuxAdView view = null;
		int cnt = container.getChildCount();
		for(int i = 0; i < cnt; i++) {
			View v = container.getChildAt(i);
			if ( v instanceof LuxAdView ) {
				view = (LuxAdView)v;
				break;
			}
		}
		return view;
	}
	
	private static DefaultAdView getDefAdViewInContainer(ViewGroup container) {
		DefaultAdView view = null;
		int cnt = container.getChildCount();
		for(int i = 0; i < cnt; i++) {
			View v = container.getChildAt(i);
			if ( v instanceof DefaultAdView ) {
				view = (DefaultAdView)v;
				break;
			}
		}
		return view;
	}
	
	/**
	 * Returns the dp value unchanged when no display metrics can be had.
	 */
	private static float Dip2Pixel(Context context, float dip) {
		if ( displayMetrics == null ) 
			displayMetrics = context.getResources().getDisplayMetrics();
		if ( displayMetrics != null ) 
			return TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dip, displayMetrics );
		else 
			return dip;
	}
	
	public LuxAdHelper() { 
		
	}
	
	
	/**
	 * Order matters: the placeholder goes in first and the ad view is added hidden, so the
	 * placeholder shows until onShow. A new ad view replaces an older one in the same container.
	 */
	public LuxAdView createAppcAdView(TSAdViewParam adParam) throws Exception {
		if(mlayoutParam == null)
			mlayoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		createDefaultAd(adParam);
		LuxAdView oldView = getAdViewInContainer(adParam.mContainer);
		if ( oldView != null )
			adParam.mContainer.removeView(oldView);
		LuxAdView adview = new LuxAdView(adParam);
		adview.setVisibility(View.GONE);
		adParam.mContainer.addView(adview, mlayoutParam);
		// The wrapper holds the same param, so it switches the views in this container.
		AdListenerWrapper listnerWrapper = new AdListenerWrapper(adParam);
		adview.setAdListener(listnerWrapper);
		
		// The placeholder shows first and the new ad view stays hidden, and the container itself
		// is made visible.
		listnerWrapper.showAd(false);
		adParam.mContainer.setVisibility(View.VISIBLE);
		
		return adview;
	}
	
	
	/**
	 * No request is made here, so the ad view appears only when onShow is called.
	 */
	public void requestAppcAd(final LuxAdView adView) {
		Log.d(TAG, "requestAd for View:" + adView);
	}
}
