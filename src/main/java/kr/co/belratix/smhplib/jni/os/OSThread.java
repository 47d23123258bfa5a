/*
 * Runs native thread bodies on Java threads, and runs native main-thread callbacks on the Android
 * main thread. setThread replaces any thread already registered for the same native pointer, adds
 * the new one to the list and starts it. The new thread checks that it is still the listed one
 * before it calls occurThreadSignal. runMainThread calls onMainThreadSignal directly when it is
 * already on the main looper thread, and otherwise hands the call to ScreenManager.runOnUiThread.
 */
package kr.co.belratix.smhplib.jni.os;

import android.os.Looper;

import java.util.ArrayList;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;
import kr.co.belratix.smhplib.jni.util.Logger;

/**
 * Java threads standing for native thread objects, keyed by the native pointer. The list is read
 * and changed only under the class lock, since new threads look themselves up in it.
 */
public class OSThread 
{
    private static final boolean DEBUG = false;
    private static final String TAG = "OSThread";
    
    private static ArrayList<JNIThread> m_lstThread = new ArrayList<JNIThread>();
    
	private OSThread(){};
	
    static class JNIThread extends Thread 
    {
    	public long lThreadPointer = 0;
    	
    	public JNIThread(long lThreadPointer)
    	{
    		this.lThreadPointer = lThreadPointer;
    	}
    	
    	public void run() 
        {
            try 
            {
        	 	// If stopThread unlisted this thread before it ran (a newer setThread for the same
        	 	// pointer does so too), the native callback is skipped. Once occurThreadSignal has
        	 	// started, an interrupt does not stop it.
        	 	JNIThread pThread = getThread(lThreadPointer);
           	 	// setThread holds the class lock while it starts this thread, so getThread waits
           	 	// until setThread has returned, and by then the new thread is already in the list.
           	 	if ( pThread != this )
           	 	{
           	 		Logger.i(TAG, "signalNo is StopThread **************************"); 
           	 		return;
           	 	}
           	 	
            	OSThread.occurThreadSignal(lThreadPointer);
            } 
            catch (Exception e) 
            {
            	Logger.e(TAG, "Thread exception.", e);
            }
        }
    }
    public static synchronized long setThread(long lThreadPointer)
    {
    	// Keeps at most one listed thread per pointer. The old thread is interrupted and unlisted,
    	// but it may still be running its native callback.
    	stopThread(lThreadPointer);
    	
    	JNIThread stThread = new JNIThread(lThreadPointer);
       		
       	m_lstThread.add(stThread);
       	
       	stThread.start();
    
    	return lThreadPointer;
    }

    /**
     * Linear scan that returns the first entry with this pointer, or null.
     */
    public static synchronized JNIThread getThread(long lThreadPointer)
    {
    	int lstThreadSize = m_lstThread.size();
       	if ( lstThreadSize <= 0 )
       		return null;
       	
       	JNIThread stThread = null;

    	int iThread = -1;
    	
       	for (int iCnt = 0 ; iCnt < lstThreadSize ; iCnt++)
       	{
       		stThread = m_lstThread.get(iCnt);
       		if ( stThread == null )
       			continue;
       			
       		if ( stThread.lThreadPointer != lThreadPointer )
       			continue;
       		
       		iThread = iCnt;
       		break;
       	}
       	
       	if ( iThread < 0 )
       		return null;
       	
       	if ( stThread == null )
       		return null;
       	
       	return stThread;
    }
    
    public static synchronized void stopThread(long lThreadPointer)
    {
    	JNIThread stThread = getThread(lThreadPointer);
    	if ( stThread == null )
    		return;

  	 	if ( !stThread.isInterrupted() )
  	 	{
  	 		stThread.interrupt();
  	 	}
  	 	
  	 	m_lstThread.remove(stThread);
    }
    
    public static void sleep(long millis) 
    {
    	try 
    	{
        	// Yields before sleeping. An interrupt ends the sleep early and is only logged, and
        	// the exception clears the thread's interrupt status, so the caller does not see it.
        	Thread.yield();
        	Thread.sleep(millis);
        } 
    	catch (InterruptedException e) 
    	{
            Logger.e(TAG, "Thread is interrupted.", e);
        }
    }    
    
    public static void runMainEvent(long lEventPointer)
    {
    	ScreenManager pScreenManager = ScreenManager.getInstance();
        if ( pScreenManager == null )
      	  return;
    	
        pScreenManager.runMainEvent(lEventPointer);
    }
    
    public static void runMainThread(long lThreadPointer)
    {
    	MainThreadRunner mainThreadRunner = new MainThreadRunner(lThreadPointer);
    	
    	// When already on the main thread, the callback runs synchronously and finishes before
    	// this method returns.
    	if(Thread.currentThread().equals(Looper.getMainLooper().getThread()))
    	{
    		mainThreadRunner.run();
    		return;
    	}

        ScreenManager.runOnUiThread(mainThreadRunner);
    }

    private static class MainThreadRunner implements Runnable
    {
  	  	private long lThreadPointer;
        public MainThreadRunner(long lThreadPointer)
        {
      	  this.lThreadPointer = lThreadPointer;
        }

        @Override
        public void run()
        {
      	  	onMainThreadSignal(lThreadPointer);
        }
    }
    
    public native static void onMainThreadSignal(long lThreadPointer);
    
    public native static void occurThreadSignal(long lThreadPointer);
	
}
