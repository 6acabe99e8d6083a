/*
 * Shows a message, whose title and HTML body come from intent extras, above a paged ranking of
 * love points that keeps only ranks up to Top. Setting the refresh listeners and then calling
 * onHeadRefreshing starts the first load. A head refresh asks for page 0 and replaces the rows. A
 * footer refresh asks for the next page index, worked out from how many rows are loaded, and
 * appends. getLoveRankingList fills listLoveIncrease, which RankAdapter reads, and then ends the
 * matching refresh indicator through Loadcomplete. The button opens RankingListActivity with fixed
 * extras.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.bean.NetLoveIncreaseList;
import com.torlelio.hospital.bean.NetLoveIncreaseList.NetLoveIncreaseItem;
import com.torlelio.hospital.bean.NetLoveRankList;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.ViewHolder;
import com.torlelio.hospital.widget.PressMoreListView;
import com.torlelio.hospital.widget.SwipeRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

public class LoveRankMessageActivity extends BaseActivity implements
		SwipeRefreshListView.OnHeadRefreshListener, SwipeRefreshListView.OnFooterRefreshListener, View.OnClickListener {
	public static final String TITLE = "TITLE";
	public static final String CONTENT = "CONTENT";
	public static final String TOP = "TOP";
	private String Title;// 接收
	private String Content;// 接收
	private TextView tv_mesLove_title;
	private TextView tv_mesLove_content;
	private TextView tv_mesLove_topNum;
	private Button btn_mesLove_lastWeek;

	private ListView mListView;
	private SwipeRefreshListView swipeRefresh;
	private RankAdapter mRankAdapter;
	private List<NetLoveIncreaseItem> listLoveIncrease = new ArrayList<NetLoveIncreaseItem>();
	private NetLoveIncreaseList loveIncreaseList;
	private NetLoveRankList loverankList;
	private int totalNum;
	
	/**
	 * Zero-based page index sent as pageIndex; onHeadRefresh and onFooterRefresh set it before
	 * each request.
	 */
	private int CurrentStart = 0;

	private final int HEAD_REFREASH = 0;
	private final int FOOT_REFREASH = 1;
	
	/**
	 * Rows whose rank is above this number are dropped, and the same number fills the "TOP" label.
	 */
	private int Top = 10;
	private int PageSize = 10;

	@Override
	protected int getLayout() {
		return R.layout.activity_message_love_rank;
	}

	@Override
	protected void initComponent() {
		showTitleBackButton();
		this.setTitle("爱心值排名");
		Intent intent = this.getIntent();
		Title = intent.getStringExtra(TITLE);
		Content = intent.getStringExtra(CONTENT);
		
		tv_mesLove_title = (TextView) findViewById(R.id.tv_mesLove_title);
		tv_mesLove_content = (TextView) findViewById(R.id.tv_mesLove_content);
		tv_mesLove_topNum = (TextView) findViewById(R.id.tv_mesLove_topNum);
		btn_mesLove_lastWeek = (Button) findViewById(R.id.btn_mesLove_lastWeek);
		
		tv_mesLove_title.setText(Title);
		// The content extra is rendered as HTML, so markup in the message shows as styled text.
		tv_mesLove_content.setText(Html.fromHtml(Content));
		tv_mesLove_topNum.setText("TOP"+Top);
		
		swipeRefresh = (SwipeRefreshListView) findViewById(R.id.lv_mesLove);
		mListView = swipeRefresh.getListView();
		mListView.setDividerHeight(0);
		mRankAdapter = new RankAdapter();
		swipeRefresh.setAdapter(mRankAdapter);
		// The footer is removed first; the background below applies only if the list still reports
		// a footer and is a PressMoreListView.
		swipeRefresh.getListView().removeFooterView();
		swipeRefresh.setColorScheme(R.color.transparent, R.color.transparent,R.color.transparent, R.color.transparent);
		if (swipeRefresh.getListView().getFooterViewsCount() != 0) {
			if (swipeRefresh.getListView() instanceof PressMoreListView) {
				swipeRefresh.getListView().getFooterView()
						.setBackgroundResource(R.drawable.bg_gray_corner);
			}
		}
	}

	@Override
	protected void registerListener() {
		swipeRefresh.setOnHeadRefreshListener(this);
		swipeRefresh.setOnFooterRefreshListener(this);
		// The listeners are registered before this call so that a refresh it triggers reaches
		// onHeadRefresh.
		swipeRefresh.onHeadRefreshing();
		btn_mesLove_lastWeek.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_mesLove_lastWeek:
			Intent intent = new Intent(this,RankingListActivity.class);
			// The ranking screen receives type 1 and top 10, with addWeek -2, while this screen's
			// own request always sends -1.
			intent.putExtra("ranktype", 1);
			intent.putExtra("ranktop", 10);
			intent.putExtra("addWeek", -2);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onFooterRefresh() {
		// Integer division turns the loaded count into the next page: 10 rows with PageSize 10
		// gives page 1, and 15 rows also gives page 1.
		CurrentStart = listLoveIncrease.size()/PageSize;
		getLoveRankingList(FOOT_REFREASH);
	}
	
	@Override
	public void onHeadRefresh() {
		// This restarts at page 0; onSuccess clears the old rows for HEAD_REFREASH only when a
		// reply arrives.
		CurrentStart = 0;
		getLoveRankingList(HEAD_REFREASH);

	}
	
	private void getLoveRankingList(final int state) {

		Map<String, Object> map = new HashMap<String, Object>();
		// pageSize and pageIndex are sent as strings, while addWeek is sent as the number -1.
		map.put("pageSize", PageSize + "");
		map.put("userId", AppConfig.getString(this, "USERID"));
		map.put("addWeek", -1);
		map.put("pageIndex", String.valueOf(CurrentStart));

		String methodName = "Auto.DoctorApi.getLoveRankingList";
		MyAfinalHttp.getInstance().finalPost(methodName, map,
				new AjaxCallBack<Result>() {

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						showContent();
						if (t == null) {
							CustomToast.showToast(LoveRankMessageActivity.this,
									strMsg);
						} else {
							CustomToast
									.showFalseToast(LoveRankMessageActivity.this);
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

						// The clear happens before the code check, so a head refresh that gets an
						// error code still empties the list.
						if (state == HEAD_REFREASH) {
							listLoveIncrease.clear();
						}
						boolean loadOver = false;
						if ("10000".equals(result.getCode())) {

							TypeToken<NetLoveIncreaseList> token = new TypeToken<NetLoveIncreaseList>() {
							};
							loveIncreaseList = new Gson().fromJson(result.getData(), token.getType());
							// A page with fewer than PageSize items marks the end of the data.
							if(loveIncreaseList.getResult().size()<PageSize){
								loadOver = true;
							}else{
								loadOver = false;
							}

							List<NetLoveIncreaseItem> increaseListTemp = loveIncreaseList.getResult();

							for (NetLoveIncreaseItem item : increaseListTemp) {
								// The loop stops at the first row ranked above Top: for ranks 9,
								// 10 and 11 only 9 and 10 are added. Ranks must parse as integers.
								if (Integer.parseInt(item.getRowIdRank()) > Top) {
									loadOver = true;
									break;
								}
								listLoveIncrease.add(item);
							}

							// 处理没有数据时显示的状态
							if (listLoveIncrease.size() == 0) {
								swipeRefresh.setVisibility(View.GONE);
								findViewById(R.id.tv_list_nodata).setVisibility(
										View.VISIBLE);
							} else {
								findViewById(R.id.tv_list_nodata).setVisibility(
										View.GONE);
							}

							totalNum = loveIncreaseList.getTotal();

						} else {
							// A null throwable makes onFailure show the server's message; the
							// adapter refresh and Loadcomplete below still run after it.
							this.onFailure(null, result.getMessage());
						}

						mRankAdapter.notifyDataSetChanged();
						Loadcomplete(state,loadOver);
					}

				});
	}
	
	/**
	 * 降载完成公用方法
	 */
	private void Loadcomplete(int state,boolean loadOver) {
		
		// Only the indicator that matches the request's state is closed, so a head load never ends
		// a footer spinner.
		if (state == HEAD_REFREASH) {
			swipeRefresh.onHeaderRefreshComplete();
		} else if (state == FOOT_REFREASH) {
			swipeRefresh.onFooterRefreshComplete();
		}
	}

	private class RankAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// This returns 0 until a reply has parsed, since loveIncreaseList stays null before
			// then.
			if (loveIncreaseList != null && listLoveIncrease != null) {
				return listLoveIncrease.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			if (loveIncreaseList != null && listLoveIncrease != null) {
				return listLoveIncrease.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(LoveRankMessageActivity.this)
						.inflate(R.layout.love_rank_item, parent, false);

			}

			TextView tvPosition = (TextView) ViewHolder.get(convertView,
					R.id.tv_position);
			ImageView iv_addMoney = (ImageView) ViewHolder.get(convertView,
					R.id.iv_addMoney);
			TextView tvDocName = (TextView) ViewHolder.get(convertView,
					R.id.tv_doc_name);
			ImageView ivNum = (ImageView) ViewHolder.get(convertView,
					R.id.iv_num);
			TextView tvLoveNum = (TextView) ViewHolder.get(convertView,
					R.id.tv_love_num);
			TextView tvDocHos = (TextView) ViewHolder.get(convertView,
					R.id.tv_doc_hos);

			// Recycled rows are reset to the image-badge layout first, because cases 0 to 2 do not
			// set these visibilities themselves.
			ivNum.setVisibility(View.VISIBLE);
			tvPosition.setVisibility(View.GONE);

			// Badges follow the list position, not the rank value. Positions 0, 1 and 2 get rank
			// images and bonus badges, and every later row shows its rank text instead.
			switch (position) {
			case 0:
				ivNum.setImageDrawable(getResources().getDrawable(
						R.drawable.rank_one));
				iv_addMoney.setImageResource(R.drawable.love_add_money300);
				iv_addMoney.setVisibility(View.VISIBLE);
				break;

			case 1:
				ivNum.setImageDrawable(getResources().getDrawable(
						R.drawable.rank_two));
				iv_addMoney.setImageResource(R.drawable.love_add_money200);
				iv_addMoney.setVisibility(View.VISIBLE);
				break;

			case 2:
				ivNum.setImageDrawable(getResources().getDrawable(
						R.drawable.rank_three));
				iv_addMoney.setImageResource(R.drawable.love_add_money100);
				iv_addMoney.setVisibility(View.VISIBLE);
				break;

			default:
				ivNum.setVisibility(View.GONE);
				tvPosition.setVisibility(View.VISIBLE);
				tvPosition.setText(listLoveIncrease.get(position).getRowIdRank());
				iv_addMoney.setVisibility(View.GONE);
				break;
			}

			NetLoveIncreaseItem loveIncrease = listLoveIncrease.get(position);
			tvLoveNum.setText(loveIncrease.getLoveValue());
			tvDocName.setText(loveIncrease.getUserName());
			// A null organisation name shows as empty; otherwise surrounding spaces are trimmed.
			tvDocHos.setText(loveIncrease.getOrgName() == null ? "" : loveIncrease
					.getOrgName().trim());
			// The last row's background depends on whether the list has a footer, and every other
			// row uses the middle-section background.
			if (position == (getCount() - 1)) {
				if (mListView
						.getFooterViewsCount() == 0) {
					convertView.setBackgroundResource(R.drawable.bg_white_corner_notop);
				} else {
					convertView.setBackgroundResource(R.drawable.bg_corner_nobottom_center);
				}
			} else {
				convertView.setBackgroundResource(R.drawable.bg_corner_notop_center);
			}


			return convertView;
		}

	}

	

}
