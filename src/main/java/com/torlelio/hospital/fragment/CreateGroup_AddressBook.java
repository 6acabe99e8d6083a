/*
 * Hosts an address-book picker for group creation, which takes its check callback from the
 * CreateGroupOrAddMember host and its selection map from the "map" argument. setMap may run before
 * the view exists: it keeps the map and passes it on only once the picker has been found.
 * initComponent then replaces any stored map with the one from the argument.
 */
package com.torlelio.hospital.fragment;

import com.torlelio.hospital.R;
import com.torlelio.hospital.activity.CreateGroupOrAddMember;
import com.torlelio.hospital.widget.LayoutAddressBook;

import java.util.HashMap;

public class CreateGroup_AddressBook extends BaseFragment {

	private HashMap<String, Boolean> map;
	
	private LayoutAddressBook layoutAddressBook;
	private CreateGroupOrAddMember createGroupOrAddMember;

	@Override
	protected int getLayout() {
		return R.layout.fragment_creategroup_addressbook;
	}

	@Override
	protected void initComponent() {
		createGroupOrAddMember = (CreateGroupOrAddMember) getActivity();
		layoutAddressBook = (LayoutAddressBook) findViewById(R.id.layoutAddressBook);
		layoutAddressBook.setOnCheckDoc(createGroupOrAddMember.getCheckDoc());
		map = (HashMap<String, Boolean>) getArguments().getSerializable("map");
		setMap(map);
	}

	@Override
	protected void registerListener() {
	}

	public void setMap(HashMap<String, Boolean> map){
		this.map = map;
		if(layoutAddressBook != null){
			layoutAddressBook.setMap(map);
		}
	}
}
