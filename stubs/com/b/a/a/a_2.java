/*
 * Stand-in for the asynchronous HTTP client library that the app calls under the obfuscated
 * package com.b.a.a. It hands each request on to the JDK's HttpURLConnection on a background
 * thread and calls the handler back on the looper of the thread that made the request (the main
 * looper when that thread has none). Only the members the app calls are here.
 */
package com.b.a.a;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The HTTP client.
 */
public final class a_2 {

	private static final int TIMEOUT_MS = 20000;

	private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "HttpClient");
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * Sends a GET request for the URL, spaces in it encoded; the handler gets the response.
	 */
	public void a(final String url, final ResponseHandler handler) {
		Looper looper = Looper.myLooper();
		final Handler callbacks = new Handler(looper != null ? looper : Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
					connection.setConnectTimeout(TIMEOUT_MS);
					connection.setReadTimeout(TIMEOUT_MS);
					int status = connection.getResponseCode();
					InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
					handler.receive(status, body, connection.getContentLength(), callbacks);
				} catch (IOException e) {
					// One attempt only in this stub, whereas AsyncHttpClient retries some failed
					// requests before reporting the failure.
					handler.fail(callbacks);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		});
	}
}
