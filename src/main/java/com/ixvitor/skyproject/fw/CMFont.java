/*
 * A singleton that draws a string with one shared Paint into a bitmap just big enough for it, then
 * wraps that bitmap as a TextTexture for the GL10 given to initGL, so initGL must run before
 * GetTextTexture. Size and style changes persist on the shared Paint and affect later calls.
 */
package com.ixvitor.skyproject.fw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.ixvitor.skyproject.opengl.font.TextTexture;

import javax.microedition.khronos.opengles.GL10;

public class CMFont {

	private static CMFont m_FontInstance = null;
	
	public static final float DEFAULT_FONT_SIZE = 24;
	
    
    
    GL10 m_GL;
    
    private Typeface mTypeFaceDefault = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
    private Paint mLabelPaint;
    private final static int STYLE_NONE = 0;
    private final static int STYLE_BOLD = 1;
    private final static int STYLE_STROKE = 2;
	private Bitmap mBitmap;
	private Canvas mCanvas;
    protected Rect bounds;
    
    public static CMFont GetInstens()
	{
			
			if(m_FontInstance == null)
			{
				m_FontInstance = new CMFont();
			}
			
			return m_FontInstance;
	}
    private CMFont(){
       
        mLabelPaint = new Paint();   
        mLabelPaint.setTypeface(mTypeFaceDefault);
        mLabelPaint.setTextSize(DEFAULT_FONT_SIZE);
        
        mLabelPaint.setAntiAlias(true);
        mLabelPaint.setARGB(0xff, 0x00, 0x00, 0x00);
        mLabelPaint.setTextAlign(Paint.Align.LEFT);
        bounds = new Rect(); 
   }
    
    public void initGL(GL10 gl){
    	m_GL = gl;
    }
    public int GetTextWidth(String s){
    	return (int)Math.ceil(mLabelPaint.measureText(s));
    }
    /**
     * Counts only the height above the baseline, so it is smaller than the bitmap height used in
     * GetTextTexture, which also adds the descent.
     */
    public int GetTextHeight(){
    	return (int)Math.ceil(-mLabelPaint.ascent());
    }
    
    public void SetTextSize(int size)
    {
    	mLabelPaint.setTextSize(size);
    }
    
    /**
     * Returns null for blank or whitespace-only text. A style other than 0, 1 or 2 keeps whatever
     * style the Paint last had. Colour alpha is forced opaque. In stroke style, color1 draws the
     * outline and color2 then fills the text one pixel higher.
     */
    public TextTexture GetTextTexture(String text,final int style,final int color1,final int color2)
    {
    	if(text.trim().equals("") || text.length() == 0)
    		return null;
    	
    	if(style == STYLE_BOLD)
    	{
        	mLabelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        	mLabelPaint.setStrokeWidth(1);
    	}
    	else if(style == STYLE_STROKE)
    	{
    		mLabelPaint.setStyle(Paint.Style.STROKE);
    		mLabelPaint.setStrokeWidth(1);
    	}
    	else if(style == STYLE_NONE)
    		mLabelPaint.setStyle(Paint.Style.FILL);
    	
    	mLabelPaint.setColor(0xff000000 | color1);
    	// The width comes from the tight ink bounds, and drawing at -bounds.left puts the first
    	// ink at x 0. With ascent -22 and descent 6 the bitmap is 28 high and the baseline sits at
    	// y 22.
    	mLabelPaint.getTextBounds(text, 0, text.length(), bounds);
    	int width = (bounds.right - bounds.left);
    	Paint.FontMetrics fm = mLabelPaint.getFontMetrics();
    	int height = (int)(fm.descent - fm.ascent);
    	
    	if(width == 0 || height == 0)
    		return null;
    	
    	mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mBitmap.eraseColor(0);
        mCanvas.drawText(text, 0-bounds.left, 0-fm.ascent, mLabelPaint);
        
        if(style == STYLE_STROKE)
        {
        	mLabelPaint.setColor(0xff000000 | color2);
        	mLabelPaint.setStyle(Paint.Style.FILL);
        	mCanvas.drawText(text, 0-bounds.left, 0-fm.ascent-1, mLabelPaint);
        }
		
		TextTexture texture = new TextTexture(mBitmap, m_GL, width, height);
		// The bitmap is recycled right after the texture is built, so it cannot be drawn to or
		// reused afterwards.
		mBitmap.recycle();
		mCanvas = null;
		
		return texture;
    }
}
