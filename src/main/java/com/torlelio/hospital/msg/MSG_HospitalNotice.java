package com.torlelio.hospital.msg;

import android.content.Context;

import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppContext;
import com.torlelio.hospital.bean.NetrReceiveMsg;
import com.torlelio.hospital.bean.User;
import com.torlelio.hospital.db.MsgProvider;
import com.torlelio.hospital.tools.CommonTools;

import java.util.ArrayList;
import java.util.List;

public class MSG_HospitalNotice implements MSG_Handler {

    @Override
    public List<String> parseJsonToSQL(Context context, NetrReceiveMsg jsonObjectMsg) {
        AppContext ac = (AppContext) context.getApplicationContext();
        if(ac.user == null){
            if(AppConfig.getBoolean(ac, "AUTO_LOGIN")){
                User u = CommonTools.fileToDoctor(ac);//解析缓存文件
                if(u != null){
                    ac.user = u;
                }
            }
        }
        if(ac.user == null){
            return new ArrayList<String>();
        }
        MsgProvider mp = new MsgProvider(context, jsonObjectMsg);
        List<String> sql = mp.buildHosNoticeSql(ac.user.getOrgName());
        return sql;
    }
}
