/*
 * Lists the current doctor's reply templates and either hands one back to the caller or, when
 * editing is allowed, lets the user add, open or delete them. getReplayModeList posts the doctor
 * id to getModels and fills the shared list behind the adapter, and Loadcomplete then closes the
 * refresh indicator. ReplayModeAdd is started with request code 1000 for both adding and editing,
 * and a RESULT_OK back triggers a head refresh.
 */
package com.torlelio.hospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.adapter.ReplyModeAdapter;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.bean.NetReplayModeList;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.widget.PopDelview;
import com.torlelio.hospital.widget.SwipeRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 回复快捷模板
 */
public class ReplayMode extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, SwipeRefreshListView.OnHeadRefreshListener, AdapterView.OnItemClickListener {

	private SwipeRefreshListView swipeRefresh;
	private ListView mListView;
	/**
	 * This is the same instance handed to ReplyModeAdapter, so the clears, adds and removes below
	 * change what the list view shows. Positions from the click callbacks index into it directly.
	 */
	private List<NetReplayModeList.NetReplayModeItem> list;
	private ReplyModeAdapter replayAdapter;
	
	/**
	 * In this class it is only ever lowered, never below zero, by Loadcomplete after a failed
	 * load. No request here sends it.
	 */
	private int CurrentPage = 0;
	/**
	 * Selects which refresh indicator Loadcomplete closes and whether onSuccess clears the list
	 * first. Only HEAD_REFREASH is passed in this class.
	 */
	private final int HEAD_REFREASH = 0;
	private final int FOOT_REFREASH = 1;
	
	/**
	 * Read from the "10000" extra. When false the screen is a picker: there is no add button and
	 * no long-press delete, and an item click returns the template to the caller.
	 */
	private boolean isEditable = false;
	
	@Override
	protected int getLayout() {
		return R.layout.activity_replay_mode;
	}

	@Override
	protected void initComponent() {

		setTitle("回复模板");
		showTitleBackButton();

		//是否允许编辑模板
		isEditable = getIntent().getBooleanExtra("10000", false);

		//可编辑时显示右上角的添加按钮
		if (isEditable) {
			showTitleRightButton(getResources().getDrawable(R.drawable.btn_add_right), this);
		}
		
		swipeRefresh = (SwipeRefreshListView)findViewById(R.id.listview_replay);
		mListView = swipeRefresh.getListView();
		//去除分割线
		mListView.setDividerHeight(0);
		
		list = new ArrayList<>();
		replayAdapter = new ReplyModeAdapter(this, list);
		swipeRefresh.setAdapter(replayAdapter);

		mListView.setOnItemClickListener(this);
		swipeRefresh.setOnHeadRefreshListener(this);

		//可编辑时允许长按删除
		if (isEditable) {
			mListView.setOnItemLongClickListener(this);
		}
		
		// 打开页面下拉加载效果
		swipeRefresh.onHeadRefreshing();
	}

	@Override
	protected void registerListener() {
	}

	@Override
	public void onHeadRefresh() {
		//从第一页加载
		getReplayModeList(HEAD_REFREASH);
	}

	/**
	 * Asynchronous: the callbacks run after the post completes, and state is carried into them so
	 * that a head load replaces the list instead of appending and the right indicator is closed.
	 */
	private void getReplayModeList(final int state){
		
		HashMap<String,Object> map = new HashMap<>();
		map.put("doctorUid", AppConfig.getUserId());
		
		MyAfinalHttp.getInstance().finalPost("myt.NetworkConsultingMedicalApi.getModels", map, new AjaxCallBack<Result>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(Result t) {
				
				// The clear happens before the code check, so a head refresh that returns an error
				// code leaves the list empty.
				if(state == HEAD_REFREASH){
					list.clear();
				}
				
				if(t.getCode().equals("10000")){
					
					TypeToken<NetReplayModeList> typeToken= new TypeToken<NetReplayModeList>(){};
					NetReplayModeList replylist = new Gson().fromJson(t.getData(), typeToken.getType());
					list.addAll(replylist.getResult());
				}else{
					// Routes a non-success code through the failure path with a null throwable, so
					// the server's own message is toasted.
					onFailure(null, t.getMessage());
				}
				
				Loadcomplete(state, true);
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				
				if(t == null){
					CustomToast.showToast(ReplayMode.this, strMsg);
				}else{
					CustomToast.showFalseToast(ReplayMode.this);
				}
				showContent();
				Loadcomplete(state, false);
			}
			
			
		});
	}
	
	private void Loadcomplete(int state,boolean issuccess){
		if(state == HEAD_REFREASH){
			swipeRefresh.onHeaderRefreshComplete();
		}else if(state == FOOT_REFREASH){
			swipeRefresh.onFooterRefreshComplete();
		}
		if(!issuccess){
			// Steps the page back one after a failure, so 2 becomes 1, while 0 stays 0 instead of
			// going negative.
			CurrentPage = CurrentPage == 0 ? 0 : CurrentPage -1 ;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_right:
			// Request code 1000 is shared with the edit path in onItemClick, so onActivityResult
			// reloads after either one.
			startActivityForResult(new Intent(this,ReplayModeAdd.class), 1000);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK, which ReplayModeAdd sets only after the server accepts a
		// create or an update.
		if(resultCode == -1 && requestCode == 1000){
			swipeRefresh.onHeadRefreshing();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		NetReplayModeList.NetReplayModeItem mode = list.get(position);
		Intent intent = new Intent();
		String template = mode.getTemplate();
		String title = mode.getTitle();
		if (isEditable) {
			intent.setClass(this,ReplayModeAdd.class);
			intent.putExtra("modelID", mode.getModelID());
			intent.putExtra("template", template);
			intent.putExtra("tempTitle", title);
			//是系统默认不让修改
			if ("1".equals(mode.getIfSystem())) {
				intent.putExtra("onlylook",true);
			}
			startActivityForResult(intent,1000);
		}else{
			// Picker mode: the template text goes back to the caller as the reply content, and
			// this screen closes.
			intent.putExtra("REPLY_TYPE", 0);
			intent.putExtra("REPLY_CONTENT", template);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final NetReplayModeList.NetReplayModeItem mode = list.get(position);
		String template = mode.getTemplate();
		// The dialog's btnCertain does nothing. Deletion runs from btnCancel, and a system
		// template is refused there before any request is made.
		PopDelview pop = new PopDelview(ReplayMode.this, template, "删除模版", new PopDelview.M_ClickListener() {
			
			@Override
			public void btnCertain() {
			}
			
			@Override
			public void btnCancel() {

				//判断是不是系统默认
				if ("1".equals(mode.getIfSystem())) {
					CustomToast.showToast(ReplayMode.this,"系统默认模版不支持删除");
				}else{

					// Deletion is an update call that resends the item's current id, text and
					// title with status "1".
					HashMap<String, Object> map = new HashMap<>();
					map.put("modelID", mode.getModelID());
					map.put("template", mode.getTemplate());
					map.put("title", mode.getTitle());
					map.put("status", "1");

					MyAfinalHttp.getInstance().finalPost("myt.NetworkConsultingMedicalApi.upModels", map, new AjaxCallBack<Result>() {

						@Override
						public void onStart() {
							super.onStart();
							showProgress();
						}

						@Override
						public void onSuccess(Result t) {
							showContent();
							//设置成功直接刷新页面
							if (t.getCode().equals("10000")) {
								// Removes the item by object from the local list. A head refresh
								// that reloads from the server starts only if the item was
								// present.
								boolean isremove = list.remove(mode);
								if (isremove) {
									swipeRefresh.onHeadRefreshing();
								}
							}else{
								onFailure(null, t.getMessage());
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							if (t == null) {
								CustomToast.showToast(ReplayMode.this, strMsg);
							} else {
								CustomToast.showFalseToast(ReplayMode.this);
							}
						}
					});
				}

			}
		});
		pop.show();
		// Consumed, so lifting the finger does not also open the template as a click.
		return true;
	}
}
