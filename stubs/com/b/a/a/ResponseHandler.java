/*
 * Stand-in for the HTTP client library (obfuscated package com.b.a.a), see a_2: the common base of
 * its response handlers.
 */
package com.b.a.a;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Receives a response on the client's thread and reports it through the callbacks handler.
 */
public abstract class ResponseHandler {

	/**
	 * Called with the status and body (null when there is none) of the response; length is -1
	 * when unknown.
	 */
	abstract void receive(int status, InputStream body, int length, Handler callbacks) throws IOException;

	/**
	 * Called when no response arrived.
	 */
	abstract void fail(Handler callbacks);

	static boolean isSuccess(int status) {
		return status >= 200 && status < 300;
	}

	static byte[] readAll(InputStream body) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (body != null) {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = body.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			body.close();
		}
		return out.toByteArray();
	}
}
