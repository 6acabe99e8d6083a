/*
 * Base for list-backed doctor and department pickers: a subclass builds the ListView and adapter
 * in init, and this class routes item clicks among several modes. Department rows (dataType "2")
 * go to the subclass. If an intent is set, the tap forwards to the tapped user. If an OnCheckDoc
 * is set, the tap toggles multi-selection in a userId map shared with the adapter. Anything else
 * falls back to the subclass. The list field holds the DbModel rows the adapter shows, and click
 * positions index into it.
 */
package com.torlelio.hospital.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.adapter.BaseDocItemAdapter;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppContext;
import com.torlelio.hospital.tools.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.db.sqlite.DbModel;

public abstract class BaseDocLayout extends LinearLayout implements AdapterView.OnItemClickListener {
    protected ListView listview;
    protected BaseDocItemAdapter adapter;
    /**
     * Field initializers run before the constructor body, so init can already fill this list.
     */
    protected List<DbModel> list =new ArrayList<DbModel>();
    /**
     * Maps userId to a selection flag and is shared by reference with the adapter; a true value
     * marks an entry that clicks may not remove.
     */
    private HashMap<String, Boolean> map =new HashMap<String, Boolean>();
    protected Intent intent;
    protected boolean isNeedNet=false;
    protected BaseDocItemAdapter.OnCheckDoc onCheckDoc;
    protected Context context;
    protected AppContext app;
    /**
     * Called from the constructor and must assign listview and adapter, which the constructor uses
     * right after; subclass field initializers have not run yet at that point.
     */
    public abstract void init();
    public abstract void onMyItemClick(AdapterView<?> parent, View view, int position, long id);

    public BaseDocLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        app = (AppContext) context.getApplicationContext();
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.NeedNet);
        // The NeedNet attribute at index 0 defaults to 1, so network mode is on only when the XML
        // sets it to 0; the one-argument constructor leaves it off.
        isNeedNet=attributes.getInteger(0, 1)==0;
        attributes.recycle();
        init();
        listview.setOnItemClickListener(this);
        adapter.setMap(map);
    }
    public BaseDocLayout(Context context) {
        super(context);
        this.context=context;
        app = (AppContext) context.getApplicationContext();
        init();
        listview.setOnItemClickListener(this);
        adapter.setMap(map);
    }
    public void setMap(HashMap<String, Boolean> value){
        map=value;
        adapter.setMap(map);
        adapter.notifyDataSetChanged();
    }
    public void setOnCheckDoc(BaseDocItemAdapter.OnCheckDoc onCheckDoc){
        this.onCheckDoc=onCheckDoc;
        adapter.setOnCheckDoc(onCheckDoc);
    }
    public  void setIntent(Intent intent){
        this.intent=intent;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows shift adapter positions, so they are subtracted before indexing list.
        position=position-((ListView)parent).getHeaderViewsCount();
        DbModel item=list.get(position);
        if(item!=null && item.getString("dataType")!=null && item.getString("dataType").equals("2")){
            //点击部门项，交给子类处理
            onMyItemClick(parent, view, position, id);
        //如果是转发
        }else if(intent!=null){
            if(item.getString("userId").equals(AppConfig.getUserId())){
                CustomToast.showToast(context, "不能转发给自己");
            }else {
                intent.putExtra("RoomID", item.getString("userId"));
                context.startActivity(intent);
            }
            //如果是多选,点击医生时
        }else if(onCheckDoc!=null){
            String userId=item.getString("userId");
            Boolean temp=map.get(userId);
            if(temp==null){
                // Selection is capped at 1000 entries; at the cap temp stays null, so checkWho
                // reports the doctor as unselected.
                if(map.size()>=1000){
                    CustomToast.showToast(context, "人数已到达上限");
                }else {
                    temp=false;
                    map.put(userId, temp);
                }
            }else {
                if(temp){
                    //医生是退出本地组，应该医生不会点击这项；
                    return;
                }else {
                    //点击一般医生
                    map.remove(userId);
                    temp=null;
                }
            }
            // temp is false after adding and null after removing, so true here means the doctor is
            // now selected.
            onCheckDoc.checkWho(item, temp!=null);
            adapter.notifyDataSetChanged();
        }else {
            onMyItemClick(parent, view, position, id);
        }
    }

}
