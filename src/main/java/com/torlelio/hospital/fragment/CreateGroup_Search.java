/*
 * Hosts the doctor search picker for group creation, which takes its check callback from the
 * CreateGroupOrAddMember host and its selection map from the "map" argument. The search view's
 * back action calls the host's back method. setMap stores a map and passes it on only once the
 * view exists, and initComponent replaces any earlier map with the argument's.
 */
package com.torlelio.hospital.fragment;

import com.torlelio.hospital.R;
import com.torlelio.hospital.activity.CreateGroupOrAddMember;
import com.torlelio.hospital.widget.LayoutSearchDoc;

import java.util.HashMap;

public class CreateGroup_Search extends BaseFragment {

	private HashMap<String, Boolean> map;
	
	private LayoutSearchDoc layout;
	private CreateGroupOrAddMember createGroupOrAddMember;
	
	@Override
	protected int getLayout() {
		return R.layout.fragment_creategroup_search;
	}

	@Override
	protected void initComponent() {
		createGroupOrAddMember = (CreateGroupOrAddMember) getActivity();
		layout = (LayoutSearchDoc) findViewById(R.id.layoutSearchDoc);
		layout.setOnCheckDoc(createGroupOrAddMember.getCheckDoc());
		map = (HashMap<String, Boolean>) getArguments().getSerializable("map");
		setMap(map);
	}

	@Override
	protected void registerListener() {
		layout.setOnBackClickListen(new LayoutSearchDoc.BackOnClickListen() {
			@Override
			public void backDismiss() {
				createGroupOrAddMember.back();
			}
		});
	}
	
	public void setMap(HashMap<String, Boolean> map){
		this.map = map;
		if(layout != null){
			layout.setMap(map);
		}
	}
}
