// Replacement for the afinal library's AjaxCallBack: the callbacks of one FinalHttp request, all run on
// the main thread. Every method is empty; on failure FinalHttp calls both onFailure forms, once each.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
	public void onStart() {
	}

	/** count is the total length (-1 if unknown), current the bytes received so far. */
	public void onLoading(long count, long current) {
	}

	/** The response body as a String for post, the written File for download. */
	public void onSuccess(T t) {
	}

	/** errorNo is the HTTP status, or 0 when no response came. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
