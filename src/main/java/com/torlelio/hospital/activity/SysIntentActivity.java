/*
 * Base activity that launches the system gallery or camera and, on a successful result, builds a
 * thumbnail on a worker thread before handing both the result intent and the thumbnail path to
 * subclass hooks. The full-size photo path is kept in three places: the largePhotoPath field, an
 * AppConfig preference and the saved instance state. This lets a camera result still find its file
 * after the activity is recreated. toPhotoGallery or toTakePhoto must set that path before
 * onActivityResult reads it.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppException;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.FileUtil;
import com.torlelio.hospital.tools.ImageUtils;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.tools.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * <p>
 * Description: 系统Intent拍照或者选照片
 */
public abstract class SysIntentActivity extends BaseActivity {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; any other
     * code, including the crop code, is handed to the superclass there.
     */
    public final static int REQUEST_CODE_GETIMAGE_BYSDCARD = 0;
    public final static int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;
    public final static int REQUEST_CODE_GETIMAGE_BYCROP = 2;
    /**
     * Cache of the full-size photo path; read it through getLargePhotoPath, which reloads it from
     * preferences when this is null.
     */
    protected String largePhotoPath; // 原图路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the path written by onSaveInstanceState, so a camera result delivered to a
        // recreated activity still points at the file the camera wrote.
        if (savedInstanceState != null && savedInstanceState.getString("theLargePhotoPath") != null)
            setLargePhotoPath(savedInstanceState.getString("theLargePhotoPath"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the getter, so a path held only in preferences is also saved into the bundle.
        outState.putString("theLargePhotoPath", getLargePhotoPath());
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results that are not RESULT_OK are dropped completely, without calling the superclass.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_GETIMAGE_BYSDCARD) {// 从相册返回的数据
                // A null result intent is ignored silently; a null URI inside it shows the failure
                // toast below.
                if (data != null) {
                    // 得到图片的真实路径
                    Uri thisUri = data.getData();
                    String thePath = null;
                    if (thisUri != null) {
                        // Tries the non-standard URI conversion first; only when that yields an
                        // empty string is the media lookup used, and either way the picked file
                        // replaces the path set before launching.
                        thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);// 如果所取的文件为特殊字符命名时，就是这里了
                        // 获得了真实的路径
                        if (StringUtils.isEmpty(thePath))// 如果为非特殊字符命名的文件，就通过getAbsoluteImagePath获取
                            setLargePhotoPath(ImageUtils.getAbsoluteImagePath(this, thisUri));
                        else// 如果为特殊字符命名的文件
                            setLargePhotoPath(thePath);
                        // The picked file's extension must map to the "photo" content type;
                        // otherwise no thumbnail is made and no hook runs.
                        if (!"photo".equals(FileUtil.getContentType(FileUtil.getFileFormat(getLargePhotoPath())))) {
                            CustomToast.showToast(SysIntentActivity.this, "请选择图片文件！");
                            return;
                        }
                        // Computed on the UI thread before the worker starts so the final value
                        // can be captured; the "s1_" prefix keeps it apart from the full-size file
                        // name.
                        final String thumbnailPath = getSavePath("s1_");
                        showProgress();
                        // Thumbnail creation runs off the UI thread; the hook is posted back to
                        // the UI thread only on success, while the finally block always posts
                        // showContent, even after the catch returns.
                        new Thread() {// 运行在子线程中
                            @Override
                            public void run() {
                                try {
                                    // 生成缩略图
                                    ImageUtils.createImageThumbnail(SysIntentActivity.this, getLargePhotoPath(),
                                            thumbnailPath, 800, 80);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            resultFromPhotoGallery(data, thumbnailPath);
                                        }
                                    });
                                } catch (final Exception e) {
                                    CustomToast.showToast(SysIntentActivity.this, "图片处理异常");
                                    return;
                                } finally {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showContent();
                                        }
                                    });
                                }
                            }
                        }.start();
                    } else
                        CustomToast.showToast(SysIntentActivity.this, "获取图片信息失败！");
                }
            } else if (requestCode == REQUEST_CODE_GETIMAGE_BYCAMERA) {// 拍照
                // 获取缩略图
                final String thumbnailPath = getSavePath("s1_");
                // No null check on data here, because the camera writes into the file named by
                // largePhotoPath through EXTRA_OUTPUT; data is passed to the hook as received.
                showProgress();
                new Thread() {// 运行在子线程中
                    @Override
                    public void run() {
                        try {
                            // 生成缩略图
                            ImageUtils.createImageThumbnail(SysIntentActivity.this, getLargePhotoPath(), thumbnailPath,
                                    800, 80);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resultFromTakePhoto(data, thumbnailPath);
                                }
                            });// 抛到主线程中去执行
                        } catch (final Exception e) {
                            // Unlike the gallery branch, a failure here also writes a crash report
                            // to storage before the toast.
                            FileUtil.saveAppErrorToSDCard(SysIntentActivity.this, AppException.getCrashReport(e));
                            CustomToast.showToast(SysIntentActivity.this, "图片处理异常");
                            return;
                        } finally {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showContent();
                                }
                            });
                        }
                    }
                }.start();
            } else
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 来自于选择照片的数据
     *
     * @param thumbnailPath 缩略图路径
     */
    protected abstract void resultFromPhotoGallery(Intent data, String thumbnailPath);

    /**
     * 来自于拍照的数据
     *
     * @param thumbnailPath 缩略图路径
     */
    protected abstract void resultFromTakePhoto(Intent data, String thumbnailPath);

    /**
     * 调用系统相册获得照片
     */
    protected void toPhotoGallery() {
        // 构建打开相册的Intent
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Checking for a handler first avoids the ActivityNotFoundException that
        // startActivityForResult throws when no activity matches.
        if (!isIntentAvailable(intent)) {
            CustomToast.showToast(SysIntentActivity.this, "无法获得相册相关应用");
            return;
        }
        // 根据文件地址创建文件
        setLargePhotoPath(getSavePath());
        // getSavePath builds the name from the storage directory; an empty result stops the launch
        // with a storage warning.
        if (StringUtils.isEmpty(getLargePhotoPath())) {
            CustomToast.showToast(SysIntentActivity.this, "无法保存照片，请检查SD卡是否挂载");
            return;
        }
        // The file URI built from the new path is sent as EXTRA_OUTPUT so the target app can write
        // there.
        File out = new File(getLargePhotoPath());
        Uri uri = Uri.fromFile(out);
        intent.setType("image/*");// 图片
        // 把文件地址转换成Uri格式
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // 设置系统相册为接收图片的应用
        // 回传照片
        startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYSDCARD);
    }

    /**
     * 调用照相机拍照
     */
    protected void toTakePhoto() {
        // Same sequence as the gallery launch: check for a handler, set a fresh save path, then
        // pass it as EXTRA_OUTPUT.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (!isIntentAvailable(intent)) {
            CustomToast.showToast(SysIntentActivity.this, "无法获相机相关应用");
            return;
        }
        // 根据文件地址创建文件
        setLargePhotoPath(getSavePath());
        if (StringUtils.isEmpty(getLargePhotoPath())) {
            CustomToast.showToast(SysIntentActivity.this, "无法保存照片，请检查SD卡是否挂载");
            return;
        }
        File out = new File(getLargePhotoPath());
        Uri uri = Uri.fromFile(out);
        // 把文件地址转换成Uri格式
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // 设置系统相机为拍照的应用
        startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCAMERA);
    }

    /**
     * 获得保存图片的路径
     */
    protected String getSavePath() {
        // Full-size names carry no prefix; thumbnails use "s1_".
        return getSavePath("");
    }

    /**
     * 获得保存图片的路径
     *
     * @param fileFontName 生成的文件名前缀
     */
    protected String getSavePath(String fileFontName) {
        // A null prefix is treated as no prefix.
        if (fileFontName == null)
            fileFontName = "";
        // Example: with user id "u7" and prefix "s1_", the result is the storage directory plus
        // "/s1_u7", a 17-digit millisecond timestamp and ".jpg".
        String savePath = Tools.getStorageDir(this) + "/";
        // 照片命名
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        String fileName = AppConfig.getUserId() + timeStamp + ".jpg";
        // 裁剪头像的绝对路径
        String thumbnail_image = savePath + fileFontName + fileName;
        return thumbnail_image;
    }

    /**
     * 检查系统是否有相关应用能接收该Intent
     */
    public boolean isIntentAvailable(String action) {
        Intent intent = new Intent(action);
        return isIntentAvailable(intent);
    }

    /**
     * MATCH_DEFAULT_ONLY limits the query to activities declaring CATEGORY_DEFAULT, which implicit
     * starts require; the result is true when at least one matches.
     */
    public boolean isIntentAvailable(Intent intent) {
        final PackageManager packageManager = getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public void setLargePhotoPath(String largePhotoPath) {
        // Writing to preferences as well as the field lets the path survive even when no instance
        // state is restored.
        AppConfig.putString(this, "SysIntentActivityLargePhotoPath", largePhotoPath);
        this.largePhotoPath = largePhotoPath;
    }

    public String getLargePhotoPath() {
        // Lazily reloads from preferences the first time, such as after the process was restarted.
        if (largePhotoPath == null)
            largePhotoPath = AppConfig.getString(this, "SysIntentActivityLargePhotoPath");
        return largePhotoPath;
    }
}
