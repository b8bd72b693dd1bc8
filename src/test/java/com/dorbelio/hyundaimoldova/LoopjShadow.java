package com.dorbelio.hyundaimoldova;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.os.Handler;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * loopj 1.4.4 posts each reply to the main looper through a Handler that holds the app's response
 * handler only weakly, and nothing else holds the app's anonymous handlers: a garbage collection
 * before the looper's turn drops the reply, and the screen waits for good. Under this shadow that
 * Handler also holds it strongly, so every reply arrives.
 */
@Implements(className = "com.loopj.android.http.AsyncHttpResponseHandler$ResponderHandler", isInAndroidSdk = false)
public class LoopjShadow {

	@RealObject
	private Handler handler;
	@SuppressWarnings("unused")
	private AsyncHttpResponseHandler responder;

	@Implementation
	@SuppressWarnings("unchecked")
	protected void __constructor__(AsyncHttpResponseHandler responder) {
		this.responder = responder;
		Shadow.invokeConstructor((Class<Handler>) handler.getClass(), handler, ClassParameter.from(AsyncHttpResponseHandler.class, responder));
	}
}
