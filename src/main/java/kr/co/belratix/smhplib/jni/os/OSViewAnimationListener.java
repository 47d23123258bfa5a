/*
 * Holds one screen transition's pair of capture views inside a parent panel. The constructor adds
 * them, OSUtil.startAnimation moves them through startOldAnimation and startNewAnimation, and
 * onAnimationEnd or clearCaptureView removes them. The incoming view is added first and the
 * outgoing one second, so the outgoing view is drawn on top until it moves or fades away.
 */
package kr.co.belratix.smhplib.jni.os;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

public class OSViewAnimationListener implements Animation.AnimationListener {

	private OSCaptureView m_oldCaptureView = null;
	private OSCaptureView m_newCaptureView = null;
	private ViewGroup m_MainPanel = null;
	
	public static final String TAG = "OSAnimationListener";
	public static final boolean DEBUG = false;
	
	public OSViewAnimationListener(ViewGroup mainPanel, ViewGroup tempVG, ViewGroup mainWindow) {
	
		m_MainPanel = mainPanel;

		//이전화면 애니메이션을 위한 capture view 설정
		m_oldCaptureView = OSCaptureView.getCaptureView(tempVG);

		//다음화면 애니메이션을 위한 capture view 설정
		m_newCaptureView = OSCaptureView.getCaptureView(mainWindow);		

		//다음 화면이 있다면 새로운 뷰를 추가한다.
		if (m_newCaptureView != null)
		{
			// Each capture is added only when getCaptureView returned one; the start, visibility
			// and clear methods also skip null views.
			m_MainPanel.addView(m_newCaptureView);

		}

		//이전 화면이 있다면 이전 화면에 대한 뷰를 추가한다.
		if (m_oldCaptureView != null){
			m_MainPanel.addView(m_oldCaptureView);
		}
	
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		clearCaptureView();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	public void startOldAnimation(Animation old)
	{
		if (m_oldCaptureView != null) m_oldCaptureView.startAnimation(old);
		
	}

	public void startNewAnimation(Animation anim)
	{
		if (m_newCaptureView != null) m_newCaptureView.startAnimation(anim);

	}

	public void clearCaptureView()
	{
		if (m_MainPanel != null) {
			if (m_oldCaptureView != null) {
				m_MainPanel.removeView(m_oldCaptureView);
			}
			if (m_newCaptureView != null) {
				m_MainPanel.removeView(m_newCaptureView);
			}
		}
		// Nulling the fields makes a second call harmless, since OSUtil may clear the same
		// listener at animation end and again when the next transition starts.
		m_oldCaptureView = null;
		m_newCaptureView = null;
		
	}
	
	public void oldViewSetting(boolean bOldViewShow) {
		// true shows the outgoing capture and hides the incoming one, and false does the reverse;
		// GONE also removes the hidden view from layout.
		if (bOldViewShow) {
			// 새로운 화면을 감추고, 이전화면을 보여준다.
			if (m_newCaptureView != null) {
				m_newCaptureView.setVisibility(View.GONE);
			}
			
			if (m_oldCaptureView != null) {
				m_oldCaptureView.setVisibility(View.VISIBLE);
			
			}
		} else {
			// 이전화면을 감추고, 새로운 화면을 보여준다.
			if (m_oldCaptureView != null) {
				m_oldCaptureView.setVisibility(View.GONE);
			}
			
			if (m_newCaptureView != null) {
				m_newCaptureView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void clearOldCaptureView() {
		// 이전화면을 감춘다.
		if (m_MainPanel != null && m_oldCaptureView != null) {
			// Only the outgoing capture is removed; the incoming one stays until clearCaptureView.
			m_MainPanel.removeView(m_oldCaptureView);
		}

		m_oldCaptureView = null;
	}
}
