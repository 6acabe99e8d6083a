/*
 * One tab of the online-consultation patient list, filtered by the quesType argument. A head
 * refresh resets the page counter and clears the list before fetching page 0. A footer refresh
 * fetches the next page through WlzxUtil and appends it to the list shared with the adapter. Each
 * response switches between the list and an empty view and recolors both this fragment and the
 * host WlzxPatient. Item taps and the settings button hand off to the host activity.
 */
package com.torlelio.hospital.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.activity.WlzxPatient;
import com.torlelio.hospital.activity.WlzxSet;
import com.torlelio.hospital.adapter.WlzxPatientAdapter;
import com.torlelio.hospital.bean.NetWlzx;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.Tools;
import com.torlelio.hospital.tools.WlzxUtil;
import com.torlelio.hospital.widget.SwipeRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class WlzxPatientList extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SwipeRefreshListView.OnHeadRefreshListener, SwipeRefreshListView.OnFooterRefreshListener {
    private SwipeRefreshListView swipeRefresh;

    private ListView mListView;
    /**
     * Shared by reference with the adapter, so clear and addAll here change the rows the adapter
     * holds.
     */
    public List<NetWlzx.WlzxListItem> list= new ArrayList<NetWlzx.WlzxListItem>();
    private WlzxPatientAdapter wlzxAdapter;

    private TextView tv_num;
    private Button btn_toConfig;
    private LinearLayout ll_nothing ,ll_wlzs_bg;
    private int quesType;
    /**
     * Index of the next page to request. It starts at 0, goes up once per successful response and
     * is reset by a head refresh; after two successful loads it is 2.
     */
    private int CurrentPage = 0;

    //是否显示设置按钮
    private boolean isShowConfingBtn = false;

    @Override
    protected int getLayout() {
        return R.layout.layout_wlzx_list;
    }

    @Override
    protected void initComponent() {
        // Arguments must be set; missing keys read as 0 and false.
        quesType = getArguments().getInt("quesType");
        isShowConfingBtn = getArguments().getBoolean("isShowConfingBtn");

        tv_num = (TextView) findViewById(R.id.tv_num);
        btn_toConfig = (Button) findViewById(R.id.btn_toConfig);
        ll_nothing = (LinearLayout) findViewById(R.id.ll_nothing);
        ll_wlzs_bg = (LinearLayout) findViewById(R.id.ll_wlzs_bg);
        swipeRefresh = (SwipeRefreshListView) findViewById(R.id.listview_wlzx);
        swipeRefresh.setEmpty_cancel(true);
        mListView = swipeRefresh.getListView();
        mListView.setDividerHeight(0);

        if (isShowConfingBtn) {
            btn_toConfig.setVisibility(View.VISIBLE);
        } else {
            btn_toConfig.setVisibility(View.GONE);
        }

        wlzxAdapter = new WlzxPatientAdapter(context, list);
        swipeRefresh.setAdapter(wlzxAdapter);
    }

    @Override
    protected void registerListener() {
        btn_toConfig.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        swipeRefresh.setOnHeadRefreshListener(this);
        swipeRefresh.setOnFooterRefreshListener(this);
        // refreshData runs after the listeners are set, so a head refresh started there already
        // has this fragment registered.
        refreshData();
    }

    @Override
    public void onFooterRefresh() {
        // No reset here, so the next page is appended after the rows already loaded.
        getDoctorConsul();
    }

    @Override
    public void onHeadRefresh() {
        // Resetting and clearing before the fetch stops page 0 from being appended to stale rows.
        CurrentPage = 0;
        list.clear();
        getDoctorConsul();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toConfig:
                ((WlzxPatient) context).startActivityForResult(new Intent(context, WlzxSet.class), WlzxPatient.REQUESTCODE_WLZXSET);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        if (context instanceof WlzxPatient) {
            ((WlzxPatient) context).toConsultdetail(list.get(position));
        }
    }
    
    public void refreshData() {
    	// swipeRefresh is null until initComponent has run, so an earlier call does nothing.
    	if(swipeRefresh!=null) {
    		swipeRefresh.onHeadRefreshing();
    	}
    }
    
    //网路咨询列表请求回调
    private void getDoctorConsul() {
    	// When the fragment is not added, the spinners are stopped and no request is sent, so the
    	// callbacks never use a detached context.
    	if(!isAdded()) {
    		if(swipeRefresh!=null) {
    			swipeRefresh.onHeaderRefreshComplete();
    			swipeRefresh.onFooterRefreshComplete();
    		}
    		return;
    	}
        WlzxUtil.getDoctorConsultingList(context, quesType, CurrentPage, true, new WlzxUtil.NetWlzxCallback() {
            @Override
            public void onStart() {
                // The full progress view appears only when the list is empty; during load-more,
                // the existing rows stay on screen.
                if (list.size() == 0)
                    showProgress();
            }

            @Override
            public void onSuccess(NetWlzx netWlzx) {
                showContent();
                // The count comes from the server's total and not from the size of the list.
                tv_num.setText("共" + netWlzx.getTotal() + "条");
                if (netWlzx.getResult() != null && !netWlzx.getResult().isEmpty())
                    list.addAll(netWlzx.getResult());
                // The page advances even when the result is empty, so after an empty page 3 the
                // next footer refresh asks for page 4.
                CurrentPage++;
                swipeRefresh.onHeaderRefreshComplete();
                swipeRefresh.onFooterRefreshComplete();
                //加载无数据的数据为空的页面
                if (list.isEmpty()) {
                    ll_nothing.setVisibility(View.VISIBLE);
                    tv_num.setVisibility(View.GONE);
                    swipeRefresh.setVisibility(View.GONE);
                    ChangBgColor(R.color.bg_white);
                } else {
                    ll_nothing.setVisibility(View.GONE);
                    tv_num.setVisibility(View.VISIBLE);
                    swipeRefresh.setVisibility(View.VISIBLE);
                    //这里加载设置网络咨询页面的父page背景颜色
                    ChangBgColor(R.color.bg_gray);
                }
            }

            @Override
            public void onFailure(String message) {
                swipeRefresh.onHeaderRefreshComplete();
                swipeRefresh.onFooterRefreshComplete();
                CustomToast.showToast(context, message);
                // The error view with a retry action appears only when nothing is displayed. The
                // retry requests the same CurrentPage, and 35 dp is converted to pixels for the
                // call.
                if (list.size() == 0) {
                    ll_wlzs_bg.setBackgroundResource(R.color.bg_white);
                    showError(Tools.dip2px(context, 35.0F), new Runnable() {
                        @Override
                        public void run() {
                            getDoctorConsul();
                        }
                    });
                }
            }
        });
    }

    //设置WlzxPatient父页面的背景颜色
    public void ChangBgColor(int ColID) {
        // Nothing changes unless the host is WlzxPatient. Otherwise both the host and this
        // fragment's ll_wlzs_bg get the same color.
        if (context instanceof WlzxPatient) {
            ((WlzxPatient) context).ChangBg(ColID);
            ll_wlzs_bg.setBackgroundResource(ColID);
        }
    }
}
