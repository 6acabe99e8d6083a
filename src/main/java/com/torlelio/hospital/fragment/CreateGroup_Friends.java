/*
 * Hosts the friends picker for group creation, tied to the CreateGroupOrAddMember host's check
 * callback and to the selection map from the "map" argument. setMap passes a map on only after
 * initComponent has found the picker; before that it only stores the map, and initComponent
 * replaces it with the argument's map.
 */
package com.torlelio.hospital.fragment;

import com.torlelio.hospital.R;
import com.torlelio.hospital.activity.CreateGroupOrAddMember;
import com.torlelio.hospital.widget.LayoutFriends;

import java.util.HashMap;

public class CreateGroup_Friends extends BaseFragment {
	
	private HashMap<String, Boolean> map;
	
	private LayoutFriends layoutFriends;
	private CreateGroupOrAddMember createGroupOrAddMember;

	@Override
	protected int getLayout() {
		return R.layout.fragment_creategroup_friends;
	}

	@Override
	protected void initComponent() {
		createGroupOrAddMember = (CreateGroupOrAddMember) getActivity();
		layoutFriends =	(LayoutFriends) findViewById(R.id.layoutFriends);
		layoutFriends.setOnCheckDoc(createGroupOrAddMember.getCheckDoc());
		map = (HashMap<String, Boolean>) getArguments().getSerializable("map");
		setMap(map);
	}

	@Override
	protected void registerListener() {
	}

	public void setMap(HashMap<String, Boolean> map){
		this.map = map;
		if(layoutFriends != null){
			layoutFriends.setMap(map);
		}
	}
}
