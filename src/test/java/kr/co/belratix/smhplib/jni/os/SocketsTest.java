package kr.co.belratix.smhplib.jni.os;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvetro.funmoney.TestApp;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.Selector;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import kr.co.belratix.smhplib.jni.io.NIOSocket;
import kr.co.belratix.smhplib.jni.sm.ScreenManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** SSL sockets through the ssl_* script functions, TCP sockets through OSNetwork and io.NIOSocket, on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SocketsTest {
	/**
	 * Kept so that close() can shut the listener after each test that calls serve().
	 */
	private ServerSocket server;
	/** what the server read from each connection, one entry per line or per closed connection */
	private final BlockingQueue<String> heard = new ArrayBlockingQueue<>(16);

	@Before
	public void launch() {
		TestApp.launch();
	}

	@After
	public void close() throws Exception {
		// Every SSL socket is closed first, so no client is left connected when the server socket
		// goes.
		ssl("ssl_allclose");
		if (server != null) server.close();
	}

	/** The test's server: greets each client and records what comes back, one connection per thread. */
	private int serve(ServerSocket s, String greeting) {
		// Closing this socket makes accept throw, which returns from the accepting thread.
		server = s;
		Thread t = new Thread(() -> {
			while (!s.isClosed()) {
				try {
					// accept blocks until a client connects; once the server socket is closed it
					// throws and the loop ends.
					Socket c = s.accept();
					Thread h = new Thread(() -> {
						try (Socket cc = c) {
							// A 20-second read timeout stops a silent client from holding its
							// thread forever; a timeout is recorded as an "error" entry.
							cc.setSoTimeout(20000);
							cc.getOutputStream().write(greeting.getBytes(StandardCharsets.UTF_8));
							cc.getOutputStream().flush();
							InputStream in = cc.getInputStream();
							StringBuilder b = new StringBuilder();
							// Reads byte by byte; each newline ends a line, which is stored
							// without it, so "from a variable\n" is heard as "from a variable".
							for (int ch; (ch = in.read()) >= 0; ) {
								if (ch == '\n') { heard.add(b.toString()); b.setLength(0); } else b.append((char) ch);
							}
							// End of stream means the client closed its side.
							heard.add("closed");
						} catch (Exception e) {
							heard.add("error " + e);
						}
					});
					// Daemon threads don't keep the JVM running after the tests end.
					h.setDaemon(true);
					h.start();
				} catch (Exception e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
		// Callers bind to port 0, so this returns the free port the system picked.
		return s.getLocalPort();
	}

	/** A TLS context with the self-made certificate of the build (target/tls, the trust store surefire is given). */
	static SSLContext localTls() throws Exception {
		// The trust store file also has to hold a private key, because the same file and password
		// serve as the server's key store here.
		KeyStore ks = KeyStore.getInstance("PKCS12");
		char[] pw = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS");
		// Only key managers are set; null trust managers and a null random source leave the
		// defaults in place.
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/** Idles the main looper until the engine stand-in logged a line starting with start; returns it. */
	static String await(String start) throws InterruptedException {
		// Gives up after 20 seconds and puts the whole log into the error.
		long end = System.currentTimeMillis() + 20000;
		do {
			// TestApp.idle() runs queued main-looper work before each scan of the log.
			TestApp.idle();
			for (String line : TestApp.engineLog()) {
				if (line.startsWith(start)) return line;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("engine never got: " + start + "\n" + TestApp.engineLog());
	}

	@Test
	public void sslSocketsConnectReceiveSendAndClose() throws Exception {
		// Any free port, a backlog of 4, and bound to loopback only.
		int port = serve(localTls().getServerSocketFactory().createServerSocket(0, 4, InetAddress.getByName("127.0.0.1")), "hello over tls\n");
		// Without a key parameter the key is host:port.
		String key = ssl("ssl_connect", "127.0.0.1", String.valueOf(port), "onConn", "onClose", "onRecv");
		assertEquals("127.0.0.1:" + port, key);
		// Connecting again to the same host and port without a key returns the existing key.
		assertEquals("an existing key does not connect again", key, ssl("ssl_connect", "127.0.0.1", String.valueOf(port), "onConn", "onClose", "onRecv"));
		// A seventh parameter names the key; its surrounding spaces are trimmed, giving "second".
		assertEquals("second", ssl("ssl_connect", "127.0.0.1", String.valueOf(port), "onConn", "onClose", "onRecv", " second "));

		await("callActionTimer onConn," + key + ",true");
		await("callActionTimer onConn,second,true");
		// The last field of the onRecv line names the local variable that holds the received text,
		// which is read back here.
		String recv = await("callActionTimer onRecv," + key + ",");
		String var = recv.substring(recv.lastIndexOf(',') + 1);
		assertEquals("hello over tls\n", ScreenManager.getLocalVar(var));
		assertEquals("true", ssl("ssl_isconnect", key));

		ScreenManager.setLocalVar("out", "from a variable\n");
		// The third parameter names the variable whose value is sent.
		assertEquals("true", ssl("ssl_send", key, "out"));
		assertEquals("from a variable", heard.poll(20, SECONDS));
		// With an empty variable name, the fourth parameter is sent as literal text.
		assertEquals("true", ssl("ssl_send", "second", "", "literal\n"));
		assertEquals("literal", heard.poll(20, SECONDS));
		// An empty message or an unknown key returns false.
		assertEquals("false", ssl("ssl_send", key, "", ""));
		assertEquals("false", ssl("ssl_send", "nokey", "", "x"));

		OSSSLSocketFunction sf = OSSSLSocketFunction.getSSLSocketFunction();
		// Kept before closing, so each socket's thread can still be joined afterwards.
		OSSSLSocket[] sockets = { sf.getSSLSocket(key), sf.getSSLSocket("second") };
		assertEquals("true", ssl("ssl_close", key));
		assertEquals("closed", heard.poll(20, SECONDS));
		// join waits up to 20 seconds for the thread to end, so the onClose count is taken only
		// after it has finished.
		sockets[0].join(20000);
		assertEquals("the close reaches the script once", 1, TestApp.engineLog().stream().filter(("callActionTimer onClose," + key)::equals).count());
		assertEquals("false", ssl("ssl_isconnect", key));
		assertEquals("false", ssl("ssl_close", key));

		assertEquals("true", ssl("ssl_allclose"));
		assertEquals("closed", heard.poll(20, SECONDS));
		sockets[1].join(20000);
		assertEquals(1, TestApp.engineLog().stream().filter("callActionTimer onClose,second"::equals).count());
		// Deleting a socket that is already closed still returns true.
		assertEquals("true", ssl("ssl_delete", "second"));

		// deleting a socket that is still connected closes it
		ssl("ssl_connect", "127.0.0.1", String.valueOf(port), "onConn", "onClose", "onRecv", "third");
		await("callActionTimer onConn,third,true");
		assertEquals("true", ssl("ssl_delete", "third"));
		assertEquals("closed", heard.poll(20, SECONDS));
	}

	@Test
	public void sslToAServerWithoutTlsFailsAndCloses() throws Exception {
		// A plain server socket, so the TLS handshake fails on the plain-text greeting.
		int port = serve(new ServerSocket(0, 4, InetAddress.getByName("127.0.0.1")), "PLAIN TEXT, NOT TLS\n");
		String key = ssl("ssl_connect", "127.0.0.1", String.valueOf(port), "onConn", "onClose", "onRecv", "plain");
		// Only one connect attempt, so the failure is reported without retrying.
		OSSSLSocketFunction.getSSLSocketFunction().getSSLSocket(key).connectRetryCount = 1;

		await("callActionTimer onConn,plain,false");
		await("callActionTimer onClose,plain");
		// A failed connect reports onConn with false, then onClose, and never onRecv.
		assertFalse(TestApp.engineLogged("callActionTimer onConn,plain,true"));
		assertFalse(TestApp.engineLogged("callActionTimer onRecv,plain"));
		assertEquals("false", ssl("ssl_isconnect", key));
	}

	/** A script function of OSSSLSocketFunction, called as the engine calls it. */
	private static String ssl(String name, String... params) throws Exception {
		// Each ssl_* name is a static method taking the name and a String array, so the receiver
		// is null.
		return (String) OSSSLSocketFunction.class.getMethod(name, String.class, String[].class).invoke(null, name, params);
	}

	/** OSNetwork and io.NIOSocket have the same calls; the engine drives either through them. */
	private static Object call(Object o, String name, Object... args) throws Exception {
		for (Method m : o.getClass().getMethods()) {
			// Matches on name and argument count only; reflection unboxes the Integer arguments
			// into the int parameters.
			if (m.getName().equals(name) && m.getParameterCount() == args.length) return m.invoke(o, args);
		}
		throw new NoSuchMethodException(name);
	}

	@Test
	public void tcpSocketsReceiveExactlyWhatIsAskedAndEndWhenTheServerCloses() throws Exception {
		// Different pointer values keep the log lines of the two objects apart.
		exchange(new OSNetwork(0x51), "0x51");
		exchange(new NIOSocket(0x52), "0x52");
	}

	private void exchange(Object tcp, String ptr) throws Exception {
		heard.clear();
		ServerSocket s = new ServerSocket(0, 4, InetAddress.getByName("127.0.0.1"));
		// An array lets the lambda hand the accepted socket back to the test thread, which closes
		// it later.
		Socket[] accepted = new Socket[1];
		Thread t = new Thread(() -> {
			try {
				accepted[0] = s.accept();
				// The server sends ten bytes at once and then reads up to three.
				accepted[0].getOutputStream().write("0123456789".getBytes(StandardCharsets.US_ASCII));
				byte[] b = new byte[3];
				int n = accepted[0].getInputStream().read(b);
				heard.add(new String(b, 0, n, StandardCharsets.US_ASCII));
			} catch (Exception e) {
				heard.add("error " + e);
			}
		});
		t.start();
		try {
			// connect takes host, port and a timeout in milliseconds, and returns true once
			// connected.
			assertEquals(true, call(tcp, "connect", "127.0.0.1", s.getLocalPort(), 5000));
			call(tcp, "startThread");
			call(tcp, "startPollingThread");
			await("threadStart ptr=" + ptr);
			await("readableState ptr=" + ptr);

			byte[] buf = new byte[8];
			// receive(buf, offset, length) fills exactly length bytes from offset: "0123" goes
			// into 4..7, then "456789" into 0..5, leaving "45678923".
			assertEquals(4, call(tcp, "receive", buf, 4, 4));
			assertEquals(6, call(tcp, "receive", buf, 0, 6));
			assertArrayEquals("45678923".getBytes(StandardCharsets.US_ASCII), buf);
			assertEquals(3, call(tcp, "send", "abc".getBytes(StandardCharsets.US_ASCII), 3));
			assertEquals("abc", heard.poll(20, SECONDS));
			// Sending takes the polling path, which these log lines show.
			await("checkPolling ptr=" + ptr);
			await("pollingThreadStart ptr=" + ptr);
			await("sendPolling ptr=" + ptr);

			// the server closes: readable again, the read ends (-1), the engine disconnects
			accepted[0].close();
			// Cleared before the wait, since a readableState line was already logged once before
			// the close.
			ShadowLog.clear();
			await("readableState ptr=" + ptr);
			// -1 signals end of stream after the server closed.
			assertEquals(-1, call(tcp, "receive", buf, 0, 1));
			call(tcp, "disconnect");
			assertEquals(false, call(tcp, "isValid"));
			// disconnect also closes the selector, read here from a private field.
			assertFalse("the selector is closed too", ((Selector) ReflectionHelpers.getField(tcp, "selector")).isOpen());
		} finally {
			s.close();
		}
	}

	@Test
	public void tcpReceiveGivesUpWhenTooFewBytesComeInTime() throws Exception {
		ServerSocket s = new ServerSocket(0, 4, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			try (Socket c = s.accept()) {
				// Two bytes, then 3 seconds of silence, far longer than the 300 ms timeout set
				// below.
				c.getOutputStream().write(new byte[] { 1, 2 });
				Thread.sleep(3000);
			} catch (Exception e) {
			}
		});
		t.start();
		try {
			OSNetwork tcp = new OSNetwork(0x53);
			// Binding and then closing a socket gives a port where nothing listens.
			ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
			gone.close();
			assertFalse("nothing listens there", new OSNetwork(0x54).connect("127.0.0.1", gone.getLocalPort(), 1000));
			assertTrue(tcp.connect("127.0.0.1", s.getLocalPort(), 5000));
			tcp.setTimeout(300);
			// Four bytes are asked for but only two arrive, so receive returns -1 after the
			// timeout and disconnects, logging nativeDisconnect.
			assertEquals(-1, tcp.receive(new byte[4], 0, 4));
			assertTrue(TestApp.engineLogged("nativeDisconnect ptr=0x53"));
			assertFalse(tcp.isValid());
		} finally {
			s.close();
		}
	}
}
