/*
 * Shows the history of one medal for one user: the medal image comes straight from the URL passed
 * in the intent, and the records come from a POST request keyed by the user id and medal type from
 * that intent. A successful response is parsed with Gson into resultData and resultList, which the
 * inner adapter reads. The first record also fills the header title and, when present, its mark.
 * Server-side errors and parse errors show the server message as a toast, while transport errors
 * show a generic failure toast.
 */
package com.torlelio.hospital.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.bean.NetHonorInfo;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.ImageLoaderHelper;
import com.torlelio.hospital.tools.ViewHolder;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class HonorInfoActivity extends BaseActivity{
	/**
	 * All three extras are read as strings in initComponent; the activity that starts this one
	 * must put them under these keys.
	 */
	public  static final String INTENT_EXTRA_HONORURL="honorurl";
	public  static final String INTENT_EXTRA_HONORTYPE="honortype";
	public  static final String INTENT_EXTRA_USERID="userid";
	private ListView lvHonorInfo;
	private HonorAdapter adapter;
	private NetHonorInfo resultData;
	private List<NetHonorInfo.NetHonorItem> resultList;
	private TextView tvHonorName,tvHonorMark;
	private ImageView ivHonor;
	
	@Override
	protected int getLayout() {
		return R.layout.activity_honor_info;
	}

	@Override
	protected void initComponent() {
		setTitle("勋章获得记录");
		showTitleBackButton();
		lvHonorInfo=(ListView)findViewById(R.id.lv_honor_info);
		adapter=new HonorAdapter();
		lvHonorInfo.setAdapter(adapter);
		tvHonorName=(TextView)findViewById(R.id.tv_honor_info_title);
		tvHonorMark=(TextView)findViewById(R.id.tv_honor_info_mark);
		ivHonor=(ImageView)findViewById(R.id.iv_honor_info_title);
		String honorType=getIntent().getStringExtra(INTENT_EXTRA_HONORTYPE);
		String honorUrl=getIntent().getStringExtra(INTENT_EXTRA_HONORURL);
		String userId=getIntent().getStringExtra(INTENT_EXTRA_USERID);
		// The header image depends only on the passed URL, so it loads even if the record request
		// later fails.
		ImageLoaderHelper.displayImage(ivHonor, honorUrl);
		// Runs last, after the header views are looked up, because the callbacks write into them.
		getHonorInfo(honorType,userId);
	}

	@Override
	protected void registerListener() {
		
	}
	
	/**
	 * 获取勋章信息
	 */
	private void getHonorInfo(String honorType, String userId){
		HashMap<String, Object> paramMap = new HashMap<>();
		paramMap.put("userId",userId);
		paramMap.put("honorType",honorType);
		String method = "baseinfo.IMApiImpl.queryDoctorHonorList";
		MyAfinalHttp.getInstance().finalPost(method,paramMap, new AjaxCallBack<Result>() {
			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}

			@Override
			public void onSuccess(Result result) {
				super.onSuccess(result);
				showContent();
				// Only the code "10000" counts as success. Any other code goes to onFailure with a
				// null throwable, so its message is shown as a toast.
				if(result.getCode().equals("10000")){
					TypeToken<NetHonorInfo> mToken=new TypeToken<NetHonorInfo>(){};
					try {
						// A Gson parse error, or a null resultData that makes the next line throw,
						// ends in the catch below and shows the server message.
						resultData=new Gson().fromJson(result.getData(),  mToken.getType());
						resultList=resultData.getResult();
						if(!(resultList==null || resultList.size()==0)){
							// The header uses the first record only; a record named X gives the
							// title "X" followed by the medal word.
							tvHonorName.setText("\"" + resultList.get(0).getHonorName()+"\" 勋章");
							// getMark() is trimmed before the emptiness check; a null mark
							// leaves the header mark as it is.
							if(resultList.get(0).getMark()!=null && !TextUtils.isEmpty(resultList.get(0).getMark().trim())){
								tvHonorMark.setText(resultList.get(0).getMark());
							}
						}
						// Called even for an empty list so that the ListView asks getCount again.
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						onFailure(null, result.getMessage());
					}
				}else{
					onFailure(null, result.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showContent();
				// A null throwable means a server-side or parse failure that carries a message; a
				// non-null one means the request itself failed.
				if(t==null){
					CustomToast.showToast(HonorInfoActivity.this, strMsg);
				}else{
					CustomToast.showFalseToast(HonorInfoActivity.this);
				}
			}	
		});
	}
	
	private class HonorAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Returns zero until a successful parse has set both fields.
			return resultData==null || resultList==null?0:resultList.size();
		}

		@Override
		public Object getItem(int position) {
			return resultData==null || resultList==null?null:resultList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				// Recycled rows skip inflation, and ViewHolder.get looks up the child views on
				// either path.
				convertView= getLayoutInflater().inflate(R.layout.item_honor_info, null);
			}
			TextView tvHonorName=ViewHolder.get(convertView, R.id.tv_item_honor_name);
			TextView tvHonorDate=ViewHolder.get(convertView, R.id.tv_item_honor_date);
			NetHonorInfo.NetHonorItem mItem=resultList.get(position);
			tvHonorName.setText("获得 \""+mItem.getHonorName()+"\" 勋章");
			// Shows only the text before the first space of insertTime; "A B" gives "A", and a
			// value with no space is shown whole.
			tvHonorDate.setText(mItem.getInsertTime().split(" ")[0]);
			return convertView;
		}
		
	}
	
}
