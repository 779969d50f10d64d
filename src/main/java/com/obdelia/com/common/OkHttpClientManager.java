/*
 * Lazily created singleton around one OkHttpClient that runs GET requests asynchronously and posts
 * results to the main thread through a main-looper Handler. A non-2xx status or an error while
 * reading the body is turned into an IOException. That exception goes down the same failure path
 * as network errors, so the callback sees all three kinds of failure in the same way.
 */
package com.obdelia.com.common;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * okhttp 单例，回调在主线程执行
 */
public class OkHttpClientManager {

	private static OkHttpClientManager mInstance;
	private OkHttpClient mOkHttpClient = new OkHttpClient();
	private Handler mDelivery = new Handler(Looper.getMainLooper());

	/**
	 * synchronized so that two threads calling at the same moment cannot create two instances.
	 */
	public static synchronized OkHttpClientManager getInstance() {
		if (mInstance == null) {
			mInstance = new OkHttpClientManager();
		}
		return mInstance;
	}

	public void getAsyn(String url, final StringCallback callback) {
		Request request = new Request.Builder().url(url).build();
		mOkHttpClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(final Request request, final IOException e) {
				mDelivery.post(new Runnable() {
					@Override
					public void run() {
						callback.onFailure(request, e);
					}
				});
			}

			@Override
			public void onResponse(Response response) {
				try {
					if (!response.isSuccessful()) {
						throw new IOException("HTTP " + response.code());
					}
					// The body is read here on OkHttp's background thread; only the finished
					// string is handed to the main thread.
					final String body = response.body().string();
					mDelivery.post(new Runnable() {
						@Override
						public void run() {
							callback.onResponse(body);
						}
					});
				} catch (IOException e) {
					// Reuses the failure path, so HTTP errors reach callback.onFailure on the main
					// thread; for example, a 404 arrives as the IOException "HTTP 404".
					onFailure(response.request(), e);
				}
			}
		});
	}

	public static abstract class StringCallback {
		public abstract void onFailure(Request request, IOException e);

		public abstract void onResponse(String response);
	}
}
