/*
 * Shows a phone-clinic report passed in the intent as a JSON string under CONTENT. Its TITLE and
 * CONTENT_HTML fields are loaded as HTML into two WebViews. A button opens PhoneClinic in message
 * mode, so that screen fetches its open status before loading the list.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.torlelio.hospital.R;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * @desc 电话诊所 报告
 */
public class PhoneClinicMonReport extends BaseActivity implements View.OnClickListener {

	private WebView wb_title;
	private WebView wb_context;
	private Button btn_myPhoneClinic;

	public static final String TITLE = "TITLE";
	public static final String CONTENT_HTML = "CONTENT_HTML";
	public static final String CONTENT = "CONTENT";

	@Override
	protected int getLayout() {
		return R.layout.activity_phone_clinic_mon_report;
	}

	@Override
	protected void initComponent() {
		// finish() only schedules closing, so the method keeps running; the null check below stops
		// it before parsing.
		if (!getIntent().hasExtra(CONTENT)){
			finish();
		}
		setTitle("电话诊所");
		showTitleBackButton();

		wb_title = (WebView) findViewById(R.id.wb_title);
		wb_context = (WebView) findViewById(R.id.wb_context);
		btn_myPhoneClinic = (Button) findViewById(R.id.btn_myPhoneClinic);

		try {
			String content = getIntent().getStringExtra(CONTENT);
			if (content == null) {
				return;
			}
			JSONObject jsonObject=new JSONObject(content);
			// optString returns an empty string for a missing key, so a missing field loads an
			// empty page, not an error.
			String title = jsonObject.optString(TITLE);
			String contentHtml = jsonObject.optString(CONTENT_HTML);

			// The HTML is loaded with a null base URL, so relative links in it have nothing to
			// resolve against.
			wb_title.loadDataWithBaseURL(null, title, "text/html", "utf-8", null);
			wb_context.loadDataWithBaseURL(null, contentHtml, "text/html", "utf-8", null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void registerListener() {
		btn_myPhoneClinic.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_myPhoneClinic:
				Intent intent = new Intent(this, PhoneClinic.class);
				// fromMsg makes PhoneClinic query the open status from the server before it loads
				// the appointment list.
				intent.putExtra("fromMsg",true);
				startActivity(intent);
				break;
			default:
				break;
		}
	}
}
