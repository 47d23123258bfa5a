/*
 * Contract for native-backed views such as MenuScreen: transform and opacity setters, scroll
 * locking, corner rounding, fast relayout, gesture and activity hooks, and a description string.
 */
package kr.co.belratix.smhplib.jni.view;

import android.content.Intent;
import android.view.animation.Transformation;

import kr.co.belratix.smhplib.jni.NativeInterface;

public interface NativeViewInterface extends NativeInterface {
	void onActivityResult(int requestCode, int resultCode, Intent data);
	void setGesture();
	void removeGesture();
	void setRotate(float degree);
	float getRotate();
	void setScale(float scale);
	float getScale();
	void setOpacity(float alpha);
	/**
	 * MenuScreen passes this lock on to a parent that also implements this interface.
	 */
	void setLockScroll(boolean lock);
	void setCornerRadius(float radius);
	void setCornerRadiusColor( float radius, int backgroundColor, int borderColor, int borderWidth);
	void fastRelayout();
	void getChildStaticTransformation(NativeViewInterface view, Transformation transformation);
	void setStaticTransformationsEnabled(boolean enabled);
	String getDescription();
}
