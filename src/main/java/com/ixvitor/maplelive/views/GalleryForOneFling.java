/*
 * Gallery that turns any fling into a single-item move by replaying it as a left or right key
 * press, and falls back to the normal fling handling if that throws.
 */
package com.ixvitor.maplelive.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class GalleryForOneFling extends Gallery {

    public GalleryForOneFling(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryForOneFling(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            // A fling moves exactly one item, sent as a left/right key press
            onKeyDown(e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
            // Returning true without calling super.onFling means Gallery's own momentum scroll
            // never starts.
            return true;
        } catch (Exception e) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
       
    
}
