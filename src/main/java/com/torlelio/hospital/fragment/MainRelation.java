/*
 * Relationship-tab fragment that builds a header view holding a grid, fills the grid with the four
 * strings "i==0" to "i==3" through MainRelationGridAdapter, and adds that header to the
 * LayoutFriends view. It registers no listeners.
 */
package com.torlelio.hospital.fragment;

import android.view.View;
import android.widget.GridView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.adapter.MainRelationGridAdapter;
import com.torlelio.hospital.db.UserInfoProvider;
import com.torlelio.hospital.widget.LayoutFriends;

import java.util.ArrayList;
import java.util.List;

public class MainRelation extends BaseFragment {

    private LayoutFriends fl;
    private MainRelationGridAdapter gridAdapter;

    private List<String> list_organi = new ArrayList<String>();

    private GridView gv;

    @Override
    protected int getLayout() {
        return R.layout.fragment_relationship;
    }

    @Override
    protected void initComponent() {

        // Called only for its side effect; the returned instance is discarded.
        UserInfoProvider.getInstance(context);

        //测试数据：
        for (int i = 0; i < 4; i++) {
            list_organi.add("i==" + i);
        }

        // The grid lives in a separately inflated header layout, so it is looked up in headView
        // and not in the fragment layout.
        View headView = View.inflate(context,
                R.layout.fragment_relationship_head, null);
        gv = (GridView) headView.findViewById(R.id.gv);
        gv.setSelector(getResources().getDrawable(R.drawable.list_selector));


        gridAdapter = new MainRelationGridAdapter(context, list_organi);
        gv.setAdapter(gridAdapter);

        fl = (LayoutFriends) findViewById(R.id.fl_friend);

        fl.addHeadView(headView);
    }

    @Override
    protected void registerListener() {
    }

}
