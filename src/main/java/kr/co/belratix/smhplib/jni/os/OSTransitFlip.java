package kr.co.belratix.smhplib.jni.os;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Flips a view about the Y axis through the given centre and notifies native code once, at the
 * half-way point.
 */
public class OSTransitFlip extends Animation 
{
    public static final boolean DEBUG = false;
    public static final String TAG = "OSTransitFlip";
    
    private long m_lNativePointer = 0;
    private int iAniIndex = -1;
    
    //rotation direction
    private boolean m_bFromLeft = false;
    //the center
    private final float mCenterX, mCenterY;
    //the camera
    private Camera mCamera;

    public OSTransitFlip(boolean bFromLeft, float centerX, float centerY, long lNativePointer, int iIndex) 
    {
        this.m_bFromLeft = bFromLeft;
        //specify the center.
        mCenterX = centerX;
        mCenterY = centerY;
        
        this.m_lNativePointer = lNativePointer;
        iAniIndex = iIndex;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) 
    {
        super.initialize(width, height, parentWidth, parentHeight);
        // mCamera is created here, so applyTransformation needs initialize to have run first.
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) 
    {
        final double PI = Math.PI;
        // PI cancels out, giving degrees = interpolatedTime * 180. For example, 0.25 gives 45.
        float degrees = (float)(PI * interpolatedTime * 180.0 / PI );
        
        if (interpolatedTime >= 0.5f) 
        {
            // notify the native side once, when half way
            if ( m_lNativePointer != 0 )
            {
            	OSTransitView.onAnimationMiddle(m_lNativePointer, iAniIndex);
            	// Zeroing the pointer makes the half-way notification fire only once per
            	// animation.
            	m_lNativePointer = 0;
            }
            
            // The second half runs from -90 to 0, e.g. 0.75 gives 135 - 180 = -45, so the view
            // turns back in from edge-on.
            degrees -= 180.f;
        }
        //if right to left
        if(!m_bFromLeft)
            degrees = -degrees;
        
        final float centerX = mCenterX;
        final float centerY = mCenterY;
        final Camera mCamera = this.mCamera;
        final Matrix matrix = t.getMatrix();

        mCamera.save();
        //rotate Y axis by degrees
        mCamera.rotateY(degrees);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        //now pre move the matrix by the center of before
        matrix.preTranslate(-centerX, -centerY);
        //and then after moving, move to the center.
        matrix.postTranslate(centerX, centerY);
    }
    
}
