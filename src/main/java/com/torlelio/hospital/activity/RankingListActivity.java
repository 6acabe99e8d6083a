/*
 * Shows a paged ranking of doctors by love value in one of three modes picked by intent extras:
 * weekly increase, hospital colleagues, or department peers nationwide. initComponent reads the
 * extras and sets the title and header text for the mode, and registerListener attaches the
 * refresh callbacks. A head refresh reloads from page 0, and a footer refresh asks for the next
 * page. getLoveRankingList posts the request, parses the reply with Gson into one of two list
 * types, appends rows up to rank topNum and updates the summary views. Loadcomplete then ends the
 * refresh and shows or hides the load-more footer, while RankAdapter reads whichever list rankType
 * selects.
 */
package com.torlelio.hospital.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.bean.NetLoveIncreaseList;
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

public class RankingListActivity extends BaseActivity implements
        SwipeRefreshListView.OnHeadRefreshListener,
        SwipeRefreshListView.OnFooterRefreshListener{
    /**
     * Intent extra key for the highest rank that may be listed; initComponent defaults it to 100.
     */
    public static final String RANKTOP = "ranktop";
    public static final String RANKTYPE = "ranktype";
    /**
     * Intent extra key for the starting week offset, which is sent to the server only in increase
     * mode.
     */
    public static final String ADDWEEK = "addWeek";
    /**
     * Values for the RANKTYPE extra; initComponent falls back to RANKTYPE_DEPART when the extra is
     * absent.
     */
    public static final int RANKTYPE_INCREASE = 1;
    public static final int RANKTYPE_HOSPITAL = 2;
    public static final int RANKTYPE_DEPART = 3;
    /**
     * Rows for the hospital and department modes; a head refresh clears them and a footer refresh
     * appends to them.
     */
    private List<NetLoveRankList.NetLoveRankListItem> list = new ArrayList<NetLoveRankList.NetLoveRankListItem>();
    /**
     * Rows for increase mode; rankType is read once in initComponent, so only one of the two lists
     * is filled during the activity's life.
     */
    private List<NetLoveIncreaseList.NetLoveIncreaseItem> listLoveIncrease = new ArrayList<NetLoveIncreaseList.NetLoveIncreaseItem>();
    /**
     * Zero-based page index sent as pageIndex with each request.
     */
    private int CurrentStart = 0;
    private SwipeRefreshListView swipeRefresh;
    /**
     * Last parsed reply in the non-increase modes; RankAdapter reports no rows while it is still
     * null.
     */
    private NetLoveRankList loverankList;
    /**
     * Passed through getLoveRankingList so the callback knows whether to clear the list first and
     * which refresh indicator to finish.
     */
    private final int HEAD_REFREASH = 0;
    private final int FOOT_REFREASH = 1;
    private RankAdapter mRankAdapter;
    private TextView tvLoveValue,tvLoveRank,tvLoveDate,tvHeadUnit,tv_love_top,tv_loverank_value1;
    private int topNum;
    private ListView mListView;
    private int rankType;
    private LinearLayout ll_love_increase_rank_title,ll_loverank_now2,ll_loverank_title3;
    private NetLoveIncreaseList loveIncreaseList;
    /**
     * Rows per request; also used to work out the next page index and to spot a short, final page.
     */
    private int pageSize = 20;
    /** 向后增加的周数 */
    private int addWeek = 0;
    /**
     * Total row count from the latest successful reply, compared with the adapter count in
     * Loadcomplete.
     */
    private int totalNum;
    @Override
    protected int getLayout() {
        return R.layout.activity_ranking_list;
    }

    @Override
    protected void initComponent() {
        showTitleBackButton();
        topNum = getIntent().getIntExtra(RANKTOP,100);
        rankType = getIntent().getIntExtra(RANKTYPE,RANKTYPE_DEPART);
        addWeek = getIntent().getIntExtra(ADDWEEK,0);
        tvHeadUnit = (TextView)findViewById(R.id.tv_doc_hos_head);
        tv_love_top = (TextView)findViewById(R.id.tv_love_top);
        tv_loverank_value1 = (TextView)findViewById(R.id.tv_loverank_value1);
        ll_loverank_now2 = (LinearLayout)findViewById(R.id.ll_loverank_now2);
        ll_love_increase_rank_title = (LinearLayout)findViewById(R.id.ll_love_increase_rank_title);
        ll_loverank_title3 = (LinearLayout)findViewById(R.id.ll_loverank_title3);
        if(rankType==RANKTYPE_DEPART){
            // When the user's department name is blank after trimming, a generic peer title is
            // used instead.
            if(!TextUtils.isEmpty(app.user.getDepartName().trim()))
                setTitle("全国"+app.user.getDepartName().trim());
            else
                setTitle("全国同行排名");
            tvHeadUnit.setText("所在医院");
        }
        else if(rankType==RANKTYPE_HOSPITAL){
            setTitle("全院同事");
            tvHeadUnit.setText("所在部门");
        }
        else{
            setTitle("一周好医生排名");
            tvHeadUnit.setText("所在医院");
            // The previous-week button is made visible only in increase mode.
            findViewById(R.id.btn_doctor_week).setVisibility(View.VISIBLE);
        }
        tvLoveValue = (TextView)findViewById(R.id.tv_loveval_value);
        tvLoveRank = (TextView)findViewById(R.id.tv_loverank_value);
        tvLoveDate = (TextView)findViewById(R.id.tv_loveval_date);
        swipeRefresh = (SwipeRefreshListView)findViewById(R.id.listview_love);
        mListView = swipeRefresh.getListView();
        mListView.setDividerHeight(0);
        mRankAdapter = new RankAdapter();
        swipeRefresh.setAdapter(mRankAdapter);// 添加适配器
        swipeRefresh.setColorScheme(R.color.transparent,R.color.transparent,R.color.transparent,R.color.transparent);

        // The gray rounded background is applied only when a footer already exists and the list is
        // a PressMoreListView.
        if(swipeRefresh.getListView().getFooterViewsCount()!=0&&swipeRefresh.getListView() instanceof PressMoreListView){
            swipeRefresh.getListView().getFooterView().setBackgroundResource(R.drawable.bg_gray_corner);
        }
    }

    @Override
    protected void registerListener() {
        swipeRefresh.setOnHeadRefreshListener(this);
        swipeRefresh.setOnFooterRefreshListener(this);
        // Called after both listeners are attached, so the refresh view already has its callbacks
        // when it enters the head-refreshing state.
        swipeRefresh.onHeadRefreshing();
        findViewById(R.id.btn_doctor_week).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Each tap moves the week offset one step back, for example from 0 to -1. It then
                // reloads page 0 of that week directly through onHeadRefresh.
                ll_loverank_title3.setVisibility(View.GONE);
                addWeek--;
                onHeadRefresh();
            }
        });
    }



    @Override
    public void onFooterRefresh() {
        // The next page index is the count of loaded rows divided by pageSize using integer
        // division. For example, 40 loaded rows with pageSize 20 request page 2.
        if(rankType==RANKTYPE_INCREASE)
            CurrentStart=listLoveIncrease.size()/pageSize;
        else
            CurrentStart=list.size()/pageSize;
        getLoveRankingList(FOOT_REFREASH);
    }

    @Override
    public void onHeadRefresh() {
        CurrentStart = 0;
        getLoveRankingList(HEAD_REFREASH);
    }

    public void getLoveRankingList(final int state){
        Map<String, Object> map = new HashMap<String, Object>();
        String methodName;
        // The two modes call different server methods. Increase mode sends userId and addWeek,
        // while the other modes send doctorUid plus a scope id.
        if (rankType == RANKTYPE_INCREASE){
            methodName = "Auto.DoctorApi.getLoveRankingList";
            map.put("userId", AppConfig.getUserId());
            map.put("addWeek", addWeek);
            map.put("pageIndex", String.valueOf(CurrentStart));
        }
        else{
            methodName = "IntegralSys.LoveValueApi.getLoveRankingList_v2";
            map.put("doctorUid", AppConfig.getUserId());
            // Department mode scopes by standardDeptID and hospital mode by hospitalId.
            // RANKTYPE_INCREASE never reaches this branch, so no third case is needed here.
            if(rankType==RANKTYPE_DEPART)
                map.put("standardDeptID",app.user.getTwoStandardDeptId());
            else if(rankType==RANKTYPE_HOSPITAL)
                map.put("hospitalId",app.user.getOrgId());
            map.put("pageIndex", String.valueOf(CurrentStart));
        }
        map.put("pageSize", pageSize + "");

        MyAfinalHttp.getInstance().finalPost(methodName, map, new AjaxCallBack<Result>() {
            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                showContent();
                // A null throwable means the call came from onSuccess with a non-success code.
                // Only the server message is shown here, because onSuccess calls Loadcomplete
                // itself afterwards.
                if (t == null) {
                    CustomToast.showToast(RankingListActivity.this, strMsg);
                } else {
                    // On a real request failure the refresh ends with loadOver false, so the
                    // footer stays whenever the adapter count differs from totalNum.
                    CustomToast.showFalseToast(RankingListActivity.this);
                    Loadcomplete(state, false);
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
                // The list is cleared before the code is checked. A head refresh that gets a
                // non-success reply therefore leaves the list empty.
                if (state == HEAD_REFREASH) {
                    if (rankType == RANKTYPE_INCREASE)
                        listLoveIncrease.clear();
                    else
                        list.clear();
                }
                boolean loadOver = false;
                // "10000" is the only code treated as success; any other code goes to the else
                // branch below.
                if ("10000".equals(result.getCode())) {
                    if (rankType == RANKTYPE_INCREASE) {
                        TypeToken<NetLoveIncreaseList> token = new TypeToken<NetLoveIncreaseList>() {
                        };
                        loveIncreaseList = new Gson().fromJson(result.getData(), token.getType());
                        findViewById(R.id.ll_love_increase_title).setVisibility(View.VISIBLE);
                        tv_love_top.setText(topNum + "");
                        ll_love_increase_rank_title.setVisibility(View.VISIBLE);
                        ll_loverank_now2.setVisibility(View.GONE);
                        // A current ranking of 0 is shown as "无" instead of a number.
                        tv_loverank_value1.setText(loveIncreaseList.getCurRanking() == 0 ? "无" : loveIncreaseList.getCurRanking() + "");
                        tvLoveValue.setText(loveIncreaseList.getCurWeekLoveValue() + "");
                        showDate(loveIncreaseList.getStartDate(), loveIncreaseList.getEndDate(), tvLoveDate);

                        // A page with fewer than pageSize rows is the last one.
                        if (loveIncreaseList.getResult().size() < pageSize)
                            loadOver = true;
                        else
                            loadOver = false;

                        List<NetLoveIncreaseList.NetLoveIncreaseItem> increaseListTemp = loveIncreaseList.getResult();
                        for (NetLoveIncreaseList.NetLoveIncreaseItem item : increaseListTemp) {
                            // Rows are copied until the first one ranked above topNum, which also
                            // ends paging. For example, with topNum 30, page 0 adds ranks 1–20.
                            // Page 1 then adds 21–30 and stops at 31 with loadOver true.
                            if (Integer.parseInt(item.getRowIdRank()) > topNum){
                                loadOver = true;
                                break;
                            }
                            listLoveIncrease.add(item);
                        }
                        // With no rows at all, the list is hidden and the no-data text is shown in
                        // its place.
                        if (listLoveIncrease.size() == 0) {
                            swipeRefresh.setVisibility(View.GONE);
                            findViewById(R.id.tv_list_nodata).setVisibility(View.VISIBLE);
                        } else {
                            swipeRefresh.setVisibility(View.VISIBLE);
                            findViewById(R.id.tv_list_nodata).setVisibility(View.GONE);
                        }

                        totalNum = loveIncreaseList.getTotal();
                    } else {
                        TypeToken<NetLoveRankList> token = new TypeToken<NetLoveRankList>() {
                        };
                        loverankList = new Gson().fromJson(result.getData(), token.getType());
                        tvLoveRank.setText(loverankList.getCurRanking() == 0 ? "无" : loverankList.getCurRanking() + "");
                        if (loverankList.getResult().size() < pageSize)
                            loadOver = true;
                        else
                            loadOver = false;

                        // Same rank cut-off as in the increase branch, applied to the hospital or
                        // department rows.
                        List<NetLoveRankList.NetLoveRankListItem> listTemp = loverankList.getResult();
                        for (NetLoveRankList.NetLoveRankListItem item : listTemp) {
                            if (Integer.parseInt(item.getRowIdRank()) > topNum){
                                loadOver = true;
                                break;
                            }
                            list.add(item);
                        }
                        if (list.size() == 0) {
                            swipeRefresh.setVisibility(View.GONE);
                            findViewById(R.id.tv_list_nodata).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.tv_list_nodata).setVisibility(View.GONE);
                        }

                        // The total is read from getTotalRow here, while the increase reply
                        // supplies it through getTotal.
                        totalNum = loverankList.getTotalRow();
                    }

                    mRankAdapter.notifyDataSetChanged();
                } else {
                    mRankAdapter.notifyDataSetChanged();
                    // This routes the server message through onFailure with a null throwable, so
                    // only the toast runs. Loadcomplete below then finishes with loadOver false.
                    onFailure(null, result.getMessage());
                }
                Loadcomplete(state, loadOver);
            }
        });
    }

    /**
     * Takes the month from the two characters after the first '-' and the day from the two after
     * the next one, so it expects a yyyy-MM-dd layout. A leading zero is dropped, so a month part
     * of "07" becomes "7".
     */
    private String getShowDate(String sDate){
        String sMonth = sDate.substring(sDate.indexOf("-")+1,sDate.indexOf("-")+3);
        if(sMonth.startsWith("0"))
            sMonth = sMonth.replaceAll("0","");
        String sDay = sDate.substring(sDate.indexOf("-")+4,sDate.indexOf("-")+6);
        if(sDay.startsWith("0"))
            sDay = sDay.replaceAll("0","");
        return sMonth+"月"+sDay+"日";
    }
    /**
     * The view is hidden if either date is blank after trimming; otherwise it shows "(start-end)"
     * in month-day form.
     */
    private void showDate(String staDate,String endDate,TextView tvShow){
        if(TextUtils.isEmpty(staDate.trim())||TextUtils.isEmpty(endDate.trim()))
            tvShow.setVisibility(View.GONE);
        else{
            tvShow.setVisibility(View.VISIBLE);
            tvShow.setText("("+getShowDate(staDate)+"-"+getShowDate(endDate)+")");
        }
    }

    /**
     * Finishes the indicator that matches the request. The load-more footer is kept only while the
     * adapter count differs from totalNum and the load was not marked over.
     */
    private void Loadcomplete(int state,boolean loadOver) {
        if (state == HEAD_REFREASH)
            swipeRefresh.onHeaderRefreshComplete();
        else if (state == FOOT_REFREASH)
            swipeRefresh.onFooterRefreshComplete();
        if(mRankAdapter.getCount()!=totalNum&&!loadOver)
            swipeRefresh.getListView().addFooterView();
        else
            swipeRefresh.getListView().removeFooterView();
    }

    /**
     * 设置列表adapter
     *
     */
    private class RankAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // Returns 0 until the current mode's reply has been parsed once, so the list stays
            // empty before the first successful load.
            int i = 0;
            if(rankType != RANKTYPE_INCREASE){
                if (loverankList != null && list != null)
                    i = list.size();
            } else {
                if (loveIncreaseList != null && listLoveIncrease != null)
                    i = listLoveIncrease.size();
            }
            return i;
        }

        @Override
        public Object getItem(int position) {
            Object o = null;
            if(rankType != RANKTYPE_INCREASE){
                if (loverankList != null && list != null)
                    o = list.get(position);
            } else {
                if (loveIncreaseList != null && listLoveIncrease != null)
                    o = listLoveIncrease.get(position);
            }
            return o;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(RankingListActivity.this).inflate(R.layout.love_rank_item, parent, false);
            }

            TextView tvPosition = ViewHolder.get(convertView, R.id.tv_position);
            TextView tvDocName = ViewHolder.get(convertView, R.id.tv_doc_name);
            ImageView ivNum = ViewHolder.get(convertView, R.id.iv_num);
            TextView tvLoveNum = ViewHolder.get(convertView, R.id.tv_love_num);
            TextView tvDocHos = ViewHolder.get(convertView, R.id.tv_doc_hos);
            // Both views are reset on every bind because recycled rows keep the visibility set for
            // their previous rank.
            ivNum.setVisibility(View.VISIBLE);
            tvPosition.setVisibility(View.GONE);

            int RowIdRank;
            if (rankType != RANKTYPE_INCREASE)
                RowIdRank = Integer.parseInt(list.get(position).getRowIdRank());
            else
                RowIdRank = Integer.parseInt(listLoveIncrease.get(position).getRowIdRank());

            // Ranks 1 to 3 get a medal image, and any other rank shows its number as text instead.
            switch (RowIdRank) {
                case 1:
                    ivNum.setImageDrawable(getResources().getDrawable(R.drawable.rank_one));
                    break;
                case 2:
                    ivNum.setImageDrawable(getResources().getDrawable(R.drawable.rank_two));
                    break;
                case 3:
                    ivNum.setImageDrawable(getResources().getDrawable(R.drawable.rank_three));
                    break;
                default:
                    ivNum.setVisibility(View.GONE);
                    tvPosition.setVisibility(View.VISIBLE);
                    if (rankType != RANKTYPE_INCREASE)
                        tvPosition.setText(list.get(position).getRowIdRank());
                    else
                        tvPosition.setText(listLoveIncrease.get(position).getRowIdRank());
                    break;
            }

            if (rankType != RANKTYPE_INCREASE) {
                NetLoveRankList.NetLoveRankListItem loverank = list.get(position);
                tvLoveNum.setText(loverank.getLoveValue());
                tvDocName.setText(loverank.getDoctorName());
                // Department mode shows the hospital name and hospital mode shows the department
                // name, matching the header text set in initComponent.
                if (rankType == RANKTYPE_DEPART)
                    tvDocHos.setText(loverank.getHosName().trim());
                else
                    tvDocHos.setText(loverank.getDeptName().trim());
            } else {
                NetLoveIncreaseList.NetLoveIncreaseItem loveIncrease = listLoveIncrease.get(position);
                tvLoveNum.setText(loveIncrease.getLoveValue());
                tvDocName.setText(loveIncrease.getUserName());
                // The increase reply's org name is checked for null before trimming; a null name
                // shows as empty text.
                tvDocHos.setText(loveIncrease.getOrgName() == null ? "" : loveIncrease.getOrgName().trim());
            }

            // The last row's background depends on whether the load-more footer is attached.
            // Without a footer it gets rounded bottom corners, and with one it uses a centre piece
            // so the footer closes the card.
            if (position == getCount() - 1) {
                if(mListView.getFooterViewsCount() == 0){
                    convertView.setBackgroundResource(R.drawable.bg_white_corner_notop);
                }else{
                    convertView.setBackgroundResource(R.drawable.bg_corner_nobottom_center);
                }
            } else {
                convertView.setBackgroundResource(R.drawable.bg_corner_notop_center);
            }
            return convertView;
        }
    }
}
