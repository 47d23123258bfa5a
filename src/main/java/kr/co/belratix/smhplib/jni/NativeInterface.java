/*
 * Declares one method that returns an object's native pointer as a long.
 */
package kr.co.belratix.smhplib.jni;

public interface NativeInterface {
	public long getNativePointer( );
}
