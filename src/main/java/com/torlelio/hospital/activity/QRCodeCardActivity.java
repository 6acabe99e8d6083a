/*
 * Shows a QR code card as a square image as wide as the screen. The text to encode comes from the
 * "QRCode" intent extra when present; otherwise it comes from a getUrlInfo request, whose "Result"
 * field replaces the default qrcode value. setQR then loads the user's photo through ImageLoader
 * and draws the QR code with that photo as portrait, or with a null portrait if loading fails.
 * Tapping the image redraws it, or repeats the request when qrcode is empty. Helper code can also
 * copy the app database to external storage and clear cached data, after which the handler
 * restarts the app.
 */
package com.torlelio.hospital.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppManager;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.DataCleanManager;
import com.torlelio.hospital.tools.MadeQRCode;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.tools.Tools;
import com.torlelio.hospital.widget.YiHuDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

/**
 * 展示医生的个人二维码信息
 */
public class QRCodeCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows the generated QR bitmap and is also the tap target that redraws it.
     */
    private ImageView iv;
    private ProgressDialog mProDialog;
    /**
     * Default text to encode until the intent extra or the server reply replaces it; because it
     * starts non-empty, a tap re-requests only after a reply has set it empty.
     */
    private String qrcode = "http://www.qrcard-home.example";
    private int copy = 0;
    /**
     * Edge length in pixels shared by the ImageView and the generated bitmap, fixed once in
     * initComponent.
     */
    private int qrcode_size;

    @Override
    protected int getLayout() {
        return R.layout.qrcodecard_activity;
    }

    @Override
    protected void initComponent() {
        setTitle("二维码名片");
        showTitleBackButton();

        iv = (ImageView) findViewById(R.id.qrcodecard_activity_iv);
        // The screen width is used for both sides, so on a 1080-pixel-wide screen the view and
        // bitmap are 1080 by 1080.
        qrcode_size = Tools.getDisplayMetrics(this).widthPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lp.width = qrcode_size;
        lp.height = qrcode_size;
        // The -30dp top margin shifts the image upward; margins are converted from dp to pixels
        // for the current density.
        lp.setMargins(Tools.dip2px(this, 10), Tools.dip2px(this, -30), Tools.dip2px(this, 10),
                Tools.dip2px(this, 10));
        iv.setLayoutParams(lp);
    }

    @Override
    protected void registerListener() {
        iv.setOnClickListener(this);
        // A non-empty extra wins, and in that case no network request is made at all.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("QRCode"))) {
            qrcode = getIntent().getStringExtra("QRCode");
            setQR();
        } else {
            getQRCodeCard();
        }
    }

    /**
     * 获取医生的二维码名片
     */
    private void getQRCodeCard() {
        // Request parameters; regId ties the generated URL to the logged-in user.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", "1");
        map.put("channelId", "2");
        map.put("categoryId", "10");
        map.put("regId", AppConfig.getUserId());
        map.put("remark", "医生手机邀请短信");
        String methodName = "baseinfo.IMApiImpl.getUrlInfo";
        System.out.println("获取医生二维码下载URL地址" + map.toString());
        // onStart shows the progress state, and both onSuccess and onFailure restore the content
        // view before doing anything else.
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
                System.out.println("获取医生二维码下载URL地址" + t.toString());
                // Only code "10000" is parsed; any other code just hides the progress with no
                // message, leaving the current image.
                if ("10000".equals(StringUtils.getContent(t.getCode()))) {
                    try {
                        // The data is a JSON string whose "Result" field becomes the new qrcode; a
                        // parse error is only logged, so the old text and image remain.
                        JSONObject json = new JSONObject(t.getData());
                        qrcode = Tools.getValue2Json(json, "Result");
                        // Called after qrcode is updated so the bitmap encodes the new value.
                        setQR();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                showContent();
                CustomToast.showFalseToast(QRCodeCardActivity.this);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qrcodecard_activity_iv:
                if (StringUtils.isEmpty(qrcode)) {
                    getQRCodeCard();
                }else{
                    setQR();
                }
                // Counts taps on the image, whichever branch ran.
                copy++;
                break;
        }
    }

    /**
     * Builds two buttons at runtime and appends them to view_qrmain: one copies the database, the
     * other clears cached data after a confirmation dialog.
     */
    private void showTestButton() {
        Button btnCopyDB = new Button(this);
        btnCopyDB.setText("复制数据库");
        Button btnClearData = new Button(this);
        btnClearData.setText("清空缓存");
        btnCopyDB.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyDb(QRCodeCardActivity.this);
            }
        });
        btnClearData.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YiHuDialog.Builder alertDialog = new YiHuDialog.Builder(QRCodeCardActivity.this);
                alertDialog.setTitle("提示");
                alertDialog.setMessage("确定要清除缓存吗!");
                alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A non-cancelable dialog is kept in mProDialog so the handler can dismiss
                        // it; the handler ignores messages while this is still null.
                        mProDialog = ProgressDialog.show(QRCodeCardActivity.this, null, "正在删除，请稍后...", true, false);
                        // Passes the handler so a message sent to it starts the delayed restart;
                        // the last path ends with the user's organisation id.
                        DataCleanManager.cleanApplicationData(handler, QRCodeCardActivity.this, Tools.getStorageDir(QRCodeCardActivity.this),
                                "data/data/com.torlelio.hospital/welfile", "data/data/com.torlelio.hospital/banfile" + app.user.getOrgId());
                    }
                });
                alertDialog.setNegativeButton("取消", null);
                alertDialog.create().show();
            }
        });

        LinearLayout viewParent = (LinearLayout) findViewById(R.id.view_qrmain);
        viewParent.addView(btnCopyDB);
        viewParent.addView(btnClearData);
    }

    /**
     * 设置二维码
     */
    private void setQR() {
        // Both the failure and the completion callbacks draw the QR code, so the image is updated
        // whether or not the photo loads; a cancelled load leaves the previous image.
        ImageLoader.getInstance().loadImage(app.user.getPhotoUri(), new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String arg0, View arg1) {

            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                try {
                    // With no photo, null is passed as the portrait; a WriterException is only
                    // logged and the view keeps its previous bitmap.
                    iv.setImageBitmap(MadeQRCode.createQRCodeBitmapWithPortrait(qrcode, qrcode_size, null));
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                try {
                    // arg2 is the loaded photo, used as the portrait inside the code.
                    iv.setImageBitmap(MadeQRCode
                            .createQRCodeBitmapWithPortrait(qrcode, qrcode_size, arg2));
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {

            }
        });
    }

    /**
     * 单击按钮，复制数据库文件到指定的文件夹
     */
    public static void copyDb(Context context) {
        // Declared outside the try so the finally block can close whichever stream was opened.
        InputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            String path = Environment.getExternalStorageDirectory().getPath();
            path += File.separator + "Hospital";
            String dbPathAndName = path + File.separator + "dochospital_4.db";
            File dbPath = new File(dbPathAndName);
            // Creates the folder and then an empty target file before opening the output stream.
            if (!dbPath.getParentFile().exists()) {
                dbPath.getParentFile().mkdirs();
            }
            if (!dbPath.exists()) {
                dbPath.createNewFile();
            }
            inStream = new FileInputStream("/data/data/com.torlelio.hospital/databases/dochospital_4.db");
            outStream = new FileOutputStream(dbPath);
            // Copies in 8192-byte chunks until read returns -1 at end of file.
            byte[] buf = new byte[8192];
            int len;
            while ((len = inStream.read(buf)) > 0) {
                outStream.write(buf, 0, len);
            }
        } catch (Exception e) {
            // Any failure is only logged; a copy that stops midway leaves a partly written file
            // behind.
            e.printStackTrace();
        } finally {
            try {
                if (inStream != null) inStream.close();
                if (outStream != null) outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created while the activity is constructed, so it runs on the main thread's looper and can
     * touch views and start activities.
     */
    private Handler handler = new Handler() {

        // 删除完成后，重启程序，重新获取数据
        @Override
        public void handleMessage(Message msg) {
            if (mProDialog != null) {
                // Waits 3000 ms after the message before dismissing the dialog and restarting.
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mProDialog.dismiss();
                        // Gets this app's own launch intent; with NEW_TASK and CLEAR_TOP the
                        // launcher activity starts fresh after every tracked activity is finished.
                        Intent intent = getBaseContext().getPackageManager()
                                .getLaunchIntentForPackage(getBaseContext().getPackageName());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        AppManager.getAppManager().finishAllActivity();
                        startActivity(intent);
                        // Ends the process so the restarted app reloads all data from scratch.
                        System.exit(0);
                    }
                }, 3000);
            }
        }
    };
}
