/*
 * Shows an organization address book as one flat list. Expanding a department (dataType "2")
 * inserts its rows right after it, each tagged with a nesting depth. deptDoc maps each expanded
 * department id to every row shown beneath it, including rows of nested departments, so collapsing
 * removes the whole subtree. listOpenDeptId remembers which departments are expanded so the tree
 * can be rebuilt when department data reloads. In network mode a listener on BasicUserNetManage
 * refreshes expanded departments or rebuilds everything, and removeListener unregisters it.
 */
package com.torlelio.hospital.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.activity.BaseActivity;
import com.torlelio.hospital.activity.LayoutDocInfo;
import com.torlelio.hospital.adapter.AddressBookListAdapter;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppContext;
import com.torlelio.hospital.db.BasicUserNetManage;
import com.torlelio.hospital.db.UserInfoProvider;
import com.torlelio.hospital.tools.CommonTools;
import com.torlelio.hospital.tools.Tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import net.tsz.afinal.db.sqlite.DbModel;

public class LayoutAddressBook extends BaseDocLayout implements AdapterView.OnItemLongClickListener{
    public static boolean isActive = false;
    public static final String DEEP="DEEP";
    public static final String ISCLOSED="ISCLOSED";
    private boolean isBtnAddVisiable;
    public String currentDeptId;
    /**
     * Keyed by department id string; the top level, id "0", is never stored.
     */
    public LinkedHashMap<String, List<DbModel>> deptDoc;
    private ArrayList<Integer> listOpenDeptId;
    private BasicUserNetManage.BasicUserListener listen;

    public LayoutAddressBook(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutAddressBook(Context context) {
        super(context);
    }

    @Override
    public void init() {
        // Runs from the superclass constructor; the root department "0" is loaded at position 0
        // with depth 0.
        currentDeptId="0";
        deptDoc =new LinkedHashMap<String, List<DbModel>>();
        listOpenDeptId=new ArrayList<Integer>();
        View view= View.inflate(context, R.layout.layout_addressbook, null);
        listview=(ListView)view.findViewById(R.id.lv_child);
        adapter=new AddressBookListAdapter(context, list);
        listview.setAdapter(adapter);
        listview.setOnItemLongClickListener(this);
        addView(view);
        addNode(0, isNeedNet, 0);
        adapter.notifyDataSetChanged();

        if(isNeedNet){
            //所有网络返回在这里添加监听
            listen=new BasicUserNetManage.BasicUserListener() {
                @Override
                public void onSuccess(String deptId) {
                    // Refreshes only a department that has been expanded at some point, and never
                    // while in multi-select mode.
                    if(deptDoc.containsKey(deptId)&&onCheckDoc==null){
                        updateList(deptId);
                    }
                }

                @Override
                public void onDeptSuccess() {
                    openNode();
                }
            };
            // The listener list is static, so this view stays registered until removeListener is
            // called.
            BasicUserNetManage.listListener.add(listen);
        }
    }

    private void updateList(String deptid){
        for (int i = 0; i < list.size(); i++) {
            DbModel model=list.get(i);
            if(model.getString("deptid").equals(deptid)&&model.getString("dataType").equals("2")){
                // Each call toggles the department, so the pair leaves it in the state it started
                // in while re-reading its rows.
                notifyList(i+1,false,model);
                notifyList(i+1,false,model);//刷新全部医生，加进来组
                break;
            }
        }
    }
    /**
     * 切换部门的展开或收起状态
     * @param position
     * @param isNeedUpdate
     * @param temp
     */
    public void notifyList(int position,boolean isNeedUpdate,DbModel temp){
        //改变展开状态
        boolean isTempClose=temp.getBoolean(ISCLOSED);
        // ISCLOSED true here means the department is currently expanded: opening sets it to true,
        // so the next toggle takes the collapse branch.
        temp.set(ISCLOSED, !isTempClose);
        currentDeptId=temp.getString("deptid");
        //如果展开收起
        if(isTempClose){
            List<DbModel> listTemp=new ArrayList<DbModel>(deptDoc.get(currentDeptId));//listTemp复制下，listTemp会移除
            list.removeAll(listTemp);
            Iterator<String> it = deptDoc.keySet().iterator();
            while ((it.hasNext())){
                String sTemp = it.next();
                // This also strips the rows from the department's own entry, which is why they
                // were copied first; nested departments' rows go with them because opening added
                // them to every ancestor.
                deptDoc.get(sTemp).removeAll(listTemp);
            }
            listOpenDeptId.remove(Integer.valueOf(Tools.parseInt(currentDeptId)));
        //如果是打开
        }else {
            int deep=temp.getInt(DEEP)+1;
            List<DbModel> listTemp=addNode(position, isNeedUpdate, deep);
            int iCurrentDeptId=Tools.parseInt(currentDeptId);
            // Walks up the parent chain: opening dept 12 under 5 under 0 appends 12's rows, as a
            // separate copy, to deptDoc's entry for 5, then finds no entry for 0 and stops.
            while ((iCurrentDeptId!=0)){
                iCurrentDeptId=UserInfoProvider.getInstance(context).getDeptParentId(iCurrentDeptId);
                List<DbModel> listTMap=new ArrayList<DbModel>(listTemp);
                if(deptDoc.get(iCurrentDeptId+"")!=null){
                    deptDoc.get(iCurrentDeptId+"").addAll(listTMap);
                }
            }
            if(!listOpenDeptId.contains(Integer.valueOf(Tools.parseInt(currentDeptId))))
                listOpenDeptId.add(Tools.parseInt(currentDeptId));
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * Reads the children of currentDeptId, so callers set that field first; isNeedUpdate is passed
     * through to the provider. Rows are inserted at position and stamped with depth deep.
     */
    public List<DbModel> addNode(int position,boolean isNeedUpdate,int deep){
        List<DbModel> listTemp=UserInfoProvider.getInstance(context).getDeptsOrWorkersList(AppConfig.getUserId(), app.user.getOrgId(),currentDeptId, isNeedUpdate);
        //顶层节点不记录到deptDoc
        if(deep!=0)
            deptDoc.put(currentDeptId, listTemp);
        list.addAll(position, listTemp);
        for (int i = 0; i < listTemp.size(); i++) {
            DbModel tTemp=listTemp.get(i);
            tTemp.set(DEEP, deep);
        }
        return listTemp;
    }
    private void openNode(){
        list.clear();
        deptDoc.clear();
        // Rebuilds from the top level, dropping all expansion state except listOpenDeptId.
        list.addAll(UserInfoProvider.getInstance(context).getDeptsOrWorkersList(AppConfig.getUserId(), app.user.getOrgId(), "0", false));
        adapter.notifyDataSetChanged();
        for (int i = 0; i < list.size(); i++) {
            DbModel db=list.get(i);
            String uid;
            // Doctors (dataType "1") are judged by their department and departments by their
            // parent; either one at id "0" is top level and gets depth 0.
            if(db.getString("dataType").equals("1")){
                uid=db.getString("deptid");
            }else {
                uid=db.getString("parentid");
            }
            if("0".equals(uid)){
                db.set(DEEP, 0);
            }
            if(db.getString("dataType").equals("2")){
                String strId=db.getString("deptid");
                // Rows inserted by this call land after i, so the loop reaches them too and nested
                // remembered departments reopen in turn.
                if(listOpenDeptId.contains(Integer.valueOf(strId))){
                    notifyList(i+1, false, db);
                }
            }
        }
    }
    /**
     * Sets masterUid on the row last tapped in onMyItemClick and redraws; no row changes if none
     * was tapped yet.
     */
    public void changeFriendRelation(String masterUid){
        if(clickModel!=null){
            clickModel.set("masterUid", masterUid);
        }
        adapter.notifyDataSetChanged();
    }
    private DbModel clickModel;
    @Override
    public void onMyItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position has already been corrected for header rows by BaseDocLayout.onItemClick.
        switch (parent.getId()) {
            case R.id.lv_child:
                clickModel=list.get(position);
                if(clickModel.getString("dataType").equals("1")){
                    // Doctor rows open the info screen with request code 5000, which requires
                    // context to be an Activity; department rows toggle expansion with a network
                    // reload, inserting children just below.
                    Intent intent=new Intent(context,LayoutDocInfo.class);
                    intent.putExtra("userId", clickModel.getString("userId"));
                    intent.putExtra("deptid", clickModel.getString("deptid"));
                    ((Activity)context).startActivityForResult(intent, 5000);
                }else if(clickModel.getString("dataType").equals("2")){
                    notifyList(position+1, true, clickModel);
                }
                break;
        }
    }
    public void setBtnAddVisiable(boolean isBtnAddVisiable){
        this.isBtnAddVisiable=isBtnAddVisiable;
        adapter.setBtnAddVisiable(isBtnAddVisiable);
    }
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        final DbModel model=list.get(position);
        // Long-pressing a department outside multi-select offers one action: starting a group chat
        // for that department, named after the current user.
        if(model.getString("dataType").equals("2")&&onCheckDoc==null){
            final AppContext app=(AppContext)context.getApplicationContext();
            MultipleButtonsPop pop=new MultipleButtonsPop(context, model.getString("deptName"), new String[]{"发起群聊"}, new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    CommonTools.creatGroupInDept(((BaseActivity)context), "群聊("+app.user.getUserName()+"发起)", model.getString("deptid"));
                }
            });
            pop.show();
        }
        return false;
    }
    /**
     * Removes the listener that init registered; listen is null if network mode was off.
     */
    public void removeListener(){
        BasicUserNetManage.listListener.remove(listen);
    }
}
