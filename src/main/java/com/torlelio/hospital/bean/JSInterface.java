/*
 * Exposes methods that a page in a WebView can call from JavaScript. A page can read the signed-in
 * doctor, open app screens, share text, show a result dialog, place a call and close the screen.
 * Several calls first look for the app list stored on the device; if it is absent, they fetch it
 * over the network behind a progress view and then call themselves again. Once the list is there,
 * they pick an entry by app id and either open it or ask the server whether a service is turned
 * on. Work that touches the WebView or shows a dialog is posted to the UI thread.
 */
package com.torlelio.hospital.bean;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.torlelio.hospital.activity.AppWebActivity;
import com.torlelio.hospital.activity.BaseActivity;
import com.torlelio.hospital.activity.MyLoveActivity;
import com.torlelio.hospital.activity.OpenPhoneClinic;
import com.torlelio.hospital.activity.PhoneClinic;
import com.torlelio.hospital.activity.RelationAddressBook;
import com.torlelio.hospital.activity.ShowImage;
import com.torlelio.hospital.activity.WlzxOpened;
import com.torlelio.hospital.activity.WlzxPatient;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppContext;
import com.torlelio.hospital.contant.Constant;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CommonTools;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.widget.PopDialog;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;

public class JSInterface {
    /**
     * The hosting screen, used to start other screens, show and hide progress, show toasts and
     * close itself.
     */
    private BaseActivity activity;
    /**
     * The page that receives the buildUserAuth script from getUserInfo.
     */
    private WebView webView;

    public JSInterface(BaseActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * Opens a link to another site than homeHost outside the app, so that its page never reaches
     * this bridge; returns whether it did.
     */
    public static boolean openOutside(Activity activity, String homeHost, String url) {
        // A URL with no host gives null here, and such a link is treated as outside.
        String host = Uri.parse(url).getHost();
        // Hosts that differ only in letter case count as the same site.
        if (host != null && host.equalsIgnoreCase(homeHost)) {
            return false;
        }
        // When no app can open the link, the exception is dropped but true is still returned, so
        // the caller still counts the link as handled.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
        }
        return true;
    }


    /**
     * 向Html中传输用户信息
     */
    @JavascriptInterface
    public void getUserInfo() {
        // The user cached in AppContext is tried first.
        User loginInfo = ((AppContext) activity.getApplication()).user;

        // The user is read back from the stored file only when AUTO_LOGIN is set. A user found
        // there is kept in AppContext, so later calls skip the file.
        if (loginInfo == null && AppConfig.getBoolean(activity, "AUTO_LOGIN")) {
            User user = CommonTools.fileToDoctor(activity);
            if (user != null) {
                loginInfo = user;
                ((AppContext) activity.getApplication()).user = loginInfo;
            }
        }
        // With no user, nothing is sent and buildUserAuth is not called.
        if (loginInfo != null) {
            // Each value is escaped so that quotes, backslashes and line breaks in it stay inside
            // its single-quoted argument in the script.
            String userId = escapeJs(loginInfo.getUserId());
            String orgId = escapeJs(loginInfo.getOrgId());
            String userName = escapeJs(loginInfo.getUserName());
            String orgName = escapeJs(loginInfo.getOrgName());
            String loginId = escapeJs(loginInfo.getLoginId());
            // 医生 ID  医生所在医院ID  医生名字  医生所在医院名字  医生账号
            final String script = "javascript:buildUserAuth('" + userId + "','" + orgId + "','" + userName + "','" + orgName + "','" + loginId + "')";
            // Bridge calls come on the WebView's own thread; the WebView is used on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Loading a javascript: URL runs the script in the current page instead of
                    // navigating away.
                    webView.loadUrl(script);
                }
            });
        }
    }

    // 转义后放入单引号 JS 字符串
    private static String escapeJs(String value) {
        // A null value becomes the text null, which the surrounding quotes turn into the string
        // 'null' in the page.
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again. For example, O'Brien becomes O\'Brien and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    //审方关联卡
    @JavascriptInterface
    public void lookCard(final String url) {
        // With the stored list, the entry with appid "4" is opened. Without it, the list is
        // fetched and lookCard runs again.
        NetAppList netAppList = CommonTools.getAppInfoByLocal(activity);
        if (netAppList != null) {
            NetAppList.NetAppItem netAppItem = null;
            for (NetAppList.NetAppItem netAppItem1 : netAppList.getResult()) {
                if ("4".equals(netAppItem1.getAppid())) {
                    netAppItem = netAppItem1;
                    break;
                }
            }
            // If no item has appid "4", there is no page to open.
            if (netAppItem != null) AppWebActivity.toAppWebActivity(activity, netAppItem);
            return;
             } else {
        CommonTools.getAppInfoByNet(activity, new AjaxCallBack<Result>() {
            @Override
            public void onStart() {
                super.onStart();
                activity.showProgress();
            }

            @Override
            public void onSuccess(Result t) {
                super.onSuccess(t);
                // A response that is not a success goes to onFailure with no throwable and the
                // server's message.
                if (t.isSuccess()) {
                    activity.showContent();
                     lookCard(url);
                } else {
                    onFailure(null, t.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                activity.showContent();
                if (t == null) {
                    CustomToast.showToast(activity, strMsg);
                } else {
                    CustomToast.showToast(activity, strMsg);
                }
            }
        });
    }
}

    //查看通讯录
    @JavascriptInterface
    public void lookContacts() {
        activity.startActivity(new Intent(activity, RelationAddressBook.class));
    }

    //查看图文APP
    @JavascriptInterface
    public void lookPhotoSelect() {
        // Passes app id "2", which toAppByAppItem maps to server id "1".
        toAppByAppItem("2");
    }

    //查看网络咨询app
    @JavascriptInterface
    public void lookNetSelect() {
        // Passes app id "1", which toAppByAppItem maps to server id "2".
        toAppByAppItem("1");
    }

    //查看爱心等级
    @JavascriptInterface
    public void lookLoveLever() {
        activity.startActivity(new Intent(activity, MyLoveActivity.class));
    }

    //申请预约挂号
    @JavascriptInterface
    public void sendReservationManager(final String url) {
        // With the stored list, the server is asked whether appointment booking is open for this
        // doctor. Without it, the list is fetched first and the method runs again with a null url.
        NetAppList netAppList = CommonTools.getAppInfoByLocal(activity);
        if (netAppList != null) {
            CommonTools.getYYGL_isOpen(new AjaxCallBack<Result>() {
                @Override
                public void onStart() {
                    super.onStart();
                    activity.showProgress();
                }

                @Override
                public void onSuccess(Result t) {
                    super.onSuccess(t);
                    activity.showContent();
                    try {
                        if (t.isSuccess()) {
                            // The data must be a JSON object whose Result array has at least one
                            // element; a missing key or an empty array throws and ends in the
                            // not-enabled message.
                            JSONObject jsonObject = new JSONObject(t.getData());
                            JSONArray jsonArray = jsonObject.getJSONArray("Result");
                            String doctorService_gh = ((JSONObject) jsonArray.get(0)).optString("doctorService_gh", "0");
                            // Only "2" opens the entry with appid "8". A missing field reads as
                            // "0", and every value other than "2" falls through to the not-enabled
                            // message.
                            if ("2".equals(doctorService_gh)) {
                                NetAppList.NetAppItem netAppItem = null;
                                for (NetAppList.NetAppItem netAppItem1 : netAppList.getResult()) {
                                    if ("8".equals(netAppItem1.getAppid())) {
                                        netAppItem = netAppItem1;
                                        break;
                                    }
                                }
                                AppWebActivity.toAppWebActivity(activity, netAppItem);
                                return;
                            }
                        }
                        // Reached for a failed response or a value other than "2". The null
                        // throwable makes onFailure show the fixed not-enabled text rather than
                        // the server's message.
                        onFailure(null, "尊敬的医生，您尚未开通门诊预约挂号服务。");
                    } catch (Exception e) {
                        onFailure(null, "尊敬的医生，您尚未开通门诊预约挂号服务。");
                    }
                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                    activity.showContent();
                    // A null throwable marks a check made in this code, so the fixed text is
                    // shown; a network error shows its own message.
                    if (t == null) {
                        CustomToast.showToast(activity, "尊敬的医生，您尚未开通门诊预约挂号服务。");
                    } else {
                        CustomToast.showToast(activity, strMsg);
                    }
                }
            });
        } else {
            CommonTools.getAppInfoByNet(activity, new AjaxCallBack<Result>() {
                @Override
                public void onStart() {
                    super.onStart();
                    activity.showProgress();
                }

                @Override
                public void onSuccess(Result t) {
                    super.onSuccess(t);
                    if (t.isSuccess()) {
                        activity.showContent();
                        sendReservationManager(null);
                    } else {
                        onFailure(null, t.getMessage());
                    }
                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                    activity.showContent();
                    if (t == null) {
                        CustomToast.showToast(activity, strMsg);
                    } else {
                        CustomToast.showToast(activity, strMsg);
                    }
                }
            });
        }
    }

    //就诊人管理
    @JavascriptInterface
    public void showPatientManager(final String url) {
        // The entry with appid "7" is opened. If none matches, netAppItem stays null and is passed
        // on as it is.
        NetAppList.NetAppItem netAppItem = null;
        NetAppList netAppList = CommonTools.getAppInfoByLocal(activity);
        if (netAppList != null) {
            for (NetAppList.NetAppItem netAppItem1 : netAppList.getResult()) {
                if ("7".equals(netAppItem1.getAppid())) {
                    netAppItem = netAppItem1;
                    break;
                }
            }
            AppWebActivity.toAppWebActivity(activity, netAppItem);
                return;
           } else {
        CommonTools.getAppInfoByNet(activity, new AjaxCallBack<Result>() {

            @Override
            public void onStart() {
                super.onStart();
                activity.showProgress();
            }

            @Override
            public void onSuccess(Result t) {
                super.onSuccess(t);
                if (t.isSuccess()) {
                    activity.showContent();
                    // Runs again with a null url now that the list fetch has succeeded.
                    showPatientManager(null);
                } else {
                    onFailure(null, t.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                activity.showContent();
                if (t == null) {
                    CustomToast.showToast(activity, strMsg);
                } else {
                    CustomToast.showToast(activity, strMsg);
                }
            }
        });
    }
}

    //打开外部浏览器
    @JavascriptInterface
    public void openAppWebView(String url) {
        Intent intent = new Intent();
        // This is the action string of Intent.ACTION_VIEW, so the system picks an app by the URL's
        // scheme.
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        activity.startActivity(intent);
    }

    //分享
    @JavascriptInterface
    public void share(String text) {
        // The text goes out as plain text through the system chooser, so the user picks the target
        // app on each share.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/plain");
        activity.startActivity(Intent.createChooser(intent, "分享"));
    }

    //微信分享
    @JavascriptInterface
    public void shareWX(String text) {
        // The API object is created and registered on every call with the same app id.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID", false);
        wxapi.registerApp("YOUR_WX_APP_ID");
        // 朋友圈分享所需的最低微信版本
        if (wxapi.getWXAppSupportAPI() > Constant.TIMELINE_SUPPORTED_VERSION) {
            // Reached only when the installed app reports a supported API level above the timeline
            // threshold; otherwise a toast says registration failed.
            WXTextObject textObject = new WXTextObject();
            textObject.text = text;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObject;
            msg.description = text;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("text");
            req.message = msg;
            // This scene sends the text to the timeline rather than to a single chat.
            req.scene = SendMessageToWX.Req.WXSceneTimeline;

            wxapi.sendReq(req);
        } else {
            CustomToast.showToast(activity, "注册微信API失败");
        }
    }

    private String buildTransaction(final String type) {
        // Gives the type followed by the current time in milliseconds, or just the time when type
        // is null; shareWX passes "text".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    //申请结果反馈到H5
    @JavascriptInterface
    public void sendResult(final String result) {
        // Results for which StringUtils.isEmpty holds show no dialog.
        if (StringUtils.isEmpty(result)) return;
        String content = "申请成功";
        // Only "0" reports failure; any other non-empty value, such as "1" or "2", reports
        // success.
        if (result.equals("0")) content = "申请失败";
        final String message = content;
        // The dialog is made and shown on the UI thread, not on the bridge's.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PopDialog dialog = new PopDialog(activity, message, "确定", new PopDialog.I_ClickListener() {
                    @Override
                    public void btnCertain() {
                        // Only "1" closes the screen on confirm, so a success shown for any other
                        // value leaves the screen open.
                        if (result.equals("1")) {
                            activity.finish();
                        }
                    }

                    @Override
                    public void btnCancel() {
                    }
                });
                dialog.show();
            }
        });
    }

    //JS 返回事件
    @JavascriptInterface
    public void returnBack() {
        // Closes the hosting activity, and the page goes with it.
        activity.finish();
    }

    //展示大图
    @JavascriptInterface
    public void showImage(String url) {
        // The image URL goes under the PATH key, and BottomShow is set to false for images opened
        // from a page.
        Intent intent = new Intent(activity, ShowImage.class);
        intent.putExtra("PATH", url);
        intent.putExtra(ShowImage.BottomShow, false);
        activity.startActivity(intent);

    }

    //拨打电话
    @JavascriptInterface
    public void callPhone(String phoneNumber) {
        // The number is appended to "tel:" as given. ACTION_CALL places the call without showing
        // the dialer first and needs the CALL_PHONE permission at run time.
        Intent intent = new Intent(Intent.ACTION_CALL,
                Uri.parse("tel:" + phoneNumber));
        activity.startActivity(intent);
    }

    private void toAppByAppItem(final String appId) {
        // Without the stored list, the list is fetched and the method runs again with the same
        // appId.
        NetAppList netAppList = CommonTools.getAppInfoByLocal(activity);
        if (netAppList != null) {
            NetAppList.NetAppItem netAppItem = null;
            for (NetAppList.NetAppItem netAppItem1 : netAppList.getResult()) {
                // If no item matches appId, netAppItem stays null and the app has no introduction.
                if (appId.equals(netAppItem1.getAppid())) {
                    netAppItem = netAppItem1;
                    break;
                }
            }
            final String appintr = netAppItem == null ? null : netAppItem.getAppintr();
            // Server ids swap the app ids: "1" asks about "2", "2" asks about "1", and anything
            // else asks about "0".
            String serverid = "0";
            if ("1".equals(appId)) {
                serverid = "2";
            } else if ("2".equals(appId)) {
                serverid = "1";
            }
            CommonTools.getAppIsOpened(activity, serverid, new AjaxCallBack<Result>() {
                @Override
                public void onStart() {
                    super.onStart();
                    activity.showProgress();
                }

                @Override
                public void onSuccess(Result t) {
                    super.onSuccess(t);
                    if (!t.isSuccess()) {
                        onFailure(null, t.getMessage());
                    } else {
                        activity.showContent();
                        Type type = new TypeToken<NetDoctorPrice>() {
                        }.getType();
                        // The response data is parsed as NetDoctorPrice, and only the first price
                        // item decides which screen opens.
                        NetDoctorPrice doctorPrice = new Gson().fromJson(t.getData(), type);
                        Intent intent = new Intent();
                        // With no price items, app "1" opens WlzxOpened and app "2" opens
                        // OpenPhoneClinic, each with the app introduction.
                        if (doctorPrice.getResult() == null || doctorPrice.getResult().size() == 0) {
                            if ("1".equals(appId)) {
                                intent.setClass(activity, WlzxOpened.class);
                                intent.putExtra("appintr", appintr);
                            } else if ("2".equals(appId)) {
                                intent.setClass(activity, OpenPhoneClinic.class);
                                intent.putExtra("appintr", appintr);
                            }
                        } else {
                            // For service "1", a size of null or "0" opens OpenPhoneClinic with
                            // the introduction and price, and any other size opens PhoneClinic
                            // with the item's status. Service "2" does the same with WlzxOpened
                            // and WlzxPatient. For example, appId "2" sends server id "1", and a
                            // reply whose first item has service "1" and size "3" opens
                            // PhoneClinic.
                            NetDoctorPrice.DoctorPriceItem doctorPriceItem = doctorPrice.getResult().get(0);
                            if ("1".equals(doctorPriceItem.getServiceId())) {
                                if (doctorPrice.getSize() == null || "0".equals(doctorPrice.getSize())) {
                                    intent.setClass(activity, OpenPhoneClinic.class);
                                    intent.putExtra("appintr", appintr);
                                    intent.putExtra("doctorPrice", doctorPriceItem.getDoctorPrice());
                                } else {
                                    intent.putExtra("status", doctorPriceItem.getStatus());
                                    intent.setClass(activity, PhoneClinic.class);
                                }
                            } else if ("2".equals(doctorPriceItem.getServiceId())) {
                                if (doctorPrice.getSize() == null || "0".equals(doctorPrice.getSize())) {
                                    intent.setClass(activity, WlzxOpened.class);
                                    intent.putExtra("appintr", appintr);
                                    intent.putExtra("doctorPrice", doctorPriceItem.getDoctorPrice());
                                } else {
                                    intent.putExtra("status", doctorPriceItem.getStatus());
                                    intent.setClass(activity, WlzxPatient.class);
                                }
                            }
                        }
                        activity.startActivity(intent);
                    }
                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                    // A null throwable carries the server's message, while a network error shows
                    // the generic failure toast; the progress view is hidden after either.
                    if (t == null) {
                        CustomToast.showToast(activity, strMsg);
                    } else {
                        CustomToast.showFalseToast(activity);
                    }
                    activity.showContent();
                }
            });
        } else {
            CommonTools.getAppInfoByNet(activity, new AjaxCallBack<Result>() {
                @Override
                public void onStart() {
                    super.onStart();
                    activity.showProgress();
                }

                @Override
                public void onSuccess(Result t) {
                    super.onSuccess(t);
                    if (t.isSuccess()) {
                        activity.showContent();
                        toAppByAppItem(appId);
                    } else {
                        onFailure(null, t.getMessage());
                    }

                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                    activity.showContent();
                    if (t == null) {
                        CustomToast.showToast(activity, strMsg);
                    } else {
                        CustomToast.showToast(activity, strMsg);
                    }
                }
            });
        }
    }
}
