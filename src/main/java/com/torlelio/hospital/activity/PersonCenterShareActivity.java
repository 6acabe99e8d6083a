/*
 * Invitation screen that offers several ways to share the app. On creation it shows or hides the
 * WeChat row by the installed WeChat client's supported API level, and picks the zero row or the
 * card row from a boolean intent extra. Taps go to a share helper, an SMS screen, a QR card
 * screen, a WeChat timeline text post or the system share chooser. Only the last two use
 * smsContent, which stays empty until setSms fills it.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.torlelio.hospital.R;
import com.torlelio.hospital.contant.Constant;
import com.torlelio.hospital.tools.ShareFileDown;

/**
 * 分享好友
 *
 */
public class PersonCenterShareActivity extends BaseActivity implements View.OnClickListener{

	private String smsContent = "";
	private LinearLayout layoutZero, layoutCard, layoutWX;
	@Override
	protected int getLayout() {
		return R.layout.person_center_share_activity;
	}
	@Override
	protected void initComponent() {
		setTitle("邀请好友");
		showTitleBackButton();
		layoutZero = (LinearLayout) findViewById(R.id.share_layout_zero);
		layoutCard = (LinearLayout) findViewById(R.id.share_layout_card);
		layoutWX = (LinearLayout) findViewById(R.id.share_layout_wx);
		// Both helpers read the layouts found just above, so they must run after those
		// findViewById calls.
		setWxVisible();
		setIntentVisible();
		
	}
	@Override
	protected void registerListener() {
		findViewById(R.id.share_zero).setOnClickListener(this);
		findViewById(R.id.share_sms).setOnClickListener(this);
		findViewById(R.id.share_card).setOnClickListener(this);
		findViewById(R.id.share_weixin).setOnClickListener(this);
		findViewById(R.id.share_other).setOnClickListener(this);
	}
	private IWXAPI api;
	
	private void setWxVisible(){
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",false);
		api.registerApp("YOUR_WX_APP_ID");
		// The comparison is strict, so a client reporting exactly the threshold level gets the
		// WeChat row hidden.
		if (api.getWXAppSupportAPI()>Constant.TIMELINE_SUPPORTED_VERSION) {
			layoutWX.setVisibility(View.VISIBLE);
		}else{
			layoutWX.setVisibility(View.GONE);
		}
	}
	
	private void setIntentVisible(){
		// A true extra shows the card row and hides the zero row; a missing extra defaults to
		// false and gives the reverse.
		if(getIntent().getBooleanExtra("ISLOVE", false)){
				layoutZero.setVisibility(View.GONE);
				layoutCard.setVisibility(View.VISIBLE);
		}else{
				layoutZero.setVisibility(View.VISIBLE);
				layoutCard.setVisibility(View.GONE);
		}
	}
	
	private void setSms(){
		smsContent = "健康之路APP全新改版上线！\n健康之路医生端APP：同行便捷沟通、跨院学术交流平台，管理病人的神器，还等什么...赶紧拿起手机下载吧： "+app.docURL+" ，账号快速开通热线：400-000-0000";
	}
	
	private String buildTransaction(final String type) {
		// For example, "text" at millis 1700000000000 yields "text1700000000000", and null yields
		// only the millis.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	/**
	 * 分享到微信
	 */
	private void shareWX(){
		// This local api shadows the field registered in setWxVisible and is not registered
		// itself.
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		WXTextObject textObj = new WXTextObject();
		textObj.text = smsContent;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = smsContent;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		// Scene 1 is the SDK's timeline scene, matching the timeline version check that decides
		// whether this row is shown.
		req.scene = 1;
		api.sendReq(req);
	}
	/**
	 * 调系统分享
	 */
	private void share(){
		
		Intent intent = new Intent(Intent.ACTION_SEND); 
		intent.putExtra(Intent.EXTRA_TEXT, smsContent); 
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setType("text/plain");
		startActivity(Intent.createChooser(intent, "分享")); 
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.share_zero:
			new ShareFileDown(this).showShareActivity();
			break;
		case R.id.share_sms:
			startActivity(new Intent(this, PersonCenterSmsActivity.class));
			break;
		case R.id.share_card:
			startActivity(new Intent(this, QRCodeCardActivity.class).putExtra("QRCode", app.user.getUrl()));
			break;
			
		case R.id.share_weixin:
			// The text must be built before sending, or the WeChat message and the system share
			// would carry an empty string.
			setSms();
			shareWX();
			break;
		case R.id.share_other:
			setSms();
			share();
			break;
		default:
			break;
		}
	}
	
}
