package com.torlelio.hospital.bean;

import java.io.Serializable;
import java.util.List;

/** App list of the apps tab; Serializable because CommonTools caches it in a file. */
public class NetAppList implements Serializable {
	/**
	 * Named after the reply's JSON key; renaming it leaves the list null.
	 */
	private List<NetAppItem> Result;

	public List<NetAppItem> getResult() {
		return Result;
	}

	/**
	 * Serializable too, because the cached list holds these items.
	 */
	public static class NetAppItem implements Serializable {
		private String appid;
		private String appname;
		private String appico;
		private String appintr;
		private String apptype; // "1" native service, "2" web page
		private String appurl;
		private String isbeta;
		private int unRead; // filled locally from the unread settings, not by the server

		public String getAppid() {
			return appid;
		}

		public String getAppname() {
			return appname;
		}

		public String getAppico() {
			return appico;
		}

		public String getAppintr() {
			return appintr;
		}

		public String getApptype() {
			return apptype;
		}

		public String getAppurl() {
			return appurl;
		}

		public String getIsbeta() {
			return isbeta;
		}

		/**
		 * 0 until it is set from the unread settings.
		 */
		public int getUnRead() {
			return unRead;
		}

		public void setUnRead(int unRead) {
			this.unRead = unRead;
		}
	}
}
