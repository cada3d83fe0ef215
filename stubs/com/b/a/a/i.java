/*
 * Stand-in for the HTTP client library (obfuscated package com.b.a.a), see a_2: the handler that
 * saves a response body to a file.
 */
package com.b.a.a;

import android.os.Handler;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.File;

/**
 * Writes the body of a successful response to the target file, reporting progress through
 * a(int, int), then calls g(); any failure removes the partial file and calls f(). All of them do
 * nothing unless overridden.
 */
public class i extends ResponseHandler {

	private final File target;

	public i(File target) {
		this.target = target;
	}

	/**
	 * The file has been saved.
	 */
	public void g() {
	}

	/**
	 * The file could not be fetched or saved.
	 */
	public void f() {
	}

	/**
	 * loaded bytes of total have been saved; total is -1 when the server does not tell.
	 */
	public void a(int loaded, int total) {
	}

	@Override
	final void receive(int status, InputStream body, final int length, Handler callbacks) throws IOException {
		if (!isSuccess(status) || body == null) {
			readAll(body);
			fail(callbacks);
			return;
		}
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[8192];
			int count;
			int loaded = 0;
			while ((count = body.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				loaded += count;
				final int progress = loaded;
				callbacks.post(new Runnable() {
					@Override
					public void run() {
						a(progress, length);
					}
				});
			}
		} catch (IOException e) {
			out.close();
			target.delete();
			throw e;
		}
		out.close();
		body.close();
		callbacks.post(new Runnable() {
			@Override
			public void run() {
				g();
			}
		});
	}

	@Override
	final void fail(Handler callbacks) {
		target.delete();
		callbacks.post(new Runnable() {
			@Override
			public void run() {
				f();
			}
		});
	}
}
