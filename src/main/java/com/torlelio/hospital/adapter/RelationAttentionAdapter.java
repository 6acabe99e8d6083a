/*
 * Lists organisations with a follow icon and sends follow or unfollow requests for them. The mark
 * field chooses the mode. With 0 the list only unfollows, and a confirmed tap on the icon removes
 * the row once the server agrees. Any other value toggles each organisation's isAttention flag and
 * its icon. getView binds a row and wires two listeners: one opens the detail screen, the other
 * asks for confirmation and then calls addUserOrg, whose callback updates the list or the row and
 * shows a toast. The context must be a BaseActivity, because the listeners cast it to show dialogs
 * and to finish it.
 */
package com.torlelio.hospital.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.activity.AttentionOrganiDetail;
import com.torlelio.hospital.activity.BaseActivity;
import com.torlelio.hospital.bean.NetOrgAttentionList.AttentionOrg;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.ImageLoaderHelper;
import com.torlelio.hospital.tools.ViewHolder;
import com.torlelio.hospital.widget.PopDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

public class RelationAttentionAdapter extends BaseAdapter {
	private List<AttentionOrg> list = new ArrayList<AttentionOrg>();
	private Context context;
	private String userId;
	/**
	 * 0 for the unfollow-only list, any other value for follow toggling; it is also passed to the
	 * detail screen as opentype 0 or 1.
	 */
	private int mark = 0;

	public RelationAttentionAdapter(Context context,
			List<AttentionOrg> list, String userId, int mark) {
		this.context = context;
		// Replaces the default empty list, so the list passed in must not be null or getCount
		// throws.
		this.list = list;
		this.userId = userId;
		this.mark = mark;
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
		final AttentionOrg org = list.get(position);
		if (convertView == null) {
			convertView = View
					.inflate(context, R.layout.activity_relation_attention_item, null);
		}
		// A final copy so the request callback can recolor this row's icon.
		final View convert = convertView;

		LinearLayout ll = ViewHolder.get(convertView, R.id.attention_ll);
		ImageView iv_icon = ViewHolder.get(convertView, R.id.iv_icon);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		ImageView iv_attention = ViewHolder.get(convertView, R.id.iv_attention);

		ImageLoaderHelper.displayOrgImage(iv_icon,
				org.getPhotoUri());
		tv_name.setText(org.getOrgName());
		tv_name.setTag(org.getOrgId());
		iv_attention.setTag(org);
		
		// isAttention 1 shows the followed icon and any other value the unfollowed one. In mode 0
		// the icon keeps the layout's drawable.
		if(mark!=0){
			iv_attention.setBackgroundDrawable(
					context.getResources().getDrawable(org.getIsAttention()==1 ? R.drawable.attention_p : R.drawable.attention_n));
		}
		
		ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AttentionOrganiDetail.class);
				intent.putExtra("org_id", org.getOrgId());
				intent.putExtra("org_name", org.getOrgName());
				intent.putExtra("ORG_IMG", org.getPhotoUri());
				
				// The detail screen gets opentype 0 in mode 0, and opentype 1 plus the current
				// isAttention in toggle mode. The list activity finishes after starting it.
				if(mark == 0){
					intent.putExtra("com.torlelio.hospital.adapter.RelationAttentionAdapter.opentype", 0);
				}else{
				   intent.putExtra("com.torlelio.hospital.adapter.RelationAttentionAdapter.opentype", 1);
				   intent.putExtra("com.torlelio.hospital.adapter.RelationAttentionAdapter.isAttention",org.getIsAttention());
				}
				
				
				context.startActivity(intent);
				((BaseActivity) context).finish();
			}
		});

		iv_attention.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// In mode 0 the icon only offers unfollow, and no row view is passed because the
				// row is removed instead of recolored.
				if(mark == 0){
					
					PopDialog attDialog = new PopDialog((BaseActivity) context,"确定取消关注？", "确定", "取消", 
							new PopDialog.I_ClickListener() {

						@Override
						public void btnCertain() {
							addUserOrg(org, 1, null);
						}

						@Override
						public void btnCancel() {
						}
					});
					attDialog.show();
					
					
					
				}else{
					
					// An item whose isAttention is not 1 confirms and then sends a follow (type
					// 0); an item with 1 confirms and then sends an unfollow (type 1).
					if(org.getIsAttention()!=1){    //加关注
						
						PopDialog attDialog = new PopDialog((BaseActivity) context,"确定关注？", "确定", "取消", 
								new PopDialog.I_ClickListener() {

							@Override
							public void btnCertain() {
								addUserOrg(org, 0, convert);
							}

							@Override
							public void btnCancel() {
							}
						});
						attDialog.show();
						
					}else if(org.getIsAttention()==1){//取消关注
						
						PopDialog attDialog = new PopDialog((BaseActivity) context,"确定取消关注？", "确定", "取消", 
								new PopDialog.I_ClickListener() {

							@Override
							public void btnCertain() {
								addUserOrg(org, 1, convert);
							}

							@Override
							public void btnCancel() {
							}
						});
						attDialog.show();
						
					}
					
				}
			}
		});

		return convertView;
	}

	/**
	 * Type 0 posts to the add method and any other value to the delete method, both with userId
	 * and orgId.
	 */
	public void addUserOrg(final AttentionOrg attentionOrg, final int type,

			final View convert) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("orgId", attentionOrg.getOrgId());

		final String methodName;

		if (type == 0) {
			methodName = "baseinfo.IMApiImpl.addUserOrg";
		} else {
			methodName = "baseinfo.IMApiImpl.delUserOrg";
		}

		MyAfinalHttp.getInstance().finalPost(methodName, map,
				new AjaxCallBack<Result>() {
					
					@Override
					public void onStart() {
						super.onStart();
						
					}

					@Override
					public void onSuccess(Result t) {
						super.onSuccess(t);
						
						// A response that reports failure is routed to onFailure with a null
						// throwable, so the server message is toasted. Transport failures carry a
						// throwable and show the generic failure toast.
						if (t.isSuccess()) {
							
							if (mark == 0) {
								// Mode 0 drops the item and refreshes, whatever the type.
								list.remove(attentionOrg);
								notifyDataSetChanged();
								CustomToast.showToast(context, "取消关注成功!");
							} else {
								if (type == 0) {
									// Toggle mode stores 1 after a follow and 2 after an unfollow,
									// then swaps the icon on the captured row view.
									attentionOrg.setIsAttention(1);
									CustomToast.showToast(context, "关注成功!");

									ViewHolder.get(
											convert, R.id.iv_attention)
											.setBackgroundDrawable(context
													.getResources()
													.getDrawable(
															R.drawable.attention_p));
								} else {
									attentionOrg.setIsAttention(2);
									CustomToast.showToast(context, "取消关注成功!");

									ViewHolder.get(
											convert, R.id.iv_attention)
											.setBackgroundDrawable(context
													.getResources()
													.getDrawable(
															R.drawable.attention_n));
								}
							}
							
						} else {
							this.onFailure(null, t.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						
						if (t == null) {
							CustomToast.showToast(context, strMsg);
						} else {
							CustomToast.showFalseToast(context);
						}
					}
					
				});
	}
}
