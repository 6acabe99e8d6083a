/*
 * Lists the groups stored locally and refreshes them from the server. Tapping a row opens that
 * group's chat, and several controls start group creation. The list field is filled only by
 * getGroupListFromLocal and is read live by the adapter, so a network reply is first saved to the
 * database and then reread. Each onResume after the first reloads local data, picking up groups
 * created or left on other screens.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.bean.NetGroupList;
import com.torlelio.hospital.db.GroupInfoProvider;
import com.torlelio.hospital.db.Yihu_groupInfo;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CommonTools;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.ImageLoaderHelper;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.tools.ViewHolder;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 群组列表
 *
 */
public class GroupList extends BaseActivity implements OnClickListener, OnItemClickListener {
	private final int requestCode_CreateGroup = 100;
	private Button btn_create;
	private LinearLayout ll_noGroup;
	private ListView listView;
	/**
	 * Skips the first onResume, because initComponent has just loaded the list.
	 */
	private boolean isfirst = true;
	private List<Yihu_groupInfo> list;
	@Override
	protected void onResume() {
		super.onResume();
		if (isfirst) {
			isfirst = false;
		} else {
			getGroupListFromLocal();
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_group_list;
	}

	@Override
	protected void initComponent() {
		setTitle("群组");
		showTitleBackButton();
		showTitleRightButton(R.drawable.btn_top_green,
				"创建", this);
		listView = (ListView) findViewById(R.id.listView);
		ll_noGroup = (LinearLayout) findViewById(R.id.ll_noGroup);
		btn_create = (Button) findViewById(R.id.btn_create);
		listView.setSelector(getResources()
				.getDrawable(R.drawable.list_selector));
		listView.setAdapter(adapter);
		btn_create.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		getGroupList();
	}

	@Override
	protected void registerListener() {
		listView.setOnItemClickListener(this);
		btn_create.setOnClickListener(this);
		ll_noGroup.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_noGroup:
		case R.id.btn_create:
		// The empty-state panel, the underlined link and the title-bar button all lead to the same
		// creation screen.
		case R.id.common_title_right:
			startActivityForResult(new Intent(this,
					CreateGroupOrAddMember.class), requestCode_CreateGroup);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Yihu_groupInfo groupInfo = (Yihu_groupInfo) adapter.getItem(position);
		// Reuses this activity's own Intent, so extras it was started with, such as autoSendType
		// and autoSendContent, pass on to ChatActivity with the room id and group flag.
		Intent intent = getIntent();
		if (intent == null) {
			intent = new Intent();
		}
		intent.setClass(this, ChatActivity.class);
		intent.putExtra("RoomID", groupInfo.getGroupId());
		intent.putExtra("IsGroup", true);
		startActivity(intent);
		int autoSendType = getIntent().getIntExtra("autoSendType", -1);
		String autoSendContent = getIntent().getStringExtra("autoSendContent");
		// When opened to forward content (a type other than -1 and non-empty text), this picker
		// closes after one choice; otherwise it stays in the back stack.
		if (autoSendType != -1 && !StringUtils.isEmpty(autoSendContent)) {
			finish();
		}
	}

	private void getGroupList() {
		// The local load comes first so that the network call's onStart can tell whether any
		// groups are already shown.
		getGroupListFromLocal();
		getGroupListFromNet();
	}

	public void getGroupListFromLocal() {
		list = GroupInfoProvider.getInstance().getGroupList(this);
		adapter.notifyDataSetChanged();
		// A null list and an empty list are treated alike and show the empty panel instead of the
		// list.
		if (list == null || list.size() == 0) {
			ll_noGroup.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			ll_noGroup.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	private void getGroupListFromNet() {
		String inputTime = "";
		CommonTools.getGroupListFromeNet(this, inputTime, new AjaxCallBack<Result>() {

			@Override
			public void onStart() {
				super.onStart();
				// The progress overlay appears only when there is nothing to show yet.
				if (list == null || list.isEmpty()) {
					showProgress();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// Failures always toast, with the server message when the Throwable is null and
				// the generic toast otherwise. The error screen with retry replaces the view only
				// when no groups are listed, so a cached list stays visible after a failed
				// refresh.
				if (t == null) {
					CustomToast.showToast(GroupList.this, strMsg);
				} else {
					CustomToast.showFalseToast(GroupList.this);
				}
				if (list == null || list.isEmpty()) {
					showError(new Runnable() {

						@Override
						public void run() {
							getGroupListFromNet();
						}
					});
				}

			}

			@SuppressWarnings("serial")
			@Override
			public void onSuccess(Result t) {
				try {
					// Only the reply code "10000" is taken as success; any other code goes to
					// onFailure with the server message. Exceptions while parsing or saving are
					// printed and not rethrown.
					if (t.getCode().equals("10000")) {
						showContent();
						TypeToken<NetGroupList> token = new TypeToken<NetGroupList>() {
						};
						NetGroupList temp = new Gson().fromJson(t.getData(),
								token.getType());
						GroupInfoProvider.getInstance().saveOrUpDate(
								GroupList.this, temp);
						getGroupListFromLocal();
					} else {
						onFailure(null, t.getMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * The adapter has no data of its own; getCount and getItem read the list field each time, and
	 * getItemId is just the position.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no recycled view is supplied. Views inside a row are
			// found through ViewHolder.get, and a failed photo load falls back to the default
			// group icon.
			if (convertView == null) {
				convertView = LayoutInflater.from(GroupList.this).inflate(
						R.layout.layout_group_list_item, parent, false);
			}
			TextView tv_groupname = ViewHolder.get(convertView,
					R.id.tv_groupname);
			ImageView iv_head = ViewHolder.get(convertView, R.id.iv_head);
			Yihu_groupInfo groupInfo = (Yihu_groupInfo) getItem(position);
			tv_groupname.setText(groupInfo.getGroupName());
			ImageLoaderHelper.displayImage(iv_head,
					groupInfo.getGroupPhoto(), R.drawable.default_group_icon,
					R.drawable.default_group_icon);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}
	};
}
