/*
 * Support-library fragment that adds no members of its own to Fragment.
 */
package com.ixvitor.maplelive.tstoreexp;

import android.support.v4.app.Fragment;

public class PaymentFragment extends Fragment {
}
