/*
 * Fills each row of the list of closed patient questions from a NetWlzx.WlzxListItem. getView
 * inflates the row layout once and caches its children in a ViewHolder. It then sets a status
 * icon, the close time, a review or completed label, the question text and a patient summary line.
 * It writes that summary back onto the item and picks which amount or love value to show from the
 * item's source, question and operation codes. Every view is set on each call because recycled
 * rows still hold the previous row's values.
 */
package com.torlelio.hospital.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.activity.Wlzxcomplete;
import com.torlelio.hospital.bean.NetWlzx;
import com.torlelio.hospital.tools.DateUtils;
import com.torlelio.hospital.tools.StringUtils;

import java.util.List;

/**
 * 患者问答关闭列表
 */
public class WlzxClosedAdapter extends BaseAdapter {

    /**
     * Wlzxcomplete serves as the Context for inflating rows and for reading color resources.
     */
    private Wlzxcomplete wlzxcomplete = null;
    /**
     * One buffer is reused for every row's summary and cleared with setLength(0) before each use.
     */
    private StringBuilder sbuild = new StringBuilder();
    /**
     * The caller's list is kept as is, not copied, so getCount and getItem see its later changes.
     */
    private List<NetWlzx.WlzxListItem> list = null;

    public WlzxClosedAdapter(Wlzxcomplete wlzxcomplete, List<NetWlzx.WlzxListItem> list) {
        this.wlzxcomplete = wlzxcomplete;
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
        // Ids are just positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NetWlzx.WlzxListItem wlzxitem = (NetWlzx.WlzxListItem) list.get(position);
        ViewHolder holder;
        // A recycled convertView already carries its ViewHolder as its tag, so findViewById runs
        // only for newly inflated rows.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(wlzxcomplete).inflate(R.layout.wl_closed_item, parent, false);

            holder.patient_wl_typename = (TextView) convertView.findViewById(R.id.patient_wl_typename);
            holder.patient_wl_wtime = (TextView) convertView.findViewById(R.id.patient_wl_wtime);
            holder.patient_wl_msg = (TextView) convertView.findViewById(R.id.patient_wl_msg);
            holder.tv_qus_content = (TextView) convertView.findViewById(R.id.tv_qus_content);
            holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            holder.tv_default_love = (TextView) convertView.findViewById(R.id.tv_default_love);
            holder.ll_love = (LinearLayout) convertView.findViewById(R.id.ll_love);
            holder.tv_love = (TextView) convertView.findViewById(R.id.tv_love);
            holder.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The status icon follows openauthflag: "O", "C" and "D" each map to a drawable, and any
        // other value clears the image so a recycled row shows none.
        if ("O".equals(wlzxitem.getOpenauthflag())) {
            holder.iv_status.setImageResource(R.drawable.wlzx_problem_status_opened);
        } else if ("C".equals(wlzxitem.getOpenauthflag())) {
            holder.iv_status.setImageResource(R.drawable.wlzx_problem_status_closed);
        } else if ("D".equals(wlzxitem.getOpenauthflag())) {
            holder.iv_status.setImageResource(R.drawable.wlzx_problem_status_del);
        } else {
            holder.iv_status.setImageBitmap(null);
        }

        holder.patient_wl_wtime.setText(DateUtils.formatDateTime(wlzxitem.getOvertime()));

        // Check status "3" marks an item under review (审核中, orange). Every other value, including
        // an empty one, shows completed (已完成, light gray).
        if (!StringUtils.isEmpty(wlzxitem.getQd_checkstatus()) && wlzxitem.getQd_checkstatus().equals("3")) {
            holder.patient_wl_typename.setText("审核中");
            holder.patient_wl_typename.setTextColor(wlzxcomplete.getResources().getColor(R.color.txt_orange));
        } else {
            holder.patient_wl_typename.setText("已完成");
            holder.patient_wl_typename.setTextColor(wlzxcomplete.getResources().getColor(R.color.txt_gray_light));
        }

        holder.tv_qus_content.setText(Html.fromHtml(StringUtils.getContent(wlzxitem.getQuesmain_content())));

        // The summary is province, city, sex and age, each followed by a space. For example, sex
        // "1" and age 30 give "<province> <city> 男 30岁". A sex value other than "0" or "1" adds
        // nothing.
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
        // The same summary is stored on the item as its consult detail title.
        wlzxitem.setConsultDetailTitle(sbuild.toString());

        // An item under review shows the converted price with a "+" sign. A completed item gets a
        // "￥" prefix, and the branches below decide whether that amount or a love value is shown.
        if (!StringUtils.isEmpty(wlzxitem.getQd_checkstatus()) && wlzxitem.getQd_checkstatus().equals("3")) {
            //审核中
            holder.tv_money.setText("+"+StringUtils.FengToYuan(wlzxitem.getQd_doctorgetprice(), 0));
            holder.tv_money.setVisibility(View.VISIBLE);
            holder.tv_default_love.setVisibility(View.GONE);
        } else {
            //已完成
            holder.tv_money
                    .setText(
                            "￥"
                                    + StringUtils.FengToYuan(
                                    wlzxitem.getQd_doctorgetprice(), 0));
            // Branch order matters here. Source type "1" is tested first. Under source type "0",
            // question type "1" is excluded from the first and last branches, so it always reaches
            // the branch that hides both values, whatever qestatus is.
            if ("1".equals(wlzxitem.getQd_sourcetype())) {// 抢单
                holder.tv_money.setVisibility(View.GONE);
                holder.tv_default_love.setVisibility(View.VISIBLE);
                holder.tv_default_love.setText("+" + wlzxitem.getIffirstlovevalue());
            } else if ("0".equals(wlzxitem.getQd_sourcetype())
                    && "0".equals(wlzxitem.getQestatus())
                    && !"1".equals(wlzxitem.getQd_questype())) {// 推荐自己回答的
                // Operation type "1" and any type other than "3" show the amount and hide the love
                // value. Type "3" does the same unless orders status is "5".
                if ("1".equals(wlzxitem.getOpertype())) {// 语音
                    holder.tv_money.setVisibility(View.VISIBLE);
                    holder.tv_default_love.setVisibility(View.GONE);
                } else if ("3".equals(wlzxitem.getOpertype())) {
                    if ("5".equals(wlzxitem.getQd_ordersstatus())) {
                        // 未支付，隐藏按钮和爱心
                        holder.tv_money.setVisibility(View.GONE);
                        holder.tv_default_love.setVisibility(View.GONE);
                    } else {
                        holder.tv_money.setVisibility(View.VISIBLE);
                        holder.tv_default_love.setVisibility(View.GONE);
                    }
                } else {// 文字
                    holder.tv_money.setVisibility(View.VISIBLE);
                    holder.tv_default_love.setVisibility(View.GONE);
                }
            } else if ("0".equals(wlzxitem.getQd_sourcetype())
                    && "1".equals(wlzxitem.getQd_questype())) {//自己结束的问题，不显示任何金额。
                holder.tv_money.setVisibility(View.GONE);
                holder.tv_default_love.setVisibility(View.GONE);
            } else if ("0".equals(wlzxitem.getQd_sourcetype())
                    && "1".equals(wlzxitem.getQestatus())
                    && !"1".equals(wlzxitem.getQd_questype())) {//推荐免费问题
                holder.tv_money.setVisibility(View.GONE);
                holder.tv_default_love.setVisibility(View.VISIBLE);
                holder.tv_default_love.setText("+" + wlzxitem.getIffreelovevalue());
            }
        }

        // iffavorable is parsed as an integer. A positive value such as "5" shows "+5". Zero or a
        // negative value hides the block with INVISIBLE, which keeps its space. A null or
        // non-numeric value throws, and the catch removes the block with GONE.
        try {
            int tempIffavorable = Integer.valueOf(wlzxitem.getIffavorable());
            if (tempIffavorable > 0) {
                holder.tv_love.setText("+" + tempIffavorable);
                holder.ll_love.setVisibility(View.VISIBLE);
            } else {
                holder.tv_love.setText(" ");
                holder.ll_love.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            holder.tv_love.setText(" ");
            holder.ll_love.setVisibility(View.GONE);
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
        public TextView tv_default_love;
        public TextView tv_love;
        public LinearLayout ll_love;
        public ImageView iv_status;
    }

}
