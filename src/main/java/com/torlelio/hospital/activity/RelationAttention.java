/*
 * Lists the organizations the current user follows, fetched in full from queryUserOrgList. Each
 * onResume triggers a head refresh, whose listener calls getOrganizationInfo with HEAD_REFREASH.
 * The callback clears the list, refills it from the Gson-parsed response, and shows the reminder
 * text when the result is empty. Because there is no paging, a footer refresh just completes at
 * once. Failures show a toast, plus an error view with retry when nothing is listed. The right
 * title button opens RelationAttentionOrg and closes this screen.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.adapter.RelationAttentionAdapter;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.bean.NetOrgAttentionList;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.widget.PressMoreListView;
import com.torlelio.hospital.widget.SwipeRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 职能简述：关注的机构
 */
public class RelationAttention extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{

	private PressMoreListView listview;
	private Button btn_right;
	private RelationAttentionAdapter adapter;
	private List<NetOrgAttentionList.AttentionOrg> list;
	private SwipeRefreshListView swipeRefresh;
	/**
	 * These values are passed to getOrganizationInfo and then to Loadcomplete to choose which
	 * refresh indicator to stop.
	 */
	private final int HEAD_REFREASH=0;
	private final int FOOT_REFREASH=1;
	private final int REQUESTCODE=10000;
	/**
	 * The reminder shown when the user follows no organizations, toggled by showRemind.
	 */
	private TextView tv_attention_reminder;
	
	@Override
	protected int getLayout() {
		return R.layout.activity_relation_attention;
	}

	@Override
	protected void initComponent() {
		setTitle("我关注的机构");
		showTitleBackButton();
		btn_right=showTitleRightButton(R.drawable.organization_title_right_icon_n,this);
		tv_attention_reminder=(TextView) findViewById(R.id.tv_attention_reminder);
		swipeRefresh=(SwipeRefreshListView) findViewById(R.id.lv_attention);
		swipeRefresh.setEmpty_cancel(true);
		listview=swipeRefresh.getListView();
		listview.setDividerHeight(0);
		listview.setSelector(getResources().getDrawable(R.drawable.list_selector));
		list=new ArrayList<NetOrgAttentionList.AttentionOrg>();
		// The adapter holds this same list instance, so each change to list must be followed by
		// notifyDataSetChanged; the last argument is 0 here and 1 in RelationAttentionOrg.
		adapter=new RelationAttentionAdapter(this, list,AppConfig.getUserId(),0);
		swipeRefresh.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, including the first display, through the head-refresh listener
		// registered below.
		swipeRefresh.onHeadRefreshing();
		
	}
	@Override
	protected void registerListener() {
		listview.setOnItemClickListener(this);
		swipeRefresh.setOnHeadRefreshListener(new SwipeRefreshListView.OnHeadRefreshListener() {
			
			@Override
			public void onHeadRefresh() {
				getOrganizationInfo(HEAD_REFREASH);	
			}
		});
		swipeRefresh.setOnFooterRefreshListener(new SwipeRefreshListView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh() {
				// This list is not paged, so a footer pull only stops its indicator.
				swipeRefresh.onFooterRefreshComplete();
			}
		});
	}
	
	public void getOrganizationInfo(final int state){
		String methodName = "baseinfo.IMApiImpl.queryUserOrgList";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", AppConfig.getUserId());
		MyAfinalHttp.getInstance().finalPost(methodName, map,
				new AjaxCallBack<Result>() {

					@Override
					public void onStart() {
						super.onStart();
						// The full-screen progress view appears only when no rows are shown; a
						// refresh over existing rows relies on the swipe indicator.
						if(list.size()==0){
							showProgress();
						}
					}

					@Override
					public void onSuccess(Result t) {
						showContent();
						if(state==HEAD_REFREASH){
							// A head refresh empties the list before the code is checked, so a
							// non-success reply leaves the list empty and then triggers the error
							// view in onFailure.
							list.clear();
							adapter.notifyDataSetChanged();
						}
						if(t.getCode().equals("10000")){
							Type type=new TypeToken<NetOrgAttentionList>() {}.getType();
							NetOrgAttentionList netOrgAttentionList=new Gson().fromJson(t.getData(), type);
							List<NetOrgAttentionList.AttentionOrg> temp= netOrgAttentionList.getResult();
							list.addAll(temp);
							adapter.notifyDataSetChanged();
							// An empty result shows the reminder (state 0); any rows hide it
							// (state 1).
							if(list.size()==0){
								showRemind(0);
							}else{
								showRemind(1);
							}
						}else{
							// A non-success code reuses onFailure with a null throwable, so the
							// server's message is shown as a toast.
							onFailure(null, t.getMessage());
						}
						Loadcomplete(state,true);
					}

					@Override
					public void onFailure(Throwable t, String  strMsg) {
						showContent();
						// A null throwable marks the server-message path; a real throwable gets
						// the generic failure toast.
						if (t == null) {
							CustomToast.showToast(RelationAttention.this,
									strMsg);
						} else {
							CustomToast.showFalseToast(RelationAttention.this);
						}
						Loadcomplete(state,false);
						// The error view with retry appears only when no rows are shown, and the
						// retry repeats the same refresh state.
						if(list.size()==0){
							showError(new Runnable() {
								
								@Override
								public void run() {
									getOrganizationInfo(state);
								}
							});
						}
					}
				});
	}
	
	
	private void Loadcomplete(int state,boolean issuccess) {
		if (state == HEAD_REFREASH) {
			swipeRefresh.onHeaderRefreshComplete();
		} else if(state == FOOT_REFREASH){
			swipeRefresh.onFooterRefreshComplete();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_right:			
			startActivity(new Intent(RelationAttention.this, RelationAttentionOrg.class));
			// This screen is closed; RelationAttentionOrg's back button starts it again, which
			// reloads through onResume.
			finish();
			break;
		default:
			break;
		}
	}
	public SwipeRefreshListView getSwipeRefresh() {
		return swipeRefresh;
	}

	public void setSwipeRefresh(SwipeRefreshListView swipeRefresh) {
		this.swipeRefresh = swipeRefresh;
	}
	
	/**
	 * 是否显示提醒
	 * @param state
	 */
	public void showRemind(int state){
		// 0 shows the reminder; any other value hides it.
		if(state==0){
			tv_attention_reminder.setVisibility(View.VISIBLE);
		}else{
			tv_attention_reminder.setVisibility(View.GONE);
		}
	}
}
