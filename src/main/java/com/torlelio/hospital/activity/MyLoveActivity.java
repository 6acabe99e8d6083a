/*
 * Shows the signed-in user's love level, earned medals and love rankings. initComponent binds a
 * medal grid to GridAdapter and a ranking list to LoveRankAdapter, then starts two independent
 * POST requests with no set order. The love-info response fills mNetMylove and the filtered
 * resultList that GridAdapter reads, and sets the level text, progress bar and level icon. The
 * ranking response refills rankItemList in place. Both requests treat any code other than "10000",
 * or any parsing exception, as a failure and show a toast. Taps open the history, ranking, intro,
 * ranking-list or honor detail screens.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.adapter.LoveRankAdapter;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.bean.NetMylove;
import com.torlelio.hospital.bean.NetRankInfoList;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.ImageLoaderHelper;
import com.torlelio.hospital.tools.Tools;
import com.torlelio.hospital.tools.ViewHolder;
import com.torlelio.hospital.widget.ProgressLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 我的爱心
 * 
 */
public class MyLoveActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/** 爱心等级 */
	TextView tvLoveLevel;

	/** 爱心等级显示 */
	TextView tvLoveLevelDes;

	/** 爱心等级logo */
	ImageView ivLoveLevel;

	/** 奖章 */
	GridView gvMedal;

	/** 爱心进度条 */
	ProgressLayout llProgress;

	/**
	 * Stays null until the love-info response parses. While it is null, GridAdapter reports no
	 * cells and the intro row shows a toast instead of opening.
	 */
	NetMylove mNetMylove;

	ListView lv_love_rank;
	private LoveRankAdapter adapter;
	private NetRankInfoList netRankInfoList;
	/**
	 * LoveRankAdapter receives this same list object, so it is cleared and refilled in place
	 * rather than replaced. Replacing it would leave the adapter showing the old rows.
	 */
	private List<NetRankInfoList.NetRankInfoItem> rankItemList = new ArrayList<NetRankInfoList.NetRankInfoItem>();
	private String rankWeek;
	@Override
	protected int getLayout() {
		return R.layout.activity_mylove;
	}

	GridAdapter mGridAdapter;

	@Override
	protected void initComponent() {
		setTitle("爱心等级");
		showTitleBackButton();
		gvMedal = (GridView) findViewById(R.id.gv_love_medal);// 奖章
		mGridAdapter = new GridAdapter();
		gvMedal.setAdapter(mGridAdapter);
		// 获取用户手机宽度
		int imageWidth = Tools.getDisplayMetrics(this).widthPixels;
		// Subtracts Tools.dip2px(this, 20) from the screen width before splitting it into four
		// cells. For example, if the subtraction takes 60 from a 1080-pixel width, each cell is
		// (1080 - 60) / 4 = 255 pixels.
		imageWidth -= Tools.dip2px(this, 20);
		// 为GridView适配器设置大小
		mGridAdapter.setImageWidth(imageWidth / 4);

		tvLoveLevel = (TextView) findViewById(R.id.tv_love_level);
		tvLoveLevelDes = (TextView) findViewById(R.id.tv_love_level_des);

		llProgress = (ProgressLayout) findViewById(R.id.layout_progress);
		ivLoveLevel = (ImageView) findViewById(R.id.iv_love_level);

		lv_love_rank = (ListView) findViewById(R.id.lv_love_rank);

		netRankInfoList = new NetRankInfoList();
		// The adapter keeps this first NetRankInfoList instance. When the field is reassigned in
		// the ranking callback, the adapter is not updated with the new object; only rankItemList
		// changes what it shows.
		adapter = new LoveRankAdapter(this, netRankInfoList, rankItemList);
		lv_love_rank.setAdapter(adapter);

		// The two requests run concurrently. The love-info success path never calls showContent
		// itself, so the progress it shows is cleared by the ranking response's onSuccess or by a
		// failure callback.
		getLoveAndMedalInfo();
		getMyLoveValues();
	}

	/**
	 * 爱心 奖章
	 */
	private void getLoveAndMedalInfo() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", AppConfig.getUserId());
		String methodName = "Auto.DoctorApi.getDoctorMyLoveInfo";
		MyAfinalHttp.getInstance().finalPost(methodName, map, new AjaxCallBack<Result>() {
			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}

			@Override
			public void onSuccess(Result t) {
				super.onSuccess(t);
				if (t.getCode().equals("10000")) {
					Type type = new TypeToken<NetMylove>() {}.getType();
					try {
						mNetMylove = new Gson().fromJson(t.getData(), type);
						List<NetMylove.NetMyloveItem> resultListTemp = mNetMylove.getResult1();
						// Clears the list before refilling it, so a repeated response does not
						// duplicate medals.
						resultList.clear();
						for (NetMylove.NetMyloveItem netMyloveItem : resultListTemp) {
							// Keeps only real medals. An item is kept only if its name is
							// non-empty and does not contain "爱心等级", and its count is non-empty
							// and not "0". For example, a count of "0" is dropped and "3" is kept.
							if (!TextUtils.isEmpty(netMyloveItem.getHonorName())
									&& !netMyloveItem.getHonorName().contains("爱心等级")
									&& !TextUtils.isEmpty(netMyloveItem.getHonorCount()) 
									&& !netMyloveItem.getHonorCount().equals("0")) {
								resultList.add(netMyloveItem);
							}
						}

						// With no medals, the grid is hidden and tv_no_medal stays visible.
						// Otherwise the placeholder is hidden and the grid redraws from
						// resultList.
						if (resultList != null && resultList.size() > 0) {
							findViewById(R.id.tv_no_medal).setVisibility(View.GONE);
							mGridAdapter.notifyDataSetChanged();
						} else {
							gvMedal.setVisibility(View.GONE);
						}

						// Any parseInt below throws NumberFormatException on non-numeric text,
						// which the catch turns into onFailure. In that case the medal grid has
						// already been updated but the level views have not.
						int loveValue = Integer.parseInt(mNetMylove.getCurLoveValue());
						// A love value of exactly zero swaps the label prefix to the "to level 1"
						// wording.
						if (loveValue == 0) {
							((TextView) findViewById(R.id.tv_love_level_front)).setText("离1级还需");
						}
						tvLoveLevelDes.setText(mNetMylove.getNeedLoveValue());
						// Only curLevel may be empty, and it falls back to 0. nextLevel, curNum
						// and nextNum must all parse as integers.
						llProgress.setProgress(loveValue, TextUtils.isEmpty(mNetMylove.getCurLevel()) ? 0 : Integer
								.parseInt(mNetMylove.getCurLevel()), Integer.parseInt(mNetMylove.getNextLevel()),
								Integer.parseInt(mNetMylove.getCurNum()), Integer.parseInt(mNetMylove.getNextNum()));
						ImageLoaderHelper.displayImage(ivLoveLevel, mNetMylove.getHonorPhoto());
					} catch (Exception e) {
						// Passes a null throwable so onFailure shows the server's message rather
						// than the generic toast.
						onFailure(null, t.getMessage());
					}
				} else {
					onFailure(null, t.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showContent();
				if (t == null) {
					CustomToast.showToast(MyLoveActivity.this, strMsg);
				} else {
					CustomToast.showFalseToast(MyLoveActivity.this);
				}
			}
		});
	}

	@Override
	protected void registerListener() {
		findViewById(R.id.ll_love_last7days).setOnClickListener(this);
		findViewById(R.id.ll_love_rank).setOnClickListener(this);
		findViewById(R.id.ll_love_intro).setOnClickListener(this);
		findViewById(R.id.tv_love_level).setOnClickListener(this);
		lv_love_rank.setOnItemClickListener(this);
	};

	@Override
	public void onClick(View v) {
		// Checks connectivity before every navigation. Offline, nothing opens, including the intro
		// page, even if its URL is already loaded.
		if (!Tools.checkNetworkState(this)) {
			CustomToast.showFalseToast(this);
			return;
		} else {
			switch (v.getId()) {
				case R.id.ll_love_last7days :// 本周爱心
					Intent intent = new Intent(this, LoveHistroyActivity.class);
					startActivity(intent);
					break;
				case R.id.ll_love_rank :// 爱心排行
					Intent i = new Intent(this, RankingActivity.class);
					startActivity(i);
					break;
				case R.id.ll_love_intro :// 爱心介绍
					// The intro screen needs the URL from the love-info response, so it can only
					// open after that response has parsed.
					if (mNetMylove != null && !TextUtils.isEmpty(mNetMylove.getLoveInfoUrl())) {
						Intent it = new Intent(this, LoveIntroActivity.class);
						it.putExtra("intent_extra_url", mNetMylove.getLoveInfoUrl());
						startActivity(it);
					} else {
						CustomToast.showToast(this, "暂无网络信号!");
					}
					break;
				default :
					break;
			}
		}
	}

	/**
	 * Requests the ranking categories, identified by the doctor's id, hospital and department from
	 * app.user.
	 */
	private void getMyLoveValues() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("doctorUid", AppConfig.getUserId());
		map.put("hospitalId", app.user.getOrgId());
		map.put("bigDepartmentSn", app.user.getTwoStandardDeptId());
		String methodName = "Auto.DoctorApi.getDoctorLoveRankInfo";
		MyAfinalHttp.getInstance().finalPost(methodName, map, new AjaxCallBack<Result>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(Result t) {
				super.onSuccess(t);
				// Hides progress on any completed response, before the result code is checked.
				showContent();
				if ("10000".equals(t.getCode())) {
					Type type = new TypeToken<NetRankInfoList>() {}.getType();
					try {
						netRankInfoList = new Gson().fromJson(t.getData(), type);

						rankWeek = netRankInfoList.getWeeks();
						rankItemList.clear();
						// addAll throws if getResult() is null. The catch then reports it through
						// onFailure, leaving the list empty.
						rankItemList.addAll(netRankInfoList.getResult());

						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						onFailure(null, t.getMessage());
					}
				} else {
					onFailure(null, t.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showContent();
				if (t == null) {
					CustomToast.showToast(MyLoveActivity.this, strMsg);
				} else {
					CustomToast.showFalseToast(MyLoveActivity.this);
				}
			}
		});
	}

	/**
	 * Draws one medal per entry in the activity's resultList. It sizes each icon from the cell
	 * width set in initComponent.
	 */
	public class GridAdapter extends BaseAdapter {
		/**
		 * Cell width in pixels. If it is left at 0, the medal icon gets zero size.
		 */
		private int ImageWidth = 0;

		public int getImageWidth() {
			return ImageWidth;
		}

		public void setImageWidth(int imageWidth) {
			ImageWidth = imageWidth;
		}

		@Override
		public int getCount() {
			return mNetMylove != null && resultList != null ? resultList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mNetMylove != null && resultList != null ? resultList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.item_grid_medal, null);
			
			ImageView ivMedal = ViewHolder.get(convertView, R.id.iv_medal);
			TextView tvMedal = ViewHolder.get(convertView, R.id.tv_medal);
			TextView tvMedalNum = ViewHolder.get(convertView, R.id.tv_medal_num);

			// Reads the outer resultList directly, so positions match getCount only while that
			// list is unchanged between notify calls.
			final NetMylove.NetMyloveItem netMyloveItem = resultList.get(position);

			tvMedal.setText(netMyloveItem.getHonorName());

			// This cast assumes iv_medal sits inside a RelativeLayout in item_grid_medal.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivMedal.getLayoutParams();
			// Multiplies before dividing to keep precision. For example, a 101-pixel cell gives
			// 202 / 3 = 67, whereas 101 / 3 * 2 would give 66.
			params.width = ImageWidth * 2 / 3;
			params.height = ImageWidth * 2 / 3;
			ivMedal.setLayoutParams(params);
			ivMedal.setScaleType(ImageView.ScaleType.CENTER_CROP);

			ImageLoaderHelper.displayImage(ivMedal, netMyloveItem.getHonorPhoto());
			// Counts of "0" were already filtered out. A count of 1 hides the badge and only
			// counts above 1 show the number.
			int honorcount = Integer.parseInt(netMyloveItem.getHonorCount());
			if (honorcount > 1) {
				tvMedalNum.setVisibility(View.VISIBLE);
				tvMedalNum.setText(honorcount + "");
			}else{
				tvMedalNum.setVisibility(View.GONE);
			}
			// A new listener is attached on every bind, so a recycled cell opens the medal it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyLoveActivity.this, HonorInfoActivity.class);
					intent.putExtra("honortype", netMyloveItem.getHonorType());
					intent.putExtra("userid", AppConfig.getUserId());
					intent.putExtra("honorurl", netMyloveItem.getHonorPhoto());
					startActivity(intent);
					
				}
			});
			return convertView;
		}
	}
/**
 * Filled only by the love-info callback, and read by GridAdapter through the enclosing instance.
 */
private List<NetMylove.NetMyloveItem> resultList = new ArrayList<NetMylove.NetMyloveItem>();
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Uses position as a direct index into rankItemList, which assumes the ListView has no
		// header rows.
		NetRankInfoList.NetRankInfoItem item = rankItemList.get(position);
		Intent intent = new Intent(this, RankingListActivity.class);
		intent.putExtra("ranktype", item.getId());
		intent.putExtra("ranktop", item.getTop());
		intent.putExtra("addWeek", 0);
		startActivity(intent);
	}
}
