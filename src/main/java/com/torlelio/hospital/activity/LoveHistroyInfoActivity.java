/*
 * Shows how many love points the user earned on a date passed in the "date" extra, with one list
 * row for each entry. initComponent binds the list to GridAdapter and then calls getHistroyInfo.
 * getHistroyInfo posts the user id and date. On a "10000" reply it parses the data into
 * mNetLoveDetail, writes a summary line and refills loveHisItemList, which is the list the adapter
 * reads. Any other reply, or a network failure, shows an error view whose retry runs the same
 * request again.
 */
package com.torlelio.hospital.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.bean.NetLoveDetail;
import com.torlelio.hospital.bean.NetLoveDetail.NetLoveDetailItem;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

public class LoveHistroyInfoActivity extends BaseActivity {

	public static final String EXTRE_NAME_DATE = "date";
	TextView tvLoveTotal;
	ListView lvLoveDetail;

	String time;// 接收
	/**
	 * The same list instance stays bound to the adapter, so later loads clear and refill it rather
	 * than replace it.
	 */
	List<NetLoveDetailItem> loveHisItemList = new ArrayList<NetLoveDetail.NetLoveDetailItem>();
	GridAdapter mGridAdapter;
	NetLoveDetail mNetLoveDetail;

	@Override
	protected int getLayout() {
		return R.layout.activity_love_histroy_info;
	}

	@Override
	protected void initComponent() {
		this.setTitle("爱心值获得详情");
		this.showTitleBackButton();

		tvLoveTotal = (TextView) findViewById(R.id.tv_love_his_des);
		lvLoveDetail = (ListView) findViewById(R.id.gv_love_detail);

		mGridAdapter = new GridAdapter();
		lvLoveDetail.setAdapter(mGridAdapter);

		getHistroyInfo();
	}

	@Override
	protected void registerListener() {

	}

	private void getHistroyInfo() {
		time = getIntent().getStringExtra(EXTRE_NAME_DATE);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", AppConfig.getUserId());
		// Only the first ten characters of the extra are sent, so the extra must be present and at
		// least ten characters long.
		map.put("time", time.substring(0, 10));

		String methodName = "IntegralSys.LoveValueApi.queryLoveValueDetailsByUserId";
		MyAfinalHttp.getInstance().finalPost(methodName, map,
				new AjaxCallBack<Result>() {

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						// The retry runnable calls getHistroyInfo again, so every retry reads the
						// intent extra afresh and sends a new request.
						showError(new Runnable() {

							@Override
							public void run() {
								getHistroyInfo();
							}
						});

						// A null throwable means the call came from onSuccess with a server error
						// code, so the server's message is shown; a real network error gets the
						// generic toast.
						if (t == null) {
							CustomToast
									.showToast(LoveHistroyInfoActivity.this,
											strMsg);
						} else {
							CustomToast
									.showFalseToast(LoveHistroyInfoActivity.this);
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						showProgress();
					}

					@Override
					public void onSuccess(Result result) {
						super.onSuccess(result);
						showContent();
						// showContent runs before this check, so an error reply swaps the content
						// view for the error view through onFailure.
						if (!result.getCode().equals("10000")) {
							this.onFailure(null, result.getMessage());
							return;
						}
						TypeToken<NetLoveDetail> token = new TypeToken<NetLoveDetail>() {
						};
						try {
							mNetLoveDetail = new Gson().fromJson(
									result.getData(), token.getType());
							// This takes the five characters after the first '-', so for
							// "YYYY-MM-DD…" indexOf gives 4 and substring(5, 10) yields "MM-DD".
							tvLoveTotal
									.setText(time.substring(
											time.indexOf("-") + 1,
											time.indexOf("-") + 6)
											+ " 一共获得"
											+ mNetLoveDetail.getLoveValueTotal()
											+ "个爱心值");
							loveHisItemList.clear();
							loveHisItemList.addAll(mNetLoveDetail.getResult());
							mGridAdapter.notifyDataSetChanged();
						} catch (Exception e) {
						}

					}

				});

	}

	public class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// This returns 0 until the first reply parses, because mNetLoveDetail stays null
			// before then.
			if (mNetLoveDetail != null && loveHisItemList != null) {
				return loveHisItemList.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			if (mNetLoveDetail != null && loveHisItemList != null) {
				return loveHisItemList.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_grid_love_detail, null);

			}

			TextView tvType = (TextView) ViewHolder.get(convertView,
					R.id.tv_love_detail_type);
			TextView tvValue = (TextView) ViewHolder.get(convertView,
					R.id.tv_love_detail_value);

			NetLoveDetailItem netLoveDetailItem = loveHisItemList
					.get(position);

			tvType.setText(netLoveDetailItem.getType());
			// Each value is shown with a leading " +" because every row is an earned amount.
			tvValue.setText(" +" + netLoveDetailItem.getLoveValue());

			return convertView;
		}

	}
}
