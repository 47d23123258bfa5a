/*
 * Checks that OSFile and FileUtil give the same results for the engine's file reads: asset bytes,
 * sizes and existence, files under the document directory, raw resources, and null, zero or false
 * for names that aren't there. The second test writes typed values into preferences named by a
 * suffix through each class, reads them back as maps and removes them. It then sets POSIX
 * permission bits on a file through both classes. Each test launches the activity through TestApp
 * before calling either class.
 */
package kr.co.belratix.smhplib.jni.os;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvetro.funmoney.LdccActivity;
import com.telvetro.funmoney.TestApp;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.HashMap;

import kr.co.belratix.smhplib.jni.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** OSFile and FileUtil as the engine uses them: assets, raw resources, files, preferences, chmod. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

	@Test
	public void assetsResourcesAndFilesAreReadWithTheirSizes() throws Exception {
		LdccActivity activity = TestApp.launch();
		byte[] pdf;
		// The asset is read straight through the AssetManager, so the expected bytes don't come
		// from the code under test.
		try (InputStream in = activity.getAssets().open("test.pdf")) {
			pdf = in.readAllBytes();
		}
		// ISO-8859-1 maps each byte to one char, so the PDF header can be checked without decoding
		// errors.
		assertTrue(new String(pdf, StandardCharsets.ISO_8859_1).startsWith("%PDF"));

		String doc = OSFile.getDocumentDirectory();
		// Both classes must agree on the document directory, and it must lie inside the app's
		// files directory.
		assertEquals(doc, FileUtil.getDocumentDirectory());
		assertTrue(doc.startsWith(activity.getFilesDir().getAbsolutePath()));
		File file = new File(doc, "note.txt");
		// Files.write does not create parent directories, so the document directory is made first
		// if it is missing.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "two\nlines".getBytes(StandardCharsets.UTF_8));
		File empty = new File(doc, "empty.txt");
		// A zero-length file checks that an empty file reads as an empty array, not as null.
		Files.write(empty.toPath(), new byte[0]);

		// the same answers from both classes
		assertArrayEquals(pdf, OSFile.readDataFromAsset("/test.pdf"));
		// With the call above, each class gets the asset name both with and without a leading
		// slash across the read, size and existence calls.
		assertArrayEquals(pdf, FileUtil.readDataFromAsset("test.pdf"));
		assertEquals(pdf.length, OSFile.getSizeFromAsset("test.pdf"));
		assertEquals(pdf.length, FileUtil.getSizeFromAsset("/test.pdf"));
		assertTrue(OSFile.existDataInAsset("/test.pdf") && FileUtil.existDataInAsset("test.pdf"));
		assertArrayEquals("two\nlines".getBytes(StandardCharsets.UTF_8), OSFile.readDataFromStorage(file.getPath()));
		assertArrayEquals("two\nlines".getBytes(StandardCharsets.UTF_8), FileUtil.readDataFromStorage(file.getPath()));
		assertEquals(0, OSFile.readDataFromStorage(empty.getPath()).length);

		// fallbackring is looked up among the platform's own raw resources under package android,
		// so the test needs no app resource; the printout records the size found.
		byte[] ring = OSFile.readDataFromResources("fallbackring", "raw", "android");
		System.out.println("raw android:raw/fallbackring: " + (ring == null ? "null" : ring.length + " bytes"));
		assertTrue(ring.length > 0);
		assertArrayEquals(ring, FileUtil.readDataFromResources("fallbackring", "raw", "android"));

		// mistakes: names that are not there
		assertNull(OSFile.readDataFromAsset("missing.pdf"));
		assertNull(FileUtil.readDataFromAsset("missing.pdf"));
		// The two sizes are added, so this passes when the sum is zero, as it is when each class
		// reports 0 for a missing asset.
		assertEquals(0, OSFile.getSizeFromAsset("missing.pdf") + FileUtil.getSizeFromAsset("missing.pdf"));
		assertFalse(OSFile.existDataInAsset("missing.pdf") || FileUtil.existDataInAsset("missing.pdf"));
		// doc plus a file name gives a path with no file behind it, so the storage read returns
		// null instead of throwing.
		assertNull(OSFile.readDataFromStorage(doc + "missing.txt"));
		assertNull(FileUtil.readDataFromStorage(doc + "missing.txt"));
		// A raw name the app's package doesn't have gives null, not an exception.
		assertNull(OSFile.readDataFromResources("no_such_raw", "raw", activity.getPackageName()));
		assertNull(FileUtil.readDataFromResources("no_such_raw", "raw", activity.getPackageName()));
	}

	@Test
	public void preferencesAreKeptBySuffixAndPermissionsSet() throws Exception {
		LdccActivity activity = TestApp.launch();
		// One value of each type the preference writers store, plus a StringBuilder that the test
		// expects to be left out.
		HashMap<String, Object> values = new HashMap<>();
		values.put("s", "text");
		values.put("i", 3);
		values.put("l", 7L);
		values.put("f", 1.5f);
		values.put("b", true);
		values.put("skipped", new StringBuilder("not stored"));
		// Each class writes under its own suffix, so removing one store can be checked against the
		// other.
		OSFile.writeSharedPreferencesWithSuffixName("_os", Context.MODE_PRIVATE, values);
		FileUtil.writeSharedPreferencesWithSuffixName("_util", Context.MODE_PRIVATE, values);
		// Removed only after writing, so the map now holds exactly what should have been stored.
		values.remove("skipped");

		assertEquals(values, OSFile.getSharedPreferencesWithSuffixName("_os", Context.MODE_PRIVATE));
		assertEquals(values, FileUtil.getSharedPreferencesWithSuffixName("_util", Context.MODE_PRIVATE));
		// The suffix is added to the package name to form the preferences name, which is read here
		// directly through SharedPreferences.
		SharedPreferences named = activity.getSharedPreferences("com.telvetro.funmoney_os", Context.MODE_PRIVATE);
		assertEquals("text", named.getString("s", null));
		OSFile.removeSharedPreferencesWithSuffixName("_os", Context.MODE_PRIVATE);
		assertTrue(OSFile.getSharedPreferencesWithSuffixName("_os", Context.MODE_PRIVATE).isEmpty());
		// Removing the _os store leaves the _util store as it was.
		assertEquals(values, FileUtil.getSharedPreferencesWithSuffixName("_util", Context.MODE_PRIVATE));
		FileUtil.removeSharedPreferencesWithSuffixName("_util", Context.MODE_PRIVATE);
		assertTrue(FileUtil.getSharedPreferencesWithSuffixName("_util", Context.MODE_PRIVATE).isEmpty());

		File file = new File(activity.getFilesDir(), "mode.txt");
		Files.write(file.toPath(), new byte[] { 1 });
		// setPermissions returns 0 on success; S_IRUSR with S_IWUSR is owner read and write, which
		// Java shows as rw-------.
		assertEquals(0, OSFile.setPermissions(file.getPath(), OSFile.S_IRUSR | OSFile.S_IWUSR));
		assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath())));
		// S_IRWXU with S_IRGRP and S_IROTH is 0744, shown as rwxr--r--.
		assertEquals(0, FileUtil.setPermissions(file.getPath(), FileUtil.S_IRWXU | FileUtil.S_IRGRP | FileUtil.S_IROTH));
		assertEquals("rwxr--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath())));
		// 0600 is an octal literal; a missing path gives errno 2 as the return value rather than
		// an exception.
		assertEquals("ENOENT", 2, OSFile.setPermissions(file.getPath() + ".missing", 0600));
		assertEquals("ENOENT", 2, FileUtil.setPermissions(file.getPath() + ".missing", 0600));
	}
}
