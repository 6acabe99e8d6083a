/*
 * Header view for a consultation's detail screen. It inflates a fixed layout once; setContent then
 * fills it from a QuestionContent, and setStatus or initStatus show the question's open, closed or
 * deleted state using WlzxUtil's codes. Attached images appear in a grid. Tapping one opens
 * ShowImage with that file's path, read from the content given to setContent, so setContent must
 * run before any tap.
 */
package com.torlelio.hospital.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.activity.ShowImage;
import com.torlelio.hospital.bean.NetQuestionContent;
import com.torlelio.hospital.tools.DateUtils;
import com.torlelio.hospital.tools.FileUtil;
import com.torlelio.hospital.tools.ImageLoaderHelper;
import com.torlelio.hospital.tools.ViewHolder;
import com.torlelio.hospital.tools.WlzxUtil;

import java.util.ArrayList;
import java.util.List;

public class LayoutConsultDetailHead extends RelativeLayout implements AdapterView.OnItemClickListener {
	private Context context;
	private NetQuestionContent.QuestionContent questionContent;
	public LayoutConsultDetailHead(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		init(context);
	}
	public LayoutConsultDetailHead(Context context) {
		super(context);
		this.context=context;
		init(context);
	}
	private TextView tv_time,tv_sickTime,tv_content,tv_wantHelp,tv_his,tv_tip,tv_3;
	private View view_3;
	private GridView gv;
	private LinearLayout ll_1,ll_head_right;
	private ImageView iv_status;
	/**
	 * Inflates without a parent and then adds the result, so the layout's root becomes a child of
	 * this RelativeLayout.
	 */
	private void init(Context context) {
		View view=View.inflate(context, R.layout.activity_consult_detail_header, null);
		tv_time=(TextView)view.findViewById(R.id.tv_time);
		tv_sickTime=(TextView)view.findViewById(R.id.tv_sickTime);
		tv_content=(TextView)view.findViewById(R.id.tv_content);
		ll_1=(LinearLayout)view.findViewById(R.id.ll_1);
		gv=(GridView)view.findViewById(R.id.gv);
		tv_wantHelp=(TextView)view.findViewById(R.id.tv_wantHelp);
		ll_head_right=(LinearLayout)view.findViewById(R.id.ll_head_right);
		iv_status=(ImageView)view.findViewById(R.id.iv_status);
		tv_tip=(TextView)view.findViewById(R.id.tv_tip);
		tv_his=(TextView)view.findViewById(R.id.tv_his);
		tv_3=(TextView)view.findViewById(R.id.tv_3);
		view_3=view.findViewById(R.id.view_3);
		addView(view);
	}
	/**
	 * Shows the right-hand status panel and makes the whole panel clickable with the given
	 * listener.
	 */
	public void initStatus(String tv_status,OnClickListener onClickListener) {
		setStatus(tv_status);
		ll_head_right.setVisibility(View.VISIBLE);
		ll_head_right.setOnClickListener(onClickListener);
	}
	/**
	 * A status other than the three codes leaves the icon and tip as they were; the deleted state
	 * hides the icon and clears its bitmap.
	 */
	public void setStatus(String status){
		if(WlzxUtil.STATUS_OPENED.equals(status)){
			iv_status.setVisibility(View.VISIBLE);
			iv_status.setImageResource(R.drawable.btn_wlzx_problem_status_opened);
			tv_tip.setText("点击设置状态");
		}else if(WlzxUtil.STATUS_CLOSED.equals(status)){
			iv_status.setVisibility(View.VISIBLE);
			iv_status.setImageResource( R.drawable.btn_wlzx_problem_status_closed);
			tv_tip.setText("点击设置状态");
		}else if(WlzxUtil.STATUS_DEL.equals(status)){
			iv_status.setVisibility(View.GONE);
			iv_status.setImageBitmap(null);
			tv_tip.setText("患者已删除无法公开");
		}
	}
	
	public void setContent(NetQuestionContent.QuestionContent questionContent,String roomId) {
		this.questionContent=questionContent;
		tv_time.setText(DateUtils.formatDateTime(questionContent.getCreateTime()));
		String strSickTime = questionContent.getPathogenesisTime();
		// An empty onset time shows "无" instead of being formatted.
		if(TextUtils.isEmpty(strSickTime)){
			strSickTime="无";
		}else {
			strSickTime = DateUtils.formatDateTime(strSickTime);
		}
		tv_sickTime.setText(strSickTime);

		tv_content.setText(Html.fromHtml(questionContent.getIllness()));
		// Content is rendered as HTML from its toString; when it is null, the field keeps its
		// previous text and a message with roomId goes to FileUtil.saveAppErrorToSDCard.
		if(questionContent.getContent()!=null)
			tv_wantHelp.setText(Html.fromHtml(questionContent.getContent().toString()));
		else {
			FileUtil.saveAppErrorToSDCard(context, "questionContent.getContent()为空，问题ID为："+roomId);
		}

		if (questionContent.getFileMess().isEmpty()) {
			ll_1.setVisibility(View.GONE);
		} else {
			ll_1.setVisibility(View.VISIBLE);
			// With four or more images the column count equals the image count, putting them all
			// on one row; fewer images keep the layout's column setting.
			if (questionContent.getFileMess().size() >= 4) {
				gv.setNumColumns(questionContent.getFileMess().size());
			}
			MyGridAdapter ga = new MyGridAdapter(context,
					questionContent.getFileMess());
			gv.setAdapter(ga);
			gv.setOnItemClickListener(this);
		}

		//曾经疾病
		if(!TextUtils.isEmpty(questionContent.getTreatmentExperience())){
			// These history views are only made visible here, never hidden, so a later call with
			// empty history leaves earlier ones showing.
			tv_his.setVisibility(View.VISIBLE);
			tv_3.setVisibility(View.VISIBLE);
			view_3.setVisibility(View.VISIBLE);
			tv_his.setText(Html.fromHtml(questionContent.getTreatmentExperience()));
		}
	}

	/**
	 * Grid adapter over the attachment list it is given, loading each file's path through
	 * ImageLoaderHelper; item ids are simply positions.
	 */
	class MyGridAdapter extends BaseAdapter {
		private Context context;
		private List<NetQuestionContent.QuestionContent.FileMess> list = new ArrayList<NetQuestionContent.QuestionContent.FileMess>();
		public MyGridAdapter(Context context, List<NetQuestionContent.QuestionContent.FileMess> list) {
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
			// Recycled cells are reused; only new ones are inflated, using parent's layout params
			// without being attached to it.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.consult_detail_grid_item, parent, false);
			}
			ImageView iv_content = ViewHolder.get(convertView, R.id.iv_content);
			ImageLoaderHelper.displayImage(iv_content,list.get(position).getFILES_Path());
			return convertView;
		}

	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, long id) {
		Intent intent = new Intent(context, ShowImage.class);
		intent.putExtra("PATH",questionContent.getFileMess().get(position).getFILES_Path());
		intent.putExtra(ShowImage.BottomShow, false);
		context.startActivity(intent);
	}
}
