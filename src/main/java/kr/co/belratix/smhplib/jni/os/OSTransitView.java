/*
 * Builds a screen transition and reports its end to native code, choosing the effect by name
 * without regard to case. PUSH, MOVEIN and REVEAL slide the incoming view v1 in while the outgoing
 * view v2 slides out and fades. FADE fades v2 out over a motionless v1. FROMLEFT and FROMRIGHT
 * turn vg1 with OSTransitFlip around its center, and any other effect starts only a zero-length
 * translate on vg1.
 */
package kr.co.belratix.smhplib.jni.os;

import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * Create animation and start animation.
 */
public class OSTransitView 
{
	private static final boolean DEBUG = false;
	private static final String TAG = "OSTransitView";
	
	private OSTransitView() { }
	
	/**
	 * vg1 is used only by the flip and fallback paths, and v1 and v2 only by the slide and fade
	 * paths. sDirect matters only for the slide effects.
	 */
	public static void startAnimation(ViewGroup vg1, ViewGroup v1, ViewGroup v2, String sEffect, int iDuration, final String sDirect, final long lNativePointer, final int idx) 
	{
		boolean bNext = false;
		boolean bVisible = false;
		boolean bChange = true;
		
		// animation set used in transition ===================================================
		final AnimationSet aSetTop = new AnimationSet(true);
		// In slide cases aSetTop holds the outgoing view's steps and aSet the incoming view's;
		// otherwise aSet becomes vg1's animation. Passing true makes each set share one
		// interpolator.
		final AnimationSet aSet = new AnimationSet(true);
		Animation trans = null;
		
		// For Animation Listener ===================================================
		OSTransitListener l = new OSTransitListener(lNativePointer, idx);
		
		// Left, Right, Top, Bottom direction in first animation ===================================================
		if(sEffect.equalsIgnoreCase("PUSH") || sEffect.equalsIgnoreCase("MOVEIN") || sEffect.equalsIgnoreCase("REVEAL")) {
			// Top ..
			if(sDirect.equalsIgnoreCase("FROMTOP")) {
				
				// First view ===================================================
				trans = new TranslateAnimation(	Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
												Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
				// Deltas are fractions of the view's own size: v2 ends one full height above its
				// start, at Y -1, while fading from alpha 1 to 0.
				trans.setDuration(iDuration);
				aSetTop.addAnimation(trans);
				
				// Alpha ===================================================
				trans = new AlphaAnimation(1, 0f);
				trans.setDuration(iDuration);
				aSetTop.addAnimation(trans);

				// Next view ===================================================
				trans = new TranslateAnimation(	Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
												Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
				trans.setDuration(iDuration);
				// Only v1's translate carries the listener, so native onAnimationEnd is reported
				// once; here v1 starts one height lower, at Y 1, and arrives at 0.
				trans.setAnimationListener(l);
				aSet.addAnimation(trans);
			}
			// Bottom ..
			else if(sDirect.equalsIgnoreCase("FROMBOTTOM")) {
				// First view ===================================================
				trans = new TranslateAnimation(	Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
												Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
				// This mirrors FROMTOP: v2 ends at Y 1 and v1 starts at Y -1.
				trans.setDuration(iDuration);
				aSetTop.addAnimation(trans);
				
				trans = new AlphaAnimation(1, 0f);
				trans.setDuration(iDuration);
				aSetTop.addAnimation(trans);
				
				// Next view ===================================================
				trans = new TranslateAnimation(	Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
												Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
				trans.setDuration(iDuration);
				trans.setAnimationListener(l);
				aSet.addAnimation(trans);
			}
			// Left ..
			else if(sDirect.equalsIgnoreCase("FROMLEFT")) {
				// First view ===================================================
				trans = new TranslateAnimation(	Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
												Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
				// v2 slides right by its full width to X 1 while v1 starts one width to the left
				// at X -1.
				trans.setDuration(iDuration);
				aSetTop.addAnimation(trans);
				
				trans = new AlphaAnimation(1, 0f);
				trans.setDuration(iDuration);
				aSetTop.addAnimation(trans);
				
				// Next view ===================================================
				trans = new TranslateAnimation(	Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
												Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
				trans.setDuration(iDuration);
				trans.setAnimationListener(l);
				aSet.addAnimation(trans);
			}
			// Right ..
			else if(sDirect.equalsIgnoreCase("FROMRIGHT")) {
				// First view ===================================================
				trans = new TranslateAnimation(	Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
												Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
				// This is the reverse of FROMLEFT: v2 goes to X -1 and v1 starts at X 1.
				trans.setDuration(iDuration);
				aSetTop.addAnimation(trans);
				
				trans = new AlphaAnimation(1, 0f);
				trans.setDuration(iDuration);
				aSetTop.addAnimation(trans);
				
				// Next view ===================================================
				trans = new TranslateAnimation(	Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
												Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
				trans.setDuration(iDuration);
				trans.setAnimationListener(l);
				aSet.addAnimation(trans);
			}
			else {
				// With an unknown direction no view is animated and the listener never fires, so
				// native code gets no end call for this transition.
				bChange = false;
			}
			
			// Animation will appear if the sliding is success...]
			if(bChange) {
				v1.startAnimation(aSet);
				v2.startAnimation(aSetTop);
			}
			
			// Returning here keeps the slide effects away from the vg1 code below.
			return; // finish function..
		}
		else if(sEffect.equalsIgnoreCase("FADE")) {
			AnimationSet ani1 = new AnimationSet(true);
			AnimationSet ani2 = new AnimationSet(true);
			
			Animation af = new TranslateAnimation(	Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
													Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
			af.setDuration(iDuration);
			ani1.addAnimation(af);
			
			af = new AlphaAnimation(1, 0f);
			af.setDuration(iDuration);
			ani1.addAnimation(af);
			
			af = new TranslateAnimation(	Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
											Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
			af.setDuration(iDuration);
			// v1 only gets a translate with all deltas 0 lasting iDuration milliseconds, which
			// carries the listener so the end is reported when the fade finishes.
			af.setAnimationListener(l);
			ani2.addAnimation(af);
						
			v1.startAnimation(ani2);
			v2.startAnimation(ani1);
			
			return;
		}
		else if(sEffect.equalsIgnoreCase("FROMLEFT") || sEffect.equalsIgnoreCase("FROMRIGHT")) {
			bNext = true;
			
			// Flip around the center of the parent view
			float fX = vg1.getWidth() / 2.0f;
			// A 400 by 800 parent gives the pivot (200, 400), while a parent not yet laid out
			// reports size 0 and gives (0, 0).
			float fY = vg1.getHeight() / 2.0f;
			
			if(sEffect.equalsIgnoreCase("FROMLEFT")) {
				// FROMLEFT passes true and FROMRIGHT false; the native pointer and index go
				// straight to OSTransitFlip, and no OSTransitListener is attached on this path.
				Animation a = new OSTransitFlip(true, fX, fY, lNativePointer, idx);
				a.setDuration(iDuration);
				aSet.addAnimation(a);
			}
			else {
				Animation a = new OSTransitFlip(false, fX, fY, lNativePointer, idx);
				a.setDuration(iDuration);
				aSet.addAnimation(a);
			}
			
		}
		else {
			bVisible = true;
		}
		
		
		// Animation = Translate ...
		if(!bNext) {
			// For non-flip effects vg1 gets a zero-length translate without deltas or listener, so
			// nothing visibly moves.
			trans = new TranslateAnimation(	Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
											Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
			trans.setDuration(0);
			aSet.addAnimation(trans);
		}
		else if(bVisible) {
			trans = new AlphaAnimation(0, 1);
			trans.setDuration(iDuration);
			aSet.addAnimation(trans);
		}
		
		// The flip or fallback set runs on the parent vg1, not on v1 or v2.
		vg1.startAnimation(aSet);
		
	}// end of function [startAnimation]
	
	public static native boolean onAnimationMiddle(long lNativePointer, int idx);
	public static native boolean onAnimationEnd(long lNativePointer, int idx);
}
