package com.torlelio.hospital.msg;

import android.content.Context;

import com.torlelio.hospital.bean.NetrReceiveMsg;

import java.util.List;

/**
 * 消息处理接口，所有消息处理器均实现此接口
 */
public interface MSG_Handler {

    /**
     * 解析消息转换成数据库SQL
     */
    public List<String> parseJsonToSQL(Context context, NetrReceiveMsg jsonObjectMsg);

}
