/*
 * Launcher screen that decides where the app goes next. With auto-login on, and a saved user whose
 * login id equals the stored DoctorAccount, it puts that user in AppContext and goes straight to
 * the guide or main screen. Otherwise it shows a fading splash and, once the animation ends, opens
 * the guide or the login screen. Either way the activity finishes itself, so it does not stay on
 * the back stack.
 */
package com.torlelio.hospital.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.activity.GuidePage;
import com.torlelio.hospital.activity.Login;
import com.torlelio.hospital.activity.MainActivity;
import com.torlelio.hospital.bean.User;
import com.torlelio.hospital.tools.CommonTools;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.tools.Tools;

public class AppStart  extends Activity {

	private TextView tv_hosname;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isAutoLogin = AppConfig.getBoolean(AppStart.this, "AUTO_LOGIN", false);
		User doc = CommonTools
				.fileToDoctor(AppStart.this);
		String doctorAccount = AppConfig.getString(AppStart.this, "DoctorAccount", "");

		// doc is checked for null before getLoginId is called; a saved user whose id differs from
		// the stored account falls through to the splash path.
		if (isAutoLogin && doc != null && doc.getLoginId().equals(doctorAccount)) {
			AppContext co = (AppContext) getApplication();
			co.user = doc;

			if (AppConfig.isNeedToGuide(this)) {
				// The launch intent is reused, so its extras reach GuidePage along with page=1.
				Intent intent = getIntent();
				intent.setClassName(AppStart.this, GuidePage.class.getName());
				intent.putExtra("page", 1);
				startActivity(intent);
			} else {
				Intent intent = getIntent();
				boolean isNotce = intent.getBooleanExtra("NOTICE", false);
				// Only with the NOTICE extra is the launch intent, extras included, retargeted to
				// MainActivity; otherwise a fresh intent without extras is used.
				if(isNotce) {
					intent.setClassName(AppStart.this, MainActivity.class.getName());
					startActivity(intent);
				} else {
					startActivity(new Intent(AppStart.this, MainActivity.class));
				}
			}
			finish();
		} else {
            View view = View.inflate(this, R.layout.start, null);
            tv_hosname = (TextView) view.findViewById(R.id.tv_hosname);

			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) tv_hosname.getLayoutParams();
			// Scales the 200 base margin by the device rate, e.g. a rate of 1.5 gives 300.
			ll.topMargin = (int) (200.0 * Tools.getRate(this));
			tv_hosname.setLayoutParams(ll);

			String hosname = AppConfig.getString(this, "APPHOS_NAME");
			if (StringUtils.isEmpty(hosname)) {
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.welcome_first));
			} else {
				tv_hosname.setText(hosname);
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.welcome_second));
			}
			setContentView(view);
			// Fades from 30% to full opacity over 2500 ms; redirectTo runs only when the animation
			// ends.
			AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
			aa.setDuration(2500);
			view.startAnimation(aa);
			aa.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation arg0) {
					redirectTo();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {

				}
			});
		}
	}

	private void redirectTo() {
		if (AppConfig.isNeedToGuide(this)) {
			Intent intent = new Intent(this, GuidePage.class);
			intent.putExtra("page", 1);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, Login.class);
			startActivity(intent);
		}
		finish();
	}
}
