package kr.co.belratix.smhplib.jni.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.telvetro.funmoney.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import kr.co.belratix.smhplib.jni.util.DeviceUtil;

@RunWith(RobolectricTestRunner.class)
public class FontTest {
	/** The Android fonts the Robolectric host unpacks (the machine has no /system/fonts). */
	private static String font(String name) {
		return new File(System.getProperty("robolectric.nativeruntime.fontdir"), name).getPath();
	}

	private static float width(Typeface face, String text) {
		Paint p = new Paint();
		p.setTypeface(face);
		p.setTextSize(40);
		return p.measureText(text);
	}

	/** A control's font name is a file (with "Bold") or an asset; unknown names fall back to the default, bold kept. */
	@Test
	public void controlAndEngineFontsLoadOrFallBack() {
		TestApp.launch();
		Typeface bold = OSUIControl.getFont(font("Arvo-Bold.ttf"));
		assertNotEquals(width(Typeface.DEFAULT_BOLD, "Wide Words"), width(bold, "Wide Words"), 0.5f);
		assertTrue(OSUIControl.getFont("NoSuchBold").isBold());
		Typeface plain = OSUIControl.getFont("NoSuchFont");
		assertFalse(plain.isBold());
		assertEquals(width(Typeface.DEFAULT, "Wide Words"), width(plain, "Wide Words"), 0f);
		assertFalse(OSUIControl.getFont(null).isBold());

		Typeface mono = OSUtil.getFontFile(font("DroidSansMono.ttf"));
		assertEquals(width(mono, "iiii"), width(mono, "MMMM"), 0f);
		assertNull(OSUtil.getFontFile("/no/such/font.ttf"));
		assertNull(OSUtil.getFontFile(""));
		assertNull(OSUtil.getAssetFont("NoSuchFont.ttf"));
		assertNull(OSUtil.getAssetFont(null));
		assertTrue(OSUtil.getFont("sans-serif", Typeface.BOLD).isBold());
		assertNull(OSUtil.getFont("", Typeface.BOLD));
	}

	/** The engine asks for the font list; TTFAnalyzer reads names from fonts and collections, and nothing from other files. */
	@Test
	public void fontNamesAreReadAndListedToTheEngine() throws Exception {
		TestApp.launch();
		DeviceUtil.printFont();
		// Android's font folders don't exist on this machine, so the engine is told none was found.
		assertTrue(TestApp.engineLog().toString(), TestApp.engineLogged("logJNI \nprintFont Start\nFONT NOT FOUND\nprintFont End"));

		TTFAnalyzer ttf = new TTFAnalyzer();
		// the full names fc-query gives for these files
		assertEquals("Roboto21382017 Bold", ttf.getTtfFontName(font("Roboto-Bold.ttf")));
		assertEquals("Noto Sans CJK JP Regular", ttf.getTtfFontName(font("NotoSansCJK-Regular.ttc")));
		assertNull(ttf.getTtfFontName(font("fonts.xml")));
		assertNull(ttf.getTtfFontName("/no/such/font.ttf"));
		File cut = File.createTempFile("cut", ".ttf");
		try (RandomAccessFile in = new RandomAccessFile(font("Roboto-Bold.ttf"), "r"); FileOutputStream out = new FileOutputStream(cut)) {
			byte[] head = new byte[40];
			in.readFully(head);
			out.write(head);
		}
		assertNull("a cut font has no name table", ttf.getTtfFontName(cut.getPath()));
		cut.delete();
	}
}
