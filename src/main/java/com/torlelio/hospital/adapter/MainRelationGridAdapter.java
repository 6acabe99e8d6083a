/*
 * Backs a grid of four fixed action buttons on the relationship screen: follow, organization,
 * groups and add friend. The list only sets how many cells exist. The label, icon and target
 * screen come from the cell position alone. The adapter is its own click listener: setOrganiItem
 * stores the position as the button's tag, and onClick reads it back to choose which activity to
 * start. The organization screen opens only when the logged-in user has an organization id;
 * otherwise a toast explains why.
 */
package com.torlelio.hospital.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.torlelio.hospital.R;
import com.torlelio.hospital.activity.GroupList;
import com.torlelio.hospital.activity.RelationAddFriends;
import com.torlelio.hospital.activity.RelationAddressBook;
import com.torlelio.hospital.activity.RelationAttention;
import com.torlelio.hospital.app.AppContext;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/*******
 * @说明 关系界面的操作按钮 适配器
 * 
 */
public class MainRelationGridAdapter extends BaseAdapter implements View.OnClickListener{

	private Context context;
	private AppContext app;
	/**
	 * The empty default is replaced by the constructor argument, and getCount reads that list
	 * directly.
	 */
	private List<String> list = new ArrayList<String>();
	
	
	public MainRelationGridAdapter(Context context,List<String> list){
		this.context = context;
		// The application context must be an AppContext, or this cast throws when the adapter is
		// built.
		app = (AppContext) context.getApplicationContext();
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_relationship_organization_item , parent,false);
		}
		
		Button btn_organization 		= (Button) ViewHolder.get(convertView, R.id.btn_organization);

		// Set on every bind, recycled or not, so the label, icon and tag always match the current
		// position.
		setOrganiItem(position,btn_organization);
		// One shared listener serves all cells; it tells them apart only by the tag set in
		// setOrganiItem.
		btn_organization.setOnClickListener(this);

		return convertView;
	}
	

	public void setOrganiItem(int position,Button btn_organization){
		// Only positions 0 to 3 get a label and icon; other positions keep whatever a recycled
		// button last showed, though they still get a tag.
		switch (position) {
		case 0:
			btn_organization.setText("关注");
			btn_organization.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.relation_attention_icon, 0, 0);
			break;
			
		case 1:
			btn_organization.setText("组织");
			btn_organization.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.relation_address_book_icon, 0, 0);
			break;
			
		case 2:
			btn_organization.setText("群组");
			btn_organization.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.relation_group_icon, 0, 0);
			break;
			
		case 3:
			btn_organization.setText("添加好友");
			btn_organization.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.relation_add_icon, 0, 0);
			break;
		}
		// The position is boxed as an Integer, and onClick unboxes it with a cast, so the tag must
		// stay an Integer.
		btn_organization.setTag(position);
	}


	@Override
	public void onClick(View v) {
		
		int position = (Integer) v.getTag();
		switch (position) {
		case 0:
			context.startActivity(new Intent(context,RelationAttention.class));
			break;
			
		case 1:
			// Without an organization id there is no address book to show, so a toast replaces the
			// navigation.
			if (TextUtils.isEmpty(app.user.getOrgId())) {
				CustomToast.showToast(context, "您的帐号还没有添加到任何组织 ");
			}else{
				context.startActivity(new Intent(context,RelationAddressBook.class));
			}
			
			break;
			
		case 2:
			context.startActivity(new Intent(context,GroupList.class));
			break;
			
		case 3:
			context.startActivity(new Intent(context,RelationAddFriends.class));
			break;
		}
		
	}

}
