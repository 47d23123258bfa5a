package kr.co.belratix.smhplib.jni.view;

import android.content.Context;

/**
 * Scroll container tied to a native peer, as HtmlViewEx: children go into its content layout and
 * scrolling is reported through HtmlViewEx's scrollViewDidScroll.
 */
public class ScrollViewEx extends HtmlViewEx {

	public ScrollViewEx(Context context, long nativePointer) {
		super(context, nativePointer);
	}

	/**
	 * Hands the current offset to the native side again, e.g. when a list inside has scrolled.
	 * It goes the way a real scroll goes, through onScrollChanged, with an unchanged offset.
	 */
	public void notifyNativeScrollReset() {
		onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
	}
}
