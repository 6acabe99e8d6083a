/*
 * Connects the app's IM lifecycle to JPush: init turns on debug mode and initialises JPush, and
 * start sets the push alias through the Jpush_SetAliasAndTags service. stop clears the alias and
 * notifications and stops push, and getIMSender returns the shared JPush_IMSender.
 */
package com.torlelio.hospital.jpush;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.bean.User;
import com.torlelio.hospital.im.IMFactory;
import com.torlelio.hospital.im.IMSender;

public class JpushIM implements IMFactory {

    private static final String MAIN_URL_JPush = "http://uc.example/jkzlapi.asmx/unifymethod";
    /**
     * A prefix that ends with the informationId parameter, so callers append an article id.
     */
    public static final String NEWS_CONTENT = "http://app.example//View/Share/InstitutionsArticlesInfo.aspx?appType=1&informationId=";

    @Override
    public void init(Context context) {
        // Debug mode is set before init.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(context);
    }

    @Override
    public void start(Context context, User user) {
        String userId = AppConfig.getUserId();
        // The alias is set in a separate service, which receives the AppConfig user id under
        // "USERID".
        Intent aliasIntent = new Intent(context, Jpush_SetAliasAndTags.class);// 启动设置别名的服务
        aliasIntent.putExtra("USERID", userId);
        context.startService(aliasIntent);
    }

    @Override
    public void stop(Context context) {
        // An empty alias with null tags is set before push is stopped, and notifications are
        // removed.
        JPushInterface.setAliasAndTags(context, "", null);
        JPushInterface.clearAllNotifications(context);
        JPushInterface.stopPush(context);
    }

    @Override
    public String getMainUrl() {
        // The setting hospital.main_url points the app at another server (the stand-in in runs and tests).
        return System.getProperty("hospital.main_url", MAIN_URL_JPush);
    }

    @Override
    public IMSender getIMSender() {
        return JPush_IMSender.getIMSender();
    }
}
