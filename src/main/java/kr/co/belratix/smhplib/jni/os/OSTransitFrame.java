/*
 * Moves a batch of views to new frames, either at once or with a translate animation. Callers
 * empty the batch with beginAnimations, queue target frames with addViewSize, set a duration in
 * seconds and then call commitAnimations. With a zero duration each view's layout is set directly.
 * Otherwise each view slides from its current left and top to the target, and an
 * OSTransitFrameListener, also registered with ScreenManager, receives the target frame.
 */
package kr.co.belratix.smhplib.jni.os;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;
import kr.co.belratix.smhplib.jni.util.ViewUtil;

public class OSTransitFrame 
{
    private static final boolean DEBUG = false;
    private static final String TAG = "OSTransitFrame";
    
    /**
     * The list is kept after commitAnimations and only beginAnimations empties it, so a second
     * commit replays the same frames.
     */
    private ArrayList<OSSizeItem> sizeItems = null;

    private double g_dfDuration = 0.0;
    
    class OSSizeItem
    {
    	View view;
    	float x, y;
    	float width, height;
    }

    public void beginAnimations()
    {
    	if ( sizeItems == null )
    		return;
    	
    	sizeItems.clear();
    }
    
    public void addViewSize(View v, float x, float y, float width, float height)
    {
    	if ( sizeItems == null )
    	{
    		sizeItems = new ArrayList<OSSizeItem>();
    		if ( sizeItems == null )
    			return;
    	}
    	
    	OSSizeItem sSize = new OSSizeItem();
    	sSize.view = v;
    	sSize.x = x;
    	sSize.y = y;
    	sSize.width = width;
    	sSize.height = height;
    	
    	sizeItems.add(sSize);
    }
    
    public void setDuration(double second)
    {
    	g_dfDuration = second;
    }
    
    public void commitAnimations()
    {
    	if ( sizeItems == null )
    		return;
    	
    	int vc = sizeItems.size();
    	// Seconds are converted to whole milliseconds: 0.25 gives 250, and anything below 0.001
    	// gives 0, which takes the immediate path.
    	long duration = (long)(g_dfDuration * 1000.0);
    	
    	for (int iCnt = 0 ; iCnt < vc ; iCnt++)
    	{
    		OSSizeItem size = sizeItems.get(iCnt);
    		if ( size == null )
    			continue;
    		
    		if ( size.view == null )
    			continue;
    			
    		
    		float x = size.view.getLeft();
    		float y = size.view.getTop();
    		// Offsets are relative to the current position, e.g. a left of 100 and a target x of
    		// 40 give dx -60.
    		float dx = size.x - x;
    		float dy = size.y - y;
    		
    		if ( duration <= 0 )
    		{
    			// Position and size are truncated to int.
    			ViewUtil.setLayoutParams(size.view, (int)size.x, (int)size.y, (int)size.width, (int)size.height);
    		}
    		else
    		{
	        	Animation translate = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, dx, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, dy);
	        	translate.setDuration(duration);
	        	translate.setFillEnabled(true);
	        	// The translation is not held after the animation ends; the target frame is passed
	        	// to the listener.
	        	translate.setFillAfter(false);
	        	translate.setFillBefore(false);
	        	
    	        OSTransitFrameListener listener = new OSTransitFrameListener(size.view, (int)size.x, (int)size.y, (int)size.width, (int)size.height);
    	        translate.setAnimationListener(listener);        	
    	        ScreenManager.addFrameListener(listener);
    	        
    			size.view.startAnimation(translate);
    		}
    	}
    }
    
    /**
     * Native entry point; nothing in this class calls it.
     */
    public static native boolean onAnimationEnd(long lPointer, int index);
	
}
