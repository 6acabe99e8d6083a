package com.torlelio.hospital.msg;

import android.content.Context;

import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.bean.NetrReceiveMsg;
import com.torlelio.hospital.db.ChatContentProvider;
import com.torlelio.hospital.db.MsgProvider;
import com.torlelio.hospital.db.UserInfoProvider;

import java.util.List;

public class MSG_DocTalk implements MSG_Handler {

    @Override
    public List<String> parseJsonToSQL(Context context, NetrReceiveMsg jsonObjectMsg) {
        List<String> sql ;
        MsgProvider mp = new MsgProvider(context, jsonObjectMsg);
        sql = mp.buildDocTalkSql(AppConfig.getString(context, "ORGID"));

        sql.addAll(UserInfoProvider.buildInsertDocInfoSql(jsonObjectMsg));
        sql.addAll(ChatContentProvider.getInstance().parsingPush_CODE_DOC_TO_DOC(context,jsonObjectMsg));

        return sql;
    }

}
