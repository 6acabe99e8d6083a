/*
 * Abstract base for doctor-list adapters over DbModel rows. getView inflates the subclass layout
 * from setLayout, sets the shared ck_add checkbox, then hands row-specific binding to setView.
 * Selection mode is on only when onCheckDoc is set; in that mode setMap must also have been
 * called, because the checked state is looked up by userId in map. Subclasses read
 * isBtnAddVisiable, which setBtnAddVisiable sets.
 */
package com.torlelio.hospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppContext;
import com.torlelio.hospital.tools.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.db.sqlite.DbModel;

public abstract class BaseDocItemAdapter extends BaseAdapter {

	protected AppContext app;
	protected Context context;
	protected View convertViewTemp;
	protected List<DbModel> list = new ArrayList<DbModel>();
	protected HashMap<String, Boolean> map;
	public OnCheckDoc onCheckDoc;
	protected String docHosName = "";
	protected boolean isBtnAddVisiable;

	protected BaseDocItemAdapter(Context context, List<DbModel> list) {
		this.context = context;
		this.list = list;
		app = (AppContext) context.getApplicationContext();
		// app.user must already be set when the adapter is built; its organisation name is kept
		// for subclasses.
		docHosName = app.user.getOrgName();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public DbModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(setLayout(), parent, false);
			// Holds the most recently inflated row, not every row.
			convertViewTemp = convertView;
		}
		DbModel docInfo = getItem(position);
		final CheckBox ck_add = (CheckBox) ViewHolder.get(convertView,R.id.ck_add);
		if (onCheckDoc != null) {
			String userId = docInfo.getString("userId");
			ck_add.setVisibility(View.VISIBLE);
			// The checkbox carries its record so a listener can tell which doctor was toggled.
			ck_add.setTag(docInfo);
			// A row counts as checked whenever its userId has any entry in map, even one whose
			// value is false: {"u1": false} still shows u1 checked.
			ck_add.setChecked(true);
			if (map.get(userId) == null) {
				ck_add.setChecked(false);
			}
		} else {
			ck_add.setVisibility(View.GONE);
		}
		ImageView iv_head = (ImageView) ViewHolder.get(convertView,R.id.iv_head);
		setView(position, convertView, iv_head, docInfo);
		return convertView;
	}
	
	public void setOnCheckDoc(OnCheckDoc onCheckDoc) {
		this.onCheckDoc = onCheckDoc;
	}

	public void setMap(HashMap<String, Boolean> map) {
		this.map = map;
	}
	
	public void setBtnAddVisiable(boolean isBtnAddVisiable){
		this.isBtnAddVisiable = isBtnAddVisiable;
	}

	/**
	 * Callback that receives a record and its new checked state; setting one switches getView into
	 * selection mode.
	 */
	public interface OnCheckDoc {
		public void checkWho(DbModel model, boolean isChecked);
	}
	
	public abstract int setLayout();
	public abstract void  setView(int postion, View convertView, ImageView iv_head, DbModel model);

}
