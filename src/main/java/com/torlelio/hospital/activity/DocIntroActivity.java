/*
 * Shows the "intro" extra as HTML-formatted text under a profile title.
 */
package com.torlelio.hospital.activity;

import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.torlelio.hospital.R;

public class DocIntroActivity extends BaseActivity {

    TextView tv_intro;

    @Override
    protected int getLayout() {
        return R.layout.activity_docintro;
    }

    @Override
    protected void initComponent() {
        setTitle("个人简介");
        showTitleBackButton();

        tv_intro = (TextView) findViewById(R.id.tv_intro);
        String intro = getIntent().getStringExtra("intro");
        // A missing or empty intro, or the literal text "null", is shown as empty text.
        tv_intro.setText(Html.fromHtml(TextUtils.isEmpty(intro) || intro.equals("null") ? "" : intro));
    }

    @Override
    protected void registerListener() {

    }

}
