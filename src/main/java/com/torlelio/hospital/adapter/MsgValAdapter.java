/*
 * Lists friend invitations and lets the user accept or ignore the pending ones. getView shows
 * buttons only for state 1 and a status label for states 2 and 3; each button carries its row
 * position as a tag and sends clicks to this adapter's onClick. Accepting posts state 2 at once,
 * while ignoring asks for confirmation first and then posts state 3. On a success code the item is
 * removed from the shared list and the view is refreshed. The context must be a BaseActivity,
 * since the request callbacks cast it to show progress.
 */
package com.torlelio.hospital.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.activity.BaseActivity;
import com.torlelio.hospital.bean.NetMsgValList;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.ImageLoaderHelper;
import com.torlelio.hospital.tools.MsgItemUtil;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.tools.Tools;
import com.torlelio.hospital.widget.YiHuDialog;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class MsgValAdapter extends BaseAdapter implements View.OnClickListener {
	
	private List<NetMsgValList.NetMsgValItem> list;
	private Context context;
	
	public MsgValAdapter(Context context, List<NetMsgValList.NetMsgValItem> list){
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Caches the row's child views in the row tag, so a recycled row skips the findViewById
	 * lookups done on first inflation.
	 */
	class ViewHolder{
		public TextView tv_valida_title;
		public TextView tv_valida_content;
		public TextView tv_head_time;
		public TextView tv_valida_state;
		public Button btn_ok;
		public Button btn_no;
		public ImageView iv_valida_head;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NetMsgValList.NetMsgValItem msgvalitem = list.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.msg_valida_item, parent, false);
			holder.tv_valida_title = (TextView) convertView
					.findViewById(R.id.tv_valida_title);
			holder.tv_valida_content = (TextView) convertView
					.findViewById(R.id.tv_valida_content);
			holder.tv_valida_state = (TextView) convertView
					.findViewById(R.id.tv_valida_state);
			holder.iv_valida_head = (ImageView) convertView
					.findViewById(R.id.iv_valida_head);
			holder.btn_ok = (Button) convertView
					.findViewById(R.id.btn_ok);
			holder.btn_no = (Button) convertView
					.findViewById(R.id.btn_no);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String userName = StringUtils.getContent(msgvalitem.getUserName());
		holder.tv_valida_title.setText(userName);
		if ("1".equals(msgvalitem.getState())) {
			holder.tv_valida_content.setText("请加我为好友吧！");
			holder.btn_ok.setVisibility(View.VISIBLE);
			holder.btn_no.setVisibility(View.VISIBLE);
			holder.tv_valida_state.setVisibility(View.GONE);
			// The position tag lets the shared click handler find this row's item; it is set again
			// on each bind, so a recycled button points at its current row.
			holder.btn_ok.setTag(position);
			holder.btn_no.setTag(position);
			holder.btn_ok.setOnClickListener(this);
			holder.btn_no.setOnClickListener(this);
		} else if ("2".equals(msgvalitem.getState())) {
			holder.tv_valida_content.setText("申请成为您的好友。");
			holder.tv_valida_state.setText("[已同意]");
			holder.tv_valida_state.setVisibility(View.VISIBLE);
			holder.btn_ok.setVisibility(View.GONE);
			holder.btn_no.setVisibility(View.GONE);
		}else if ("3".equals(msgvalitem.getState())) {
			holder.tv_valida_content.setText("申请成为您的好友。");
			holder.tv_valida_state.setText("[已忽略]");
			holder.tv_valida_state.setVisibility(View.VISIBLE);
			holder.btn_ok.setVisibility(View.GONE);
			holder.btn_no.setVisibility(View.GONE);
		}

		String pic = msgvalitem.getPhotoUri();

			ImageLoaderHelper.displayImage(holder.iv_valida_head, pic,
			Tools.dip2px(context, 10000));

		return convertView;
	}
	
	@Override
	public void onClick(View v) {
		int position = 0;
		// A view with no tag falls back to position 0.
		if (v.getTag()!=null) {
			position = (Integer) v.getTag();
		}
		final NetMsgValList.NetMsgValItem msgvalitem = list.get(position);
		switch (v.getId()) {
		case R.id.btn_ok:
			updateDoctorFriendInvite(2, msgvalitem, v);
			break;
		case R.id.btn_no:
			// Ignoring goes through a confirmation dialog; choosing the negative button sends
			// nothing.
			YiHuDialog.Builder builder = new YiHuDialog.Builder(context);
			builder.setTitle("温馨提醒");
			builder.setMessage("您确定要忽略该好友申请吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 忽略
					updateDoctorFriendInvite(3, msgvalitem, v);
				}
			});
			builder.setNegativeButton("取消", null);
			builder.create().show();
			break;
		}
	}
	
	/**
	 * Posts the new state and invite ID to updateDoctorFriendInvite_v2. The clicked button is
	 * disabled in onStart and re-enabled in both the success and failure paths, which blocks
	 * repeat taps while the request runs.
	 */
	private void updateDoctorFriendInvite(final int state, final NetMsgValList.NetMsgValItem msgvalitem, final View v) {
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("state", "" + state);
		map.put("inviteId", msgvalitem.getInviteId());
		MyAfinalHttp.getInstance().finalPost(
				"baseinfo.IMApiImpl.updateDoctorFriendInvite_v2", map,
				new AjaxCallBack<Result>() {

					@Override
					public void onStart() {
						super.onStart();
						((BaseActivity) context).showProgress();
						v.setEnabled(false);
					}

					@Override
					public void onSuccess(Result t) {
						((BaseActivity) context).showContent();
						if (t.getCode().equals("10000")) {
							msgvalitem.setState(""+state);
							// Removal uses the item reference, not a position, so the right item
							// goes even if rows shifted during the request. When the last invite
							// is gone, the message entry with type 11003 is deleted through
							// MsgItemUtil.
							list.remove(msgvalitem);
							
							if (list.isEmpty()) {//如果通知为空
								MsgItemUtil.delectMsgItemByOther(context, "11003");
							}
							
							notifyDataSetChanged();
						}else {
							
							// A non-success code reuses onFailure with a null throwable, which
							// shows the server's message as a toast instead of the generic failure
							// toast.
							onFailure(null, t.getMessage());
						}
						v.setEnabled(true);
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						if (t == null) {
							CustomToast.showToast(context, strMsg);
						}else {
							CustomToast.showFalseToast(context);
						}
						((BaseActivity) context).showContent();
						v.setEnabled(true);
					}
				});
	
	
	}

	
	

}
