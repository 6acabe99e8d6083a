/*
 * Loads the user's pending friend-invite messages from the server into a pull-to-refresh list.
 * Opening the screen removes the "11003" notification and unread count, then starts a head
 * refresh, which calls queryDoctorFriendInvite. Its callback rebuilds the list, and Loadcomplete
 * stops the matching refresh indicator. Only the head-refresh listener is registered; the footer
 * and click handlers are empty.
 */
package com.torlelio.hospital.activity;

import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.adapter.MsgValAdapter;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.bean.NetMsgValList;
import com.torlelio.hospital.im.IMMessageHandler;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.MsgItemUtil;
import com.torlelio.hospital.widget.SwipeRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 医生好友请求
 */
public class MsgValidation extends BaseActivity implements View.OnClickListener, SwipeRefreshListView.OnHeadRefreshListener, SwipeRefreshListView.OnFooterRefreshListener{
	
	private SwipeRefreshListView swipeRefresh;
	private ListView mListView;
	private MsgValAdapter msgvalAdapter;
	private List<NetMsgValList.NetMsgValItem> list;
	/**
	 * Page counter that Loadcomplete steps back by one on failure, never going below 0.
	 */
	private int CurrentPage = 0;
	private final int HEAD_REFREASH = 0, FOOT_REFREASH = 1;
	@Override
	protected int getLayout() {
		return R.layout.activity_replay_mode;
	}
	
	@Override
	protected void initComponent() {
		setTitle("验证消息");
		IMMessageHandler.delNotification(this, "11003");
		MsgItemUtil.clearCountByOthers(this, "11003");
		showTitleBackButton();
		swipeRefresh = (SwipeRefreshListView)findViewById(R.id.listview_replay);
		mListView = swipeRefresh.getListView();
		mListView.setDividerHeight(0);
 		list = new ArrayList<>();
		msgvalAdapter = new MsgValAdapter(this, list);
		swipeRefresh.setAdapter(msgvalAdapter);
		swipeRefresh.setOnHeadRefreshListener(this);
		swipeRefresh.onHeadRefreshing();
	}
	
	@Override
	protected void registerListener() {}

	@Override
	public void onClick(View v) {}

	@Override
	public void onFooterRefresh() {}

	@Override
	public void onHeadRefresh() {
		queryDoctorFriendInvite();
	}
	/**
	 * 获取验证信息列表
	 */
	private void queryDoctorFriendInvite(){
		HashMap<String, Object> map= new HashMap<String, Object>();
		map.put("userId", AppConfig.getUserId());
		MyAfinalHttp.getInstance().finalPost("baseinfo.IMApiImpl.queryDoctorFriendInvite", map, new AjaxCallBack<Result>() {

			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(Result t) {
				// The list is cleared before the code is checked, so an error reply also leaves it
				// empty.
				list.clear();
				if (t.getCode().equals("10000")) {
					TypeToken<NetMsgValList> token = new TypeToken<NetMsgValList>() {};
					NetMsgValList replylist = new Gson().fromJson(t.getData(), token.getType());
					list.addAll(replylist.getResult());
					
					// An empty invite list also removes the "11003" entry from the message list.
					if (list.isEmpty()) {
						MsgItemUtil.delectMsgItemByOther(MsgValidation.this, "11003");
					}
				} else {
					// An error code goes through onFailure, which toasts the server message and
					// calls Loadcomplete with false; control then returns here and Loadcomplete
					// runs again with true.
					onFailure(null, t.getMessage());
				}
				
				Loadcomplete(HEAD_REFREASH,true);
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				if(t == null){
					CustomToast.showToast(MsgValidation.this, strMsg);
				} else {
					CustomToast.showFalseToast(MsgValidation.this);
				}
				showContent();
				Loadcomplete(HEAD_REFREASH,false);
			}
		});
	}
	
	private void Loadcomplete(int state , boolean issuccess){
		// HEAD_REFREASH stops the header indicator and FOOT_REFREASH the footer one; any other
		// state stops neither.
		if (state == HEAD_REFREASH) {
			swipeRefresh.onHeaderRefreshComplete();
		}else if (state == FOOT_REFREASH) {
			swipeRefresh.onFooterRefreshComplete();
		}
		if (!issuccess) {
			// On failure the counter steps back one, floored at 0: 2 becomes 1, and 0 stays 0.
			CurrentPage = (CurrentPage == 0) ? 0: (CurrentPage-1);
		}
	}
}
