// Stand-in for the iFlytek speech SDK: one recognition result, the JSON text the recognizer returns.
package com.iflytek.cloud.speech;

public class RecognizerResult {
	private final String json;

	public RecognizerResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}
