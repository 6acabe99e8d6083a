/*
 * Fills each row of the list of answered questions from a NetWlzx.WlzxListItem. getView inflates
 * the row once and caches its views in a ViewHolder, then sets the question text, the formatted
 * last time and a patient summary. It writes that summary back onto the item as its consult detail
 * title.
 */
package com.torlelio.hospital.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.bean.NetWlzx;
import com.torlelio.hospital.tools.DateUtils;
import com.torlelio.hospital.tools.StringUtils;

import java.util.List;

/**
 * 已回复问题列表
 */
public class WlzxRepledAdapter extends BaseAdapter {
    private Context context = null;
    private StringBuilder sbuild = new StringBuilder();
    /**
     * The caller's list is kept as is, so the adapter reads its current contents.
     */
    private List<NetWlzx.WlzxListItem> list = null;

    public WlzxRepledAdapter(Context context, List<NetWlzx.WlzxListItem> list) {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NetWlzx.WlzxListItem wlzxitem = (NetWlzx.WlzxListItem) list.get(position);
        ViewHolder holder;
        // Only a new row is inflated and searched for its children; a recycled one gets them from
        // its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.wl_repled_item, parent, false);
            holder.patient_wl_typename = (TextView) convertView.findViewById(R.id.patient_wl_typename);
            holder.patient_wl_state = (TextView) convertView.findViewById(R.id.patient_wl_state);
            holder.patient_wl_wtime = (TextView) convertView.findViewById(R.id.patient_wl_wtime);
            holder.patient_wl_msg = (TextView) convertView.findViewById(R.id.patient_wl_msg);
            holder.tv_qus_content = (TextView) convertView.findViewById(R.id.tv_qus_content);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_qus_content.setText(Html.fromHtml(StringUtils.getContent(wlzxitem.getQuesmain_content())));
        // patient_wl_state shows the item's lasttime formatted by DateUtils.formatDateTime.
        holder.patient_wl_state.setText(DateUtils.formatDateTime(wlzxitem.getLasttime()));
        sbuild.setLength(0);
        // Province and city are joined with no space between them, then followed by one. For
        // example, sex "0" and age 25 give "<province><city> 女 25岁".
        sbuild.append(StringUtils.getContent(wlzxitem.getAsk_provincename()));
        sbuild.append(StringUtils.getContent(wlzxitem.getAsk_cityname()) + " ");
        if ("0".equals(wlzxitem.getPatient_sex())) {
            sbuild.append("女 ");
        } else if ("1".equals(wlzxitem.getPatient_sex())) {
            sbuild.append("男 ");
        }
        sbuild.append(DateUtils.getAgeByBirthdate(wlzxitem.getPatient_birth()) + "岁");
        holder.patient_wl_msg.setText(sbuild.toString());
        // The summary is stored on the item as its consult detail title.
        wlzxitem.setConsultDetailTitle(sbuild.toString());

        return convertView;
    }

    /**
     * Caches the child views of one inflated row and is stored as that row's tag.
     */
    class ViewHolder {
        public TextView patient_wl_state;
        public TextView patient_wl_typename;
        public TextView patient_wl_wtime;
        public TextView patient_wl_msg;
        public TextView tv_qus_content;
        public TextView tv_money;
    }

}
