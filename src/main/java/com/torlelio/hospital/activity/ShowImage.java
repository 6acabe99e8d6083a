/*
 * Full-screen viewer for one image whose path or URL arrives in the PATH extra. Remote URLs load
 * through ImageLoaderHelper. Local files are decoded on a worker thread at screen size, then set
 * and zoomed on the UI thread. Tapping the photo closes the screen. The send button either returns
 * the path to a running classz activity or starts classz with auto-send extras. onDestroy recycles
 * the bitmap and stops the worker only for local images, the ones this activity decoded itself.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppException;
import com.torlelio.hospital.app.AppManager;
import com.torlelio.hospital.photoview.PhotoView;
import com.torlelio.hospital.photoview.PhotoViewAttacher;
import com.torlelio.hospital.tools.FileUtil;
import com.torlelio.hospital.tools.ImageLoaderHelper;
import com.torlelio.hospital.tools.ImageUtils;
import com.torlelio.hospital.tools.Tools;

/**
 * @Description 查看大图界面
 */
public class ShowImage extends BaseActivity implements PhotoViewAttacher.OnPhotoTapListener,
		View.OnClickListener {

	/**
	 * Holds a URL if it contains "http" anywhere; otherwise it is treated as a local file path.
	 */
	private String theLarge;
	private PhotoView img_view;

	private Button btnSend;
	/**
	 * A non-empty reply tag only changes the send button's text.
	 */
	private String replyTag;
	/**
	 * Target activity for the send button, read from the classz extra.
	 */
	private Class classz;
	public static String BottomShow = "BottomShow";
	public static String zoomScale = "zoomScale";

	private boolean isBottomShow = true;
	/**
	 * 1 means no zoom was requested; for local images it is then replaced by a fit-to-screen
	 * scale.
	 */
	private float scale = 1;
	private Thread thread;
	/**
	 * True only on the local-decode path, which gates the cleanup in onDestroy.
	 */
	private boolean isLoacl = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleanup errors are written to the SD card error log instead of crashing the teardown.
		try {
			if (isLoacl) {
				BitmapDrawable drawable = (BitmapDrawable) img_view.getDrawable();
				if (drawable != null) {
					if (drawable.getBitmap() != null) {
						if (!drawable.getBitmap().isRecycled()) {
							drawable.getBitmap().recycle();
						}
					}
				}
				if (thread != null) {
					if (thread.isAlive() || !thread.isInterrupted()) {
						thread.interrupt();
					}
					thread = null;
				}
				System.gc();
				isLoacl = false;
			}
		} catch (Exception e) {
			FileUtil.saveAppErrorToSDCard(ShowImage.this, AppException.getCrashReport(e));
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_show_img;
	}



	@Override
	protected void initComponent() {
		showTitleBackButton();
		setTitle("图片查看");
		theLarge = getIntent().getStringExtra("PATH");
		replyTag = getIntent().getStringExtra("REPLYTAG");
		classz = (Class) getIntent().getSerializableExtra("classz");
		// The default of 1 is kept when the extra is absent.
		scale = getIntent().getFloatExtra(zoomScale, scale);
		btnSend = (Button) findViewById(R.id.btn_send);
		if (!TextUtils.isEmpty(replyTag)) {
			btnSend.setText("确定");
		}
		img_view = (PhotoView) findViewById(R.id.img_view);
		isBottomShow = getIntent().getBooleanExtra(BottomShow, true);
		if (isBottomShow == false) {
			findViewById(R.id.common_bottom).setVisibility(View.GONE);
		}
		if (theLarge.contains("http")) {
			isLoacl = false;
			ImageLoaderHelper.displayImage(img_view, theLarge,
					R.drawable.url_image_loading, R.drawable.url_image_failed,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {

						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap bitmap) {

							// Remote images get the requested zoom once loading finishes; failures
							// and cancels do nothing.
							zoomTo(scale, 0, 0);

						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}
					});
		} else {
			isLoacl = true;
			// 加载本地文件
			if (thread != null) {
				if (thread.isAlive() || !thread.isInterrupted()) {
					thread.interrupt();
				}
				thread = null;
			}
			System.gc();
			thread = new Thread() {
				@Override
				public void run() {
					super.run();
					// The target area is the screen width by the screen height minus 98dp, and the
					// thumbnail is decoded at that size.
					final int w = Tools.getDisplayMetrics(ShowImage.this).widthPixels;
					final int h = Tools.getDisplayMetrics(ShowImage.this).heightPixels
							- Tools.dip2px(ShowImage.this, 98);
					final Bitmap theBitmap = ImageUtils.loadImgThumbnail(
							ShowImage.this, theLarge, w, h);
					// The view must be touched on the UI thread, so the bitmap decoded here is
					// handed over through runOnUiThread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							img_view.setImageBitmap(theBitmap);
							// The fit scale is the smaller of the width and height ratios. For
							// example, w 1080 and h 1500 with a 540x500 bitmap give 2.0 and 3.0,
							// so 2.0 is used.
							if (scale == 1) {
								int width = theBitmap.getWidth();
								int height = theBitmap.getHeight();
								float scaleWidht = ((float) w / width);
								float scaleHeight = ((float) h / height);
								scale = (scaleWidht > scaleHeight) ? scaleHeight : scaleWidht;
							}
							zoomTo(scale, 0, 0);
						}
					});
				}
			};
			thread.start();
		}
	}

	private void zoomTo(float scale, float focalX, float focalY) {
		// Clamps the zoom to the range 1 to 3; 4.0 becomes 3.0 and 0.5 becomes 1.0.
		if (scale > 3.0f) {
			scale = 3.0f;
		} else if (scale < 1.0f) {
			scale = 1.0f;
		}
		img_view.zoomTo(scale, 0, 0);
	}


	@Override
	protected void registerListener() {
		img_view.setOnPhotoTapListener(this);
		btnSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_send:
			Intent intent = getIntent();
			// If classz is already running, the path goes back as the result on the original
			// intent. Otherwise that intent is retargeted to classz with autoSendType 2 and the
			// path as autoSendContent.
			if (AppManager.getAppManager().hasActivity(classz)) {
				intent.putExtra("PATH", theLarge);
				setResult(RESULT_OK, intent);
			} else {
				intent.setClass(this, classz);
				intent.putExtra("autoSendType", 2); // 自动发送图片
				intent.putExtra("autoSendContent", theLarge);
				startActivity(intent);
			}
			// The viewer closes in both branches.
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onPhotoTap(View arg0, float arg1, float arg2) {
		// A tap anywhere on the photo closes the viewer.
		finish();
	}
}
