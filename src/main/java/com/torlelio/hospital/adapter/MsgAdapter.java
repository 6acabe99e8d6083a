/*
 * Binds message-list rows. Each MsgItem fills a recycled message_item view with its title,
 * formatted time, an icon chosen by its type code, a content line and an unread badge. Type 10000
 * shows its text in the tv_gg block and hides tv_content; every other type does the reverse and
 * picks its icon from a chain of type checks. Only a few of those types load a remote image from
 * their URI. Overriding notifyDataSetChanged makes each refresh also broadcast the current unread
 * total, so callers must call it after they change the shared list.
 */
package com.torlelio.hospital.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppContext;
import com.torlelio.hospital.bean.MsgItem;
import com.torlelio.hospital.tools.DateUtils;
import com.torlelio.hospital.tools.ImageLoaderHelper;
import com.torlelio.hospital.tools.ImageUtils;
import com.torlelio.hospital.tools.MsgItemUtil;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.tools.Tools;
import com.torlelio.hospital.tools.ViewHolder;

import java.util.List;

public class MsgAdapter extends BaseAdapter {

	private AppContext app;
	private Context context;
	/**
	 * Held by reference from the caller, not copied, so getCount and getView always read its
	 * current contents; any change must be followed by notifyDataSetChanged.
	 */
	private List<MsgItem> list;

	public MsgAdapter(Context context, List<MsgItem> list) {
		this.context = context;
		this.list = list;
		// The cast throws ClassCastException unless the application object is an AppContext.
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
		MsgItem msgitem = list.get(position);
		// A new row is inflated only when the list view offers no recycled one; a reused row keeps
		// its old text, visibility and image until the steps below overwrite them.
		if (convertView == null) {
			convertView = View
					.inflate(context, R.layout.message_item, null);
		}

		TextView tv_msg_count = ViewHolder.get(convertView,
				R.id.tv_msg_count);
		TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);

		TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
		LinearLayout tv_gg = ViewHolder.get(convertView, R.id.tv_gg);
		TextView tv_gg_content = ViewHolder.get(convertView,
				R.id.tv_gg_content);
		ImageView img_msg_item = ViewHolder.get(convertView,
				R.id.img_msg_item);
		
		// A recycled row may still have an image load pending for its previous item; cancelling it
		// keeps that late result from replacing the icon set below.
		ImageLoader.getInstance().cancelDisplayTask(img_msg_item);

		tv_title.setText(msgitem.getObjtitle());
		tv_time.setText(DateUtils.formatDateTime(msgitem.getInsertTime()));
		String type = msgitem.getType();
		if ("10000".equals(type)) {// 系统通知
			if (!TextUtils.isEmpty(msgitem.getUri())) {
				 // Swaps "_fullsize" for "_small" in the URI to fetch the smaller variant, e.g.
				 // a/p_fullsize.jpg becomes a/p_small.jpg; the same default logo drawable fills
				 // all three drawable arguments.
				 ImageLoaderHelper.displayImage(img_msg_item, msgitem.getUri().replace("_fullsize", "_small"),
				 R.drawable.img_logo_default,
				 R.drawable.img_logo_default,
				 R.drawable.img_logo_default,
				 1000);

			} else {
				img_msg_item.setImageBitmap(ImageUtils.display(
						context, R.drawable.relation_organiz_icon));
			}
			tv_gg_content.setText("通知：" + msgitem.getContent());
			// This type shows its text in the tv_gg block instead, and the else branch restores
			// both visibilities so a recycled row shows the right one.
			tv_content.setVisibility(View.GONE);
			tv_gg.setVisibility(View.VISIBLE);

		} else {
			tv_gg.setVisibility(View.GONE);
			tv_content.setVisibility(View.VISIBLE);
			// Only this type and 10000 load the URI with "_fullsize" swapped for "_small"; 10001
			// and 11000 load the URI unchanged, and the remaining listed types use bundled
			// drawables.
			if ("11001".equals(type)) {
				if (!TextUtils.isEmpty(msgitem.getUri())) {
					ImageLoaderHelper.displayImage(img_msg_item, msgitem.getUri().replace("_fullsize", "_small"),
							 R.drawable.relation_group_icon,
							 R.drawable.relation_group_icon,
							 R.drawable.relation_group_icon,
							 1000);
				} else {
					img_msg_item.setImageBitmap(ImageUtils.display(
							context, R.drawable.relation_group_icon));
				}
			} else if ("12000".equals(type)) {
				img_msg_item.setImageBitmap(ImageUtils.display(
						context, R.drawable.ic_msg_wlzx));
			} else if ("11003".equals(type)) {
				img_msg_item.setImageBitmap(ImageUtils.display(
						context, R.drawable.ic_msg_yzxx));
			} else if ("13000".equals(type)) {
				img_msg_item.setImageBitmap(ImageUtils.display(
						context, R.drawable.ic_msg_yjfk));
			} else if ("13002".equals(type)) {// 爱心排行
				img_msg_item.setImageBitmap(ImageUtils.display(
						context, R.drawable.message_love_award));
			} else if ("13001".equals(type)) {// 周榜显示
				img_msg_item.setImageBitmap(ImageUtils.display(
						context, R.drawable.message_love_week_icon));
			} else if ("-9999".equals(type)) {// 帮助
				img_msg_item.setImageBitmap(ImageUtils.display(
						context, R.drawable.message_help_icon));
			} 
			else if ("10001".equals(type)) {//系统消息（有图片的）
				String pic = msgitem.getUri();
				if (!StringUtils.isEmpty(pic)) {
					ImageLoaderHelper.displayImage(img_msg_item, pic, Tools.dip2px(context, 10000));
				} else {
					img_msg_item.setImageBitmap(ImageUtils.display(context,
							R.drawable.img_logo_default));
				}
			} else if ("12001".equals(type)) {//问诊红点提示
				img_msg_item.setImageBitmap(ImageUtils.display(context,
						R.drawable.red_phone));
			} else if ("13003".equals(type)) {//护士闪烁提示
				img_msg_item.setImageBitmap(ImageUtils.display(context,
						R.drawable.red_phone));
			} else if ("11000".equals(type)) {//医生提醒（有图片的）
				String pic = msgitem.getUri();
				if (!StringUtils.isEmpty(pic)) {
					ImageLoaderHelper.displayImage(img_msg_item, pic, Tools.dip2px(context, 10000));
				} else {
					img_msg_item.setImageBitmap(ImageUtils.display(context,
							R.drawable.ic_doc_default));
				}
			} else if ("10011".equals(type)) {//系统群提醒
				
				img_msg_item.setImageBitmap(ImageUtils.display(context,
						R.drawable.relation_sys_group_icon));
			} else if ("10002".equals(type)){//系统消息
				img_msg_item.setImageBitmap(ImageUtils.display(context,
						R.drawable.sys_message_icon));
			}
			// The sender prefix applies only to type 11001 with a non-empty source name, e.g.
			// source name X with msgType 2 gives "X: [图片]"; other types get no prefix.
			String sourceName = "";
			if (!TextUtils.isEmpty(msgitem.getSourceName())&&"11001".equals(type)) {
				sourceName = msgitem.getSourceName() + ": ";
			}
			// 消息类型：1 语音，2 图片，4 名片
			if (String.valueOf(1).equals(
					msgitem.getMsgType())) {
				tv_content.setText(sourceName + "[语音]");
			} else if (String.valueOf(2).equals(
					msgitem.getMsgType())) {
				tv_content.setText(sourceName + "[图片]");
			} else if (String.valueOf(4).equals(
					msgitem.getMsgType())) {
				tv_content.setText(sourceName + "[名片]");
			} else {
				// Any other msgType, including null, is treated as text: the prefixed content
				// passes through StringUtils.getContent and then parseFaceByText, whose
				// SpannableStringBuilder goes straight into the TextView.
				SpannableStringBuilder builder = ImageUtils
						.parseFaceByText(
								context,
								StringUtils.getContent(sourceName
										+ msgitem.getContent()));
				tv_content.setText(builder);
			}
		}

		String num = msgitem.getNum();
		if (StringUtils.isEmpty(num)) {
			tv_msg_count.setVisibility(View.GONE);
		} else if ("0".equals(num)) {
			tv_msg_count.setVisibility(View.GONE);
		} else {
			// The badge is hidden for a null, empty or "0" count; otherwise the trimmed length
			// picks text and size, e.g. "150" shows "99+" at size 10, "12" shows at 12 and "7" at
			// 14.
			if (num.trim().length() > 2) {
				tv_msg_count.setText("99+");
				tv_msg_count.setTextSize(10);
			} else if (num.trim().length() == 2) {
				tv_msg_count.setTextSize(12);
				tv_msg_count.setText(msgitem.getNum());
			} else {
				tv_msg_count.setTextSize(14);
				tv_msg_count.setText(msgitem.getNum());
			}
			tv_msg_count.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// The superclass refresh runs first, then the unread total from MsgItemUtil is broadcast
		// under the mainActivity.Num action in the "num" extra, so receivers get a new count on
		// every data change.
		super.notifyDataSetChanged();
		
		Intent intent = new Intent("com.torlelio.hospital.mainActivity.Num");
		intent.putExtra("num", MsgItemUtil.getUnReadNum(context));
		context.sendBroadcast(intent);
	}

}
