/*
 * Lets a doctor view and change the phone consultation service: its state, its per-call price and
 * temporary or indefinite pauses. Each screen load and each successful change calls
 * getDoctorPriceAndState, which parses the reply into the status, pauseid and price fields and
 * rebuilds the price radio buttons. The button handler reads those fields through isServerOpen to
 * choose between opening the stop popup, reopening the service and cancelling a pause. Selecting a
 * radio button sends the new price to the server, and finish returns the last loaded status to the
 * caller.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.torlelio.hospital.tools.Tools;
import com.torlelio.hospital.widget.PhoneStopServicePopview;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 电话诊室服务设置
 */
public class PhoneServiceSetting extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {
	
	private RelativeLayout rl_timeStop;
	private TextView tv_status,tv_stopTime;
	private Button btn_change;
	private RadioGroup rg;

	private String pauseid;//从getDoctorPriceAndState接口获取
	private String status;//1正常0暂停
	private String price;
	/**
	 * Last state parsed from the server; finish only returns a result once this has been loaded.
	 */
	private NetDoctorPriceAndState doctorPriceAndState;
	/**
	 * Created on first use in showStopTimePop and reused after that, so the same listener stays
	 * attached.
	 */
	private PhoneStopServicePopview phoneStopServicePopview;

	@Override
	protected int getLayout() {
		return R.layout.activity_phone_service_setting;
	}

	@Override
	protected void initComponent() {
		setTitle("电话诊室");
		showTitleBackButton();
		rl_timeStop=(RelativeLayout) findViewById(R.id.rl_timeStop);
		tv_status=(TextView) findViewById(R.id.tv_status);
		tv_stopTime=(TextView) findViewById(R.id.tv_stopTime);
		btn_change=(Button) findViewById(R.id.btn_change);
		rg=(RadioGroup) findViewById(R.id.rg);
		// The fields stay empty until this asynchronous load succeeds.
		getDoctorPriceAndState();
	}
	
	@Override
	public void finish() {
		if (null != doctorPriceAndState) {
			Intent intent = new Intent();
			intent.putExtra("status", doctorPriceAndState.getStatus());
			// -1 is Activity.RESULT_OK, so the caller receives the latest status string under the
			// key "status".
			setResult(-1, intent);
		}
		super.finish();
	}
	
	@Override
	protected void registerListener() {
		btn_change.setOnClickListener(this);
		rg.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		try {
			// Each button's tag holds the raw price string. addRadioButton sets price before
			// calling setChecked, so a button checked while the list is rebuilt already matches
			// price and sends no update request.
			if (StringUtils.isEmpty(price)||!price.equals(group.findViewById(checkedId).getTag())) {
				price=(String)group.findViewById(checkedId).getTag();
				changePrice();
			}
		} catch (Exception e) {
		} 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_change:
			// Running with no pause lets the doctor pick a stop period. Status "0" means the
			// service is stopped with no end date, so it is reopened. Any other case is a
			// scheduled pause, which gets cancelled.
			if (isServerOpen()) {
				showStopTimePop();
			}else if(!StringUtils.isEmpty(status)&&status.equals("0")){//电话暂停服务中
				openDoctorPhoneService();
			}else{
				deleteDcPauseWork();
			}
			break;
		}
	}
	
	/**
	 * 添加radiobutton控件
	 * @param id 价格标识
	 * @param text 显示文字
	 * @param isChecked 是否选中
	 * @param isLast 是否最后一条
	 */
	private void addRadioButton(String id,String text,boolean isChecked,boolean isLast){
		
		RadioButton rbtn = new RadioButton(this);  
		SpannableStringBuilder style=new SpannableStringBuilder(text);
		
		ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.txt_gray_light));
		// The label always ends with the seven characters "(15分钟内)", so only that suffix is drawn
		// in light gray. A label shorter than seven characters would make the start index
		// negative.
		style.setSpan(redSpan, text.length()-7, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		rbtn.setText(style); 
		
		rbtn.setTag(id);
		Drawable drawableLeft=getResources().getDrawable(R.drawable.radiobutton_selector);
		rbtn.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
		rbtn.setCompoundDrawablePadding(Tools.dip2px(this, getResources().getDimension(R.dimen.compound_padding_left_code)));
		// The selector drawable on the left takes the place of the default radio circle, which is
		// hidden here.
		rbtn.setButtonDrawable(android.R.color.transparent);
		//当不是最后一条时设置下面分隔
		if (!isLast) {
			rbtn.setBackgroundResource(R.drawable.bottom_line);
		}
		int padding=Tools.dip2px(this, 14);
		rbtn.setPadding(0, padding, 0, padding);
		// -2 is LayoutParams.WRAP_CONTENT, so each button is full width and as tall as its
		// content.
		rg.addView(rbtn, LayoutParams.MATCH_PARENT, -2); 
		if (isChecked) {
			// The price field is set before the button is checked so that onCheckedChanged treats
			// this selection as already saved.
			this.price=id;
			rbtn.setChecked(true);
		} 
	}

	private void  showStopTimePop(){
		if (null==phoneStopServicePopview){
			phoneStopServicePopview=new PhoneStopServicePopview(this, new PhoneStopServicePopview.I_StopService() {
				@Override
				public void click(String starttime, String endtime) {
					// A null end time means the doctor chose an indefinite stop, which switches
					// the service off instead of scheduling a pause.
					if (endtime == null) {//选择无期限停诊
						closeDcPauseWork();
					}else{
						setDcPauseWork(starttime, endtime);
					}
				}
			});
		}
		phoneStopServicePopview.show();
	}

	/***
	 * 设置医生服务暂停
	 */
	private void setDcPauseWork(String startdt,String enddt){
		// Each value must contain a space separating the date from the time: index 0 goes to the
		// date parameter and index 1 to the time parameter. A value with no space throws
		// ArrayIndexOutOfBoundsException here.
		String[] start=startdt.split(" ");
		String[] end=enddt.split(" ");

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("doctorUid", AppConfig.getUserId());
		map.put("startDate", start[0]);
		map.put("endDate", end[0]);
		map.put("startTime", start[1]);
		map.put("endTime",end[1]);
		map.put("doctorName", app.user.getUserName());
		MyAfinalHttp.getInstance().finalPost("myt.NetworkConsultingMedicalApi.setDcPauseWork", map, new AjaxCallBack<Result>() {
			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}

			@Override
			public void onSuccess(Result t) {
				super.onSuccess(t);
				showContent();
				// "10000" is the success code. Any other code is passed to onFailure with a null
				// throwable, so the server's message is shown as a toast.
				if (t.getCode().equals("10000")) {
					CustomToast.showToast(PhoneServiceSetting.this, t.getMessage());
					getDoctorPriceAndState();
				}else{
					onFailure(null, t.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showContent();
				if (null == t) {
					CustomToast.showToast(PhoneServiceSetting.this, strMsg);
				} else {
					CustomToast.showFalseToast(PhoneServiceSetting.this);
				}
			}
		});
	}
	
	/**
	 * 修改服务费用
	 */
	private void changePrice(){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("doctorUid", AppConfig.getUserId());
		// Service id "1" is the phone service in every request this screen sends.
		map.put("serviceId", "1");
		map.put("price", price);
		MyAfinalHttp.getInstance().finalPost("baseinfo.DoctorServiceApi.updateDoctorPrice", map, new AjaxCallBack<Result>() {
			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}

			@Override
			public void onSuccess(Result t) {
				super.onSuccess(t);
				showContent();
				if (t.getCode().equals("10000")) {
					CustomToast.showToast(PhoneServiceSetting.this, t.getMessage());
				}else{
					onFailure(null, t.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showContent();
				if (null == t) {
					CustomToast.showToast(PhoneServiceSetting.this, strMsg);
				} else {
					CustomToast.showFalseToast(PhoneServiceSetting.this);
				}
			}
		});
	}
	/***
	 * 取消暂停
	 */
	private void deleteDcPauseWork(){
		// Nothing is sent when no pause id has been loaded.
		if (!StringUtils.isEmpty(pauseid) ) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("doctorUid", AppConfig.getUserId());
			map.put("pauseWorkID", pauseid);
			map.put("doctorName", app.user.getUserName());
			MyAfinalHttp.getInstance().finalPost("myt.NetworkConsultingMedicalApi.deleteDcPauseWork", map, new AjaxCallBack<Result>() {
				@Override
				public void onStart() {
					super.onStart();
					showProgress();
				}

				@Override
				public void onSuccess(Result t) {
					super.onSuccess(t);
					showContent();
					if (t.getCode().equals("10000")) {
						CustomToast.showToast(PhoneServiceSetting.this, t.getMessage());
						getDoctorPriceAndState();
					}else{
						onFailure(null, t.getMessage());
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					showContent();
					if (null == t) {
						CustomToast.showToast(PhoneServiceSetting.this, strMsg);
					} else {
						CustomToast.showFalseToast(PhoneServiceSetting.this);
					}
				}
			});
		}
	}

	
	private void openDoctorPhoneService(){
		if (StringUtils.isEmpty(price)) {
			CustomToast.showToast(PhoneServiceSetting.this, "请选择服务价格");
		}else{
			// The service is reopened with the currently selected price, and the state is reloaded
			// on success.
			CommonTools.openDoctorService(PhoneServiceSetting.this, "1", price, new AjaxCallBack<Result>() {
				@Override
				public void onStart() {
					showProgress();
				}

				@Override
				public void onSuccess(Result t) {
					showContent();
					if (t.getCode().equals("10000")) {
						CustomToast.showToast(PhoneServiceSetting.this,"成功");
						getDoctorPriceAndState();
					}else{
						onFailure(null,t.getMessage());
					}
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					showContent();
					if (null==t) {
						CustomToast.showToast(PhoneServiceSetting.this, strMsg);
					}else{
						CustomToast.showFalseToast(PhoneServiceSetting.this);
					}
				}
			});
		}
	}

	/**
	 * 无期限停诊
	 */
	private void closeDcPauseWork(){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("doctorUid", AppConfig.getUserId());
		map.put("serviceId", "1");
		// "0" asks the server to close the service with no end date. After a reload, status then
		// reads "0" and the button offers reopening.
		map.put("openOrClose", "0");
		MyAfinalHttp.getInstance().finalPost("baseinfo.DoctorServiceApi.openOrCloseDoctorService", map, new AjaxCallBack<Result>() {
			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}

			@Override
			public void onSuccess(Result t) {
				super.onSuccess(t);
				showContent();
				if (t.getCode().equals("10000")) {
					CustomToast.showToast(PhoneServiceSetting.this, t.getMessage());
					getDoctorPriceAndState();
				}else{
					onFailure(null, t.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showContent();
				if (null == t) {
					CustomToast.showToast(PhoneServiceSetting.this, strMsg);
				} else {
					CustomToast.showFalseToast(PhoneServiceSetting.this);
				}
			}
		});
	}

	/**
	 * 电话服务信息
	 */
	private void getDoctorPriceAndState(){
		CommonTools.getDoctorPriceAndState(this, "1", new AjaxCallBack<Result>() {
			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}

			@Override
			public void onSuccess(Result t) {
				super.onSuccess(t);
				showContent();
				if (t.getCode().equals("10000")) {
					TypeToken<NetDoctorPriceAndState> typeToken=new TypeToken<NetDoctorPriceAndState>(){};
					doctorPriceAndState=new Gson().fromJson(t.getData(), typeToken.getType());
					pauseid=doctorPriceAndState.getPauseid();
					status=doctorPriceAndState.getStatus();
					// The status text, the button label and the visibility of the stop-time row
					// all follow isServerOpen, so all three stay consistent after every reload.
					if (isServerOpen()) {
						tv_status.setText("正常");
						tv_status.setTextColor(getResources().getColor(R.color.txt_green_title));
						btn_change.setText("临时暂停");
						rl_timeStop.setVisibility(View.GONE);
					}else{
						tv_status.setText("暂停中，不接受新咨询");
						tv_status.setTextColor(getResources().getColor(R.color.txt_orange));
						btn_change.setText("取消");
						rl_timeStop.setVisibility(View.VISIBLE);
						String time="";
						// A positive pause id means a scheduled pause with start and end dates.
						// Otherwise the pause has no end, and the range shown runs from today's
						// date in MM-dd format.
						if (pauseid != null && Integer.valueOf(pauseid) > 0) {
							// Drops the first five characters of the date, so a yyyy-MM-dd value
							// shows as MM-dd, matching the format of the other branch.
							time = doctorPriceAndState.getStartdate().substring(5,doctorPriceAndState.getStartdate().length());
							time +=" - "+doctorPriceAndState.getEnddate().substring(5,doctorPriceAndState.getStartdate().length());
						} else {
							time=Tools.getTime("MM-dd")+" - 无期限";
						}
						tv_stopTime.setText(time);
					}

					String doctorprice=doctorPriceAndState.getDoctorPrice();//获取医生单价
					String str=doctorPriceAndState.getPhonePrices();//获取阶梯定价
					if (StringUtils.isEmpty(str)) {
						// A missing price list goes through the error path with retry, even though
						// the status has already been shown.
						onFailure(null,t.getMessage());
					}
					if(!StringUtils.isEmpty(str)){
						String[]prices=str.split(",");
						boolean noSavedPrice=StringUtils.isEmpty(doctorprice);
						// Old buttons are removed first, so a reload after a change does not add
						// the options again.
						rg.removeAllViews();
						for(int i=0;i<prices.length;i++){
							// List entries are in hundredths of the unit. For example, "3000"
							// becomes 30.0 and is shown as "30.0元/次(15分钟内)".
							double price=Double.valueOf(prices[i])/100;
							if(!noSavedPrice){
								addRadioButton(prices[i], price+"元/次(15分钟内)", doctorprice.equals(prices[i]),i==prices.length-1);
							}else{
								// When the doctor has no saved price, the first option is
								// preselected. The buttons are built only after price is set, so
								// this causes no update request.
								addRadioButton(prices[i], price+"元/次(15分钟内)", i==0,i==prices.length-1);
							}
						}

					}
				}else{
					onFailure(null, t.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// Shows the error view with a retry action that repeats this same load.
				showError(new Runnable() {
					@Override
					public void run() {
						getDoctorPriceAndState();
					}
				});
			}
		});
	}

	private boolean isServerOpen(){
		// Open means status "1" with no active pause id. For example, status "1" with pauseid "5"
		// counts as paused, and status "0" counts as stopped with no end date.
		if(status.equals("1") && (pauseid == null || Integer.valueOf(pauseid) <= 0)){
			return true;
		}else {
			return false;
		}
	}
}
