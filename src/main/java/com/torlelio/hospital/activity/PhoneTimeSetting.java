/*
 * Lets a doctor view and edit weekly phone-consultation time slots, shown as seven weekday rows
 * with up to two slots each. On start it posts a request for the doctor's slot list and parses it
 * with Gson. resolveData then regroups the items by weekday into map, which the anonymous adapter
 * reads by row position. Tapping a slot or an add button passes the item and server week id stored
 * in that button's tags to a shared PhoneTimePopview, whose confirm and delete callbacks fire the
 * modify, add or delete requests. Each successful change updates the local list or item and
 * notifies the adapter instead of reloading from the server.
 */
package com.torlelio.hospital.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.NetMytDoctorArraworkList;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.Tools;
import com.torlelio.hospital.widget.PhoneTimePopview;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneTimeSetting extends BaseActivity implements View.OnClickListener {


    private ListView listView;
    private PhoneTimePopview phoneTimePopview;
    private NetMytDoctorArraworkList netMytDoctorArraworkList;
    /**
     * Row labels indexed by row position, Monday first, so position 6 is the Sunday row.
     */
    private String[] weeks = {"周一", "周二", "周三", "周四", "周五", "周六", "周天"};
    /**
     * Labels indexed by server week id, where 0 is Sunday and 1 to 6 are Monday to Saturday; read
     * only when addMYTArrange builds a new item locally.
     */
    private String[] weeksById = {"星期天", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    /**
     * Maps row position to server week id: row 0 is week 1 (Monday) and row 6 is week 0 (Sunday),
     * the inverse of the string lookup in resolveData.
     */
    private int[] weekIDs = {1, 2, 3, 4, 5, 6, 0};
    /**
     * Slots grouped by row position 0 to 6; it stays empty until resolveData runs, so the list
     * shows no rows before the first successful load.
     */
    private HashMap<Integer, List<NetMytDoctorArraworkList.NetDocArraworkItem>> map = new HashMap<Integer, List<NetMytDoctorArraworkList.NetDocArraworkItem>>();

    @Override
    protected int getLayout() {
        return R.layout.activity_phone_time_setting;
    }

    @Override
    protected void initComponent() {
        setTitle("时间段设置");
        showTitleBackButton();

        listView = (ListView) findViewById(R.id.listView);
        // The adapter is attached before any data arrives; getCount returns 0 until map is filled.
        listView.setAdapter(adapter);

        getTimeSetting();
    }

    @Override
    protected void registerListener() {
    }


    @Override
    public void onClick(View v) {
        // Both slot buttons carry the same two tags set in getView, so they are handled alike; the
        // add button carries only a week id, and the null item tells the popup and its callback to
        // create a slot rather than edit one.
        switch (v.getId()) {
            case R.id.btn_week_time1:
                NetMytDoctorArraworkList.NetDocArraworkItem arraworkItem = (NetMytDoctorArraworkList.NetDocArraworkItem) v.getTag(R.id.arrawork_item);
                // The tag holds an autoboxed Integer taken from weekIDs, so this is a server week
                // id, not a row position.
                int weekId = (int) v.getTag(R.id.week_id);
                showSetTimePop(arraworkItem, weekId);
                break;
            case R.id.btn_week_time2:
                NetMytDoctorArraworkList.NetDocArraworkItem arraworkItem2 = (NetMytDoctorArraworkList.NetDocArraworkItem) v.getTag(R.id.arrawork_item);
                int weekId2 = (int) v.getTag(R.id.week_id);
                showSetTimePop(arraworkItem2, weekId2);
                break;
            case R.id.btn_week_add:
                int weekIdAdd = (int) v.getTag(R.id.week_id);
                showSetTimePop(null, weekIdAdd);
                break;
            default:
                break;
        }
    }

    /**
     * The popup is built once and reused; its callbacks receive the item and week id as arguments
     * instead of capturing them, so the values from the latest show call reach the right request.
     */
    private void showSetTimePop(NetMytDoctorArraworkList.NetDocArraworkItem netDocArraworkItem, int weekId) {
        if (phoneTimePopview == null) {
            phoneTimePopview = new PhoneTimePopview(PhoneTimeSetting.this, new PhoneTimePopview.IBtnClick() {
                @Override
                public void certainClick(NetMytDoctorArraworkList.NetDocArraworkItem netDocArraworkItem, int weekId,
                                         String startTime, String endTime) {
                    // A non-null item means an existing slot was edited; null means the add button
                    // opened the popup, so weekId picks the day of the new slot.
                    if (netDocArraworkItem != null)
                        modifyMYTArrange(netDocArraworkItem, startTime, endTime);
                    else
                        addMYTArrange(weekId, startTime, endTime);
                }

                @Override
                public void delClick(NetMytDoctorArraworkList.NetDocArraworkItem netDocArraworkItem) {
                    deleteMYTArrange(netDocArraworkItem);
                }
            });
        }
        phoneTimePopview.show(netDocArraworkItem, weekId);
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Always 7 once resolveData has run, since it puts a list for every row, even an empty
            // one; 0 before the first load.
            return map.size();
        }

        @Override
        public Object getItem(int position) {
            // The int position is autoboxed to an Integer key, matching the keys put by
            // resolveData.
            return map.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Listeners are set only when a row is inflated; the tags written below on every bind
            // tell onClick which item and day a recycled button now stands for.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.layout_phone_time_setting_item, null);
                viewHolder.tv_week = (TextView) convertView.findViewById(R.id.tv_week);
                viewHolder.btn_week_time1 = (Button) convertView.findViewById(R.id.btn_week_time1);
                viewHolder.btn_week_time2 = (Button) convertView.findViewById(R.id.btn_week_time2);
                viewHolder.btn_week_add = (Button) convertView.findViewById(R.id.btn_week_add);
                viewHolder.btn_week_time1.setOnClickListener(PhoneTimeSetting.this);
                viewHolder.btn_week_time2.setOnClickListener(PhoneTimeSetting.this);
                viewHolder.btn_week_add.setOnClickListener(PhoneTimeSetting.this);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            List<NetMytDoctorArraworkList.NetDocArraworkItem> temp = map.get(position);
            viewHolder.tv_week.setText(weeks[position]);
            if (temp != null && temp.size() > 0) {
                viewHolder.btn_week_time1.setVisibility(View.VISIBLE);
                NetMytDoctorArraworkList.NetDocArraworkItem arraworkItem = temp.get(0);
                String time1 = arraworkItem.getBegintime() + "-" + arraworkItem.getEndtime();
                viewHolder.btn_week_time1.setText(time1);
                viewHolder.btn_week_time1.setTag(R.id.arrawork_item, arraworkItem);
                viewHolder.btn_week_time1.setTag(R.id.week_id, weekIDs[position]);
            } else {
                // INVISIBLE rather than GONE keeps the button's space in the row layout.
                viewHolder.btn_week_time1.setVisibility(View.INVISIBLE);
            }

            if (temp != null && temp.size() > 1) {
                viewHolder.btn_week_time2.setVisibility(View.VISIBLE);
                NetMytDoctorArraworkList.NetDocArraworkItem arraworkItem = temp.get(1);
                String time2 = arraworkItem.getBegintime() + "-" + arraworkItem.getEndtime();
                viewHolder.btn_week_time2.setText(time2);
                viewHolder.btn_week_time2.setTag(R.id.arrawork_item, arraworkItem);
                viewHolder.btn_week_time2.setTag(R.id.week_id, weekIDs[position]);
            } else {
                viewHolder.btn_week_time2.setVisibility(View.INVISIBLE);
            }

            // The add button hides once a day has two slots, so the screen offers at most two per
            // day; one slot shows slot one plus the add button, while two slots show both and no
            // add button. A third or later item from the server is not shown.
            if (temp != null && temp.size() > 1) {
                viewHolder.btn_week_add.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.btn_week_add.setVisibility(View.VISIBLE);
                viewHolder.btn_week_add.setTag(R.id.week_id, weekIDs[position]);
            }
            return convertView;
        }

        class ViewHolder {
            TextView tv_week;
            Button btn_week_time1;
            Button btn_week_time2;
            Button btn_week_add;
        }
    };

    /**
     * Rebuilds map from the fetched list: each of the 7 rows first gets an empty list, then each
     * item is appended to the row for its week string, keeping server order within a day. For
     * example week "3" goes to key 2, the 周三 row, and week "0" goes to key 6, the Sunday row.
     */
    private void resolveData() {
        // Clearing first lets add and delete call this again after changing the fetched list
        // without leaving stale items in any row.
        map.clear();
        for (int i = 0; i < 7; i++) {
            List<NetMytDoctorArraworkList.NetDocArraworkItem> tempList = new ArrayList<>();
            map.put(i, tempList);
        }

        // With no fetched list, all seven rows still appear, each empty and showing only its add
        // button.
        if (netMytDoctorArraworkList != null && netMytDoctorArraworkList.getResult() != null) {
            List<NetMytDoctorArraworkList.NetDocArraworkItem> temp = netMytDoctorArraworkList.getResult();

            for (NetMytDoctorArraworkList.NetDocArraworkItem arraworkItem : temp) {
                int key = -1;
                String week = arraworkItem.getWeek();
                if (week.equals("1")) key = 0;
                else if (week.equals("2")) key = 1;
                else if (week.equals("3")) key = 2;
                else if (week.equals("4")) key = 3;
                else if (week.equals("5")) key = 4;
                else if (week.equals("6")) key = 5;
                else if (week.equals("0")) key = 6;
                List<NetMytDoctorArraworkList.NetDocArraworkItem> myList = map.get(key);
                myList.add(arraworkItem);
            }
        }
    }

    /**
     * 获取电话问诊时间段设置
     */
    private void getTimeSetting() {
        // This local map holds the request parameters and hides the field of the same name inside
        // this method.
        HashMap<String, Object> map = new HashMap<>();
        map.put("doctorUid", AppConfig.getUserId());

        MyAfinalHttp.getInstance().finalPost("myt.MytDoctorOperconfidApi.getMytDoctorArraworkList", map, new AjaxCallBack<Result>() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress();
            }

            @Override
            public void onSuccess(Result t) {
                super.onSuccess(t);
                showContent();
                // Result code "10000" is treated as success here and in the three change requests
                // below; any other code goes to onFailure with a null throwable, which shows the
                // server message.
                if (t.getCode().equals("10000")) {
                    TypeToken<NetMytDoctorArraworkList> token = new TypeToken<NetMytDoctorArraworkList>() {};
                    netMytDoctorArraworkList = new Gson().fromJson(t.getData(), token.getType());
                    resolveData();
                    adapter.notifyDataSetChanged();
                } else {
                    onFailure(null, t.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                // A null throwable marks a server-side refusal whose message is shown; a real
                // throwable shows the generic failure toast.
                if (t == null)
                    CustomToast.showToast(PhoneTimeSetting.this, strMsg);
                else
                    CustomToast.showFalseToast(PhoneTimeSetting.this);
                // The error view gets a retry action that reruns the whole load.
                showError(new Runnable() {
                    @Override
                    public void run() {
                        getTimeSetting();
                    }
                });
            }
        });

    }

    /**
     * 修改时间段
     */
    private void modifyMYTArrange(final NetMytDoctorArraworkList.NetDocArraworkItem netDocArraworkItem,
                                  final String startTime, final String endTime) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("arraworkid", netDocArraworkItem.getId());
        map.put("doctorUid", AppConfig.getUserId());
        // The item's own week string is sent back unchanged, so an edit changes only the begin and
        // end times.
        map.put("weekids", netDocArraworkItem.getWeek());
        map.put("beginTime", startTime);
        map.put("endTime", endTime);
        map.put("operatorID", AppConfig.getUserId());
        map.put("operatorName", app.user.getUserName());

        MyAfinalHttp.getInstance().finalPost("myt.MytDoctorOperconfidApi.modifyMYTArrange", map, new AjaxCallBack<Result>() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress();
            }

            @Override
            public void onSuccess(Result t) {
                super.onSuccess(t);
                showContent();
                if (t.getCode().equals("10000")) {
                    CustomToast.showToast(PhoneTimeSetting.this, t.getMessage());
                    // The item is the same object held in map's lists, so setting its times in
                    // place and notifying the adapter updates the row without calling resolveData.
                    netDocArraworkItem.setBegintime(startTime);
                    netDocArraworkItem.setEndtime(endTime);
                    adapter.notifyDataSetChanged();
                } else {
                    onFailure(null, t.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                // Unlike the initial load, a failed change returns to the content view with no
                // retry and leaves the local data as it was.
                super.onFailure(t, strMsg);
                showContent();
                if (t == null)
                    CustomToast.showToast(PhoneTimeSetting.this, strMsg);
                else
                    CustomToast.showFalseToast(PhoneTimeSetting.this);
            }
        });
    }

    /**
     * 新增时间段
     */
    private void addMYTArrange(final int weekid, final String startTime, final String endTime) {
        Map<String, Object> map = new HashMap<>();
        map.put("doctorUid", AppConfig.getUserId());
        // Sent as text, so week id 3 becomes "3".
        map.put("weekids", weekid + "");
        map.put("beginTime", startTime);
        map.put("endTime", endTime);
        map.put("operatorID", AppConfig.getUserId());
        map.put("operatorName", app.user.getUserName());

        MyAfinalHttp.getInstance().finalPost("myt.MytDoctorOperconfidApi.addMYTArrangeForApp", map, new AjaxCallBack<Result>() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress();
            }

            @Override
            public void onSuccess(Result t) {
                super.onSuccess(t);
                showContent();
                if (t.getCode().equals("10000")) {
                    CustomToast.showToast(PhoneTimeSetting.this, t.getMessage());
                    try {
                        // The new slot's id is read from the Result object inside data, and a
                        // trailing comma is dropped, so "57," becomes "57". If this parsing
                        // throws, the success toast has already shown but no item is added
                        // locally.
                        JSONObject jsonObject = new JSONObject(t.getData());
                        JSONObject resultObject = jsonObject.getJSONObject("Result");
                        String arraWorkID = resultObject.getString("arraWorkIDs");
                        if (arraWorkID.endsWith(","))
                            arraWorkID = arraWorkID.substring(0, arraWorkID.length() - 1);
                        /** 判断其中是否有当前星期 */
                        Calendar c = Calendar.getInstance();
                        // The weekday is taken in GMT+8, not in the device's own zone.
                        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
                        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1
                        // yields the server's week id; on a Wednesday it is 4, giving 3, so adding
                        // a slot for week 3 marks the item online as 1.
                        int i_week = c.get(Calendar.DAY_OF_WEEK);
                        int online = 0;
                        if (weekid == i_week - 1)
                            online = 1;
                        // The item is built from the request values instead of being fetched
                        // again; weeksById is indexed by the server week id, so week 0 gives the
                        // Sunday label, and the last field comes from Tools.getTime with the given
                        // pattern.
                        NetMytDoctorArraworkList.NetDocArraworkItem netDocArraworkItem = new NetMytDoctorArraworkList.NetDocArraworkItem(
                                arraWorkID, startTime, endTime, AppConfig.getUserId(), AppConfig.getUserId(), weeksById[weekid], weekid + "", online + "",
                                Tools.getTime("yyyy-MM-dd HH:mm:ss"));
                        // If the initial load never succeeded or returned no list, the new item is
                        // not kept locally and resolveData leaves all rows empty.
                        if (netMytDoctorArraworkList != null && netMytDoctorArraworkList.getResult() != null)
                            netMytDoctorArraworkList.getResult().add(netDocArraworkItem);
                        // Regrouping puts the new item at the end of its day's list, since it was
                        // appended to the fetched list.
                        resolveData();
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                    }
                } else {
                    onFailure(null, t.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                showContent();
                if (t == null)
                    CustomToast.showToast(PhoneTimeSetting.this, strMsg);
                else
                    CustomToast.showFalseToast(PhoneTimeSetting.this);
            }
        });
    }

    /**
     * 删除时间段
     */
    private void deleteMYTArrange(final NetMytDoctorArraworkList.NetDocArraworkItem netDocArraworkItem) {
        Map<String, Object> map = new HashMap<>();
        // Only the slot id and operator are sent; the day is not needed to remove a slot.
        map.put("arraworkid", netDocArraworkItem.getId());
        map.put("operatorID", AppConfig.getUserId());
        map.put("operatorName", app.user.getUserName());

        MyAfinalHttp.getInstance().finalPost("myt.MytDoctorOperconfidApi.deleteMYTArrange", map, new AjaxCallBack<Result>() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress();
            }

            @Override
            public void onSuccess(Result t) {
                super.onSuccess(t);
                showContent();
                if (t.getCode().equals("10000")) {
                    CustomToast.showToast(PhoneTimeSetting.this, t.getMessage());
                    // The item is removed from the fetched list that resolveData regroups from, so
                    // it leaves its row, and the add button returns once that day has fewer than
                    // two slots.
                    netMytDoctorArraworkList.getResult().remove(netDocArraworkItem);
                    resolveData();
                    adapter.notifyDataSetChanged();
                } else {
                    onFailure(null, t.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                showContent();
                if (t == null)
                    CustomToast.showToast(PhoneTimeSetting.this, strMsg);
                else
                    CustomToast.showFalseToast(PhoneTimeSetting.this);
            }
        });
    }
}
