/*
 * Shows the address-book layout with its add buttons enabled, and tells that layout to update the
 * friend relation when a result comes back with request code 5000.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;

import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.widget.LayoutAddressBook;

public class AddFriendsFromAddressbook extends BaseActivity{
	private LayoutAddressBook ll_addressbook;
	@Override
	protected int getLayout() {
		return R.layout.activity_add_friends_from_addressbook;
	}

	@Override
	protected void initComponent() {
		setTitle("组织 - 添加好友");
		showTitleBackButton();
		ll_addressbook=(LayoutAddressBook) findViewById(R.id.ll_addressbook);
		ll_addressbook.setBtnAddVisiable(true);
	}

	@Override
	protected void registerListener() {
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data_back) {
		super.onActivityResult(requestCode, resultCode, data_back);
		// An add result passes the current user's id and a delete result passes an empty string.
		// Any other result changes nothing.
		if(requestCode==5000&&resultCode==AddFriendsList.RESULT_ADD_FRIEND){
			ll_addressbook.changeFriendRelation(AppConfig.getUserId());
		}else if(requestCode==5000&&resultCode==AddFriendsList.RESULT_DELETE_FRIEND){
			ll_addressbook.changeFriendRelation("");
		}
	}
}
