package com.torlelio.hospital.msg;

import android.content.Context;

import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.bean.NetrReceiveMsg;
import com.torlelio.hospital.db.ChatContentProvider;
import com.torlelio.hospital.db.GroupInfoProvider;
import com.torlelio.hospital.db.MsgProvider;

import java.util.List;

public class MSG_SysGroup implements MSG_Handler {

    @Override
    public List<String> parseJsonToSQL(Context context, NetrReceiveMsg jsonObjectMsg) {

        String relationid = AppConfig.getUserId();

        MsgProvider mp = new MsgProvider(context, jsonObjectMsg);
        List<String> sql = ChatContentProvider.getInstance().parsingPush_CODE_SYS_GROUP(context,jsonObjectMsg);
        jsonObjectMsg.setSourceName("系统");
        jsonObjectMsg.setMsgType(String.valueOf(0));
        if("1".equals(jsonObjectMsg.getCode())){
            //群信息新增-本地数据更新
            sql.addAll(GroupInfoProvider.getInstance().parsingPush_upGroupInfo(context, jsonObjectMsg));
            sql.addAll(mp.buildGroupTalkSql());
        }else if("2".equals(jsonObjectMsg.getCode())){
            //成员剔除
            if(jsonObjectMsg.getTargetId().equals(relationid)){
                //自己被剔除
                //群信息-本地存储更新
                sql.addAll(GroupInfoProvider.getInstance().parsingPush_upIsIn(context, jsonObjectMsg));
                sql.addAll(mp.buildSysGroupList());

                sql.add(MsgProvider.delGroupChatMsg(context, jsonObjectMsg.getGroupId()));
            }else{
                //不是自己被剔除
                sql.addAll(GroupInfoProvider.getInstance().parsingPush_upGroupInfo(context, jsonObjectMsg));
                sql.addAll(mp.buildGroupTalkSql());
            }


        }else if("3".equals(jsonObjectMsg.getCode())){
            //解散群聊
            if(!jsonObjectMsg.getTargetId().equals(relationid)){
                sql.addAll(mp.buildGroupTalkSql());
            }else{
                sql.add(MsgProvider.delGroupChatMsg(context, jsonObjectMsg.getGroupId()));
            }


        }else if("4".equals(jsonObjectMsg.getCode())){
            //管理员变更自己受影响
            sql.addAll(GroupInfoProvider.getInstance().parsingPush_upGroupInfo(context, jsonObjectMsg));
            sql.addAll(mp.buildGroupTalkSql());
        }else if("5".equals(jsonObjectMsg.getCode())){
            //接收新成员加入群聊
            sql.addAll(GroupInfoProvider.getInstance().parsingPush_upGroupInfo(context, jsonObjectMsg));
            sql.addAll(mp.buildGroupTalkSql());
        }

        return sql;
    }

}
