/*
 * Wraps an Android EditText around a native object addressed by a long pointer, and forwards
 * focus, text edits, editor actions and drawing to native methods. Each frame draws the platform
 * text between a native background pass and a native border pass, and onPreDraw first copies the
 * native text-rect padding. Native can veto text edits only while ScreenManager reports the
 * keyboard as shown; otherwise an editor action runs that check before reporting done. Keyboard
 * type, line count and capitalisation all rewrite the input type, so setLines, setKeyboardType and
 * setAutoCapitalType share the singleline flag and the stored capital type.
 */
package kr.co.belratix.smhplib.jni.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;
import kr.co.belratix.smhplib.jni.util.Logger;
import kr.co.belratix.smhplib.jni.util.StringUtil;
import kr.co.belratix.smhplib.jni.util.ViewUtil;

public class EditTextEx extends EditText implements TextView.OnEditorActionListener, NativeViewInterface
{
    private static final String TAG = EditTextEx.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Address of the native peer, also stored as the view tag. At 0, drawing, padding sync and the
     * description skip their native calls.
     */
    private long        m_lNativePointer;

    /**
     * Set to -1 by setCornerRadiusColor, which hands the radius to ViewUtil's border instead and
     * sets m_bCornerRadiusColor.
     */
    private float       cornerRadius            = 0.0f;
    private boolean     m_bCornerRadiusColor    = false;
    private float       opacity                 = 1.0f;
    private float       scale                   = 1.0f;
    private float       rotate                  = 0.0f;
    private Path        clipPath                = null;

    /**
     * Last focus state seen by onFocusChanged, so native focusChanged fires only on a real change.
     */
    private boolean focused = false;
    /**
     * Maintained by setLines; onLayout and setKeyboardType read it.
     */
    private boolean singleline = true;
    private String text = "";

    private boolean bEnabled = true;

    /**
     * Capital type 1 to 4 stored by setAutoCapital and reapplied after each keyboard-type change,
     * because setRawInputType replaces the whole input type.
     */
    private int m_iAutoCapital = 0;

    public EditTextEx(Context context, long lNativePointer)
    {
        super(context, null);

        this.m_lNativePointer = lNativePointer;
        setTag(Long.valueOf(m_lNativePointer));

        // Left padding of 1 and top-left gravity are only starting values; onPreDraw replaces the
        // padding with the native text rect.
        setPadding(1, 0, 0, 0);
        setGravity(Gravity.LEFT | Gravity.TOP);
        setOnEditorActionListener(this);

        setBackgroundColor(Color.TRANSPARENT);
        setTextColor(Color.BLACK);
        setHintTextColor(Color.DKGRAY);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Hidden or gone fields draw nothing, native layers included.
        if (View.VISIBLE != getVisibility())
            return;

        canvas.save();
        // Translating by the scroll offset cancels the view's scroll, so native layers paint at
        // fixed view coordinates and don't move with scrolled text; restore keeps the translation
        // away from super.onDraw.
        canvas.translate(getScrollX(), getScrollY());

        if (0 != m_lNativePointer)
            skiaDraw(canvas, m_lNativePointer, getText().toString(), -1, -1);

        canvas.restore();

        // Platform text is drawn after the native background and before the native border, so the
        // border lies over the text.
        super.onDraw(canvas);

        canvas.save();
        canvas.translate(getScrollX(), getScrollY());

        if (0 != m_lNativePointer)
            skiaDrawBoarder(canvas, m_lNativePointer, getText().toString());

        canvas.restore();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
    {
        Logger.e(TAG, "focused [" + focused + "] this.focused [" + this.focused + "]");
        if (this.focused != focused)
        {
            focusChanged(m_lNativePointer, focused);
        }

        // Every focus gain registers this view with ScreenManager, even when the stored state
        // already matched.
        if (focused) {
            ScreenManager.setFocusEditView(this);
        }

        // Stored before super so the next call compares against this one.
        this.focused = focused;
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        if (!singleline) {
            // Line count is the height divided by the line height, with a minimum of 1; e.g. 100
            // px tall with 30 px lines gives 3.
            int l = (bottom - top) / getLineHeight();
            if (l == 0) {
                l += 1;
            }

            // Focus is dropped during layout unless the keyboard is up or ScreenManager holds this
            // view as its focus view.
            if (!ScreenManager.isKeyboardShown() && !ScreenManager.isFocusEditView(this)) {
                clearFocus();
            }

            setLines(l);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        // A veto skips textChanged, the cached text and super's notification. With the keyboard
        // down, every change reaches native unchecked.
        if (ScreenManager.isKeyboardShown())
        {
            if (!shouldChange(m_lNativePointer, text.toString(), start, lengthBefore, lengthAfter))
                return;
        }

        textChanged(m_lNativePointer);
        this.text = getText().toString();
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @Override
    public boolean onPreDraw()
    {
        // Native fills a RectF whose fields are read as left, top, right and bottom padding,
        // truncated to ints. If any of them differs from the current compound padding, the padding
        // is reset and this frame is cancelled so the next pass draws with it. Once they match,
        // drawing proceeds.
        if (0 != m_lNativePointer)
        {
            int padLeft = getCompoundPaddingLeft();
            int padTop = getCompoundPaddingTop();
            int padRight = getCompoundPaddingRight();
            int padBottom = getCompoundPaddingBottom();

            RectF bounds = new RectF();
            textRectForBounds(m_lNativePointer, bounds);

            int left = (int)bounds.left;
            int top= (int)bounds.top;
            int right = (int)bounds.right;
            int bottom = (int)bounds.bottom;

            if (padLeft != left
                    || padTop != top
                    || padRight != right
                    || padBottom != bottom) {
                setPadding(left, top, right, bottom);
                return false;
            }
        }

        return super.onPreDraw();
    }

    // false shows the keyboard on this view, true hides it
    public void setKeyboardState(boolean hide) {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (!hide)
        {
            // An already focused view returns early. Otherwise a synthetic down/up touch pair is
            // dispatched so the widget takes focus as if tapped, and it is then recorded as the
            // focus view.
            if (ScreenManager.isFocusEditView(this)) {
                return;
            }

            ViewUtil.forseMotion(this, MotionEvent.ACTION_DOWN);
            ViewUtil.forseMotion(this, MotionEvent.ACTION_UP);
            ScreenManager.setFocusEditView(this);

        } else {
            // The ScreenManager record is cleared first, then the soft input of this window is
            // closed and focus dropped.
            ScreenManager.setFocusEditView(null);

            imm.hideSoftInputFromWindow(getWindowToken(), 0);

            clearFocus();
        }
    }

    public boolean isKeyBoardShown()
    {
        View rootView = getRootView();

        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);

        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();

        /** heightDiff is usually the height of the keyboard **/
        int heightDiff = rootView.getBottom() - r.bottom;
        // Counts as shown when the covered strip exceeds 128 dp; e.g. at density 2.0, more than
        // 256 px.
        return heightDiff > dm.density * 128;
    }

    @Override
    public void setStaticTransformationsEnabled(boolean enabled) {}

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Releasing Back before the IME sees it drops focus both here and in native, and consumes
        // the event. Key downs and other keys take the normal path.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            clearFocus();
            nativeClearFocus();

            return true;
        }

        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // IME_NULL is left unhandled and returns false so default handling runs; any other action
        // counts as done.
        if (actionId != EditorInfo.IME_NULL)
        {
            // With the keyboard down, onTextChanged skipped the native check, so the whole text is
            // offered here as an insertion from 0, and textChanged fires only if native accepts
            // it. Native hears of the done action either way.
            if (!ScreenManager.isKeyboardShown())
            {
                if (shouldChange(m_lNativePointer, getText().toString(), 0, 0, getText().toString().length()))
                {
                    textChanged(m_lNativePointer);
                }
            }

            clickDone(m_lNativePointer);
        }
        else
            return false;

        return true;
    }

    @Override
    public long getNativePointer()
    {
        return m_lNativePointer;
    }

    @Override
    public void setLockScroll(boolean lock)
    {
        ViewParent parent = getParent();

        // The lock reaches the parent only if it is itself native-backed; otherwise it is ignored.
        if (parent != null && parent instanceof NativeViewInterface)
        {
            ((NativeViewInterface)parent).setLockScroll(lock);
        }
    }

    @Override
    public void setCornerRadius(float radius)
    {
        cornerRadius = radius;
    }

    @Override
    public void setCornerRadiusColor(float radius, int backgroundColor, int borderColor, int borderWidth) {
        cornerRadius = -1.0f;
        m_bCornerRadiusColor = true;

        ViewUtil.setBorderInfo(this, backgroundColor, borderColor, borderWidth, radius);
    }

    @Override
    public void setOpacity(float opacity)
    {
        this.opacity = opacity;
    }

    @Override
    public void setRotate(float degree)
    {
        rotate = degree;
    }

    @Override
    public void setScale(float scale)
    {
        this.scale = scale;
    }

    @Override
    public float getRotate()
    {
        return rotate;
    }

    @Override
    public float getScale()
    {
        return scale;
    }

    @Override
    public void fastRelayout() {
        View parent = (View)getParent();
        RelativeLayoutEx.LayoutParams params = (RelativeLayoutEx.LayoutParams)getLayoutParams();

        if (parent == null || params == null) {
            return;
        }

        int parentWidth = parent.getMeasuredWidth();
        int parentHeight = parent.getMeasuredHeight();

        this.measure(ViewUtil.getMeasureSpec(parentWidth, params.width), ViewUtil.getMeasureSpec(parentHeight, params.height));
        // Lays out directly from RelativeLayoutEx margins without a parent layout pass. A negative
        // width or height uses the measured size; e.g. leftMargin 10, width -2 and measured width
        // 120 span 10 to 130.
        this.layout(params.leftMargin, params.topMargin, params.leftMargin + (params.width < 0 ? getMeasuredWidth() : params.width),
                params.topMargin + (params.height < 0 ? getMeasuredHeight() : params.height));
    }

    @Override
    public void getChildStaticTransformation(NativeViewInterface child, Transformation t)
    {
    }

    @Override
    public void removeGesture() {
    }

    @Override
    public void setGesture() {

    }

    private void setSecureTextEntry(boolean secure) {
        // PasswordCharSequence masks the text on display only, and false restores the plain text.
        if (secure) {
            setTransformationMethod(new PasswordTransformationMethod()
            {
                @Override
                public CharSequence getTransformation(CharSequence source, View view)
                {
                    return new PasswordCharSequence(EditTextEx.this, source);
                }
            });
        }
        else {
            setTransformationMethod(null);
        }

    }

    private void setReturnKeyType(int type) {
        // Return-key codes map to IME actions; 0, 9 and unknown codes keep DONE. The no-extract-UI
        // flag is always added.
        int action = EditorInfo.IME_ACTION_DONE;
        switch (type) {
            case 1:
                action = EditorInfo.IME_ACTION_GO;
                break;
            case 2:
            case 3:
            case 5:
            case 8:
            case 10:
                action = EditorInfo.IME_ACTION_UNSPECIFIED;
                break;
            case 4:
                action = EditorInfo.IME_ACTION_NEXT;
                break;
            case 6:
                action = EditorInfo.IME_ACTION_SEARCH;
                break;
            case 7:
                action = EditorInfo.IME_ACTION_SEND;
                break;
        }

        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | action);
    }

    private void setKeyboardType(int type) {

        // Codes outside 0 to 7 leave TYPE_NULL before the multi-line flag. setRawInputType changes
        // the keyboard without touching the transformation, so a secure transformation stays in
        // place.
        int inputType = InputType.TYPE_NULL; // 0
        switch (type) {
            case 0:
                inputType = (InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT); // 524289
                break;
            case 1:
                inputType = (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT); // 145
                break;
            case 2:
                inputType = InputType.TYPE_CLASS_NUMBER; // 2
                break;
            case 3:
                inputType = (InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT); // 524305
                break;
            case 4:
                inputType = InputType.TYPE_CLASS_NUMBER; // 2
                break;
            case 5:
                inputType = InputType.TYPE_CLASS_PHONE; // 3
                break;
            case 6:
                inputType = (InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_CLASS_TEXT); // 524385
                break;
            case 7:
                inputType = (InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT); // 524321
                break;
        }
        if (!singleline) {
            inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }

        setRawInputType(inputType);
        // A stored type 1 to 4 sets the capital flag of a text keyboard, keeping its type and
        // multi-line flag.
        setAutoCapitalType(m_iAutoCapital);
    }

    private void setDefaultInputMode(int type) {

        if (type == 1) {
            // Type 1 selects the korea option string for the IME; every other value selects
            // english.
            setPrivateImeOptions("defaultInputmode=korea;");
        } else {
            setPrivateImeOptions("defaultInputmode=english;");
        }
    }

    public void setHintBuffer(String hint)
    {
        setHint(hint);
    }

    public void setTextBuffer(String text)
    {
        setText(text);

        // Null still reaches setText. The caret moves to the end only for non-null text while
        // focused; e.g. "abc" puts it at 3.
        if (text == null)
            return;

        if (isFocused())
        {
            setSelection(text.length());
        }
    }

    public String getTextData() {
        return getText().toString();
    }

    private void setHorizontalGravity(int gravity) {
        int g = Gravity.LEFT;
        switch (gravity) {
            case 1:
            {
                g = Gravity.CENTER_HORIZONTAL;
                break;
            }
            case 2:
            {
                g = Gravity.RIGHT;
                break;
            }
        }

        // Keeps the vertical bits and replaces the horizontal ones: 1 is centre, 2 is right,
        // anything else is left.
        setGravity((getGravity() & Gravity.VERTICAL_GRAVITY_MASK) | g);
    }

    private void setVerticalGravity(int gravity) {
        int g = Gravity.CENTER_VERTICAL;
        switch (gravity) {
            case 1:
                g = Gravity.TOP;
                break;
            case 2:
                g = Gravity.BOTTOM;
                break;
        }

        // Keeps the horizontal bits: 1 is top, 2 is bottom, anything else centres vertically.
        setGravity((getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) | g);
    }

    @Override
    public void setLines(int l) {
        super.setLines(l);
        // The current input type is edited in place, so the keyboard class and capital flags
        // survive.
        int inputType = getInputType();

        // One line scrolls horizontally without the multi-line flag. Any other count, 0 included,
        // sets the flag, lifts the max-line limit that super.setLines applied and scrolls
        // vertically.
        if (l == 1) {
            this.singleline = true;
            inputType &= ~InputType.TYPE_TEXT_FLAG_MULTI_LINE;

            setRawInputType(inputType);
            setHorizontallyScrolling(true);
            setHorizontalScrollBarEnabled(true);
        }
        else {
            this.singleline = false;
            inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;

            setRawInputType(inputType);
            setMaxLines(Integer.MAX_VALUE);
            setVerticalScrollBarEnabled(true);
            setHorizontallyScrolling(false);
            setHorizontalScrollBarEnabled(false);
        }

    }

    public void setAutoCapital(int type) {
        // Values of 0 or less leave the stored type unchanged; a new type takes effect at the next
        // setKeyboardType.
        if (type <= 0)
            return;

        this.m_iAutoCapital = type;
    }

    public void setAutoCapitalType(int type) {
        if (type <= 0)
            return;

        // Capital flags apply to text keyboards only; the rest of the current type is kept.
        int inputType = getInputType();
        if ((inputType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT)
            return;
        inputType &= ~(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        // Type 1 applies the type with all capital flags cleared, and types above 4 change
        // nothing.
        switch (type)
        {
            case 1:
                setInputType(inputType);
                break;
            case 2:
                setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | inputType);
                break;
            case 3:
                setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | inputType);
                break;
            case 4:
                setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | inputType);
                break;
        }

    }

    public void setTextFocusAllSelect(boolean selectAllOnFocus, int color)
    {
        // Any colour but 0 applies, opaque ones such as 0xFF3399FF (negative as an int) included.
        if (color != 0) {
            setHighlightColor(color);
        }
        setSelectAllOnFocus(selectAllOnFocus);
    }

    public void setTextSizeWithPixel(int size)
    {
        // Size is in raw pixels, so no density scaling applies.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private void setTextColor(int a, int r, int g, int b)
    {
        // Each channel is 0 to 255, packed by Color.argb; e.g. 255,0,0,0 gives opaque black.
        setTextColor(Color.argb(a, r, g, b));
    }

    private void setHintTextColor(int a, int r, int g, int b)
    {
        setHintTextColor(Color.argb(a, r, g, b));
    }

    public void setNoSkiaTypeface(Typeface tf, int style) {
        // A positive style goes to setTypeface with the style, which can synthesise bold or
        // italic. Otherwise a typeface is created with that style and set unchanged.
        if (style > 0) {
            setTypeface(tf, style);
        } else {
            tf = Typeface.create(tf, style);
            setTypeface(tf);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
    }


    @Override
    public String getDescription() {
        // Reports the class name, left, top, width and height, followed by native text, or "null"
        // when there is no peer.
        if (0 == m_lNativePointer)
            return String.format("%s[%d:%d:%d:%d]-%s", StringUtil.getSimpleClassName(getClass()), getLeft(), getTop(), getWidth(), getHeight(), "null");

        return String.format("%s[%d:%d:%d:%d]-%s", StringUtil.getSimpleClassName(getClass()), getLeft(), getTop(), getWidth(), getHeight(), nativeGetDescription(m_lNativePointer));
    }

    /**
     * Native callbacks take the stored pointer, except nativeClearFocus, which takes none.
     */
    private native void clickDone(long pThis);
    private native void focusChanged(long pThis, boolean focused);
    private native boolean shouldChange(long pThis, String text, int start, int lengthBefore, int lengthAfter);
    private native void skiaDraw(Canvas canvas, long lNativePointer, String text, int width, int height);
    private native void skiaDrawBoarder(Canvas canvas, long lNativePointer, String text);
    private native void textChanged(long pThis);
    private native void nativeClearFocus();
    private native void textRectForBounds(long pThis, RectF bounds);
    private native String nativeGetDescription(long lNativePointer);
}
