/*
 * A plain EditText subclass with only the inflation constructor, so layouts can declare it by
 * class name.
 */
package com.ixvitor.skyproject.fw;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The EditText of the two input boxes in the main layout; CMIME drives it.
 */
public class CMEditText extends EditText {

	public CMEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
