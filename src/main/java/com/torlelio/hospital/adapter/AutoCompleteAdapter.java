/*
 * Holds the full account list and a filtered copy of it. The Filter made in getFilter matches a
 * prefix in performFiltering, which Android runs off the UI thread. publishResults then puts the
 * matches in place of the shown list. getCount, getItem and getView read only the shown list, so
 * the dropdown always reflects the last filter run.
 */
package com.torlelio.hospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.tools.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggests the accounts used before whose text starts with what has been typed.
 */
public class AutoCompleteAdapter extends BaseAdapter implements Filterable {
	private Context context;
	private int layout;
	/**
	 * Kept as given and never changed here, so each filter run starts again from every account,
	 * not from the last matches.
	 */
	private List<String> all;
	/**
	 * Starts as a copy of the full list, so there are suggestions before any typing;
	 * publishResults replaces it whole and never edits it.
	 */
	private List<String> shown;
	private Filter filter;

	public AutoCompleteAdapter(Context context, int layout, List<String> list) {
		this.context = context;
		this.layout = layout;
		this.all = list;
		this.shown = new ArrayList<String>(list);
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public Object getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		TextView tv_account = ViewHolder.get(convertView, R.id.tv_account);
		tv_account.setText(shown.get(position));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence prefix) {
					List<String> values = new ArrayList<String>();
					// A null prefix becomes "", which every string starts with, so clearing the
					// text shows all accounts again. The match is case-sensitive: "dr" does not
					// match "Dr01".
					String p = prefix == null ? "" : prefix.toString();
					for (String s : all) {
						if (s.startsWith(p))
							values.add(s);
					}
					FilterResults results = new FilterResults();
					results.values = values;
					results.count = values.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					shown = (List<String>) results.values;
					// With no matches the data is invalidated instead of changed, which tells the
					// dropdown there is nothing valid to show.
					if (results.count > 0)
						notifyDataSetChanged();
					else
						notifyDataSetInvalidated();
				}
			};
		}
		return filter;
	}
}
