/*
 * Shows the usage agreement and stores "agreement" as true in shared preferences, both when it
 * opens and when it is confirmed. When it is launched with the "agreement" extra set to true, the
 * back button is hidden and confirming opens Login before closing. Otherwise confirming just
 * closes the screen.
 */
package com.torlelio.hospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;

public class Doctoragument extends Activity implements View.OnClickListener{
	
	private TextView tv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patientsam);
		init();
	}
	/**
	 * <pre>
	 * 初始化控件
	 * </pre>
	 */
	private void init(){
		tv_title = (TextView) findViewById(R.id.common_title_name);
		tv_title.setText("使用协议");
		showTitleBackButton();
		// Replaces the listener set by showTitleBackButton with this activity, whose onClick also
		// finishes.
		findViewById(R.id.common_title_return).setOnClickListener(this);
		findViewById(R.id.layout_ok).setOnClickListener(this);
		if(getIntent().getBooleanExtra("agreement", false)){
			findViewById(R.id.common_title_return).setVisibility(View.GONE);
		}
		// 保存值，只显示一次
		SharedPreferences.Editor editor = AppConfig.getSharedPreferences(getApplicationContext()).edit();
		editor.putBoolean("agreement", true);
		editor.commit();
	}
	
	/**
	 * 显示返回按钮
	 */
	public void showTitleBackButton() {
		View vBack = findViewById(R.id.common_title_return);
		if (vBack != null) {
			vBack.setVisibility(View.VISIBLE);
			vBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_return:
			finish();
			break;
		case R.id.layout_ok:
			// Login is opened only in the first-launch flow; otherwise the screen just closes and
			// returns to whatever opened it.
			if(getIntent().getBooleanExtra("agreement", false)){
				startActivity(new Intent(this,Login.class));
			}
			// 保存值，只显示一次
			SharedPreferences.Editor editor = AppConfig.getSharedPreferences(getApplicationContext()).edit();
			editor.putBoolean("agreement", true);
			editor.commit();
			finish();
			break;
		default:
			break;
		}
	}

}
