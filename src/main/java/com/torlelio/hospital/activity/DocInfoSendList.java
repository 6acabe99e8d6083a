/*
 * Hosts either a friends list or an address-book list, chosen by the "type" extra, and hands that
 * layout the incoming intent retargeted at ChatActivity.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.widget.LinearLayout;

import com.torlelio.hospital.R;
import com.torlelio.hospital.widget.BaseDocLayout;
import com.torlelio.hospital.widget.LayoutAddressBook;
import com.torlelio.hospital.widget.LayoutFriends;

/**
 * <pre>
 * 名称：DocInfoSendList.java
 * 组成：  
 * 类型：JAVA
 * 内容：实现传送名片列表页面的Activity
 * 功能：展示好友或者通讯录列表
 * 其他：无
 * </pre>
 */
public class DocInfoSendList extends BaseActivity{

	private BaseDocLayout baseDocLayout;
	
	@Override
	protected int getLayout() {
		return R.layout.activity_docinfo_send_list;
	}

	@Override
	protected void initComponent() {
		
		setTitle("转发给");
		showTitleBackButton();

		Intent intent = getIntent();
		String type = intent.getStringExtra("type");
		// Only the target class changes; the forwarded extras stay on the intent the layout
		// receives.
		intent.setClass(this, ChatActivity.class);
		if(type.equals("rl_friend")){
			baseDocLayout = new LayoutFriends(this);
		}else if(type.equals("rl_addressbook")){
			baseDocLayout = new LayoutAddressBook(this);
		}
		baseDocLayout.setIntent(intent);
		((LinearLayout) contentView).addView(baseDocLayout);
	}

	@Override
	protected void registerListener() {

	}
}
