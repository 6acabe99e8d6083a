/*
 * Shows a paged list of the logged-in doctor's withdrawal records. A pull-down refresh empties the
 * list, resets the page counter and fetches again; a footer refresh fetches the page the counter
 * currently points to. Each response is parsed with Gson, a non-empty page is appended and the
 * counter advanced, and the footer is removed once the list holds as many rows as the server's
 * total. The adapter is built in an instance initializer, so it already exists when initComponent
 * hands it to the list view.
 */
package com.torlelio.hospital.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.bean.NetDoctorExtractItem_v2;
import com.torlelio.hospital.bean.NetDoctorExtractList_v2;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.tools.ViewHolder;
import com.torlelio.hospital.widget.SwipeRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

public class WithdrawRecord extends BaseActivity implements SwipeRefreshListView.OnHeadRefreshListener, SwipeRefreshListView.OnFooterRefreshListener{

	private SwipeRefreshListView refreshListView;
	private LinearLayout ll_nothing;
	/**
	 * Zero-based page to request next; it advances only after a non-empty page arrives, so a
	 * failed or empty fetch asks for the same page again.
	 */
	private int pageIndex = 0;
	private final String pageSize = "10";
	private List<NetDoctorExtractItem_v2> list = new ArrayList<NetDoctorExtractItem_v2>();
	
	private BaseAdapter adapter;
	
	@Override
	protected int getLayout() {
		return R.layout.activity_withdraw_record;
	}

	@Override
	protected void initComponent() {
		setTitle("提现记录");
		showTitleBackButton();
		ll_nothing = (LinearLayout)findViewById(R.id.ll_nothing);
		refreshListView = (SwipeRefreshListView)findViewById(R.id.refreshListView);
		refreshListView.setColorScheme(R.color.transparent, R.color.transparent, R.color.transparent, R.color.transparent);
		// The header sits above the record rows, so the list keeps its title area even with few
		// records.
		refreshListView.getListView().addHeaderView(getLayoutInflater().inflate(R.layout.layout_withdraw_racord_header, null));
		refreshListView.getListView().setDividerHeight(0);
		refreshListView.setAdapter(adapter);
	}

	@Override
	protected void registerListener() {
		refreshListView.setOnHeadRefreshListener(this);
		refreshListView.setOnFooterRefreshListener(this);
		// Both listeners are set before this call, so the refresh it starts has somewhere to
		// report.
		refreshListView.onHeadRefreshing();
	}

	@Override
	public void onFooterRefresh() {
		// The counter was already advanced by the last successful page, so it is sent unchanged
		// here.
		queryDoctorExtractList();
	}

	@Override
	public void onHeadRefresh() {
		// The list is cleared and the adapter notified before the request, so stale rows vanish at
		// once and page 0 is not appended after them.
		pageIndex = 0;
		list.clear();
		adapter.notifyDataSetChanged();
		queryDoctorExtractList();
	}
	
	private void queryDoctorExtractList(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("doctorUid", AppConfig.getUserId());
		map.put("pageIndex", pageIndex + "");
		map.put("pageSize", pageSize);
		MyAfinalHttp.getInstance().finalPost("baseinfo.DoctorServiceApi.queryDoctorExtractList_v2", map, new AjaxCallBack<Result>() {

			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			};
			
			@Override
			public void onSuccess(Result t) {
				super.onSuccess(t);
				showContent();
				if(t.isSuccess()){
					TypeToken<NetDoctorExtractList_v2> token = new TypeToken<NetDoctorExtractList_v2>(){};
					NetDoctorExtractList_v2 doctorExtractList_v2 = new Gson().fromJson(t.getData(), token.getType());
					// An empty page neither appends rows nor advances the counter.
					if(!doctorExtractList_v2.getResult().isEmpty()){
						pageIndex++;
						list.addAll(doctorExtractList_v2.getResult());
						adapter.notifyDataSetChanged();
					}
					if(list.isEmpty()){
						ll_nothing.setVisibility(View.VISIBLE);
						refreshListView.setVisibility(View.GONE);
					}else{
						try {
							// totalRow arrives as a string; a non-numeric value makes
							// Integer.valueOf throw, and the catch leaves the footer as it was.
							// Example: pages of 10, 10 and 5 with totalRow "25" give 25 rows, so
							// the footer is removed.
							if(list.size() == Integer.valueOf(doctorExtractList_v2.getTotalRow())){
								refreshListView.getListView().removeFooterView();
							}else{
								refreshListView.getListView().addFooterView();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else{
					// A server-side failure reuses onFailure with a null throwable, so the
					// server's message is the one shown.
					onFailure(null, t.getMessage());
				}
				// Both completions are called because the callback cannot tell which refresh
				// started the request.
				refreshListView.onHeaderRefreshComplete();
				refreshListView.onFooterRefreshComplete();
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				refreshListView.onHeaderRefreshComplete();
				refreshListView.onFooterRefreshComplete();
				// A null throwable means the server answered with an error message; otherwise a
				// generic failure toast is shown.
				if(t == null){
					CustomToast.showToast(WithdrawRecord.this, strMsg);
				}else{
					CustomToast.showFalseToast(WithdrawRecord.this);
				}
			}
		});
	}
	
	{
		adapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return list == null ? 0 : list.size();
			}

			@Override
			public Object getItem(int position) {
				return list == null ? null : list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if(convertView == null){
					convertView = LayoutInflater.from(WithdrawRecord.this).inflate(R.layout.layout_withdraw_racord_item, parent, false);
				}
				TextView tv_date = ViewHolder.get(convertView, R.id.tv_date);
				TextView tv_price = ViewHolder.get(convertView, R.id.tv_price);
				// A single row is also the last row, so it gets the rounded-bottom background like
				// the final row of a longer list; every other row gets the middle background.
				if(list.size() == 1){
					convertView.setBackgroundResource(R.drawable.round_bottom_item);
				}else if(position == (list.size() - 1)){
					convertView.setBackgroundResource(R.drawable.round_bottom_item);
				}else{
					convertView.setBackgroundResource(R.drawable.round_center_item);
				}
				NetDoctorExtractItem_v2 doctorExtractItem_v2 = list.get(position);
				// Shows only the first seven characters of insertTime; a shorter value makes
				// substring throw.
				tv_date.setText(doctorExtractItem_v2.getInsertTime().substring(0, 7));
				// money is in fen, shown in yuan with the fen kept: 12345 is shown as 123.45元.
				tv_price.setText(StringUtils.FengToYuan(doctorExtractItem_v2.getMoney(), 0) + "元");
				return convertView;
			}
		};
	}

}
