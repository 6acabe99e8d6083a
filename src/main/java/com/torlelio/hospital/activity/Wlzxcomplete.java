/*
 * Shows a paged, pull-to-refresh list of completed consultations fetched through
 * WlzxUtil.getDoctorConsultingList, and opens a detail screen for a tapped row. A head refresh
 * resets CurrentPage to 0 and replaces the list contents. A footer refresh advances the page first
 * and then appends the results. Both paths end in Loadcomplete, which stops the matching refresh
 * indicator, steps the page back on failure and swaps between the list and the empty placeholder.
 * When the detail screen returns RESULT_OK, the matching row's openauthflag is updated in place
 * and the adapter is redrawn.
 */
package com.torlelio.hospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.adapter.WlzxClosedAdapter;
import com.torlelio.hospital.bean.NetWlzx;
import com.torlelio.hospital.tools.WlzxUtil;
import com.torlelio.hospital.widget.SwipeRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class Wlzxcomplete extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener,SwipeRefreshListView.OnHeadRefreshListener, SwipeRefreshListView.OnFooterRefreshListener {
	private SwipeRefreshListView swipeRefresh;
	private ListView mListView;
	private LinearLayout ll_nothing;
	private TextView tv_num;
	
	/**
	 * Request code that onActivityResult matches to recognise results coming back from
	 * ConsultDetail.
	 */
	public static final int REQUESCODE_CONSULTDETAIL = 100;
	/**
	 * Zero-based page index sent with each request; it changes before the request goes out, so
	 * Loadcomplete has to undo the change when the request fails.
	 */
	private int CurrentPage=0;
	private final int HEAD_REFREASH=0;
	private final int FOOT_REFREASH=1;
	
	/**
	 * The same instance is handed to WlzxClosedAdapter, so it is cleared and filled in place and
	 * never reassigned.
	 */
	private List<NetWlzx.WlzxListItem> list;
	private WlzxClosedAdapter wlzxAdapter;

	@Override
	protected int getLayout() {
		return R.layout.activity_wlzx_list;
	}

	@Override
	protected void initComponent() {
		setTitle("已完成的咨询");
		showTitleBackButton();
		// The shared list layout carries a config button that this screen hides.
		findViewById(R.id.btn_toConfig).setVisibility(View.GONE);
		ll_nothing=(LinearLayout) findViewById(R.id.ll_nothing);
		tv_num=(TextView) findViewById(R.id.tv_num);
		
		swipeRefresh=(SwipeRefreshListView) findViewById(R.id.listview_wlzx);
		mListView = swipeRefresh.getListView();
		mListView.setDividerHeight(0);
		list=new ArrayList<NetWlzx.WlzxListItem>();
		wlzxAdapter=new WlzxClosedAdapter(this,list);
		swipeRefresh.setAdapter(wlzxAdapter);
		mListView.setOnItemClickListener(this);
		
		swipeRefresh.setOnHeadRefreshListener(this);
		swipeRefresh.setOnFooterRefreshListener(this);
		swipeRefresh.onHeadRefreshing();
	}

	@Override
	protected void registerListener() {
		
	}
	@Override
	public void onFooterRefresh() {
		// The page advances before the request, e.g. 2 becomes 3; if the load fails, Loadcomplete
		// moves it back to 2.
		CurrentPage++;
		getDoctorConsul(FOOT_REFREASH);
	}

	@Override
	public void onHeadRefresh() {
		CurrentPage=0;
		getDoctorConsul(HEAD_REFREASH);
	}
	
	private void getDoctorConsul(final int state){
		// The final state parameter is captured by the callback so it knows whether to replace the
		// rows or append to them.
		WlzxUtil.getDoctorConsultingList(this, 1, CurrentPage, true, new WlzxUtil.NetWlzxCallback() {
			
			@Override
			public void onSuccess(NetWlzx netWlzx) {
				// Only a head refresh drops the old rows and rewrites the total-count text; footer
				// pages are appended after the rows already shown.
				if(state==HEAD_REFREASH){
					list.clear();
					tv_num.setText("已完成咨询共"+netWlzx.getTotal()+"条");
				}
				// A null or empty result leaves the list as it is, but loading is still marked
				// complete.
				if(netWlzx.getResult()!=null&&!netWlzx.getResult().isEmpty()){
					list.addAll(netWlzx.getResult());
				}
				Loadcomplete(state, true);
			}
			
			@Override
			public void onStart() {

			}
			
			@Override
			public void onFailure(String message) {
				Loadcomplete(state, false);
			}
		});
	}
	private void Loadcomplete(int state,boolean issuccess){
		if(state==HEAD_REFREASH){
			 swipeRefresh.onHeaderRefreshComplete();
		}else if(state==FOOT_REFREASH){
			 swipeRefresh.onFooterRefreshComplete();
		}
		if(!issuccess){
			// Undoes the footer's increment so a retry asks for the same page again, e.g. page 3
			// fails and goes back to 2; a page of 0 stays at 0.
			CurrentPage=CurrentPage==0?0:CurrentPage-1;
		}
		// With no rows, the count and the list are hidden and the placeholder is shown instead;
		// otherwise the reverse.
		if(list.isEmpty()){
			ll_nothing.setVisibility(View.VISIBLE);
			tv_num.setVisibility(View.GONE);
			swipeRefresh.setVisibility(View.GONE);
		}else{
			ll_nothing.setVisibility(View.GONE);
			tv_num.setVisibility(View.VISIBLE);
			swipeRefresh.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes list directly.
		NetWlzx.WlzxListItem wlzxItem=list.get(position);
		//已接诊咨询，进去详情查看
		Intent intent=new Intent(Wlzxcomplete.this,ConsultDetail.class);
		intent.putExtra("DoctorResponder", true);
		//标识已完成咨询
		intent.putExtra("QuestionComplete", true);
		intent.putExtra("QuesID", wlzxItem.getQuesmain_id());
		intent.putExtra("CONSULT_DETAIL_TITLE",wlzxItem.getConsultDetailTitle());
		startActivityForResult(intent,REQUESCODE_CONSULTDETAIL);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK){
			switch (requestCode) {
			case REQUESCODE_CONSULTDETAIL:
				// When the result is RESULT_OK, the returned Intent is expected to carry QuesID
				// and openAuthFlag.
				String quesmain_id=data.getStringExtra("QuesID");
				String openAuthFlag=data.getStringExtra("openAuthFlag");
				for(NetWlzx.WlzxListItem wlzxItem:list){
					// Only the first row whose id matches is updated, and the loop stops there.
					if(wlzxItem.getQuesmain_id().equals(quesmain_id)){
						wlzxItem.setOpenauthflag(openAuthFlag);
						wlzxAdapter.notifyDataSetChanged();
						break;
					}
				}
				break;

			default:
				break;
			}
		}
	}
}
