/*
 * Stores a target position and size for one view and applies them through ViewUtil.setLayoutParams
 * when the animation this listener is attached to ends, so the layout changes only after the
 * motion is over. It can also cancel and detach whatever animation the view currently holds.
 */
package kr.co.belratix.smhplib.jni.os;

import android.os.Build;
import android.view.View;
import android.view.animation.Animation;

import kr.co.belratix.smhplib.jni.util.ViewUtil;

/**
 * OSTransitFrameListener applies the stored layout to the view after the animation is finished..
 */
public class OSTransitFrameListener implements Animation.AnimationListener 
{  
	private View _view = null;
	
	private int _x 		= 0;
	private int _y 		= 0;
	private int _w 		= 0;
	private int _h 		= 0;
	
	public OSTransitFrameListener(View v, int x, int y, int w, int h) 
	{  
		_view = v;
		
		_x = x;
		_y = y;
		_w 		= w;
		_h 		= h;
	}  
		
	public void clearAnimation() {
		if(_view == null) return;
		
		Animation a = _view.getAnimation();
		if(a != null) {
			a.cancel();
			a.setAnimationListener(null);
		}
		
		_view.clearAnimation();
		_view.setAnimation(null);
	}
	
	public Animation getAnimation() 
	{
		if(_view == null) return null;
		
		return _view.getAnimation();
	}
	
	/**
	 * Returns true only on API level 14 (ICE_CREAM_SANDWICH) or later; it does not look at the
	 * view or its animation.
	 */
	public boolean canCancelAnimation()
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return true;
		}
		return false;
	}
	
	@Override   
	public void onAnimationStart(Animation animation) { }  
	@Override   
	public void onAnimationEnd(Animation animation) {	
		// With no view the end callback does nothing.
		if(_view == null) return;
		
		ViewUtil.setLayoutParams(_view, _x, _y, _w, _h);
	}
	@Override
	public void onAnimationRepeat(Animation a) { }
}
