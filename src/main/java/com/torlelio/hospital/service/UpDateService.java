/*
 * Checks a server for a newer build of the installed app, offers it to the user, downloads the
 * package and launches the installer. onStartCommand posts the current version code and the MD5 of
 * the installed APK. If the reply needs an update, showNoticeDialog opens a system-alert dialog. A
 * forced update downloads under a modal progress dialog; an optional one downloads behind a
 * progress notification, and swiping that notification away stops the download through the
 * registered receiver. Download callbacks post DOWN_* messages to mHandler, which updates the UI,
 * then patches or installs and stops the service.
 */
package com.torlelio.hospital.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.activity.MainActivity;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppManager;
import com.torlelio.hospital.bean.NetUpdate;
import com.torlelio.hospital.im.IMSet;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.FileUtil;
import com.torlelio.hospital.tools.IncrementalTool;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.tools.Tools;
import com.torlelio.hospital.widget.PopProgressDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class UpDateService extends Service {

	private Dialog downloadDialog;
	
	/**
	 * What codes for mHandler messages; downloadApk and its callbacks post them and handleMessage
	 * switches on them.
	 */
	private static final int DOWN_NOSDCARD = 0;
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAILURE = 3;
	/**
	 * Intent extra key. True means the user asked for the check, so a progress dialog and a "no
	 * update" toast are shown, and the Wi-Fi, running-activity and ignored-version filters in
	 * showNoticeDialog are skipped.
	 */
	public static String IS_FRONT = "is_front";

	
	/**
	 * Formats byte counts as megabytes with two decimals, e.g. 5242880 bytes / 1024 / 1024 gives
	 * "5.00".
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	private PopProgressDialog progressDialog;
	/**
	 * Set when a check starts; while it is true, later start commands return before contacting the
	 * server. It is cleared on the paths that end or abandon an attempt.
	 */
	private boolean isUpdateing = false;// 是否正在更新
	/**
	 * Chooses the modal-dialog path over the notification path in the click handler and in every
	 * mHandler branch that touches progress UI.
	 */
	private boolean isForcedToUpdate = false;// 是否强制升级
	/**
	 * Set when the user dismisses the notification, so the failure raised by stopping the download
	 * is not reported as a download failure.
	 */
	private boolean isUserStop = false;
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	/**
	 * Filled once from the first progress callback, while tmpFileSize is rewritten on each one.
	 */
	private String apkFileSize;
	private String tmpFileSize;
	/**
	 * Percentage from 0 to 100, read by the DOWN_UPDATE branch.
	 */
	private int progress;
	/** 保存路径 */
	private String savePath;
	/** 安装包文件路径 */
	private String apkFilePath;
	private TextView mProgressText;
	private ProgressBar mProgress;
	/**
	 * Handle of the running download; the dismiss receiver stops it only when it is non-null, and
	 * isLoading tracks whether it is active.
	 */
	private HttpHandler<File> httpHandler;
	private boolean isLoading = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// The action is built from the package name, and the receiver lives from onCreate to
		// onDestroy, so notification dismissals can reach it while the service exists.
		notificationDismissed = getPackageName() + ".dismissed";
		IntentFilter filter = new IntentFilter(notificationDismissed);
		registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
	      // The intent may be null when the system restarts the service; such a start is treated
	      // as a background check.
	      boolean  is_front = false;
				if(intent!=null) is_front = intent.getBooleanExtra(IS_FRONT, false);
				final boolean finalIsFront =is_front;
	      
		      // A download in progress blocks a new check; the user only gets a toast.
		      if(httpHandler!=null&&isLoading){
		    	  CustomToast.showToast(this, "当前正在下载最新版本");
		    	  return super.onStartCommand(intent, flags, startId);
		      }
	      
				// The dialog is shown before the isUpdateing check, so a foreground request during
				// a pending check still gets a dialog that the pending callback dismisses.
				if (finalIsFront) {
					progressDialog = new PopProgressDialog(AppManager.getAppManager().currentActivity(), "正在检测，请稍后...", true);
					progressDialog.show();
			}
				
				if(isUpdateing){
					return super.onStartCommand(intent, flags, startId);
				}
							

			try {
				// The server decides whether an update is needed from the package name, the
				// version code and the MD5 of the installed APK file at sourceDir.
				isUpdateing = true;
				PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
				int curVersionCode = info.versionCode;
				String currerMd5= FileUtil.getFileMD5(getPackageManager().getApplicationInfo(info.packageName, 0).sourceDir);
				
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("appName", info.packageName);
				params.put("version", curVersionCode);
				params.put("md5", currerMd5);
				
				String methodName = "baseinfo.IMApiImpl.getAppVersion_v2";
				MyAfinalHttp.getInstance().finalPost(methodName, params, new AjaxCallBack<Result>() {

							@Override
							public void onSuccess(Result t) {
								super.onSuccess(t);
								if (t.isSuccess()) {

									TypeToken<NetUpdate> token = new TypeToken<NetUpdate>() {};
									NetUpdate netUpdate =new Gson().fromJson(t.getData(), token.getType());

									// An empty result list is routed to onFailure with the
									// server's message, like an unsuccessful reply.
									if (netUpdate.getResult() == null || netUpdate.getResult().isEmpty()) {
										onFailure(null, t.getMessage());
									} else {
									boolean isNeedTip = false;	
									// isNeedTip becomes true only when a foreground progress
									// dialog was still showing, so the "no update" toast appears
									// only for user-started checks.
									if (progressDialog != null && progressDialog.isShowing()) {
										progressDialog.dismiss();
										progressDialog = null;
										isNeedTip = true;
									}
									
									NetUpdate.Update mUpdate = netUpdate.getResult().get(0);
									// Stores the server's latest version code as an int and
									// broadcasts so the main screen can refresh its update
									// indicator.
									AppConfig.putInt(UpDateService.this, "last_version", Integer.valueOf(mUpdate.getVersion()));
									//在主界面刷新数据 刷新是否有更新
									Intent intent = new Intent("com.torlelio.hospital.mainActivity.AppupdateTip");
									sendBroadcast(intent);
									if (mUpdate.needToUpdate()) {
										isForcedToUpdate = mUpdate.isForcedToUpdate();
										showNoticeDialog(mUpdate,finalIsFront);
									} else {
										if(isNeedTip) CustomToast.showToast(UpDateService.this, R.string.no_update);
										isUpdateing = false;
										stopSelf();
									}
								}
								} else {
									onFailure(null, t.getMessage());
								}

							}

							@Override
							public void onFailure(Throwable t, String strMsg) {
								super.onFailure(t, strMsg);
								// The error toast is shown only when a progress dialog is showing,
								// i.e. for foreground checks; background failures stay silent.
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
									CustomToast.showToast(UpDateService.this, strMsg);
								}
								isUpdateing = false;
							}
						});
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				isUpdateing = false;
			}
		
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 更新提醒
	 * 
	 * @param update
	 */
	private void showNoticeDialog(final NetUpdate.Update update, boolean is_front) {
		
		// Background checks end quietly in three cases: off Wi-Fi for an optional update, when
		// MainActivity is not running, or when the user ignored this exact optional version. Each
		// case clears the flag and stops the service.
		if(!is_front){
			if (!isForcedToUpdate && !Tools.isWifi(this)) {
				isUpdateing = false;
				stopSelf();
				return;
			}
			if(!AppManager.getAppManager().hasActivity(MainActivity.class)){
				isUpdateing = false;
				stopSelf();
				return;
			}
			// "-1" is the default and the value written when the ignore box is unchecked, meaning
			// no version is ignored.
			if (!isForcedToUpdate && AppConfig.getString(UpDateService.this, "ignore_version", "-1").equals(update.getVersion())) {
			    isUpdateing = false;
				stopSelf();
				return;
			}
		}	
		final Dialog noticeDialog = new AlertDialog.Builder(this).create();
		// The dialog is built from the service context, so a system-alert window type is used to
		// show it without an activity.
		noticeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		noticeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				isUpdateing = false;
			}
		});
		try {
			noticeDialog.show();
		} catch (Exception e) {
			isUpdateing = false;
			e.printStackTrace();
		}
		// Replaces the alert's default content after show; the views below are looked up in this
		// layout.
		noticeDialog.getWindow().setContentView(R.layout.layout_update_notify);

		TextView tv_title = (TextView) noticeDialog.getWindow().findViewById(R.id.tv_title);
		TextView tv_verDescp = (TextView) noticeDialog.getWindow().findViewById(R.id.tv_verDescp);
		CheckBox cb_ignore = (CheckBox) noticeDialog.getWindow().findViewById(R.id.cb_ignore);
		Button btn_popCancel = (Button) noticeDialog.getWindow().findViewById(R.id.btn_popCancel);
		Button btn_popCertain = (Button) noticeDialog.getWindow().findViewById(R.id.btn_popCertain);

		String title = "";
		if (StringUtils.isEmpty(update.getVerTitle())) {
			title = "新版本发布了";
		} else {
			title = update.getVerTitle();
		}
		tv_title.setText(title);
		tv_verDescp.setText(update.getVerDescp().trim());
		// A forced update cannot be skipped, so the ignore box is hidden.
		if (isForcedToUpdate) {
			cb_ignore.setVisibility(View.GONE);
		} else {
			cb_ignore.setVisibility(View.VISIBLE);
		}

		btn_popCancel.setText("以后再说");
		btn_popCertain.setText("立即更新");

		View.OnClickListener btn_clickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				// "Later" clears the flag; for a forced update it also exits the whole app. The
				// service is not stopped here.
				case R.id.btn_popCancel:
					isUpdateing = false;
					noticeDialog.dismiss();
					if (isForcedToUpdate) {
						AppManager.getAppManager().AppExit(UpDateService.this);
					}
					break;

				// Forced updates download under a blocking progress dialog; optional ones download
				// in the background with a notification.
				case R.id.btn_popCertain:
					noticeDialog.dismiss();
					if (isForcedToUpdate) {
						showDownloadDialog(update);
					} else {
						backgroundUpDate(update);
					}
					break;
				}
			}
		};

		btn_popCancel.setOnClickListener(btn_clickListener);
		btn_popCertain.setOnClickListener(btn_clickListener);

		cb_ignore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The choice is saved at once, without waiting for a button press. Checking stores
				// this version, and unchecking writes back "-1".
				if (isChecked) {
					AppConfig.putString(UpDateService.this, "ignore_version", update.getVersion());
				} else {
					AppConfig.putString(UpDateService.this, "ignore_version", "-1");
				}
			}
		});

		// Width is the screen width minus 20dp; height wraps the content.
		noticeDialog.getWindow().setLayout(Tools.getDisplayMetrics(this).widthPixels - Tools.dip2px(this, 20), WindowManager.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 显示升级进度提醒
	 */
	private void showDownloadDialog(final NetUpdate.Update update) {
		// Used only for forced updates. The dialog cannot be dismissed by touch, and both Cancel
		// and a back-key cancel exit the app. mProgress and mProgressText are kept in fields for
		// the DOWN_UPDATE branch.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("正在下载新版本");
		LayoutInflater layoutInflater = LayoutInflater.from(UpDateService.this);
		View v = layoutInflater.inflate(R.layout.update_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mProgressText = (TextView) v.findViewById(R.id.update_progress_text);
		builder.setView(v);
		builder.setCancelable(false);
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						isUpdateing = false;
						AppManager.getAppManager().AppExit(UpDateService.this);
					}
				});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				isUpdateing = false;
				AppManager.getAppManager().AppExit(UpDateService.this);
			}
		});

		downloadDialog = builder.create();
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		
		// The download starts only if the dialog could be shown; if show throws, the flag is
		// cleared and nothing is downloaded.
		try {
			downloadDialog.show();
			downloadApk(update);
		} catch (Exception e) {
			isUpdateing = false;
			e.printStackTrace();
		}

	}

	private void backgroundUpDate(final NetUpdate.Update update) {

		updateNotificationManager = (NotificationManager) this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		updateNotification = new Notification();
		updateNotificationManager = (NotificationManager) this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		updateNotification = new Notification(IMSet.ic_launcher, "开始下载", System.currentTimeMillis());

		// 关联PendingIntent
		updateIntent = new Intent();
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);

		updateNotification.contentView = new RemoteViews(getApplication().getPackageName(), R.layout.notification_progressbar);
		updateNotification.contentView.setImageViewResource(R.id.imageView1, IMSet.ic_launcher);
		updateNotification.contentView.setProgressBar(R.id.progressBar1, 100, 0, false);
		updateNotification.contentView.setTextViewText(R.id.textView1, "进度" + 0 + "%");
		updateNotification.contentIntent = updatePendingIntent;

		// The delete intent fires the dismissed broadcast when the user swipes the notification
		// away; the receiver then stops the download.
		Intent dismissedIntent = new Intent(notificationDismissed);
		updateNotification.deleteIntent = PendingIntent.getBroadcast(this, 0, dismissedIntent, 0);
		// The same notification id is reused by the progress, completion and failure updates in
		// mHandler, so each one replaces this notification.
		updateNotificationManager.notify(R.id.update_notification_id, updateNotification);

		downloadApk(update);
	}

	private void downloadApk(final NetUpdate.Update update) {
		// Cleared so that a stop from an earlier attempt does not hide this download's progress or
		// failure.
		isUserStop = false;
		String apkName = "";
		// A patch and a full package get different names, e.g. version 12 gives
		// "Hospital_IsIncremental12.apk" or "Hospital_12.apk".
		if (update.isIsIncremental()) {
			apkName = "Hospital_IsIncremental" + update.getVersion() + ".apk";
		} else {
			apkName = "Hospital_" + update.getVersion() + ".apk";
		}
		// apkFilePath is set only when external storage is mounted; if it is still empty, the
		// no-storage dialog is shown instead of downloading.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			savePath = Tools.getStorageDir(this) + "/Update/";
			File file = new File(savePath);
			if (!file.exists())
				file.mkdirs();
			apkFilePath = savePath + apkName;
		}

		if (TextUtils.isEmpty(apkFilePath)) {
			mHandler.sendEmptyMessage(DOWN_NOSDCARD);
			return;
		}

		File ApkFile = new File(apkFilePath);
		String md5 =FileUtil.getFileMD5(apkFilePath);
		// A file already at the target path whose MD5 matches the server's value is reused, and
		// the download is skipped. The server MD5 is lower-cased before comparing.
		if (ApkFile.isFile() && update.getMd5()!=null&&update.getMd5().toLowerCase().equals(md5)) {
			Message msg = mHandler.obtainMessage();
			msg.obj = update;
			msg.what = DOWN_OVER;
			mHandler.sendMessage(msg);
			return;
		}

		 // Every .apk left in the update folder is deleted before a new download, including older
		 // packages and earlier patch outputs.
		 File file = new File(savePath);
		 File[] files = file.listFiles();
		 if(files!=null){
			 for(int i=0;i<files.length;i++){
			     if(files[i].exists()&&files[i].getAbsolutePath().endsWith(".apk")){
			    	 files[i].delete();
		         }	
		    }
		 }

			httpHandler = MyAfinalHttp.getInstance().getFinalHttp(30000).download(update.getRenewurl(), apkFilePath, true, new AjaxCallBack<File>() {

					@Override
					public void onStart() {
						super.onStart();
						isLoading = true;
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
						// The total size is formatted only on the first callback; later callbacks
						// update only the current size and the percentage.
						if (apkFileSize == null)
							apkFileSize = df.format((float) count / 1024 / 1024) + "MB";
						tmpFileSize = df.format((float) current / 1024 / 1024) + "MB";
						// E.g. current 2097152 of count 8388608 bytes gives 0.25 * 100 = 25.
						progress = (int) (((float) current / count) * 100);
						mHandler.sendEmptyMessage(DOWN_UPDATE);
						isLoading = true;
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						isLoading = false;
						// A failure caused by the user's dismissal only clears the flag; any other
						// failure goes to DOWN_FAILURE.
						if (isUserStop) {// 用户取消下载
							isUpdateing = false;
						} else {
							mHandler.sendEmptyMessage(DOWN_FAILURE);
						}
					}

					@Override
					public void onSuccess(File t) {
						super.onSuccess(t);
						isLoading = false;
						String expectedMd5 = update.getMd5();
						// The finished file must match the server MD5. A mismatch deletes it and
						// reports failure; a null expected MD5 skips the check.
						if (expectedMd5 != null && !expectedMd5.toLowerCase().equals(FileUtil.getFileMD5(apkFilePath))) {
							new File(apkFilePath).delete();
							mHandler.sendEmptyMessage(DOWN_FAILURE);
							return;
						}
						Message msg = mHandler.obtainMessage();
						msg.obj = update;
						msg.what = DOWN_OVER;
						mHandler.sendMessage(msg);
					}
				});
	}

	/**
	 * 安装APK文件
	 * 
	 * @param path
	 */
	private void installApk(String path) {
		// Does nothing if the file is missing. The new-task flag is needed because the activity is
		// started from a service.
		File apkfile = new File(path);
		if (!apkfile.exists()) {
			return;
		}
		Uri uri = Uri.fromFile(apkfile);
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(installIntent);
	}

	/** 更新UI处理 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_NOSDCARD: {
				// No usable storage: an alert with only an Exit button clears the flag and stops
				// the service, and exits the app when the update is forced.
				if (downloadDialog != null && downloadDialog.isShowing()) {
					downloadDialog.dismiss();
				}
				AlertDialog.Builder build = new AlertDialog.Builder(UpDateService.this);
				build.setTitle("提示");
				build.setMessage("无法下载安装文件，请检查SD卡是否挂载");
				build.setCancelable(false);
				build.setIcon(android.R.drawable.ic_dialog_alert);
				build.setPositiveButton("退出", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isUpdateing = false;
						stopSelf();
						if (isForcedToUpdate)
							AppManager.getAppManager().AppExit(UpDateService.this);
					}
				});
				AlertDialog dialog = build.create();
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				dialog.show();
				break;
			}
			// 正在下载
			case DOWN_UPDATE:
				// Progress is ignored after a user stop. Forced updates drive the dialog's bar and
				// size text; optional ones rewrite the notification's bar and percentage.
				if (!isUserStop) {
					if (isForcedToUpdate) {
						mProgress.setProgress(progress);
						mProgressText.setText(tmpFileSize + "/" + apkFileSize);
					} else {
						updateNotification.contentView.setProgressBar(R.id.progressBar1, 100, progress, false);
						updateNotification.contentView.setTextViewText(R.id.textView1, "进度" + progress + "%");
						updateNotificationManager.notify(R.id.update_notification_id, updateNotification);
					}
				}
				break;
			// 下载完成
			case DOWN_OVER:
				NetUpdate.Update update = (NetUpdate.Update) msg.obj;
				if (downloadDialog != null && downloadDialog.isShowing()) {
					downloadDialog.dismiss();
				}
				// For optional updates the progress notification is cancelled, along with any
				// other notification from this app.
				if (!isForcedToUpdate) {
					updateNotification.contentView.setProgressBar(R.id.progressBar1, 100, 100, false);
					updateNotificationManager.cancelAll();
				}
				// For a patch, IncrementalTool is given an old and a new package path in the
				// update folder plus the downloaded file. Its callback hands back the path to
				// install, or an error to show. Both outcomes stop the service and exit the app.
				if (update.isIsIncremental()) {
					final String oldapk_path = savePath + "Hospital_old.apk";
					final String newapk_path = savePath + "Hospital_new.apk";
					final PopProgressDialog dialog = new PopProgressDialog(AppManager.getAppManager().currentActivity(), "", false);
					dialog.show();
					new IncrementalTool(oldapk_path, newapk_path, apkFilePath).startUpDate(UpDateService.this, new IncrementalTool.IncrementalCallBack() {

						@Override
						public void successful(String newapk_path) {
							dialog.dismiss();
							installApk(newapk_path);
							isUpdateing = false;
							stopSelf();
							AppManager.getAppManager().AppExit(UpDateService.this);
						}

						@Override
						public void failure(String errorMsg) {
							dialog.dismiss();
							isUpdateing = false;
							CustomToast.showToast(UpDateService.this, errorMsg);
							stopSelf();
							AppManager.getAppManager().AppExit(UpDateService.this);
						}
					});
				} else {
					// A full package is installed directly, and the app exits even for an optional
					// update.
					installApk(apkFilePath);
					isUpdateing = false;
					stopSelf();
					AppManager.getAppManager().AppExit(UpDateService.this);
				}
				break;
			case DOWN_FAILURE:
				if (downloadDialog != null && downloadDialog.isShowing()) {
					downloadDialog.dismiss();
				}
				// An optional update's notification shows a failure text and is marked
				// auto-cancel; a forced update exits the app after the toast.
				if (!isForcedToUpdate) {
					updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
					updateNotification.contentView.setTextViewText(R.id.textView1, "下载失败");
					updateNotificationManager.notify(R.id.update_notification_id, updateNotification);
				}
				CustomToast.showToast(UpDateService.this, R.string.download_failure);
				isUpdateing = false;

				stopSelf();
				if (isForcedToUpdate)
					AppManager.getAppManager().AppExit(UpDateService.this);
				break;
			default:
				break;
			}
		};
	};

	private String notificationDismissed;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Acts only while a download handle exists. The handle is stopped and cleared, and
			// isUserStop suppresses the failure report and further progress updates before the
			// service stops.
			if (intent.getAction().equals(notificationDismissed)) {
				if (httpHandler != null) {
					httpHandler.stop();
					httpHandler = null;
					isUserStop = true;
					isUpdateing = false;
					stopSelf();
				}
			}
		}
	};
}
