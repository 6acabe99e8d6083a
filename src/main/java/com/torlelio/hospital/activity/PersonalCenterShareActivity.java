/*
 * Runs a hotspot-based share screen: it shows the hotspot name and password, starts a web server
 * through ServerManage for the doctor HTML page, and waits for the server to report its IP. Each
 * reported IP becomes a URL that is drawn as a QR code, shown as text, and written into two HTML
 * files in the app's files directory. Those files are rewritten by text replacement, so the last
 * URL written to each file is kept in preferences under that file's path. Leaving the screen stops
 * the server and switches Wi-Fi back on.
 */
package com.torlelio.hospital.activity;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.web.httpddemo.webServer.WebContext;
import com.web.httpddemo.webServer.WebServer;
import com.torlelio.hospital.R;
import com.torlelio.hospital.app.ServerManage;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.MadeQRCode;
import com.torlelio.hospital.tools.Tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class PersonalCenterShareActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_address;
	private TextView tv_wifiname;
	private TextView tv_wifipass;
	private ImageView iv_qr;

	public ServerManage sm;
	public WebContext wc = null;

	/**
	 * Search text for a file that has no stored address yet, so the first rewrite replaces this
	 * literal wherever it appears in the file.
	 */
	private String defaultIP = "http://192.168.43.1:9999";
	String[] fileName;

	@Override
	protected int getLayout() {
		return R.layout.personal_center_share_activity_new;
	}

	@Override
	protected void initComponent() {
		setTitle("0流量分享");
		showTitleBackButton();
		tv_address =(TextView) findViewById(R.id.tv_address);
		tv_wifiname =(TextView) findViewById(R.id.tv_wifiname);
		tv_wifipass =(TextView) findViewById(R.id.tv_wifipass);
		iv_qr = (ImageView) findViewById(R.id.iv_qr);
		// Absolute paths of the files that ipChange rewrites. Each full path is also the
		// preferences key that holds the URL last written into that file.
		fileName = new String[] { getFilesDir() + "/" + ServerManage.htmlDoctor, getFilesDir() + "/" + ServerManage.htmlplist };

		findViewById(R.id.btn_save).setOnClickListener(this);

		sm = ServerManage.getInstanse(this);
		tv_wifiname.setText(ServerManage.hotName);
		tv_wifipass.setText(ServerManage.hotPass);
		CustomToast.showToast(this,"开启热点");
		wc = new WebContext();
		wc.context = this;
		// The listener methods are the only route by which the server's state reaches this screen,
		// and ipChange is the only caller of changeFile.
		sm.startServer(wc, ServerManage.htmlDoctor, new WebServer.OnInputClickListener()
		{
			@Override
			public void inputClick(final String content)
			{
				// Posting to the main looper makes the toast run on the UI thread, whichever
				// thread the server uses for this callback.
				final Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						CustomToast.showToast(PersonalCenterShareActivity.this,content+"用户下载了你的健康之路医生端");
					}
				});
			}

			@Override
			public void ipChange(String ip)
			{
				// The server's port comes from ServerManage, so the URL is rebuilt each time only
				// the IP changes.
				final String url = "http://" + ip + ":" + ServerManage.port;
				try {
					iv_qr.setImageBitmap(MadeQRCode.Create2DCode(url, Tools.dip2px(PersonalCenterShareActivity.this,150)));
					iv_qr.setTag(url);
					// The click listener is attached only after the tag holds a URL, so onClick
					// never reads an empty tag for the QR image.
					iv_qr.setOnClickListener(PersonalCenterShareActivity.this);
				} catch (WriterException e) {
					e.printStackTrace();
				}
				tv_address.setText(url);
				for (int i = 0; i < fileName.length; i++) {
					changeFile(fileName[i], url);
				}
			}
		});
	}

	@Override
	protected void registerListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_qr:
				// The URL stored in the tag is passed as both arguments.
				Tools.createPop2Tcode(v, this, v.getTag().toString(), v.getTag().toString());
				break;
			case R.id.btn_save:
				finish();
				break;
			default:
				break;
		}
	}

	public void toggleWiFi(Context context, boolean status) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(status);
	}

	public void onDestroy() {
		Log.d("HTTPD", "hot and web server will stop");
		if (sm != null)
			sm.stopServer();
		// Runs after stopping the server and before super.onDestroy, so Wi-Fi is switched back on
		// each time the screen is destroyed.
		this.toggleWiFi(this, true);
		super.onDestroy();
	}

	/**
	 * @desc 将文件中上次保存的服务器地址替换为新地址
	 * */
	private void changeFile(String fileName, String newIP) {
		try {
			FileReader fr = new FileReader(fileName);
			BufferedReader br = new BufferedReader(fr);

			StringBuilder sb = new StringBuilder();
			String s;
			// Line breaks are dropped by readLine and each line is rejoined with a carriage return
			// before the whole text is written back.
			while ((s = br.readLine()) != null) {
				sb.append(s);
				sb.append("\r");
			}

			br.close();
			FileWriter fw = new FileWriter(fileName);
			BufferedWriter bw = new BufferedWriter(fw);

			// Replaces every occurrence of the previous URL (or defaultIP on the first run) with
			// the new one; if the stored text is not found, the file is written back with no
			// replacement.
			bw.write(sb.toString().replace(preferences.getString(fileName, defaultIP), newIP));

			bw.flush();
			bw.close();

			// Stored only after the write succeeds; if an IOException occurs, the old key stays,
			// so the next call still searches for the text that is actually in the file.
			preferences.edit().putString(fileName, newIP).commit();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
