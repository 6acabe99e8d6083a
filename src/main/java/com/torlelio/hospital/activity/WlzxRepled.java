/*
 * Lists consultations already replied to, loaded through WlzxUtil with type 2 and page numbers. A
 * pull-down refresh reloads page 0 and a footer refresh asks for the next page; the state flag
 * tells the callback whether to replace or append rows and which refresh indicator to stop. A
 * failed load rolls the page counter back, and tapping a row opens ConsultDetail as the responder.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.adapter.WlzxRepledAdapter;
import com.torlelio.hospital.bean.NetWlzx;
import com.torlelio.hospital.tools.WlzxUtil;
import com.torlelio.hospital.widget.SwipeRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class WlzxRepled extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
		SwipeRefreshListView.OnHeadRefreshListener, SwipeRefreshListView.OnFooterRefreshListener {
	private SwipeRefreshListView swipeRefresh;
	private ListView mListView;
	private WlzxRepledAdapter wlzxAdapter;
	private List<NetWlzx.WlzxListItem> list;
	private int CurrentPage = 0;

	/**
	 * Passed through getDoctorConsul so Loadcomplete knows which refresh finished.
	 */
	private final int HEAD_REFREASH = 0, FOOT_REFREASH = 1;
	private LinearLayout ll_nothing;
	private TextView tv_num;

	protected int getLayout() {
		return R.layout.activity_wlzx_list;
	}

	@Override
	protected void initComponent() {
		setTitle("已回复的咨询");
		showTitleBackButton();
		findViewById(R.id.btn_toConfig).setVisibility(View.GONE);
		ll_nothing = (LinearLayout) findViewById(R.id.ll_nothing);
		tv_num = (TextView) findViewById(R.id.tv_num);
		swipeRefresh = (SwipeRefreshListView) findViewById(R.id.listview_wlzx);
		mListView = swipeRefresh.getListView();
		mListView.setDividerHeight(0);
		list = new ArrayList<NetWlzx.WlzxListItem>();
		wlzxAdapter = new WlzxRepledAdapter(this, list);
		swipeRefresh.setAdapter(wlzxAdapter);
		mListView.setOnItemClickListener(this);
		swipeRefresh.setOnHeadRefreshListener(this);
		swipeRefresh.setOnFooterRefreshListener(this);
		// The first load starts here because registerListener is empty.
		swipeRefresh.onHeadRefreshing();
	}

	@Override
	protected void registerListener() {
	}

	@Override
	public void onFooterRefresh() {
		// Advanced before the request and rolled back on failure. Example: a failed request for
		// page 2 returns the counter to 1, so the next footer refresh asks for page 2 again.
		CurrentPage++;
		getDoctorConsul(FOOT_REFREASH);
	}

	@Override
	public void onHeadRefresh() {
		CurrentPage = 0;
		getDoctorConsul(HEAD_REFREASH);
	}

	private void getDoctorConsul(final int state) {
		WlzxUtil.getDoctorConsultingList(this, 2, CurrentPage, true, new WlzxUtil.NetWlzxCallback() {

			@Override
			public void onSuccess(NetWlzx netWlzx) {
				if (state == HEAD_REFREASH) {
					// Clearing happens when the response arrives, so old rows stay visible while a
					// reload runs; the total count text only changes on a head refresh.
					list.clear();
					tv_num.setText("共" + netWlzx.getTotal() + "条");
				}
				if (netWlzx.getResult() != null && !netWlzx.getResult().isEmpty()) {
					list.addAll(netWlzx.getResult());
				}
				wlzxAdapter.notifyDataSetChanged();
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

	private void Loadcomplete(int state, boolean issuccess) {
		if (state == HEAD_REFREASH) {
			swipeRefresh.onHeaderRefreshComplete();
		} else if (state == FOOT_REFREASH) {
			swipeRefresh.onFooterRefreshComplete();
		}
		if (!issuccess) {
			// Never drops below 0, so a failed head refresh keeps page 0.
			CurrentPage = CurrentPage == 0 ? 0 : CurrentPage - 1;
		}

		// Also runs after a failure, so a failed first load shows the placeholder instead of an
		// empty list.
		if (list.isEmpty()) {
			ll_nothing.setVisibility(View.VISIBLE);
			tv_num.setVisibility(View.GONE);
			swipeRefresh.setVisibility(View.GONE);
		} else {
			ll_nothing.setVisibility(View.GONE);
			tv_num.setVisibility(View.VISIBLE);
			swipeRefresh.setVisibility(View.VISIBLE);
		}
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
		// No header view is added in this screen, so the click position indexes the list directly.
		NetWlzx.WlzxListItem wlzxItem = list.get(position);
		Intent intent = new Intent(this, ConsultDetail.class);
		// Every row here opens as responder and not complete, whatever its source type.
		intent.putExtra("DoctorResponder", true);
		intent.putExtra("QuestionComplete", false);
		intent.putExtra("QuesID", wlzxItem.getQuesmain_id());
		intent.putExtra("CONSULT_DETAIL_TITLE", wlzxItem.getConsultDetailTitle());
		startActivity(intent);
	}

}
