package com.torlelio.hospital.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.activity.AppWebActivity;
import com.torlelio.hospital.activity.ChatActivity;
import com.torlelio.hospital.activity.FeedbackActivity;
import com.torlelio.hospital.activity.LoveRankMessageActivity;
import com.torlelio.hospital.activity.MsgNoticeList;
import com.torlelio.hospital.activity.MsgSysActivity;
import com.torlelio.hospital.activity.MsgSysGroupList;
import com.torlelio.hospital.activity.MsgValidation;
import com.torlelio.hospital.activity.NewsList;
import com.torlelio.hospital.activity.PhoneClinic;
import com.torlelio.hospital.activity.PhoneClinicMonReport;
import com.torlelio.hospital.activity.WebActivity;
import com.torlelio.hospital.activity.WlzxPatient;
import com.torlelio.hospital.adapter.GridViewFaceAdapter;
import com.torlelio.hospital.adapter.MsgAdapter;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.bean.MsgItem;
import com.torlelio.hospital.db.ChatContentProvider;
import com.torlelio.hospital.im.IMServerMessage;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.MsgItemUtil;
import com.torlelio.hospital.tools.Tools;
import com.torlelio.hospital.widget.MultipleButtonsPop;
import com.torlelio.hospital.widget.SwipeRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话界面
 */
public class MainMessage extends BaseFragment implements
		SwipeRefreshListView.OnHeadRefreshListener,SwipeRefreshListView.OnFooterRefreshListener,AdapterView.OnItemClickListener ,AdapterView.OnItemLongClickListener{

	public static final String MESSAGE_ACTION ="com.torlelio.hospital.MainMessage.MESSAGE";
	private LinearLayout ll_noMsg;
	private TextView tv_noNet;
	private SwipeRefreshListView swipeRefresh;
	private ListView mListView;
	private MsgAdapter msgAdapter;
	private List<MsgItem> list =  new ArrayList<MsgItem>();
	private List<MsgItem> list_all =  new ArrayList<MsgItem>();

	@Override
	protected int getLayout() {
		return R.layout.fragment_message;
	}

	/**
	 * The receiver is registered before the first load, so a broadcast sent while loading is not
	 * missed. It must be released through unregisterReceiver(), which the owner has to call.
	 */
	@Override protected void initComponent() {

		//注册全局广播
		IntentFilter mFilterNum   = new IntentFilter();
		mFilterNum.addAction(MESSAGE_ACTION);
		context.registerReceiver(receiverMessage, mFilterNum);
		//first notice
		MsgItemUtil.firstNotice(context);
		ll_noMsg = (LinearLayout) findViewById(R.id.ll_noMsg);
		tv_noNet = (TextView)findViewById(R.id.tv_noNet);
		//下拉刷新
		swipeRefresh=(SwipeRefreshListView) findViewById(R.id.list_msg);
		mListView=swipeRefresh.getListView();
		mListView.setDividerHeight(0);
		//消息列表适配
		msgAdapter=new MsgAdapter(context,list);
		swipeRefresh.setAdapter(msgAdapter);
		swipeRefresh.setEmpty_cancel(true);
		swipeRefresh.setOnHeadRefreshListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		swipeRefresh.getListView().setOnItemClickListener(this);
		// This triggers onHeadRefresh right away, which starts the IM service. The service's
		// broadcast then reloads the list.
		swipeRefresh.onHeadRefreshing();
		//解析即时通讯表情包库
		new GridViewFaceAdapter(context);
		showNoNet(!Tools.checkNetworkState(context));
	}

	/**
	 * 每次进入页面，都会获取一遍本地数据
	 */
	@Override
	public void onResume() {
		// Local data is reloaded every time the page is resumed, so counts cleared in other
		// screens show here.
		super.onResume();
		new MsgItemUtil().getMsgItemByLocal(context,msgcallback);
	}

	@Override protected void registerListener() {
	}

	//上拉更新事件
	@Override public void onFooterRefresh() {
	}

	/**
	 * Refreshing only starts the IM service; new data comes in later through receiverMessage. The
	 * spinner is stopped at once, and the empty view is updated from data that is already loaded.
	 */
	@Override public void onHeadRefresh() {
		context.startService(new Intent(context, IMServerMessage.class));
		swipeRefresh.onHeaderRefreshComplete();
		autoEmpty();
	}

	/**
	 * context may be null if the fragment was never attached. In that case nothing is
	 * unregistered.
	 */
	public void unregisterReceiver(){
		if(context!=null){
			context.unregisterReceiver(receiverMessage);
		}
	}

	/**
	 * Callback method to be invoked when an item in this AdapterView has
	 * been clicked.
	 * <p>
	 * Implementers can call getItemAtPosition(position) if they need to access the
	 * data associated with the selected item.
	 *
	 * @param parent   The AdapterView where the click happened.
	 * @param view     The view within the AdapterView that was clicked (this
	 *                 will be a view provided by the adapter)
	 * @param position The position of the view in the adapter.
	 * @param id       The row id of the item that was clicked.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent=new Intent();
		// position indexes list directly, the same backing list the adapter was built on. If a
		// header row were added to the ListView, this index would point one row too far.
		final  MsgItem msgitem=list.get(position);
		//群
		if("11000".equals(msgitem.getType()) || "11001".equals(msgitem.getType())){
			if(!"0".equals(msgitem.getNum())){
			}
			boolean IsGroup = false ;
			if("11000".equals(msgitem.getType()) ){
				IsGroup = false;
			}else if("11001".equals(msgitem.getType())){
				IsGroup = true;
			}

			intent.putExtra("IsGroup", IsGroup);
			intent.putExtra("RoomName", msgitem.getObjtitle());
			intent.putExtra("RoomID", msgitem.getObjid());
			intent.setClass(context, ChatActivity.class);
		}else if( "10001".equals(msgitem.getType()) ){//咨询详情
			intent.setClass(context,NewsList.class);
			intent.putExtra("org_id", msgitem.getObjid());
			intent.putExtra("org_name",msgitem.getObjtitle());
			// Consultation rows clear their count by type and object id. Other kinds clear by type
			// only, in the branch below.
			if(!"0".equals(msgitem.getNum())){
				MsgItemUtil.clearCountByZX(context, msgitem.getType(), msgitem.getObjid());
			}
		}else{//正常消息数字
			if("11003".equals(msgitem.getType())){//验证
				intent.setClass(context,MsgValidation.class);
			}else if("10000".equals(msgitem.getType())){
				intent.setClass(context,MsgNoticeList.class);
			}else if("12000".equals(msgitem.getType())){
				intent.putExtra("fromMsg",true);
				intent.setClass(context,WlzxPatient.class);
			}else if("10011".equals(msgitem.getType())){//系统消息组
				intent.setClass(context,MsgSysGroupList.class);
			}else if("12001".equals(msgitem.getType())){//电话门诊
				intent.putExtra("fromMsg",true);
				intent.setClass(context,PhoneClinic.class);
			}else if("13000".equals(msgitem.getType())){
				intent.setClass(context,FeedbackActivity.class);
			}else if("10002".equals(msgitem.getType())){
				intent.setClass(context,MsgSysActivity.class);
			}else if("-9999".equals(msgitem.getType())){ //运营标识
				intent.putExtra("url","http://app.example/View/NewOperator/index.html");
				intent.setClass(context, AppWebActivity.class);
			}else if("13002".equals(msgitem.getType())){
				String url = msgitem.getUri() + "?doctorUid=" + AppConfig.getUserId();
				intent.putExtra("url",url);
				intent.setClass(context,WebActivity.class);
			}else if("13003".equals(msgitem.getType())){
				intent.putExtra("CONTENT", msgitem.getMark());
				intent.setClass(context,PhoneClinicMonReport.class);
			}else if("13001".equals(msgitem.getType())){
				// If the mark is not valid JSON, no target class is set, so the tap is ignored
				// and nothing is started.
				try {
					JSONObject jsonObject = new JSONObject(msgitem.getMark());
					intent.putExtra("TITLE", jsonObject.optString("TITLE"));
					intent.putExtra("CONTENT", jsonObject.optString("CONTENT_HTML"));
					intent.setClass(context,LoveRankMessageActivity.class);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
			}
			// The unread count is cleared only when it is not already "0". This saves a store
			// write for rows that have no new messages.
			if(!"0".equals(msgitem.getNum())){
				MsgItemUtil.clearCountByOthers(context,msgitem.getType());//清空条数
			}
		}
		context.startActivity(intent);
		// The row shows zero at once, without waiting for a reload. The adapter redraws it on its
		// next layout pass.
		msgitem.setNum("0");
		swipeRefresh.onHeaderRefreshComplete();
		autoEmpty();
	}
	/**
	 * Callback method to be invoked when an item in this view has been
	 * clicked and held.
	 * <p>
	 * Implementers can call getItemAtPosition(position) if they need to access
	 * the data associated with the selected item.
	 *
	 * @param parent   The AbsListView where the click happened
	 * @param view     The view within the AbsListView that was clicked
	 * @param position The position of the view in the list
	 * @param id       The row id of the item that was clicked
	 * @return true if the callback consumed the long click, false otherwise
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final MsgItem msgitem=list.get(position);
		// Chat rows offer to delete the whole chat history. All other rows only delete the list
		// entry.
		if("11000".equals(msgitem.getType()) || "11001".equals(msgitem.getType())){
			MultipleButtonsPop multipleButtonsPop = new MultipleButtonsPop(context, msgitem.getObjtitle(),
				new String[]{"删除聊天记录"}, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					//清除聊天记录条目
					MsgItemUtil.delectMsgItemByChat(context,msgitem.getObjid());
					//清除数据库
					boolean IsGroup = false;
					if("11001".equals(msgitem.getType())){
						IsGroup = true;
					}
					ChatContentProvider.getInstance().delContentByRoomId(context, msgitem.getObjid(), IsGroup);
					// list is the same object the adapter reads. The row is removed here, list_all
					// is rebuilt from it, and then the adapter is notified. If remove returns
					// false, both lists are left as they were.
					boolean isremove = list.remove(msgitem);
					if(isremove){
						list_all.clear();
						list_all.addAll(list);
						msgAdapter.notifyDataSetChanged();
						autoEmpty();
					}
				}
			});
			multipleButtonsPop.show();
		}else{
			MultipleButtonsPop multipleButtonsPop = new MultipleButtonsPop(context, msgitem.getObjtitle(),
				new String[]{"删除记录"}, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if(msgitem.getType().equals("10001")){
						MsgItemUtil.delectMsgItemByZX(context, msgitem.getType(), msgitem.getObjid());
					}else{
						//删除条目
						MsgItemUtil.delectMsgItemByOther(context,msgitem.getType());
					}
					boolean isremove = list.remove(msgitem);
					if(isremove){
						list_all.clear();
						list_all.addAll(list);
						msgAdapter.notifyDataSetChanged();
						autoEmpty();
					}
				}
			});
			multipleButtonsPop.show();
		}

		// Returning true consumes the long press, so no normal click fires after it.
		return true;
	}
	/**
	 * This is safe to call before initComponent, because tv_noNet is null until then.
	 */
	public void showNoNet(boolean isShow){
		if(tv_noNet!=null)
		tv_noNet.setVisibility(isShow? View.VISIBLE:View.GONE);
	}

	/**
	 * 为列表为空的发消息时  立马刷新，去掉空的显示
	 */
	private void autoEmpty(){
		// Visibility follows list_all, not list. Every path that changes list must copy it into
		// list_all first, or the empty view and the list go out of step.
		if(list_all.size() == 0){
			ll_noMsg.setVisibility(View.VISIBLE);
			swipeRefresh.setVisibility(View.GONE);
		}else{
			ll_noMsg.setVisibility(View.GONE);
			swipeRefresh.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * IMServerMessage do a msgitem broadcast,then you do the download from local
	 */
	private BroadcastReceiver receiverMessage=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			new MsgItemUtil().getMsgItemByLocal(context,msgcallback);
		}
	};
	/**
	 * Loads from local storage land here. An empty result leaves list and list_all untouched, so
	 * rows shown before stay visible. Only a non-empty result replaces both lists and notifies the
	 * adapter, which shares the same list object that was passed to MsgAdapter.
	 */
	public MsgItemUtil.MsgCallBack msgcallback=new MsgItemUtil.MsgCallBack() {
		@Override public void onSuccess(List<MsgItem> list2) {
			if(list2.isEmpty()){
				swipeRefresh.onHeaderRefreshComplete();
				autoEmpty();
			}else{
				list.clear();
				list.addAll(list2);
				list_all.clear();
				list_all.addAll(list2);
				msgAdapter.notifyDataSetChanged();
				swipeRefresh.onHeaderRefreshComplete();
				autoEmpty();
			}
		}

		// On failure the current rows are kept. The user is told through a toast, and the refresh
		// spinner is stopped.
		@Override public void onFailed(String message) {
			CustomToast.showFalseToast(context);
			swipeRefresh.onHeaderRefreshComplete();
			autoEmpty();
		}

		@Override public void onDataStart() {
		}
	};


}
