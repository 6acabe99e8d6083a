/*
 * Lists either the two sex options or professional titles fetched from the server in a full-window
 * popup, and reports the picked row through I_ClickListener. The field k selects the mode: 0 means
 * the fixed sex list, and any other value is sent as the title type and fills list asynchronously.
 * A row click first marks the row in the adapter and, in title mode, copies its id and name into
 * Id and name, then dismisses and calls back. In title mode the popup shows itself once the
 * request succeeds.
 */
package com.torlelio.hospital.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.adapter.PopSpinnerAdapter;
import com.torlelio.hospital.bean.NetProfessionalTitle;
import com.torlelio.hospital.bean.NetProfessionalTitle.NetProfessionalTitleItem;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class PopSpinner extends PopupWindow {
	private ListView mListView;
	private TextView zc;
	private PopSpinnerAdapter adapter;
	private Activity activity;
	private View v_bg_spinner;
	private I_ClickListener iclickListener;
	private List<NetProfessionalTitleItem> list;
	private boolean isSex, isClinic;
	private String[] Sex = new String[] { "男", "女" };
	/**
	 * Preselected row index given to the second constructor; -1 means none.
	 */
	public int Position = -1;
	private SwipeRefreshListView swipeRefresh;
	/**
	 * Mode switch read throughout: 0 for the sex list, otherwise the title type sent to the
	 * server.
	 */
	private int k = 0;
	/**
	 * Id and name hold the last picked title and stay empty in sex mode.
	 */
	public String Id = "";
	public String name = "";

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.v_bg_spinner:
				dismiss();
				break;
			}
		}
	};

	/**
	 * k must be set before init runs, because init chooses the adapter and starts the request from
	 * it. Position stays -1 here.
	 */
	public PopSpinner(Activity activity, String content, int mark, int k, I_ClickListener iclickListener) {
		super(activity);
		this.activity = activity;
		this.iclickListener = iclickListener;
		this.k = k;
		init(activity, content);
	}
	/**
	 * Sex mode: k stays 0, and Position is stored before init so that init can mark that row.
	 */
	public PopSpinner(Activity activity, String content, int Position, I_ClickListener iclickListener) {
		super(activity);
		this.activity = activity;
		this.iclickListener = iclickListener;
		this.Position = Position ;
		init(activity, content);
	}

	private void init(final Activity activity, String content) {
		View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_register_spinner_dialog, null);
		v_bg_spinner = contentView.findViewById(R.id.v_bg_spinner);
		v_bg_spinner.setOnClickListener(clickListener);
		zc = (TextView) contentView.findViewById(R.id.TitleName);
		mListView = (ListView) contentView.findViewById(R.id.zc_listview);
		zc.setText(content);

		// In title mode the adapter shares list, so rows appended by the request appear after
		// notifyDataSetChanged.
		if (k == 0) {
			adapter = new PopSpinnerAdapter(activity);
		} else {
			list = new ArrayList<>();
			adapter = new PopSpinnerAdapter(activity, list ,k);
		}
		
		mListView.setAdapter(adapter);
		
		if (k != 0) {
			// 查找职位
			getProfessionalTitleList(k);
		}
		if (Position != -1) {
			getIntro(Position);
		}

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// getIntro must run before PTSelected, since it fills Id and name from the
					// clicked row.
					getIntro(position);
					dismiss();
					if (k == 0) {
						iclickListener.SexSelected(position);
					} else {
						iclickListener.PTSelected(position, Id, name);
					}
			}

		});

		// 宽高充满父布局
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		// 设置弹出窗体的布局
		setContentView(contentView);

		setFocusable(true);
		setOutsideTouchable(true);

		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0);
		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);
	}

	public void show() {
		try {
			View rootView = Tools.getRootView(activity);
			showAtLocation(rootView, Gravity.CENTER, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public interface I_ClickListener {

		void PTSelected(int position, String Id, String Name);
		void SexSelected(int position);

	}
	/**
	 * In title mode, position must be a valid index of list, which stays empty until the request
	 * succeeds.
	 */
	private void getIntro(int position) {
				adapter.Position = position;
				adapter.notifyDataSetChanged();
				if (k != 0) {
					NetProfessionalTitleItem item = list.get(position);
					Id = item.getId();
					name = item.getName();
				}		
	}
	// 查找职位
	private void getProfessionalTitleList(int state) {
		HashMap<String, Object> map = new HashMap<>();
		map.put("type", state);
		MyAfinalHttp.getInstance().finalPost("Auto.DoctorApi.getProfessionalTitleData", map, new AjaxCallBack<Result>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(Result t) {

				// Only code 10000 counts as success. Any other code is routed into onFailure,
				// which shows the failure toast.
				if (t.getCode().equals("10000")) {
					TypeToken<NetProfessionalTitle> token = new TypeToken<NetProfessionalTitle>() {
					};
					NetProfessionalTitle netProfessionalTitle = new Gson().fromJson(t.getData(), token.getType());

					List<NetProfessionalTitleItem> temp = netProfessionalTitle.getResult();
					if (temp != null && temp.size() > 0) {
						list.addAll(temp);
						// The adapter's size field is kept equal to the shared list's size. An
						// empty or null result leaves both unchanged, but the adapter is still
						// refreshed and the popup still shows.
						adapter.size = list.size();
					}
					adapter.notifyDataSetChanged();
					show();
				} else {
					onFailure(null, t.getMessage());
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				CustomToast.showFalseToast(activity);
			}
		});
	}

}
