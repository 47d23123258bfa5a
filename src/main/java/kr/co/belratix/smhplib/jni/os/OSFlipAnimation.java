/*
 * Rotates a view about a vertical axis through a fixed centre point for half a turn, flipping it
 * like a card. Halfway through, the angle is shifted by 180 degrees so the far side is drawn
 * unmirrored. At that point the optional listener is told to clear its captured old view and is
 * called with oldViewSetting(false); before halfway it gets oldViewSetting(true). The Camera is
 * created in initialize, which the animation framework calls before applyTransformation.
 */
package kr.co.belratix.smhplib.jni.os;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class OSFlipAnimation extends Animation {

	public static final boolean DEBUG = false;
	public final static String TAG = "OSFlipAnimation";

    private final float mCenterX;
    private final float mCenterY;
    private Camera mCamera;
    private OSViewAnimationListener m_viewListener = null;
    
    private boolean m_bFromLeft;
    
    public OSFlipAnimation(boolean bFromLeft, float centerX , float centerY, OSViewAnimationListener listener){
    	m_bFromLeft = bFromLeft;
    	mCenterX = centerX;
        mCenterY = centerY;

        m_viewListener = listener;
    }
        
    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();          
    }
        
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Math.PI cancels out, so the angle in degrees is interpolatedTime times 180: 0.25 gives
        // 45, and 0.75 gives 135.
        final float rotationAngle = (float)(interpolatedTime*Math.PI*180/Math.PI);
 
        float rotationAngle_adj = rotationAngle;
        
        if (interpolatedTime >= 0.5f) {
        	// In the second half 135 becomes -45, so the angle climbs from -90 back to 0 and the
        	// view ends facing forward.
        	rotationAngle_adj = rotationAngle - 180.0f;        	
        	
        	if ( m_viewListener != null) {
        		m_viewListener.clearOldCaptureView();
        		m_viewListener.oldViewSetting(false);
        	}
     			
        } else if (m_viewListener != null) {
        	m_viewListener.oldViewSetting(true);
		}
        
 
        final float centerX = mCenterX;
        final float centerY = mCenterY;
        final Camera camera = mCamera;
        final Matrix matrix = t.getMatrix();
            
        camera.save();
            
        // The direction flag only flips the sign of the Y rotation.
        if (m_bFromLeft) {
        	camera.rotateY(rotationAngle_adj);
        } else {
        	camera.rotateY(-rotationAngle_adj);
        }
             
        camera.getMatrix(matrix);
             
        camera.restore();
            
        // The camera rotates about the origin. Moving the centre to the origin first and back
        // afterwards makes the turn pivot on (mCenterX, mCenterY).
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
      }
}
