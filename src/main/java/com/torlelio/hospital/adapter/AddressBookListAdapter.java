/*
 * Binds address-book DbModel records as either a doctor row or a department row, indented by the
 * record's DEEP level, through the setView hook of BaseDocItemAdapter. Doctor rows load a small
 * avatar and show the name with the xzzc title and the department. Department rows show the name,
 * the member count and the collapsed state taken from ISCLOSED. An add button appears when the
 * record has a userAccount and belongs to another user. Clicking it calls
 * CommonTools.addDoctorFriend; on code "10000" masterUid is set to the current user, so the next
 * redraw shows "已添加" disabled.
 */
package com.torlelio.hospital.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.activity.BaseActivity;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CommonTools;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.ImageLoaderHelper;
import com.torlelio.hospital.tools.ImageUtils;
import com.torlelio.hospital.tools.Tools;
import com.torlelio.hospital.tools.ViewHolder;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.db.sqlite.DbModel;
import net.tsz.afinal.http.AjaxCallBack;

public class AddressBookListAdapter extends BaseDocItemAdapter implements View.OnClickListener {

	public AddressBookListAdapter(Context context, List<DbModel> list) {
		super(context, list);
	}

	@Override
	public int setLayout() {
		return R.layout.activity_addressbook_list_item;
	}

	@Override
	public void setView(int position, View convertView, ImageView iv_head,
			DbModel model) {
		final RelativeLayout rl_dept = (RelativeLayout) ViewHolder.get(convertView, R.id.ll_dept);
		final RelativeLayout rl_doc = (RelativeLayout) ViewHolder.get(convertView, R.id.ll_doc);
		TextView tv_dept = (TextView) ViewHolder.get(convertView, R.id.tv_dept);
		TextView tv_number = (TextView) ViewHolder.get(convertView, R.id.tv_number);
		TextView tv_name = (TextView) ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_hosname = (TextView) ViewHolder.get(convertView, R.id.tv_hosname);
		final CheckBox ck_arrow = (CheckBox) ViewHolder.get(convertView, R.id.ck_arrow);
		TextView v_lineb=(TextView) ViewHolder.get(convertView, R.id.v_lineb);
		TextView v_lines=(TextView) ViewHolder.get(convertView, R.id.v_lines);
		
		try {
			model.getInt("DEEP");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The indent is DEEP times 30dp, e.g. DEEP 2 gives twice the 30dp width and DEEP 0 gives
		// none; a nonzero indent swaps the divider from v_lineb to v_lines.
		int maginLeft = model.getInt("DEEP") * Tools.dip2px(context, 30);
		if (maginLeft != 0) {
			v_lineb.setVisibility(View.GONE);
			v_lines.setVisibility(View.VISIBLE);
		} else {
			v_lineb.setVisibility(View.VISIBLE);
			v_lines.setVisibility(View.GONE);
		}
		HashMap<String, Object> map = model.getDataMap();

		// A dataType of "1" marks a doctor; any other value is drawn as a department.
		if (map.get("dataType").equals("1")) {// 医生
			// Replaces "_fullsize" with "_small" in the URL so the smaller image is loaded.
			String photoUri = map.get("photoUri").toString().replace("_fullsize","_small");
			// The ImageView tag holds the last URL loaded into this recycled view, so rebinding
			// the same record does not start the load again.
			if (iv_head.getTag() == null || TextUtils.isEmpty(iv_head.getTag().toString())
					|| !iv_head.getTag().toString().equals(photoUri)) {
				ImageLoaderHelper.displayImage(iv_head, photoUri, Tools.dip2px(context, 10000));
				iv_head.setTag(photoUri);
			}
			// An empty URL gets the default doctor drawable after the load call.
			if(TextUtils.isEmpty(photoUri)){
				iv_head.setImageBitmap(ImageUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.ic_doc_default)));
			} 
			// A title of "无" is shown blank, the same as an empty title.
			String s=!TextUtils.isEmpty(map.get("xzzc").toString()) && !map.get("xzzc").toString().equals("无")?map.get("xzzc").toString():"";
			tv_name.setText(map.get("userName").toString()+"    "+s);
			tv_hosname.setText(map.get("deptName").toString());

			rl_dept.setVisibility(View.GONE);
			rl_doc.setVisibility(View.VISIBLE);
			rl_doc.setPadding(maginLeft, 0, 0, 0);
		} else {
			tv_dept.setText(map.get("deptName").toString());
			tv_number.setText(" ( " + map.get("deptUserCnt") + " 人)");

			rl_dept.setVisibility(View.VISIBLE);
			rl_doc.setVisibility(View.GONE);
			// The arrow checkbox mirrors the record's ISCLOSED flag.
			ck_arrow.setChecked(model.getBoolean("ISCLOSED"));
			rl_dept.setPadding(maginLeft, 0, 0, 0);
		}
		//无用户账号，不显示关注按钮
		Button btn_add = (Button) ViewHolder.get(convertView, R.id.btn_add);
		//处理显示“已添加”和点击关注
		if (isBtnAddVisiable && !TextUtils.isEmpty(model.getString("userAccount")) && !model.getString("userId").equals(AppConfig.getUserId())) {
			// The row position goes into the tag so onClick can look up the record.
			btn_add.setTag(position);
			btn_add.setVisibility(View.VISIBLE);
			btn_add.setOnClickListener(this);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btn_add.getLayoutParams();
			// A masterUid equal to the current user means the doctor is already added: the button
			// becomes a grey, disabled "已添加" text at wrap size on a transparent background;
			// otherwise it is a 30dp icon with no text.
			if (AppConfig.getUserId().equals(model.getString("masterUid"))) {
				btn_add.setText("已添加");
				btn_add.setTextColor(context.getResources().getColor(R.color.txt_gray));
				btn_add.setEnabled(false);
				lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				btn_add.setBackgroundResource(R.color.transparent);
			} else {
				btn_add.setEnabled(true);
				lp.width = Tools.dip2px(context , 30);
				lp.height = Tools.dip2px(context , 30);
				btn_add.setText("");
				btn_add.setTextColor(context.getResources().getColor(R.color.transparent));
				btn_add.setBackgroundResource(R.drawable.attention_n);
			}
			// The modified params have to be set again for the size change to take effect.
			btn_add.setLayoutParams(lp);
		} else {
			btn_add.setVisibility(View.GONE);
		}  
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			final int position = (Integer) v.getTag();
			final DbModel model = list.get(position);
			// Sends the current user's orgId and the row's userId; the context has to be a
			// BaseActivity for the progress casts.
			CommonTools.addDoctorFriend(context, app.user.getOrgId(), model.getString("userId"), new AjaxCallBack<Result>() {
				@Override
				public void onStart() {
					super.onStart();
					((BaseActivity) context).showProgress();
				}

				@Override
				public void onSuccess(Result t) {
					super.onSuccess(t);
					if (t.getCode().equals("10000")) {
						// Updates the cached record instead of reloading, so the redraw switches
						// this row to the "已添加" state.
						model.set("masterUid", AppConfig.getUserId());
						notifyDataSetChanged();
					} else {
						CustomToast.showToast(context, t.getMessage());
					}
					((BaseActivity) context).showContent();
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					((BaseActivity) context).showContent();
					// The failure message from the callback is shown, and the record stays
					// unchanged.
					CustomToast.showToast(context, strMsg);
				}
			});
			break;
		}
	}
}
