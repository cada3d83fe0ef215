/*
 * Stand-in for the HTTP client library (obfuscated package com.b.a.a), see a_2: the handler of a
 * JSON response.
 */
package com.b.a.a;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parses a JSON reply. A JSON object from a successful request goes to a(JSONObject); every other
 * outcome goes to one of the failure hooks f() to j(). All of them do nothing unless overridden.
 */
public class j extends ResponseHandler {

	/**
	 * A successful request answered with a JSON object.
	 */
	public void a(JSONObject response) {
	}

	/**
	 * The request got no response (network failure).
	 */
	public void f() {
	}

	/**
	 * The server refused the request (status 4xx).
	 */
	public void g() {
	}

	/**
	 * The body of a successful request is not JSON.
	 */
	public void h() {
	}

	/**
	 * A successful request was answered with a JSON array.
	 */
	public void i() {
	}

	/**
	 * The server failed (status 5xx, or any other status that is not a success).
	 */
	public void j() {
	}

	@Override
	final void receive(final int status, InputStream body, int length, Handler callbacks) throws IOException {
		final String text = new String(readAll(body), "UTF-8").trim();
		callbacks.post(new Runnable() {
			@Override
			public void run() {
				// A 4xx status and other failures go to different hooks in this stub, whereas
				// JsonHttpResponseHandler sends every non-2xx status to its onFailure callbacks
				// with the code.
				if (status >= 400 && status < 500) {
					g();
				} else if (!isSuccess(status)) {
					j();
				} else if (text.startsWith("[")) {
					i();
				} else if (!text.startsWith("{")) {
					h();
				} else {
					JSONObject object;
					try {
						object = new JSONObject(text);
					} catch (JSONException e) {
						h();
						return;
					}
					a(object);
				}
			}
		});
	}

	@Override
	final void fail(Handler callbacks) {
		callbacks.post(new Runnable() {
			@Override
			public void run() {
				f();
			}
		});
	}
}
