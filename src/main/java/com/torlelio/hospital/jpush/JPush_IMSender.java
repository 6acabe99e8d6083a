/*
 * Sends chat messages of every content type to the IM server through one HTTP call and mirrors the
 * outcome into the local chat database and the open chat screen. The four public send methods all
 * delegate to sendMessageByNet. That method builds the request map, posts it, and in the callback
 * updates both the in-memory ChatContent and its Yihu_chatContent row before telling the UI
 * through notifiUI. A server success, a "-10001" rejection and any other failure each end with the
 * row's send flag set to "1" or "-1". One shared instance is handed out by getIMSender.
 */
package com.torlelio.hospital.jpush;

import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.activity.ChatActivity;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppContext;
import com.torlelio.hospital.app.AppException;
import com.torlelio.hospital.bean.ChatContent;
import com.torlelio.hospital.bean.NetChatContent;
import com.torlelio.hospital.bean.NetrReceiveMsg;
import com.torlelio.hospital.contant.Constant;
import com.torlelio.hospital.db.ChatContentProvider;
import com.torlelio.hospital.db.GroupInfoProvider;
import com.torlelio.hospital.db.Yihu_chatContent;
import com.torlelio.hospital.im.IMSender;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.tools.Tools;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

public class JPush_IMSender implements IMSender {
    /**
     * Created lazily on the first getIMSender call and reused afterwards.
     */
    private static JPush_IMSender jPush_IMSender;

    /**
     * Private, so instances come only from getIMSender.
     */
    private JPush_IMSender() {
    }

    public static JPush_IMSender getIMSender() {
        if (jPush_IMSender == null) {
            jPush_IMSender = new JPush_IMSender();
        }
        return jPush_IMSender;
    }

    /**
     * 发送文本
     */
    @Override
    public void sendText(ChatActivity chatActivity, String nowRoomId, String nowRoomName, boolean nowIsGroup, ChatContent chatContent, Yihu_chatContent yihu_chatContent) {
        // Text, recommendation, audio and image sends share one request path; the content type
        // inside chatContent decides how the payload is built.
        sendMessageByNet(chatActivity, nowRoomId, nowRoomName, nowIsGroup, chatContent, yihu_chatContent);
    }

    /**
     * 发送推荐
     */
    @Override
    public void sendRecommend(ChatActivity chatActivity, String nowRoomId, String nowRoomName, boolean nowIsGroup, ChatContent chatContent, Yihu_chatContent yihu_chatContent) {
        sendMessageByNet(chatActivity, nowRoomId, nowRoomName, nowIsGroup, chatContent, yihu_chatContent);
    }

    /**
     * 发送语音
     */
    @Override
    public void sendAudio(ChatActivity chatActivity, String nowRoomId, String nowRoomName, boolean nowIsGroup, ChatContent chatContent, Yihu_chatContent yihu_chatContent) {
        sendMessageByNet(chatActivity, nowRoomId, nowRoomName, nowIsGroup, chatContent, yihu_chatContent);
    }

    /**
     * 发送图片
     */
    @Override
    public void sendImage(ChatActivity chatActivity, final String nowRoomId, final String nowRoomName, final boolean nowIsGroup, final ChatContent chatContent, final Yihu_chatContent yihu_chatContent) {
        sendMessageByNet(chatActivity, nowRoomId, nowRoomName, nowIsGroup, chatContent, yihu_chatContent);
    }
    /**
     * 通过接口发送消息
     * @param nowRoomId 要发给谁
     * @param nowRoomName 要发给谁的名字
     * @param nowIsGroup 是否是群聊
     * @param chatContent 消息内容
     * @param yihu_chatContent 消息进数据库
     */
    @Override
    public void sendMessageByNet(final ChatActivity chatActivity, final String nowRoomId, final String nowRoomName, final boolean nowIsGroup, final ChatContent chatContent, final Yihu_chatContent yihu_chatContent) {
        // The application is assumed to be AppContext; app is captured by the callback for toasts,
        // database updates and the chat handler.
        final AppContext app = ((AppContext) chatActivity.getApplication());
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("toAppType", "1");
        // Groups are sent with operCode "11001" and one-to-one chats with "11000".
        if (nowIsGroup) {
            map.put("operCode", "11001");
        } else {
            map.put("operCode", "11000");
        }
        map.put("sourceId", AppConfig.getUserId());
        map.put("sourceName", app.user.getUserName());
        int content_type = chatContent.getContent_type();
        map.put("contentType", String.valueOf(content_type));
        // Read once and reused for the payload and later for the isForwarding flag.
        String msgContent = chatContent.getContent();
        // Types 0 and 4 send the content unchanged, while types 1 and 2 may be converted; any
        // other type sends no msgContent at all.
        if (content_type == 0) {
            try {
                map.put("msgContent", msgContent);
            } catch (Exception e) {
            }
        } else if (content_type == 4) {
            map.put("msgContent", msgContent);
        } else if (content_type == 2 || content_type == 1) {
            if (msgContent.contains("http")) {
                // 只传Url
                map.put("msgContent", chatContent.getContent());
            } else {
                // 传本地文件的Base64内容
                try {
                    map.put("msgContent", Tools.getImageBase64(msgContent, app));
                } catch (AppException e1) {
                    // If encoding fails, the message is marked failed and the UI is told before
                    // any network call; the return skips the post.
                    e1.printStackTrace();
                    // 将发送失败状态存入DB
                    yihu_chatContent.setIsSend("-1");// 发送状态
                    ChatContentProvider.getInstance().update(app,
                            yihu_chatContent, yihu_chatContent.getId());
                    chatContent.sendStatus = -1;
                    notifiUI(app, chatContent.getId(), chatContent.sendStatus);
                    return;
                }
            }
            // Only types 1 and 2 carry msgRemark.
            map.put("msgRemark", chatContent.getMsgRemark());
        }
        map.put("targetId", nowRoomId);
        map.put("targetName", nowRoomName);
        // For any type, the flag is "1" whenever the content contains "http", so a plain text
        // message holding a link is also flagged "1".
        map.put("isForwarding", msgContent.contains("http") ? "1" : "0");
        // The post is asynchronous, so this method returns before the outcome is known; the
        // callback later mutates the captured chatContent and yihu_chatContent.
        MyAfinalHttp.getInstance().finalPost("Auto.ImApi.sendMsg", map,
                new AjaxCallBack<Result>() {
                    @Override
                    public void onSuccess(Result t) {
                        if (t.isSuccess()) {
                            TypeToken<NetChatContent> token = new TypeToken<NetChatContent>() {
                            };
                            Gson gson = new Gson();
                            NetChatContent netChatContent = gson.fromJson(t.getData(), token.getType());
                            // Integer.valueOf throws NumberFormatException if the returned
                            // contentType is not numeric.
                            int contentType = Integer.valueOf(netChatContent.getContentType());
                            String msgContent;
                            if (contentType == 4) {
                                // For type 4 the returned content is a map, so it is turned back
                                // into a JSON string for the text column.
                                LinkedTreeMap<String, String> map = (LinkedTreeMap<String, String>) netChatContent.getMsgContent();
                                JSONObject jsonObject = new JSONObject(map);
                                msgContent = jsonObject.toString();
                            } else if (contentType == 0) {
                                // Every type other than 4 is stored as the toString of the
                                // returned value.
                                msgContent = netChatContent.getMsgContent().toString();
                            } else {
                                msgContent = netChatContent.getMsgContent().toString();
                            }
                            String s;
                            String msgRemark = "";
                            // Only types 1 and 2 store a remark. If the returned map cannot become
                            // JSON, the remark that was sent is kept; other types store an empty
                            // remark.
                            if (contentType == 1 || contentType == 2) {
                                LinkedTreeMap<String, String> map = (LinkedTreeMap<String, String>) netChatContent.getMsgRemark();
                                try {
                                    JSONObject jsonObject = new JSONObject(map);
                                    s = jsonObject.toString();
                                } catch (Exception e) {
                                    s = chatContent.getMsgRemark();
                                }
                                msgRemark = s;
                            }
                            // The server's insert time replaces the local time, and the UI is told
                            // before the database row is updated.
                            chatContent.setTime(netChatContent.getInsertTime());
                            chatContent.sendStatus = 1;
                            notifiUI(app, chatContent.getId(), chatContent.sendStatus);
                            // 更新消息本地数据
                            yihu_chatContent.setMsgRemark(msgRemark);
                            // The server's chat log id is stored as AutoId, linking the local row
                            // to the server record.
                            yihu_chatContent.setAutoId(netChatContent.getChatLogId());
                            yihu_chatContent.setIsSend("1");// 发送状态
                            yihu_chatContent.setMsgContent(msgContent);
                            yihu_chatContent.setIndatetime(netChatContent.getInsertTime());
                            ChatContentProvider.getInstance().update(app,
                                    yihu_chatContent, yihu_chatContent.getId());
                        } else {
                            if (t.getCode().equals("-10001")) {// 还不是好友或群已不存在
                                // The sent message is still marked "1" rather than failed, and a
                                // separate system tip is then added.
                                chatContent.sendStatus = 1;
                                notifiUI(app, chatContent.getId(), chatContent.sendStatus);

                                yihu_chatContent.setIsSend("1");
                                ChatContentProvider.getInstance().update(app,
                                        yihu_chatContent, yihu_chatContent.getId());
                                String interactType;
                                // The system row records interactType "3" for groups and "1" for
                                // one-to-one chats.
                                if (nowIsGroup) {
                                    interactType = "3";
                                } else {
                                    interactType = "1";
                                }
                                String tempContent;
                                if (nowIsGroup) {
                                    tempContent = "该群不存在或者已经解散";
                                    // For a group, the local group record is also deleted.
                                    GroupInfoProvider.getInstance().delGroup(chatActivity, nowRoomId);
                                } else {
                                    tempContent = "您还不是" + nowRoomName
                                            + "的好友，请先发送验证请求，对方验证通过后，才能对话。发送好友验证请求";
                                }
                                // The system row is addressed from Constant.SystemID and stamped
                                // with the current time to milliseconds.
                                Yihu_chatContent yihu_chatContent_sys = new Yihu_chatContent(null, nowRoomId,
                                        String.valueOf(AppConfig.getUserId()), Constant.SystemID,
                                        interactType, String.valueOf(0),
                                        tempContent, "", Tools.getTime("yyyy-MM-dd HH:mm:ss.SSS"), 1, "1");
                                // The id returned by the insert becomes the ChatContent id, so the
                                // on-screen item matches the stored row.
                                int yihu_chatContent_sys_ID = ChatContentProvider.getInstance().inser(app, yihu_chatContent_sys);
                                ChatContent chatContent1 = new ChatContent(yihu_chatContent_sys_ID, Constant.CONTENT_SYSTEM, 0, tempContent, Constant.SystemID, ""
                                        , Tools.getTime("yyyy-MM-dd HH:mm:ss.SSS"), "", "3", "", 1);
                                // 通知界面显示系统提示消息
                                if (ChatActivity.IS_ALIVE && app.getChatHandler() != null) {
                                    // what = 4 carries a ChatContent to show; calling
                                    // handleMessage directly runs it on the callback's thread
                                    // instead of queueing it.
                                    Message msg = new Message();
                                    msg.what = 4;
                                    msg.obj = chatContent1;
                                    app.getChatHandler().handleMessage(msg);
                                }

                            } else {
                                // Any other code goes through onFailure with a null throwable, so
                                // the server's own message is shown and the send is marked failed.
                                onFailure(null, t.getMessage());// 服务器提示
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        // A null throwable means a server-reported error whose text is shown; a
                        // real exception gets the generic failure toast.
                        if (t == null) {
                            CustomToast.showToast(app, strMsg);
                        } else {
                            CustomToast.showFalseToast(app);
                        }

                        // 将发送失败状态存入DB
                        yihu_chatContent.setIsSend("-1");// 发送状态
                        ChatContentProvider.getInstance().update(app,
                                yihu_chatContent, yihu_chatContent.getId());
                        // The in-memory status is kept equal to the database flag.
                        chatContent.sendStatus = -1;
                        notifiUI(app, chatContent.getId(), chatContent.sendStatus);
                    }
                });
    }

    @Override
    public void checkGroupInfo(NetrReceiveMsg netrReceiveMsg, String groupId, String groupClientId, String groupName, String groupPhoto) {
        // Only groupId and groupName are checked. Either one being empty throws
        // NullPointerException with the raw push text, while groupClientId and groupPhoto are not
        // checked.
        if (StringUtils.isEmpty(groupId)) {
            throw new NullPointerException("GroupInfoProvider.parsingPush_CODE_GROUP groupId 不能为空 : " + netrReceiveMsg.getStr_msg());
        }
        if (StringUtils.isEmpty(groupName)) {
            throw new NullPointerException("GroupInfoProvider.parsingPush_CODE_GROUP groupName 不能为空 : " + netrReceiveMsg.getStr_msg());
        }
    }

    /**
     * The UI is told only when ChatActivity is alive and a handler is set; otherwise the database
     * row is the only record of the new status.
     */
    private void notifiUI(AppContext app, int id, int isSend) {
        // 通知UI改变状态
        if (ChatActivity.IS_ALIVE && app.getChatHandler() != null) {
            Message msg = new Message();
            // what = 3 carries a map with the message id and its new status under the two keys
            // below.
            msg.what = 3;
            HashMap<String, Integer> hashMap = new HashMap<>();
            hashMap.put("ChatContent_MsgId", id);
            hashMap.put("ChatContent_MsgStatus", isSend);
            msg.obj = hashMap;
            app.getChatHandler().handleMessage(msg);
        }
    }
}
