/*
 * Lets a doctor pick diseases to follow. queryAllDisease loads the whole disease catalogue into
 * listAll, the search button copies the entries whose names contain the typed text into list, and
 * the adapter renders list. Tapping a row's add button posts that disease to the server and, on
 * success, records it in map_selected, which the adapter reads to swap the button for an
 * already-added label. map_selected arrives through the HAS_SELECTED extra, and finish always
 * returns RESULT_OK with an empty intent.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.bean.NetDisease;
import com.torlelio.hospital.bean.NetDiseaseList;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CommonTools;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

public class AddDisease extends BaseActivity implements View.OnClickListener{
	private ListView listView;
	private Button btn_search;
	private EditText et_search;
	/**
	 * Rows currently shown. It stays null, and the list stays empty, until the first search fills
	 * it from listAll.
	 */
	private List<NetDisease> list;
	/**
	 * Full catalogue from queryAllDisease. It is only searched and never shown directly.
	 */
	private List<NetDisease> listAll;
	/**
	 * getView reuses convertView through the ViewHolder tag. Each button gets the activity as its
	 * click listener once, when the row is inflated, but its tag is reset to the row's disease on
	 * every bind so that a recycled button adds the right item.
	 */
	private BaseAdapter adapter=new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView==null){
				viewHolder=new ViewHolder();
				convertView=getLayoutInflater().inflate(R.layout.layout_add_disease_item, null);
				viewHolder.btn_addDisease=(Button) convertView.findViewById(R.id.btn_addDisease);
				viewHolder.tv_hasAdd=(TextView) convertView.findViewById(R.id.tv_hasAdd);
				viewHolder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.v_line=convertView.findViewById(R.id.v_line);
				viewHolder.btn_addDisease.setOnClickListener(AddDisease.this);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			NetDisease netDisease=list.get(position);
			viewHolder.tv_name.setText(netDisease.getDiseaseName());
			// Diseases already followed show the label and hide the button. INVISIBLE rather than
			// GONE keeps the row's space the same either way.
			if(map_selected.containsKey(netDisease.getDiseaseId())){
				viewHolder.tv_hasAdd.setVisibility(View.VISIBLE);
				viewHolder.btn_addDisease.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.tv_hasAdd.setVisibility(View.INVISIBLE);
				viewHolder.btn_addDisease.setVisibility(View.VISIBLE);
			}
			// The divider is hidden only under the last row.
			if(position==list.size()-1){
				viewHolder.v_line.setVisibility(View.GONE);
			}else{
				viewHolder.v_line.setVisibility(View.VISIBLE);
			}
			viewHolder.btn_addDisease.setTag(netDisease);
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			return list==null?null:list.get(position);
		}
		
		@Override
		public int getCount() {
			return list==null?0:list.size();
		}
		
		class ViewHolder{
			Button btn_addDisease;
			TextView tv_hasAdd;
			TextView tv_name;
			View v_line;
		}
	};
	/**
	 * Maps disease id to disease for entries already followed. It is filled from the intent and
	 * extended after each successful add.
	 */
	private HashMap<String, NetDisease> map_selected;
	public static final String HAS_SELECTED="has_selected";
	@Override
	public void finish() {
		Intent data=new Intent();
		setResult(RESULT_OK,data);
		super.finish();
	}
	@Override
	protected int getLayout() {
		return R.layout.activity_add_disease;
	}
	@Override
	protected void initComponent() {
		try{
			// The cast is unchecked. A missing extra leaves the field null, and a cast failure is
			// swallowed.
			map_selected=(HashMap<String, NetDisease>) getIntent().getSerializableExtra(HAS_SELECTED);
		}catch (Exception e) {
		}
		setTitle("新增疾病类型");
		showTitleBackButton();
		listView=(ListView) findViewById(R.id.listView);
		et_search=(EditText) findViewById(R.id.et_search);
		btn_search=(Button) findViewById(R.id.btn_search);
		// Search starts disabled, and afterTextChanged enables it only while the field is
		// non-empty.
		btn_search.setEnabled(false);
		listView.setAdapter(adapter);
		queryAllDisease();
	}

	@Override
	protected void registerListener() {
		btn_search.setOnClickListener(this);
		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String tempContent=et_search.getText().toString();
				if(StringUtils.isEmpty(tempContent)){
					btn_search.setEnabled(false);
				}else{
					btn_search.setEnabled(true);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			screeningResults(et_search.getText().toString());
			break;
		case R.id.btn_addDisease:
			// The tag is the NetDisease bound to that row in getView.
			Object object = v.getTag();
			if (object != null && object instanceof NetDisease) {
				addDoctorDiseaseInterest((NetDisease) object);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 筛选
	 */
	private void screeningResults(final String nameLike){
		// Matches are collected off the UI thread into this local list and copied into list only
		// in onPostExecute, so the adapter's list is changed only on the UI thread.
		final List<NetDisease> filtered=new ArrayList<NetDisease>();
		new AsyncTask<String, String, String>(){

			@Override
			protected void onPreExecute() {
				showProgress();
			}
			
			@Override
			protected String doInBackground(String... params) {
				if(!StringUtils.isEmpty(nameLike)&&listAll!=null){
					for(NetDisease netDisease:listAll){
						// This is a plain String.contains, so the match is a case-sensitive
						// substring: with nameLike "flu", "influenza" matches but "Flu A" does
						// not.
						if(netDisease.getDiseaseName().contains(nameLike)){
							filtered.add(netDisease);
						}
					}
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				// list is cleared and refilled in place. An empty result shows a toast and an
				// empty list.
				if(list==null){
					list=new ArrayList<NetDisease>();
				}else{
					list.clear();
				}
				list.addAll(filtered);
				showContent();
				if(list.size()==0){
					CustomToast.showToast(AddDisease.this, "未搜索到疾病");
				}
				adapter.notifyDataSetChanged();
			}
		}.execute("");
	}
	
	
	/**
	 * 添加医生的文章兴趣点(关注疾病)
	 */
	private void addDoctorDiseaseInterest(final NetDisease disease) {
		// Sends a one-element array describing the single selected disease for the current doctor.
		JsonArray array=new JsonArray();
		JsonObject object=new JsonObject();
		object.addProperty("seachID", disease.getDiseaseId());
		object.addProperty("num","0");
		object.addProperty("state", "1");
		object.addProperty("doctorUid", AppConfig.getUserId());
		object.addProperty("seachType", "1");
		array.add(object);
		CommonTools.saveDoctorSeachStone(array,"0", new AjaxCallBack<Result>(){
			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}
			public void onSuccess(Result t) {
				super.onSuccess(t);
				showContent();
				if (t.isSuccess()) {
					// Recording the id before notifyDataSetChanged makes the row switch to the
					// already-added label.
					map_selected.put(disease.getDiseaseId(), disease);
					adapter.notifyDataSetChanged();
				} else {
					// A server-side failure reuses onFailure with a null throwable, so the
					// server's message is toasted instead of the generic failure toast.
					onFailure(null, t.getMessage());
				}
			};

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showContent();
				if (t == null)
					CustomToast.showToast(AddDisease.this, strMsg);
				else
					CustomToast.showFalseToast(AddDisease.this);
			};
		});
	}
	
	/**
	 * 获得所有的疾病
	 */
	private void queryAllDisease(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageIndex", "0");
		// Requests one page of up to 10000 rows, so the whole catalogue is expected in a single
		// response.
		params.put("pageSize", "10000");
		String methodName = "baseinfo.DiseaseApi.queryDiseaseList";
		MyAfinalHttp.getInstance().finalPost(methodName, params, new AjaxCallBack<Result>() {
			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}
			@Override
			public void onSuccess(Result t) {
				super.onSuccess(t);
				showContent();
				if (t.isSuccess()) {
					TypeToken<NetDiseaseList> type = new TypeToken<NetDiseaseList>() {};
					Gson gson = new Gson();
					NetDiseaseList diseaseList = gson.fromJson(t.getData(), type.getType());
					// A null body, a null result or an empty result hides the list and leaves
					// listAll unchanged.
					if(diseaseList==null||diseaseList.getResult()==null||diseaseList.getResult().size()==0){
						CustomToast.showToast(AddDisease.this, "暂未有疾病数据");
						listView.setVisibility(View.GONE);
					}else{
						listView.setVisibility(View.VISIBLE);
						listAll=diseaseList.getResult();
						adapter.notifyDataSetChanged();
					}
					
				} else {
					onFailure(null, t.getMessage());
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				if (t == null)
					CustomToast.showToast(AddDisease.this, strMsg);
				else
					CustomToast.showFalseToast(AddDisease.this);
				// Every failure, including a server error routed here from onSuccess, shows the
				// error view, whose retry reruns the whole query.
				showError(new Runnable() {
					@Override
					public void run() {
						queryAllDisease();
					}
				});
			}
		});
	}
}
