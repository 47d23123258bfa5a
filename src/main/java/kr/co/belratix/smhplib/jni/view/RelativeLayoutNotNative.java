/*
 * A platform RelativeLayout that carries a native handle in a field and in its tag, with drawing
 * turned on by setWillNotDraw(false).
 */
package kr.co.belratix.smhplib.jni.view;

import android.content.Context;
import android.widget.RelativeLayout;

import kr.co.belratix.smhplib.jni.NativeInterface;

public class RelativeLayoutNotNative extends RelativeLayout implements NativeInterface
{
	protected long m_lNativePointer;

	public RelativeLayoutNotNative(Context context, long nPointer) {
		super(context);
		m_lNativePointer = nPointer;

		setTag(m_lNativePointer);
		setWillNotDraw(false);
	}

	@Override
	public long getNativePointer() {
		return m_lNativePointer;
	}
}
