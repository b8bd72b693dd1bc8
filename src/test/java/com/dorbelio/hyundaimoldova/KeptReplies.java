package com.dorbelio.hyundaimoldova;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * loopj 1.4.4 hands a reply to the main looper through a handler that holds the response handler
 * only weakly, so a garbage collection before the looper's turn drops the reply unseen. The host's
 * collector runs often while the looper waits, so (robolectric.properties) each response handler is
 * kept until the test or start ends.
 */
@Implements(AsyncHttpResponseHandler.class)
public class KeptReplies {
	private static final List<Object> kept = Collections.synchronizedList(new ArrayList<Object>());

	@RealObject
	private AsyncHttpResponseHandler real;

	@Implementation
	protected void __constructor__() {
		kept.add(real);
		Shadow.invokeConstructor(AsyncHttpResponseHandler.class, real);
	}

	/** The response handler of the request made last. */
	static AsyncHttpResponseHandler last() {
		return (AsyncHttpResponseHandler) kept.get(kept.size() - 1);
	}

	@Resetter
	public static void reset() {
		kept.clear();
	}
}
