package com.torlelio.hospital.msg;

import android.content.Context;

import com.torlelio.hospital.bean.NetrReceiveMsg;
import com.torlelio.hospital.db.ChatContentProvider;
import com.torlelio.hospital.db.GroupInfoProvider;
import com.torlelio.hospital.db.MsgProvider;

import java.util.List;

public class MSG_SysGroupDel  implements MSG_Handler {
    @Override
    public List<String> parseJsonToSQL(Context context, NetrReceiveMsg jsonObjectMsg) {
        MsgProvider mp = new MsgProvider(context, jsonObjectMsg);
        List<String> sql = mp.buildSysGroupList();
        sql.add(MsgProvider.delGroupChatMsg(context, jsonObjectMsg.getGroupId()));
        sql.addAll(ChatContentProvider.getInstance().parsingPush_CODE_SYS_GROUP(context,jsonObjectMsg));
        //群信息-本地存储更新
        sql.addAll(GroupInfoProvider.getInstance().parsingPush_upIsIn(context, jsonObjectMsg));

        return sql;
    }
}
