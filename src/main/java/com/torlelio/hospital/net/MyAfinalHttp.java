package com.torlelio.hospital.net;

import com.google.gson.JsonElement;
import com.torlelio.hospital.im.IMFactoryHelper;
import com.torlelio.hospital.tools.Tools;

import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Calls the server's methods: every call posts the form fields api, param (the map as JSON), v,
 * auth and seqno to the main URL, as UploadPhotosActivity builds them by hand.
 */
public class MyAfinalHttp {
	/** Timeout of an ordinary call; CommonTools passes a longer one for big lists. */
	private static final int TIMEOUT = 30 * 1000;
	private static MyAfinalHttp instance;

	private MyAfinalHttp() {
	}

	/**
	 * Synchronized, so threads that call it at the same moment still share one instance.
	 */
	public static synchronized MyAfinalHttp getInstance() {
		if (instance == null) {
			instance = new MyAfinalHttp();
		}
		return instance;
	}

	/**
	 * A new FinalHttp per call, so the timeout of one call does not change another's.
	 */
	public FinalHttp getFinalHttp(int timeout) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(timeout);
		return finalHttp;
	}

	public void finalPost(String api, Map<String, Object> param, AjaxCallBack<Result> callBack) {
		finalPost(TIMEOUT, api, param, callBack);
	}

	/**
	 * The reply reaches callBack as a Result. A reply that is not a JSON object with a code takes the
	 * failure path, as a network error does; both onFailure forms are passed on as FinalHttp calls them.
	 */
	public void finalPost(int timeout, String api, Map<String, Object> param, AjaxCallBack<Result> callBack) {
		// An empty callback takes the place of a null one, so the calls below need no null checks.
		final AjaxCallBack<Result> back = callBack != null ? callBack : new AjaxCallBack<Result>() {
		};
		AjaxParams params = new AjaxParams();
		// param must not be null: toJson walks its entries.
		params.put("param", toJson(param).toString());
		params.put("api", api);
		params.put("v", "1");
		params.put("auth", "1111111");
		// seqno is the current time as given by Tools.getTime.
		params.put("seqno", Tools.getTime());
		getFinalHttp(timeout).post(IMFactoryHelper.getHelper().getMainUrl(), params, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				back.onStart();
			}

			@Override
			public void onSuccess(Object t) {
				Result result = new Result(String.valueOf(t));
				// Result leaves the code empty when the body is no JSON object or has neither
				// "Code" nor "code".
				if (result.getCode().length() == 0) {
					Throwable e = new JSONException("reply without a code: " + t);
					// Both onFailure forms are called, since a caller may override either one; 200
					// is passed as the error number because the request itself succeeded.
					onFailure(e, 200, e.getMessage());
					onFailure(e, e.getMessage());
				} else {
					back.onSuccess(result);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				back.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				back.onFailure(t, strMsg);
			}
		});
	}

	/**
	 * org.json keeps Strings, numbers and its own JSONArray as they are; a Gson JsonArray (which
	 * org.json does not know) goes in as the JSON it holds.
	 */
	private static JSONObject toJson(Map<String, Object> param) {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, Object> entry : param.entrySet()) {
			Object value = entry.getValue();
			try {
				// A value that is neither a JsonElement nor a type JSONObject.wrap knows becomes
				// null and is dropped from the object.
				json.put(entry.getKey(), value instanceof JsonElement
						? new JSONTokener(value.toString()).nextValue() : JSONObject.wrap(value));
			} catch (JSONException e) {
				// A key whose value cannot be put is left out; the rest are still sent.
				e.printStackTrace();
			}
		}
		return json;
	}
}
