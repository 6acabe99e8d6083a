/*
 * Holds the app's shared values as public static fields of one class with no methods, read
 * directly by class name from other code. The values are string keys, most equal to their own
 * field name, request and parameter names, integer kind and result codes, file paths, a fixed
 * contact profile, and label arrays with matching code arrays. Most fields are final. The sex
 * codes, the label and code arrays and isAPPLive are not, so an assignment anywhere changes the
 * single static copy that every reader sees.
 */
package com.torlelio.hospital.contant;

/**
 * @类描述 常量类
 */

public class Constant {
    public static final int defaultHead_W_H = 640;

    //上层服务编号
    public static final String SystemID = "-999";
    /**
     * Carries the same "-999" as SystemID just above, so the two cannot be told apart by value
     * alone.
     */
    public static final String SystemSN = "-999";

    /**
     * Starts a fixed built-in contact kept as separate string fields. The ID, account, department
     * and organisation fields all hold the same eleven-digit value, and the sex field holds "3",
     * the same text as SEX_UNKONW further down.
     */
    public static final String LULU_ID = "99999999999";
    public static final String LULU_NAME = "小路";
    public static final String LULU_PHOTOURI = "http://f1.images.example/TFS/upfile/App/app.jpg";
    public static final String LULU_SEX = "3";
    public static final String LULU_PWD = "999999";
    public static final String LULU_IM_CLIENTID_AN = "IM_CLIENT_ID_PLACEHOLDER";
    public static final String LULU_SPELL = "#";
    public static final String LULU_ACCOUNT = "99999999999";
    public static final String LULU_ORGNAME = "客服";
    public static final String LULU_DEPTID = "99999999999";
    public static final String LULU_ORGID = "99999999999";


    /**
     * Most keys from here on are strings equal to their field name, but not all: ISCLINIC holds
     * "isclinic" and SEX holds "userSex". Code must use the field itself, never the field's name
     * typed as text.
     */
    public static final String HospitalName = "HospitalName";
    public static final String HospitalID = "HospitalID";
    public static final String CityName = "CityName";
    public static final String CityID = "CityID";
    public static final String ProvinceID = "ProvinceID";
    public static final String Province = "Province";
    public static final String DocID = "DocID";
    public static final String DocName = "DocName";
    public static final String RoomID = "RoomID";
    public static final String RoomName = "RoomName";
    public static final String DepartName = "DepartName";
    public static final String DepartID = "DepartID";
    public static final String ISCLINIC = "isclinic";
    public static final String SKILL = "skill";
    public static final String ISSKILL = "isskill";
    public static final String SEX = "userSex";
    public static final String USERID = "USERID";
    public static final String JPUSHTIME = "JPUSHTIME";
    public static final String ISLOVE = "ISLOVE";
    public static final String RONG_TOKEN = "RONG_TOKEN";
    public static final String UPLOADPHOTOSACTIVITY_START_TIME = "UploadPhotosActivity_start_time";
    public static final String DoctorAccount = "DoctorAccount";

    public static final String ProvinceName = "ProvinceName";
    public static final String AutoSendContent = "autoSendContent";
    public static final String AutoSendType = "autoSendType";
    //发送消息的状态
    public static final String  ChatContent_MsgStatus      = "ChatContent_MsgStatus";
    public static final String  ChatContent_MsgId      = "ChatContent_MsgId";

    public static final String OPEN_SHAKE_PUSH = "OPEN_SHAKE_PUSH";
    public static final String OPEN_PUSH_SOUND = "OPEN_PUSH_SOUND";
    public static final String OPEN_PUSH = "OPEN_PUSH";
    public static final String IS_JPUSH_RECEIVE = "IS_JPUSH_RECEIVE";
    public static final String OPEN_VALIDATION_PUSH = "OPEN_VALIDATION_PUSH";
    public static final String OPEN_PUSH_TIME_LIMIT = "OPEN_PUSH_TIME_LIMIT";

    public static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";//微信id

    public static final String IS_WORKMATE_INIT_COMPLETE = "IS_WORKMATE_INIT_COMPLETE";//同事数据是否初始化结束
    public static final String WORK_UNREAD_MESS_NUM = "WorkMate_Mess_";//未读同事消息
    public static final String REGISTER_SUCCSE = "REGISTER_SUCCSE";//注册成功
    /**
     * These three codes, 0 to 2, overlap with CONTENT_TEXT, CONTENT_MP3 and CONTENT_IMG further
     * down. A stored int alone does not say which group it belongs to, so the reader must know
     * that from context.
     */
    public static final int CONTENT_MINE = 0;
    public static final int CONTENT_OTHER = 1;
    public static final int CONTENT_SYSTEM = 2;
    public static final String IsGroup = "IsGroup";
    public static final String SMSDOCURL = "SMSDOCURL";
    public static final String SMSUSERURL = "SMSUSERURL";
    public static final String ISNOTIFY = "ISNOTIFY";//是否开通消息提醒
    public static final String DoctorLogin = "DoctorLogin";
    public static final String getAdditionalOrderListByDoc_yihu = "getAdditionalOrderListByDoc_yihu";
    public static final String checkAdditionalOrder_yihu = "checkAdditionalOrder_yihu";//批量补加号
    public static final String ADDLIST = "ADDLIST";//批量补加号
    public static final String TARGETID = "targetid";
    /**
     * Result codes in this class are ints from 1011 to 1025, spread over this line, the next and a
     * block further down. Check a new code against all of them before picking it.
     */
    public static final int RESULT_BACK_PHOTOVIEW = 1011;
    public static final int RESULT_BACK_RECOMMEND = 1012;

    //获取验证码接口
    public static final String GET_VERIFYCODE = "GetVerifyCode";
    public static final String FIELD_QUEST_USERID = "UID";


    /* 病友群回复*/
    public static final String GetZXDocListByHos = "GetZXDocListByHos";//医院坐诊获取
    public static final String DoctorResponder = "DoctorResponder";//回复获取/回复
    public static final String IMAG_FONT = "s1_";
    /**
     * Callers see the value, not the field name, and the two differ here. For example,
     * PARAM_REPLY_CONTENT holds "MessCntent" spelled exactly that way, so anything matched against
     * it must use that exact text.
     */
    public static final String PARAM_REPLY_DOCID = "DoctorID";//普通回复
    public static final String PARAM_REPLY_CONTENT = "MessCntent";//普通回复
    public static final String PARAM_REPLY_USERID = "UserID";//普通回复
    public static final String PARAM_REPLY_DOCNAME = "DoctorName";//普通回复
    public static final String PARAM_REPLY_DEPID = "DeptID";//普通回复
    public static final String FIELD_REPLY_TYPE = "IType";//普通回复
    public static final String PARAM_REPLY_FILE = "FileMess";//普通回复
    /*极光推送相关*/
    public static final String JPUSHALIAS = "JPUSHALIAS";
    /*图文咨询*/
    public static final String SET_DOC_PRICE = "UpdateDoctorQuesPrice";//设置价格
    public static final String QuestionComplete = "QuestionComplete";//完成问题

    /* 公用常量 */
    public static final String PATH = "PATH";
    public static final String CONTENT = "content";
    public static final String OPERCODE = "opercode";
    public static final String INTERACTYPE = "interactType";
    public static final String GET_PROVINCELIST = "GetProvinceList";//获取省份列表
    public static final String GET_CITYLIST = "GetCityListByProvinceID";//获取城市列表
    public static final String GET_HOSPITALLIST = "GetHospitalListByCityID";//获取医院列表
    public static final String GET_DEPARTLIST = "GetDepartListByHospitalID";//获取科室列表
    public static final String GET_DOCTOR = "GetDoctor";//获取医生数据
    public static final String GET_VERIFYCODEUPDPWD = "GetVerifyCodeByUpdpwd";//获取验证码接口
    public static final String GET_VERCODE = "GetVerCode";//基础接口获取验证码
    public static final String GET_MYCIPHER = "GetMyCipher"; //获取密文
    public static final String FIELD_APP_VERSION = "version"; //版本号
    public static final String FIELD_APP_ISRenew = "isRenew"; //是否强制更新
    public static final String FIELD_APP_VERDESCP = "verDescp"; //版本描述
    public static final String FIELD_FILE_URL = "url";

    public static final String WEL_IMGFILE = "WEL_IMGFILE";//图片
    public static final String ISFIRSTRUNAPP = "ISFIRSTRUNAPP";//判断APP是否是第一次运行


    /**
     * 内容分类
     */
    public static final int CONTENT_TEXT = 0; //文字
    public static final int CONTENT_MP3 = 1; //语音
    public static final int CONTENT_IMG = 2; //图片
    public static final int CONTENT_IMG_TEXT = 3; //图文混合

    /**
     * Continues the content codes above at 4, so the content kinds run 0 to 4 with no gap.
     */
    public static final int CONTENT_RECOMMEND = 4;
    /*医生端服务列表*/
    public static final int PHONE_SERVICE = 1; //电话咨询
    public static final int TEXT_SERVICE = 2; //图文咨询
    /**
     * Extends the service codes 1 and 2 above with 3. This set starts at 1 rather than 0, so a
     * zero is none of these services.
     */
    public static final int DEPART_SERVICE = 3;

    public static final String ISFIRSTADDNUM = "ISFIRSTADDNUM";


    /*补加号*/

    public static final String ISFIRSTINVITATION = "ISFIRSTINVITATION";
    public static final String ISFIRSTREPLY = "ISFIRSTREPLY";
    public static final String ISFIRSTREPLYADD = "ISFIRSTREPLYADD";

    public static final String ADD_NUM_STRING1 = "[{ADD_NUM_1_Q1QUAVunG+BGT8HKDZX36bzLY9R51y3lI4PVhDyJuvV/ntZWTvqe4RXSY2cQcQYg}]";
    public static final String ADD_NUM_STRING2 = "[{ADD_NUM_2_Q1QUAVunG+BGT8HKDZX36bzLY9R51y3lI4PVhDyJuvV/ntZWTvqe4RXSY2cQcQYg}]";

    public static final String AUTOID = "autoid";
    public static final String AUTOIDSUM = "autoidSum";
    public static final String DOCTOR_BEAN = "DOCTOR_BEAN";//用户信息定义字段
    public static final int QUES_TYPE_PERSON = 1;//用户问题

    /*问题类型*/
    public static final int QUES_TYPE_DOCTOR = 1;//医生问题
    /**
     * Question kinds run 1 to 3 in this set. QUES_TYPE_PERSON above also holds 1, and
     * QUES_TYPE_PATIENT and QUES_TYPE_REFUND further down reuse 2 and 3.
     */
    public static final int QUES_TYPE_DEPART = 2;//科室问题
    public static final int QUES_TYPE_UTIL = 3;//功能问题

    /*普通问题接口*/
    public static final String GetQuesList = "GetQuesList";//获取科室问题/用户问题列表
    public static final String FIELD_QUEST_ID = "QuesID";
    public static final String FIELD_QUEST_TYPE = "QuestType";
    public static final String FIELD_QUEST_SUBTIME = "QuesTime";
    public static final String FIELD_QUEST_CONTENT = "QuesContent";
    public static final String FIELD_QUEST_ANSWERTYPE = "AnswerType";
    public static final String FIELD_QUEST_OPENAUTHFLAG = "openAuthFlag";

    /*互动消息字段*/
    public static final String FIELD_INTERACT_CONTENT = "Content";
    public static final String FIELD_INTERACT_NAME = "Name";
    public static final String FIELD_INTERACT_QUESTPE = "QuesType";
    public static final String FIELD_INTERACT_TIME = "Time";
    public static final String FIELD_INTERACT_TYPE = "QType";

    /**
     * An absolute path, beginning with a slash, under the directory named after the app's package.
     */
    public static final String FILE_PATH = "/data/data/com.torlelio.hospital/files";
    /**
     * Unlike FILE_PATH, this value and WELFILE have no leading slash, so java.io.File treats them
     * as relative paths resolved against the process working directory.
     */
    public static final String BANNEL_FILE = "data/data/com.torlelio.hospital/banfile"; //首页广告文件缓存路径
    public static final String WELFILE = "data/data/com.torlelio.hospital/welfile";
    /**
     * This name and UpdateDoctorInfo carry a "Boss.App." prefix, while the other request names in
     * the class are bare words.
     */
    public static final String API_GET_MYAPPOINTCASE = "Boss.App.GetMyAppointCase";//通过医生取预约数据
    public static final String API_GET_MESSBYTYPE = "GetMessByTypeAndDate";//获取预约病历列表
    public static final String PARAM_APPOINT_ENDTIME = "EndTime";//预约结束时间
    public static final String PARAM_APPOINT_BEGINTIME = "BeginTime";//预约开始时间
    public static final String PARAM_APPOINT_DATATYPE = "DataType";//预约状态
    public static final String PARAM_APPOINT_PAGEINDEX = "PageIndex";//页码
    public static final String PARAM_APPOINT_PAGESIZE = "PageSize";//页大小
    /**
     * Holds "Name", the same text as FIELD_INTERACT_NAME, so the two are interchangeable wherever
     * only the value is compared.
     */
    public static final String FIELD_APPOINT_NAME = "Name";//预约病历名称
    public static final String FIELD_APPOINT_PHONE = "Tel";//预约电话
    public static final String FIELD_APPOINT_IDNUM = "IDCard";//预约身份证号
    public static final String FIELD_APPOINT_HOLDTIME = "HzTime";//预约坐诊时间

    //科室随访接口
    public static final String GetPublicQuesList = "GetPublicQuesList";
    public static final String GET_DOCTOR_PRICE = "GetDoctorPrice";

    public static final String GET_QUEST_CONTENT = "GetQuesContentByQuesID";//用户问题答案
    public static final String ADD_REPLY = "AddReply";//回复消息
    public static final String REPLY = "REPLY";//回复消息
    public static final String REPLY_TYPE = "REPLY_TYPE";//回复消息
    public static final String REPLY_CONTENT = "REPLY_CONTENT";//回复消息
    public static final String REPLYTAG = "REPLYTAG";//回复消息
    public static final String REPLY_URL = "REPLY_URL";//回复消息


    /***********回复消息****************/
    public static final String MSG_TYPE = "TYPE";//消息类型
    public static final String MSG_RELATION = "RELATION";//查询关系
    public static final String MSG_OBJID = "OBJID";//回复Id
    /**
     * As a String it can go straight to String.split, whose argument is a regular expression; a
     * slash has no special meaning there, so it splits on the literal character.
     */
    public static final String MSG_SEPARATE = "/";

    /********************** 聊天设置 ***************************/
    public static final String ORGID = "ORGID";
    public static final String ORG_DISCRIBE = "ORG_DISCRIBE";
    public static final String ORG_NAME = "org_name";
    public static final String ORG_IMG = "ORG_IMG";
    /**
     * A different key from ORGID above: this one holds lower-case "org_id", so a value stored
     * under one is not found under the other.
     */
    public static final String ORG_ID = "org_id";

    public static final String MSG_YZXX_ID = "MSG_YZXX_ID";

    /**
     * Sex codes are the strings "1", "2" and "3", and LULU_SEX reuses "3". These three fields are
     * not final, so any assignment changes them for every reader.
     */
    public static String SEX_MAN = "1";//男性
    public static String SEX_WOMAN = "2";//女性
    public static String SEX_UNKONW = "3";//未知

    //实例化类名
    public static final String CLASS = "classz";
    //首选次显示点爱者好榜
    public static final String FIRST_SHOW_LOVE_VALUE = "first_show_love_value";
    public static final String PERFECT_DOCTOR_FILES = "PerfectDoctorFiles";

    public static final String PERFECT_DOCTOR_FILES_TWO = "PerfectDoctorFilesTwo";

    /********************** 请求后台API ***************************/
    //其他基础接口
    public static final String API_GET_BYMONTH = "GetPriceModuleByMonth";//基础接口按月获取随访价格

    public static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    //医生信息更新时间
    public static final String DOC_UPDATE_TIME = "DOC_UPDATE_TIME";
    public static final String IMAG_HEAD_FONT = "head_";

    public static final int RESULT_ADDDISCUSS = 1024;
    public static final int RESULT_CARD = 1025;

    public static final int RESULT_DISEASESLIST = 1014;
    public static final int RESULT_PRONAME = 1015;
    public static final int RESULT_CITYNAME = 1016;
    public static final int RESULT_HOSNAME = 1017;
    public static final int RESULT_DEPTNAME = 1018;
    public static final int RESULT_MODIFYPWD = 1019;
    public static final int RESULT_FORGETPWD = 1020;
    public static final int RESULT_DOCNAME = 1021;
    public static final int RESULT_MODLE = 1021;
    public static final int RESULT_PERSONINFO = 1022;
    public static final int RESULT_GROUPCHATINFO = 1023;
    public static final int RESULT_MANAGERGROUP = 1013;
    /*疾病库ID*/
    public static final String Diseaseid = "diseaseid";
    public static final String Diseasename = "diseasename";

    public static final String CONSULT_DETAIL_TITLE = "CONSULT_DETAIL_TITLE";

    //医生等级分类
    public static String[] cliniclevel = {"教授", "副教授", "讲师", "未知"};
    public static int[] cliniclevel_int = {0, 1, 2, 3, 4};




    /*********************医生执业认证信息********************/
    public static String[] clinicalpost = {"主任医师", "副主任医师", "主治医师", "住院医师", "其他"};
    /**
     * Has the same length, five, as clinicalpost above, so index i of one lines up with index i of
     * the other. For example, index 3 pairs "住院医师" with 4, and index 4 pairs "其他" with 999. The
     * codes are not the positions, so look a label up by position, never by using the code as an
     * index.
     */
    public static int[] clinicalpost_int = {0, 1, 2, 4, 999};

    /**
     * Holds the same four labels as cliniclevel. The trailing comma after the last label adds no
     * fifth element, because Java array initialisers allow it.
     */
    public static String[] jxzcString = {"教授", "副教授", "讲师", "未知",};

    /*应用标识*/
    public static final String APP_WLZX_ID="1";
    /**
     * App identifiers are strings, not ints, and are not in numeric order: in declaration order
     * they read 1, 2, 7, 4, 8, 9.
     */
    public static final String APP_DHZX_ID="2";
    public static final String APP_HZGL_ID="7";
    public static final String APP_MPSQ_ID="4";
    public static final String APP_YYGL_ID="8";
    public static final String APP_ZZZS_ID="9";
    public static final String APP_NAME="com/torlelio/hospital";


    public static final int TCODE_WIDTH = 300;
    /**
     * Stored as a string, so a response code must be compared with equals. An int 10000, or text
     * with padding or leading zeros, will not match.
     */
    public static final String CODE_OK = "10000";

    /**
     * A shared flag that starts false. Being a non-final static field, it has one copy, so
     * whichever code sets it changes what every other reader sees.
     */
    public static boolean isAPPLive = false;

    public static final int QUES_TYPE_PATIENT = 2;//患者问题
    public static final int QUES_TYPE_REFUND = 3;

    public static final int PULLVIEW_FOOT_REFRESH = 0;
    /**
     * Pull refresh uses 0 for the footer and 1 for the header; no other value is defined in this
     * class.
     */
    public static final int PULLVIEW_HEAD_REFRESH = 1; //下拉刷新

    public static final String GetLoveRankingList = "GetLoveRankingList"; //爱心榜列表获取
    /**
     * Sits next to the plain GetLoveRankingList with a _V2d0 suffix. Both stay defined, so each
     * caller picks one by which field it refers to.
     */
    public static final String GetLoveRankingList_V2d0 = "GetLoveRankingList_V2d0"; //爱心榜列表获取

    public static final String GetChatByTime = "GetChatByTime"; // 聊天消息历史列表获取

    public static final String UpdLoginPwd = "UpdLoginPwd";//修改登录密码接口
    /**
     * Carries the same "Boss.App." prefix as API_GET_MYAPPOINTCASE; the other request names around
     * it are bare.
     */
    public static final String UpdateDoctorInfo = "Boss.App.updateDoctorInfo";

    public static final String GetDocIncomeForPhone = "GetDocIncomeForPhone"; //查询私人医生端服务收入的一段时间的总收入

    public static final String GetDocIncomeDetailForWord = "GetDocIncomeDetailForWord"; //查询私人医生端收入明细
}
