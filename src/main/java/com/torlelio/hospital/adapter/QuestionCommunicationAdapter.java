/*
 * Renders a consultation conversation as a list of reply bubbles and handles taps on them. getView
 * picks the row layout from each reply's user type and picks the content from the reply type,
 * handing off to setText, setIMG, setMP3 or setRecommend. All audio rows share one MediaPlayer.
 * Playback callbacks write flags back onto the Replys objects and call notifyDataSetChanged, so
 * the next bind in setMP3 redraws those rows. Long-pressing a bubble opens a dialog whose copy and
 * save buttons depend on the reply type, and tapping an image opens it in ShowImage.
 */
package com.torlelio.hospital.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.torlelio.hospital.R;
import com.torlelio.hospital.activity.ConsultDetail;
import com.torlelio.hospital.activity.ShowImage;
import com.torlelio.hospital.app.AppContext;
import com.torlelio.hospital.bean.NetQuestionContent.QuestionContent.Replys;
import com.torlelio.hospital.tools.CommonTools;
import com.torlelio.hospital.tools.DateUtils;
import com.torlelio.hospital.tools.ImageLoaderHelper;
import com.torlelio.hospital.tools.ImageUtils;
import com.torlelio.hospital.tools.ViewHolder;
import com.torlelio.hospital.widget.PlayMediaLayout;

import java.util.List;
import java.util.Map;

public class QuestionCommunicationAdapter extends BaseAdapter implements
		OnClickListener, OnLongClickListener {
	/**
	 * Replies shown in order; the last index decides where the close block may appear. getCount
	 * reports zero when this is null.
	 */
	private List<Replys> list;
	/**
	 * Host activity: the Context for inflation, dialogs and intents, the listener behind the
	 * close-text span, and the source of the question-complete state.
	 */
	private ConsultDetail consultDetail;
	/**
	 * One player is created per adapter and handed to every audio row.
	 */
	private MediaPlayer mp;
	/**
	 * Reply whose audio is playing; it is set in onStart and cleared on completion, and onBeStop
	 * resets its flags.
	 */
	private Replys playingBean;
	private AppContext app;

	public QuestionCommunicationAdapter(List<Replys> list, ConsultDetail consultDetail) {
		this.list = list;
		this.consultDetail = consultDetail;
		app = (AppContext) consultDetail.getApplicationContext();
		mp = new MediaPlayer();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
		// A recycled row still carries the previous reply's visibility and content, so every view
		// changed below is set again on each bind.
		if (convertView == null)
			convertView = LayoutInflater.from(consultDetail).inflate(
					R.layout.consult_detail_activity_item, parent, false);
		TextView tv_1_r = ViewHolder.get(convertView, R.id.tv_1_r);
		TextView tv_1_l = ViewHolder.get(convertView, R.id.tv_1_l);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
		ImageView iv_content = ViewHolder.get(convertView, R.id.iv_content);
		LinearLayout ll_content = ViewHolder.get(convertView, R.id.ll_content);
		PlayMediaLayout ll_sound_content = ViewHolder.get(convertView,
				R.id.ll_sound_content);
		LinearLayout ll_recommend = ViewHolder.get(convertView,
				R.id.ll_recommend);
		LinearLayout ll_refund = ViewHolder.get(convertView, R.id.ll_refund);
		LinearLayout ll_close = ViewHolder.get(convertView, R.id.ll_close);
		RelativeLayout rl_normal = ViewHolder.get(convertView, R.id.rl_normal);
		TextView tv_close = ViewHolder.get(convertView, R.id.tv_close);

		final Replys content = list.get(position);

		// The position tag lets onLongClick find the reply for this bubble.
		ll_content.setTag(position);
		ll_content.setOnLongClickListener(this);
		SpannableString spanableInfo = new SpannableString(tv_close.getText());
		// The span covers the last 8 characters of the close text, so that text must be at least 8
		// characters long or setSpan throws. Tapping the span calls consultDetail's onClick.
		int start = spanableInfo.length() - 8;
		int end = spanableInfo.length();
		spanableInfo.setSpan(new Clickable(consultDetail), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_close.setClickable(true);
		tv_close.setText(spanableInfo);
		tv_close.setMovementMethod(LinkMovementMethod.getInstance());
		// User type "3" shows only the refund block. Type "1" gets a right-aligned bubble with
		// direction 1, and type "2" a left-aligned one with direction 0.
		if (content.getUserType().equals("3")) {
			ll_refund.setVisibility(View.VISIBLE);
			rl_normal.setVisibility(View.GONE);
			ll_close.setVisibility(View.GONE);
		} else {
			ll_refund.setVisibility(View.GONE);
			rl_normal.setVisibility(View.VISIBLE);
			if (content.getUserType().equals("1")) {
				// The close block appears only under the newest reply and only while the question
				// is not complete; with 5 replies, only position 4 can show it.
				if (position == list.size() - 1
						&& !consultDetail.isQuestionComplete()) {
					ll_close.setVisibility(View.VISIBLE);
				} else {
					ll_close.setVisibility(View.GONE);
				}
				tv_time.setText(DateUtils.formatDateTime(content
						.getCheckTime()));
				ll_content.setGravity(Gravity.RIGHT);
				ll_content.setBackgroundResource(R.drawable.ll_consult_detail_r);
				tv_1_r.setVisibility(View.VISIBLE);
				tv_1_l.setVisibility(View.GONE);
				// direction is stored on the reply so that setMP3 can choose the balloon side.
				content.direction = 1;
			} else if (content.getUserType().equals("2")) {
				ll_close.setVisibility(View.GONE);
				tv_time.setText(DateUtils.formatDateTime(content
						.getCheckTime()));
				ll_content.setGravity(Gravity.LEFT);
				tv_1_r.setVisibility(View.GONE);
				ll_content.setBackgroundResource(R.drawable.ll_consult_detail_l);
				tv_1_l.setVisibility(View.VISIBLE);
				content.direction = 0;
			}
			// All content kinds are hidden first, then the rpType branch shows exactly one; an
			// rpType outside 0 to 4 leaves the bubble empty.
			tv_content.setVisibility(View.GONE);
			iv_content.setVisibility(View.GONE);
			ll_sound_content.setVisibility(View.GONE);
			ll_recommend.setVisibility(View.GONE);

			if (content.getRpType().equals("0")
					|| content.getRpType().equals("3")) {
				setText(content, tv_content);
			} else if (content.getRpType().equals("2")) {
				iv_content.setTag(position);
				setIMG(content, iv_content);
			} else if (content.getRpType().equals("1")) {
				// Audio rows draw their own balloon, so the bubble background is cleared.
				ll_content
						.setBackgroundResource(android.R.color.transparent);
				setMP3(content, ll_sound_content);
			} else if (content.getRpType().equals("4")) {
				setRecommend(content, ll_recommend, position);
			}
		}
		return convertView;
	}

	private void setText(Replys content, TextView tv_content) {
		tv_content.setVisibility(View.VISIBLE);
		SpannableStringBuilder builder = ImageUtils.parseFaceByText(
				consultDetail, content.getContent().toString());
		tv_content.setText(builder);
	}

	private void setIMG(Replys content, ImageView iv_content) {
		iv_content.setVisibility(View.VISIBLE);
		// Content containing "http" is loaded remotely at the small size: ".../p_fullsize.jpg"
		// becomes ".../p_small.jpg". Anything else is treated as a local path and decoded as a 200
		// by 200 thumbnail.
		if (content.getContent().contains("http")) {
			ImageLoaderHelper.displayImage(iv_content, content
					.getContent().replace("_fullsize", "_small"),
					R.drawable.url_image_loading,
					R.drawable.url_image_failed);
		} else {
			Bitmap bitmap = ImageUtils.loadImgThumbnail(
					consultDetail, content.getContent(), 200,
					200);
			iv_content.setImageBitmap(bitmap);
		}

		// onClick uses the position tag set in getView to open the full image.
		iv_content.setOnClickListener(this);
	}

	@SuppressWarnings({ "unchecked", "unused", "rawtypes" })
	private void setRecommend(Replys content,
			LinearLayout ll_recommend, int position) {
		try {
			// The structured content is cast to Gson's LinkedTreeMap. Any cast or lookup failure
			// is caught and printed, and the card stays hidden because getView set it GONE before
			// calling here.
			Object msg = content.getContent(true);
			Map map = (LinkedTreeMap) msg;
			String s = (String) map.get("docid");
			String s1 = (String) map.get("sex");
			String lczc = (String) map.get("post");
			String userName = (String) map.get("docname");
			String s2 = (String) map.get("depname");
			String uri = (String) map.get("DOCPICUR");
			ImageView iv_head = ViewHolder.get(ll_recommend,
					R.id.iv_head);
			TextView tv_name = ViewHolder.get(ll_recommend,
					R.id.tv_name);
			TextView tv_level = ViewHolder.get(ll_recommend,
					R.id.tv_level);
			TextView tv_goodat = ViewHolder.get(ll_recommend,
					R.id.tv_goodat);
			tv_goodat.setVisibility(View.GONE);
			ImageLoaderHelper.displayImage(iv_head, uri, 10000);
			tv_level.setText(lczc);
			tv_name.setText(userName);
			// The card becomes visible only after every field is filled, so a failure above leaves
			// it hidden.
			ll_recommend.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setMP3(final Replys content,
			PlayMediaLayout ll_sound_content) {
		// Each bind registers a new callback tied to this reply. The callbacks update the reply
		// and refresh the list, and the setters at the end of this method then reapply that state.
		ll_sound_content
				.onPlayMediaClickListener(
						new PlayMediaLayout.PlayMediaInterFace() {

							@Override
							public void onCompletion() {
								// Completion re-enables the row and stops its animation before the
								// refresh; playingBean is cleared after it.
								content.isEnable = true;
								content.isPlayAnimation = false;
								notifyDataSetChanged();
								playingBean = null;
							}

							@Override
							public void onStart() {
								// Starting disables the row and records it as playing before the
								// refresh, so the rebind shows the animation.
								content.isEnable = false;
								content.isPlayAnimation = true;
								playingBean = content;
								notifyDataSetChanged();
							}

							@Override
							public void onBeStop() {
								// This resets the recorded playing reply, which may be a different
								// row than this one.
								playingBean.isEnable = true;
								playingBean.isPlayAnimation = false;
								notifyDataSetChanged();
							}

							@Override
							public void getPlayTime(String time) {
								// Time and local path are cached on the reply so that a recycled
								// row can restore them at the next bind.
								content.playTime = time;
							}

							@Override
							public void getPlayLocalPath(String path) {
								content.localPath = path;
							}
						}, content.getContent(), mp,
						content.direction);
		// Direction 0 uses the left balloon with no second drawable; direction 1 uses the right
		// bubble plus a gray right-side play icon. Other values leave the background unchanged.
		switch (content.direction) {
		case 0:
			ll_sound_content
					.setPlayBg(R.drawable.mp3_balloon_l, 0);
			break;
		case 1:
			ll_sound_content
					.setPlayBg(R.drawable.ll_consult_detail_r,
							R.drawable.play_voice3_over_right_gray);
			break;
		}
		ll_sound_content.setVisibility(View.VISIBLE);
		ll_sound_content.setTvTime(content.playTime);
		ll_sound_content.setEnabled(content.isEnable);
		ll_sound_content.setLocalPath(content.localPath);
		ll_sound_content.setPlayAnimation(content.isPlayAnimation);
	}

	@Override
	public void onClick(View v) {
		// Only image views are handled. The full content path is passed as PATH, not the "_small"
		// variant shown in the list.
		switch (v.getId()) {
		case R.id.iv_content:
			int position = (Integer) v.getTag();
			Intent intent = new Intent(consultDetail,
					ShowImage.class);
			intent.putExtra("PATH", list.get(position)
					.getContent());
			intent.putExtra(ShowImage.BottomShow, false);
			consultDetail.startActivity(intent);
			break;
		}
	}

	/**
	 * Exposes the single player that every audio row shares.
	 */
	public MediaPlayer getMp() {
		return mp;
	}

	@Override
	public boolean onLongClick(View v) {
		// The tag is the position set on ll_content. Recommendation replies (rpType "4") get no
		// dialog, and returning false reports the long click as not consumed.
		int position = (Integer) v.getTag();
		if (!list.get(position).getRpType().equals("4")) {
			initLongClickDialog(position, v);
		}
		return false;
	}

	private void initLongClickDialog(int position, View v) {
		View view = View.inflate(consultDetail,
				R.layout.communication_long_click_dialog, null);
		AlertDialog.Builder dialog = new AlertDialog.Builder(consultDetail);
		dialog.setView(view);
		Dialog dl = dialog.create();
		initDialogButton(view, position, v, dl);
		dl.setCanceledOnTouchOutside(true);
		dl.show();
		// The dialog width is set to the full display width after show().
		WindowManager windowManager = consultDetail.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dl.getWindow().getAttributes();
		lp.width = (int) (display.getWidth());
		dl.getWindow().setAttributes(lp);
	}

	private void initDialogButton(View view, int position, View v,
			final Dialog dl) {
		Button btn_copy = (Button) view.findViewById(R.id.btn_copy);
		Button btn_add_model = (Button) view.findViewById(R.id.btn_add_model);
		final Replys content = list.get(position);
		// Text replies allow copy and save; image and audio replies allow only save. For other
		// types the buttons keep the layout's default state.
		if (content.getRpType().equals("0")) {
			btn_copy.setEnabled(true);
			btn_add_model.setEnabled(true);
		} else if (content.getRpType().equals("2")) {
			btn_copy.setEnabled(false);
			btn_add_model.setEnabled(true);
		} else if (content.getRpType().equals("1")) {
			btn_copy.setEnabled(false);
			btn_add_model.setEnabled(true);
		}
		btn_copy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) consultDetail
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the reply content as plain text, then closes the dialog.
				clipboard.setText(content.getContent().toString());
				dl.dismiss();
			}
		});
		btn_add_model.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reply type is remapped when saving: text "0" stays "0", image "2" becomes
				// "1" and audio "1" becomes "2". Any other type saves nothing but still dismisses
				// the dialog.
				if (content.getRpType().equals("0")) {
					CommonTools.showAddReplyWithDialog(
							consultDetail, content.getContent(), "0");
				} else if (content.getRpType().equals("2")) {
					CommonTools.showAddReplyWithDialog(
							consultDetail, content.getContent(), "1");
				} else if (content.getRpType().equals("1")) {
					CommonTools.showAddReplyWithDialog(
							consultDetail, content.getContent(), "2");
				}
				dl.dismiss();

			}
		});
	}

	/**
	 * A ClickableSpan that forwards a tap on the span to the wrapped listener, passing the view
	 * that was tapped.
	 */
	class Clickable extends ClickableSpan implements OnClickListener {
		private final View.OnClickListener mListener;

		public Clickable(View.OnClickListener l) {
			mListener = l;
		}

		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}
	}
}
