package com.torlelio.hospital.msg;

import android.content.Context;

import com.torlelio.hospital.bean.NetrReceiveMsg;
import com.torlelio.hospital.db.ChatContentProvider;
import com.torlelio.hospital.db.MsgProvider;

import java.util.List;

public class MSG_SysFriend implements MSG_Handler {

    @Override
    public List<String> parseJsonToSQL(Context context, NetrReceiveMsg jsonObjectMsg) {
        MsgProvider mp = new MsgProvider(context, jsonObjectMsg);
        List<String> sql = mp.buildSysFriendSql();
        sql.addAll(ChatContentProvider.getInstance().parsingPush_CODE_SYS_FRIENDS(context,jsonObjectMsg));

        return sql;
    }

}
