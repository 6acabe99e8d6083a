package com.torlelio.hospital.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.torlelio.hospital.R;
import com.torlelio.hospital.db.GroupInfoProvider;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CommonTools;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.MsgItemUtil;
import com.torlelio.hospital.tools.StringUtils;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Renames a group (extras "groupId" and the current "groupName"). The new name goes to the
 * server first; on success the local group and its conversation title change and the screen
 * finishes with RESULT_OK. Finishes at once when no "groupId" extra is given.
 */
public class ModifyGroupName extends BaseActivity implements View.OnClickListener {
	private EditText et_groupName;
	private String groupId;

	@Override
	protected int getLayout() {
		return R.layout.activity_modify_group_name;
	}

	@Override
	protected void initComponent() {
		showTitleBackButton();
		setTitle("群组名称");
		groupId = getIntent().getStringExtra("groupId");
		if (StringUtils.isEmpty(groupId)) {
			finish();
			return;
		}
		et_groupName = (EditText) findViewById(R.id.et_groupName);
		String groupName = getIntent().getStringExtra("groupName");
		if (!StringUtils.isEmpty(groupName)) {
			et_groupName.setText(groupName);
			// The cursor starts at the end of the current name.
			et_groupName.setSelection(groupName.length());
		}
	}

	@Override
	protected void registerListener() {
		showTitleRightButton(R.drawable.btn_top_green, "保存", this);
	}

	@Override
	public void onClick(View v) {
		// Saved trimmed; a blank or whitespace-only name is refused.
		String groupName = et_groupName.getText().toString().trim();
		if (StringUtils.isEmpty(groupName)) {
			CustomToast.showToast(this, "请输入群组名称");
		} else {
			upGroupName(groupName);
		}
	}

	/**
	 * 更新群组名称
	 */
	private void upGroupName(final String groupName) {
		// The null argument leaves the group's picture unchanged, so only the name is sent.
		CommonTools.updateUserGroup(this, groupId, groupName, null, new AjaxCallBack<Result>() {

			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}

			@Override
			public void onSuccess(Result t) {
				super.onSuccess(t);
				showContent();
				// The local group and conversation title change only after the server accepts the
				// name.
				if (t.isSuccess()) {
					GroupInfoProvider.getInstance().modifyGroupName(ModifyGroupName.this, groupId, groupName);
					MsgItemUtil.updateMsgTitle(ModifyGroupName.this, groupId, groupName);
					setResult(RESULT_OK, new Intent());
					finish();
				} else {
					// A server refusal passes a null throwable, so onFailure shows the server's
					// message; a network failure shows the generic toast.
					onFailure(null, t.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showContent();
				if (t == null) {
					CustomToast.showToast(ModifyGroupName.this, strMsg);
				} else {
					CustomToast.showFalseToast(ModifyGroupName.this);
				}
			}
		});
	}
}
