/*
 * A checkable RelativeLayout that draws a bitmap cropped and stretched to fill its bounds,
 * darkened by a gray multiply filter while checked, then a check-state drawable at the top right.
 * The on and off drawables are looked up by resource name from ResourceMap during construction. A
 * touch up toggles the state and notifies the listener, while setChecked notifies only on a real
 * change. The box recycles bitmaps it was given: a replaced image bitmap on change, and both
 * bitmaps on detach.
 */
package kr.co.belratix.smhplib.jni.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import kr.co.belratix.smhplib.jni.sm.ResourceMap;

public class ImageCheckBox extends RelativeLayout implements Checkable {

    /**
     * Drawn at the top right while checked; selectFalseDrawable is used while unchecked.
     */
    private Drawable selectTrueDrawable;
    private Drawable selectFalseDrawable;
    /**
     * Shared across draws; its color filter is reset on every bitmap draw.
     */
    private Paint paint = new Paint();
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();

    /**
     * Fallback drawn only while imageBitmap is null.
     */
    private Bitmap dirtyImageBitmap;
    private Bitmap imageBitmap;

    private boolean checked;
    private OnCheckedChangeListener onCheckedChangeListener;

    public ImageCheckBox(Context context) {
        super(context, null);
        init();
    }

    public ImageCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void draw(Canvas canvas) {
        // The background and children are drawn first, so the bitmap and check mark cover them.
        super.draw(canvas);

        Bitmap newImageBitmap = null;

        // if imageBitmap is null then use dirtyImageBitmap
        if (dirtyImageBitmap != null && imageBitmap == null) {
            newImageBitmap = dirtyImageBitmap;
        } else {
            newImageBitmap = imageBitmap;
        }

        if (newImageBitmap != null) {
            if (isChecked()) {
                // Multiplying by gray darkens the image to show the checked state.
                ColorFilter filter = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                paint.setColorFilter(filter);
            } else {
                paint.setColorFilter(null);
            }

            int bitmapOriginalWidth = newImageBitmap.getWidth();
            int bitmapOriginalHeight = newImageBitmap.getHeight();

            int xSrcOffset = 0;
            int ySrcOffset = 0;

            // Example: a 200x100 bitmap gives xSrcOffset 50 and source (50, 0, 200, 100), which is
            // stretched over the whole view.
            if (bitmapOriginalWidth > bitmapOriginalHeight) {
                xSrcOffset = (bitmapOriginalWidth - bitmapOriginalHeight) / 2;
            } else {
                ySrcOffset = (bitmapOriginalHeight - bitmapOriginalWidth) / 2;
            }

            int top = ySrcOffset;
            int left = xSrcOffset;
            int right = bitmapOriginalWidth;
            int bottom = bitmapOriginalHeight;

            srcRect.set(left, top, right, bottom);

            top = 0;
            left = 0;
            right = getWidth();
            bottom = getHeight();

            dstRect.set(left, top, right, bottom);

            canvas.drawBitmap(newImageBitmap, srcRect, dstRect, paint);
        }

        // draw checkbox
        if (isChecked() == false) {
            drawCheckBox(canvas, selectFalseDrawable);
        } else if (isChecked() == true) {
            drawCheckBox(canvas, selectTrueDrawable);
        }
    }

    private void drawCheckBox(Canvas canvas, Drawable drawable) {
        if (drawable == null) {
            return;
        }

        // calculate values
        int dWidth = drawable.getIntrinsicWidth();
        int dHeight = drawable.getIntrinsicHeight();
        // With width 100 and a 24x24 drawable, the bounds are (71, 5, 95, 29), 5 px from the top
        // and right.
        int padding = 5;
        int left = getWidth() - dWidth - padding;
        int right = left + dWidth;
        int top = padding;
        int bottom = padding + dHeight;

        // draw
        srcRect.set(left, top, right, bottom);
        drawable.setBounds(srcRect);
        drawable.draw(canvas);
    }

    private void init() {
        // A ViewGroup skips draw() by default; clearing willNotDraw makes the overridden draw run.
        this.setWillNotDraw(false);
        loadDrawablesIfNeeded();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    public boolean isEmptyImageBitmap() {
        return imageBitmap == null;
    }

    /**
     * Each drawable is resolved by name with getIdentifier and loaded only if not yet set; the
     * themed getDrawable overload is used only on versions newer than LOLLIPOP.
     */
    private void loadDrawablesIfNeeded() {
        String packageName = getContext().getPackageName();

        if (selectFalseDrawable == null) {
            String resourceName = ResourceMap.getImageCheckBox_btn_check_off();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
                selectFalseDrawable = getResources().getDrawable(getResources().getIdentifier(resourceName, "drawable", packageName), getContext().getTheme());
            else
                selectFalseDrawable = getResources().getDrawable(getResources().getIdentifier(resourceName, "drawable", packageName));
        }

        if (selectTrueDrawable == null) {
            String resourceName = ResourceMap.getImageCheckBox_btn_check_on();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
                selectTrueDrawable = getResources().getDrawable(getResources().getIdentifier(resourceName, "drawable", packageName), getContext().getTheme());
            else
                selectTrueDrawable = getResources().getDrawable(getResources().getIdentifier(resourceName, "drawable", packageName));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Both bitmaps are recycled on detach and dropped, so a reattached box draws none until it
        // is given new ones.
        if (dirtyImageBitmap != null) {
            dirtyImageBitmap.recycle();
            dirtyImageBitmap = null;
        }

        if (imageBitmap != null) {
            imageBitmap.recycle();
            imageBitmap = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // mark this as consumed so it doesn't bubble up.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.toggle();
            this.invalidate();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setChecked(boolean checked) {
        // The listener fires only when the value changes; setting the same value again is silent.
        boolean changed = this.checked != checked;
        this.checked = checked;

        if (changed) {
            if (onCheckedChangeListener != null) {
                onCheckedChangeListener.onCheckedChanged(this, checked);
            }
        }
    }

    public void setDirtyImageBitmap(Bitmap dirtyImageBitmap) {
        // Stored as given, without recycling the previous one or redrawing.
        this.dirtyImageBitmap = dirtyImageBitmap;
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        // The old bitmap is recycled unless it equals the new one, so passing the same bitmap
        // again keeps it usable. Passing null recycles the old one and makes draw fall back to the
        // dirty bitmap. postInvalidate lets this be called off the UI thread.
        if (this.imageBitmap != null) {
            if (!this.imageBitmap.equals(imageBitmap)) {
                this.imageBitmap.recycle();
            }
        }

        this.imageBitmap = imageBitmap;
        postInvalidate();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    public void toggle() {
        // Always notifies, since a toggle always changes the state.
        checked = !checked;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    /**
     * Called with the new state from setChecked and toggle.
     */
    interface OnCheckedChangeListener {
        void onCheckedChanged(ImageCheckBox checkBox, boolean isChecked);
    }

}
