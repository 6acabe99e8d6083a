/*
 * Shows one consultation question as a chat between the doctor and a patient, and lets the doctor
 * reply to it. Pages of replies are fetched from the remote API on pull-down and placed in front
 * of those already shown. Each outgoing text, emoji, voice clip or photo is appended to the same
 * list at once and then posted. The doctor can also claim the question, close it, refund it or
 * change whether it is public. The reply list, pageIndex, the static RoomID and openAuthFlag are
 * shared by the callbacks. registerListener uses views found in initComponent, so it must run
 * after initComponent.
 */
package com.torlelio.hospital.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechListener;
import com.iflytek.cloud.speech.SpeechUser;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.torlelio.hospital.R;
import com.torlelio.hospital.adapter.GridViewFaceAdapter;
import com.torlelio.hospital.adapter.QuestionCommunicationAdapter;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppException;
import com.torlelio.hospital.app.AppManager;
import com.torlelio.hospital.bean.NetQuestionContent;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.DateUtils;
import com.torlelio.hospital.tools.JsonParser;
import com.torlelio.hospital.tools.MsgItemUtil;
import com.torlelio.hospital.tools.Tools;
import com.torlelio.hospital.widget.LayoutConsultDetailHead;
import com.torlelio.hospital.widget.PopDialog;
import com.torlelio.hospital.widget.Record2TextButton;
import com.torlelio.hospital.widget.RecordLayout;
import com.torlelio.hospital.widget.SoundMeter;
import com.torlelio.hospital.widget.SwipeRefreshListView;
import com.torlelio.hospital.widget.YiHuDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 咨询沟通界面
 */
public class ConsultDetail extends SysIntentActivity
		implements SwipeRefreshListView.OnHeadRefreshListener,
        SwipeRefreshListView.OnFooterRefreshListener, View.OnClickListener {
	/**
	 * Set true in initComponent and false in onDestroy; public and static, so it can be read
	 * without an instance.
	 */
	public static boolean IS_ALIVE = false;
	/**
	 * ID of the open question, sent as quID or queID in every request and returned by finish;
	 * static, so a second instance would overwrite it.
	 */
	public static String RoomID = "";
	private SwipeRefreshListView mPullToRefreshView;
	private ListView listView;
	private Button btn_send_communication;
	private View footView;
	private QuestionCommunicationAdapter adapter;
	private EditText et_Content;
	private LinearLayout message_pub;
	/**
	 * Backing list of the adapter, oldest reply first: older pages are prepended in getQuseList
	 * and local sends are appended.
	 */
	private List<NetQuestionContent.QuestionContent.Replys> list = new ArrayList<NetQuestionContent.QuestionContent.Replys>();
	/**
	 * Scratch buffer that holds the current rows while a fetched page is placed in front of them.
	 */
	private List<NetQuestionContent.QuestionContent.Replys> list_temp = new ArrayList<NetQuestionContent.QuestionContent.Replys>();
	private CheckBox mMore;
	private CheckBox mVoice;
	private GridView mGridView;
	private InputMethodManager imm;
	private View mContent_btn;
	private GridViewFaceAdapter mGVFaceAdapter;
	private String title = "咨询";
	private LayoutConsultDetailHead head;
	/**
	 * True once this doctor has claimed the question; while false, typing, sending or opening the
	 * more panel shows the claim dialog instead.
	 */
	private boolean isDoctorResponder = true;
	private LinearLayout relayout_photo;
	private RelativeLayout rl_input;

	private Button btn_answer;

	/**
	 * When true the input footer is hidden, so no reply can be written.
	 */
	private boolean isQuestionComplete = false;
	/**
	 * Filled from the first successful load and sent as userID with every reply; empty until then.
	 */
	private String patient_id = "";
	private PopDialog queOpenOrCloseDialog;
	/**
	 * Values handled are "O", "C" and "D"; it is read from the server, flipped by the open/close
	 * dialog and returned to the caller in finish.
	 */
	private String openAuthFlag;
	
	private PopDialog refundDialog;

	private Record2TextButton message_pub_footbar_record2text;

	/**
	 * Every finish, including back, returns QuesID and the current openAuthFlag to the caller with
	 * RESULT_OK.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("QuesID", RoomID);
		intent.putExtra("openAuthFlag", openAuthFlag);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	// 下拉刷新页数
	private int pageIndex;

	/**
	 * When the input is empty the more checkbox is shown; when it has text the send button
	 * replaces it.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			if (s.length() == 0) {
				btn_send_communication.setVisibility(View.GONE);
				mMore.setVisibility(View.VISIBLE);
			} else {
				btn_send_communication.setVisibility(View.VISIBLE);
				mMore.setVisibility(View.GONE);
			}
		}
	};
	
	@Override
	protected int getLayout() {
		return R.layout.activity_consult_detail;
	}

	/**
	 * Reads the question from the intent, wires the footer views, starts the first load through
	 * initListView and logs in to the speech service.
	 */
	@Override
	protected void initComponent() {
		// Closes any other ConsultDetail, since RoomID and the handler registered below are shared
		// per process.
		AppManager.getAppManager().finishActivityWithoutSelf(
				ConsultDetail.class, ConsultDetail.this);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Clears the unread counter that MsgItemUtil keeps under the key "12000".
		MsgItemUtil.clearCountByOthers(this, "12000");
		RoomID = getIntent().getStringExtra("RoomID");
		// A "RoomID" extra takes precedence; in that case the title, responder and completion
		// extras are not read and the defaults stay (title 咨询, responder true, not complete).
		if (RoomID == null) {
			RoomID = getIntent().getStringExtra("QuesID");
			String tempTitle = getIntent().getStringExtra(
					"CONSULT_DETAIL_TITLE");
			if (!TextUtils.isEmpty(tempTitle)) {
				title = tempTitle;
			}
			isDoctorResponder = getIntent().getBooleanExtra("DoctorResponder",
					true);
			isQuestionComplete = getIntent().getBooleanExtra(
					"QuestionComplete", false);
		}
		IS_ALIVE = true;
		// Lets other code post a Message whose obj holds reply IDs; handler turns it into an
		// incremental getQuseList.
		app.setHandler_ConsultDetail(handler);

		footView = findViewById(R.id.workmate_communication_footer);
		btn_answer = (Button) findViewById(R.id.btn_answer);
		// The answer (claim) button is shown only while this doctor has not yet claimed the
		// question.
		if (isDoctorResponder) {
			btn_answer.setVisibility(View.GONE);
		} else {
			btn_answer.setVisibility(View.VISIBLE);
			btn_answer.setOnClickListener(this);
		}

		if (isQuestionComplete) {
			footView.setVisibility(View.GONE);
		} else {
			footView.setVisibility(View.VISIBLE);
		}

		et_Content = (EditText) footView
				.findViewById(R.id.message_pub_content);
		// "input_method" is the value of Context.INPUT_METHOD_SERVICE.
		imm = (InputMethodManager) getSystemService("input_method");
		imm.hideSoftInputFromWindow(et_Content.getWindowToken(), 0);
		
		mContent_btn = footView.findViewById(R.id.message_pub_content_btn);
		mMore = (CheckBox) footView.findViewById(R.id.message_pub_footbar_more);
		mVoice = (CheckBox) footView
				.findViewById(R.id.message_pub_footbar_voice);
		relayout_photo = (LinearLayout) footView
				.findViewById(R.id.relayout_photo);

		btn_send_communication = (Button) footView
				.findViewById(R.id.btn_send_communication);

		rl_input = (RelativeLayout) footView.findViewById(R.id.rl_input);

		RecordLayout record_layout = (RecordLayout) findViewById(R.id.record_layout);
		// The record layout uses the hold-to-record button as its touch area; finished recordings
		// go to sendMP3 through setRecordButton.
		record_layout.setTouchView(mContent_btn);
		setRecordButton(record_layout);

		message_pub_footbar_record2text = (Record2TextButton) findViewById(R.id.message_pub_footbar_record2text);
		message_pub_footbar_record2text
				.setOnGetRecordTextListener(new Record2TextButton.OnGetRecordTextListener() {

					@Override
					public void onGetRecordText(String text) {
						// Text from the record-to-text button is inserted at the cursor rather
						// than appended.
						int index = et_Content.getSelectionStart();
						Editable editable = et_Content.getText();

						editable.insert(index, text);
					}
				});

		// initGridView must run before setOnKeyBoardChange because it assigns message_pub, which
		// STATE_HIDEALL touches; initListView also starts the first load.
		initGridView();
		initListView();
		setOnKeyBoardChange(STATE_HIDEALL);

		// 登录讯飞语音服务
		SpeechUser.getUser().login(ConsultDetail.this, null, null,
				"appid=YOUR_IFLYTEK_APPID", listener);

		iatDialog = new RecognizerDialog(this);
	}

	/**
	 * Connects the footer tools, title and text watcher; chat_tool_refund is looked up here and
	 * shown or hidden after the first load.
	 */
	@Override
	protected void registerListener() {
		findViewById(R.id.chat_tool_emotion).setOnClickListener(this);
		mMore.setOnClickListener(this);
		mVoice.setOnClickListener(this);
		setTitle(title);
		showTitleBackButton(this);
		et_Content.setOnClickListener(this);
		findViewById(R.id.chat_tool_photo).setOnClickListener(this);
		findViewById(R.id.chat_tool_camera).setOnClickListener(this);
		findViewById(R.id.chat_tool_model).setOnClickListener(this);
		chat_tool_refund = (TextView) findViewById(R.id.chat_tool_refund);
		chat_tool_refund.setOnClickListener(this);
		RecordLayout record_layout = (RecordLayout) findViewById(R.id.record_layout);
		setRecordButton(record_layout);
		btn_send_communication.setOnClickListener(this);
		et_Content.addTextChangedListener(mTextWatcher);
	}

	/**
	 * Gallery and camera results both go through the ShowImage preview; its SEND_IMAGE result
	 * reaches sendIMG in onActivityResult.
	 */
	@Override
	protected void resultFromPhotoGallery(Intent data, String path) {
		Intent intent = new Intent(this, ShowImage.class);
		intent.putExtra("PATH", path);
		intent.putExtra("classz", ConsultDetail.class);
		startActivityForResult(intent, SEND_IMAGE);
	}

	@Override
	protected void resultFromTakePhoto(Intent data, String path) {
		Intent intent = new Intent(this, ShowImage.class);
		intent.putExtra("classz", ConsultDetail.class);
		intent.putExtra("PATH", path);
		startActivityForResult(intent, SEND_IMAGE);
	}

	@Override
	public void onHeadRefresh() {
		if (list.isEmpty()) {
			pageIndex = 0;
		} else {
			pageIndex++;
		}
		getQuseList("");
	}

	@Override
	public void onFooterRefresh() {
		mPullToRefreshView.onFooterRefreshComplete();
	}

	/**
	 * 问题列表
	 */
	private void getQuseList(final String replyid) {
		// With an empty replyid it loads page pageIndex (5 replies) and places it before the
		// current rows; with reply IDs it fetches those replies and appends them.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("quID", RoomID);
		map.put("pageSize", "5");
		map.put("pageIndex", pageIndex + "");
		map.put("userType", "1");
		if (!TextUtils.isEmpty(replyid)) {
			map.put("replyIDs", replyid);
		}

		String methodName = "myt.NetworkConsultingMedicalApi.getQueReplyByQuesIDV2";
		MyAfinalHttp.getInstance().finalPost(methodName, map,
				new AjaxCallBack<Result>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(Result t) {
						super.onSuccess(t);
						// The code treats "10000" as the success code here and in the other
						// requests.
						if ("10000".equals(t.getCode())) {
							list_temp.clear();
							// For page loads the current rows move to list_temp so the page lands
							// in front: with list [r6..r10] and page [r1..r5] the result is
							// [r1..r10]. With reply IDs list_temp stays empty and the new replies
							// are appended.
							if (TextUtils.isEmpty(replyid)) {
								list_temp.addAll(list);
								list.clear();
							}
							TypeToken<NetQuestionContent> token = new TypeToken<NetQuestionContent>() {
							};
							NetQuestionContent netDocList = new Gson()
									.fromJson(t.getData(),
											token.getType());
							NetQuestionContent.QuestionContent contents = netDocList
									.getResult();
							openAuthFlag = contents.getOpenAuthFlag();
							list.addAll(contents.getReplys());
							list.addAll(list_temp);
							// The header starts GONE in initListView, so this block runs once, on
							// the first successful load, filling the header, refund button,
							// patient_id and title.
							if (head.getVisibility() == View.GONE) {
								head.setContent(contents, RoomID);
								if(isQuestionComplete){
									head.initStatus(openAuthFlag, ConsultDetail.this);
								}
								
								// 按来源类型和价格决定是否显示退费按钮
								if ("0".equals(contents.getSourceType()) && !"0".equals(contents.getPrice())) {
									chat_tool_refund.setVisibility(View.VISIBLE);
								} else {
									chat_tool_refund.setVisibility(View.GONE);
								}
								patient_id = contents.getUserid();
								head.setVisibility(View.VISIBLE);
								NetQuestionContent.QuestionContent.PatientMess patient = contents.getPatientMess();
								// Title reads province, city, sex and age; sex "0" gives 女, "1"
								// gives 男, and any other value is left out.
								StringBuffer sb = new StringBuffer();
								sb.append(patient.getPatprvname() + " ");
								sb.append(patient.getPatcityname() + " ");
								if ("0".equals(patient.getPatsex())) {
									sb.append("女 ");
								} else if ("1".equals(patient.getPatsex())) {
									sb.append("男 ");
								}
								sb.append(DateUtils.getAgeByBirthdate(patient
										.getPatbirth()) + "岁");
								setTitle(sb);
							}

							refreshComplete(true);
							// Only the first load jumps straight to the bottom of the list.
							if (isFirst) {
								listView.setSelection(list.size());
								isFirst = !isFirst;
							}

							// Incremental fetches and the newest page scroll to the end; older
							// pages do not, so the reader's position is kept.
							if (!TextUtils.isEmpty(replyid) || pageIndex == 0) {
								scrollToEnd(30);
							}

						} else {
							CustomToast.showToast(ConsultDetail.this,
									t.getMessage());
							refreshComplete(false);
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						CustomToast.showFalseToast(ConsultDetail.this);
						refreshComplete(false);
					}
				});
	}

	/**
	 * Ends both refresh indicators and hides the keyboard; on failure pageIndex goes back one
	 * (never below 0), so pageIndex 3 becomes 2 and the next pull requests page 3 again.
	 */
	public void refreshComplete(boolean isSuccess) {
		mPullToRefreshView.onHeaderRefreshComplete();
		mPullToRefreshView.onFooterRefreshComplete();
		if (!isSuccess) {
			pageIndex = pageIndex == 0 ? 0 : pageIndex - 1;
		}
		imm.hideSoftInputFromWindow(et_Content.getWindowToken(), 0);
	}

	/**
	 * Recordings of 1024 bytes or less, or whose file is missing, are dropped without being sent.
	 */
	private void setRecordButton(RecordLayout record_layout) {
		record_layout.setFinishedListener(new SoundMeter.OnFinishedRecordListener() {
			public void onFinishedRecord(final String audioPath,long secs) {
				File audio = new File(audioPath);
				if (audio.exists() && audio.length() > 1024) {
					sendMP3(audioPath);
				}
			}
		});
	}

	/**
	 * Two spaces separate date and time; used only for the local timestamp of rows this screen
	 * sends.
	 */
	String template = "yyyy-MM-dd  HH:mm:ss";
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat(template,
			Locale.CHINA);

	/**
	 * 发送录音
	 * 
	 * @param audioPath
	 */
	private void sendMP3(String audioPath) {
		// Voice replies use rpType "1" (text "0", image "2") and userType "1"; the row shows the
		// local file path until the list is reloaded.
		NetQuestionContent.QuestionContent.Replys replys = new NetQuestionContent.QuestionContent.Replys();
		replys.setUserType("1");
		replys.setRpType("1");
		replys.setContent(audioPath);
		replys.setCheckTime(simpleDateFormat.format(new java.util.Date()));
		list.add(replys);
		adapter.notifyDataSetChanged();
		listView.smoothScrollToPosition(list.size());

		sendMessage("1", "", audioPath);
	}

	/**
	 * Creates the adapter over list and the header, then starts the first load with
	 * onHeadRefreshing.
	 */
	private void initListView() {
		mPullToRefreshView = (SwipeRefreshListView) findViewById(R.id.pull_down_view);
		listView = mPullToRefreshView.getListView();

		listView.setDivider(getResources().getDrawable(R.drawable.listline));
		listView.setDividerHeight(0);
		// 00000000 is an octal literal equal to 0, a transparent cache colour hint.
		listView.setCacheColorHint(00000000);

		adapter = new QuestionCommunicationAdapter(list, this);
		head = new LayoutConsultDetailHead(this);
		// On older Android versions a ListView header must be added before the adapter is set,
		// which is why this comes first.
		listView.addHeaderView(head);
        mPullToRefreshView.setAdapter(adapter);
        mPullToRefreshView.setOnHeadRefreshListener(this);
		mPullToRefreshView.setEmpty_cancel(true);
		head.setVisibility(View.GONE);
		mPullToRefreshView.onHeadRefreshing();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_answer:
			doctorAnswer(RoomID);
			break;
		case R.id.ll_head_right:
			setOneQueOpenOrClose();
			break;
		case R.id.common_title_return:
			// Title-bar back behaves like the back key. It first collapses an open face, voice or
			// more panel and finishes only when nothing is open.
			if (message_pub.getVisibility() == View.VISIBLE || mVoice.isChecked() || mMore.isChecked()) {
				setOnKeyBoardChange(STATE_HIDEALL);
			} else {
				finish();
			}
			break;
		case R.id.tv_close:
			YiHuDialog.Builder builder = new YiHuDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("您选择了主动结束本次咨询，意味着您不再对本条咨询进行回复，患者也将无法再次追问。如果确定关闭，本条咨询将进入关闭审核，如果您已经清楚的回复了患者咨询，依然可以获得相应的收入或爱心值");
			builder.setPositiveButton("确认关闭",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							subDocClosedQues();
						}
					});
			builder.setNegativeButton("再想想", null);
			builder.create().show();
			break;
		case R.id.chat_tool_photo:
			setOnKeyBoardChange(STATE_HIDEALL);
			toPhotoGallery();
			break;
		case R.id.chat_tool_camera:
			setOnKeyBoardChange(STATE_HIDEALL);
			toTakePhoto();
			break;
		case R.id.message_pub_footbar_voice:
			// The voice checkbox is unchecked at once, so it behaves as a plain button that opens
			// the dictation dialog.
			synchronized (mSynObj) {
				mVoice.setChecked(false);
				showIatDialog();
			}
			break;
		case R.id.message_pub_footbar_more:
			// Before the question is claimed, the more button shows the claim dialog instead of
			// the photo panel.
			if (!isDoctorResponder) {
				questionGetRespon();
				setOnKeyBoardChange(STATE_HIDEALL);
			} else {
				if (mMore.isChecked()) {
					setOnKeyBoardChange(STATE_MORE);
				} else {
					setOnKeyBoardChange(STATE_KEYBOARD);
				}
			}
			break;
		case R.id.btn_send_communication:
			sendTextMessage();
			break;
		case R.id.chat_tool_emotion:
			setOnKeyBoardChange(STATE_FACE);
			break;
		case R.id.message_pub_content:
			if (!isDoctorResponder) {
				questionGetRespon();
				setOnKeyBoardChange(STATE_HIDEALL);
			} else {
				setOnKeyBoardChange(STATE_KEYBOARD);
			}
			break;
		case R.id.chat_tool_model:
			Intent intent = new Intent(this, ReplayMode.class);
			startActivityForResult(intent, REPLY_MODE);
			setOnKeyBoardChange(STATE_HIDEALL);
			break;
		case R.id.chat_tool_refund:
			// The refund dialog is built on first use and reused afterwards.
			if (refundDialog == null) {
				initRefundDialog();	
			}
			refundDialog.show();
			setOnKeyBoardChange(STATE_HIDEALL);
			break;
		}
	}
    
	/**
	 * Confirming posts returnMoneyAndClose; success appends a refund notice and hides the footer,
	 * a server refusal shows the server message, and a network failure shows the generic error
	 * toast.
	 */
	private void initRefundDialog() {
		refundDialog = new PopDialog(this, "关闭问题并退费给用户",
				"确认关闭并退费", "我再想想", new PopDialog.I_ClickListener() {
					@Override
					public void btnCertain() {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("queID", RoomID);
						MyAfinalHttp.getInstance().finalPost(
								"myt.NetworkConsultingMedicalApi.returnMoneyAndClose",
								map, new AjaxCallBack<Result>() {
									@Override
									public void onStart() {
										super.onStart();
										showProgress();
									}

									@Override
									public void onSuccess(Result t) {
										super.onSuccess(t);
										if (t.isSuccess()) {
											showContent();
											showRefundTip();
										} else {
											// A null throwable selects the branch that toasts the
											// server message.
											onFailure(null, t.getMessage());
										}
									}

									@Override
									public void onFailure(Throwable t,
											String strMsg) {
										super.onFailure(t, strMsg);
										showContent();
										if (t == null) {
											CustomToast.showToast(
													ConsultDetail.this, strMsg);
										} else {
											CustomToast.showFalseToast(
													ConsultDetail.this);
										}
									}
								});
					}
					
					@Override
					public void btnCancel() {
						
					}
				});
	}

	/**
	 * A row with userType "3" and no content is appended for the adapter to render as the refund
	 * notice.
	 */
	private void showRefundTip() {
		// 添加退费提示条目
		NetQuestionContent.QuestionContent.Replys replys = new NetQuestionContent.QuestionContent.Replys();
		replys.setUserType("3");
		list.add(replys);
		adapter.notifyDataSetChanged();
		footView.setVisibility(View.GONE);
		setOnKeyBoardChange(STATE_HIDEALL);
	}

	/**
	 * Input panel states passed to setOnKeyBoardChange.
	 */
	private static final int STATE_VOICE = 0;
	private static final int STATE_FACE = 1;
	private static final int STATE_MORE = 2;
	private static final int STATE_KEYBOARD = 3;
	private static final int STATE_HIDEALL = 4;

	/**
	 * Each state sets the input row, face panel (message_pub), photo panel (relayout_photo),
	 * record button, both checkboxes and the keyboard, so that one input mode is shown at a time.
	 */
	private void setOnKeyBoardChange(int state) {
		switch (state) {
		case STATE_KEYBOARD:
			rl_input.setVisibility(View.VISIBLE);
			mVoice.setChecked(false);
			mMore.setChecked(false);
			imm.showSoftInput(et_Content, 0);
			message_pub.setVisibility(View.GONE);
			relayout_photo.setVisibility(View.GONE);
			mContent_btn.setVisibility(View.GONE);
			et_Content.setVisibility(View.VISIBLE);
			et_Content.setFocusable(true);
			et_Content.requestFocus();
			break;
		case STATE_VOICE:
			mMore.setChecked(false);
			message_pub.setVisibility(View.GONE);
			imm.hideSoftInputFromWindow(et_Content.getWindowToken(), 0);
			relayout_photo.setVisibility(View.GONE);
			mContent_btn.setVisibility(View.VISIBLE);
			rl_input.setVisibility(View.GONE);
			break;
		case STATE_FACE:
			mMore.setChecked(false);
			mVoice.setChecked(false);
			rl_input.setVisibility(View.VISIBLE);
			message_pub.setVisibility(View.VISIBLE);
			relayout_photo.setVisibility(View.GONE);
			mContent_btn.setVisibility(View.GONE);
			et_Content.setVisibility(View.VISIBLE);
			et_Content.setFocusable(true);
			et_Content.requestFocus();
			imm.hideSoftInputFromWindow(et_Content.getWindowToken(), 0);
			break;
		case STATE_MORE:
			rl_input.setVisibility(View.VISIBLE);
			mVoice.setChecked(false);
			rl_input.setVisibility(View.VISIBLE);
			relayout_photo.setVisibility(View.VISIBLE);
			message_pub.setVisibility(View.GONE);
			mContent_btn.setVisibility(View.GONE);
			et_Content.setVisibility(View.VISIBLE);
			et_Content.setFocusable(true);
			et_Content.requestFocus();
			imm.hideSoftInputFromWindow(et_Content.getWindowToken(), 0);
			break;
		// Used after every tool action and by back to return to the plain text input with nothing
		// expanded.
		case STATE_HIDEALL:
			mVoice.setChecked(false);
			rl_input.setVisibility(View.VISIBLE);
			mMore.setChecked(false);
			imm.hideSoftInputFromWindow(et_Content.getWindowToken(), 0);
			message_pub.setVisibility(View.GONE);
			relayout_photo.setVisibility(View.GONE);
			mContent_btn.setVisibility(View.GONE);
			et_Content.setVisibility(View.VISIBLE);
			et_Content.setFocusable(true);
			et_Content.requestFocus();
			mMore.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	// 返回键先收起输入面板
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The key is consumed only when a panel was collapsed; otherwise the default back
			// handling runs and finishes the screen.
			if (message_pub.getVisibility() == View.VISIBLE || mVoice.isChecked() || mMore.isChecked()) {
				setOnKeyBoardChange(STATE_HIDEALL);
			} else {
				return super.onKeyDown(keyCode, event);
			}
			return true;
		}
		// All keys other than back go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Tapping an emoji inserts its tag text at the cursor, with an ImageSpan over it, so the
	 * stored text is the tag while the image is shown.
	 */
	private void initGridView() {
		mGVFaceAdapter = new GridViewFaceAdapter(this);
		mGridView = (GridView) findViewById(R.id.message_pub_faces);
		message_pub = (LinearLayout) findViewById(R.id.message_pub);
		mGridView.setAdapter(mGVFaceAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				SpannableString ss = new SpannableString(view.getTag()
						.toString());
				Drawable d = getResources().getDrawable((int) mGVFaceAdapter.getItemId(position));
				int w = d.getIntrinsicWidth();
				int h = d.getIntrinsicHeight();
				// The image is scaled to the line height with its aspect ratio kept: a 60x40
				// drawable at line height 30 gets bounds 45x30.
				d.setBounds(0, 0, (et_Content.getLineHeight() * w) / h,
						et_Content.getLineHeight());
				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
				ss.setSpan(span, 0, view.getTag().toString().length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				et_Content.getText().insert(et_Content.getSelectionStart(), ss);
			}
		});
	}

	/**
	 * Only RESULT_OK results are handled; a REPLY_MODE result of type 0 is appended to the input
	 * unsent, type 1 is sent as voice and type 2 as an image.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == SEND_IMAGE) {
				sendIMG(data);
			} else if (requestCode == REPLY_MODE) {
				int type = data.getIntExtra("REPLY_TYPE", -1);
				switch (type) {
				case 0:
					et_Content.append(data.getStringExtra("REPLY_CONTENT"));
					break;
				case 1:
					sendMP3(data.getStringExtra("PATH"));
					break;
				case 2:
					sendIMG(data);
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Request codes that tell the ShowImage preview result apart from the reply-template result.
	 */
	private static final int SEND_IMAGE = 1011;
	private static final int REPLY_MODE = 1021;
	
	/**
	 * 医生主动结束某一条问题的回复
	 */
	private void subDocClosedQues() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("queID", RoomID);
		String methodName = "myt.AskDoctorQuestionApi.subDocClosedQuesV2";
		MyAfinalHttp.getInstance().finalPost(methodName, map,
				new AjaxCallBack<Result>() {
					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
					}

					@Override
					public void onSuccess(Result t) {
						super.onSuccess(t);

						if ("10000".equals(t.getCode())) {
							footView.setVisibility(View.GONE);
							isQuestionComplete = true;
							adapter.notifyDataSetChanged();
						}
						CustomToast.showToast(ConsultDetail.this, t.getMessage());
					}
				});
	}

	/**
	 * 发送文本消息
	 */
	private void sendTextMessage() {
		// Whitespace-only input is rejected, but the untrimmed text is what gets sent.
		String str_content = et_Content.getText().toString();
		if (str_content.trim().length() == 0) {
			CustomToast.showToast(this, "请输入内容");
		} else {
			sendText(str_content);
		}
	}

	/**
	 * Asks for confirmation before claiming the question through doctorAnswer.
	 */
	private void questionGetRespon() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				ConsultDetail.this);
		builder.setTitle("提示");
		builder.setMessage("是否领取该问题?");
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doctorAnswer(RoomID);
			}
		});
		builder.show();
	}

	/**
	 * Claims the question for the logged-in doctor and department; success enables replies,
	 * "-3000" offers to open the WlzxSet screen, and any other code toasts the server message.
	 */
	private void doctorAnswer(String queID) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("queID", queID);
		map.put("doctorID", AppConfig.getUserId());
		map.put("deptID", app.user.getDepartId());
		String methodName = "myt.AskDoctorQuestionApi.doctorAnswer";
		showProgress();
		MyAfinalHttp.getInstance().finalPost(methodName, map,
				new AjaxCallBack<Result>() {
					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						showContent();
						CustomToast.showFalseToast(ConsultDetail.this);
					}

					@Override
					public void onSuccess(Result t) {
						super.onSuccess(t);
						showContent();
						if ("10000".equals(t.getCode())) {
							isDoctorResponder = true;

							CustomToast.showToast(ConsultDetail.this,
									"抢答成功，请在10分钟内完成回答");
							btn_answer.setVisibility(View.GONE);
							et_Content.setHint("请在10分钟内完成回答");
						} else if ("-3000".equals(t.getCode())) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									ConsultDetail.this);
							builder.setTitle("提示");
							builder.setMessage("您还未开通网络咨询！");
							builder.setNegativeButton("取消", null);
							builder.setPositiveButton("前往开通",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent(
													ConsultDetail.this,
													WlzxSet.class);
											startActivity(intent);
										}
									});
							builder.show();
						} else {
							CustomToast
									.showToast(ConsultDetail.this, t.getMessage());
						}
					}
				});
	}

	/**
	 * When the question is not yet claimed the text stays in the box and the claim dialog opens;
	 * otherwise the row is echoed, the box cleared and the text posted.
	 */
	private void sendText(String str_content) {
		if (!isDoctorResponder) {
			questionGetRespon();
		} else {
			NetQuestionContent.QuestionContent.Replys replys = new NetQuestionContent.QuestionContent.Replys();
			replys.setUserType("1");
			replys.setRpType("0");
			replys.setContent(str_content);
			replys.setCheckTime(simpleDateFormat.format(new java.util.Date()));
			list.add(replys);
			adapter.notifyDataSetChanged();
			listView.smoothScrollToPosition(list.size());
			et_Content.setText("");

			sendMessage("0", str_content, null);
		}
	}

	/**
	 * Expects the image path in the "PATH" extra, set by ShowImage or the reply-template screen.
	 */
	private void sendIMG(Intent data) {
		if (!isDoctorResponder) {
			questionGetRespon();
		} else {
			String path = data.getStringExtra("PATH");
			NetQuestionContent.QuestionContent.Replys replys = new NetQuestionContent.QuestionContent.Replys();
			replys.setUserType("1");
			replys.setRpType("2");
			replys.setContent(path);
			replys.setCheckTime(simpleDateFormat.format(new java.util.Date()));
			list.add(replys);
			adapter.notifyDataSetChanged();
			listView.smoothScrollToPosition(list.size());

			sendMessage("2", "", path);
		}
	}

	/**
	 * Stops any voice clip the adapter is still playing when the screen goes away.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		IS_ALIVE = false;
		if (adapter.getMp().isPlaying()) {
			adapter.getMp().stop();
		}
	}

	/**
	 * 咨询发送信息
	 */
	private void sendMessage(String quesType, String content, String file) {
		// A file is Base64-encoded into fileMess with typeid "4" when the path contains "jpg" and
		// "5" otherwise; text replies send an empty array.
		JSONArray fileArray = new JSONArray();
		if (!TextUtils.isEmpty(file)) {
			JSONObject objectFile = new JSONObject();
			try {
				objectFile.put("typeid", file.contains("jpg") ? "4" : "5");
				System.out.println("===========" + file);
				objectFile.put("file", Tools.getImageBase64(file, this));
				fileArray.put(objectFile);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (AppException e) {
				e.printStackTrace();
				System.out.println("退出了AppException");
				return;
			}
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("queID", RoomID);
		map.put("replyType", quesType);
		map.put("doctorID", AppConfig.getUserId());
		map.put("userID", patient_id);
		map.put("messCont", content);
		map.put("fileMess", fileArray);
		map.put("platform", "1");
		map.put("filesCount", 1);
		String methodName = "Auto.DoctorApi.replyQuertionDoctor";

		MyAfinalHttp.getInstance().finalPost(methodName, map,
				new AjaxCallBack<Result>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(Result t) {
						super.onSuccess(t);
						// Success resets the hint that doctorAnswer changed after a claim; on
						// failure only a toast is shown and the echoed row is kept.
						if ("10000".equals(t.getCode())) {
							CustomToast.showToast(ConsultDetail.this, "回复成功");
							et_Content.setHint("请输入内容");
						} else {
							CustomToast.showToast(ConsultDetail.this, "发送失败");
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						CustomToast.showFalseToast(ConsultDetail.this);
					}
				});
	}

	@Override
	protected void onStop() {
		if (null != iatDialog) {
			iatDialog.cancel();
		}
		super.onStop();
	}

	// ****************************以下是科大讯飞部分******************************/
	// 语音识别
	private RecognizerDialog iatDialog;
	protected Object mSynObj = new Object();

	/**
	 * show the dialog
	 */
	public void showIatDialog() {
		if (null == iatDialog) {
			iatDialog = new RecognizerDialog(this);
		}
		iatDialog.setParameter("cloud_grammar", null);
		iatDialog.setParameter("domain", "iat");
		iatDialog.setParameter("sample_rate", "16000");
		iatDialog.setListener(recognizerDialogListener);
		iatDialog.show();

	}

	RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		public void onResult(RecognizerResult results, boolean b) {
			// Recognised text is appended at the end and the cursor moved after it, unlike the
			// record-to-text button, which inserts at the cursor.
			String text = JsonParser.parseIatResult(results.getResultString());
			et_Content.append(text);
			et_Content.setSelection(et_Content.length());
		}

		public void onError(SpeechError error) {
		}

	};
	private TextView chat_tool_refund;

	/**
	 * Result of the speech service login started in initComponent; only a completion error is
	 * reported.
	 */
	private SpeechListener listener = new SpeechListener() {
		@Override
		public void onData(byte[] arg0) {
		}

		@Override
		public void onCompleted(SpeechError error) {
			if (null != error) {
				Toast.makeText(ConsultDetail.this, "出现了错误",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onEvent(int arg0, Bundle arg1) {
		}
	};
	/**
	 * Cleared after the first successful load so later loads do not jump to the bottom.
	 */
	private boolean isFirst = true;

	/**
	 * Nothing happens when the flag is "D"; "O" offers to make the question private and "C" offers
	 * to make it public, and any other value shows an empty message.
	 */
	private void setOneQueOpenOrClose() {
		if (!"D".equals(openAuthFlag)) {
			initOneQueOpenOrCloseDialog();
			String temp_content = "";
			if ("O".equals(openAuthFlag)) {
				temp_content = "不允许当前咨询在我的个人主页公开";
			} else if ("C".equals(openAuthFlag)) {
				temp_content = "允许当前咨询在我的个人主页公开";
			}

			queOpenOrCloseDialog.setcontent(temp_content);
			queOpenOrCloseDialog.show();
		}
	}

	private void initOneQueOpenOrCloseDialog() {
		if (queOpenOrCloseDialog == null) {
			queOpenOrCloseDialog = new PopDialog(ConsultDetail.this,
					"允许当前咨询在我的个人主页公开", "提交保存", "取消",
					new PopDialog.I_ClickListener() {
						@Override
						public void btnCertain() {
							// The request carries the opposite flag, or an empty one when the
							// current flag is neither "O" nor "C".
							String openflag = "";
							if ("O".equals(openAuthFlag)) {
								openflag = "C";
							} else if ("C".equals(openAuthFlag)) {
								openflag = "O";
							}
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("queID", RoomID);
							map.put("openflag", openflag);
							MyAfinalHttp.getInstance().finalPost(
									"myt.NetworkConsultingMedicalApi.setOneQueOpenOrClose",
									map, new AjaxCallBack<Result>() {
										@Override
										public void onStart() {
											super.onStart();
											showProgress();
										}

										@Override
										public void onSuccess(Result t) {
											super.onSuccess(t);
											if (t.isSuccess()) {
												showContent();
												CustomToast.showToast(
														ConsultDetail.this,
														"操作成功");
												// The local flag and header are flipped only after
												// the server accepts the change; the dialog is built
												// once, but this callback reads openAuthFlag when it
												// is clicked.
												if ("O".equals(openAuthFlag)) {
													openAuthFlag = "C";
												} else if ("C"
														.equals(openAuthFlag)) {
													openAuthFlag = "O";
												}
												head.setStatus(openAuthFlag);
											} else {
												onFailure(null, t.getMessage());
											}
										}

										@Override
										public void onFailure(Throwable t,
												String strMsg) {
											super.onFailure(t, strMsg);
											showContent();
											if (t == null) {
												CustomToast.showToast(
														ConsultDetail.this,
														strMsg);
											} else {
												CustomToast
														.showFalseToast(ConsultDetail.this);
											}
										}
									});
						}
						
						@Override
						public void btnCancel() {
							
						}
					});
		}

	}

	/**
	 * A time of 0 or less selects the last position at once; otherwise a posted runnable sleeps
	 * for time ms first. The adapter count includes the header, so count - 1 is the last reply.
	 */
	private void scrollToEnd(final int time) {
		if (time <= 0) {
			listView.setSelection(listView.getAdapter().getCount() - 1);
		} else {
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(time);
						listView.setSelection(listView.getAdapter()
								.getCount() - 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Runs on the main looper; msg.obj must be a String of reply IDs, and a null or empty value
	 * takes the page-reload path of getQuseList instead.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			String ids = (String) msg.obj;
			getQuseList(ids);
		};
	};

	/**
	 * The adapter or other classes can read and change the completion flag through these
	 * accessors; the setter does not touch the footer.
	 */
	public boolean isQuestionComplete() {
		return isQuestionComplete;
	}

	public void setQuestionComplete(boolean isQuestionComplete) {
		this.isQuestionComplete = isQuestionComplete;
	}
}
