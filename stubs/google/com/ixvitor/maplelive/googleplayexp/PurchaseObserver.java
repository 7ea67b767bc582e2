// Stand-in for Android Market in-app billing (not served by any registry): the observer that
// ResponseHandler reports to, always on the observer's own handler.
package com.ixvitor.maplelive.googleplayexp;

import android.app.Activity;
import android.os.Handler;

import com.ixvitor.maplelive.googleplayexp.BillingService.RequestPurchase;
import com.ixvitor.maplelive.googleplayexp.BillingService.RestoreTransactions;
import com.ixvitor.maplelive.googleplayexp.Consts.PurchaseState;
import com.ixvitor.maplelive.googleplayexp.Consts.ResponseCode;

public abstract class PurchaseObserver {
	final Activity mActivity;
	final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported, String type);

	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);
}
