/*
 * Offers four ways to find a contact: a search by name or phone, a QR scan, the address book of
 * the user's organization, and a specialist consultation list. The search and the specialist entry
 * both open AddFriendsList, told apart by the "name" extra or by "type" set to 1. A scan starts
 * ScanCaptureActivity for a result. The scanned text returns through onActivityResult and is sent
 * to getDoctorUidByUrl. The user id that comes back opens AddFriendsList again with the
 * "docDetail" flag. A progress view covers the lookup, and the content view is restored on both
 * success and failure.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.torlelio.hospital.R;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.widget.PopviewContacts;
import com.zxing.ui.ScanCaptureActivity;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class RelationAddFriends extends BaseActivity implements View.OnClickListener{

	private EditText et_search;

	@Override
	protected int getLayout() {
		return R.layout.activity_relation_add_friends;
	}

	@Override
	protected void initComponent() {
		setTitle("添加好友");
		showTitleBackButton();
		
		et_search=(EditText) findViewById(R.id.et_search);
		et_search.setHint("姓名/手机号码");
	}

	@Override
	protected void registerListener() {
		findViewById(R.id.btn_search).setOnClickListener(this);
		findViewById(R.id.tv_QCode).setOnClickListener(this);
		findViewById(R.id.tv_addressbook).setOnClickListener(this);
		findViewById(R.id.tv_special).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent =null;
		switch (v.getId()) {
		case R.id.btn_search:// 查找
			// The trimmed-length test catches input made only of spaces, and the field is reset to
			// empty in that case.
			if(TextUtils.isEmpty(et_search.getText())||et_search.getText().toString().trim().length()<=0){
				CustomToast.showToast(this, "请输入查找条件");
				et_search.setText("");
				break;
			}			
			// The shared static list is emptied before each new search starts.
			PopviewContacts.listDoc.clear();
			intent=new Intent(RelationAddFriends.this, AddFriendsList.class);
			// The untrimmed text is passed on, so leading or trailing spaces reach the list
			// screen.
			intent.putExtra("name", et_search.getText().toString());
			startActivity(intent);
			break;
		case R.id.tv_QCode:// 扫一扫
			intent=new Intent(RelationAddFriends.this,ScanCaptureActivity.class);
			overridePendingTransition(R.anim.push_left_in_null, R.anim.push_right_out_null);
			// onActivityResult does not look at this request code; it checks only the result code
			// and the returned data.
			startActivityForResult(intent, 0);
			break;
		case R.id.tv_addressbook:// 添加通讯录好友
			// The address book is opened only when the user has an organization id; otherwise a
			// toast says the account belongs to no organization.
			if(TextUtils.isEmpty(app.user.getOrgId())){
				CustomToast.showToast(this, "您的帐号还没有添加到任何组织 ");
				break;
			}
			intent=new Intent(RelationAddFriends.this,AddFriendsFromAddressbook.class);
			startActivity(intent);
			break;
		case R.id.tv_special:// 专科咨询
			intent=new Intent(RelationAddFriends.this, AddFriendsList.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled scan, or one that returns no Intent, is ignored and the screen stays open.
		if(resultCode==RESULT_OK&&data!=null){
			Bundle bundle = data.getExtras();
			String code = bundle.getString("result");
			// Empty scanned text closes this screen instead of starting a lookup.
			if(code.length()==0){
				finish();
			}else{
				getUserId(code);
			}
		}
	}
	
	/**
	 * 得到  userId
	 * @param docUrl
	 */
	public void getUserId(String docUrl) {
		String methodName = "baseinfo.IMApiImpl.getDoctorUidByUrl";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("url", docUrl);
		MyAfinalHttp.getInstance().finalPost(methodName, map,
				new AjaxCallBack<Result>() {

					@Override
					public void onStart() {
						RelationAddFriends.this.showProgress();
					}

					@Override
					public void onSuccess(Result t) {
						// The code is compared directly with "10000" here, without
						// StringUtils.getContent.
						if("10000".equals(t.getCode())){
							try {
								// The data string is parsed as a JSON object whose "Result" field
								// holds the user id as a string.
								JSONObject json=new JSONObject(t.getData());
								String userId = (String) json.get("Result");
								Intent intent=new Intent(RelationAddFriends.this, AddFriendsList.class);
								intent.putExtra("userId", userId);
								intent.putExtra("docDetail", true);
								startActivity(intent);
							} catch (JSONException e) {
								// If parsing fails, nothing is opened, but the content view is
								// still restored below.
								e.printStackTrace();
							}
						}else{
							CustomToast.showToast(RelationAddFriends.this, t.getMessage());
						}
						// Runs after both branches, so the progress view shown in onStart is
						// always replaced.
						RelationAddFriends.this.showContent();
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						CustomToast.showFalseToast(RelationAddFriends.this);
						RelationAddFriends.this.showContent();
					}
				});
	}
}
