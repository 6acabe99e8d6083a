/*
 * Shows one followed organization: initComponent reads the launch extras, sets up the header and
 * buttons, then requests the organization record from the server and fills the name, icon, HTML
 * intro, address and phone. Taps on the intro, phone, history and follow buttons go through the
 * single onClick switch, and the follow and unfollow buttons each confirm in a PopDialog before
 * AttentionUserOrg posts the change. OrgID is filled in registerListener, which the base class
 * calls after initComponent, so it is set before any click can reach AttentionUserOrg. opentype
 * picks where the back button goes and what happens after a successful unfollow.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppManager;
import com.torlelio.hospital.bean.NetOrganization;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.ImageLoaderHelper;
import com.torlelio.hospital.widget.PopDialog;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

public class AttentionOrganiDetail extends BaseActivity implements View.OnClickListener {
	private TextView tv_name, tv_describe, tv_phone, tv_address, tv_message_history, tv_addressbook;
	private ImageView iv_icon;
	private LinearLayout ll_address, ll_addressbook;
	private Button btn_unrattent,btn_attention;

	/**
	 * OrgDiscribe starts empty and holds the raw HTML intro once the request succeeds; the intro
	 * screen receives whatever it holds when tapped.
	 */
	public String OrgID, OrgDiscribe = "";
	/**
	 * Both values come from integer extras that default to 0 when absent; opentype 1 means the
	 * screen was opened from a list where the organization may not be followed yet.
	 */
	private int isAttention;
	private int opentype;

	@Override
	protected int getLayout() {
		return R.layout.activity_attention_orgni_detail;
	}

	@Override
	protected void initComponent() {

		AppManager.getAppManager().finishActivityWithoutSelf(AttentionOrganiDetail.class,this);

		setTitle("健康报");

		// The fixed title set just above stays only when org_name is missing or empty.
		String orgName = getIntent().getStringExtra("org_name");

		if (!TextUtils.isEmpty(orgName)) {
			setTitle(orgName);
		}
		
		opentype = getIntent().getIntExtra("com.torlelio.hospital.adapter.RelationAttentionAdapter.opentype", 0);
		isAttention = getIntent().getIntExtra("com.torlelio.hospital.adapter.RelationAttentionAdapter.isAttention", 0);

		showTitleBackButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// opentype 0 returns to RelationAttention, any other value to
				// RelationAttentionOrg; this screen is finished either way.
				if(opentype==0){
					startActivity(new Intent(AttentionOrganiDetail.this,RelationAttention.class));
					
				}else{
					startActivity(new Intent(AttentionOrganiDetail.this,RelationAttentionOrg.class));
				}
				finish();
			}
		});

		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_describe = (TextView) findViewById(R.id.tv_describe);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_address = (TextView) findViewById(R.id.tv_address);
		ll_addressbook = (LinearLayout) findViewById(R.id.ll_addressbook);
		tv_message_history = (TextView) findViewById(R.id.tv_message_history);
		tv_addressbook = (TextView) findViewById(R.id.tv_addressbook);
		btn_unrattent = (Button) findViewById(R.id.btn_unrattent);
		btn_attention = (Button) findViewById(R.id.btn_attention);
		View v_line = findViewById(R.id.v_line);
		
		// The contact block is shown and the address-book entry and divider are hidden, so the
		// tv_addressbook case in onClick does nothing that can be reached through a visible view.
		ll_addressbook.setVisibility(View.VISIBLE);
		ll_address.setVisibility(View.VISIBLE);
		tv_describe.setVisibility(View.VISIBLE);
		tv_phone.setVisibility(View.VISIBLE);
		tv_address.setVisibility(View.VISIBLE);
		tv_addressbook.setVisibility(View.GONE);
		v_line.setVisibility(View.GONE);
		
		
		// Only an unfollowed organization opened with opentype 1 gets the follow button; in every
		// other case the buttons keep their layout visibility.
		if(opentype == 1 && isAttention != 1) {
			btn_unrattent.setVisibility(View.GONE);
			btn_attention.setVisibility(View.VISIBLE);
		}
		
		// The request reads org_id straight from the intent, so it does not depend on OrgID, which
		// is set later.
		getOrgnizIntro();

	}

	@Override
	protected void registerListener() {
		tv_phone.setOnClickListener(this);
		tv_message_history.setOnClickListener(this);
		tv_addressbook.setOnClickListener(this);
		btn_unrattent.setOnClickListener(this);
		btn_attention.setOnClickListener(this);
		tv_describe.setOnClickListener(this);

		OrgID = getIntent().getStringExtra("org_id");
	}

	private void getOrgnizIntro() {
		String methodName = "baseinfo.HospitalApi.queryHospitalById";
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("hospitalId", getIntent().getStringExtra("org_id"));
		// Only these five columns are asked for, and they map to the five NetOrganization getters
		// used in onSuccess.
		map.put("columns", "hosName,photoUri,intro,contact,address");
		MyAfinalHttp.getInstance().finalPost(methodName, map, new AjaxCallBack<Result>() {
			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}

			@Override
			public void onSuccess(Result t) {
				super.onSuccess(t);
				showContent();
				// When the server reports no success the fields keep their layout text and no
				// message is shown; the overlay is still cleared by showContent above.
				if (t.isSuccess()) {
					TypeToken<NetOrganization> token = new TypeToken<NetOrganization>() {};
					NetOrganization org = new Gson().fromJson(t.getData(), token.getType());
					// The raw HTML is kept for the intro screen while the view shows it rendered.
					OrgDiscribe = org.getIntro();
					tv_describe.setText(Html.fromHtml(org.getIntro()));
					tv_address.setText(org.getAddress());
					tv_phone.setText(org.getContact());
					tv_name.setText(org.getHosName());
					ImageLoaderHelper.displayOrgImage(iv_icon, org.getPhotoUri());

				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showContent();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showContent();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_describe:// 简介
			Intent intentDiscibe = new Intent(AttentionOrganiDetail.this, AttentionOrganiDiscribe.class);
			intentDiscibe.putExtra("org_name", getIntent().getStringExtra("org_name"));
			intentDiscibe.putExtra("ORG_DISCRIBE", OrgDiscribe);
			startActivity(intentDiscibe);
			break;
		case R.id.tv_phone:// 拨打电话
			// The number comes from the view's current text, so before the request succeeds it is
			// whatever the layout put there.
			String tel = ((TextView) v).getText().toString();
			PopDialog dialog = new PopDialog(this, tel, "呼叫", "取消", new PopDialog.I_ClickListener() {

				@Override
				public void btnCertain() {
					// ACTION_CALL dials straight away rather than opening the dialer, and the
					// dialog confirmation is the only step before it.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
					 startActivity(intent);
				}

				@Override
				public void btnCancel() {

				}
			});
			dialog.show();

			break;
		case R.id.tv_message_history:// 历史消息
			Intent intent = new Intent(AttentionOrganiDetail.this, NewsList.class);
			intent.putExtra("org_id", getIntent().getStringExtra("org_id"));
			intent.putExtra("org_name", getIntent().getStringExtra("org_name"));
			startActivity(intent);
			break;
		case R.id.btn_unrattent://取消关注
			PopDialog unAttDialog = new PopDialog(this, "确定取消关注？", "确定", "取消", new PopDialog.I_ClickListener() {

				@Override
				public void btnCertain() {
					// Type 1 selects the delete endpoint in AttentionUserOrg.
					AttentionUserOrg(OrgID,1);
				}

				@Override
				public void btnCancel() {

				}
			});
			unAttDialog.show();
			break;
		case R.id.btn_attention://关注
			PopDialog attDialog = new PopDialog(this, "确定关注？", "确定", "取消", new PopDialog.I_ClickListener() {

				@Override
				public void btnCertain() {
					// Type 0 selects the add endpoint in AttentionUserOrg.
					AttentionUserOrg(OrgID,0);
				}

				@Override
				public void btnCancel() {

				}
			});
			attDialog.show();
			break;
		case R.id.tv_addressbook:
			break;
		}
	}
	

	/**
	 * Posts the user id and orgId to the add endpoint when type is 0 and to the delete endpoint
	 * for any other value, then updates the buttons or leaves the screen depending on type and
	 * opentype.
	 */
	public void AttentionUserOrg(String orgId,final int type) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", AppConfig.getUserId());
		map.put("orgId",orgId);
		String methodName;
		if(type == 0){
			methodName = "baseinfo.IMApiImpl.addUserOrg";
		}else{
			methodName = "baseinfo.IMApiImpl.delUserOrg";
		}
		MyAfinalHttp.getInstance().finalPost(methodName, map, new AjaxCallBack<Result>() {
			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}

			@Override
			public void onSuccess(Result t) {
				super.onSuccess(t);
				showContent();
				// After an unfollow with opentype 1 the user stays here and can follow again; with
				// opentype 0 the screen is replaced by RelationAttentionOrg.
				if (t.isSuccess()) {
					if(type == 0){
						CustomToast.showToast(AttentionOrganiDetail.this, "关注成功！");
						btn_unrattent.setVisibility(View.VISIBLE);
						btn_attention.setVisibility(View.GONE);
					}else{
						CustomToast.showToast(AttentionOrganiDetail.this, "取消关注成功！");
						if(opentype == 1){
							btn_unrattent.setVisibility(View.GONE);
							btn_attention.setVisibility(View.VISIBLE);
						}else{
							startActivity(new Intent(AttentionOrganiDetail.this, RelationAttentionOrg.class));
							finish();
						}

					}
				} else {
					// A server-side failure goes through the two-argument onFailure with a null
					// Throwable, which makes it show the server's message instead of the generic
					// failure toast.
					onFailure(null, t.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showContent();
				// A null Throwable marks a failure reported by the server with a message; any
				// other Throwable gets the generic failure toast.
				if (t == null) {
					CustomToast.showToast(AttentionOrganiDetail.this, strMsg);
				} else {
					CustomToast.showFalseToast(AttentionOrganiDetail.this);
				}
			}
		});

	}

}
