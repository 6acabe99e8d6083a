/*
 * Shows an organization's HTML description from the ORG_DISCRIBE extra, titled by org_name when
 * that extra is not empty, with a back button that only finishes.
 */
package com.torlelio.hospital.activity;

import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.torlelio.hospital.R;

public class AttentionOrganiDiscribe extends BaseActivity {

	@Override
	protected int getLayout() {
		return R.layout.activity_attention_discribe;
	}

	@Override
	protected void initComponent() {
		showTitleBackButton();
		setTitle("健康报");

		String orgName = getIntent().getStringExtra("org_name");

		if (!TextUtils.isEmpty(orgName)) {
			setTitle(orgName);
		}

		TextView tv = (TextView) findViewById(R.id.tv_attention_discribe);
		String orgDiscribe = getIntent().getStringExtra("ORG_DISCRIBE");
		// The text arrives as raw HTML from the detail screen and is rendered here.
		tv.setText(Html.fromHtml(orgDiscribe));

	}

	@Override
	protected void registerListener() {

	}

}
