/*
 * Shows an app-opening screen with intro text taken from the intent and a price fetched from the
 * server, and the button moves on to AddDep. While the price loads, the progress view is shown.
 * Any response code other than "10000", or a network failure, shows the error view, and its retry
 * runs the whole request again.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.app.NetUpdatePriceByLczc;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CommonTools;
import com.torlelio.hospital.tools.StringUtils;

import net.tsz.afinal.http.AjaxCallBack;

public class WlzxOpened extends BaseActivity implements View.OnClickListener {

	private TextView tv_appintr,tv_wlzx_price;
	private Button btn_open_wlzx;
	private String appintr;

	@Override
	protected int getLayout() {
		return R.layout.activity_wlzx_open;
	}

	@Override
	protected void initComponent() {
		setTitle("开通应用");
		showTitleBackButton();
		appintr = getIntent().getStringExtra("appintr");
		tv_wlzx_price=(TextView) findViewById(R.id.tv_wlzx_price);
		tv_appintr = (TextView) findViewById(R.id.tv_appintr);
		btn_open_wlzx = (Button) findViewById(R.id.btn_open_wlzx);
		btn_open_wlzx.setOnClickListener(this);
		setData();
	}

	@Override
	protected void registerListener() {}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_open_wlzx:
			Intent intent = new Intent(this, AddDep.class);
			startActivity(intent);
			// Finishing here means pressing back in AddDep skips this screen.
			finish();
			break;
		}
	}

	private void setData() {
		tv_appintr.setText(appintr);
		getUpdatePriceByLczc();
	}
	//获取图文问诊价格
	private void getUpdatePriceByLczc(){
		CommonTools.getUpdatePriceByLczc(this, new AjaxCallBack<Result>() {
			@Override
			public void onStart() {
				showProgress();
			}
			@Override
			public void onSuccess(Result t) {
				showContent();
				// "10000" is the only code treated as success; the server message passed on is not
				// shown, because onFailure only shows the retry view.
				if(!t.getCode().equals("10000")){
					onFailure(null, t.getMessage());
					return;
				}
				TypeToken<NetUpdatePriceByLczc> mToken = new TypeToken<NetUpdatePriceByLczc>() {};
				NetUpdatePriceByLczc imageprice = new Gson().fromJson(t.getData(), mToken.getType());
				// textPrice goes through the same FengToYuan call used for withdrawal amounts
				// before it is displayed.
				String price=StringUtils.FengToYuan(imageprice.getTextPrice(), 0);
				tv_wlzx_price.setText(price);
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				showError(new Runnable() {
					@Override
					public void run() {
						getUpdatePriceByLczc();
					}
				});
			}
		});
	}
}
