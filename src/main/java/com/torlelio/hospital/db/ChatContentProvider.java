/*
 * Stores chat messages in the yihu_chatContent table through the FinalDb held by the application
 * context, and reads them back left-joined to userinfo. Beans can be saved directly. For push
 * messages, a parsingPush_* method maps NetrReceiveMsg fields into insertOrUpdate, which appends
 * two SQL strings to a list for the caller to execute: an insert guarded by not exists, then an
 * update keyed on autoId and ownerId. Most database calls lock on the FinalDb instance. The room
 * queries and the deletes restrict rows to the current user via AppConfig.getUserId().
 */
package com.torlelio.hospital.db;

import android.content.Context;

import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppContext;
import com.torlelio.hospital.bean.NetrReceiveMsg;
import com.torlelio.hospital.contant.Constant;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.db.sqlite.DbModel;

public class ChatContentProvider {

	/**
	 * Created eagerly. The class holds no other state.
	 */
	private static ChatContentProvider chatContentProvider = new ChatContentProvider();

	private ChatContentProvider() {
	}

	public static ChatContentProvider getInstance() {

		return chatContentProvider;
	}

	/**
	 * Saves the bean, then reads the table's largest id inside the same lock, so no other caller
	 * locking on this FinalDb can insert between the two steps. Returns -1 for null content.
	 */
	public int inser(Context context, Yihu_chatContent content) {
		if (content == null)
			return -1;
		int id = -1;
		AppContext appContext = (AppContext) context.getApplicationContext();
		synchronized (appContext.getFinalDb()) {
			appContext.getFinalDb().save(content);
			String strid = appContext.getFinalDb().findmaxBySql(
					Yihu_chatContent.class, "id", null);
			id = Tools.parseInt(strid);
		}
		return id;
	}

	/**
	 * A null or empty list does nothing.
	 */
	public void inserList(Context context,
			List<Yihu_chatContent> yihu_chatContents) {

		if (yihu_chatContents == null || yihu_chatContents.size() == 0)
			return;

		AppContext appContext = (AppContext) context.getApplicationContext();

		synchronized (appContext.getFinalDb()) {
			appContext.getFinalDb().saveList(yihu_chatContents);
		}
	}

	/**
	 * Overwrites the row whose primary key equals id with the bean's fields and returns id
	 * unchanged. Returns -1 for null content.
	 */
	public int update(Context context, Yihu_chatContent content, int id) {
		if (content == null)
			return -1;

		AppContext appContext = (AppContext) context.getApplicationContext();

		synchronized (appContext.getFinalDb()) {
			appContext.getFinalDb().update(content, "id = " + id);
		}
		return id;
	}

	/**
	 * Sets keys[i] to the escaped values[i], so values needs at least keys.length entries. For
	 * example, keys {"isSend","msgRemark"}, values {"1","x"} and id 7 give "update
	 * yihu_chatContent set isSend = '1' , msgRemark = 'x' where id = 7".
	 */
	public void update(Context context, String[] keys, String[] values, int id) {

		AppContext appContext = (AppContext) context.getApplicationContext();

		StringBuffer sbSql = new StringBuffer();
		sbSql.append("update yihu_chatContent set ");
		for (int i = 0; i < keys.length; i++) {
			sbSql.append(keys[i] + " = '" + Tools.sqliteEscape(values[i]) + "'");
			if (i != keys.length - 1)
				sbSql.append(" , ");
		}
		sbSql.append(" where id = " + id);

		appContext.getFinalDb().dbexecSQL(Yihu_chatContent.class,
				sbSql.toString());
	}

	/**
	 * 解析Push_CODE_DOC_TO_DOC
	 * 
	 * @param context
	 * @param netrReceiveMsg
	 * @return
	 */
	public List<String> parsingPush_CODE_DOC_TO_DOC(Context context,
			NetrReceiveMsg netrReceiveMsg) {
		List<String> temp = new ArrayList<String>();
		
		String s_ownerId = AppConfig.getUserId();
		
		String autoId = netrReceiveMsg.getContentId();
		String roomId = netrReceiveMsg.getSourceId();
		// Type "1" is the non-group type, as in delContentByRoomId. In one-to-one chat, roomId and
		// sourceId both come from getSourceId.
		String interactType = "1";
		String sourceId = netrReceiveMsg.getSourceId();
		String contentType = netrReceiveMsg.getMsgType();
		String msgContent = netrReceiveMsg.getContent();
		String msgRemark = netrReceiveMsg.getMsgRemark();
		String indatetime = netrReceiveMsg.getDate();
		
		return insertOrUpdate(temp, autoId, roomId, interactType, sourceId, s_ownerId, contentType, msgContent, msgRemark, indatetime);
	}

	/**
	 * 解析Push_CODE_GROUP
	 * 
	 * @param context
	 * @param netrReceiveMsg
	 * @return
	 */
	public List<String> parsingPush_CODE_GROUP(Context context,
			NetrReceiveMsg netrReceiveMsg) {
		List<String> temp = new ArrayList<String>();
		
		String s_ownerId = AppConfig.getUserId();
		
		String autoId = netrReceiveMsg.getContentId();
		String roomId = netrReceiveMsg.getGroupId();
		// Group messages use type "3", with the group id as the room and the sender as the source.
		String interactType = "3";
		String sourceId = netrReceiveMsg.getSourceId();
		String contentType = netrReceiveMsg.getMsgType();
		String msgContent = netrReceiveMsg.getContent();
		String msgRemark = netrReceiveMsg.getMsgRemark();
		String indatetime = netrReceiveMsg.getDate();
		
		return insertOrUpdate(temp, autoId, roomId, interactType, sourceId, s_ownerId, contentType, msgContent, msgRemark, indatetime);
	}

	/**
	 * 解析Push_CODE_SYS_FRIENDS
	 * 
	 * @param context
	 * @param netrReceiveMsg
	 * @return
	 */
	public List<String> parsingPush_CODE_SYS_FRIENDS(Context context,
			NetrReceiveMsg netrReceiveMsg) {
		String s_ownerId = AppConfig.getUserId();
		List<String> temp = new ArrayList<String>();
		
		
		String msgRemark = "";
		// The key is "S" plus the insert time. This matches the "S" prefix that
		// findChatContentByAutoIdsOrSysIndatetimes adds to sysindatetimes entries.
		String autoId = "S" + netrReceiveMsg.get_msg().getInsertTimeMillis();
		String roomId = netrReceiveMsg.getDoctorUid();
		String ownerId = s_ownerId;
		String sourceId = Constant.SystemID;
		String interactType = "1";
		String contentType = "0";
		String msgContent = netrReceiveMsg.getTitle();
		// Keeps the current time if the insert time does not parse as a long. The stack trace is
		// printed and parsing continues.
		long l_indatetime=System.currentTimeMillis();
		try {
			l_indatetime = Long
					.valueOf(netrReceiveMsg.get_msg().getInsertTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		// The formatted current time stays in place if formatting the parsed millis throws.
		String indatetime = Tools.getTime("yyyy-MM-dd HH:mm:ss");
		
		try {
			indatetime = Tools.getTime(l_indatetime, "yyyy-MM-dd HH:mm:ss");
		} catch (Exception e) {
		}
		
		return insertOrUpdate(temp, autoId, roomId, interactType, sourceId, ownerId, contentType, msgContent, msgRemark, indatetime);
	}

	/**
	 * 解析Push_CODE_SYS_GROUP
	 * 
	 * @param context
	 * @param netrReceiveMsg
	 * @return
	 */
	public List<String> parsingPush_CODE_SYS_GROUP(Context context,
			NetrReceiveMsg netrReceiveMsg) {
		List<String> temp = new ArrayList<String>();
		String s_ownerId = AppConfig.getUserId();
		
		String msgRemark = "";
		// This path has no try/catch around formatting, so any exception from it reaches the
		// caller.
		String indatetime =  Tools.getTime(netrReceiveMsg
				.get_msg().getInsertTimeMillis(),"yyyy-MM-dd HH:mm:ss");
		String autoId = "S" + netrReceiveMsg.get_msg().getInsertTimeMillis();
		String roomId = netrReceiveMsg.getGroupId();
		String ownerId = s_ownerId;
		String sourceId = Constant.SystemID;
		String interactType = "3";
		String contentType = "0";
		String msgContent = netrReceiveMsg.getContent();
		
		return insertOrUpdate(temp, autoId, roomId, interactType, sourceId, ownerId, contentType, msgContent, msgRemark, indatetime);
	}

	/**
	 * 生成插入和更新聊天内容的sql语句，添加到temp中
	 */
	private List<String> insertOrUpdate(List<String> temp, String autoId,
			String roomId, String interactType, String sourceId,
			String ownerId, String contentType, String msgContent,
			String msgRemark, String indatetime) {
		// An empty roomId, sourceId, ownerId or indatetime throws NullPointerException naming the
		// field. autoId, contentType and msgContent are not checked.
		if (StringUtils.isEmpty(roomId)) {
			throw new NullPointerException(
					"ChatContentProvider.insertOrUpdate roomId 不能为空");
		}
		if (StringUtils.isEmpty(sourceId)) {
			throw new NullPointerException(
					"ChatContentProvider.insertOrUpdate sourceId 不能为空");
		}
		if (StringUtils.isEmpty(ownerId)) {
			throw new NullPointerException(
					"ChatContentProvider.insertOrUpdate ownerId 不能为空");
		}
		if (StringUtils.isEmpty(indatetime)) {
			throw new NullPointerException(
					"ChatContentProvider.insertOrUpdate indatetime 不能为空");
		}
		
		// A time with no "." gets the last three digits of the current millis appended. For
		// example, if the clock ends in 482, "…:ss" becomes "…:ss.482".
		if (indatetime.lastIndexOf(".") == -1) {
			String ss =  String.valueOf(System.currentTimeMillis());
			ss = ss.substring(ss.length()-3, ss.length());
			indatetime= indatetime + "." + ss;
		}
		
		// msgContent is not escaped here. It is escaped inline in both statements instead.
		autoId = Tools.sqliteEscape(autoId);
		roomId = Tools.sqliteEscape(roomId);
		interactType = Tools.sqliteEscape(interactType);
		sourceId = Tools.sqliteEscape(sourceId);
		ownerId = Tools.sqliteEscape(ownerId);
		contentType = Tools.sqliteEscape(contentType);
		msgRemark = Tools.sqliteEscape(msgRemark);
		indatetime = Tools.sqliteEscape(indatetime);
		
		//用sql where not exists(select * from test where id = '')的方式来保证数据的唯一性
		String sql_1 = "insert into yihu_chatContent"
				+ "(autoId,roomId,ownerId,sourceId,interactType,contentType,msgContent,msgRemark,indatetime,isDel,isSend) "
				+"select "
				+ "'" + autoId + "','" + roomId + "','" + ownerId
				+ "','" + sourceId + "','" + interactType + "','" + contentType
				+ "','" + Tools.sqliteEscape(msgContent) + "','" + msgRemark + "','" + indatetime
				+ "',1,'1' "
				+ "where not exists(select * from yihu_chatContent where autoId = '" + autoId + "' and ownerId = '" + ownerId + "')";
		
		// Rewrites every column except autoId, ownerId, isDel and isSend. A repeated push
		// therefore refreshes the content but keeps the delete and send flags. The insert above
		// sets those flags to 1 and '1'.
		String sql_2 = "update yihu_chatContent set "
				+ "roomId = '" + roomId + "' , "
				+ "sourceId = '" + sourceId + "' , "
				+ "interactType = '" + interactType + "' , "
				+ "contentType = '" + contentType + "' , "
				+ "msgContent = '" + Tools.sqliteEscape(msgContent) + "' , "
				+ "msgRemark = '" + msgRemark + "' , "
				+ "indatetime = '" + indatetime + "' "
				+ "where autoId = '" + autoId + "' and ownerId = '" + ownerId + "'";

		// Running the pair never adds a second row for the same autoId and ownerId. Either way,
		// that row ends up holding these values.
		temp.add(sql_1);
		temp.add(sql_2);
		return temp;
	}

	/**
	 * 根据autoId查询聊天内容
	 * 
	 * @param context
	 * @param autoId
	 * @return
	 */
	public Yihu_chatContent findChatContentByAutoId(Context context,
			String autoId) {
		AppContext appContext = (AppContext) context.getApplicationContext();
		synchronized (appContext.getFinalDb()) {

			Yihu_chatContent yihu_chatContent = null;
			try {
				// Returns the first match or null. An empty result throws on get(0), and that
				// exception is swallowed along with any other. The match ignores ownerId.
				yihu_chatContent = appContext.getFinalDb().findAllByWhere(
						Yihu_chatContent.class, "autoId = '" + autoId + "'")
						.get(0);
			} catch (Exception e) {
			}

			return yihu_chatContent;
		}

	}

	/**
	 * 根据表自增主键查询聊天内容
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public Yihu_chatContent findChatContentById(Context context, int id) {
		AppContext appContext = (AppContext) context.getApplicationContext();
		synchronized (appContext.getFinalDb()) {

			Yihu_chatContent yihu_chatContent = null;
			try {
				// Same pattern as the autoId lookup: first row with this primary key, or null.
				yihu_chatContent = appContext.getFinalDb()
						.findAllByWhere(Yihu_chatContent.class, "id = " + id)
						.get(0);
			} catch (Exception e) {
			}

			return yihu_chatContent;
		}

	}

	/**
	 * 根据AutoId或SysIndateTime查询ChatContent 和 UserInfo
	 * 
	 * @param context
	 * @param autoIds
	 * @param sysindatetimes
	 * @return
	 */
	public List<DbModel> findChatContentByAutoIdsOrSysIndatetimes(
			Context context, String autoIds, String sysindatetimes) {
		// Returns null when both inputs are empty.
		if (StringUtils.isEmpty(autoIds) && StringUtils.isEmpty(sysindatetimes)) {
			return null;
		}
		List<DbModel> temp = null;

		AppContext appContext = (AppContext) context.getApplicationContext();

		StringBuffer sbSql = new StringBuffer();

		// Both inputs are comma-separated, and each entry is quoted. sysindatetimes entries get
		// the "S" prefix so they match system message autoIds. For example, "a1,a2" and "123" give
		// "… where a.autoId in ('a1','a2','S123')".
		sbSql.append(getChatContentAndUserInfoSql() + " where a.autoId in (");
		if (!StringUtils.isEmpty(autoIds)) {
			String[] arr_autoId = autoIds.split(",");
			for (int i = 0; i < arr_autoId.length; i++) {
				sbSql.append("'" + arr_autoId[i] + "',");
			}
		}

		if (!StringUtils.isEmpty(sysindatetimes)) {
			String[] arr_indatetimes = sysindatetimes.split(",");
			for (int i = 0; i < arr_indatetimes.length; i++) {
				sbSql.append("'S" + arr_indatetimes[i] + "',");
			}
		}

		// Drops the comma left after the last value.
		sbSql.delete(sbSql.length() - 1, sbSql.length());

		sbSql.append(")");

		synchronized (appContext.getFinalDb()) {
			try {
				// Returns null if the query throws.
				temp = appContext.getFinalDb().findDbModelListBySQL(
						sbSql.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return temp;

	}

	/**
	 * 根据roomId删除聊天内容
	 * 
	 * @param context
	 * @param roomId
	 * @param isGroup
	 */
	public void delContentByRoomId(Context context, String roomId,
			boolean isGroup) {

		AppContext appContext = (AppContext) context.getApplicationContext();

		// Group rooms use type "3" and others "1", matching the values the parsing methods store.
		String s_interactType = "1";
		if (isGroup) {
			s_interactType = "3";
		}

		String where = "ownerId = '" + AppConfig.getUserId() + "' "
				+ "and roomId = '" + roomId + "' "
				+ "and interactType = '" + s_interactType + "'";

		synchronized (appContext.getFinalDb()) {

			appContext.getFinalDb().deleteByWhere(Yihu_chatContent.class,
					where);

		}

	}

	/**
	 * 根据roomId和indatetime删除聊天内容
	 * 
	 * @param context
	 * @param roomId
	 * @param indatetime
	 */
	public void delContentByTime(Context context, String roomId, String indatetime) {
		AppContext appContext = (AppContext) context.getApplicationContext();
		// indatetime is compared as text, so it must equal the stored value exactly, including any
		// fractional part.
		String where = "ownerId = '" + AppConfig.getUserId() + "' "
				+ "and roomId = '" + roomId + "' "
				+ "and indatetime = '" + indatetime + "'";
		synchronized (appContext.getFinalDb()) {

			appContext.getFinalDb().deleteByWhere(Yihu_chatContent.class, where);

		}
	}

	public Yihu_chatContent findFailChatContentByTime(Context context,
			String indatetime) {
		AppContext appContext = (AppContext) context.getApplicationContext();
		synchronized (appContext.getFinalDb()) {
			// Returns the first row at exactly this time whose isSend is '-1', or null. Room and
			// owner are not filtered.
			List<Yihu_chatContent> list = appContext.getFinalDb()
					.findAllByWhere(
							Yihu_chatContent.class,
							"indatetime = '" + indatetime
									+ "' and isSend = '-1'");
			Yihu_chatContent content = null;
			if (list != null && list.size() > 0) {
				content = list.get(0);
			}
			return content;
		}
	}

	/**
	 * 获取最后PageSize条聊天数据
	 * 
	 * @param context
	 * @param roomId
	 * @param interactType
	 * @param beforindatetime
	 * @param pagesize
	 * @return
	 */
	public List<DbModel> findLastChatContent(Context context, String roomId,
			String interactType, String beforindatetime, String pagesize) {

		// The inner query takes the newest pagesize rows in descending order, and the outer query
		// re-sorts them ascending. With pagesize "20", the latest 20 messages come back oldest
		// first. Any exception returns an empty list rather than null.
		List<DbModel> last = null;
		try {
			AppContext app = (AppContext) context.getApplicationContext();
			StringBuffer sb = new StringBuffer();
			sb.append("select * from ( "+getChatContentAndUserInfoSql()+ " where a.isDel = 1 and");
			sb.append(" a.roomId = '" + roomId + "' and a.interactType = '"
					+ interactType + "' and a.ownerId = '"
					+ AppConfig.getUserId() + "'");
			// An exclusive upper bound, so the next call can page backwards from the oldest row
			// already loaded.
			if (!StringUtils.isEmpty(beforindatetime)) {
				sb.append(" and a.indatetime<'" + beforindatetime + "'");
			}
			sb.append(" order by a.indatetime desc limit 0, " + pagesize
					+ ") as a order by a.indatetime");
			synchronized (app.getFinalDb()) {
				last = app.getFinalDb().findDbModelListBySQL(sb.toString());
			}
		} catch (Exception e) {
			last = new ArrayList<DbModel>();
		}
		return last;
	}

	/**
	 * 获取所有聊天数据
	 * 
	 * @param context
	 * @param roomId
	 * @param interactType
	 * @param indatetime
	 * @return
	 */
	public List<DbModel> findAllChatByTime(Context context, String roomId,
			String interactType, String indatetime) {

			// Returns every message at or after indatetime (inclusive), in ascending order. An
			// empty indatetime returns the whole room. Unlike findLastChatContent, exceptions are
			// not caught here.
			AppContext app = (AppContext) context.getApplicationContext();
			StringBuffer sb = new StringBuffer();
			sb.append("select * from ( "+getChatContentAndUserInfoSql()+ " where a.isDel = 1 and");
			sb.append(" a.roomId = '" + roomId + "' and a.interactType = '"
					+ interactType + "' and a.ownerId = '"
					+ AppConfig.getUserId() + "'");
			if (!StringUtils.isEmpty(indatetime)) {
				sb.append(" and a.indatetime >='" + indatetime + "'");
			}
			sb.append(" order by a.indatetime desc ) as a order by a.indatetime");
			synchronized (app.getFinalDb()) {
				return app.getFinalDb().findDbModelListBySQL(sb.toString());
			}
	}



	/**
	 * 获取roomId最后一条聊天数据
	 * 
	 * @param context
	 * @param roomId
	 * @param interactType
	 * @return
	 */
	public DbModel findLastChatByRoomId(Context context, String roomId,
			String interactType) {

			AppContext app = (AppContext) context.getApplicationContext();
			StringBuffer sb = new StringBuffer();
			sb.append("select * from ( "+getChatContentAndUserInfoSql()+ " where a.isDel = 1 and");
			sb.append(" a.roomId = '" + roomId + "' and a.interactType = '"
					+ interactType + "' and a.ownerId = '"
					+ AppConfig.getUserId() + "'");
			// With the outer sort descending, the newest message comes first for the single-model
			// read.
			sb.append(" order by a.indatetime desc ) as a order by a.indatetime desc");
			synchronized (app.getFinalDb()) {
				return app.getFinalDb().findDbModelBySQL(sb.toString());
			}
	}

	/**
	 * Returns msgRemark from the newest non-deleted message of the current user whose content
	 * equals the given text, or null when nothing matches.
	 */
	public String findLastMsgRemarkByContent(Context context, String content) {

		AppContext app = (AppContext) context.getApplicationContext();
		StringBuffer sb = new StringBuffer();

		sb.append("select * from ( select  * from yihu_chatContent where isDel = 1 and");
			sb.append(" msgContent = '" + Tools.sqliteEscape(content)
				+ "' and ownerId = '" + AppConfig.getUserId() + "'");
		sb.append(" order by indatetime desc ) as a order by indatetime desc");
		String msgRemark = null;
		synchronized (app.getFinalDb()) {
			List<Yihu_chatContent> list = app.getFinalDb().findAllBySql(
					Yihu_chatContent.class, sb.toString());
			if (list.size() > 0) {
				Yihu_chatContent chatContent = list.get(0);
				msgRemark = chatContent.getMsgRemark();
			}
		}
		return msgRemark;
	}

	// 获取查询sql语句
	private String getChatContentAndUserInfoSql() {
		StringBuffer sb = new StringBuffer();
		// The left join keeps messages whose sourceid has no userinfo row; their userName, userSex
		// and photoUri come back null. Joining on sourceid makes these the sender's details.
		sb.append("select a.* , b.userName , b.userSex , b.photoUri from yihu_chatContent as a left join userinfo as b on b.userid = a.sourceid");
		return sb.toString();
	}
}
