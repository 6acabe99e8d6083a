/*
 * Displays a doctor's account screen and lets the doctor edit its withdrawal settings. The account
 * info is loaded from the server for the logged-in user, restored from saved instance state, or
 * replaced by the BindingBankCard result, and setData redraws every label from that single shared
 * field. Amounts are stored in fen and shown in yuan. Row clicks open one of two reusable popups
 * or launch other activities; any action that needs the account info returns early until it has
 * loaded. Changing the minimum withdrawal posts to the server and updates the label and cached
 * info only on success.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.bean.NetDoctorAccountInfo;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.widget.PopAccountType;
import com.torlelio.hospital.widget.PopChangeLeastMoney;

import java.lang.reflect.Type;
import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

public class MyAccount extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rl_withdrawal; // 到账金额 提现单位为分
	private RelativeLayout rl_type; // 支付方式（1现金 2转账）
	private RelativeLayout rl_card; // 银行卡，type=2时有效
	private RelativeLayout rl_record; // 提现记录

	private TextView tv_price; // 余额
	private TextView tv_withdrawal; // 到账金额 （起提金额）
	private TextView tv_type; // 支付方式（1现金 2转账）
	private TextView tv_card; // 银行卡，type=2时有效
	private TextView tv_record; // 提现记录

	private PopChangeLeastMoney changeLeastMoney; // 修改起提金额 对话框
	private PopAccountType accountType; // 选择账户类型、绑定银行卡 对话框
	private NetDoctorAccountInfo doctorAccountInfo; // 账户信息
	/**
	 * Request code shared by both BindingBankCard launches (the card row and the type popup), so
	 * onActivityResult can recognise their results.
	 */
	private int requestCode_binding = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Restores the saved copy before super.onCreate runs, so the field is already set for
		// anything that call triggers; on a fresh start it stays null until the fetch returns.
		if(savedInstanceState != null){
			doctorAccountInfo = (NetDoctorAccountInfo)savedInstanceState.getSerializable("doctorAccountInfo");
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("doctorAccountInfo", doctorAccountInfo);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from BindingBankCard replaces the account info; it comes back
		// under the same "AccountInfo" extra key used to launch it.
		if(resultCode == RESULT_OK && requestCode == requestCode_binding){
			doctorAccountInfo = (NetDoctorAccountInfo) data.getSerializableExtra("AccountInfo");
			setData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected int getLayout() {
		return R.layout.activity_my_account;
	}

	@Override
	protected void initComponent() {
		setTitle("我的账户");
		showTitleBackButton();
		
		rl_withdrawal = (RelativeLayout) findViewById(R.id.rl_withdrawal);
		rl_type = (RelativeLayout) findViewById(R.id.rl_type);
		rl_card = (RelativeLayout) findViewById(R.id.rl_card);
		rl_record = (RelativeLayout) findViewById(R.id.rl_record);

		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_withdrawal = (TextView) findViewById(R.id.tv_withdrawal);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_card = (TextView) findViewById(R.id.tv_card);
		tv_record = (TextView) findViewById(R.id.tv_record);
		
		// The info is fetched again on every init, even when a saved copy was restored.
		getDoctorAccountInfo();
	}

	@Override
	protected void registerListener() {
		rl_withdrawal.setOnClickListener(this);
		rl_type.setOnClickListener(this);
		rl_card.setOnClickListener(this);
		rl_record.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_withdrawal: // 到账金额 可自行设置
			showChangeMoneyPop();
			break;
		case R.id.rl_type: // 账户类型可自行设置
			// Clicks before the account info has loaded do nothing.
			if(isDoctorAccountInfoNull()){
				return;
			}
			String type = doctorAccountInfo.getPayType();
			// For type "2" (transfer) this row does nothing; only an unset or cash type can be
			// changed here.
			if(StringUtils.isEmpty(type) || type.equals("1")) // 账户类型为空或者为现金类型
				showChangeTypePop();
			break;
		case R.id.rl_card:
			if(isDoctorAccountInfoNull()){
				return;
			}
			type = doctorAccountInfo.getPayType();
			// An unset or cash account must first choose a type through the popup, whose button
			// also opens BindingBankCard; a transfer account goes straight to editing the card.
			if(StringUtils.isEmpty(type) || type.equals("1")){ 
				 showChangeTypePop(); // 未设置或者为现金账户，现在设置
			}
			else if(type.equals("2")){  // 转账账户
				Intent intent = new Intent(this, BindingBankCard.class);
				intent.putExtra("AccountInfo", doctorAccountInfo);
				startActivityForResult(intent, requestCode_binding);
			}
			break;
		case R.id.rl_record:
			startActivity(new Intent(this,WithdrawRecord.class));
			break;
		default:
			break;
		}
	}

	/** 设置数据 */
	private void setData() {
		// 余额
		tv_price.setText(new StringBuilder().append(
				Integer.valueOf(doctorAccountInfo.getBalance()) / 100).append("元").toString());
		// Amounts arrive as strings in fen, and integer division by 100 drops the remainder, so
		// "12345" shows as 123元 and "99" as 0元; the balance line above works the same way.
		tv_withdrawal.setText(new StringBuilder().append(
				Integer.valueOf(doctorAccountInfo.getLeastMoney()) / 100).append("元").toString());
		// 账户类型
		String type = doctorAccountInfo.getPayType();
		// Unset and cash keep the selector background because onClick still reacts for them;
		// transfer gets plain white because the row is inert.
		if (StringUtils.isEmpty(type) || type.equals("1")) { // 未设置或现金
			rl_type.setBackgroundResource(R.drawable.default_item_selector);
			if(StringUtils.isEmpty(type)){
				tv_type.setText("未设置");
			}else if(type.equals("1")){
				tv_type.setText("现金");
			}
		} else {
			rl_type.setBackgroundColor(Color.WHITE);
			tv_type.setText("转账");
		}
		// 银行卡信息
		if ("2".equals(type)) {
			String bankName = doctorAccountInfo.getBankName();
			String bankCard = doctorAccountInfo.getBankCard();
			// Bank names longer than 8 characters are cut to their first 8 plus an ellipsis.
			if (bankName.length() > 8) {
				bankName = new StringBuilder().append(
						bankName.substring(0, 8)).append("……").toString();
			}
			// Only the last four card digits are shown, so "6222001234" becomes "**** 1234" after
			// the name; a card of 4 or fewer characters shows only the mask.
			if(bankCard.length() > 4){
				tv_card.setText(new StringBuilder().append(bankName).append(
						" ****")
						.append(bankCard.substring(bankCard.length() - 4,bankCard.length())).toString());
			}else{
				tv_card.setText(new StringBuilder().append(bankName).append(
						" ****").toString());
			}
			// The card and last-record labels change only for transfer accounts. The record shown
			// is the first list entry, with its time cut to 7 characters and its amount converted
			// from fen by FengToYuan.
			if(doctorAccountInfo.getResult() != null && doctorAccountInfo.getResult().size() != 0){ // 有提现记录，显示最后一条记录
				String lastRecord = "最后一次：";
				String lastTime = doctorAccountInfo.getResult().get(0).getInsertTime();
				String money = doctorAccountInfo.getResult().get(0).getRealMoney();
				tv_record.setText(new StringBuilder().append(lastRecord)
						.append(lastTime.substring(0,7)) // 年-月
						.append(" ")
						.append(StringUtils.FengToYuan(money, 0))
						.append("元").toString());
			}
		}
	}

	/** 修改起提金额 可自行设置 */
	private void showChangeMoneyPop() {
		if(isDoctorAccountInfoNull()){
			return;
		}
		// Created once and then reused; the listener passes back the new minimum in fen, which is
		// sent to the server.
		if (changeLeastMoney == null) {
			changeLeastMoney = new PopChangeLeastMoney(this,
					new PopChangeLeastMoney.I_ClickListener() {
						@Override
						public void btnClick(int price) { // 分
							updateDoctorLeastMoney(price);
						}
					});
		}
		// Opens prefilled with the currently stored minimum.
		changeLeastMoney.show(doctorAccountInfo.getLeastMoney());
	}

	/** 设置账户类型 绑定银行卡 */
	private void showChangeTypePop() {
		// Created lazily in the same way; the button passes the current info to BindingBankCard,
		// and the result arrives in onActivityResult.
		if (accountType == null) {
			accountType = new PopAccountType(this, new PopAccountType.I_ClickListener() {
                        @Override
                        public void btnClick() {
                            Intent intent = new Intent(MyAccount.this,
                                    BindingBankCard.class);
                            intent.putExtra("AccountInfo", doctorAccountInfo);
                            startActivityForResult(intent, requestCode_binding);
                        }
                    });
		}
		accountType.show();
	}

	/****************************** 接口操作 ******************************/

	/** 获取账户信息 */
	private void getDoctorAccountInfo() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The request is keyed only by the logged-in doctor's id.
		map.put("doctorUid", AppConfig.getUserId());
		MyAfinalHttp.getInstance().finalPost(
				"baseinfo.DoctorAccountApi.getDoctorAccountInfo", map,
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
						// The data string is parsed by Gson straight into the account info and the
						// screen is redrawn. A server-reported failure goes to onFailure with a
						// null Throwable.
						if (t.isSuccess()) {
							Type netDoctorAccountInfoListType = new TypeToken<NetDoctorAccountInfo>() {
							}.getType();
							Gson gson = new Gson();
							doctorAccountInfo = gson.fromJson(t.getData(),
									netDoctorAccountInfoListType);
							setData();
						} else {
							this.onFailure(null, t.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						// The retry action on the error view runs the whole fetch again.
						showError(new Runnable() {
							@Override
							public void run() {
								getDoctorAccountInfo();
							}
						});
						// A null Throwable means the server reported the failure, so its message
						// is shown; a real exception gets the generic failure toast.
						if (t == null) {
							CustomToast.showToast(MyAccount.this, strMsg);
						} else {
							CustomToast.showFalseToast(MyAccount.this);
						}
					}
				});
	}

	/** 修改起提金额 */
	private void updateDoctorLeastMoney(final int price) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("doctorUid", AppConfig.getUserId());
		// leastMoney is sent in fen, exactly as the popup returned it.
		map.put("leastMoney", price);
		MyAfinalHttp.getInstance().finalPost(
				"baseinfo.DoctorAccountApi.updateDoctorLeastMoney", map,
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
						// The label and cached value change only after the server accepts, while
						// its message is toasted either way. The label uses the same truncating
						// division as setData, so 5050 shows as 50元.
						if (t.isSuccess()) { // 设置起提金额成功
							tv_withdrawal.setText(new StringBuilder().append(price / 100).append("元").toString());
							doctorAccountInfo.setLeastMoney(new StringBuilder().append(price).toString());
						}
						CustomToast.showToast(MyAccount.this, t.getMessage());
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						CustomToast.showFalseToast(MyAccount.this);
					}
				});
	}
	
	/**
	 * Stays true until the account info has been fetched, restored or returned from binding.
	 */
	private boolean isDoctorAccountInfoNull(){
		if(doctorAccountInfo == null){
			return true;
		}
		return false;
	}
}
