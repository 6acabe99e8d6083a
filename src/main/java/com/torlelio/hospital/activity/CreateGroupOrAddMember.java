/*
 * Lets the user pick people for a new group, or for the existing group named by the "groupId"
 * extra, while switching among friends, address-book and search fragments that all share one
 * selection. Existing members sit in map_old_member. When creating, that is only the current user.
 * New picks sit in map_new_member, and getMemberMap merges both maps into one map of userId to
 * flag that each fragment gets on creation and again whenever it is shown or a pick is removed.
 * Picks arrive through the checkDoc callback exposed by getCheckDoc. Confirm then either asks for
 * a group name and creates the group, or posts the new ids, saves them locally and finishes with a
 * result.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.adapter.BaseDocItemAdapter;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.db.GroupInfoProvider;
import com.torlelio.hospital.db.GroupMemberShipProvider;
import com.torlelio.hospital.db.UserInfoProvider;
import com.torlelio.hospital.db.Yihu_groupInfo;
import com.torlelio.hospital.db.Yihu_groupMemberShip;
import com.torlelio.hospital.fragment.CreateGroup_AddressBook;
import com.torlelio.hospital.fragment.CreateGroup_Friends;
import com.torlelio.hospital.fragment.CreateGroup_Search;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CommonTools;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.ImageLoaderHelper;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.tools.Tools;
import com.torlelio.hospital.widget.PopEditDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.db.sqlite.DbModel;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

/**
 * 创建一个组或者添加好友到组
 *
 */
public class CreateGroupOrAddMember extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Title bar and search bar, hidden while the search fragment is on screen and shown again for
     * the list tabs.
     */
    private View my_common_title, layout_search;

    /**
     * Scroll container around ll_members; scrollToEnd moves it so the newest avatar stays in view.
     */
    private HorizontalScrollView hsv;

    private LinearLayout ll_members;

    /**
     * Shows the number of avatars in the bottom strip followed by 人.
     */
    private TextView tv_count;

    /**
     * Disabled at start and enabled by checkDoc only while at least one new person is picked; its
     * label is 创建 when creating and 确定 when adding.
     */
    private Button btn_certain;

    private EditText et_search;

    private RadioGroup rg;

    private RadioButton rb_firend, rb_addressBook;

    /**
     * Built on the first confirm in create mode and reused on later ones.
     */
    private PopEditDialog popEditDialog;

    // 根据组Id，获取组内所有成员
    private HashMap<String, DbModel> map_old_member;

    /**
     * Fragment now on screen; showFragment hides it before showing the next one, and back() checks
     * whether it is the search fragment.
     */
    private Fragment currerFragment;

    /**
     * Fragment cache keyed by class name, so each fragment is created once and afterwards only
     * hidden, shown and given a new member map.
     */
    private HashMap<String, Fragment> map = new HashMap<String, Fragment>();

    /**
     * People picked in this session, keyed by userId, holding the DbModel that was passed to
     * checkDoc.
     */
    private HashMap<String, DbModel> map_new_member = new HashMap<String, DbModel>();

    /**
     * Avatar views in the bottom strip keyed by userId; the keys stop one user being shown twice
     * and the size is the count in tv_count.
     */
    private HashMap<String, ImageView> map_bottomView = new HashMap<String, ImageView>();

    // 群ID
    private String groupId;

    /**
     * Routes the hardware back key through back(), so from search it returns to the list tab
     * instead of closing; returning true consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_creategroup;
    }

    @Override
    protected void initComponent() {

        // A null or empty groupId means create mode; otherwise people are added to this group.
        groupId = getIntent().getStringExtra("groupId");

        showTitleBackButton(this);

        my_common_title = findViewById(R.id.my_common_title);
        tv_count = (TextView) findViewById(R.id.tv_count);
        hsv = (HorizontalScrollView) findViewById(R.id.hsv);
        ll_members = (LinearLayout) findViewById(R.id.ll_members);
        btn_certain = (Button) findViewById(R.id.btn_certain);
        btn_certain.setEnabled(false);

        layout_search = findViewById(R.id.layout_search);
        et_search = (EditText) findViewById(R.id.et_search);
        // Not focusable, so tapping it raises no keyboard here; the click opens the search
        // fragment instead.
        et_search.setFocusable(false);

        rg = (RadioGroup) findViewById(R.id.rg);
        rb_firend = (RadioButton) findViewById(R.id.rb_firend);
        rb_addressBook = (RadioButton) findViewById(R.id.rb_addressBook);

        btn_certain.setText(StringUtils.isEmpty(groupId) ? "创建" : "确定");
        if (!StringUtils.isEmpty(groupId)) {

            setTitle("添加群成员");
            // No fragment is shown until the member fetch succeeds, so the first fragment already
            // gets existing members marked.
            upMembersInfo();

        } else {

            setTitle("创建群组");
            // In create mode the current user counts as an existing member; if the local user
            // table has no row for them, the map stays empty.
            map_old_member = new HashMap<String, DbModel>();
            List<DbModel> dbs = UserInfoProvider.getInstance(this).getUserInfoById(
                    AppConfig.getUserId());
            if (!dbs.isEmpty()) {
                DbModel dbModel = dbs.get(0);
                map_old_member.put(AppConfig.getUserId(), dbModel);
            }

            init();
        }
    }

    @Override
    protected void registerListener() {
        btn_certain.setOnClickListener(this);
        et_search.setOnClickListener(this);
        rb_firend.setOnCheckedChangeListener(this);
        rb_addressBook.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.common_title_return:
                back();
                break;

            case R.id.et_search:
                showFragment(CreateGroup_Search.class.getName());
                break;

            // An avatar in the bottom strip was tapped: its tag holds the userId, so that person
            // is deselected and the shown fragment gets a fresh member map to clear its check
            // mark.
            case R.id.add_member_iv:
                String docId = (String) v.getTag();
                map_new_member.remove(docId);
                removeMemberFromView(docId);

                if (currerFragment instanceof CreateGroup_Search) {
                    ((CreateGroup_Search) currerFragment).setMap(getMemberMap());
                } else if (currerFragment instanceof CreateGroup_AddressBook) {
                    ((CreateGroup_AddressBook) currerFragment).setMap(getMemberMap());
                } else if (currerFragment instanceof CreateGroup_Friends) {
                    ((CreateGroup_Friends) currerFragment).setMap(getMemberMap());
                }
                break;

            case R.id.btn_certain:
                // Create mode needs at least one new pick before the name dialog opens, because
                // the creator is only in map_old_member.
                if (groupId == null) { // 创建

                    if (map_new_member.size() == 0) {
                        CustomToast.showToast(this, "请选择至少一个群成员");
                        return;
                    }

                    showCreateDialog();

                } else { // 修改

                    addGrounpMembers();

                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.rb_firend:
                if (isChecked) {
                    showFragment(CreateGroup_Friends.class.getName());
                }
                break;

            case R.id.rb_addressBook:
                if (isChecked) {
                    showFragment(CreateGroup_AddressBook.class.getName());
                }
                break;

            default:
                break;
        }

    }

    /**
     * The friends list is the first fragment shown in both modes.
     */
    private void init() {
        showFragment(CreateGroup_Friends.class.getName());
        tv_count.getPaint().setFakeBoldText(true);
    }

    /**
     * From search, returns to whichever tab's radio button is checked; from a list tab, closes the
     * activity without setting a result.
     */
    public void back() {

        if (currerFragment instanceof CreateGroup_Search) {
            if (rb_firend.isChecked()) {
                showFragment(CreateGroup_Friends.class.getName());
            } else if (rb_addressBook.isChecked()) {
                showFragment(CreateGroup_AddressBook.class.getName());
            }
        } else {
            finish();
        }
    }

    /**
     * Fetches the group's members through CommonTools, then reads them back from the local
     * membership table into map_old_member as models holding userId, userName and photoUri. On
     * failure, the error view's retry runs this method again.
     */
    private void upMembersInfo() {
        CommonTools.getMemberInfoFromNetAndSave(this, groupId, new AjaxCallBack<Result>() {

            @Override
            public void onStart() {
                super.onStart();
                showProgress();
            }

            @Override
            public void onSuccess(Result t) {
                super.onSuccess(t);

                showContent();

                List<Yihu_groupMemberShip> temp_member = GroupMemberShipProvider.getInstance()
                        .getGroupMemberListById(CreateGroupOrAddMember.this, groupId);

                map_old_member = new HashMap<String, DbModel>();
                for (Yihu_groupMemberShip yihu_groupMemberShip : temp_member) {
                    DbModel dbModel = new DbModel();
                    dbModel.set("userId", yihu_groupMemberShip.getUserId());
                    dbModel.set("userName", yihu_groupMemberShip.getUserName());
                    dbModel.set("photoUri", yihu_groupMemberShip.getPhotoUri());
                    map_old_member.put(yihu_groupMemberShip.getUserId(), dbModel);
                }

                init();
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                showError(new Runnable() {

                    @Override
                    public void run() {
                        upMembersInfo();
                    }
                });
            }
        });
    }

    /**
     * On first use of a class, creates the fragment by reflection, passes the member map under
     * "map" and caches it; on later calls it only pushes a fresh member map. The previous fragment
     * is hidden before the new one is shown, and the title, search bar and tabs are hidden only
     * while search is shown. Any exception, such as a class without a public no-argument
     * constructor, is printed and not rethrown.
     */
    public void showFragment(String className) {
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            if (currerFragment != null) {
                fragmentTransaction.hide(currerFragment);
            }
            Fragment fragment = map.get(className);
            if (fragment == null) {
                fragment = (Fragment) Class.forName(className).newInstance();
                Bundle bundle = new Bundle();
                // The map is serialized into the arguments, so it reflects the selection when the
                // fragment was created; later changes reach the fragment through setMap.
                bundle.putSerializable("map", getMemberMap());
                fragment.setArguments(bundle);

                fragmentTransaction.add(R.id.fly_content, fragment);
                map.put(className, fragment);
            } else {
                if (fragment instanceof CreateGroup_Search) {
                    ((CreateGroup_Search) fragment).setMap(getMemberMap());
                } else if (fragment instanceof CreateGroup_AddressBook) {
                    ((CreateGroup_AddressBook) fragment).setMap(getMemberMap());
                } else if (fragment instanceof CreateGroup_Friends) {
                    ((CreateGroup_Friends) fragment).setMap(getMemberMap());
                }
            }
            currerFragment = fragment;
            fragmentTransaction.show(currerFragment);
            fragmentTransaction.commit();

            if (currerFragment.getClass().getName().equals(CreateGroup_Search.class.getName())) {
                layout_search.setVisibility(View.GONE);
                rg.setVisibility(View.GONE);
                my_common_title.setVisibility(View.GONE);

            } else {
                layout_search.setVisibility(View.VISIBLE);
                rg.setVisibility(View.VISIBLE);
                my_common_title.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a 44dp square avatar with a 5dp left margin to the strip, unless that userId already
     * has one. The view's id lets onClick recognise it, and its tag tells which user to deselect.
     */
    public void addMemberToView(DbModel dbModel) {

        if (!map_bottomView.containsKey(dbModel.getString("userId"))) {
            ImageView imageView = new ImageView(this);
            ImageLoaderHelper.displayImage(imageView, dbModel.getString("photoUri"),
                    dbModel.getString("userSex"), 10000);
            imageView.setId(R.id.add_member_iv);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setTag(dbModel.getString("userId"));
            imageView.setOnClickListener(this);
            map_bottomView.put(dbModel.getString("userId"), imageView);

            int w_h = Tools.dip2px(this, 44);
            int margin = Tools.dip2px(this, 5);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w_h, w_h);
            lp.setMargins(margin, 0, 0, 0);
            ll_members.addView(imageView, lp);

            // The count is taken from the strip's views, not from map_new_member.
            tv_count.setText(map_bottomView.size() + "人");

            scrollToEnd();
        }
    }

    /**
     * An unknown id leaves the strip unchanged, but the count text and scroll position are still
     * refreshed.
     */
    public void removeMemberFromView(String docId) {
        ImageView iv = map_bottomView.get(docId);
        if (iv != null) {
            ll_members.removeView(iv);
            map_bottomView.remove(docId);
        }

        tv_count.setText(map_bottomView.size() + "人");

        scrollToEnd();
    }

    /**
     * Posts the scroll so it runs after the pending add or remove has been laid out. The offset is
     * the strip width minus the visible width, floored at 0: a 600px strip in a 400px view scrolls
     * to 200, and a 300px strip stays at 0.
     */
    private void scrollToEnd() {

        new Handler().post(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(10);
                    int left = ll_members.getMeasuredWidth() - hsv.getWidth();
                    if (left < 0) {
                        left = 0;
                    }
                    hsv.scrollTo(left, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The name must be non-empty and contain no space; bad input only shows a toast, and cancel
     * does nothing in this activity.
     */
    private void showCreateDialog() {
        if (popEditDialog == null) {
            popEditDialog = new PopEditDialog(this, "请输入群组名称", "请输入群组名称", "确定", "取消",
                    new PopEditDialog.I_ClickListener() {

                        @Override
                        public void btnCertain(String string) {

                            if (TextUtils.isEmpty(string)) {
                                CustomToast.showToast(CreateGroupOrAddMember.this, "请输入群名称");
                            } else if (string.contains(" ")) {
                                CustomToast.showToast(CreateGroupOrAddMember.this,  "群名称不能含有空格");
                            } else {
                                creatGroup(string);
                            }
                        }

                        @Override
                        public void btnCancel() {

                        }
                    });
        }

        popEditDialog.show(true);
    }

    /**
     * The button stays disabled while the request runs, which blocks repeat submissions, and is
     * enabled again on success or failure; this activity does nothing else with the outcome.
     */
    private void creatGroup(String groupName) {

        CommonTools.creatGroup(this, groupName, map_new_member, new AjaxCallBack<Result>() {

            @Override
            public void onStart() {
                btn_certain.setEnabled(false);
            }

            @Override
            public void onSuccess(Result t) {
                btn_certain.setEnabled(true);
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                btn_certain.setEnabled(true);
            }
        });
    }

    /**
     * Posts groupId and the new members' ids to addUserGroupStaff. On success, the "userIds" field
     * of the returned data is split on commas and saved on a background thread. The activity then
     * finishes with RESULT_OK and an "isOK" extra telling whether parsing and saving worked.
     */
    private void addGrounpMembers() {

        if (map_new_member == null || map_new_member.size() == 0) {
            CustomToast.showToast(this, "请选择群成员");
            return;
        }

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("groupId", groupId);
        map.put("userIds", CommonTools.getNewMemberUids(map_new_member));

        MyAfinalHttp.getInstance().finalPost("baseinfo.IMApiImpl.addUserGroupStaff",
                map, new AjaxCallBack<Result>() {

                    @Override
                    public void onStart() {
                        showProgress();
                    }

                    @Override
                    public void onSuccess(final Result t) {

                        showContent();

                        if (t.isSuccess()) {
                            // Progress is shown again to cover the local save until the activity
                            // finishes.
                            showProgress();
                            // 添加成员到本地数据库
                            CustomToast.showToast(CreateGroupOrAddMember.this, t.getMessage());
                            new Thread() {

                                @Override
                                public void run() {
                                    final Intent data = new Intent();
                                    try {

                                        String strMembers = new JSONObject(t.getData()).getString("userIds");
                                        CreateGroupOrAddMember.this.saveMemberShip(strMembers.split(","));
                                        data.putExtra("isOK", true);
                                    } catch (Exception e) {
                                        data.putExtra("isOK", false);
                                    } finally {
                                        // Runs whether parsing and saving succeeded or threw, so
                                        // the activity always finishes with a result; the UI calls
                                        // go back to the main thread.
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                showContent();
                                                setResult(RESULT_OK, data);
                                                finish();
                                            }
                                        });
                                    }


                                }
                            }.start();

                        } else {
                            // A refusal from the server reuses onFailure with a null Throwable, so
                            // the server's message is toasted instead of the generic failure
                            // toast.
                            onFailure(null, t.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        showContent();
                        if (t == null) {
                            CustomToast.showToast(CreateGroupOrAddMember.this,  strMsg);
                        } else {
                            CustomToast.showFalseToast(CreateGroupOrAddMember.this);
                        }
                    }
                });
    }

    /**
     * Existing members map to true and new picks to false; new picks are written last, so an id in
     * both maps ends up false. For example, old {A, C} and new {A, B} give A false, B false and C
     * true.
     */
    private HashMap<String, Boolean> getMemberMap() {
        HashMap<String, Boolean> temp = new HashMap<String, Boolean>();

        Iterator<Map.Entry<String, DbModel>> iter_old = map_old_member
                .entrySet().iterator();
        while (iter_old.hasNext()) {
            Map.Entry<String, DbModel> entry_old = iter_old
                    .next();
            String key = entry_old.getKey();
            temp.put(key, true);
        }

        Iterator<Map.Entry<String, DbModel>> iter_new = map_new_member
                .entrySet().iterator();
        while (iter_new.hasNext()) {
            Map.Entry<String, DbModel> entry_new = iter_new
                    .next();
            String key = entry_new.getKey();
            temp.put(key, false);
        }

        return temp;
    }

    /**
     * Builds one membership row per returned id from the DbModel picked for that id and saves them
     * all. It then raises the group's stored staff count by the number of ids, so "5" with three
     * ids becomes "8". If the stored count is not a number, the count update is skipped silently.
     */
    private void saveMemberShip(String[] arr_member) {
        List<Yihu_groupMemberShip> temp_list = new ArrayList<Yihu_groupMemberShip>();
        for (int i = 0; i < arr_member.length; i++) {
            DbModel dbModel = map_new_member.get(arr_member[i]);
            temp_list.add(new Yihu_groupMemberShip(groupId, arr_member[i], dbModel.getString("userName"),
                    dbModel.getString("photoUri"), dbModel.getString("spells"), "1900-01-01 00:00:00.001", "1"));
        }
        GroupMemberShipProvider.getInstance().saveGroupMemberList(this, temp_list);

        Yihu_groupInfo groupInfo = GroupInfoProvider.getInstance().getGroupInfo(this, groupId);
        if (groupInfo != null) {
            try {
                int staffCount = Integer.valueOf(groupInfo.getStaffCount());
                groupInfo.setStaffCount(String.valueOf(staffCount + arr_member.length));
                GroupInfoProvider.getInstance().update(this, groupInfo);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Handed out by getCheckDoc. Each check or uncheck keeps map_new_member, the avatar strip and
     * the confirm button in step.
     */
    private BaseDocItemAdapter.OnCheckDoc checkDoc = new BaseDocItemAdapter.OnCheckDoc() {

        @Override
        public void checkWho(DbModel docInfo, boolean isCheck) {
            if (isCheck) {
                map_new_member.put(docInfo.getString("userId"), docInfo);
                addMemberToView(docInfo);
            } else {
                map_new_member.remove(docInfo.getString("userId"));
                removeMemberFromView(docInfo.getString("userId"));
            }

            // Confirm is enabled only while at least one new person is picked.
            if (map_new_member == null || map_new_member.size() == 0) {
                btn_certain.setEnabled(false);
            } else {
                btn_certain.setEnabled(true);
            }
        }
    };

    public BaseDocItemAdapter.OnCheckDoc getCheckDoc() {
        return checkDoc;
    }

}
