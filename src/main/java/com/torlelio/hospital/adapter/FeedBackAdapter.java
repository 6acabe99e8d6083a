/*
 * Binds feedback entries to rows showing the content, the creation time and a status label. The
 * constructor maps status codes: "10", "20" and "30" get distinct labels, and 2001 to 2004 share
 * the label of "10". An empty or unmapped status falls back to that same "待回复" label. A null list
 * is treated as empty.
 */
package com.torlelio.hospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.bean.NetQueryFeedBack;
import com.torlelio.hospital.tools.StringUtils;

import java.util.HashMap;
import java.util.List;

public class FeedBackAdapter extends BaseAdapter {

    private Context context;
    private List<NetQueryFeedBack.NetQueryFeedBackItem> list;
    private HashMap<String, String> value = new HashMap<String, String>();
    private StringBuilder sbuild = new StringBuilder();

    /**
     * Cached on the row's tag so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        public TextView Content;
        public TextView CreateTime;
        public TextView Status;
    }

    public FeedBackAdapter(Context context, List<NetQueryFeedBack.NetQueryFeedBackItem> list) {
        this.context = context;
        this.list = list;
        value.put("10", "待回复");
        value.put("20", "处理中");
        value.put("30", "已回复");
        value.put("2001", "待回复");
        value.put("2002", "待回复");
        value.put("2003", "待回复");
        value.put("2004", "待回复");
    }

    public int getCount() {
        // A null list reports zero rows, so getView is never called to index it.
        return list == null ? 0 : list.size();
    }

    public Object getItem(int position) {
        // A null list returns null.
        return list == null ? null : list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        NetQueryFeedBack.NetQueryFeedBackItem feedbackitem = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.feedback_list_item, parent, false);
            holder.Content = (TextView) convertView.findViewById(R.id.fb_content);
            holder.CreateTime = (TextView) convertView.findViewById(R.id.fb_time);
            holder.Status = (TextView) convertView.findViewById(R.id.fb_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String content = feedbackitem.getContent();
        holder.Content.setText(content);
        holder.CreateTime.setText(feedbackitem.getCreateTime());
        String status = feedbackitem.getStatus();
        // Status "2003" shows "待回复", and an unknown code such as "99" falls back to the same
        // label.
        if (!StringUtils.isEmpty(status) && value.containsKey(status)) {
            holder.Status.setText(value.get(status));
        } else {
            holder.Status.setText("待回复");
        }
        return convertView;
    }
}
