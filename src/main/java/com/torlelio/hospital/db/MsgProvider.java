/*
 * Turns one received network message into SQL text for the local conversation table MSG_New. Each
 * public build method first returns an empty list when no message was given. Otherwise it copies
 * the message's fields, or fixed values, into this object's fields and calls buildSql. buildSql
 * renders those fields as an insert-if-absent statement followed by an update of the same row, and
 * two builders append a third statement for the SysMessage table. All builders share these fields,
 * so a value set by one call stays in place when a later call on the same object does not
 * overwrite it.
 */
package com.torlelio.hospital.db;

import android.content.Context;
import android.text.TextUtils;

import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.bean.NetrReceiveMsg;
import com.torlelio.hospital.contant.Constant;
import com.torlelio.hospital.tools.DateUtils;
import com.torlelio.hospital.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgProvider {
	private String objid;
	private String objtitle;
	private String content;
	private String insertTime;
	private String type;
	private String uri;
	private String sex;
	/**
	 * Starts as "100"; builders that never set it, such as buildHelpList, buildLoveAward and
	 * buildSysList, write "100" unless an earlier call on this object changed it.
	 */
	private String msgItemType = "100";
	private String msgType;
	private String sourceName;
	private String num;
	private String mark;
	private String relationid;
	private NetrReceiveMsg msg;
	/**
	 * Only buildDocTalkSql sets this, and nothing resets it; while it is true, buildSql adds the
	 * contact condition from buildInsertWhereDocTalk to both statements.
	 */
	private boolean isDocTalk = false;// 判断是否是医生侧边栏
	/**
	 * Read only by buildInsertWhereDocTalk, which matches address book entries against it.
	 */
	private String orgId;
	private Context context;
	public MsgProvider(Context context,NetrReceiveMsg msg) {
		this.msg = msg;
		this.context = context;
		// The user id is read once here and becomes relationid in every row key, so every
		// statement this object builds belongs to the user who was current at construction.
		this.relationid = AppConfig.getUserId();
	}

	/**
	 * 医生侧边栏建表语句
	 * @param orgId
	 * @return
	 */
	public List<String> buildDocTalkSql(String orgId) {
		List<String> list = new ArrayList<String>();
		// Both a message and an organisation id are required because the contact condition filters
		// the address book by orgId; without either, no SQL is produced.
		if (msg == null || TextUtils.isEmpty(orgId)) {
			return list;
		}
		this.type = "11000";
		this.insertTime = DateUtils.getTimeLong(msg.get_msg()
				.getInsertTimeMillis());
		// The row is keyed by the sender's id, so each sender has one type 11000 row per user.
		this.objid = msg.getSourceId();
		this.objtitle = msg.getSourceName();
		this.content = msg.getContent();
		this.num = "0";
		this.msgItemType = "2";
		this.msgType = msg.getMsgType();
		this.sourceName = msg.getSourceName();
		this.sex = msg.getSex();
		this.uri = msg.getUri();
		this.isDocTalk = true;
		this.orgId = orgId;
		list = buildSql();
		return list;
	}

	/**
	 * 系统好友建表语句
	 * @return
	 */
	public List<String> buildSysFriendSql(){
		List<String> list = new ArrayList<String>();
		if (msg == null) {
			return list;
		}
		this.type = "11000";
		this.insertTime = DateUtils.getTimeLong(msg.get_msg().getInsertTimeMillis());
		// Keyed by the doctor's uid under the same type 11000 as doc-talk rows, so both builders
		// refresh the same row for the same person.
		this.objid = msg.getDoctorUid();
		this.objtitle = msg.getDoctorName();
		this.content = msg.getTitle();
		this.num = "0";
		this.msgItemType = "2";
		this.msgType = "0";
		this.sex = msg.getSex();
		this.uri = msg.getPhotoUri();
		list = buildSql();
		return list;
	}
	
	
	/**
	 * 群聊消息
	 * @return
	 */
	public List<String> buildGroupTalkSql(){
		List<String> list = new ArrayList<String>();
		if (msg == null) {
			return list;
		}
		// Type 11001 rows are keyed by group id, the same type and key that delGroupChatMsg
		// deletes by.
		this.type = "11001";
		this.insertTime = DateUtils.getTimeLong(msg.get_msg()
				.getInsertTimeMillis());
		this.objid = msg.getGroupId();
		this.objtitle = msg.getGroupName();
		this.content = msg.getContent();
		this.num = "0";
		this.msgItemType = "2";
		this.msgType = msg.getMsgType();
		this.sourceName = msg.getSourceName();
		this.sex = msg.getSex();
		this.uri = msg.getGroupPhoto();
		list = buildSql();
		return list;
		
	}
	
	/**
	 * 非好友的用户加好友
	 * @param context 
	 * @return
	 */
	public List<String> buildAddFriendSql(Context context) {
		List<String> list = new ArrayList<String>();
		if(msg == null){
			return list;
		}
		// The stored MSG_YZXX_ID text is checked with a substring test; when it contains this
		// message's content id, the message is skipped and an empty list is returned.
		String msgYzxxId = AppConfig.getString(context, "MSG_YZXX_ID", "");
		final String contentId = msg.getContentId();
		if(msgYzxxId.contains(contentId)){
			return list;
		}
		this.type = "11003";
		this.insertTime = DateUtils.getTimeLong(msg.get_msg()
				.getInsertTimeMillis());
		// A fixed objid of 1 keeps every verification message in a single row per user, so each
		// new one replaces the shown content and raises num.
		this.objid = "1";
		this.objtitle = "验证消息";
		this.content = msg.getContent();
		this.num = "0";
		this.msgItemType = "1";
		list = buildSql();
		return list;
	}

	/**
	 * 医院通知建表语句
	 * 
	 * @param hospitalName
	 * @return
	 */
	public List<String> buildHosNoticeSql(String hospitalName) {
		List<String> list = new ArrayList<String>();
		if (msg == null) {
			return list;
		}
		this.type = "10000";
		this.insertTime = DateUtils.getTimeLong(msg.get_msg()
				.getInsertTimeMillis());
		// As with other fixed-id categories, all hospital notices share one row per user, titled
		// with the given hospital name.
		this.objid = "1";
		this.objtitle = hospitalName;
		this.content = msg.getContent();
		this.num = "0";
		this.msgItemType = "0";
		this.uri = msg.getPhotoUri();
		list = buildSql();
		return list;
	}

	/**
	 * 患者网络咨询建表语句
	 * 
	 * @return
	 */
	public List<String> buildPatientToDocSql() {
		List<String> list = new ArrayList<String>();
		if (msg == null) {
			return list;
		}
		this.type = "12000";
		this.insertTime = DateUtils.getTimeLong(msg.get_msg()
				.getInsertTimeMillis());
		this.objid = "1";
		this.objtitle = "患者网络咨询";
		this.content = msg.getContent();
		this.num = "0";
		this.msgType = msg.getMsgType();
		this.msgItemType = "1";
		this.uri = msg.getPhotoUri();
		list = buildSql();
		return list;
	}
	
	/**
	 * 首页群组动态
	 * @return
	 */
	public List<String> buildSysGroupList() {
		List<String> list = new ArrayList<String>();
		if (msg == null) {
			return list;
		}
		this.type = "10011";
		this.insertTime = DateUtils.getTimeLong(msg.get_msg()
				.getInsertTimeMillis());
		this.objid = "1";
		this.objtitle = "群组动态";
		this.content = msg.getContent();
		this.num = "0";
		this.msgItemType = "99";
		list = buildSql();
		// Besides the two MSG_New statements, a third inserts the text and time into SysMessage,
		// so this list has three entries.
		String sql = buildSysGroupSql();
		list.add(sql);
		return list;
	}
	
	/**
	 * 系统消息
	 * @return
	 */
	private String buildSysGroupSql(){
		// Reads the content and insertTime that buildSysGroupList has just set, so it must run
		// after those fields are filled.
		SysGroup group = new SysGroup();
		group.setContent(content);
		group.setInsertTime(insertTime);
		group.setRelationId(relationid);
		StringBuilder sb = new StringBuilder();
		sb.append(SysGroup.buildInsertColunm());
		sb.append(group.buildInsertValues());
		return sb.toString();
	}

	/**
	 * 首页消息
	 * 
	 * @return
	 */
	public List<String> buildHelpList() {
		List<String> list = new ArrayList<String>();
		if (msg == null) {
			return list;
		}
		this.type = "-9999";
		this.insertTime = DateUtils.getTimeLong(msg.get_msg()
				.getInsertTimeMillis());
		this.objid = "1";
		this.objtitle = msg.getTitle();
		this.content = msg.getContent();
		this.num = "0";
		list = buildSql();
		return list;
	}

	/**
	 * 点滴大爱
	 * 
	 * @return
	 */
	public List<String> buildLoveAward() {
		List<String> list = new ArrayList<String>();
		if (msg == null) {
			return list;
		}
		this.type = "13002";
		this.insertTime = DateUtils.getTimeLong(msg.get_msg()
				.getInsertTimeMillis());
		this.objid = "1";
		this.objtitle = msg.getTitle();
		this.content = msg.getContent();
		this.num = "0";
		this.uri = msg.getUrl();
		list = buildSql();
		return list;
	}

	/**
	 * 点滴大爱
	 * 
	 * @return
	 */
	public List<String> buildLoveWeekNews() {
		List<String> list = new ArrayList<String>();
		if (msg == null) {
			return list;
		}
		this.type = "13001";
		this.insertTime = DateUtils.getTimeLong(msg.get_msg()
				.getInsertTimeMillis());
		this.objid = "1";
		this.objtitle = msg.getTitle();
		this.content = msg.getContent();
		String TITLE = msg.getHead();
		String CONTENT_HTML = msg.getContentHtml();
		// The head and HTML body travel in mark as a JSON object with keys TITLE and CONTENT_HTML;
		// if put throws, the trace is printed and whatever the object already holds is still
		// stored.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("TITLE", TITLE);
			jsonObject.put("CONTENT_HTML", CONTENT_HTML);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.mark = jsonObject.toString();
		this.num = "0";
		list = buildSql();
		return list;
	}

	/**
	 * 心龙卡消息
	 * 
	 * @return
	 */
	public List<String> buildPhoneList() {
		List<String> list = new ArrayList<String>();
		if (msg == null) {
			return list;
		}
		this.type = "13003";
		this.insertTime = DateUtils.getTimeLong(msg.get_msg()
				.getInsertTimeMillis());
		this.objid = "1";
		this.objtitle = msg.getTitle();
		this.content = msg.getContent();
		String TITLE = msg.getHead();
		String CONTENT_HTML = msg.getContentHtml();
		// Same mark layout as buildLoveWeekNews, stored under type 13003.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("TITLE", TITLE);
			jsonObject.put("CONTENT_HTML", CONTENT_HTML);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.mark = jsonObject.toString();
		this.num = "0";
		list = buildSql();
		return list;
	}

	/**
	 * 系统消息
	 * 
	 * @return
	 */
	public List<String> buildSysList() {
		List<String> list = new ArrayList<String>();
		if (msg == null) {
			return list;
		}
		this.type = "10002";
		this.insertTime = DateUtils.getTimeLong(msg.get_msg()
				.getInsertTimeMillis());
		this.objid = "1";
		this.objtitle = msg.getTitle();
		this.content = msg.getContent();
		this.num = "0";
		list = buildSql();
		String sql = buildSysSql();
		list.add(sql);
		return list;
	}
	
	/**
	 * 系统消息
	 * @return
	 */
	private String buildSysSql(){
		// Unlike buildSysGroupSql, this row also carries the message's photo uri and its high and
		// wide values.
		SysMessage sys = new SysMessage();
		sys.setContent(content);
		sys.setInsertTime(insertTime);
		sys.setRelationId(relationid);
		sys.setPhotoUri(msg.getPhotoUri());
		sys.setHigh(msg.getHigh());
		sys.setWide(msg.getWide());
		StringBuilder sb = new StringBuilder();
		sb.append(SysMessage.buildInsertColunm());
		sb.append(sys.buildInsertValues());
		return sb.toString();
	}

	/**
	 * 电话诊断建表语句
	 * 
	 * @return
	 */
	public List<String> buildPhoneSql() {
		List<String> list = new ArrayList<String>();
		if (msg == null) {
			return list;
		}
		this.type = "12001";
		this.insertTime = DateUtils.getTimeLong(msg.get_msg()
				.getInsertTimeMillis());
		this.objid = "1";
		this.objtitle = "电话诊室";
		this.content = msg.getContent();
		this.num = "0";
		this.msgItemType = "1";
		list = buildSql();
		return list;
	}

	/**
	 * 意见反馈建表语句
	 * 
	 * @return
	 */
	public List<String> buildFreebackSql() {
		List<String> list = new ArrayList<String>();
		if (msg == null) {
			return list;
		}
		this.type = "13000";
		this.insertTime = DateUtils.getTimeLong(msg.get_msg()
				.getInsertTimeMillis());
		this.objid = "1";
		this.objtitle = "意见反馈";
		this.content = msg.getContent();
		this.num = "0";
		this.msgItemType = "1";
		list = buildSql();
		return list;
	}

	/**
	 * 关注医院建表语句
	 * 
	 * @return
	 */
	public List<String> buildAttentionSql() {
		List<String> list = new ArrayList<String>();
		if (msg == null) {
			return list;
		}
		this.type = "10001";
		this.insertTime = DateUtils.getTimeLong(msg.get_msg()
				.getInsertTimeMillis());
		this.objid = msg.getOrgId();
		this.objtitle = msg.getOrgName();
		this.content = msg.getContent();
		this.num = "0";
		this.msgItemType = "1";
		this.uri = msg.getPhotoUri();

		list = buildSql();
		return list;
	}

	/**
	 * 群聊删除会话
	 * 
	 * @return
	 */
	public static String delGroupChatMsg(Context context,String groupId) {
		// Being static, it reads the current user id itself; it removes only type 11001 rows for
		// this group and this user.
		String relationid = AppConfig.getUserId();
		StringBuilder sb = new StringBuilder();
		sb.append("delete from MSG_New ");
		sb.append("where type = ");
		sb.append("'11001'").append(" and ");
		sb.append("objid = ");
		sb.append("'" + Tools.sqliteEscape(groupId) + "'").append(" and ");
		sb.append("relationid = ");
		sb.append("'" + Tools.sqliteEscape(relationid) + "'");
		return sb.toString();
	}

	/**
	 * 生成insert语句和和update语句
	 * 
	 * @return
	 */
	private List<String> buildSql() {
		// Returns exactly two statements, insert first. Run in that order, a new conversation is
		// inserted with num 0 and the update raises it to 1, while an existing row with num 3
		// skips the insert and goes to 4.
		List<String> listTemp = new ArrayList<String>();
		// insert
		StringBuffer sbInsert = new StringBuffer();
		sbInsert.append(buildInsertColunm());
		sbInsert.append(buildInsertValues());
		sbInsert.append(buildInsertWhere());
		// The contact condition is skipped when the current user is Constant.LULU_ID; otherwise it
		// is added to both statements, so neither touches a row for a sender that
		// buildInsertWhereDocTalk does not find.
		if (isDocTalk && !relationid.equals(Constant.LULU_ID)) {
			sbInsert.append(buildInsertWhereDocTalk(objid, relationid));
		}
		// update
		StringBuffer sbUpdate = new StringBuffer();
		sbUpdate.append(buildUpdateColunm());
		if (isDocTalk && !relationid.equals(Constant.LULU_ID)) {
			sbUpdate.append(buildInsertWhereDocTalk(objid, relationid));
		}
		listTemp.add(sbInsert.toString());
		listTemp.add(sbUpdate.toString());
		return listTemp;
	}

	/**
	 * insert的 insert部分
	 * 
	 * @return
	 */
	private static String buildInsertColunm() {
		// The column order here must match the value order in buildInsertValues; adding a column
		// means editing both.
		StringBuffer buffer = new StringBuffer();
		buffer.append("insert into MSG_New(").append("objid , ")
				.append("objtitle , ").append("num , ").append("content , ")
				.append("insertTime , ").append("type , ").append("uri , ")
				.append("sex , ").append("msgItemType , ").append("msgType , ")
				.append("relationid , ").append("mark , ")
				.append("sourceName)  ");
		return buffer.toString();
	}

	/**
	 * insert的values
	 * 
	 * @return
	 */
	private String buildInsertValues() {
		StringBuffer buffer = new StringBuffer();
		// Uses INSERT ... SELECT instead of VALUES so that buildInsertWhere can attach a WHERE
		// clause; every value is escaped and single-quoted, so num is stored as the text '0'.
		buffer.append(" SELECT ").append("'" + Tools.sqliteEscape(objid) + "' , ")
				.append("'" + Tools.sqliteEscape(objtitle) + "' , ").append("'" + Tools.sqliteEscape(num) + "' , ")
				.append("'" + Tools.sqliteEscape(content) + "' , ").append("'" + Tools.sqliteEscape(insertTime) + "' , ")
				.append("'" + Tools.sqliteEscape(type) + "' , ").append("'" + Tools.sqliteEscape(uri) + "' , ")
				.append("'" + Tools.sqliteEscape(sex) + "' , ").append("'" + Tools.sqliteEscape(msgItemType) + "' , ")
				.append("'" + Tools.sqliteEscape(msgType) + "' , ").append("'" + Tools.sqliteEscape(relationid) + "' , ")
				.append("'" + Tools.sqliteEscape(mark) + "' , ").append("'" + Tools.sqliteEscape(sourceName) + "'");
		return buffer.toString();
	}

	/**
	 * insert的where
	 * 
	 * @return
	 */
	private String buildInsertWhere() {
		StringBuffer buffer = new StringBuffer();
		// The row key is objid, type and relationid together; when such a row exists the insert
		// adds nothing and the update refreshes it.
		buffer.append("where not exists ( select * from MSG_New where objid = ");
		buffer.append("'" + Tools.sqliteEscape(objid) + "' and type = ");
		buffer.append("'" + Tools.sqliteEscape(type) + "' and relationid = ");
		buffer.append("'" + Tools.sqliteEscape(relationid) + "')");
		return buffer.toString();
	}

	/**
	 * insert的医生侧边栏where
	 * 
	 * @return
	 */
	private String buildInsertWhereDocTalk(String roomId, String relationId) {
		StringBuffer buffer = new StringBuffer();
		// Begins with "and" because it is appended to an existing where clause. The sender passes
		// when listed in Yihu_userRelation for this user with isdel not 0, or in addressbookview
		// under the orgId set by buildDocTalkSql.
		buffer.append("and exists("
				+ "select userId from Yihu_userRelation where userid = '"
				+ Tools.sqliteEscape(roomId) + "' and isdel <> 0 and masteruid = '" + Tools.sqliteEscape(relationId)
				+ "' union all "
				+ "select userId from addressbookview where userId = '"
				+ Tools.sqliteEscape(roomId) + "' and orgId = '" + Tools.sqliteEscape(orgId) + "'" + ")");
		return buffer.toString();
	}

	/**
	 * update的 update部分
	 * 
	 * @return
	 */
	private String buildUpdateColunm() {
		StringBuffer buffer = new StringBuffer();
		// Optional columns are written only when non-empty, so a message without, say, a uri keeps
		// the stored one; objid, type, relationid and the num increment are always written, and
		// the where clause uses the same three-part key as the insert.
		buffer.append("update MSG_New set ")
				.append("objid = '" + Tools.sqliteEscape(objid) + "' , ")
				.append(TextUtils.isEmpty(objtitle) ? "" : ("objtitle = '" + Tools.sqliteEscape(objtitle) + "' , "))
				.append("num = (1 + num) , ")
				.append(TextUtils.isEmpty(content) ? "" : ("content = '" + Tools.sqliteEscape(content) + "' , "))
				.append(TextUtils.isEmpty(insertTime) ? "" : ("insertTime = '" + Tools.sqliteEscape(insertTime) + "' , "))
				.append("type = '" + Tools.sqliteEscape(type) + "' , ")
				.append(TextUtils.isEmpty(uri) ? "" : ("uri = '" + Tools.sqliteEscape(uri) + "' , "))
				.append(TextUtils.isEmpty(sex) ? "" : ("sex = '" + Tools.sqliteEscape(sex) + "' , "))
				.append(TextUtils.isEmpty(msgItemType) ? "" : ("msgItemType = '" + Tools.sqliteEscape(msgItemType) + "' , "))
				.append(TextUtils.isEmpty(msgType) ? "" : ("msgType = '" + Tools.sqliteEscape(msgType) + "' , "))
				.append(TextUtils.isEmpty(sourceName) ? "" : ("sourceName = '" + Tools.sqliteEscape(sourceName) + "' , "))
				.append(TextUtils.isEmpty(mark) ? "" : ("mark = '" + Tools.sqliteEscape(mark) + "' , "))
				.append("relationid = '" + Tools.sqliteEscape(relationid) + "'")
				.append("where  objid = '" + Tools.sqliteEscape(objid)
						+ "' and ")
				.append(" type = '" + Tools.sqliteEscape(type) + "' and ")
				.append(" relationid = '" + Tools.sqliteEscape(relationid) + "'");
		return buffer.toString();
	}
}
