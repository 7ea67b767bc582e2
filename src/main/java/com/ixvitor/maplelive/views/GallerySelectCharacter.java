/*
 * Character-selection gallery that gives each child a depth and darkening effect based on its
 * distance from the gallery center, and keeps the one-item flings of its parent class.
 * SetScrollEnable can switch touch handling off, and touches are then reported as unhandled.
 */
package com.ixvitor.maplelive.views;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.ImageView;

public class GallerySelectCharacter extends GalleryForOneFling {

	/**
	 * Static, so every instance shares one camera, and each new instance replaces it.
	 */
	private static Camera mCamera;
    private Context mContext;
    private Boolean mTouchEnable;
    
	public GallerySelectCharacter(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public GallerySelectCharacter(Context context, AttributeSet attrs,
			int defStyle) {
		super(context,attrs, defStyle);
		mContext = context;
        mCamera = new Camera();
        setSpacing(30);
        mTouchEnable = true;
	}

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {

        int mCenter = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();   
        int childCenter = child.getLeft() + child.getWidth() / 2;
        int childWidth = child.getWidth();

        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);

        // Distance measured in child widths: a child one full width off center gives delta 1, and
        // so depth 400.
        float delta = Math.abs((mCenter - childCenter) / (float)childWidth);
        mCamera.save();
        final Matrix matrix = t.getMatrix();

        // Push items away from the center further back, up to 400
        float value = (float)(Math.min(400.0, delta * 400.0));
        mCamera.translate(0.0f, 0.0f, value);
        mCamera.getMatrix(matrix);
        // The pre- and post-translations move the camera's pivot to the child's center, using the
        // width for both axes.
        matrix.preTranslate(-(childWidth / 2), -(childWidth / 2));
        matrix.postTranslate(childWidth / 2, childWidth / 2);
        mCamera.restore();

        ImageView ichild = (ImageView)child;
        
        // Darken by distance: the depth becomes the filter's alpha
        double f = value / 4 * 1.8;
        // Depth 400 gives f = 180, which is shifted into the alpha byte; the center child gets 0.
        int i = (int)f;
        i = i << 24;
        ichild.setColorFilter(i, PorterDuff.Mode.DARKEN);

        
        return true;
    }
    
    public void SetScrollEnable(Boolean enable)
    {
        mTouchEnable = enable;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!mTouchEnable) {
            return false;
        }
        return super.onTouchEvent(event);
    }
    
}
