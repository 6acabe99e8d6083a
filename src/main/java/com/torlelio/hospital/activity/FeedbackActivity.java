/*
 * Shows the user's past feedback as a paged list and submits new feedback from the text box
 * through the title bar's right button. One list is shared by the adapter and both network
 * callbacks: a head refresh resets the page counter and empties the list before the new page is
 * added, and a footer refresh appends the next page. After a successful submit the box is cleared
 * and a head refresh is asked of the list view. Tapping a row opens a detail screen with that
 * row's id, content, time and status.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.adapter.FeedBackAdapter;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.bean.NetQueryFeedBack;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.MsgItemUtil;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.tools.Tools;
import com.torlelio.hospital.widget.PressMoreListView;
import com.torlelio.hospital.widget.SwipeRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 意见反馈的主类
 */

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private PressMoreListView listview;
	private FeedBackAdapter fbAdapter;
	private List<NetQueryFeedBack.NetQueryFeedBackItem> list;
	private Button btn_right;
	private EditText edt;
	/**
	 * Zero-based page number sent to the server; it goes up by one after each successful page load
	 * and is reset to 0 by a pull-down refresh.
	 */
	private int CurrentPage = 0;
	private int pageSize = 5;
	/**
	 * Passed as state to getMyFeedBackList: HEAD_REFREASH replaces the list and FOOT_REFREASH
	 * appends to it, and the same value picks which refresh indicator Loadcomplete ends.
	 */
	private final int HEAD_REFREASH = 0;
	private final int FOOT_REFREASH = 1;
	private TextView tv_success;
	private SwipeRefreshListView swipeRefresh;
	private int requestCode_binding= 10100;// 跳转反馈详情

	@Override
	protected int getLayout() {
		return R.layout.feedback_activity;
	}

	@Override
	protected void initComponent() {
		setTitle("意见反馈");
		showTitleBackButton();
		btn_right = showTitleRightButton(R.drawable.btn_top_green, "提交", this);
		edt = (EditText) findViewById(R.id.feedback_activity_edt);
		tv_success = (TextView) findViewById(R.id.tv_success);
		tv_success.setVisibility(View.GONE);
		swipeRefresh = (SwipeRefreshListView) findViewById(R.id.feedback_listView);
        listview = swipeRefresh.getListView();
		swipeRefresh.setEmpty_cancel(true);
		listview.setDividerHeight(0);
		listview.setSelector(getResources().getDrawable(R.drawable.bg_transparent));
		// The adapter holds this same list object, so the callbacks change it in place and then
		// call notifyDataSetChanged instead of handing the adapter a new list.
		list = new ArrayList<NetQueryFeedBack.NetQueryFeedBackItem>();
		fbAdapter = new FeedBackAdapter(this, list);
		swipeRefresh.setAdapter(fbAdapter);

		// First load runs as a head refresh, with CurrentPage still 0.
		getMyFeedBackList(HEAD_REFREASH);
		MsgItemUtil.clearCountByOthers(this, "13000");
	}

	@Override
	protected void registerListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				getIntro(position);
			}
		});
		swipeRefresh.setOnHeadRefreshListener(new SwipeRefreshListView.OnHeadRefreshListener() {

			@Override
			public void onHeadRefresh() {
				// Page must go back to 0 before the request is built, because getMyFeedBackList
				// reads CurrentPage when it fills the request map.
				CurrentPage = 0;
				getMyFeedBackList(HEAD_REFREASH);
			}
		});
		swipeRefresh.setOnFooterRefreshListener(new SwipeRefreshListView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh() {
				getMyFeedBackList(FOOT_REFREASH);
			}
		});
	}

	private void createFeedBack(final String content) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("OperatorId", app.user.getLoginId());// 操作人 ID
		map.put("OperatorName", app.user.getUserName());// 操作人姓名
		map.put("OperatorObject", "11");// 操作人对象
		map.put("CreateConditionId", "12");// 创建状态
		map.put("CurrentConditionId", "12");// 当前状态
		map.put("FeedBackObject", "11");// 反馈对象
		map.put("FeedBackObjectId", AppConfig.getUserId());// 反馈对象 ID
		map.put("FeedBackKinds", "1");// 反馈类型
		map.put("FeedBackContent", content);// 反馈内容

		String methodName = "manager.managerWS.createFeedBack";
		MyAfinalHttp.getInstance().finalPost(methodName, map,
				new AjaxCallBack<Result>() {

					@Override
					public void onStart() {
						super.onStart();
						// The submit button stays disabled while the request is in flight so a
						// second tap cannot post the same text twice; both onSuccess and onFailure
						// enable it again.
						btn_right.setEnabled(false);
						showProgress();
					}

					@Override
					public void onSuccess(Result t) {
						super.onSuccess(t);
						showContent();
						btn_right.setEnabled(true);
						// Only the result code "10000" counts as accepted; any other code from a
						// completed request shows the retry toast and leaves the typed text in
						// place.
						if ("10000".equals(StringUtils.getContent(t.getCode()))) {
							NetQueryFeedBack.NetQueryFeedBackItem feedItem = new NetQueryFeedBack.NetQueryFeedBackItem(
									content,
									"10",
									Tools.getTime("yyyy-MM-dd HH:mm:ss"));
							edt.setText("");
							// Asks the list view for a head refresh, so the new entry is seen in
							// the server's list rather than added locally.
							swipeRefresh.onHeadRefreshing();
							CustomToast
									.showToast(FeedbackActivity.this,
											"提交成功,谢谢您的宝贵意见，我们会尽快给予处理");
						} else {
							CustomToast.showToast(FeedbackActivity.this,
									"反馈失败，请重试");
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						btn_right.setEnabled(true);
						showContent();
						CustomToast.showFalseToast(FeedbackActivity.this);
					}
				});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 提交
		case R.id.common_title_right:
			// Input is trimmed first, so text made only of spaces counts as empty and nothing is
			// sent.
			String content = edt.getText().toString().trim();
			if (StringUtils.isEmpty(content)) {
				CustomToast.showToast(this, "请输入内容");
			} else {
				createFeedBack(content);
			}
			break;
		default:
			break;
		}
	}

	// 得到我的历史反馈
	private void getMyFeedBackList(final int state) {

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("OperatorId", app.user.getLoginId());
		map.put("CreateConditionId", "12");
		map.put("pageSize", pageSize);
		map.put("CurrentPage", CurrentPage);
		MyAfinalHttp.getInstance().finalPost("manager.managerWS.queryFeedBack",
				map, new AjaxCallBack<Result>() {

					@Override
					public void onStart() {
						super.onStart();
						// The progress view is shown only when nothing is listed yet, so rows
						// already shown stay visible during a refresh or a next-page load.
						if (list.size() == 0) {
							showProgress();
						}
					}

					@Override
					public void onSuccess(Result t) {

						showContent();

						// A head refresh empties the list before the result code is checked, so a
						// head refresh that returns an error code leaves the list empty and lets
						// onFailure show the retry view.
						if (state == HEAD_REFREASH) {
							list.clear();
						}
						if (t.getCode().equals("10000")) {
							TypeToken<NetQueryFeedBack> token = new TypeToken<NetQueryFeedBack>() {
							};
							NetQueryFeedBack netQueryFeedBack = new Gson()
									.fromJson(t.getData(), token.getType());
							List<NetQueryFeedBack.NetQueryFeedBackItem> temp = netQueryFeedBack
									.getResult();
							list.addAll(temp);
							fbAdapter.notifyDataSetChanged();
							// Example with pageSize 5 and a total of 12: loads of pages 0, 1 and 2
							// give list sizes 5, 10 and 12, and only after the third does the size
							// equal the total so the footer is removed.
							CurrentPage = CurrentPage + 1;
							if (list.size() == Integer.valueOf(netQueryFeedBack.getTotal()).intValue()) {
								listview.removeFooterView();
							} else {
								listview.addFooterView();
							}
						} else {
							// A completed request with an error code is sent to onFailure with a
							// null Throwable, which is how onFailure knows to show the server's
							// message instead of the generic failure toast.
							onFailure(null, t.getMessage());

						}
						Loadcomplete(state, true);
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						showContent();
						if (t == null) {
							CustomToast.showToast(FeedbackActivity.this, strMsg);
						} else {
							CustomToast.showFalseToast(FeedbackActivity.this);
						}
						Loadcomplete(state, false);
						// The full-screen retry view appears only when the list is empty; the
						// retry repeats the call with the same state and the current CurrentPage.
						if (list.size() == 0) {
							showError(new Runnable() {
								@Override
								public void run() {
									getMyFeedBackList(state);
								}
							});
						}
					}
				});
	}

	private void Loadcomplete(int state, boolean issuccess) {
		if (state == HEAD_REFREASH) {
			// Ends only the indicator that matches the request that just finished.
			swipeRefresh.onHeaderRefreshComplete();
		} else if (state == FOOT_REFREASH) {
			swipeRefresh.onFooterRefreshComplete();
		}
	}

	// 点击历史反馈的某条内容跳转到详情
	private void getIntro(int position) {
		// The tapped position is used directly as an index into the shared list.
		NetQueryFeedBack.NetQueryFeedBackItem item = list.get(position);
		Intent intent = new Intent();
		intent.putExtra("com.torlelio.hospital.activity.myfb_id", item.getId());
		intent.putExtra("com.torlelio.hospital.activity.myfb_content",
				item.getContent());
		intent.putExtra("com.torlelio.hospital.activity.myfb_time",
				item.getCreateTime());
		intent.putExtra("com.torlelio.hospital.activity.myfb_status",
				item.getStatus());
		intent.setClass(this, MyFeedbackActivity.class);
		// The detail screen is started for a result with request code 10100.
		startActivityForResult(intent, requestCode_binding);

	}

}
