/*
 * Builds SQL text for queries on searchview by concatenating the caller's values; the methods only
 * return the string. Search text goes through thranString into a LIKE pattern with '/' as escape
 * character. Other text goes through quote, and dataType goes through number, which leaves
 * integers unquoted.
 */
package com.torlelio.hospital.tools;

import android.text.TextUtils;

public class LongStringContent {
    /**
     * For "O'Neil" the result is '%/O''Neil%' ESCAPE '/' , so the first character is matched
     * literally and any text may come before or after. A null conent yields the text null in the
     * pattern.
     */
    public static String thranString(String conent){
        // double single quotes so the search text stays inside the SQL literal
        return  "'%/" + (conent == null ? null : conent.replace("'", "''")) + "%' ESCAPE   '/' ";
    }

    /**
     * String.valueOf turns null into the text "null" before quotes are doubled.
     */
    private static String quote(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    private static String number(String value) {
        // Text such as "12" or " -3 " passes through as an unquoted number. Anything else, for
        // example "1;x", becomes the literal '1;x'.
        if (value != null && value.trim().matches("-?\\d+")) {
            return value;
        }
        return "'" + quote(value) + "'";
    }
    
    /**
     * 对聊天界面的搜索进行解析
     * @param conent  搜索内容
     * @param orgId  当前用户的组织ID
     * @param userId  当前用户的用户ID
     * @return
     */
    public static String getDbUserAndMsgStringBySearch(String conent, String orgId, String userId){
    	StringBuffer sql = new StringBuffer();
		sql.append("select * , '' as mCount from searchview ");
		sql.append("where ");
		sql.append("((userName like "+thranString(conent)+" or spells like "+thranString(conent)+")");
		sql.append("and ( ");
		// Type 12 rows of the organisation are dropped when the same userId has a type 11 row
		// owned by the current user, so such a userId is matched only through its type 11 row.
		sql.append("(orgId = '"+quote(orgId)+"' and dataType = 12 and userId not in (select userId from searchview where dataType = 11 and ownerId = '"+quote(userId)+"')) ");
		sql.append("or(dataType = 11 and ownerId = '"+quote(userId)+"') ");
		sql.append(")) ");
		
		// This OR sits outside the parentheses above, so type 13 group-name matches are added
		// regardless of the name and orgId conditions.
		sql.append("or (groupName like "+thranString(conent)+" and ownerId = '"+quote(userId)+"' and dataType = 13) ");
		
		sql.append("union all  ");
		// Each union part selects * plus one mCount column so the column counts agree. Here mCount
		// counts type 15 content matches per userId; in the last part it counts type 16 matches
		// per groupId.
		sql.append("select * , count(1) as mCount from searchview  ");
		sql.append("where content like "+thranString(conent)+" and ownerId = '"+quote(userId)+"' and dataType = 15 ");
		sql.append("group by userId ");
		sql.append("union all  ");
		sql.append("select * , count(1) as mCount from searchview  ");
		sql.append("where content like "+thranString(conent)+" and ownerId = '"+quote(userId)+"' and dataType = 16 ");
		sql.append("group by groupId");
		return sql.toString();
    }
    
    /**
     * 解析通讯录黄页 搜索内容
     * @param conent 搜索内容
     * @param orgId 当前用户的组织ID
     * @param userId 当前用户的用户ID
     * @return
     */
    public static String getDbAddressbookUserStringBySearch(String conent, String orgId, String userId){
    	StringBuffer sql = new StringBuffer();
		sql.append("select *  from searchview ");
		sql.append("where(userName like "+thranString(conent)+" or spells like "+thranString(conent)+" or userAccount like "+thranString(conent)+")");
		sql.append("and orgId = '"+quote(orgId)+"' and userId <> '"+quote(userId)+"' and dataType = 12");
		return sql.toString();
    }
    
    /**
     * 解析通讯录黄页 搜索内容
     * @param conent  搜索内容
     * @param orgId 当前用户的组织ID
     * @param userId 当前用户的用户ID
     * @return
     */
    public static String getDbUserStringBySearch(String conent, String orgId, String userId){
    	StringBuffer sql = new StringBuffer();
    	sql.append("select *  from searchview ");
    	sql.append("where(userName like "+thranString(conent)+" or spells like "+thranString(conent)+" or userAccount like "+thranString(conent)+")");
    	sql.append("and ( ");
    	sql.append("(orgId = '"+quote(orgId)+"' and dataType = 12 and userId not in (select userId from searchview where dataType = 11 and ownerId = '"+quote(userId)+"')) ");
    	sql.append("or(dataType = 11 and ownerId = '"+quote(userId)+"') ");
    	sql.append(") ");
    	// Excludes the current user and one fixed userId.
    	sql.append("and userId <> '"+quote(userId)+"' and userId <> '99999999999'");
    	return sql.toString();
    }
    
    
    /**
     * 通讯录搜索展示
     * @param conent  搜索内容
     * @param orgId  当前用户的组织ID
     * @param dataType 											
     * @param groupId  群组ID（注意传过来的群组ID是黄页或者通讯录中点中的对象的群组ID）
     * @param userId  当前用户ID
     * @return
     */
    public static String getDbUserStringBySearch(String conent, String orgId, String dataType, String groupId, String userId, String sessionId){
    	StringBuffer sql = new StringBuffer();
    	sql.append("select * from searchview ");
    	sql.append("where ");
    	sql.append(" (content like "+thranString(conent)+" and ownerId = '"+quote(userId)+"' and dataType = "+number(dataType)+") ");
    	// roomId uses groupId when it is non-empty, otherwise sessionId.
    	sql.append("and roomId = '"+quote(!TextUtils.isEmpty(groupId) ? groupId : sessionId)+"'");
    	return sql.toString();
    }

}
