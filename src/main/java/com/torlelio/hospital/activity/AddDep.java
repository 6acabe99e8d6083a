/*
 * Lets the user pick small departments grouped under big departments, using two side-by-side
 * lists, and passes the picks to SelectedDep. The big-department list is fetched once, and each
 * big department's small departments are fetched the first time it is opened and kept in
 * map_norDep. Picks go into map_checked, which the row views, the header "all" checkbox and the
 * Complete button all read back, so every change to it is followed by adapter refreshes and
 * setCompleteButton. If the intent carries earlier picks, they are loaded into map_checked before
 * the big departments are fetched. Pressing Complete flattens map_checked into one list for
 * SelectedDep.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.bean.NetBigDepartmentList;
import com.torlelio.hospital.bean.NetBigDepartmentList.NetBigDepartment;
import com.torlelio.hospital.bean.NetSmallDepartmentList;
import com.torlelio.hospital.bean.NetSmallDepartmentList.NetSmallDepartment;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class AddDep extends BaseActivity implements OnClickListener, OnItemClickListener {
	/**
	 * Intent key for the incoming list of earlier picks and for the outgoing list handed to
	 * SelectedDep.
	 */
	public static final String DEPLIST = "depList";
	public static final String STATUS = "status";
	/**
	 * Read from the intent and passed on to SelectedDep unchanged, only when present.
	 */
	private String status = null;
	private Button btn_Complete;

	private ListView lv_bigDep;
	private ListView lv_norDep;

	private View norHeader;

	private RelativeLayout rl_all;
	private CheckBox cb_all;
	private TextView tv_bigDepName;

	private List<NetBigDepartment> list_bigDep = new ArrayList<NetBigDepartment>();// 大科室
	/**
	 * Keyed by big-department deptSn and filled by getNorDepFromNet; a present key means the list
	 * is cached, so setNorDep skips the network.
	 */
	private HashMap<String, List<NetSmallDepartment>> map_norDep = new HashMap<String, List<NetSmallDepartment>>();// 小科室
	/**
	 * Outer key is the big-department deptSn, inner key the small-department deptId, so picking
	 * the same department twice toggles it off. Unchecking can leave an empty inner map behind,
	 * which is why readers test size rather than key presence.
	 */
	private HashMap<String, HashMap<String, NetSmallDepartment>> map_checked = new HashMap<String, HashMap<String, NetSmallDepartment>>();// 已選擇的科室

	/**
	 * Null until the big-department list loads. isCheckAll dereferences it without a null check,
	 * and the rl_all click branch does nothing while it is null.
	 */
	private NetBigDepartment currerBigDep;// 當前的父級科室

	@Override
	protected int getLayout() {
		return R.layout.activity_add_dep;
	}

	@Override
	protected void initComponent() {
		showTitleBackButton();
		setTitle("公共咨询配置");

		Serializable serializable = getIntent().getSerializableExtra(DEPLIST);
		status = getIntent().getStringExtra(STATUS);

		btn_Complete = showTitleRightButton(R.drawable.btn_top_green, "完成", this);
		// Starts disabled until setCompleteButton finds at least one pick.
		btn_Complete.setEnabled(false);

		lv_bigDep = (ListView) findViewById(R.id.lv_bigDep);
		lv_norDep = (ListView) findViewById(R.id.lv_norDep);

		norHeader = getLayoutInflater().inflate(R.layout.layout_add_dep_nor_header, null);
		rl_all = (RelativeLayout) norHeader.findViewById(R.id.rl_all);
		cb_all = (CheckBox) norHeader.findViewById(R.id.cb_all);
		tv_bigDepName = (TextView) norHeader.findViewById(R.id.tv_bigDepName);

		// The header is added before setAdapter, which older Android versions require for ListView
		// headers.
		lv_norDep.addHeaderView(norHeader);
		lv_bigDep.setAdapter(bigAdapter);
		lv_norDep.setAdapter(norAdapter);

		// With earlier picks, getIntentData fills map_checked and only then fetches the big
		// departments, so the first rendering already shows selection tips.
		if (serializable != null) {
			getIntentData(serializable);
		} else {
			getBigDepFromNet();// 联网获取数据
		}
	}

	@Override
	protected void registerListener() {
		rl_all.setOnClickListener(this);
		lv_bigDep.setOnItemClickListener(this);
		lv_norDep.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_all:
			if (currerBigDep == null) {
				break;
			}
			// Toggles select-all for the current big department. For example, with 5 small
			// departments and 3 checked, the inner map is rebuilt with all 5; a second click finds
			// 5 == 5 and removes the whole entry.
			if (!isCheckAll()) {
				if (map_checked.containsKey(currerBigDep.getDeptSn())) {
					map_checked.get(currerBigDep.getDeptSn()).clear();
				} else {
					map_checked.put(currerBigDep.getDeptSn(), new HashMap<String, NetSmallDepartment>());
				}
				HashMap<String, NetSmallDepartment> tempMap = new HashMap<String, NetSmallDepartmentList.NetSmallDepartment>();
				for (NetSmallDepartment department : map_norDep.get(currerBigDep.getDeptSn())) {
					tempMap.put(department.getDeptId(), department);
				}
				map_checked.get(currerBigDep.getDeptSn()).putAll(tempMap);
			} else {
				map_checked.remove(currerBigDep.getDeptSn());
			}
			cb_all.setChecked(isCheckAll());
			setCompleteButton();
			bigAdapter.notifyDataSetChanged();
			norAdapter.notifyDataSetChanged();
			break;
		case R.id.common_title_right:
			toSelectedDep();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.lv_bigDep:
			// lv_bigDep has no header views, so this subtracts 0, but it keeps the index correct
			// if one is added.
			NetBigDepartment bigDepartment = list_bigDep.get(position - lv_bigDep.getHeaderViewsCount());
			setNorDep(bigDepartment);
			break;
		case R.id.lv_norDep:
			if (currerBigDep != null && map_norDep.containsKey(currerBigDep.getDeptSn())) {
				String currerBigDepSn = currerBigDep.getDeptSn();
				// lv_norDep carries norHeader, so the row at position 1 maps to index 0 of the
				// cached small list.
				NetSmallDepartment smallDepartment = map_norDep.get(currerBigDepSn).get(position - lv_norDep.getHeaderViewsCount());

				// Flips this department in or out of the current big department's inner map,
				// creating that map on its first pick.
				if (map_checked.containsKey(currerBigDepSn)) {
					if (map_checked.get(currerBigDepSn).containsKey(smallDepartment.getDeptId())) {
						map_checked.get(currerBigDepSn).remove(smallDepartment.getDeptId());
					} else {
						map_checked.get(currerBigDepSn).put(smallDepartment.getDeptId(), smallDepartment);
					}
				} else {
					HashMap<String, NetSmallDepartment> tempMap = new HashMap<String, NetSmallDepartmentList.NetSmallDepartment>();
					tempMap.put(smallDepartment.getDeptId(), smallDepartment);
					map_checked.put(currerBigDepSn, tempMap);
				}
				bigAdapter.notifyDataSetChanged();
				norAdapter.notifyDataSetChanged();
				setCompleteButton();
			}
			break;
		default:
			break;
		}
	}

	private BaseAdapter bigAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BigViewHoler bigViewHoler = null;

			if (convertView == null) {
				bigViewHoler = new BigViewHoler();
				convertView = getLayoutInflater().inflate(R.layout.layout_add_dep_big_item, null);

				bigViewHoler.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
				bigViewHoler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				bigViewHoler.v_tip = convertView.findViewById(R.id.v_tip);

				convertView.setTag(bigViewHoler);
			} else {
				bigViewHoler = (BigViewHoler) convertView.getTag();
			}

			NetBigDepartment bigDepartment = list_bigDep.get(position);

			bigViewHoler.tv_name.setText(bigDepartment.getDeptName());

			// The tip shows when this big department has at least one picked small department.
			if (map_checked.containsKey(bigDepartment.getDeptSn()) && map_checked.get(bigDepartment.getDeptSn()) != null
					&& map_checked.get(bigDepartment.getDeptSn()).size() > 0) {
				bigViewHoler.v_tip.setVisibility(View.VISIBLE);
			} else {
				bigViewHoler.v_tip.setVisibility(View.GONE);
			}
			// The current big department is drawn white; others use the line color when they have
			// picks, else gray. The else branch relies on v_tip visibility having just been set
			// above.
			if (currerBigDep != null && currerBigDep.getDeptSn().equals(bigDepartment.getDeptSn())) {
				bigViewHoler.rl_content.setBackgroundColor(getResources().getColor(R.color.bg_white));
			} else {
				if (bigViewHoler.v_tip.getVisibility() == View.VISIBLE) {
					bigViewHoler.rl_content.setBackgroundColor(getResources().getColor(R.color.line));
				} else {
					bigViewHoler.rl_content.setBackgroundColor(getResources().getColor(R.color.bg_add_dep_gray));
				}
			}

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return list_bigDep == null ? null : list_bigDep.get(position);
		}

		@Override
		public int getCount() {
			return list_bigDep == null ? 0 : list_bigDep.size();
		}

		class BigViewHoler {
			RelativeLayout rl_content;
			TextView tv_name;
			View v_tip;
		}
	};

	private BaseAdapter norAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NorViewHolder norViewHolder = null;
			if (convertView == null) {
				norViewHolder = new NorViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.layout_add_dep_nor_item, null);

				norViewHolder.cb = (CheckBox) convertView.findViewById(R.id.cb);

				convertView.setTag(norViewHolder);
			} else {
				norViewHolder = (NorViewHolder) convertView.getTag();
			}

			// getCount returns 0 while the current list is uncached, so rows are only built from a
			// cached list.
			if (currerBigDep != null && map_norDep.containsKey(currerBigDep.getDeptSn())) {
				String currerBigDepSn = currerBigDep.getDeptSn();
				NetSmallDepartment smallDepartment = map_norDep.get(currerBigDepSn).get(position);

				norViewHolder.cb.setText(smallDepartment.getDeptName());

				if (map_checked.containsKey(currerBigDepSn) && map_checked.get(currerBigDepSn).containsKey(smallDepartment.getDeptId())) {
					norViewHolder.cb.setChecked(true);
				} else {
					norViewHolder.cb.setChecked(false);
				}
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return currerBigDep != null && map_norDep.containsKey(currerBigDep.getDeptSn()) ? map_norDep.get(currerBigDep.getDeptSn()).get(position) : null;
		}

		@Override
		public int getCount() {
			return currerBigDep != null && map_norDep.containsKey(currerBigDep.getDeptSn()) ? map_norDep.get(currerBigDep.getDeptSn()).size() : 0;
		}

		@Override
		public void notifyDataSetChanged() {
			if (cb_all != null) {
				if (isCheckAll()) {
					cb_all.setChecked(true);
				} else {
					cb_all.setChecked(false);
				}
			}
			if (tv_bigDepName != null && currerBigDep != null) {
				tv_bigDepName.setText(currerBigDep.getDeptName());
			}
			super.notifyDataSetChanged();
		}

		class NorViewHolder {
			CheckBox cb;
		}
	};

	/**
	 * 从意图中获取数据 并进行赋值
	 */
	private void getIntentData(final Serializable serializable) {
		// The preselected departments are grouped on a worker thread by their deptSn, which holds
		// the parent big department's sn stamped in getNorDepFromNet. Any exception, such as the
		// extra not being this list type, is only printed, and the finally block still restores
		// the content view and starts the big-department fetch.
		showProgress();
		new Thread() {
			@Override
			public void run() {
				try {
					@SuppressWarnings("unchecked")
					ArrayList<NetSmallDepartment> tempList = (ArrayList<NetSmallDepartment>) serializable;
					for (NetSmallDepartment department : tempList) {
						String depSn = department.getDeptSn();
						if (map_checked.containsKey(depSn)) {
							map_checked.get(depSn).put(department.getDeptId(), department);
						} else {
							HashMap<String, NetSmallDepartment> tempMap = new HashMap<String, NetSmallDepartmentList.NetSmallDepartment>();
							tempMap.put(department.getDeptId(), department);
							map_checked.put(depSn, tempMap);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Back on the UI thread for the views, as toSelectedDep does.
					runOnUiThread(new Runnable() {
						public void run() {
							showContent();
							getBigDepFromNet();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * 跳转到 已选科室页
	 */
	private void toSelectedDep() {
		showProgress();
		new Thread() {
			public void run() {
				// Departments are collected in HashMap iteration order, not in list order, and
				// isModify is always false from this screen.
				final Intent intent = new Intent(AddDep.this, SelectedDep.class);
				ArrayList<NetSmallDepartment> tempList = new ArrayList<NetSmallDepartmentList.NetSmallDepartment>();
				if (map_checked.size() != 0) {
					for (HashMap<String, NetSmallDepartment> value : map_checked.values()) {
						for (NetSmallDepartment department : value.values()) {
							tempList.add(department);
						}
					}
				}
				if (status != null) {
					intent.putExtra(STATUS, status);
				}
				intent.putExtra(DEPLIST, tempList);
				intent.putExtra("isModify", false);
				runOnUiThread(new Runnable() {
					public void run() {
						showContent();
						startActivity(intent);
					}
				});
			};
		}.start();

	}

	/**
	 * 完成按钮状态设置
	 */
	private void setCompleteButton() {
		// Enabled only if some inner map is non-empty, so empty maps left behind by unchecking
		// keep the button disabled.
		boolean isEnabled = false;
		if (map_checked.size() != 0) {
			for (HashMap<String, NetSmallDepartment> value : map_checked.values()) {
				if (value != null && value.size() > 0) {
					isEnabled = true;
					break;
				}
			}
		}
		btn_Complete.setEnabled(isEnabled);
	}

	/**
	 * 点击的大科室
	 */
	private void setNorDep(NetBigDepartment bigDep) {
		// Compares by reference, so tapping the current big department again does nothing. The
		// header title is cleared here and set again by norAdapter.notifyDataSetChanged once the
		// list is cached or fetched.
		if (bigDep != null && bigDep != currerBigDep) {
			currerBigDep = bigDep;
			if (tv_bigDepName != null) {
				tv_bigDepName.setText("");
			}
			bigAdapter.notifyDataSetChanged();
			if (map_norDep.containsKey(bigDep.getDeptSn())) {
				norAdapter.notifyDataSetChanged();
			} else {
				getNorDepFromNet(bigDep);
			}

		}
	}

	/**
	 * 判断是否为全选
	 */
	private boolean isCheckAll() {
		// True only when the checked count equals the cached small-department count, e.g. 4 picked
		// out of 4. It compares sizes, not contents, and needs currerBigDep set and its list
		// cached.
		return map_checked.containsKey(currerBigDep.getDeptSn()) ? map_checked.get(currerBigDep.getDeptSn()).size() == map_norDep.get(currerBigDep.getDeptSn()).size()
				: false;
	}

	/**
	 * 获取大科室数据
	 */
	private void getBigDepFromNet() {
		// Sends no parameters. On success the results are appended, the first big department
		// becomes current, and its small list is fetched.
		MyAfinalHttp.getInstance().finalPost("baseinfo.CommonApi.getBigDepartmentList", new HashMap<String, Object>(), new AjaxCallBack<Result>() {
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
					TypeToken<NetBigDepartmentList> typeToken = new TypeToken<NetBigDepartmentList>() {
					};
					NetBigDepartmentList netBigDepartment = new Gson().fromJson(t.getData(), typeToken.getType());
					if (netBigDepartment != null && netBigDepartment.getResult() != null) {
						list_bigDep.addAll(netBigDepartment.getResult());
						bigAdapter.notifyDataSetChanged();
						if (list_bigDep.size() > 0) {
							currerBigDep = list_bigDep.get(0);
							getNorDepFromNet(currerBigDep);
						}
					} else {
						// A reply that parses to nothing is routed into onFailure with the server
						// message, so it gets the same toast and retry view as a failed request.
						onFailure(null, t.getMessage());
					}
				} else {
					onFailure(null, t.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				// A null Throwable marks a failure reported by the server, shown with its message;
				// otherwise the request itself failed and a generic toast is shown. Either way the
				// error view offers a retry that repeats the whole fetch.
				if (t == null) {
					CustomToast.showToast(AddDep.this, strMsg);
				} else {
					CustomToast.showFalseToast(AddDep.this);
				}
				showError(new Runnable() {
					@Override
					public void run() {
						getBigDepFromNet();
					}
				});
			}
		});
	}

	/**
	 * 获取小科室数据
	 */
	private void getNorDepFromNet(final NetBigDepartment bigDep) {
		// A null big department sends no request.
		if (bigDep != null) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("deptSn", bigDep.getDeptSn());
			MyAfinalHttp.getInstance().finalPost("baseinfo.CommonApi.getSmallDepartmentListByBigDeptId", map, new AjaxCallBack<Result>() {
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
						TypeToken<NetSmallDepartmentList> typeToken = new TypeToken<NetSmallDepartmentList>() {
						};
						NetSmallDepartmentList smallDepartmentList = new Gson().fromJson(t.getData(), typeToken.getType());
						if (smallDepartmentList != null && smallDepartmentList.getResult() != null) {
							String bigDepSn = bigDep.getDeptSn();
							for (NetSmallDepartment smallDepartment : smallDepartmentList.getResult()) {
								// Stamps the parent's sn on every small department so that picks
								// can be grouped again in getIntentData when they come back
								// through the intent.
								smallDepartment.setDeptSn(bigDepSn);
							}
							// Refills an existing cached list in place so the map keeps the same
							// list object.
							if (map_norDep.containsKey(bigDepSn)) {
								map_norDep.get(bigDepSn).clear();
								map_norDep.get(bigDepSn).addAll(smallDepartmentList.getResult());
							} else {
								map_norDep.put(bigDepSn, smallDepartmentList.getResult());
							}
							// The adapter always reads the current big department, so a reply for
							// a department the user has since left is only cached and shown later.
							norAdapter.notifyDataSetChanged();
						} else {
							onFailure(null, t.getMessage());
						}
					} else {
						onFailure(null, t.getMessage());
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if (t == null) {
						CustomToast.showToast(AddDep.this, strMsg);
					} else {
						CustomToast.showFalseToast(AddDep.this);
					}
					showError(new Runnable() {
						@Override
						public void run() {
							// The retry repeats the request for this same big department, not for
							// whichever one is current at the time.
							getNorDepFromNet(bigDep);
						}
					});
				}
			});
		}
	}
}
