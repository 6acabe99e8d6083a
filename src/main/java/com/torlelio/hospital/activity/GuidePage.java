/*
 * Shows full-screen guide images from the assets folder in a swipeable pager. It then stores the
 * current app version name as the one whose guide was shown. The folder is chosen from
 * Tools.getRate, and one page view is built per image. A tap on the pager, the go button or the
 * pager's finish callback leaves the guide. Opened with a positive "page" extra, it routes to
 * MainActivity (auto-login) or to Login; otherwise it just closes.
 */
package com.torlelio.hospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppContext;
import com.torlelio.hospital.bean.User;
import com.torlelio.hospital.tools.CommonTools;
import com.torlelio.hospital.tools.ImageUtils;
import com.torlelio.hospital.tools.Tools;
import com.torlelio.hospital.widget.GuideViewpager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class GuidePage extends Activity implements GuideViewpager.OnMyTouchListener
{
	private GuideViewpager viewPager;
	private ArrayList<View> pageViews;
	private Button btn_go;
	/**
	 * Taken from the "page" extra, -1 when absent; only values above zero trigger redirectTo
	 * instead of a plain finish.
	 */
	private int isAppStart;

	/**
	 * 定义ViewGroup用于装载页面和圆点容器
	 */
	private ViewGroup viewPics;
	private ViewGroup viewPoints;
	/**
	 * 定义圆点容器的圆点图标
	 */
	Bitmap point;
	Bitmap point_focus;

	private ImageView imageView;

	/**
	 * Set in init before any image is read, because getImageFromAssetFile builds its paths from
	 * it.
	 */
	private String folderName = "guide";
	private final String folderName_480 = "guide";
	private final String folderName_720 = "guidetwo";
	private final String folderName_1080 = "guidethree";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		init();
	}

	private void init()
	{
		isAppStart = this.getIntent().getIntExtra("page", -1);
		LayoutInflater inflater = getLayoutInflater();
		viewPics = (ViewGroup) inflater.inflate(R.layout.guide_page, null);

		viewPoints = (ViewGroup) viewPics.findViewById(R.id.viewGroup);
		viewPager = (GuideViewpager) viewPics
				.findViewById(R.id.guide_page_viewpager);
		btn_go = (Button) viewPics.findViewById(R.id.btn_go);
		btn_go.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Same routing as onSingleTouch and onFinish.
				if (isAppStart > 0)
				{
					redirectTo();
				} else
				{
					finish();
				}
			}
		});
		try
		{
			double rate = Tools.getRate(this);
			String images[] = null;
			// Rate above 2 uses the guidethree folder, above 1 the guidetwo folder, otherwise
			// guide.
			if (rate > 2)
			{
				folderName = folderName_1080;
				images = getResources().getAssets().list(folderName_1080);
			} else if (rate > 1)
			{
				folderName = folderName_720;
				images = getResources().getAssets().list(folderName_720);
			} else
			{
				folderName = folderName_480;
				images = getResources().getAssets().list(folderName);
			}
			point = ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.point));
			point_focus = ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.point_foucs));
			pageViews = new ArrayList<View>();
			// Each asset file in the chosen folder becomes one page, in the order the asset
			// listing returns them.
			for (int i = 0; i < images.length; i++)
			{
				View view = inflater.inflate(R.layout.guide_page_item, null);
				view.findViewById(R.id.guide_page_bg)
						.setBackgroundDrawable(this.getImageFromAssetFile(images[i]));
				pageViews.add(view);
			}
		} catch (IOException e)
		{
			// If listing fails, pageViews stays unset.
			e.printStackTrace();
		}

		viewPager.setOnMyTouchListener(this);
		setContentView(viewPics);
		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());

		// 记录已展示引导页的版本号
		String CurrerVersionName = "";
		try
		{
			CurrerVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		// Written on every display of the guide; an empty string is stored if the version name
		// cannot be read.
		AppConfig.putString(getApplicationContext(), "hasShowGuideVersion", CurrerVersionName);
	}

	/**
	 * 方法描述：从assets当前目录中读取图片
	 */
	private Drawable getImageFromAssetFile(String fileName) {
		// The path is folderName, then the platform separator, then fileName, e.g. guidetwo/ plus
		// the file name.
		Drawable image = null;
		StringBuffer sBuffer = new StringBuffer(folderName);
		sBuffer.append(File.separator).append(fileName);
		try {
			AssetManager am = getAssets();
			InputStream is = am.open(sBuffer.toString());
			// 图片工厂
			BitmapFactory.Options options = new BitmapFactory.Options();

			// RGB_565 uses 2 bytes per pixel instead of 4, halving memory for these full-screen
			// images.
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			options.inPurgeable = true;
			options.inInputShareable = true;

			// 通过is获取到bitmap,配置完options,就可以根据图片资源获取到bitmap了
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
			image = new BitmapDrawable(getResources(), bitmap);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when the file cannot be opened or decoded, which leaves that page without a
		// background.
		return image;
	}

	/**
	 * 方法描述：定义一个适配器
	 * 
	 */
	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		/**
		 * Pages are prebuilt views, so each view is attached and returned as its own key;
		 * isViewFromObject compares by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	/**
	 * 定义一个ViewPager页面的改变事件的监听类
	 * 
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int index) {

		}

		@Override
		public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
			// Both branches hide btn_go, so any scroll hides the button whichever page is current.
			if (index == pageViews.size() - 1) {
				btn_go.setVisibility(View.GONE);
			} else {
				btn_go.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageSelected(int position) {
		}
	}

	public void redirectTo() {
		// Auto-login needs three things: the stored flag, a saved user file, and that user's
		// loginId matching the stored account.
		boolean autoLogin = AppConfig.getBoolean(this, "AUTO_LOGIN", false);
		User doc = CommonTools.fileToDoctor(this);
		String doctorAccount = AppConfig.getString(this, "DoctorAccount", "");
		if (autoLogin && doc != null && doc.getLoginId().equals(doctorAccount)) {
			// 这里借助AppContext保存doctor
			AppContext appContext = (AppContext) getApplication();
			appContext.user = doc;
			// With the NOTICE extra, the incoming intent is reused and retargeted to MainActivity
			// so its extras carry over.
			if (getIntent().getBooleanExtra("NOTICE", false)) {
				Intent i = getIntent();
				i.setClassName(this, MainActivity.class.getName());
				startActivity(i);
			} else {
				Intent intent = new Intent();
				intent.setClass(GuidePage.this, MainActivity.class);
				startActivity(intent);
			}

		} else {
			Intent intent = new Intent();
			intent.setClass(GuidePage.this, Login.class);
			startActivity(intent);
		}
		// The guide closes whichever screen was started.
		finish();
	}

	@Override
	public void onSingleTouch() {
		if (isAppStart > 0) {
			redirectTo();
		} else {
			finish();
		}
	}

	@Override
	public void onMove() {
	}

	@Override
	public void onFinish() {
		if (isAppStart > 0) {
			redirectTo();
		} else {
			finish();
		}
	}

}
