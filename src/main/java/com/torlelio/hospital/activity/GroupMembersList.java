/*
 * Shows the members of one group in a list sorted by pinyin, with an A–Z side bar for jumping and
 * the group creator pinned in a header row. The rows come from the local database first. getData
 * builds the letter index on a background thread and then binds the list on the UI thread. On the
 * first load it also fetches fresh member data from the network; after a successful save it
 * reloads from the database without calling the network again. Only the creator gets an edit
 * toggle, which shows a delete button on each row.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.db.GroupInfoProvider;
import com.torlelio.hospital.db.GroupMemberShipProvider;
import com.torlelio.hospital.db.Yihu_groupInfo;
import com.torlelio.hospital.db.Yihu_groupMemberShip;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CommonTools;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.ImageLoaderHelper;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.widget.MyLetterListView;
import com.torlelio.hospital.widget.PopDialog;

import java.util.LinkedHashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class GroupMembersList extends BaseActivity implements 
View.OnClickListener, MyLetterListView.OnTouchingLetterChangedListener, AdapterView.OnItemClickListener {

		/**
		 * Background worker started by getData, kept so onPause can interrupt it if it is still
		 * running.
		 */
		private Thread thread;
		/**
		 * Maps each upper-case first letter (or "#") to the smallest list index whose name starts
		 * with it.
		 */
		private LinkedHashMap<String, Integer> alphaIndexer; 
		/**
		 * Per-row first letter indexed like the list before the creator is removed; the creator's
		 * slot stays null.
		 */
		private String [] sections;
		/**
		 * Distinct first letters in the order the letter bar displays them.
		 */
		private String[] arr_letter;
		private MyLetterListView letterListView;
		private TextView first_word;
		private ListView listView;
		private List<Yihu_groupMemberShip> list; 
		
		private View headerView;
		private ImageView iv_picCreater;
		private TextView tv_tipCreater,tv_nameCreater;
		
		/**
		 * Member whose userId equals the group's publishId; shown only in the header, never as a
		 * list row.
		 */
		private Yihu_groupMemberShip memberShip_creater;
		/**
		 * When true, every row shows its delete button and item clicks are ignored.
		 */
		private boolean isEditMode=false;
		private Button btn_title_top;

		private String groupId;
		private Yihu_groupInfo groupInfo;
		private boolean isCreater=false;
		/**
		 * Interrupts the index-building thread from getData if it is still alive when the screen
		 * pauses.
		 */
		@Override
		protected void onPause() {
			super.onPause();
			if (null != thread && thread.isAlive()) {
				thread.interrupt();
			}
		}
		
		/**
		 * Every exit reports RESULT_OK, including the early exits from initComponent when the
		 * group cannot be found.
		 */
		@Override
		public void finish() {
			setResult(RESULT_OK, new Intent());
			super.finish();
		}
		
		@Override
		protected int getLayout() {
			return R.layout.activity_group_members_list;
		}
		
		@Override
		protected void initComponent() {
			// Without a group id or a locally stored group there is nothing to show, so the screen
			// closes before any view is set up.
			groupId=getIntent().getStringExtra("groupId");
			if(StringUtils.isEmpty(groupId)){
				finish();
				return ;
			}
			groupInfo=GroupInfoProvider.getInstance().getGroupInfo(this, groupId);
			if(groupInfo==null){
				finish();
				return ;
			}
			// Creator status decides whether the edit button exists; later code checks this flag
			// before touching btn_title_top.
			isCreater=AppConfig.getUserId().equals(groupInfo.getPublishId());
			showTitleBackButton();
			setTitle("群组成员");
			
			if(isCreater){
				btn_title_top=showTitleRightButton(R.drawable.btn_top_green, "编辑", this);
			}
			listView=(ListView) findViewById(R.id.listView);
			
			letterListView=(MyLetterListView) findViewById(R.id.chainshop_MyLetter_listView);
			first_word=(TextView) findViewById(R.id.first_word);
			
			// The header occupies list position 0, so every data row sits one position after its
			// index in list (see onItemClick).
			headerView=getLayoutInflater().inflate(R.layout.layout_group_member_list_header, null);
			iv_picCreater=(ImageView) headerView.findViewById(R.id.iv_picCreater);
			tv_tipCreater=(TextView) headerView.findViewById(R.id.tv_tipCreater);
			tv_nameCreater=(TextView) headerView.findViewById(R.id.tv_nameCreater);
			TextPaint paint = tv_tipCreater.getPaint();       
			paint.setFakeBoldText(true);  
			listView.addHeaderView(headerView);
			getData(true);
		}

		
		@Override
		protected void registerListener() {
			letterListView.setOnTouchingLetterChangedListener(this);
			listView.setOnItemClickListener(this);
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Switches the button label and the mode together, then redraws the rows so delete
			// buttons appear or disappear.
			case R.id.common_title_right:
				if(isCreater){
					if(isEditMode){
						btn_title_top.setText("编辑");
					}else{
						btn_title_top.setText("完成");
					}
					isEditMode=!isEditMode;
					adapter.notifyDataSetChanged();
				}
				break;
			case R.id.btn_delMember:
				try {
					// getView stores each row's membership as the delete button's tag, so the
					// click knows which member to remove.
					final Yihu_groupMemberShip groupMemberShip=(Yihu_groupMemberShip) v.getTag();
					PopDialog dialog=new PopDialog(this, "您确认移除该成员吗？", "确认移除", "取消", new PopDialog.I_ClickListener() {
						
						@Override
						public void btnCertain() {
							delMember(groupMemberShip);
						}
						
						@Override
						public void btnCancel() {
						}
					});
					dialog.show();
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		}
		
		/**
		 * Rows read the shared list field directly; getCount returns 0 while list is still null.
		 */
		private BaseAdapter adapter=new BaseAdapter() {

			@Override
			public View getView(int pos, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if(convertView==null){
					holder=new ViewHolder();
					convertView=LayoutInflater.from(GroupMembersList.this).inflate(R.layout.layout_group_member_list_item, null);
					holder.tv_fistWord=(TextView) convertView.findViewById(R.id.tv_fistWord);
					holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
					holder.v_line1=convertView.findViewById(R.id.v_line1);
					holder.iv_pic=(ImageView) convertView.findViewById(R.id.iv_pic);
					holder.btn_delMember=(Button) convertView.findViewById(R.id.btn_delMember);
					holder.btn_delMember.setOnClickListener(GroupMembersList.this);
					convertView.setTag(holder);
				}else{
					holder=(ViewHolder) convertView.getTag();
				}
				Yihu_groupMemberShip groupMemberShip=list.get(pos);
				// A null or empty pinyin makes substring throw, so such names fall under "#".
				String nowFistWord = "#";
				try {
					nowFistWord=groupMemberShip.getUserNamePinyin().substring(0, 1).toUpperCase();
				} catch (Exception e) {
				}
				holder.tv_fistWord.setText(nowFistWord);
				holder.tv_name.setText(groupMemberShip.getUserName());
				ImageLoaderHelper.displayImage(holder.iv_pic,groupMemberShip.getPhotoUri(),10000);
				holder.btn_delMember.setTag(groupMemberShip);
				// A row shows the letter heading and divider only if it is the first row or its
				// letter differs from the row before. For example, Li, Liu, Wang show L on the
				// first row, nothing on the second and W on the third.
				if (pos == 0) {
					holder.tv_fistWord.setVisibility(View.VISIBLE);
					holder.v_line1.setVisibility(View.VISIBLE);
				} else {						
					Yihu_groupMemberShip groupMemberShip_before = list.get(pos - 1);
					String beforeFistWord = "#";
					try {
						beforeFistWord=groupMemberShip_before.getUserNamePinyin().substring(0, 1).toUpperCase();
					} catch (Exception e) {
					}
					if (nowFistWord.equals(beforeFistWord)) {
						holder.tv_fistWord.setVisibility(View.GONE);
						holder.v_line1.setVisibility(View.GONE);
					} else {
						holder.tv_fistWord.setVisibility(View.VISIBLE);
						holder.v_line1.setVisibility(View.VISIBLE);
					}
				}
				
				if(isEditMode){
					holder.btn_delMember.setVisibility(View.VISIBLE);
				}else{
					holder.btn_delMember.setVisibility(View.GONE);
				}
				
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
			
			class ViewHolder {
				TextView tv_fistWord;
				TextView tv_name;
				View v_line1;
				ImageView iv_pic;
				Button btn_delMember;
			}
		};
		
		@Override  
		public void onTouchingLetterChanged(String s) {  
			// Letters missing from the index, such as one with no members, are ignored.
			if(alphaIndexer.get(s) != null){
				int position = alphaIndexer.get(s);
				listView.setSelection(position);      
				first_word.setText(sections[position]);  
				first_word.setVisibility(View.VISIBLE);  
				// The large letter overlay is hidden again 1500 ms after each touch.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					
					@Override
					public void run() {
						first_word.setVisibility(View.GONE);   
					}
				}, 1500);
			}
		}  


		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// Position 0 is the header, i.e. the creator; other positions are shifted back by one
			// to index list.
			if(!isEditMode){
				Yihu_groupMemberShip groupMemberShip;
				if(pos==0){
					groupMemberShip=memberShip_creater;
				}else{
					groupMemberShip=list.get(pos-1);
				}
				
				if(groupMemberShip!=null){
					Intent intent=new Intent(this, LayoutDocInfo.class);
					intent.putExtra("userId", groupMemberShip.getUserId());
					startActivity(intent);
				}
			}
		}
		
		
		/**
		 * needNet is true only on the first load. The reload after a network refresh passes false
		 * so it does not fetch again.
		 */
		private void getData(final boolean needNet){
			showProgress();
			// The list is read here on the calling thread; only the indexing below runs on the
			// background thread.
			list=GroupMemberShipProvider.getInstance().getGroupMemberListByIdOrderByPinyin(this, groupId);
			thread = new Thread() {
				
				@Override
				public void run() {
					super.run();
					alphaIndexer = new LinkedHashMap<String, Integer>();
					sections = new String[list.size()]; 
					String nowFistWord;
					// Walks from the end, so each later put overwrites a letter with a smaller
					// index and the map ends with each letter's first row, given the pinyin order.
					for(int i=list.size()-1;i>=0;i--)  {
						if(list.get(i).getUserId().equals(groupInfo.getPublishId())){
							memberShip_creater=list.get(i);
						}else{
							nowFistWord = "#";
							try {
								nowFistWord=list.get(i).getUserNamePinyin().substring(0, 1).toUpperCase();
							} catch (Exception e) {
							}
							alphaIndexer.put(nowFistWord, i);
							sections[i] = nowFistWord;
						}
					}  
					
					// The map keeps first-insertion order, which is reverse alphabetical after the
					// backward walk; reading the keys back to front gives A to Z.
					Object[] letters = alphaIndexer.keySet().toArray();
					StringBuffer sb = new StringBuffer();
					for (int i = letters.length-1; i >= 0; i--) {
						if(i==letters.length-1){
							sb.append(letters[i]);
						}else{
							if(!letters[i].equals(letters[i+1]))
								sb.append(","+letters[i]);
						}
					}
					arr_letter = sb.toString().split(",");				
					
					// Removing the creator after indexing keeps them out of the rows; they appear
					// only in the header.
					list.remove(memberShip_creater);
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(memberShip_creater!=null){
								ImageLoaderHelper.displayImage(iv_picCreater, memberShip_creater.getPhotoUri(),10000);
								tv_nameCreater.setText(memberShip_creater.getUserName());
							}
							letterListView.setLetter(arr_letter);
							// The adapter is attached on the first load only; reloads just refresh
							// it.
							if(listView.getAdapter()==null){
								listView.setAdapter(adapter);
							}else{
								adapter.notifyDataSetChanged();
							}
							showContent();
							if(needNet){
								getMemberInfoFromNet();
							}
						}
					});
					
				}
				
			};
			thread.start();
		}
		
		private void delMember(final Yihu_groupMemberShip groupMemberShip){
			// Asks the server to remove the member. On success, the same change is mirrored in
			// memory, in the local member table and in the cached staff count.
			CommonTools.updateUserGroupStaff(groupId, groupMemberShip.getUserId(), AppConfig.getUserId(), "2",new AjaxCallBack<Result>(){
				@Override
				public void onStart() {
					super.onStart();
					showProgress();
				}
				@Override
				public void onSuccess(Result t) {
					super.onSuccess(t);
					showContent();
					if(t.isSuccess()){
						list.remove(groupMemberShip);
						adapter.notifyDataSetChanged();
						
						GroupMemberShipProvider.getInstance().delGroupMember(GroupMembersList.this, groupMemberShip.getUserId(), groupId);
						Yihu_groupInfo groupInfo=GroupInfoProvider.getInstance().getGroupInfo(GroupMembersList.this, groupId);
						if(groupInfo!=null){
							try {
								// A staff count that does not parse as an integer leaves the
								// stored group unchanged.
								int staffCount=Integer.valueOf(groupInfo.getStaffCount());
								groupInfo.setStaffCount(String.valueOf(staffCount-1));
								GroupInfoProvider.getInstance().update(GroupMembersList.this, groupInfo);
							} catch (Exception e) {
							}
						}
					}else{
						// A server-side refusal goes through onFailure with a null Throwable so
						// that its message is shown.
						onFailure(null, t.getMessage());
					}
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					showContent();
					// A null Throwable means a server message is available; otherwise a generic
					// failure toast is shown.
					if(t==null){
						CustomToast.showToast(GroupMembersList.this, strMsg);
					}else{
						CustomToast.showFalseToast(GroupMembersList.this);
					}
				}
			});
		}
		
		private void getMemberInfoFromNet(){
			CommonTools.getMemberInfoFromNetAndSave(this, groupId,new AjaxCallBack<Result>() {
				@Override
				public void onStart() {
					super.onStart();
					// The spinner is shown only when nothing is already displayed from the
					// database.
					if(list==null||list.size()==0)
					showProgress();
				}
				@Override
				public void onSuccess(Result t) {
					super.onSuccess(t);
					showContent();
					if(t.isSuccess()){
						// The network data has been saved locally, so it is reloaded from the
						// database.
						getData(false);
					}else{
						onFailure(null, t.getMessage());
					}
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if(t==null){
						CustomToast.showToast(GroupMembersList.this, strMsg);
					}else{
						CustomToast.showFalseToast(GroupMembersList.this);
					}
					// The retry screen replaces the content only when there is no cached list to
					// fall back on.
					if(list==null||list.size()==0)
					showError(new Runnable() {
						
						@Override
						public void run() {
							getMemberInfoFromNet();
						}
					});
				}
			});
		}
}
