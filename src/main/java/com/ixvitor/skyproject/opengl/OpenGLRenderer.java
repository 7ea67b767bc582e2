/*
 * Drives GL rendering by handing each GLSurfaceView callback to the native library. Surface
 * creation initializes native rendering, a size change sets up the shared font and passes the size
 * and orientation on, and each frame calls the native render. A single lazily created instance
 * shares static state with the text helpers, which return 0 or null until a font exists.
 * SetMainActivity must run before the first surface change, because that step reads the stored
 * context.
 */
package com.ixvitor.skyproject.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.ixvitor.maplelive.views.ViewController;
import com.ixvitor.skyproject.fw.CMFont;
import com.ixvitor.skyproject.jni.Natives;
import com.ixvitor.skyproject.opengl.font.TextTexture;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLRenderer implements GLSurfaceView.Renderer {
    private static CMFont mGLFont;
    private static OpenGLRenderer mGLRendererInstens;
    private static Context m_Context;
    private static boolean m_Started = false;
	
	public static OpenGLRenderer GetInstens() {
		// Creates the instance on the first call and returns that same instance afterwards.
		if (mGLRendererInstens == null)
			mGLRendererInstens = new OpenGLRenderer();
		return mGLRendererInstens;
	}
	
	private OpenGLRenderer() {
		mGLFont = CMFont.GetInstens();
	}	
	
	public void SetMainActivity(Context c) {
		m_Context = c;
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Natives.Render_Init();
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Fetches the font again if the constructor left it null.
		if (mGLFont == null)
			mGLFont = CMFont.GetInstens();
		
		mGLFont.initGL(gl);
		
		Display dis = ((WindowManager)m_Context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		// The rotate flag is true only for ROTATION_90, so ROTATION_270 and every other rotation
		// pass false.
		Natives.Render_Resize(width, height, dis.getRotation() == Surface.ROTATION_90);
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
    	Natives.Render();
    	
    	// hide the loading progress bar once the first frame is drawn
    	if ( !m_Started ) {
    		ViewController.GetInstens().SetOffProgressbar();
    		// m_Started is static, so the progress bar is hidden once per process, not once per
    		// surface.
    		m_Started = true;
    	}
    }

	public static int glCheckTextTexture(String txtstring,int nColor) {
		return -1;
	}
	
    public static int GetTextHeight() { 
    	if (mGLFont != null)
    		return mGLFont.GetTextHeight(); 
    	return 0;
    }
	
    public static int GetTextWidth(String txtstring) { 
    	if (mGLFont != null)
    		return mGLFont.GetTextWidth(txtstring); 
    	return 0;
    }
    
    public static void SetTextSize(int nSize) { 
    	if (mGLFont != null)
    		mGLFont.SetTextSize(nSize); 
    }
    
    public static TextTexture GetTextTexture(String txtstring, int offset,int nColor,int nShadow) {
    	if (mGLFont != null)
    		return mGLFont.GetTextTexture(txtstring,offset,nColor,nShadow);     	
    	return null;
    }
    
	
}
