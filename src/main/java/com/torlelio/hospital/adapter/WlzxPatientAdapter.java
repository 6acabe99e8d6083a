/*
 * Fills each row of the list of patient questions waiting for an answer from a
 * NetWlzx.WlzxListItem. getView inflates the row once and caches its views in a ViewHolder, then
 * sets a follow-up label, the wait time, the question text and a patient summary. It stores that
 * summary on the item as its consult detail title. A chain of checks on reply count, source type,
 * question type and qestatus then decides which of the price, love and free views appear.
 */
package com.torlelio.hospital.adapter;

import android.content.Context;
import android.graphics.Paint;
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

import java.util.ArrayList;
import java.util.List;

public class WlzxPatientAdapter extends BaseAdapter {

    private Context context = null;
    /**
     * The constructor replaces this empty list with the caller's list, which is kept without
     * copying.
     */
    private List<NetWlzx.WlzxListItem> list = new ArrayList<NetWlzx.WlzxListItem>();
    private StringBuilder sbuild = new StringBuilder();

    public WlzxPatientAdapter(Context context, List<NetWlzx.WlzxListItem> list) {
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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.wl_patient_item, parent, false);
            // Children are looked up only when a row is first inflated; recycled rows get them
            // from the tag.
            holder.patient_wl_typename = (TextView) convertView.findViewById(R.id.patient_wl_typename);
            holder.patient_wl_wtime = (TextView) convertView.findViewById(R.id.patient_wl_wtime);
            holder.patient_wl_msg = (TextView) convertView.findViewById(R.id.patient_wl_msg);
            holder.tv_qus_content = (TextView) convertView.findViewById(R.id.tv_qus_content);
            holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            holder.tv_love = (TextView) convertView.findViewById(R.id.tv_love);
            holder.tv_free = (TextView) convertView.findViewById(R.id.tv_free);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any reply count other than "0" marks a follow-up (追问). The same test later hides all
        // three amount views.
        if (wlzxitem.getQd_docreplaycount().equals("0")) {
            holder.patient_wl_typename.setText("");
        } else {
            holder.patient_wl_typename.setText("追问");
        }
        // The wait time text comes from DateUtils.getSubtractBydate applied to the item's
        // waittime.
        holder.patient_wl_wtime.setText(DateUtils.getSubtractBydate(wlzxitem.getWaittime()));
        holder.tv_qus_content.setText(Html.fromHtml(StringUtils.getContent(wlzxitem
                .getQuesmain_content())));

        // The summary is province, city, sex word and age with 岁, each followed by a space. For
        // example, sex "0" and age 25 give "<province> <city> 女 25岁".
        sbuild.setLength(0);
        sbuild.append(StringUtils.getContent(wlzxitem.getAsk_provincename()) + " ");
        sbuild.append(StringUtils.getContent(wlzxitem.getAsk_cityname()) + " ");
        if ("0".equals(wlzxitem.getPatient_sex())) {
            sbuild.append("女 ");
        } else if ("1".equals(wlzxitem.getPatient_sex())) {
            sbuild.append("男 ");
        }
        sbuild.append(DateUtils.getAgeByBirthdate(wlzxitem.getPatient_birth()) + "岁");
        holder.patient_wl_msg.setText(sbuild.toString());
        wlzxitem.setConsultDetailTitle(sbuild.toString());
        holder.tv_money
                .setText("￥"
                        + StringUtils.FengToYuan(wlzxitem.getQd_doctorgetprice(),
                        0));

        // Checks run in order, so a follow-up wins over every source type. Under source type "0",
        // question type "1" shows the free label before qestatus is looked at.
        if (!wlzxitem.getQd_docreplaycount().equals("0")) { // 追问
            holder.tv_love.setVisibility(View.GONE);
            holder.tv_money.setVisibility(View.GONE);
            holder.tv_free.setVisibility(View.GONE);
        } else if ("0".equals(wlzxitem.getQd_sourcetype())
                && "1".equals(wlzxitem.getQd_questype())) {// 自己
            // 问自己
            holder.tv_love.setVisibility(View.GONE);
            holder.tv_money.setVisibility(View.GONE);
            holder.tv_free.setVisibility(View.VISIBLE);
        } else if ("0".equals(wlzxitem.getQd_sourcetype())
                && "0".equals(wlzxitem.getQestatus())) {
            // 推荐收费问答
            holder.tv_love.setVisibility(View.GONE);
            holder.tv_free.setVisibility(View.GONE);
            holder.tv_money.setVisibility(View.VISIBLE);
            // setFlags replaces the whole paint flag set, so this also clears a strike-through
            // left by a recycled free-question row.
            holder.tv_money.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            holder.tv_money.setTextColor(context.getResources().getColor(
                    R.color.txt_orange));
        } else if ("0".equals(wlzxitem.getQd_sourcetype())
                && "1".equals(wlzxitem.getQestatus())) {
            // 推荐的免费问答
            holder.tv_love.setVisibility(View.VISIBLE);
            holder.tv_free.setVisibility(View.GONE);
            holder.tv_money.setVisibility(View.VISIBLE);
            // The strike-through replaces the anti-alias flag set by the paid branch, so the price
            // shows crossed out in light gray beside the love value.
            holder.tv_money.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tv_money.setTextColor(context.getResources().getColor(
                    R.color.txt_gray_light));
        } else if ("1".equals(wlzxitem.getQd_sourcetype())) {
            // 抢单问题
            holder.tv_love.setVisibility(View.VISIBLE);
            holder.tv_money.setVisibility(View.GONE);
            holder.tv_free.setVisibility(View.GONE);
        }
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
        public TextView tv_love;
        public TextView tv_free;
    }

}
