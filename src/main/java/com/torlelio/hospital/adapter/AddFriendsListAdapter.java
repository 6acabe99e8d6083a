/*
 * Renders NetUser rows with an avatar, a name, a title, organisation and department or shared
 * disease names, plus a send-request button on each row. Each button carries its row position as a
 * tag; onClick reads the tag and calls addFriend, which posts an invite with the current user id
 * and the row's userId through MyAfinalHttp. On success code "10000" with showToast set, the row
 * is marked disabled and invited, and notifyDataSetChanged redraws it. The context has to be a
 * BaseActivity, because the callbacks cast it to show and hide progress.
 */
package com.torlelio.hospital.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.activity.BaseActivity;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppContext;
import com.torlelio.hospital.bean.NetUser;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.ImageLoaderHelper;
import com.torlelio.hospital.tools.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

public class AddFriendsListAdapter extends BaseAdapter implements View.OnClickListener{

	/**
	 * The constructor replaces this initial list with the caller's list, so changes the caller
	 * makes appear after notifyDataSetChanged.
	 */
	private List<NetUser> list = new ArrayList<NetUser>();
	private Context context;
	private AppContext app;

	public AddFriendsListAdapter(Context context, List<NetUser> list) {
		this.context = context;
		this.list = list;
		app = (AppContext) context.getApplicationContext();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NetUser user = list.get(position);
		if (convertView == null) {
			// Recycled rows are reused, so the code below sets each view's text and visibility in
			// every branch to clear state left by the previous row.
			convertView = View.inflate(context, R.layout.activity_add_friends_list_item, null);
		}
		ImageView iv_head = (ImageView) ViewHolder.get(convertView, R.id.iv_head);
		TextView tv_name = (TextView) ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_lczc = (TextView) ViewHolder.get(convertView, R.id.tv_lczc);
		TextView tv_same = (TextView) ViewHolder.get(convertView, R.id.tv_same);
		TextView tv_hos = (TextView) ViewHolder.get(convertView, R.id.tv_hos);
		TextView tv_sendRequest = (TextView) ViewHolder.get(convertView, R.id.tv_sendRequest);
		Button btn_sendRequest = (Button) ViewHolder.get(convertView, R.id.btn_sendRequest);
		// An empty string, not null, goes to the image loader when the user has no photo URI.
		String picUrl = "";
		if (!TextUtils.isEmpty(user.getPhotoUri())) {
			picUrl = user.getPhotoUri();
		}
		ImageLoaderHelper.displayImage(iv_head, picUrl, 10000);
		tv_name.setText(user.getUserName());
		// A title of "无" is shown blank, the same as an empty title.
		tv_lczc.setText(!TextUtils.isEmpty(user.getXzzcName())
				&& !user.getXzzcName().equals("无")?user.getXzzcName():"");
		tv_hos.setText(user.getOrgName() + "  " + user.getDepartName());
		
		// Disease names, when present, take the place of the hospital and title lines; without
		// them the hospital and title lines show and the disease line is hidden.
		if(TextUtils.isEmpty(user.getDiseaseNames())){
			tv_same.setVisibility(View.GONE);
			tv_hos.setVisibility(View.VISIBLE);
			tv_lczc.setVisibility(View.VISIBLE);
		}else{
			// Html.fromHtml renders the names in the #ff8100 colour.
			tv_same.setText(Html.fromHtml("<font color=#ff8100>"+user.getDiseaseNames()+"</font>"));
			tv_same.setVisibility(View.VISIBLE);
			tv_hos.setVisibility(View.GONE);
			tv_lczc.setVisibility(View.GONE);
		}
		
		// Only the exact string "1" shows the label; the literal comes first, so a null value
		// simply hides it.
		if("1".equals(user.getIsFirend()) ){
			tv_sendRequest.setVisibility(View.VISIBLE);
		}else{
			tv_sendRequest.setVisibility(View.GONE);
		}
		
		// The row position goes into the tag so the single shared onClick can find the user.
		btn_sendRequest.setTag(position);
		// Only the exact value "false" disables the button; null or any other value leaves it
		// enabled.
		btn_sendRequest.setEnabled(!"false".equals(user.getEnabled()));
		btn_sendRequest.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sendRequest:
			int position = (Integer) v.getTag();
			addFriend(true, position);
			break;
		}
	}
	
	/**
	 * showToast controls both the progress display and the row update: with false, a successful
	 * call just redraws without marking the row as invited.
	 */
	public void addFriend(final boolean showToast, final int position) {
		String userId = list.get(position).getUserId();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("inviteDoctorUid",AppConfig.getUserId());
		map.put("userId", userId);
		String methodName="baseinfo.DoctorFriendApi.addDoctorFriendInvite_v2";
		MyAfinalHttp.getInstance().finalPost(methodName, map,
				new AjaxCallBack<Result>() {
					@Override
					public void onStart() {
						super.onStart();
						if(showToast)
							((BaseActivity) context).showProgress();
					}

					@Override
					public void onSuccess(Result t) {
						((BaseActivity) context).showContent();
						// "10000" is the success code; any other code shows the server's message
						// and leaves the row unchanged.
						if ("10000".equals(t.getCode())) {
							if(showToast){
								CustomToast.showToast(context, "发送成功");
								list.get(position).setEnabled("false");
								list.get(position).setIsFirendInvite("1");
							}
						} else {
							CustomToast.showToast(context, t.getMessage());
						}
						// Redraws after both success and error codes, so an updated row shows its
						// button disabled.
						AddFriendsListAdapter.this.notifyDataSetChanged();
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						((BaseActivity) context).showContent();
						// On transport failure only a generic toast appears; the row keeps its
						// enabled button.
						CustomToast.showFalseToast(context);
					}
				});
	}
}
