/*
 * Shows one feedback entry passed in through intent extras and loads its reply from the server by
 * feedback id. registerListener fills the entry views, hides the reply section unless the status
 * is "30", then starts the fetch. The reply is read from the first element of the response's
 * "result" array, has its HTML markup stripped and one trailing newline trimmed, and is shown
 * together with its update time.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFeedbackActivity extends BaseActivity implements View.OnClickListener{
	private TextView textMyContent;
	private TextView textAnswerContent;
	private TextView txtMyfbTime;
	private TextView txtMyfbUpdTime;
	private LinearLayout ll_reply;

	@Override
	protected int getLayout() {
		return R.layout.activity_myfeedback;
	}

	@Override
	protected void initComponent() {
		showTitleBackButton();
		textMyContent = (TextView) findViewById(R.id.myfb_content);
		textAnswerContent = (TextView) findViewById(R.id.myfb_reply);
		txtMyfbTime=(TextView)findViewById(R.id.myfb_time);
		txtMyfbUpdTime=(TextView)findViewById(R.id.myfb_updatetime);
		ll_reply=(LinearLayout)findViewById(R.id.myfb_ll_reply);
	}

	@Override
	protected void registerListener() {
		setTitle("我的反馈");
		Intent intent = getIntent();
		// Extras use fully qualified keys, which the activity that starts this one must supply.
		String myfb_content = intent.getStringExtra("com.torlelio.hospital.activity.myfb_content");
		textMyContent.setText(myfb_content);
		String myfb_time = intent.getStringExtra("com.torlelio.hospital.activity.myfb_time");
		txtMyfbTime.setText(myfb_time);
		String status=intent.getStringExtra("com.torlelio.hospital.activity.myfb_status");
		// The answer is fetched even when the reply section is hidden.
		if(!status.equals("30")){
			//如果status不为30,说明没有回复,隐藏回复信息
			ll_reply.setVisibility(View.GONE);
		}
		getFeedbackAnswer();
	}
	@Override
	public void onClick(View v) {
	}
	private void getFeedbackAnswer() {
		Intent intent =getIntent();
		String myfb_id =intent.getStringExtra("com.torlelio.hospital.activity.myfb_id");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("FeedbackId",myfb_id );
		MyAfinalHttp.getInstance().finalPost("manager.managerWS.queryAnswer", map,new AjaxCallBack<Result>() {
					@Override
					public void onStart() {
						super.onStart();
						showProgress();
					}

					@Override
					public void onSuccess(Result t) {
						super.onSuccess(t);
						showContent();
						if(t.isSuccess()){ 
							try {
								// Only the first result is read; the trailing newline that
								// fromHtml can leave is trimmed once.
								String Content = new JSONObject(t.getData()).getJSONArray("result").getJSONObject(0).getString("Content");
								String strContent = Html.fromHtml(Content).toString();
								if(strContent.endsWith("\n")){
									strContent=strContent.substring(0, strContent.length()-1);
								}
								String UpdateTime = new JSONObject(t.getData()).getJSONArray("result").getJSONObject(0).getString("Updatetime");
								textAnswerContent.setText(strContent);
								txtMyfbUpdTime.setText(UpdateTime);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							// A server-reported failure goes to onFailure with a null Throwable,
							// so the server's message is toasted.
							this.onFailure(null, t.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						// A failure restores the content view and offers no retry.
						showContent();
						if (t == null) {
							CustomToast.showToast(MyFeedbackActivity.this, strMsg);
						} else {
							CustomToast.showFalseToast(MyFeedbackActivity.this);
						}
					}
				});
	}
}
