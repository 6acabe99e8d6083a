#!/usr/bin/env python3
"""Generates the app's Android resources from its Java sources (re-runnable).

Scans src/main/java and stubs/src/main/java of the repo for the resources the code uses and
(re)writes under src/main/res and src/main/assets:
  layouts (only the views the code looks up, of the class it casts them to), drawables (solid
  placeholders), values (strings, colors, dimens, arrays, attrs, styles, ids, public), anims,
  raw files and guide images. Ids are pinned to the ones of the compiled R.java via public.xml.

Usage: python3 tools/genres.py [REPO]   (REPO defaults to the folder above this script)
  -v             prints how each view lookup of the code resolved to a layout
  --expect FILE  also writes "layout id class" lines (each lookup's cast, and "... parent" for each
                 LayoutParams cast) for a check that inflates the layouts
It deletes and rewrites src/main/res and src/main/assets as a whole; warnings name what it could not place.
"""
import os
import re
import struct
import sys
import zlib
import hashlib
import shutil

VERBOSE = '-v' in sys.argv
ARGS = [a for i, a in enumerate(sys.argv[1:]) if not a.startswith('-') and sys.argv[i] != '--expect']
REPO = ARGS[0] if ARGS else os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
JAVA_ROOTS = [os.path.join(REPO, 'src/main/java'), os.path.join(REPO, 'stubs/src/main/java')]
RJAVA = os.path.join(REPO, 'src/main/java/com/torlelio/hospital/R.java')
RES = os.path.join(REPO, 'src/main/res')
ASSETS = os.path.join(REPO, 'src/main/assets')
PKG = 'com.torlelio.hospital'
ANDROID_NS = 'http://schemas.android.com/apk/res/android'

WARNINGS = []


def warn(msg):
	WARNINGS.append(msg)


# ---------------------------------------------------------------------------------------------
# Manual overrides, for what the heuristics below cannot decide
# ---------------------------------------------------------------------------------------------

# (file suffix, receiver expression) -> layout(s) that receiver holds
RECEIVER_OVERRIDES = {
	# LetterSet gets the friend list's content view (LayoutFriends: new LetterSet(contentView, ...))
	('tools/LetterSet.java', 'view'): ['layout_friend'],
	# PlayMediaLayout inflates lauout[direction], one of its two layouts
	('widget/PlayMediaLayout.java', 'viewLayout'): ['play_media_linearlayout_left', 'play_media_linearlayout_right'],
}

# class (simple name) -> the layout(s) its receiver-less lookups go to, where no heuristic finds it
CLASS_LAYOUT_OVERRIDES = {
}

# layout -> class of its root view (default: vertical LinearLayout)
ROOT_CLASS_OVERRIDES = {
	# the friends list with its letter index bar at the right edge (LayoutFriends, LetterSet)
	'layout_friend': 'FrameLayout',
	# the group's members with the same letter bar (GroupMembersList)
	'activity_group_members_list': 'FrameLayout',
	# a doctor's card sizes its hospital list and medal grid to their rows (Tools.set*HeightBasedOnChildren), so it scrolls
	'layout_docinfo': 'ScrollView',
}

# extra (layout, id, class) views the code reaches in ways the scan does not see
EXTRA_VIEWS = [
	# AttentionOrganiDetail shows the follow button only for an unfollowed organisation
	{'layout': 'activity_attention_orgni_detail', 'id': 'btn_attention', 'cls': 'Button', 'attrs': {'android:visibility': 'gone'}},
	# RelationAttentionAdapter leaves the followed icon of the layout on rows it does not toggle
	{'layout': 'activity_relation_attention_item', 'id': 'iv_attention', 'cls': 'ImageView', 'attrs': {'android:background': '@drawable/attention_p'}},
	# NewsList shows or hides a news row's cards (rl_one, rl_two, rl_two1) with what they hold
	*[{'layout': 'layout_health_news_item', 'id': i, 'cls': c, 'parent': p} for p, c, ids in (
		('rl_one', 'TextView', 'tv_one_title tv_one_content'), ('rl_one', 'ImageView', 'iv_one'),
		('rl_two', 'RelativeLayout', 'rl_two1'), ('rl_two', 'TextView', 'tv_two2 tv_two3 tv_two4 tv_two5 tv_two6'),
		('rl_two', 'View', 'v_two_line2 v_two_line3 v_two_line4 v_two_line5'), ('rl_two1', 'ImageView', 'iv_two'),
		('rl_two1', 'TextView', 'tv_two_title1')) for i in ids.split()],
	# PopChangeLeastMoney offers the radio buttons of rg, each tagged with its amount in fen
	*[{'layout': 'layout_pop_change_least_money', 'cls': 'RadioButton', 'parent': 'rg',
		'attrs': {'android:tag': fen, 'android:text': fen[:-2] + '元'}} for fen in ('10000', '20000', '50000')],
	# RegisterActivity takes a title button still showing its prompt for "not chosen"
	*[{'layout': 'activity_register_new', 'id': i, 'cls': 'Button', 'attrs': {'android:text': t}}
		for i, t in (('register_btn_doczc', '临床职称'), ('register_btn_teazc', '教学职称'))],
	# the contacts tab's friends list loads from the net (BaseDocLayout: NeedNet 0), unlike the pickers
	{'layout': 'fragment_relationship', 'id': 'fl_friend', 'cls': 'com.torlelio.hospital.widget.LayoutFriends',
		'attrs': {'xmlns:app': 'http://schemas.android.com/apk/res-auto', 'app:isNeedNet': '0'}},
	# the friends list's letter index bar stands at its right edge, beside the list
	{'layout': 'layout_friend', 'id': 'chainshop_MyLetter_listView', 'cls': 'View',
		'attrs': {'android:layout_width': '24dp', 'android:layout_height': 'match_parent', 'android:layout_gravity': 'right'}},
	{'layout': 'layout_friend', 'id': 'lv_friend', 'cls': 'ListView', 'attrs': {'android:layout_marginRight': '24dp'}},
	# a doctor's card offers the QR card entry only on one's own card (LayoutDocInfo.initData)
	{'layout': 'layout_docinfo', 'id': 'll_qrcode', 'cls': 'LinearLayout', 'attrs': {'android:visibility': 'gone'}},
	# the organisation's address book refreshes its tree from the net (RelationAddressBook removes its listener)
	{'layout': 'activity_relation_addressbook', 'id': 'abl', 'cls': 'com.torlelio.hospital.widget.LayoutAddressBook',
		'attrs': {'xmlns:app': 'http://schemas.android.com/apk/res-auto', 'app:isNeedNet': '0'}},
	# CreateGroupOrAddMember opens on the friends tab; back from its search returns to the checked tab
	{'layout': 'activity_creategroup', 'id': 'rb_firend', 'cls': 'RadioButton', 'parent': 'rg', 'attrs': {'android:checked': 'true'}},
	# OpenPhoneClinic swaps the price choice (ll_content, rl_bottom) for the "opened" panel ll_OK
	{'layout': 'activity_open_phone_clinic', 'id': 'll_OK', 'cls': 'LinearLayout', 'attrs': {'android:visibility': 'gone'}},
	*[{'layout': 'activity_open_phone_clinic', 'id': i, 'cls': 'View', 'parent': p} for i, p in
		(('tv_introduction', 'll_content'), ('rg', 'll_content'), ('btn_open', 'rl_bottom'), ('btn_toSetting', 'll_OK'))],
	# PhoneStopServicePopview reads which of rg's pause spans is checked (today, 3 days, 7 days, no end)
	*[{'layout': 'layout_phone_clinic_stop', 'id': 'rbtn_%d' % (k + 1), 'cls': 'RadioButton', 'parent': 'rg', 'attrs': {'android:text': t}}
		for k, t in enumerate(('今天', '3天', '7天', '无期限'))],
	# RecordLayout shows its recording panel (rl_bg) only while a recording runs
	{'layout': 'layout_record', 'id': 'rl_bg', 'cls': 'RelativeLayout', 'attrs': {'android:visibility': 'gone'}},
	*[{'layout': 'layout_record', 'id': i, 'cls': 'View', 'parent': p} for i, p in
		(('rl_recording', 'rl_bg'), ('rl_cancel', 'rl_bg'), ('tv_up', 'rl_recording'), ('iv_volume', 'rl_recording'))],
	# WlzxPatient opens on the "mine" tab
	{'layout': 'activity_patient_wlzx', 'id': 'rb_mine', 'cls': 'RadioButton', 'attrs': {'android:checked': 'true'}},
	# ConsultDetail: the faces grid is part of the face panel message_pub, the tools of the "more" panel relayout_photo;
	# the record layout only catches touches on the talk button and takes no room
	{'layout': 'activity_consult_detail', 'id': 'message_pub_faces', 'cls': 'GridView', 'parent': 'message_pub'},
	{'layout': 'activity_consult_detail', 'id': 'record_layout', 'cls': 'View', 'attrs': {'android:layout_weight': '0'}},
	*[{'layout': 'activity_consult_detail', 'id': i, 'cls': 'View', 'parent': 'relayout_photo'} for i in
		('chat_tool_photo', 'chat_tool_camera', 'chat_tool_model', 'chat_tool_refund')],
	# LayoutConsultDetailHead shows the public/private switch (ll_head_right) only for a completed question
	{'layout': 'activity_consult_detail_header', 'id': 'll_head_right', 'cls': 'LinearLayout', 'attrs': {'android:visibility': 'gone'}},
	*[{'layout': 'activity_consult_detail_header', 'id': i, 'cls': 'View', 'parent': 'll_head_right'} for i in ('iv_status', 'tv_tip')],
	# QuestionCommunicationAdapter links the last 8 characters of the close prompt; a refund row shows only ll_refund
	{'layout': 'consult_detail_activity_item', 'id': 'tv_close', 'cls': 'TextView', 'parent': 'll_close',
		'attrs': {'android:text': '如已解答清楚，可以主动结束本次咨询'}},
	{'layout': 'consult_detail_activity_item', 'cls': 'TextView', 'parent': 'll_refund', 'attrs': {'android:text': '已关闭咨询并退费给患者'}},
	*[{'layout': 'consult_detail_activity_item', 'id': i, 'cls': 'View', 'parent': p} for i, p in
		(('tv_1_r', 'rl_normal'), ('tv_1_l', 'rl_normal'), ('tv_time', 'rl_normal'), ('ll_content', 'rl_normal'),
		('tv_content', 'll_content'), ('iv_content', 'll_content'), ('ll_sound_content', 'll_content'), ('ll_recommend', 'll_content'))],
	# MainActivity's tab bar: the four tabs side by side under the content, then the badges
	{'layout': 'activity_main', 'key': 'tabs', 'cls': 'LinearLayout', 'order': 100, 'attrs': {'android:orientation': 'horizontal'}},
	*[{'layout': 'activity_main', 'id': i, 'cls': 'View', 'parent': 'tabs', 'attrs': w} for i, w in (
		('rl_msg', {'android:layout_width': '0dp', 'android:layout_weight': '1'}), ('tv_msg', {'android:layout_width': 'wrap_content'}),
		('rl_relationship', {'android:layout_width': '0dp', 'android:layout_weight': '1'}),
		('rl_application', {'android:layout_width': '0dp', 'android:layout_weight': '1'}), ('tv_num', {'android:layout_width': 'wrap_content'}),
		('btn_personal', {'android:layout_width': '0dp', 'android:layout_weight': '1'}), ('v_updateTip', {}))],
	# GuidePage sets each guide image as the background of guide_page_bg, which fills its page
	{'layout': 'guide_page_item', 'id': 'guide_page_bg', 'cls': 'View',
		'attrs': {'android:layout_width': 'match_parent', 'android:layout_height': 'match_parent'}},
	# the invitation hub shows or hides each entry (share_layout_*) with its button
	*[{'layout': 'person_center_share_activity', 'id': i, 'cls': 'View', 'parent': p} for i, p in
		(('share_zero', 'share_layout_zero'), ('share_card', 'share_layout_card'), ('share_weixin', 'share_layout_wx'))],
	# MyFeedbackActivity hides the answer part (myfb_ll_reply) of an unanswered feedback
	*[{'layout': 'activity_myfeedback', 'id': i, 'cls': 'View', 'parent': 'myfb_ll_reply'} for i in ('myfb_reply', 'myfb_updatetime')],
	# BasicInfoZcActivity's buttons name the titles, in the order of Constant.clinicalpost and Constant.jxzcString
	*[{'layout': 'basicinfo_zc_activity', 'id': i, 'cls': 'View', 'attrs': {'android:text': t}} for i, t in zip(
		['rb_yszc%d' % k for k in range(1, 6)] + ['rb_jxzc%d' % k for k in range(1, 5)] + ['btn_zc_comit'],
		('主任医师', '副主任医师', '主治医师', '住院医师', '其他', '教授', '副教授', '讲师', '未知', '提交'))],
	# ChatActivity: the RecordLayout spans the room, as it catches the talk button's touches and a slide up cancels; in it
	# the list, a row of the voice box, the input rl_input (the text box and the faces button; the talk button takes its
	# place), "more" and send, then the faces panel message_pub and the tools panel relayout_photo, each shown when asked
	{'layout': 'activity_chat', 'key': 'body', 'cls': 'LinearLayout', 'parent': 'record_layout', 'attrs': {'android:layout_height': 'match_parent'}},
	{'layout': 'activity_chat', 'key': 'footer', 'cls': 'LinearLayout', 'parent': 'body', 'order': 0.5, 'attrs': {'android:orientation': 'horizontal'}},
	*[{'layout': 'activity_chat', 'id': i, 'cls': c, 'parent': p, 'order': o, 'attrs': a} for o, (i, c, p, a) in enumerate((
		('pull_down_view', 'View', 'body', {}), ('message_pub_footbar_voice', 'View', 'footer', {}),
		('rl_input', 'View', 'footer', {'android:layout_width': '0dp', 'android:layout_weight': '1', 'android:orientation': 'horizontal'}),
		('message_pub_content', 'View', 'rl_input', {'android:layout_width': '0dp', 'android:layout_weight': '1'}),
		('chat_tool_emotion', 'View', 'rl_input', {'android:layout_width': 'wrap_content'}),
		('message_pub_content_btn', 'Button', 'footer', {'android:layout_width': '0dp', 'android:layout_weight': '1', 'android:text': '按住 说话'}),
		('message_pub_footbar_more', 'View', 'footer', {}), ('btn_send_communication', 'View', 'footer', {}),
		('message_pub', 'View', 'body', {}), ('relayout_photo', 'View', 'body', {}),
		('message_pub_faces', 'View', 'message_pub', {'android:layout_height': '200dp', 'android:layout_weight': '0'}),
		('chat_tool_photo', 'View', 'relayout_photo', {}), ('chat_tool_camera', 'View', 'relayout_photo', {})), -1)],
	# ConsultDetail: the list, the claim button, then the footer (hidden once the consultation is closed) with the input row,
	# the faces and the tools panels; rl_input holds the text box and the faces button
	{'layout': 'activity_consult_detail', 'id': 'pull_down_view', 'cls': 'View', 'order': -1},
	{'layout': 'activity_consult_detail', 'key': 'input_row', 'cls': 'LinearLayout', 'parent': 'workmate_communication_footer',
		'order': 0.5, 'attrs': {'android:orientation': 'horizontal'}},
	*[{'layout': 'activity_consult_detail', 'id': i, 'cls': 'View', 'parent': p, 'order': o, 'attrs': a} for o, (i, p, a) in enumerate((
		('message_pub_footbar_voice', 'input_row', {}), ('rl_input', 'input_row', {'android:layout_width': '0dp', 'android:layout_weight': '1'}),
		('message_pub_content', 'rl_input', {}), ('chat_tool_emotion', 'rl_input', {}), ('message_pub_content_btn', 'input_row', {}),
		('message_pub_footbar_more', 'input_row', {}), ('btn_send_communication', 'input_row', {}),
		('message_pub_footbar_record2text', 'workmate_communication_footer', {}), ('message_pub', 'workmate_communication_footer', {}),
		('message_pub_faces', 'message_pub', {'android:layout_height': '200dp', 'android:layout_weight': '0'})), 1)],
	# ShowImage: the picture fills the screen; its bottom bar holds the send button (hidden when the picture is only viewed)
	{'layout': 'activity_show_img', 'id': 'img_view', 'cls': 'View',
		'attrs': {'android:layout_width': 'match_parent', 'android:layout_height': '0dp', 'android:layout_weight': '1'}},
	{'layout': 'activity_show_img', 'id': 'btn_send', 'cls': 'Button', 'parent': 'common_bottom'},
	# AddressBookListAdapter shows a department row (ll_dept) or a doctor row (ll_doc), each with its own views
	*[{'layout': 'activity_addressbook_list_item', 'id': i, 'cls': 'View', 'parent': p} for i, p in (
		('tv_dept', 'll_dept'), ('tv_number', 'll_dept'), ('ck_arrow', 'll_dept'), ('iv_head', 'll_doc'),
		('tv_name', 'll_doc'), ('tv_hosname', 'll_doc'), ('btn_add', 'll_doc'), ('ck_add', 'll_doc'))],
	# the profile's rows hold the values they show (BasicInfoActivity)
	*[{'layout': 'basicinfo_activity', 'id': 'basicinfo_activity_txt_' + i, 'cls': 'View', 'parent': p} for i, p in (
		('depart', 'll_depart'), ('sex', 'basicinfo_ll_sex'), ('zhuanc', 'basicinfo_ll_zhuanc'), ('mark', 'basicinfo_ll_mark'),
		('zc', 'll_zc'))],
	# MyAccount's rows hold the values they show
	*[{'layout': 'activity_my_account', 'id': 'tv_' + i, 'cls': 'View', 'parent': 'rl_' + i} for i in ('withdrawal', 'type', 'card', 'record')],
	# ChatAdapter: a row (rl_content) of the heads, the sender's name, the content (text, picture, voice or a contact
	# card with its details) and the sending state; a system message shows tv_systemMsg instead
	*[{'layout': 'layout_chat_item', 'id': i, 'cls': 'View', 'parent': p, 'order': o} for i, p, o in (
		('ll_head_l', 'rl_content', -3), ('ll_head_r', 'rl_content', -2), ('rl_name', 'rl_content', -1),
		('tv_content', 'rl_content', None), ('rl_ivContent', 'rl_content', 1.5), ('ll_sound_content', 'rl_content', None),
		('ll_recommend', 'rl_content', None), ('rl_msgStstus', 'rl_content', None), ('iv_content', 'rl_ivContent', None),
		('v_ivBg', 'rl_ivContent', None), ('iv_head_l', 'll_head_l', None), ('iv_head_r', 'll_head_r', None),
		('tv_name_l', 'rl_name', None), ('tv_name_r', 'rl_name', None), ('pb', 'rl_msgStstus', None), ('ibtn_fail', 'rl_msgStstus', None),
		*[(i, 'll_recommend', None) for i in ('iv_head', 'tv_name', 'v_sex', 'tv_userTypeTip', 'tv_userTypeName', 'tv_postTip', 'tv_postName')])],
	{'layout': 'layout_chat_item', 'id': 'v_ivBg', 'cls': 'View', 'attrs': {'android:layout_below': ''}},
	# GroupMembersList: the letter bar stands at the right edge beside the members list, as in layout_friend
	{'layout': 'activity_group_members_list', 'id': 'chainshop_MyLetter_listView', 'cls': 'View',
		'attrs': {'android:layout_width': '24dp', 'android:layout_height': 'match_parent', 'android:layout_gravity': 'right'}},
	{'layout': 'activity_group_members_list', 'id': 'listView', 'cls': 'ListView', 'attrs': {'android:layout_marginRight': '24dp'}},
	# LayoutDocInfo: ll_lczc shows the clinical title; the hospital list and the medal grid take the height of their rows
	{'layout': 'layout_docinfo', 'id': 'tv_lczc', 'cls': 'View', 'parent': 'll_lczc'},
	*[{'layout': 'layout_docinfo', 'id': i, 'cls': 'View', 'attrs': {'android:layout_height': 'wrap_content', 'android:layout_weight': '0'}}
		for i in ('lv_orgInfo', 'gv')],
	# AddDep colours a department row (rl_content) by its state; the row holds its name and selection tip
	*[{'layout': 'layout_add_dep_big_item', 'id': i, 'cls': 'View', 'parent': 'rl_content'} for i in ('tv_name', 'v_tip')],
	# ApplicationFragment hides an app tile (rl_content) for the add tile; the tile holds its icon frame, name, beta tag and badge
	*[{'layout': 'layout_applist_item', 'id': i, 'cls': 'View', 'parent': p} for i, p in
		(('tv_beta', 'rl_content'), ('tv_count', 'rl_content'), ('tv_appName', 'rl_content'), ('fl_pic', 'rl_content'), ('iv_appPic', 'fl_pic'))],
	# PhoneClinic colours an appointment's card (ll_content_bg) and its top (ll_itemTop, with the time) together
	*[{'layout': 'layout_phone_clinic_item', 'id': i, 'cls': 'View', 'parent': p} for i, p in
		(('ll_itemTop', 'll_content_bg'), ('tv_time', 'll_itemTop'), ('tv_name', 'll_content_bg'), ('tv_addressTip', 'll_content_bg'),
		('tv_address', 'll_content_bg'), ('tv_content', 'll_content_bg'), ('btn_call', 'll_content_bg'))],
	# PhoneTimePopview's two time wheels take their own height, so that its buttons stay on the screen
	*[{'layout': 'layout_phonetime_pop', 'id': i, 'cls': 'android.widget.NumberPicker', 'attrs': {'android:layout_height': 'wrap_content'}}
		for i in ('wheel1', 'wheel2')],
	# PhoneClinicRecord colours each bill row (rl_content) as part of its day's card
	*[{'layout': 'layout_phone_clinic_record_child_item', 'id': i, 'cls': 'View', 'parent': 'rl_content'} for i in ('tv_tip', 'tv_price')],
	# RecordLayout shows rl_cancel instead of the recording panel while the finger is slid up to cancel
	{'layout': 'layout_record', 'cls': 'TextView', 'parent': 'rl_cancel', 'attrs': {'android:text': '松开手指，取消发送'}},
	# LayoutSearchDoc colours its search bar (rl_search), which holds the white-text search field and the back button
	*[{'layout': 'layout_search_doc', 'id': i, 'cls': 'View', 'parent': 'rl_search'} for i in ('et_search', 'common_title_return')],
	# WlzxPatientList colours the page (ll_wlzs_bg) behind its count, button, list and the "nothing" panel it shows for an empty list
	{'layout': 'layout_wlzx_list', 'id': 'll_wlzs_bg', 'cls': 'LinearLayout', 'attrs': {'android:layout_height': 'match_parent'}},
	*[{'layout': 'layout_wlzx_list', 'id': i, 'cls': 'View', 'parent': 'll_wlzs_bg'} for i in ('tv_num', 'btn_toConfig', 'll_nothing', 'listview_wlzx')],
	{'layout': 'layout_wlzx_list', 'cls': 'TextView', 'parent': 'll_nothing', 'attrs': {'android:text': '暂无数据'}},
	# MsgAdapter shows the notice panel (tv_gg) with its text instead of tv_content
	{'layout': 'message_item', 'id': 'tv_gg_content', 'cls': 'View', 'parent': 'tv_gg'},
	# PersonCenterModifyPwd shows the verification code row (tr_modify) with its field and button
	*[{'layout': 'person_center_modify_pwd_activity', 'id': i, 'cls': 'View', 'parent': 'tr_modify'} for i in ('checknum_modify', 'checknumbutton_modify')],
	# PlayMediaLayout sets the voice bubble's background (rl_voice_bg) behind its voice icon
	*[{'layout': l, 'id': 'iv_content', 'cls': 'View', 'parent': 'rl_voice_bg'} for l in ('play_media_linearlayout_left', 'play_media_linearlayout_right')],
	# the load-more footer shows loading_layout instead of its text while a page loads
	{'layout': 'pullview_refresh_footer', 'cls': 'TextView', 'parent': 'loading_layout', 'attrs': {'android:text': '加载中…'}},
	# PersonCenterSmsActivity shows the contacts list (listlay, with its scroll letter) once read, and the chosen
	# panel (layout_check) with its count and the grid that scrolls sideways in horiScrollView only for a selection
	{'layout': 'sms_invitation_activity', 'id': 'sms_invitation_listlay', 'cls': 'LinearLayout',
		'attrs': {'android:layout_height': '0dp', 'android:layout_weight': '1'}},
	*[{'layout': 'sms_invitation_activity', 'id': i, 'cls': 'View', 'parent': p} for i, p in
		(('sms_invitation_listview', 'sms_invitation_listlay'), ('sms_invitation_txt_scroll_toast', 'sms_invitation_listlay'),
		('sms_invitation_txt_check', 'sms_invitation_layout_check'), ('sms_invitation_horiScrollView', 'sms_invitation_layout_check'),
		('sms_invitation_gridview_check', 'sms_invitation_horiScrollView'))],
	# PopSpinnerAdapter sets a row's background (spinner_ll) behind its text
	{'layout': 'spinner_list_item', 'id': 'spinner_tv', 'cls': 'View', 'parent': 'spinner_ll'},
	# WlzxClosedAdapter shows or hides the love panel (ll_love) with its value
	{'layout': 'wl_closed_item', 'id': 'tv_love', 'cls': 'View', 'parent': 'll_love'},
	# AttentionOrganiDetail shows the contact part (ll_address: phone, address) and the links part (ll_addressbook:
	# message history, then the address book link and its divider, which it hides)
	*[{'layout': 'activity_attention_orgni_detail', 'id': i, 'cls': 'View', 'parent': p} for i, p in
		(('tv_phone', 'll_address'), ('tv_address', 'll_address'), ('tv_message_history', 'll_addressbook'),
		('v_line', 'll_addressbook'), ('tv_addressbook', 'll_addressbook'))],
	# LayoutConsultDetailHead hides the attachments part (ll_1) with its picture grid when a question has none
	{'layout': 'activity_consult_detail_header', 'id': 'gv', 'cls': 'View', 'parent': 'll_1'},
	# CreateGroupOrAddMember hides the search box (layout_search) during a search; the picked avatars line up
	# in ll_members, which hsv scrolls to its end
	{'layout': 'activity_creategroup', 'id': 'et_search', 'cls': 'View', 'parent': 'layout_search'},
	{'layout': 'activity_creategroup', 'id': 'll_members', 'cls': 'LinearLayout', 'parent': 'hsv',
		'attrs': {'android:layout_width': 'wrap_content', 'android:orientation': 'horizontal'}},
	# ForgetPwd shows the verification code row (tr_modify) with its field and send button
	*[{'layout': 'activity_forget_pwd', 'id': i, 'cls': 'View', 'parent': 'tr_modify'} for i in ('checknum_modify', 'checknumbutton_modify')],
	# GroupInfo's rows show the group's name, picture and member count; the arrows only for the creator
	*[{'layout': 'activity_group_info', 'id': i, 'cls': 'View', 'parent': p} for i, p in
		(('tv_groupName', 'rl_groupName'), ('v_rightName', 'rl_groupName'), ('iv_groupPic', 'rl_groupPic'),
		('v_rightPic', 'rl_groupPic'), ('tv_groupMembers', 'rl_groupMembers'))],
	# InterestedDisease swaps the list (ll_interested) for the empty panel with its add link (ll_noThing)
	{'layout': 'activity_interested_disease', 'id': 'll_interested', 'cls': 'LinearLayout',
		'attrs': {'android:layout_height': '0dp', 'android:layout_weight': '1'}},
	*[{'layout': 'activity_interested_disease', 'id': i, 'cls': 'View', 'parent': p} for i, p in
		(('listView', 'll_interested'), ('tv_add', 'll_noThing'))],
	# WlzxPatient colours its page (ll_patient_bg) white or gray, as its consultation lists are empty or not
	{'layout': 'activity_patient_wlzx', 'id': 'll_patient_bg', 'cls': 'LinearLayout',
		'attrs': {'android:layout_height': '0dp', 'android:layout_weight': '1'}},
	*[{'layout': 'activity_patient_wlzx', 'id': i, 'cls': 'View', 'parent': 'll_patient_bg'} for i in ('btn_check', 'rg', 'fly')],
	# PhoneServiceSetting shows the pause span (rl_timeStop) under the status only while the service is paused
	{'layout': 'activity_phone_service_setting', 'id': 'rl_timeStop', 'cls': 'RelativeLayout', 'order': 1.5},
	{'layout': 'activity_phone_service_setting', 'id': 'tv_stopTime', 'cls': 'View', 'parent': 'rl_timeStop'},
	# RankingListActivity shows one's rank (ll_loverank_now2) on the colleagues' rankings; the weekly ranking
	# shows instead its top and one's rank (ll_love_increase_rank_title), the week's love value and dates
	# (ll_love_increase_title) and the button to the week before
	*[{'layout': 'activity_ranking_list', 'id': i, 'cls': 'View', 'parent': p} for i, p in
		(('tv_loverank_value', 'll_loverank_now2'), ('tv_love_top', 'll_love_increase_rank_title'),
		('tv_loverank_value1', 'll_love_increase_rank_title'), ('tv_loveval_value', 'll_love_increase_title'),
		('tv_loveval_date', 'll_love_increase_title'))],
	*[{'layout': 'activity_ranking_list', 'id': i, 'cls': 'View', 'attrs': {'android:visibility': 'gone'}} for i in
		('ll_love_increase_rank_title', 'btn_doctor_week')],
	{'layout': 'activity_ranking_list', 'id': 'll_love_increase_title', 'cls': 'View', 'order': 9.5, 'attrs': {'android:visibility': 'gone'}},
	# RankingWeekActivity hides the week's ranking (ll_ranking_content) when it is empty
	{'layout': 'activity_ranking_week', 'id': 'll_ranking_content', 'cls': 'View',
		'attrs': {'android:layout_height': '0dp', 'android:layout_weight': '1'}},
	{'layout': 'activity_ranking_week', 'id': 'lv_rankingweek', 'cls': 'View', 'parent': 'll_ranking_content'},
	# the placeholders that the lists show when empty say so; those the code only ever shows start hidden
	*[{'layout': l, 'id': i, 'cls': 'TextView', 'attrs': {'android:text': t}} for l, i, t in (
		('activity_message_love_rank', 'tv_list_nodata', '暂无数据'), ('activity_ranking_list', 'tv_list_nodata', '暂无数据'),
		('activity_ranking_week', 'tv_list_nodata', '暂无数据'), ('activity_mylove', 'tv_no_medal', '暂无奖章'))],
	*[{'layout': l, 'cls': 'TextView', 'parent': p, 'attrs': {'android:text': t}} for l, p, t in (
		('activity_love_histroy', 'layout_empty', '暂无记录'), ('activity_msg_notice_list', 'll_noMsg', '暂无消息'),
		('fragment_message', 'll_noMsg', '暂无消息'), ('activity_phone_clinic', 'll_nothing', '暂无数据'),
		('activity_phone_clinic_record', 'll_nothing', '暂无记录'), ('activity_withdraw_record', 'll_nothing', '暂无记录'),
		('activity_wlzx_list', 'll_nothing', '暂无数据'))],
	*[{'layout': l, 'id': i, 'cls': 'View', 'attrs': {'android:visibility': 'gone'}} for l, i in (
		('activity_love_histroy', 'layout_empty'), ('activity_phone_clinic_record', 'll_nothing'),
		('activity_withdraw_record', 'll_nothing'))],
	# the SMS invitation leaves its contacts list the room: the bottom bar (layout_bom) holds its buttons and the
	# select-all box in a row, the empty view its load button; the add button shows only for a typed number, the
	# letter toast only while scrolling, and the chosen grid takes no share of the height
	{'layout': 'sms_invitation_activity', 'id': 'sms_invitation_layout_bom', 'cls': 'LinearLayout', 'attrs': {'android:orientation': 'horizontal'}},
	*[{'layout': 'sms_invitation_activity', 'id': i, 'cls': 'View', 'parent': p} for i, p in
		(('sms_invitation_btn_all', 'sms_invitation_layout_bom'), ('sms_invitation_btn_OK', 'sms_invitation_layout_bom'),
		('sms_invitation_btn_cancal', 'sms_invitation_layout_bom'), ('sms_list_item_checkbox', 'sms_invitation_layout_bom'),
		('sms_invitation_btn_load', 'sms_invitation_noData'))],
	*[{'layout': 'sms_invitation_activity', 'id': i, 'cls': 'View', 'attrs': {'android:visibility': 'gone'}} for i in
		('sms_invitation_btn_add', 'sms_invitation_txt_scroll_toast')],
	{'layout': 'sms_invitation_activity', 'id': 'sms_invitation_gridview_check', 'cls': 'View',
		'attrs': {'android:layout_height': 'wrap_content', 'android:layout_weight': '0'}},
]

# ---------------------------------------------------------------------------------------------
# R.java
# ---------------------------------------------------------------------------------------------


def read_r():
	txt = open(RJAVA, encoding='utf-8').read()
	r = {}
	for m in re.finditer(r'public static final class (\w+) \{(.*?)\n\t\}', txt, re.S):
		typ, body = m.group(1), m.group(2)
		d = {}
		for mm in re.finditer(r'public static final int (\w+) = (0x[0-9a-fA-F]+);', body):
			d[mm.group(1)] = mm.group(2).lower()
		arrs = {}
		for mm in re.finditer(r'public static final int\[\] (\w+) = \{([^}]*)\}', body):
			arrs[mm.group(1)] = [x.strip().lower() for x in mm.group(2).split(',') if x.strip()]
		r[typ] = d
		if arrs:
			r[typ + '[]'] = arrs
	return r


R = read_r()

# ---------------------------------------------------------------------------------------------
# Java sources
# ---------------------------------------------------------------------------------------------

KEYWORDS = set('if for while switch catch synchronized return new else do try finally throw case'
	' super this instanceof'.split())


def strip_java(src):
	"""Blanks comments and the insides of string/char literals, keeping every offset."""
	out = list(src)
	i, n = 0, len(src)
	while i < n:
		c = src[i]
		if c == '/' and i + 1 < n and src[i + 1] == '/':
			j = src.find('\n', i)
			j = n if j < 0 else j
			for k in range(i, j):
				out[k] = ' '
			i = j
		elif c == '/' and i + 1 < n and src[i + 1] == '*':
			j = src.find('*/', i + 2)
			j = n if j < 0 else j + 2
			for k in range(i, j):
				if out[k] != '\n':
					out[k] = ' '
			i = j
		elif c in '"\'':
			j = i + 1
			while j < n and src[j] != c:
				if src[j] == '\\':
					j += 1
				j += 1
			for k in range(i + 1, min(j, n)):
				if out[k] != '\n':
					out[k] = ' '
			i = j + 1
		else:
			i += 1
	return ''.join(out)


def match_brace(t, i):
	"""t[i] is an opening bracket; returns the index of its partner."""
	pairs = {'{': '}', '(': ')', '[': ']'}
	o, c = t[i], pairs[t[i]]
	depth = 0
	for j in range(i, len(t)):
		if t[j] == o:
			depth += 1
		elif t[j] == c:
			depth -= 1
			if depth == 0:
				return j
	return len(t) - 1


def back_expr(t, end):
	"""The expression ending just before t[end] (identifiers, dots, calls, indexes, a cast in parens)."""
	i = end
	while i > 0:
		c = t[i - 1]
		if c.isalnum() or c in '_.$':
			i -= 1
		elif c in ')]' and (i >= len(t) or not (t[i].isalnum() or t[i] == '_')):
			o = '(' if c == ')' else '['
			depth = 0
			j = i - 1
			while j >= 0:
				if t[j] == c:
					depth += 1
				elif t[j] == o:
					depth -= 1
					if depth == 0:
						break
				j -= 1
			i = j
		elif c.isspace():
			k = i - 1
			while k > 0 and t[k - 1].isspace():
				k -= 1
			if k > 0 and t[k - 1] == '.':
				i = k
			elif i < len(t) and t[i] == '.':
				i = k
			else:
				break
		else:
			break
	return i, re.sub(r'\s+', '', t[i:end])


def cast_before(t, start):
	"""A cast '(Type)' right before t[start]; returns (type, start of cast) or (None, start)."""
	i = start
	while i > 0 and t[i - 1].isspace():
		i -= 1
	if i > 0 and t[i - 1] == ')':
		depth = 0
		j = i - 1
		while j >= 0:
			if t[j] == ')':
				depth += 1
			elif t[j] == '(':
				depth -= 1
				if depth == 0:
					break
			j -= 1
		inner = re.sub(r'\s+', '', t[j + 1:i - 1])
		if re.fullmatch(r'[A-Za-z_][\w.]*(<[\w?,.<> ]*>)?', inner) and inner[0].isupper() or \
				re.fullmatch(r'(android\.|com\.)[\w.]+', inner or ''):
			return re.sub(r'<.*', '', inner), j
	return None, start


class JFile:
	def __init__(self, path, rel):
		self.path = path
		self.rel = rel
		self.src = open(path, encoding='utf-8', errors='replace').read()
		self.t = strip_java(self.src)
		m = re.search(r'^\s*package\s+([\w.]+)\s*;', self.t, re.M)
		self.package = m.group(1) if m else ''
		self.imports = {}
		for m in re.finditer(r'^\s*import\s+([\w.]+)\s*;', self.t, re.M):
			self.imports[m.group(1).split('.')[-1]] = m.group(1)
		self.classes = []  # (name, body_start, body_end, super, outer_index)
		for m in re.finditer(r'\b(class|interface|enum)\s+(\w+)\s*(<[^{]*?>)?\s*'
				r'(extends\s+([\w.]+)\s*(<[^{]*?>)?)?[^{;]*?\{', self.t):
			bs = m.end() - 1
			be = match_brace(self.t, bs)
			sup = m.group(5)
			self.classes.append([m.group(2), bs, be, sup, None])
		for i, c in enumerate(self.classes):
			best = None
			for j, o in enumerate(self.classes):
				if j != i and o[1] < c[1] and c[2] <= o[2]:
					if best is None or o[1] > self.classes[best][1]:
						best = j
			c[4] = best
		self.methods = []  # (name, body_start, body_end, params)
		for m in re.finditer(r'\b(\w+)\s*\(([^;{}()]*)\)\s*(throws\s+[\w.,\s]+)?\{', self.t):
			if m.group(1) in KEYWORDS:
				continue
			bs = m.end() - 1
			self.methods.append((m.group(1), bs, match_brace(self.t, bs), m.group(2)))

	def class_at(self, pos):
		best = None
		for i, c in enumerate(self.classes):
			if c[1] < pos < c[2] and (best is None or c[1] > self.classes[best][1]):
				best = i
		return best

	def method_at(self, pos):
		best = None
		for m in self.methods:
			if m[1] < pos < m[2] and (best is None or m[1] > best[1]):
				best = m
		return best

	def qualify(self, name):
		if name is None:
			return None
		if '.' in name:
			return name
		if name in self.imports:
			return self.imports[name]
		return self.package + '.' + name if self.package else name

	def line(self, pos):
		return self.t.count('\n', 0, pos) + 1


def load_java():
	files = []
	for root in JAVA_ROOTS:
		for d, _, fs in os.walk(root):
			for f in sorted(fs):
				if f.endswith('.java') and not (f == 'R.java' and d.endswith('com/torlelio/hospital')):
					p = os.path.join(d, f)
					files.append(JFile(p, os.path.relpath(p, root)))
	return files


FILES = load_java()
CLASSES = {}  # simple name -> (JFile, class index); also fully qualified name
for jf in FILES:
	for i, c in enumerate(jf.classes):
		CLASSES.setdefault(c[0], (jf, i))
		if c[4] is None:
			CLASSES[jf.package + '.' + c[0]] = (jf, i)


def class_chain(jf, ci):
	"""The class and its project superclasses, as (JFile, class index) pairs."""
	out = []
	seen = set()
	while ci is not None and (jf.rel, ci) not in seen:
		seen.add((jf.rel, ci))
		out.append((jf, ci))
		sup = jf.classes[ci][3]
		if sup is None:
			break
		key = sup.split('.')[-1]
		if key not in CLASSES:
			break
		jf, ci = CLASSES[key]
	return out


def super_names(jf, ci):
	"""Every superclass simple name, as far as the project knows them."""
	names = []
	for f, i in class_chain(jf, ci):
		sup = f.classes[i][3]
		if sup:
			names.append(sup.split('.')[-1])
	return names

# ---------------------------------------------------------------------------------------------
# Which layout holds which view
# ---------------------------------------------------------------------------------------------

LAYOUT_RE = r'R\s*\.\s*layout\s*\.\s*(\w+)'


def class_span_text(jf, ci):
	"""Text of the class body with its nested named classes blanked out."""
	c = jf.classes[ci]
	t = list(jf.t[c[1]:c[2]])
	for j, o in enumerate(jf.classes):
		if o[4] == ci:
			for k in range(o[1] - c[1], o[2] - c[1] + 1):
				if 0 <= k < len(t) and t[k] != '\n':
					t[k] = ' '
	return ''.join(t)


def subclasses(jf, ci):
	name = jf.classes[ci][0]
	out = []
	for f in FILES:
		for i, c in enumerate(f.classes):
			if (f, i) != (jf, ci) and name in super_names(f, i):
				out.append((f, i))
	return out


def method_return_layout(jf, ci, names):
	body = class_span_text(jf, ci)
	for m in re.finditer(r'\b(%s)\s*\(\s*\)\s*\{' % '|'.join(names), body):
		bs = m.end() - 1
		be = match_brace(body, bs)
		ls = re.findall(r'return\s+' + LAYOUT_RE, body[bs:be])
		if ls:
			return ls
	return []


def provided_layout(ctx, names=('getLayout', 'setLayout')):
	"""What getLayout()/setLayout() return for the class ctx (or, for an abstract one, its subclasses)."""
	jf, ci = ctx
	for f, i in class_chain(jf, ci):
		ls = method_return_layout(f, i, names)
		if ls:
			return ls
	out = []
	for f, i in subclasses(jf, ci):
		for l in method_return_layout(f, i, names):
			if l not in out:
				out.append(l)
	return out


def own_layouts(jf, ci):
	"""Layouts a class shows as itself: setContentView, onCreateView, inflate into this, addView."""
	body = class_span_text(jf, ci)
	out = []

	def add(l):
		if l not in out:
			out.append(l)
	for m in re.finditer(r'(?<![\w.)])setContentView\s*\(\s*' + LAYOUT_RE, body):
		add(m.group(1))
	for m in re.finditer(r'\bonCreateView\s*\([^)]*\)\s*\{', body):
		be = match_brace(body, m.end() - 1)
		for l in re.findall(r'return\s+[\w.]*\s*inflate\s*\(\s*' + LAYOUT_RE, body[m.end():be]):
			add(l)
	for m in re.finditer(r'inflate\s*\(\s*(?:\w+\s*,\s*)?' + LAYOUT_RE + r'\s*,\s*this\b', body):
		add(m.group(1))
	for m in re.finditer(r'(\w+)\s*=\s*(?:\(\w+\)\s*)?[\w.()]*?inflate\s*\(\s*(?:[\w.]+\s*,\s*)?' + LAYOUT_RE, body):
		var = m.group(1)
		if re.search(r'(?<![\w.])(addView|setContentView)\s*\(\s*%s\b' % var, body):
			add(m.group(2))
	return out


def base_ids(filename):
	"""Ids a base class looks up without receiver in its own file."""
	for f in FILES:
		if f.rel.endswith(filename):
			return set(re.findall(r'(?<![\w.])findViewById\s*\(\s*R\.id\.(\w+)', f.t)) | \
				set(re.findall(r'getView\(\)\s*\.\s*findViewById\s*\(\s*R\.id\.(\w+)', f.t))
	return set()


BASE_SCREENS = [('BaseActivity', 'layout_base', base_ids('activity/BaseActivity.java')),
	('BaseFragment', 'layout_base_fragment', base_ids('fragment/BaseFragment.java'))]


def self_layouts(ctx, vid=None):
	jf, ci = ctx
	if jf.classes[ci][0] in CLASS_LAYOUT_OVERRIDES:
		return [(l, None) for l in CLASS_LAYOUT_OVERRIDES[jf.classes[ci][0]]]
	chain = class_chain(jf, ci)
	names = [f.classes[i][0] for f, i in chain]
	for base, layout, ids in BASE_SCREENS:
		if base in names and names[0] != base and vid in ids:
			return [(layout, None)]
	for base, layout, ids in BASE_SCREENS:
		if base in names and names[0] != base:
			return [(l, None) for l in provided_layout(ctx, ('getLayout',))]
	for f, i in chain:
		ls = own_layouts(f, i)
		if ls:
			return [(l, None) for l in ls]
	ls = provided_layout(ctx, ('getLayout',))
	if ls:
		return [(l, None) for l in ls]
	if jf.classes[ci][4] is not None:
		return self_layouts((jf, jf.classes[ci][4]), vid)
	return []


def statement_end(t, i):
	depth = 0
	while i < len(t):
		c = t[i]
		if c in '([{':
			depth += 1
		elif c in ')]}':
			depth -= 1
			if depth < 0:
				return i
		elif c == ';' and depth == 0:
			return i
		i += 1
	return i


RECV_SELF = {'', 'this', 'getView()', 'getWindow()', 'super', 'getActivity()', 'getContentView()'}


def classify_rhs(jf, pos, rhs_start, rhs, ctx, depth):
	"""Targets a right-hand side yields: [(layout, parent id)] or None."""
	m = re.search(LAYOUT_RE, rhs)
	if m and ('inflate' in rhs or 'RemoteViews' in rhs):
		return [(m.group(1), None)]
	if re.search(r'inflate\s*\(\s*(getLayout|setLayout)\s*\(\s*\)', rhs):
		return [(l, None) for l in provided_layout(ctx)]
	m = re.search(r'findViewById\s*\(\s*R\.id\.(\w+)\s*\)', rhs)
	if m:
		k = rhs_start + m.start()
		while k > 0 and jf.t[k - 1].isspace():
			k -= 1
		recv = back_expr(jf.t, k - 1)[1] if jf.t[k - 1] == '.' else ''
		parents = resolve(jf, rhs_start + m.start(), recv, ctx, m.group(1), depth + 1)
		return [(l, m.group(1)) for l, _ in parents] if parents else None
	m = re.search(r'ViewHolder\s*\.\s*get\s*\(([^,]+),\s*R\.id\.(\w+)', rhs)
	if m:
		parents = resolve(jf, rhs_start + m.start(), re.sub(r'\s+', '', m.group(1)), ctx, m.group(2), depth + 1)
		return [(l, m.group(2)) for l, _ in parents] if parents else None
	m = re.fullmatch(r'\s*(?:\(\s*[\w.]+\s*\)\s*)?([A-Za-z_][\w.]*)\s*', rhs)
	if m and m.group(1) not in ('null', 'true', 'false'):
		return resolve(jf, rhs_start, m.group(1), ctx, None, depth + 1) or None
	m = re.search(r'\bView\s*\.\s*inflate\s*\(\s*[\w.]+\s*,\s*([a-z]\w*)\s*[,)]', rhs) or \
		re.search(r'(?<!View\.)inflate\s*\(\s*([a-z]\w*)\s*[,)]', rhs)
	if m:
		ls = int_param_layouts(jf, jf.class_at(pos), m.group(1))
		if ls:
			return [(l, None) for l in ls]
	if re.search(r'inflate\s*\(', rhs):
		warn('%s:%d: inflate of a computed layout: %s' % (jf.rel, jf.line(pos), rhs.strip()[:80]))
	return None


def int_param_layouts(jf, ci, name):
	"""Layouts a field set from a constructor argument holds, from the callers' R.layout arguments."""
	if ci is None:
		return []
	cname = jf.classes[ci][0]
	body = class_span_text(jf, ci)
	m = re.search(r'(?:this\.)?%s\s*=\s*(\w+)\s*;' % re.escape(name), body)
	param = m.group(1) if m else name
	out = []
	for cm in re.finditer(r'\b%s\s*\(([^;{}()]*(?:\([^()]*\)[^;{}()]*)*)\)\s*\{' % re.escape(cname), body):
		params = [p.strip() for p in split_args(cm.group(1))]
		idx = next((i for i, p in enumerate(params) if re.search(r'\b%s$' % re.escape(param), p)), None)
		if idx is None:
			continue
		for f in FILES:
			for nm in re.finditer(r'\bnew\s+%s\s*\(' % re.escape(cname), f.t):
				ps = nm.end() - 1
				args = split_args(f.t[ps + 1:match_brace(f.t, ps)])
				if len(args) == len(params):
					lm = re.fullmatch(r'\s*' + LAYOUT_RE + r'\s*', args[idx])
					if lm and lm.group(1) not in out:
						out.append(lm.group(1))
	return out


def files_of(ctx):
	jf, ci = ctx
	out = [jf]
	c = ci
	while c is not None:
		for f, i in class_chain(jf, c):
			if f not in out:
				out.append(f)
		c = jf.classes[c][4]
	return out


def resolve(jf, pos, recv, ctx, vid=None, depth=0):
	"""Targets [(layout, parent id)] for a lookup on receiver recv at pos of jf."""
	if depth > 6:
		return []
	for (suffix, r), ls in RECEIVER_OVERRIDES.items():
		if jf.rel.endswith(suffix) and r == recv:
			return [(l, None) for l in ls]
	if recv in RECV_SELF or re.fullmatch(r'\w+\.this', recv):
		return self_layouts(ctx, vid)
	m = re.fullmatch(r'(.+)\.getWindow\(\)', recv)
	if m:
		d = re.escape(m.group(1))
		mm = re.search(d + r'\s*(\.\s*getWindow\s*\(\s*\)\s*)?\.\s*setContentView\s*\(\s*' + LAYOUT_RE, jf.t)
		if mm:
			return [(mm.group(2), None)]
		return []
	key = recv[5:] if recv.startswith('this.') else recv
	last = key.split('.')[-1]
	if not re.fullmatch(r'[\w.]+', key):
		return []
	if '.' in key:
		pat = r'(?<![\w])(?:\w+\.)?%s\s*=(?!=)' % re.escape(last)
	else:
		pat = r'(?<![\w.])(?:this\.)?%s\s*=(?!=)' % re.escape(key)
	meth = jf.method_at(pos)
	cands = []
	for f in files_of(ctx):
		for m in re.finditer(pat, f.t):
			rs = m.end()
			re_ = statement_end(f.t, rs)
			cands.append((f, m.start(), rs, f.t[rs:re_]))
	scored = []
	for f, s, rs, rhs in cands:
		tg = classify_rhs(f, s, rs, rhs, ctx, depth)
		if not tg:
			continue
		same_m = f is jf and meth is not None and meth[1] < s < meth[2]
		before = f is jf and s < pos
		same_c = f is jf and jf.class_at(s) == jf.class_at(pos)
		scored.append(((same_m and before, same_m, same_c, f is jf, s if before else -s), tg))
	if scored:
		scored.sort(key=lambda x: x[0], reverse=True)
		best = scored[0][0][:4]
		if best[0] or best[1]:
			return scored[0][1]
		out = []
		for sc, tg in scored:
			if sc[:4] == best:
				for x in tg:
					if x not in out:
						out.append(x)
		return out
	# a parameter: the class's row layout, or what the callers pass
	if meth is not None and '.' not in key:
		params = [p.strip() for p in meth[3].split(',')]
		idx = None
		for i, p in enumerate(params):
			if re.search(r'\b%s$' % re.escape(key), p):
				idx = i
		if idx is not None:
			out = []
			if meth[0] in ('getView', 'getChildView', 'getGroupView', 'getDropDownView'):
				ci = jf.class_at(pos)
				for l in re.findall(r'inflate\s*\(\s*(?:\w+\s*,\s*)?' + LAYOUT_RE, class_span_text(jf, ci)):
					if (l, None) not in out:
						out.append((l, None))
				if out:
					return out
			for f in files_of(ctx) + [x for x in FILES if x not in files_of(ctx)]:
				for m in re.finditer(r'(?<![\w])%s\s*\(' % re.escape(meth[0]), f.t):
					if f is jf and m.start() == jf.t.rfind(meth[0], 0, meth[1]):
						continue
					ps = m.end() - 1
					pe = match_brace(f.t, ps)
					args = split_args(f.t[ps + 1:pe])
					if len(args) != len(params) or re.search(r'\b[A-Z]\w*\s+\w+$', args[idx].strip()):
						continue
					a = re.sub(r'\s+', '', args[idx])
					if not re.fullmatch(r'[\w.()]+', a):
						continue
					cctx = (f, f.class_at(m.start())) if f is not jf and not (f in files_of(ctx)) else ctx
					for x in resolve(f, m.start(), a, cctx, vid, depth + 1):
						if x not in out:
							out.append(x)
			if out:
				return out
	return []


def split_args(s):
	out, depth, cur = [], 0, ''
	for c in s:
		if c in '([{<':
			depth += 1
		elif c in ')]}>':
			depth -= 1
		if c == ',' and depth == 0:
			out.append(cur)
			cur = ''
		else:
			cur += c
	if cur.strip():
		out.append(cur)
	return out


def declared_type(jf, name):
	for m in re.finditer(r'(?<![\w.])([A-Z][\w.]*)(?:\s*<[^;=()]*?>)?\s+%s\s*[;=,)]' % re.escape(name), jf.t):
		return m.group(1)
	return None


LOOKUPS = []  # dicts: layout, parent, id, cast, where


def scan_lookups():
	for jf in FILES:
		t = jf.t
		sites = []
		for m in re.finditer(r'findViewById\s*\(\s*R\s*\.\s*id\s*\.\s*(\w+)\s*\)', t):
			k = m.start()
			while k > 0 and t[k - 1].isspace():
				k -= 1
			if k > 0 and t[k - 1] == '.':
				start, recv = back_expr(t, k - 1)
			else:
				start, recv = m.start(), ''
			sites.append((m.start(), m.end(), recv, m.group(1), start))
		for m in re.finditer(r'(?<![\w.])ViewHolder\s*\.\s*get\s*\(', t):
			ps = m.end() - 1
			pe = match_brace(t, ps)
			args = split_args(t[ps + 1:pe])
			if len(args) == 2:
				mm = re.fullmatch(r'\s*R\s*\.\s*id\s*\.\s*(\w+)\s*', args[1])
				if mm:
					sites.append((m.start(), pe + 1, re.sub(r'\s+', '', args[0]), mm.group(1), m.start()))
		for m in re.finditer(r'([\w.]+)\s*\.\s*(setTextViewText|setImageViewResource|setProgressBar|setViewVisibility|setImageViewBitmap|setOnClickPendingIntent)\s*\(\s*R\.id\.(\w+)', t):
			kind = {'setTextViewText': 'TextView', 'setImageViewResource': 'ImageView', 'setImageViewBitmap': 'ImageView',
				'setProgressBar': 'ProgressBar'}.get(m.group(2))
			sites.append((m.start(), m.end(), m.group(1), m.group(3), m.start(), kind))
		for s in sites:
			pos, end, recv, vid, rstart = s[:5]
			cast = s[5] if len(s) > 5 else None
			cstart = rstart
			if cast is None:
				cast, cstart = cast_before(t, rstart)
			# the variable the view goes into, and what the code does with it (for labels)
			mm = re.search(r'(?:(?<![\w])([A-Z][\w.]*)(?:<[^;=]*?>)?\s+)?((?:\w+\.)?(\w+))\s*=\s*$', t[max(0, cstart - 200):cstart])
			var = mm.group(3) if mm else None
			if cast is None and mm:
				cast = mm.group(1) or declared_type(jf, mm.group(3))
			uses = set(re.findall(r'^\s*\)?\s*\.\s*(\w+)', t[end:end + 80])[:1])
			if var:
				uses |= set(re.findall(r'(?<![\w])%s\s*\.\s*(set\w+)\s*\(' % re.escape(var), t))
			if re.search(r'\bcase\s+R\.id\.%s\s*:' % re.escape(vid), t):
				uses.add('setOnClickListener')
			# views gathered in an array (tabs) get their listener in a loop
			if re.search(r'new\s+\w+\s*\[\s*\]\s*\{[^;{}]*$', t[max(0, cstart - 300):cstart]) and \
					re.search(r'\.\s*setOnClickListener\s*\(', t):
				uses.add('setOnClickListener')
			ci = jf.class_at(pos)
			if ci is None:
				continue
			targets = resolve(jf, pos, recv, (jf, ci), vid)
			where = '%s:%d' % (jf.rel, jf.line(pos))
			if VERBOSE:
				print('%-55s %-25s %-28s %-14s -> %s' % (where, recv[:25], vid, cast, targets))
			if not targets:
				warn('%s: no layout found for %s (receiver %r)' % (where, vid, recv))
			for l, p in targets:
				LOOKUPS.append({'layout': l, 'parent': p, 'id': vid, 'cast': cast or 'View', 'where': where,
					'file': jf, 'pos': pos, 'uses': uses})

# ---------------------------------------------------------------------------------------------
# View classes
# ---------------------------------------------------------------------------------------------

# android view classes: simple name -> (package, superclass simple name)
ANDROID_VIEWS = {
	'View': ('android.view', None), 'ViewGroup': ('android.view', 'View'),
	'SurfaceView': ('android.view', 'View'), 'TextureView': ('android.view', 'View'),
	'TextView': ('android.widget', 'View'), 'Button': ('android.widget', 'TextView'),
	'CompoundButton': ('android.widget', 'Button'), 'CheckBox': ('android.widget', 'CompoundButton'),
	'RadioButton': ('android.widget', 'CompoundButton'), 'ToggleButton': ('android.widget', 'CompoundButton'),
	'Switch': ('android.widget', 'CompoundButton'), 'EditText': ('android.widget', 'TextView'),
	'AutoCompleteTextView': ('android.widget', 'EditText'),
	'MultiAutoCompleteTextView': ('android.widget', 'AutoCompleteTextView'),
	'CheckedTextView': ('android.widget', 'TextView'), 'Chronometer': ('android.widget', 'TextView'),
	'ImageView': ('android.widget', 'View'), 'ImageButton': ('android.widget', 'ImageView'),
	'ProgressBar': ('android.widget', 'View'), 'AbsSeekBar': ('android.widget', 'ProgressBar'),
	'SeekBar': ('android.widget', 'AbsSeekBar'), 'RatingBar': ('android.widget', 'AbsSeekBar'),
	'LinearLayout': ('android.widget', 'ViewGroup'), 'RelativeLayout': ('android.widget', 'ViewGroup'),
	'FrameLayout': ('android.widget', 'ViewGroup'), 'AbsoluteLayout': ('android.widget', 'ViewGroup'),
	'RadioGroup': ('android.widget', 'LinearLayout'), 'TableLayout': ('android.widget', 'LinearLayout'),
	'TableRow': ('android.widget', 'LinearLayout'), 'ScrollView': ('android.widget', 'FrameLayout'),
	'HorizontalScrollView': ('android.widget', 'FrameLayout'), 'AdapterView': ('android.widget', 'ViewGroup'),
	'AbsListView': ('android.widget', 'AdapterView'), 'ListView': ('android.widget', 'AbsListView'),
	'GridView': ('android.widget', 'AbsListView'), 'ExpandableListView': ('android.widget', 'ListView'),
	'AbsSpinner': ('android.widget', 'AdapterView'), 'Spinner': ('android.widget', 'AbsSpinner'),
	'Gallery': ('android.widget', 'AbsSpinner'), 'ViewAnimator': ('android.widget', 'FrameLayout'),
	'ViewFlipper': ('android.widget', 'ViewAnimator'), 'ViewSwitcher': ('android.widget', 'ViewAnimator'),
	'TabHost': ('android.widget', 'FrameLayout'), 'TabWidget': ('android.widget', 'LinearLayout'),
	'WebView': ('android.webkit', 'AbsoluteLayout'), 'VideoView': ('android.widget', 'SurfaceView'),
	'ViewPager': ('android.support.v4.view', 'ViewGroup'),
}
CONCRETE = {'ViewGroup': 'LinearLayout', 'AdapterView': 'ListView', 'AbsListView': 'ListView',
	'AbsSpinner': 'Spinner', 'CompoundButton': 'CheckBox', 'AbsSeekBar': 'SeekBar',
	'ViewAnimator': 'ViewFlipper', 'Checkable': 'CheckBox'}
ANDROID_FQN = {k: v[0] + '.' + k for k, v in ANDROID_VIEWS.items()}
FQN_ANDROID = {v: k for k, v in ANDROID_FQN.items()}


def qualify_view(jf, name):
	"""Fully qualified view class for a cast written in jf."""
	name = re.sub(r'\s+', '', name)
	if '.' in name:
		if name in FQN_ANDROID:
			return name
		head = name.split('.')[0]
		if head in jf.imports:  # Outer.Inner
			return jf.imports[head] + name[len(head):]
		return name
	if name in jf.imports:
		return jf.imports[name]
	if name in ANDROID_VIEWS or name in CONCRETE:
		return ANDROID_FQN.get(name, 'android.widget.' + name)
	if name in CLASSES:
		f, i = CLASSES[name]
		return f.package + '.' + name
	return jf.package + '.' + name


def project_class(fqn):
	simple = fqn.split('.')[-1]
	if simple in CLASSES:
		f, i = CLASSES[simple]
		if f.package + '.' + simple == fqn:
			return f, i
	return None


def ancestors(fqn):
	"""fqn and its superclasses (fully qualified), as far as known."""
	out = []
	seen = set()
	while fqn and fqn not in seen:
		seen.add(fqn)
		out.append(fqn)
		if fqn in FQN_ANDROID:
			sup = ANDROID_VIEWS[FQN_ANDROID[fqn]][1]
			fqn = ANDROID_FQN[sup] if sup else None
			continue
		pc = project_class(fqn)
		if pc is None:
			break
		f, i = pc
		sup = f.classes[i][3]
		fqn = qualify_view(f, sup) if sup else None
	return out


def is_a(fqn, base):
	return ANDROID_FQN.get(base, base) in ancestors(fqn)


def known(fqn):
	"""Whether the class hierarchy of fqn reaches an android class."""
	return any(a in FQN_ANDROID for a in ancestors(fqn))


def most_specific(casts, where):
	cs = []
	for c in casts:
		if c not in cs:
			cs.append(c)
	best = None
	for c in cs:
		anc = ancestors(c)
		if all(o in anc for o in cs):
			best = c
	if best is None:
		best = max(cs, key=lambda c: (len(ancestors(c)), cs.count(c)))
		warn('%s: incompatible casts %s; using %s' % (where, ', '.join(c.split('.')[-1] for c in cs),
			best.split('.')[-1]))
	simple = FQN_ANDROID.get(best)
	if simple in CONCRETE:
		best = ANDROID_FQN[CONCRETE[simple]]
	if best.endswith('.Checkable'):
		best = ANDROID_FQN['CheckBox']
	pc = project_class(best)
	if pc and re.search(r'\babstract\s+class\s+%s\b' % pc[0].classes[pc[1]][0], pc[0].t):
		warn('%s: cast to abstract %s' % (where, best))
	return best


def xml_tag(fqn):
	simple = FQN_ANDROID.get(fqn)
	if simple and ANDROID_VIEWS[simple][0] in ('android.widget', 'android.view', 'android.webkit'):
		return simple
	return fqn

# ---------------------------------------------------------------------------------------------
# Layout model
# ---------------------------------------------------------------------------------------------

CODE_LAYOUTS = []  # every R.layout the code names, in order
NODES = {}  # layout -> {id: node}
LP_NEEDS = []  # (layout, id, parent class simple name, where)
ROOT_CASTS = {}  # layout -> set of fqn
SCREENS = set()  # layouts shown as a whole screen (match_parent root)


def add_node(layout, vid, cast, parent, where, attrs=None, order=None):
	nodes = NODES.setdefault(layout, {})
	n = nodes.get(vid)
	if n is None:
		n = nodes[vid] = {'id': vid, 'casts': [], 'parent': None, 'where': where, 'attrs': {},
			'order': len(nodes) if order is None else order}
	if cast:
		n['casts'].append(cast)
	if parent and parent != vid:
		n['parent'] = parent
	if attrs:
		n['attrs'].update(attrs)
	if order is not None:
		n['order'] = order
	return n


def lookup_sites_in(f, rs, re_):
	return [l for l in LOOKUPS if l['file'] is f and rs <= l['pos'] <= re_]


def resolve_view(jf, pos, expr, ctx, depth=0):
	"""(layout, id) pairs of the looked-up view an expression holds."""
	expr = re.sub(r'\s+', '', expr)
	if depth > 4 or not re.fullmatch(r'[\w.]+', expr):
		return []
	last = expr.split('.')[-1]
	pat = (r'(?<![\w])(?:\w+\.)?%s\s*=(?!=)' if '.' in expr else r'(?<![\w.])(?:this\.)?%s\s*=(?!=)') % re.escape(last)
	out = []
	for f in files_of(ctx):
		for m in re.finditer(pat, f.t):
			rs = m.end()
			re_ = statement_end(f.t, rs)
			rhs = f.t[rs:re_]
			hits = lookup_sites_in(f, rs, re_)
			if hits:
				for l in hits:
					if (l['layout'], l['id']) not in out:
						out.append((l['layout'], l['id']))
			else:
				mm = re.fullmatch(r'\s*(?:\(\s*[\w.]+\s*\)\s*)?([A-Za-z_][\w.]*)\s*', rhs)
				if mm and mm.group(1) != expr:
					for x in resolve_view(f, rs, mm.group(1), ctx, depth + 1):
						if x not in out:
							out.append(x)
	return out


def scan_model():
	for jf in FILES:
		for m in re.finditer(LAYOUT_RE, jf.t):
			if m.group(1) not in CODE_LAYOUTS:
				CODE_LAYOUTS.append(m.group(1))
	# screens: what activities, fragments and custom views show as themselves
	for jf in FILES:
		for ci in range(len(jf.classes)):
			for l in own_layouts(jf, ci) + method_return_layout(jf, ci, ('getLayout',)):
				SCREENS.add(l)
	for l in LOOKUPS:
		n = add_node(l['layout'], l['id'], qualify_view(l['file'], l['cast']), l['parent'], l['where'])
		n.setdefault('uses', set()).update(l['uses'])
	for jf in FILES:
		t = jf.t
		# fragment containers
		for m in re.finditer(r'\.\s*(add|replace)\s*\(\s*R\.id\.(\w+)\s*,', t):
			ci = jf.class_at(m.start())
			for l, _ in self_layouts((jf, ci)) if ci is not None else []:
				add_node(l, m.group(2), ANDROID_FQN['FrameLayout'], None, '%s:%d' % (jf.rel, jf.line(m.start())))
				FRAGMENT_CONTAINERS.add(m.group(2))
				SCREENS.add(l)
		# radio buttons a RadioGroup listener switches on
		for m in re.finditer(r'\bonCheckedChanged\s*\(\s*RadioGroup\b[^)]*\)\s*\{', t):
			be = match_brace(t, m.end() - 1)
			ci = jf.class_at(m.start())
			for cm in re.finditer(r'\bcase\s+R\.id\.(\w+)\s*:', t[m.end():be]):
				vid = cm.group(1)
				for l, _ in self_layouts((jf, ci)) if ci is not None else []:
					if vid not in NODES.get(l, {}):
						add_node(l, vid, ANDROID_FQN['RadioButton'], None, '%s:%d' % (jf.rel, jf.line(m.end() + cm.start())))
		# switch (group.getCheckedRadioButtonId()) { case R.id.x: ... }: radio buttons of that group
		for m in re.finditer(r'(?:(\w+)\s*=\s*)?([\w.]+)\s*\.\s*getCheckedRadioButtonId\s*\(\s*\)', t):
			sel = re.escape(m.group(1)) if m.group(1) else re.escape(m.group(0))
			ci = jf.class_at(m.start())
			sm = re.compile(r'switch\s*\(\s*%s\s*\)\s*\{' % sel).search(t, m.start())
			if ci is None or not sm or sm.start() - m.end() > 400:
				continue
			groups = resolve_view(jf, m.start(), m.group(2), (jf, ci))
			be = match_brace(t, sm.end() - 1)
			for cm in re.finditer(r'\bcase\s+R\.id\.(\w+)\s*:', t[sm.end():be]):
				for l, g in groups:
					add_node(l, cm.group(1), ANDROID_FQN['RadioButton'], g, '%s:%d' % (jf.rel, jf.line(sm.start())))
		# (X.LayoutParams) v.getLayoutParams() and v.setLayoutParams(new X.LayoutParams(...))
		for m in re.finditer(r'\.\s*getLayoutParams\s*\(\s*\)', t):
			start, expr = back_expr(t, m.start())
			cast, _ = cast_before(t, start)
			if not cast or not cast.endswith('LayoutParams'):
				continue
			need = cast.split('.')[-2] if '.' in cast else None
			if need not in ('LinearLayout', 'RelativeLayout', 'FrameLayout'):
				continue
			ci = jf.class_at(m.start())
			where = '%s:%d' % (jf.rel, jf.line(m.start()))
			vs = resolve_view(jf, m.start(), expr, (jf, ci))
			if not vs:
				warn('%s: %s cast of the layout params of %r, a view the scan cannot place' % (where, cast, expr))
			for l, vid in vs:
				LP_NEEDS.append((l, vid, need, where))
		for m in re.finditer(r'([\w.]+)\s*\.\s*setLayoutParams\s*\(\s*new\s+(?:[\w.]*\.)?(LinearLayout|RelativeLayout|FrameLayout)\.LayoutParams\b', t):
			ci = jf.class_at(m.start())
			for l, vid in resolve_view(jf, m.start(), m.group(1), (jf, ci)):
				LP_NEEDS.append((l, vid, m.group(2), '%s:%d' % (jf.rel, jf.line(m.start()))))
		# a cast of an inflated root
		for m in re.finditer(r'\(\s*([A-Z][\w.]*)\s*\)\s*(?=[A-Za-z_])[\w.()]*?inflate\s*\(\s*(?:[\w.]+\s*,\s*)?' + LAYOUT_RE, t):
			if m.group(1).endswith('.this'):
				continue
			ROOT_CASTS.setdefault(m.group(2), set()).add(qualify_view(jf, m.group(1)))
	for jf in FILES:
		t = jf.t
		# ArrayAdapter rows: (context, R.layout.row[, R.id.text], items)
		for m in re.finditer(r'\bnew\s+ArrayAdapter\b[^(]*\(', t):
			ps = m.end() - 1
			args = split_args(t[ps + 1:match_brace(t, ps)])
			lm = re.fullmatch(r'\s*' + LAYOUT_RE + r'\s*', args[1]) if len(args) > 2 else None
			if not lm:
				continue
			im = re.fullmatch(r'\s*R\s*\.\s*id\s*\.\s*(\w+)\s*', args[2])
			if im and len(args) > 3:
				add_node(lm.group(1), im.group(1), ANDROID_FQN['TextView'], None, '%s:%d' % (jf.rel, jf.line(m.start())))
			else:
				ROOT_CASTS.setdefault(lm.group(1), set()).add(ANDROID_FQN['TextView'])
		# ((X) v).m(...) where v holds an inflated layout's root
		for m in re.finditer(r'\(\s*\(\s*([A-Z][\w.]*)\s*\)\s*([A-Za-z_][\w.]*)\s*\)', t):
			ci = jf.class_at(m.start())
			if ci is None or m.group(2) in RECV_SELF or not is_a(qualify_view(jf, m.group(1)), 'View'):
				continue
			for l, p in resolve(jf, m.start(), m.group(2), (jf, ci)):
				if p is None and (l not in NODES or not any(n['parent'] is None and n['id'] == m.group(2) for n in NODES[l].values())):
					ROOT_CASTS.setdefault(l, set()).add(qualify_view(jf, m.group(1)))
	for k, e in enumerate(EXTRA_VIEWS):
		n = add_node(e['layout'], e.get('id') or e.get('key') or '#%d' % k, ANDROID_FQN.get(e['cls'], e['cls']), e.get('parent'),
			'override', e.get('attrs'), e.get('order'))
		n['id'] = e.get('id')

# ---------------------------------------------------------------------------------------------
# Layout XML
# ---------------------------------------------------------------------------------------------

TEXT_DARK = '#FF333333'
PREFIX_TOKENS = {'btn', 'bt', 'button', 'rb', 'cb', 'ck', 'chk', 'tv', 'txt', 'rbtn', 'tb', 'sw', 'rl', 'll', 'layout',
	'lay', 'v', 'iv', 'img', 'fl'}
LINK_COLOR = '#FF1565C0'


def words(vid):
	toks = [t for t in re.split(r'_|(?<=[a-z0-9])(?=[A-Z])', vid) if t]
	idx = max([i for i, t in enumerate(toks) if t.lower() in PREFIX_TOKENS] or [-1])
	rest = toks[idx + 1:] or toks
	return ' '.join(t.lower() if not t.isupper() else t for t in rest[-2:])


def esc(s):
	return s.replace('&', '&amp;').replace('<', '&lt;').replace('"', '&quot;')


class El:
	def __init__(self, tag, attrs=None, children=None, comment=None):
		self.tag = tag
		self.attrs = list(attrs or [])
		self.children = list(children or [])
		self.comment = comment

	def set(self, k, v):
		self.attrs = [(a, b) for a, b in self.attrs if a != k] + [(k, v)]

	def get(self, k):
		for a, b in self.attrs:
			if a == k:
				return b
		return None

	def render(self, depth=0, root=False):
		ind = '\t' * depth
		out = []
		if self.comment:
			out.append('%s<!-- %s -->' % (ind, self.comment))
		attrs = list(self.attrs)
		if root:
			attrs = [('xmlns:android', ANDROID_NS)] + attrs
		head = ind + '<' + self.tag
		if attrs:
			head += '\n' + '\n'.join('%s\t%s="%s"' % (ind, a, esc(str(b))) for a, b in attrs)
		if self.children:
			out.append(head + '>')
			for c in self.children:
				out.append(c.render(depth + 1))
			out.append('%s</%s>' % (ind, self.tag))
		else:
			out.append(head + ' />')
		return '\n'.join(out)


def view_el(cls, vid, screen, parent_cls, label=False):
	"""An element for a view of class cls (fully qualified) with its plain look; label: a control the
	code never puts text in gets a word from its id, so that it shows."""
	if vid and ('line' in vid.lower() or 'bg' in [x.lower() for x in re.split(r'_|(?<=[a-z0-9])(?=[A-Z])', vid)]):
		label = False  # dividers and the dimmed backdrops of pop-ups stay plain
	if label and cls == ANDROID_FQN['View']:
		cls = ANDROID_FQN['TextView']
	e = El(xml_tag(cls))
	if vid:
		e.set('android:id', '@+id/' + vid)
	vertical_parent = parent_cls in ('LinearLayout', 'RadioGroup') or parent_cls is None
	big = any(is_a(cls, b) for b in ('AdapterView', 'ScrollView', 'WebView', 'ViewPager', 'VideoView')) and \
		not is_a(cls, 'Spinner') and not is_a(cls, 'Gallery')
	custom_group = cls not in FQN_ANDROID and is_a(cls, 'ViewGroup') and not big
	lname = (vid or '').lower()
	w, h = 'match_parent', 'wrap_content'
	if big or custom_group or (cls in FQN_ANDROID and FQN_ANDROID[cls] == 'FrameLayout' and vid and
			vid in FRAGMENT_CONTAINERS):
		if screen and vertical_parent:
			h = '0dp'
			e.set('android:layout_width', w)
			e.set('android:layout_height', h)
			e.set('android:layout_weight', '1')
			w = None
		elif screen:
			h = 'match_parent'
		elif is_a(cls, 'AdapterView') or custom_group:
			h = 'wrap_content'
		else:
			h = '200dp'
		if is_a(cls, 'GridView'):
			e.set('android:numColumns', '4')
	elif is_a(cls, 'ProgressBar'):
		if 'progress' in lname and not is_a(cls, 'AbsSeekBar'):
			e.set('style', '?android:attr/progressBarStyleHorizontal')
		elif not is_a(cls, 'AbsSeekBar'):
			w = 'wrap_content'
	elif is_a(cls, 'Button'):
		w = 'wrap_content'
		e.set('android:text', words(vid) if vid else '')
		if cls not in FQN_ANDROID or FQN_ANDROID[cls] not in ('Button',):
			e.set('android:textColor', TEXT_DARK)
	elif is_a(cls, 'TextView'):
		e.set('android:textColor', TEXT_DARK)
		e.set('android:textSize', '15sp')
		if not is_a(cls, 'EditText'):
			e.set('android:padding', '6dp')
			if label and vid:
				e.set('android:text', words(vid))
				e.set('android:textColor', LINK_COLOR)
				e.set('android:padding', '10dp')
	elif is_a(cls, 'ImageView'):
		w = h = '48dp'
	elif is_a(cls, 'ViewGroup'):
		if cls in FQN_ANDROID and FQN_ANDROID[cls] in ('LinearLayout', 'RadioGroup', 'TableLayout'):
			e.set('android:orientation', 'vertical')
		if label and vid and FQN_ANDROID.get(cls) in ('LinearLayout', 'RelativeLayout', 'FrameLayout'):
			e.children.append(El('TextView', A(w='wrap_content', h='wrap_content', text=words(vid),
				textColor=LINK_COLOR, textSize='15sp', padding='10dp')))
	elif cls == ANDROID_FQN['View']:
		if 'line' in lname:
			h = '1dp'
			e.set('android:background', '#FFDDDDDD')
		elif lname.endswith('bg') or lname.startswith('v_bg'):
			h = '40dp'
			e.set('android:background', '#66000000')
		else:
			w = h = '12dp'
	else:
		# a custom view of a class the scan cannot place: let it measure itself
		w = h = 'wrap_content' if known(cls) else 'match_parent'
	if w is not None:
		e.attrs = [('android:layout_width', w), ('android:layout_height', h)] + e.attrs
	if e.get('android:id'):
		e.attrs = [('android:id', e.get('android:id'))] + [a for a in e.attrs if a[0] != 'android:id']
	return e


FRAGMENT_CONTAINERS = set()


def build_layout(name):
	nodes = NODES.get(name, {})
	screen = name in SCREENS
	cls = {}
	for k, n in nodes.items():
		cls[k] = most_specific(n['casts'], '%s/%s (%s)' % (name, k, n['where'])) if n['casts'] else ANDROID_FQN['View']
	# parents must be view groups that are not adapter views
	kids = {}
	for k, n in nodes.items():
		p = n['parent']
		if p is not None and p not in nodes:
			warn('%s: %s is looked up inside %s, which the scan did not place; put at the root' % (name, k, p))
			p = None
		if p is not None:
			if cls[p] == ANDROID_FQN['View']:
				cls[p] = ANDROID_FQN['LinearLayout']
			if not is_a(cls[p], 'ViewGroup') and known(cls[p]):
				warn('%s: %s is looked up inside %s, a %s; put at the root' % (name, k, p, cls[p]))
				p = None
			elif is_a(cls[p], 'AdapterView'):
				warn('%s: %s is looked up inside the adapter view %s; put at the root' % (name, k, p))
				p = None
		n['_p'] = p
		kids.setdefault(p, []).append(k)
	# radio buttons at the root go into the radio group whose name fits them
	groups = [k for k in nodes if is_a(cls[k], 'RadioGroup')]
	for k in list(kids.get(None, [])):
		if is_a(cls[k], 'RadioButton') and groups:
			def score(g):
				gt = set(re.split(r'_|(?<=[a-z])(?=[A-Z])', g.lower())) - {'rg', 'group', 'radiogroup'}
				kt = set(re.split(r'_|(?<=[a-z])(?=[A-Z])', re.sub(r'\d+$', '', k).lower())) - {'rb', 'rbtn', 'radio'}
				return len(gt & kt)
			best = max(groups, key=score)
			if score(best) > 0 or len(groups) == 1:
				kids[None].remove(k)
				kids.setdefault(best, []).append(k)
				nodes[k]['_p'] = best
	need = {}
	for l, vid, x, where in LP_NEEDS:
		if l == name and vid in nodes:
			need.setdefault(vid, set()).add(x)

	root_cls = ROOT_CLASS_OVERRIDES.get(name)
	if root_cls is None and name in ROOT_CASTS:
		rc = most_specific(list(ROOT_CASTS[name]), name + ' root')
		root_cls = FQN_ANDROID.get(rc, rc)
	if root_cls is None:
		root_cls = 'LinearLayout'
	if root_cls in ANDROID_VIEWS and not is_a(ANDROID_FQN[root_cls], 'ViewGroup') and nodes:
		warn('%s: root must be a %s but the code looks up views in it; using LinearLayout' % (name, root_cls))
		root_cls = 'LinearLayout'
	root = El(root_cls if root_cls in ANDROID_VIEWS else root_cls)
	root.set('android:layout_width', 'match_parent')
	root.set('android:layout_height', 'match_parent' if screen else 'wrap_content')
	if root_cls in ('LinearLayout', 'RadioGroup'):
		root.set('android:orientation', 'vertical')
	if root_cls == 'TextView':
		root.set('android:textColor', TEXT_DARK)
		root.set('android:textSize', '16sp')
		root.set('android:padding', '10dp')
	root.set('android:background', '#FFFFFFFF')

	def simple_of(c):
		return FQN_ANDROID.get(c) or next((FQN_ANDROID[a] for a in ancestors(c) if a in FQN_ANDROID), None)

	def fill(parent_el, parent_key, parent_simple):
		ks = sorted(kids.get(parent_key, []), key=lambda k: nodes[k]['order'])
		target = parent_el
		if parent_simple in ('ScrollView', 'HorizontalScrollView') and len(ks) > 0:
			inner = El('LinearLayout', [('android:layout_width', 'match_parent'),
				('android:layout_height', 'wrap_content'), ('android:orientation', 'vertical')])
			parent_el.children.append(inner)
			target, parent_simple = inner, 'LinearLayout'
		prev_id = None
		for k in ks:
			n = nodes[k]
			c = cls[k]
			here = parent_simple
			wrap = None
			for x in sorted(need.get(k, ())):
				if not (here and is_a(ANDROID_FQN.get(here, here), x)):
					wrap = El(x, [('android:layout_width', 'match_parent'), ('android:layout_height', 'wrap_content')])
					if x == 'LinearLayout':
						wrap.set('android:orientation', 'vertical')
					here = x
			uses = n.get('uses', set())
			label = 'setOnClickListener' in uses and not uses & {'setText', 'setHint', 'setBackgroundResource',
				'setBackgroundDrawable', 'setBackgroundColor', 'setImageResource', 'setImageBitmap',
				'setImageDrawable'} and not kids.get(k)
			e = view_el(c, n['id'], screen and wrap is None, here if here in ('LinearLayout', 'RadioGroup',
				'RelativeLayout', 'FrameLayout') else 'other', label)
			for a, b in n['attrs'].items():
				e.set(a, b)
			if kids.get(k):
				fill(e, k, simple_of(c))
			holder = wrap or e
			if wrap is not None:
				wrap.children.append(e)
			if parent_simple == 'RelativeLayout' and prev_id and n['attrs'].get('android:layout_below') != '':
				holder.set('android:layout_below', '@id/' + prev_id)
			holder.attrs = [(a, b) for a, b in holder.attrs if b != '']  # '' drops an attribute (an overlay's layout_below)
			if wrap is None and n['id']:
				prev_id = n['id']
			target.children.append(holder)
	if root_cls in ANDROID_VIEWS and is_a(ANDROID_FQN[root_cls], 'ViewGroup') or root_cls not in ANDROID_VIEWS:
		fill(root, None, root_cls)
	return root


def A(**kw):
	"""android: attributes from keywords (width/height shortcuts)."""
	out = []
	for k, v in kw.items():
		k = {'w': 'layout_width', 'h': 'layout_height'}.get(k, k)
		out.append(('android:' + k, v))
	return out


def panels(content_id_cls='LinearLayout'):
	"""Content area with the loading and error panels over it (GONE until shown)."""
	return [
		El('LinearLayout', A(id='@+id/ll_baseContent', w='match_parent', h='match_parent', orientation='vertical')),
		El('RelativeLayout', A(id='@+id/rl_pb', w='match_parent', h='match_parent', background='#FFFFFFFF',
			visibility='gone'), [El('ProgressBar', A(id='@+id/pb', w='wrap_content', h='wrap_content',
			layout_centerInParent='true'))]),
		El('RelativeLayout', A(id='@+id/rl_error', w='match_parent', h='match_parent', background='#FFFFFFFF',
			clickable='true', visibility='gone'), [El('ImageView', A(id='@+id/iv_error', w='64dp', h='64dp',
			layout_centerInParent='true', src='@android:drawable/ic_dialog_alert'))]),
	]


def layout_base():
	title = El('LinearLayout', A(w='match_parent', h='48dp', orientation='horizontal', gravity='center_vertical',
		background='#FFE3EAF2', paddingLeft='4dp', paddingRight='4dp'), [
		El('Button', A(id='@+id/common_title_return', w='wrap_content', h='wrap_content', text='back',
			visibility='gone')),
		El('TextView', A(id='@+id/common_title_name', w='0dp', h='wrap_content', layout_weight='1',
			textColor='#FF222222', textSize='18sp', textStyle='bold', singleLine='true', paddingLeft='8dp')),
		El('TextView', A(id='@+id/common_title_tip', w='wrap_content', h='wrap_content', textColor='#FF555555',
			textSize='13sp', visibility='gone')),
		El('ProgressBar', A(id='@+id/common_title_pb', w='24dp', h='24dp', visibility='gone')),
		El('Button', A(id='@+id/common_title_right', w='wrap_content', h='wrap_content', textColor='#FF222222',
			visibility='gone')),
		El('Button', A(id='@+id/btn_right', w='wrap_content', h='wrap_content', text='more', visibility='gone')),
	], comment='title bar: BaseActivity casts common_title_right\'s params to LinearLayout.LayoutParams')
	body = El('RelativeLayout', A(w='match_parent', h='0dp', layout_weight='1'), panels())
	return El('LinearLayout', A(w='match_parent', h='match_parent', orientation='vertical',
		background='#FFFFFFFF'), [title, body])


def layout_base_fragment():
	# BaseFragment casts rl_error's params to RelativeLayout.LayoutParams
	return El('RelativeLayout', A(w='match_parent', h='match_parent', background='#FFFFFFFF'), panels())


TEMPLATES = {'layout_base': layout_base, 'layout_base_fragment': layout_base_fragment}


def ids_in(el, out=None):
	out = [] if out is None else out
	v = el.get('android:id')
	if v and v.startswith('@+id/'):
		out.append(v[5:])
	for c in el.children:
		ids_in(c, out)
	return out

# ---------------------------------------------------------------------------------------------
# Drawables: solid placeholders
# ---------------------------------------------------------------------------------------------

import colorsys


def png(w, h, rgba):
	"""A solid w x h RGBA PNG, written with zlib only."""
	def chunk(typ, data):
		c = struct.pack('>I', len(data)) + typ + data
		return c + struct.pack('>I', zlib.crc32(typ + data) & 0xffffffff)
	row = b'\x00' + bytes(rgba) * w
	raw = row * h
	return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0)) +
		chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def name_hue(name):
	return int(hashlib.md5(name.encode()).hexdigest()[:4], 16) % 360 / 360.0


BACKGROUND_WORDS = ('bg', 'item', 'corner', 'line', 'balloon', 'selector', 'btn', 'top', 'bottom', 'mid',
	'round', 'tag', 'input', 'consult', 'compound', 'rounded', 'welcome', 'guide', 'listline')


def drawable_color(name, shade=None):
	"""(r, g, b, a) for a placeholder: light behind text, medium for icons, hue from the name."""
	n = name.lower()
	toks = set(re.split(r'[_\d]+', n))
	if 'transparent' in n:
		return (0, 0, 0, 0)
	hue = name_hue(name)
	sat = 0.55
	light = 0.88 if (toks & set(BACKGROUND_WORDS)) else 0.55
	if 'green' in toks or 'green' in n:
		hue = 0.36
	elif 'orange' in n:
		hue = 0.08
	elif 'red' in toks:
		hue = 0.0
	elif 'blue' in toks:
		hue = 0.6
	if 'gray' in toks or 'grey' in toks or 'g' in toks or 'gray' in n:
		sat = 0.0
		light = 0.85
	if 'white' in toks or 'w' in toks:
		sat, light = 0.0, 0.97
	if shade is not None:
		light = shade
	r, g, b = colorsys.hls_to_rgb(hue, light, sat)
	return (int(r * 255), int(g * 255), int(b * 255), 255)


def hexc(rgba):
	return '#%02X%02X%02X%02X' % (rgba[3], rgba[0], rgba[1], rgba[2])


# drawables whose text is white (the code sets txt_white on the view that shows them): dark shades
DARK_DRAWABLES = {'btn_green_selector'}
STATE_ATTR = {'enabled': 'android:state_enabled', 'selected': 'android:state_selected',
	'checked': 'android:state_checked', 'pressed': 'android:state_pressed'}


def shape_item(rgba, size=True, state=None):
	item = El('item', [(STATE_ATTR[state[0]], state[1])] if state else [])
	sh = El('shape', [('android:shape', 'rectangle')], [El('solid', [('android:color', hexc(rgba))])])
	if size:
		sh.children.append(El('size', [('android:width', '24dp'), ('android:height', '24dp')]))
	sh.children.append(El('stroke', [('android:width', '1dp'), ('android:color', '#FF999999')]))
	item.children.append(sh)
	return item


def selector_xml(name, states):
	"""A <selector> whose states have clearly different colours."""
	base = 0.35 if name in DARK_DRAWABLES else 0.9
	hue = name_hue(name) if 'green' not in name else 0.36
	col = lambda h, l, s=0.55: tuple(int(x * 255) for x in colorsys.hls_to_rgb(h, l, s)) + (255,)
	items = []
	if 'enabled' in states:
		items.append(shape_item(col(0, 0.8, 0.0), state=('enabled', 'false')))  # grey when off
	if 'pressed' in states:
		items.append(shape_item(col(hue, base - 0.15 if base > 0.5 else base + 0.15), state=('pressed', 'true')))
	if 'checked' in states:
		items.append(shape_item(col(0.36, 0.45, 0.6), state=('checked', 'true')))  # green tick
	if 'selected' in states:
		items.append(shape_item(col(0.58, 0.75, 0.6), state=('selected', 'true')))  # blue
	items.append(shape_item(col(hue, base, 0.45 if base > 0.5 else 0.55)))
	sel = El('selector', [], items)
	return sel


def scan_drawables():
	"""name -> set of states the code toggles on the views that show it (None: a plain image)."""
	used = {}
	for jf in FILES:
		t = jf.t
		for m in re.finditer(r'(?<![\w.])R\s*\.\s*drawable\s*\.\s*(\w+)', t):
			used.setdefault(m.group(1), set())
		pat = (r'([\w.]+)\s*(?:=\s*showTitleRightButton\s*\(|\.\s*(?:setBackgroundResource|setButtonDrawable|'
			r'setImageResource|setBackgroundDrawable|setImageDrawable|setCompoundDrawablesWithIntrinsicBounds)\s*\()'
			r'[^;]*?R\.drawable\.(\w+)')
		for m in re.finditer(pat, t):
			var, d = m.group(1).split('.')[-1], m.group(2)
			for st in ('Enabled', 'Selected', 'Checked', 'Pressed'):
				if re.search(r'(?<![\w])%s\s*\.\s*set%s\s*\(' % (re.escape(var), st), t):
					used.setdefault(d, set()).add(st.lower())
	for m in re.finditer(r'@drawable/(\w+)', read_manifest()):
		used.setdefault(m.group(1), set())
	return used


def read_manifest():
	p = os.path.join(REPO, 'src/main/AndroidManifest.xml')
	return strip_xml_comments(open(p, encoding='utf-8').read()) if os.path.exists(p) else ''


def strip_xml_comments(s):
	return re.sub(r'<!--.*?-->', '', s, flags=re.S)

# ---------------------------------------------------------------------------------------------
# Values
# ---------------------------------------------------------------------------------------------

# R.string texts; %1$s where the callers pass an argument
STRING_TEXTS = {
	'app_name': '医生助手',
	'appname': '医生助手',
	'user_center_recommend_sms_body_s': '推荐您使用医生助手，随时向我咨询：%1$s',
	'sms_body_s': '，邀请您一起使用医生助手：%1$s',
	'no_update': '当前已是最新版本',
	'download_failure': '下载失败，请稍后重试',
	'no_net_error': '网络连接失败，请检查网络设置',
	'hello_world': 'Hello world!',
	'action_settings': '设置',
}

COLOR_VALUES = {
	'transparent': '#00000000', 'black': '#FF000000', 'red': '#FFE53935', 'line': '#FFDDDDDD',
	'bg_white': '#FFFFFFFF', 'bg_gray': '#FFF0F0F0', 'bg_add_dep_gray': '#FFE6E6E6',
	'txt_white': '#FFFFFFFF', 'txt_gray': '#FF666666', 'txt_gray_light': '#FF999999',
	'txt_green': '#FF2E8B57', 'txt_green_title': '#FF1B7A43', 'txt_orange': '#FFF57C00',
}

# compound_padding_left_code is read as getDimension() and passed on to Tools.dip2px as a dp number,
# so it holds a plain (px) number that dip2px then scales once
DIMEN_VALUES = {'compound_padding_left_code': '8px'}

# XML style name -> parent (R.java names them with '_' for '.')
STYLE_PARENTS = {
	'AppTheme': 'android:Theme.Holo.Light.NoActionBar',
	'AppBaseTheme': 'android:Theme.Holo.Light.NoActionBar',
	'Theme.Translucent': 'android:Theme.Translucent.NoTitleBar',
	'Theme.HalfTranslucent': 'android:Theme.Translucent.NoTitleBar',
	'Animation.Translucent': 'android:Animation.Translucent',
	'Animation': 'android:Animation',
	'translucent': 'android:Theme.Translucent.NoTitleBar',
	'dialogstyle': 'android:Theme.Dialog',
	'yihu_dialog_style': 'android:Theme.Dialog',
	'PopupAnimation': 'android:Animation',
}
STYLE_ITEMS = {
	'Theme.HalfTranslucent': [('android:windowBackground', '#80000000')],
	'dialogstyle': [('android:windowNoTitle', 'true')],
	'yihu_dialog_style': [('android:windowNoTitle', 'true'), ('android:windowBackground', '@android:color/transparent')],
}

GROUP_PICS = 6  # assets://grouppic/groupN.png, the group photos a group can pick

# ---------------------------------------------------------------------------------------------
# Anims, raw files, assets
# ---------------------------------------------------------------------------------------------

ANIMS = {
	# slides up from the bottom into place
	'bom_up': '<set xmlns:android="%s">\n\t<translate android:duration="250" android:fromYDelta="100%%" android:toYDelta="0" />\n\t<alpha android:duration="250" android:fromAlpha="0.0" android:toAlpha="1.0" />\n</set>\n',
	# slides back down and fades out
	'top_out': '<set xmlns:android="%s">\n\t<translate android:duration="250" android:fromYDelta="0" android:toYDelta="100%%" />\n\t<alpha android:duration="250" android:fromAlpha="1.0" android:toAlpha="0.0" />\n</set>\n',
	# enters from the right
	'push_left_in_null': '<translate xmlns:android="%s" android:duration="300" android:fromXDelta="100%%p" android:toXDelta="0" />\n',
	# the leaving screen stays where it is
	'push_right_out_null': '<alpha xmlns:android="%s" android:duration="300" android:fromAlpha="1.0" android:toAlpha="1.0" />\n',
	'fade_in': '<alpha xmlns:android="%s" android:duration="300" android:fromAlpha="0.0" android:toAlpha="1.0" />\n',
	'fade_out': '<alpha xmlns:android="%s" android:duration="300" android:fromAlpha="1.0" android:toAlpha="0.0" />\n',
	'top_in': '<translate xmlns:android="%s" android:duration="250" android:fromYDelta="-100%%" android:toYDelta="0" />\n',
}


def silent_wav(seconds=0.2, rate=8000):
	n = int(seconds * rate)
	data = b'\x00\x00' * n
	return (b'RIFF' + struct.pack('<I', 36 + len(data)) + b'WAVEfmt ' +
		struct.pack('<IHHIIHH', 16, 1, 1, rate, rate * 2, 2, 16) + b'data' + struct.pack('<I', len(data)) + data)


# The share page: PersonalCenterShareActivity replaces this address in doctor.html and hospital.plist
# with the hotspot's http://ip:port once the server runs (its defaultIP).
SHARE_ADDR = 'http://192.168.43.1:9999'

RAW_FILES = {
	'doctor': ('doctor.html', lambda: ('<!DOCTYPE html>\n<html>\n<head>\n<meta charset="utf-8">\n'
		'<meta name="viewport" content="width=device-width, initial-scale=1">\n<title>医生助手 下载</title>\n'
		'<link rel="stylesheet" href="style.css">\n<link rel="stylesheet" href="wap.css">\n</head>\n<body>\n'
		'<h1>医生助手</h1>\n<p>通过本机热点下载医生助手安装包。</p>\n'
		'<p><a class="down" href="%s/hospital.apk"><img src="appdownload.png" alt="下载"><br>下载 Android 版</a></p>\n'
		'<p><a href="itms-services://?action=download-manifest&amp;url=%s/hospital.plist">iPhone 安装</a></p>\n'
		'</body>\n</html>\n' % (SHARE_ADDR, SHARE_ADDR)).encode()),
	'hospital': ('hospital.plist', lambda: ('<?xml version="1.0" encoding="UTF-8"?>\n'
		'<!DOCTYPE plist PUBLIC "-//Apple//DTD PLIST 1.0//EN" "http://www.apple.com/DTDs/PropertyList-1.0.dtd">\n'
		'<plist version="1.0">\n<dict>\n\t<key>items</key>\n\t<array>\n\t\t<dict>\n\t\t\t<key>assets</key>\n'
		'\t\t\t<array>\n\t\t\t\t<dict>\n\t\t\t\t\t<key>kind</key>\n\t\t\t\t\t<string>software-package</string>\n'
		'\t\t\t\t\t<key>url</key>\n\t\t\t\t\t<string>%s/hospital.ipa</string>\n\t\t\t\t</dict>\n\t\t\t</array>\n'
		'\t\t\t<key>metadata</key>\n\t\t\t<dict>\n\t\t\t\t<key>bundle-identifier</key>\n\t\t\t\t<string>%s</string>\n'
		'\t\t\t\t<key>bundle-version</key>\n\t\t\t\t<string>1.0</string>\n\t\t\t\t<key>kind</key>\n'
		'\t\t\t\t<string>software</string>\n\t\t\t\t<key>title</key>\n\t\t\t\t<string>医生助手</string>\n'
		'\t\t\t</dict>\n\t\t</dict>\n\t</array>\n</dict>\n</plist>\n' % (SHARE_ADDR, PKG)).encode()),
	'style': ('style.css', lambda: b'body { margin: 0; padding: 16px; font-family: sans-serif; color: #333; background: #fff; }\nh1 { font-size: 22px; }\n'),
	'wap': ('wap.css', lambda: b'a { color: #1565c0; }\na.down { display: inline-block; padding: 12px; border: 1px solid #1565c0; border-radius: 6px; text-decoration: none; }\nimg { width: 96px; height: 32px; }\n'),
	'jquerymin': ('jquerymin.js', lambda: b'/* The shared pages use no jQuery; this file stands in for jquerymin.js. */\n'),
	'appdownload': ('appdownload.png', lambda: png(96, 32, (46, 125, 50, 255))),
	'i_oppo_smsalert': ('i_oppo_smsalert.wav', silent_wav),
	'beep': ('beep.wav', silent_wav),
	'notificationsound': ('notificationsound.wav', silent_wav),
}

GUIDE_DIR = 'guide'  # GuidePage lists this folder last (the one used at density rate <= 1)
GUIDE_COLORS = [(227, 242, 253, 255), (232, 245, 233, 255), (255, 243, 224, 255)]

# ---------------------------------------------------------------------------------------------
# Writing
# ---------------------------------------------------------------------------------------------

XML_HEAD = '<?xml version="1.0" encoding="utf-8"?>\n'
GEN_NOTE = '<!-- Generated by genres.py from the Java sources; edit the generator, not this file. -->\n'
DEFINED = {}  # R type -> {xml name: R field name}


def define(typ, xml_name, field=None):
	field = field or xml_name.replace('.', '_')
	if field not in R.get(typ, {}):
		warn('%s/%s is used but R.java has no id for it; not generated' % (typ, field))
		return False
	DEFINED.setdefault(typ, {})[xml_name] = field
	return True


def write(path, data):
	os.makedirs(os.path.dirname(path), exist_ok=True)
	with open(path, 'wb') as f:
		f.write(data if isinstance(data, bytes) else data.encode('utf-8'))


def resources(body):
	return XML_HEAD + GEN_NOTE + '<resources>\n' + body + '</resources>\n'


def code_refs(typ):
	out = []
	for jf in FILES:
		for m in re.finditer(r'(?<![\w.])R\s*\.\s*%s\s*\.\s*(\w+)' % typ, jf.t):
			if m.group(1) not in out:
				out.append(m.group(1))
	return out


def main():
	scan_lookups()
	scan_model()
	manifest = read_manifest()
	for d in (RES, ASSETS):
		if os.path.isdir(d):
			shutil.rmtree(d)
	os.makedirs(RES)
	os.makedirs(ASSETS)

	# layouts
	layouts = [l for l in CODE_LAYOUTS if l in R['layout']]
	for l in NODES:
		if l not in layouts:
			layouts.append(l)
	for name in layouts:
		if not define('layout', name):
			continue
		if name in TEMPLATES:
			el = TEMPLATES[name]()
			have = set(ids_in(el))
			for k in NODES.get(name, {}):
				if k not in have:
					warn('%s: the template lacks %s, which the code looks up' % (name, k))
		else:
			el = build_layout(name)
		write(os.path.join(RES, 'layout', name + '.xml'), XML_HEAD + el.render(0, root=True) + '\n')

	# ids: all the code names, and all the layouts define
	ids = []
	for v in code_refs('id'):
		ids.append(v)
	for name in layouts:
		p = os.path.join(RES, 'layout', name + '.xml')
		if os.path.exists(p):
			for v in re.findall(r'@\+id/(\w+)', open(p, encoding='utf-8').read()):
				if v not in ids:
					ids.append(v)
	ids = [v for v in ids if define('id', v)]
	write(os.path.join(RES, 'values', 'ids.xml'), resources(''.join('\t<item type="id" name="%s" />\n' % v for v in sorted(ids))))

	# drawables
	used = scan_drawables()
	layout_only = set()
	for f in os.listdir(os.path.join(RES, 'layout')):
		for d in re.findall(r'@drawable/(\w+)', open(os.path.join(RES, 'layout', f), encoding='utf-8').read()):
			if d not in used:
				used[d] = set()
				layout_only.add(d)
	for name, states in sorted(used.items()):
		if not define('drawable', name):
			continue
		if name in layout_only:
			# shown only by a layout: a plain shape
			sh = El('shape', [('android:shape', 'rectangle')], [El('solid', [('android:color', hexc(drawable_color(name)))])])
			write(os.path.join(RES, 'drawable', name + '.xml'), XML_HEAD + sh.render(0, root=True) + '\n')
		elif 'selector' in name or name == 'compound_btn' or states:
			st = set(states) | {'pressed'}
			if name in ('compound_btn', 'radiobutton_selector'):
				st |= {'checked'}
			if 'item' in name or name == 'list_selector':
				st |= {'selected'}
			write(os.path.join(RES, 'drawable', name + '.xml'), XML_HEAD + selector_xml(name, st).render(0, root=True) + '\n')
		else:
			write(os.path.join(RES, 'drawable', name + '.png'), png(24, 24, drawable_color(name)))

	# strings
	strings = ['app_name'] + [s for s in code_refs('string') + re.findall(r'@string/(\w+)', manifest) if s != 'app_name']
	body = ''
	for s in dict.fromkeys(strings):
		if not define('string', s):
			continue
		text = STRING_TEXTS.get(s)
		if text is None:
			warn('string/%s has no text in STRING_TEXTS; using its name' % s)
			text = words(s)
		fmt = ' formatted="false"' if '%' in text and '$' not in text else ''
		body += '\t<string name="%s"%s>%s</string>\n' % (s, fmt, esc(text).replace("'", "\\'"))
	write(os.path.join(RES, 'values', 'strings.xml'), resources(body))

	# colors
	body = ''
	for c in dict.fromkeys(code_refs('color') + re.findall(r'@color/(\w+)', manifest)):
		if not define('color', c):
			continue
		v = COLOR_VALUES.get(c)
		if v is None:
			warn('color/%s has no value in COLOR_VALUES; derived from its name' % c)
			v = '#FF333333' if c.startswith('txt') else hexc(drawable_color(c, 0.9))
		body += '\t<color name="%s">%s</color>\n' % (c, v)
	write(os.path.join(RES, 'values', 'colors.xml'), resources(body))

	# dimens
	body = ''
	for d in dict.fromkeys(code_refs('dimen') + re.findall(r'@dimen/(\w+)', manifest)):
		if define('dimen', d):
			if d not in DIMEN_VALUES:
				warn('dimen/%s has no value in DIMEN_VALUES; 8dp' % d)
			body += '\t<dimen name="%s">%s</dimen>\n' % (d, DIMEN_VALUES.get(d, '8dp'))
	if body:
		write(os.path.join(RES, 'values', 'dimens.xml'), resources(body))

	# arrays: groupPic is read with getStringArray as image URIs (stored as a group's photo)
	body = ''
	for a in code_refs('array'):
		if a == 'groupPic' and define('array', a):
			body += '\t<string-array name="groupPic">\n%s\t</string-array>\n' % ''.join(
				'\t\t<item>assets://grouppic/group%d.png</item>\n' % (i + 1) for i in range(GROUP_PICS))
			for i in range(GROUP_PICS):
				write(os.path.join(ASSETS, 'grouppic', 'group%d.png' % (i + 1)),
					png(48, 48, drawable_color('group%d' % (i + 1))))
		elif a != 'groupPic':
			warn('array/%s is used but the generator knows no items for it' % a)
	if body:
		write(os.path.join(RES, 'values', 'arrays.xml'), resources(body))

	# attrs: NeedNet (BaseDocLayout reads index 0 with getInteger, 0 meaning "load from the net")
	body = ''
	for s in code_refs('styleable'):
		if s == 'NeedNet':
			attrs = R['styleable[]']['NeedNet']
			if attrs != [R['attr']['isNeedNet']]:
				warn('styleable NeedNet is %s in R.java, not attr isNeedNet' % attrs)
			define('attr', 'isNeedNet')
			body += '\t<declare-styleable name="NeedNet">\n\t\t<attr name="isNeedNet" format="integer|boolean" />\n\t</declare-styleable>\n'
		else:
			warn('styleable %s is used but the generator does not know its attrs' % s)
	if body:
		write(os.path.join(RES, 'values', 'attrs.xml'), resources(body))

	# styles: AppTheme, and those the manifest or the code names
	wanted = ['AppTheme'] + re.findall(r'@style/([\w.]+)', manifest)
	for f in code_refs('style'):
		wanted.append(next((k for k in STYLE_PARENTS if k.replace('.', '_') == f), f))
	body = ''
	for s in dict.fromkeys(wanted):
		if not define('style', s):
			continue
		if s not in STYLE_PARENTS:
			warn('style/%s has no parent in STYLE_PARENTS; written empty' % s)
		parent = ' parent="%s"' % STYLE_PARENTS[s] if s in STYLE_PARENTS else ''
		items = ''.join('\t\t<item name="%s">%s</item>\n' % kv for kv in STYLE_ITEMS.get(s, []))
		body += '\t<style name="%s"%s%s\n' % (s, parent, '>\n' + items + '\t</style>' if items else ' />')
	write(os.path.join(RES, 'values', 'styles.xml'), resources(body))

	# anims
	for a in dict.fromkeys(code_refs('anim') + re.findall(r'@anim/(\w+)', manifest)):
		if a not in ANIMS:
			warn('anim/%s is used but has no template' % a)
		elif define('anim', a):
			write(os.path.join(RES, 'anim', a + '.xml'), XML_HEAD + ANIMS[a] % ANDROID_NS)

	# raw files
	for r in code_refs('raw'):
		if r not in RAW_FILES:
			warn('raw/%s is used but has no template' % r)
		elif define('raw', r):
			fn, make = RAW_FILES[r]
			write(os.path.join(RES, 'raw', fn), make())

	# guide pages
	for d in (GUIDE_DIR, 'guidetwo', 'guidethree'):  # GuidePage's folders for small, wide and widest screens
		for i, c in enumerate(GUIDE_COLORS):
			write(os.path.join(ASSETS, d, 'guide%d.png' % (i + 1)), png(60, 100, c))

	# public.xml: every defined resource keeps its R.java id
	body = ''
	for typ in sorted(DEFINED, key=lambda t: min(R[t].values())):
		for xml_name, field in sorted(DEFINED[typ].items(), key=lambda kv: R[typ][kv[1]]):
			body += '\t<public type="%s" name="%s" id="%s" />\n' % (typ, xml_name, R[typ][field])
	write(os.path.join(RES, 'values', 'public.xml'), resources(body))

	if '--expect' in sys.argv:
		# for checking: every (layout, id, class the code casts it to)
		lines = set()
		for l in LOOKUPS:
			if l['layout'] in DEFINED.get('layout', {}):
				lines.add('%s %s %s' % (l['layout'], l['id'], qualify_view(l['file'], l['cast'])))
		for l, vid, x, where in LP_NEEDS:
			lines.add('%s %s %s parent' % (l, vid, ANDROID_FQN[x]))
		write(sys.argv[sys.argv.index('--expect') + 1], '\n'.join(sorted(lines)) + '\n')

	n = {t: len(v) for t, v in DEFINED.items()}
	print('genres: wrote %s' % ', '.join('%d %s' % (v, k) for k, v in sorted(n.items())))
	for w in WARNINGS:
		print('warning: ' + w)


if __name__ == '__main__':
	main()
