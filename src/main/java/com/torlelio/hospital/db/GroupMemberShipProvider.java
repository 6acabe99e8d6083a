/*
 * Keeps the local group member table, where one row is stored per userId and groupId pair. Both
 * reads return only rows with status '1', sorted either by updateTime or by pinyin name. Both save
 * methods add a member or merge into the existing row for that pair. Removing a member sets status
 * '0' and keeps the row.
 */
package com.torlelio.hospital.db;

import android.content.Context;

import com.torlelio.hospital.app.AppContext;
import com.torlelio.hospital.bean.NetGroupMemberList;

import java.util.List;

public class GroupMemberShipProvider {
	/**
	 * Created lazily on the first call to getInstance and reused after that.
	 */
	private static GroupMemberShipProvider groupMemberShipProvider;
	
	private GroupMemberShipProvider(){
		
	}
	
	public static GroupMemberShipProvider getInstance(){
		if(groupMemberShipProvider == null){
			groupMemberShipProvider = new GroupMemberShipProvider();
		}
		return groupMemberShipProvider;
	}

	public List<Yihu_groupMemberShip> getGroupMemberListById(Context context,String groupId){
		AppContext app = (AppContext) context.getApplicationContext();
		// Members are ordered by updateTime ascending, the value the save methods store.
		return app.getFinalDb().findAllByWhere(Yihu_groupMemberShip.class,
				"groupId = '"+escapeQuotes(groupId)+"' and status = '1' order by updateTime asc");
	}
	
	/**
	 * 根据群Id获取群成员(按照首字母排序)
	 * @param context
	 * @param groupId 群Id
	 * @return 群成员列表
	 */
	public List<Yihu_groupMemberShip> getGroupMemberListByIdOrderByPinyin(Context context,String groupId){
		AppContext app = (AppContext) context.getApplicationContext();
		// Members are sorted by userNamePinyin, which gives first-letter order.
		return app.getFinalDb().findAllByWhere(Yihu_groupMemberShip.class,
				"groupId = '"+escapeQuotes(groupId)+"' and status = '1' order by userNamePinyin asc");
	}
	
	public void saveGroupMemberList(Context context,List<Yihu_groupMemberShip> list){
		AppContext app = (AppContext) context.getApplicationContext();
		for(int i = 0;i < list.size();i ++){
			// Each item costs one query that looks up an existing row by userId and groupId.
			List<Yihu_groupMemberShip> listTemp = app.getFinalDb().findAllByWhere(Yihu_groupMemberShip.class,
					"userId = '"+escapeQuotes(list.get(i).getUserId())+"' and groupId = '"+escapeQuotes(list.get(i).getGroupId())+"'");
			boolean isDataExsit = listTemp.isEmpty() ? false : true;
			if(isDataExsit){
				Yihu_groupMemberShip groupMemberShip = listTemp.get(0);
				// changeObject merges the incoming item into the stored object, and that stored
				// object is what gets updated.
				groupMemberShip.changeObject(list.get(i));
				app.getFinalDb().update(groupMemberShip);
			} else {
				// When there is no match, the incoming object itself is saved.
				app.getFinalDb().save(list.get(i));
			}
		}
	}
	/**
	 * 保存网络获取的群成员列表
	 * @param context
	 * @param groupMemberList
	 * @param upDateTime
	 */
	public void saveGroupMemberListByNet(Context context,List<NetGroupMemberList.NetGroupMember> groupMemberList,String upDateTime){
		AppContext app = (AppContext) context.getApplicationContext();
		for(int i = 0;i < groupMemberList.size();i ++){
			List<Yihu_groupMemberShip> listTemp = app.getFinalDb().findAllByWhere(Yihu_groupMemberShip.class,
					"userId = '"+escapeQuotes(groupMemberList.get(i).getUserId())+"' and groupId = '"+escapeQuotes(groupMemberList.get(i).getGroupId())+"'");
			boolean isDataExsit = listTemp.isEmpty() ? false : true;
			if(isDataExsit){
				Yihu_groupMemberShip groupMemberShip = listTemp.get(0);
				// The shared upDateTime is passed along so that every member saved in this call
				// carries the same stamp.
				groupMemberShip.changeObject(groupMemberList.get(i),upDateTime);
				app.getFinalDb().update(groupMemberShip);
			} else {
				// A new row takes its state from the server item and uses upDateTime as its
				// updateTime.
				Yihu_groupMemberShip yihu_groupMemberShip = new Yihu_groupMemberShip(groupMemberList.get(i).getGroupId(), groupMemberList.get(i).getUserId(), 
						groupMemberList.get(i).getUserName(), groupMemberList.get(i).getPhotoUri(), groupMemberList.get(i).getUserNamePinyin(), 
						upDateTime, groupMemberList.get(i).getState());
				app.getFinalDb().save(yihu_groupMemberShip);
			}
		}
	}

	/**
	 * 根据userId,groupId删除群成员
	 * @param context
	 * @param userId
	 * @param groupId
	 */
	public void delGroupMember(Context context, String userId, String groupId) {
		AppContext app = (AppContext) context.getApplicationContext();
		app.getFinalDb().dbexecSQL(
				Yihu_groupMemberShip.class,
				"update yihu_groupMemberShip set status = '0' where userId = '"+escapeQuotes(userId)+"' and groupId = '"+escapeQuotes(groupId)+"'");
		
	}
	
	/**
	 * 转义SQL字符串常量中的单引号
	 * @param value
	 * @return
	 */
	private static String escapeQuotes(String value) {
		// Doubles each single quote and leaves null as null, the same as in GroupInfoProvider.
		return value == null ? null : value.replace("'", "''");
	}
}
