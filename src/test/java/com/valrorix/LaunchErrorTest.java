/*
 * Checks how the launch handles a refused version and a failed first request. The
 * backend.minVersion property makes the backend demand a newer app, a stopped backend leaves
 * nothing to connect to, and a local HTTP server answers every request with an error code.
 */
package com.valrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;
import com.valrorix.constants.GENERAL_CONST;

import java.net.InetSocketAddress;

import org.junit.Test;

/** Jobs 3 and 4: the forced update and the connection error at launch. */
public class LaunchErrorTest extends AppTestBase {

	private AlertDialog updateRequired() throws Exception {
		// Minimum version 2 makes the launch show the update dialog; stopBackend clears the
		// property.
		System.setProperty("backend.minVersion", "2");
		host.launch();
		run(() -> dialog("Update required") != null);
		return dialog("Update required");
	}

	@Test
	public void oldVersionMustUpdateAndCloseExits() throws Exception {
		// Close leaves the app without signing anyone in.
		updateRequired().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		run(() -> host.activity().isFinishing());
		assertFalse(LoginManager.getInstance().IsUserLogin());
	}

	@Test
	public void updateOpensTheMarketLink() throws Exception {
		updateRequired().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(() -> !host.external.isEmpty());
		assertEquals(Intent.ACTION_VIEW, host.external.get(0).getAction());
		// The market link names the app's package, and the launch screen finishes after opening
		// it.
		assertEquals("market://details?id=com.valrorix", host.external.get(0).getDataString());
		assertTrue(host.activity().isFinishing());
	}

	@Test
	public void noBackendGivesConnectingError() throws Exception {
		// The backend is stopped before launch, so the first request cannot connect and the app
		// stays on SplashActivity.
		host.backend.stop();
		host.launch();
		run(() -> dialog("Connecting Error") != null);
		assertTrue(host.activity() instanceof SplashActivity);
	}

	@Test
	public void anotherErrorCodeGivesConnectingErrorAndDropsStoredCredentials() throws Exception {
		// Port 0 takes a free port; the server gives every path the same error reply with status
		// 200.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = "{\"errorCode\":\"1\"}".getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		// Replaces the backend address set by AppHost, so the launch talks to this server.
		GENERAL_CONST.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		SharedPreferences prefs = host.app.getSharedPreferences(GENERAL_CONST.PREFS_NAME, 0);
		// Credentials stored before launch must be removed once the server answers with an error
		// code.
		prefs.edit().putString("app_token", "old").putString("user_id", "7").commit();
		try {
			host.launch();
			run(() -> dialog("Connecting Error") != null);
			assertFalse(prefs.contains("app_token"));
			assertFalse(prefs.contains("user_id"));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}
}
