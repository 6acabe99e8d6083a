/*
 * Shows one group's details and lets the user act on the group. The screen first draws the locally
 * stored record, then refreshes every group from the server, stores the result and redraws this
 * one. The creator can rename the group, change its icon, add members or disband it. Other members
 * can only exit. Anyone can clear the chat history or open the member list. Child screens report
 * back through onActivityResult, which rereads the local record. finish always returns the group
 * name and a history-cleared flag to the caller.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppManager;
import com.torlelio.hospital.bean.NetGroupList;
import com.torlelio.hospital.db.ChatContentProvider;
import com.torlelio.hospital.db.GroupInfoProvider;
import com.torlelio.hospital.db.GroupMemberShipProvider;
import com.torlelio.hospital.db.Yihu_groupInfo;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CommonTools;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.ImageLoaderHelper;
import com.torlelio.hospital.tools.MsgItemUtil;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.widget.PopDialog;
import com.torlelio.hospital.widget.PopDialog.I_ClickListener;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 群組信息
 *
 */
public class GroupInfo extends BaseActivity implements OnClickListener, OnItemClickListener {
	/**
	 * The four request codes let onActivityResult recognise each child screen that is opened here;
	 * a successful return from any of them triggers the same reload.
	 */
	private final int requestCode_modifyGroupName = 100;// 修改群组名称
	private final int requestCode_addGroupMember = 101;// 添加群组成员
	private final int requestCode_modifyGroupPic = 102;// 修改群组图标
	private final int requestCode_groupMembers = 103;// 群组成员列表
	private TextView tv_groupName, tv_groupCreater, tv_groupMembers;
	private RelativeLayout rl_groupName, rl_groupPic, rl_groupMembers,
			rl_groupClearChat;
	private ImageView iv_groupPic;
	private Button btn_addMember, btn_disbandOrExitGroup;
	private View v_rightName, v_rightPic;
	private String groupId;
	/**
	 * isGroupCreator is set by setData when the stored publisher id matches the current user, and
	 * it gates renaming and icon editing. isDellAllChat records that the history was cleared, so
	 * finish can report it to the caller.
	 */
	private boolean isGroupCreator = false, isDellAllChat = false;
	/**
	 * The disband/exit dialog is built on the first tap and then reused, so its wording is fixed
	 * by isGroupCreator at that moment.
	 */
	private PopDialog popDialog;
	private Yihu_groupInfo groupInfo;

	/**
	 * Always returns -1 (Activity.RESULT_OK), including when the screen closes early for lack of a
	 * groupId. The group name is added only when a record was loaded.
	 */
	@Override
	public void finish() {
		Intent data = new Intent();
		if (groupInfo != null) {
			data.putExtra("title", groupInfo.getGroupName());
		}
		data.putExtra("RESULT_KEY_DEL_ALL_CHAT", isDellAllChat);
		setResult(-1, data);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful replies matter here, because they may have changed the stored group. The
		// record is reread from GroupInfoProvider and the views redrawn, while other results go
		// straight to the base class.
		if (resultCode == -1) {
			switch (requestCode) {
			case requestCode_modifyGroupName:
			case requestCode_addGroupMember:
			case requestCode_modifyGroupPic:
			case requestCode_groupMembers:
				groupInfo = GroupInfoProvider.getInstance().getGroupInfo(this,
						groupId);
				setData();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_group_info;
	}

	@Override
	protected void initComponent() {
		setTitle("群组信息");
		groupId = getIntent().getStringExtra("groupId");
		// Without a group id nothing can be loaded, so the screen closes at once and the views are
		// never bound.
		if (StringUtils.isEmpty(groupId)) {
			finish();
		} else {
			showTitleBackButton();
			rl_groupName = (RelativeLayout) findViewById(R.id.rl_groupName);
			rl_groupPic = (RelativeLayout) findViewById(R.id.rl_groupPic);
			rl_groupMembers = (RelativeLayout) findViewById(R.id.rl_groupMembers);
			rl_groupClearChat = (RelativeLayout) findViewById(R.id.rl_groupClearChat);

			v_rightName = findViewById(R.id.v_rightName);
			v_rightPic = findViewById(R.id.v_rightPic);

			tv_groupName = (TextView) findViewById(R.id.tv_groupName);
			tv_groupCreater = (TextView) findViewById(R.id.tv_groupCreater);
			tv_groupMembers = (TextView) findViewById(R.id.tv_groupMembers);

			iv_groupPic = (ImageView) findViewById(R.id.iv_groupPic);
			btn_addMember = (Button) findViewById(R.id.btn_addMember);
			btn_disbandOrExitGroup = (Button) findViewById(R.id.btn_disbandOrExitGroup);

			// The local copy is drawn first and the network refresh always follows. The progress
			// overlay appears only when there is no usable local copy (null, or an empty publisher
			// id), so a cached group stays readable while it updates.
			groupInfo = GroupInfoProvider.getInstance().getGroupInfo(this,
					groupId);
			setData();
			getGroupInfoFromNet((groupInfo == null || StringUtils
					.isEmpty(groupInfo.getPublishId())));
		}
	}

	@Override
	protected void registerListener() {
		rl_groupName.setOnClickListener(this);
		rl_groupPic.setOnClickListener(this);
		rl_groupMembers.setOnClickListener(this);
		rl_groupClearChat.setOnClickListener(this);
		btn_addMember.setOnClickListener(this);
		btn_disbandOrExitGroup.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.rl_groupName:// 修改群組名称
			// For non-creators setData hides the edit arrow, and taps on this row do nothing.
			if (isGroupCreator) {// 群主才能修改
				intent = new Intent(GroupInfo.this, ModifyGroupName.class);
				intent.putExtra("groupId", groupId);
				intent.putExtra("groupName", groupInfo.getGroupName());
				startActivityForResult(intent, requestCode_modifyGroupName);
			}
			break;
		case R.id.rl_groupPic:// 修改群组图标
			if (isGroupCreator) {// 群主才能修改
				intent = new Intent(GroupInfo.this, ModifyGroupPic.class);
				intent.putExtra("groupId", groupId);
				startActivityForResult(intent, requestCode_modifyGroupPic);
			}
			break;
		case R.id.rl_groupMembers:// 群组成员列表
			intent = new Intent(GroupInfo.this, GroupMembersList.class);
			intent.putExtra("groupId", groupId);
			startActivityForResult(intent, requestCode_groupMembers);
			break;
		case R.id.rl_groupClearChat:// 清空聊天记录
			// Confirming deletes this room's stored messages and its recent-chat entry, then sets
			// isDellAllChat so that finish reports it. Cancelling leaves everything untouched.
			PopDialog del_chatPopDialog = new PopDialog(this, "删除聊天记录？", "确定",
					"取消", new I_ClickListener() {

						@Override
						public void btnCertain() {
							// 清空聊天数据
							ChatContentProvider.getInstance()
									.delContentByRoomId(GroupInfo.this,
											groupId, true);
							// 清空联系人界面的最近聊天记录
							MsgItemUtil
									.delectMsgItemByChat(GroupInfo.this, groupId);
							isDellAllChat = true;
							CustomToast.showToast(GroupInfo.this, "已全部清空");
						}

						@Override
						public void btnCancel() {

						}
					});
			del_chatPopDialog.show();
			break;
		case R.id.btn_addMember:// 添加群组成员
			intent = new Intent(GroupInfo.this, CreateGroupOrAddMember.class);
			intent.putExtra("groupId", groupId);
			startActivityForResult(intent, requestCode_addGroupMember);
			break;
		case R.id.btn_disbandOrExitGroup:// 解散或退出群组
			if (popDialog == null) {
				String tempContent = "";
				if (isGroupCreator) {
					tempContent = "是否确定解散该群？";
				} else {
					tempContent = "是否确定退出该群？";
				}
				popDialog = new PopDialog(this, tempContent, "确定", "取消",
						new I_ClickListener() {

							@Override
							public void btnCertain() {
								if (isGroupCreator) {
									delGroup();
								} else {
									exitGroup();
								}
							}

							@Override
							public void btnCancel() {

							}
						});
			}
			popDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		default:
			break;
		}
	}

	/**
	 * Draws only when the record exists and has a publisher id; otherwise the views keep whatever
	 * they showed before. The member line is the staff count plus the 人 suffix, so 5 becomes "5人".
	 * No branch clears isGroupCreator, so once set it stays true for this activity.
	 */
	private void setData() {
		if (groupInfo != null && !StringUtils.isEmpty(groupInfo.getPublishId())) {
			tv_groupName.setText(groupInfo.getGroupName());
			ImageLoaderHelper.displayImage(iv_groupPic,
					groupInfo.getGroupPhoto(), R.drawable.default_group_icon,
					R.drawable.fail_round_img);
			tv_groupCreater.setText(groupInfo.getPublishName());
			tv_groupMembers.setText(new StringBuilder(String.valueOf(groupInfo
					.getStaffCount())).append("人").toString());

			String publishId = groupInfo.getPublishId();
			if (publishId.equals(AppConfig.getUserId())) {
				isGroupCreator = true;
			}
			if (isGroupCreator) {// 若是群主，则不能退出群，只能解散
				v_rightName.setVisibility(View.VISIBLE);
				v_rightPic.setVisibility(View.VISIBLE);
				btn_addMember.setVisibility(View.VISIBLE);
				btn_disbandOrExitGroup.setText("解散群组");
			} else {
				v_rightName.setVisibility(View.INVISIBLE);
				v_rightPic.setVisibility(View.INVISIBLE);
				btn_addMember.setVisibility(View.GONE);
				btn_disbandOrExitGroup.setText("退出群组");
			}
		}
	}

	/**
	 * Fetches the whole group list through CommonTools, saves it with saveOrUpDate, then rereads
	 * only this group. A successful reply that still lacks this group or its publisher goes to
	 * onFailure with the server message. onFailure shows the error screen with a retry that
	 * repeats the fetch using the same progress flag.
	 */
	private void getGroupInfoFromNet(final boolean isShowProgress) {
		String inputTime = "";
		CommonTools.getGroupListFromeNet(this, inputTime, new AjaxCallBack<Result>() {

			@Override
			public void onStart() {
				super.onStart();
				if (isShowProgress) {
					showProgress();
				}
			}

			@SuppressWarnings("serial")
			@Override
			public void onSuccess(Result t) {
				super.onSuccess(t);
				// The overlay is cleared before the reply is checked, so it also goes away on the
				// failure paths that follow.
				showContent();
				if (t.isSuccess()) {
					TypeToken<NetGroupList> token = new TypeToken<NetGroupList>() {
					};
					NetGroupList temp = new Gson().fromJson(t.getData(),
							token.getType());

					GroupInfoProvider.getInstance().saveOrUpDate(
							GroupInfo.this, temp);
					groupInfo = GroupInfoProvider.getInstance().getGroupInfo(
							GroupInfo.this, groupId);
					if (groupInfo != null
							&& !StringUtils.isEmpty(groupInfo.getPublishId())) {
						setData();
					} else {
						onFailure(null, t.getMessage());
					}
				} else {
					onFailure(null, t.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showError(new Runnable() {

					@Override
					public void run() {
						getGroupInfoFromNet(isShowProgress);
					}
				});
			}

		});
	}

	private void exitGroup() {
		// The current user id is passed twice, once as the member leaving and once as the acting
		// user. The server call completes before any local data is touched.
		CommonTools.updateUserGroupStaff(groupId, AppConfig.getUserId(),
				AppConfig.getUserId(), "2", new AjaxCallBack<Result>() {

					@Override
					public void onStart() {
						super.onStart();
						showProgress();
					}

					@Override
					public void onSuccess(Result t) {
						super.onSuccess(t);
						showContent();
						// On success the local group, this user's membership row and the
						// recent-chat entry are removed. Any open ChatActivity for the group is
						// closed before this screen finishes.
						if (t.isSuccess()) {
							// 删除群组的数据
							GroupInfoProvider.getInstance().exitGroup(
									GroupInfo.this, groupId);
							GroupMemberShipProvider.getInstance()
									.delGroupMember(GroupInfo.this,
											AppConfig.getUserId(), groupId);
							// 清空联系人界面的最近聊天记录
							MsgItemUtil
									.delectMsgItemByChat(GroupInfo.this, groupId);
							AppManager.getAppManager().finishActivity(
									ChatActivity.class);
							finish();
						} else {
							onFailure(null, t.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						showContent();
						// A null Throwable means the server refused, so its message is shown. A
						// real exception shows the generic failure toast instead.
						if (t == null) {
							CustomToast.showToast(GroupInfo.this, strMsg);
						} else {
							CustomToast.showFalseToast(GroupInfo.this);
						}
					}
				});
	}

	/**
	 * Used only by the creator, and it posts the group id and the current user id to the
	 * deleteUserGroup service method.
	 */
	private void delGroup() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("groupId", groupId);
		map.put("userId", AppConfig.getUserId());
		MyAfinalHttp.getInstance().finalPost(
				"baseinfo.IMApiImpl.deleteUserGroup", map,new AjaxCallBack<Result>() {

					@Override
					public void onStart() {
						super.onStart();
						showProgress();
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Result t) {
						super.onSuccess(t);
						showContent();
						// The group is dropped from local storage only after the server confirms.
						// ChatActivity and the recent-chat entry are then cleared so nothing
						// points at the deleted group.
						if (t.isSuccess()) {
							// 删除群组的数据
							GroupInfoProvider.getInstance().delGroup(
									GroupInfo.this, groupId);
							AppManager.getAppManager().finishActivity(
									ChatActivity.class);
							 MsgItemUtil
							 .delectMsgItemByChat(GroupInfo.this, groupId);
							finish();
						} else {
							onFailure(null, t.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						showContent();
						if (t == null) {
							CustomToast.showToast(GroupInfo.this, strMsg);
						} else {
							CustomToast.showFalseToast(GroupInfo.this);
						}
					}
				});
	}
}
