package com.torlelio.hospital.tools;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds a child of an adapter row once and keeps it in the row's tag for the next binding.
 */
public class ViewHolder {
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		// Other code that keeps its own object in the row's tag still works, just without caching.
		Object tag = view.getTag();
		// A row whose tag holds something else is searched each time.
		if (tag != null && !(tag instanceof SparseArray))
			return (T) view.findViewById(id);
		SparseArray<View> holder = (SparseArray<View>) tag;
		if (holder == null) {
			holder = new SparseArray<View>();
			view.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = view.findViewById(id);
			// A child that is not found is stored as null and so is searched for again next time.
			holder.put(id, child);
		}
		return (T) child;
	}
}
