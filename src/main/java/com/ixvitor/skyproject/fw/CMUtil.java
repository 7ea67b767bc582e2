/*
 * Static Android helpers: a system memory snapshot, a recursive teardown that detaches listeners,
 * drawables, gallery adapters and web views from a view tree so it can be collected, and integer
 * conversions for power-of-two sizes and dp/pixel units.
 */
package com.ixvitor.skyproject.fw;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ixvitor.maplelive.views.GalleryForOneFling;
import com.ixvitor.maplelive.views.GallerySelectCharacter;
import com.ixvitor.maplelive.views.HelpImageAdapter;
import com.ixvitor.maplelive.views.SelectCharacterImageAdapter;

public class CMUtil {
	
	/**
	 * One shared object reused by every getMemoryInfo call, so each call overwrites the result
	 * earlier callers hold.
	 */
	private static ActivityManager.MemoryInfo m_Info = new ActivityManager.MemoryInfo();
	
	public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
	    try {
	        ActivityManager activityManager = (ActivityManager) context
	                .getSystemService(Context.ACTIVITY_SERVICE);
	        activityManager.getMemoryInfo(m_Info);
	        return m_Info;
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    // Reached only when the service lookup or the query throws.
	    return null;
	}	
	
	/**
	 * Visits children before the parent, so a group is emptied only after each child has been
	 * stripped.
	 */
	public static void recursiveRecycle(View root) {
		if (root == null)
			return;

		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			
			int count = group.getChildCount();
			
			for (int i = 0; i < count; i++) {
				View child = group.getChildAt(i);
				recursiveRecycle(child);
			}

			// AdapterView does not support removeAllViews and throws, so its children are left
			// attached.
			if (!(root instanceof AdapterView)) {
				group.removeAllViews();
			}
		}

		// Each listener reset is wrapped separately so one failing setter does not stop the rest.
		try {
			root.setOnClickListener(null);
		} catch (Throwable e) {

		}
		
		try {
			root.setOnCreateContextMenuListener(null);
		} catch (Throwable e) {

		}

		try {
			root.setOnFocusChangeListener(null);
		} catch (Throwable e) {

		}

		try {
			root.setOnKeyListener(null);
		} catch (Throwable e) {

		}

		try {
			root.setOnLongClickListener(null);
		} catch (Throwable e) {

		}
		
		try {
			root.setOnClickListener(null);
		} catch (Throwable e) {

		}

		// Clearing the drawable callback drops the drawable's reference back to this view.
		Drawable d = root.getBackground();
		if (d != null)
			d.setCallback(null);
		

		if (root instanceof ImageView) {
			ImageView iv = (ImageView)root;
			d = iv.getDrawable();
			if (d != null)
				d.setCallback(null);
			
			iv.setImageDrawable(null);
			iv.setBackgroundDrawable(null);
	
		}
		
		// Gallery subclasses also get their adapter cleared, cast to the adapter type each one
		// uses.
		if (root instanceof GallerySelectCharacter) {
			GallerySelectCharacter gallery = (GallerySelectCharacter) root;
			SelectCharacterImageAdapter adapter = (SelectCharacterImageAdapter)gallery.getAdapter();
			
			adapter.clear();
		}
		
		else if (root instanceof GalleryForOneFling) {
			GalleryForOneFling gallery = (GalleryForOneFling) root;
			HelpImageAdapter adapter = (HelpImageAdapter) gallery.getAdapter();
			
			adapter.clear();
		}

		if (root instanceof WebView) {
			WebView wv = (WebView)root;
			
			wv.destroyDrawingCache();
			wv.destroy();
		}
		
		// Runs at every level of the recursion, so one teardown requests a collection once per
		// visited view.
		System.gc();
	}	
	
	/**
	 * Smears the highest set bit of n-1 into every lower bit, then adds one: 5 becomes 4 (100),
	 * then 111 (7), then 8; an exact power such as 8 stays 8, and 0 returns 0.
	 */
	public static int nextPowerOfTwo(int n) {
		n--;
		n |= n >> 1;
		n |= n >> 2;
		n |= n >> 4;
		n |= n >> 8;
		n |= n >> 16;
		n |= n >> 32;
		n++;
		return n;
	}
	
	public static int DPFromPixel(Context context, int pixels) {
    	float scale = context.getResources().getDisplayMetrics().density;
		// Divides by the density scale and adds 0.5 so the cast rounds: 30 px at scale 1.5 gives
		// 20.5, hence 20 dp.
		return (int) (pixels / scale + 0.5);
	}
	
	public static int PixelFromDP(Context context, int DP){
		int density_dpi = context.getResources().getDisplayMetrics().densityDpi;
		// 160 dpi is the baseline where one dp equals one pixel; 20 dp at 240 dpi gives 4800 / 160
		// = 30 px, with integer division truncating.
		return (DP * density_dpi) / 160;
	}
}
