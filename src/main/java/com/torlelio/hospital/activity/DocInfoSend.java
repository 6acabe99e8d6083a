/*
 * Offers three targets for forwarding: a friend list, a group list and an address-book list. When
 * the launching intent carries shared text in EXTRA_TEXT, a fresh intent marks that text for
 * automatic sending with autoSendType 0. Otherwise the original intent is passed on with all its
 * extras.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.torlelio.hospital.R;

public class DocInfoSend extends BaseActivity implements View.OnClickListener {

	private String sharedText;
	@Override
	protected int getLayout() {
		return R.layout.activity_docinfo_send;
	}
	@Override
	protected void initComponent() {
		setTitle("转发给");
		showTitleBackButton();
		sharedText = getIntent().getStringExtra(Intent.EXTRA_TEXT);
	}
	@Override
	protected void registerListener() {
		this.findViewById(R.id.rl_friend).setOnClickListener(this);
		this.findViewById(R.id.rl_group).setOnClickListener(this);
		this.findViewById(R.id.rl_addressbook).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		// With no shared text, the launching intent is reused, so whatever it already carries
		// reaches the next screen.
		if(TextUtils.isEmpty(sharedText)){
			intent = getIntent();
		}else{
			intent = new Intent();
			intent.putExtra("autoSendType", 0);
			intent.putExtra("autoSendContent", sharedText);
		}
		switch (v.getId()) {
		case R.id.rl_friend:
			intent.setClass(this, DocInfoSendList.class);
			intent.putExtra("type", "rl_friend");
			startActivity(intent);
			break;
		case R.id.rl_group:
			intent.setClass(this, GroupList.class);
			startActivity(intent);
			break;
		case R.id.rl_addressbook:
			intent.setClass(this, DocInfoSendList.class);
			intent.putExtra("type", "rl_addressbook");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
