/*
 * Shows a doctor's online-consultation settings and sends changes to the server. initComponent
 * binds the views, builds the free-count picker and fetches the current price and state. The
 * parsed reply is cached in doctorPriceAndState and drives the status text, price, free count,
 * grouping checkboxes and default-open radio buttons. Each tap posts one change, and its success
 * callback patches both the cached object and the matching views. Returning from the department or
 * disease editor triggers a fresh fetch, and finish() hands the cached status back to the caller.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.bean.NetDoctorPriceAndState;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CommonTools;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.widget.PopDialog;
import com.torlelio.hospital.widget.PopDialog.I_ClickListener;
import com.torlelio.hospital.widget.PopFreeNumview;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 在线咨询主页面设置
 */
public class WlzxSet extends BaseActivity implements OnClickListener, OnItemClickListener {

	/**
	 * Holds the service-state text, whose wording and colour follow the cached status.
	 */
	private TextView tv_state_content;
	private TextView tv_doc_money;
	private RelativeLayout rl_free_num;
	private TextView tv_free_num;
	private Button btn_stop_service;

	private RelativeLayout rl_dep;
	private RelativeLayout rl_disease;
	private CheckBox cb_dep;
	private CheckBox cb_disease;
	private RadioButton rb_open, rb_close;

	private RelativeLayout rl_depName;
	private RelativeLayout rl_diseaseName;
	private TextView tv_depName;
	private TextView tv_diseaseName;
	
	private Button btn_open;
	private Button btn_close;
	private PopFreeNumview yiHuPopview;
	/**
	 * Holds 51 labels, "0次" to "50次", so a label's position equals the free count it names, and
	 * onItemClick posts that position unchanged.
	 */
	private ArrayList<String> list;

	/**
	 * Stays null until the first successful fetch, so most handlers below check it before reading
	 * or patching it.
	 */
	private NetDoctorPriceAndState doctorPriceAndState;
	/** 关注疾病请求码 */
	private final int requestCode_InterestedDisease = 100;
	/** 设置就诊科室请求码 */
	private final int requestCode_SelectedDep = 101;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case requestCode_InterestedDisease:
			case requestCode_SelectedDep:
				getDoctorPriceAndState();
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_wlzx_set;
	}

	@Override
	protected void initComponent() {
		setTitle("咨询服务设置");
		showTitleBackButton();
		// Every view must be bound before getDoctorPriceAndState runs, because its callback writes
		// straight into these fields.
		tv_state_content = (TextView) findViewById(R.id.tv_state_content);
		tv_doc_money = (TextView) findViewById(R.id.tv_doc_money);
		rl_free_num = (RelativeLayout) findViewById(R.id.rl_free_num);
		tv_free_num = (TextView) findViewById(R.id.tv_free_num);
		btn_stop_service = (Button) findViewById(R.id.btn_stop_service);

		rl_dep = (RelativeLayout) findViewById(R.id.rl_dep);
		rl_disease = (RelativeLayout) findViewById(R.id.rl_disease);
		rl_depName = (RelativeLayout) findViewById(R.id.rl_depName);
		rl_diseaseName = (RelativeLayout) findViewById(R.id.rl_diseaseName);
		tv_depName = (TextView) findViewById(R.id.tv_depName);
		tv_diseaseName = (TextView) findViewById(R.id.tv_diseaseName);
		cb_dep = (CheckBox) findViewById(R.id.cb_dep);
		cb_disease = (CheckBox) findViewById(R.id.cb_disease);
		rb_open = (RadioButton) findViewById(R.id.rb_open);
		rb_close = (RadioButton) findViewById(R.id.rb_close);
		
		btn_open = (Button) findViewById(R.id.btn_open);
		btn_close = (Button) findViewById(R.id.btn_close);
		initPop();
		getDoctorPriceAndState();
	}

	@Override
	public void finish() {
		if (doctorPriceAndState != null) {
			Intent intent = new Intent();
			intent.putExtra("status", doctorPriceAndState.getStatus());
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}

	@Override
	protected void registerListener() {
		rl_free_num.setOnClickListener(this);
		btn_stop_service.setOnClickListener(this);
		rl_dep.setOnClickListener(this);
		rl_disease.setOnClickListener(this);
		rl_depName.setOnClickListener(this);
		rl_diseaseName.setOnClickListener(this);
		rb_open.setOnClickListener(this);
		rb_close.setOnClickListener(this);
		btn_open.setOnClickListener(this);
		btn_close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_free_num:
			// The picker is normally built in initComponent, so this rebuild runs only if the
			// field has been cleared. Each tap toggles the popup between shown and hidden.
			if (yiHuPopview == null) {
				initPop();
			}
			if (yiHuPopview.isShowing()) {
				yiHuPopview.dismiss();
			} else {
				yiHuPopview.show();
			}
			break;
		case R.id.btn_stop_service:
			showCheckPopDialog();
			break;
		case R.id.rl_dep:
			// Per the method's own javadoc, "1" groups consultations by department and "2" groups
			// them by disease.
			updateSearchTypeByDoctorUid("1");
			break;
		case R.id.rl_disease:
			updateSearchTypeByDoctorUid("2");
			break;
		case R.id.rl_depName:
			Intent intent0 = new Intent(WlzxSet.this,
					SelectedDep.class);
			// The row is clickable before the first reply, and doctorPriceAndState is null until
			// then, so the tap is ignored until the state has loaded.
			if (doctorPriceAndState == null) {
				break;
			}
			intent0.putExtra("status", doctorPriceAndState.getStatus());
			intent0.putExtra("isModify", true);
			startActivityForResult(intent0, requestCode_SelectedDep);
			break;
		case R.id.rl_diseaseName:
			Intent intent = new Intent(WlzxSet.this,
					InterestedDisease.class);

			startActivityForResult(intent, requestCode_InterestedDisease);
			break;
		case R.id.rb_open:
			// The tapped radio looks checked before the server replies. Both callbacks in
			// setDefualOCstatus call setOpenflag, which syncs the radios back to the cached flag.
			setDefualOCstatus("O");
			break;
		case R.id.rb_close:
			setDefualOCstatus("C");
			break;
		case R.id.btn_open:
			// These post a one-off batch change and touch no local state. Only the toast reports
			// the result.
			setDocQueOpenOrClose("O");
			break;
		case R.id.btn_close:
			setDocQueOpenOrClose("C");
			break;

		default:
			break;
		}
	}

	// 弹窗
	private void showCheckPopDialog() {
		// Status "1" gives a pause prompt and "0" gives a resume prompt. Any other status leaves
		// both strings empty.
		String content = "";
		String btnStr = "";
		if (doctorPriceAndState == null) {
			return;
		}
		if ("1".equals(doctorPriceAndState.getStatus())) {
			content = "暂停后，您将不再获得新的咨询，直到您恢复服务，确定暂停服务吗？";
			btnStr = "暂停";
		} else if ("0".equals(doctorPriceAndState.getStatus())) {
			content = "恢复后，您将获得新的咨询，确定恢复服务吗？";
			btnStr = "恢复";
		}
		PopDialog dialog = new PopDialog(this, content, btnStr, "取消", new I_ClickListener() {

			@Override
			public void btnCertain() {
				// The button stays disabled until the chosen request's callback re-enables it, so
				// a second tap cannot start a duplicate request.
				btn_stop_service.setEnabled(false);
				if (doctorPriceAndState != null) {
					if ("1".equals(doctorPriceAndState.getStatus())) {
						closeService();
					} else if ("0".equals(doctorPriceAndState.getStatus())) {
						openService();
					}
				}

			}

			@Override
			public void btnCancel() {
			}
		});
		dialog.show();
	}

	private void initPop() {
		// The loop runs for i from 0 to 50, so index 7 is labelled "7次". The activity is passed as
		// the item listener, so a chosen row arrives in onItemClick.
		list = new ArrayList<String>();
		for (int i = 0; i < 51; i++) {
			list.add(i + "次");
		}
		yiHuPopview = new PopFreeNumview(this, list, this);
	}

	/**
	 * 获取当前医生问诊价格和状态(医护)
	 */
	private void getDoctorPriceAndState() {
		// onStart shows the progress view. onSuccess restores the content view and fills the
		// screen, and every failure path ends in an error view whose retry calls this method
		// again.
		CommonTools.getDoctorPriceAndState(WlzxSet.this, "2", new AjaxCallBack<Result>() {

					@Override
					public void onStart() {
						super.onStart();
						showProgress();
					}

					@Override
					public void onSuccess(Result t) {
						showContent();
						// Code "10000" marks success. The data field is parsed into the cached
						// object, and every view below is filled from it.
						if (t.getCode().equals("10000")) {
							TypeToken<NetDoctorPriceAndState> token = new TypeToken<NetDoctorPriceAndState>() {
							};
							doctorPriceAndState = new Gson().fromJson(t.getData(), token.getType());
							if (doctorPriceAndState != null) {
								if (doctorPriceAndState.getStatus().equals("1")) {
									tv_state_content.setText("正常");
									tv_state_content.setTextColor(getResources().getColor(R.color.txt_green));
									btn_stop_service.setText("暂停服务");
								} else if (doctorPriceAndState.getStatus().equals("0")) {
									tv_state_content.setText("暂停中，不接受新咨询");
									tv_state_content.setTextColor(getResources().getColor(R.color.txt_orange));
									btn_stop_service.setText("恢复服务");
								}
								String doctorPrice = doctorPriceAndState.getDoctorPrice();
								if (StringUtils.isEmpty(doctorPrice)) {
									// An empty price is sent through onFailure, which shows the
									// message and switches to the error view. The fields below are
									// still filled.
									onFailure(null, t.getMessage());
								} else {
									tv_doc_money.setText(
											StringUtils.FengToYuan(doctorPrice, 0) + "元/次");
								}
								// The free count is shown only when getDfcId is 0 or more.
								// Otherwise tv_free_num keeps its layout text.
								if (doctorPriceAndState.getDfcId() >= 0) {
									if ("0".equals(doctorPriceAndState.getFreeCount())) {
										tv_free_num.setText("无名额");
									} else {
										// A count of "5" is shown as "5次", while "0" was already
										// turned into "无名额" above.
										tv_free_num.setText(doctorPriceAndState.getFreeCount() + "次");
									}
								}
								// 就诊科室，关注疾病
								String searchType = doctorPriceAndState.getSearchType();
								cb_dep.setChecked("1".equals(searchType));
								cb_disease.setChecked("2".equals(searchType));
								String depName = doctorPriceAndState.getDeptName();
								// Without a configured department, the logged-in user's department
								// name is shown instead.
								tv_depName.setText(StringUtils.isEmpty(depName) ? app.user.getDepartName() : depName);
								String diseaseNames = doctorPriceAndState.getDiseaseNames();
								tv_diseaseName.setText(StringUtils.isEmpty(diseaseNames) ? "未配置" : diseaseNames);
								setOpenflag();
							}
						} else {
							onFailure(null, t.getMessage());
						}

					}

					@Override
					public void onFailure(Throwable t, final String strMsg) {
						// A null throwable means a server reply that was not accepted, so its
						// message is shown. A real exception gets the generic failure toast.
						if (t == null) {
							CustomToast.showToast(WlzxSet.this, strMsg);
						} else {
							CustomToast.showFalseToast(WlzxSet.this);
						}
						showError(new Runnable() {

							@Override
							public void run() {
								getDoctorPriceAndState();

							}
						});
					}
				});
	}

	/**
	 * 更改咨询分组 1.就诊科室 2.关注疾病
	 * 
	 * @param searchType
	 *            分组类型
	 */
	private void updateSearchTypeByDoctorUid(final String searchType) {
		// The checkboxes change only after the server accepts the update, and the cached
		// searchType stays as it was.
		HashMap<String, Object> map = new HashMap<>();
		map.put("doctorUid", AppConfig.getUserId());
		map.put("searchType", searchType);
		MyAfinalHttp.getInstance().finalPost("baseinfo.DoctorAccountApi.updateSearchTypeByDoctorUid", map,
				new AjaxCallBack<Result>() {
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
							CustomToast.showToast(WlzxSet.this, t.getMessage());
							// The two boxes are exclusive: "2" clears cb_dep and checks
							// cb_disease.
							cb_dep.setChecked("1".equals(searchType));
							cb_disease.setChecked("2".equals(searchType));
						} else {
							onFailure(null, t.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						showContent();
						if (t == null) {
							CustomToast.showToast(WlzxSet.this, strMsg);
						} else {
							CustomToast.showFalseToast(WlzxSet.this);
						}
					}
				});
	}

	/**
	 * 恢复服务
	 */
	private void openService() {
		// On "10000" the cached status becomes "1", so the next dialog offers a pause. The button
		// is re-enabled in every callback path.
		CommonTools.openDoctorService(this, "2", "", new AjaxCallBack<Result>() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showContent();
				btn_stop_service.setEnabled(true);
				if (t == null) {
					CustomToast.showToast(WlzxSet.this, strMsg);
				} else {
					CustomToast.showFalseToast(WlzxSet.this);
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}

			@Override
			public void onSuccess(Result t) {
				super.onSuccess(t);
				showContent();
				btn_stop_service.setEnabled(true);
				if ("10000".equals(t.getCode())) {
					if (doctorPriceAndState != null) {
						doctorPriceAndState.setStatus("1");
					}
					btn_stop_service.setText("暂停服务");
					tv_state_content.setTextColor(getResources().getColor(R.color.txt_gray));
					tv_state_content.setText("正常");
				} else {
					// A non-success code goes through onFailure, which re-enables the button and
					// shows the server message.
					onFailure(null, t.getMessage());
				}
			}
		});
	}

	/**
	 * 暂停服务
	 */
	private void closeService() {
		// Only code "10000" switches the cache to "0" and changes the views. Any other code just
		// re-enables the button and shows nothing.
		CommonTools.closeDoctorService(WlzxSet.this, "2", "", new AjaxCallBack<Result>() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showContent();
				btn_stop_service.setEnabled(true);
				CustomToast.showFalseToast(WlzxSet.this);
			}

			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}

			@Override
			public void onSuccess(Result t) {
				super.onSuccess(t);
				showContent();
				btn_stop_service.setEnabled(true);
				if ("10000".equals(t.getCode())) {
					if (doctorPriceAndState != null) {
						doctorPriceAndState.setStatus("0");
					}
					btn_stop_service.setText("恢复服务");
					tv_state_content.setTextColor(getResources().getColor(R.color.txt_orange));
					tv_state_content.setText("暂停中 不接受新咨询");

				}
			}
		});
	}

	/**
	 * num is the picker position, from 0 to 50, and is sent as the new free count.
	 */
	private void updateDoctorFreeCountForApp(final int num) {
		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("doctorUid", AppConfig.getUserId());
		map.put("freeCount", num);

		MyAfinalHttp.getInstance().finalPost("Auto.DoctorApi.updateDoctorFreeCountForApp", map,
				new AjaxCallBack<Result>() {
					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						showContent();
						CustomToast.showFalseToast(WlzxSet.this);
					}

					@Override
					public void onStart() {
						super.onStart();
						showProgress();
					}

					@Override
					public void onSuccess(Result t) {
						super.onSuccess(t);
						showContent();
						// A success code is applied only once the state has loaded. Otherwise
						// onFailure shows the server message.
						if ("10000".equals(t.getCode()) && doctorPriceAndState != null) {
							doctorPriceAndState.setFreeCount(String.valueOf(num));
							// Zero is shown as "无名额" to match the fetch display, and 3 is shown as
							// "3次".
							if (num == 0) {
								tv_free_num.setText("无名额");
							} else {
								tv_free_num.setText(doctorPriceAndState.getFreeCount() + "次");
							}
							CustomToast.showToast(WlzxSet.this, t.getMessage());
						} else {
							onFailure(null, t.getMessage());
						}
					}
				});
	}

	/**
	 * 设置医生 咨询默认公开不公开
	 * 
	 * @param openflag
	 */
	private void setDefualOCstatus(final String openflag) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("doctorID", AppConfig.getUserId());
		map.put("openflag", openflag);
		MyAfinalHttp.getInstance().finalPost("myt.NetworkConsultingMedicalApi.setDefualOCstatus", map,
				new AjaxCallBack<Result>() {
					@Override
					public void onStart() {
						super.onStart();
						showProgress();
					}

					@Override
					public void onSuccess(Result t) {
						super.onSuccess(t);
						// showContent runs only on this branch, because the else branch reaches it
						// through onFailure.
						if (t.isSuccess()) {
							showContent();
							CustomToast.showToast(WlzxSet.this, "操作成功");
							// Once the state has loaded, the local flag is updated only after the
							// server accepts it.
							if (doctorPriceAndState != null) {
								// The cache is patched first so that setOpenflag reads the
								// accepted flag.
								doctorPriceAndState.setOpenflag(openflag);
							}
							setOpenflag();
						} else {
							onFailure(null, t.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						showContent();
						// setOpenflag restores the radios to the last accepted flag, which undoes
						// the rejected tap.
						setOpenflag();
						if (t == null) {
							CustomToast.showToast(WlzxSet.this, strMsg);
						} else {
							CustomToast.showFalseToast(WlzxSet.this);
						}
					}
				});
	}
	
	/**
	 * 批量公开/不公开
	 * O，表示公开
     * C，表示不公开 
	 * @param openflag
	 */
	private void setDocQueOpenOrClose(final String openflag) {
		// Posts "O" or "C" for all of the doctor's questions at once. The toast says the change
		// takes effect the next day.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("doctorID", AppConfig.getUserId());
		map.put("openflag", openflag);
		MyAfinalHttp.getInstance().finalPost("myt.NetworkConsultingMedicalApi.setDocQueOpenOrClose", map,
				new AjaxCallBack<Result>() {
					@Override
					public void onStart() {
						super.onStart();
						showProgress();
					}

					@Override
					public void onSuccess(Result t) {
						super.onSuccess(t);
						if (t.isSuccess()) {
							showContent();
							// Only "O" and "C" produce a success toast. Any other flag ends with
							// no message.
							if ("O".equals(openflag)) {
								CustomToast.showToast(WlzxSet.this, "批量公开操作成功，次日生效");
							} else if("C".equals(openflag)) {
								CustomToast.showToast(WlzxSet.this, "批量不公开操作成功，次日生效");
							}

						} else {
							onFailure(null, t.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						showContent();
						if (t == null) {
							CustomToast.showToast(WlzxSet.this, strMsg);
						} else {
							CustomToast.showFalseToast(WlzxSet.this);
						}
					}
				});
	}
	

	/**
	 * Syncs both radio buttons from the cached flag; a flag other than "O" or "C" leaves both
	 * unchecked. Does nothing until doctorPriceAndState has loaded.
	 */
	private void setOpenflag() {
		if (doctorPriceAndState == null) {
			return;
		}
		String openflag = doctorPriceAndState.getOpenflag();
		rb_open.setChecked("O".equals(openflag));
		rb_close.setChecked("C".equals(openflag));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position is the count itself, so tapping row 0 posts 0.
		updateDoctorFreeCountForApp(position);
	}
}
