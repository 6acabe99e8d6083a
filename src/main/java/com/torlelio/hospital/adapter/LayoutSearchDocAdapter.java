/*
 * Shows mixed search results in one list: friends, organization records, groups, institutions,
 * single messages and group messages. A section title appears only where the kind changes. Each
 * row's dataType code picks which fields fill the name line and the second line, and whether the
 * second line and a fixed group icon are used. Every occurrence of the current search text is then
 * wrapped in bold orange HTML. notifyDataSetChanged(String) stores that text before refreshing, so
 * highlights follow only queries passed through it.
 */
package com.torlelio.hospital.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.tools.ImageLoaderHelper;
import com.torlelio.hospital.tools.Tools;
import com.torlelio.hospital.tools.ViewHolder;

import java.util.List;

import net.tsz.afinal.db.sqlite.DbModel;

public class LayoutSearchDocAdapter extends BaseDocItemAdapter {

	public LayoutSearchDocAdapter(Context context, List<DbModel> datas) {
		super(context, datas);
	}

	/**
	 * Search text to highlight; it changes only through notifyDataSetChanged(String).
	 */
	private String likeContent = "";

	@Override
	public int setLayout() {
		return R.layout.popview_doc_search;
	}
	@Override
	public void setView(int position, View convertView, ImageView iv_head,
			DbModel item) {
		DbModel docInfo = item;
		TextView tv_title = (TextView) ViewHolder.get(convertView, R.id.tv_title);
		TextView tv_name = (TextView) ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_hosname = (TextView) ViewHolder.get(convertView, R.id.tv_hosname);
		View view = (View) ViewHolder.get(convertView, R.id.view);
		String xzzc = "";
		// The literal text "null" is treated the same as a missing title, so it never shows up
		// beside the name.
		if(!TextUtils.isEmpty(docInfo.getString("xzzc")) && !docInfo.getString("xzzc").equals("null"))
			xzzc = docInfo.getString("xzzc");
		
		String photoUri = docInfo.getString("photoUri");
		// Requests the "_small" variant of the photo URL instead of the full-size one.
		photoUri = photoUri.replace("_fullsize", "_small");
		// The tag records the URL last requested for this view, so a recycled view showing the
		// same photo is not loaded again.
		if (iv_head.getTag() == null || TextUtils.isEmpty(iv_head.getTag().toString()) || !iv_head.getTag().toString().equals(photoUri)) {
			ImageLoaderHelper.displayImage(iv_head, photoUri, Tools.dip2px(
					context, 10000));
			iv_head.setTag(photoUri);
		}
		
		// Default texts for contacts; the dataType branches below override one or both.
		String name = docInfo.getString("userName") + "   " + xzzc;
		String hosName = docInfo.getString("orgName") + "   " + docInfo.getString("deptName");
		// Reset first because a recycled view may still have the second line hidden by an earlier
		// row type.
		tv_hosname.setVisibility(View.VISIBLE);
		
		if(docInfo.getString("dataType").equals("11")){//联系人
			tv_title.setText("我的好友");
			tv_hosname.setVisibility(View.GONE);
		}else if(docInfo.getString("dataType").equals("12")){//组织记录
			tv_title.setText(docHosName + "-组织");
			hosName = docInfo.getString("deptNames");
		}
		else if(docInfo.getString("dataType").equals("13")){//组群记录
			tv_title.setText("群组");
			tv_hosname.setVisibility(View.GONE);
			name = docInfo.getString("groupName");
			iv_head.setImageResource(R.drawable.relation_group_icon);
		}
		else if(docInfo.getString("dataType").equals("14")){//机构记录
			tv_title.setText("机构");
			name = docInfo.getString("orgName");
			tv_hosname.setVisibility(View.GONE);
		}
		else if(docInfo.getString("dataType").equals("15")){//消息记录
			tv_title.setText("消息记录");
			name = docInfo.getString("userName");
			hosName = docInfo.getString("content");
		}
		else if(docInfo.getString("dataType").equals("16")){//群组消息
			tv_title.setText("消息记录");
			name = docInfo.getString("groupName");
			hosName = docInfo.getString("userName") + ":   " + docInfo.getString("content");
			iv_head.setImageResource(R.drawable.relation_group_icon);
		}
		
		int mCount = Tools.parseInt(docInfo.getString("mCount"));
		// Grouped rows replace the second line with a count, e.g. mCount 3 gives "3条相关记录"; a count
		// of 0 or 1 keeps the detail text.
		if(mCount>1){
			hosName = mCount + "条相关记录";
		}
		
		// Every match is wrapped, e.g. query "张" in "张三" becomes the highlighted markup followed
		// by "三", which Html.fromHtml then renders.
		name = name.replace(likeContent, "<b><font color=\"#ff8100\">"+likeContent+"</font>");
		hosName = hosName.replace(likeContent, "<b><font color=\"#ff8100\">"+likeContent+"</font>");
		tv_name.setText(Html.fromHtml(name));
		tv_hosname.setText(Html.fromHtml(hosName));
		// The first row always starts a section, so its title and separator view are always shown.
		if(position == 0){
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setPadding(Tools.dip2px(context, 14), Tools.dip2px(context, 10),
					0, Tools.dip2px(context, 8));
			view.setVisibility(View.VISIBLE);
			return;
		}
		// Example with types 11, 11, 15, 16: row 1 hides its title (same type), row 2 shows it,
		// and row 3 hides it because the row before is a message record.
		if(getItem(position-1).getString("dataType").equals(docInfo.getString("dataType")) || getItem(position-1).getString("dataType").equals("15")){//与上一项同类型或上一项为消息记录时不显示标题
			tv_title.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
			return;
		}
		tv_title.setPadding(Tools.dip2px(context, 14), Tools.dip2px(context, 10),
				0, Tools.dip2px(context, 8));
		tv_title.setVisibility(View.VISIBLE);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Store the query before refreshing so that the rebinds triggered by the refresh highlight the
	 * new text.
	 */
	public void notifyDataSetChanged(String likeContent){
		this.likeContent = likeContent;
		super.notifyDataSetChanged();
	}
}
