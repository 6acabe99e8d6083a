/*
 * Builds doctor rows for a contact list from DbModel records, using the list, context and
 * onCheckDoc inherited from BaseDocItemAdapter. setView takes an initial from each row's "spells"
 * column. It compares that initial with the previous row's to choose between a letter header and a
 * divider line, then loads a small avatar and shows the name with its title. When onCheckDoc is
 * null, a tap on the avatar reaches onClick, which opens LayoutDocInfo for that row's userId.
 */
package com.torlelio.hospital.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.activity.LayoutDocInfo;
import com.torlelio.hospital.contant.Constant;
import com.torlelio.hospital.tools.ImageLoaderHelper;
import com.torlelio.hospital.tools.Tools;
import com.torlelio.hospital.tools.ViewHolder;

import java.util.List;

import net.tsz.afinal.db.sqlite.DbModel;

public class RelationFriendsAdapter extends BaseDocItemAdapter implements View.OnClickListener {

    public RelationFriendsAdapter(Context context, List<DbModel> list) {
        super(context, list);
    }

    @Override
    public int setLayout() {
        return R.layout.common_doc_item;
    }

    @Override
    public void setView(int position, View convertView, ImageView iv_head, DbModel docInfo) {
        TextView tv_letter = (TextView) ViewHolder.get(convertView, R.id.tv_letter);
        View view = ViewHolder.get(convertView, R.id.view);
        View line = ViewHolder.get(convertView, R.id.line);
        String spells = docInfo.getString("spells");
        String letter = "";
        // The initial is the first character of spells in upper case, or "" when spells is empty,
        // so rows with no spells fall into one blank group.
        if (!TextUtils.isEmpty(spells)) letter = spells.substring(0, 1).toUpperCase();
        tv_letter.setText(letter);
        // A header shows on the first row and wherever the initial changes. For example, "zhang"
        // followed by "zhao" puts "Z" on the first row and a divider line on the second. Only rows
        // that sit next to each other are grouped under one header.
        if (position == 0) {
            tv_letter.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            line.setVisibility(View.GONE);
        } else {
            String spellsLast = list.get(position - 1).getString("spells");
            String letterLast = "";
            if (!TextUtils.isEmpty(spellsLast)) letterLast = spellsLast.substring(0, 1).toUpperCase();
            if (letterLast.equals(letter)) {
                tv_letter.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
                line.setVisibility(View.VISIBLE);
            } else {
                tv_letter.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
                line.setVisibility(View.GONE);
            }
        }
        // The title is blank when xzzc is empty, "无" or the text "null"; the name and title are
        // then joined with three spaces.
        String title = (TextUtils.isEmpty(docInfo.getString("xzzc")) || docInfo.getString("xzzc").equals("无") || docInfo.getString("xzzc").equals("null")) ? "" : docInfo.getString("xzzc");
        TextView tv_name = (TextView) ViewHolder.get(convertView, R.id.tv_name);
        TextView tv_hosname = (TextView) ViewHolder.get(convertView, R.id.tv_hosname);
        String photoUri = docInfo.getString("photoUri").replace("_fullsize", "_small");
        // The tag holds the last URI loaded into this recycled avatar, so the image is requested
        // again only when the URI differs.
        if (iv_head.getTag() == null
                || TextUtils.isEmpty(iv_head.getTag().toString())
                || !iv_head.getTag().toString().equals(photoUri)) {
            ImageLoaderHelper.displayImage(iv_head, photoUri, Tools.dip2px(context, 10000.0F));
            iv_head.setTag(photoUri);
        }
        tv_name.setText(docInfo.getString("userName") + "   " + title);
        tv_hosname.setVisibility(View.GONE);
        // Here the tag is replaced by the row position, which onClick casts back to Integer to
        // find the row in the list.
        if(onCheckDoc == null) {
            iv_head.setTag(position);
            iv_head.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head:
                int position = (Integer) v.getTag();
                String userId = list.get(position).getString("userId");
                // A row whose userId equals Constant.LULU_ID opens no profile.
                if(!Constant.LULU_ID.equals(userId)) {
                    Intent intent = new Intent();
                    intent.setClass(context, LayoutDocInfo.class);
                    intent.putExtra("userId", userId);
                    context.startActivity(intent);
                }
                break;
        }
    }
}
