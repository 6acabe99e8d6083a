/*
 * Indexes a list by the upper-cased first letter of each row's "spells" field and shows the
 * distinct letters in a side letter bar. When a letter is touched, it scrolls the ListView to that
 * letter's first row and briefly shows the letter in an overlay. The constructor wires the
 * listener, builds the index from a new list holding the same rows, then sets the adapter.
 */
package com.torlelio.hospital.tools;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.adapter.BaseDocItemAdapter;
import com.torlelio.hospital.widget.MyLetterListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.tsz.afinal.db.sqlite.DbModel;

public class LetterSet {

	private TextView textView;
	private MyLetterListView letterListView;
	private String[] sections;
	private LinkedHashMap<String, Integer> alphaIndexer;
	private ListView list_view;

	public LetterSet(View view,  ListView list_view,List<DbModel> list , BaseDocItemAdapter adapter) {
		this.list_view = list_view;
		letterListView = (MyLetterListView) view.findViewById(R.id.chainshop_MyLetter_listView);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());

		List<DbModel> listTemp = new ArrayList<DbModel>();
		listTemp.addAll(list);
		init(listTemp);
		textView = (TextView) view.findViewById(R.id.first_word);
		list_view.setAdapter(adapter);
	}

	public void init(List<DbModel> list) {
		alphaIndexer = new LinkedHashMap<String, Integer>();

		sections = new String[list.size()];
		// Walking backward lets each put overwrite with a smaller index, so every letter maps to
		// its first row. For example, spells "ab", "ac", "bd" give A→0 and B→2, with keys kept in
		// the order B, A.
		for (int i =  list.size() - 1 ; i >= 0; i--) {

			String spells = list.get(i).getString("spells");
			// Rows with empty spells get no index entry and leave sections null at their position.
			if (!TextUtils.isEmpty(spells)) {
				spells = spells.substring(0, 1);
				spells = spells.toUpperCase();
				alphaIndexer.put(spells, i);
				sections[i] = spells;
			}
		}

		letterListView.setLetter(diff(alphaIndexer.keySet().toArray()));
	}

	/**
	 * 重新排序
	 * @param strs
	 * @return
	 */
	public String[] diff(Object[] strs) {
		StringBuffer sb = new StringBuffer();
		for (int i = strs.length - 1; i >= 0; i--) {
			if (i == strs.length - 1) {
				sb.append(strs[i]);
			} else if (!strs[i].equals( strs[i + 1])) {
				sb.append("," + strs[i]);
			}
		}

		String[] str = sb.toString().split(",");
		return str;
	}

	private class LetterListViewListener implements
	MyLetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				list_view.setSelection(position);
				textView.setText(sections[position]);
				textView.setVisibility(View.VISIBLE);
				// Each touch posts its own hide after 1500 ms.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						textView.setVisibility(View.GONE);
					}
				}, 1500);
			}
		}

	}
	
	/**
	 * 设置右侧字母列表的显示
	 * @param visibility
	 */
	public void setVisibility(int visibility){
		if(letterListView!=null){
			letterListView.setVisibility(visibility);
		}
	}
	
	/**
	 * 获取右侧字母列表是否隐藏了
	 * @return 是否隐藏了
	 */
	public int getVisibility(){
		return letterListView.getVisibility();
	}

}
