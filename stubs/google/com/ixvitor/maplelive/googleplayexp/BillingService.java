// Stand-in for Android Market in-app billing (not served by any registry; there is no market
// here). Billing is supported, restoring transactions restores nothing, and a purchase request is
// answered unpaid (RESULT_USER_CANCELED). Only a test's own call to allowPayment lets a request
// pay: then it answers RESULT_OK at once and, as the market does once the user has paid, a
// PURCHASED state change for the requested item a moment later. It counts the restore requests it
// is sent, as the market would see them.
package com.ixvitor.maplelive.googleplayexp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixvitor.maplelive.googleplayexp.Consts.PurchaseState;
import com.ixvitor.maplelive.googleplayexp.Consts.ResponseCode;

public class BillingService {
	private static boolean sPaymentAllowed = false;
	private static long sNextOrder = 1;
	private static int sRestoreRequests = 0;
	private static final long PAYMENT_DELAY_MS = 500;
	private Context mContext;

	/** For tests only: nothing in the program calls it. */
	static void allowPayment(boolean allowed) {
		sPaymentAllowed = allowed;
	}

	public class RequestPurchase {
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
	}

	public class RestoreTransactions {
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public boolean checkBillingSupported() {
		// Reports in-app support without contacting the market, whose answer the real service gets
		// only after binding to it.
		ResponseHandler.checkBillingSupportedResponse(true, Consts.ITEM_TYPE_INAPP);
		return true;
	}

	public boolean requestPurchase(final String productId, String itemType, final String developerPayload) {
		RequestPurchase request = new RequestPurchase(productId, developerPayload);
		if (!sPaymentAllowed) {
			ResponseHandler.responseCodeReceived(mContext, request, ResponseCode.RESULT_USER_CANCELED);
			return true;
		}
		ResponseHandler.responseCodeReceived(mContext, request, ResponseCode.RESULT_OK);
		// Order ids are local counters (order-1, order-2, ...) shared by all instances; the market
		// issues its own.
		final String orderId = "order-" + sNextOrder++;
		final Context context = mContext;
		new Handler(Looper.getMainLooper()).postDelayed(
				() -> ResponseHandler.purchaseResponse(context, PurchaseState.PURCHASED, productId, orderId, System.currentTimeMillis(), developerPayload),
				PAYMENT_DELAY_MS);
		return true;
	}

	public boolean restoreTransactions() {
		sRestoreRequests++;
		ResponseHandler.responseCodeReceived(mContext, new RestoreTransactions(), ResponseCode.RESULT_OK);
		return true;
	}

	public void unbind() {
		mContext = null;
	}
}
