/*
 * Lists the diseases the current doctor has marked as interesting and lets them add or remove
 * entries. The list loads through CommonTools.getInterestedByDoctor. Each load clears the shared
 * list first and fills it only on success, switching between the list layout and the empty layout.
 * Adding opens AddDisease with the current selection and reloads when it returns RESULT_OK.
 * Deleting posts the row's ID and removes that row locally on success. finish always reports
 * RESULT_OK to whichever screen started this one.
 */
package com.torlelio.hospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.bean.NetDisease;
import com.torlelio.hospital.bean.NetDoctorSeachStoneList;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CommonTools;
import com.torlelio.hospital.tools.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class InterestedDisease extends BaseActivity {

	private Button btn_titleRight;
	private ListView listView;
	private LinearLayout ll_interested, ll_noThing;
	private TextView tv_add;
	/**
	 * Declared final with a constant value, so it can be used as a case label in onActivityResult.
	 */
	private final int requestCode_addDisease = 100;
	/**
	 * Shared by the adapter, the add handler and the delete callback. It holds the last loaded
	 * response minus any rows deleted since.
	 */
	private List<NetDoctorSeachStoneList.NetDoctorSeachStone> list = new ArrayList<>();
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_add:
			case R.id.common_title_right:
				Intent intent = new Intent(InterestedDisease.this, AddDisease.class);
				
				// Keyed by disease id, so two entries with the same id collapse into one entry in
				// the "has_selected" extra.
				HashMap<String, NetDisease> m = new HashMap<>();
				for (NetDoctorSeachStoneList.NetDoctorSeachStone n : list) {
					NetDisease d = n.toNetDisease();
					m.put(d.getDiseaseId(), d);
				}
				intent.putExtra("has_selected", m);
				
				startActivityForResult(intent, requestCode_addDisease);
				break;
			case R.id.btn_del:
				// The tag is the row's item, which getView attaches to the delete button.
				Object o = v.getTag();
				if (o!=null && o instanceof NetDoctorSeachStoneList.NetDoctorSeachStone) {
					delDoctorDiseaseInterest((NetDoctorSeachStoneList.NetDoctorSeachStone)o);
				}
				break;
			}
		}
	};
	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(InterestedDisease.this)
						.inflate(R.layout.layout_interested_disease_item, parent, false);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.btn_del = (Button) convertView.findViewById(R.id.btn_del);
				viewHolder.v_line = convertView.findViewById(R.id.v_line);
				
				
				// The listener is attached once per inflated row; which item to delete comes from
				// the tag, not from the listener.
				viewHolder.btn_del.setOnClickListener(clickListener);
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			NetDoctorSeachStoneList.NetDoctorSeachStone o = list.get(position);
			// The tag is set again on every bind because a recycled row still carries its previous
			// item.
			viewHolder.btn_del.setTag(o);
			viewHolder.tv_name.setText(o.getSearchName());
			
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}
		
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}
	};
	
	@Override
	public void finish() {
		// The result is set before super.finish so that it is delivered, even when nothing was
		// changed.
		setResult(Activity.RESULT_OK, new Intent());
		super.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list reloads only when AddDisease returns RESULT_OK; a cancelled add leaves the
		// current list as it is.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case requestCode_addDisease:
				queryDiseaseInterestListByDoctorUid();
				break;

			default:
				break;
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected int getLayout() {
		return R.layout.activity_interested_disease;
	}

	@Override
	protected void initComponent() {
		showTitleBackButton();
		setTitle("我感兴趣的疾病");
		btn_titleRight = showTitleRightButton(R.drawable.add_white, clickListener);
		ll_interested = (LinearLayout) findViewById(R.id.ll_interested);
		listView = (ListView) findViewById(R.id.listView);
		ll_noThing = (LinearLayout) findViewById(R.id.ll_noThing);
		tv_add = (TextView) findViewById(R.id.tv_add);
		
		listView.setDividerHeight(0);
		listView.setAdapter(adapter);
		queryDiseaseInterestListByDoctorUid();
	}

	@Override
	protected void registerListener() {
		tv_add.setOnClickListener(clickListener);
	}
	
	/**
	 * 查询 我感兴趣的疾病
	 */
	private void queryDiseaseInterestListByDoctorUid() {
		CommonTools.getInterestedByDoctor(this, "1", new AjaxCallBack<Result>() {
			@Override
			public void onStart() {
				super.onStart();
				showProgress();
				// Stale rows disappear at once. The add button stays disabled until a successful
				// load, so AddDisease never opens with a partial selection.
				list.clear();
				adapter.notifyDataSetChanged();
				btn_titleRight.setEnabled(false);
			}
			
			@Override
			public void onSuccess(Result t) {
				super.onSuccess(t);
				 
				showContent();
				if (t.isSuccess()) {
					btn_titleRight.setEnabled(true);
					TypeToken<NetDoctorSeachStoneList> token = new TypeToken<NetDoctorSeachStoneList>(){};
					NetDoctorSeachStoneList temp = new Gson().fromJson(t.getData(), token.getType());
					
					// A null body, a null result or an empty result all show the empty layout
					// instead of the list.
					if (temp == null || temp.getResult()==null || temp.getResult().size() == 0) {
						ll_noThing.setVisibility(View.VISIBLE);
						ll_interested.setVisibility(View.GONE);
					}
					else {
						ll_noThing.setVisibility(View.GONE);
						ll_interested.setVisibility(View.VISIBLE);
						list.addAll(temp.getResult());
						adapter.notifyDataSetChanged();
					}
				}
				else {
					// A non-success result is shown as its message toast and then the retry error
					// view.
					onFailure(null, t.getMessage());
				}
				
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				if (t==null) {
					CustomToast.showToast(InterestedDisease.this, strMsg);
				}else {
					CustomToast.showFalseToast(InterestedDisease.this);
				}
				// The retry runs the whole query again, so the list is cleared once more when it
				// starts.
				showError(new Runnable() {
					@Override
					public void run() {
						queryDiseaseInterestListByDoctorUid();
					}
				});
			}
		});
	}
	
	
	private void delDoctorDiseaseInterest(final NetDoctorSeachStoneList.NetDoctorSeachStone o) {
		HashMap<String, Object> map = new HashMap<>();
		// Deletion is by the row's server ID, not by disease id.
		map.put("id", o.getID());
		MyAfinalHttp.getInstance().finalPost("myt.NetworkConsultingMedicalApi.deleteDoctorSeachStone", map, new AjaxCallBack<Result>() {
			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}
			@Override
			public void onSuccess(Result t) {
				super.onSuccess(t);
				showContent();
				if (t.isSuccess()) {
					// remove(Object) drops the row held by this callback without reloading; the
					// visibility of the empty layout is left as it is.
					list.remove(o);
					adapter.notifyDataSetChanged();
				}else {
					onFailure(null, t.getMessage());
				}
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showContent();
				if (t==null) {
					CustomToast.showToast(InterestedDisease.this, strMsg);
				}else {
					CustomToast.showFalseToast(InterestedDisease.this);
				}
			}
		});
	}
	
	/**
	 * Caches the row's child views in the row's tag so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView tv_name;
		Button btn_del;
		View v_line;
	}
	

}
