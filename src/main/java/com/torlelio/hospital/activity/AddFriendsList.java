/*
 * Searches doctors page by page, either by a matched user id, by a name, or with type 1 for
 * doctors with the same specialty, and lists them in PopviewContacts.listDoc, which the adapter
 * also reads. A head refresh requests page 0 and replaces the list, while a footer refresh
 * requests the page after startRow and appends. Tapping a row opens LayoutDocInfo with request
 * code 5000, and the add or delete result it returns flips the tapped user's friend flag in place.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.adapter.AddFriendsListAdapter;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.bean.NetUser;
import com.torlelio.hospital.bean.NetUserAddFriendList;
import com.torlelio.hospital.db.UserInfoProvider;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.widget.PopviewContacts;
import com.torlelio.hospital.widget.SwipeRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

public class AddFriendsList extends BaseActivity implements SwipeRefreshListView.OnHeadRefreshListener, SwipeRefreshListView.OnFooterRefreshListener, AdapterView.OnItemClickListener {
    // 结果状态码
    public final static int        RESULT_DELETE_FRIEND=10;
    public final static int        RESULT_ADD_FRIEND   =11;
    private final int              HEAD_REFREASH       =0;
    private final int              FOOT_REFREASH       =1;
    /**
     * Index of the last page appended. It advances only when a page comes back non-empty, so after
     * an empty page the next footer refresh asks for the same index again.
     */
    private int                    startRow;                                                     // 请求分页列表时开始的行数
    private SwipeRefreshListView   swipeRefresh;
    private AddFriendsListAdapter  mAdapter;
    private String                 matchDocName        ="";
    private String                 matchDocUid         ="";
    private int                    type                =0;                                      // 1 同擅长搜索
    private NetUser                userClick;
    protected int getLayout() {
        return R.layout.activity_add_friends_list;
    }

    protected void initComponent() {
        setTitle("添加好友");
        showTitleBackButton();
        // listDoc belongs to PopviewContacts rather than this screen, so earlier results are
        // cleared before this adapter is bound to it.
        PopviewContacts.listDoc.clear();
        swipeRefresh = (SwipeRefreshListView) findViewById(R.id.swipe_container);
        swipeRefresh.getListView().setDivider(null);
        mAdapter = new AddFriendsListAdapter(this, PopviewContacts.listDoc);
        swipeRefresh.setAdapter(mAdapter);
        matchDocName=getIntent().getStringExtra("name");
        matchDocUid=getIntent().getStringExtra("userId");
        type = getIntent().getIntExtra("type", 0);
        swipeRefresh.setOnHeadRefreshListener(this);
        swipeRefresh.getListView().setOnItemClickListener(this);
        if(type==1){
        	setTitle("相同擅长");
        }
        // Started last, after the extras are read, because queryComplexDoctorList builds its
        // request from matchDocUid, matchDocName and type.
        swipeRefresh.onHeadRefreshing();
    }
    
	@Override
	protected void onResume() {
		super.onResume();
	}

    protected void registerListener() {
        // 设置刷新监听器
        swipeRefresh.setOnHeadRefreshListener(this);
        swipeRefresh.setOnFooterRefreshListener(this);
    }

   
    private void queryComplexDoctorList(final int startRowTemp, final int refreashDirection) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pageIndex", String.valueOf(startRowTemp));
        map.put("main", "1");
        map.put("userFirendStatus", AppConfig.getUserId());
        map.put("pageSize", "20");
        map.put("type", type);
        // A user id takes precedence, and the name is sent only when no id was passed. With
        // neither, no user filter is sent.
        if(!TextUtils.isEmpty(matchDocUid)){
        	map.put("userId", matchDocUid);
        }else if(!TextUtils.isEmpty(matchDocName)){
        	map.put("userName", matchDocName);
        }
        String methodName = "Auto.DoctorApi.queryComplexDoctorList";
        MyAfinalHttp.getInstance().finalPost(methodName, map, new AjaxCallBack<Result>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(Result t) {
                super.onSuccess(t);
                // Only code "10000" counts as success. Any other code shows the generic failure
                // toast.
                if ("10000".equals(t.getCode())) {
                    try {
                        TypeToken<NetUserAddFriendList> type = new TypeToken<NetUserAddFriendList>() {};
                        NetUserAddFriendList pList = new Gson().fromJson(t.getData(), type.getType());
                        List<NetUser> listProvince = pList.getResult();
                        if (listProvince == null || listProvince.isEmpty()) {
                            // An empty page toasts the server message when nothing is listed yet,
                            // and otherwise the end-of-list message. The list itself is left as it
                            // was.
                            if (PopviewContacts.listDoc.isEmpty()) {
                                CustomToast.showToast(AddFriendsList.this, t.getMessage());
                            } else {
                                CustomToast.showToast(AddFriendsList.this, "已至最后一页");
                            }
                        }else{
                        	refreshComplete(listProvince, refreashDirection, startRowTemp);
                        }
                        // A full page of 20 means more may follow, so the load-more footer is
                        // shown, while a shorter or empty page removes it. For example, 20 rows
                        // keep the footer and 7 rows remove it.
                        if (listProvince != null && listProvince.size() >= 20) {
                            swipeRefresh.getListView().addFooterView();
                        } else {
                            swipeRefresh.getListView().removeFooterView();
                        }
                    } catch (Exception e) {
                        CustomToast.showToast(AddFriendsList.this, t.getMessage());
                    }
                } else {
                    CustomToast.showFalseToast(AddFriendsList.this);
                }
                // Both indicators are stopped, whichever direction ran.
                swipeRefresh.onHeaderRefreshComplete();
                swipeRefresh.onFooterRefreshComplete();
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                CustomToast.showFalseToast(AddFriendsList.this);
                swipeRefresh.onHeaderRefreshComplete();
                swipeRefresh.onFooterRefreshComplete();
            }
        });
    }

    private void refreshComplete(List<NetUser> reslist, final int refreashDirection, final int startRowTemp) {
        // A head refresh replaces the list and a footer refresh appends to it.
        if (refreashDirection == HEAD_REFREASH) {
            PopviewContacts.listDoc.clear();
        }
        startRow =startRowTemp;
        PopviewContacts.listDoc.addAll(reslist);
        // With the docDetail extra, the first loaded doctor is opened at once. The extra is then
        // removed so later refreshes do not reopen it.
        boolean docDetail= getIntent().getBooleanExtra("docDetail", false);
        if(docDetail){
        	goDocDetail(0);
        	getIntent().removeExtra("docDetail");
        }
    }

    public void onFooterRefresh() {
        queryComplexDoctorList(startRow + 1, FOOT_REFREASH);
    }

    public void onHeadRefresh() {
        queryComplexDoctorList(0, HEAD_REFREASH);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
    	goDocDetail(position);
    }
    
    public void goDocDetail(int position){
    	userClick= PopviewContacts.listDoc.get(position);
        // Known contacts and friends are passed by id only. Anyone else is passed as the whole
        // NetUser object.
        if(UserInfoProvider.getInstance(this).isAddressBook(userClick.getUserId())||UserInfoProvider.getInstance(this).isFriend(userClick.getUserId())){
        	Intent intent= new Intent(this, LayoutDocInfo.class);
			intent.putExtra("userId", userClick.getUserId());
			startActivityForResult(intent, 5000);
        }else{
        	 Intent intent= new Intent(this, LayoutDocInfo.class);
     		intent.putExtra("user", userClick);
     		startActivityForResult(intent, 5000);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data_back) {
    	super.onActivityResult(requestCode, resultCode, data_back);
    	// userClick is the last row opened. Its friend flag is set to "1" on an add result and to
    	// "0" on a delete result, and the adapter redraws from the same object in listDoc.
    	if(requestCode==5000&&userClick!=null){
    		 if(resultCode == RESULT_ADD_FRIEND){
    			userClick.setIsFirend("1");
    		}else if(resultCode == RESULT_DELETE_FRIEND){
    			userClick.setIsFirend("0");
    		}
    		 mAdapter.notifyDataSetChanged();
    	}
    }
}
