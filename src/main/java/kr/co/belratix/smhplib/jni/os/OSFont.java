/*
 * Lists installed fonts by scanning three system font directories and reading each file's name
 * with TTFAnalyzer, and can log that list through ScreenManager.
 */
package kr.co.belratix.smhplib.jni.os;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;

public class OSFont {
	private OSFont() {

	}

	public static void printFont() {
		HashMap<String, String> m = enumerateFonts();

		String info = "\nprintFont Start";

		if (m == null) {
			info += "\nFONT NOT FOUND";
		} else {
			for (String key : m.keySet()) {
				String v = m.get(key);
				info += String.format(Locale.getDefault(), "\n\tFONTNAME[%s] PATH[%s]", v, key);
			}
		}

		info += "\nprintFont End";

		ScreenManager.logJNI(info);
	}

	public static HashMap<String, String> enumerateFonts() {

		String dir[] = { "/system/fonts", "/system/font", "/data/fonts" };

		HashMap<String, String> m = new HashMap<String, String>();
		TTFAnalyzer ttfAnal = new TTFAnalyzer();

		for (int i = 0; i < dir.length; i++) {
			File f = new File(dir[i]);
			// Missing or unlistable directories are skipped. Only files for which a name is read
			// are kept, keyed by absolute path.
			if (!f.exists()) {
				continue;
			}

			File[] fs = f.listFiles();
			if (fs == null) {
				continue;
			}

			for (File fn : fs) {
				String fontNameFromTTF = ttfAnal.getTtfFontName(fn.getAbsolutePath());
				if (fontNameFromTTF != null) {
					m.put(fn.getAbsolutePath(), fontNameFromTTF);
				}
			}
		}

		// An empty result becomes null, which printFont reports as FONT NOT FOUND.
		return m.isEmpty() ? null : m;
	}
}
