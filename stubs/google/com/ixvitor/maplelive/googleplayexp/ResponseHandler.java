// Stand-in for Android Market in-app billing (not served by any registry): hands the billing
// answers to the registered observer, on that observer's handler. With no observer registered
// (the activity is stopped) an answer is dropped. A purchase's order id is put into
// MapleLiveActivity_G_EXP.TID before the observer hears of the state change.
package com.ixvitor.maplelive.googleplayexp;

import android.content.Context;

import com.ixvitor.maplelive.googleplayexp.BillingService.RequestPurchase;
import com.ixvitor.maplelive.googleplayexp.BillingService.RestoreTransactions;
import com.ixvitor.maplelive.googleplayexp.Consts.PurchaseState;
import com.ixvitor.maplelive.googleplayexp.Consts.ResponseCode;

public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		if (sPurchaseObserver == observer)
			sPurchaseObserver = null;
	}

	public static synchronized void checkBillingSupportedResponse(final boolean supported, final String type) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null)
			observer.mHandler.post(() -> observer.onBillingSupported(supported, type));
	}

	public static synchronized void responseCodeReceived(Context context, final RequestPurchase request, final ResponseCode responseCode) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null)
			observer.mHandler.post(() -> observer.onRequestPurchaseResponse(request, responseCode));
	}

	public static synchronized void responseCodeReceived(Context context, final RestoreTransactions request, final ResponseCode responseCode) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null)
			observer.mHandler.post(() -> observer.onRestoreTransactionsResponse(request, responseCode));
	}

	public static synchronized void purchaseResponse(Context context, final PurchaseState purchaseState, final String productId, String orderId, final long purchaseTime, final String developerPayload) {
		// Stores nothing and always reports a quantity of 1; the real handler first records the
		// purchase in its database and reports the item's total count from it.
		MapleLiveActivity_G_EXP.TID.setLength(0);
		MapleLiveActivity_G_EXP.TID.append(orderId);
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null)
			observer.mHandler.post(() -> observer.onPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload));
	}
}
