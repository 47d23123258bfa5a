package kr.co.belratix.smhplib.jni.sm;

/**
 * Interface fields are implicitly public, static and final.
 */
public interface IActivityCaller {
	/**
	 * request code for the recognizer. Can be anything
	 */
	public int VOICE_RECOGNITION_REQUEST_CODE = Integer.MAX_VALUE;
}
