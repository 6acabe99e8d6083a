/*
 * Shows the address book of the user's organization, titled with the organization name, with a
 * search button in the title bar. Tapping search opens a PopSearchDoc popup anchored at the title
 * view and hides the address book. Dismissing the popup shows the address book again. On destroy
 * the address book's listener is removed.
 */
package com.torlelio.hospital.activity;

import android.view.View;
import android.widget.PopupWindow;

import com.torlelio.hospital.R;
import com.torlelio.hospital.widget.LayoutAddressBook;
import com.torlelio.hospital.widget.PopSearchDoc;

/**
 * 职能简述：通讯录界面
 */
public class RelationAddressBook extends BaseActivity implements View.OnClickListener{

	private LayoutAddressBook abl;
	private View v_title;
	private PopSearchDoc popSearch;

	@Override
	protected int getLayout() {
		return R.layout.activity_relation_addressbook;
	}

	@Override
	protected void initComponent() {
		setTitle(app.user.getOrgName());
		showTitleBackButton();
		showTitleRightButton(R.drawable.title_search, this);
		abl=(LayoutAddressBook) findViewById(R.id.abl);
		v_title=findViewById(R.id.v_title);
		popSearch=new PopSearchDoc(this);
		// Marks the popup's search layout as belonging to the address book.
		popSearch.getLayoutSearchDoc().setAddressBook(true);//设置是通讯录的popwindow
		popSearch.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				abl.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	protected void registerListener() {
	}

	/**
	 * The only view given this listener is the title's right search button, so no id check is
	 * needed.
	 */
	@Override
	public void onClick(View v) {
		popSearch.show(v_title);
		abl.setVisibility(View.GONE);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Called after super.onDestroy when the activity is torn down.
		abl.removeListener();
	}
	
}
