package kr.co.belratix.smhplib.jni.os;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.webkit.CookieManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.telvetro.funmoney.TestApp;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;
import kr.co.belratix.smhplib.jni.util.GraphicUtil;
import kr.co.belratix.smhplib.jni.util.IOUtil;
import kr.co.belratix.smhplib.jni.util.StringUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HTTP and HTTPS as the engine asks for them, against the test's own servers on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {
	/**
	 * Non-ASCII text that the servers send as EUC-KR. The helpers' bytes are decoded as UTF-8
	 * before comparing, so the helpers must convert from the declared charset.
	 */
	private static final String KOREAN = "\uD55C\uAE00 \uD14C\uC2A4\uD2B8";
	private HttpServer http;
	private HttpsServer https;
	private String httpUrl, httpsUrl;

	@Before
	public void start() throws Exception {
		TestApp.launch();
		// Port 0 asks for any free port, and 4 is the backlog.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 4);
		https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 4);
		// SocketsTest.localTls supplies the TLS context that the HTTPS server presents.
		https.setHttpsConfigurator(new HttpsConfigurator(SocketsTest.localTls()));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/text", x -> {
				// The cookie value carries the server's port, so the assert can tell which
				// server's cookie was kept.
				x.getResponseHeaders().add("Set-Cookie", "SID=s" + x.getLocalAddress().getPort() + "; Path=/");
				reply(x, "text/plain", "hello\nweb".getBytes(StandardCharsets.UTF_8));
			});
			s.createContext("/euckr", x -> reply(x, "text/html; charset=EUC-KR", KOREAN.getBytes(Charset.forName("EUC-KR"))));
			s.createContext("/form", x -> reply(x, "text/plain", x.getRequestBody().readAllBytes()));
			s.createContext("/image", x -> {
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
				reply(x, "image/png", png.toByteArray());
			});
			s.start();
		}
		httpUrl = "http://127.0.0.1:" + http.getAddress().getPort();
		httpsUrl = "https://127.0.0.1:" + https.getAddress().getPort();
	}

	@After
	public void stop() {
		// Delay 0 stops the servers at once, without waiting for exchanges to finish.
		http.stop(0);
		https.stop(0);
	}

	private static void reply(HttpExchange x, String type, byte[] body) throws java.io.IOException {
		x.getResponseHeaders().add("Content-Type", type);
		// The length is declared before the body is written, so exactly body.length bytes must
		// follow.
		x.sendResponseHeaders(200, body.length);
		x.getResponseBody().write(body);
		x.close();
	}

	private static String text(byte[] b) {
		return new String(b, StandardCharsets.UTF_8);
	}

	@Test
	public void osWebGetsAndPostsOverHttpAndHttps() throws Exception {
		for (String base : new String[] { httpUrl, httpsUrl }) {
			assertEquals("hello\nweb", text(OSWeb.getRequestData(base + "/text")));
			// The echo shows the post body normalised: the empty pair from "&&" is dropped, %20
			// becomes +, and a key without = gets an empty value.
			assertEquals("a=1&b=x+y&c=", text(OSWeb.postRequestData(base + "/form", "a=1&&b=x%20y&c")));
			assertEquals(KOREAN, text(OSWeb.getRequestData(base + "/euckr")));
			// Posting an empty body still returns the converted EUC-KR text.
			assertEquals(KOREAN, text(OSWeb.postRequestData(base + "/euckr", "")));
		}
		String cookies = CookieManager.getInstance().getCookie("http://127.0.0.1/");
		System.out.println("CookieManager for 127.0.0.1: " + cookies);
		assertTrue(cookies.contains("SID=s" + https.getAddress().getPort()));

		// two requests at once: each reports its own action, variable and URL
		OSWeb.getRequestData(httpsUrl + "/text", "onGet", "getVar");
		OSWeb.getRequestData(httpUrl + "/euckr", "onGet2", "getVar2");
		assertEquals("callActionTimer onGet,true,getVar," + httpsUrl + "/text", SocketsTest.await("callActionTimer onGet,"));
		assertEquals("hello\nweb", ScreenManager.getVarValueString("getVar"));
		assertEquals("callActionTimer onGet2,true,getVar2," + httpUrl + "/euckr", SocketsTest.await("callActionTimer onGet2,"));
		assertEquals(KOREAN, ScreenManager.getVarValueString("getVar2"));
		OSWeb.postRequestData(httpUrl + "/form", "k=v", "onPost", "postVar");
		OSWeb.postRequestData(httpsUrl + "/form", "k=w", "onPost2", "postVar2");
		assertEquals("callActionTimer onPost,true,postVar," + httpUrl + "/form", SocketsTest.await("callActionTimer onPost,"));
		assertEquals("k=v", ScreenManager.getVarValueString("postVar"));
		assertEquals("callActionTimer onPost2,true,postVar2," + httpsUrl + "/form", SocketsTest.await("callActionTimer onPost2,"));
		assertEquals("k=w", ScreenManager.getVarValueString("postVar2"));

		// mistakes: no URL, a URL that isn't one, a port where nothing listens
		ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		gone.close();
		for (String url : new String[] { "", "not a url", "http://127.0.0.1:" + gone.getLocalPort() + "/" }) {
			// Without an action, each of these failures returns an empty array.
			assertEquals(0, OSWeb.getRequestData(url).length);
			assertEquals(0, OSWeb.postRequestData(url, "a=1").length);
		}
		String nowhere = "http://127.0.0.1:" + gone.getLocalPort() + "/";
		OSWeb.getRequestData(nowhere, "onDown", "downVar");
		// With an action, a failure reports false and ends with DATA ACCESS FAILED.
		assertEquals("callActionTimer onDown,false,downVar," + nowhere + ",DATA ACCESS FAILED", SocketsTest.await("callActionTimer onDown,"));
		OSWeb.postRequestData(nowhere, "a=1", "onPostDown", "downVar");
		assertEquals("callActionTimer onPostDown,false,downVar," + nowhere + ",DATA ACCESS FAILED", SocketsTest.await("callActionTimer onPostDown,"));
	}

	/** TLS over a socket that is already connected, as through a proxy tunnel, checks the host name as a direct connection does. */
	@Test
	public void tlsOverAConnectedSocketChecksTheHostName() throws Exception {
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(null, null, null);
		// createSocket layers TLS over the given connected socket and checks the certificate
		// against the host name it is passed.
		OSWebEasy factory = new OSWebEasy(ctx);
		int port = https.getAddress().getPort();
		factory.createSocket(new Socket("127.0.0.1", port), "127.0.0.1", port, true).close();
		try {
			// Same server and port, but under the name localhost, so the handshake must throw
			// SSLException.
			factory.createSocket(new Socket("127.0.0.1", port), "localhost", port, true).close();
			fail("the certificate names 127.0.0.1, not localhost");
		} catch (SSLException expected) {
		}
	}

	@Test
	public void utilitiesFetchTextAndImages() throws Exception {
		for (String base : new String[] { httpUrl, httpsUrl }) {
			assertEquals(KOREAN, text(IOUtil.getContents(base + "/euckr")));
			assertEquals("hello\nweb", text(IOUtil.getContentsNew(base + "/text")));
			// StringUtil.getContents drops the newline, giving "helloweb".
			assertEquals("helloweb", StringUtil.getContents(base + "/text"));
			Bitmap image = GraphicUtil.GetUrlImage(base + "/image");
			assertEquals(3, image.getWidth());
			assertEquals(2, image.getHeight());
		}
		// An empty or scheme-less URL gives an empty array. The refused connection below gives
		// null from getContentsNew and GetUrlImage and "" from StringUtil.
		assertArrayEquals(new byte[0], IOUtil.getContents(""));
		assertArrayEquals(new byte[0], IOUtil.getContents("no scheme"));
		ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		gone.close();
		String nowhere = "http://127.0.0.1:" + gone.getLocalPort() + "/";
		assertNull(IOUtil.getContentsNew(nowhere));
		assertNull(GraphicUtil.GetUrlImage(nowhere));
		assertEquals("", StringUtil.getContents(nowhere));
		// A text body cannot be decoded as an image, so the result is null.
		assertNull("not an image", GraphicUtil.GetUrlImage(httpUrl + "/text"));

		// two getContentsNew calls at once: each gets its own answer
		http.createContext("/slow", x -> {
			try { Thread.sleep(300); } catch (InterruptedException e) { }
			reply(x, "text/plain", "slow".getBytes(StandardCharsets.UTF_8));
		});
		// A one-element array lets the thread's lambda hand its result back.
		byte[][] slow = new byte[1][];
		Thread other = new Thread(() -> slow[0] = IOUtil.getContentsNew(httpUrl + "/slow"));
		other.start();
		Thread.sleep(50);
		assertArrayEquals("hello\nweb".getBytes(StandardCharsets.UTF_8), IOUtil.getContentsNew(httpsUrl + "/text"));
		other.join();
		assertArrayEquals("slow".getBytes(StandardCharsets.UTF_8), slow[0]);
	}
}
