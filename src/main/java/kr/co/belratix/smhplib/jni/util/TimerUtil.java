/*
 * Schedules native timer callbacks keyed by a pointer on one shared daemon java.util.Timer.
 * setTimer first cancels any entry with the same pointer, records the new task and schedules it
 * once or repeatedly; each run calls the native occurTimerSignal either on the timer thread or
 * posted to the UI thread through ScreenManager. One-shot tasks remove themselves after firing,
 * and stopTimer cancels and removes any task. The list is changed only inside synchronized static
 * methods.
 */
package kr.co.belratix.smhplib.jni.util;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;

public class TimerUtil {
	private static final String TAG = "TimerUtil";
	private static final boolean DEBUG = false;
	
	private TimerUtil(){}
	
	/**
	 * A daemon Timer does not keep the process alive, and its single thread runs every task in
	 * turn, so a slow callback delays the others.
	 */
	private static Timer timer = new Timer(true);
	private static ArrayList<JNICallBackTask> m_lstTimer = new ArrayList<JNICallBackTask>();
	
	/**
	 * An existing timer with the same pointer is stopped first, so pointers stay unique in the
	 * list. With isRepeatForever false it runs once after delay; true repeats it every period
	 * ms after delay.
	 */
	public static synchronized long setTimer(long timerPointer, long delay, long period, boolean isRepeatForever, boolean isNeedUIWork) {
		stopTimer(timerPointer);
		JNICallBackTask jniCallBackTask = new JNICallBackTask(
				timerPointer, isNeedUIWork, isRepeatForever);
		m_lstTimer.add(jniCallBackTask);
		
		if (isRepeatForever == false) {
			timer.schedule(jniCallBackTask, delay);
		} else {
			// Repeats use fixed-delay scheduling: each run starts period ms after the previous one
			// actually started.
			timer.schedule(jniCallBackTask, delay, period);
		}
		return timerPointer;
	}

	//ends repetitive or acted timer.
	public static synchronized void stopTimer(long timerPointer) {
		int size = m_lstTimer.size();
		if (size <= 0) {
			return;
		}
		
		int matchIndex = -1;
		JNICallBackTask jniCallBackTask = null;
		for (int i = 0; i < size; i++) {
			jniCallBackTask = m_lstTimer.get(i);
			if (jniCallBackTask != null && jniCallBackTask.m_lTimerPointer == timerPointer){
				matchIndex = i;
				break;
			}
		}

		if (matchIndex >= 0 && jniCallBackTask != null) {
			//do stop timer 
			jniCallBackTask.cancel();
			m_lstTimer.remove(matchIndex);
		}
	}
	
	// jni timer callback task
    static class JNICallBackTask extends TimerTask {
    	public long m_lTimerPointer;
    	private boolean isNeedUIWork;
    	private boolean m_bRepeatFlag;
    	
    	public JNICallBackTask(long lTimerPointer, boolean isNeedUIWork, boolean isRepeatForever) {
    		m_lTimerPointer = lTimerPointer;
    		this.isNeedUIWork = isNeedUIWork;
    		this.m_bRepeatFlag = isRepeatForever;
    	}

    	@Override
    	public boolean cancel() {
    		// Zeroing the pointer makes a run already in flight, for example one posted to the UI
    		// thread, skip the native call because doWork checks for 0.
    		m_lTimerPointer = 0;
    		return super.cancel();
    	}
    	
    	@Override
    	public void run() {
    		if (isNeedUIWork) {
    			// Only posts doWork to the UI thread, so the timer thread returns at once and the
    			// native call happens later.
    			ScreenManager.runOnUiThread(getUiAction());
    		} else {
    			doWork();
    		}
    	}

    	private void doWork() {
    		// read once; cancel() may reset the field meanwhile
    		long timerPointer = m_lTimerPointer;
    		if(timerPointer != 0){
    			try {
    				occurTimerSignal(timerPointer);
    			} catch (Exception e) {
    				Logger.e(TAG, "Timer exception.", e);
    			}
    		}
    		// A one-shot task drops its own list entry after firing; repeating tasks stay until
    		// stopTimer is called.
    		if(m_bRepeatFlag == false){
    			stopTimer(m_lTimerPointer);
    		}
    	}

    	public Runnable getUiAction() {
    		return new Runnable() {
    			@Override
    			public void run() {
    				doWork();
    			}
    		};
    	}
    }
    
	// with jni
    public static native void occurTimerSignal(long timerPointer);
}
