/*
 * Binds system messages from a shared SysMessage list into msg_system_item rows showing time,
 * content and an optional photo. When a row has a photo URI, the image view is resized to the
 * screen width minus 120dp, with a height that keeps the item's high/wide ratio, and then loaded.
 * Otherwise the view is hidden, so a recycled row drops its previous photo.
 */
package com.torlelio.hospital.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.db.SysMessage;
import com.torlelio.hospital.tools.DateUtils;
import com.torlelio.hospital.tools.ImageLoaderHelper;
import com.torlelio.hospital.tools.Tools;
import com.torlelio.hospital.tools.ViewHolder;

import java.util.List;

public class MsgSysAdapter extends BaseAdapter {
	private List<SysMessage> list;
	private Context context;

	public MsgSysAdapter(Context context, List<SysMessage> list) {
		this.context  = context;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SysMessage mItem = list.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.msg_system_item, parent, false);
		}

		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		ImageView view = ViewHolder.get(convertView, R.id.iv_head);
		
		
		ImageView iv_sys = ViewHolder.get(convertView, R.id.iv_sys);
		if (!TextUtils.isEmpty(mItem.getPhotoUri())) {
			iv_sys.setVisibility(View.VISIBLE);

			// 按图片宽高比缩放到可用宽度
			int width = Tools.getDisplayMetrics(context).widthPixels - Tools.dip2px(context, 120);
			// The height keeps the aspect ratio in integer math: high 300, wide 600 and width 960
			// give 300*960/600 = 480. High and wide must parse as integers, and wide must not be
			// zero.
			int height = Integer.valueOf(mItem.getHigh()) * width / Integer.valueOf(mItem.getWide()); 
			
			// The cast assumes iv_sys sits inside a RelativeLayout in the row layout.
			RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams) iv_sys.getLayoutParams();
			params.width = width;
			params.height = height;
			iv_sys.setLayoutParams(params);

			ImageLoaderHelper.displayImage(iv_sys, mItem.getPhotoUri(),
					R.drawable.url_image_loading,
					R.drawable.url_image_failed);
		}else{
			iv_sys.setVisibility(View.GONE);
		}
		TextView tv_content = ViewHolder
				.get(convertView, R.id.tv_content);
		tv_time.setText(DateUtils.formatDateTime(mItem.getInsertTime()));
		tv_content.setText(mItem.getContent());
		return convertView;
	}
	

}
