/*
 * Shows a paged list of love-value gains for the stored user, fetched from the
 * getLoveWaterByUserId service. Pull-down sets HEAD_REFREASH and requests page 0, while pull-up
 * sets FOOT_REFREASH and requests the page after the rows already loaded. Both go through
 * getLoveHistroy, whose callback appends the parsed items to loveHisItemList, which HisAdapter
 * reads. Loadcomplete then ends the matching refresh and shows the footer only while fewer than
 * total rows are loaded. Tapping a row opens LoveHistroyInfoActivity with that row's full time
 * string.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.bean.NetLoveHisList;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.ViewHolder;
import com.torlelio.hospital.widget.SwipeRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class LoveHistroyActivity  extends BaseActivity implements
SwipeRefreshListView.OnHeadRefreshListener,
SwipeRefreshListView.OnFooterRefreshListener {

	SwipeRefreshListView lvLoveHis;
	HisAdapter mHisAdapter;

	/**
	 * The item count from the last successful page; Loadcomplete compares it with the adapter
	 * count to tell whether more pages remain.
	 */
	private int total;

	@Override
	protected int getLayout() {
		return R.layout.activity_love_histroy;
	}

	@Override
	protected void initComponent() {
		setTitle("爱心值获取记录");
		showTitleBackButton();
		lvLoveHis = (SwipeRefreshListView) findViewById(R.id.lv_love_histroy);
		lvLoveHis.getListView().setDividerHeight(0);
		mHisAdapter = new HisAdapter();
		lvLoveHis.setEmpty_cancel(true);
		getLayoutInflater().inflate(R.layout.layout_list_title,
				null);
		lvLoveHis.setAdapter(mHisAdapter);

	}
	
	List<NetLoveHisList.NetLoveHisItem> loveHisItemList = new ArrayList<NetLoveHisList.NetLoveHisItem>();
	/**
	 * The last parsed page; HisAdapter reports no rows until it is set.
	 */
	NetLoveHisList loveHisList;
	
	/**
	 * @Description 获取爱心值变更历史记录
	 */
	private void getLoveHistroy() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", AppConfig.getUserId());
		// The zero-based page index and the page size are both sent as strings.
		map.put("pageIndex", String.valueOf(currentStart));
		map.put("pageSize", String.valueOf(pageSize));
		String methodName = "IntegralSys.LoveValueApi.getLoveWaterByUserId";

		MyAfinalHttp.getInstance().finalPost(methodName, map,
				new AjaxCallBack<Result>() {
					
					@Override
					public void onFailure(Throwable t, final String strMsg) {
						super.onFailure(t, strMsg);
						// A failure shows the error view with a retry that repeats the same
						// request. It then toasts strMsg when there is no Throwable, as for server
						// codes routed here, or a generic failure toast otherwise.
						showError(new Runnable() {
							@Override
							public void run() {
								getLoveHistroy();
							}
						});						
						if(t == null){
							CustomToast.showToast(LoveHistroyActivity.this, strMsg);
						}else{
							CustomToast.showFalseToast(LoveHistroyActivity.this);
						}
					}
					
					@Override
					public void onStart() {
						super.onStart();
					}
					
					@SuppressWarnings("serial")
					@Override
					public void onSuccess(Result result) {
						super.onSuccess(result);
						
						showContent();

						// A pull-down clears the earlier rows before the result code is checked.
						if (currentState == HEAD_REFREASH) {
							loveHisItemList.clear();
						}

						// Any code other than "10000" is handled as a failure that carries the
						// server message.
						if(!result.getCode().equals("10000")){
							onFailure(null, result.getMessage());
							return;
						}
						
						TypeToken<NetLoveHisList> token = new TypeToken<NetLoveHisList>(){};
						try {
							loveHisList = new Gson().fromJson(result.getData(), token
									.getType());
							loveHisItemList.addAll(loveHisList.getResult());
							
							// With no rows at all, the list is replaced by the empty layout and
							// Loadcomplete is skipped.
							if(loveHisItemList.size() == 0){
								lvLoveHis.setVisibility(View.GONE);
								findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
								return;
							}else {
								total = loveHisList.getTotal();
								mHisAdapter.notifyDataSetChanged();
							}
							
						} catch (Exception e) {
							// A parse error is reported as a failure, and Loadcomplete below still
							// runs.
							onFailure(null, result.getMessage());
						}

						Loadcomplete();

					}
				});
	}

	@Override
	protected void registerListener() {
		lvLoveHis.setOnHeadRefreshListener(this);
		lvLoveHis.setOnFooterRefreshListener(this);
		// Listeners are set first so that a callback started by onHeadRefreshing reaches this
		// activity.
		lvLoveHis.onHeadRefreshing();
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onFooterRefresh() {
		currentState = FOOT_REFREASH;
		// The next page comes from the rows loaded: 30 rows with pageSize 15 give page 2, while
		// integer division gives page 1 for 20 rows.
		currentStart = loveHisItemList.size() / pageSize;
		getLoveHistroy();
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeadRefresh() {
		currentState = HEAD_REFREASH;
		currentStart = 0;
		getLoveHistroy();
		
	}

	/**
	 * Listview加载完毕操作
	 */
	private void Loadcomplete() {

		if (currentState == HEAD_REFREASH) {

			lvLoveHis.onHeaderRefreshComplete();

		} else if (currentState == FOOT_REFREASH) {

			lvLoveHis.onFooterRefreshComplete();
		}


		// The footer goes once every row is loaded: with total 32, at 30 rows it stays and at 32
		// it is removed.
		if (mHisAdapter.getCount() == total) {
			lvLoveHis.getListView().removeFooterView();
		} else {
			lvLoveHis.getListView().addFooterView();
		}

	}

	private class HisAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			
			// Reports zero until the first page has been parsed.
			return loveHisList != null && loveHisItemList != null ? loveHisItemList
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {

			return loveHisList != null && loveHisItemList != null ? loveHisItemList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.adapter_love_histroy, null);
			}
			
			TextView tvHisDate = ViewHolder.get(convertView, R.id.tv_his_date);
			TextView tvHisLoveIncrease = ViewHolder.get(convertView,
					R.id.tv_his_love_increase);
			NetLoveHisList.NetLoveHisItem loveHisItem = loveHisItemList.get(position);
			
			String time = loveHisItem.getTime();
			// Keeps the five characters after the first hyphen, so a "yyyy-MM-dd ..." time shows
			// as "MM-dd".
			time = time.substring(time.indexOf("-")+1, time.indexOf("-")+6);
			tvHisDate.setText(time);
			tvHisLoveIncrease.setText("+" + loveHisItem.getLoveValue());
			
			// The listener is set again on every bind and reads the row by the captured position,
			// so a recycled view opens the row it now shows.
			ViewHolder.get(convertView, R.id.ll_love_histroy).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(LoveHistroyActivity.this, LoveHistroyInfoActivity.class);
					intent.putExtra("date", loveHisItemList.get(position).getTime());
					startActivity(intent);
				}
			});
			
			return convertView;
		}
	}

	/**
	 * 刷新加载符
	 */
	final int HEAD_REFREASH = 0;
	/**
	 * 上拉加载符
	 */
	final int FOOT_REFREASH = 1;
	/** 当前状态符 */
	int currentState = HEAD_REFREASH;
	/** 每页开始页码 */
	int currentStart = 0;
	/** 每页显示条目 */
	private int pageSize = 15;

}
