package com.dorbelio.hyundaimoldova;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import android.os.Looper;

/** Lets the main looper run what background threads (loopj, AsyncTask, image loads) post to it. */
final class Await {

	static void until(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Makes the stub server answer the next request for path with "error" (HTTP 500) or "page" (an HTML error page). */
	static void breakNext(String path, String with) throws Exception {
		try (InputStream in = new URL("http://localhost/stub/break?path=" + path + "&with=" + with).openStream()) {
			in.readAllBytes();
		}
	}
}
