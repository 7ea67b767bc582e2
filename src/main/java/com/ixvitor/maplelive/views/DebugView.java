/*
 * Draws a translucent memory-statistics overlay across the bottom 60 pixels of a view whose size
 * the caller supplies. Each draw writes three text rows: the system memory snapshot against the
 * figure from Natives.UseMemory, the Java runtime heap figures, and the native heap figures. It
 * also writes a right-aligned running peak of native allocation, and a red warning when the
 * snapshot reports low memory.
 */
package com.ixvitor.maplelive.views;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Debug;
import android.view.View;

import com.ixvitor.skyproject.fw.CMUtil;
import com.ixvitor.skyproject.jni.Natives;

public class DebugView extends View {
	
	private final Context mContext;
	private final Paint mPaint;
	private final int mWidth;
	private final int mHeight;
	private long mMaxNativeheap = 0;
    private ActivityManager.MemoryInfo m_Info = null;
	
	public DebugView(Context context, int width, int height) {
		super(context);
		mContext = context;
		mPaint = new Paint();
		mWidth = width;
		mHeight = height;
		// Taken once here, so the availMem and lowMemory values shown by onDraw come from this
		// snapshot and do not change between draws.
		m_Info = CMUtil.getMemoryInfo(mContext);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
	    mPaint.setStyle(Paint.Style.FILL);
	    mPaint.setARGB(150, 0, 0, 0);
	    canvas.drawRect(0, mHeight-60, mWidth, mHeight, mPaint);
		
		mPaint.setARGB(255, 255, 255, 255);
		mPaint.setTextSize(20);
		
		int use = Natives.UseMemory();
		mPaint.setTextAlign(Paint.Align.LEFT);		
		// free is availMem minus the native figure; for example, 500000000 and 120000000 give
		// 380000000.
		canvas.drawText("total : " + m_Info.availMem + " use : " + use + " free : " + (m_Info.availMem - use) , 20, mHeight-40, mPaint);

		long max = Runtime.getRuntime().maxMemory();
		long total = Runtime.getRuntime().totalMemory();
		long free = Runtime.getRuntime().freeMemory();
		canvas.drawText("Runtime max : " + max + " total : " + total + " free : " + free, 20, mHeight-20, mPaint);

		long nativeHeapsize = Debug.getNativeHeapSize();
		long nativeFreeHeapsize = Debug.getNativeHeapFreeSize();
		long nativeHeapAllocationSize = Debug.getNativeHeapAllocatedSize();
		// The peak is kept in a field, so it survives across draws and only ever grows.
		if(mMaxNativeheap < nativeHeapAllocationSize)
		{
			mMaxNativeheap = nativeHeapAllocationSize;
		}
		canvas.drawText("native max : " + nativeHeapsize + " alloc : " + nativeHeapAllocationSize + " free : " + nativeFreeHeapsize, 20, mHeight, mPaint);		
		mPaint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText( "" + mMaxNativeheap, mWidth-20, mHeight, mPaint);
		
		if(m_Info.lowMemory)
		{
		    mPaint.setARGB(150, 255, 0, 0);
			canvas.drawText("lowmemory!!", mWidth-100, mHeight-30, mPaint);
		}		
		super.onDraw(canvas);
	}

}
