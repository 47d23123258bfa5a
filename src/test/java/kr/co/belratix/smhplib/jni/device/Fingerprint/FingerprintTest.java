package kr.co.belratix.smhplib.jni.device.Fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;

import com.telvetro.funmoney.LdccActivity;
import com.telvetro.funmoney.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {
	@Test
	public void startAuthenticatesAndCallsTheActionWithTheResult() {
		LdccActivity activity = fingerprintDevice(true, true, true);
		assertTrue(Fingerprint.isFingerPrint());

		// start returns 0 once listening begins; the outcome arrives only when the shadow fires
		// authentication, which here yields action code 0 for success and -802 for failure.
		assertEquals(0, Fingerprint.start("fn_finger"));
		shadowFingerprint(activity).authenticationSucceeds();
		// contains needs the whole line to match, unlike TestApp.engineLogged, which matches a
		// prefix.
		assertTrue(TestApp.engineLog().contains("callAction fn_finger,0"));

		assertEquals(0, Fingerprint.start("fn_finger2"));
		shadowFingerprint(activity).authenticationFails();
		assertTrue(TestApp.engineLog().contains("callAction fn_finger2,-802"));
	}

	@Test
	public void unusableWithoutPermissionHardwareOrEnrolledFinger() {
		// Each call launches a fresh activity and switches off exactly one condition, tying -102
		// to permission, -200 to the sensor and -300 to enrolled fingers.
		fingerprintDevice(false, true, true);
		assertFalse(Fingerprint.isFingerPrint());
		assertEquals(-102, Fingerprint.start("fn_finger"));

		fingerprintDevice(true, false, true);
		assertFalse(Fingerprint.isFingerPrint());
		assertEquals(-200, Fingerprint.start("fn_finger"));

		fingerprintDevice(true, true, false);
		assertFalse(Fingerprint.isFingerPrint());
		assertEquals(-300, Fingerprint.start("fn_finger"));
		// Prefix match: no callAction line for fn_finger at all, so none of the three refused
		// starts reached the action.
		assertFalse(TestApp.engineLogged("callAction fn_finger"));
	}

	/** The device's part: permission, sensor and enrolled fingers, and the Android key store. */
	private static LdccActivity fingerprintDevice(boolean permission, boolean hardware, boolean enrolled) {
		LdccActivity activity = TestApp.launch();
		if (permission) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
		} else {
			shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.USE_FINGERPRINT);
		}
		shadowFingerprint(activity).setIsHardwareDetected(hardware);
		shadowFingerprint(activity).setDefaultFingerprints(enrolled ? 1 : 0);
		// Registered only when no provider of that name is installed, so an earlier registration
		// in the same JVM is kept.
		if (Security.getProvider("AndroidKeyStore") == null) {
			Security.addProvider(new KeyStoreProvider());
		}
		return activity;
	}

	private static ShadowFingerprintManager shadowFingerprint(LdccActivity activity) {
		return Shadow.extract(activity.getSystemService(FingerprintManager.class));
	}

	/** A software "AndroidKeyStore": keys made by its AES generator are kept under their alias. */
	public static class KeyStoreProvider extends Provider {
		public KeyStoreProvider() {
			super("AndroidKeyStore", "1.0", "test key store");
			// The JCA builds these classes by reflection from the names given here, so each must
			// stay a public static class with a public no-argument constructor.
			put("KeyStore.AndroidKeyStore", Store.class.getName());
			put("KeyGenerator.AES", AesGenerator.class.getName());
		}
	}

	public static class AesGenerator extends KeyGeneratorSpi {
		private String alias;

		@Override protected void engineInit(SecureRandom random) {}
		@Override protected void engineInit(int keysize, SecureRandom random) {}
		/**
		 * Only this form records the alias; the key is stored under the alias from the latest such
		 * init.
		 */
		@Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
			alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
		}
		@Override protected SecretKey engineGenerateKey() {
			// Always 16 random bytes, a 128-bit AES key, whatever key size was asked for.
			byte[] raw = new byte[16];
			new SecureRandom().nextBytes(raw);
			SecretKey key = new SecretKeySpec(raw, "AES");
			Store.keys.put(alias, key);
			return key;
		}
	}

	public static class Store extends KeyStoreSpi {
		/**
		 * Static, so keys made by AesGenerator are seen by every Store instance, and they outlive
		 * each KeyStore object.
		 */
		static final Map<String, Key> keys = new HashMap<>();
		@Override public Key engineGetKey(String a, char[] p) { return keys.get(a); }
		@Override public Certificate[] engineGetCertificateChain(String a) { return null; }
		@Override public Certificate engineGetCertificate(String a) { return null; }
		@Override public Date engineGetCreationDate(String a) { return null; }
		@Override public void engineSetKeyEntry(String a, Key key, char[] p, Certificate[] c) { keys.put(a, key); }
		@Override public void engineSetKeyEntry(String a, byte[] key, Certificate[] c) { throw new UnsupportedOperationException(); }
		@Override public void engineSetCertificateEntry(String a, Certificate c) { throw new UnsupportedOperationException(); }
		@Override public void engineDeleteEntry(String a) { keys.remove(a); }
		@Override public Enumeration<String> engineAliases() { return Collections.enumeration(keys.keySet()); }
		@Override public boolean engineContainsAlias(String a) { return keys.containsKey(a); }
		@Override public int engineSize() { return keys.size(); }
		@Override public boolean engineIsKeyEntry(String a) { return keys.containsKey(a); }
		@Override public boolean engineIsCertificateEntry(String a) { return false; }
		@Override public String engineGetCertificateAlias(Certificate c) { return null; }
		/**
		 * Load and store do nothing, so KeyStore.load(null) succeeds and entries live only in the
		 * map.
		 */
		@Override public void engineStore(OutputStream o, char[] p) {}
		@Override public void engineLoad(InputStream i, char[] p) {}
	}
}
