package com.torlelio.hospital.msg;

import android.content.Context;

import com.torlelio.hospital.bean.NetrReceiveMsg;
import com.torlelio.hospital.db.ChatContentProvider;
import com.torlelio.hospital.db.GroupInfoProvider;
import com.torlelio.hospital.db.MsgProvider;
import com.torlelio.hospital.db.UserInfoProvider;

import java.util.List;

public class MSG_GroupTalk implements MSG_Handler {

    @Override
    public List<String> parseJsonToSQL(Context context, NetrReceiveMsg jsonObjectMsg) {
        MsgProvider mp = new MsgProvider(context, jsonObjectMsg);
        List<String> sql = mp.buildGroupTalkSql();
        sql.addAll(ChatContentProvider.getInstance().parsingPush_CODE_GROUP(context, jsonObjectMsg));
        sql.addAll(GroupInfoProvider.getInstance().parsingPush_CODE_GROUP(context, jsonObjectMsg));
        sql.addAll(UserInfoProvider.buildInsertDocInfoSql(jsonObjectMsg));
        return sql;
    }

}
