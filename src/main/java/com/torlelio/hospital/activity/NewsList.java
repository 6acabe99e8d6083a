/*
 * Shows an organization's news releases in a pull-to-refresh list, loaded page by page from a web
 * API for the org_id passed in the Intent. Each head refresh calls queryInforMationReleaseList,
 * which posts pageIndex, pageSize and orgId. A non-empty reply is put in front of the shared
 * result list and pageIndex moves on, so each pull fetches the next page and places it above the
 * rows already shown. The anonymous adapter draws every group from result and tags each clickable
 * part with its release item, and clickListener reads that tag to open the article screen. After
 * the first non-empty page the list is scrolled to its last row.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppManager;
import com.torlelio.hospital.bean.NetMationReleaseList;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.DateUtils;
import com.torlelio.hospital.tools.ImageLoaderHelper;
import com.torlelio.hospital.tools.MsgItemUtil;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.tools.ViewHolder;
import com.torlelio.hospital.widget.PressMoreListView;
import com.torlelio.hospital.widget.SwipeRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class NewsList extends BaseActivity{
	@Override
	protected int getLayout() {
		return R.layout.activity_health_news;
	}
	
	private PressMoreListView listView;
	private String org_id;
	private String org_name;
	private SwipeRefreshListView swipeRefreshListView;
	/**
	 * Page size sent with every request, kept as a string because it goes into the request map
	 * as-is.
	 */
	private final String pageSize = "5";
	/**
	 * Zero-based number of the next page to request. It only grows after a reply with at least one
	 * group, so an empty or failed reply makes the next pull ask for the same page again.
	 */
	private int pageIndex = 0;
	/**
	 * Backing list for the adapter. Each new page is inserted at index 0, so the first page loaded
	 * ends up at the bottom of the list.
	 */
	private List<NetMationReleaseList.MationReleaseGroupItem> result = new ArrayList<NetMationReleaseList.MationReleaseGroupItem>();
	@Override
	protected void initComponent() {
		AppManager.getAppManager().finishActivityWithoutSelf(NewsList.class,this);
		showTitleBackButton();
		org_id = getIntent().getStringExtra("org_id");
		org_name = getIntent().getStringExtra("org_name");
		// Both extras are needed: the title, the request and the article screen all use them.
		if(StringUtils.isEmpty(org_id) || StringUtils.isEmpty(org_name))finish();
		setTitle(org_name);
		MsgItemUtil.clearCountByZX(this, "10001", org_id);
		// The right title button opens AttentionOrganiDetail for the same organization.
		showTitleRightButton(R.drawable.hospital_card, 32, 32, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewsList.this, AttentionOrganiDetail.class);
				intent.putExtra("org_id", org_id);
				intent.putExtra("org_name", org_name);
				startActivity(intent);
			}
		});
		swipeRefreshListView = (SwipeRefreshListView) findViewById(R.id.swipeRefreshListView);
		listView = swipeRefreshListView.getListView();
		listView.setDividerHeight(0);
		listView.setBottomIsVisiable(false);
		swipeRefreshListView.setEmpty_cancel(true);
		// The adapter reads result directly, so it must be notified after every change to that
		// list.
		swipeRefreshListView.setAdapter(adapter);
	}

	@Override
	protected void registerListener() {
		swipeRefreshListView.setOnHeadRefreshListener(new SwipeRefreshListView.OnHeadRefreshListener() {
			
			@Override
			public void onHeadRefresh() {
				queryInforMationReleaseList();
			}
		});
		// Called only after the listener is attached, so any refresh it starts reaches
		// queryInforMationReleaseList.
		swipeRefreshListView.onHeadRefreshing();
	}
	
	/**
	 * 查询最新公告列表
	 */
	private void queryInforMationReleaseList(){
		// All parameters are sent as strings; for example, pageIndex 0 is sent as "0".
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("pageSize", pageSize);
		map.put("orgId", org_id);
		MyAfinalHttp.getInstance().finalPost("baseinfo.MicroWebApi.queryInforMationReleaseList", map,
				new AjaxCallBack<Result>() {

					@Override
					public void onStart() {
						super.onStart();
						showProgress();
					}

					@Override
					public void onSuccess(Result t) {
						super.onSuccess(t);
						showContent();
						// The header refresh ends for every reply, whether or not the server
						// reports success.
						swipeRefreshListView.onHeaderRefreshComplete();
						if (t.isSuccess()) {
							TypeToken<NetMationReleaseList> token = new TypeToken<NetMationReleaseList>() {
							};
							// The data payload is parsed with Gson, and the anonymous TypeToken
							// subclass supplies the full generic type.
							NetMationReleaseList netMationReleaseList = new Gson().fromJson(t.getData(), token.getType());
							List<NetMationReleaseList.MationReleaseGroupItem> temp = netMationReleaseList.getResult();
							// An empty page leaves pageIndex unchanged and only shows a toast.
							if (temp == null || temp.size() == 0) {
								CustomToast.showToast(NewsList.this, "暂无数据");
							} else {
								// Example: after pages 0 and 1 each return 5 groups, pageIndex is
								// 2, page 1 holds positions 0 to 4 and page 0 holds positions 5 to
								// 9.
								pageIndex++;
								result.addAll(0,temp);
								adapter.notifyDataSetChanged();
								// Only the first loaded page scrolls to the last row; later pages
								// are inserted above without scrolling.
								if (isFirst) {
									//拉到listview底部
									scrollToEnd();
									isFirst = false;
								}
							}
						} else {
							// A server-side failure goes to onFailure with a null Throwable, so
							// the server's message is shown instead of the generic toast.
							onFailure(null, t.getMessage());
						}

					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						swipeRefreshListView.onHeaderRefreshComplete();
						// With nothing loaded yet, the error view offers a retry that repeats the
						// same request. Once rows exist, the list stays visible.
						if(result.size() == 0){
							showError(new Runnable() {
								@Override
								public void run() {
									queryInforMationReleaseList();
								}
							});
						}else{
							showContent();
						}
						if (t == null) {
							CustomToast.showToast(NewsList.this, strMsg);
						} else {
							CustomToast.showFalseToast(NewsList.this);
						}

					}
				});
	}
	private boolean isFirst = true;

	/**
	 * Draws one row per group in result: a time line and then that group's release items in one of
	 * two layouts.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when no recycled row is given.
			if (null == convertView) {
				convertView = LayoutInflater.from(NewsList.this).inflate(R.layout.layout_health_news_item, parent,
						false);
			}
			TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);

			RelativeLayout rl_one = ViewHolder.get(convertView, R.id.rl_one);
			TextView tv_one_title = ViewHolder.get(convertView, R.id.tv_one_title);
			ImageView iv_one = ViewHolder.get(convertView, R.id.iv_one);
			TextView tv_one_content = ViewHolder.get(convertView, R.id.tv_one_content);

			RelativeLayout rl_two = ViewHolder.get(convertView, R.id.rl_two);
			RelativeLayout rl_two1 = ViewHolder.get(convertView, R.id.rl_two1);
			ImageView iv_two = ViewHolder.get(convertView, R.id.iv_two);
			TextView tv_two_title1 = ViewHolder.get(convertView, R.id.tv_two_title1);
			TextView tv_two2 = ViewHolder.get(convertView, R.id.tv_two2);
			View v_two_line2 = ViewHolder.get(convertView, R.id.v_two_line2);
			TextView tv_two3 = ViewHolder.get(convertView, R.id.tv_two3);
			View v_two_line3 = ViewHolder.get(convertView, R.id.v_two_line3);
			TextView tv_two4 = ViewHolder.get(convertView, R.id.tv_two4);
			View v_two_line4 = ViewHolder.get(convertView, R.id.v_two_line4);
			TextView tv_two5 = ViewHolder.get(convertView, R.id.tv_two5);
			View v_two_line5 = ViewHolder.get(convertView, R.id.v_two_line5);
			TextView tv_two6 = ViewHolder.get(convertView, R.id.tv_two6);
			// Every clickable part shares clickListener, which reads the view's tag, so each part
			// that is shown must carry its release item as its tag.
			rl_one.setOnClickListener(clickListener);
			rl_two1.setOnClickListener(clickListener);
			tv_two2.setOnClickListener(clickListener);
			tv_two3.setOnClickListener(clickListener);
			tv_two4.setOnClickListener(clickListener);
			tv_two5.setOnClickListener(clickListener);
			tv_two6.setOnClickListener(clickListener);
			NetMationReleaseList.MationReleaseGroupItem groupItem = result.get(position);
			tv_time.setText(DateUtils.formatDateTime(groupItem.getInsertTime()));
			// The layout depends on the group's item count: none hides both blocks, one uses the
			// single card, and more than one uses the list block.
			if (groupItem.getResult1().size() == 0) {
				rl_one.setVisibility(View.GONE);
				rl_two.setVisibility(View.GONE);
			} else if (groupItem.getResult1().size() == 1) {
				rl_one.setVisibility(View.VISIBLE);
				rl_two.setVisibility(View.GONE);
				NetMationReleaseList.MationReleaseItem mationReleaseItem = groupItem.getResult1().get(0);
				tv_one_title.setText(mationReleaseItem.getTitle());
				String pic = mationReleaseItem.getPic();
				if(!StringUtils.isEmpty(pic)){
					iv_one.setVisibility(View.VISIBLE);
					ImageLoaderHelper.displayImage(iv_one, pic, R.drawable.url_image_loading, R.drawable.url_image_failed);
				}else{
					iv_one.setVisibility(View.GONE);
				} 
				// Content is HTML, so it is rendered through Html.fromHtml.
				tv_one_content.setText(Html.fromHtml(mationReleaseItem.getContent()));
				rl_one.setTag(mationReleaseItem);
			} else if (groupItem.getResult1().size() > 1) {
				// All list rows and separators are hidden first, because a recycled row may still
				// show parts left from a longer group.
				rl_one.setVisibility(View.GONE);
				rl_two.setVisibility(View.VISIBLE);
				rl_two1.setVisibility(View.GONE);
				tv_two2.setVisibility(View.GONE);
				tv_two3.setVisibility(View.GONE);
				tv_two4.setVisibility(View.GONE);
				tv_two5.setVisibility(View.GONE);
				tv_two6.setVisibility(View.GONE);
				v_two_line2.setVisibility(View.GONE);
				v_two_line3.setVisibility(View.GONE);
				v_two_line4.setVisibility(View.GONE);
				v_two_line5.setVisibility(View.GONE);
				// If the first item has a picture, it takes the image header row and items 1 to 4
				// go to tv_two2 through tv_two5. Otherwise items 0 to 4 go to tv_two2 through
				// tv_two6. Either way at most five items appear, so a group of 7 shows only its
				// first five.
				boolean noPic = StringUtils.isEmpty(groupItem.getResult1().get(0).getPic()) ;
				if (!noPic) {
					rl_two1.setVisibility(View.VISIBLE);
					ImageLoaderHelper.displayImage(iv_two, groupItem.getResult1().get(0).getPic(), R.drawable.url_image_loading,
							R.drawable.url_image_failed);
					tv_two_title1.setText(groupItem.getResult1().get(0).getTitle());
					rl_two1.setTag(groupItem.getResult1().get(0));
					// The size is above 1 in this branch, so index 1 exists.
					tv_two2.setText(groupItem.getResult1().get(1).getTitle());
					tv_two2.setVisibility(View.VISIBLE);
					tv_two2.setTag(groupItem.getResult1().get(1));
					if (groupItem.getResult1().size() > 2) {
						tv_two3.setText(groupItem.getResult1().get(2).getTitle());
						v_two_line2.setVisibility(View.VISIBLE);
						tv_two3.setVisibility(View.VISIBLE);
						tv_two3.setTag(groupItem.getResult1().get(2));
					}
					if (groupItem.getResult1().size() > 3) {
						tv_two4.setText(groupItem.getResult1().get(3).getTitle());
						v_two_line3.setVisibility(View.VISIBLE);
						tv_two4.setVisibility(View.VISIBLE);
						tv_two4.setTag(groupItem.getResult1().get(3));
					}
					if (groupItem.getResult1().size() > 4) {
						tv_two5.setText(groupItem.getResult1().get(4).getTitle());
						v_two_line4.setVisibility(View.VISIBLE);
						tv_two5.setVisibility(View.VISIBLE);
						tv_two5.setTag(groupItem.getResult1().get(4));
					}
				} else {
					tv_two2.setText(groupItem.getResult1().get(0).getTitle());
					tv_two2.setVisibility(View.VISIBLE);
					tv_two2.setTag(groupItem.getResult1().get(0));
					tv_two3.setText(groupItem.getResult1().get(1).getTitle());
					v_two_line2.setVisibility(View.VISIBLE);
					tv_two3.setVisibility(View.VISIBLE);
					tv_two3.setTag(groupItem.getResult1().get(1));
					if (groupItem.getResult1().size() > 2) {
						tv_two4.setText(groupItem.getResult1().get(2).getTitle());
						v_two_line3.setVisibility(View.VISIBLE);
						tv_two4.setVisibility(View.VISIBLE);
						tv_two4.setTag(groupItem.getResult1().get(2));
					}
					if (groupItem.getResult1().size() > 3) {
						tv_two5.setText(groupItem.getResult1().get(3).getTitle());
						v_two_line4.setVisibility(View.VISIBLE);
						tv_two5.setVisibility(View.VISIBLE);
						tv_two5.setTag(groupItem.getResult1().get(3));
					}
					if (groupItem.getResult1().size() > 4) {
						tv_two6.setText(groupItem.getResult1().get(4).getTitle());
						v_two_line5.setVisibility(View.VISIBLE);
						tv_two6.setVisibility(View.VISIBLE);
						tv_two6.setTag(groupItem.getResult1().get(4));
					}
				}

			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return result.get(position);
		}

		@Override
		public int getCount() {
			return result.size();
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the MationReleaseItem set in getView. The article is opened by its
			// informationId, and the organization name is passed along.
			NetMationReleaseList.MationReleaseItem mationReleaseItem = (NetMationReleaseList.MationReleaseItem) v.getTag();
			Intent intent = new Intent(NewsList.this, NewsContentActivity.class);
			intent.putExtra("org_name", org_name);
			intent.putExtra("url", "http://app.clinic-portal.example//View/Share/InstitutionsArticlesInfo.aspx?appType=1&informationId="+mationReleaseItem.getInformationId());
			startActivity(intent);

		}
	};
	
	/**
	 * 拉到listview底部
	 */
	private void scrollToEnd() {
		//异步滚动listview
		new Handler().post(new Runnable() {
		    @Override
		    public void run() {
		    	try {
		    		// This runs on a later turn of the main thread's queue, after
		    		// notifyDataSetChanged. It waits a further 30 ms and then selects the last
		    		// position, for example 4 when there are five rows.
		    		Thread.sleep(30);
					listView.setSelection(listView.getAdapter().getCount() - 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }
		});
	}
}
