/*
 * Shows one doctor's contact card and the actions on it. The card is filled either from a NetUser
 * passed in the intent or from the local user database looked up by userId. After a background
 * update reports success, basicDocListener sets isDataUpdate so that initData and onClick switch
 * to the database row in dm. initData also sets which buttons show (send, call, add, delete,
 * clear, forward), based on friendship, the viewer's own orgId and whether this is the viewer's
 * own card. It then fills an honor grid from the stored Yihu_honor JSON.
 */
package com.torlelio.hospital.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppContext;
import com.torlelio.hospital.app.AppManager;
import com.torlelio.hospital.bean.NetUser;
import com.torlelio.hospital.contant.Constant;
import com.torlelio.hospital.db.BasicUserNetManage;
import com.torlelio.hospital.db.ChatContentProvider;
import com.torlelio.hospital.db.UserInfoProvider;
import com.torlelio.hospital.db.Yihu_honor;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CommonTools;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.ImageLoaderHelper;
import com.torlelio.hospital.tools.MsgItemUtil;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.tools.Tools;
import com.torlelio.hospital.tools.UpdateUserInfo;
import com.torlelio.hospital.tools.ViewHolder;
import com.torlelio.hospital.widget.MultipleButtonsPop;
import com.torlelio.hospital.widget.PopDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.db.sqlite.DbModel;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生信息
 */
public class LayoutDocInfo extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Application context; its user field holds the signed-in viewer, whose orgId is compared with
	 * the shown doctor's.
	 */
	private AppContext app;
	private GridView gv;
	private Button btn_send,btn_add,btn_clear,btn_transmit,btn_del,btn_call;
	private ImageView iv_head,iv_sex;
	private TextView tv_userName,tv_lczc,tv_userTypeName;
	private LinearLayout ll_qrcode, ll_lczc;
	private ListView lv_orgInfo;
	private MyGridAdapter adapterGrid;
	/**
	 * Database row currently shown. It starts as an empty model, so onClick can read it before any
	 * lookup finds a row.
	 */
	private DbModel dm = new DbModel();
	private NetUser user;
	/**
	 * userAccount is used as the phone number for btn_call, and an empty value hides the send,
	 * call and add buttons.
	 */
	private String userId, userAccount;
	/**
	 * The same list instance is handed to MyOrgAdapter, so setData(String) refreshes the org list
	 * by clearing and refilling it in place and then notifying the adapter.
	 */
	private List<DbModel> listDb = new ArrayList<DbModel>();
	private MyOrgAdapter adapter;
	/**
	 * Once true, the intent's NetUser is ignored and every display path reads the database row
	 * instead.
	 */
	private boolean isDataUpdate = false;

	@Override
	protected int getLayout() {
		return R.layout.layout_docinfo;
	}

	/**
	 * The order of steps matters here: userId must be settled before initData runs, and the
	 * listener is registered only after the first fill so that later updates redraw the card.
	 */
	@Override
	protected void initComponent() {
		//删除之前的活动
		AppManager.getAppManager().finishActivityWithoutSelf(LayoutDocInfo.class, this);
		setTitle("名片");
		showTitleBackButton();
		app = (AppContext)getApplication();
		iv_head = (ImageView)findViewById(R.id.iv_head);
		iv_sex = (ImageView)findViewById(R.id.iv_sex);
		ll_qrcode = (LinearLayout)findViewById(R.id.ll_qrcode);
		tv_userName = (TextView)findViewById(R.id.tv_userName);
		ll_lczc = (LinearLayout)findViewById(R.id.ll_lczc);
		tv_lczc = (TextView)findViewById(R.id.tv_lczc);
		tv_userTypeName = (TextView)findViewById(R.id.tv_userTypeName);
		lv_orgInfo = (ListView)findViewById(R.id.lv_orgInfo);		
		gv = (GridView)findViewById(R.id.gv);	
		btn_send = (Button)findViewById(R.id.btn_send);
		btn_call = (Button)findViewById(R.id.btn_call);
		btn_add = (Button)findViewById(R.id.btn_add);
		btn_clear = (Button)findViewById(R.id.btn_clear);
		btn_transmit = (Button)findViewById(R.id.btn_transmit);
		btn_del = (Button)findViewById(R.id.btn_del);
		adapter = new MyOrgAdapter(this, listDb);
		lv_orgInfo.setAdapter(adapter);
		lv_orgInfo.setDividerHeight(0);
		// A userId extra is used only when no NetUser is passed; otherwise the NetUser's id
		// replaces it.
		userId = getIntent().getStringExtra("userId");
		//得到 NetUser
		user = (NetUser)getIntent().getSerializableExtra("user");
		if (user != null) {
			userId = user.getUserId();
		}
		// 从后台更新单个医生通讯录信息
		UpdateUserInfo.updataDocSingle(app, userId);
		// Fills the card from what is stored locally now; basicDocListener runs this again
		// whenever BasicUserNetManage reports success.
		initData();
		// Paired with the removal in onDestroy.
		BasicUserNetManage.listListener.add(basicDocListener);
	}

	@Override
	protected void registerListener() {
		btn_send.setOnClickListener(this);
		btn_call.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		btn_clear.setOnClickListener(this);
		btn_transmit.setOnClickListener(this);
		btn_del.setOnClickListener(this);
		iv_head.setOnClickListener(this);
		ll_qrcode.setOnClickListener(this);
		gv.setOnItemClickListener(this);
	}

	/**
	 * 初始化页面数据
	 */
	private void initData() {
		// Builds the card in three stages: choose the data source, set button visibility from
		// isFriend and orgId, then fill the honor grid.
		boolean isFriend = UserInfoProvider.getInstance(this).isFriend(userId);
		// org_code
		String orgId = null;
		// The NetUser is used only until the first update arrives. After that, userAccount and
		// orgId come from the database row returned by setData(String).
		if (user != null && !isDataUpdate) {
			setData(user);
			userAccount = user.getUserAccount();
			orgId = user.getOrgId();
			findViewById(R.id.v_line).setVisibility(View.GONE);
		} else if (!TextUtils.isEmpty(userId)) {
			dm = setData(userId);
			userAccount = dm.getString("userAccount");
			orgId = dm.getString("orgId");
			findViewById(R.id.v_line).setVisibility(View.VISIBLE);
		}
		// Delete shows only for friends and add only for non-friends, and Constant.LULU_ID gets
		// neither.
		if (isFriend && !(Constant.LULU_ID.equals(userId))) {
			btn_del.setVisibility(View.VISIBLE);
		} else {
			btn_del.setVisibility(View.GONE);
		}
		if (!isFriend && !(Constant.LULU_ID.equals(userId))) {
			btn_add.setVisibility(View.VISIBLE);
		} else {
			btn_add.setVisibility(View.GONE);
		}
		// For example, a friend in another org gets send but no call. A non-friend in the viewer's
		// org gets call and send, provided userAccount is not empty.
		if (app.user.getOrgId().equals(orgId) && !TextUtils.isEmpty(userAccount)) {
			btn_call.setVisibility(View.VISIBLE);
		} else {
			btn_call.setVisibility(View.GONE);
		}
		if (!app.user.getOrgId().equals(orgId) && !isFriend) {
			btn_send.setVisibility(View.GONE);
		} else {
			btn_send.setVisibility(View.VISIBLE);
		}
		// This overrides the rules above. On the viewer's own card, or when there is no account,
		// only forward (and delete, if a friend) remain. The QR code entry appears only on the
		// viewer's own card.
		if (AppConfig.getUserId().equals(userId) || TextUtils.isEmpty(userAccount)) {
			btn_send.setVisibility(View.GONE);
			btn_call.setVisibility(View.GONE);
			btn_add.setVisibility(View.GONE);
			btn_clear.setVisibility(View.GONE);
			findViewById(R.id.v_clear_line_1).setVisibility(View.GONE);
			findViewById(R.id.v_clear_line_2).setVisibility(View.GONE);
			btn_transmit.setBackgroundResource(R.drawable.btn_green_selector);
			btn_transmit.setTextColor(getResources().getColor(R.color.txt_white));
			if (AppConfig.getUserId().equals(userId)) {
				ll_qrcode.setVisibility(View.VISIBLE);
			}
		}
		// Whenever add is hidden, send takes the green filled style instead.
		if (btn_add.getVisibility() == View.GONE) {
			btn_send.setBackgroundResource(R.drawable.btn_green_selector);
			btn_send.setTextColor(getResources().getColor(R.color.txt_white));
		}

		//设置荣誉grid
		List<Yihu_honor> yihu_honors = app.getFinalDb().findAllByWhere(Yihu_honor.class, "relationId = '" + String.valueOf(userId).replace("'", "''") + "'");
		// Only the first stored honor record for this user is read. Its getJsonArray string is
		// parsed as the list of honors.
		if (yihu_honors != null && !yihu_honors.isEmpty()) {
				try {
					JSONArray jsonArrayTemp = new JSONArray(yihu_honors.get(0).getJsonArray());
					if (jsonArrayTemp != null && jsonArrayTemp.length() > 0) {
						gv.setVisibility(View.VISIBLE);
						JSONArray jsonArray = new JSONArray();
						for (int i = 0; i < jsonArrayTemp.length(); i++) {
							JSONObject jo = jsonArrayTemp.getJSONObject(i);
							// 数量为0的过滤掉，爱心等级除外
							if (jo.getString("honorCount").equals("0") && !jo.getString("honorName").contains("爱心等级")) {
							} else {
								// Entries whose honorCount is "0" are dropped, except those whose
								// name contains 爱心等级. A 爱心等级 entry is kept even at count "0".
								jsonArray.put(jo);
							}
						}
						adapterGrid = new MyGridAdapter(this, jsonArray);
						// The top divider line tracks whether any honor survived the filter, even
						// though the grid itself stays visible.
						if (jsonArray.length() > 0) {//判断当jsonArray为空时，隐藏用于分隔banner与gridview的竖线
							findViewById(R.id.gv_topLine).setVisibility(View.VISIBLE);
						} else{
							findViewById(R.id.gv_topLine).setVisibility(View.GONE);
						}
						gv.setAdapter(adapterGrid);
						// The grid is given a fixed height by Tools for 4 columns, so it can sit
						// inside the scrolling card.
						Tools.setGridViewHeightBasedOnChildren(gv,4);
					} else {
						findViewById(R.id.gv_topLine).setVisibility(View.GONE);
						gv.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				findViewById(R.id.gv_topLine).setVisibility(View.GONE);
				gv.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads every stored row for the user. Only rows with a real orgId (not empty and not the
	 * literal "null") go into the org list. The first row overall becomes dm, even if it was
	 * filtered out of the list.
	 */
	private DbModel setData(String userId) {
		List<DbModel> listDbTemp = UserInfoProvider.getInstance(this).getUserInfoById(userId);

		//只保留机构ID有效的记录
		listDb.clear();
		for (int i = 0; i < listDbTemp.size(); i++) {
			if(TextUtils.isEmpty(listDbTemp.get(i).getString("orgId")) || "null".equals(listDbTemp.get(i).getString("orgId"))){
			} else {
				listDb.add(listDbTemp.get(i));
			}
		}
		// The list is resized after notifying the adapter so that its height matches the new row
		// count.
		adapter.notifyDataSetChanged();
		Tools.setListViewHeightBasedOnChildren(lv_orgInfo);
		if (listDbTemp != null && listDbTemp.size() > 0) {
			dm = listDbTemp.get(0);
		}
		// When the stored updateTime equals this fixed timestamp, and the user is not LULU_ID, a
		// "更新数据中..." toast tells the user the refresh started in initComponent is still pending.
		if (dm == null || dm.getString("updateTime").equals("1900-01-01 00:00:00.001") && !dm.getString("userId").equals(Constant.LULU_ID)) {
			CustomToast.showToast(this, "更新数据中...");
			if (dm == null) {
				return new DbModel();
			}
		}
		ImageLoaderHelper.displayImage(iv_head,dm.getString("photoUri"),Tools.dip2px(this, 10000));
		tv_userName.setText(dm.getString("userName"));
		String lczc = "";
		// The clinical title row is hidden when the value is empty, "无" or the text "null".
		if (!TextUtils.isEmpty(dm.getString("lczc")) && !dm.getString("lczc").equals("无") && !dm.getString("lczc").equals("null")) {
			lczc = dm.getString("lczc");
		}
		if (!TextUtils.isEmpty(lczc)) {
			tv_lczc.setText(lczc);
			ll_lczc.setVisibility(View.VISIBLE);
		} else {
			ll_lczc.setVisibility(View.GONE);
		}
		String userTypeName = dm.getString("userTypeName");
		if (StringUtils.isEmpty(userTypeName)) {
			userTypeName = "";
		}
		tv_userTypeName.setText(userTypeName);
		String deptName = dm.getString("deptName");
		if (StringUtils.isEmpty(deptName)) {
		}
		// userSex "1" shows R.drawable.nan and "2" shows R.drawable.nv. Any other value leaves the
		// existing image as it is.
		switch (Tools.parseInt(dm.getString("userSex"))) {
			case 1:
				iv_sex.setImageResource(R.drawable.nan);
				break;
			case 2:
				iv_sex.setImageResource(R.drawable.nv);
				break;
		}
		return dm;
	}

	/**
	 * Fills the header from the intent's NetUser. Unlike the database path, it sets lczc text
	 * without filtering and leaves the org list empty.
	 */
	private void setData(NetUser user) {
		ImageLoaderHelper.displayImage(iv_head,user.getPhotoUri(),Tools.dip2px(this, 10000));
		tv_userName.setText(user.getUserName());
		tv_lczc.setText(user.getLczcName());
		tv_userTypeName.setText(TextUtils.isEmpty(user.getUserTypeName())? "" : user.getUserTypeName());
		switch (Tools.parseInt(user.getUserSex())) {
			case 1:
				iv_sex.setImageResource(R.drawable.nan);
				break;
			case 2:
				iv_sex.setImageResource(R.drawable.nv);
				break;
		}
	}


	@Override
	public void onClick(View v) {
		Intent intent;
		// Each clickable view registered in registerListener is handled by its id.
		switch (v.getId()) {
			case R.id.iv_head:
				String path = "";
				// Uses the same source rule as initData: the NetUser's photo until an update
				// arrives, then the database row's photo.
				if (user != null && !isDataUpdate) {
					path = user.getPhotoUri();
				} else {
					if (dm != null) {
						path = dm.getString("photoUri");
					}
				}
				if (!TextUtils.isEmpty(path)) {
					intent = new Intent(this, ShowImage.class);
					intent.putExtra("PATH", path);
					intent.putExtra(ShowImage.BottomShow, false);
					// The zoom scale maps a 640-unit width to the screen less 20dp. For example,
					// at 1080 px wide with 20dp equal to 60 px, the scale is (1080 − 60) / 640 =
					// 1.59375.
					float scale = (float)(Tools.getDisplayMetrics(this).widthPixels - Tools.dip2px(this, 20)) / 640;
					intent.putExtra(ShowImage.zoomScale, scale);
					startActivity(intent);
				}
				break;
			case R.id.btn_send:
				intent = new Intent(this, ChatActivity.class);
				// A one-to-one chat, so the room id is the doctor's userId.
				intent.putExtra("RoomID", userId);
				intent.putExtra("IsGroup", false);
				startActivity(intent);
				break;
			case R.id.btn_del:
				PopDialog popDialog = new PopDialog(this, "你是否确定删除该好友", "确定", "取消", new PopDialog.I_ClickListener() {
					@Override
					public void btnCertain() {
						// On success the activity returns result code 10 and closes. No failure
						// handler is overridden.
						CommonTools.delDoctorFriend(LayoutDocInfo.this, userId, new AjaxCallBack<Result>(){
							@Override
							public void onSuccess(Result t) {
								super.onSuccess(t);
								setResult(10);
								finish();
							}
						});
					}
					@Override
					public void btnCancel() {}
				});
				popDialog.show();
				break;
			case R.id.btn_add:
				addDoctorFriend(userId);
				break;
			case R.id.ll_qrcode:
				intent = new Intent(this, QRCodeCardActivity.class);
				// The QR code carries the signed-in user's URL, since ll_qrcode shows only on the
				// viewer's own card.
				intent.putExtra("QRCode", app.user.getUrl());
				startActivity(intent);
				break;
			case R.id.btn_clear:
				MultipleButtonsPop multipleButtonsPop = new MultipleButtonsPop(this, "提示", new String[]{"删除聊天记录"}, new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Deletes the stored chat content and its message list entry. It then
						// flags RESULT_KEY_DEL_ALL_CHAT on the intent and returns it with
						// RESULT_OK, so the caller can clear its own view.
						ChatContentProvider.getInstance().delContentByRoomId(LayoutDocInfo.this, userId, false);
						MsgItemUtil.delectMsgItemByChat(LayoutDocInfo.this, userId);
						CustomToast.showToast(LayoutDocInfo.this, "已全部清空");

						getIntent().putExtra("RESULT_KEY_DEL_ALL_CHAT", true);
						setResult(RESULT_OK, getIntent());
					}
				});
				multipleButtonsPop.show();
				break;
			case R.id.btn_call:
				PopDialog popDialog2 = new PopDialog(this, "是否确认拨打该好友电话 ？", "确定", "取消",
						new PopDialog.I_ClickListener() {
							@Override
							public void btnCertain() {
								// ACTION_CALL dials userAccount directly, without opening the
								// dialer, which requires the CALL_PHONE permission.
								Intent phoneIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + userAccount));
								startActivity(phoneIntent);
							}
							@Override
							public void btnCancel() {
							}
						});
				popDialog2.show();
				break;
			case R.id.btn_transmit:
				// Picks the NetUser or the database row by the same rule used for display.
				if (user != null && !isDataUpdate) {
					intent = CommonTools.recommondSend(this, user);
				} else {
					intent = CommonTools.recommondSend(this, dm);
				}
				startActivity(intent);
				break;
		}
	}

	/**
	 * 加好友
	 */
	public void addDoctorFriend(final String userId) {
		// Shows a progress view in onStart. Both onSuccess and onFailure restore the content view.
		CommonTools.addDoctorFriend(this, app.user.getOrgId(), userId, new AjaxCallBack<Result>() {

			@Override
			public void onStart() {
				showProgress();
			}

			@Override
			public void onSuccess(Result t) {
				// Only code "10000" counts as success, and then the add button is disabled so the
				// request cannot be sent twice. If isAddressBookMainDept is true, the add is
				// reported as done and result 11 is set; otherwise a request is shown as sent.
				if ("10000".equals(t.getCode())) {
					btn_add.setEnabled(false);
					if (UserInfoProvider.getInstance(LayoutDocInfo.this).isAddressBookMainDept(userId)) {
						btn_add.setText("添加成功");
						setResult(11);
					} else {
						btn_add.setText("已发送请求");
					}
				} else {
					CustomToast.showToast(LayoutDocInfo.this, t.getMessage());
				}
				showContent();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				CustomToast.showFalseToast(LayoutDocInfo.this);
				showContent();
			}

		});
	}

	/**
	 * 监听基础服务更新
	 */
	BasicUserNetManage.BasicUserListener basicDocListener = new BasicUserNetManage.BasicUserListener() {

		@Override
		public void onSuccess() {
			// Setting the flag before rerunning initData moves all later display onto the
			// refreshed database row.
			isDataUpdate = true;
			initData();
		}
	};

	/**
	 * 荣誉数据适配器
	 */
	class MyGridAdapter extends BaseAdapter {

		private Context context;
		/**
		 * Holds only the already filtered honor entries built in initData.
		 */
		private JSONArray jsonArray = new JSONArray();
		public MyGridAdapter(Context context, JSONArray jsonArray) {
			this.context = context;
			this.jsonArray = jsonArray;
		}
		@Override
		public int getCount() {
			return jsonArray.length();
		}
		@Override
		public Object getItem(int position) {
			try {
				return jsonArray.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return position;
		}
		@Override
		public long getItemId(int position) {

			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.doc_honor_grid_item, parent, false);
			}
			try {
				JSONObject jsonObject = (JSONObject)jsonArray.get(position);
				ImageView iv_content = ViewHolder.get(convertView, R.id.iv_content);
				TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
				TextView tv_num = ViewHolder.get(convertView, R.id.tv_num);
				ImageLoaderHelper.displayImage(iv_content,jsonObject.getString("honorPhoto"));
				String honorName = jsonObject.getString("honorName");
				String num = jsonObject.getString("honorCount");
				// All 爱心等级 variants appear under that one label with a transparent background, and
				// onItemClick ignores them.
				if (honorName.contains("爱心等级")) {
					honorName = "爱心等级";
					convertView.setBackgroundResource(android.R.color.transparent);
				} else {
					convertView.setBackgroundResource(R.drawable.default_item_selector);
				}
				tv_content.setText(honorName);
				// A count is shown only when it is greater than 1. For example, "3" shows the
				// badge, while "1" and "0" hide it.
				if (Tools.parseInt(num) > 1) {
					tv_num.setText(num);
					tv_num.setVisibility(View.VISIBLE);
				} else {
					tv_num.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * 多部门数据适配器
	 */
	class MyOrgAdapter extends BaseAdapter {

		private Context context;
		/**
		 * Shares listDb with the activity, so it always reflects the last setData(String)
		 * filtering.
		 */
		private List<DbModel> list= new ArrayList<DbModel>();
		public MyOrgAdapter(Context context, List<DbModel> list) {
			this.context = context;
			this.list = list;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_docinfo_item, parent, false);
			}
			LinearLayout layout = ViewHolder.get(convertView, R.id.ll_xzzc);
			TextView tv_org = ViewHolder.get(convertView, R.id.tv_org);
			TextView tv_dept = ViewHolder.get(convertView, R.id.tv_dept);
			TextView view = ViewHolder.get(convertView, R.id.xzzc);
			View v_line = ViewHolder.get(convertView, R.id.v_line);
			// The divider under the last org row is hidden.
			if (position == list.size() - 1) {
				v_line.setVisibility(View.GONE);
			} else {
				v_line.setVisibility(View.VISIBLE);
			}

			DbModel dm = list.get(position);
			// 机构名称
			tv_org.setText(TextUtils.isEmpty(dm.getString("orgName")) || "null".equals(dm.getString("orgName"))? "" : dm.getString("orgName"));

			// 部门与职称，格式为“部门-职称”，多个以逗号分隔
			StringBuffer xzzcSb = new StringBuffer();
			// deptNames holds comma-separated "dept-title" items. Everything after the first dash
			// is the title. For example, "A-B,C" renders dept A with title B on one line and dept
			// C alone on the next, and each item ends in <br>.
			String[] deptNames = dm.getString("deptNames").split(",");
			for (int i = 0; i < deptNames.length; i++) {
				String allName = deptNames[i];
				String[] xzzcs = allName.split("-");
				if (xzzcs.length > 0) {
					String deptName = xzzcs[0];
					String xzzcName = allName.length() > deptName.length() ? allName.substring(deptName.length() + 1, allName.length()) : "";
					xzzcSb.append("<font color=#5b5b5b>" + deptName + "</font>");
					if (!TextUtils.isEmpty(xzzcName)) {
						xzzcSb.append("<font color=#909090> - " + xzzcName + "</font>");
					}
				}
				xzzcSb.append("<br>");
			}
			tv_dept.setText(Html.fromHtml(xzzcSb.toString()));
			return convertView;
		}
	}

	/**
	 * Removing the listener stops update callbacks from calling initData on a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BasicUserNetManage.listListener.remove(basicDocListener);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any honor other than 爱心等级 opens HonorInfoActivity with its type, photo and this doctor's
		// userId.
		JSONObject jsonObject = (JSONObject)adapterGrid.getItem(position);
		try {
			if (!jsonObject.getString("honorName").contains("爱心等级")) {
				String honorType = jsonObject.getString("honorType");
				String honorPhoto = jsonObject.getString("honorPhoto");
				Intent intent = new Intent(this, HonorInfoActivity.class);
				intent.putExtra("honortype", honorType);
				intent.putExtra("honorurl", honorPhoto);
				intent.putExtra("userid", userId);
				startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
