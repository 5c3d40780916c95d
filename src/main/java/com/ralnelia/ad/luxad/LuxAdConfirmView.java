/*
 * A LinearLayout that shows a purchase or quit confirmation panel with an embedded
 * medium-rectangle ad. It starts hidden. On its first call, showNow runs findAllViews, which binds
 * child views by tag and fills their texts according to mType. showNow then makes the panel
 * visible and has LuxAdHelper build and request an ad in the "ad_container" frame. Either button
 * hides the panel and reports to the LuxAdConfirmPopup.Callback: true for the purchase-now button,
 * false for the later/cancel button. setType, setCallback and setAppcHelper need to be called
 * before the first showNow, because texts and price are applied only once and the ad needs the
 * helper.
 */
package com.ralnelia.ad.luxad;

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

public class LuxAdConfirmView extends LinearLayout {
    /**
     * The value 2 selects the quit-confirmation texts and any other value the purchase texts; it
     * is read only by findAllViews.
     */
    private int mType;
    private TextView mPriceView;
    /**
     * Taken from the price view after its text is set to FULL_VERSION; applyPriceString passes it
     * to String.format with the callback's price string.
     */
    private String mPriceStringFormat;
    private FrameLayout mAdContainer;
    LuxAdHelper.LuxAdView mAdAppcView;
    private LuxAdHelper mLuxHelper;
	/**
	 * Keeps findAllViews to a single run, so tag lookups and click listeners are set up once.
	 */
	protected boolean mbViewIsInit;
	protected LuxAdConfirmPopup.Callback mCallback;
    private Context mContext;

    public LuxAdConfirmView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mbViewIsInit = false;	
		setVisibility(View.GONE);
        mContext = context;
	}

	public void setAppcHelper(LuxAdHelper helper) {
		mLuxHelper =  helper;
	}

    /**
     * With true, builds an ad view only while none is held, requests it and shows the container;
     * with false, drops the reference and hides the container.
     */
    private void showAppcAd(boolean bShow) {
        if ( bShow  && mAdContainer != null  && mLuxHelper != null) {
            if ( mAdAppcView == null ) {
            	try {
					// mContext is cast to Activity here; if that or any later step throws, the
					// catch leaves mAdAppcView null, and the container is still made visible
					// below.
					TSAdViewParam adParam = new TSAdViewParam((Activity)mContext, mAdContainer, AdSize.IAB_MRECT);
                    AppDrawables.getInstance();
					adParam.setDefaultAd(AppDrawables.M_RECT_BANNER_DRAWABLE, 
							     		  0,   new TSAdViewParam.onDefaultAdClickListner() {
											@Override
											public void onClickDefaultAd(int nAdTag) {
												// The placeholder opens the market activity on
												// click, except when the market name equals
												// "tstore", ignoring case.
												if(!UpdateAPI.getS_Market().equalsIgnoreCase("tstore"))
												{
													Intent it = new Intent(mContext, MarketClass.GetClass());
													mContext.startActivity(it);
												}
												
											}

										} );

                	mAdAppcView = mLuxHelper.createAppcAdView(adParam);
            	} catch(Exception e) {
            		e.printStackTrace();
            		mAdAppcView = null;
            	}
            }
            if (mAdAppcView != null)
            {
            	mLuxHelper.requestAppcAd(mAdAppcView);
            }
            mAdContainer.setVisibility(View.VISIBLE);
        } else {
            if ( mAdAppcView != null ) {
                mAdAppcView = null;
            }
            if ( mAdContainer != null )
                mAdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until the price view, its format and the callback all exist; a null or empty
     * price hides the price line instead of formatting it.
     */
    private void applyPriceString() {
        if ( mPriceView != null && mPriceStringFormat != null && mCallback != null ) {
			String szPriceInfo = mCallback.getProductPriceString(false);
            if ( szPriceInfo == null || szPriceInfo.length() < 1) {
                mPriceView.setVisibility(View.GONE);
            } else {
                mPriceView.setText(String.format(mPriceStringFormat, szPriceInfo));
                mPriceView.setVisibility(View.VISIBLE);
            }
        }
    }

	protected void findAllViews() {
		if (mbViewIsInit == false) {
			TSDialogManager.DialogStringManager.getInstance(getContext());
			AppStrings.getInstance(getContext());

			TextView tv = (TextView) this.findViewWithTag("confirm_purchase_price");
			if ( tv != null ) {
				mPriceView = tv;
                tv.setText(TSDialogManager.DialogStringManager.FULL_VERSION);
				mPriceStringFormat = tv.getText().toString();
				applyPriceString();
			}
            // Loads the shared font once if no earlier code has loaded it, before it is applied to
            // the title and buttons.
            if(SentenceDetail.thaiFont == null){
                SentenceDetail.getFont(getContext());
            }
            mAdContainer = (FrameLayout)findViewWithTag("ad_container");
			Button btn = (Button) findViewWithTag("btn_purchase_now");
			// The title is used without a null check in the button branches, so the layout needs
			// "tv_confirm_purchase" whenever either button tag is present.
			TextView title = (TextView) this.findViewWithTag("tv_confirm_purchase");
			if ( btn != null ) {

				// type 2: quit confirmation
				if ( mType == 2 ) {
					// When DTO.getUser_lang() returns 8, the title and button get
					// SentenceDetail.thaiFont.
					if(DTO.getUser_lang() == 8) {
						title.setTypeface(SentenceDetail.thaiFont);
						btn.setTypeface(SentenceDetail.thaiFont);
					}
					btn.setText(TSDialogManager.DialogStringManager.QUIT);
					title.setText(TSDialogManager.DialogStringManager.QUIT_CONFIRM);

				} else {
					if(DTO.getUser_lang() == 8) {
						title.setTypeface(SentenceDetail.thaiFont);
						btn.setTypeface(SentenceDetail.thaiFont);
					}
					btn.setText(TSDialogManager.DialogStringManager.BTN_BUYNOW);
					title.setText(TSDialogManager.DialogStringManager.DAY3_AFTER_POPUP);
				}
				
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doNotifyPurchase(true);
					}
				});
			}
			// For type 2 the second button shows AppStrings.CANCEL_STRING and keeps its default
			// font; otherwise it shows BTN_LATER.
			btn = (Button) findViewWithTag("btn_purchase_later");
			if ( btn != null ) {
				
				if ( mType == 2 ) {
					btn.setText(AppStrings.CANCEL_STRING);					
				} else {
					if(DTO.getUser_lang() == 8) {
						title.setTypeface(SentenceDetail.thaiFont);
						btn.setTypeface(SentenceDetail.thaiFont);
					}
					btn.setText(TSDialogManager.DialogStringManager.BTN_LATER);
				}
				
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doNotifyPurchase(false);
					}
				});
			}
			mbViewIsInit = true;
		}
	}
	
	public void showNow() {
		if ( !mbViewIsInit )
			findAllViews();
		this.setVisibility(View.VISIBLE);
        // The ad is requested only when the layout has an "ad_container" frame.
        if ( this.mAdContainer != null )
            showAppcAd(true);
	}

	/**
	 * Dropping the ad view reference makes the next showNow build a new one; the helper then
	 * replaces the older view in the container.
	 */
	public void hideNow() {
        if ( mAdAppcView != null )
            mAdAppcView = null;
		this.setVisibility(View.GONE);
	}
	
	/**
	 * The panel hides before the callback runs, and the callback receives true from the
	 * purchase-now button and false from the other button.
	 */
	protected void doNotifyPurchase(boolean bNow) {
		hideNow();
		if ( this.mCallback != null )
			this.mCallback.onPurchaseConfirmViewDone(bNow);
	}

	public void setCallback(LuxAdConfirmPopup.Callback callback) {
		this.mCallback = callback;
	}
	
	public void setType(int mType) {
		this.mType = mType;
	}

    /**
     * Forwards ad content to the current ad view; it does nothing before the first showNow or
     * after hideNow.
     */
    public void showNow(String appName, String description, String caption, Bitmap icon, Bitmap banner) {
		if(mAdAppcView != null)
			mAdAppcView.onShow(appName, description, caption, icon, banner);
	}

}
