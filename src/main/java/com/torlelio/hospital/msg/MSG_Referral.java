package com.torlelio.hospital.msg;

import android.content.Context;

import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.bean.NetrReceiveMsg;

import java.util.ArrayList;
import java.util.List;

public class MSG_Referral implements MSG_Handler {

    @Override
    public List<String> parseJsonToSQL(Context context, NetrReceiveMsg jsonObjectMsg) {
        List<String> sql = new ArrayList<String>();
        int zzzsUnRead = AppConfig.getAPP_ZZZS_UNREAD(context);
        zzzsUnRead++;
        AppConfig.putAPP_ZZZS_UNREAD(context, zzzsUnRead);
        return sql;
    }

}
