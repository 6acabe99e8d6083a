package com.torlelio.hospital.tools;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the speech recognizer's results.
 */
public class JsonParser {

	/** The words of a result {"ws":[{"cw":[{"w":"..."}]}]}, the first candidate of each, joined. */
	public static String parseIatResult(String json) {
		StringBuilder ret = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				// A word with an empty candidate list adds nothing.
				if (items.length() > 0)
					ret.append(items.getJSONObject(0).optString("w"));
			}
		} catch (Exception e) {
			// Malformed input keeps the words read before the error, and later words are dropped.
			e.printStackTrace();
		}
		return ret.toString();
	}
}
