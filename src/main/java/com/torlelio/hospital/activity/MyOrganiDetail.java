/*
 * Shows the user's organization: its icon, name, department and member counts, and a list of
 * notices. initComponent binds MyNotifyAdapter to the activity's list, then posts getOrgInfo with
 * the user id and app.user's org id. A successful response refills that shared list in place,
 * resizes the ListView to its rows and fills the header views; a failed or non-"10000" response
 * only clears the progress. The address and notice labels open other screens, and a notice row
 * opens its detail.
 */
package com.torlelio.hospital.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.bean.NetNoticeList;
import com.torlelio.hospital.bean.NetOrgInfo;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.DateUtils;
import com.torlelio.hospital.tools.ImageLoaderHelper;
import com.torlelio.hospital.tools.Tools;
import com.torlelio.hospital.tools.ViewHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

public class MyOrganiDetail extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private ListView lv_notify;
	private TextView tv_name,tv_address,tv_deptNum,tv_pNum,tv_notify;
	private ImageView iv_icon;
	class MyNotifyAdapter extends BaseAdapter{
		private Context context;
		/**
		 * The empty initializer is overwritten by the constructor argument. The adapter then reads
		 * the caller's list object, so changes made to it show after notifyDataSetChanged.
		 */
		private List<NetNoticeList.Notice> list = new ArrayList<>();
		public MyNotifyAdapter(Context context,List<NetNoticeList.Notice> list){
			this.context = context;
			this.list = list;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NetNoticeList.Notice notice = list.get(position);
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_simple_textview, parent, false);
			TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
			TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
			// The raw insert time is formatted by DateUtils.getHosNoticeTime before display.
			tv_time.setText(DateUtils.getHosNoticeTime(notice.getInsertTime()));
			tv_content.setText(notice.getContent());
			
			return convertView;
		}
		
	}
	private MyNotifyAdapter adapter;
	/**
	 * Shared by reference with the adapter and with onItemClick, so it must be mutated in place
	 * rather than reassigned.
	 */
	private List<NetNoticeList.Notice> list = new ArrayList<>();

	@Override
	protected int getLayout() {
		return R.layout.activity_my_org;
	}

	@Override
	protected void initComponent() {
		setTitle("我的组织");
		showTitleBackButton();
		
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_deptNum = (TextView) findViewById(R.id.tv_deptNum);
		tv_pNum = (TextView) findViewById(R.id.tv_pNum);
		tv_notify = (TextView) findViewById(R.id.tv_notify);
		lv_notify = (ListView) findViewById(R.id.lv_notify);
		
		adapter = new MyNotifyAdapter(this, list);
		lv_notify.setAdapter(adapter);
		
		getOrgInfo(AppConfig.getUserId(),app.user.getOrgId());
	}

	@Override
	protected void registerListener() {
		tv_notify.setOnClickListener(this);
		tv_address.setOnClickListener(this);
		lv_notify.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_address:
			startActivity(new Intent(this,RelationAddressBook.class));
			break;
		case R.id.tv_notify:
			startActivity(new Intent(this,MsgNoticeList.class));
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this,MsgNoticeDetail.class);
		// Sends the whole Notice object as an extra, which compiles only because Notice is
		// Serializable or Parcelable.
		intent.putExtra("notice", list.get(position));
		startActivity(intent);
	}

	private void getOrgInfo(String userId,String orgId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("orgId", orgId);		
		String methodName = "Auto.DoctorApi.getOrgInfo";
		MyAfinalHttp.getInstance().finalPost(methodName, map, new AjaxCallBack<Result>() {
			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}

			@Override
			public void onSuccess(Result t) {
				super.onSuccess(t);
				if ("10000".equals(t.getCode())) {
					Type type = new TypeToken<NetOrgInfo>() {}.getType();
					NetOrgInfo nList = new Gson().fromJson(t.getData(), type);
					// Clears and refills in place so the adapter's reference to the list stays
					// valid.
					list.clear();
					list.addAll(nList.getResult());
					adapter.notifyDataSetChanged();
					// Recalculates the ListView height only after notifyDataSetChanged, so the
					// measurement includes the new rows.
					Tools.setListViewHeightBasedOnChildren(lv_notify);
					if (!TextUtils.isEmpty(nList.getPhotoUri())) {
						ImageLoaderHelper.displayImage(iv_icon, nList.getPhotoUri(), 10000);
					}
					tv_name.setText(nList.getOrgName());
					tv_deptNum.setText(nList.getDepartNum());
					tv_pNum.setText(nList.getUserNum());
				} else {
					// A non-"10000" code shows only the generic failure toast; the server's
					// message is not displayed.
					CustomToast.showFalseToast(MyOrganiDetail.this);
				}
				// Runs for both branches, so the progress shown in onStart is always cleared after
				// a response.
				showContent();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				// A transport failure just hides the progress, with no toast.
				showContent();
			}
		});
	}
}
