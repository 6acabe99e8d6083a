/*
 * Lets the user pick phone contacts, or type numbers by hand, and invite them by SMS or share the
 * invitation text elsewhere. Contacts are read from the address book on a background task and
 * cached in app.contantList. Each contact is a string map with id, name, phone and an isCheck flag
 * of "true" or "false". copyList holds every contact and records the selection, while list is the
 * filtered subset the adapter shows, rebuilt from copyList by each search. Selection changes call
 * smsListView.onHeadRefreshing(), and onHeadRefresh re-runs the search, then rebuilds the button
 * bar and the strip of selected recipients from copyList plus the hand-added addList. One
 * recipient is sent through the messaging app and several through SmsManager.
 */
package com.torlelio.hospital.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.torlelio.hospital.R;
import com.torlelio.hospital.adapter.CheckGridViewAdapter;
import com.torlelio.hospital.adapter.SmsListAdapter;
import com.torlelio.hospital.bean.User;
import com.torlelio.hospital.contant.Constant;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.widget.SwipeRefreshListView;
import com.torlelio.hospital.widget.YiHuDialog;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 通讯录短信邀请
 */
public class PersonCenterSmsActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,
		SwipeRefreshListView.OnHeadRefreshListener, SwipeRefreshListView.OnFooterRefreshListener, TextWatcher,
		AbsListView.OnScrollListener {
	final int PHONES_DISPLAY_NAME_INDEX = 0;// 联系人显示名称
	final int PHONES_NUMBER_INDEX = 1;// 电话号码
	final int PHONES_CONTACT_ID_INDEX = 2;// 联系人的ID
	/**
	 * Codes passed to pullComplete to choose which refresh indicator of smsListView to end.
	 */
	private final int HEAD_REFREASH = 0;// 下拉刷新
	private final int FOOT_REFREASH = 1;// 上拉加载
	/**
	 * Opening sentence built from the user's organisation, department and name, and prefixed to
	 * the user-invite template.
	 */
	private String docStr;
	private SmsListAdapter smsAdapter;
	private CheckGridViewAdapter checkGVadapter;
	private Button btnAll, btnOk;
	private Button btnAdd;
	private Handler handler;
	private TxtScrollToastThread txtScrollToastThread;
	private Button btnCancal, btnLoad;
	private EditText edtTxtSearch;
	private SwipeRefreshListView smsListView;
	/**
	 * Contacts currently shown by smsAdapter, which holds this list by reference, so
	 * searchContacts clears and refills it in place rather than replacing it.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * Full contact set and the place where isCheck is kept; list holds the same map objects, so a
	 * flag set through either list is seen by both.
	 */
	private List<Map<String, String>> copyList = new ArrayList<Map<String, String>>();
	/**
	 * Checked entries of copyList, rebuilt in refreshGridView; onResume reads it to decide whether
	 * to restore the send-state buttons.
	 */
	private List<Map<String, String>> checkList = new ArrayList<Map<String, String>>();
	/**
	 * Numbers typed in by hand through btnAdd; they never enter copyList and are always sent along
	 * with the checked contacts.
	 */
	private List<Map<String, String>> addList = new ArrayList<Map<String, String>>();
	/**
	 * Contents of the selected-recipient grid: addList entries followed by checkList entries, so
	 * grid positions index into this list, not copyList.
	 */
	private List<Map<String, String>> gridList = new ArrayList<Map<String, String>>();
	private LinearLayout listLay;
	private CheckBox chkNo;
	private ImageButton imgbtnCan;
	private TextView txtToast;
	// 选中
	private HorizontalScrollView horiScrollView;
	private GridView gridviewCheck;
	private RelativeLayout layoutCheck;
	private TextView txtCheck;
	private LinearLayout noDataLay;
	private Dialog mDialog;
	/**
	 * Multiplier for the grid widths computed in refreshGridView; it stays 1 here.
	 */
	private float sc = 1;
	/**
	 * Created on each press of btn_right in onClick, before showShareDialog can use it.
	 */
	private IWXAPI api;
	/**
	 * Text used by the confirmation dialog, both send paths and both share paths; replaced through
	 * setSms when the radio choice changes.
	 */
	private String smsContent = "";
	// 手动添加号码使用的自增id
	private int conId = 10000;
	@Override
	protected int getLayout() {
		return R.layout.sms_invitation_activity;
	}
	/**
	 * 初始化控件
	 */
	@Override
	protected void initComponent() {
		
		this.setTitle("短信邀请");
		this.showTitleBackButton();
		// With no logged-in user a blank User is put in place, so the getters below can be called.
		if (app.user == null) {
			app.user = new User();
		}
		// 我是xx医院叫什么科室 的谁谁医生
		String orgName = app.user.getOrgName();
		String deptName = app.user.getDepartName();
		String userName = app.user.getUserName();
		docStr = "我是" + orgName + deptName + "的" + userName + "医生，";
		// Created on the thread running initComponent; used for delayed progress hiding and for
		// hiding the scroll letter.
		handler = new Handler();
		txtScrollToastThread = new TxtScrollToastThread();
		edtTxtSearch = (EditText) findViewById(R.id.sms_invitation_edt_search);
		listLay = (LinearLayout) findViewById(R.id.sms_invitation_listlay);
		noDataLay = (LinearLayout) findViewById(R.id.sms_invitation_noData);
		LinearLayout layoutBom = (LinearLayout) findViewById(R.id.sms_invitation_layout_bom);
		layoutBom.setVisibility(View.VISIBLE);
		layoutBom.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.bom_up));
		btnAll = (Button) findViewById(R.id.sms_invitation_btn_all);
		btnOk = (Button) findViewById(R.id.sms_invitation_btn_OK);
		btnCancal = (Button) findViewById(R.id.sms_invitation_btn_cancal);
		btnLoad = (Button) findViewById(R.id.sms_invitation_btn_load);
		chkNo = (CheckBox) findViewById(R.id.sms_list_item_checkbox);
		imgbtnCan = (ImageButton) findViewById(R.id.sms_invitation_imgbtn_cancel);
		txtToast = (TextView) findViewById(R.id.sms_invitation_txt_scroll_toast);
		// 选中联系人
		gridviewCheck = (GridView) findViewById(R.id.sms_invitation_gridview_check);
		horiScrollView = (HorizontalScrollView) findViewById(R.id.sms_invitation_horiScrollView);
		layoutCheck = (RelativeLayout) findViewById(R.id.sms_invitation_layout_check);
		txtCheck = (TextView) findViewById(R.id.sms_invitation_txt_check);
		btnAdd = (Button) findViewById(R.id.sms_invitation_btn_add);

		btnAll.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		btnCancal.setOnClickListener(this);
		btnLoad.setOnClickListener(this);
		chkNo.setOnCheckedChangeListener(this);
		imgbtnCan.setOnClickListener(this);
		edtTxtSearch.addTextChangedListener(this);

		// 新增选中的联系人
		btnAdd.setOnClickListener(this);
		RadioGroup group = (RadioGroup) this
				.findViewById(R.id.sms_invitation_rg);
		// The user template is set before the radio listener is attached, so checking the first
		// button below does not run the listener and the default text matches the first option.
		setSms(docStr
				+ getString(R.string.user_center_recommend_sms_body_s,
						app.userURL));
		((RadioButton) group.getChildAt(0)).setChecked(true);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.sms_invitation_rb_user:
					setSms(docStr
							+ getString(
									R.string.user_center_recommend_sms_body_s,
									app.userURL));
					break;
				case R.id.sms_invitation_rb_doc:
					setSms("我是"
							+ userName
							+ getString(R.string.sms_body_s,
									app.docURL));
					break;
				default:
					break;
				}
				// Changing the template drops every selection with the same steps as chekedNull:
				// unchecking chkNo lets onCheckedChanged clear all flags, otherwise hand-added
				// numbers are cleared and setAllCheck(false) runs directly.
				if (chkNo.isChecked()) {
					chkNo.setChecked(false);
				} else {
					if (addList != null) {
						addList.clear();
					}
					setAllCheck(false);
				}

			}
		});
		// initListView must run first because initData starts a head refresh on smsListView;
		// chekedNull at the end leaves no contact selected.
		initListView();
		initData();
		initViewVisibility();
		chekedNull();
	}

	@Override
	protected void registerListener() {

	}

	@Override
	protected void onResume() {
		super.onResume();

		// When contacts are loaded and at least one is checked, the send and cancel buttons are
		// shown again in place of select-all.
		if (list != null && !list.isEmpty() && copyList != null
				&& !copyList.isEmpty() && checkList != null
				&& !checkList.isEmpty()) {
			setVisibility(2);

		}
	}

	/**
	 * 初始化ListView
	 */
	private void initListView() {
		// The list view reports item clicks and scrolling to this activity, and head refreshes to
		// onHeadRefresh.
		smsListView = (SwipeRefreshListView) findViewById(R.id.sms_invitation_listview);
		smsAdapter = new SmsListAdapter(list, this);
		ListView listView = smsListView.getListView();
		listView.setDivider(null);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		smsListView.setAdapter(smsAdapter);
		smsListView.setOnHeadRefreshListener(this);
		smsListView.setEmpty_cancel(true);
		smsListView.onHeadRefreshing();
		listView.setCacheColorHint(getResources().getColor(R.color.transparent));
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		// 从app获取数据
		if (app.contantList == null || app.contantList.isEmpty()) {
			// 从通讯录读取
			asycGetLocalContact();
		} else {
			// 先清空现有列表，避免重复添加
			if (list != null) {
				list.clear();
			} else {
				list = new ArrayList<Map<String, String>>();
			}
			if (copyList != null) {
				copyList.clear();
			} else {
				copyList = new ArrayList<Map<String, String>>();
			}
			// Contacts cached on app by an earlier asycGetLocalContact are reused here, so the
			// address book is not read again.
			list.addAll(app.contantList);
			copyList.addAll(app.contantList);
			listLay.setVisibility(View.VISIBLE);
			noDataLay.setVisibility(View.GONE);
			smsListView.onHeadRefreshing();
		}
	}

	/**
	 * Starting layout: the clear button is hidden and the button bar is in state 1, with
	 * select-all shown.
	 */
	private void initViewVisibility() {
		imgbtnCan.setVisibility(View.GONE);
		listLay.setVisibility(View.VISIBLE);
		noDataLay.setVisibility(View.VISIBLE);
		setVisibility(1);
	}

	/**
	 * 弹出选择分享方式对话框
	 */
	private void showShareDialog() {
		// Offers three choices: posting smsContent as a text message to the timeline scene through
		// the WX API, the system share sheet through share(), or cancel.
		YiHuDialog.Builder builder = new YiHuDialog.Builder(this);
		builder.setTitle("分享");
		builder.setMessage("\n请选择分享方式\n");

		builder.setPositiveButton("微信朋友圈", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				WXTextObject textObj = new WXTextObject();
				textObj.text = smsContent;
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = textObj;
				msg.description = smsContent;

				final SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The transaction tag is made distinct per request by buildTransaction, which
				// appends the current time in milliseconds.
				req.transaction = buildTransaction("text");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				api.sendReq(req);
			}
		});
		builder.setSecondButton("其他方式", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				share();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	/**
	 * 分享
	 */
	private void share() {
		// Hands smsContent to any app that accepts plain text, through the system chooser.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, smsContent);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setType("text/plain"); // 分享发送的数据类型
		startActivity(Intent.createChooser(intent, "分享")); // 目标应用选择对话框的标题

	}

	/**
	 * For type "text" at time 1234 ms this returns "text1234"; a null type gives just the digits.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();

	}

	private void setSms(String str) {
		smsContent = str;
	}

	/**
	 * 获取联系人从数据库
	 */
	private void asycGetLocalContact() {
		// Shows progress and a long toast, then runs getContact off the UI thread; onPostExecute
		// runs on the UI thread and moves the result into list, copyList and the app cache.
		showProgress();
		Toast.makeText(this, "已在后台努力读取数据中，这个过程可能需要较长时间，请稍等。",Toast.LENGTH_LONG).show();
		try {
			new AsyncTask<String, String, List<Map<String, String>>>() {
				@Override
				protected List<Map<String, String>> doInBackground(
						String... arg0) {
					return getContact();
				}

				@Override
				protected void onPostExecute(List<Map<String, String>> result) {
					super.onPostExecute(result);
					// On a null result the old data stays; the failure toast and empty view appear
					// only when no contacts were shown before.
					if (result == null) {
						if (list == null || list.size() == 0) {
							CustomToast.showToast(PersonCenterSmsActivity.this,
									"数据读取失败");
							listLay.setVisibility(View.GONE);
							noDataLay.setVisibility(View.VISIBLE);
						}
					} else {
						if (list != null) {
							list.clear();
						} else {
							list = new ArrayList<Map<String, String>>();
						}
						if (copyList != null) {
							copyList.clear();
						} else {
							copyList = new ArrayList<Map<String, String>>();
						}
						// The app cache is refilled too, so initData can skip the read next time.
						if (app.contantList != null) {
							app.contantList.clear();
						} else {
							app.contantList = new ArrayList<Map<String, String>>();
						}
						list.addAll(result);
						copyList.addAll(result);
						app.contantList.addAll(result);
						listLay.setVisibility(View.VISIBLE);
						noDataLay.setVisibility(View.GONE);
					}
					// Hides progress in both branches and refreshes the list so the new rows and
					// the selection UI appear.
					showContent();
					smsListView.onHeadRefreshing();
				}
			}.execute();
		} catch (Exception e) {
			// Only failures while creating or starting the task reach this block; in that case the
			// screen is closed.
			showContent();
			CustomToast.showToast(PersonCenterSmsActivity.this, "数据读取失败");
			listLay.setVisibility(View.GONE);
			noDataLay.setVisibility(View.VISIBLE);
			this.finish();
		}
	}

	/**
	 * 得到手机通讯录联系人信息
	 * 
	 * @return
	 */
	private List<Map<String, String>> getContact() {
		// The outer cursor walks every contact, and for each one a second query on the phone table
		// filtered by CONTACT_ID yields its numbers. One row is produced per number, so a contact
		// with two numbers appears twice with the same name and different ids. Ids come from a
		// running counter starting at 0, not from the contact id, and every row starts unchecked.
		List<Map<String, String>> getList = new ArrayList<Map<String, String>>();
		// 得到ContentResolver对象
		ContentResolver cr = getContentResolver();
		// 取得电话本中开始一项的光标
		Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
				null, null, null);
		int id = 0;
		if (cursor == null) {
			// A null cursor gives an empty list rather than null.
			return getList = new ArrayList<Map<String, String>>();
		} else {
			if (cursor.moveToFirst()) {
				// 开始
				while (!cursor.isAfterLast()) {
					// 取得联系人的ID索引值
					String contactId = cursor.getString(cursor
							.getColumnIndex(ContactsContract.Contacts._ID));
					// 取得联系人的名字
					String name = cursor.getString(cursor
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					// 得到联系人号码
					Cursor phonesNumber = cr
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID
											+ " = " + contactId, null, null);
					// 取得电话号码
					if (phonesNumber.getCount() > 0) {
						phonesNumber.moveToFirst();
						while (!phonesNumber.isAfterLast()) {
							String number = phonesNumber
									.getString(phonesNumber
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							// 只需存号码及名字即可
							Map<String, String> map = new HashMap<String, String>();
							map.put("id", (id++) + "");
							map.put("name", name);
							map.put("phone", number);
							map.put("isCheck", "" + false);
							getList.add(map);
							phonesNumber.moveToNext();
						}
					}
					phonesNumber.close();
					cursor.moveToNext();
				}
			}
			// 关闭游标
			cursor.close();
		}
		// Rows are sorted by name with Mycomparator before being returned.
		Comparator<Object> comp = new Mycomparator();
		Collections.sort(getList, comp);
		return getList;
	}

	/**
	 * 按名字的中文排序规则排序
	 * 
	 */
	@SuppressWarnings("unchecked")
	public class Mycomparator implements Comparator {

		/**
		 * Compares the name values of two contact maps with a Collator for Locale.CHINA, fetched
		 * on each call.
		 */
		@Override
		public int compare(Object lhs, Object rhs) {
			Map<String, String> c1 = (Map<String, String>) lhs;
			Map<String, String> c2 = (Map<String, String>) rhs;
			Comparator cmp = Collator.getInstance(Locale.CHINA);
			return cmp.compare(c1.get("name"), c2.get("name"));
		}
	}

	/**
	 * 列表项点击，切换选中状态
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is relative to list, the filtered rows; the flag itself is flipped on a
		// background thread.
		refreshView(position);
	}
	
	// 删除短信邀请人
	private void showGVItemDialog(final int position) {
		// The position indexes gridList, so the confirm message shows that recipient's name and
		// number before deleteCheck removes it.
		Map<String, String> map = gridList.get(position);
		YiHuDialog.Builder builder = new YiHuDialog.Builder(this);
		builder.setTitle("删除确认");
		builder.setMessage("\n是否删除该联系人?\n" + map.get("name") + "\t(" + "\t"
				+ map.get("phone") + "\t" + ")" + "\n");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteCheck(position);
					}
				});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	// 删除选中列表的点击项
	private void deleteCheck(int position) {
		// Finds the copyList entry with the same id to change its flag, and removes any matching
		// hand-added entry from addList; the head refresh then rebuilds gridList from the new
		// state.
		Map<String, String> map = gridList.get(position);
		// 删除copyList及addList中的用户
		for (int i = 0; i < copyList.size(); i++) {
			Map<String, String> checkMap = copyList.get(i);
			if (map.get("id").equals(checkMap.get("id"))) {
				if ("true".equals(checkMap.get("isCheck"))) {
					checkMap.put("isCheck", "false");
				} else if ("false".equals(map.get("isCheck"))) {
					checkMap.put("isCheck", "true");
				}
			}
		}
		for (int i = 0; i < addList.size(); i++) {
			Map<String, String> addMap = addList.get(i);
			if (map.get("id").equals(addMap.get("id"))) {
				addList.remove(i);
			}
		}
		smsListView.onHeadRefreshing();
	}

	/**
	 * 刷新带正反选的视图
	 * 
	 * @param position
	 */
	private void refreshView(int position) {
		// showProgress runs before the background toggle; afterwards the list is refreshed and
		// progress is hidden one second later.
		new AsyncTask<Integer, String, Void>() {
			@Override
			protected Void doInBackground(Integer... args) {
				setItemCheck(args[0]);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				smsListView.onHeadRefreshing(); // 手动调用刷新
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showContent();
					}
				}, 1000);

			}

			@Override
			protected void onPreExecute() {
				showProgress();
			}
		}.execute(position);
	}

	/**
	 * 设置点击项的选中状态
	 * 
	 * @param position
	 */
	private void setItemCheck(int position) {
		// Looks up the copyList entry with the same id as the tapped row and flips its isCheck
		// string; entries holding any other value are left alone.
		Map<String, String> map = list.get(position);
		for (int i = 0; i < copyList.size(); i++) {
			Map<String, String> checkMap = copyList.get(i);
			if (map.get("id").equals(checkMap.get("id"))) {
				if ("true".equals(checkMap.get("isCheck"))) {
					checkMap.put("isCheck", "false");
				} else if ("false".equals(checkMap.get("isCheck"))) {
					checkMap.put("isCheck", "true");
				}
			}
		}
	}

	/**
	 * 刷新选中联系人信息
	 */
	@SuppressLint("NewApi")
	private void refreshGridView() {
		// GridView
		if (checkList != null) {
			// checkList is rebuilt from every flagged entry of copyList, not only the filtered
			// rows, so selections survive a search.
			checkList.clear();
		}
		for (int i = 0; i < copyList.size(); i++) {
			Map<String, String> map = copyList.get(i);
			if ("true".equals(map.get("isCheck"))) {
				checkList.add(map);
			}
		}
		if (gridList != null) {
			gridList.clear();
		} else {
			gridList = new ArrayList<Map<String, String>>();
		}
		// Hand-added numbers come first in the grid, then checked contacts in copyList order.
		gridList.addAll(addList);
		gridList.addAll(checkList);
		if (gridList.size() == 0) {
			// With nothing selected the strip is hidden; the button bar is left to refreshButton.
			layoutCheck.setVisibility(View.GONE);
		} else {
			setVisibility(2);
			txtCheck.setText(Html.fromHtml("您选中了"
					+ "(<font color=#f66f6f>" + gridList.size() + "</font>) :"));
			ViewGroup.LayoutParams linearParams = (LinearLayout.LayoutParams) gridviewCheck
					.getLayoutParams();
			// The width fits every cell in one row: with 3 recipients and sc of 1 it is 3*170 +
			// 3*10 = 540 px, wide enough for three 160 px columns and their spacing inside the
			// horizontal scroll view.
			linearParams.width = (int) (gridList.size() * (170 * sc) + gridList.size() * (10 * sc));
			gridviewCheck.setLayoutParams(linearParams);
			// 表格列数
			gridviewCheck.setNumColumns(gridList.size());
			// 间距
			gridviewCheck.setHorizontalSpacing(10);
			// 列宽
			gridviewCheck.setColumnWidth((int) (160 * sc));
			gridviewCheck.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
			// 不拉伸
			gridviewCheck.setStretchMode(GridView.NO_STRETCH);

			// A new adapter and click listener are attached on each refresh, so grid positions
			// always match the current gridList.
			checkGVadapter = new CheckGridViewAdapter(gridList, this);
			gridviewCheck.setAdapter(checkGVadapter);
			horiScrollView.smoothScrollTo(0, 0);
			gridviewCheck.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					showGVItemDialog(position);
				}
			});
			checkGVadapter.notifyDataSetChanged();
			// The slide-in animation plays only when the strip goes from hidden to shown.
			if (layoutCheck.getVisibility() == View.GONE) {
				layoutCheck.setVisibility(View.VISIBLE);
				layoutCheck.startAnimation(AnimationUtils.makeInAnimation(this,
						false));
			}
		}
	}

	/**
	 * True from onPreExecute of a setAllCheck task until two seconds after it ends; while it is
	 * set, further setAllCheck calls do nothing.
	 */
	private boolean isRunCheck = false;

	/**
	 * 全选变更联系人列表信息
	 * 
	 * @param isCheck
	 */
	private void setAllCheck(final boolean isCheck) {
		// Only copyList entries whose id is also in list are changed, so with a search active,
		// select-all or clear-all touches just the matching rows. The nested loop makes
		// copyList.size() times list.size() comparisons.
		if (!isRunCheck) {
			new AsyncTask<Boolean, String, String>() {
				@Override
				protected String doInBackground(Boolean... params) {
					for (int i = 0; i < copyList.size(); i++) {
						Map<String, String> map = copyList.get(i);
						for (int j = 0; j < list.size(); j++) {
							Map<String, String> map1 = list.get(j);
							if (map.get("id").equals(map1.get("id"))) {
								map.put("isCheck", isCheck + "");
							}
						}
					}
					return "";
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					smsListView.onHeadRefreshing();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// chkNo is re-enabled and progress hidden only after the delay, which
							// closes the window opened in onPreExecute.
							isRunCheck = false;
							chkNo.setEnabled(true);
							showContent();

						}
					}, 2000);
				}

				@Override
				protected void onPreExecute() {
					chkNo.setEnabled(false);
					isRunCheck = true;

				}
			}.execute(isCheck);
		}
	}

	/**
	 * State 1 shows select-all and hides OK and cancel; state 2 does the opposite. Each button is
	 * changed and animated only when its visibility actually differs, so repeated calls do not
	 * replay animations; any other value does nothing.
	 */
	private void setVisibility(int item) {
		switch (item) {
		// item = 1 原始状态
		case 1:
			if (btnAll.getVisibility() == View.GONE) {
				btnAll.setVisibility(View.VISIBLE);
				btnAll.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.bom_up));
			}
			if (btnOk.getVisibility() == View.VISIBLE) {
				btnOk.setVisibility(View.GONE);
				btnOk.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.top_out));
			}
			if (btnCancal.getVisibility() == View.VISIBLE) {
				btnCancal.setVisibility(View.GONE);
				btnCancal.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.top_out));
			}
			break;
		// item = 2 选择发短信状态
		case 2:
			if (btnAll.getVisibility() == View.VISIBLE) {
				btnAll.setVisibility(View.GONE);
				btnAll.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.top_out));
			}
			if (btnOk.getVisibility() == View.GONE) {
				btnOk.setVisibility(View.VISIBLE);
				btnOk.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.bom_up));
			}
			if (btnCancal.getVisibility() == View.GONE) {
				btnCancal.setVisibility(View.VISIBLE);
				btnCancal.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.bom_up));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the exact text about to be sent; only the confirm button calls sendSMS.
	 */
	private void showRemindDialog() {
		YiHuDialog.Builder builder = new YiHuDialog.Builder(this);
		builder.setTitle("确认发送");
		builder.setMessage(smsContent);
		builder.setPositiveButton("确认发送",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sendSMS();
					}
				});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			// A new API instance is created and registered on each press. The timeline dialog is
			// offered only when the installed client's supported API level is above
			// Constant.TIMELINE_SUPPORTED_VERSION; otherwise the system share sheet opens
			// directly.
			api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID", false);
			api.registerApp("YOUR_WECHAT_APP_ID");
			if(api.getWXAppSupportAPI()>Constant.TIMELINE_SUPPORTED_VERSION){
				showShareDialog();
			}else{
				share();
			}
			break;
		case R.id.sms_invitation_imgbtn_cancel:
			edtTxtSearch.setText("");
			imgbtnCan.setVisibility(View.GONE);
			break;
		case R.id.sms_invitation_btn_add:
			// 添加选中联系人列表
			String search = edtTxtSearch.getText().toString().trim();
			edtTxtSearch.setText("");
			btnAdd.setVisibility(View.GONE);
			Map<String, String> map = new HashMap<String, String>();
			// Manual ids come from conId, "10000" first and then "10001", so deleteCheck can find
			// the entry by id.
			map.put("id", (conId++) + "");
			map.put("name", search);
			map.put("phone", search);
			map.put("isCheck", "true");
			addList.add(map);
			refreshGridView();
			break;
		case R.id.sms_invitation_btn_all:
			// Select-all goes through the checkbox, so onCheckedChanged does the marking.
			chkNo.setChecked(true);
			break;
		case R.id.sms_invitation_btn_OK:
			showRemindDialog();
			break;
		case R.id.sms_invitation_btn_cancal:
			chekedNull();
			break;
		case R.id.sms_invitation_btn_load:
			// Reads the address book again, replacing the cached contacts.
			asycGetLocalContact();
			break;
		default:
			break;
		}
	}

	/**
	 * 取消选中状态
	 */
	private void chekedNull() {
		// If chkNo is on, turning it off lets onCheckedChanged clear every flag, and addList is
		// kept in that branch. Otherwise hand-added numbers are dropped and the flags of the rows
		// in list are cleared.
		if (chkNo.isChecked()) {
			chkNo.setChecked(false);
		} else {
			if (addList != null) {
				addList.clear();
			}
			setAllCheck(false);
		}
	}

	// 搜索框匹配功能
	/**
	 * 搜索联系人信息
	 * 
	 * @param search
	 */
	private void searchContacts(String search) {
		// Rebuilds list from copyList. An empty query restores every contact; any other query
		// keeps entries whose name or phone contains it as a case-sensitive substring, e.g. "138"
		// keeps every number holding those digits. Nothing happens before contacts are loaded.
		if (copyList == null || copyList.size() == 0) {
			return;
		} else {
			if (list != null) {
				list.clear();
			}
			if (search.length() == 0) {
				list.addAll(copyList);
			} else {
				for (int i = 0; i < copyList.size(); i++) {
					Map<String, String> map = copyList.get(i);
					String name = map.get("name");
					String phone = map.get("phone");
					if ((name != null && name.contains(search))
							|| (phone != null && phone.contains(search))) {
						list.add(map);
					}
				}
			}

		}

	}

	/**
	 * 异步搜索联系人信息
	 * 
	 * @param search
	 */
	private void searchContactsAsyc(String search) {
		// Progress shows while the task runs and is hidden one second after the filtered list and
		// header state are updated.
		new AsyncTask<String, String, String>() {
			@Override
			protected void onPreExecute() {
				showProgress();
			}

			@Override
			protected String doInBackground(String... params) {
				// The query is passed through; list is rebuilt in place on the UI thread in
				// onPostExecute, and the adapter is told about it after pullComplete.
				return params[0];
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				searchContacts(result);
				pullComplete(HEAD_REFREASH);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showContent();
					}
				}, 1000);
			}
		}.execute(search);
	}

	/**
	 * 发送短信
	 */
	private void sendSMS() {
		// 选中的数据
		List<Map<String, String>> sendList = new ArrayList<Map<String, String>>();
		// Recipients are the checked contacts from copyList followed by addList. None gives a
		// prompt, one opens the messaging app, and more are sent in the background.
		for (int i = 0; i < copyList.size(); i++) {
			Map<String, String> map = copyList.get(i);
			if ("true".equals(map.get("isCheck"))) {
				sendList.add(map);
			}
		}
		// 搜索的数据
		if (addList != null) {
			sendList.addAll(addList);
		}
		if (sendList.size() == 0) {
			CustomToast.showToast(this, "请选择发送好友");
		} else if (sendList.size() == 1) {
			Map<String, String> map = sendList.get(0);
			sendMsg(map.get("phone"), map.get("name"));
		} else {
			try {
				AsycSendMsg(sendList);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 异步发送信息
	 * 
	 * @param sendTolist
	 */
	private void AsycSendMsg(List<Map<String, String>> sendTolist) {
		// Runs sendSms on a background thread; nothing is reported back when it finishes.
		new AsyncTask<List<Map<String, String>>, String, Void>() {
			@Override
			protected Void doInBackground(List<Map<String, String>>... params) {
				List<Map<String, String>> sendTolist = params[0];
				sendSms(sendTolist);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}
		}.execute(sendTolist);

	}

	/**
	 * 发送短信息至单人
	 * 
	 * @param phone
	 * @param aimName
	 */
	protected void sendMsg(String phone, String aimName) {
		// Opens the default messaging app addressed to phone with smsContent filled in, so the
		// user completes the send there.
		Intent smsIntent = new Intent(Intent.ACTION_SENDTO,
				Uri.parse("smsto:" + phone));
		smsIntent.putExtra("sms_body", smsContent);
		startActivity(smsIntent);
	}

	/**
	 * 发送短信息至多人，跳过过短的号码
	 * 
	 * @param sendTolist
	 */
	private void sendSms(List<Map<String, String>> sendTolist) {
		// Numbers shorter than 8 characters, e.g. "12345", are skipped. divideMessage splits long
		// text into parts, and each part is sent as its own message; a failure for one number
		// moves on to the next.
		SmsManager smsManager = SmsManager.getDefault();
		for (int i = 0; i < sendTolist.size(); i++) {
			Map<String, String> map = sendTolist.get(i);
			String phone = map.get("phone");
			if (phone.length() < 8) {
				continue;
			}
			try {
				List<String> texts = smsManager.divideMessage(smsContent);
				for (String text : texts) {
					smsManager
							.sendTextMessage(phone, null, text, null, null);
				}
			} catch (Exception e) {
				continue;
			}
		}
	}

	// <<<<<<<<<<<<<<<<<<<<以下是监听事件<<<<<<<<<<<<<<<<<<<<<<<<<
	/**
	 * 全选状态改变监听
	 */
	@Override
	public void onCheckedChanged(final CompoundButton buttonView,
			boolean isChecked) {
		// Progress is shown only when selecting; the task in setAllCheck hides it after its delay.
		if (isChecked) {
			showProgress();
		}
		setAllCheck(isChecked);
	}

	/**
	 * Chooses the send state when any copyList entry is checked or any number was added by hand,
	 * and the select-all state otherwise; the loop stops at the first checked entry.
	 */
	private void refreshButton() {
		for (int i = 0; i < copyList.size(); i++) {
			if ("true".equals(copyList.get(i).get("isCheck"))) {
				setVisibility(2);
				return;
			}
		}
		if (addList.size() != 0) {
			setVisibility(2);
		} else {
			setVisibility(1);
		}

	}

	/**
	 * 完成刷新操作，恢复正常状态
	 */
	private void pullComplete(int state) {
		// Ends the spinner of the refresh named by state; other values are ignored.
		switch (state) {
		case HEAD_REFREASH:
			smsListView.onHeaderRefreshComplete();
			break;
		case FOOT_REFREASH:
			smsListView.onFooterRefreshComplete();
			break;
		default:
			break;
		}
	}

	/**
	 * 输入框监听事件 >>>>>>>>>>>>>>>>>>>>TextWatcher
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * 文字变化监听
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Every edit, including a clear done in code, starts an async search. The add button shows
		// only for 8 to 11 digits: "13800138000" qualifies, while "1380013" and "138-0013-8000" do
		// not. The clear button shows for any non-empty text.
		String search = edtTxtSearch.getText().toString().trim();
		if (search != null) {
			searchContactsAsyc(search);
			if (search.length() != 0) {
				// 匹配手机号码
				if (Pattern.matches("^[0-9]{8,11}$", search)) {
					if (btnAdd.getVisibility() == View.GONE) {
						btnAdd.setVisibility(View.VISIBLE);
						btnAdd.startAnimation(AnimationUtils.makeInAnimation(
								this, false));
					}
				} else {
					btnAdd.setVisibility(View.GONE);
				}

				if (imgbtnCan.getVisibility() == View.GONE) {
					imgbtnCan.setVisibility(View.VISIBLE);
					imgbtnCan.startAnimation(AnimationUtils.makeInAnimation(
							this, false));
				}
			} else {
				btnAdd.setVisibility(View.GONE);
				imgbtnCan.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 浮动文本监听
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Shows the letter overlay while the list is dragged or flung; removing the pending hide
		// first means only the latest gesture's delay applies, 1.5 s or 2 s.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			txtToast.setVisibility(View.VISIBLE);
			handler.removeCallbacks(txtScrollToastThread);
			handler.postDelayed(txtScrollToastThread, 1500);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			txtToast.setVisibility(View.VISIBLE);
			handler.removeCallbacks(txtScrollToastThread);
			handler.postDelayed(txtScrollToastThread, 2000);
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// 浮动文本显示首个可见联系人名字的首字
		if (list == null || list.size() == 0){
			return;
		}
		// Shows the first character of the top visible row's name, e.g. "A" for "Anna"; blank
		// names leave the previous letter.
		String s = list.get(firstVisibleItem).get("name");
		if (s == null || s.trim().length() <= 0) {
			return;
		} else {
			s = s.substring(0, 1);
			txtToast.setText(s);
		}
	}

	// <<<<<<<<<<<<<<<<<<<<<<<<<<以下是内部类<<<<<<<<<<<<<<<<<<<<<<<<<

	private class TxtScrollToastThread implements Runnable {
		/**
		 * Posted by onScrollStateChanged to hide the overlay after scrolling stops.
		 */
		@Override
		public void run() {
			txtToast.setVisibility(View.GONE);
		}
	}

	/**
	 * 键盘处理
	 */

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each finger-down, hides the keyboard when the focused view is an EditText and the
		// touch lands outside it; the event is always passed on, so normal handling continues.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 多种隐藏软件盘方法的其中一种
	 * 
	 * @param v
	 * @param event
	 * @return
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Compares the event coordinates with the view's bounds from getLocationInWindow; points
		// on an edge count as outside. Returns false for null or non-EditText views.
		boolean hide = false;
		// 判断触摸点位置，如果不在指定view内则隐藏输入法
		if (v != null && v instanceof EditText) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 如果点击位置在当前editText的区域，忽略它。不收起键盘。
				hide = false;
			} else {
				hide = true;
			}
		}
		return hide;
	}

	/**
	 * 收起键盘
	 */
	private void hideSoftInput(IBinder token) {
		// Nothing is done when the view has no window token.
		if (token != null) {
			InputMethodManager manager = (InputMethodManager) this
					.getSystemService(INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	

	@Override
	public void onFooterRefresh() {
		// A footer refresh loads nothing, so its indicator is ended at once.
		pullComplete(FOOT_REFREASH);
	}

	@Override
	public void onHeadRefresh() {
		// Reapplies the current search text to list, then updates the button bar and the recipient
		// strip from the current flags.
		String search = edtTxtSearch.getText().toString().trim();
		if (search != null) {
			searchContactsAsyc(search);
		}
		refreshButton();
		refreshGridView();
	}

}
