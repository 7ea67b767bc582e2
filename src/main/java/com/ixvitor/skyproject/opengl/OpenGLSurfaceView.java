/*
 * Builds a GL view with 8-bit RGBA, no depth or stencil buffer, and the shared renderer singleton,
 * which is given the context before it is attached.
 */
package com.ixvitor.skyproject.opengl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

public class OpenGLSurfaceView extends GLSurfaceView
{
    private OpenGLRenderer mGLSurfaceRenderer;
    Context m_Context;
    
    public OpenGLSurfaceView(Context context) {
        super(context);
        m_Context = context;
        
        setEGLConfigChooser(8,8,8,8,0,0);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        setDebugFlags(DEBUG_CHECK_GL_ERROR);
        mGLSurfaceRenderer = OpenGLRenderer.GetInstens();
        mGLSurfaceRenderer.SetMainActivity(m_Context);
        setRenderer(mGLSurfaceRenderer);
        // Frames are drawn only on request or on surface changes, not continuously.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }
    
    
}
