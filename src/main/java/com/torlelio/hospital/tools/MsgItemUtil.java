/*
 * Keeps the per-user conversation list table MSG_New in step with chat activity: it reads the list
 * in display order, updates titles, photos and unread counts, deletes entries and sums unread
 * counts. Every query is limited to the current user through AppConfig.getUserId() and is built as
 * raw SQL, with text values passed through escapeQuotes. getMsgItemByLocal runs its query on the
 * caller's thread and hands the rows to a main-looper Handler, which delivers them through the
 * static callback and the shared static list. handleMSG maps a received message's operCode to a
 * cached MSG_Handler, which turns the message into SQL statements for the caller to run.
 */
package com.torlelio.hospital.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppContext;
import com.torlelio.hospital.bean.MsgItem;
import com.torlelio.hospital.bean.NetrReceiveMsg;
import com.torlelio.hospital.db.MsgProvider;
import com.torlelio.hospital.im.IMMessageHandler;
import com.torlelio.hospital.msg.MSG_AddFriend;
import com.torlelio.hospital.msg.MSG_Attention;
import com.torlelio.hospital.msg.MSG_CallPhone;
import com.torlelio.hospital.msg.MSG_DocTalk;
import com.torlelio.hospital.msg.MSG_Freedback;
import com.torlelio.hospital.msg.MSG_GroupTalk;
import com.torlelio.hospital.msg.MSG_Handler;
import com.torlelio.hospital.msg.MSG_HospitalNotice;
import com.torlelio.hospital.msg.MSG_LoveAward;
import com.torlelio.hospital.msg.MSG_LoveWeekNews;
import com.torlelio.hospital.msg.MSG_PatientToDoc;
import com.torlelio.hospital.msg.MSG_PhoneWeekNews;
import com.torlelio.hospital.msg.MSG_Referral;
import com.torlelio.hospital.msg.MSG_SysFriend;
import com.torlelio.hospital.msg.MSG_SysGroup;
import com.torlelio.hospital.msg.MSG_SysGroupDel;
import com.torlelio.hospital.msg.MSG_SysMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import net.tsz.afinal.db.sqlite.DbModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明: 会话列表(MSG_New)的读取、更新、清理，以及按消息类型分发接收到的消息
 */
public class MsgItemUtil {

	/**
	 * Callback last registered by getMsgItemByLocal; because it is static, a later call from any
	 * instance replaces it, and the main-thread handler reads it only when the result arrives.
	 */
	private static MsgCallBack msgcallBack;
	private static final String FIRST_MSG_NET = "FIRST_MSG_NET_";
	/**
	 * Values of Message.what understood by the main-thread handler.
	 */
	private static final int SUCCESS = 0;
	private static final int FAILED = 1;

	/**
	 * Handler instances keyed by operCode, filled lazily by handleMSG so that each handler class
	 * is built once, as long as its creation succeeds.
	 */
	private static BaseCache<MSG_Handler> hanlderCace = new BaseCache<MSG_Handler>();

	/**
	 * Maps a message's operCode to its handler class; each class is created with newInstance, so
	 * it needs an accessible no-argument constructor.
	 */
	private static HashMap<String, Class<? extends MSG_Handler>> handlers = new HashMap<String, Class<? extends MSG_Handler>>();
	static {
		handlers.put("11000", MSG_DocTalk.class);
		handlers.put("10020", MSG_SysFriend.class);
		handlers.put("11001", MSG_GroupTalk.class);// 群组会话
		handlers.put("10010", MSG_SysGroup.class);// 系统群组
		handlers.put("11003", MSG_AddFriend.class);
		handlers.put("10000", MSG_HospitalNotice.class);
		handlers.put("12000", MSG_PatientToDoc.class);
		handlers.put("10011", MSG_SysGroupDel.class);
		handlers.put("12001", MSG_CallPhone.class);// 呼叫电话
		handlers.put("13000", MSG_Freedback.class);
		handlers.put("10001", MSG_Attention.class);
		handlers.put("13003", MSG_PhoneWeekNews.class);
		handlers.put("13002", MSG_LoveAward.class);
		handlers.put("13001", MSG_LoveWeekNews.class);
		handlers.put("10002", MSG_SysMessage.class);
		handlers.put("13004", MSG_Referral.class);//转诊
	};

	/** 会话列表数据回调接口 */
	public interface MsgCallBack {
		void onDataStart();

		void onSuccess(List<MsgItem> list);

		void onFailed(String msg);
	}

	/**
	 * Shared result list: the same object is cleared and refilled on each successful delivery, so
	 * a caller that keeps it sees it change on the next load.
	 */
	private static List<MsgItem> list = new ArrayList<MsgItem>();

	/**
	 * 在主线程中把查询结果交给回调
	 * */
	private static Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				if (msgcallBack != null) {
					// A missing msg.obj leaves the previous contents in place and still reports
					// success.
					if (msg != null && msg.obj != null) {
						@SuppressWarnings("unchecked")
						Vector<MsgItem> workmatelistTemp = (Vector<MsgItem>) msg.obj;
						list.clear();
						list.addAll(workmatelistTemp);
					}
					msgcallBack.onSuccess(list);
				}
				break;
			case FAILED:
				if (msgcallBack != null) {
					// Needs a non-null obj, since its text is passed to onFailed.
					msgcallBack.onFailed(msg.obj.toString());
				}
				break;
			}
		}
	};

	public MsgItemUtil() {
		super();
	}

	/**
	 * 从本地数据库读取当前用户的会话列表
	 */
	public void getMsgItemByLocal(Context context, MsgCallBack callback) {
		// The cast requires the application object to be AppContext, which supplies the FinalDb
		// used by every method here.
		AppContext app = (AppContext) context.getApplicationContext();
		String relationID = AppConfig.getUserId();
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT * FROM  MSG_New ");

		String where1 = " relationID = '" + escapeQuotes(relationID) + "'";
		sql.append(" WHERE  " + where1);
		// Three sort keys: rows with a nonzero num come first, then msgItemType '0' first, then
		// the newest insertTime. For example, num '3' type '0' gives (0,0), num '5' type '1' gives
		// (0,1) and num '0' type '0' gives (1,0), so they sort in that order; num '-1' counts as
		// nonzero here.
		sql.append(" order by  ");

		// 未读数为0的排在后面
		sql.append(" case when cast(num as int) = 0 then 1 else 0 end , ");
		// msgItemType为0的排在前面
		sql.append(" case when msgItemType = '0' then 0 else 1 end , ");
		// 最后消息时间
		sql.append(" insertTime desc ");

		// Set before the query so the handler delivers to this callback; onDataStart runs
		// synchronously, while onSuccess runs later on the main thread, after the current
		// main-thread task returns when this is called there.
		msgcallBack = callback;
		if (callback != null) {
			callback.onDataStart();
		}

		// The query runs on the calling thread; only the delivery is posted.
		Vector<MsgItem> arraylist = new Vector<MsgItem>();
		arraylist.addAll(app.getFinalDb().findAllBySql(MsgItem.class,
				sql.toString()));

		Message message = new Message();
		message.what = SUCCESS;
		message.obj = arraylist;
		handler.sendMessage(message);
	}

	/**
	 * Loads only system entries (msgItemType '99'), newest first, and reports start and success
	 * synchronously on the calling thread without touching the shared callback or list.
	 */
	public void getSystemMsgItemByLocal(Context context, MsgCallBack callback) {
		AppContext app = (AppContext) context.getApplicationContext();
		String relationID = AppConfig.getUserId();
		String sql = "select * from MSG_New where msgItemType = '99' and "
				+ " relationID = '" + escapeQuotes(relationID) + "'" + " order by insertTime desc";

		if (callback != null) {
			callback.onDataStart();
		}

		Vector<MsgItem> arraylist = new Vector<MsgItem>();
		arraylist.addAll(app.getFinalDb().findAllBySql(MsgItem.class, sql));

		if (callback != null) {
			callback.onSuccess(arraylist);
		}
	}

	/**
	 * 根据聊天消息(单聊11000或群聊11001)更新会话列表中的对应条目，并发送刷新广播
	 * 
	 * @param context
	 */
	public static void updateMsgByChat(Context context, String type,
									   String roomid, String roomname, long date, String content,
									   String msgtype, String uri, String sex, String sourceName) {
		// Builds JSON in the shape of a received message, so the same NetrReceiveMsg model and
		// MsgProvider SQL builders serve local chat updates.
		JSONObject json = new JSONObject();
		try {
			String contentS = content;
			json.put("content", contentS);
			json.put("msgType", msgtype);
			json.put("sourceName", sourceName);
			json.put("operCode", type);
			if ("11000".equals(type)) {
				// For single chats the room name replaces the sourceName set above.
				json.put("sourceId", roomid);
				json.put("sourceName", roomname);
				json.put("uri", uri);
				json.put("sex", sex);
			} else if ("11001".equals(type)) {
				json.put("groupId", roomid);
				json.put("groupName", roomname);
				json.put("groupPhoto", uri);
			}
			JSONObject _msg = new JSONObject();
			_msg.put("insertTimeMillis", date);
			json.put("_msg", _msg);
			AppContext app = (AppContext) context.getApplicationContext();
			TypeToken<NetrReceiveMsg> token = new TypeToken<NetrReceiveMsg>() {
			};
			NetrReceiveMsg receiveMsg = new Gson().fromJson(json.toString(),
					token.getType());
			// Statements are built here only for operCodes 11000 and 11001.
			List<String> list = null;
			if ("11000".equals(type)) {
				list = new MsgProvider(context, receiveMsg)
						.buildDocTalkSql(app.user.getOrgId());
			} else if ("11001".equals(type)) {
				list = new MsgProvider(context, receiveMsg)
						.buildGroupTalkSql();
			}
			app.getFinalDb().dbexecSQL(list);

			// The broadcast follows the write so that listeners re-reading MSG_New see the change;
			// a JSONException skips both.
			Intent intent = new Intent("com.torlelio.hospital.MainMessage.MESSAGE");
			context.sendBroadcast(intent);
		} catch (JSONException e) {

		}

	}

	/**
	 * 群组不再存在时删除该群组的会话，并通知刷新
	 * 
	 * @param jsonObject
	 *            含群组ID的消息
	 */
	public static void groupExsit(Context context, JSONObject jsonObject) {
		AppContext app = (AppContext) context.getApplicationContext();
		try {
			TypeToken<NetrReceiveMsg> token = new TypeToken<NetrReceiveMsg>() {
			};
			// Only the groupId of the parsed message is used.
			NetrReceiveMsg receiveMsg = new Gson().fromJson(
					jsonObject.toString(), token.getType());
			List<String> listTemp = new ArrayList<String>();
			listTemp.add(MsgProvider.delGroupChatMsg(context,
					receiveMsg.getGroupId()));
			app.getFinalDb().dbexecSQL(listTemp);
			// what 0 is sent only when a system handler is registered; any exception above is
			// printed and skips this step and the broadcast.
			if (app.getHandler_sys() != null) {
				app.getHandler_sys().sendEmptyMessage(0);
			}
			Intent intent = new Intent("com.torlelio.hospital.MainMessage.MESSAGE");
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 更新会话标题
	 * 
	 * @param mainuid
	 *            会话对象ID
	 * @param name
	 *            新标题
	 */
	public static void updateMsgTitle(Context context, String mainuid,
			String name) {
		// An empty id or title leaves the table untouched.
		if (StringUtils.isEmpty(mainuid) || StringUtils.isEmpty(name)) {
			return;
		}
		AppContext app = (AppContext) context.getApplicationContext();
		MsgItem msgitem = null;
		// LIKE without wildcards matches the user id as text, though a % or _ inside it would act
		// as a pattern.
		String where = "objid='" + escapeQuotes(mainuid) + "' and relationid like '"
				+ escapeQuotes(AppConfig.getUserId()) + "'";
		List<MsgItem> msg_list = app.getFinalDb().findAllByWhere(
				MsgItem.class, where);
		if (msg_list != null && !msg_list.isEmpty()) {
			// The first match supplies the row object, which is written back with the same where
			// clause.
			msgitem = msg_list.get(0);
			if (msgitem != null) {
				msgitem.setObjtitle(name);
				app.getFinalDb().update(msgitem, where);
			}
		}
	}

	/**
	 * 更新会话图片
	 * 
	 * @param mainuid
	 *            会话对象ID
	 * @param photoUri
	 *            照片
	 */
	public static void updateMsgGroupPhoto(Context context, String mainuid,
			String photoUri) {
		if (StringUtils.isEmpty(mainuid) || StringUtils.isEmpty(photoUri)) {
			return;
		}
		AppContext app = (AppContext) context.getApplicationContext();
		MsgItem msgitem = null;
		String where = "objid='" + escapeQuotes(mainuid) + "' and relationid like '"
				+ escapeQuotes(AppConfig.getUserId()) + "'";
		List<MsgItem> msg_list = app.getFinalDb().findAllByWhere(
				MsgItem.class, where);
		if (msg_list != null && !msg_list.isEmpty()) {
			// Same lookup and write-back as updateMsgTitle, changing the uri instead.
			msgitem = msg_list.get(0);
			if (msgitem != null) {
				msgitem.setUri(photoUri);
				app.getFinalDb().update(msgitem, where);
			}
		}
	}

	/**
	 * 清除指定会话的未读数(未读数为-1的不处理)
	 * 
	 * @param mainuid
	 *            会话对象ID
	 * @param type
	 *            消息类型
	 */
	public static void clearCountByChat(Context context, String mainuid,
			String type) {
		AppContext app = (AppContext) context.getApplicationContext();
		// num is stored as text; rows holding '-1' are left unchanged, and only rows for this chat
		// object and type are cleared.
		String where = "objid='" + escapeQuotes(mainuid) + "' and relationid like '"
				+ escapeQuotes(AppConfig.getUserId()) + "' and type = '" + escapeQuotes(type)
				+ "' and num <> '-1'";
		String strSQL = "update MSG_New set num = '0' where " + where;
		app.getFinalDb().dbexecSQL(MsgItem.class, strSQL);
	}

	/**
	 * 清除指定类型的未读数并移除对应通知
	 * 
	 * @param context
	 * @param type
	 */
	public static void clearCountByOthers(Context context, String type) {
		AppContext app = (AppContext) context.getApplicationContext();
		// Unlike clearCountByChat, this clears every row of the type for this user regardless of
		// objid, and '-1' rows are set to '0' as well.
		String sql = "update MSG_New set num = '0' where type ='" + escapeQuotes(type)
				+ "' and relationid = '" + escapeQuotes(AppConfig.getUserId()) + "'";
		app.getFinalDb().dbexecSQL(MsgItem.class, sql);
		// Runs after the update so the pending notification for this type is removed too.
		IMMessageHandler.delNotification(context, type);
	}

	/**
	 * 获取患者消息(12000)的未读数
	 */
	public static String getPatientUnreadNum(Context context) {
		AppContext app = (AppContext) context.getApplicationContext();
		// Returns the stored text count, or an empty string when there is no row or the value is
		// empty.
		String sql = "select num from MSG_New where type ='" + "12000"
				+ "' and relationid = '" + escapeQuotes(AppConfig.getUserId()) + "'";
		DbModel dm = app.getFinalDb().findDbModelBySQL(sql);
		String num = "";
		if (dm != null) {
			if (!TextUtils.isEmpty(dm.getString("num"))) {
				num = dm.getString("num");
			}
		}
		return num;
	}

	/**
	 * 按机构清除指定类型的未读数并移除对应通知
	 * 
	 * @param context
	 * @param type
	 * @param orgId
	 */
	public static void clearCountByZX(Context context, String type, String orgId) {
		AppContext app = (AppContext) context.getApplicationContext();
		// Narrows clearCountByOthers to rows whose objId equals the given organization id.
		String sql = "update MSG_New set num = '0' where type ='" + escapeQuotes(type)
				+ "' and relationid = '" + escapeQuotes(AppConfig.getUserId())
				+ "' and objId = '" + escapeQuotes(orgId) + "'";
		app.getFinalDb().dbexecSQL(MsgItem.class, sql);
		IMMessageHandler.delNotification(context, type);
	}

	/**
	 * 删除指定类型的会话条目
	 * 
	 * @param context
	 * @param type
	 */
	public static void delectMsgItemByOther(Context context, String type) {
		AppContext app = (AppContext) context.getApplicationContext();
		// Removes every entry of the type for this user, including unread ones.
		String where = "type='" + escapeQuotes(type) + "' and relationid like '"
				+ escapeQuotes(AppConfig.getUserId()) + "' ";
		String strSQL = "delete from MSG_New where " + where;
		app.getFinalDb().dbexecSQL(MsgItem.class, strSQL);
	}

	/**
	 * 按机构删除指定类型的会话条目
	 * 
	 * @param context
	 * @param type
	 * @param orgId
	 */
	public static void delectMsgItemByZX(Context context, String type,
			String orgId) {
		AppContext app = (AppContext) context.getApplicationContext();
		String where = "type='" + escapeQuotes(type) + "' and relationid like '"
				+ escapeQuotes(AppConfig.getUserId()) + "'   and objId = '" + escapeQuotes(orgId) + "'";

		String strSQL = "delete from MSG_New where " + where;
		app.getFinalDb().dbexecSQL(MsgItem.class, strSQL);
	}

	/**
	 * 获取未读总数(系统消息只计最新一条)
	 * 
	 * @param context
	 * @return 未读总数
	 */
	public static int getUnReadNum(Context context) {
		AppContext app = (AppContext) context.getApplicationContext();
		String userId = escapeQuotes(AppConfig.getUserId());
		// Sums num over all non-system rows plus the rows whose insertTime equals the newest
		// system (msgItemType '99') time, then drops '-1' values. Example: non-system nums 2, 3
		// and -1 with system nums 1 (older) and 4 (newest) give 2+3+4 = 9.
		String where = "select sum(num) from (" +
				"select num from MSG_New where msgItemType <> '99' and relationid = '"+userId+"' union all " +
				"select num from MSG_New where relationid = '"+userId+"' and insertTime = ( "+
		        "select max(insertTime) from MSG_New where msgItemType = '99' " +
		        " and relationid = '"+userId+"' )) where num <> '-1'";
		DbModel db = app.getFinalDb()
				.findDbModelBySQL(where);
		int num = 0;
		// Any exception while reading the sum leaves the count at 0.
		try{
		num = db.getInt("sum(num)");
		}catch(Exception e){
			
		}
		return num;
	}

	/**
	 * 删除指定会话对象的会话条目
	 * 
	 * @param mainuid
	 *            会话对象ID
	 */
	public static void delectMsgItemByChat(Context context, String mainuid) {
		AppContext app = (AppContext) context.getApplicationContext();
		String where = "objid='" + escapeQuotes(mainuid) + "' and relationid like '"
				+ escapeQuotes(AppConfig.getUserId()) + "'";
		// Removes entries of every type for that chat object, unlike the type-based deletes.
		app.getFinalDb().deleteByWhere(MsgItem.class, where);
	}

	/**
	 * 按消息类型交给对应的处理器，生成要执行的SQL
	 * 
	 * @param context
	 *            上下文
	 * @param msg
	 *            消息实体
	 * @param relationid
	 *            用户ID
	 * @return 要执行的SQL列表
	 */
	public static List<String> handleMSG(Context context, NetrReceiveMsg msg,
			String relationid) {
		// relationid未用到
		String type = msg.getOperCode();
		// The cache is checked first; on a miss the class is looked up and instantiated, and only
		// a successful instance is cached, so a failing class is tried again on the next message.
		MSG_Handler handler = hanlderCace.get(type);
		if (handler == null) {
			Class<? extends MSG_Handler> handlerClass = handlers.get(type);
			if (handlerClass != null) {
				try {
					handler = handlerClass.newInstance();
					hanlderCace.put(type, handler);
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}

		// Unknown operCodes or a failed instantiation yield an empty statement list rather than
		// null.
		return handler != null ? handler.parseJsonToSQL(context, msg)
				: new ArrayList<String>();

	};

	public static void firstNotice(Context context) {
		AppContext app = (AppContext) context.getApplicationContext();
		String relationId = AppConfig.getUserId();
		// The flag key is per user, so each account gets the guide entry once.
		String firstNotice = "firstNotice" + "_" + relationId;
		boolean isAdded = AppConfig.getBoolean(context, firstNotice, false);

		if (!isAdded) {
			NetrReceiveMsg.NetMsg netMsg = new NetrReceiveMsg.NetMsg();
			netMsg.setInsertTimeMillis(System.currentTimeMillis());
			NetrReceiveMsg msg = new NetrReceiveMsg();
			msg.set_msg(netMsg);
			msg.setTitle("新手指引");
			msg.setContent("欢迎使用\"示例应用\"");
			MsgProvider provider = new MsgProvider(context, msg);
			List<String> sqlList = provider.buildHelpList();
			app.getFinalDb().dbexecSQL(sqlList);
		}

		// Set on every call, including when the entry already existed.
		AppConfig.putBoolean(context, firstNotice, true);
	}

	/** 转义SQL字符串常量中的单引号 */
	private static String escapeQuotes(String value) {
		// Doubling single quotes keeps a value inside its '...' literal, so it's becomes it''s;
		// null stays null and is concatenated as the text null.
		return value == null ? null : value.replace("'", "''");
	}

}
