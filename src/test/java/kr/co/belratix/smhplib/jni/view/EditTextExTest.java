package kr.co.belratix.smhplib.jni.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.telvetro.funmoney.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;
import kr.co.belratix.smhplib.jni.util.ViewUtil;

/** The engine's text field, placed as the engine does it and typed into through the input method's connection. */
@RunWith(RobolectricTestRunner.class)
public class EditTextExTest {
	private Activity activity;
	private EditTextEx edit;

	@Before
	public void placeField() {
		activity = TestApp.launch();
		RelativeLayoutEx root = new RelativeLayoutEx(activity, 0x200);
		ViewUtil.setLayoutParams(root, 0, 0, 320, 400);
		ScreenManager.getContentView().addView(root);
		edit = new EditTextEx(activity, 0x201);
		ViewUtil.setLayoutParams(edit, 20, 40, 200, 40);
		ViewUtil.addView(null, 0x200, edit);
		TestApp.idle();
	}

	@Test
	public void typingDoneFocusAndBackReachTheEngine() {
		edit.requestFocus();
		InputConnection ic = edit.onCreateInputConnection(new EditorInfo());
		ic.commitText("ab", 1);
		ic.commitText("c", 1);
		ic.performEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("abc", edit.getTextData());
		activity.getWindow().getDecorView().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(edit.isFocused());
		// no keyboard takes room from the window here, so typing is not vetted (shouldChange)
		// while it goes; the done key offers the whole text to the engine instead
		assertEquals(java.util.Arrays.asList(
				"focusChanged ptr=0x201 true",
				"textChanged ptr=0x201",
				"textChanged ptr=0x201",
				"shouldChange ptr=0x201 abc start=0 before=0 after=3",
				"textChanged ptr=0x201",
				"clickDone ptr=0x201",
				"focusChanged ptr=0x201 false",
				"nativeClearFocus"), fieldLines());
	}

	@Test
	public void keyboardAndReturnKeyTypesReachTheInputMethodAndSecureEntryMasksTheText() throws Exception {
		call("setKeyboardType", int.class, 2);
		call("setReturnKeyType", int.class, 4);
		EditorInfo info = new EditorInfo();
		edit.onCreateInputConnection(info);
		assertEquals(InputType.TYPE_CLASS_NUMBER, info.inputType);
		assertEquals(EditorInfo.IME_ACTION_NEXT, info.imeOptions & EditorInfo.IME_MASK_ACTION);
		assertTrue((info.imeOptions & EditorInfo.IME_FLAG_NO_EXTRACT_UI) != 0);
		// types the code doesn't know fall back to no keyboard type and the done key
		call("setKeyboardType", int.class, 99);
		call("setReturnKeyType", int.class, 99);
		assertNull(edit.onCreateInputConnection(new EditorInfo())); // TYPE_NULL: no input method at all
		assertEquals(EditorInfo.IME_ACTION_DONE, edit.getImeOptions() & EditorInfo.IME_MASK_ACTION);

		call("setSecureTextEntry", boolean.class, true);
		edit.setTextBuffer("pw12");
		assertEquals("\u25CF\u25CF\u25CF\u25CF", shown());
		edit.requestFocus(); // while focused the last character shows
		assertEquals("\u25CF\u25CF\u25CF2", shown());
		assertEquals("pw12", edit.getTextData());
		call("setSecureTextEntry", boolean.class, false);
		assertEquals("pw12", shown());
	}

	@Test
	public void secureEntryMasksAPartOfTheTextToo() throws Exception {
		call("setSecureTextEntry", boolean.class, true);
		edit.setTextBuffer("pw12");
		assertEquals("\u25CF\u25CF", edit.getTransformationMethod().getTransformation(edit.getText(), edit).subSequence(1, 3).toString());
	}

	@Test
	public void autoCapitalKeepsTheKeyboardTypeAndMultiLine() throws Exception {
		edit.setAutoCapital(2);
		call("setKeyboardType", int.class, 2);
		assertEquals(InputType.TYPE_CLASS_NUMBER, edit.getInputType());
		edit.setLines(3);
		call("setKeyboardType", int.class, 7);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
				| InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_WORDS, edit.getInputType());
	}

	@Test
	public void keyboardStateShowsAndHidesTheKeyboardAndTheBuffersSetAndRead() {
		edit.setHintBuffer("name");
		assertEquals("name", edit.getHint().toString());
		// shown: a tap on the field (focus, the keyboard's way in) and it becomes the focus edit view
		edit.setKeyboardState(false);
		TestApp.idle();
		assertTrue(edit.isFocused());
		assertTrue(ScreenManager.isFocusEditView(edit));
		edit.setTextBuffer("hello");
		assertEquals(5, edit.getSelectionStart()); // focused: the cursor goes to the end
		edit.setKeyboardState(true);
		assertFalse(edit.isFocused());
		assertFalse(ScreenManager.isFocusEditView(edit));
		edit.setTextBuffer("");
		assertEquals("", edit.getTextData());
		edit.setTextBuffer(null);
		assertEquals("", edit.getTextData());
		assertTrue(fieldLines().containsAll(java.util.Arrays.asList("focusChanged ptr=0x201 true", "focusChanged ptr=0x201 false")));
	}

	private String shown() {
		CharSequence shown = edit.getTransformationMethod() == null ? edit.getText()
				: edit.getTransformationMethod().getTransformation(edit.getText(), edit);
		return new StringBuilder(shown).toString();
	}

	private static List<String> fieldLines() {
		List<String> lines = new ArrayList<>(TestApp.engineLog());
		lines.removeIf(line -> !line.contains("ptr=0x201") && !line.equals("nativeClearFocus"));
		return lines;
	}

	/** Calls a method as the engine does through JNI, whatever its access. */
	private Object call(String name, Class<?> type, Object arg) throws Exception {
		Method m = EditTextEx.class.getDeclaredMethod(name, type);
		m.setAccessible(true);
		return m.invoke(edit, arg);
	}
}
