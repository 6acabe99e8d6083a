package com.torlelio.hospital.msg;

import android.content.Context;

import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.bean.NetrReceiveMsg;

import java.util.ArrayList;
import java.util.List;

public class MSG_PatientToDoc implements MSG_Handler {

    @Override
    public List<String> parseJsonToSQL(Context context, NetrReceiveMsg jsonObjectMsg) {
        List<String> sql = new ArrayList<String>();
        int wlzsUnRead = AppConfig.getAPP_WLZS_UNREAD(context);
        wlzsUnRead++;
        AppConfig.putAPP_WLZS_UNREAD(context, wlzsUnRead);
        return sql;
    }

}
