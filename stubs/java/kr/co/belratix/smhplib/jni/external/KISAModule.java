// Stand-in for the outside KISA security module, whose script functions are not in this source.
// A plain stand-in: addFunc registers no script functions.
package kr.co.belratix.smhplib.jni.external;

public class KISAModule {
	/**
	 * Registers nothing: the module's script functions are not here.
	 */
	public static void addFunc() {
	}
}
