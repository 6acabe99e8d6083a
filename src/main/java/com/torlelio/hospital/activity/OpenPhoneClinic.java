/*
 * Lets a doctor open a phone-consultation service by choosing a price. initComponent shows the
 * introduction passed in the Intent and requests the price list. Each comma-separated price
 * becomes a radio button whose tag holds the raw value and whose label shows that value divided by
 * 100. The price field holds the tag of the chosen button and is set when a button is created
 * checked or through onCheckedChanged; openDoctorPhoneService sends it. On success the form and
 * bottom bar are hidden and the confirmation layout is shown, where btn_toSetting moves on to
 * PhoneTimeSetting and closes this screen.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.app.NetUpdatePriceByLczc;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CommonTools;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.tools.Tools;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 开通电话门诊
 */
public class OpenPhoneClinic extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{

	@Override
	protected int getLayout() {
		return R.layout.activity_open_phone_clinic;
	}
	
	private Button btn_open,btn_toSetting;  //开通、进入设置
	private TextView tv_introduction;    //介绍
	private LinearLayout ll_content,ll_OK;   //主布局，设置成功
	private RadioGroup rg;//规格
	/**
	 * price is the raw tag of the selected button and stays null until one is chosen. doctorPrice
	 * comes from the Intent and preselects the matching button.
	 */
	private String appintr,price,doctorPrice; 
	private RelativeLayout rl_bottom;		//底部按钮布局

	@Override
	protected void initComponent() {
		showTitleBackButton();
		setTitle("开通应用");
		appintr = getIntent().getStringExtra("appintr");
		doctorPrice = getIntent().getStringExtra("doctorPrice");
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		ll_OK = (LinearLayout) findViewById(R.id.ll_OK);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		tv_introduction = (TextView) findViewById(R.id.tv_introduction);
		rg = (RadioGroup) findViewById(R.id.rg);
		
		btn_open = (Button) findViewById(R.id.btn_open);
		btn_toSetting = (Button) findViewById(R.id.btn_toSetting);
		tv_introduction.setText(appintr);
		getUpdatePriceByLczc();
	}

	@Override
	protected void registerListener() {
		btn_open.setOnClickListener(this);
		btn_toSetting.setOnClickListener(this);
		rg.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_open:
			openDoctorPhoneService();
			break;
		case R.id.btn_toSetting:
			startActivity(new Intent(this, PhoneTimeSetting.class));
			// finish removes this screen from the back stack, so going back from PhoneTimeSetting
			// skips it.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		try {
			//根据单选按钮id找到RadioButton控件
			View rb = group.findViewById(checkedId);
			// The tag is stored, not the label, so price keeps the unscaled value from the server.
			price = (String) rb.getTag();
		} catch (Exception e) {
			
		}
		
	}
	
	/**
	 * 
	 * @param str文本
	 * @param isChecked 是否选中
	 * @param isLast 是不是最后一个RadioButton
	 */
	private void addRadioButton(String tag,String str,boolean isChecked,boolean isLast){
		RadioButton rbtn = new RadioButton(this);
		SpannableStringBuilder builder = new SpannableStringBuilder(str);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.txt_gray_light));
		// The last seven characters, the duration in parentheses that every caller appends, are
		// drawn in light gray; str must therefore be at least seven characters long.
		builder.setSpan(redSpan, str.length()-7, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		rbtn.setText(builder);
		rbtn.setTag(tag);
		rbtn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.radiobutton_selector), null, null, null);
		rbtn.setCompoundDrawablePadding(Tools.dip2px(this, getResources().getDimension(R.dimen.compound_padding_left_code)));
		// The default radio mark is hidden, and the left compound drawable acts as the check
		// indicator.
		rbtn.setButtonDrawable(android.R.color.transparent);
		
		// Only the last button has no bottom divider.
		if(!isLast){
			rbtn.setBackgroundResource(R.drawable.bottom_line);
		}
		rbtn.setPadding(0, Tools.dip2px(this, 14), 0, Tools.dip2px(this, 14));
		rg.addView(rbtn,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		if(isChecked){
			rbtn.setChecked(true);
			// price is set here as well, so a preselected value is ready without relying on the
			// change listener.
			price = tag;
		}
	}
	
	/**
	 * 获取电话服务价格清单
	 */
	private void getUpdatePriceByLczc() {
		CommonTools.getUpdatePriceByLczc(this, new AjaxCallBack<Result>() {

			@Override
			public void onStart() {
				showProgress();
			}

			@Override
			public void onSuccess(Result t) {
				showContent();
				// Any code other than "10000" is handled as a failure with the server's message.
				if (t.getCode().equals("10000")) {
				} else {
					onFailure(null, t.getMessage());
					return;
				}
				TypeToken<NetUpdatePriceByLczc> token = new TypeToken<NetUpdatePriceByLczc>() {
				};
				NetUpdatePriceByLczc updatePriceByLczc = new Gson().fromJson(t.getData(), token.getType());
				String phonePrices = updatePriceByLczc.getPhonePrices();
				if(StringUtils.isEmpty(phonePrices)){
					onFailure(null, t.getMessage());
					return;
				}
				// Example: "500,1000" gives the labels 5.0元/次(15分钟内) and 10.0元/次(15分钟内) with tags
				// "500" and "1000". Without doctorPrice the first button is checked; otherwise
				// only a tag exactly equal to doctorPrice is checked, so possibly none is.
				String[] arr = phonePrices.split(",");
				boolean isEmpty = StringUtils.isEmpty(doctorPrice);
				for (int i = 0; i < arr.length; i++) {
					double prices = Double.valueOf(arr[i])/100;
					if(isEmpty)addRadioButton(arr[i], prices +"元/次(15分钟内)", i==0, i == arr.length - 1);
					else {
						addRadioButton(arr[i], prices +"元/次(15分钟内)",doctorPrice.equals(arr[i]), i == arr.length - 1);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				if (t == null) {
					CustomToast.showToast(OpenPhoneClinic.this, strMsg);
				} else {
					CustomToast.showFalseToast(OpenPhoneClinic.this);
				}
				// The error view offers a retry that requests the price list again.
				showError(new Runnable() {
					
					@Override
					public void run() {
						getUpdatePriceByLczc();
						
					}
				});
			}
		});
	}
	
	/**
	 * 开通电话门诊
	 */
	private void openDoctorPhoneService(){
		// Stops the request until a price is chosen, for example when doctorPrice matched no
		// option.
		if(StringUtils.isEmpty(price)){
			CustomToast.showToast(this, "请选择服务价格");
			return;
		}
		CommonTools.openDoctorService(this, "1", price, new AjaxCallBack<Result>() {

			@Override
			public void onStart() {
				showProgress();
			}

			@Override
			public void onSuccess(Result t) {
				showContent();
				if (t.getCode().equals("10000")) {
					ll_content.setVisibility(View.GONE);
					rl_bottom.setVisibility(View.GONE);
					ll_OK.setVisibility(View.VISIBLE);
				} else {
					onFailure(null, t.getMessage());
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// Progress is cleared on failure too, and the form stays visible so the user can
				// try again.
				showContent();
				if (t == null) {
					CustomToast.showToast(OpenPhoneClinic.this, strMsg);
				} else {
					CustomToast.showFalseToast(OpenPhoneClinic.this);
				}
			}
		});
	}
}
