/*
 * Holds reply templates, each with its modelID, title, template text and ifSystem flag. The flag
 * is a String, so callers compare it as text rather than testing a boolean.
 */
package com.torlelio.hospital.bean;

import java.util.List;

/** Reply templates. */
public class NetReplayModeList {
	private List<NetReplayModeItem> Result;

	public List<NetReplayModeItem> getResult() {
		return Result;
	}

	public static class NetReplayModeItem {
		private String modelID;
		private String title;
		private String template;
		private String ifSystem;

		public String getModelID() {
			return modelID;
		}

		public String getTitle() {
			return title;
		}

		public String getTemplate() {
			return template;
		}

		public String getIfSystem() {
			return ifSystem;
		}
	}
}
