/*
 * A LinearLayout root for confirm layouts that starts hidden and, on its first showNow, finds its
 * children by tag, sets localized texts, fills in the price and wires the two buttons. Both
 * buttons go through doNotifyPurchase, which hides the view and reports the choice to the
 * callback. If the layout has an ad_container, showNow builds an ad view through TSAppcHelper once
 * and asks it to load. Ad content received later comes in through showNow with arguments and is
 * passed on to that ad view. setAppcHelper, setCallback and setType must be called before the
 * first showNow, since setup reads them.
 */
package com.ralnelia.appc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdSize;
import com.ralnelia.google.admob.TSAdViewParam;
import com.ralnelia.translator.l10.main.AppDrawables;
import com.ralnelia.translator.l10.main.AppStrings;
import com.ralnelia.translator.l10.main.DTO;
import com.ralnelia.translator.l10.main.MarketClass;
import com.ralnelia.translator.l10.main.SentenceDetail;
import com.ralnelia.translator.l10.main.TSDialogManager;
import com.ralnelia.updateapi.UpdateAPI;

public class TSAppcConfirmView extends LinearLayout {
	/**
	 * Guards one-time setup; it is set only at the end of findAllViews.
	 */
	protected boolean mbViewIsInit = false;
	private TextView mPriceView;
	/**
	 * Read back from the price view after FULL_VERSION is put in it, then used with String.format.
	 * For example, a text "Full %s" and price "1,000" would show "Full 1,000".
	 */
	private String mPriceStringFormat;
	protected TSAppcConfirmPopup.Callback mCallback;
	private TSAppcHelper mAppcHelper;
	private FrameLayout mAdContainer;
	private int mType;
	TSAppcHelper.TSAdAppcView mAdAppcView;

	private Context mContext;
	
	public TSAppcConfirmView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(View.GONE);
		mContext = context;
	}
	
	public void setAppcHelper(TSAppcHelper helper) {
		mAppcHelper = helper;
	}
	
	/**
	 * The show path needs a container and a helper, and it builds the ad view only once. mContext
	 * must be an Activity, otherwise the cast throws inside the try. The exception is caught,
	 * mAdAppcView stays null and the container is still made visible.
	 */
	private void showAppcAd(boolean bShow) {
		if (bShow && mAdContainer != null && mAppcHelper != null) {
			if (mAdAppcView == null) {
				try
				{
					TSAdViewParam adParam = new TSAdViewParam((Activity)mContext, mAdContainer, AdSize.IAB_MRECT);
					AppDrawables.getInstance();
					// A click on the default ad opens the MarketClass activity unless UpdateAPI
					// reports the market "tstore", compared ignoring case.
					adParam.setDefaultAd(AppDrawables.M_RECT_BANNER_DRAWABLE, 0, new TSAdViewParam.onDefaultAdClickListner() {
						@Override
						public void onClickDefaultAd(int nAdTag) {
							if(!(UpdateAPI.getS_Market().equalsIgnoreCase("tstore"))) {
								Intent it = new Intent(mContext, MarketClass.GetClass());
								mContext.startActivity(it);
							}							
						}
					});
					mAdAppcView = mAppcHelper.createAppcAdView(adParam);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					mAdAppcView = null;
				}
			}
			
			// When creation failed, no load is requested, but the container is still shown and
			// holds whatever the helper added.
			if (mAdAppcView != null) {
				mAppcHelper.requestAppcAd(mAdAppcView);
			}
			mAdContainer.setVisibility(View.VISIBLE);
		}
		else {
			// The hide path only drops the reference; the ad view remains a child of the
			// container.
			if (mAdAppcView != null) {
				mAdAppcView = null;
			}
			
			if (mAdContainer != null) mAdContainer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Needs the price view, the format and the callback. A null or empty price hides the price
	 * view instead of showing an empty format. It is called only from findAllViews, so the price
	 * is read once.
	 */
	private void applyPriceString() {
		if (mPriceView != null && mPriceStringFormat != null) {
			if (mCallback != null) {
				String szPriceInfo = mCallback.getProductPriceString(false);
				if(szPriceInfo != null && szPriceInfo.length() >= 1) {
					mPriceView.setText(String.format(mPriceStringFormat, szPriceInfo));
					mPriceView.setVisibility(View.VISIBLE);
				} else {
					mPriceView.setVisibility(View.GONE);
				}
			}
		}
	}


	
	protected void findAllViews() {
		if (mbViewIsInit == false) {			
			// The returned instances are discarded; the calls come before the static string fields
			// read below.
			TSDialogManager.DialogStringManager.getInstance(this.getContext());
			AppStrings.getInstance(this.getContext());
			
			TextView priceView = (TextView) findViewWithTag("confirm_purchase_price");
			if (priceView != null) {
				mPriceView = priceView;
				mPriceView.setText(TSDialogManager.DialogStringManager.FULL_VERSION);
				mPriceStringFormat = priceView.getText().toString();
				applyPriceString();
			}
			

			// The shared font is loaded only if no earlier code has loaded it.
			if(SentenceDetail.thaiFont == null) SentenceDetail.getFont(this.getContext());
			
			mAdContainer = (FrameLayout) findViewWithTag("ad_container");
			
			Button btn = (Button) findViewWithTag("btn_purchase_now");
			// title is used without a null check, so a layout with btn_purchase_now must also
			// contain tv_confirm_purchase.
			TextView title = (TextView) findViewWithTag("tv_confirm_purchase");
			if (btn != null) {

				if (mType == TSAppcConfirmPopup.TYPE_QUIT) {
					// When the user language value is 8, SentenceDetail.thaiFont is applied to the
					// title and the button.
					if(DTO.getUser_lang() == 8) {
						title.setTypeface(SentenceDetail.thaiFont);
						btn.setTypeface(SentenceDetail.thaiFont);
					}
					btn.setText(TSDialogManager.DialogStringManager.QUIT);
					title.setText(TSDialogManager.DialogStringManager.QUIT_CONFIRM);
				}
				else
				{
					if(DTO.getUser_lang() == 8) {
						title.setTypeface(SentenceDetail.thaiFont);
						btn.setTypeface(SentenceDetail.thaiFont);
					}
					
					btn.setText(TSDialogManager.DialogStringManager.BTN_BUYNOW);
					title.setText(TSDialogManager.DialogStringManager.DAY3_AFTER_POPUP);
				}

				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						doNotifyPurchase(true);
					}
				});
			}
			
			// In the quit type this button shows the cancel string and gets no font change; other
			// types get the later text.
			btn = (Button) findViewWithTag("btn_purchase_later");
			if (btn != null) {
				if (mType == TSAppcConfirmPopup.TYPE_QUIT) {
					btn.setText(AppStrings.CANCEL_STRING);
				}
				else
				{

					if(DTO.getUser_lang() == 8) {

						title.setTypeface(SentenceDetail.thaiFont);
						btn.setTypeface(SentenceDetail.thaiFont);
					}					
					btn.setText(TSDialogManager.DialogStringManager.BTN_LATER);
				}
				
				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						doNotifyPurchase(false);
					}
				});
			}
			
			mbViewIsInit = true;
		}
	}
	
	/**
	 * Setup runs lazily here. The ad is requested only when setup found an ad_container.
	 */
	public void showNow() {
		if (mbViewIsInit == false) findAllViews();
		setVisibility(View.VISIBLE);
		if (mAdContainer != null) showAppcAd(true);
	}
	
	/**
	 * Clearing mAdAppcView makes the next showNow build a new ad view, and the helper then removes
	 * the old one from the container.
	 */
	public void hideNow() {
		if (mAdAppcView != null) {
			mAdAppcView = null;
		}
		setVisibility(View.GONE);
	}
	
	/**
	 *	결제하기 액션의 콜백을 호출
	 */
	protected void doNotifyPurchase(boolean bNow) {
		// The view is hidden before the callback runs, so the callback sees it already hidden.
		hideNow();
		if (mCallback != null) mCallback.onPurchaseConfirmViewDone(bNow);
	}

	public void setCallback(TSAppcConfirmPopup.Callback callback) {
		mCallback = callback;
	}

	public void setType(int mType) {
		this.mType = mType;
	}

	/**
	 * Does nothing until an ad view exists.
	 */
	public void showNow(String appName, String description, String caption,
			Bitmap icon, Bitmap banner) {		
		if (mAdAppcView != null)
			mAdAppcView.onShow(appName, description, caption, icon, banner);
		
	}
	
}
