/*
 * Shows one hospital notice passed in the "notice" extra: its title, its insert time formatted by
 * DateUtils, and its content.
 */
package com.torlelio.hospital.activity;

import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.bean.NetNoticeList;
import com.torlelio.hospital.tools.DateUtils;

public class MsgNoticeDetail extends BaseActivity{

	private TextView tv_title, tv_time, tv_content; 
	
	@Override
	protected int getLayout() {
		return R.layout.activity_msg_notice_detail;
	}
	
	@Override
	protected void initComponent() {
		setTitle("通知");
		showTitleBackButton();
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_content = (TextView) findViewById(R.id.tv_content);
	}

	@Override
	protected void registerListener() {
		// The text views must already be bound by initComponent, and the extra must hold a
		// NetNoticeList.Notice, since its fields are read with no null check.
		NetNoticeList.Notice notice = (NetNoticeList.Notice) getIntent().getSerializableExtra("notice");
		tv_title.setText(notice.getTitle());
		tv_time.setText(DateUtils.formatDateTime(notice.getInsertTime()));
		tv_content.setText(notice.getContent());
	}
}
