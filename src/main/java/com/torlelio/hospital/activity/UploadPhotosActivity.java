/*
 * Lets the user choose a gallery image or a camera photo and sends it through the system crop
 * activity. The cropped bitmap is saved as a "head_" JPEG and previewed, and on upload that file
 * is Base64-encoded into a JSON parameter posted to the main URL. The flow runs from tapping the
 * image to chooseStyle, then to camera or gallery, then onActivityResult, startPhotoZoom, the crop
 * result, and finally the upload button. theLarge carries the camera file path from launch to
 * result, and path carries the saved crop from the result to updatePhoto.
 */
package com.torlelio.hospital.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.im.IMFactoryHelper;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.FileUtil;
import com.torlelio.hospital.tools.ImageUtils;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.tools.Tools;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPhotosActivity extends BaseActivity {
	private ImageView iv_pic;
	private Button btn_up;
	private Button btn_close;
	/**
	 * theLarge is set just before the camera starts and read when its result arrives.
	 */
	String theLarge = "";
	/**
	 * Stays empty until a crop result is saved; updatePhoto then omits the file field entirely.
	 */
	String path = "";
	public static final int NONE = 0;
	/**
	 * Request codes: the camera and gallery results both feed the crop step, and the crop result
	 * feeds the preview.
	 */
	public static final int PHOTOHRAPH = 1;// 拍照请求
	public static final int PHOTOZOOM = 2; // 相册选图请求
	public static final int PHOTORESOULT = 3;// 裁剪结果请求
	public static final String IMAGE_UNSPECIFIED = "image/*";

	@Override
	protected int getLayout() {
		return R.layout.upload_photos_activity;
	}

	@Override
	protected void initComponent() {
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		btn_up = (Button) findViewById(R.id.btn_up);
		btn_close = (Button) findViewById(R.id.btn_close);
	}

	@Override
	protected void registerListener() {
		iv_pic.setOnClickListener(clickListener);
		btn_up.setOnClickListener(clickListener);
		btn_close.setOnClickListener(clickListener);
	}

	@SuppressWarnings("unused")
	private void setNowTime() {
		preferences.edit();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("UploadPhotosActivity_start_time_" + AppConfig.getUserId(), new Date().getTime());
		editor.commit();
	}

	/**
	 * Shows a dialog with two text options; each option starts its activity and then dismisses the
	 * dialog.
	 */
	private void chooseStyle() {
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.dialog_file, null);
		TextView chat_tool_photo = (TextView) textEntryView.findViewById(R.id.chat_tool_photo);
		TextView chat_tool_camera = (TextView) textEntryView.findViewById(R.id.chat_tool_camera);
		AlertDialog.Builder builder = new AlertDialog.Builder(UploadPhotosActivity.this);
		builder.setTitle("选择方式");
		builder.setView(textEntryView);
		final AlertDialog dialog = builder.show();
		chat_tool_photo.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The gallery result arrives under PHOTOZOOM with a content URI in data, which
				// goes straight to cropping.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
				startActivityForResult(intent, PHOTOZOOM);
				dialog.dismiss();
			}
		});
		chat_tool_camera.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String savePath = Tools.getStorageDir(UploadPhotosActivity.this) + "/";
				if (StringUtils.isEmpty(savePath)) {
					CustomToast.showToast(UploadPhotosActivity.this, "无法保存照片，请检查SD卡是否挂载");
					return;
				}

				// The name is the user id plus a 17-digit millisecond timestamp; theLarge keeps
				// the full path because the camera result intent is not read.
				String timeStamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
				String fileName = AppConfig.getUserId() + timeStamp + ".jpg";
				File out = new File(savePath, fileName);
				Uri uri = Uri.fromFile(out);
				theLarge = savePath + fileName;
				// 拍照结果写入该文件
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, PHOTOHRAPH);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Always sends doctoruid and cityid, and adds a file field only when path is non-blank. The
	 * field holds the Base64 contents of the file, or an empty string if the file is missing; if
	 * encoding throws, the field is left out.
	 */
	private void updatePhoto() {
		showProgress();
		Map<String, String> map = new HashMap<String, String>();
		map.put("doctoruid", AppConfig.getUserId());
		map.put("cityid", app.user.getCityId());

		if (path != null && path.trim().length() != 0) {
			File file = new File(path);
			try {
				if (file.exists()) {
					map.put("file", FileUtil.encodeBase64File(path));
				} else {
					map.put("file", "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		String methodName = "Auto.DoctorApi.upDocpicAndUpdInfo";
		AjaxParams params = new AjaxParams();
		// The whole map travels as one JSON string under "param", alongside the api name and
		// request metadata.
		params.put("param", new JSONObject(map).toString());
		params.put("api", methodName);
		params.put("v", "1");
		params.put("auth", "1111111");
		params.put("seqno", Tools.getTime());
		System.out.println("头像：" + params.toString());
		// Passes 30000 to getFinalHttp; the callbacks below run the UI updates.
		MyAfinalHttp.getInstance().getFinalHttp(30 * 1000).post(IMFactoryHelper.getHelper().getMainUrl(), params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				showContent();
				System.out.println("头像：" + t.toString());
				Result result = new Result(t.toString());
				CustomToast.showToast(UploadPhotosActivity.this, result.getMessage());
				if ("10000".equals(StringUtils.getContent(result.getCode()))) {
					JSONObject json;
					try {
						json = new JSONObject(result.getData());
						app.user.setPhotoUri(Tools.getValue2Json(json, "photoUrl"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					finish();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showContent();
				CustomToast.showToast(UploadPhotosActivity.this, "头像提交失败，请检查网络");
			}
		});
	}

	/**
	 * Same naming scheme as the camera file, plus a "head_" prefix, so the crop never overwrites
	 * the captured original.
	 */
	private String getThumbnailPath() {
		String savePath = Tools.getStorageDir(this) + "/";
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		String fileName = AppConfig.getUserId() + timeStamp + ".jpg";
		String thumbnail_image = savePath + "head_" + fileName;
		return thumbnail_image;
	}

	/**
	 * Requests the system crop with a 9:10 aspect and a 108 by 137 output, returned as a bitmap in
	 * the "data" extra under PHOTORESOULT.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 9);
		intent.putExtra("aspectY", 10);
		intent.putExtra("outputX", 108);
		intent.putExtra("outputY", 137);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		// 裁剪后的图片通过 data 返回
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Non-OK results, such as a cancelled crop, are ignored without calling the superclass.
		if (resultCode == RESULT_OK) {
			// The camera writes to theLarge, so its file URI is rebuilt here instead of reading
			// data.
			if (requestCode == PHOTOHRAPH) {
				File picture = new File(theLarge);
				startPhotoZoom(Uri.fromFile(picture));
			}

			if (requestCode == PHOTOZOOM) {
				startPhotoZoom(data.getData());
			}

			if (requestCode == PHOTORESOULT) {
				// path is assigned before saving, so if saving throws, path names a missing file
				// and updatePhoto sends an empty file field.
				Bundle extras = data.getExtras();
				if (extras != null) {
					path = getThumbnailPath();
					Log.v("onActivityResult", "path=" + path);
					Bitmap photo = extras.getParcelable("data");
					try {
						ImageUtils.saveImageToSD(path, photo, 80);
						Log.v("photo", "w=" + photo.getWidth() + " h=" + photo.getHeight());
						iv_pic.setImageBitmap(photo);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Every OK result also reaches the superclass after local handling.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * One listener routes the close button, the image preview (which opens the source dialog) and
	 * the upload button.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_close:
				finish();
				break;
			case R.id.iv_pic:
				chooseStyle();
				break;
			case R.id.btn_up:
				updatePhoto();
				break;
			}
		}
	};

}
