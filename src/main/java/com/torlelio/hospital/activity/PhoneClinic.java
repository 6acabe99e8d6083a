/*
 * Lists a doctor's pending phone callback appointments and lets the doctor place a callback for
 * one of them. The status string decides whether the setup button is shown. It comes from the
 * launch intent, from the open-status request when the screen is opened from a notice or message,
 * or from the result of PhoneServiceSetting. Pressing a row's call button checks whether the
 * current time is inside that appointment's window. An out-of-window call needs an extra
 * confirmation, then an editable phone number is checked and posted to the server. A successful
 * post saves the number and starts a phone call. The popup menu opens the record, time-slot and
 * service-setting screens.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.bean.NetDocReturnPhoneList;
import com.torlelio.hospital.bean.NetDoctorPrice;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CommonTools;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.MsgItemUtil;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.tools.Tools;
import com.torlelio.hospital.widget.PopDialog;
import com.torlelio.hospital.widget.PopEditDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * @desc 电话诊所
 * */
public class PhoneClinic extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Button btn_check;
	private ListView listView;
	private LinearLayout ll_nothing;
	private PhoneClinicAdapter phoneClinicAdapter;
	/**
	 * Replaced wholesale by each successful list request; the adapter reads this field directly,
	 * so it must be reassigned before notifyDataSetChanged.
	 */
	private List<NetDocReturnPhoneList.NetDocReturnPhone> list;

	/**
	 * Order must match the positions handled in onItemClick: 0 records, 1 time slots, 2 service
	 * settings.
	 */
	private final String[] menu = new String[]{"电话咨询记录", "时间段配置", "咨询服务设置"};
	private PopDialog popDialog;
	private PopEditDialog popEditDialog;
	/**
	 * Null or "0" shows btn_check; any other value hides it (see setStatus).
	 */
	private String status;

	/**
	 * Shared by btn_check and menu item 2, so a result from either path updates status the same
	 * way.
	 */
	private final int requestCode_PhoneServiceSetting = 100;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case requestCode_PhoneServiceSetting:
					// Only a RESULT_OK result is read, and it must carry a "status" extra;
					// setStatus is reapplied right away without reloading the list.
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
		return R.layout.activity_phone_clinic;
	}

	@Override
	protected void initComponent() {
		// 电话诊所
		MsgItemUtil.clearCountByOthers(PhoneClinic.this, "12001");

		setTitle("电话诊所");
		showTitleBackButton();
		showPopMenuButton(menu, this);
		status = getIntent().getStringExtra("status");
		btn_check = (Button) findViewById(R.id.btn_check);
		listView = (ListView) findViewById(R.id.listView);
		ll_nothing = (LinearLayout) findViewById(R.id.ll_nothing);
		phoneClinicAdapter = new PhoneClinicAdapter();
		listView.setAdapter(phoneClinicAdapter);
		boolean notice = getIntent().getBooleanExtra("NOTICE", false);
		boolean fromMsg = getIntent().getBooleanExtra("fromMsg", false);

		// From a notice or message, the status is first fetched from the server, and the list
		// loads only after that succeeds; otherwise the intent's status is used and the list loads
		// at once.
		if (notice||fromMsg){
			getIsOpened();
		}else {
			setStatus();
			getDocReturnPhoneList();
		}
	}

	@Override
	protected void registerListener() {
		btn_check .setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_check:
				Intent intent = new Intent(this,PhoneServiceSetting.class);
				startActivityForResult(intent,requestCode_PhoneServiceSetting);
				break;
			case R.id.btn_call:
				// The row's appointment object, attached in getView each time the row is bound.
				final NetDocReturnPhoneList.NetDocReturnPhone docReturnPhone = (NetDocReturnPhoneList.NetDocReturnPhone) v.getTag();
				String dateWeek = docReturnPhone.getDateWeek();
				String startTime = docReturnPhone.getStartTime();
				String endTime = docReturnPhone.getEndTime();
				// Inside the appointment window the number dialog opens directly; outside it, the
				// doctor must confirm first.
				if (isTimeIn(dateWeek, startTime, endTime)){
					showCertainPhoneNumDialog(docReturnPhone);
				}else{
					showCallPhoneDialog(docReturnPhone);
				}
				break;
			default:
				break;
		}
	}

	private void showCallPhoneDialog(final NetDocReturnPhoneList.NetDocReturnPhone docReturnPhone) {
		popDialog = new PopDialog(this, "当前未在本次预约时间段内，您是否要拨打", "确定拨打", "取消", new PopDialog.I_ClickListener() {
			@Override
			public void btnCertain() {
				showCertainPhoneNumDialog(docReturnPhone);
				// The dialog reference is cleared after either button.
				popDialog = null;
			}

			@Override
			public void btnCancel() {
				popDialog = null;
			}
		});
		popDialog.show();
	}

	private void showCertainPhoneNumDialog(final NetDocReturnPhoneList.NetDocReturnPhone docReturnPhone) {
		// Prefills the number saved under RETURNPHONE after the last successful callback request,
		// with the login id passed as the other argument.
		String defaultStr = AppConfig.getString(this, "RETURNPHONE", app.user.getLoginId());
		popEditDialog = new PopEditDialog(this, "请确认该号码是否为本机号码，如不是请修改后拨打，否则无法回拨。", defaultStr, 3, "确定拨打", "取消", new PopEditDialog.I_ClickListener() {
			@Override
			public void btnCertain(String str) {
				docReturnPhone(docReturnPhone, str);
				popEditDialog = null;
			}

			@Override
			public void btnCancel() {
				popEditDialog = null;
			}
		});
		popEditDialog.show(false);
	}

	private void docReturnPhone(NetDocReturnPhoneList.NetDocReturnPhone docReturnPhone, final String docPhone) {

		// An invalid number only shows a toast and sends no request.
		if (!StringUtils.isMobileNO(docPhone)) {
			CustomToast.showToast(this, "请输入正确的手机号码");
		} else {
			HashMap<String, Object> map = new HashMap<>();
			map.put("bookenrolid", docReturnPhone.getBookenrolid());
			map.put("docPhone", docPhone);
			MyAfinalHttp.getInstance().finalPost("myt.NetworkConsultingMedicalApi.docReturnPhone", map, new AjaxCallBack<Result>() {
				@Override
				public void onStart() {
					super.onStart();
					showProgress();
				}

				@Override
				public void onSuccess(Result t) {
					super.onSuccess(t);
					showContent();
					// The number is saved only after the server accepts the request, so the next
					// dialog offers the last number that worked.
					if (t.isSuccess()) {
						AppConfig.putString(PhoneClinic.this, "RETURNPHONE", docPhone);
						// Calls a fixed number instead of docPhone; ACTION_CALL needs the
						// call-phone permission to dial.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:055501000000"));
						startActivity(intent);
					} else {
						// A server-side refusal reuses onFailure with a null throwable, which
						// makes it show the server's message.
						onFailure(null, t.getMessage());
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					showContent();
					// A null throwable means a server message to show as-is; a real exception
					// shows the generic failure toast.
					if (t == null) {
						CustomToast.showToast(PhoneClinic.this, strMsg);
					} else {
						CustomToast.showFalseToast(PhoneClinic.this);
					}
				}
			});

		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		switch (adapterView.getId()) {
			case R.id.pop_listView:
				switch (i) {
					case 0:
						startActivity(new Intent(this, PhoneClinicRecord.class));
						break;
					case 1:
						startActivity(new Intent(this, PhoneTimeSetting.class));
						break;
					case 2:
						Intent intent = new Intent(this,PhoneServiceSetting.class);
						startActivityForResult(intent,requestCode_PhoneServiceSetting);
						break;
					default:
						break;
				}
				dismissPopMenu();
				break;
			default:
				break;
		}
	}

	private void getDocReturnPhoneList() {
		HashMap<String, Object> map = new HashMap<>();
		map.put("doctorUid", AppConfig.getUserId());
		// Page 0 with a page size of 1000 loads the whole list in one request; there is no paging
		// in this screen.
		map.put("pageIndex", "0");
		map.put("pageSize", "1000");
		MyAfinalHttp.getInstance().finalPost("myt.NetworkConsultingMedicalApi.getDocReturnPhoneList", map, new AjaxCallBack<Result>() {
			@Override
			public void onStart() {
				showProgress();
			}

			@Override
			public void onSuccess(Result t) {
				showContent();
				if (t.isSuccess()) {
					TypeToken<NetDocReturnPhoneList> typeToken = new TypeToken<NetDocReturnPhoneList>() {};
					NetDocReturnPhoneList netDocReturnPhoneList = new Gson().fromJson(t.getData(), typeToken.getType());
					list = netDocReturnPhoneList.getResult();
					phoneClinicAdapter.notifyDataSetChanged();

					if (list.isEmpty()) {
						ll_nothing.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						// The button background is white over the empty placeholder and
						// transparent over the list.
						btn_check.setBackgroundColor(getResources().getColor(R.color.txt_white));
					} else {
						ll_nothing.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						btn_check.setBackgroundColor(getResources().getColor(R.color.transparent));
					}


				} else {
					onFailure(null, t.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				if (t == null) {
					CustomToast.showToast(PhoneClinic.this, strMsg);
				} else {
					CustomToast.showFalseToast(PhoneClinic.this);
				}
				// The error view's retry runnable repeats the same request.
				showError(new Runnable() {
					@Override
					public void run() {
						getDocReturnPhoneList();
					}
				});
			}
		});

	}

	/**
	 * Joins the date and each time into "yyyy-MM-dd HH:mm" and checks now against both ends,
	 * inclusive: with startTime "09:00" and endTime "10:00", a call at exactly 10:00 is still
	 * inside. Any unparseable part returns false.
	 */
	private boolean isTimeIn(String dateWeek, String startTime, String endTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			long s = sdf.parse(dateWeek + " " + startTime).getTime();
			long e = sdf.parse(dateWeek + " " + endTime).getTime();
			long now = new Date().getTime();
			if (s<=now&&now<=e){
				return true;
			}
		} catch (ParseException e) {}
		return false;
	}

	class PhoneClinicAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Before the first successful load, list is null and the adapter shows no rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// A new row is inflated only when there is no recycled view; otherwise its holder is
			// read back from the view's tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(PhoneClinic.this).inflate(R.layout.layout_phone_clinic_item, parent, false);
				viewHolder.ll_content_bg = (LinearLayout) convertView.findViewById(R.id.ll_content_bg);
				viewHolder.ll_itemTop = (LinearLayout) convertView.findViewById(R.id.ll_itemTop);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tv_addressTip = (TextView) convertView.findViewById(R.id.tv_addressTip);
				viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.btn_call = (Button) convertView.findViewById(R.id.btn_call);
				// The click listener is attached once per inflated view; which appointment it acts
				// on comes from the tag set on each bind.
				viewHolder.btn_call.setOnClickListener(PhoneClinic.this);

				convertView.setTag(viewHolder);
			}else{
				viewHolder= (ViewHolder) convertView.getTag();
			}

			NetDocReturnPhoneList.NetDocReturnPhone object= list.get(position);
			viewHolder.tv_name.setText(object.getCustName());

			String address= object.getProvincename();
			// An empty province hides both the label and the value. The text is also cleared so a
			// recycled row does not keep the previous row's address.
			if (StringUtils.isEmpty(address)){
				viewHolder.tv_addressTip.setVisibility(View.GONE);
				viewHolder.tv_address.setVisibility(View.GONE);
				viewHolder.tv_address.setText("");
			}else {
				viewHolder.tv_addressTip.setVisibility(View.VISIBLE);
				viewHolder.tv_address.setVisibility(View.VISIBLE);
				viewHolder.tv_address.setText(address);
			}

			viewHolder.tv_content.setText(object.getRemark());
			String dateWeek = object.getDateWeek();
			String startTime = object.getStartTime();
			String endTime = object.getEndTime();

			viewHolder.btn_call.setTag(object);

			try {
				String weekOfDate = Tools.getStringData(dateWeek,"yyyy-MM-dd");
				// Keeps only the last three characters of the string that Tools.getStringData
				// returns for the date.
				weekOfDate =weekOfDate.substring(weekOfDate.length()-3,weekOfDate.length());

				// substring(5) drops the first five characters of a "yyyy-MM-dd" date, leaving
				// "MM-dd"; the start and end times are appended after it.
				String sbTime= dateWeek.substring(5,dateWeek.length())+weekOfDate;
				sbTime=sbTime+startTime+" - "+endTime;
				viewHolder.tv_time.setText(sbTime);

				// Orange marks an appointment whose window contains the current time, light gray
				// any other; this runs at bind time and is not refreshed while the row stays on
				// screen.
				if (isTimeIn(dateWeek, startTime, endTime)){
					viewHolder.tv_time.setTextColor(getResources().getColor(R.color.txt_orange));
				}else {
					viewHolder.tv_time.setTextColor(getResources().getColor(R.color.txt_gray_light));
				}

			} catch (Exception e) {
				viewHolder.tv_time.setText("");
				viewHolder.ll_content_bg.setBackgroundResource(R.drawable.common_bg);
				viewHolder.ll_itemTop.setBackgroundResource(R.drawable.grayrounded_half_no_stroke_top_bg);
			}
			return convertView;
		}

		class ViewHolder {
			LinearLayout ll_content_bg;
			LinearLayout ll_itemTop;
			TextView tv_name;
			TextView tv_addressTip;
			TextView tv_address;
			TextView tv_content;
			TextView tv_time;
			Button btn_call;
		}

	}

	private void setStatus() {
		// Null is treated like "0", so a missing status shows the setup button.
		if (status == null||status.equals("0")) {
			btn_check.setVisibility(View.VISIBLE);
		}else{
			btn_check.setVisibility(View.GONE);
		}
	}

	private void getIsOpened() {
		CommonTools.getAppIsOpened(this, "1", new AjaxCallBack<Result>() {
			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}

			@Override
			public void onSuccess(Result result) {
				// Any code other than "10000" is sent to onFailure with the server's message.
				if (!result.getCode().equals("10000")){
					onFailure(null,result.getMessage());
				}else{
					showContent();
					TypeToken<NetDoctorPrice> typeToken = new TypeToken<NetDoctorPrice>() {
					};
					Gson gson = new Gson();
					NetDoctorPrice netDoctorPrice = gson.fromJson(result.getData(), typeToken.getType());
					// Only the first result item's status is used.
					NetDoctorPrice.DoctorPriceItem netDoctorPriceItem = netDoctorPrice.getResult().get(0);
					status = netDoctorPriceItem.getStatus();
					setStatus();
					// The list request is chained here, so it starts only after the status is
					// known.
					getDocReturnPhoneList();
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				if (t == null) {
					CustomToast.showToast(PhoneClinic.this, strMsg);
				} else {
					CustomToast.showFalseToast(PhoneClinic.this);
				}
				showError(new Runnable() {
					@Override
					public void run() {
						getIsOpened();
					}
				});
			}
		});
	}
}
