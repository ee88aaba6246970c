/*
 * Robolectric tests drive SockJsClient through the WebView it builds, checking URLs recorded by
 * the shadow and feeding messages into the "Android" JavaScript bridge. A test App context records
 * each listener callback as a "kind:payload" string, so both routing and order can be asserted.
 * setUp reads the private webView field by reflection, so every test starts from the view the
 * constructor prepared.
 */
package com.melvevan.sockjsandroidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SockJsClientTest {
	/**
	 * Serves as both Context and listener, so handing it alone to the constructor is enough for
	 * callbacks to land in events.
	 */
	static class App extends ContextWrapper implements SockJsClientListener {
		final List<String> events = new ArrayList<>();
		App() { super(RuntimeEnvironment.getApplication()); }
		public void onOpen(String open) { events.add("open:" + open); }
		public void onSuccess(String data) { events.add("success:" + data); }
		public void onError(String error) { events.add("error:" + error); }
		public void onClose(String close) { events.add("close:" + close); }
	}

	private final App app = new App();
	private SockJsClient client;
	private WebView webView;

	@Before
	public void setUp() throws Exception {
		client = new SockJsClient(app);
		Field field = SockJsClient.class.getDeclaredField("webView");
		field.setAccessible(true);
		webView = (WebView) field.get(client);
	}

	@Test
	public void connectLoadsPageAndCallsConnectToSocket() {
		ShadowWebView shadow = shadowOf(webView);
		// Checked before any connect call: construction alone loads the template page, enables
		// JavaScript and registers the bridge.
		assertEquals("file:///android_asset/www/template.html", shadow.getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertNotNull(shadow.getJavascriptInterface("Android"));
		client.connectSockJs("http://h/a'b", "t\\k");
		// The quote in a'b becomes \' and the single backslash in t\k becomes \\, keeping each
		// value inside its single-quoted JavaScript literal.
		assertEquals("javascript:connectToSocket('http://h/a\\'b','t\\\\k')", shadow.getLastLoadedUrl());
	}

	@Test
	public void disconnectCallsCloseConnection() {
		client.disconnectSockJs();
		assertEquals("javascript:closeConnection()", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void pageMessagesReachListener() throws Exception {
		Object android = shadowOf(webView).getJavascriptInterface("Android");
		Method msg = android.getClass().getMethod("msg", String.class);
		msg.setAccessible(true);
		// "open" reaches onOpen with its raw text, "close" gives a fixed message, and error text
		// passes whole. JSON reaches onSuccess even when it contains those words, while "hello"
		// matches nothing and adds no event.
		for (String m : new String[] {"open", "close", "error: bad url", "{\"a\":1}", "[\"open close error\"]", "hello"})
			msg.invoke(android, m);
		assertEquals(List.of("open:open", "close:SockJs Connection Closed!", "error:error: bad url",
				"success:{\"a\":1}", "success:[\"open close error\"]"), app.events);
	}

	@Test
	public void isJSONValidAcceptsObjectsAndArraysOnly() {
		// Only object and array forms count as valid; plain text is rejected.
		assertTrue(client.isJSONValid("{\"a\":1}"));
		assertTrue(client.isJSONValid("[1,2]"));
		assertFalse(client.isJSONValid("plain text"));
	}
}
