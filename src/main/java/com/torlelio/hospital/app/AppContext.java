/*
 * Application subclass that sets up a local SQLite database through the afinal FinalDb library
 * when the process starts, then starts ServiceApplication. onCreate publishes the instance in the
 * static context field. creatDb then builds the DaoConfig, registers the version-upgrade steps and
 * calls createDbView. createDbView makes sure the entity tables, unique indexes and four views
 * exist, and runs a copy of old message rows. getFinalDb depends on creatDb having set config
 * first. The object also holds app-wide state shared between screens: three Handler slots, the
 * logged-in User loaded lazily by getUser_2, a foreground flag and two lists.
 */
package com.torlelio.hospital.app;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.torlelio.hospital.bean.MsgItem;
import com.torlelio.hospital.bean.User;
import com.torlelio.hospital.db.DbHandle;
import com.torlelio.hospital.db.DeptRelation;
import com.torlelio.hospital.db.DeptUserRelation;
import com.torlelio.hospital.db.OrgInfo;
import com.torlelio.hospital.db.SysGroup;
import com.torlelio.hospital.db.SysMessage;
import com.torlelio.hospital.db.UserIMRelation;
import com.torlelio.hospital.db.UserInfo;
import com.torlelio.hospital.db.Yihu_chatContent;
import com.torlelio.hospital.db.Yihu_groupInfo;
import com.torlelio.hospital.db.Yihu_groupMemberShip;
import com.torlelio.hospital.db.Yihu_honor;
import com.torlelio.hospital.db.Yihu_userRelation;
import com.torlelio.hospital.service.ServiceApplication;
import com.torlelio.hospital.tools.CommonTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONObject;

public class AppContext extends Application {
	/**
	 * Database file name handed to DaoConfig in creatDb; changing it points the app at a different
	 * file.
	 */
	public static final String DB_NAME = "dochospital_4.db";
	/**
	 * Set by creatDb; it is null before that, so getFinalDb only works after creatDb has run.
	 */
	public FinalDb.DaoConfig config;
	/**
	 * Assigned at the start of onCreate, so it is null until the Application has been created.
	 */
	public static AppContext context;

	public static final String hospital_app_log = "hospital_app_log.txt";
	public static final String hospital_chat_log = "hospital_chat_log.txt";
	public static final String hospital_chatLocal_log = "hospital_chatLocal_log.txt";
	public static final String hospital_log = "hospital_log.txt";

	public static final boolean isLogOpen = false;
	/**
	 * Handler slots filled by whichever screen calls the setters below; each getter returns null
	 * until its setter has been called, so callers must check before posting.
	 */
	private Handler chatHandler = null;
	private Handler handler_sys;
	private Handler handler_ConsultDetail;
	public static boolean isOnForeground = false;
	public List<JSONObject> messageJsonArray = new ArrayList<JSONObject>();
	public String docURL = "http://doctor.example/";

	public String userURL = "http://download.example/app/downhz.html";

	public List<Map<String, String>> contantList = new ArrayList<Map<String, String>>();


	/**
	 * Order matters: context is published first, then the database, tables and views are prepared,
	 * and only after that is the background service started.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		creatDb();
		startService(new Intent(this, ServiceApplication.class));
	}

	public Handler getChatHandler() {
		return chatHandler;
	}

	public void setChatHandler(Handler chatHandler) {
		this.chatHandler = chatHandler;
	}

	public Handler getHandler_sys() {
		return handler_sys;
	}

	public void setHandler_sys(Handler handler_sys) {
		this.handler_sys = handler_sys;
	}

	public Handler getHandler_ConsultDetail() {
		return handler_ConsultDetail;
	}

	public void setHandler_ConsultDetail(Handler handler_ConsultDetail) {
		this.handler_ConsultDetail = handler_ConsultDetail;
	}

	/**
	 * Builds a FinalDb from the shared config on each call; config is null before creatDb.
	 */
	public FinalDb getFinalDb() {

		return FinalDb.create(config);
	}

	/**
	 * DbHandle.copyfile runs before the config is built and before getFinalDb is first called; the
	 * version passed to setDbVersion is the target of the onUpgrade steps below.
	 */
	public void creatDb() {
		DbHandle.copyfile(this);
		config = new FinalDb.DaoConfig();
		config.setContext(this);
		config.setDbName(DB_NAME);
		config.setDebug(false);
		// Raising this number triggers onUpgrade on existing installs; a new step should be
		// guarded by oldVersion below the new value, matching the pattern below whose highest
		// bound is 13.
		config.setDbVersion(13);
		config.setDbUpdateListener(new FinalDb.DbUpdateListener() {
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion,
								  int newVersion) {
				// Each upgrade step sits in its own try, so a statement that fails (for instance a
				// column that already exists) is only logged and later steps still run. Every
				// guard also needs oldVersion > 1, so an install at version 1 skips all of them.
				// Example: upgrading from 9 to 13 skips the <4, <7, <8 and <9 steps and runs the
				// UserInfo drop and every <11, <12 and <13 step.
				try {
					if(oldVersion<4&&oldVersion>1){

						// Replaces the message content only where it equals the exact old text, so
						// rows whose text differs in any character are left as they are.
						db.execSQL("update MSG_New set content = '感谢使用由晨光科技提供技术支持的“蓝桥联盟APP应用平台”。我们相信，在当前医疗资源有限的情况下，通过我们的努力，相信我们的医师会用自己的知识、经验，努力去缓解广大群众看病难的问题，您一定是其中的一员！'" +
								" where content = ' 感谢使用晨光科技APP，晨光科技APP是由患者、医务人员与医疗机构组成的社交与应用平台。我们相信，医疗资源在当前也许是有限的，但知识、经验、见解与分享是无限的；我们还相信，有一群人在努力缓解看病难题，你会是他们中的一员吗？'");

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if(oldVersion < 7 && oldVersion >1) {
						db.execSQL("alter table MSG_New add column sourceName  varchar");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if(oldVersion < 8 && oldVersion >1) {
						db.execSQL("alter table yihu_groupInfo add column groupPhoto varchar(300)");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if(oldVersion < 8 && oldVersion >1) {
						db.execSQL("alter table yihu_groupInfo add column staffCount varchar(300)");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if(oldVersion < 8 && oldVersion >1) {
						db.execSQL("alter table yihu_groupMemberShip add column userNamePinyin varchar(100)");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if(oldVersion < 9 && oldVersion >1) {
						db.execSQL("alter table UserInfo add column userTypeName varchar(300)");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if(oldVersion < 9 && oldVersion >1) {
						db.execSQL("alter table UserInfo add column userType varchar(300)");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// UserInfo is dropped rather than altered; createDbView later calls
				// checkTablesExist(UserInfo.class) for it.
				try {
					if(oldVersion < 10 && oldVersion > 1) {
						db.execSQL("drop table UserInfo");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The views are dropped so that createDbView, which runs on every start, builds
				// them again from its current SQL; there a CREATE VIEW on an existing view fails
				// and is ignored, so without the drop the older definition would stay.
				try {
					if (oldVersion < 11 && oldVersion > 1) {
						db.execSQL("drop view OrgDeptUserRelationView");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (oldVersion < 11 && oldVersion > 1) {
						db.execSQL("drop view AddressBookView");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (oldVersion < 11 && oldVersion > 1) {
						db.execSQL("drop view UserRelationView");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (oldVersion < 11 && oldVersion > 1) {
						db.execSQL("drop view SearchView");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (oldVersion < 11 && oldVersion > 1) {
						// Rewrites isSend '0' to '-1' in existing chat rows; rows with any other
						// value are untouched.
						db.execSQL("update yihu_chatContent set isSend = '-1' where isSend = '0'");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (oldVersion < 11 && oldVersion > 1) {
						db.execSQL("alter table yihu_groupInfo add column groupClientId varchar(10)");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (oldVersion < 12 && oldVersion > 1) {
						String strSQL = "delete from MSG_New where type='10011'";
						db.execSQL(strSQL);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// For installs below 11 the earlier drop already removed SearchView, so this
				// second drop fails and is only logged; for an install at 11 it is the one that
				// removes the view.
				try {
					if (oldVersion < 12 && oldVersion > 1) {
						db.execSQL("drop view SearchView");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (oldVersion < 13 && oldVersion > 1) {
						db.execSQL("alter table MSG_New add column mark varchar(300)");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Empty: a downgrade makes no schema change.
			@Override
			public void onDowngrade(SQLiteDatabase database, int i, int i1) {

			}
		});
		FinalDb personDb = getFinalDb();

		// Any exception from createDbView is discarded, so application start-up continues even
		// when table, index or view setup fails.
		try {
			this.createDbView(personDb);
		} catch (Exception e) {
		}


	}


	/**
	 * Order matters: tables must exist before the indexes and views that reference them.
	 * OrgDeptUserRelationView must be created before AddressBookView and UserRelationView, which
	 * select from it.
	 */
	public void createDbView(FinalDb personDb) {
		personDb.checkTablesExist(UserInfo.class);
		personDb.checkTablesExist(MsgItem.class);
		personDb.checkTablesExist(DeptRelation.class);
		personDb.checkTablesExist(OrgInfo.class);
		personDb.checkTablesExist(Yihu_userRelation.class);
		personDb.checkTablesExist(Yihu_chatContent.class);
		personDb.checkTablesExist(Yihu_groupInfo.class);
		personDb.checkTablesExist(Yihu_groupMemberShip.class);
		personDb.checkTablesExist(Yihu_honor.class);
		personDb.checkTablesExist(DeptUserRelation.class);
		personDb.checkTablesExist(UserIMRelation.class);
		personDb.checkTablesExist(SysGroup.class);
		personDb.checkTablesExist(SysMessage.class);
		// Each unique index is attempted on every start; when it already exists, or when existing
		// rows already hold duplicate keys, the statement throws and the empty catch ignores it.
		try {
			personDb.dbexecSQL(OrgInfo.class,
					"CREATE UNIQUE INDEX unique_userinfo ON UserInfo (userId)");
		} catch (Exception e) {
			;
		}
		try {
			personDb.dbexecSQL(OrgInfo.class,
					"CREATE UNIQUE INDEX unique_deptinfo ON DeptRelation (deptId)");
		} catch (Exception e) {
			;
		}
		try {
			personDb.dbexecSQL(
					OrgInfo.class,
					"CREATE UNIQUE INDEX unique_groupinfo ON yihu_groupinfo (groupId , ownerId)");
		} catch (Exception e) {
			;
		}
		try {
			personDb.dbexecSQL(OrgInfo.class,
					"CREATE UNIQUE INDEX unique_chat ON yihu_chatContent (autoId , ownerId)");
		} catch (Exception e) {
			;
		}
		try {
			personDb.dbexecSQL(OrgInfo.class,
					"CREATE UNIQUE INDEX unique_orginfo ON OrgInfo (orgId)");
		} catch (Exception e) {
			;
		}

		try {
			personDb.dbexecSQL(Yihu_userRelation.class,
					"CREATE UNIQUE INDEX unique_friend ON Yihu_userRelation (userId , masterUid)");
		} catch (Exception e) {
			;
		}

		try {
			personDb.dbexecSQL(Yihu_userRelation.class,
					"CREATE UNIQUE INDEX unique_honor ON Yihu_honor (relationId)");
		} catch (Exception e) {
			;
		}
		try {
			personDb.dbexecSQL(Yihu_userRelation.class,
					"CREATE UNIQUE INDEX unique_departuserid ON DeptUserRelation (departUserId)");
		} catch (Exception e) {
			;
		}
		try {
			personDb.dbexecSQL(Yihu_userRelation.class,
					"CREATE UNIQUE INDEX unique_imclientid ON UserIMRelation (userId)");
		} catch (Exception e) {
			;
		}

				// Joins each DeptUserRelation row to its user, department and organization, so a
				// user in two departments yields two rows; only users with isdel <> 0 are kept.
				String strSQL = "CREATE VIEW \"OrgDeptUserRelationView\" AS SELECT a.id,a.userId,a.userName,a.userSex,a.photoUri,a.lczc,a.jxzc,a.skill,a.userAccount,a.isLoginApp,a.isDel,a.updateTime as userUpdateTime " +
						",a.spells,a.intro,a.userTypeName " +
						",b.deptid,b.deptName,b.parentid,b.orderid as deptOrderid,b.deptUserCnt,b.isDel as deptIsDel, b.updateTime as deptUpdateTime ," +
						" c.orgId,c.orgName,c.orgShort , c.updateTime as orgUpdateTime ," +
						"d.xzzc , d.insertTime as departUserUpdateTime , d.state as departUserState , d.departUserId , d.orderId , d.main " +
						"from UserInfo as a,DeptRelation as b,OrgInfo as c,DeptUserRelation as d WHERE d.userId = a.userId and d.deptid = b.deptid and b.orgId=c.orgId and a.isdel <> 0";
				// Unions person rows (dataType 1) with one row per department (dataType 2) whose
				// user columns are blank placeholders. union all keeps duplicates and matches
				// branches by position, so a column added to OrgDeptUserRelationView needs a
				// placeholder at the same position in the department branch.
				String strSQL1 = "CREATE VIEW \"AddressBookView\" AS SELECT *,1 as dataType from OrgDeptUserRelationView where departUserState <> 0 union all " +
						"SELECT '' as id , '' as userId,'' as userName,0 as userSex,'' as photoUri,'' as lczc,'' as jxzc,'' as skill , '' as userAccount,0 as isLoginApp," +
						"0 as isDel,'' as userUpdateTime , '' as spells , ''as intro , '' as userTypeName , b.deptid,b.deptName,b.parentid,b.orderid as deptOrderid,b.deptUserCnt,b.isDel as deptIsDel, b.updateTime as deptUpdateTime," +
						"c.orgId,c.orgName,c.orgShort,c.updateTime as orgUpdateTime ,'' as xzzc , '' as departUserUpdateTime , '' as  departUserState , " +
						"'' as departUserId , '' as orderId , '' as main, 2 as dataType  from DeptRelation as b,OrgInfo as c WHERE b.orgId=c.orgId and b.isdel <> 0";

				// Adds the masterUid and friend update time to each person row; group by keeps one
				// row per userId and masterUid pair, even when the user sits in several
				// departments.
				String strSQL2 = "CREATE VIEW \"UserRelationView\" AS SELECT a.* , b.masterUid , b.updateTime as friendUpdateTime  from OrgDeptUserRelationView as a, " +
						"Yihu_userRelation as b  WHERE a.userId = b.userId and b.isdel <> 0 group by a.userId ,  masterUid ";
				// Six branches share the first branch's column names by position and are tagged by
				// dataType: 12 users with comma-joined xzzc and department names, 11
				// Yihu_userRelation rows, 13 groups with state and isIn '1', 14 organizations, 15
				// chat rows with interactType 1 joined to the user in roomId, and 16 chat rows
				// with interactType 3 joined to their group and sender. Plain union drops
				// duplicate rows, and ordering by dataType puts 11 rows before 12 rows.
				String strSQL3 = "CREATE VIEW \"SearchView\" AS select * from " +
						"(select  group_concat( d.xzzc, ',') AS xzzcs,group_concat(b.deptName, ',') AS deptNames," +
						"a.userId as userId , a.userName as userName , a.userAccount , a.spells , trim(a.userSex) as userSex , " +
						"a.photoUri as photoUri , a.lczc as lczc, a.jxzc as jxzc , a.isdel , a.userTypeName , c.orgName as orgName, " +
						"c.orgId as orgId ,b.deptName as deptName , b.deptid as deptid , '' as content, ''as indatetime, " +
						"'' as roomId , '' as groupId , '' as groupName ,  '' as ownerId , 12 as dataType   " +
						"from UserInfo as a , DeptRelation as b ,OrgInfo as c ,DeptUserRelation as d  " +
						"where d.userId = a.userId and d.deptid = b.deptid and b.orgId = c.orgId  group by a.userid " +
						"union "+
						"   select  '' , '' , a.userId , a.userName , a.userAccount , a.spells , trim(a.userSex)  , " +
						"a.photoUri , a.lczc , a.jxzc , d.isdel , '' ,'' , '' , '' , '' ,'' " +
						" ,'','' ,'','',d.masterUid ,  11 from UserInfo as a , Yihu_userRelation as d " +
						"where a.userid = d.userid and d.isdel <> 0  and a.userid <> '99999999999' group by a.userId ,  masterUid " +
						"  union   select  '' , '' , '' , '' ,'' , '','' , '' , '' , '','' , '' , '','','','' ," +
						"'','','',groupId,groupName , ownerId , 13  from yihu_groupInfo  where state = '1' and isIn = '1' " +
						"union "+

						"  select  '' , '' ,'' , '' ,'' , '', '' , photoUri , '' , '','' ,'', orgName , orgId ," +
						"'' ,'', '' ,'','','','' , '' , 14   from OrgInfo  where orgName not like '%客服%'   " +
						"union "+
						"  select distinct  '' , '' ,a.userId , a.userName , a.userAccount , '' , trim(a.userSex)  , " +
						"a.photoUri , '' ,  '' , '', '','','' , '','' ," +
						" b.msgContent , b.indatetime ,b.roomId ,  '' , '' , b.ownerId ,15 as dataType   from UserInfo as a , yihu_chatContent as b " +
						" where b.contentType = '0' and b.interactType = '1' and b.isDel <> 0 and b.roomId = a.userId  group by b.id " +
						"  union  select  '' , '' ,'' , c.userName , '' ,'' , '' , '' , '' , '' , '' ," +
						"'','','','','',b.msgContent , b.indatetime , b.roomId , a.groupId , a.groupName   , b.ownerId , 16 as dataType  " +
						" from yihu_groupInfo as a , yihu_chatContent as b , UserInfo as c " +
						" where a.state = '1' and a.isIn = '1' and b.contentType = '0' and b.interactType = '3' and b.isDel <> 0 " +
						"and b.sourceid = c.userId and b.roomId = a.groupId  group by b.id " +
						" ) " +
						" where isdel <> 0  order by dataType";
				// Each view is created in its own try, so a failure (for example a view that
				// already exists) does not stop the next one.
				try {
					personDb.dbexecSQL(UserInfo.class, strSQL);
				} catch (Exception e) {
				}
				try {
					personDb.dbexecSQL(UserInfo.class, strSQL1);
				} catch (Exception e) {
				}
				try {
					personDb.dbexecSQL(UserInfo.class, strSQL2);
				} catch (Exception e) {
				}
				try {
					personDb.dbexecSQL(UserInfo.class, strSQL3);
				} catch (Exception e) {
				}
				// Moves old rows from msgchat_new2 into msg_new: the table gets a sourceName
				// column, its type codes are rewritten, then its rows are copied. All statements
				// share one try, so the first one that throws skips every later one, including the
				// insert.
				try {
					personDb.dbexecSQL(MsgItem.class,
							"ALTER TABLE msgchat_new2 ADD sourceName");
					// No new type value equals any old one (for example '1' becomes '10000', which
					// is not itself a source code), so the order of these updates does not change
					// the outcome.
					personDb.dbexecSQL(MsgItem.class,
							"update msgchat_new2 set type = '10000' where type = '1'");
					personDb.dbexecSQL(MsgItem.class,
							"update msgchat_new2 set type = '11000' where type = '5'");
					personDb.dbexecSQL(MsgItem.class,
							"update msgchat_new2 set type = '11001' where type = '2'");
					personDb.dbexecSQL(MsgItem.class,
							"update msgchat_new2 set type = '12000' where type = '3'");
					personDb.dbexecSQL(MsgItem.class,
							"update msgchat_new2 set type = '11003' where type = '4'");
					personDb.dbexecSQL(MsgItem.class,
							"update msgchat_new2 set type = '10011' where type = '10'");
					personDb.dbexecSQL(MsgItem.class,
							"update msgchat_new2 set type = '12001' where type = '9'");
					personDb.dbexecSQL(MsgItem.class,
							"update msgchat_new2 set type = '13000' where type = '8'");
					personDb.dbexecSQL(MsgItem.class,
							"update msgchat_new2 set type = '10001' where type = '11'");

					// The two column lists are matched by position, so they must stay the same
					// length and in the same order.
					personDb.dbexecSQL(
							MsgItem.class,
							"insert into msg_new(objid , objtitle , num , content , insertTime , type , uri , sex , msgItemType , msgType , relationid , sourceName) "
									+ "select objid , objtitle , num , content , insertTime , type , uri , sex , msgItemType , msgType , relationid , sourceName from msgchat_new2");
				} catch (Exception e) {
				}

	}

	/**
	 * Cached logged-in user; AppStart assigns it directly, and getUser_2 fills it from the saved
	 * file while it is still null.
	 */
	public User user;

	/**
	 * Returns the cached user, loading it from the saved file the first time; when the file yields
	 * null the field stays null and the next call tries again.
	 */
	public User getUser_2() {
		if (user == null) {
			User obj = CommonTools
					.fileToDoctor(this);
			if (obj != null)
				user = obj;
		}
		return user;
	}


}
