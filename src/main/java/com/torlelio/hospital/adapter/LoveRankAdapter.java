/*
 * Lists ranking entries for likes, one row per item in the supplied list. getCount and getItem
 * report nothing when either the ranking object or the list is null, so getView is only reached
 * with a usable list. Each row shows the entry's name, and the user's department is appended to
 * names containing "全国". It then shows either a medal image, when curRank holds an http link, or
 * curRank as plain rank text. The divider line is hidden under the last row.
 */
package com.torlelio.hospital.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.activity.BaseActivity;
import com.torlelio.hospital.bean.NetRankInfoList;
import com.torlelio.hospital.tools.ImageLoaderHelper;

import java.util.List;

/**
 * 点赞排名的适配器
 */
public class LoveRankAdapter extends BaseAdapter {

	private Context context;
	private List<NetRankInfoList.NetRankInfoItem> list;
	/**
	 * id, name and curRank are scratch values overwritten for every row in getView; they hold the
	 * last row bound, not adapter-wide state.
	 */
	private int id;
	private String name;
	private String curRank; // 根据这个值判断是否显示勋章或者显示排名

	private NetRankInfoList netRankInfoList;
	
	public LoveRankAdapter(Context context , NetRankInfoList netRankInfoList,List<NetRankInfoList.NetRankInfoItem> list){
		this.context = context;
		this.netRankInfoList = netRankInfoList;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		if(netRankInfoList != null && list != null){
			return list.size();
		}else{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if(netRankInfoList != null && list != null){
			return list.get(position);  
		}else{
			return null;
		}
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		NetRankInfoList.NetRankInfoItem model = list.get(position);
		
		// The holder is cached in the view's tag so a recycled row skips the findViewById calls.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_rank_info_item , parent,false);
				holder.tv_rank_name = (TextView) convertView.findViewById(R.id.tv_rank_name);
				holder.iv_rank_medals = (ImageView) convertView.findViewById(R.id.iv_rank_medals);
				holder.tv_rank_top = (TextView) convertView.findViewById(R.id.tv_rank_top);
				holder.view_rank_line = convertView.findViewById(R.id.view_rank_line);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		id = model.getId();
		name = model.getName();
		curRank = model.getCurRank();
		
		// The name is set only when the context is a BaseActivity; otherwise a recycled row keeps
		// its previous text.
		if(context instanceof BaseActivity){
			BaseActivity baseActivity = (BaseActivity) context;
			// Example: name "全国" with department " 骨科 " shows "全国骨科"; an empty department leaves
			// the name unchanged.
			holder.tv_rank_name.setText((name.contains("全国")&&!TextUtils.isEmpty(baseActivity.app.user.getDepartName()))?(name+baseActivity.app.user.getDepartName().trim()):name);
		}
		
		// 如果有链接，则显示勋章；否则显示排名
		if(curRank.contains("http://")){
			holder.iv_rank_medals.setVisibility(View.VISIBLE);
			holder.tv_rank_top.setVisibility(View.GONE);
			// Both visibility branches set the medal and the rank text, so a recycled row never
			// shows both.
			ImageLoaderHelper.displayImage(holder.iv_rank_medals, curRank);
		}else{
			holder.iv_rank_medals.setVisibility(View.GONE);
			holder.tv_rank_top.setVisibility(View.VISIBLE);
			holder.tv_rank_top.setText(curRank + "");
		}
	
		// Only the last row hides its divider; every other row turns it back on, which recycled
		// views need.
		if(position == getCount() -1){
			holder.view_rank_line.setVisibility(View.GONE);
		}else{
			holder.view_rank_line.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	class ViewHolder{

		public TextView tv_rank_name;
		public ImageView iv_rank_medals;
		public TextView tv_rank_top;
		public View view_rank_line;
		
	}
}
