package com.torlelio.hospital.tools;

import java.util.HashMap;

/**
 * A small thread-safe map of values by key.
 */
public class BaseCache<T> {
	/**
	 * Reached only through the synchronized methods; get gives null both for a missing key and for
	 * a stored null.
	 */
	private final HashMap<String, T> map = new HashMap<String, T>();

	public synchronized T get(String key) {
		return map.get(key);
	}

	public synchronized void put(String key, T value) {
		map.put(key, value);
	}
}
