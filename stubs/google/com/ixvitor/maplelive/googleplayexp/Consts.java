// Stand-in for Android Market in-app billing (not served by any registry): the codes it answers with.
package com.ixvitor.maplelive.googleplayexp;

public class Consts {
	public static final String ITEM_TYPE_INAPP = "inapp";

	public enum ResponseCode {
		/**
		 * The market has more codes.
		 */
		RESULT_OK, RESULT_USER_CANCELED, RESULT_ERROR
	}

	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED
	}
}
