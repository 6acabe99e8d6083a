/*
 * Shows the locally stored message records that match a search, and opens the chat for a tapped
 * record. initComponent queries UserInfoProvider with the content, dataType, groupId and userId
 * extras and appends the rows to the list behind the adapter. It also passes the search content to
 * the adapter's notifyDataSetChanged. A click builds a ChatActivity intent from the row's columns.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.adapter.LayoutSearchDocAdapter;
import com.torlelio.hospital.db.UserInfoProvider;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.db.sqlite.DbModel;

/**
 * 消息记录搜索结果
 */
public class SearchDocChildList extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private ListView listview;
	
	protected List<DbModel> list = new ArrayList<>();
	
	private LayoutSearchDocAdapter adapter;
	
	@Override
	protected int getLayout() {
		return R.layout.activity_search_doc_child_list;
	}

	@Override
	protected void initComponent() {

		setTitle("消息记录");
		showTitleBackButton();
		
		listview = (ListView)findViewById(R.id.listview);
		
		adapter = new LayoutSearchDocAdapter(this, list);
		listview.setAdapter(adapter);
		
		Intent intent = this.getIntent();

		String dataType = intent.getStringExtra("dataType");
		String groupId = intent.getStringExtra("groupId");
		String userId = intent.getStringExtra("userId");
		String content = intent.getStringExtra("content");
		
		intent.getStringExtra("userName");
		
		list.addAll(UserInfoProvider.getInstance(this).getUserInfoByCondition(content,dataType, groupId, userId));
		adapter.notifyDataSetChanged(content);
		
	}

	@Override
	protected void registerListener() {
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		
		DbModel docInfo = list.get(position);
		
		intent.setClass(this, ChatActivity.class);
		
		// dataType "15" opens a one-to-one chat keyed by userId, and "13" or "16" opens a group
		// chat keyed by groupId. Any other value sends neither RoomID nor IsGroup.
		if(docInfo.getString("dataType").equals("15")){
			intent.putExtra("RoomID", docInfo.getString("userId"));
			intent.putExtra("IsGroup", false);
		}else if (docInfo.getString("dataType").equals("13")||docInfo.getString("dataType").equals("16")) {
			intent.putExtra("RoomID", docInfo.getString("groupId"));
			intent.putExtra("IsGroup", true);
		}
		
		// For every dataType the row's indatetime goes along as GetChatByTime, together with its
		// userId.
		intent.putExtra("GetChatByTime", docInfo.getString("indatetime"));
		intent.putExtra("userId", docInfo.getString("userId"));
		startActivity(intent);
	}

	
}
