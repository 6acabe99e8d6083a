/*
 * Keeps the local address-book database in line with the server. Each entry point reads the update
 * times stored locally and posts them through MyAfinalHttp. A response whose code is "10000" is
 * handed to a new thread, which turns the returned data into SQL text, runs it through the FinalDb
 * of AppContext, and then notifies the UI through BasicUserNetManage. Each statement is a column
 * header from the bean classes followed by rows joined with UNION ALL. Long lists are cut into
 * chunks of 100 rows so each statement stays bounded. The static flags and the times counter are
 * shared by every caller and limit overlapping or repeated requests.
 */
package com.torlelio.hospital.tools;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppContext;
import com.torlelio.hospital.app.AppException;
import com.torlelio.hospital.bean.NetDept;
import com.torlelio.hospital.bean.NetDeptHosList;
import com.torlelio.hospital.bean.NetFriendsDocList;
import com.torlelio.hospital.bean.NetOrg;
import com.torlelio.hospital.bean.NetUser;
import com.torlelio.hospital.bean.NetWokeMateDocList;
import com.torlelio.hospital.contant.Constant;
import com.torlelio.hospital.db.BasicUserNetManage;
import com.torlelio.hospital.db.DeptRelation;
import com.torlelio.hospital.db.DeptUserRelation;
import com.torlelio.hospital.db.OrgInfo;
import com.torlelio.hospital.db.UserIMRelation;
import com.torlelio.hospital.db.UserInfo;
import com.torlelio.hospital.db.Yihu_honor;
import com.torlelio.hospital.db.Yihu_userRelation;
import com.torlelio.hospital.im.IMNetConnectChange;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.db.sqlite.DbModel;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateUserInfo {
	/**
	 * Timestamp that getHosTime returns when OrgInfo has no matching row, so the request still
	 * carries an org time.
	 */
	private static final String defaultTime = "1900-01-01 00:00:00.000";
	private static String LOG = "UpdateBasicInfo";

	private static boolean isZipDownload = false;

	/**
	 * Decremented in onStart of every updataUserInfos request. isUserDataComplete only triggers a
	 * reload while this is above zero, so after three started requests it returns true even if the
	 * org never finished its first load.
	 */
	public static int times = 3;

	/**
	 * View name that is concatenated into the query built by getFriendsOfDocIdTime.
	 */
	private static String tableNameFriend = "UserRelationView";
	
	/**
	 * Set before updateUserInfoFriends posts and cleared in both its success and failure
	 * callbacks; while it is true, further calls send nothing.
	 */
	private static boolean isUpdateFriendIng = false;
	
	/**
	 * Set in onStart and cleared in onSuccess and onFailure of updataUserInfos, so org-wide
	 * reloads do not overlap.
	 */
	private static boolean isUpdateUserInfoIng = false;
	
	StringBuffer userSb = new StringBuffer();
	
		
	/**
	 * Builds the two lists that updateDocInfoInDept sends, each in "id,time;" form. For example,
	 * rows with user ids 5 and 7 and times T1 and T2 give "5,T1;7,T2;". With no rows, both values
	 * are empty strings.
	 */
	private static HashMap<String, String> getDeptOfDocIdTime(AppContext app, String hosDeptId) {
		HashMap<String, String> map = new HashMap<String, String>();
		
		// Only dataType = 1 rows of this department are read, and the department id is placed
		// inside quotes in the SQL text.
		String docIds = "select id , userId , departUserId , userUpdateTime , departUserUpdateTime from AddressBookView where " +
				"dataType = 1 and deptId = '" + hosDeptId + "'";
		List<DbModel> dmList = app.getFinalDb().findDbModelListBySQL(docIds);
		StringBuffer userBuffer = new StringBuffer();
		StringBuffer departUserBuffer = new StringBuffer();
		for (int i = 0; i < dmList.size(); i++) {
			DbModel dm = dmList.get(i);
			userBuffer.append(dm.getString("userId") + "," + dm.getString("userUpdateTime") + ";");
			departUserBuffer.append(dm.getString("departUserId") + "," + dm.getString("departUserUpdateTime") + ";");
		}
		map.put("user", userBuffer.toString());
		map.put("departUser", departUserBuffer.toString());
		return map;
	}

	/**
	 * Same "userId,time;" pairing as getDeptOfDocIdTime, but across a whole organisation, returned
	 * as the buffer itself.
	 */
	private static StringBuffer getOrgOfUserIdTime(AppContext app, String orgId) {
		String userIds = "select userId , userUpdateTime from AddressBookView where orgId = '" + orgId + "' and dataType = 1";
		List<DbModel> dmList = app.getFinalDb().findDbModelListBySQL(userIds);
		StringBuffer sBuffer = new StringBuffer();
		for (int i = 0; i < dmList.size(); i++) {
			DbModel dm = dmList.get(i);
			sBuffer.append(dm.getString("userId") + "," + dm.getString("userUpdateTime") + ";");
		}
		return sBuffer;
	}

	private static String getHosTime(AppContext app, String orgId) {
		// An empty orgId is replaced by 0 so the numeric cast comparison is still valid SQL; with
		// no matching row the method falls back to defaultTime.
		String sql = "select updateTime from OrgInfo where cast(orgId as int) = " + (TextUtils.isEmpty(orgId) ? "0" : orgId) + " and orgid <> '99999999999'";
		List<DbModel> dmList = app.getFinalDb().findDbModelListBySQL(sql);
		return dmList.isEmpty() ? defaultTime : dmList.get(0).getString("updateTime");
	}

	private static String getDeptTime(AppContext app, String orgId) {
		// Collects "deptid,updateTime;" pairs for the organisation's rows with isdel not equal to
		// 0, or an empty string when none match. An empty orgId becomes 0, as in getHosTime.
		String sql = "select deptid , updateTime from DeptRelation where cast(orgId as int) = " + (TextUtils.isEmpty(orgId) ? "0" : orgId) + " and isdel <> 0 and deptId <> '99999999999'";
		List<DbModel> dmList = app.getFinalDb().findDbModelListBySQL(sql);
		StringBuffer sBuffer = new StringBuffer();
		for (int i = 0; i < dmList.size(); i++) {
			DbModel dm = dmList.get(i);
			sBuffer.append(dm.getString("deptid") + "," + dm.getString("updateTime") + ";");
		}
		return sBuffer.toString();
	}

	
/**
 *	更新科室信息
 * @param context
 * @param hosDeptId
 * @param orgId
 * @throws AppException 
 */
	public static void updateUserInfoOrDept(Context context, String hosDeptId, String orgId) throws AppException {		
		// If the org's first load is not complete and retries remain, this starts a reload and
		// throws AppException, so neither branch below runs.
		isUserDataComplete(context);
		// A hosDeptId of "0" asks for the organisation's department list; any other id refreshes
		// the colleagues of that one department. hosDeptId must not be null.
		if (hosDeptId.equals("0")) {
			updateDept(context);
		} else {
			updateDocInfoInDept(context, hosDeptId, orgId);
		}
	}

	/**
	 *  更新医生信息
	 * @param context
	 * @param hosDeptId
	 * @param orgId
	 */
	public static void updateDocInfoInDept(Context context, String hosDeptId, String orgId) {
		final AppContext app = (AppContext) context.getApplicationContext();
		String methodName = "CB-User.DepartApi.queryColleagueUserList";
		Map<String, Object> map = new HashMap<String, Object>();

		// The locally stored user and department-user time lists are posted together with the
		// department id. A key missing from the map would fall back to an empty string.
		HashMap<String, String> lastTimeMap = getDeptOfDocIdTime(app, hosDeptId);
		map.put("departId", hosDeptId);
		map.put("userIdTime", lastTimeMap.containsKey("user") ? lastTimeMap.get("user") : "");
		map.put("departDoctorIdTime", lastTimeMap.containsKey("departUser") ? lastTimeMap.get("departUser") : "");		
		MyAfinalHttp.getInstance().finalPost(methodName, map, new AjaxCallBack<Result>() {
			@Override
			public void onSuccess(Result t) {
				if ("10000".equals(t.getCode())) {
					// The thread is started and the callback returns without waiting for the
					// database write.
					saveDocInfoInDept(app, t,hosDeptId).start();
				}
			}
		});
	}
	/**
	 *  更新科室同事信息
	 * @param context
	 */
	public static void updateDept(Context context) {
		final AppContext app = (AppContext) context.getApplicationContext();
		// With no stored user id, nothing is posted and no callback runs.
		final String userId = AppConfig.getUserId();
		if (!TextUtils.isEmpty(userId)) {
			String methodName = "CB-User.DepartApi.queryColleagueList";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", userId);
			// All three org values are read from app.user, which must be non-null here.
			map.put("orgTime", getHosTime(app, app.user.getOrgId()));
			map.put("departIdTime", getDeptTime(app, app.user.getOrgId()));
			map.put("orgId", app.user.getOrgId());
			MyAfinalHttp.getInstance().finalPost(methodName, map, new AjaxCallBack<Result>() {
				@Override
				public void onSuccess(Result t) {
					if ("10000".equals(t.getCode())) {
						saveDeptInfo(app, t).start();
					}
				}
	
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
				}
			});
		}
	}
	/**
	 *  得到保存同事信息线程
	 * @param app
	 * @param result
	 * @param deptId
	 * @return
	 */
	private static Thread saveDocInfoInDept(final AppContext app, final Result result,final String deptId) {
		// Returns an unstarted thread for the caller to start. It parses the data as
		// NetWokeMateDocList and builds up to three statements, from the user, department-user and
		// IM client lists. Empty builder results are skipped so no empty statement reaches
		// dbexecSQL.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				TypeToken<NetWokeMateDocList> token = new TypeToken<NetWokeMateDocList>() {
				};
				NetWokeMateDocList netUseList = new Gson().fromJson(result.getData(), token.getType());
				ArrayList<String> listSql = new ArrayList<String>();
				String userSb = buildSqlDocParseUserInfo(netUseList.getResult());
				if (!TextUtils.isEmpty(userSb.toString())) listSql.add(userSb.toString());

				String deptUserSb = buildSqlDeptUser(netUseList.getResult1());
				if (!TextUtils.isEmpty(deptUserSb.toString())) listSql.add(deptUserSb.toString());

				String IMSb = buildSqlIMClientIds(netUseList.getResult6());
				if (!TextUtils.isEmpty(IMSb.toString())) listSql.add(IMSb.toString());

				// If the batch fails, the error is printed and swallowed; the notification below
				// depends only on what was parsed.
				try {
					app.getFinalDb().dbexecSQL(listSql);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The department view is refreshed only when user or department-user rows came
				// back, so a response with only IM rows updates the database without notifying.
				if ((netUseList.getResult() != null && !netUseList.getResult().isEmpty())|| (netUseList.getResult1() != null && !netUseList.getResult1().isEmpty())) {
					BasicUserNetManage.notifyUiAddressBookByDeptid(deptId);
				}
			}
		});
		return thread;
	}
	/**
	 *  得到保存科室信息线程
	 * @param app
	 * @param result
	 * @return
	 */
	private static Thread saveDeptInfo(final AppContext app, final Result result) {
		// Returns an unstarted thread that runs four steps in order: organisations from Result1 in
		// one statement, departments from Result2 in chunks of 100, department head counts through
		// updateDeptDocCnt, and finally an address-book notification.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				TypeToken<NetDeptHosList> token = new TypeToken<NetDeptHosList>() {
				};
				NetDeptHosList neList = new Gson().fromJson(result.getData(),token.getType());
				String sOrg = UpdateUserInfo.buildSqlOrg(neList.getResult1());
				if (!TextUtils.isEmpty(sOrg)){
					app.getFinalDb().dbexecSQL(OrgInfo.class, sOrg);
				}					
				// Result2 is read without a null check, so the parsed response must contain it.
				if ( neList.getResult2().size() > 0){
					List<String>deptList = new ArrayList<String>();
					List<List<NetDept>>   subList = subList(neList.getResult2());
					for (int i = 0; i < subList.size(); i++) {
						String deptsql = buildSqldept(subList.get(i));
						if (!TextUtils.isEmpty(deptsql)){
							deptList.add(deptsql);
						}
					}
					app.getFinalDb().dbexecSQL(deptList);
				}
				updateDeptDocCnt(neList.getResult3(),app);
				BasicUserNetManage.notifyUiAddressBook("saveDeptInfo(final AppContext app , final Result result)");
			}
		});
		return thread;
	}

	/**
	 * Splits the list into consecutive views of at most 100 elements. For example, size 250 gives
	 * [0,100), [100,200) and [200,250). A null or empty list gives an empty result. The views come
	 * from List.subList and are backed by the input list, so that list must not be structurally
	 * changed while they are in use.
	 */
	public static <T> List<List<T>> subList(List<T> list) {
		List<List<T>> subList = new ArrayList<List<T>>();
		for (int end = 0; list != null && list.size() > end; ) {
			int start = end;
			// 确定截取位置
			if (end + 100 > list.size()) {
				end = list.size();
			} else {
				end += 100;
			}
			List<T> subl = list.subList(start, end);
			subList.add(subl);
		}
		return subList;
	}
	
	// 通过临时表批量更新科室人数
	static void updateDeptDocCnt(List<NetDeptHosList.DeptCount> list , AppContext app){
		StringBuffer stringBuffer = new StringBuffer();
		try {
			for (int i = 0; list != null && i < list.size(); i++) {
				if (i == 0){
					app.getFinalDb().dbexecSQL(DeptRelation.class,"create temporary table temp_cnt(deptid varchar(30), deptUserCnt varchar(30))");
					stringBuffer.append(" insert into temp_cnt ");
				}
				NetDeptHosList.DeptCount count = list.get(i);
				stringBuffer.append(" select '"+count.getDepartId()+"' , '"+count.getUserNum()+"'");
				if (i != list.size() - 1){
					stringBuffer.append(" UNION ALL ");
				} else {
					app.getFinalDb().dbexecSQL(DeptRelation.class,stringBuffer.toString());
					// The outer where limits the update to departments listed in temp_cnt; without
					// it, the subquery would set deptUserCnt to null for every other department.
					app.getFinalDb().dbexecSQL(DeptRelation.class,"UPDATE DeptRelation SET deptUserCnt=(SELECT deptUserCnt FROM  temp_cnt WHERE temp_cnt.deptid=DeptRelation.deptid) where deptid in (select deptid from temp_cnt)");
					app.getFinalDb().dbexecSQL(DeptRelation.class,"drop table temp_cnt");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static String getFriendsOfDocIdTime(AppContext app, String userId) {
		// userId is placed unquoted in a numeric cast comparison, so it must be numeric text.
		String docIds = "select userUpdateTime , userId from  " + tableNameFriend + " where cast(masterUid as int) = " + userId + " and userId <> '99999999999'";
		List<DbModel> dmList = app.getFinalDb().findDbModelListBySQL(docIds);
		StringBuffer sBuffer = new StringBuffer();
		for (int i = 0; i < dmList.size(); i++) {
			DbModel dm = dmList.get(i);
			sBuffer.append(dm.getString("userId") + "," + dm.getString("userUpdateTime") + ";");
		}
		return sBuffer.toString();

	}

	/**
	 * Returns the newest UpdateTime among this user's Yihu_userRelation rows, or the fixed
	 * fallback when the query fails. The column is read back under the same expression text as the
	 * select because it has no alias, so key and select must change together.
	 */
	private static String getFriendLastUpdateTime(Context context, String userId) {
		AppContext app = (AppContext) context.getApplicationContext();
		String timeFriend = "1900-01-01 00:00:00.000";
		String select = "select ifnull(max(UpdateTime),'1900-01-01 00:00:00.000')";
		String key = "ifnull(max(UpdateTime),'1900-01-01 00:00:00.000')";

		try {
			DbModel dbInHos = app.getFinalDb().findDbModelBySQL(select + "  from Yihu_userRelation where cast(masterUid as int) = " + userId);
			timeFriend = dbInHos.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timeFriend;
	}
/**
 *更新好友列表
 * @param context
 * @throws AppException 
 */
	public static void updateUserInfoFriends(Context context) throws AppException {
		final String userId = AppConfig.getUserId();
		// This may throw before any request is sent, leaving isUpdateFriendIng unchanged.
		isUserDataComplete(context);
		if (!isUpdateFriendIng && !TextUtils.isEmpty(userId)) {
			isUpdateFriendIng = true;
			if (!TextUtils.isEmpty(userId)) {
				final AppContext app = (AppContext) context.getApplicationContext();
				String methodName = "baseinfo.IMApiImpl.querFriendAndDoctor";
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("userId", userId);
				map.put("userFriendTime", getFriendLastUpdateTime(context, userId));
				map.put("userIdTime", getFriendsOfDocIdTime(app, userId));
				MyAfinalHttp.getInstance().finalPost(methodName, map, new AjaxCallBack<Result>() {
					@Override
					public void onStart() {
						super.onStart();
					}
	
					@Override
					public void onSuccess(Result t) {
						super.onSuccess(t);
						if ("10000".equals(t.getCode())) {
							// A null updateUserId makes buildSqlHonor return an empty string, and
							// a null listTemp adds no leading statements, so a friend-list refresh
							// writes no honor row.
							saveDocInfoInFriend(app, t , null , null).start();
						}
						isUpdateFriendIng = false;
					}
	
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						isUpdateFriendIng = false;
					}
				});
			}
		}
	}
	/**
	 *  得到保存好友列表线程
	 * @param app
	 * @param result
	 * @return
	 */
	private static Thread saveDocInfoInFriend(final AppContext app, final Result result , final String updateUserId , final List<String> listTemp) {
		// Statements are queued in a fixed order and passed to one dbexecSQL call: listTemp
		// entries first, then honor, friend chunks of 100, users, orgs, departments,
		// department-users and IM client chunks of 100. Putting listTemp first lets the delete
		// from updataDocSingle run before this response's department-user rows are written.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				List<String> SQLList = new ArrayList<String>();
				if (listTemp != null && !listTemp.isEmpty()) SQLList.addAll(listTemp);
				TypeToken<NetFriendsDocList> token = new TypeToken<NetFriendsDocList>() {};
				NetFriendsDocList netUserList = new Gson().fromJson(result.getData(), token.getType());
				String sUserInfo = buildSqlUserInfo(netUserList.getResult1());
				String sOrg = buildSqlOrg(netUserList.getResult3());
				String deptsql = buildSqldept(netUserList.getResult2());
				String deptUserSql = buildSqlDeptUser(netUserList.getResult4());
				
				try {
					// Result5 is read with a raw JSONObject rather than through the Gson bean. If
					// the key is missing, a JSONException is caught here and only the honor
					// statement is lost.
					JSONArray jsonArray  = new JSONObject(result.getData()).getJSONArray("Result5");
					String honorsql = buildSqlHonor(jsonArray ,updateUserId);
					if (!TextUtils.isEmpty(honorsql)) SQLList.add(honorsql.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				List<List<NetFriendsDocList.UserRelation>>   subList = UpdateUserInfo.subList(netUserList.getResult());
				for (int i = 0; i < subList.size(); i++) {
					String sFriend = buildSqlFriend(subList.get(i));
					if (!TextUtils.isEmpty(sFriend)) SQLList.add(sFriend);
				}
				if (!TextUtils.isEmpty(sUserInfo))	SQLList.add(sUserInfo.toString());
				if (!TextUtils.isEmpty(sOrg)) SQLList.add(sOrg.toString());
				if (!TextUtils.isEmpty(deptsql)) SQLList.add(deptsql);
				if (!TextUtils.isEmpty(deptUserSql)) SQLList.add(deptUserSql);
				List<List<UserIMRelation>>  subListFriendRelation = UpdateUserInfo.subList(netUserList.getResult6());
				for (int i = 0; i < subListFriendRelation.size(); i++) {
					String sClientIdSql = buildSqlIMClientIds(subListFriendRelation.get(i));
					if (!TextUtils.isEmpty(sClientIdSql)) SQLList.add(sClientIdSql);
				}
				app.getFinalDb().dbexecSQL(SQLList);
				BasicUserNetManage.notifyUi("saveDocInfoInFriend(final AppContext app , final Result result)");
			}
		});
		return thread;
	}

	/**
	 * Writes the column header once from the first element, then each row's values joined by "
	 * UNION ALL". For example, two users give header + values1 + " UNION ALL" + values2. A null or
	 * empty list gives "", which callers use to skip the statement.
	 */
	static String buildSqlUserInfo(List<NetUser> list) {
		StringBuffer sBuffer = new StringBuffer();
		for (int i = 0; list != null && i < list.size(); i++) {
			UserInfo userInfo = list.get(i).parse();
			if (i == 0){
				sBuffer.append(UserInfo.buildColunm());
			} 
			sBuffer.append(userInfo.buildValues());
			if (i != list.size() - 1){
				sBuffer.append(" UNION ALL");
			} 
		}
		return sBuffer.toString();
	}
	
	/**
	 * Same shape as buildSqlUserInfo, but colleague Doctor entries are converted to UserInfo
	 * through parse().
	 */
	static String buildSqlDocParseUserInfo(List<NetWokeMateDocList.Doctor> list) {
		StringBuffer sBuffer = new StringBuffer();
		for (int i = 0; list != null && i < list.size(); i++) {
			UserInfo userInfo = list.get(i).parse();
			if (i == 0){
				sBuffer.append(UserInfo.buildColunm());
			}
			sBuffer.append(userInfo.buildValues());
			if (i != list.size() - 1){
				sBuffer.append(" UNION ALL");
			}
		}
		return sBuffer.toString();
	}

	
	
	
	/**
	 * The header is appended before the loop because the list is already known to be non-empty; a
	 * null or empty list returns "".
	 */
	static String buildSqldept(List<NetDept> list) {
		if (list != null && !list.isEmpty()){
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append(NetDept.buildColunm());
			for (int i = 0; i < list.size(); i++) {
				NetDept netDept = list.get(i);
				sBuffer.append(netDept.buildValues());
				if (i != list.size() - 1){
					sBuffer.append(" UNION ALL");
				}
			}
			return sBuffer.toString();
		} else {
			return "";
		}
	}

	static String buildSqlOrg(List<NetOrg> list) {
		StringBuffer sBuffer = new StringBuffer();
		for (int i = 0; list != null && i < list.size(); i++) {
			OrgInfo orgInfo = list.get(i).parse();
			// The header comes from the first parsed OrgInfo instance rather than from a static
			// method.
			if (i == 0) sBuffer.append(orgInfo.buildColunm());
			
			sBuffer.append(orgInfo.buildValues());
			if (i != list.size() - 1) sBuffer.append(" UNION ALL");
		}
		return sBuffer.toString();
	}

	static String buildSqlDeptUser(List<NetWokeMateDocList.NetDeptUserRelation> list) {
		StringBuffer sBuffer = new StringBuffer();
		for (int i = 0; list != null && i < list.size(); i++) {
			DeptUserRelation departUser = list.get(i).parse();
			if (i == 0) sBuffer.append(DeptUserRelation.buildColunm());
			sBuffer.append(departUser.buildValues());
			if (i != list.size() - 1) sBuffer.append(" UNION ALL");
		}
		return sBuffer.toString();
	}

	static String buildSqlIMClientIds(List<UserIMRelation> list) {
		StringBuffer sBuffer = new StringBuffer();
		for (int i = 0; list != null && i < list.size(); i++) {
			UserIMRelation userIMRelation = list.get(i);
			if (i == 0) sBuffer.append(UserIMRelation.buildColunm());
			sBuffer.append(userIMRelation.buildValues());
			if (i != list.size() - 1) sBuffer.append(" UNION ALL");
		}
		return sBuffer.toString();
	}

	/**
	 * An empty or null relationId returns "". Otherwise the whole jsonArray text is stored as one
	 * row under that id, so jsonArray must be non-null whenever an id is given.
	 */
	static String buildSqlHonor(JSONArray jsonArray , String relationId) {
		StringBuffer sBuffer = new StringBuffer();
		if (TextUtils.isEmpty(relationId)){
			return sBuffer.toString();
		} else {
			Yihu_honor honor = new Yihu_honor();
			honor.setRelationId(relationId);
			honor.setJsonArray(jsonArray.toString());
			sBuffer.append(honor.buildColunm());
			sBuffer.append(honor.buildValues());
			return  sBuffer.toString();
		}
	}
	
	static String buildSqlFriend(List<NetFriendsDocList.UserRelation> list) {
		StringBuffer sBuffer = new StringBuffer();
		for (int i = 0; list != null && i < list.size(); i++) {
			Yihu_userRelation userRelation = list.get(i).parse();
			if (i == 0) sBuffer.append(userRelation.buildColunm());
			sBuffer.append(userRelation.buildValues());
			// This separator has no leading space, so the SQL depends on how the text from
			// buildValues ends.
			if (i != list.size() - 1) sBuffer.append("UNION ALL");
		}
		return sBuffer.toString();
	}

	/**
	 * 查询某一个医生，医院科室
	 * @param app
	 * @param userId
	 */
	public static void updataDocSingle(final AppContext app, final String userId) {
		// userId must be non-null. No request is sent for Constant.LULU_ID.
		if (!userId.equals(Constant.LULU_ID)) {
			String methodName = "Auto.DoctorApi.getDocDeptHosInfo";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", userId);
			MyAfinalHttp.getInstance().finalPost(methodName, map, new AjaxCallBack<Result>() {
				@Override
				public void onSuccess(Result t) {
					if ("10000".equals(t.getCode())) {
						// The delete for this user's department links is placed first in the
						// batch, so existing links are removed before the response's links are
						// written.
						String delDeptUserSql = DeptUserRelation.del(userId);
						List<String> sqls = new ArrayList<String>();
						sqls.add(delDeptUserSql);
						saveDocInfoInFriend(app, t , userId ,sqls).start();
					}
				}
			});
		}
	}
	/**
	 * 如果没获取到医生信息 增加未完成医生信息
	 * @param app
	 * @param jsonObject
	 */
	public static void insertUnCompleteDocInfo(AppContext app , JSONObject jsonObject){
		try {
			String userId = Tools.getValue2Json(jsonObject, "userId");
			// A placeholder UserInfo is saved only when no row exists for userId, using the sex,
			// photo, name, post and speciality fields of the JSON. Any parse or database error is
			// printed and ignored.
			List<UserInfo> list =  app.getFinalDb().findAllByWhere(UserInfo.class, "userId = '"+userId+"'");
			if (list.isEmpty()){
				UserInfo userInfo = new UserInfo();
				userInfo.setUserId(userId);
				userInfo.setUserSex(Tools.getInt2Json(jsonObject, "sex"));
				userInfo.setUpdateTime("1900-01-01 00:00:00.001");
				userInfo.setPhotoUri(Tools.getValue2Json(jsonObject, "photoUri"));
				userInfo.setUserName(Tools.getValue2Json(jsonObject, "userName"));
				userInfo.setLczc(Tools.getValue2Json(jsonObject, "post"));
				userInfo.setIntro(Tools.getValue2Json(jsonObject, "speciality"));
				app.getFinalDb().save(userInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void updataUserInfos(final AppContext app){
		// Nothing is sent while a reload is in flight or when the current user is
		// Constant.LULU_ID.
		if (!isUpdateUserInfoIng == true  && !Constant.LULU_ID.equals(AppConfig.getUserId())){
			long lastUpTime = AppConfig.getLong(app, "UPDATE_USERINFO_TIME", 0);
			long now = System.currentTimeMillis();
			// At least 60000 ms must have passed since the last recorded success, and the network
			// flag must be set. For example, a call 59999 ms after the last success does nothing.
			if ((now - lastUpTime) >= 60000 && IMNetConnectChange.isNetOK) {
				final String orgId = app.user.getOrgId();
				// The per-org server updateTime stored by the previous successful batch is sent
				// back; it is empty on the first run.
				String docUpdateTime = AppConfig.getString(app, "DOC_UPDATE_TIME" + orgId, "");
				String methodName = "baseinfo.IMApiImpl.queryDepartAndUserListByOrgId$updateTime";
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("orgId", app.user.getOrgId());
				map.put("updateTime", docUpdateTime);
				MyAfinalHttp.getInstance().finalPost(methodName, map, new AjaxCallBack<Result>() {
					@Override
					public void onStart() {
						super.onStart();
						isUpdateUserInfoIng = true;
						times--;
					}
		
					@Override
					public void onSuccess(Result t) {
						if ("10000".equals(t.getCode())) {
							saveUserInfoInAddressBook(app, t,orgId).start();
						}
						isUpdateUserInfoIng = false;
						// The time is recorded for any response that reaches onSuccess, including
						// codes other than "10000", so the next attempt waits the full 60 seconds.
						AppConfig.putLong(app, "UPDATE_USERINFO_TIME", System.currentTimeMillis());
					}
		
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						isUpdateUserInfoIng = false;
					}
				});
			}
		}
	}
	/**
	 * Here each array element is already SQL value text. It is prefixed with "select " and
	 * appended to a header from appendSql, in chunks of 100 rows joined by " UNION ALL ". For
	 * example, 250 users give three statements of 100, 100 and 50 rows.
	 */
	private static Thread saveUserInfoInAddressBook(final AppContext app, final Result result, final String orgId) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				List<String> SQLList = new ArrayList<String>();
				StringBuffer sDept = new StringBuffer();
				StringBuffer sUser = new StringBuffer();
				StringBuffer sOrg = new StringBuffer();
				StringBuffer departUser = new StringBuffer();
				StringBuffer sImClient = new StringBuffer();
				// Headers are built once and reused unchanged as the prefix of every chunk
				// statement of their type.
				appendSql(sDept,  sUser, sOrg, departUser , sImClient);
				try {
					// optJSONArray returns null for a missing key. Only Result6 is null-checked
					// below, so a missing Result1, Result2 or Result4 throws into the catch:
					// nothing runs and updateTime is not stored.
					JSONArray arrayDept = new JSONObject(result.getData()).optJSONArray("Result1");
					JSONArray arrayUser = new JSONObject(result.getData()).optJSONArray("Result2");
					String arrayOrg = new JSONObject(result.getData()).optString("Result3");
					JSONArray arrayDepartUser = new JSONObject(result.getData()).optJSONArray("Result4");
					JSONArray arrayClientIds = new JSONObject(result.getData()).optJSONArray("Result6");
					String updateTime = new JSONObject(result.getData()).optString("updateTime");
					// Organisation data arrives as a single value and becomes one statement.
					if (!TextUtils.isEmpty(arrayOrg)){
						sOrg.append("select "+ arrayOrg);
						SQLList.add(sOrg.toString());
					}
					for (int uEnd = 0; arrayUser.length() > uEnd; ) {
						int uStart = uEnd;
						// 确定截取位置
						if (uEnd + 100 > arrayUser.length()) {
							uEnd = arrayUser.length();
						} else {
							uEnd += 100;
						}
						StringBuffer sUserIn = new StringBuffer();
						for (int i = uStart; i < uEnd; i++) {
							sUserIn.append("select "+arrayUser.getString(i));
							if (i != uEnd - 1) {
								sUserIn.append(" UNION ALL ");
							}
						}
						if (arrayUser.length() > 0) SQLList.add(sUser.toString() + sUserIn.toString());
					}
					for (int dEnd = 0; arrayDept.length() > dEnd; ) {
						int dStart = dEnd;
						if (dEnd + 100 > arrayDept.length()) {
							// 那么截取到最后
							dEnd = arrayDept.length();
						} else {
							// 否则还是100个一份,下次循环开始为end
							dEnd = dEnd + 100;
						}
	
						StringBuffer sDepts = new StringBuffer();
						for (int i = dStart; i < dEnd; i++) {
							sDepts.append("select " + arrayDept.getString(i));
							if (i != dEnd - 1) {
								sDepts.append(" UNION ALL ");
							}
						}
						if (arrayDept.length() > 0) SQLList.add(sDept.toString() + sDepts.toString());
					}
	
					for (int pEnd = 0; arrayDepartUser.length() > pEnd; ) {
						int pStart = pEnd;
						// 确定截取位置
						if (pEnd + 100 > arrayDepartUser.length()) {
							// 那么截取到最后
							pEnd = arrayDepartUser.length();
						} else {
							// 否则还是100个一份,下次循环开始为end
							pEnd = pEnd + 100;
						}
	
						StringBuffer sDeptUser = new StringBuffer();
						for (int i = pStart; i < pEnd; i++) {
							sDeptUser.append("select "+ arrayDepartUser.getString(i));
							if (i != pEnd - 1) {
								sDeptUser.append(" UNION ALL ");
							}
						}
						if (arrayDepartUser.length() > 0) SQLList.add(departUser.toString() + sDeptUser.toString());
					}
	
					for (int IMEnd = 0; arrayClientIds != null && arrayClientIds.length() > IMEnd; ) {
						int IMStart = IMEnd;
						// 确定截取位置
						if (IMEnd + 100 > arrayClientIds.length()) {
							// 那么截取到最后
							IMEnd = arrayClientIds.length();
						} else {
							// 否则还是100个一份,下次循环开始为end
							IMEnd = IMEnd + 100;
						}
						StringBuffer sb = new StringBuffer();
						for (int i = IMStart; i < IMEnd; i++) {
							sb.append("select " + arrayClientIds.getString(i));
							if (i != IMEnd - 1) {
								sb.append(" UNION ALL ");
							}
						}
						if (arrayClientIds.length() > 0) SQLList.add(sImClient.toString() + sb.toString());
					}
					app.getFinalDb().dbexecSQL(SQLList);
					// Stored only after the batch runs without an exception, so a failed run
					// repeats next time with the previous time.
					AppConfig.putString(app, "DOC_UPDATE_TIME" + orgId, updateTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Both the notification and the init flag happen even after a failure above, so
				// isUserDataComplete stops triggering reloads for this org.
				BasicUserNetManage.notifyUi("saveDocInfoInFriend(final AppContext app , final Result result)");
				AppConfig.putBoolean(app, "IS_WORKMATE_INIT_COMPLETE" + orgId, true);
			}
		});
		return thread;
	}
	/**
	 * Fills the header prefixes. The department and org headers are written out literally here;
	 * the others come from the bean classes.
	 */
	private static void appendSql(StringBuffer sDept, StringBuffer sUser, StringBuffer sOrg, StringBuffer departUser, StringBuffer sImClient) {
		sDept.append("REPLACE INTO DeptRelation (deptid , deptName  , deptBrief , parentid  , orgId   , orderid , deptUserCnt , isDel , updateTime )");
		sUser.append(UserInfo.buildColunm());
		sOrg.append("REPLACE INTO OrgInfo (orgId , orgName , orgShort , province , city ," +
				"provinceId ,  cityId , orgBrief , address , levelId , LONG , LAT , " +
				"photoUri ,  isDel , updateTime)");
		departUser.append(DeptUserRelation.buildColunm());
		sImClient.append(UserIMRelation.buildColunm());
	}
	
	/**
	 * Returns true once the org's init flag is set or times has reached 0. Otherwise it starts
	 * updataUserInfos and throws AppException, so callers abandon their own update. For example,
	 * times starts at 3 and each started reload lowers it by one.
	 */
	public static boolean isUserDataComplete(Context context) throws AppException{
		AppContext app = (AppContext) context.getApplicationContext();
		if (!AppConfig.getBoolean(context, "IS_WORKMATE_INIT_COMPLETE" + app.user.getOrgId(), false) && times > 0) {
			updataUserInfos(app);
			throw AppException.getAppExceptionHandler(context);
		}
		return true;
	}
}
