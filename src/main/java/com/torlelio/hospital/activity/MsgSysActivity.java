/*
 * Shows stored system messages from SysMessage and reloads them whenever the app delivers a
 * message to the handler this screen registers. IS_ALIVE is true from initComponent until
 * onDestroy. Each reload replaces the list, clears the unread count under "10002", refreshes the
 * adapter and scrolls to the last row.
 */
package com.torlelio.hospital.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.adapter.MsgSysAdapter;
import com.torlelio.hospital.db.SysMessage;
import com.torlelio.hospital.tools.MsgItemUtil;

import java.util.ArrayList;

/**
 * 系统消息
 */
public class MsgSysActivity extends BaseActivity{

	public static boolean IS_ALIVE = false;
	private ListView listView;
	private ArrayList<SysMessage> list = new ArrayList<SysMessage>();
	private MsgSysAdapter adapter;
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
		setTitle("系统公告");
		showTitleBackButton();
		
		listView = (ListView) findViewById(R.id.listview);
		adapter = new MsgSysAdapter(this, list);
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
		list.clear();
		list.addAll(SysMessage.getSysMessage(this));
		MsgItemUtil.clearCountByOthers(this, "10002");
		adapter.notifyDataSetChanged();
		scrollToEnd(30);
	}

	/**
	 * 跳到列表底部
	 */
	private void scrollToEnd(final int time) {
		if (time <= 0) {
			listView.setSelection(listView.getAdapter().getCount() - 1);
		} else {
			// With a positive time, the runnable is posted to the same handler, sleeps that many
			// milliseconds and then selects the last row; getSysMessage passes 30.
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(time);
						listView.setSelection(listView.getAdapter().getCount() - 1);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

		}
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
