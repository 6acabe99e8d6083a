/*
 * Renders a list of ChatContent messages as chat rows. For each row it picks the side, bubble,
 * avatar and send status from who sent the message, then picks a body view from the message's
 * content type. getView binds each row through a cached ViewHolder and hands off to setText,
 * setMP3, setIMG or setRecommend, so every bind has to reset the visibility of views a recycled
 * row may still show. Voice rows share one MediaPlayer and use the playingBean field to mark which
 * clip animates. A long press on a body opens a copy, forward and delete dialog; delete removes
 * the item from the list and the database, then refreshes.
 */
package com.torlelio.hospital.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torlelio.hospital.R;
import com.torlelio.hospital.activity.BaseActivity;
import com.torlelio.hospital.activity.ChatActivity;
import com.torlelio.hospital.activity.DocInfoSend;
import com.torlelio.hospital.activity.LayoutDocInfo;
import com.torlelio.hospital.activity.ShowImage;
import com.torlelio.hospital.app.AppContext;
import com.torlelio.hospital.bean.ChatContent;
import com.torlelio.hospital.bean.NetUser;
import com.torlelio.hospital.contant.Constant;
import com.torlelio.hospital.db.ChatContentProvider;
import com.torlelio.hospital.db.UserInfoProvider;
import com.torlelio.hospital.tools.DateUtils;
import com.torlelio.hospital.tools.ImageLoaderHelper;
import com.torlelio.hospital.tools.ImageUtils;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.tools.Tools;
import com.torlelio.hospital.widget.MyLinkify;
import com.torlelio.hospital.widget.PlayMediaLayout;
import com.torlelio.hospital.widget.PopDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for image bodies and as the long-click listener for all four body
 * views; the separate clickListener field handles recommendation cards and the left avatar.
 */
public class ChatAdapter extends BaseAdapter implements OnClickListener,
		OnLongClickListener {
	/**
	 * Backing list, held by reference; getList and setList expose and swap it. A null list reports
	 * zero rows.
	 */
	private List<ChatContent> list;
	private Context context;
	private AppContext app;
	/**
	 * A single player created in the constructor and passed to every voice row, so all clips play
	 * through the same instance.
	 */
	private MediaPlayer mp;
	/**
	 * Set in onStart and cleared in onCompletion of a voice row's callbacks; setMP3 gives its
	 * content to each bound voice row, and onBeStop clears its animation flag.
	 */
	private ChatContent playingBean;// 当前即将播放或已播放的bean

	/**
	 * isGroup decides whether the left sender name is shown and how a tap on the left avatar
	 * starts the profile screen. The context must be an Activity, and a BaseActivity for the
	 * long-click dialog and the copy button, because later code casts it.
	 */
	public ChatAdapter(List<ChatContent> list, Context context, boolean isGroup) {
		super();
		this.list = list;
		this.context = context;
		this.isGroup = isGroup;
		// The application object supplies the signed-in user whose photo becomes the avatar on
		// sent messages.
		app = (AppContext) context.getApplicationContext();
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
		// Positions double as ids, so ids shift when items are inserted or deleted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Row views are inflated and looked up only once. Listeners that never change per row are
		// attached here, and per-row data goes into tags on each bind.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_chat_item, null);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.iv_content = (ImageView) convertView
					.findViewById(R.id.iv_content);
			viewHolder.ll_sound_content = (PlayMediaLayout) convertView
					.findViewById(R.id.ll_sound_content);
			viewHolder.rl_content = (RelativeLayout) convertView
					.findViewById(R.id.rl_content);
			viewHolder.rl_msgStstus = (RelativeLayout) convertView
					.findViewById(R.id.rl_msgStstus);
			viewHolder.rl_ivContent = (RelativeLayout) convertView
					.findViewById(R.id.rl_ivContent);
			viewHolder.v_ivBg = convertView.findViewById(R.id.v_ivBg);
			viewHolder.ll_recommend = (LinearLayout)convertView.findViewById(R.id.ll_recommend);
			viewHolder.iv_head = (ImageView)convertView.findViewById(R.id.iv_head);
			viewHolder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			viewHolder.v_sex = convertView.findViewById(R.id.v_sex);
			viewHolder.tv_userTypeTip = (TextView) convertView.findViewById(R.id.tv_userTypeTip);
			viewHolder.tv_userTypeName = (TextView) convertView.findViewById(R.id.tv_userTypeName);
			viewHolder.tv_postTip = (TextView) convertView.findViewById(R.id.tv_postTip);
			viewHolder.tv_postName = (TextView) convertView.findViewById(R.id.tv_postName);

			viewHolder.pb = (ProgressBar) convertView.findViewById(R.id.pb);
			viewHolder.ibtn_fail = (ImageButton) convertView
					.findViewById(R.id.ibtn_fail);
			viewHolder.tv_systemMsg = (TextView) convertView
					.findViewById(R.id.tv_systemMsg);
			viewHolder.iv_head_l = (ImageView) convertView
					.findViewById(R.id.iv_head_l);
			viewHolder.iv_head_r = (ImageView) convertView
					.findViewById(R.id.iv_head_r);
			viewHolder.ll_head_l = (LinearLayout) convertView
					.findViewById(R.id.ll_head_l);
			viewHolder.ll_head_r = (LinearLayout) convertView
					.findViewById(R.id.ll_head_r);

			viewHolder.rl_name = (RelativeLayout) convertView
					.findViewById(R.id.rl_name);
			viewHolder.tv_name_l = (TextView) convertView
					.findViewById(R.id.tv_name_l);
			viewHolder.tv_name_r = (TextView) convertView
					.findViewById(R.id.tv_name_r);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			// Only rows inside ChatActivity get the retry button and avatar handlers. The long
			// press on the left avatar depends on ChatActivity's static isGroup at the moment the
			// row is inflated, not on this adapter's isGroup field.
			if (context instanceof ChatActivity) {
				viewHolder.ibtn_fail.setOnClickListener((ChatActivity) context);
				viewHolder.iv_head_l.setOnClickListener(clickListener);
				if(ChatActivity.isGroup){
					viewHolder.iv_head_l.setOnLongClickListener((ChatActivity) context);
				}
			}

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final ChatContent content = list.get(position);

		// The retry button is wired once at inflation, so its tag is refreshed on every bind to
		// point ChatActivity at the message this row now shows.
		viewHolder.ibtn_fail.setTag(content);

		// An empty time makes the label INVISIBLE, which still takes up its space, rather than
		// GONE.
		if (!StringUtils.isEmpty(content.getTime())) {
			viewHolder.tv_time.setText(DateUtils.formatDateTime(content
					.getTime()));
			viewHolder.tv_time.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tv_time.setVisibility(View.INVISIBLE);
		}
		// Hides the time when Tools.getTimeInterval, given this and the previous message's times
		// in str_format, returns 0 to 59999 ms. For example, 30000 hides it, while 90000 or a
		// negative result keeps the visibility chosen above.
		if (position - 1 >= 0) {
			String tempTime = list.get(position - 1).getTime();
			long phis = Tools.getTimeInterval(content.getTime(), tempTime,
					str_format);
			if (phis >= 0 && phis < 60 * 1000) {
				viewHolder.tv_time.setVisibility(View.GONE);
			}
		}
		// Both name views get the sender name. Only the left one is toggled here, and rl_name,
		// which holds them, is shown only for received messages below.
		viewHolder.tv_name_l.setText(content.fRUserName);
		viewHolder.tv_name_r.setText(content.fRUserName);
		if (isGroup) {
			viewHolder.tv_name_l.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tv_name_l.setVisibility(View.GONE);
		}

		// Body views carry the position so onLongClick and onClick can look the message up in
		// list.
		viewHolder.tv_content.setTag(position);
		viewHolder.ll_sound_content.setTag(position);
		viewHolder.iv_content.setTag(position);
		viewHolder.tv_content.setOnLongClickListener(this);
		viewHolder.ll_sound_content.setOnLongClickListener(this);
		viewHolder.iv_content.setOnLongClickListener(this);
		viewHolder.ll_recommend.setOnLongClickListener(this);

		viewHolder.iv_head_l.setTag(content);
		// direction 0:接收 1：发送
		switch (content.getBack_by_who()) {
		// back_by_who 0 is a message this user sent: right-aligned, with the own avatar from
		// app.user. A sendStatus of 1 hides the status area, 0 shows the spinner, and -1 shows the
		// retry button.
		case 0: // 0:发送
			viewHolder.rl_content.setVisibility(View.VISIBLE);
			viewHolder.tv_systemMsg.setVisibility(View.GONE);
			viewHolder.rl_name.setVisibility(View.GONE);
			viewHolder.rl_content.setGravity(Gravity.RIGHT);
			viewHolder.tv_content.setBackgroundResource(R.drawable.balloon_r);
			viewHolder.ll_recommend.setBackgroundResource(R.drawable.balloon_r);
			viewHolder.ll_sound_content.setBackgroundColor(context
					.getResources().getColor(R.color.transparent
							));
			viewHolder.ll_head_r.setVisibility(View.VISIBLE);
			viewHolder.ll_head_l.setVisibility(View.GONE);
			ImageLoaderHelper.displayImage(viewHolder.iv_head_r,
					app.user.getPhotoUri(), 10000);

			// direction uses the reverse of back_by_who (sent 1, received 0, system 2). setMP3
			// passes it to PlayMediaLayout, so this switch has to run before the content-type
			// switch below.
			content.direction = 1;

			// Any sendStatus other than 1, 0 or -1 leaves the status views as the recycled row
			// last set them.
			if (content.sendStatus == 1) {
				viewHolder.rl_msgStstus.setVisibility(View.GONE);
			} else if (content.sendStatus == 0) {
				viewHolder.rl_msgStstus.setVisibility(View.VISIBLE);
				viewHolder.pb.setVisibility(View.VISIBLE);
				viewHolder.ibtn_fail.setVisibility(View.GONE);
			} else if (content.sendStatus == -1) {
				viewHolder.rl_msgStstus.setVisibility(View.VISIBLE);
				viewHolder.pb.setVisibility(View.GONE);
				viewHolder.ibtn_fail.setVisibility(View.VISIBLE);
			}
			break;
		// Received messages go on the left with the sender's avatar taken from the item, and never
		// show a send status.
		case 1: // 1：接收
			viewHolder.rl_content.setVisibility(View.VISIBLE);
			viewHolder.tv_systemMsg.setVisibility(View.GONE);
			viewHolder.rl_name.setVisibility(View.VISIBLE);
			viewHolder.rl_content.setGravity(Gravity.LEFT);
			viewHolder.tv_content.setBackgroundResource(R.drawable.balloon_l);
			viewHolder.ll_recommend.setBackgroundResource(R.drawable.balloon_l);
			viewHolder.ll_sound_content.setBackgroundColor(context
					.getResources().getColor(R.color.transparent
							));
			viewHolder.ll_head_l.setVisibility(View.VISIBLE);
			viewHolder.ll_head_r.setVisibility(View.GONE);
			ImageLoaderHelper.displayImage(viewHolder.iv_head_l,
					list.get(position).getIc_head(), 10000);
			content.direction = 0;

			viewHolder.rl_msgStstus.setVisibility(View.GONE);
			break;
		// System messages hide the bubble row and the recommendation card and show only
		// tv_systemMsg.
		case 2: // 系统消息
			viewHolder.rl_content.setVisibility(View.GONE);
			viewHolder.ll_recommend.setVisibility(View.GONE);
			viewHolder.tv_systemMsg.setVisibility(View.VISIBLE);
			content.direction = 2;
			// The suffix tested here is eight characters long, so the span from length-8 to length
			// covers exactly that suffix. Tapping it asks for confirmation and then calls
			// ChatActivity.addDocFriend.
			if(content.getContent().endsWith("发送好友验证请求")){
				OnClickListener l = new OnClickListener() {
					@Override
					public void onClick(View v) {
						PopDialog popDialog = new PopDialog((Activity)context, "是否确认发送好友验证请求？", "确定", "取消", new PopDialog.I_ClickListener() {
							@Override
							public void btnCertain() {
								if(context instanceof ChatActivity){
									((ChatActivity) context).addDocFriend();
								}
							}

							@Override
							public void btnCancel() {
							}
						});
						popDialog.show();
					}
				};
				SpannableString spanableInfo = new SpannableString(content.getContent());
				int start = spanableInfo.length()-8;
				int end = spanableInfo.length();
				spanableInfo.setSpan(new Clickable(l), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// LinkMovementMethod routes taps on the text to the Clickable span; without it the
				// span would not respond.
				viewHolder.tv_systemMsg.setClickable(true);
				viewHolder.tv_systemMsg.setText(spanableInfo);
				viewHolder.tv_systemMsg.setMovementMethod(LinkMovementMethod.getInstance());
			}else{
				viewHolder.tv_systemMsg.setText(content.getContent());
			}
			break;
		}

		// Content types are 0 text, 1 voice, 2 image and 4 recommended contact; each helper shows
		// its own body view and hides the other three. Any other type leaves the body views as the
		// recycled row had them.
		switch (content.getContent_type()) {
		case 0: // 文本消息
			setText(content, viewHolder, position);
			break;
		case 1: // 语音消息
			setMP3(content, viewHolder, position);
			break;
		case 2: // 图片
			setIMG(content, viewHolder, position);
			break;
		case 4: // 推荐联系人
			setRecommend(content, viewHolder, position);
			break;
		default:
			break;
		}

		return convertView;
	}

	/**
	 * The callbacks update the message itself. onStart flags it as animating and records it as
	 * playingBean, onCompletion clears both, and onBeStop clears the flag on whichever message was
	 * playing. The time and local path reported by PlayMediaLayout are cached on the message for
	 * later binds.
	 */
	private void setMP3(final ChatContent content, ViewHolder viewHolder,
			int position) {

		viewHolder.ll_sound_content.setVisibility(View.VISIBLE);
		viewHolder.tv_content.setVisibility(View.GONE);
		viewHolder.ll_recommend.setVisibility(View.GONE);
		viewHolder.rl_ivContent.setVisibility(View.GONE);

		viewHolder.ll_sound_content.onPlayMediaClickListener(new PlayMediaLayout.PlayMediaInterFace() {

					@Override
					public void onCompletion() {
						content.isPlayAnimation = false;
						notifyDataSetChanged();
						playingBean = null;
					}

					@Override
					public void onStart() {
						content.isPlayAnimation = true;
						playingBean = content;
						notifyDataSetChanged();

					}

					@Override
					public void onBeStop() {
						playingBean.isPlayAnimation = false;
						notifyDataSetChanged();
					}

					@Override
					public void getPlayTime(String time) {
						content.playTime = time;

					}

					@Override
					public void getPlayLocalPath(String path) {
						content.localPath = path;
					}

				}, content.getContent(), mp, content.direction);

		viewHolder.ll_sound_content.setTag(position);
		// Duration comes from the "seconds" field of the message remark, so {"seconds":"7"} shows
		// 7''. Bad JSON, a missing field (optString gives "") or a non-number all throw, and the
		// label falls back to the cached playTime or else stays empty.
		try {
			String str_time = new JSONObject(content.getMsgRemark()).optString("seconds");
			int time = Integer.valueOf(str_time);
			viewHolder.ll_sound_content.setTvTime(time + "''");;
		} catch (Exception e) {
			if (!StringUtils.isEmpty(content.playTime)) {
				viewHolder.ll_sound_content.setTvTime(content.playTime);
			} else {
				viewHolder.ll_sound_content.setTvTime("");
			}
		}
		viewHolder.ll_sound_content.setLocalPath(content.localPath);
		viewHolder.ll_sound_content.setPlayAnimation(content.isPlayAnimation);
		// Gives the row the source that is currently playing so it can compare it with its own;
		// with nothing playing, the row keeps whatever it was last given.
		if(playingBean != null){
			viewHolder.ll_sound_content.setPlayingPathOrUrl(playingBean.getContent());
		}
	}

	/**
	 * Fits an image row inside a box of 100 by 130 dp while keeping the aspect ratio from the
	 * remark's width and height. With the box at 200 by 260 px, a 400x800 image gives w =
	 * 260*400/800 = 130 and h = 260, and an 800x400 image gives h = 200*400/800 = 100 and w = 200.
	 * Missing, zero or unparsable sizes keep the full box.
	 */
	private void setIMG(ChatContent content, ViewHolder viewHolder, int position) {
		viewHolder.rl_ivContent.setVisibility(View.VISIBLE);
		viewHolder.tv_content.setVisibility(View.GONE);
		viewHolder.ll_sound_content.setVisibility(View.GONE);
		viewHolder.ll_recommend.setVisibility(View.GONE);
		int w = Tools.dip2px(context, 100);
		int h = Tools.dip2px(context, 130);
		try {
			JSONObject jsonObject = new JSONObject(content.getMsgRemark());
			int temp_w = jsonObject.optInt("width");
			int temp_h = jsonObject.optInt("height");
			if (temp_w > 0 && temp_h > 0) {
				if (temp_w < temp_h) {
					w = h * temp_w / temp_h;
				} else {
					h = w * temp_h / temp_w;
				}
			}

		} catch (Exception e) {
		}

		// The container, the image and the bubble background get the same size so the balloon
		// frame lines up with the picture.
		RelativeLayout.LayoutParams lp_rl = (RelativeLayout.LayoutParams) viewHolder.rl_ivContent
				.getLayoutParams();
		lp_rl.width = w;
		lp_rl.height = h;
		viewHolder.rl_ivContent.setLayoutParams(lp_rl);

		RelativeLayout.LayoutParams lp_iv = (RelativeLayout.LayoutParams) viewHolder.iv_content
				.getLayoutParams();
		lp_iv.width = w;
		lp_iv.height = h;
		viewHolder.iv_content.setLayoutParams(lp_iv);

		RelativeLayout.LayoutParams lp_v = (RelativeLayout.LayoutParams) viewHolder.v_ivBg
				.getLayoutParams();
		lp_v.width = w;
		lp_v.height = h;
		viewHolder.v_ivBg.setLayoutParams(lp_v);

		// Only sent and received messages get a balloon frame matching their side.
		switch (content.getBack_by_who()) {
		case 0: // 0:发送
			viewHolder.v_ivBg.setBackgroundResource(R.drawable.balloon_iv_r);
			break;

		case 1: // 1：接收
			viewHolder.v_ivBg.setBackgroundResource(R.drawable.balloon_iv_l);
			break;

		}

		// Contents containing "http" are remote, and the "_small" variant of the URL is loaded
		// with loading and failure placeholders. Other contents are local paths. The pending
		// loader task for this recycled view is cancelled first so a late remote image cannot
		// replace the local thumbnail.
		if (content.getContent().contains("http")) {
			ImageLoaderHelper.displayImage(viewHolder.iv_content, content
							.getContent().replace("_fullsize", "_small"),
					R.drawable.url_image_loading, R.drawable.url_image_failed,
					R.drawable.url_image_failed);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.iv_content);
			viewHolder.iv_content.setImageBitmap(ImageUtils.loadImgThumbnail(
					context, content.getContent(), w, h));
		}
		// The click handler needs this position tag to find the full image path.
		viewHolder.iv_content.setTag(position);
		viewHolder.iv_content.setOnClickListener(this);
	}

	/**
	 * parseFaceByText turns emoticon codes into image spans. Padding is 10 dp, doubled on the
	 * right for sent messages and on the left for received ones, and web URLs are then made
	 * clickable.
	 */
	private void setText(ChatContent content, ViewHolder viewHolder, int position) {
		viewHolder.tv_content.setVisibility(View.VISIBLE);
		viewHolder.ll_sound_content.setVisibility(View.GONE);
		viewHolder.ll_recommend.setVisibility(View.GONE);
		viewHolder.rl_ivContent.setVisibility(View.GONE);
		SpannableStringBuilder builder = ImageUtils.parseFaceByText(context,
				content.getContent());
		viewHolder.tv_content.setTag(position);
		int temp = Tools.dip2px(context, 10);
			switch (content.getBack_by_who()) {
			case 0: // 0:发送
				viewHolder.tv_content.setText(builder);
				viewHolder.tv_content.setPadding(temp, temp, temp * 2, temp);
				break;
			case 1: // 1：接收
				viewHolder.tv_content.setText(builder);
				viewHolder.tv_content.setPadding(temp * 2, temp, temp, temp);
				break;
			}
			MyLinkify.addLinks(viewHolder.tv_content, Linkify.WEB_URLS
					);
	}
	/** 推荐联系人 **/
	private void setRecommend(ChatContent content, ViewHolder viewHolder, int position) {
		viewHolder.ll_recommend.setVisibility(View.VISIBLE);
		viewHolder.ll_sound_content.setVisibility(View.GONE);
		viewHolder.tv_content.setVisibility(View.GONE);
		viewHolder.rl_ivContent.setVisibility(View.GONE);
		viewHolder.ll_recommend.setTag(position);
		// The body is a JSON contact card; missing fields become "". The sex icon appears only for
		// SEX_MAN or SEX_WOMAN, and the type and post rows are hidden together with their labels
		// when empty.
		try {
			JSONObject jsonObject = new JSONObject(content.getContent());
			String uri = jsonObject.optString("photoUri", "");
			String userName = jsonObject.optString("userName", "");
			String sex = jsonObject.optString("sex", "");
			String userTypeName = jsonObject.optString("userTypeName", "");
			String post = Tools.getValue2Json(jsonObject, "post");
			// Taps on the card go to clickListener, which reads the position tag set above.
			viewHolder.ll_recommend.setOnClickListener(clickListener);
			ImageLoaderHelper.displayImage(viewHolder.iv_head, uri, 10000);
			viewHolder.tv_name.setText(userName);
			if (Constant.SEX_MAN.equals(sex)){
				viewHolder.v_sex.setVisibility(View.VISIBLE);
				viewHolder.v_sex.setBackgroundResource(R.drawable.nan);
			}else if(Constant.SEX_WOMAN.equals(sex)){
				viewHolder.v_sex.setVisibility(View.VISIBLE);
				viewHolder.v_sex.setBackgroundResource(R.drawable.nv);
			}else{
				viewHolder.v_sex.setVisibility(View.GONE);
			}
			if(StringUtils.isEmpty(userTypeName)){
				viewHolder.tv_userTypeTip.setVisibility(View.GONE);
				viewHolder.tv_userTypeName.setVisibility(View.GONE);
			}else{
				viewHolder.tv_userTypeTip.setVisibility(View.VISIBLE);
				viewHolder.tv_userTypeName.setVisibility(View.VISIBLE);
				viewHolder.tv_userTypeName.setText(userTypeName);
			}
			if(StringUtils.isEmpty(post)){
				viewHolder.tv_postTip.setVisibility(View.GONE);
				viewHolder.tv_postName.setVisibility(View.GONE);
			}else{
				viewHolder.tv_postTip.setVisibility(View.VISIBLE);
				viewHolder.tv_postName.setVisibility(View.VISIBLE);
				viewHolder.tv_postName.setText(post);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only taps on image bodies arrive here. It opens ShowImage with the stored content, which is
	 * the full URL or local path rather than the small variant shown in the row.
	 */
	@Override
	public void onClick(View v) {
		Intent mIntent = null;
		switch (v.getId()) {
		case R.id.iv_content:
			int position = (Integer) v.getTag();

			mIntent = new Intent(context, ShowImage.class);
			mIntent.putExtra("PATH", list.get(position).getContent());
			mIntent.putExtra(ShowImage.BottomShow, false);
			context.startActivity(mIntent);
			break;

		}
	}

	/**
	 * Exposes to the caller the single player shared by all voice rows.
	 */
	public MediaPlayer getMp() {
		return mp;
	}

	/**
	 * Each body view carries its position tag; returning true consumes the press so no click
	 * follows.
	 */
	@Override
	public boolean onLongClick(View v) {
		int position = (Integer) v.getTag();
		initLongClickDialog(position, v);
		return true;
	}

	/**
	 * 初始化长按dialog
	 */
	private void initLongClickDialog(int position, View editTextOrButton) {
		// Builds the dialog from a custom layout, shows it, and only then widens its window to the
		// full display width.
		final View view = View.inflate(context,
				R.layout.chat_content_long_click_dialog, null);
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setView(view);
		final Dialog dl = dialog.create();
		initDialogButton(view, position, editTextOrButton, dl);
		dl.setCanceledOnTouchOutside(true);
		dl.show();
		WindowManager windowManager = ((BaseActivity) context)
				.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		/**
		 * 设置dialog宽度为屏幕宽度
		 */
		WindowManager.LayoutParams lp = dl.getWindow().getAttributes();
		lp.width = display.getWidth();
		dl.getWindow().setAttributes(lp);
	}

	/**
	 * 初始化dialogButton
	 * 
	 * @param view
	 * @param position
	 * @param editTextOrButton
	 * @param dl
	 */
	private void initDialogButton(View view, final int position,
			final View editTextOrButton, final Dialog dl) {
		Button btn_copy = (Button) view.findViewById(R.id.btn_copy);
		Button btn_forwarding = (Button) view
				.findViewById(R.id.btn_forwarding);
		Button btn_del = (Button) view.findViewById(R.id.btn_del);
		final ChatContent content = list.get(position);
		// Copy is enabled only for text, because the copy handler reads the pressed view as a
		// TextView. For types 1, 2 and 4 only forward and delete are enabled; any other type keeps
		// the layout's defaults.
		switch (content.getContent_type()) {
		case 0:
			btn_copy.setEnabled(true);
			btn_forwarding.setEnabled(true);
			btn_del.setEnabled(true);
			break;
		case 1:
			btn_copy.setEnabled(false);
			btn_forwarding.setEnabled(true);
			btn_del.setEnabled(true);
			break;
		case 2:
			btn_copy.setEnabled(false);
			btn_forwarding.setEnabled(true);
			btn_del.setEnabled(true);
			break;
		case 4:
			btn_copy.setEnabled(false);
			btn_forwarding.setEnabled(true);
			btn_del.setEnabled(true);
			break;
		}
		btn_copy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) ((BaseActivity) context)
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(((TextView) editTextOrButton).getText());
				dl.dismiss();
			}
		});

		btn_forwarding.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwarding passes the type and raw content to DocInfoSend, so a forwarded image
				// or voice clip reuses the same URL or path.
				Intent intent = new Intent(context, DocInfoSend.class);
				intent.putExtra("autoSendType", content.getContent_type());
				intent.putExtra("autoSendContent", content.getContent());
				dl.dismiss();
				context.startActivity(intent);
			}
		});

		btn_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the item at the position captured when the dialog opened, then deletes
				// its stored copy in ChatActivity.ROOM_ID by message time, then refreshes the
				// rows.
				ChatContent content = list.remove(position);
				ChatContentProvider.getInstance().delContentByTime(context,
						ChatActivity.ROOM_ID, content.getTime());
				dl.dismiss();
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Returns the live list, so changes made through it show after notifyDataSetChanged.
	 */
	public List<ChatContent> getList() {
		return list;
	}

	/**
	 * Holds the row's looked-up views. It is stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		private ImageView iv_head, iv_head_l, iv_head_r;
		private TextView tv_content;
		private ImageView iv_content;
		private LinearLayout ll_head_l, ll_head_r,ll_recommend;
		private PlayMediaLayout ll_sound_content;
		private RelativeLayout rl_content, rl_msgStstus, rl_ivContent,
				rl_name;
		private ProgressBar pb;
		private ImageButton ibtn_fail;
		private TextView tv_systemMsg;
		private TextView tv_name_l, tv_name_r, tv_time,tv_name,tv_userTypeName,tv_userTypeTip,tv_postTip,tv_postName;
		private View v_ivBg,v_sex;
	}

	/**
	 * For a card, a friend or address-book contact opens the profile by userId, and anyone else
	 * opens it with a NetUser built from the card's fields; JSON errors are ignored. For the left
	 * avatar, the sender id opens the profile, using startActivityForResult with request code 1025
	 * outside group chats.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_recommend:
				int position = (Integer) v.getTag();
				ChatContent content = list.get(position);
				try {
					JSONObject jsonObject = new JSONObject(content.getContent());
					String userId = Tools.getValue2Json(jsonObject, "userId");
					boolean	isFriend  = UserInfoProvider.getInstance(context).isFriend(userId);

					if(isFriend || UserInfoProvider.getInstance(context).isAddressBook(userId)){
						Intent intent = new Intent(context, LayoutDocInfo.class);
						intent.putExtra("userId", userId);
						context.startActivity(intent);
					}else{
						String sex = Tools.getValue2Json(jsonObject, "sex");
						String lczc = Tools.getValue2Json(jsonObject,"post");
						String userName = Tools.getValue2Json(jsonObject, "userName");
						String orgName = Tools.getValue2Json(jsonObject, "orgName");
						String deptName = Tools.getValue2Json(jsonObject, "deptName");
						String uri = Tools.getValue2Json(jsonObject, "photoUri");
						NetUser user = new NetUser();
						user.setUserId(userId);
						user.setUserSex(sex);
						user.setLczcName(lczc);
						user.setUserName(userName);
						user.setOrgName(orgName);
						user.setDepartName(deptName);
						user.setPhotoUri(uri);
						Intent intent = new Intent(context, LayoutDocInfo.class);
						intent.putExtra("user", user);
						context.startActivity(intent);
					}
				} catch (JSONException e) {
				}
				break;
			case R.id.iv_head_l:
				Object object = v.getTag();
				if (object != null && object instanceof ChatContent) {
					ChatContent communicationContent = (ChatContent) object;
					Intent intent = new Intent(context, LayoutDocInfo.class);
					intent.putExtra("userId", communicationContent.getSourceid());
					if(isGroup){
						context.startActivity(intent);
					}else{
						((Activity)context).startActivityForResult(intent, 1025);
					}
				}
				break;
			}
		}
	};

	private boolean isGroup;
	/**
	 * Pattern of the stored message times, used to measure the gap that hides repeated timestamps.
	 */
	private final String str_format = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Replaces only the list reference; the caller must call notifyDataSetChanged to redraw.
	 */
	public void setList(List<ChatContent> list) {
		this.list = list;
	}

	/**
	 * Adapts an OnClickListener to a ClickableSpan so that a tap on part of a system message runs
	 * it.
	 */
	class Clickable extends ClickableSpan implements OnClickListener {
		private final OnClickListener mListener;

		public Clickable(OnClickListener l) {
			mListener = l;
		}

		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}
	}
}
