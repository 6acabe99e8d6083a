/*
 * Shows the doctor's love-value rankings in a pull-to-refresh list. Registering the listeners
 * starts a header refresh at once, which calls getMyLoveValues. The reply is parsed with Gson into
 * netRankInfoList, its items replace the contents of rankItemList, and the adapter redraws from
 * that list. Each row opens RankingListActivity for its rank type. A fixed header line sits above
 * the rows, and a footer image is added after the first successful load. Footer refresh does
 * nothing, so there is no paging.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.bean.NetRankInfoList;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.Tools;
import com.torlelio.hospital.tools.ViewHolder;
import com.torlelio.hospital.widget.SwipeRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 爱心值排行榜列表
 */
public class RankingActivity extends BaseActivity implements SwipeRefreshListView.OnHeadRefreshListener,
        SwipeRefreshListView.OnFooterRefreshListener {

    private SwipeRefreshListView lvRankInfo;
    private ImageView ivFoot;

    private RankInfoAdapter mRankInfoAdapter;

    /**
     * Last parsed reply; it stays null until the first success, and the adapter reports zero rows
     * while it is null.
     */
    private NetRankInfoList netRankInfoList;
    /**
     * Backing list for the adapter; the same instance is cleared and refilled on each load.
     */
    private List<NetRankInfoList.NetRankInfoItem> rankItemList = new ArrayList<NetRankInfoList.NetRankInfoItem>();

    /**
     * Week value from the last reply.
     */
    private String rankWeek;

    @Override
    protected int getLayout() {
        return R.layout.activity_ranking;
    }

    @Override
    protected void initComponent() {
        setTitle("爱心值排行榜");
        showTitleBackButton();

        lvRankInfo = (SwipeRefreshListView) findViewById(R.id.lv_rank_info);
        // Zero divider height and a transparent selector give rows no separator and no press
        // highlight.
        lvRankInfo.getListView().setDividerHeight(0);
        lvRankInfo.getListView().setSelector(android.R.color.transparent);
        mRankInfoAdapter = new RankInfoAdapter();

        // The default footer is removed here; ivFoot is attached only once data has arrived.
        lvRankInfo.getListView().removeFooterView();

        ivFoot = new ImageView(this);
        // 40dp of top padding spaces the reminder image below the last row.
        ivFoot.setPadding(0, Tools.dip2px(RankingActivity.this, 40), 0, 0);
        ivFoot.setImageResource(R.drawable.img_love_ranking_remind);
        ivFoot.setScaleType(ImageView.ScaleType.FIT_CENTER);

        View viewListTitle = getLayoutInflater().inflate(R.layout.layout_list_title, null);
        TextView tvListTitle = (TextView) viewListTitle.findViewById(R.id.tv_list_title);
        tvListTitle.setText("榜单每天更新一次");
        // Added as non-selectable, and before setAdapter, which older ListView versions require
        // for header views.
        lvRankInfo.getListView().addHeaderView(viewListTitle, null, false);

        lvRankInfo.setAdapter(mRankInfoAdapter);
    }

    @Override
    protected void registerListener() {
        lvRankInfo.setOnHeadRefreshListener(this);
        lvRankInfo.setOnFooterRefreshListener(this);
        // Starts the first load immediately by triggering onHeadRefresh.
        lvRankInfo.onHeadRefreshing();
    }


    // 爱心值排行类别适配器
    private class RankInfoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (null != netRankInfoList && null != rankItemList) return rankItemList.size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (null != netRankInfoList && null != rankItemList) return rankItemList.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = getLayoutInflater().inflate(R.layout.adapter_rank_info_item, null);
            }

            TextView tvRankName = ViewHolder.get(convertView, R.id.tv_rank_name);
            TextView tvRankValue = ViewHolder.get(convertView, R.id.tv_rank_value);
            TextView tvRankTop = ViewHolder.get(convertView, R.id.tv_rank_top);

            // Reads rankItemList directly; getCount has already returned zero when there is no
            // data.
            final NetRankInfoList.NetRankInfoItem netRankInfoItem = rankItemList.get(position);

            // Concatenating with "" makes a string, so setText receives text rather than an id.
            tvRankTop.setText(netRankInfoItem.getTop() + "");
            String rankName = "";
            // Names containing "全国" get the user's trimmed department appended; for example name N
            // and department D give "ND:", and other names just get ":".
            if (netRankInfoItem.getName().contains("全国") && !TextUtils.isEmpty(app.user.getDepartName())) {
                rankName = netRankInfoItem.getName() + app.user.getDepartName().trim() + ":";
            } else {
                rankName = netRankInfoItem.getName() + ":";
            }

            tvRankName.setText(rankName);

            View llRankInfo = ViewHolder.get(convertView, R.id.ll_rank_info);
            // The listener is reset on every bind, so a recycled view opens the item now shown in
            // it.
            llRankInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RankingActivity.this, RankingListActivity.class);
                    // Extras select the rank type and top value of this row, with REPLY 3 and a
                    // week offset of 0.
                    intent.putExtra("REPLY", 3);
                    intent.putExtra("ranktype", netRankInfoItem.getId());
                    intent.putExtra("ranktop", netRankInfoItem.getTop());
                    intent.putExtra("addWeek", 0);
                    startActivity(intent);
                }
            });
            return convertView;

        }
    }

    // 获取当前登录医生的爱心值信息
    private void getMyLoveValues() {

        // Identifies the doctor, hospital and big department whose rankings are requested.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("doctorUid", AppConfig.getUserId());
        map.put("hospitalId", app.user.getOrgId());
        map.put("bigDepartmentSn", app.user.getBigDepartmentSn());
        String methodName = "Auto.DoctorApi.getDoctorLoveRankInfo";
        MyAfinalHttp.getInstance().finalPost(methodName, map, new AjaxCallBack<Result>() {

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                showContent();
                Loadcomplete();
                if (t == null) {
                    CustomToast.showToast(RankingActivity.this, strMsg);
                } else {
                    CustomToast.showFalseToast(RankingActivity.this);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(Result result) {
                super.onSuccess(result);
                showContent();
                // Compares the raw code directly, so a null code also falls into the failure
                // branch.
                if ("10000".equals(result.getCode())) {
                    TypeToken<NetRankInfoList> token = new TypeToken<NetRankInfoList>() {
                    };
                    try {
                        // Any exception here, such as malformed data or a null result list, still
                        // refreshes the adapter and then reports the server message through
                        // onFailure.
                        netRankInfoList = new Gson().fromJson(result.getData(), token.getType());
                        rankWeek = netRankInfoList.getWeeks();
                        rankItemList.clear();
                        rankItemList.addAll(netRankInfoList.getResult());
                        // The count check adds the footer only once, however many refreshes
                        // succeed.
                        if (lvRankInfo.getListView().getFooterViewsCount() == 0) {
                            lvRankInfo.getListView().addFooterView(ivFoot);
                        }
                        mRankInfoAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        mRankInfoAdapter.notifyDataSetChanged();
                        onFailure(null, result.getMessage());
                    }
                    // Stops the header spinner on code 10000; on other codes the failure path
                    // stops it.
                    Loadcomplete();
                } else {
                    onFailure(null, result.getMessage());
                }
            }
        });

    }

    /**
     * Left empty, so pulling up loads nothing more.
     */
    @Override
    public void onFooterRefresh() {

    }

    @Override
    public void onHeadRefresh() {
        getMyLoveValues();
    }

    /**
     * Stops the header refresh animation; both the success and failure paths call it.
     */
    private void Loadcomplete() {
        lvRankInfo.onHeaderRefreshComplete();
    }

    /**
     * Ranks 1 to 3 get medal backgrounds, 0 shows "无", and any other value is shown as text, so 7
     * gives "7".
     */
    private void showRankValue(int rankValue, TextView tvRank) {
        switch (rankValue) {
            case 1:
                tvRank.setBackgroundDrawable(getResources().getDrawable(R.drawable.rank_one));
                break;
            case 2:
                tvRank.setBackgroundDrawable(getResources().getDrawable(R.drawable.rank_two));
                break;
            case 3:
                tvRank.setBackgroundDrawable(getResources().getDrawable(R.drawable.rank_three));
                break;
            default:
                if (rankValue == 0) {
                    tvRank.setText("无");
                    break;
                }
                tvRank.setText(rankValue + "");
                break;
        }
    }
}
