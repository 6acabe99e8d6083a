/*
 * Shows a doctor's phone consultation records in a pull-to-refresh expandable list, with one group
 * per day. Pulling down resets paging and requests the first page, and pulling up requests the
 * next one. Both go through getDoctorPhoneExtract, which posts to the server and, on success,
 * parses the JSON and merges it into groupList and childList through resolveData. The adapter
 * reads those two lists directly, so index i of groupList must match index i of childList. Every
 * group is expanded after each successful load.
 */
package com.torlelio.hospital.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.bean.NetMYTBillList;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.ViewHolder;
import com.torlelio.hospital.widget.SwipeRefreshExpanableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 电话诊询记录
 * 
 */
public class PhoneClinicRecord extends BaseActivity implements SwipeRefreshExpanableListView.OnHeadRefreshListener,
        SwipeRefreshExpanableListView.OnFooterRefreshListener {

    private Context context;
    private SwipeRefreshExpanableListView elv;
    private LinearLayout ll_nothing;

    /**
     * Zero-based page to request next. It only advances after a successful response, so a failed
     * load asks for the same page again. A pull-down resets it to 0.
     */
    private int pageIndex = 0;
    private final String pageSize = "10";

    /**
     * Day keys in the order they were first seen; childList at the same index holds that day's
     * items. resolveData adds to both lists together and the refresh handler clears both together,
     * which keeps them aligned.
     */
    private List<String> groupList = new ArrayList<String>();
    private ArrayList<ArrayList<NetMYTBillList.NetMYTBillListItem>> childList = new ArrayList<ArrayList<NetMYTBillList.NetMYTBillListItem>>();
    /**
     * Backed by groupList and childList. Ids are just positions, and hasStableIds returns false,
     * since a pull-down can replace every row.
     */
    private BaseExpandableListAdapter adapter = new BaseExpandableListAdapter() {

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupCount() {
            return groupList.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupList.get(groupPosition);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Relies on childList having an entry for every group index; a missing entry would
            // throw here.
            return childList.get(groupPosition).size();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.layout_phone_clinic_record_group_item, parent, false);
            }
            TextView tv_time = (TextView) ViewHolder.get(convertView, R.id.tv_time);
            tv_time.setText(groupList.get(groupPosition));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.layout_phone_clinic_record_child_item, parent, false);
            }
            // The background is chosen from the child's position and the group's size, so rows
            // read as one block with alternating shades.
            RelativeLayout rl_content = (RelativeLayout) ViewHolder.get(convertView,
                    R.id.rl_content);
            TextView tv_tip = (TextView) ViewHolder.get(convertView, R.id.tv_tip);
            TextView tv_price = (TextView) ViewHolder.get(convertView, R.id.tv_price);
            NetMYTBillList.NetMYTBillListItem currerItem = childList.get(groupPosition).get(childPosition);
            tv_tip.setText(currerItem.getCustPhone());
            // Integer division drops the remainder, so a price string of "1550" shows as "15元".
            // Integer.valueOf throws NumberFormatException if the price is not a plain integer
            // string.
            int price = Integer.valueOf(currerItem.getPrice()) / 100;
            tv_price.setText(price + "元");
            // Picks the background by position. A lone child gets the fully rounded background,
            // the first child gets the top one, and the last gets a bottom one (white at an even
            // index, grey at an odd one). Middle children alternate by parity. For a group of
            // four, that gives top, mid_g, mid_w, bottom_g.
            if (childList.get(groupPosition).size() == 1) {
                rl_content.setBackgroundResource(R.drawable.all_w_bg);
            } else {
                if (childPosition == 0) {
                    rl_content.setBackgroundResource(R.drawable.top_w_bg);
                } else {
                    if (childPosition == childList.get(groupPosition).size() - 1) {
                        if (childPosition % 2 == 0) {
                            rl_content.setBackgroundResource(R.drawable.bottom_w_bg);
                        } else {
                            rl_content.setBackgroundResource(R.drawable.bottom_g_bg);
                        }
                    } else {
                        if (childPosition % 2 == 0) {
                            rl_content.setBackgroundResource(R.drawable.mid_w_bg);
                        } else {
                            rl_content.setBackgroundResource(R.drawable.mid_g_bg);
                        }
                    }
                }
            }
            return convertView;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childList.get(groupPosition).get(childPosition);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.activity_phone_clinic_record;
    }

    @Override
    protected void initComponent() {
        setTitle("电话咨询记录");
        showTitleBackButton();

        // The adapter inflates rows through this field, so it must be set before any rows are
        // drawn.
        this.context = this;
        ll_nothing = (LinearLayout) findViewById(R.id.ll_nothing);

        elv = (SwipeRefreshExpanableListView) findViewById(R.id.elv);
        elv.getExpanableListView().setGroupIndicator(null);// 去掉group自带的小箭头
        // With the divider removed, the row backgrounds picked in getChildView supply the visual
        // separation.
        elv.getExpanableListView().setDivider(null);
        elv.setAdapter(adapter);
    }

    @Override
    protected void registerListener() {
        elv.setOnHeadRefreshListener(this);
        elv.setOnFooterRefreshListener(this);
        elv.onHeadRefreshing();
    }

    @Override
    public void onFooterRefresh() {
        // Requests the page at the current pageIndex and keeps existing rows; new items are
        // appended or merged into existing day groups.
        getDoctorPhoneExtract(false);
    }

    @Override
    public void onHeadRefresh() {
        // Restarts from page 0. The footer is added back because resolveData removes it once the
        // pages run out.
        pageIndex = 0;
        elv.getExpanableListView().addFooterView();
        getDoctorPhoneExtract(true);
    }

    /**
     * 获取电话咨询记录
     * 
     */
    private void getDoctorPhoneExtract(final boolean isHeadRefresh) {
        // The doctor id comes from AppConfig, and the page number and size are sent as strings.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("doctorUid", AppConfig.getUserId());
        map.put("pageIndex", String.valueOf(this.pageIndex));
        map.put("pageSize", String.valueOf(this.pageSize));
        MyAfinalHttp.getInstance().finalPost("Auto.DoctorApi.getDoctorPhoneExtract", map,
                new AjaxCallBack<Result>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(Result t) {
                        super.onSuccess(t);
                        // Clearing happens only after the result code is checked, so a failed
                        // pull-down refresh keeps the current list.
                        if (isHeadRefresh && t.getCode().equals("10000")) {// 下拉刷新时先清除列表
                            groupList.clear();
                            childList.clear();
                        }
                        // A code of "10000" counts as success; any other code is passed to
                        // onFailure with a null Throwable, so the server's message is shown as a
                        // toast.
                        if (t.getCode().equals("10000")) {
                            // Advanced before parsing, so the next pull-up asks for the following
                            // page even if this one held no items.
                            pageIndex++;// 成功
                            TypeToken<NetMYTBillList> type = new TypeToken<NetMYTBillList>() {
                            };
                            Gson gson = new Gson();
                            // The reply's data is turned into a NetMYTBillList here; resolveData
                            // returns early if the result is null.
                            NetMYTBillList netMYTBillList = gson.fromJson(t.getData(), type.getType());
                            resolveData(netMYTBillList);// 解析数据
                            adapter.notifyDataSetChanged();
                            // Groups are expanded after notifyDataSetChanged so that newly added
                            // groups already exist in the list and show their children.
                            int count = groupList.size();
                            for (int i = 0; i < count; i++) {
                                elv.getExpanableListView().expandGroup(i);
                            }
                        } else {
                            onFailure(null, t.getMessage());
                        }
                        // Both indicators are ended whatever kind of refresh started the request,
                        // so the same callback serves head and footer loads.
                        elv.onHeaderRefreshComplete();
                        elv.onFooterRefreshComplete();
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        // A null Throwable marks a logical failure passed on from onSuccess.
                        // Network errors arrive with a Throwable and get the generic failure
                        // toast.
                        if (t == null) {
                            CustomToast.showToast(context, strMsg);// 逻辑失败
                        } else {
                            CustomToast.showFalseToast(context);// 网络失败
                        }
                        elv.onHeaderRefreshComplete();
                        elv.onFooterRefreshComplete();
                    }
                });
    }

    /**
     * 解析获取到的电话诊询信息，按时间分到各个组并将数据显示出来
     * 
     * @param netMYTBillList
     */
    private void resolveData(NetMYTBillList netMYTBillList) {
        if(netMYTBillList == null) {
            return;
        }

        List<NetMYTBillList.NetMYTBillListItem> tempList = netMYTBillList.getResult();
        // The footer is removed only when rows already exist and this page came back empty. On a
        // first load with no records, the footer stays and the empty view is shown below instead.
        if ((groupList != null && groupList.size() > 0) && (tempList == null || tempList.size() == 0)) {// 如果没有更多数据将foot置空
            CustomToast.showToast(this, "暂无更多记录");
            elv.getExpanableListView().removeFooterView();
        }
        if (tempList != null) {
            for (NetMYTBillList.NetMYTBillListItem billListItem : tempList) {
                // Items are grouped by the first ten characters of their insert time, so items
                // with equal prefixes share a group. substring throws if the string is shorter
                // than ten characters.
                String tempTime = billListItem.getInsertime().substring(0, 10);
                // A linear search over the existing days, so an item from a later page joins a day
                // group made by an earlier page and no day is split in two.
                int dex = groupList.indexOf(tempTime);
                if (dex >= 0) {
                    childList.get(dex).add(billListItem);
                } else {
                    groupList.add(tempTime);
                    ArrayList<NetMYTBillList.NetMYTBillListItem> tempChild = new ArrayList<NetMYTBillList.NetMYTBillListItem>();
                    tempChild.add(billListItem);
                    childList.add(tempChild);
                }
            }
        }
        // On an empty result the list is hidden, and it is shown again once later data arrives.
        if (groupList == null || groupList.size() == 0) {
            ll_nothing.setVisibility(View.VISIBLE);
            elv.setVisibility(View.GONE);
        } else {
            ll_nothing.setVisibility(View.GONE);
            elv.setVisibility(View.VISIBLE);
        }
    }

}
