/*
 * Wraps the LuxAd SDK's alert-ad request so the caller gets one String result or a null after a
 * time-out. requestAd arms a 5000 ms time-out on the handler and then asks the SDK for an alert
 * ad. The SDK's onReceivedAlertAD result goes through onThreadTerminated, which cancels the
 * time-out and posts the landing URL to the handler; the handler's handleMessage then calls
 * onRequestAdDone, which passes it to the listener. If the time-out fires first, the listener gets
 * null and the handler's time-out flag makes onRequestAdDone drop the later result. Construction
 * throws below API 10 or when the default locale's country is neither "ko" nor "kr".
 */
package com.ralnelia.ad.luxad;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Locale;

import kr.ninth.luxad.android.ADListener;
import kr.ninth.luxad.android.LuxAd;

public class LuxAdAgent {
	private final static String TAG = "LuxAdAgent";
	/**
	 * Time-out in milliseconds: if the SDK has not answered within 5 seconds of requestAd, the
	 * listener receives null.
	 */
	private static final long LUX_AD_REQUEST_TIME_OUT = 5000;
	
	protected LuxAd mAdAgent;
	protected LuxAdAgentListener mListener;
	protected LuxAdMsgHandler mHandler;
    protected Context mContext;
	
	public interface LuxAdAgentListener {
		void onLuxAdReceived(String strAd);
	}
	
    /**
     * Every listener call passes through this handler, so it runs on the thread whose Looper the
     * no-argument Handler constructor bound it to, which is the thread that built the agent.
     */
    static class LuxAdMsgHandler extends Handler {
    	private LuxAdAgent mAgent;
    	private static final int MSG_CALL_CALLBACK=	1;
    	private static final int MSG_LUX_AD_REQUEST_TIME_OUT=	0;
    	/**
    	 * Set only when the time-out message is handled and cleared by onRequestAd;
    	 * onRequestAdDone reads it so a result arriving after the null has been reported is not
    	 * reported again.
    	 */
    	private boolean mbTimeOut;
    	
        public void cancelTimeOut() {
        	removeMessages(MSG_LUX_AD_REQUEST_TIME_OUT);
        }

        public LuxAdMsgHandler(LuxAdAgent agent) {
            mAgent = agent;
        }
        
        /**
         * Must run before the SDK request: it clears the flag and removes any pending time-out, so
         * only one time-out is armed per request.
         */
        public void onRequestAd() {
        	mbTimeOut = false;
        	removeMessages(MSG_LUX_AD_REQUEST_TIME_OUT);
            sendEmptyMessageDelayed(MSG_LUX_AD_REQUEST_TIME_OUT, LUX_AD_REQUEST_TIME_OUT);
        }
        
        public void callListener(String result) {
        	Message msg = obtainMessage(MSG_CALL_CALLBACK);
        	msg.obj = result;
        	printLog("sendMessageDelayed:" + result);
        	// Delivery is always asynchronous, even on requestAd's no-agent path, so the listener
        	// is never called from inside requestAd itself.
        	sendMessageDelayed(msg, 10);
        }

        public boolean isTimeOut() {
			return mbTimeOut;
		}
        
        @Override
        public void handleMessage(Message msg) {
        	printLog("handleMessage:" + msg);
        	if ( msg.what == MSG_CALL_CALLBACK ) {
        		String t = (String)msg.obj;
        		printLog("call onRequestAdDone:" + t);
        		mAgent.onRequestAdDone(t);
        	} else if ( msg.what == MSG_LUX_AD_REQUEST_TIME_OUT ) {
        		printLog("call onRequestAdTimeout");
        		mbTimeOut = true;
        		mAgent.onRequestAdTimeout();
        	}
        	super.handleMessage(msg);
        }
    }
    
    /**
     * Cancels the time-out first, so an answer arriving within 5 seconds is not followed by a
     * second, null report; if no listener is set, nothing is posted at all.
     */
    protected void onThreadTerminated(String alertBody) {
    	if ( mHandler != null )
    		mHandler.cancelTimeOut();

        // An empty landing URL is treated like a failure: both "" and null reach the listener as
        // null.
        if ( alertBody!= null && alertBody.length() < 1 )
        	alertBody = null;
        
       	if ( mListener != null ) {
  			printLog("callListener:" + alertBody);
  			mHandler.callListener(alertBody);
       	}        	
    }

	/**
	 * Runs from the handler when the time-out message fires, after mbTimeOut is already true.
	 */
	protected void onRequestAdTimeout() {
		if ( mListener != null ) {
					
			mListener.onLuxAdReceived(null);
		}
	}
	
	protected void onRequestAdDone(String alertBody) {
		printLog("onRequestAdDone:" + alertBody);
		if ( mListener == null ) {
			printLog("Listener is null");
		}  else if ( alertBody == null ){
			printLog("AlertBody is null");
			// A failure is also suppressed after a time-out, so the listener hears null only once
			// per request.
			if ( !mHandler.isTimeOut() )
				mListener.onLuxAdReceived(null);
			
		} else {
			printLog("call onLuxAdReceived:" + alertBody);

			// a result arriving after the time-out has already been reported is dropped
			if ( !mHandler.isTimeOut() )
				mListener.onLuxAdReceived(alertBody);

		}
	}  

	public LuxAdAgent(Context context, boolean bRealService) throws Exception {

		if(Build.VERSION.SDK_INT < 10) {
			throw new Exception("Current android version is " + Build.VERSION.SDK_INT + ", too low");
		}
        mContext = context;
        // getCountry returns an upper-case region code such as "KR", which is lower-cased before
        // the comparison.
        String country = Locale.getDefault().getCountry();
        country = country.toLowerCase();
        if(country.equals("ko") == false && country.equals("kr") == false) {
            printLog("Current locale is not Korea");
            throw new Exception("Current locale is not Korea");
        }
        
        printLog("create LuxAd with real:" + bRealService);
		mAdAgent = new LuxAd(context, bRealService);
		mHandler = new LuxAdMsgHandler(this);
		printLog("call this.mAdAgent.setAdListener");
		// Only the alert-ad callback does anything; the other callbacks are empty.
		mAdAgent.setAdListener(new ADListener() {
			
			@Override
			public void onReceivedFullscreenAD(boolean isLoaded, String landingURL) {
			}
			
			@Override
			public void onReceivedBubblePop(boolean isLoaded, String landingURL) {
			}
			
			@Override
			public void onReceivedAlertAD(boolean isLoaded,String landingURL) {
				// A load that did not succeed reports null, and the listener then sees null.
				if(isLoaded) {
					onThreadTerminated(landingURL);
				}else {
					onThreadTerminated(null);
				}
			}
						
			@Override
			public void onPresentAd() {
			}
			
			@Override
			public void onBubbleMenuKey() {
			}
			
			@Override
			public void onBubbleBackKey() {
			}	
			
			@Override
			public void onAdClick() {
			}
			
			@Override
			public void onAdDismiss() {
			}
		});

	}
	
	/**
	 * After destroy, requestAd still answers through the listener, with null.
	 */
	public void destroy() {
		if(mAdAgent != null) {
			mAdAgent.destroy();
			mAdAgent = null;
		}
	}
	
	public void setLuxAdAgentListener(LuxAdAgentListener cb) {
		mListener = cb;
	}
	
    public void requestAd() {

		// The time-out is armed even when there is no agent; onThreadTerminated then cancels it at
		// once.
		mHandler.onRequestAd();
		if ( mAdAgent == null ) {
			printLog("this.mAdAgent == null");
			onThreadTerminated(null);
		} else {
			mAdAgent.loadAlertAD();
		}
    }

	public void onAdClick() {
		if(mAdAgent != null) {
			mAdAgent.click();
		}
	}
	
	public void onAdShown() {
		if(mAdAgent != null) {
			mAdAgent.view();
		}
	}
	
	/**
	 * Logs everything at error level; concatenating with "" prints a null message as "null".
	 */
	protected static void printLog(Object message) {
		Log.e(TAG, "" + message);
	}
}
