/*
 * Holds ten resource name strings, grouped by the prefixes dragnDropView, imageCheckBox and
 * photoGalleryView, each read through its own static getter. The fields are protected static and
 * not final, so code in this package or a subclass can replace a name at runtime. Each getter
 * returns whatever its field holds at the time of the call, not a fixed constant. The values are
 * resource names, not numeric resource ids.
 */
package kr.co.belratix.smhplib.jni.sm;

public class ResourceMap {
	protected static String dragnDropView_btn_edit = "btn_edit";
	protected static String dragnDropView_btn_edit_pressed = "btn_edit_pressed";
	protected static String dragnDropView_btn_delete = "btn_delete";
	protected static String dragnDropView_btn_move = "btn_move";
	protected static String dragnDropView_btn_move_pressed = "btn_move_pressed";
	protected static String imageCheckBox_btn_check_off = "btn_check_buttonless_off";
	protected static String imageCheckBox_btn_check_on = "btn_check_buttonless_on";
	protected static String photoGalleryView_folder = "folder";
	protected static String photoGalleryView_top_bg = "top_bg";
	protected static String photoGalleryView_btn_rollover = "btn_rollover";

	public static String getDragnDropView_btn_edit() {
		return dragnDropView_btn_edit;
	}

	public static String getDragnDropView_btn_edit_pressed() {
		return dragnDropView_btn_edit_pressed;
	}

	public static String getDragnDropView_btn_delete() {
		return dragnDropView_btn_delete;
	}

	public static String getDragnDropView_btn_move() {
		return dragnDropView_btn_move;
	}

	public static String getDragnDropView_btn_move_pressed() {
		return dragnDropView_btn_move_pressed;
	}

	public static String getImageCheckBox_btn_check_off() {
		return imageCheckBox_btn_check_off;
	}

	public static String getImageCheckBox_btn_check_on() {
		return imageCheckBox_btn_check_on;
	}
	
	public static String getPhotoGalleryView_folder() {
		return photoGalleryView_folder;
	}
	
	public static String getPhotoGalleryView_top_bg() {
		return photoGalleryView_top_bg;
	}
	
	public static String getPhotoGalleryView_btn_rollover() {
		return photoGalleryView_btn_rollover;
	}
}
