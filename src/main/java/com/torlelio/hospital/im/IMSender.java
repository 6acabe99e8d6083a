/*
 * Declares the calls a chat screen uses to send a message. Each call receives the open
 * ChatActivity, the room's id, name and group flag, and the message twice: as a ChatContent bean
 * and as its Yihu_chatContent database row.
 */
package com.torlelio.hospital.im;

import com.torlelio.hospital.activity.ChatActivity;
import com.torlelio.hospital.bean.ChatContent;
import com.torlelio.hospital.bean.NetrReceiveMsg;
import com.torlelio.hospital.db.Yihu_chatContent;

/**
 * Sends chat messages through the current IM (IMFactory.getIMSender()).
 */
public interface IMSender {

	/**
	 * All five send methods take the same argument list. A caller picks the method by the kind of
	 * message and passes the same values to it.
	 */
	void sendText(ChatActivity chatActivity, String nowRoomId, String nowRoomName, boolean nowIsGroup, ChatContent chatContent, Yihu_chatContent yihu_chatContent);

	void sendRecommend(ChatActivity chatActivity, String nowRoomId, String nowRoomName, boolean nowIsGroup, ChatContent chatContent, Yihu_chatContent yihu_chatContent);

	void sendAudio(ChatActivity chatActivity, String nowRoomId, String nowRoomName, boolean nowIsGroup, ChatContent chatContent, Yihu_chatContent yihu_chatContent);

	void sendImage(ChatActivity chatActivity, String nowRoomId, String nowRoomName, boolean nowIsGroup, ChatContent chatContent, Yihu_chatContent yihu_chatContent);

	void sendMessageByNet(ChatActivity chatActivity, String nowRoomId, String nowRoomName, boolean nowIsGroup, ChatContent chatContent, Yihu_chatContent yihu_chatContent);

	/** Checks the group fields of a pushed group message before they are saved. */
	void checkGroupInfo(NetrReceiveMsg netrReceiveMsg, String groupId, String groupClientId, String groupName, String groupPhoto);
}
