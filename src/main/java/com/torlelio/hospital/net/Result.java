package com.torlelio.hospital.net;

import org.json.JSONObject;

/**
 * A server reply. Its body is one JSON object: "Code" ("10000" is success) and "Message" beside the
 * reply's own fields ("Result", "Result1", "updateTime", ...). getData() gives the whole body, which
 * the callers read with JSONObject or Gson.
 */
public class Result {
	private String code = "";
	private String message = "";
	private String data;

	public Result(String json) {
		// data keeps the raw body even when parsing fails.
		data = json;
		try {
			JSONObject object = new JSONObject(json);
			// "Code" first, then lower-case "code", then "".
			code = object.optString("Code", object.optString("code"));
			message = object.optString("Message", object.optString("message"));
		} catch (Exception e) {
			// not a JSON object: the code stays empty
		}
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public String getData() {
		return data;
	}

	public boolean isSuccess() {
		// Only the exact text "10000"; optString also gives "10000" for a number sent without
		// quotes.
		return "10000".equals(code);
	}

	@Override
	public String toString() {
		return data;
	}
}
