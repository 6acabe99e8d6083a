/*
 * Keeps a local table of chat groups for the signed-in user, where each row is keyed by groupId
 * plus ownerId and ownerId is set from AppConfig.getUserId(). getGroupList, getGroupInfo and the
 * exit and delete methods read and change rows directly, usually inside a lock on the app's
 * FinalDb object so that one locked call cannot interleave with another. The parsingPush methods
 * do not touch the database. They return SQL strings for the caller to run in list order. Rows
 * that count as joined have both isIn and state set to '1'. exitGroup clears isIn, and delGroup
 * clears state.
 */
package com.torlelio.hospital.db;

import android.content.Context;

import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppContext;
import com.torlelio.hospital.bean.NetGroupList;
import com.torlelio.hospital.bean.NetrReceiveMsg;
import com.torlelio.hospital.im.IMFactoryHelper;
import com.torlelio.hospital.tools.CommonTools;
import com.torlelio.hospital.tools.MsgItemUtil;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.tools.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 群信息表
 * 
 */
public class GroupInfoProvider {
	/**
	 * Created eagerly when the class loads, and the constructor is private, so getInstance always
	 * hands back this one object.
	 */
	private static GroupInfoProvider contentProvider = new GroupInfoProvider();
	
	private GroupInfoProvider() {
	
	}
	
	public static GroupInfoProvider getInstance() {
		return contentProvider;
	}
	
	/**
	 * 获取用户加入的群列表
	 * @param context
	 * @return
	 */
	public List<Yihu_groupInfo> getGroupList(Context context) {
		AppContext app = (AppContext) context.getApplicationContext();
		// Only rows of the current user that are both joined and not deleted are listed, in
		// descending groupId order.
		String where = "ownerId = '" + AppConfig.getUserId() + "' and isIn = '1' and state = '1' order by groupId desc";
		synchronized (app.getFinalDb()) {
			List<Yihu_groupInfo> list = app.getFinalDb().findAllByWhere(Yihu_groupInfo.class, where);
			return list;
		}
	}
	
	/**
	 * 获取当前用户最新的群更新时间
	 * @param context
	 * @return
	 */
	public String getGroupLastTime(Context context) {
		AppContext app = (AppContext) context.getApplicationContext();
		String where = "ownerId = '" + AppConfig.getUserId() + "'";
		synchronized (app.getFinalDb()) {
			// Returns the largest closeTime among all of this user's rows, whatever their isIn or
			// state.
			return app.getFinalDb().findmaxBySql(Yihu_groupInfo.class,"closeTime", where);
		}
	}
	
	/**
	 * 获取群信息
	 * @param context
	 * @param groupId
	 * @return
	 */
	public Yihu_groupInfo getGroupInfo(Context context,String groupId){
		AppContext app = (AppContext) context.getApplicationContext();
		// groupId has its quotes doubled, while the user id from AppConfig is appended as it is.
		String where = "groupId = '" + escapeQuotes(groupId) + "' and ownerId = '" + AppConfig.getUserId() + "'";
		List<Yihu_groupInfo> yihu_groupInfos;
		synchronized (app.getFinalDb()) {
			yihu_groupInfos = app.getFinalDb().findAllByWhere(Yihu_groupInfo.class, where);
		}
		// If no row matches, the result is null. If several rows match, the first one the query
		// returns is used.
		if(yihu_groupInfos == null || yihu_groupInfos.isEmpty()){
			return null;
		} else {
			return yihu_groupInfos.get(0);
		}
	}
	
	/**
	 * 修改群名称
	 * @param context 
	 * @param groupId
	 * @param groupName
	 */
	public void modifyGroupName(Context context ,String groupId,String groupName){
		AppContext app = (AppContext) context.getApplicationContext();
		// This update matches on groupId alone, so it renames the group in every owner's row. The
		// name goes through Tools.sqliteEscape rather than escapeQuotes.
		String sql = "update yihu_groupInfo set groupName = '"+Tools.sqliteEscape(groupName)+"' where groupId = '"+escapeQuotes(groupId)+"'";
		synchronized (app.getFinalDb()) {
			app.getFinalDb().dbexecSQL(Yihu_groupInfo.class, sql);
		}
	}
	
	/**
	 * 修改群头像
	 * @param context 
	 * @param groupId
	 * @param groupPic
	 */
	public void modifyGroupPic(Context context ,String groupId,String groupPic){
		AppContext app = (AppContext) context.getApplicationContext();
		String sql = "update yihu_groupInfo set groupPhoto = '"+escapeQuotes(groupPic)+"' where groupId = '"+escapeQuotes(groupId)+"'";
		synchronized (app.getFinalDb()) {
			app.getFinalDb().dbexecSQL(Yihu_groupInfo.class, sql);
		}
	}
	
	/**
	 * Builds an INSERT ... SELECT statement without running it, and leaves out every optional
	 * column whose value is empty. For example, groupId "g1", ownerId "u1" and groupName "A", with
	 * everything else empty, give insert into yihu_groupInfo(groupId,groupName,ownerId) select
	 * 'g1','A','u1' where not exists(...).
	 */
	public String getGroupSql_Insert(String groupId, String groupClientId, String groupName, String groupPhoto, String publishId,
			String publishName, String staffCount, String ownerId, String createTime, String closeTime, String state, String isIn){
		StringBuffer sb_front = new StringBuffer();
		StringBuffer sb_end = new StringBuffer();
		// groupId and ownerId are required. Either one being null or empty throws
		// NullPointerException before any SQL is built.
		if(StringUtils.isEmpty(groupId)){
			throw new NullPointerException("groupId不能为空");
		}
		if(StringUtils.isEmpty(ownerId)){
			throw new NullPointerException("ownerId不能为空");
		}
		sb_front.append("insert into yihu_groupInfo(groupId");
		sb_end.append(") select '"+escapeQuotes(groupId)+"'");
		if(!StringUtils.isEmpty(groupClientId)){
			sb_front.append(",groupClientId");
			sb_end.append(",'"+escapeQuotes(groupClientId)+"'");
		}
		if(!StringUtils.isEmpty(groupName)){
			sb_front.append(",groupName");
			sb_end.append(",'"+Tools.sqliteEscape(groupName)+"'");
		}
		if(!StringUtils.isEmpty(groupPhoto)){
			sb_front.append(",groupPhoto");
			sb_end.append(",'"+escapeQuotes(groupPhoto)+"'");
		}
		if(!StringUtils.isEmpty(publishId)){
			sb_front.append(",publishId");
			sb_end.append(",'"+escapeQuotes(publishId)+"'");
		}
		if(!StringUtils.isEmpty(publishName)){
			sb_front.append(",publishName");
			sb_end.append(",'"+Tools.sqliteEscape(publishName)+"'");
		}
		if(!StringUtils.isEmpty(staffCount)){
			sb_front.append(",staffCount");
			sb_end.append(",'"+escapeQuotes(staffCount)+"'");
		}
		// ownerId was already checked to be non-empty, so this branch always runs.
		if(!StringUtils.isEmpty(ownerId)){
			sb_front.append(",ownerId");
			sb_end.append(",'"+escapeQuotes(ownerId)+"'");
		}
		if(!StringUtils.isEmpty(createTime)){
			sb_front.append(",createTime");
			sb_end.append(",'"+escapeQuotes(createTime)+"'");
		}
		if(!StringUtils.isEmpty(closeTime)){
			sb_front.append(",closeTime");
			sb_end.append(",'"+escapeQuotes(closeTime)+"'");
		}
		if(!StringUtils.isEmpty(state)){
			sb_front.append(",state");
			sb_end.append(",'"+escapeQuotes(state)+"'");
		}
		if(!StringUtils.isEmpty(isIn)){
			sb_front.append(",isIn");
			sb_end.append(",'"+escapeQuotes(isIn)+"'");
		}
		// The not exists guard makes the statement add nothing when a row for this groupId and
		// ownerId is already there, so running it twice leaves one row.
		sb_end.append(" where not exists(select * from yihu_groupInfo where groupId = '"+escapeQuotes(groupId)+"' and ownerId = '"+escapeQuotes(ownerId)+"')");
		return new StringBuilder(sb_front.toString()).append(sb_end.toString()).toString();
	}
	
	/**
	 * 收到信息加入群
	 * @param context
	 * @param netrReceiveMsg
	 */
	public List<String> parsingPush_CODE_GROUP(Context context,NetrReceiveMsg netrReceiveMsg){
		AppContext applicationContext = (AppContext) context.getApplicationContext();
		List<String> temp = new ArrayList<String>();
		String groupId = netrReceiveMsg.getGroupId();
		String groupClientId = netrReceiveMsg.getGroupClientId();
		String groupName = netrReceiveMsg.getGroupName();
		String groupPhoto = netrReceiveMsg.getGroupPhoto();
		// checkGroupInfo receives the raw push values before the default photo below is
		// substituted.
		IMFactoryHelper.getHelper().getIMSender().checkGroupInfo(netrReceiveMsg,groupId , groupClientId, groupName, groupPhoto);
		if(StringUtils.isEmpty(groupPhoto)){
			// An empty photo is replaced by the first entry of the R.array.groupPic resource
			// array.
			groupPhoto = context.getResources().getStringArray(R.array.groupPic)[0];
		}
		// Inserts a joined row with isIn and state '1'. If the user already has a row for this
		// group, even one with isIn '0', nothing is inserted and that row is left as it was.
		String sql_1 = "insert into yihu_groupInfo(groupId,groupClientId,groupName,groupPhoto,ownerId,isIn,state) select '" +
				escapeQuotes(groupId) + "','" + escapeQuotes(groupClientId) + "','" + Tools.sqliteEscape(groupName) + 
				"','" + escapeQuotes(groupPhoto) + "','" + AppConfig.getUserId() + 
				"','1','1' where not exists(select * from yihu_groupInfo where groupId = '"+escapeQuotes(groupId)+"' and ownerId = '"+AppConfig.getUserId()+"')";
		temp.add(sql_1);
		return temp;
	}
	
	/**
	 * 收到信息修改群信息(名称,头像)
	 * @param context
	 * @param netrReceiveMsg
	 */
	public List<String> parsingPush_upGroupInfo(Context context,NetrReceiveMsg netrReceiveMsg){
		AppContext applicationContext = (AppContext) context.getApplicationContext();
		List<String> temp = new ArrayList<String>();
		String groupId = netrReceiveMsg.getGroupId();
		String groupClientId = netrReceiveMsg.getGroupClientId();
		String groupName = netrReceiveMsg.getGroupName();
		String groupPhoto = netrReceiveMsg.getGroupPhoto();
		String ownerId = AppConfig.getUserId();
		// The message's insert time is formatted as yyyy-MM-dd HH:mm:ss.SSS. This lets it be
		// compared as text with closeTime values written in the same fixed-width format.
		String time = Tools.getTime(netrReceiveMsg.get_msg().getInsertTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS");
		IMFactoryHelper.getHelper().getIMSender().checkGroupInfo(netrReceiveMsg,groupId , groupClientId, groupName, groupPhoto);
		if(StringUtils.isEmpty(groupPhoto)){
			groupPhoto = context.getResources().getStringArray(R.array.groupPic)[0];
		}
		String sql_1 = "insert into yihu_groupInfo(groupId,groupClientId,groupName,groupPhoto,ownerId,isIn,state) select '" +
				escapeQuotes(groupId) + "','" + escapeQuotes(groupClientId) + "','" + Tools.sqliteEscape(groupName) + 
				"','" + escapeQuotes(groupPhoto) + "','" + ownerId + 
				"','1','1' where not exists(select * from yihu_groupInfo where groupId = '"+escapeQuotes(groupId)+"' and ownerId = '"+AppConfig.getUserId()+"')";
		// Changes the client id, name and photo only when closeTime is null or earlier than the
		// message time. A push older than the row's recorded closeTime therefore leaves the row
		// unchanged.
		String sql_2 = "update yihu_groupInfo set groupClientId = '"+escapeQuotes(groupClientId)+"' " +
				", groupName = '"+Tools.sqliteEscape(groupName)+"' , groupPhoto = '"+escapeQuotes(groupPhoto)+"' where groupId = '"+escapeQuotes(groupId)+"' and " +
						"ownerId = '"+AppConfig.getUserId()+"' and ( closeTime is null or closeTime < '"+time+"')";
		// The insert comes first so that a group seen for the first time has a row before the
		// update runs.
		temp.add(sql_1);
		temp.add(sql_2);
		return temp;
	}
	
	/**
	 * 收到信息更改不在群内标记(踢出)
	 * @param context
	 * @param netrReceiveMsg
	 */
	public List<String> parsingPush_upIsIn(Context context,NetrReceiveMsg netrReceiveMsg){
		List<String> temp = new ArrayList<String>();
		String groupId = netrReceiveMsg.getGroupId();
		// An empty groupId throws at once. The exception message names parsingPush_CODE_GROUP.
		if(StringUtils.isEmpty(groupId)){
			throw new NullPointerException("GroupInfoProvider.parsingPush_CODE_GROUP groupId 不能为空");
		}
		// Only an active, joined row is flipped to isIn '0'. Rows already left or deleted are not
		// touched.
		String sql = "update yihu_groupInfo set isIn = '0' where ownerId = '"+AppConfig.getUserId() +
				"' and isIn = '1' and state = '1' and groupId = '"+escapeQuotes(groupId)+"'";
		temp.add(sql);
		return temp;
	}
	
	/**
	 * 插入或者修改群信息
	 * @param context
	 * @param groupId
	 * @param groupClientId
	 * @param groupName
	 * @param groupPhoto
	 * @param publishId
	 * @param publishName
	 * @param staffCount
	 * @return
	 */
	public int inserOrUpdate(Context context,String groupId, String groupClientId, String groupName, String groupPhoto, String publishId,
			String publishName, String staffCount){
		AppContext app = (AppContext) context.getApplicationContext();
		String where = "groupId = '" + escapeQuotes(groupId) + "' and ownerId = '" + AppConfig.getUserId() + "'";
		synchronized (app.getFinalDb()) {
			List<Yihu_groupInfo> yihu_groupInfos = app.getFinalDb().findAllByWhere(Yihu_groupInfo.class, where);
			// A new row is created only when no row for this groupId and owner exists.
			if(yihu_groupInfos.isEmpty()){
				// The new row gets the fixed time "1900-01-01 00:00:00.001" for both createTime
				// and closeTime. Being earlier than any real time in that format, it lets the
				// closeTime check in parsingPush_upGroupInfo pass.
				Yihu_groupInfo groupInfo = new Yihu_groupInfo(groupId, groupClientId, groupName, groupPhoto, publishId, publishName,
						staffCount, AppConfig.getUserId(), "1900-01-01 00:00:00.001", "1900-01-01 00:00:00.001", "1", "1");
				app.getFinalDb().save(groupInfo);
				// The return value is the largest id in the whole table, read right after the save
				// and within the same lock, and converted with Tools.parseInt.
				String strid = app.getFinalDb().findmaxBySql(Yihu_groupInfo.class, "id",null);
				return Tools.parseInt(strid);
			} else {
				Yihu_groupInfo groupInfo = yihu_groupInfos.get(0);
				// Only non-empty arguments overwrite the stored values, so passing an empty name
				// keeps the old one.
				if(!StringUtils.isEmpty(groupName)){
					groupInfo.setGroupName(groupName);
				}
				if(!StringUtils.isEmpty(groupPhoto)){
					groupInfo.setGroupPhoto(groupPhoto);
				}
				if(!StringUtils.isEmpty(publishId)){
					groupInfo.setPublishId(publishId);
				}
				if(!StringUtils.isEmpty(publishName)){
					groupInfo.setPublishName(publishName);
				}
				if(!StringUtils.isEmpty(staffCount)){
					groupInfo.setStaffCount(staffCount);
				}
				// isIn is set back to '1' on every update, which marks a previously left group as
				// joined again. state is left as it is.
				groupInfo.setIsIn("1");
				app.getFinalDb().update(groupInfo, where);
				return groupInfo.getId();
			}
		}
	}
	
	/**
	 * 网络加载群信息
	 * @param context
	 * @param netGroupList
	 */
	public void saveOrUpDate(Context context,NetGroupList netGroupList){
		// A null list or a null result returns without doing anything.
		if(netGroupList == null || netGroupList.getResult() == null){
			return;
		}
		int size = netGroupList.getResult().size();
		for(int i = 0;i < size;i ++){
			NetGroupList.GroupListItem groupListItem = (NetGroupList.GroupListItem) netGroupList.getResult().get(i);
			saveOrUpdate(context, groupListItem);
		}
	}
	
	public void saveOrUpdate(Context context,NetGroupList.GroupListItem groupListItem){
		AppContext app = (AppContext) context.getApplicationContext();
		synchronized (app.getFinalDb()) {
			String where = "ownerId = '" + AppConfig.getUserId() + "' and groupId = '"+escapeQuotes(groupListItem.getGroupId())+"'";
			List<Yihu_groupInfo> temp = app.getFinalDb().findAllByWhere(Yihu_groupInfo.class,where);
			// The row is built entirely from the server item, with the current user as owner. It
			// is then saved as new, or written over the existing row that has the same owner and
			// groupId.
			Yihu_groupInfo yihu_groupInfo = new Yihu_groupInfo(groupListItem.getGroupId(),groupListItem.getGroupClientId(),
					groupListItem.getGroupName(), groupListItem.getGroupPhoto(), groupListItem.getCreateUserId(), 
					groupListItem.getCreateUserName(), groupListItem.getStaffCount(), 
					AppConfig.getUserId(), groupListItem.getCreateTime(), groupListItem.getCloseTime(), groupListItem.getState(), groupListItem.getIsIn());
			if(temp == null || temp.isEmpty()) {
				app.getFinalDb().save(yihu_groupInfo);
			} else {
				app.getFinalDb().update(yihu_groupInfo,where);
				// getIsIn() must not be null here. When the server reports the user as not in the
				// group, that group's chat list entry is deleted.
				if(!groupListItem.getIsIn().equals("1")){
					MsgItemUtil.delectMsgItemByChat(context, groupListItem.getGroupId());
				}
			}
		} 
		// Runs after the lock is released, on both the insert and the update path, so the chat
		// list title follows the server's group name.
		MsgItemUtil.updateMsgTitle(context, groupListItem.getGroupId(), groupListItem.getGroupName());
	}
	
	public void update(Context context,Yihu_groupInfo yihu_groupInfo){
		AppContext app = (AppContext) context.getApplicationContext();
		// The row to change is chosen by ownerId and groupId taken from the passed object, not by
		// its id field.
		String where = "ownerId = '" + AppConfig.getUserId() + "' and groupId = '"+escapeQuotes(yihu_groupInfo.getGroupId())+"'";
		app.getFinalDb().update(yihu_groupInfo,where);
	}
	
	/**
	 * 退群
	 * @param context
	 * @param groupId
	 */
	public void exitGroup(Context context,String groupId){
		AppContext app = (AppContext) context.getApplicationContext();
		synchronized (app.getFinalDb()) {
			String where = "ownerId = '" + AppConfig.getUserId() + "' and isIn = '1' and state = '1' and groupId = '"+escapeQuotes(groupId)+"'";
			List<Yihu_groupInfo> temp = app.getFinalDb().findAllByWhere(Yihu_groupInfo.class,where);
			// If the group is not an active, joined row, nothing changes.
			if(temp.size() > 0){
				Yihu_groupInfo groupInfo = temp.get(0);
				groupInfo.setIsIn("0");
				// The same where clause is reused, so only the active row for this group is
				// updated.
				app.getFinalDb().update(groupInfo,where);
			}
		}
		// Chat notifications are cleared whether or not a row was changed.
		CommonTools.delChatNotification(context);
	}
	
	/**
	 * 删除群
	 * @param context
	 * @param groupId
	 */
	public void delGroup(Context context,String groupId){
		AppContext app = (AppContext) context.getApplicationContext();
		synchronized (app.getFinalDb()) {
			String where = "ownerId = '" + AppConfig.getUserId() + "' and isIn = '1' and state = '1' and groupId = '"+escapeQuotes(groupId)+"'";
			List<Yihu_groupInfo> temp = app.getFinalDb().findAllByWhere(Yihu_groupInfo.class,where);
			if(temp.size() > 0){
				Yihu_groupInfo groupInfo = temp.get(0);
				// Sets state to '0' and keeps isIn, which already drops the row from getGroupList.
				groupInfo.setState("0");
				app.getFinalDb().update(groupInfo,where);
			}
		}
	}
	
	/**
	 * 删除该用户的群表中所有信息
	 * @param context
	 */
	public void delAllUserGroup(Context context){
		AppContext app = (AppContext) context.getApplicationContext();
		synchronized (app.getFinalDb()) {
			String where = "ownerId = '" + AppConfig.getUserId() + "'";
			// Deletes every group row of the current user, whatever their flags are.
			app.getFinalDb().deleteByWhere(Yihu_groupInfo.class, where);
		}
	}
	
	/**
	 * 转义SQL字符串常量中的单引号
	 * @param value
	 * @return
	 */
	private static String escapeQuotes(String value) {
		// Doubles each single quote, so O'Neil becomes O''Neil. A null value stays null, and
		// string concatenation turns it into the text null.
		return value == null ? null : value.replace("'", "''");
	}
}
