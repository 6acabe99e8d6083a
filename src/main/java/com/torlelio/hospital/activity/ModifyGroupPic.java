/*
 * Shows a grid of preset group icons and lets the user pick one for the group whose id arrives in
 * the "groupId" extra. initComponent loads the icon URLs from a string-array resource and binds
 * the grid. Tapping a cell sends the chosen URL to the server through CommonTools.updateUserGroup.
 * Only after the server reports success does modifyComplete copy the new picture into the message
 * list and the local group info store, then close with RESULT_OK.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torlelio.hospital.R;
import com.torlelio.hospital.db.GroupInfoProvider;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CommonTools;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.ImageLoaderHelper;
import com.torlelio.hospital.tools.MsgItemUtil;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.tools.Tools;

import net.tsz.afinal.http.AjaxCallBack;

public class ModifyGroupPic extends BaseActivity implements AdapterView.OnItemClickListener{

	/**
	 * Icon URLs in grid order; a cell's position indexes straight into this array both for display
	 * and for the update request.
	 */
	public String[] imgUrls;
	
	private GridView gv;
	private BaseAdapter adapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled view keeps its holder and its square sizing, so inflating and resizing
			// happen only for new views; dip2px turns 50dp into pixels for the screen density.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ModifyGroupPic.this).inflate(R.layout.layout_group_pic_item, parent, false);
				
				int tempW = Tools.dip2px(ModifyGroupPic.this, 50);
				holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) holder.iv_pic.getLayoutParams();
				lp.width = tempW;
				lp.height = tempW;
				holder.iv_pic.setLayoutParams(lp);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageLoaderHelper.displayImage(holder.iv_pic, imgUrls[position], R.drawable.default_app_icon, R.drawable.fail_round_img);
			
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			return imgUrls == null ? null : imgUrls[position];
		}
		
		@Override
		public int getCount() {
			return imgUrls == null ? 0 : imgUrls.length;
		}
		
		class ViewHolder{
			ImageView iv_pic;
		}
	};
	
	private String groupId;
	
	@Override
	protected int getLayout() {
		return R.layout.activity_modify_group_pic;
	}
	
	@Override
	protected void initComponent() {
		showTitleBackButton();
		setTitle("群组图标");
		
		groupId = getIntent().getStringExtra("groupId");
		if(StringUtils.isEmpty(groupId)){
			finish();
		} else {
			imgUrls = getResources().getStringArray(R.array.groupPic);
			gv = (GridView) findViewById(R.id.gv);
			gv.setAdapter(adapter);
		}
	}

	@Override
	protected void registerListener() {
		// gv is null when initComponent finished early on an empty groupId, so the listener is
		// only set on a non-null gv.
		if(gv != null){
			gv.setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//更新群组图标
		upGroupPic(imgUrls[position]);
	}

	/**
	 * 更新群组头像
	 */
	private void upGroupPic(final String groupPic) {
		// The argument before the picture is null, so only the group id and the chosen URL are
		// filled in for this update.
		CommonTools.updateUserGroup(this, groupId, null, groupPic, new AjaxCallBack<Result>() {
			
			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}
			
			@Override
			public void onSuccess(Result t) {
				super.onSuccess(t);
				showContent();
				if(t.isSuccess()){
					modifyComplete(groupPic);
				} else {
					// A reply the server marks unsuccessful is routed into onFailure with a null
					// Throwable, so the server's own message is toasted instead of the generic
					// failure toast.
					onFailure(null, t.getMessage());
				}
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showContent();
				if(t == null){
					CustomToast.showToast(ModifyGroupPic.this, strMsg);
				} else {
					CustomToast.showFalseToast(ModifyGroupPic.this);
				}
			}
		});
	}
	
	/**
	 * Runs only after a successful reply. The message list entry and the cached group info both
	 * take the new URL before the result is set and the screen finishes, so the caller gets
	 * RESULT_OK with an empty Intent.
	 */
	private void modifyComplete(String groupPic){
		MsgItemUtil.updateMsgGroupPhoto(this, groupId, groupPic);
		GroupInfoProvider.getInstance().modifyGroupPic(this, groupId, groupPic);
		Intent data = new Intent();
		setResult(RESULT_OK, data);
		finish();
	}
}
