/*
 * Shows stored group activity messages from SysGroup and reloads them whenever the app delivers a
 * message to the handler this screen registers. IS_ALIVE stays true from initComponent until
 * onDestroy.
 */
package com.torlelio.hospital.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.adapter.MsgSysGroupAdapter;
import com.torlelio.hospital.db.SysGroup;
import com.torlelio.hospital.tools.MsgItemUtil;

import java.util.ArrayList;

/**
 * 群组动态
 */
public class MsgSysGroupList extends BaseActivity{

	public static boolean IS_ALIVE = false;
	private ListView listView;
	private ArrayList<SysGroup> list = new ArrayList<SysGroup>();
	private MsgSysGroupAdapter adapter;
	/**
	 * Any message, whatever its content, triggers a full reload from storage.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			getSysMessage();
		}
	};
	
	@Override
	protected int getLayout() {
		return R.layout.activity_msg_sys_group_list;
	}
	
	@Override
	protected void initComponent() {
		setTitle("群组动态");
		showTitleBackButton();
		
		listView = (ListView) findViewById(R.id.listview);
		adapter = new MsgSysGroupAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setDividerHeight(0);
		
		app.setHandler_sys(handler);
		IS_ALIVE = true;
		getSysMessage();
	}

	/**
	 * 遍历数据
	 */
	private void getSysMessage() {
		// The list is cleared and refilled rather than merged, and every reload also clears the
		// unread count under "10011".
		list.clear();
		list.addAll(SysGroup.getSysGroupMsg(this));
		MsgItemUtil.clearCountByOthers(this, "10011");
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void registerListener() {
		listView.setSelector(getResources().getDrawable(R.color.transparent));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		IS_ALIVE = false;
	}
}
