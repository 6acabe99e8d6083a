/*
 * Provides a search screen whose text box drives a live query of user data, showing the results in
 * a ListView and opening the matching detail or chat screen on tap. Each non-empty edit starts a
 * worker thread that calls UserInfoProvider with the text and callBack. The callback posts back to
 * the main thread and applies the results only if their condition still equals currentCondition,
 * so replies to older keystrokes are dropped. isAddressBook picks which provider query runs, and
 * the back button hides the keyboard before notifying BackOnClickListen.
 */
package com.torlelio.hospital.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.activity.AttentionOrganiDetail;
import com.torlelio.hospital.activity.ChatActivity;
import com.torlelio.hospital.activity.LayoutDocInfo;
import com.torlelio.hospital.activity.SearchDocChildList;
import com.torlelio.hospital.adapter.LayoutSearchDocAdapter;
import com.torlelio.hospital.db.UserInfoProvider;
import com.torlelio.hospital.tools.Tools;

import java.util.List;

import net.tsz.afinal.db.sqlite.DbModel;

/**
 * @描述：搜索
 */
public class LayoutSearchDoc extends BaseDocLayout implements View.OnClickListener,
		TextWatcher {
	private EditText et_search;
	private ImageButton common_title_return;
	private BackOnClickListen onClickListen;
	private boolean isAddressBook;
	/**
	 * Latest non-empty search text, or empty after the box is cleared; it is the key that decides
	 * whether an arriving result set is still current.
	 */
	private String currentCondition = "";
	private SearchCallBack callBack = new SearchCallBack() {
		public void onSuccess(final List<DbModel> listTemp, final String condition) {
			// Results may arrive on the worker thread, so the list update is posted to the main
			// looper.
			Handler handler = new Handler( Looper.getMainLooper());
			Runnable r = new Runnable() {
				@Override
				public void run() {
					// Stale-result check: if results for "ab" return after the text became "abc",
					// condition "ab" no longer matches and those results are discarded.
					if (currentCondition.equals(condition)) {
						list.clear();
						list.addAll(listTemp);
						((LayoutSearchDocAdapter) adapter).notifyDataSetChanged(condition);
					}
				}
			};
			handler.post(r);
		}
	};

	public LayoutSearchDoc(Context context) {
		super(context);
	}

	public LayoutSearchDoc(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void init() {
		View view = View.inflate(context, R.layout.layout_search_doc, null);
		listview = (ListView) view.findViewById(R.id.listview);
		et_search = (EditText) view.findViewById(R.id.et_search);
		et_search.setTextColor(context.getResources().getColor(R.color.txt_white));
		common_title_return = (ImageButton) view.findViewById(R.id.common_title_return);
		common_title_return.setVisibility(View.VISIBLE);
		common_title_return.setOnClickListener(this);
		view.findViewById(R.id.rl_search).setBackgroundColor(context.getResources().getColor(R.color.black));
		addView(view);
		adapter = new LayoutSearchDocAdapter(context, list);
		listview.setSelector(getResources().getDrawable(R.drawable.list_selector));
		listview.setAdapter(adapter);
		et_search.addTextChangedListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_return:
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard tied to the search box before the back callback runs; with
			// no listener set, only the keyboard is hidden.
			imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
			if (onClickListen != null) {
				onClickListen.backDismiss();
			}
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(final Editable s) {
		if (!TextUtils.isEmpty(s)) {
			// currentCondition is set before the query starts so that the callback has the newest
			// text to compare against.
			currentCondition = s.toString();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if (isAddressBook) {
						UserInfoProvider.getInstance(context)
								.getAddressBookUserInfoByCondition(s.toString(),callBack);
					} else {
						UserInfoProvider.getInstance(context)
								.getUserInfoByCondition(s.toString(),onCheckDoc == null, callBack);
					}
				}
			};
			// A new thread is started for every non-empty edit; overlapping queries are settled by
			// the currentCondition check, not by cancelling older ones.
			new Thread(runnable).start();
		} else {
			// Clearing the text empties the list at once and resets currentCondition, so any query
			// still running finds no match and its results are ignored.
			currentCondition = "";
			list.clear();
			((LayoutSearchDocAdapter) adapter).notifyDataSetChanged(s.toString());
		}
	}

	public void setAddressBook(boolean isAddressBook) {
		// The hint is set whatever value is passed; the flag only changes which query
		// afterTextChanged runs.
		et_search.setHint("请输入姓名，或手机号码");
		this.isAddressBook = isAddressBook;
	}

	public BackOnClickListen getOnBackClickListen() {
		return onClickListen;
	}

	public void setOnBackClickListen(BackOnClickListen onClickListen) {
		this.onClickListen = onClickListen;
	}

	@Override
	public void onMyItemClick(AdapterView<?> parent, View view, int position, long id) {
		DbModel docInfo = list.get(position);
		Intent intent = new Intent();
		// Picks the destination from the dataType code: "11" and "12" open LayoutDocInfo with
		// deptid, "14" opens AttentionOrganiDetail with the organisation id and name, and any
		// other code opens ChatActivity.
		if (docInfo.getString("dataType").equals("12")) {
			intent.setClass(context, LayoutDocInfo.class);
			intent.putExtra("deptid", docInfo.getString("deptid"));
		} else if (docInfo.getString("dataType").equals("11")) {
			intent.setClass(context, LayoutDocInfo.class);
			intent.putExtra("deptid", docInfo.getString("deptid"));
		} else if (docInfo.getString("dataType").equals("14")) {
			intent.setClass(context, AttentionOrganiDetail.class);
			intent.putExtra("org_id", docInfo.getString("orgId"));
			intent.putExtra("org_name", docInfo.getString("orgName"));
		} else {
			intent.setClass(context, ChatActivity.class);
			// "15" opens a one-to-one chat by userId, and "13" or "16" open a group chat by
			// groupId; other codes get no RoomID. GetChatByTime carries indatetime for every chat
			// target.
			if (docInfo.getString("dataType").equals("15")) {
				intent.putExtra("RoomID", docInfo.getString("userId"));
				intent.putExtra("IsGroup", false);
			} else if (docInfo.getString("dataType").equals("13")
					|| docInfo.getString("dataType").equals("16")) {
				intent.putExtra("RoomID", docInfo.getString("groupId"));
				intent.putExtra("IsGroup", true);
			}
			intent.putExtra("GetChatByTime", docInfo.getString("indatetime"));
		}
		// When mCount parses to more than 1, such as "3", the destination chosen above is replaced
		// by SearchDocChildList, and the current search text is passed as content.
		int count = Tools.parseInt(docInfo.getString("mCount"));
		if (count > 1) { // 多条结果时进入子列表
			intent.putExtra("dataType", docInfo.getString("dataType"));
			intent.putExtra("groupId", docInfo.getString("groupId"));
			intent.putExtra("userId", docInfo.getString("userId"));
			intent.putExtra("content", et_search.getText().toString());
			intent.putExtra("userName", docInfo.getString("userName"));
			intent.setClass(context, SearchDocChildList.class);
		}
		// userId is added for every destination.
		intent.putExtra("userId", docInfo.getString("userId"));
		context.startActivity(intent);
	}

	public interface BackOnClickListen {
		public void backDismiss();
	}

	public interface SearchCallBack {
		public void onSuccess(List<DbModel> list,String condition);
	}
}
