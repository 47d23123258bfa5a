// Stand-in for the android-wheel widget library (kankan.wheel.widget), which is not available here.
// Part of a small working replacement of its WheelView.
package kankan.wheel.widget;

public interface OnWheelChangedListener {
	/**
	 * Called when the wheel's current item changes.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
