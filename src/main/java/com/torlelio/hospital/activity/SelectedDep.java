/*
 * Shows the doctor's chosen departments and either submits them or, in modify mode, loads the
 * saved list from the server so it can be edited in AddDep. initComponent reads the list, the
 * modify flag and the status from the intent and decides which of the two flows the footer button
 * starts. The adapter reads the dep_list field on every call, so any code that replaces the list
 * must call notifyDataSetChanged afterwards. After a successful submit, a null status leads on to
 * openWLZX, and any other status closes AddDep and this screen. finish always reports RESULT_OK to
 * the caller.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppManager;
import com.torlelio.hospital.bean.NetDoctorSeachStoneList;
import com.torlelio.hospital.bean.NetSmallDepartmentList;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CommonTools;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.ViewHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 我感兴趣的专科
 */
public class SelectedDep extends BaseActivity implements View.OnClickListener {

	private ListView listView;
	private Button btn_completeOrModify;
	/**
	 * Departments shown by the adapter. They come from the DEPLIST extra, and in modify mode they
	 * are replaced by the server list once it arrives.
	 */
	private ArrayList<NetSmallDepartmentList.NetSmallDepartment> dep_list;

	private View v_header, v_footer;

	/**
	 * STATUS and DEPLIST are also the keys this screen writes when it forwards to AddDep, so both
	 * screens must use the same names.
	 */
	public static final String STATUS="status";
	public static final String DEPLIST = "depList";
	public static final String ISMODIFY = "isModify";
	/**
	 * Null status sends a successful submit on to openWLZX; any other value closes AddDep and this
	 * screen instead.
	 */
	private String status;
	private boolean isModify = false;

	@Override
	protected int getLayout() {
		return R.layout.activity_selected_dep;
	}

	@Override
	protected void initComponent() {

		// Unchecked cast; the caller must put an ArrayList of NetSmallDepartment under DEPLIST.
		dep_list = (ArrayList<NetSmallDepartmentList.NetSmallDepartment>) getIntent()
				.getSerializableExtra(DEPLIST);
		isModify = getIntent().getBooleanExtra(ISMODIFY, false);
		// Without a list and outside modify mode there is nothing to show or submit, so finish is
		// requested.
		if (dep_list == null && !isModify) {
			finish();
		}
		status=getIntent().getStringExtra(STATUS);
		showTitleBackButton();
		setTitle("我感兴趣的专科");
		listView = (ListView) findViewById(R.id.listView);

		v_header = getLayoutInflater().inflate(R.layout.layout_selected_dep_header, null);
		v_footer = getLayoutInflater().inflate(R.layout.layout_selected_dep_footer, null);
		btn_completeOrModify = (Button) v_footer
				.findViewById(R.id.btn_completeOrModify);
		
		// Header and footer are added before setAdapter, which older ListView versions require.
		listView.addHeaderView(v_header);
		listView.addFooterView(v_footer);

		listView.setAdapter(adapter);
		
		// The button stays disabled until getSelectedDepFromNet succeeds, so the server list is
		// loaded before it can be forwarded.
		if (isModify) {
			btn_completeOrModify.setText("修改");
			btn_completeOrModify.setEnabled(false);
			getSelectedDepFromNet();
		} else {
			btn_completeOrModify.setText("完成");
			btn_completeOrModify.setEnabled(true);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void registerListener() {
		btn_completeOrModify.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_completeOrModify:
			// Modify mode hands the current list and status to AddDep for editing; otherwise the
			// list is submitted.
			if (isModify) {
				Intent intent = new Intent(this, AddDep.class);
				intent.putExtra(STATUS, status);
				intent.putExtra(DEPLIST, dep_list);
				startActivity(intent);
			} else {
				commitDep();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交医生所选择的专科
	 */
	private void commitDep() {
		// Each department becomes one JSON object. For example, two departments give an array of
		// two objects, each holding its deptId as seachID, num "0", state "1", seachType "2" and
		// the current user id.
		JsonArray data = new JsonArray();
		for (NetSmallDepartmentList.NetSmallDepartment dep : dep_list) {
			JsonObject seachStone = new JsonObject();
			seachStone.addProperty("seachID", dep.getDeptId());
			seachStone.addProperty("num", "0");
			seachStone.addProperty("state", "1");
			seachStone
					.addProperty("doctorUid", AppConfig.getUserId());
			seachStone.addProperty("seachType", "2");
			data.add(seachStone);
		}

		CommonTools.saveDoctorSeachStone(data, "1",
				new AjaxCallBack<Result>() {
					@Override
					public void onStart() {
						super.onStart();
						showProgress();
					}

					@Override
					public void onSuccess(Result arg0) {
						super.onSuccess(arg0);
						showContent();
						// Only a reply the server marks as a success moves on. Null status opens
						// the service; otherwise AddDep and this screen are closed through
						// AppManager.
						if (arg0.isSuccess()) {
							if (status==null) {
								openWLZX();
							}
							else {
								AppManager.getAppManager().finishActivity(AddDep.class);
								AppManager.getAppManager().finishActivity(SelectedDep.class);
								
							}
						} else {
							// A failure reported by the server goes through onFailure with a null
							// throwable, so its message text is toasted instead of the generic
							// failure toast.
							onFailure(null, arg0.getMessage());
						}

					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						showContent();
						if (t == null) {
							CustomToast.showToast(SelectedDep.this, strMsg);
						} else {
							CustomToast.showFalseToast(SelectedDep.this);
						}
					}
				});
	}

	// 开通医生服务（类型 2），成功后进入网络咨询患者页面
	private void openWLZX() {

		CommonTools.openDoctorService(SelectedDep.this, "2", "",
				new AjaxCallBack<Result>() {
					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						showContent();
						if (t == null) {
							CustomToast.showToast(SelectedDep.this, strMsg);
						} else {
							CustomToast.showFalseToast(SelectedDep.this);
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						showProgress();
					}

					@Override
					public void onSuccess(Result arg0) {
						super.onSuccess(arg0);
						showContent();
						// On success only AddDep is closed here. WlzxPatient is started with
						// STATUS "1", and this screen is not finished by this callback.
						if (arg0.isSuccess()) {
							AppManager.getAppManager().finishActivity(AddDep.class);
							Intent intent = new Intent(SelectedDep.this,
									WlzxPatient.class);
							intent.putExtra(STATUS, "1");
							startActivity(intent);
						} else {
							onFailure(null, arg0.getMessage());
						}
					}
				});
	}

	/**
	 * @Description 从网络获取所选专科列表
	 */
	private void getSelectedDepFromNet() {
		CommonTools.getInterestedByDoctor(SelectedDep.this, "2",
				new AjaxCallBack<Result>() {
					@Override
					public void onStart() {
						super.onStart();
						showProgress();
					}

					@Override
					public void onSuccess(Result r) {
						super.onSuccess(r);
						showContent();
						if (r.isSuccess()) {
							// Enabled as soon as the request succeeds, even when the result is
							// empty.
							btn_completeOrModify.setEnabled(true);
							Type type = new TypeToken<NetDoctorSeachStoneList>() {
							}.getType();
							NetDoctorSeachStoneList seachStoneList = new Gson()
									.fromJson(r.getData(), type);
							// A missing or empty result leaves dep_list as it was and only shows a
							// toast.
							if (seachStoneList != null
									&& seachStoneList.getResult() != null
									&& seachStoneList.getResult().size() != 0) {
								dep_list = new ArrayList<NetSmallDepartmentList.NetSmallDepartment>();
								// Each server record is converted with toNetSmallDepartment into
								// the type the adapter and AddDep use.
								for (NetDoctorSeachStoneList.NetDoctorSeachStone doctorSeachStone : seachStoneList
										.getResult()) {
									dep_list.add(doctorSeachStone
											.toNetSmallDepartment());
								}

								adapter.notifyDataSetChanged();
							} else {
								CustomToast.showToast(SelectedDep.this,
										"您还未选择过任何科室");
							}
						} else {
							onFailure(null, r.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						if (t != null) {
							CustomToast.showFalseToast(SelectedDep.this);
						} else {
							CustomToast.showToast(SelectedDep.this, strMsg);
						}
						// The error view's retry action sends the same request again.
						showError(new Runnable() {

							@Override
							public void run() {
								getSelectedDepFromNet();
							}
						});
					}
				});
	}

	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View view, ViewGroup viewgroup) {
			if (view == null) {
				view = LayoutInflater.from(SelectedDep.this).inflate(
						R.layout.layout_selected_dep_item, viewgroup, false);
			}

			TextView tv_name = ViewHolder.get(view, R.id.tv_name);
			View v_line = ViewHolder.get(view, R.id.v_line);

			// The divider is hidden on the last row; with three departments, position 2 has no
			// line. The ListView keeps header and footer out of these positions.
			if (position == dep_list.size() - 1) {
				v_line.setVisibility(View.GONE);
			} else {
				v_line.setVisibility(View.VISIBLE);
			}

			tv_name.setText(dep_list.get(position).getDeptName());
			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return dep_list == null ? null : dep_list.get(position);
		}

		@Override
		public int getCount() {
			// A null list gives zero rows, so only the header and footer appear.
			return dep_list == null ? 0 : dep_list.size();
		}
	};

	@Override
	public void finish() {
		// Reports RESULT_OK (-1) with an empty Intent on every finish, including the one requested
		// from initComponent.
		Intent data = new Intent();
		setResult(-1, data);
		super.finish();
	}

}
