/*
 * Relays the end of an Android view animation to native code by passing back the address given at
 * construction; start and repeat events do nothing.
 */
package kr.co.belratix.smhplib.jni.os;

import android.view.animation.Animation;

import kr.co.belratix.smhplib.jni.util.Logger;

public class OSAnimationListener implements Animation.AnimationListener {

	public static final boolean DEBUG = false;

	public final static String TAG = "OSAnimationListener";

	/**
	 * Opaque native value, fixed for the listener's life and passed back unchanged on each end
	 * event.
	 */
	private final long m_lNativeAddress;

	public OSAnimationListener(long lNativeAddress) {
		m_lNativeAddress = lNativeAddress;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		Logger.i(TAG, "NativeAddress [" + m_lNativeAddress + "]");

		OSUtil.onAnimationEnd(m_lNativeAddress);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

}
