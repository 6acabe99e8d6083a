/*
 * Shows the signed-in user's friend list in a ListView with a letter index, opens a one-to-one
 * chat on tap, and offers card forwarding or removal on long press. Data comes from
 * UserInfoProvider.getFriendList, first in init and again whenever BasicUserNetManage reports
 * success through its shared static listener list. The listener is registered at construction,
 * dropped while the view is detached and re-added on reattach, with listenerRemoved recording
 * whether a re-add is owed. After every reload setFirstLetter rebuilds the LetterSet so the index
 * matches the new list.
 */
package com.torlelio.hospital.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.activity.ChatActivity;
import com.torlelio.hospital.adapter.RelationFriendsAdapter;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.contant.Constant;
import com.torlelio.hospital.db.BasicUserNetManage;
import com.torlelio.hospital.db.UserInfoProvider;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CommonTools;
import com.torlelio.hospital.tools.LetterSet;

import net.tsz.afinal.db.sqlite.DbModel;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 好友列表
 * 
 */
public class LayoutFriends extends BaseDocLayout implements AdapterView.OnItemLongClickListener {
	private View contentView;
	private LetterSet ls;
	/**
	 * True only after onDetachedFromWindow actually removed the listener, so reattaching never
	 * registers a listener that was not registered before.
	 */
	private boolean listenerRemoved;
	BasicUserNetManage.BasicUserListener basicDocListener = new BasicUserNetManage.BasicUserListener() {

		@Override
		public void onSuccess() {
			// Captures the first visible row and its pixel offset before the reload so the scroll
			// position survives it; for example, row 12 scrolled 30 px above the top gives top
			// -30, and setSelectionFromTop(12, -30) restores it. With no child views the offset
			// falls back to 0.
			int firstVisiblePositionBefore = listview.getFirstVisiblePosition();
			View v = listview.getChildAt(0);
			int top;
			if (v == null) {
				top = 0;
			}else {
				top = v.getTop();
			}
			list.clear();
			list.addAll(UserInfoProvider.getInstance(context).getFriendList(
					AppConfig.getUserId(), false,  onCheckDoc == null,"BasicUserListener"));
			adapter.notifyDataSetChanged();
			setFirstLetter();
			listview.setSelectionFromTop(firstVisiblePositionBefore, top);
		}

		@Override
		public void changePhotoUri(String userId, String photoUri) {
			// Updates only the first entry whose userId matches, in place, and refreshes the
			// adapter; with no match nothing changes.
			for (int i = 0; i < list.size(); i++) {
				DbModel db = list.get(i);
				if (db.getString("userId").equals(userId)) {
					db.set("photoUri", photoUri);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	};

	public LayoutFriends(Context context) {
		super(context);
		selfInit();
	}
	public LayoutFriends(Context context, AttributeSet attrs) {
		super(context, attrs);
		selfInit();
	}
	@Override
	public void init() {
		contentView = View.inflate(context, R.layout.layout_friend, null);
		listview = (ListView) contentView.findViewById(R.id.lv_friend);
		listview.setSelector(getResources().getDrawable(
				R.drawable.default_item_selector));
		adapter = new RelationFriendsAdapter(context, list);
		listview.setAdapter(adapter);
		listview.setCacheColorHint(0);
		listview.setOnItemLongClickListener(this);
		addView(contentView);
		// Initial load; unlike the refresh path, both boolean flags passed here follow isNeedNet.
		list.addAll(UserInfoProvider.getInstance(context).getFriendList(
				AppConfig.getUserId(), isNeedNet, isNeedNet,"init"));
		adapter.notifyDataSetChanged();
		setFirstLetter();
	}
	
	public void setFirstLetter() {
		// A new LetterSet is built on each call so the letter index reflects the list's current
		// contents.
		ls = new LetterSet(contentView, listview, list, adapter);
	}
	
	/**
	 * The listener is only registered when isNeedNet is already true at construction time. It is
	 * removed while the layout is detached from its window and added back when it is reattached.
	 */
	private void selfInit() {
		if (isNeedNet) {
			BasicUserNetManage.listListener.add(basicDocListener);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (listenerRemoved) {
			BasicUserNetManage.listListener.add(basicDocListener);
			listenerRemoved = false;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// remove returns true only if the listener was present, and only then is the re-add flag
		// set.
		if (BasicUserNetManage.listListener.remove(basicDocListener)) {
			listenerRemoved = true;
		}
		super.onDetachedFromWindow();
	}
	public void addHeadView(View headView) {
		if (headView != null) {
			// Detaching the adapter before addHeaderView allows a header to be added after an
			// adapter was set, which older platform versions reject; setting it again rewraps it
			// with the header. With a null headView the adapter is simply set again.
			listview.setAdapter(null);
			listview.addHeaderView(headView);
		}
		listview.setAdapter(adapter);
	}
	/**
	 * 长按监听
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,long id) {
		if (onCheckDoc == null) {
			// Reads through the parent's adapter, which wraps the list when headers exist; a
			// header row yields a null item, and the long press is then ignored.
			final DbModel model = (DbModel) ((Adapter) parent.getAdapter()).getItem(pos);
			if (model == null) {
				return false;
			}
			final String userId = model.getString("userId");
			// Entries whose userId equals Constant.LULU_ID get no menu.
			if (!Constant.LULU_ID.equals(userId)) {
				final String[] strs = { "名片转发", "移除该好友" };
				String userName = model.getString("userName");
				MultipleButtonsPop multipleButtonsPop = new MultipleButtonsPop(context, userName, strs, new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int pos, long id) {
								if (!Constant.LULU_ID.equals(userId)) {
									// Option 0 forwards the friend's card through the Intent built
									// by CommonTools.recommondSend; option 1 asks for confirmation
									// before removing.
									if (pos == 0) { 
										context.startActivity(CommonTools.recommondSend(context, model));
									} else if (pos == 1) { 
										confirmDeleteFriend( userId,model);
									}
								} else { 
									confirmDeleteFriend( userId, model);
								}
							}
						});
				multipleButtonsPop.show();
			}
		}
		// Always returns false, so the long press is not reported as consumed.
		return false;
	}
	public void confirmDeleteFriend(final String userId, final DbModel model){
		// The context must be an Activity for this cast. Confirming calls
		// CommonTools.delDoctorFriend with an empty success callback, so nothing in this view
		// changes afterward; cancel does nothing.
		PopDialog dialog = new PopDialog((Activity) context, "确定删除该好友?", "确定", "取消", new PopDialog.I_ClickListener() {
			
			@Override
			public void btnCertain() {
				CommonTools.delDoctorFriend(context, userId,
						new AjaxCallBack<Result>() {
							@Override
							public void onSuccess(Result t) {
							}
						});
			}
			
			@Override
			public void btnCancel() {
			}
		});
		dialog.show();
	}

	@Override
	public void onMyItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Opens a one-to-one chat with the tapped friend, using their userId as RoomID.
		String userId = list.get(pos).getString("userId");
		Intent intent = new Intent();
		intent.setClass(context, ChatActivity.class);
		intent.putExtra("RoomID", userId);
		intent.putExtra("IsGroup", false);
		context.startActivity(intent);
	}
}
