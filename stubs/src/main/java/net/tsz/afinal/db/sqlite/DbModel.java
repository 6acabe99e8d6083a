// Replacement for the afinal library's DbModel: one result row of FinalDb's SQL queries, held as
// column name -> value (cursor values are kept as Strings, keyed by the cursor's column name).
package net.tsz.afinal.db.sqlite;

import java.util.HashMap;

public class DbModel {
	private final HashMap<String, Object> dataMap = new HashMap<String, Object>();

	/** String.valueOf of the value, so a missing or NULL column gives "null". */
	public String getString(String column) {
		return String.valueOf(dataMap.get(column));
	}

	public int getInt(String column) {
		return Integer.parseInt(getString(column));
	}

	public boolean getBoolean(String column) {
		return Boolean.parseBoolean(getString(column));
	}

	public void set(String key, Object value) {
		dataMap.put(key, value);
	}

	public HashMap<String, Object> getDataMap() {
		return dataMap;
	}
}
