// Replacement for the afinal library's FinalHttp: real HTTP over HttpURLConnection. Each request runs on
// a background thread (see HttpHandler); its callbacks come on the main thread; a status outside 2xx
// or an I/O error is a failure.
package net.tsz.afinal;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalHttp {
	private static final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "FinalHttp");
		t.setDaemon(true);
		return t;
	});
	private int timeout = 10 * 1000;

	/** Connect and read timeout in milliseconds (10 s unless set). */
	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	/** Posts the params form-urlencoded; onSuccess gets the response body as a String. */
	public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		byte[] form = (params == null ? "" : params.toString()).getBytes(StandardCharsets.UTF_8);
		pool.execute(new HttpHandler<T>(url, form, null, false, timeout, callBack));
	}

	/** Downloads url into the file target (continuing a partial file when isResume); onSuccess gets the File. */
	public HttpHandler<File> download(String url, String target, boolean isResume, AjaxCallBack<File> callBack) {
		HttpHandler<File> h = new HttpHandler<File>(url, null, new File(target), isResume, timeout, callBack);
		pool.execute(h);
		return h;
	}
}
