/*
 * Hosts two WlzxPatientList fragments in one container: "mine", built with quesType 3, and
 * "interested", built with quesType 4 and a confirm button. A radio group switches between them by
 * showing one and hiding the other, so each keeps its loaded list. The status value decides
 * whether the check button is visible. It comes from the intent on a normal entry, from the server
 * before the first fragment is shown when the screen is opened from a notice or message, and from
 * the result of WlzxSet. Returning from ConsultDetail reloads whichever fragment is visible.
 */
package com.torlelio.hospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.bean.NetDoctorPrice;
import com.torlelio.hospital.bean.NetWlzx;
import com.torlelio.hospital.fragment.WlzxPatientList;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CommonTools;
import com.torlelio.hospital.tools.CustomToast;

import net.tsz.afinal.http.AjaxCallBack;

public class WlzxPatient extends BaseActivity implements View.OnClickListener {
	public static final int REQUESTCODE_WLZXSET = 100;
	public static final int REQUESTCODE_CONSULTDETAIL = 101;
	private LinearLayout ll_patient_bg;

	private FragmentManager fragmentManager;
	private WlzxPatientList wlzxPatientList_mine;
	private WlzxPatientList wlzxPatientList_interested;

	private Button btn_check;
	private RadioGroup rg;
	private String status;

	/**
	 * Starts at 0, which matches neither constant, so the first showFragment call always builds a
	 * transaction.
	 */
	private int currerFragment;

	private final int FRAGMENT_MINE = 1;
	private final int FRAGMENT_INTERESTED = 2;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail request is checked before resultCode, so the list reloads however the detail
		// screen closed, including by back.
		if (requestCode == REQUESTCODE_CONSULTDETAIL) {
			refreshCurrerData();
		} else if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUESTCODE_WLZXSET:
				// Only reached with RESULT_OK, and data is read without a null check.
				status = data.getStringExtra("status");
				setStatus();
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_patient_wlzx;
	}

	@Override
	protected void initComponent() {
		setTitle("网络诊室");
		showTitleBackButton();
		status = getIntent().getStringExtra("status");
		fragmentManager = getSupportFragmentManager();
		ll_patient_bg = (LinearLayout) findViewById(R.id.ll_patient_bg);
		btn_check = (Button) findViewById(R.id.btn_check);
		rg = (RadioGroup) findViewById(R.id.rg);
		boolean notice = getIntent().getBooleanExtra("NOTICE", false);
		boolean fromMsg = getIntent().getBooleanExtra("fromMsg", false);
		initPopWindow();
		// A notice or message entry must wait for the open-status query, so the first fragment is
		// shown from its callback instead of here.
		if (notice || fromMsg) {// 公告进入
			getIsOpened(FRAGMENT_MINE);
		} else {// 普通进入
			setStatus();
			showFragment(FRAGMENT_MINE);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The unread counter is zeroed on every pause, not only on exit.
		AppConfig.putAPP_WLZS_UNREAD(this, 0);
	};
	
	@Override
	protected void registerListener() {
		btn_check.setOnClickListener(this);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_mine:
					showFragment(FRAGMENT_MINE);
					break;
				case R.id.rb_interested:
					showFragment(FRAGMENT_INTERESTED);
					break;
				}
			}
		});
	}

	private void showFragment(int fragment) {
		// Selecting the tab that is already showing does nothing.
		if (currerFragment != fragment) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if (fragment == FRAGMENT_MINE) {
				if (wlzxPatientList_mine == null) {
					wlzxPatientList_mine = new WlzxPatientList();
					Bundle bundle = new Bundle();
					bundle.putInt("quesType", 3);
					wlzxPatientList_mine.setArguments(bundle);
					transaction.add(R.id.fly, wlzxPatientList_mine);
				} else {
					// An existing fragment sets the container background from its list: white when
					// empty, gray otherwise; a newly added fragment leaves the background as it
					// is.
					if (wlzxPatientList_mine.list.isEmpty()) {
						ChangBg(R.color.bg_white);
					} else {
						ChangBg(R.color.bg_gray);
					}
				}
				// Show and hide, not replace, keep both fragments attached along with their data.
				transaction.show(wlzxPatientList_mine);
				if (wlzxPatientList_interested != null) {
					transaction.hide(wlzxPatientList_interested);
				}
			} else if (fragment == FRAGMENT_INTERESTED) {
				if (wlzxPatientList_interested == null) {
					wlzxPatientList_interested = new WlzxPatientList();
					Bundle bundle = new Bundle();
					bundle.putInt("quesType", 4);
					bundle.putBoolean("isShowConfingBtn", true);
					wlzxPatientList_interested.setArguments(bundle);
					transaction.add(R.id.fly, wlzxPatientList_interested);
				} else {
					if (wlzxPatientList_interested.list.isEmpty()) {
						ChangBg(R.color.bg_white);
					} else {
						ChangBg(R.color.bg_gray);
					}
				}
				transaction.show(wlzxPatientList_interested);
				if (wlzxPatientList_mine != null) {
					transaction.hide(wlzxPatientList_mine);
				}
			}
			// Recorded before the commit, so it stays updated even if the commit throws.
			currerFragment = fragment;
			try {
				// commitAllowingStateLoss does not throw if the activity state was already saved,
				// which can happen when this runs from the network callback.
				transaction.commitAllowingStateLoss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void refreshCurrerData() {
		switch (currerFragment) {
		case FRAGMENT_MINE:
			// currerFragment only holds a constant after that fragment was created, so the field
			// is set; while it is still 0, nothing is refreshed.
			wlzxPatientList_mine.refreshData();
			break;
		case FRAGMENT_INTERESTED:
			wlzxPatientList_interested.refreshData();
			break;
		}
	}

	public void toConsultdetail(NetWlzx.WlzxListItem wlzxItem) {
		Intent intent = new Intent(this, ConsultDetail.class);

		// DoctorResponder by source type: "0" gives true, "2" gives false, and "1" follows ifcheck
		// ("0" false, "1" true). Any other combination leaves the extra unset, e.g. sourcetype "1"
		// with ifcheck "2".
		if ("1".equals(wlzxItem.getQd_sourcetype())) {
			if ("0".equals(wlzxItem.getIfcheck())) {
				intent.putExtra("DoctorResponder", false);
			} else if ("1".equals(wlzxItem.getIfcheck())) {
				intent.putExtra("DoctorResponder", true);
			}
		} else if ("0".equals(wlzxItem.getQd_sourcetype())) {
			intent.putExtra("DoctorResponder", true);
		} else if ("2".equals(wlzxItem.getQd_sourcetype())) {
			intent.putExtra("DoctorResponder", false);
		}

		intent.putExtra("QuesID", wlzxItem.getQuesmain_id());
		intent.putExtra("CONSULT_DETAIL_TITLE", wlzxItem.getConsultDetailTitle());
		startActivityForResult(intent, REQUESTCODE_CONSULTDETAIL);
	}

	private void setStatus() {
		// A missing status is treated like "0", so the check button shows.
		if (status == null || status.equals("0")) {
			btn_check.setVisibility(View.VISIBLE);
		} else {
			btn_check.setVisibility(View.GONE);
		}
	}

	private void initPopWindow() {
		// Menu positions 0 to 3 follow the order of these labels.
		showPopMenuButton(new String[] { "已回复的咨询", "已关闭的咨询", "回复模板设置", "咨询服务设置" }, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					startActivity(new Intent(WlzxPatient.this, WlzxRepled.class));
					break;
				case 1:
					startActivity(new Intent(WlzxPatient.this, Wlzxcomplete.class));
					break;
				case 2:
					Intent intent = new Intent(WlzxPatient.this, ReplayMode.class);
					intent.putExtra("10000", true);
					startActivity(intent);
					break;
				case 3:
					startActivityForResult(new Intent(WlzxPatient.this, WlzxSet.class), REQUESTCODE_WLZXSET);
					break;

				}
			}
		});
	}

	
	private void getIsOpened(final int fragment) {
		CommonTools.getAppIsOpened(this, "2", new AjaxCallBack<Result>() {
			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}

			@Override
			public void onSuccess(Result t) {
				if(!t.getCode().equals("10000")){
					onFailure(null, t.getMessage());
				}else{
					showContent();
					TypeToken<NetDoctorPrice> mToken = new TypeToken<NetDoctorPrice>() {};
					NetDoctorPrice doctorPrice = new Gson().fromJson(t.getData(), mToken.getType());
					// Only the first result item is read, so an empty result list would throw
					// here.
					NetDoctorPrice.DoctorPriceItem doctorPriceItem = doctorPrice.getResult().get(0);
					status = doctorPriceItem.getStatus();
					setStatus();
					showFragment(fragment);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				if (t == null) {
					CustomToast.showToast(WlzxPatient.this, strMsg);
				} else {
					CustomToast.showFalseToast(WlzxPatient.this);
				}
				// The retry reruns the query with the same fragment, so the screen still opens on
				// it once the query succeeds.
				showError(new Runnable() {

					@Override
					public void run() {
						getIsOpened(fragment);
					}
				});
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_check:// 审核
			startActivityForResult(new Intent(this, WlzxSet.class), REQUESTCODE_WLZXSET);
			break;

		}
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Only stores the value; the button updates only when the no-argument setStatus runs.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Called by showFragment when switching to a fragment that already exists.
	 */
	public void ChangBg(int ColID) {
		this.ll_patient_bg.setBackgroundResource(ColID);
	}

}
