/*
 * Shows a non-cancelable alert dialog whose only content is a TSAppcConfirmView, inflated from one
 * of three layouts chosen by the type. show() finds the layout by name and inflates it, then hands
 * the helper, callback and type to the view. It then creates and shows the dialog and calls
 * showNow, so the view sets itself up and requests an ad. Ad content that arrives later is
 * forwarded to the view through onShow. Closing through dimiss() or through the dialog's dismiss
 * listener hides the view and drops the reference.
 */
package com.ralnelia.appc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;

import java.util.Date;

public class TSAppcConfirmPopup extends AlertDialog.Builder {
	/**
	 * The type picks the layout in show(): TYPE_DISCOUNT uses purchase_bargain_confirm, TYPE_QUIT
	 * uses appc_quit_confirm, and any other value, TYPE_PURCHASE_CONFIRM included, uses
	 * appc_confirm.
	 */
	public static final int TYPE_PURCHASE_CONFIRM				= 0;
	public static final int TYPE_DISCOUNT					= 1;
	public static final int TYPE_QUIT					= 2;
	
	/**
	 * The view calls onPurchaseConfirmViewDone with true from the buy-now button and false from
	 * the later or cancel button. getProductPriceString(false) supplies the price text.
	 */
	public interface Callback {
		public void onPurchaseConfirmViewDone(boolean bPurchase);
		public String getProductPriceString(boolean bFullPrice);
		public Date getProductDiscountStartDay();
		public Date getProductDiscountEndDay();
	}
	
	private Context mContext;
	private AlertDialog mDialog;
	private TSAppcConfirmView mChildView;
	private Callback mCallback;
	private int mType;
	private TSAppcHelper mHelper;
	
	public TSAppcConfirmPopup(Context context, TSAppcHelper appcHelper, Callback callbak, int nType) {
		super(context);
		mContext = context;
		mCallback = callbak;
		mHelper = appcHelper;
		mType = nType;
		// The back key cannot close this dialog, so it closes only when code calls dimiss() or
		// dismisses the returned dialog.
		setCancelable(false);
	}
	
	/**
	 * The view is hidden and cleared before dismissing, so the dismiss listener then finds
	 * mChildView null and does nothing more.
	 */
	public void dimiss() {
		if (mChildView != null) {
			mChildView.hideNow();
			mChildView = null;
		}
		if (mDialog != null) mDialog.dismiss();
	}
	
	@Override
	public AlertDialog show() {
		final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final Resources res = mContext.getResources();
		int nResID;
		if (mType == TYPE_DISCOUNT) nResID = res.getIdentifier("purchase_bargain_confirm", "layout", mContext.getPackageName());
		else if (mType == TYPE_QUIT) nResID = res.getIdentifier("appc_quit_confirm", "layout", mContext.getPackageName());
		else nResID = res.getIdentifier("appc_confirm", "layout", mContext.getPackageName());
		
		// getIdentifier returns 0 when the layout name is absent, and show() then returns null
		// instead of a dialog. The layout's root must be a TSAppcConfirmView or the cast fails.
		if (nResID == 0) return null;
		mChildView = (TSAppcConfirmView) inflater.inflate(nResID, null);
		if (mChildView == null) return null;
		
		mChildView.setAppcHelper(mHelper);
		mChildView.setCallback(mCallback);
		mChildView.setType(mType);
		
		// The view must be set before create(), which builds the dialog from the builder's current
		// settings.
		setView(mChildView);
		mDialog = create();
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mChildView != null) {
					mChildView.hideNow();
					mChildView = null;
				}
			}
		});
		mDialog.show();
		mChildView.showNow();
		return mDialog;
	}
	
	/**
	 * False before show() and also when show() returned null.
	 */
	public boolean isShowing() {
		return (mDialog == null? false:mDialog.isShowing());
	}
	
	/**
	 * Ignored when no view is present, that is before show() or after dismissal.
	 */
	public void onShow(String appName, String description, String caption, Bitmap icon, Bitmap banner){
		if (mChildView != null){			
			mChildView.showNow(appName, description, caption, icon, banner);
		}
	}
	
}
