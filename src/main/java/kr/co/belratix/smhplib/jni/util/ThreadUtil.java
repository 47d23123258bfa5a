/*
 * Runs native work on Java threads keyed by a native pointer. setThread records a JNIThread in the
 * shared list and starts it; the thread makes one native occurThreadSignal call and then removes
 * itself through stopThread. Both list methods are synchronized on the class, so the list is
 * changed by one thread at a time.
 */
package kr.co.belratix.smhplib.jni.util;

import java.util.ArrayList;

public class ThreadUtil {
	private static final String TAG = "ThreadUtil";
	private static final boolean DEBUG = false;

	private ThreadUtil() {
	}

	private static ArrayList<JNIThread> m_lstThread = new ArrayList<JNIThread>();

	public static synchronized long setThread(long lThreadPointer) {
		JNIThread jniThread = new JNIThread(lThreadPointer);
		m_lstThread.add(jniThread);
		jniThread.start();

		return lThreadPointer;
	}

	/**
	 * Only the first entry with a matching pointer is interrupted and removed, and an unknown
	 * pointer does nothing; interrupt only sets a flag and cannot halt a native call in progress.
	 */
	public static synchronized void stopThread(long lThreadPointer) {
		int size = m_lstThread.size();
		if (size <= 0) {
			return;
		}

		int matchIndex = -1;
		JNIThread jniThread = null;
		for (int i = 0; i < size; i++) {
			jniThread = m_lstThread.get(i);
			if (jniThread != null && jniThread.lThreadPointer == lThreadPointer) {
				matchIndex = i;
				break;
			}
		}

		if (matchIndex >= 0 && jniThread != null) {
			// do stop thread
			if (jniThread.isInterrupted() == false)
				jniThread.interrupt();
			m_lstThread.remove(matchIndex);
		}
	}

	// with jni
	private static native void occurThreadSignal(long lThreadPointer);

	static class JNIThread extends Thread {
		private long lThreadPointer;

		public JNIThread(long lThreadPointer) {
			super();
			this.lThreadPointer = lThreadPointer;
		}

		@Override
		public void run() {
			try {
				occurThreadSignal(lThreadPointer);
			} catch (Exception e) {
				Logger.e(TAG, "Thread exception.", e);
			}
			// Runs even after an Exception from the native call, so finished threads never stay in
			// the list.
			stopThread(lThreadPointer);
		}
	}

    /**
     * The InterruptedException is logged and swallowed, so the caller returns early with the
     * thread's interrupt status cleared.
     */
    public static void sleep(long duration) {
        try {
            Thread.yield();
            Thread.sleep(duration);
        } catch (InterruptedException e) {
            Logger.e(TAG, "Thread is interrupted.", e);
        }
    }
}
