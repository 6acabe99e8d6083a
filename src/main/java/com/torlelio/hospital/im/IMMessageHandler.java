/*
 * Background service that drains push messages queued on the application object, saves them and
 * refreshes the screens that show them. onStart loops while the queue is non-empty and calls
 * updateMsgByNotice each time. That method copies and clears the queue, gathers SQL per message
 * from MsgItemUtil, registers UI Runnables per key through handlerUi, and passes only the batch's
 * last message to notifyUi for a status-bar notification. After the batch's SQL runs in one call,
 * the Runnables are posted to the main thread, a broadcast is sent, and an open chat screen is
 * told to reload. notification and delNotification share one notification id and the static
 * LAST_MESSAGE_OPERCODE.
 */
package com.torlelio.hospital.im;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.torlelio.hospital.R;
import com.torlelio.hospital.activity.AppWebActivity;
import com.torlelio.hospital.activity.ChatActivity;
import com.torlelio.hospital.activity.ConsultDetail;
import com.torlelio.hospital.activity.FeedbackActivity;
import com.torlelio.hospital.activity.GroupList;
import com.torlelio.hospital.activity.LoveRankMessageActivity;
import com.torlelio.hospital.activity.MsgNoticeList;
import com.torlelio.hospital.activity.MsgSysActivity;
import com.torlelio.hospital.activity.MsgSysGroupList;
import com.torlelio.hospital.activity.MsgValidation;
import com.torlelio.hospital.activity.NewsList;
import com.torlelio.hospital.activity.PhoneClinic;
import com.torlelio.hospital.activity.PhoneClinicMonReport;
import com.torlelio.hospital.activity.WebActivity;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppContext;
import com.torlelio.hospital.app.AppException;
import com.torlelio.hospital.app.AppManager;
import com.torlelio.hospital.bean.NetrReceiveMsg;
import com.torlelio.hospital.bean.User;
import com.torlelio.hospital.contant.Constant;
import com.torlelio.hospital.db.BasicUserNetManage;
import com.torlelio.hospital.db.UserInfoProvider;
import com.torlelio.hospital.tools.CommonTools;
import com.torlelio.hospital.tools.MsgItemUtil;
import com.torlelio.hospital.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息处理
 */
public class IMMessageHandler extends Service {

	// 通知栏消息标识
	public static final int NOTIFICATION_ID = R.layout.activity_main;

	// 业务
	public static final String CODE_WNGG = "10000";// 医院公告

	/**
	 * Op codes are compared as strings against the operCode field of each pushed message, both in
	 * handlerUi and in notifyUi.
	 */
	public static final String CODE_SYS_MESSAGE = "10002";// 系统消息
	public static final String CODE_HEALTH_NEWS = "10001";// 健康资讯 newsType = ""

	public static final String CODE_SYS_FRIENDS = "10020";// 系统 联系人变更信息
	
	public static final String CODE_FRIENDS = "11003";// 联系人请求/备注修改/信息修改
	public static final String CODE_GROUP = "11001";// 医生仅群聊
	public static final String CODE_DOC_TO_DOC = "11000";// 医生仅向医生发送单聊
	public static final String CODE_DOC_TO_PATIENT = "11002";// 会诊式 医生到病人 的单聊
	public static final String CODE_PATIENT_TO_DOC = "12000";// 病人向医生发送单聊
	public static final String CODE_PHONE = "12001";// 电话门诊通知
	public static final String CODE_FREEBACK = "13000";// 意见反馈的回复消息 newsType
														// = ""
	public static final String CODE_HELP = "-9999";// 通知栏启动APP

	public static final String updateTime = "1900-01-01 00:00:00.001";// 默认刷新时间

	public static final String CODE_SYS_GROUP = "10010";// 系统 群变更信息
	public static final String CODE_SYS_GROUP_DEL = "10011";// 系统 群被删除或被踢
	
	// 爱心排行榜通知
	public static final String CODE_LOVE_WEEK_NEWS = "13001";
	// 支援农村企业
	public static final String CODE_LOVE_AWARD = "13002";
	// 电话门诊活动
	public static final String CODE_PHONE_WEEK_NEWS = "13003";
	// 转诊转送
	public static final String CODE_REFERRAL = "13004";

	
	/**
	 * Application object holding the shared push queue, the logged-in user, the database and the
	 * chat handlers; assigned in onStart before any message is processed.
	 */
	private AppContext app;
	/**
	 * When true, onStart skips processing entirely and only stops its own start id, leaving the
	 * queue to the loop already draining it.
	 */
	public static boolean isRunning = false;// 是否正在运行
	/**
	 * Overwritten by notifyUi with the op code of each batch's last message; delNotification
	 * compares against it to decide whether to clear the shared notification.
	 */
	public static String LAST_MESSAGE_OPERCODE = "";// 如果通知栏展示，暂时先保存最后一条通知栏的业务编号
	
	/**
	 * Bound to the main looper, so the Runnables collected by handlerUi run on the UI thread and
	 * only after the batch's database write has been issued.
	 */
	public Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 接受Notice消息 存入本地数据库，发送信息告知Activity更新UI
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// Each pass empties the queue before processing, so the loop ends once no new messages
		// arrived during the previous pass; an AppException from a pass is only printed and the
		// queue is checked again.
		if (!isRunning) {
			app = (AppContext) this.getApplication();
			while (!app.messageJsonArray.isEmpty()) {
				try {
					// 开始处理
					isRunning = true;
					updateMsgByNotice();
				} catch (AppException e) {
					e.printStackTrace();
				}
			}
			isRunning = false;
			// stopSelf with this start id lets the service end unless a newer start request is
			// pending.
			stopSelf(startId);
		} else
			stopSelf(startId);
	}

	/**
	 * 更新内容和UI
	 * 
	 * @throws AppException
	 */
	public void updateMsgByNotice() throws AppException {
		final String currentUserId = AppConfig.getUserId();
		List<JSONObject> tempList = new ArrayList<JSONObject>();// 拷贝一份处理
		tempList.addAll(app.messageJsonArray);// 拷贝（如果要节省内存，不需要拷贝的）
		// Clearing happens before the checks below, so the queue is already empty whichever way
		// this method exits, which is what lets the loop in onStart terminate.
		app.messageJsonArray.clear();// 清空推送数据（如果要节省内存，不需要拷贝和可以不用加锁）

		if (tempList.isEmpty() || TextUtils.isEmpty(currentUserId))
			throw AppException.getAppExceptionHandler(this);

		final List<String> listSqls = new ArrayList<String>();
		// Keyed by op code (single chats by sender and op code), so only the last Runnable per key
		// survives. Several messages for one key cause a single UI refresh.
		final HashMap<String, Runnable> hashRun = new HashMap<String, Runnable>();
		final HashMap<String, String> map_chatIds = new HashMap<String, String>();// 保存所有类型的id或时间戳，通知到对应聊天界面，更新阅读状态

		// A JSONException from one message is caught inside the loop, so only that message's
		// handling is skipped and the rest of the batch continues.
		for (int i = 0; i < tempList.size(); i++) {
			try {
				final JSONObject jsonObject = tempList.get(i);
				Log.d("debug", "推送内容：" + jsonObject.toString());
				// The parsed message feeds the database step for every index but notifyUi only for
				// the last one: after a burst of five pushes all five are saved and refresh the
				// UI, yet only the fifth can raise a notification.
				final NetrReceiveMsg receiveMsg = NetrReceiveMsg.getNetrReceiveMsg(jsonObject);

				// 不用于发送通知所，需要最后调用一次保存，优化效率
				List<String> listTemp = MsgItemUtil.handleMSG(this, receiveMsg,
						currentUserId);
				// handleMSG may return null or an empty list when a message needs no database
				// change; either case adds nothing.
				if (listTemp != null && !listTemp.isEmpty())
					listSqls.addAll(listTemp);

				// 更新UI
				handlerUi(this, jsonObject, hashRun, map_chatIds);

				// 发送给主页推送通知
				if (i == tempList.size() - 1)
					notifyUi(this, receiveMsg, true);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Runs every collected statement in one call; skipped when no message in the batch
		// produced SQL.
		if (!listSqls.isEmpty()) {
			app.getFinalDb().dbexecSQL(listSqls);// 保存入数据库
		}

		// This check comes after the database write, so with no user in memory the messages are
		// still stored but no Runnable is posted and no broadcast is sent.
		if (app.user == null) {
			throw AppException.getAppExceptionHandler(this);
		}

		// Posting happens after the write above, so each Runnable reads data already handed to the
		// database; HashMap iteration gives the keys no defined order.
		for (String i : hashRun.keySet()) {
			handler.post(hashRun.get(i));
		}

		// Sent once per batch regardless of which op codes the batch contained.
		Intent intent = new Intent("com.torlelio.hospital.MainMessage.MESSAGE");
		this.sendBroadcast(intent);

		// With the chat screen open, what 2 is delivered by calling handleMessage directly, so it
		// runs at once on this thread, before any of the Runnables posted above.
		if (ChatActivity.IS_ALIVE) {
			Message message = new Message();
			message.what = 2;
			app.getChatHandler().handleMessage(message);
		}
	}

	/**
	 * Sorts one pushed message by op code and registers a Runnable in hashRun to refresh the
	 * matching screen later. For chat, group, consult and system-group codes it also appends the
	 * message's id or timestamp to map_chatIds, so a Runnable can hand over every id received in
	 * the batch. Op codes not listed here register nothing.
	 */
	private void handlerUi(final Context context, final JSONObject json,
			final HashMap<String, Runnable> hashRun,
			final HashMap<String, String> map_chatIds) throws JSONException {
		final AppContext app = (AppContext) context.getApplicationContext();

		// Fields are read once here and captured as finals by the Runnables built below.
		final String type = Tools.getValue2JsonNE(json, "operCode");
		final String sourceId = Tools.getValue2JsonNE(json, "sourceId");
		final String contentId = Tools.getValue2JsonNE(json, "contentId");
		final String groupId = Tools.getValue2JsonNE(json, "groupId");
		final String qusetionId = Tools.getValue2Json(json, "questionId");
		final int replyId = Tools.parseInt(Tools.getValue2Json(json,
				"contentId"));
		final String photoUri = Tools.getValue2JsonNE(json, "uri");

		// -1 marks that the message carries no _msg.insertTimeMillis; only the system-group branch
		// uses this value.
		long insertTimeMillis = -1;
		if (json.has("_msg") && json.optJSONObject("_msg").has("insertTimeMillis")) {
			insertTimeMillis = json.optJSONObject("_msg").optLong("insertTimeMillis");// 系统消息，会出现离线之后，收到多个的情况，此时要处理显示所有对应的ID
		}

		// Contact changes refresh the friend list; keyed by op code alone, so many contact pushes
		// in one batch cause a single fetch.
		if (CODE_SYS_FRIENDS.equals(type)) {
			hashRun.put(type, new Runnable() {
				public void run() {
					UserInfoProvider.getInstance(context).getFriendList(
							AppConfig.getUserId(), true, false, "updateChat");
				}
			});
		} else if (CODE_DOC_TO_DOC.equals(type)) {
			// Key joins sender and op code, e.g. sender "7" gives "7_11000"; a message with
			// contentId 31 followed by one with 32 leaves the value "31,32".
			String key = sourceId + "_" +type;
			if(!map_chatIds.containsKey(key)){
				map_chatIds.put(key, contentId);
			}else{
				String ids = map_chatIds.get(key)+ "," + contentId;
				map_chatIds.put(key, ids);
			}
			// The Runnable reads map_chatIds when it runs, not when it is created, so it sees
			// every id appended later in the same batch.
			hashRun.put(key, new Runnable() {
				public void run() {
					// Only an open one-to-one chat with this sender gets what 1 with RoomID and
					// the id list; the sender's photo uri is updated whether or not that chat is
					// open.
					if (ChatActivity.IS_ALIVE
							&& ChatActivity.ROOM_ID.equals(sourceId)
							&& !ChatActivity.isGroup) {
						// Rebuilt from the open room, which equals sourceId at this point, so it
						// matches the key written above.
						String nowKey = ChatActivity.ROOM_ID+"_"+CODE_DOC_TO_DOC;
						Message message = new Message();
						message.what = 1;
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("RoomID", sourceId);
						map.put("content", map_chatIds.get(nowKey));
						message.obj = map;
						app.getChatHandler().handleMessage(message);
					}
					BasicUserNetManage.changePhotoUri(sourceId, photoUri);
				}
			});
		} else if (CODE_GROUP.equals(type)) {
			// Group ids are listed per group, e.g. two messages for group "g1" give "g1_11001"
			// mapped to "5,6"; the Runnable below is stored under the op code and acts only when
			// the open chat is that group.
			String key = groupId + "_" +type;
			if(!map_chatIds.containsKey(key)){
				map_chatIds.put(key, contentId);
			}else{
				String ids = map_chatIds.get(key)+ "," + contentId;
				map_chatIds.put(key, ids);
			}
			hashRun.put(type, new Runnable() {
				public void run() {
					if (ChatActivity.IS_ALIVE
							&& ChatActivity.ROOM_ID.equals(groupId)
							&& ChatActivity.isGroup) {
						String nowKey = ChatActivity.ROOM_ID+"_"+CODE_GROUP;
						Message message = new Message();
						message.what = 1;
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("RoomID", groupId);
						map.put("content", map_chatIds.get(nowKey));
						message.obj = map;
						app.getChatHandler().handleMessage(message);
					}
				}
			});
		} else if (CODE_PATIENT_TO_DOC.equals(type)) {
			// Consult replies are keyed by question id and use the integer-parsed contentId, e.g.
			// question "q5" with replies 3 and 4 gives "q5_12000" mapped to "3,4".
			String key = qusetionId + "_" +type;
			if(!map_chatIds.containsKey(key)){
				map_chatIds.put(key, replyId+"");
			}else{
				String ids = map_chatIds.get(key)+ "," + replyId;
				map_chatIds.put(key, ids);
			}
			hashRun.put(type, new Runnable() {
				public void run() {
					// The ids sent are those for whichever question the consult screen has open,
					// found through its RoomID; the AppNum broadcast is sent whether or not that
					// screen is alive.
					if (ConsultDetail.IS_ALIVE) {// 标识为存活，界面接收一次刷新
						String nowKey = ConsultDetail.RoomID+"_"+CODE_PATIENT_TO_DOC;
						Message message = new Message();
						message.obj = map_chatIds.get(nowKey);
						// Unlike the chat screen, this uses sendMessage, so the consult handler
						// processes the ids from its queue rather than at once.
						app.getHandler_ConsultDetail().sendMessage(message);
					}
					Intent intent = new Intent("com.torlelio.hospital.mainActivity.AppNum");
					sendBroadcast(intent);
				}
			});
		} else if (CODE_SYS_GROUP.equals(type) || CODE_SYS_GROUP_DEL.equals(type)) {
			// 如果是被踢了，或者群被删除了，则给用户发一个通知
			boolean isKickedOrDelGroup = NetrReceiveMsg.isKickedOrDelGroup(json);
			// Kick or delete events use a fixed key, so a batch with several of them shows one
			// notification that opens the system group list.
			if(isKickedOrDelGroup) {
				hashRun.put(CODE_SYS_GROUP+"_"+CODE_SYS_GROUP_DEL+ "_" + "NOTIFY", new Runnable() {
	                public void run() {
	                    Intent intent = new Intent();
	                    intent.putExtra("ACTIVITYNAME", MsgSysGroupList.class.getName());
	                    notification(context, context.getResources().getString(R.string.app_name), "您有一条群组动态", intent);
	                }
	            });
			}
			// 增加当前界面群组的处理
			hashRun.put(CODE_SYS_GROUP + "_" + CODE_SYS_GROUP_DEL + "_" + "GROUPLIST", new Runnable() {
				public void run() {
				    Activity activity = AppManager.getAppManager().currentActivity();
				    if(activity instanceof GroupList) {
				        ((GroupList)activity).getGroupListFromLocal();
				    }
				}
			});
			// Key is the group id plus the actual op code, so 10010 and 10011 events for one group
			// are listed apart; e.g. two 10010 events at 1000 and 2000 ms give "g1_10010" mapped
			// to "1000,2000".
			if(insertTimeMillis != -1){
				String key = groupId + "_" +type;
				if(!map_chatIds.containsKey(key)){
					map_chatIds.put(key, insertTimeMillis+"");
				}else{
					String ids = map_chatIds.get(key)+ "," + insertTimeMillis;
					map_chatIds.put(key, ids);
				}
			}
			// Stored under the op code, separately from the two fixed keys above, so all three can
			// run in the same batch.
			hashRun.put(type, new Runnable() {
				public void run() {
					if (ChatActivity.IS_ALIVE
							&& ChatActivity.ROOM_ID.equals(groupId)
							&& ChatActivity.isGroup) {
						// Built from the captured type, so this Runnable delivers only timestamps
						// for its own op code, as what 5.
						String nowKey_sys = ChatActivity.ROOM_ID 
								+ "_" + type;
						Message message_sys = new Message();
						message_sys.what = 5;

						HashMap<String, String> map_sys = new HashMap<String, String>();
						map_sys.put("RoomID", groupId);
						map_sys.put("content", map_chatIds.get(nowKey_sys));
						message_sys.obj = map_sys;
						app.getChatHandler().handleMessage(message_sys);
					}
				}
			});
		}else if (CODE_REFERRAL.equals(type)) {
			// Referral pushes only trigger the AppNum broadcast here; their notification comes
			// from notifyUi.
			hashRun.put(type, new Runnable() {
				public void run() {
					Intent intent = new Intent("com.torlelio.hospital.mainActivity.AppNum");
					sendBroadcast(intent);
				}
			});
		}
	}

	/**
	 * Started-only service: no binding interface is offered, so onBind returns null.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 消息通知
	 * 
	 * @param context
	 * @param receiveMsg
	 * @param isNotification
	 */
	public void notifyUi(Context context, NetrReceiveMsg receiveMsg,
			boolean isNotification) {
		// Decides from the op code whether to raise a status-bar notification and which activity
		// it should open. The chosen activity's class name goes into the intent under ACTIVITYNAME
		// with whatever extras that screen needs. notification then wraps the intent in a
		// broadcast PendingIntent.
		AppContext app = (AppContext) context.getApplicationContext();
		SharedPreferences sharedPreferences = AppConfig
				.getSharedPreferences(context);
		String operCode = receiveMsg.getOperCode();
		// Recorded before any branch, so even a code that raises no notification replaces the
		// value delNotification compares with.
		LAST_MESSAGE_OPERCODE = operCode;
		receiveMsg.getContent();
		String title = receiveMsg.getTitle();
		receiveMsg.getMsgType();
		String sourceId = receiveMsg.getSourceId();
		String contentId = receiveMsg.getContentId();
		String groupId = receiveMsg.getGroupId();
		String orgId = receiveMsg.getOrgId();
		String orgName = receiveMsg.getOrgName();
		
		// With auto-login enabled and no user in memory, the user is reloaded from the saved file,
		// so later branches such as the referral URL have one to use.
		if (app.user == null
				&& AppConfig.getBoolean(context, "AUTO_LOGIN")) {
			User obj = CommonTools.fileToDoctor(this);
			if (obj != null) {
				app.user = obj;
			}
		}

		Intent intent = new Intent();
		// Validation pushes are gated by OPEN_VALIDATION_PUSH, which defaults to on when never
		// set.
		if (CODE_FRIENDS.equals(operCode)
				&& sharedPreferences.getBoolean("OPEN_VALIDATION_PUSH", true)) {// 11003
			String yzxx_Id = AppConfig.getString(context,
					"MSG_YZXX_ID", "");
			// MSG_YZXX_ID holds content ids already handled, joined by " ; ": starting empty, id
			// 12 stores "12" and id 15 then stores "12 ; 15". The id is recorded even when
			// isNotification is false.
			if (!yzxx_Id.contains(contentId)) {
				if (isNotification) {
					intent.putExtra("ACTIVITYNAME", MsgValidation.class.getName());
					notification(context,context.getResources().getString(R.string.app_name), title,
							intent);
				}
				yzxx_Id = TextUtils.isEmpty(yzxx_Id) ? "" : yzxx_Id + " ; ";
				AppConfig.putString(context, "MSG_YZXX_ID", yzxx_Id
						+ contentId);
			}
		} else if (CODE_PHONE.equals(operCode)) {// 12001
																	// 电话门诊通知
			if(isNotification) {
				intent.putExtra("ACTIVITYNAME", PhoneClinic.class.getName());
                notification(context,context.getResources().getString(R.string.app_name), title,
                        intent);
			}
		} else if (CODE_SYS_MESSAGE.equals(operCode)) {// 10002
																		// 系统消息
		    if(isNotification) {
		        intent.putExtra("ACTIVITYNAME", MsgSysActivity.class.getName());
				notification(context,context.getResources().getString(R.string.app_name), title,
						intent);
		    }
		} else if (CODE_LOVE_WEEK_NEWS.equals(operCode)){ // 13001 爱心周刊
			if(isNotification) {
				intent.putExtra("TITLE", receiveMsg.getHead());
				intent.putExtra("CONTENT", receiveMsg.getContentHtml());
				intent.putExtra("ACTIVITYNAME", LoveRankMessageActivity.class.getName());
				notification(context,context.getResources().getString(R.string.app_name), title,
						intent);
			}
		}else if (CODE_LOVE_AWARD.equals(operCode)){ // 13002 支援农村企业
			if(isNotification) {
				// The current user id is appended as a query parameter, e.g. url "/a" with user 9
				// becomes "/a?doctorUid=9".
				String url = receiveMsg.getUrl() + "?doctorUid=" +AppConfig.getUserId();
				intent.putExtra("url", url);
				intent.putExtra("ACTIVITYNAME", WebActivity.class.getName());
				notification(context,context.getResources().getString(R.string.app_name), title, intent);
			}
		}
		else if (CODE_PHONE_WEEK_NEWS.equals(operCode)){ // 13003 电话门诊活动的周刊
			if(isNotification) {
				try{
					// Title and HTML body travel as one JSON string extra, unlike the love weekly
					// branch above, which passes them as separate extras.
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("TITLE", receiveMsg.getHead());
					jsonObject.put("CONTENT_HTML", receiveMsg.getContentHtml());
					String mark = jsonObject.toString();
					intent.putExtra("CONTENT", mark);
					intent.putExtra("ACTIVITYNAME", PhoneClinicMonReport.class.getName());
					notification(context,context.getResources().getString(R.string.app_name), title, intent);
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		else if (CODE_HEALTH_NEWS.equals(operCode)) {// 10001
																		// 健康资讯
			if(isNotification) {
				intent.putExtra("ACTIVITYNAME", NewsList.class.getName());
				intent.putExtra("org_id", orgId);
				intent.putExtra("org_name", orgName);

				notification(context,context.getResources().getString(R.string.app_name), title,
						intent);
			}
		} else if (CODE_WNGG.equals(operCode)) {// 10000 医院公告
			if(isNotification) {
				intent.putExtra("ACTIVITYNAME", MsgNoticeList.class.getName());
				notification(context,context.getResources().getString(R.string.app_name), title,
						intent);
			}
		} else if (CODE_FREEBACK.equals(operCode)) {// 13000 意见反馈的回复消息
			if(isNotification) {
				intent.putExtra("ACTIVITYNAME", FeedbackActivity.class.getName());
				notification(context,context.getResources().getString(R.string.app_name), title,
						intent);
			}
		} else if (CODE_DOC_TO_DOC.equals(operCode)) {// 11000
																		// 医生仅向医生发送单聊
			if (isNotification
					&& (!ChatActivity.IS_FRONT || !ChatActivity.ROOM_ID
							.equals(sourceId) || ChatActivity.isGroup)
					&& UserInfoProvider.getInstance(context).isFriendOrAddress(
							sourceId)) {
				// Reached only if the chat screen is not in front, shows another room or shows a
				// group, and the sender is a friend or address-book contact.
				intent.putExtra("ACTIVITYNAME", ChatActivity.class.getName());
				intent.putExtra("RoomID", sourceId);
				notification(context,context.getResources().getString(R.string.app_name), title,
						intent);
			}
		} else if (CODE_GROUP.equals(operCode)) {// 11001
																		// 医生仅群聊
			if (isNotification
					&& (!ChatActivity.IS_FRONT || !ChatActivity.ROOM_ID
							.equals(groupId) || !ChatActivity.isGroup)) {
				// Mirror of the doctor case: suppressed only when this same group is already in
				// front; IsGroup tells ChatActivity to open the room as a group.
				intent.putExtra("IsGroup", true);
				intent.putExtra("ACTIVITYNAME", ChatActivity.class.getName());
				intent.putExtra("RoomID", groupId);
				notification(context,context.getResources().getString(R.string.app_name), title,
						intent);
			}
		} else if (CODE_PATIENT_TO_DOC.equals(operCode)) {// 12000
																		// 病人向医生发送单聊
			try {
				// Suppressed while the consult screen is alive on this very question; any
				// exception in this block is swallowed, so a failure only skips the notification.
				String qusetionId = receiveMsg.getQuestionId();
				if (isNotification
						&& (!ConsultDetail.IS_ALIVE || !ConsultDetail.RoomID
								.equals(qusetionId))) {
					intent.putExtra("ACTIVITYNAME",
							ConsultDetail.class.getName());
					intent.putExtra("RoomID", qusetionId);
					notification(context,context.getResources().getString(R.string.app_name), title,
							intent);
				}
			} catch (Exception e) {
			}
		} else if (CODE_REFERRAL.equals(operCode)) {// 13004 转诊转送
			try {
				if(isNotification) {
					intent.putExtra("ACTIVITYNAME", AppWebActivity.class.getName());
					intent.putExtra("appId", Constant.APP_ZZZS_ID);
					// Read from the application object, which may have just been reloaded above;
					// AppWebActivity builds the referral URL from this user and the pushed url.
					User user = ((AppContext) getApplication()).user;
					intent.putExtra("url", AppWebActivity.getZZZS_URL(user, receiveMsg.getUrl()));
					intent.putExtra("title", "");
					notification(context,context.getResources().getString(R.string.app_name), title,
							intent);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 *方法描述：把信息通知栏展示
	 **/
	public void notification(Context context, String appName, String content, Intent intent) {
		// In Android's vibration pattern the first value is the wait before vibrating and the
		// second the vibration length, both 1000 ms here.
		long[] vibreate = {1000,1000};//数组是设置手机震动的参数震动启动和暂停的时间毫秒
		SharedPreferences sharedPreferences = AppConfig
				.getSharedPreferences(context);
		// Shown only if push is on and either the time limit is switched off or Tools.isLimitTime
		// reports false; the limit is treated as on when never set.
		if (sharedPreferences.getBoolean("OPEN_PUSH", true)
				&& (!sharedPreferences.getBoolean(
						"OPEN_PUSH_TIME_LIMIT", true) || !Tools.isLimitTime())) {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(NOTIFICATION_SERVICE);

			Notification notification;

			// An empty content falls back to a generic new-message text, used both as ticker and
			// as body.
			if (!TextUtils.isEmpty(content)) {
				notification = new Notification(IMSet.ic_launcher, content,
						System.currentTimeMillis());
			} else {
				notification = new Notification(IMSet.ic_launcher,
						"您有新的消息", System.currentTimeMillis());
			}

			// The click goes out as a broadcast with this action; NOTICE marks the intent as
			// coming from a notification, and the same intent is kept in the static INTENT.
			intent.setAction("com.torlelio.hospital.action.NotifyClickEvent");
			intent.putExtra("NOTICE", true);
			INTENT = intent;

			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// extras, matching the single NOTIFICATION_ID, so only the newest target is opened.
			PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);

			if (!TextUtils.isEmpty(content)) {
				notification.setLatestEventInfo(context, appName, content,
						contentIntent);
			} else {
				notification.setLatestEventInfo(context, appName, "您有新的消息",
						contentIntent);
			}

			// Auto-cancel removes the notification once the user taps it.
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			// 声音提醒
			if (sharedPreferences.getBoolean("OPEN_PUSH_SOUND", true)) {
				// Sound, and vibration below, are both skipped when this app's task is in the
				// foreground.
				if (isNeedSound(context, intent)) {
					notification.sound = Uri.parse("android.resource://"
							+ context.getPackageName() + "/"
							+ R.raw.i_oppo_smsalert);
				}
			}

			/**
			 * 震动提醒
			 */
			if (sharedPreferences.getBoolean("OPEN_SHAKE_PUSH", false)) {
				if (isNeedSound(context, intent)) {
					notification.vibrate = vibreate;
				}
			}

			// Every notification uses the same id, so a new one replaces the one already shown
			// instead of stacking.
			notificationManager.notify(NOTIFICATION_ID, notification);
		}
	}

	/**
	 *方法描述：判断是否需要声音提醒(手机应用在前台，不用声音提醒)
	 *@return boolean 
	 **/
	private boolean isNeedSound(Context context, Intent intent) {

		// Looks only at the top running task: if its top activity belongs to another package, or
		// no task is returned, the alert is needed; otherwise this app is in front and no alert is
		// given.
		String currentPackageName = context.getPackageName();
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);// 一个应该的前台，一个是系统的前台
		if (taskInfos.size() > 0) {
			if (!currentPackageName.equals(taskInfos.get(0).topActivity
					.getPackageName())) {
				return true;
			} else {
				return false;
			}
		} else
			return true;
	}

	/**
	 * Last intent handed to notification; overwritten each time a notification is shown.
	 */
	public static Intent INTENT = null;
	
	/**
	 * 把当前最后一条通知栏更新删除掉
	 * @param opercode 业务编号
	 */
	public static void delNotification(Context context,String opercode) {
		// 如果当前的业务处理过程中，最后一条消息正好做的通知栏更新，那么在更新完数据之后，把通知栏取消 
		if(opercode.equals(LAST_MESSAGE_OPERCODE)) {
			// Cancels only when the caller's op code matches the last one notifyUi saw, so
			// handling one kind of message does not clear a notification raised for another.
			NotificationManager manager = (NotificationManager) context
					.getSystemService(NOTIFICATION_SERVICE);  
			manager.cancel(NOTIFICATION_ID);
		}
	}
	
}
