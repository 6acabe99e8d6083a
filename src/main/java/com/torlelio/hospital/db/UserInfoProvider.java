/*
 * Reads and writes the local contact database through the application's FinalDb: department and
 * worker lists, friend lists, user details, head counts, friend and address-book checks, and IM
 * client ids. getInstance stores the passed Context and its application context in static fields,
 * so every method uses the Context passed most recently, and getInstance must run before any other
 * call. Most query methods first ask UpdateUserInfo to refresh or check local data; when that
 * throws AppException they return an empty list, show a toast, or schedule the same call again.
 * Queries are built by string concatenation, with string values passed through sqlValue.
 */
package com.torlelio.hospital.db;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppContext;
import com.torlelio.hospital.app.AppException;
import com.torlelio.hospital.bean.NetrReceiveMsg;
import com.torlelio.hospital.contant.Constant;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.LongStringContent;
import com.torlelio.hospital.tools.Tools;
import com.torlelio.hospital.tools.UpdateUserInfo;
import com.torlelio.hospital.widget.LayoutSearchDoc;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.db.sqlite.DbModel;

/** 描述:联系人操作入口
 */
public class UserInfoProvider {
	
	/**
	 * Shared by all instance methods; set from the Context's application context in getInstance,
	 * so it is null until getInstance has run once.
	 */
	private static AppContext app ;

	/**
	 * Last Context passed to getInstance; used for toasts, AppConfig reads and UpdateUserInfo
	 * calls.
	 */
	private static Context context;
	
	/**
	 * Callback with one no-argument notification that new data is available.
	 */
	public static interface NewDataNotify {

		public void hasNewData();
	}
	
	/**
	 * Eager singleton; getInstance always returns this same object.
	 */
	private static UserInfoProvider userProvider = new UserInfoProvider();
	
	private UserInfoProvider(){}
	
	/**
	 * Overwrites the shared Context on every call, so a later caller's Context replaces an earlier
	 * one for everyone holding the singleton.
	 */
	public static UserInfoProvider getInstance(Context con) {
		context = con;
		app = (AppContext) context.getApplicationContext();
		return userProvider;
	}
	
	/**
	 * Makes text safe inside a single-quoted SQL literal by doubling each quote, e.g. O'Neil
	 * becomes O''Neil; String.valueOf turns a null value into the text null.
	 */
	private static String sqlValue(String value) {
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Shows a first-load toast and posts runnable to the main thread after 1000 ms, unless userId
	 * equals Constant.LULU_ID, in which case nothing is scheduled. Because each runnable re-runs
	 * its caller, a failing update schedules another retry every second until it succeeds.
	 */
	private void initData(Runnable runnable, String userId){
		if ( ! Constant.LULU_ID.equals(userId)) {
			CustomToast.showToast(context, "首次加载数据,请耐心等待...");
			new Handler(Looper.getMainLooper()).postDelayed(runnable, 1000 );
		}
	}
	
	/**
	 * 获取部门或者医生列表 isNeedUpdate true 更新此部门数据 false 不更新
	 * @param userId 
	 */
	public List<DbModel> getDeptsOrWorkersList (final String userId, final String orgId,
								 final String parentid, final boolean isNeedUpdate){
		
		String masterUid = AppConfig.getUserId();
		if (isNeedUpdate) {
			try {
				UpdateUserInfo.updateUserInfoOrDept (context, parentid, orgId);
			} catch (AppException e) {
				// The caller gets an empty list immediately; the delayed call runs the update
				// again, and the list it returns is not used.
				initData(new Runnable() {
					
					@Override
					public void run() {
						getDeptsOrWorkersList (userId, orgId, parentid, isNeedUpdate) ;
					}
				}, userId);
				return new ArrayList<DbModel>();
			}
		}
		
		// Selects departments (dataType 2 whose parentid matches) and workers (dataType 1 whose
		// deptid matches) in the current org. dataType desc lists workers before departments, then
		// higher deptOrderid and orderid first. The left join fills masterUid only when the
		// current user has a relation row with isdel not 0 for that person, otherwise it is ''.
		String sqlS = "select a.* , ifnull(masterUid, '') as masterUid from addressbookview as a  " +
				" left join yihu_userRelation as b on b.userid = a.userid and b.masterUid = '" + sqlValue(masterUid) +
				"' 	and b.isdel <> 0 where a.orgId  = '" + sqlValue(AppConfig.getString(context,"ORGID")) +
				"' 	and 	((a.dataType = 2  and a.parentid = '" + sqlValue(parentid) +"')  or " +
				" (a.dataType = 1 and a.deptid = '" + sqlValue(parentid) +"') ) " +
				"	order by a.dataType desc , cast(a.deptOrderid as int) desc , cast(a.orderid as int) desc  " ;

		return app.getFinalDb().findDbModelListBySQL(sqlS);
	}

	/**
	 * 查询我的好友列表
	 */
	public List<DbModel> getFriendList(final String userId, final boolean isNeedUpdate, final boolean isShowCline, final String name){
		// Makes sure the fixed contact and its relation row exist for the current user before
		// updating and querying.
		addClineUser() ;
		if (isNeedUpdate) {
			try {
				UpdateUserInfo.updateUserInfoFriends (context);
			} catch (AppException e) {
				// As in getDeptsOrWorkersList, the caller gets an empty list now and the retry's
				// result is not used.
				initData(new Runnable() {

					@Override
					public void run() {
						getFriendList (userId, isNeedUpdate, isShowCline, name) ;
					}
				}, userId);

				return new ArrayList<DbModel>();
			}

		}
		
		// An empty filter keeps the fixed contact in the result; otherwise userId 99999999999 is
		// excluded.
		String where = "" ;
		if ( ! isShowCline) {
			where = " and userId <> '99999999999' " ;
		}
		// Friends are userInfo rows whose id appears in the current user's relations with isdel =
		// 1, excluding the user's own id, sorted by spells.
		return app.getFinalDb().findDbModelListBySQL(
				"select * from userInfo where userId in " +
				"(select userid from yihu_userrelation where masterUid= '" + sqlValue(AppConfig.getUserId()) + "' and isdel = 1 and userId != '"+sqlValue(AppConfig.getUserId()) +"')"
			 + where + " order by spells");
	}
	
	/**
	 * Inserts, only when the lookup finds nothing, a userInfo row for the fixed contact and a
	 * relation row with isDel 1 that links it to the current user, so getFriendList's isdel = 1
	 * query can include it.
	 */
	private void addClineUser (){
		List<UserInfo> list_UserInfos = app.getFinalDb().findAllByWhere(UserInfo.class, "userId = '99999999999'") ;
		if (list_UserInfos.isEmpty()) {
			UserInfo userInfo = new UserInfo() ;
			userInfo.setUserName("小路") ;
			userInfo.setSpells("#") ;
			userInfo.setPhotoUri("http://cdn.example/TFS/upfile/App/app.jpg") ;
			userInfo.setUserId(Constant.LULU_ID) ;
			userInfo.setLczc("") ;
			userInfo.setIsDel(1) ;
			userInfo.setUpdateTime("1900-01-01 00:00:00.001") ;
			
			app.getFinalDb().save(userInfo) ;
		}
		
		List<Yihu_userRelation> list_users = app.getFinalDb().findAllByWhere(Yihu_userRelation.class, "userId = '99999999999' and masterUid = '"+sqlValue(AppConfig.getUserId())+"'") ;
		if (list_users.isEmpty()) {
			Yihu_userRelation userRelation = new Yihu_userRelation() ;
			userRelation.setUserId(Constant.LULU_ID) ;
			userRelation.setIsDel(1) ;
			userRelation.setMasterUid(AppConfig.getUserId()) ;
			userRelation.setUpdateTime("1900-01-01 00:00:00.001") ;
			
			app.getFinalDb().save(userRelation) ;
		}
	}
	
	/**
	 * 根据userid查询用户详细信息
	 * @param userId
	 * @return
	 */
	public List<DbModel> getUserInfoById (String userId){
		// Joins the user to each department membership, its department and org, then groups by
		// orgId so one row comes back per org. deptNames joins that org's labels, each
		// deptName-xzzc, e.g. departments A and B with xzzc X give A-X,B-X. A label whose parts
		// include a null is null, and group_concat leaves it out.
		List<DbModel> mList = (app.getFinalDb().findDbModelListBySQL("select group_concat(deptName, ',') AS deptNames"
				+ " , * from(select a.*,b.deptName || '-' ||  d.xzzc as deptName, c.orgId , c.orgName , d.xzzc from UserInfo as a left outer join DeptUserRelation as d on a.userId=d.userId "
				+ "left outer join DeptRelation as b on d.deptId = b.deptId "
				+ "left outer join OrgInfo as c on b.orgId = c.orgId where a.userId = '"
				+ sqlValue(userId) + "')group by orgId"));
		return mList;
	}
	
	/**
	 * 获取机构下的总人数
	 * @return
	 */
	public int getUserCountInOrg (){
		
		// Counts worker rows (datatype 1) in the current org; the count is read back by its
		// expression name count(userId).
		return Tools.parseInt(app.getFinalDb().findDbModelBySQL("select count(userId) from addressbookview where orgId = '" 
				+ sqlValue(AppConfig.getString(context,"ORGID"))+ "'" + " and cast(datatype as int) = 1").getString("count(userId)")) ;
	}
	
	/**
	 * 获取部门下的总人数
	 * @param deptId
	 * @return
	 */
	public int getUserCountInDept (String deptId){
		// findDbModelBySQL returns null when no DeptRelation row has this deptId; that counts 0.
		DbModel dm = app.getFinalDb().findDbModelBySQL("select deptUserCnt from DeptRelation where deptid = '" 
						+ sqlValue(deptId) + "'") ;
		int count = dm == null ? 0 : Tools.parseInt(dm.getString("deptUserCnt")) ;
		return count ;
	}
	
	/**
	 * 获取父部门Id
	 * @param deptId
	 * @return
	 */
	public int getDeptParentId (int deptId){
		// deptId is an int, so it is concatenated directly; returns 0 when no department with
		// isdel not 0 matches.
		DbModel dm = app.getFinalDb().findDbModelBySQL("select parentid from DeptRelation where deptid = '" 
				+ deptId + "' and isdel <> 0") ;
		
		return dm == null ? 0 : Tools.parseInt(dm.getString("parentid")) ;
	}

	/**
	 * 模糊查询医生探测
	 * @param content
	 */
	public void getUserInfoByCondition(final String content, final boolean isAll, final LayoutSearchDoc.SearchCallBack callBack){
		// Stays empty if the data check throws, and the callback still receives it.
		final List<DbModel> list = new ArrayList<DbModel>();

		// The callback receives this escaped text, not the raw content.
		String s = Tools.sqliteEscape(content) ;

		String orgId = AppConfig.getString(context,"ORGID") ;
		String userId = AppConfig.getUserId() ;
		try {
			UpdateUserInfo.isUserDataComplete(context);//更新机构下人员信息

			// isAll picks the query from getDbUserAndMsgStringBySearch; otherwise
			// getDbUserStringBySearch is used.
			if (isAll) {
				list.addAll(app.getFinalDb().findDbModelListBySQL(LongStringContent.getDbUserAndMsgStringBySearch(s, orgId, userId)));
			}else {
				list.addAll(app.getFinalDb().findDbModelListBySQL(LongStringContent.getDbUserStringBySearch(s, orgId, userId)));
			}

		} catch (AppException e) {

			dateToast();
		}
		// Runs on the caller's thread after both success and failure.
		callBack.onSuccess(list, s);
	}

	/**
	 * 模糊查询医生探测
	 * @param content
	 */
	public List<DbModel> getUserInfoByCondition(String content, String dataType, String groupId, String sourceId){

		// Unlike the callback overload, returns the list directly, returns an empty list when the
		// check fails, and passes dataType, groupId and sourceId to the query builder.
		String s = Tools.sqliteEscape(content) ;

		String orgId = AppConfig.getString(context,"ORGID") ;
		String userId = AppConfig.getUserId() ;
		try {
			UpdateUserInfo.isUserDataComplete(context);//更新机构下人员信息
		} catch (AppException e) {

			dateToast();
			return new ArrayList<DbModel>();
		}
		return app.getFinalDb().findDbModelListBySQL(LongStringContent.getDbUserStringBySearch(s, orgId, dataType, groupId, userId, sourceId));
	}

	/**
	 * 通讯录模糊查询
	 * 1.查询模糊userId所有有效的部门
	 * 2.查询模糊userId所有isMain = 1的信息
	 * 3.把部门拼接成字符串
	 * 4.返回AddressBookView的DbModel类型信息
	 * @param content
	 */
	public void getAddressBookUserInfoByCondition (String content, final LayoutSearchDoc.SearchCallBack callBack){
		// Filled only if the data check succeeds; the callback runs either way with the escaped
		// text.
		final List<DbModel> list = new ArrayList<DbModel>();

		String s = Tools.sqliteEscape(content) ;
		String orgId = AppConfig.getString(context,"ORGID") ;
		String userId = AppConfig.getUserId() ;
		try {
			UpdateUserInfo.isUserDataComplete(context);//更新机构下人员信息
			// 1.查询模糊userId所有有效的部门
			// 2.查询模糊userId所有isMain = 1的信息
			// 3.把部门拼接成字符串
			// 4.返回AddressBookView的DbModel类型信息
			list.addAll(app.getFinalDb().findDbModelListBySQL(LongStringContent.getDbAddressbookUserStringBySearch(s, orgId, userId)));

		} catch (AppException e) {
			dateToast();
		}
		callBack.onSuccess(list, s);
	}
	
	/**
	 * 获得指定id机构信息
	 * @param orgId
	 * @return
	 */
	public List<OrgInfo> getOrgDetailById (String orgId){
		// Shows its own toast whatever the current user is, unlike dateToast, and returns an empty
		// list when the check fails.
		try {
			UpdateUserInfo.isUserDataComplete(context);//更新机构下人员信息
		} catch (AppException e) {
			CustomToast.showToast(context, "加载数据中，请稍后再试");
			return new ArrayList<OrgInfo>();
		}
		return app.getFinalDb().findAllByWhere(OrgInfo.class, "orgId = '" + sqlValue(orgId) +"'") ;
	}
	
	/**
	 * 添加或删除好友
	 * @param userId
	 */
	public void addOrdelFriend(String userId, String isDel){ 
		String myUserId = AppConfig.getUserId() ;
		// Adding yourself is refused with a toast and nothing is written; userId must not be null.
		if (userId.equals(myUserId)) {
			CustomToast.showToast(context, "不能添加自己为好友");
		}else {
			boolean isDataExsit ;
			
			// This method inserts a relation row only when none exists for this pair; otherwise
			// the first match is updated in place.
			List<Yihu_userRelation> listTemp = app.getFinalDb().findAllByWhere(Yihu_userRelation.class, "userId = '" + sqlValue(userId) +"' and masterUid = '"+sqlValue(AppConfig.getUserId())+"'") ;
			if (listTemp.isEmpty()) {
				isDataExsit = false ;
			}else {
				isDataExsit = true ;
			}

			if (isDataExsit) {
				listTemp.get(0).setUserId(userId);
				listTemp.get(0).setUpdateTime("1900-01-01 00:00:00.001") ;
				listTemp.get(0).setMasterUid(myUserId);
				listTemp.get(0).setIsDel(Tools.parseInt(isDel)) ;

				app.getFinalDb().update(listTemp.get(0));
			}else{  
				Yihu_userRelation userRelation = new Yihu_userRelation();
				userRelation.setUserId(userId);
				userRelation.setUpdateTime("1900-01-01 00:00:00.001") ;
				userRelation.setMasterUid(myUserId);
				userRelation.setIsDel(Tools.parseInt(isDel)) ;

				app.getFinalDb().save(userRelation);
			}
			BasicUserNetManage.notifyUi("addOrdelFriend(String userId, int isDel)");
			
			// isDel "0" reports a delete; any other value, e.g. "1", reports an add. isDel must
			// not be null.
			String s = isDel.equals("0") ? "删除成功" : "添加成功" ;
			
			CustomToast.showToast(context, s);
		}
	}
	
	
	/**
	 * 判断是否是好友或者通讯录(包括自己)
	 * @param userId
	 * @return
	 */
	public boolean isFriendOrAddress(String userId){
		String relationId = AppConfig.getUserId() ;
		// The LULU id on either side counts as related without a query.
		if (Constant.LULU_ID.equals(userId)) {
			return true ;
		}else if(Constant.LULU_ID.equals(relationId)){
			
			return true ;
		}else {
			// True if the user is in the current org's address book or is a relation of the
			// current user with isdel not 0; union all only needs one row to make the list
			// non-empty.
			boolean addFlag = ! app.getFinalDb().findAllBySql(Yihu_userRelation.class, "select userId from addressbookview where userId = '" + sqlValue(userId)
					+ "' and orgId = '" + sqlValue(AppConfig.getString(context,"ORGID")) + "' union all " +
							"select userId from yihu_userrelation where userId = '" + sqlValue(userId) + "' and masterUid = '" + sqlValue(relationId) + "' and isdel <> 0").isEmpty() ;
			
			return addFlag ;
		}
	}
	
	/**
	 * 判断是否是用户好友
	 * @param userId
	 * @return
	 */
	public boolean isFriend(String userId){
		boolean addFlag = ( ! app.getFinalDb().findAllByWhere(Yihu_userRelation.class, "userId = '" + sqlValue(userId) + "' and masterUid = '" 
				+ sqlValue(AppConfig.getUserId()) + "' and isdel <> 0").isEmpty()) ;
		return addFlag ;
	}
		
	
	/**
	 * 是否是通讯录用户
	 * @param userId
	 * @return
	 */
	public boolean isAddressBook(String userId) {
		DbModel db = app.getFinalDb().findDbModelBySQL("select * from AddressBookView " +
				"where userId = '" + sqlValue(userId) + "' and orgId = '"
				+ sqlValue(AppConfig.getString(context,"ORGID")) + "'");

		return (db != null);
	}
	
	/**
	 * 是否是通讯录用户主部门
	 * @param userId
	 * @return
	 */
	public boolean isAddressBookMainDept(String userId) {
		// Same as isAddressBook, but only rows with main = 1 count.
		DbModel db = app.getFinalDb().findDbModelBySQL("select * from AddressBookView " +
				"where userId = '" + sqlValue(userId) + "' and orgId = '"
				+ sqlValue(AppConfig.getString(context,"ORGID")) + "' and main = 1");

		return (db != null);
	}
	
	/**
	 * 提示信息
	 */
	public void dateToast(){
		// No toast when app or its user is null or when the current user is the LULU id; app is
		// null until getInstance has run.
		if (app != null && app.user != null && ! AppConfig.getUserId().equals(Constant.LULU_ID)) {
			CustomToast.showToast(context, "首次加载数据中，请稍后再试");
		}
	}

	/**
	 * 获取户ClientId
	 * @param userId
	 * @return
	 */
	public String getClientId(String userId){
		// Returns "" both when no row exists and when clientId is null or empty, so the result is
		// never null.
		DbModel dm = app.getFinalDb().findDbModelBySQL("select * from UserIMRelation where userId = '" + sqlValue(userId) + "'");
		String clientId = dm == null ? "" : dm.getString("clientId");
		if (TextUtils.isEmpty(clientId)) {
			clientId = "" ;
		}

		return clientId;
	}

	/**
	 * #与某个用户聊天,没有此用户就插入此用户
	 * @param receiveMsg
	 */
	public static List<String> buildInsertDocInfoSql(NetrReceiveMsg receiveMsg) {
		// Static and writes nothing: only builds SQL for the caller to run; a null message gives
		// an empty list.
		ArrayList<String> list = new ArrayList<>();
		if (null != receiveMsg) {
			UserInfo docInfo = new UserInfo();
			String userId = receiveMsg.getSourceId();

			docInfo.setUserId(userId);
			docInfo.setUserSex(Tools.parseInt(receiveMsg.getSex()));
			docInfo.setUpdateTime("1900-01-01 00:00:00.001");
			docInfo.setPhotoUri(receiveMsg.getUri());
			docInfo.setUserName(receiveMsg.getSourceName());

			list.addAll(docInfo.buildSql());

			// The IM mapping statement is added only when the message has a client id; it is the
			// column part from buildColunm followed by the values part.
			if (!TextUtils.isEmpty(receiveMsg.getClientId())) {
				UserIMRelation userIMRelation = new UserIMRelation();
				userIMRelation.setClientId(receiveMsg.getClientId());
				userIMRelation.setUserId(userId);

				String clientIdSql= UserIMRelation.buildColunm() + userIMRelation.buildValues();
				list.add(clientIdSql);
			}
		}
		return list;
	}
}
