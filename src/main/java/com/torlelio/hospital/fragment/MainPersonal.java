/*
 * Personal-center fragment that shows the signed-in user's avatar, name, login ID and honor badge
 * from app.user, opens an activity for each menu row, and runs the avatar-change flow. Tapping the
 * avatar opens a popup offering the gallery or the camera. Each result returns through
 * onActivityResult: a camera shot is first thumbnailed, both sources then go to the system crop
 * intent, and the cropped file is Base64-encoded and posted by updatePhoto. The fields theLarge
 * and path carry file locations between these asynchronous steps, so each must be set before its
 * request returns. On a success code, the returned photo URL is stored into app.user and the
 * avatar is redrawn.
 */
package com.torlelio.hospital.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.activity.BaseActivity;
import com.torlelio.hospital.activity.BasicInfoActivity;
import com.torlelio.hospital.activity.FeedbackActivity;
import com.torlelio.hospital.activity.LayoutDocInfo;
import com.torlelio.hospital.activity.MyAccount;
import com.torlelio.hospital.activity.MyLoveActivity;
import com.torlelio.hospital.activity.PersonCenterModifyPwd;
import com.torlelio.hospital.activity.PersonCenterShareActivity;
import com.torlelio.hospital.activity.SettingActivity;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.contant.Constant;
import com.torlelio.hospital.im.IMFactoryHelper;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.FileUtil;
import com.torlelio.hospital.tools.ImageLoaderHelper;
import com.torlelio.hospital.tools.ImageUtils;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.tools.Tools;
import com.torlelio.hospital.widget.PopProgressDialog;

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

public class MainPersonal extends BaseFragment implements View.OnClickListener {

    private ImageView pc_user_iv;
    private TextView txtName;
    private TextView txtAccount;
    private TextView txtItemInfo;//我的资料
    private TextView txtItemAccount;//我的账户
    private TextView txtItemCard;//我的名片
    private TextView txtItemInvite;//邀请好友
    private TextView txtItemPwd;//修改密码
    private TextView txtItemFeedback;//意见反馈

    private TextView txtMyLove;// 我的关注
    private RelativeLayout mine_rl_set;// 设置
    private ImageView iv_loveLevel;// 关注 等级

    private PopupWindow popChooseStyle;

    /**
     * Matched in onActivityResult to redraw the avatar when a request with this code returns. Its
     * value 10000 does not overlap the codes 1 to 3 used by the photo flow.
     */
    private final int REQUESTCODE_UPOHOTO = 10000;

    private View mine_updateTip;
    /**
     * Holds the last value passed to ShowUpdateTip.
     */
    private Boolean New;

    @Override
    protected int getLayout() {
        return R.layout.fragment_personal_and_settings;
    }

    @Override
    protected void initComponent() {
        // Views are bound first because setData, called at the end, writes straight into them.
        pc_user_iv = (ImageView) findViewById(R.id.pc_user_iv);
        iv_loveLevel = (ImageView) findViewById(R.id.mine_iv_loveLevel);
        txtName = (TextView) findViewById(R.id.mine_txt_name);
        txtAccount = (TextView) findViewById(R.id.mine_txt_account);
        txtItemInfo = (TextView) findViewById(R.id.mine_item_txt_info);
        txtItemAccount = (TextView) findViewById(R.id.mine_item_txt_account);
        txtItemCard = (TextView) findViewById(R.id.mine_item_txt_card);
        txtItemInvite = (TextView) findViewById(R.id.mine_item_txt_invite);
        txtItemPwd = (TextView) findViewById(R.id.mine_item_txt_pwd);
        txtItemFeedback = (TextView) findViewById(R.id.mine_item_txt_feedback);
        txtMyLove = (TextView) findViewById(R.id.mine_item_txt_love);
        mine_updateTip = (View) findViewById(R.id.mine_updateTip);
        mine_rl_set = (RelativeLayout) findViewById(R.id.mine_rl_set);

        setData();
    }

    private void setData() {
        // The same call is repeated after an activity result and after a successful upload, so the
        // avatar follows app.user's current photo URI.
        ImageLoaderHelper.displayImage(pc_user_iv, app.user.getPhotoUri(), app.user.getSex(), REQUESTCODE_UPOHOTO);
        txtName.setText(app.user.getUserName());
        txtAccount.setText("账号: " + app.user.getLoginId());
        ImageLoaderHelper.displayImage(iv_loveLevel, app.user.getHonorPhoto());
    }

    @Override
    protected void registerListener() {
        pc_user_iv.setOnClickListener(this);
        txtItemInfo.setOnClickListener(this);
        txtItemAccount.setOnClickListener(this);
        txtItemCard.setOnClickListener(this);
        txtItemInvite.setOnClickListener(this);
        txtItemPwd.setOnClickListener(this);
        txtItemFeedback.setOnClickListener(this);

        txtMyLove.setOnClickListener(this);
        mine_rl_set.setOnClickListener(this);
    }

    /**
     * Starts the target activity from this fragment with no extras.
     */
    private void toActivity(Class<?> cls) {
        startActivity(new Intent(context, cls));
    }

    /**
     * Request codes for the avatar flow: PHOTOHRAPH for a camera shot, PHOTOZOOM for a gallery
     * pick that is then cropped, and PHOTORESOULT for the crop result.
     */
    public static final int NONE = 0;
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2; // 缩放
    public static final int PHOTORESOULT = 3;// 结果
    public static final String IMAGE_UNSPECIFIED = "image/*";


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This redraw runs whatever the result code was, before the RESULT_OK check below.
        if (REQUESTCODE_UPOHOTO == requestCode) {
            ImageLoaderHelper.displayImage(pc_user_iv, app.user.getPhotoUri(), app.user.getSex(), REQUESTCODE_UPOHOTO);
        }

        // A cancelled pick, shot or crop stops here, so nothing is uploaded and path and theLarge
        // keep their old values.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PHOTOHRAPH) {
                // The camera wrote to the file path stored in theLarge at launch, so the String
                // overload thumbnails that file before cropping.
                startPhotoZoom(theLarge);
            }
            if (requestCode == PHOTOZOOM) {
                // A gallery pick returns a content Uri in data, which goes straight to cropping
                // without a thumbnail step.
                startPhotoZoom(data.getData());
            }
            if (requestCode == PHOTORESOULT) {
                // The crop wrote its output to path, which startPhotoZoom(Uri) set before
                // launching it.
                updatePhoto();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the avatar opens the in-place chooser; every other row opens an activity.
            case R.id.pc_user_iv:
                chooseStyle();
                break;

            case R.id.mine_item_txt_info:// 我的资料
                toActivity(BasicInfoActivity.class);
                break;

            case R.id.mine_item_txt_account:// 我的账户
                toActivity(MyAccount.class);
                break;

            case R.id.mine_item_txt_love:// 我的关注
                toActivity(MyLoveActivity.class);
                break;
            case R.id.mine_item_txt_card:// 我的名片

                // The card screen gets the current user's own id as the "userId" extra and is
                // started through context instead of toActivity.
                Intent intent = new Intent();
                intent.setClass(context,
                        LayoutDocInfo.class);

                intent.putExtra("userId", AppConfig.getUserId());
                context.startActivity(intent);
                break;

            case R.id.mine_item_txt_invite:// 邀请好友
                toActivity(PersonCenterShareActivity.class);
                break;

            case R.id.mine_item_txt_pwd:// 修改密码
                toActivity(PersonCenterModifyPwd.class);
                break;

            case R.id.mine_item_txt_feedback:// 意见反馈
                toActivity(FeedbackActivity.class);
                break;

            case R.id.mine_rl_set:// 设置
                toActivity(SettingActivity.class);
                break;

            default:
                break;
        }
    }

    private void chooseStyle() {
        // The popup and its listeners are built once on first tap, and the same window is reused
        // after that.
        if (popChooseStyle == null) {
            View textEntryView = LayoutInflater.from(context).inflate(R.layout.dialog_file, null);
            TextView chat_tool_photo = (TextView) textEntryView.findViewById(R.id.chat_tool_photo);
            TextView chat_tool_camera = (TextView) textEntryView.findViewById(R.id.chat_tool_camera);
            View v_bg = (View) textEntryView.findViewById(R.id.v_bg);

            // The window fills the screen. The v_bg view covers the area around the two options,
            // so a tap there dismisses the popup.
            popChooseStyle = new PopupWindow(textEntryView, LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT, false);
            // PopupWindow needs a background drawable before outside touches and the back key can
            // dismiss it.
            popChooseStyle.setBackgroundDrawable(new BitmapDrawable());
            popChooseStyle.setOutsideTouchable(true);
            popChooseStyle.setFocusable(true);

            chat_tool_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 调用系统相册
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    // Picks from external-storage images of any type. The result comes back under
                    // PHOTOZOOM.
                    intent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            IMAGE_UNSPECIFIED);
                    startActivityForResult(intent, PHOTOZOOM);
                    popChooseStyle.dismiss();
                }
            });

            chat_tool_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A slash is appended so the file name below can be joined directly.
                    String savePath = Tools.getStorageDir(context) + "/";

                    if (StringUtils.isEmpty(savePath)) {
                        CustomToast.showToast(context, "无法保存照片，请检查SD卡是否挂载");
                        return;
                    }
                    // The name is the user id followed by a 17-digit timestamp down to the
                    // millisecond and ".jpg". For a user id "42" it is "42" plus 17 digits plus
                    // ".jpg".
                    String timeStamp = new SimpleDateFormat("yyyyMMddHHmmssSSS")
                            .format(new Date());
                    String fileName = AppConfig.getUserId() + timeStamp + ".jpg";

                    File out = new File(savePath, fileName);
                    Uri uri = Uri.fromFile(out);
                    // theLarge is recorded before launch because the camera writes to EXTRA_OUTPUT
                    // and returns no path; onActivityResult reads it back.
                    theLarge = savePath + fileName;// 该照片的绝对路径

                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, PHOTOHRAPH);
                    popChooseStyle.dismiss();
                }
            });

            v_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popChooseStyle.dismiss();
                }
            });
        }

        // The popup is centered over the host's root view. context is cast to BaseActivity, so the
        // host must be one.
        View rootView = Tools.getRootView((BaseActivity) context);
        popChooseStyle.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    private void updatePhoto() {
        // The request carries the doctor id, the city id and, when available, the Base64 image. It
        // is posted with a 30000 ms timeout to the main URL from IMFactoryHelper.
        final PopProgressDialog loadingDialog = new PopProgressDialog(
                (Activity) context, "加载中...", false);
        Map<String, String> map = new HashMap<String, String>();
        map.put("doctoruid", AppConfig.getUserId());
        map.put("cityid", app.user.getCityId());

        // A null or blank path sends no "file" key, and a missing file sends an empty string. An
        // encoding exception also leaves the key unset, and the request is still sent.
        if (path != null) {
            if (path.trim().length() != 0) {
                File file = new File(path);
                try {
                    if (file.exists()) {
                        String base64s = FileUtil.encodeBase64File(path);
                        map.put("file", base64s);
                    } else {
                        map.put("file", "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        String methodName = "Auto.DoctorApi.upDocpicAndUpdInfo";

        AjaxParams params = new AjaxParams();
        // The whole map is serialized into one JSON string under "param", next to the api name,
        // version and sequence number.
        JSONObject json = new JSONObject(map);
        params.put("param", json.toString());
        params.put("api", methodName);
        params.put("v", "1");
        params.put("auth", "1111111");
        params.put("seqno", Tools.getTime());
        System.out.println("头像：" + params.toString());
        MyAfinalHttp.getInstance()
                .getFinalHttp(30000)
                .post(IMFactoryHelper.getHelper().getMainUrl(), params,
                        new AjaxCallBack<Object>() {
                            @Override
                            public void onStart() {
                                super.onStart();
                                // The dialog shown here is dismissed in both onSuccess and
                                // onFailure.
                                loadingDialog.show();
                            }

                            @Override
                            public void onSuccess(Object t) {
                                super.onSuccess(t);
                                loadingDialog.dismiss();
                                System.out.println("头像：" + t.toString());
                                Result result = new Result(t.toString());
                                // The server's message is toasted whatever the result code is.
                                CustomToast.showToast(context, result.getMessage());
                                // Only code "10000" parses data for "photoUrl". A JSONException
                                // leaves the old photo URI in place.
                                if ("10000".equals(StringUtils.getContent(result.getCode())))  // 10000:成功
                                {
                                    try {
                                        JSONObject json = new JSONObject(result.getData());
                                        app.user.setPhotoUri(Tools.getValue2Json(json, "photoUrl"));
                                        ImageLoaderHelper.displayImage(pc_user_iv, app.user.getPhotoUri(), app.user.getSex(), REQUESTCODE_UPOHOTO);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }

                            @Override
                            public void onFailure(Throwable t, String strMsg) {
                                super.onFailure(t, strMsg);
                                loadingDialog.dismiss();
                                CustomToast.showToast(context, "头像提交失败，请检查网络");
                            }
                        });
    }

    /**
     * theLarge is the camera output path set before the camera opens. path is the crop output set
     * in startPhotoZoom(Uri) and uploaded by updatePhoto.
     */
    String theLarge = "";
    String path = "";

    /**
     * Builds "head_" plus the user id, a millisecond timestamp and ".jpg" in the storage
     * directory. The String and Uri overloads each call it, so the thumbnail and the crop output
     * get separate names unless both calls fall in the same millisecond.
     */
    private String getThumbnailPath() {
        String savePath = Tools.getStorageDir(context) + "/";

        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        String fileName = AppConfig.getUserId() + timeStamp + ".jpg";
        String thumbnail_image = savePath + "head_" + fileName;
        return thumbnail_image;
    }

    public void startPhotoZoom(String path) {
        // The thumbnail is made from the camera file, passing the screen width in pixels and 80.
        // If it throws IOException, the original camera file is cropped instead.
        String newPath = getThumbnailPath();
        try {
            ImageUtils.createImageThumbnail(context, path, newPath, Tools.getDisplayMetrics(context).widthPixels, 80);
        } catch (IOException e) {
            newPath = path;
        }

        File picture = new File(newPath);
        startPhotoZoom(Uri.fromFile(picture));
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // path is overwritten on every crop, so updatePhoto always uploads the latest crop output.
        path = getThumbnailPath();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop=true是设置在开启的Intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        // A 1:1 ratio, with outputX and outputY both set to Constant.defaultHead_W_H, gives a
        // square head image.
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", Constant.defaultHead_W_H);
        // The "output" extra sends the crop result to the path file. With return-data false, no
        // bitmap comes back in the intent, and the result is read from path instead.
        intent.putExtra("output", Uri.fromFile(new File(path)));
        intent.putExtra("outputY", Constant.defaultHead_W_H);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, PHOTORESOULT);
    }

    /**
     * Needs initComponent to have bound mine_updateTip first. A null argument throws when it is
     * unboxed.
     */
    public void ShowUpdateTip(Boolean isNew) {

        if (isNew) {
            mine_updateTip.setVisibility(View.VISIBLE);
            New = true;
        } else {
            mine_updateTip.setVisibility(View.GONE);
            New = false;
        }
    }
}
