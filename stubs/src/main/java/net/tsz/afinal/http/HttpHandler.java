// Replacement for the afinal library's HttpHandler: one FinalHttp request (a form post, or a download to
// a file) run on a background thread, with its callbacks posted to the main thread. stop() ends it.
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpHandler<T> implements Runnable {
	private final Handler main = new Handler(Looper.getMainLooper());
	private final String url;
	private final byte[] form;
	private final File target;
	private final boolean resume;
	private final int timeout;
	private final AjaxCallBack<T> callBack;
	private volatile boolean stopped;

	/** form is the body of a POST; without it the request is a GET whose body goes to target. */
	public HttpHandler(String url, byte[] form, File target, boolean resume, int timeout, AjaxCallBack<T> callBack) {
		this.url = url;
		this.form = form;
		this.target = target;
		this.resume = resume;
		this.timeout = timeout;
		this.callBack = callBack;
	}

	/** Stops the transfer; the callback then gets onFailure with "user stop". */
	public void stop() {
		stopped = true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		post(() -> callBack.onStart());
		int status = 0; // the HTTP status of a failed request, 0 when no answer was the fault
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			long done = 0;
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(form.length);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(form);
				}
			} else if (resume && target.length() > 0) {
				done = target.length();
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = conn.getResponseCode();
			if (form == null && code == 416 && done > 0) { // the file is already complete
				post(() -> callBack.onSuccess((T) target));
				return;
			}
			if (code < 200 || code > 299) {
				status = code;
				throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
			}
			if (code != 206)
				done = 0;
			long count = conn.getContentLengthLong();
			if (count >= 0)
				count += done;
			if (form == null && target.getParentFile() != null)
				target.getParentFile().mkdirs();
			OutputStream out = form != null ? new ByteArrayOutputStream() : new FileOutputStream(target, done > 0);
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[8192];
				long last = 0;
				for (int n; (n = in.read(buf)) != -1;) {
					if (stopped)
						throw new IOException("user stop");
					out.write(buf, 0, n);
					done += n;
					if (System.currentTimeMillis() - last >= 1000) { // progress at most once a second
						last = System.currentTimeMillis();
						loading(count, done);
					}
				}
				loading(count, done);
			} finally {
				out.close();
			}
			if (stopped)
				throw new IOException("user stop");
			Object result = form != null ? new String(((ByteArrayOutputStream) out).toByteArray(), StandardCharsets.UTF_8) : target;
			post(() -> callBack.onSuccess((T) result));
		} catch (Throwable t) {
			String msg = t.getMessage() != null ? t.getMessage() : t.toString();
			int errorNo = status;
			post(() -> {
				callBack.onFailure(t, errorNo, msg);
				callBack.onFailure(t, msg);
			});
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private void loading(long count, long current) {
		post(() -> callBack.onLoading(count, current));
	}

	private void post(Runnable r) {
		if (callBack != null)
			main.post(r);
	}
}
