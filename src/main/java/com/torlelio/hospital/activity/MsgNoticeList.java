/*
 * Lists hospital notices for the current user, fetched from the server in pages of 20 and shown in
 * a pull-to-refresh list. A head refresh asks for page 0 and replaces the list; a footer refresh
 * asks for the page after pageIndex and appends to it. Both go through queryHosNotices, whose
 * callback updates pageIndex only on a success code, toggles the load-more footer, ends both
 * refresh indicators and calls autoEmpty to switch between the list and the empty-state layout.
 * Tapping a row opens MsgNoticeDetail with that notice.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.adapter.MsgNoticeListAdapter;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.bean.NetNoticeList;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.MsgItemUtil;
import com.torlelio.hospital.widget.SwipeRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

public class MsgNoticeList extends BaseActivity implements SwipeRefreshListView.OnHeadRefreshListener, SwipeRefreshListView.OnFooterRefreshListener, AdapterView.OnItemClickListener{


	private LinearLayout ll_noMsg;
	private SwipeRefreshListView sr_layout;
	private MsgNoticeListAdapter adapter;
	
	@Override
	protected int getLayout() {
		return R.layout.activity_msg_notice_list;
	}

	@Override
	protected void initComponent() {
		setTitle(app.user.getOrgName());
		// Clears the unread count kept under the "10000" key as soon as the screen opens.
		MsgItemUtil.clearCountByOthers(this, "10000");
		showTitleBackButton();
		
		sr_layout = (SwipeRefreshListView) findViewById(R.id.sr_layout);
		adapter = new MsgNoticeListAdapter(list, this);
		sr_layout.setAdapter(adapter);
		sr_layout.getListView().setDividerHeight(0);
		
		ll_noMsg = (LinearLayout) findViewById(R.id.ll_noMsg);
	}

	@Override
	protected void registerListener() {
		sr_layout.setOnHeadRefreshListener(this);
		sr_layout.setOnFooterRefreshListener(this);
		
		// Starts the first load as a head refresh, so the list begins from page 0.
		sr_layout.onHeadRefreshing();
		sr_layout.getListView().setSelector(getResources().getDrawable(R.color.transparent));
		sr_layout.getListView().setOnItemClickListener(this);
	}

	/**
	 * Last page index the server answered successfully; e.g. after pages 0 and 1 have loaded it is
	 * 1, and the next footer refresh asks for page 2.
	 */
	private int pageIndex;
	
	@Override
	public void onFooterRefresh() {
		int tempIndex = pageIndex + 1;
		queryHosNotices(FOOT_REFREASH, tempIndex);
	}

	@Override
	public void onHeadRefresh() {
		int tempIndex = 0;
		queryHosNotices(HEAD_REFREASH, tempIndex);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, MsgNoticeDetail.class);
		intent.putExtra("notice", list.get(position));
		startActivity(intent);
	}

	private ArrayList<NetNoticeList.Notice> list = new ArrayList<NetNoticeList.Notice>();
	private final int HEAD_REFREASH = 0, FOOT_REFREASH = 1;
	
	private void refreshComplete(List<NetNoticeList.Notice> result, int refreashDirection) {
		if(refreashDirection == HEAD_REFREASH){
			// A head refresh drops everything, so page 0 replaces the old list; a footer refresh
			// keeps the list and appends to it.
			list.clear();
		} 
		list.addAll(result);
	}
	
	/**
	 * 获取医院通知数据
	 */
	private void queryHosNotices(final int refreashDirection, final int tempIndex) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("receiveDoctorUid", AppConfig.getUserId());
		map.put("pageIndex", tempIndex + "");
		map.put("pageSize", "20");
		
		String methodName = "baseinfo.HospitalApi.queryHospitalNoticeListByCondition";
		MyAfinalHttp.getInstance().finalPost(methodName, map, new AjaxCallBack<Result>() {
			
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(Result t) {
				if("10000".equals(t.getCode())){
					// pageIndex advances only here, so a failed footer request leaves it unchanged
					// and the next pull asks for the same page again.
					pageIndex = tempIndex;
					TypeToken<NetNoticeList> token = new TypeToken<NetNoticeList>() {};
					NetNoticeList netHosList = new Gson().fromJson(t.getData(), token.getType());
					
					// Nothing was returned and nothing is already shown: toast the empty notice,
					// show the empty layout and stop both indicators, skipping the footer toggle
					// and the merge.
					if(netHosList.getResult().isEmpty() && list.isEmpty()){
						CustomToast.showToast(MsgNoticeList.this, "暂无医院公告");
						autoEmpty();
						sr_layout.onFooterRefreshComplete();
						sr_layout.onHeaderRefreshComplete();
						return;
					}
					
					// A full page of 20 means more may follow, so the load-more footer is shown;
					// e.g. 20 items add the footer and 7 items remove it.
					if(netHosList.getResult() != null && netHosList.getResult().size() >= 20){
						sr_layout.getListView().addFooterView();
					} else {
						sr_layout.getListView().removeFooterView();
					}
					refreshComplete(netHosList.getResult(), refreashDirection);
				} else {
					CustomToast.showToast(MsgNoticeList.this, t.getMessage());
				}
				autoEmpty();
				sr_layout.onFooterRefreshComplete();
				sr_layout.onHeaderRefreshComplete();
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				CustomToast.showFalseToast(MsgNoticeList.this);
				sr_layout.onFooterRefreshComplete();		
				sr_layout.onHeaderRefreshComplete();
				autoEmpty();
			}
		});
		
	}

	/**
	 * 自动处理没有动态的情况
	 */
	private void autoEmpty() {
		if(list.size() == 0){
			ll_noMsg.setVisibility(View.VISIBLE);
			sr_layout.setVisibility(View.GONE);
		} else {
			ll_noMsg.setVisibility(View.GONE);
			sr_layout.setVisibility(View.VISIBLE);
		}
	}
}
