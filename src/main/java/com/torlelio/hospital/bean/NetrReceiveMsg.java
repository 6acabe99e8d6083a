package com.torlelio.hospital.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torlelio.hospital.app.AppConfig;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A received push message (IM, group, system and service notices). Which fields are set depends
 * on operCode; _msg carries the time the server stored it.
 */
public class NetrReceiveMsg {
	private String operCode; // message type, see IMMessageHandler.CODE_*
	private String code; // event of a 10010 group message: 1 new, 2 member removed, 3 dissolved, 4 admin changed, 5 member joined
	private String targetId; // user a group event is about (removed member, or who dissolved the group)
	private String title;
	private String content;
	private String msgType; // content type: 0 text, 1 voice, 2 picture, 4 card
	private String msgRemark;
	private String contentId;
	private String date;
	private String sourceId; // sender
	private String sourceName;
	private String sex;
	private String uri; // sender's photo
	private String clientId; // sender's IM client id
	private String doctorUid;
	private String doctorName;
	private String photoUri;
	private String groupId;
	private String groupClientId;
	private String groupName;
	private String groupPhoto;
	private String orgId;
	private String orgName;
	private String questionId;
	private String url;
	private String head;
	private String contentHtml;
	/**
	 * high and wide are text. Parse them before sizing anything.
	 */
	private String high;
	private String wide;
	private String str_msg; // the push as received, for error texts
	/**
	 * The only nested object mapped as an object. getNetrReceiveMsg flattens every other one to
	 * JSON text.
	 */
	private NetMsg _msg;

	/**
	 * Reads a push. Nested objects other than _msg (card contents, picture and voice remarks) are
	 * kept as their JSON text, since those fields are read as strings.
	 */
	public static NetrReceiveMsg getNetrReceiveMsg(JSONObject json) {
		// A plain Gson with no adapters, so field names must match the push keys exactly.
		Gson gson = new Gson();
		// Converted to a Gson tree so that values can be rewritten before mapping.
		JsonObject object = gson.fromJson(json.toString(), JsonObject.class);
		// Iterates over a copy of the keys, so replacing values cannot disturb the loop.
		for (String key : new ArrayList<String>(object.keySet())) {
			JsonElement value = object.get(key);
			// _msg stays an object so Gson can fill NetMsg. Any other object or array becomes
			// text; for example, msgRemark {"w":1} is stored as the string "{\"w\":1}".
			if (!"_msg".equals(key) && (value.isJsonObject() || value.isJsonArray())) {
				object.addProperty(key, value.toString());
			}
		}
		// Fields absent from the push stay null.
		NetrReceiveMsg msg = gson.fromJson(object, NetrReceiveMsg.class);
		// Keeps the original text, nested objects included, not the flattened form.
		msg.str_msg = json.toString();
		return msg;
	}

	/**
	 * True when a group push takes a group away from the current user: 10011 (group deleted or user
	 * removed); a 10010 removal (code 2) of this user; a 10010 dissolution (code 3) by someone else
	 * (targetId is who dissolved it: MSG_SysGroup drops the chat entry only for him).
	 */
	public static boolean isKickedOrDelGroup(JSONObject json) {
		// Reads the raw JSONObject, so it can be called before getNetrReceiveMsg.
		String operCode = json.optString("operCode");
		String code = json.optString("code");
		// optString returns a non-null value for a missing key, so neither equals call can throw.
		boolean self = json.optString("targetId").equals(AppConfig.getUserId());
		// && binds tighter than ||. 10011 alone is enough; 10010 needs code 2 aimed at this user,
		// or code 3 aimed at someone else. For example, 10010 with code 3 and the own user id as
		// targetId gives false.
		return "10011".equals(operCode)
				|| "10010".equals(operCode) && ("2".equals(code) && self || "3".equals(code) && !self);
	}

	public String getOperCode() {
		return operCode;
	}

	public String getCode() {
		return code;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Only title, content, msgType, sourceName and _msg can change after reading.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getMsgRemark() {
		return msgRemark;
	}

	public String getContentId() {
		return contentId;
	}

	public String getDate() {
		return date;
	}

	public String getSourceId() {
		return sourceId;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public String getSex() {
		return sex;
	}

	public String getUri() {
		return uri;
	}

	public String getClientId() {
		return clientId;
	}

	public String getDoctorUid() {
		return doctorUid;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public String getPhotoUri() {
		return photoUri;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupClientId() {
		return groupClientId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getGroupPhoto() {
		return groupPhoto;
	}

	public String getOrgId() {
		return orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public String getQuestionId() {
		return questionId;
	}

	public String getUrl() {
		return url;
	}

	public String getHead() {
		return head;
	}

	public String getContentHtml() {
		return contentHtml;
	}

	public String getHigh() {
		return high;
	}

	public String getWide() {
		return wide;
	}

	public String getStr_msg() {
		return str_msg;
	}

	public NetMsg get_msg() {
		return _msg;
	}

	public void set_msg(NetMsg _msg) {
		this._msg = _msg;
	}

	/**
	 * Only the insert time is read from _msg. Any other keys in it are ignored.
	 */
	public static class NetMsg {
		/**
		 * Milliseconds. A push without it reads as 0.
		 */
		private long insertTimeMillis;

		public long getInsertTimeMillis() {
			return insertTimeMillis;
		}

		public void setInsertTimeMillis(long insertTimeMillis) {
			this.insertTimeMillis = insertTimeMillis;
		}
	}
}
