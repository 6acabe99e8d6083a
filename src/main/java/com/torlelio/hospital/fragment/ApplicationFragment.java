/*
 * Shows the doctor's application tiles in a grid and sends a tap to the matching screen.
 * getAppList first fills appList from the local store, then replaces it with the parsed network
 * response. setAppUnRead puts unread counts from AppConfig onto the items and refreshes the
 * adapter, and onResume repeats this. A tap works only with a network connection and for users
 * whose type is "1". Type-"1" apps go through getServiceInfo, which asks getAppIsOpened for the
 * doctor's service state, while type-"2" apps open a web page, with the APP_YYGL_ID app first
 * checked by toYYGL.
 */
package com.torlelio.hospital.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.activity.AppWebActivity;
import com.torlelio.hospital.activity.OpenPhoneClinic;
import com.torlelio.hospital.activity.PhoneClinic;
import com.torlelio.hospital.activity.WlzxOpened;
import com.torlelio.hospital.activity.WlzxPatient;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.bean.NetAppList;
import com.torlelio.hospital.bean.NetDoctorPrice;
import com.torlelio.hospital.contant.Constant;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CommonTools;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.ImageLoaderHelper;
import com.torlelio.hospital.tools.Tools;
import com.torlelio.hospital.tools.ViewHolder;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplicationFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Stays null until the local store or the network supplies a list; the adapter, the click
	 * handler and setAppUnRead all read it.
	 */
	private NetAppList appList;

	private GridView gv;
	/**
	 * True only after a network list has been parsed; while it is true getAppList does nothing, so
	 * only a failed load can be retried.
	 */
	private boolean hasGet = false;
	/**
	 * Set when an open-state request starts and cleared on its success or failure, so repeated
	 * taps do not start overlapping requests.
	 */
	private boolean isRunNet = false;

	@Override
	protected int getLayout() {
		return R.layout.fragment_application;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Unread counts are read again from AppConfig on every resume, so the badges reflect the
		// values stored at that moment.
		setAppUnRead();
	}

	@Override
	protected void initComponent() {
		gv = (GridView) findViewById(R.id.gv);
		gv.setSelector(getResources().getDrawable(R.drawable.list_selector));
		gv.setAdapter(adapter);
		// Runs after the adapter is attached, so a locally cached list can be shown at once
		// through notifyDataSetChanged.
		getAppList();
	}

	@Override
	protected void registerListener() {
		gv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions below the list size are real apps and are routed; a position equal to the size
		// is the add tile.
		if (position < appList.getResult().size()) {
			if (!Tools.checkNetworkState(context)) {
				CustomToast.showFalseToast(context);
			} else if (!"1".equals(app.user.getUserType())) {
				CustomToast.showToast(context, "对不起，该应用仅供“医师”使用");
			} else {
				NetAppList.NetAppItem netAppItem = appList.getResult().get(
						position);
				// A type-"1" app with neither service id, or a type other than "1" or "2", does
				// nothing.
				if (netAppItem.getApptype().equals("1")) {
					if (Constant.APP_WLZX_ID.equals(netAppItem.getAppid())) {
						getServiceInfo(netAppItem);
					} else if (Constant.APP_DHZX_ID.equals(netAppItem.getAppid())) {
						getServiceInfo(netAppItem);
					}
				} else if (netAppItem.getApptype().equals("2")) {
					if(Constant.APP_YYGL_ID.equals(netAppItem.getAppid())){
						toYYGL(netAppItem);
					}else{
						AppWebActivity.toAppWebActivity(getActivity(), netAppItem);
					}
				}
			}
		} else if (position == appList.getResult().size()) {
			// The add tile only reports that no further apps can be added.
			CustomToast.showToast(context, "暂无可添加的应用");
		}
	}
	
	/**
	 * Opens the appointment app's web page only when doctorService_gh in the first Result entry is
	 * "2". An unsuccessful result, any other or missing value (defaulting to "0"), or any parse
	 * error ends in onFailure with a null throwable, which shows the not-opened message.
	 */
	private void toYYGL(final NetAppList.NetAppItem netAppItem){
		CommonTools.getYYGL_isOpen(new AjaxCallBack<Result>() {
			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}
			@Override
			public void onSuccess(Result t) {
				super.onSuccess(t);
				showContent();
				try {
					if(t.isSuccess()){
						JSONObject jo = new JSONObject(t.getData());
						JSONArray array = jo.getJSONArray("Result");
						JSONObject jo0 = (JSONObject) array.get(0);
						String gh = jo0.optString("doctorService_gh", "0");
						if("2".equals(gh)){
							//调用应用网页
							AppWebActivity.toAppWebActivity(
									getActivity(), netAppItem);
							return;
						}
					}
					onFailure(null, "尊敬的医生，您尚未开通门诊预约挂号服务。");
				} catch (Exception e) {
					onFailure(null, "尊敬的医生，您尚未开通门诊预约挂号服务。");
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showContent();
				// A null throwable marks a refusal raised in onSuccess, so the fixed not-opened
				// text is shown instead of strMsg.
				if(t == null){
					CustomToast.showToast(context, "尊敬的医生，您尚未开通门诊预约挂号服务。");
				}else{
					CustomToast.showToast(context, strMsg);
				}
			}
		});
	}
	
	/**
	 * Maps the tapped app to a service id: WLZX to "2", DHZX to "1", anything else to "0". An
	 * empty price list goes to toActivity. Otherwise the first item's service id and the response
	 * size pick the screen: the opening screen gets the intro and price, and the working screen
	 * gets the status.
	 */
	private void getServiceInfo(final NetAppList.NetAppItem netAppItem){
		String serverid = "0";
		if(Constant.APP_WLZX_ID.equals(netAppItem.getAppid())){
			serverid = "2";
		}else if(Constant.APP_DHZX_ID.equals(netAppItem.getAppid())){
			serverid = "1";
		}
		getAppIsOpened(serverid, new I_GetDoctorPrice() {
			@Override
			public void getDoctorPrice(NetDoctorPrice doctorPrice) {
				Intent intent = new Intent();
				if(doctorPrice.getResult() == null || doctorPrice.getResult().size() == 0){
					toActivity(netAppItem, intent);
				} else {
					NetDoctorPrice.DoctorPriceItem doctorPriceItem = doctorPrice.getResult().get(0);
					// A size of null or "0" leads to the opening screen; for example, size "3"
					// with service id "1" opens PhoneClinic with the item's status.
					if("1".equals(doctorPriceItem.getServiceId())){
						//门诊咨询服务
						if(doctorPrice.getSize() == null || "0".equals(doctorPrice.getSize())){
							intent.setClass(context, OpenPhoneClinic.class);
							intent.putExtra("appintr", netAppItem.getAppintr());
							intent.putExtra("doctorPrice", doctorPriceItem.getDoctorPrice());
						}else{
							intent.putExtra("status", doctorPriceItem.getStatus());
							intent.setClass(context, PhoneClinic.class);
						}
						startActivity(intent);
					}else if("2".equals(doctorPriceItem.getServiceId())){
						//网络咨询服务
						if(doctorPrice.getSize() == null || "0".equals(doctorPrice.getSize())){
							intent.setClass(context, WlzxOpened.class);
							intent.putExtra("appintr", netAppItem.getAppintr());
							intent.putExtra("doctorPrice", doctorPriceItem.getDoctorPrice());
						}else{
							intent.putExtra("status", doctorPriceItem.getStatus());
							intent.setClass(context, WlzxPatient.class);
						}
						try {
							startActivity(intent);
						} catch (Exception e) {
						}
					}
				}
			}
		});
	}
	
	/**
	 * Called only from getServiceInfo, whose callers pass WLZX or DHZX apps, so one of the two
	 * branches sets the target class; only the intro is passed because no price record exists.
	 */
	private void toActivity(NetAppList.NetAppItem netAppItem, Intent intent){
		if(Constant.APP_WLZX_ID.equals(netAppItem.getAppid())){
			//开通咨询服务
			intent.setClass(context, WlzxOpened.class);
			intent.putExtra("appintr", netAppItem.getAppintr());
		}else if(Constant.APP_DHZX_ID.equals(netAppItem.getAppid())){
			//开通门诊服务
			intent.setClass(context, OpenPhoneClinic.class);
			intent.putExtra("appintr", netAppItem.getAppintr());
		}
		startActivity(intent);
	}

	/**
	 * getCount is zero until a list with a non-null result exists, and getItem returns null for a
	 * position equal to the list size.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_applist_item, parent, false);
			}
			RelativeLayout rl_content = ViewHolder.get(convertView,
					R.id.rl_content);
			TextView tv_beta = ViewHolder.get(convertView, R.id.tv_beta);
			TextView tv_count = ViewHolder.get(convertView, R.id.tv_count);
			ImageView iv_appPic = ViewHolder.get(convertView, R.id.iv_appPic);
			TextView tv_appName = ViewHolder.get(convertView, R.id.tv_appName);
			ImageView iv_add = ViewHolder.get(convertView, R.id.iv_add);
			FrameLayout fl_pic = ViewHolder.get(convertView, R.id.fl_pic);

			// 设置项高宽比为1:1
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fl_pic
					.getLayoutParams();
			int sW = Tools.getDisplayMetrics(getActivity()).widthPixels;
			// The icon frame is square, with a side of 90/480 of the screen width: a
			// 1080-pixel-wide screen gives 1080 * 90 / 480 = 202 pixels after integer division.
			int h = sW * 90 / 480;

			lp.height = h;
			lp.width = h;
			fl_pic.setLayoutParams(lp);

			// Real items show their content and hide the add icon; a position equal to the list
			// size shows only the add icon.
			if (position < appList.getResult().size()) {
				NetAppList.NetAppItem netAppItem = appList.getResult().get(
						position);

				rl_content.setVisibility(View.VISIBLE);
				iv_add.setVisibility(View.GONE);

				ImageLoaderHelper.displayImage(iv_appPic,
						netAppItem.getAppico(), R.drawable.default_app_icon,
						R.drawable.default_app_icon);
				tv_appName.setText(netAppItem.getAppname());
				if ("0".equals(netAppItem.getIsbeta())) {
					tv_beta.setVisibility(View.GONE);
				} else if ("1".equals(netAppItem.getIsbeta())) {
					tv_beta.setVisibility(View.VISIBLE);
				}

				int unRead = netAppItem.getUnRead();
				if (unRead > 0) {
					// Counts above 99 show "99+" in smaller text. For example, 150 shows "99+" at
					// size 10, 7 shows "7" at size 14, and 0 or less hides the badge.
					if (unRead > 99) {
						tv_count.setText("99+");
						tv_count.setTextSize(10);
					} else {
						tv_count.setText(unRead + "");
						tv_count.setTextSize(14);
					}
					tv_count.setVisibility(View.VISIBLE);
				} else {
					tv_count.setVisibility(View.GONE);
				}
			} else if (position == appList.getResult().size()) {
				rl_content.setVisibility(View.GONE);
				iv_add.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			if (appList == null || appList.getResult() == null
					|| position == appList.getResult().size()) {
				return null;
			} else {
				return appList.getResult().get(position);
			}
		}

		@Override
		public int getCount() {
			return appList == null || appList.getResult() == null ? 0
					: appList.getResult().size();
		}
	};

	/**
	 * 获取APP数据
	 */
	private void getAppList() {
		// A locally stored copy, if any, is shown at once with its unread counts; otherwise the
		// progress view is shown. The network request always follows and replaces it. The whole
		// method is skipped once a network list has been parsed.
		if (!hasGet) {
			appList = CommonTools.getAppInfoByLocal(getActivity());
			if (appList != null) {
				setAppUnRead();
			} else {
				showProgress();
			}
			CommonTools.getAppInfoByNet((Activity)context, new AjaxCallBack<Result>() {
				@Override
				public void onStart() {
					super.onStart();
					// Cleared at start, so an interrupted request still leaves the list loadable
					// again.
					hasGet = false;
				}

				@Override
				public void onSuccess(Result t) {
					super.onSuccess(t);
					showContent();
					// Any code other than "10000" counts as a failure, and onFailure shows the
					// server's message.
					if (!t.getCode().equals("10000")) {
						onFailure(null, t.getMessage());
						return;
					}
					TypeToken<NetAppList> token = new TypeToken<NetAppList>() {
					};
					try {
						appList = new Gson().fromJson(t.getData(),
								token.getType());
						setAppUnRead();
						// Set only after the parse succeeds; a Gson error goes to onFailure with
						// the server message instead.
						hasGet = true;
					} catch (Exception e) {
						onFailure(null, t.getMessage());
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					hasGet = false;
					// The error view retries by calling getAppList again, which works because
					// hasGet was just cleared.
					showError(new Runnable() {
						@Override
						public void run() {
							getAppList();
						}
					});
					// A null throwable means the server answered with an error, so its message is
					// shown; a transport failure shows the generic failure toast.
					if (t == null) {
						CustomToast.showToast(context, strMsg);
					} else {
						CustomToast.showFalseToast(context);
					}
				}
			});
		}
	}
	
	/**
	 * Fetches the doctor's price and open state for one service id and hands the parsed
	 * NetDoctorPrice to the callback. The progress view stays up from the start of the request
	 * until its success or failure.
	 */
	private void getAppIsOpened(String serviceId, final I_GetDoctorPrice getDoctorPrice) {
		if(isRunNet){
			return;
		}
		CommonTools.getAppIsOpened((Activity)context, serviceId, new AjaxCallBack<Result>() {
			@Override
			public void onStart() {
				super.onStart();
				isRunNet = true;
				showProgress();
			}

			@Override
			public void onSuccess(Result t) {
				isRunNet = false;
				// A code other than "10000" is handled exactly like a transport failure, with the
				// server message.
				if (!t.getCode().equals("10000")) {
					onFailure(null, t.getMessage());
				}else{
					showContent();
					TypeToken<NetDoctorPrice> token = new TypeToken<NetDoctorPrice>() {};
					NetDoctorPrice doctorPrice = new Gson().fromJson(t.getData(),
							token.getType());
					if(getDoctorPrice != null){
						getDoctorPrice.getDoctorPrice(doctorPrice);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				isRunNet = false;
				if (t == null) {
					CustomToast.showToast(context, strMsg);
				} else {
					CustomToast.showFalseToast(context);
				}
				showContent();
			}
		});
	}

	/**
	 * Copies unread counts from AppConfig onto the WLZX and ZZZS apps, leaves every other item as
	 * it is, then redraws the grid. Does nothing while no list is loaded.
	 */
	public void setAppUnRead() {
		if (appList == null) {
			return;
		}
		for (NetAppList.NetAppItem appItem : appList.getResult()) {
			if (Constant.APP_WLZX_ID.equals(appItem.getAppid())){
				appItem.setUnRead(AppConfig.getAPP_WLZS_UNREAD(context));
			} else if (Constant.APP_ZZZS_ID.equals(appItem.getAppid())){
				appItem.setUnRead(AppConfig.getAPP_ZZZS_UNREAD(context));
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * The callback through which getAppIsOpened passes the parsed response to getServiceInfo.
	 */
	interface I_GetDoctorPrice{
		void getDoctorPrice(NetDoctorPrice doctorPrice);
	}
}
