/*
 * Static helpers for a doctor-side app. Most of them build a parameter map, always with the
 * signed-in user's id from AppConfig, and post it by name through MyAfinalHttp.finalPost to a
 * server method. Many wrap the caller's AjaxCallBack so local data is updated before the caller
 * hears back. Group and friend calls write results into GroupInfoProvider, GroupMemberShipProvider
 * and UserInfoProvider, and some also open or finish activities. The rest keep a serialized User
 * in the docInfo file, cache the app list as a file keyed by request, cancel a chat notification
 * and decide whether to show a new-feature tip.
 */
package com.torlelio.hospital.tools;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.activity.BaseActivity;
import com.torlelio.hospital.activity.ChatActivity;
import com.torlelio.hospital.activity.DocInfoSend;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppContext;
import com.torlelio.hospital.app.AppManager;
import com.torlelio.hospital.bean.NetAppList;
import com.torlelio.hospital.bean.NetGroupMemberList;
import com.torlelio.hospital.bean.NetUser;
import com.torlelio.hospital.bean.User;
import com.torlelio.hospital.db.GroupInfoProvider;
import com.torlelio.hospital.db.GroupMemberShipProvider;
import com.torlelio.hospital.db.UserInfoProvider;
import com.torlelio.hospital.db.Yihu_groupInfo;
import com.torlelio.hospital.db.Yihu_groupMemberShip;
import com.torlelio.hospital.im.IMMessageHandler;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.widget.PopEditDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.db.sqlite.DbModel;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

/**
 * 常用工具类
 */
public class CommonTools {
	/**
	 * 回复加为模板: asks for a title, then saves orgId (the reply's text, or its image/voice address)
	 * as a template. Templates carry no type (ReplayModeAdd sends none), so type is not sent.
	 */
	public static void showAddReplyWithDialog(final Activity activity, final String orgId, String type) {
		// btnCancel does nothing. In btnCertain an empty title only shows a toast and sends
		// nothing. Otherwise it posts doctorUid, the template content held in orgId and the title
		// to setModels.
		new PopEditDialog(activity, "添加为回复模板", "请输入模版标题", "确定", "取消", new PopEditDialog.I_ClickListener() {
			@Override
			public void btnCancel() {
			}

			@Override
			public void btnCertain(String title) {
				if (StringUtils.isEmpty(title)) {
					CustomToast.showToast(activity, "模版标题不能为空");
					return;
				}
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("doctorUid", AppConfig.getUserId());
				map.put("template", orgId);
				map.put("title", title);
				MyAfinalHttp.getInstance().finalPost("myt.NetworkConsultingMedicalApi.setModels", map, new AjaxCallBack<Result>() {
					@Override
					public void onSuccess(Result t) {
						if (t.isSuccess()) {
							CustomToast.showToast(activity, "添加成功");
						} else {
							// A result the server rejects is sent through onFailure with a null
							// Throwable, so its own message is shown. A non-null Throwable shows
							// the generic failure toast instead.
							onFailure(null, t.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						if (t == null) {
							CustomToast.showToast(activity, strMsg);
						} else {
							CustomToast.showFalseToast(activity);
						}
					}
				});
			}
		}).show(false);
	}


	/**
	 * File name under Tools.getStorageDir that userToFile, delDocFile and fileToDoctor share, so
	 * all three must build the same path.
	 */
	public static final String docInfoFileName = "docInfo";

	/***
	 * 将医生对象信息写入文件 docInfo
	 * 
	 * @param context
	 * @param user
	 */
	public static void userToFile(Context context, User user) {
		// The file is fully replaced on each call. The stream is closed after writing.
		ObjectOutputStream objectOutput;
		try {
			objectOutput = new ObjectOutputStream(new FileOutputStream(Tools
					.getStorageDir(context)
					+ File.separator + docInfoFileName));
			// Both exceptions are only printed, so a failed write gives the caller no signal and
			// any earlier docInfo may be left as it was.
			objectOutput.reset();
			objectOutput.writeObject(user);
			objectOutput.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 删除 docInfo文件
	 * 
	 * @param context
	 */
	public static void delDocFile(Context context) {
		File dFile = new File(Tools.getStorageDir(context) + File.separator
				+ docInfoFileName);
		// Deleting a file that does not exist is a no-op, and the boolean result of delete is
		// ignored.
		if (dFile.exists()) {
			dFile.delete();
		}
	}

	/***
	 * 将 docInfo文件转换为 医生对象
	 * 
	 * @param context
	 */
	public static User fileToDoctor(Context context) {
		// Returns null if the file is missing, unreadable or holds a class that cannot be
		// resolved, because all four caught exceptions are swallowed. Callers must treat null as
		// "no saved doctor".
		User docInfo = null;
		try {
			ObjectInputStream objectInput = new ObjectInputStream(
					new FileInputStream(Tools.getStorageDir(context)
							+ File.separator + docInfoFileName));
			docInfo = (User) objectInput.readObject();
		} catch (StreamCorruptedException e) {
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		return docInfo;
	}


	public static void getUpdatePriceByLczc(Context context,
			final AjaxCallBack<Result> callBack) {
		// Sends only the current doctor's id, and the caller's callback receives the raw result
		// unwrapped.
		AppContext appContext = (AppContext) context.getApplicationContext();
		HashMap<String, Object> hashMap = new HashMap<String, Object>();

		hashMap.put("doctorUid", AppConfig.getUserId());

		MyAfinalHttp
				.getInstance()
				.finalPost(
						"baseinfo.DoctorServiceApi.getUpdatePriceByLczc",
						hashMap, callBack);
	}

	/**
	 * 开启各种服务 Auto.DoctorApi.openOrCloseDoctorService
	 * 
	 * @param context
	 * @param type
	 *            服务类型
	 * @param callBack
	 */
	public static void openDoctorService(Context context, String type,
			String price, final AjaxCallBack<Result> callBack) {
		AppContext appContext = (AppContext) context.getApplicationContext();
		// Posts openOrClose "1" for the given serviceId. type must be non-null because type.equals
		// is called on it. price is added only when type is "1" and is otherwise ignored.
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("doctorUid", AppConfig.getUserId());
		hashMap.put("serviceId", type);
		// 开启
		hashMap.put("openOrClose", "1");
		if (type.equals("1")) {
			hashMap.put("price", price);
		}
		MyAfinalHttp.getInstance().finalPost(
				"Auto.DoctorApi.openOrCloseDoctorService", hashMap, callBack);
	}

	/**
	 * 关闭各种服务 Auto.DoctorApi.openOrCloseDoctorService
	 * 
	 * @param context
	 * @param type
	 *            服务的类型
	 * @param callBack
	 */
	public static void closeDoctorService(Context context, String type,
			String price, final AjaxCallBack<Result> callBack) {
		AppContext appContext = (AppContext) context.getApplicationContext();
		// Same request as openDoctorService except that openOrClose is "0". price again goes out
		// only for type "1".
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("doctorUid", AppConfig.getUserId());
		hashMap.put("serviceId", type);
		// 关闭
		hashMap.put("openOrClose", "0");
		if (type.equals("1")) {
			hashMap.put("price", price);
		}
		MyAfinalHttp.getInstance().finalPost(
				"Auto.DoctorApi.openOrCloseDoctorService", hashMap, callBack);
	}

	/***
	 * 获取群消息
	 * 
	 * @param context
	 * @param callBack
	 */
	public static void getGroupListFromeNet(Context context, String closeTime,
			final AjaxCallBack<Result> callBack) {
		AppContext appContext = (AppContext) context.getApplicationContext();
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		// 是否是第一次更新
		final boolean hasGetGroup = AppConfig.getBoolean(context,
				"HasGetGroup_" + AppConfig.getUserId(), false);
		if (hasGetGroup) {
			if (StringUtils.isEmpty(closeTime)) {
				closeTime = GroupInfoProvider.getInstance().getGroupLastTime(
						context);
			}
		} else {
			// First sync for this user: every local group is deleted and state "1" is added to the
			// request. Any closeTime the caller passed is still used.
			GroupInfoProvider.getInstance().delAllUserGroup(context);
			hashMap.put("state", "1");
		}

		// Fallback when no time is known, so the server returns groups from the earliest possible
		// time. Example: first sync with closeTime null sends "1970-01-01 00:00:00".
		if (StringUtils.isEmpty(closeTime)) {
			closeTime = "1970-01-01 00:00:00";
		}

		hashMap.put("userId", AppConfig.getUserId());
		hashMap.put("closeTime", closeTime);

		MyAfinalHttp.getInstance().finalPost(
				"baseinfo.IMApiImpl.queryUserGroupByDoctorUidAndCreateTime",
				hashMap, new AjaxCallBack<Result>() {

					@Override
					public void onStart() {
						super.onStart();
						if (callBack != null) {
							callBack.onStart();
						}
					}

					@Override
					public void onSuccess(Result t) {
						super.onSuccess(t);
						// The first-sync flag is set only inside the callBack-not-null branch and
						// only when the result succeeds. With a null callBack the flag stays
						// false, so the next call again wipes local groups and asks for the full
						// list.
						if (callBack != null) {
							if (t.isSuccess()) {
								if (!hasGetGroup) {
									AppConfig.putBoolean(context, "HasGetGroup_"
											+ AppConfig.getUserId(), true);
								}
							}
							callBack.onSuccess(t);
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						if (callBack != null) {
							callBack.onFailure(t, strMsg);
						}
					}
				});
	}

	public static DbModel getDefaultDbModel(String uId) {
		// Placeholder row for a user with no local data: empty photo and name, and userSex set to
		// 3.
		DbModel dm = new DbModel();
		dm.set("userId", uId);
		dm.set("photoUri", "");
		dm.set("userName", "");
		dm.set("userSex", 3);

		return dm;
	}


	/**
	 * 推荐给朋友
	 * @param context
	 * @param dm
	 * @return
	 */
	public static Intent recommondSend(Context context,DbModel dm) {
		AppContext appContext = (AppContext) context.getApplicationContext();
		// Builds the recommendation card as a JSON object. Most fields go through emptyContent,
		// but sex is copied raw from the DbModel, and the post field is read from the lczc column.
		Map map=new HashMap<String, String>();
		map.put("userId", dm.getString("userId"));
		map.put("sex", dm.getString("userSex"));
		map.put("post", emptyContent(dm.getString("lczc")));
		map.put("userName", emptyContent(dm.getString("userName")));
		map.put("deptName", emptyContent(dm.getString("deptName")));
		map.put("photoUri", emptyContent(dm.getString("photoUri")));
		map.put("orgName", emptyContent(dm.getString("orgName")));
		map.put("userTypeName", emptyContent(dm.getString("userTypeName")));
		JSONObject replyObject=new JSONObject(map);

		// The card is stored locally before the Intent is returned. The caller must start the
		// returned DocInfoSend Intent itself, which carries the JSON text and autoSendType 4.
		UpdateUserInfo.insertUnCompleteDocInfo(
				appContext, replyObject);

		Intent intent=new Intent(context,DocInfoSend.class);

		intent.putExtra("autoSendContent", replyObject.toString());
		intent.putExtra("autoSendType", 4);
		return intent;
	}
	/**
	 * NetUser variant of the card. Here sex also goes through emptyContent and post comes from
	 * getLczcName, so both versions produce the same keys.
	 */
	public static Intent recommondSend(Context context,NetUser dm) {
		AppContext appContext = (AppContext) context.getApplicationContext();
		Map map=new HashMap<String, String>();
		map.put("userId", dm.getUserId());
		map.put("sex", emptyContent(dm.getUserSex()));
		map.put("post", emptyContent(dm.getLczcName()));
		map.put("userName", emptyContent(dm.getUserName()));
		map.put("deptName", emptyContent(dm.getDepartName()));
		map.put("photoUri", emptyContent(dm.getPhotoUri()));
		map.put("orgName", emptyContent(dm.getOrgName()));
		map.put("userTypeName", emptyContent(dm.getUserTypeName()));
		JSONObject replyObject=new JSONObject(map);

		UpdateUserInfo.insertUnCompleteDocInfo(
				appContext, replyObject);

		Intent intent=new Intent(context,DocInfoSend.class);

		intent.putExtra("autoSendContent", replyObject.toString());
		intent.putExtra("autoSendType", 4);
		return intent;
	}

	/** 处理空的数据 */
	public static String emptyContent(String str) {
		// Normalises placeholder values to an empty string. Example: "无" gives "", "null" gives
		// "", null gives "", and "主任" is returned unchanged.
		if (TextUtils.isEmpty(str)
				|| str.equals("无")
				|| str.equals("null")) {
			return "";
		}

		return str;
	}

	/***
	 * 加为医生好友
	 * @param context
	 * @param orgId
	 * @param doctorUid
	 * @param callBack
	 */
	public static void addDoctorFriend(final Context context, final String orgId,
			final String doctorUid,
			final AjaxCallBack<Result> callBack) {
		AppContext appContext = (AppContext) context.getApplicationContext();
		// Posts an invite from the current user to doctorUid at orgId and wraps callBack, which
		// must be non-null because it is called without checks.
		String methodeName = "baseinfo.IMApiImpl.addDoctorFriendInvite_v2";
		HashMap<String, Object> hashMap = new HashMap<String, Object>();

		hashMap.put("inviteUserId", AppConfig.getUserId());
		hashMap.put("userId", doctorUid);
		hashMap.put("orgId", orgId);

		MyAfinalHttp.getInstance().finalPost(
				methodeName,
				hashMap, new AjaxCallBack<Result>() {

					@Override
					public void onStart() {
						super.onStart();
						callBack.onStart();
					}

					@Override
					public void onSuccess(Result t) {
						super.onSuccess(t);
						// The message "对方已经是您的好友" is treated as success: the code is rewritten to
						// "10000" before callBack sees the result, so callers handle both cases
						// alike.
						if (t.getCode().equals("10000")
								|| t.getMessage().equals("对方已经是您的好友")) {
							t.setCode("10000");
							// The local friend flag is set to "1" only for users that
							// isAddressBookMainDept reports true for. The friend list is refreshed
							// from the server in either case.
							if (UserInfoProvider.getInstance(context)
									.isAddressBookMainDept(doctorUid)) {
								UserInfoProvider.getInstance(context)
										.addOrdelFriend(doctorUid, "1");
							}

							UserInfoProvider.getInstance(context)
									.getFriendList(AppConfig.getUserId(), true,
											true, "onSuccess");
						}
						callBack.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						callBack.onFailure(t, strMsg);
					}

					// The three-argument onFailure is forwarded as well, so callBack receives
					// whichever failure form the HTTP layer uses.
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						callBack.onFailure(t, errorNo, strMsg);
					}
				});

	}

	/**
	 * 删除医生好友
	 * @param context
	 * @param doctorUid
	 * @param callBack
	 */
	public static void delDoctorFriend(final Context context, final String doctorUid,
			final AjaxCallBack<Result> callBack) {
		AppContext appContext = (AppContext) context.getApplicationContext();
		// context is cast to BaseActivity to show and hide progress, so callers must pass a
		// BaseActivity. callBack must be non-null.
		String methodeName = "baseinfo.IMApiImpl.updateDoctorFriend_v2";
		Map<String, Object> params = new HashMap<String, Object>();

		// 设置参数
		params.put("createUserId", AppConfig.getUserId());
		params.put("userId", doctorUid);

		MyAfinalHttp.getInstance().finalPost(methodeName, params, new AjaxCallBack<Result>() {
			@Override
			public void onStart() {
				((BaseActivity) context).showProgress();
			}

			@Override
			public void onSuccess(Result t) {
				// On code "10000" the order is: clear the local friend flag, finish ChatActivity
				// if it is showing a one-to-one chat with this doctor, delete this doctor's
				// message items under "11000", broadcast so the message list refreshes, then
				// notify callBack.
				if ("10000".equals(t.getCode())) {
					// 更新本地通讯录中的好友关系
					UserInfoProvider.getInstance(context).addOrdelFriend(
							doctorUid, "0");
					if (ChatActivity.IS_ALIVE && (!ChatActivity.isGroup)
							&& ChatActivity.ROOM_ID.equals(doctorUid)) {
						// 如果正在聊天界面
						AppManager.getAppManager().finishActivity(
								ChatActivity.class);
					}

					// 删除消息
					MsgItemUtil.delectMsgItemByZX(context, "11000", doctorUid);
					Intent intent = new Intent(
							"com.torlelio.hospital.MainMessage.MESSAGE");
					context.sendBroadcast(intent);

					callBack.onSuccess(t);
					
				} else {
					// Any other code shows the server's message and reports failure to callBack
					// with a new empty Throwable and "删除失败", so callers cannot tell it apart by
					// Throwable alone.
					CustomToast.showToast(context, t.getMessage());

					callBack.onFailure(new Throwable(), "删除失败");
				}
				((BaseActivity) context).showContent();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// Progress is hidden on both the success and failure paths, so the spinner is
				// always cleared.
				CustomToast.showFalseToast(context);

				((BaseActivity) context).showContent();
				callBack.onFailure(t, strMsg);
			}

		});

	}

	/**
	 * 创建群聊
	 * @param activity
	 * @param groupName
	 * @param map_new_member
	 * @param ajaxCallBack
	 */
	public static void creatGroup(final BaseActivity activity,
			final String groupName,
			HashMap<String, DbModel> map_new_member, AjaxCallBack<Result> ajaxCallBack) {
		final AppContext app = (AppContext) activity.getApplicationContext();
		// Creates a group holding the invited members plus the creator. callBack may be null, and
		// activity is finished once the group chat opens.
		final AjaxCallBack<Result> callBack = ajaxCallBack;

		// 所有被邀请成员
		String uIds = CommonTools.getNewMemberUids(map_new_member);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("createUserId", AppConfig.getUserId());
		params.put("groupName", groupName);
		params.put("userIds", uIds);

		MyAfinalHttp.getInstance().finalPost(
				"baseinfo.IMApiImpl.createUserGroup", params,
				new AjaxCallBack<Result>() {
					@Override
					public void onStart() {
						activity.showProgress();

						if (callBack != null) {
							callBack.onStart();
						}
					}

					@Override
					public void onSuccess(Result t) {
						// On success the response is parsed and saved on a background thread. Then
						// the UI thread shows the server's message, opens ChatActivity with RoomID
						// set to the new groupId and IsGroup set to true, and finishes activity.
						if (t.isSuccess()) {
							new Thread() {
								@Override
								public void run() {
									try {
										// Any exception while parsing or saving is swallowed. In
										// that case no chat is opened and showContent is not
										// called from this path.
										JSONObject jsonObject = new JSONObject(
												t.getData());
										// optString falls back to "" for a missing key, so a
										// response without groupId still saves a row and opens a
										// chat with an empty RoomID.
										final String groupId = jsonObject
												.optString("groupId", "");
										final String groupClientId = jsonObject
												.optString("groupClientId", "");
										final String groupPhoto = jsonObject
												.optString("groupPhoto", "");
										final String staffCount = jsonObject
												.optString("staffCount", "");

										// 群信息入库
										GroupInfoProvider
												.getInstance()
												.inserOrUpdate(
														activity,
														groupId,
														groupClientId,
														groupName,
														groupPhoto,
														AppConfig.getUserId(),
														app.user.getUserName(),
														String.valueOf(staffCount));

										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												activity.showContent();
												CustomToast.showToast(activity,
														t.getMessage());
												Intent intent = new Intent(
														activity,
														ChatActivity.class);
												intent.putExtra("RoomID",
														groupId);
												intent.putExtra("IsGroup", true);
												activity.startActivity(intent);
												activity.finish();
											}
										});

									} catch (Exception e) {

									}
								}
							}.start();

							// This runs right after the thread starts, so callBack.onSuccess can
							// fire before the group row is saved and before navigation.
							if (callBack != null) {
								callBack.onSuccess(t);
							}
						} else {
							// A server-side failure reuses onFailure with a null Throwable so that
							// its message is toasted.
							this.onFailure(null, t.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						activity.showContent();
						if (t == null) {
							CustomToast.showToast(activity, strMsg);
						} else {
							CustomToast.showFalseToast(activity);
						}

						if (callBack != null)
							callBack.onFailure(t, strMsg);
					}
				});
	}

	/**
	 * 部门群
	 * @param activity
	 * @param groupName 群名称
	 * @param deptId 部门ID
	 */
	public static void creatGroupInDept(final BaseActivity activity,
			final String groupName,String deptId) {

		// Same flow as creatGroup, but members come from departId instead of a user-id list, and
		// no caller callback is notified.
		final AppContext app = (AppContext) activity.getApplicationContext();

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("createUserId", AppConfig.getUserId());
		params.put("groupName", groupName);
		params.put("departId", deptId);

		MyAfinalHttp.getInstance().finalPost(
				"baseinfo.IMApiImpl.createUserGroup", params,
				new AjaxCallBack<Result>() {
					@Override
					public void onStart() {
						activity.showProgress();
					}

					@Override
					public void onSuccess(Result t) {
						if (t.isSuccess()) {
							new Thread() {
								@Override
								public void run() {
									try {
										JSONObject jsonObject = new JSONObject(
												t.getData());
										final String groupId = jsonObject
												.optString("groupId", "");
										final String groupClientId = jsonObject
												.optString("groupClientId", "");
										final String groupPhoto = jsonObject
												.optString("groupPhoto", "");
										final String staffCount = jsonObject
												.optString("staffCount", "");

										// 群信息入库
										GroupInfoProvider
												.getInstance()
												.inserOrUpdate(
														activity,
														groupId,
														groupClientId,
														groupName,
														groupPhoto,
														AppConfig.getUserId(),
														app.user.getUserName(),
														String.valueOf(staffCount));

										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												activity.showContent();
												CustomToast.showToast(activity,
														t.getMessage());

												Intent intent = new Intent(
														activity,
														ChatActivity.class);
												intent.putExtra("RoomID",
														groupId);
												intent.putExtra("IsGroup", true);
												activity.startActivity(intent);

												activity.finish();
											}
										});
									} catch (Exception e) {

									}
								}
							}.start();

						} else {
							this.onFailure(null, t.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						activity.showContent();
						if (t == null) {
							CustomToast.showToast(activity, strMsg);
						} else {
							CustomToast.showFalseToast(activity);
						}
					}
				});
	}

	public static String getNewMemberUids(HashMap<String, DbModel> map_new_member) {
		// Joins the non-empty keys with commas and drops the trailing comma. Example: keys "a", ""
		// and "b" build "a,b," and return "a,b", in HashMap iteration order. An empty map returns
		// "".
		StringBuffer sb = new StringBuffer();

		Iterator it = map_new_member.entrySet().iterator();
		while (it.hasNext() ) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = (String) entry.getKey();
			if (StringUtils.isEmpty(key)) {
				continue;
			}

			sb.append(key + ",");
		}
		String uids = sb.toString();

		// 去掉末尾的逗号
		return uids.length() > 0 ? uids.substring(0, uids.length() - 1) : uids;
	}

	/***
	 * 查询服务是否开通
	 * @param activity
	 * @param type
	 */
	public static void getAppIsOpened(Activity activity,String type,AjaxCallBack<Result> ajaxCallBack){
		AppContext appContext = (AppContext) activity.getApplicationContext();
		// Posts doctorUid and serviceId to getDoctorPrice and hands the raw result to the caller's
		// callback.
		HashMap<String, Object> hashMap = new HashMap<String, Object>();

		hashMap.put("doctorUid", AppConfig.getUserId());

		hashMap.put("serviceId", type);

		MyAfinalHttp.getInstance().finalPost("baseinfo.DoctorServiceApi.getDoctorPrice",
				hashMap, ajaxCallBack);
	}

	public static void	delChatNotification(Context context) {
		// INTENT holds the last notification intent. Nothing happens while it is null.
		if (IMMessageHandler.INTENT != null) {
			// 点击通知跳转到聊天页.需要把通知删掉
			String intentRoomId = IMMessageHandler.INTENT.getStringExtra("RoomID");
			boolean intentIsGroup = IMMessageHandler.INTENT.getBooleanExtra(
					"IsGroup", false);

			// The notification is cancelled only when its room id is non-empty and both its room
			// id and its group flag match the chat now open in ChatActivity.
			if ((!StringUtils.isEmpty(intentRoomId))
					&& (intentRoomId.equals(ChatActivity.ROOM_ID))
					&& (ChatActivity.isGroup == intentIsGroup)) {
				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// Cancels the notification posted under the id R.layout.activity_main.
				notificationManager.cancel(R.layout.activity_main);
			}
		}
	}

	/** 从文件中读取缓存 */
	public static NetAppList getAppInfoByLocal(Activity activity) {
		NetAppList appList = null;
		// These parameters and the method name must match getAppInfoByNet exactly, since both
		// build the cache file name from them. Any difference makes the read miss the written
		// cache.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("id", AppConfig.getUserId());
		param.put("serviceId", "1");
		param.put("type", "1");
		param.put("appId", "0");

		String methodName = "baseinfo.IMApiImpl.getAppInfoList";

		// 获取缓存所在的文件名
		String fileName = FileUtil.getNetCaceFileName(methodName, param);
		Object obj = FileUtil.readObject(activity,Tools.getStorageDir(activity) + File.separator + fileName);

		// Returns null when no cache file exists or when it holds something other than a
		// NetAppList.
		if (obj != null && (obj instanceof NetAppList)) {
			appList = (NetAppList) obj;
		}
		return appList;
	}

	public static void getAppInfoByNet(final Activity activity, final AjaxCallBack<Result> ajaxCallBack) {
		// Fetches the app list and, on success, overwrites the file cache that getAppInfoByLocal
		// reads.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("id", AppConfig.getUserId());
		param.put("serviceId", "1");
		param.put("type", "1");
		param.put("appId", "0");

		String methodName = "baseinfo.IMApiImpl.getAppInfoList";

		// 获取缓存所在的文件名
		final String fileName = FileUtil.getNetCaceFileName(methodName, param);

		// 联网更新
		MyAfinalHttp.getInstance().finalPost(methodName, param,
				new AjaxCallBack<Result>() {

					@Override
					public void onStart() {
						super.onStart();
						if (ajaxCallBack != null) {
							ajaxCallBack.onStart();
						}
					}

					@Override
					public void onFailure(Throwable t, final String strMsg) {
						super.onFailure(t, strMsg);
						if (ajaxCallBack != null) {
							ajaxCallBack.onFailure(t, strMsg);
						}
					}

					@Override
					public void onSuccess(final Result t) {
						super.onSuccess(t);
						// The cache is written only for a successful result.
						// ajaxCallBack.onSuccess runs for both successful and rejected results, so
						// callers must check isSuccess themselves.
						if (t.isSuccess()) {
							TypeToken<NetAppList> token = new TypeToken<NetAppList>() {
							};
							final NetAppList appList = new Gson().fromJson(
									t.getData(), token.getType());
							// 将缓存写入文件
							FileUtil.saveObject(
									activity,
									appList,
									Tools.getStorageDir(activity)
											+ File.separator + fileName, false);

						}
						if (ajaxCallBack != null) {
							ajaxCallBack.onSuccess(t);
						}
					}
				});
	}

	/*** 获取群成员，并保存 */
	public static void getMemberInfoFromNetAndSave(final Activity activity,final String groupId,final AjaxCallBack<Result> ajaxCallBack) {

		// Syncs one group's members incrementally: the local list supplies the time of the last
		// update, and the server returns changes since then.
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("groupId", groupId);
		// 默认从1900-1-1 0:0:0 开始
		String upDataTime = "1900-01-01 00:00:00.001";

		List<Yihu_groupMemberShip> list_member = GroupMemberShipProvider
				.getInstance().getGroupMemberListById(activity, groupId);

		// Only the first stored member's updateTime is used, so the result depends on the order
		// getGroupMemberListById returns.
		if (list_member != null && list_member.size() != 0) {
			upDataTime = list_member.get(0).getUpdateTime();
		}

		hashMap.put("userGroupStaffOperTime", upDataTime);
		// state "1" is added only when no members are stored locally, marking a first full fetch.
		if (list_member == null || list_member.size() == 0) {
			hashMap.put("state", "1");
		}

		MyAfinalHttp.getInstance().finalPost(60000,
				"baseinfo.IMApiImpl.queryUserGroupStaffByUserGroupIdOrDoctorUid",
				hashMap, new AjaxCallBack<Result>() {

					@Override
					public void onStart() {
						super.onStart();

						if (ajaxCallBack != null) {
							ajaxCallBack.onStart();
						}
					}

					@Override
					public void onSuccess(final Result t) {
						super.onSuccess(t);
						// A successful result is parsed and saved off the UI thread. The group's
						// staffCount is then recounted from the saved rows, and the callback runs
						// on the UI thread after all of this.
						if (t.isSuccess()) {
							// 整理数据并保存
							new Thread() {
								@Override
								public void run() {
									TypeToken<NetGroupMemberList> token = new TypeToken<NetGroupMemberList>() {
									};
									NetGroupMemberList netGroupMemberList = new Gson()
											.fromJson(t.getData(),
													token.getType());

									// 保存群成员
									GroupMemberShipProvider
											.getInstance()
											.saveGroupMemberListByNet(
													activity,
													netGroupMemberList
															.getResult(),
													netGroupMemberList
															.getCurrentTime());

									List<Yihu_groupMemberShip> list_member = GroupMemberShipProvider
											.getInstance().getGroupMemberListById(activity, groupId);
									Yihu_groupInfo groupInfo = GroupInfoProvider.getInstance().getGroupInfo(activity,groupId);
									// staffCount is set from the local row count after saving, not
									// from the server. Example: 12 saved rows store "12".
									groupInfo.setStaffCount(String.valueOf(list_member.size()));
									GroupInfoProvider.getInstance().update(activity,groupInfo);

									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (ajaxCallBack != null) {
												ajaxCallBack.onSuccess(t);
											}
										}
									});
								};

							}.start();
						} else {
							// A rejected result goes to onFailure with a null Throwable and the
							// server's message.
							this.onFailure(null, t.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable t, final String strMsg) {
						super.onFailure(t, strMsg);

						if (ajaxCallBack != null) {
							ajaxCallBack.onFailure(t, strMsg);
						}
					}
				});

	}

	/**
	 * 修改群基本信息
	 * @param activity
	 * @param groupId
	 * @param groupName 修改群名称
	 * @param groupPhoto 修改群头像
	 * @param ajaxCallBack
	 */
	public static void updateUserGroup(final Activity activity,
			final String groupId,
		 String groupName,String groupPhoto, final AjaxCallBack<Result> ajaxCallBack) {

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		// groupName and groupPhoto are sent only when non-empty, so passing null or "" leaves that
		// field unchanged and only the given changes go out.
		hashMap.put("groupId", groupId);

		if (!StringUtils.isEmpty(groupName)) {
			hashMap.put("groupName", groupName);
		}
		if (!StringUtils.isEmpty(groupPhoto)) {
			hashMap.put("groupPhoto", groupPhoto);
		}

		MyAfinalHttp.getInstance().finalPost(
				"baseinfo.IMApiImpl.updateUserGroup", hashMap, ajaxCallBack);
	}

	public static void getInterestedByDoctor(Context context,String seachType,final AjaxCallBack<Result> ajaxCallBack) {
		AppContext appContext = (AppContext) context.getApplicationContext();

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		// Posts the current doctor's id and the given seachType. The result goes straight to the
		// caller.
		hashMap.put("doctorUid", AppConfig.getUserId());
		hashMap.put("seachType", seachType);
		MyAfinalHttp.getInstance().finalPost("Auto.DoctorApi.getInterestedByDoctor",
				hashMap, ajaxCallBack);
	}

	public static void getDoctorPriceAndState(Context context, String serviceId,final AjaxCallBack<Result> ajaxCallBack){
		AppContext appContext = (AppContext) context.getApplicationContext();

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		// Posts the current doctor's id and serviceId. The caller's callback parses the price and
		// state.
		hashMap.put("doctorUid", AppConfig.getUserId());
		hashMap.put("serviceId", serviceId);

		MyAfinalHttp.getInstance().finalPost("Auto.DoctorApi.getDoctorPriceAndState",
				hashMap, ajaxCallBack);
	}
	
	public static void saveDoctorSeachStone(JsonArray doctorStone,String saveType,final AjaxCallBack<Result> ajaxCallBack){

		// Unlike the other requests, no user id is added here. The JsonArray is put into the map
		// as is, under doctorStone.
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("doctorStone", doctorStone);
		hashMap.put("saveType", saveType);

		MyAfinalHttp.getInstance().finalPost("myt.NetworkConsultingMedicalApi.saveDoctorSeachStone",
				hashMap, ajaxCallBack);
	}

	/**
	 * @param groupId              需要更新的组id
	 * @param importUserIdOrInuuid 成员id
	 * @param receiveKYUserId      对应操作者的id
	 * @param operateType          未使用，固定传 2
	 * */
	public static void updateUserGroupStaff(String groupId,
			String importUserIdOrInuuid, String receiveKYUserId,
			String operateType, final AjaxCallBack<Result> ajaxCallBack) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The operateType parameter is not read. state is always "2", and userIds carries the
		// member id or ids passed in.
		params.put("groupId", groupId);
		params.put("userIds", importUserIdOrInuuid);
		params.put("opearUserId", receiveKYUserId);

		// 作用于更新。删除 群成员
		params.put("state", "2");
		MyAfinalHttp.getInstance().finalPost(
				"baseinfo.IMApiImpl.updateUserGroupStaff", params, ajaxCallBack);
	}

	/**
	 * 查询 doctorService_gh 服务的开通状态
	 * @param callBack
	 */
	public static void getYYGL_isOpen(AjaxCallBack<Result> callBack){
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Requests one row, page 1, of the complex doctor list for the current doctor, filtered on
		// doctorService_gh "2". The caller reads the result to decide whether the service is open.
		params.put("pageSize", "1");
		params.put("doctorUid", AppConfig.getUserId());
		params.put("columns", "doctorService_gh");
		params.put("pageIndex", "1");
		params.put("main", "1");
		params.put("doctorService_gh", "2");

		MyAfinalHttp.getInstance().finalPost("baseinfo.DoctorInfoApi.queryComplexDoctorList_v2",
				params, callBack);
	}

	/**
	 * 是否显示公众服务New TIP
	 */
	public static boolean isShowNewTip(Context context) {
		// Returns true only when the has_show_new_tip flag is still false and isNew reports true.
		// Once the flag is set, the tip stays hidden.
		boolean has_show_new_tip = AppConfig.getBoolean(context, "has_show_new_tip",false);
		if (has_show_new_tip) {
			return false;
		} else if (isNew(context)) {
			return true;
		} else
			return false;

	}

	/**
	 * 判断是否新的版本
	 */
	public static boolean isNew(Context context) {
		// Compares the stored last_version with the installed versionCode and returns true only
		// when the stored value is greater. Example: stored 5 and installed 4 give true, while the
		// default 0 gives false. A NameNotFoundException also yields false.
		int versionCode = AppConfig.getInt(context, "last_version", 0);

		try {
			return  versionCode > context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		
		return false;

	}
}
