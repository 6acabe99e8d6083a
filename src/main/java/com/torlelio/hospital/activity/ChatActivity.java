package com.torlelio.hospital.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.adapter.ChatAdapter;
import com.torlelio.hospital.adapter.GridViewFaceAdapter;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppManager;
import com.torlelio.hospital.bean.ChatContent;
import com.torlelio.hospital.contant.Constant;
import com.torlelio.hospital.db.ChatContentProvider;
import com.torlelio.hospital.db.GroupInfoProvider;
import com.torlelio.hospital.db.UserInfoProvider;
import com.torlelio.hospital.db.Yihu_chatContent;
import com.torlelio.hospital.db.Yihu_groupInfo;
import com.torlelio.hospital.im.IMFactoryHelper;
import com.torlelio.hospital.im.IMSender;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CommonTools;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.MsgItemUtil;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.tools.Tools;
import com.torlelio.hospital.widget.RecordLayout;
import com.torlelio.hospital.widget.SoundMeter;
import com.torlelio.hospital.widget.SwipeRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.db.sqlite.DbModel;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * A one-to-one or group chat room (extras "RoomID", "IsGroup", optional "RoomName"; a forward
 * passes "autoSendType"/"autoSendContent"). History comes from the local yihu_chatContent table,
 * pulled down page by page; text, faces, voice, images and contact cards are sent through the
 * current IMSender. The push handling reaches the open room through app.getChatHandler():
 * what 1 new messages (autoIds), 2 a push batch was saved, 3 a send status, 4 a system line to
 * show, 5 group events (insert times).
 */
public class ChatActivity extends SysIntentActivity implements View.OnClickListener, View.OnLongClickListener,
		SwipeRefreshListView.OnHeadRefreshListener {
	/** The open room, kept static for the push handling and notifications. */
	public static boolean IS_ALIVE = false;
	/**
	 * True between onResume and onPause; clearUnread only clears the unread count while this is
	 * set.
	 */
	public static boolean IS_FRONT = false;
	/**
	 * Set from the "RoomID" extra before anything reads it; push messages for other rooms are
	 * ignored by comparing against it.
	 */
	public static String ROOM_ID = "";
	public static boolean isGroup = false;

	/**
	 * Request codes: SEND_IMAGE for the ShowImage preview, GROUP_INFO for the group details
	 * screen.
	 */
	private static final int SEND_IMAGE = 1011, GROUP_INFO = 1030;
	/**
	 * Rows per history page; a string because findLastChatContent takes it as one.
	 */
	private static final String PAGE_SIZE = "15";
	/**
	 * Input panel states for setPanel; at most one panel shows at a time.
	 */
	private static final int STATE_HIDEALL = 0, STATE_KEYBOARD = 1, STATE_VOICE = 2, STATE_FACE = 3, STATE_MORE = 4;

	private String roomName, roomPhoto, roomSex;
	private final List<ChatContent> list = new ArrayList<ChatContent>();
	private ChatAdapter adapter;
	private SwipeRefreshListView swipeRefresh;
	private ListView listView;
	private EditText et_content;
	private Button btn_send;
	private CheckBox cb_more, cb_voice;
	private View btn_talk, rl_input, message_pub, relayout_photo;
	private GridViewFaceAdapter faceAdapter;
	private InputMethodManager imm;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// The push service calls handleMessage on its own thread; such calls are re-posted here.
			if (Looper.myLooper() != getLooper()) {
				// A copy is queued so the caller's own Message is not reused.
				sendMessage(Message.obtain(msg));
				return;
			}
			// A null adapter means initComponent finished without a "RoomID" and no views were set
			// up.
			if (adapter == null) {
				return;
			}
			switch (msg.what) {
			case 1:
			case 5:
				Map<String, String> map = (Map<String, String>) msg.obj;
				// Rows for another room are left alone, and its unread count stays.
				if (ROOM_ID.equals(map.get("RoomID"))) {
					String ids = map.get("content");
					appendRows(ChatContentProvider.getInstance().findChatContentByAutoIdsOrSysIndatetimes(
							ChatActivity.this, msg.what == 1 ? ids : null, msg.what == 5 ? ids : null));
					clearUnread();
				}
				break;
			case 2:
				clearUnread();
				break;
			case 3:
				Map<String, Integer> status = (Map<String, Integer>) msg.obj;
				// A status for a message not in the list, such as one on an unloaded page or after
				// a cleared history, is dropped.
				ChatContent sent = find(status.get("ChatContent_MsgId"));
				if (sent != null) {
					sent.sendStatus = status.get("ChatContent_MsgStatus");
					adapter.notifyDataSetChanged();
				}
				break;
			case 4:
				// A system line arrives as a ready ChatContent and is shown without a table
				// lookup.
				list.add((ChatContent) msg.obj);
				adapter.notifyDataSetChanged();
				scrollToEnd();
				break;
			}
		}
	};

	@Override
	protected int getLayout() {
		return R.layout.activity_chat;
	}

	@Override
	protected void initComponent() {
		// The room lives in static fields, so only one chat screen stays open.
		AppManager.getAppManager().finishActivityWithoutSelf(ChatActivity.class, this);
		String roomId = getIntent().getStringExtra("RoomID");
		// Finishing here leaves adapter null; the handler, registerListener, onKeyDown, onResume
		// and onDestroy all check for that.
		if (StringUtils.isEmpty(roomId)) {
			finish();
			return;
		}
		ROOM_ID = roomId;
		isGroup = getIntent().getBooleanExtra("IsGroup", false);
		roomName = getIntent().getStringExtra("RoomName");
		// Needs ROOM_ID and isGroup set above, and runs before setTitle because it may fill in a
		// missing room name.
		loadRoomInfo();
		setTitle(roomName);
		showTitleBackButton();
		if (isGroup) {
			showTitleRightButton(R.drawable.chat_title_r_qz, this);
		}
		IS_ALIVE = true;
		// From here the push handling reaches this screen; a handler set by an earlier screen is
		// replaced.
		app.setChatHandler(handler);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		swipeRefresh = (SwipeRefreshListView) findViewById(R.id.pull_down_view);
		listView = swipeRefresh.getListView();
		swipeRefresh.getListView().removeFooterView();
		swipeRefresh.setEmpty_cancel(true);
		listView.setDividerHeight(0);
		adapter = new ChatAdapter(list, this, isGroup);
		swipeRefresh.setAdapter(adapter);

		et_content = (EditText) findViewById(R.id.message_pub_content);
		btn_send = (Button) findViewById(R.id.btn_send_communication);
		cb_more = (CheckBox) findViewById(R.id.message_pub_footbar_more);
		cb_voice = (CheckBox) findViewById(R.id.message_pub_footbar_voice);
		btn_talk = findViewById(R.id.message_pub_content_btn);
		rl_input = findViewById(R.id.rl_input);
		message_pub = findViewById(R.id.message_pub);
		relayout_photo = findViewById(R.id.relayout_photo);
		initFaceGrid();

		RecordLayout record_layout = (RecordLayout) findViewById(R.id.record_layout);
		// Holding the talk button records; RecordLayout watches it and hands over the file.
		record_layout.setTouchView(btn_talk);
		record_layout.setFinishedListener(new SoundMeter.OnFinishedRecordListener() {
			@Override
			public void onFinishedRecord(String audioPath, long time) {
				File audio = new File(audioPath);
				// Recordings of 1024 bytes or less are dropped. The length rounds to whole seconds
				// with a floor of 1: 2600 ms gives 3, 300 ms gives 1.
				if (audio.exists() && audio.length() > 1024) {
					// ChatAdapter shows the length from msgRemark "seconds".
					send(1, audioPath, "{\"seconds\":" + Math.max(1, Math.round(time / 1000.0)) + "}");
				}
			}
		});

		loadHistory();
		// Without a search hit the newest (last) row is selected; with one, row 0, which is the
		// searched message.
		listView.setSelection(StringUtils.isEmpty(getIntent().getStringExtra("GetChatByTime")) ? list.size() - 1 : 0);
		setPanel(STATE_HIDEALL);
		// Runs after loadHistory, so the forwarded message lands after the stored ones.
		autoSend();
	}

	@Override
	protected void registerListener() {
		if (adapter == null) {
			return;
		}
		swipeRefresh.setOnHeadRefreshListener(this);
		btn_send.setOnClickListener(this);
		et_content.setOnClickListener(this);
		cb_more.setOnClickListener(this);
		cb_voice.setOnClickListener(this);
		findViewById(R.id.chat_tool_emotion).setOnClickListener(this);
		findViewById(R.id.chat_tool_photo).setOnClickListener(this);
		findViewById(R.id.chat_tool_camera).setOnClickListener(this);
		// The send button replaces "more" while there is text to send.
		et_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				btn_send.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
				cb_more.setVisibility(s.length() == 0 ? View.VISIBLE : View.GONE);
			}
		});
		// The box starts empty and afterTextChanged only fires on a change, so the initial state
		// is set here.
		btn_send.setVisibility(View.GONE);
	}

	/** Fills in the name, photo and sex of the room from the local group or contact tables. */
	private void loadRoomInfo() {
		if (isGroup) {
			Yihu_groupInfo group = GroupInfoProvider.getInstance().getGroupInfo(this, ROOM_ID);
			if (group != null) {
				if (StringUtils.isEmpty(roomName)) {
					roomName = group.getGroupName();
				}
				roomPhoto = group.getGroupPhoto();
			}
		} else {
			List<DbModel> users = UserInfoProvider.getInstance(this).getUserInfoById(ROOM_ID);
			if (users != null && !users.isEmpty()) {
				if (StringUtils.isEmpty(roomName)) {
					roomName = value(users.get(0), "userName");
				}
				roomPhoto = value(users.get(0), "photoUri");
				roomSex = value(users.get(0), "userSex");
			}
		}
		// Kept non-null, as it goes to the title, the IM sender and the conversation list.
		if (roomName == null) {
			roomName = "";
		}
	}

	private void initFaceGrid() {
		faceAdapter = new GridViewFaceAdapter(this);
		GridView gv = (GridView) findViewById(R.id.message_pub_faces);
		gv.setAdapter(faceAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The face's text code is what gets sent; in the box it shows as its image.
				String code = view.getTag().toString();
				SpannableString ss = new SpannableString(code);
				Drawable d = getResources().getDrawable((int) faceAdapter.getItemId(position));
				// Scaled to the line height, keeping the aspect ratio: a 48x32 image with a 40 px
				// line becomes 60x40.
				d.setBounds(0, 0, et_content.getLineHeight() * d.getIntrinsicWidth() / d.getIntrinsicHeight(),
						et_content.getLineHeight());
				ss.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), 0, code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				et_content.getText().insert(et_content.getSelectionStart(), ss);
			}
		});
	}

	private String interactType() {
		// Stored and queried with every message: "3" for a group, "1" for one-to-one.
		return isGroup ? "3" : "1";
	}

	/** Puts the page of stored messages older than the first one shown at the top; returns its size. */
	private int loadHistory() {
		// Time of the oldest shown row; null on the first load, which asks for the newest page.
		String before = list.isEmpty() ? null : list.get(0).getTime();
		// A search hit (extra "GetChatByTime") opens the room at that message: all from it on.
		String from = list.isEmpty() ? getIntent().getStringExtra("GetChatByTime") : null;
		// A search hit loads everything from that time on, not one page. Later pages take the
		// paged query because the list is no longer empty.
		List<DbModel> rows = !StringUtils.isEmpty(from) ? ChatContentProvider.getInstance().findAllChatByTime(this, ROOM_ID,
				interactType(), from) : ChatContentProvider.getInstance().findLastChatContent(this, ROOM_ID, interactType(),
				before, PAGE_SIZE);
		List<ChatContent> page = new ArrayList<ChatContent>();
		if (rows != null) {
			for (DbModel row : rows) {
				ChatContent c = toChatContent(row);
				// A message still "sending" in the table was cut off earlier and can be resent.
				if (c.sendStatus == 0) {
					c.sendStatus = -1;
				}
				page.add(c);
			}
		}
		// Inserted at index 0 so the list stays oldest first.
		list.addAll(0, page);
		return page.size();
	}

	@Override
	public void onHeadRefresh() {
		int added = loadHistory();
		adapter.notifyDataSetChanged();
		swipeRefresh.onHeaderRefreshComplete();
		// Keeps the row that was on top in view: after 15 rows are added it sits at index 15.
		listView.setSelection(added);
	}

	/** Adds newly stored messages of this room that are not shown yet, oldest first. */
	private void appendRows(List<DbModel> rows) {
		if (rows == null) {
			return;
		}
		List<ChatContent> added = new ArrayList<ChatContent>();
		for (DbModel row : rows) {
			ChatContent c = toChatContent(row);
			// Rows already shown are matched by id and skipped, so a row reported twice appears
			// once.
			if (find(c.getId()) == null) {
				added.add(c);
			}
		}
		Collections.sort(added, new Comparator<ChatContent>() {
			@Override
			public int compare(ChatContent a, ChatContent b) {
				// Times compare as text, which follows time order for the fixed-width "yyyy-MM-dd
				// HH:mm:ss.SSS" form that send() writes.
				return String.valueOf(a.getTime()).compareTo(String.valueOf(b.getTime()));
			}
		});
		// New rows always go after the shown ones, even if some are older than the last shown row.
		list.addAll(added);
		adapter.notifyDataSetChanged();
		scrollToEnd();
	}

	private ChatContent find(int id) {
		for (ChatContent c : list) {
			if (c.getId() == id) {
				return c;
			}
		}
		return null;
	}

	/** One joined row (yihu_chatContent plus the sender's userName/userSex/photoUri). */
	private ChatContent toChatContent(DbModel row) {
		String sourceId = value(row, "sourceid");
		// 0 sent by me, 1 received, 2 a system line (sourceId "-999").
		int who = Constant.SystemID.equals(sourceId) ? Constant.CONTENT_SYSTEM
				: sourceId.equals(AppConfig.getUserId()) ? Constant.CONTENT_MINE : Constant.CONTENT_OTHER;
		return new ChatContent(Tools.parseInt(value(row, "id")), who, Tools.parseInt(value(row, "contentType")),
				value(row, "msgContent"), sourceId, value(row, "photoUri"), value(row, "indatetime"),
				value(row, "userName"), value(row, "userSex"), value(row, "msgRemark"),
				Tools.parseInt(value(row, "isSend")));
	}

	private static String value(DbModel row, String column) {
		Object v = row.getDataMap().get(column);
		return v == null ? "" : v.toString();
	}

	private void scrollToEnd() {
		listView.setSelection(list.size() - 1);
	}

	private void clearUnread() {
		if (IS_FRONT) {
			// Conversation-list type: "11001" for a group, "11000" for one-to-one; send() uses the
			// same pair.
			MsgItemUtil.clearCountByChat(this, ROOM_ID, isGroup ? "11001" : "11000");
		}
	}

	/**
	 * Stores the message as "sending", shows it, hands it to the IM sender (which reports the
	 * outcome through the handler) and puts it at the top of the conversation list.
	 */
	private void send(int type, String content, String msgRemark) {
		String userId = AppConfig.getUserId();
		// The same fixed-width form that appendRows sorts by as text.
		String time = Tools.getTime("yyyy-MM-dd HH:mm:ss.SSS");
		Yihu_chatContent stored = new Yihu_chatContent(null, ROOM_ID, userId, userId, interactType(),
				String.valueOf(type), content, msgRemark, time, 1, Yihu_chatContent.MsgStatus_sending);
		// The new row id becomes the ChatContent id, which status reports (what 3) and resend look
		// up.
		stored.setId(ChatContentProvider.getInstance().inser(this, stored));
		// who 0 (mine) and sendStatus 0 (sending) until a status report arrives.
		ChatContent c = new ChatContent(stored.getId(), 0, type, content, userId, app.user.getPhotoUri(), time,
				app.user.getUserName(), app.user.getSex(), msgRemark, 0);
		list.add(c);
		adapter.notifyDataSetChanged();
		scrollToEnd();
		// Handed over after the row is in the list, so a status report can find it.
		sendByIM(c, stored);
		// For a group the conversation list shows the user as last speaker; for one-to-one, the
		// room name.
		MsgItemUtil.updateMsgByChat(this, isGroup ? "11001" : "11000", ROOM_ID, roomName,
				System.currentTimeMillis(), content, String.valueOf(type), roomPhoto, roomSex,
				isGroup ? app.user.getUserName() : roomName);
		clearUnread();
	}

	private void sendByIM(ChatContent c, Yihu_chatContent stored) {
		IMSender sender = IMFactoryHelper.getHelper().getIMSender();
		// 1 voice, 2 image, 4 contact card; any other type is sent as text.
		switch (c.getContent_type()) {
		case 1:
			sender.sendAudio(this, ROOM_ID, roomName, isGroup, c, stored);
			break;
		case 2:
			sender.sendImage(this, ROOM_ID, roomName, isGroup, c, stored);
			break;
		case 4:
			sender.sendRecommend(this, ROOM_ID, roomName, isGroup, c, stored);
			break;
		default:
			sender.sendText(this, ROOM_ID, roomName, isGroup, c, stored);
			break;
		}
	}

	/** A failed message (its retry button's tag) is sent again under the same row. */
	private void resend(ChatContent c) {
		// Reloaded from the table; if the row is gone, nothing is resent.
		Yihu_chatContent stored = ChatContentProvider.getInstance().findChatContentById(this, c.getId());
		if (stored == null) {
			return;
		}
		// Only the loaded object is marked sending; the shown row goes back to sending until a new
		// status arrives.
		stored.setIsSend(Yihu_chatContent.MsgStatus_sending);
		c.sendStatus = 0;
		adapter.notifyDataSetChanged();
		sendByIM(c, stored);
	}

	/** ChatAdapter shows the picture in a box shaped by msgRemark "width"/"height". */
	private void sendImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		send(2, path, "{\"width\":" + options.outWidth + ",\"height\":" + options.outHeight + "}");
	}

	/** Sends the forwarded content once (types: 0 text, 1 voice, 2 image, 4 contact card). */
	private void autoSend() {
		int type = getIntent().getIntExtra("autoSendType", -1);
		String content = getIntent().getStringExtra("autoSendContent");
		// -1 means no forward; a forward without content is ignored too.
		if (type == -1 || StringUtils.isEmpty(content)) {
			return;
		}
		// Dropped so that a recreated screen does not send it again.
		getIntent().removeExtra("autoSendType");
		if (saveIntent != null) {
			saveIntent.removeExtra("autoSendType");
		}
		// A local picture (no "http" in the path) is measured and sent as new; a remote one is
		// forwarded with its stored remark.
		if (type == 2 && !content.contains("http")) {
			sendImage(content);
		} else if (type == 1 || type == 2) {
			// A forwarded voice or picture keeps the remark (length, size) it was stored with.
			String remark = ChatContentProvider.getInstance().findLastMsgRemarkByContent(this, content);
			send(type, content, remark == null ? "" : remark);
		} else {
			send(type, content, "");
		}
	}

	private void sendText() {
		String content = et_content.getText().toString();
		// Blank or whitespace-only text is refused; accepted text is sent untrimmed.
		if (content.trim().length() == 0) {
			CustomToast.showToast(this, "请输入内容");
		} else {
			send(0, content, "");
			et_content.setText("");
		}
	}

	/** Shows one input panel (or none) and the keyboard only for STATE_KEYBOARD. */
	private void setPanel(int state) {
		cb_voice.setChecked(state == STATE_VOICE);
		cb_more.setChecked(state == STATE_MORE);
		btn_talk.setVisibility(state == STATE_VOICE ? View.VISIBLE : View.GONE);
		rl_input.setVisibility(state == STATE_VOICE ? View.GONE : View.VISIBLE);
		message_pub.setVisibility(state == STATE_FACE ? View.VISIBLE : View.GONE);
		relayout_photo.setVisibility(state == STATE_MORE ? View.VISIBLE : View.GONE);
		// Focus is requested before showSoftInput so the keyboard attaches to the box.
		if (state == STATE_KEYBOARD) {
			et_content.requestFocus();
			imm.showSoftInput(et_content, 0);
		} else {
			imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_fail:
			resend((ChatContent) v.getTag());
			break;
		case R.id.common_title_right:
			Intent intent = new Intent(this, GroupInfo.class);
			intent.putExtra("groupId", ROOM_ID);
			startActivityForResult(intent, GROUP_INFO);
			break;
		case R.id.btn_send_communication:
			sendText();
			break;
		case R.id.message_pub_content:
			setPanel(STATE_KEYBOARD);
			break;
		case R.id.message_pub_footbar_voice:
			// The box is already toggled when onClick runs: checked opens the voice panel,
			// unchecked returns to the keyboard.
			setPanel(cb_voice.isChecked() ? STATE_VOICE : STATE_KEYBOARD);
			break;
		case R.id.message_pub_footbar_more:
			setPanel(cb_more.isChecked() ? STATE_MORE : STATE_KEYBOARD);
			break;
		case R.id.chat_tool_emotion:
			// The face button toggles: a second press goes back to the keyboard.
			setPanel(message_pub.getVisibility() == View.VISIBLE ? STATE_KEYBOARD : STATE_FACE);
			break;
		case R.id.chat_tool_photo:
			setPanel(STATE_HIDEALL);
			toPhotoGallery();
			break;
		case R.id.chat_tool_camera:
			setPanel(STATE_HIDEALL);
			toTakePhoto();
			break;
		}
	}

	/** A long press on a group member's avatar addresses them: "@name " goes into the box. */
	@Override
	public boolean onLongClick(View v) {
		if (v.getTag() instanceof ChatContent) {
			String name = ((ChatContent) v.getTag()).getfRUserName();
			et_content.getText().insert(et_content.getSelectionStart(), "@" + (name == null ? "" : name) + " ");
		}
		// Always consumes the long press, even when the tag is not a message.
		return true;
	}

	/** Sends the contact a friend request (the link in the "not yet friends" system line). */
	public void addDocFriend() {
		CommonTools.addDoctorFriend(this, app.user.getOrgId(), ROOM_ID, new AjaxCallBack<Result>() {
			@Override
			public void onStart() {
				showProgress();
			}

			@Override
			public void onSuccess(Result t) {
				showContent();
				// Only code "10000" counts as sent; otherwise the server's message is shown.
				CustomToast.showToast(ChatActivity.this, "10000".equals(t.getCode()) ? "已发送请求" : t.getMessage());
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				showContent();
				CustomToast.showFalseToast(ChatActivity.this);
			}
		});
	}

	@Override
	protected void resultFromPhotoGallery(Intent data, String thumbnailPath) {
		confirmImage(thumbnailPath);
	}

	@Override
	protected void resultFromTakePhoto(Intent data, String thumbnailPath) {
		confirmImage(thumbnailPath);
	}

	/** ShowImage previews the picture; its send button returns the path (SEND_IMAGE). */
	private void confirmImage(String path) {
		Intent intent = new Intent(this, ShowImage.class);
		intent.putExtra("PATH", path);
		intent.putExtra("classz", ChatActivity.class);
		startActivityForResult(intent, SEND_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled preview returns no path and sends nothing.
		if (requestCode == SEND_IMAGE && resultCode == RESULT_OK && data != null) {
			sendImage(data.getStringExtra("PATH"));
		} else if (requestCode == GROUP_INFO && data != null && !StringUtils.isEmpty(data.getStringExtra("title"))) {
			roomName = data.getStringExtra("title");
			setTitle(roomName);
		}
		// GroupInfo and the contact card (ChatAdapter's request 1025) report a cleared history.
		if (data != null && data.getBooleanExtra("RESULT_KEY_DEL_ALL_CHAT", false)) {
			list.clear();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open panel.
		if (keyCode == KeyEvent.KEYCODE_BACK && adapter != null && (cb_voice.isChecked() || cb_more.isChecked()
				|| message_pub.getVisibility() == View.VISIBLE)) {
			setPanel(STATE_HIDEALL);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IS_FRONT = true;
		if (adapter != null) {
			clearUnread();
			// Entering the room also removes its chat notification.
			CommonTools.delChatNotification(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		IS_FRONT = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer chat screen may already have taken over the room.
		if (app.getChatHandler() == handler) {
			IS_ALIVE = false;
			IS_FRONT = false;
			app.setChatHandler(null);
		}
		if (adapter != null) {
			// Releases the adapter's voice player.
			adapter.getMp().release();
		}
	}
}
