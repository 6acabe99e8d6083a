/*
 * Shows a weekly leaderboard of doctors for one week and lets the user step to the previous or
 * next week. The week is held in rankWeek as a four-digit year followed by a two-digit week, such
 * as "201649". getWeekCode moves that value one week and returns it, and getLoveRankingList posts
 * it to the server. A successful response refills listLoveIncrease, which RankAdapter draws as up
 * to three rows with rank badges, and sets the date header. The initial load steps back one week
 * from the week passed in the intent, as the previous button does.
 */
package com.torlelio.hospital.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.bean.NetLoveIncreaseList;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.DateUtils;
import com.torlelio.hospital.tools.ImageLoaderHelper;
import com.torlelio.hospital.tools.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * @说明：好医生一周榜
 */
public class RankingWeekActivity extends BaseActivity {

	/**
	 * The value must be a year-and-week code like the example, because getWeekCode reads the first
	 * four characters as the year and the rest as the week.
	 */
	public static final String RANKWEEK = "rankweek";// 周次数 格式示例：201649

	/** UI **/
	private TextView tvDate;
	private ListView lvRanking;
	private RankAdapter adapter;

	/** 对象 **/
	private NetLoveIncreaseList loveIncreaseList;
	/**
	 * Backing list shared with RankAdapter; each successful response clears it and then refills
	 * it.
	 */
	private List<NetLoveIncreaseList.NetLoveIncreaseItem> listLoveIncrease = new ArrayList<NetLoveIncreaseList.NetLoveIncreaseItem>();

	/**
	 * getWeekCode overwrites this before each request, so every button press moves relative to the
	 * last requested week, whatever the outcome of that request.
	 */
	private String rankWeek;// 周次数

	@Override
	protected int getLayout() {
		return R.layout.activity_ranking_week;
	}

	@Override
	protected void initComponent() {

		setTitle("一周好医生");
		showTitleBackButton();

		tvDate = (TextView) findViewById(R.id.tv_rankingweek_date);
		lvRanking = (ListView) findViewById(R.id.lv_rankingweek);
		adapter = new RankAdapter();
		lvRanking.setAdapter(adapter);

		rankWeek = getIntent().getStringExtra(RANKWEEK);
		// The extra must be present because getWeekCode dereferences rankWeek; the first request
		// is one week earlier than the extra, so "201649" loads "201648".
		getLoveRankingList(getWeekCode(false));
	}

	@Override
	protected void registerListener() {

		findViewById(R.id.tv_previous).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getLoveRankingList(getWeekCode(false));
			}
		});

		findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getLoveRankingList(getWeekCode(true));
			}
		});
	}

	/**
	 * @说明：上周好医生record list
	 */

	private void getLoveRankingList(String rankWeek) {
		// Page 0 with a size of three matches the three rank badges the adapter draws.
		Map<String, Object> map = new HashMap<String, Object>();

		String methodName = "IntegralSys.LoveValueApi.getLoveRankingList";
		map.put("userId", AppConfig.getUserId());
		map.put("weeks", rankWeek);
		map.put("pageSize", 3);
		map.put("pageIndex", 0);
		MyAfinalHttp.getInstance().finalPost(methodName, map,
				new AjaxCallBack<Result>() {

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						// Network failures and server error codes both end here; showContent
						// undoes the progress view from onStart. A null Throwable means onSuccess
						// forwarded a server error, so the server's message is shown instead of
						// the generic toast.
						showContent();
						if (t == null) {
							CustomToast.showToast(RankingWeekActivity.this,
									strMsg);
						} else {
							CustomToast.showFalseToast(RankingWeekActivity.this);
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
						// Clearing and notifying before the code check means an error response
						// leaves the list empty rather than showing the previous week's rows.
						listLoveIncrease.clear();
						adapter.notifyDataSetChanged();
						// Only "10000" is treated as success; any other code is passed to
						// onFailure with the server's message.
						if ("10000".equals(result.getCode())) {
							TypeToken<NetLoveIncreaseList> token = new TypeToken<NetLoveIncreaseList>() {
							};
							loveIncreaseList = new Gson().fromJson(
									result.getData(), token.getType());
							showDate(loveIncreaseList.getStartDate(),loveIncreaseList.getEndDate(), tvDate);
							listLoveIncrease.addAll(loveIncreaseList.getResult());
	
							// Both views are set on every response, so going back to a week with
							// data restores the list after an empty week hid it.
							if (listLoveIncrease.size() == 0){
								findViewById(R.id.ll_ranking_content).setVisibility(View.GONE);
								findViewById(R.id.tv_list_nodata).setVisibility(View.VISIBLE);
							}else{
								findViewById(R.id.ll_ranking_content).setVisibility(View.VISIBLE);
								findViewById(R.id.tv_list_nodata).setVisibility(View.GONE);
								adapter.notifyDataSetChanged();
							}
						}else{
							onFailure(null, result.getMessage());
						}
					}
				});
	}
	
	/**
	 * Takes the two characters after the first '-' as the month and the two after the next
	 * separator as the day, dropping a leading zero. For example, "2016-12-05" gives "12" and
	 * "05", and the result is "12月5日".
	 */
	private String getShowDate(String sDate){
		String sMonth = sDate.substring(sDate.indexOf("-")+1, sDate.indexOf("-")+3);
		if(sMonth.startsWith("0")){
			sMonth = sMonth.replaceAll("0", "");
		}
		String sDay = sDate.substring(sDate.indexOf("-")+4,sDate.indexOf("-")+6);
		if(sDay.startsWith("0")){
			sDay = sDay.replaceAll("0", "");
		}
		return sMonth + "月" + sDay + "日";
	}

	/**
	 * Hides the header when either date is blank; both dates must be non-null because trim is
	 * called on them.
	 */
	private void showDate(String staDate,String endDate, TextView tvShow) {

		if (TextUtils.isEmpty(staDate.trim())
				|| TextUtils.isEmpty(endDate.trim())) {
			tvShow.setVisibility(View.GONE);
		} else {
			tvShow.setText("上周好医生  (" + getShowDate(staDate)+ "-"
					+ getShowDate(endDate) + ")");
		}
	}

	/**
	 * Parses the week from index 4 on and the year from the first four characters. Going back from
	 * week 1 moves to the previous year's last week, as given by DateUtils.getTotalWeekOfYear.
	 * Going forward from that last week moves to week 1 of the next year. For example, "201701"
	 * backwards becomes 2016 with its total week count, and "201649" forwards becomes "201650".
	 */
	private String getWeekCode(boolean isAdd) {
		String sCurrentWeek = rankWeek.substring(4);
		if(sCurrentWeek.startsWith("0")){
			sCurrentWeek = sCurrentWeek.substring(1);
		}
		
		int iCurrentWeek = Integer.parseInt(sCurrentWeek);
		int iCurrentYear = Integer.parseInt(rankWeek.substring(0, 4));
		
		if (!isAdd) {
			if (iCurrentWeek == 1) {
				iCurrentYear--;
				iCurrentWeek = DateUtils.getTotalWeekOfYear(iCurrentYear);
			} else {
				iCurrentWeek--;
			}
		} else {
			if (iCurrentWeek == DateUtils.getTotalWeekOfYear(iCurrentYear)) {
				iCurrentYear++;
				iCurrentWeek = 1;
			} else {
				iCurrentWeek++;
			}
		}
		// Pads one-digit weeks so the code stays six characters long; year 2017, week 3 becomes
		// "201703".
		if (iCurrentWeek < 10) {
			rankWeek = iCurrentYear + "0" + iCurrentWeek;
		} else {
			rankWeek = "" + iCurrentYear + iCurrentWeek;
		}

		return rankWeek;
	}

	private class RankAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// loveIncreaseList stays null until the first successful parse, so no rows show before
			// that.
			if (loveIncreaseList == null || listLoveIncrease == null) {
				return 0;
			}
			return listLoveIncrease.size();
		}

		@Override
		public Object getItem(int position) {
			if (loveIncreaseList == null || listLoveIncrease == null) {
				return null;
			}
			return listLoveIncrease.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(RankingWeekActivity.this)
						.inflate(R.layout.adapter_ranking_week, parent, false);
			}
			TextView tvValue = ViewHolder.get(convertView,
					R.id.tv_rangingweek_value);
			ImageView ivHonor = ViewHolder.get(convertView,
					R.id.iv_rangingweek_honor);
			ImageView ivDoctor = ViewHolder.get(convertView,
					R.id.iv_rangingweek_doctor);
			TextView tvName = ViewHolder.get(convertView,
					R.id.tv_rangingweek_doctor_name);
			TextView tvHos = ViewHolder.get(convertView,
					R.id.tv_rangingweek_doctor_hos);
			NetLoveIncreaseList.NetLoveIncreaseItem netLoveIncreaseItem = listLoveIncrease
					.get(position);

			tvValue.setText(netLoveIncreaseItem.getLoveValue());
			ImageLoaderHelper.displayImage(ivDoctor,
					netLoveIncreaseItem.getPhotoUri(), 1000);
			tvName.setText(netLoveIncreaseItem.getUserName());
			tvHos.setText(netLoveIncreaseItem.getOrgName());
			// Only positions 0 to 2 set a badge, which matches the page size of three.
			switch (position) {
			case 0:
				ivHonor.setImageDrawable(getResources().getDrawable(
						R.drawable.rank_one));
				break;
			case 1:
				ivHonor.setImageDrawable(getResources().getDrawable(
						R.drawable.rank_two));
				break;
			case 2:
				ivHonor.setImageDrawable(getResources().getDrawable(
						R.drawable.rank_three));
				break;
			default:
				break;
			}
			return convertView;
		}

	}
}
