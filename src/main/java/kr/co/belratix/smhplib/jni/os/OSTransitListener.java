/*
 * Passes the end of an animation to native code: the native pointer and animation index given at
 * construction go to OSTransitView.onAnimationEnd when the animation ends, while start and repeat
 * are ignored.
 */
package kr.co.belratix.smhplib.jni.os;

import android.view.animation.Animation;

/**
 * OSTransitListener Execute perform after the animation is finished..
 */
public class OSTransitListener implements Animation.AnimationListener 
{  
	public final static boolean DEBUG = false;
	public final static String TAG = "OSTransitListener";
	
	final private long m_lNativePointer;  
	final private int iAniIndex;
	
	public OSTransitListener(long lNativePointer, int idx) 
	{  
		m_lNativePointer = lNativePointer;
		iAniIndex = idx;
	}  
	
	@Override   
	public void onAnimationStart(Animation animation) { }  
	@Override   
	public void onAnimationEnd(Animation animation) 
	{   
		OSTransitView.onAnimationEnd(m_lNativePointer, iAniIndex);
	}  
	@Override   
	public void onAnimationRepeat(Animation animation) { }
}
