/*
 * Voice-message widget for a chat row that plays a clip from a local path, or downloads it from a
 * URL first. The caller binds each row through onPlayMediaClickListener with a MediaPlayer that
 * may be shared across rows and a direction of 0 or 1. The direction picks the left or right
 * layout and icons, and the bind rebuilds the child view. A click stops the shared player when the
 * caller reports this row's source as the one playing; otherwise it resolves a local file,
 * downloading once and caching the path, and hands it to a worker thread that resets, prepares and
 * starts the player. Progress goes back through PlayMediaInterFace, and the caller switches the
 * speaker animation through setPlayAnimation.
 */
package com.torlelio.hospital.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.tools.FileUtil;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.tools.Tools;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 语音播放custom
 */
@SuppressLint("ViewConstructor")
public class PlayMediaLayout extends LinearLayout implements
		View.OnClickListener {
	private RelativeLayout rl_voice_bg;
	private FinalHttp finalHttp;
	private TextView tv_play_time;
	private ImageView iv_content;
	/**
	 * Index into overImage, animaImage and lauout: 0 picks the left-hand resources and 1 the
	 * right-hand ones, and any other value throws ArrayIndexOutOfBoundsException in init.
	 */
	private int direction;// 定义语音的方向
	/**
	 * Per-instance copy of the idle icons; setPlayBg can replace the right-hand entry, which is
	 * then used wherever the idle icon is restored.
	 */
	private int[] overImage = { R.drawable.voice_l, R.drawable.voice_r };
	private int[] animaImage = { R.drawable.play_button_left,
			R.drawable.play_button_right };
	private int[] lauout = { R.layout.play_media_linearlayout_left,
			R.layout.play_media_linearlayout_right };
	/**
	 * Playable file path once known, set by a local-path click, a finished download or the caller
	 * through setLocalPath; while it is empty, a click downloads or adopts mFileNameOrUrl.
	 */
	private String localPath;
	/**
	 * Set only by the caller through setPlayingPathOrUrl; setPlayPath compares it with this row's
	 * source to decide whether a click means stop.
	 */
	private String playingPathOrUrl;// 音频文件的本地播放路径或下载路径
	private String mFileNameOrUrl;// 音频文件的本地路径或url地址
	/**
	 * Player supplied by the caller; palyMedia locks on it so only one worker thread resets and
	 * starts it at a time.
	 */
	private MediaPlayer mp;
	private PlayMediaInterFace playMediaFace;
	public interface PlayMediaInterFace {
		public void getPlayLocalPath(String localPath);

		public void getPlayTime(String time);

		public void onStart();

		public void onBeStop();

		public void onCompletion();
	}

	@SuppressWarnings("unused")
	private PlayMediaLayout(Context ctx) {
		super(ctx);
	};

	/**
	 * Only public constructor; the widget has no child views until onPlayMediaClickListener runs
	 * init, so the other public setters must wait for that bind.
	 */
	public PlayMediaLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 初始化布局
	 */
	private void init() {
		// Runs on every call to onPlayMediaClickListener (each bind of a list row): the layout added
		// at index 0 by the bind before is replaced, not stacked.
		if (tv_play_time != null)
			removeViewAt(0);
		// A new downloader is created per bind, and a download started by an earlier bind keeps
		// its own callback.
		finalHttp = new FinalHttp();
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the explicit WRAP_CONTENT params below apply when the view
		// is added at index 0.
		View viewLayout = inflater.inflate(lauout[direction], null);
		tv_play_time = (TextView) viewLayout.findViewById(R.id.play_time);
		iv_content = (ImageView) viewLayout.findViewById(R.id.iv_content);
		rl_voice_bg = (RelativeLayout) viewLayout
				.findViewById(R.id.rl_voice_bg);
		iv_content.setImageResource(overImage[direction]);
		addView(viewLayout, 0, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 设置播放语音路径
	 * 
	 * @param playMediaFace
	 *            播放接口
	 * @param mFileNameOrUrl
	 *            播放的本地文件路径或url地址
	 */
	private void setPlayPath(final PlayMediaInterFace playMediaFace,
			final String mFileNameOrUrl) {
		// Example: while row A plays, clicking A again stops it; clicking row B goes to the else
		// branch, where palyMedia stops A and posts onBeStop before starting B.
		if (mp.isPlaying() && !StringUtils.isEmpty(playingPathOrUrl)
				&& playingPathOrUrl.equals(mFileNameOrUrl)) {// 点击的地址和当前播放地址一样
			mp.stop();
			playMediaFace.onBeStop();
		} else {
			// 本地没有播放文件缓存
			if (localPath == null || localPath.trim().length() == 0) {
				// 网络地址，先下载
				if (mFileNameOrUrl.contains("http")) {
					try {						
						// The target file is the storage directory joined with the name FileUtil
						// derives from the URL; a bad address makes new URL throw, which is logged
						// below, and nothing plays.
						String urlPath = Tools.getStorageDir(PlayMediaLayout.this.getContext())+ FileUtil.getUrlName(new URL(mFileNameOrUrl));
						finalHttp.download(mFileNameOrUrl, urlPath, true,
								new AjaxCallBack<File>() {
									@Override
									public void onStart() {
										super.onStart();
										// If the drawable is not an AnimationDrawable the cast
										// throws, the exception is swallowed and the download goes
										// on.
										try {
											iv_content
													.setImageResource(R.drawable.play_button_progress);
											AnimationDrawable animationDrawable = (AnimationDrawable) iv_content
													.getDrawable();
											animationDrawable.start();
										} catch (Exception e) {
									
										}

									}

									@Override
									public void onSuccess(File t) {
										super.onSuccess(t);
										iv_content
												.setImageResource(overImage[direction]);
										// With the path cached, later clicks on this row take the
										// final else branch and play without downloading again.
										localPath = t.getAbsolutePath();
										palyMedia(playMediaFace, localPath);
										playMediaFace
												.getPlayLocalPath(localPath);
										tv_play_time.setText(Tools.format(t
												.getAbsolutePath()));
										playMediaFace.getPlayTime(Tools
												.format(t.getAbsolutePath()));
									}

									@Override
									public void onFailure(Throwable t,
											String strMsg) {
										// Only the idle icon is restored; localPath stays empty,
										// so the next click tries the download again.
										super.onFailure(t, strMsg);
										iv_content
												.setImageResource(overImage[direction]);
									}
								});
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				} else {
					// 从本地文件路径加载
					localPath = mFileNameOrUrl;
					palyMedia(playMediaFace, localPath);
					playMediaFace.getPlayLocalPath(localPath);
					tv_play_time.setText(Tools.format(mFileNameOrUrl));
					playMediaFace.getPlayTime(Tools.format(mFileNameOrUrl));
				}

			} else {
				palyMedia(playMediaFace, localPath);
			}
		}
	}

	/**
	 * 开始动画
	 */
	private void startAnimation() {
		iv_content.setImageResource(animaImage[direction]);
		if (iv_content.getDrawable() instanceof AnimationDrawable) {
			AnimationDrawable animationDrawable = (AnimationDrawable) iv_content
					.getDrawable();
			animationDrawable.start();
		}
	}

	/**
	 * 停止动画
	 */
	private void stopAnimation() {
		// Swapping in the static icon is what ends the animation; no explicit stop is called.
		iv_content.setImageResource(overImage[direction]);
	}

	/**
	 * 使用MediaPlayer 播放音频
	 * 
	 * @param mFileName
	 *            路径
	 */
	private void palyMedia(final PlayMediaInterFace playMediaFace,
			final String mFileName) {
		// prepare() runs synchronously, so setup happens off the UI thread and listener calls are
		// sent back with post.
		new Thread() {
			public void run() {
				synchronized (mp) {
				if (mp.isPlaying()) {
					mp.stop();
					// Posted before onStart below, so the UI thread gets the old row's stop before
					// the new row's start.
					post(new Runnable() {
						@Override
						public void run() {
							playMediaFace.onBeStop();
						}
					});
				}
				post(new Runnable() {
					@Override
					public void run() {
						playMediaFace.onStart();
					}
				});
				// reset returns the player to the idle state that setDataSource needs, whatever
				// state the last play left it in.
				mp.reset();
				try {
					mp.setDataSource(mFileName);
					mp.prepare();
				} catch (Exception e) {
					post(new Runnable() {
						@Override
						public void run() {
							playMediaFace.onCompletion();
						}
					});
					return;
				}
				// If setDataSource or prepare threw, the row is told playing ended and the worker
				// returns before start is called.
				mp.start();
				// Set again on each play, replacing the previous listener, so completion reaches
				// only the interface of the most recently started play.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// 当播放完成后调用
						playMediaFace.onCompletion();
					}
				});
				}
			};
		}.start();
	}

	/**
	 * 点击
	 * 
	 * @param playMediaFace
	 *            播放接口
	 * @param mFileNameOrUrl
	 *            播放的本地文件路径或url地址
	 * @param mp
	 *            播放对象
	 * @param direction
	 *            播放的方向
	 */
	public void onPlayMediaClickListener(PlayMediaInterFace playMediaFace,
			String mFileNameOrUrl, MediaPlayer mp, int direction) {
		// Must come before clicks and the other setters, since it sets the direction and builds
		// the views they use.
		this.playMediaFace = playMediaFace;
		this.mFileNameOrUrl = mFileNameOrUrl;
		this.mp = mp;
		this.direction = direction;
		init();// 内部初始化
		setOnClickListener(this);
	}

	/**
	 * 设置播放背景
	 * 
	 * @param drawable
	 *            背景资源
	 * @param voiceBg
	 *            右侧语音图标，为0时不修改
	 */
	public void setPlayBg(int drawable, int voiceBg) {
		rl_voice_bg.setBackgroundResource(drawable);
		if (voiceBg != 0) {
			// A voiceBg of 0 keeps the default; init has already set the current icon, so a new
			// right icon shows only when the idle icon is next restored.
			overImage[1] = voiceBg;
		}
	}

	@Override
	public void onClick(View v) {
		setPlayPath(playMediaFace, mFileNameOrUrl);
	}

	/**
	 * 设置语音时长
	 * 
	 * @param tv_time
	 */
	public void setTvTime(String tv_time) {
		tv_play_time.setText(tv_time);
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	/**
	 * 是否播放动画
	 * 
	 * @param isPlay
	 *            true 播放
	 */
	public void setPlayAnimation(boolean isPlay) {
		// The class never calls the start or stop animation methods itself; the caller drives the
		// animation through this method.
		if (isPlay) {
			startAnimation();
		} else {
			stopAnimation();
		}
	}

	public String getPlayingPathOrUrl() {
		return playingPathOrUrl;
	}

	public void setPlayingPathOrUrl(String playingPathOrUrl) {
		this.playingPathOrUrl = playingPathOrUrl;
	}

}
