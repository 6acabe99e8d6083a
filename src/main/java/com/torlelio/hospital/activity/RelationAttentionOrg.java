/*
 * Lists organizations the user can follow, paged through queryAttenOrgList with pageIndex set to
 * CurrentPage and a page size of 10. The first page loads in initComponent. A head refresh resets
 * the page to 0, and a footer refresh requests the next page. After each successful load
 * CurrentPage advances, and the load-more footer is removed once the list size equals the server's
 * total. The back button finishes this screen and starts RelationAttention again, since that
 * screen closed itself when it opened this one. It shares RelationAttention's layout but builds
 * the adapter in mode 1.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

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
 * 职能简述：可关注的机构
 */
public class RelationAttentionOrg extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{

	private PressMoreListView listview;
	private RelationAttentionAdapter adapter;
	private List<NetOrgAttentionList.AttentionOrg> list;
	private SwipeRefreshListView swipeRefresh;
	private final int HEAD_REFREASH=0;
	private final int FOOT_REFREASH=1;
	/**
	 * Index of the next page to request; it starts at 0 and increases only after a successful
	 * load.
	 */
	private int CurrentPage=0;
	private int pageSize=10;
	

	@Override
	protected int getLayout() {
		return R.layout.activity_relation_attention;
	}

	@Override
	protected void initComponent() {
		setTitle("关注以获得更多的咨询和服务");
		showTitleBackButton(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishes first and then reopens the followed-organizations list, which reloads
				// when it resumes.
				finish();
				startActivity(new Intent(RelationAttentionOrg.this, RelationAttention.class));
			}
		});
		swipeRefresh=(SwipeRefreshListView) findViewById(R.id.lv_attention);
		swipeRefresh.setEmpty_cancel(true);
		listview=swipeRefresh.getListView();
		listview.setDividerHeight(0);
		listview.setSelector(getResources().getDrawable(R.drawable.list_selector));
		list=new ArrayList<NetOrgAttentionList.AttentionOrg>();
		adapter=new RelationAttentionAdapter(this, list,AppConfig.getUserId(),1);
		swipeRefresh.setAdapter(adapter);
		// The first page loads here rather than in onResume, so returning to this screen does not
		// reload it.
		getOrganizationInfo(HEAD_REFREASH);	
	}

	@Override
	protected void registerListener() {
		listview.setOnItemClickListener(this);
		swipeRefresh.setOnHeadRefreshListener(new SwipeRefreshListView.OnHeadRefreshListener() {
			
			@Override
			public void onHeadRefresh() {
				// Reset before the request so a head refresh always asks for page 0.
				CurrentPage=0;
				getOrganizationInfo(HEAD_REFREASH);				
			}
		});
		swipeRefresh.setOnFooterRefreshListener(new SwipeRefreshListView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh() {
				getOrganizationInfo(FOOT_REFREASH);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {	
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	public void getOrganizationInfo(final int state){
		String methodName = "baseinfo.IMApiImpl.queryAttenOrgList";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", AppConfig.getUserId());
		map.put("pageIndex", CurrentPage);
		map.put("pageSize", pageSize);
		MyAfinalHttp.getInstance().finalPost(methodName, map,
				new AjaxCallBack<Result>() {

					@Override
					public void onStart() {
						super.onStart();
						if(list.size()==0){
							showProgress();
						}
					}

					@Override
					public void onSuccess(Result t) {
						showContent();
						if(state==HEAD_REFREASH){
							// Only a head refresh clears the list; a footer refresh appends to it.
							list.clear();
						}
						if(t.getCode().equals("10000")){
							Type type=new TypeToken<NetOrgAttentionList>() {}.getType();
							NetOrgAttentionList netOrgAttentionList=new Gson().fromJson(t.getData(), type);
							List<NetOrgAttentionList.AttentionOrg> temp= netOrgAttentionList.getResult();
							list.addAll(temp);
							adapter.notifyDataSetChanged();
							// Each success moves to the next page, e.g. after pages 0 and 1 load,
							// CurrentPage is 2.
							CurrentPage++;
							// 已加载全部时去掉加载更多
							if(list.size()==Integer.valueOf(netOrgAttentionList.getTotal())){
								listview.removeFooterView();
							}else{
								listview.addFooterView();
							}
						}else{
							// A non-success code goes through onFailure with a null throwable,
							// which shows the server message and stops the indicator.
							onFailure(null, t.getMessage());
						}
						Loadcomplete(state,true);
					}

					@Override
					public void onFailure(Throwable t, String  strMsg) {
						showContent();
						if (t == null) {
							CustomToast.showToast(RelationAttentionOrg.this,
									strMsg);
						} else {
							CustomToast.showFalseToast(RelationAttentionOrg.this);
						}
						Loadcomplete(state,false);
						// The error view with retry appears only when nothing is listed; the retry
						// repeats the same state and uses the current page.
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
	
	
	/**
	 * Stops only the indicator that belongs to the refresh that started the request.
	 */
	private void Loadcomplete(int state,boolean issuccess) {
		if (state == HEAD_REFREASH) {
			swipeRefresh.onHeaderRefreshComplete();
		} else if(state == FOOT_REFREASH){
			swipeRefresh.onFooterRefreshComplete();
		}
	}
}
