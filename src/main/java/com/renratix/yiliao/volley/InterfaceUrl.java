package com.renratix.yiliao.volley;

public class InterfaceUrl {
	public static String BloodDomainName = "http://www.medapp.example";
	/* 主机 */
	/**
	 * 生产环境判断用户是否为注册版本
	 */
	public static String CHECKUSER = "http://s.clinicchat.example/Index/CheckUser";
	/**
	 * 扫描二维码登录的主机
	 */
	public static String SCAN_LOGIN_URL = "s.clinicchat.example";
	 /**
	  * Static fields initialize in textual order, and a simple-name forward reference in an
	  * initializer does not compile, so domainName and every version string must stay above the
	  * fields that use them. The URLs are built once, so reassigning a field later does not change
	  * the strings already computed from it.
	  */
	 private static String domainName = "http://api.medapp.example"; // 生产环境
	/**
	 * 补丁升级
	 */
	public static String DEX_UPDATE = "http://patch.appupdates.example/api/";
	/**
	 * 主机下的接口
	 */
	public static String HEALTH_URL = domainName + "/1.0/Health";// 健康指标
	/**
	 * The version is written inline here instead of using a version field, so changing a version
	 * field leaves this and the next two URLs as they are.
	 */
	public static String DYNAMIC_URL = domainName + "/1.1/Dynamic";// 动态列表
	public static String UPLOAD_URL = domainName + "/1.2/upload";// 包含上传头像、心情记录、朋友圈

	public static String CODE_URL = domainName + "/1.0/code";


	/*
	 * version_1.0 定义接口v1.0的版本
	 */
	private static String version = "/1.0"; 
	/**
	 * Fields below this point use the "/1.0" prefix.
	 */
	public static String USER_URL = domainName + version + "/User";// 我的用户接口
	public static String NICKNAME_URL = domainName + version + "/Nickname";// 修改朋友备注接口
	public static String SYSTEM_URL = domainName + version + "/System";// 验证码接口、、修改朋友备注接口
	public static String FRIENDRECOMMAND_URL = domainName + version + "/FriendRecommand"; // 通讯录的朋友、可能认识的人信息
	public static String PLAZA_URL = domainName + version + "/Plaza";// 移动广场好友接口、通讯录好友信息接口、找更多附近的好友
	public static String GroupInfo = domainName + version + "/GroupInfo";// 扫码加群组时，查找群组的接口
	public static String PRAISE_URL = domainName + version + "/Praise";// 点赞动态接口
	public static String COMMENT_URL = domainName + version + "/Comment";// 评论动态接口
	public static String USERDYNAMIC_URL = domainName + version + "/UserDynamic";// 我的详细动态列表
	public static String BACKGROUND_URL = domainName + version + "/Background";
	public static String PLAZAUSERS_URL = domainName + version + "/PlazaUsers";// 根据地址位置查询好友信息
	public static String BATCHGROUP_URL = domainName + version + "/BatchGroup";// 創建便利面对面建群
	public static String GROUPNICKNAME_URL = domainName + version + "/GroupNickname";// 修改群成员名字
	public static String GROUPSET_URL = domainName + version + "/groupset";// 创建群以及修改等接口
	public static String QUIT_URL = domainName + version + "/Quit";// 源群聊中删除成员的接口
	public static String MYGROUP_URL = domainName + version + "/MyGroup"; // 移动广场中点击群组是 跳转的接口
	public static String FRIENDREMARK_URL = domainName + version + "/FriendRemark"; // 修改朋友的备注、位置
	public static String DATA_URL = domainName + version + "/Data"; // 记录病情资料列表、修改、添加 病情
	public static String ANALYSIS_URL = domainName + version + "/Analysis"; // 血压数据分析
	public static String LoodSuga_URL = domainName + version + "/loodSugar";
	public static String ILL_URL = domainName + version + "/Ill"; // 添加病历接口
	public static String ATTENTIONILL_URL = domainName + version + "/AttentionIll";// 设置对应的疾病接口
	public static String USERSEARCH_URL = domainName + version + "/UserSearch";// 查询是否为本系统用户、好友信息接口、我的基本信息
	public static String CONTACTSSEARCH_URL = domainName + version + "/ContactsSearch";// 请求手机联系人对应好友列表
	public static String REPORT_URL = domainName + version + "/Report";// 举报
	public static String FEEDBACK_URL = domainName + version + "/Feedback";// 反馈信息接口
	public static String USER_EDIT_INFO_URL = domainName + version + "/UserInfo";
	
	public static String OBTAINSQUARE_URL = domainName + version + "/obtainsquare"; // 跳转到动态详情页面
	
	public static String DYNA_SINGLE_DETAILS = domainName + version + "/DynamicInfo"; // 动态子详情
	
	/**
	 * Same pattern: domain, "/1.0" and "/version".
	 */
	public static String MAIN_UPDATE_APPURL = domainName + version + "/version";

	public static String ABOUT_URL = domainName + version + "/about";// 关于信息接口
	public static String MAIN_LBS_URL = domainName + version + "/lbs";

	/*
	 * version1_2 version1_2版本版本
	 */
	private static String version_1_2 = "/1.2";
	/**
	 * Uses version_1_2, which holds the same "/1.2" as the version1_2 field declared further down,
	 * so both groups share one prefix.
	 */
	public static String STATISTICS_URL = domainName + version_1_2 + "/statistics";// 上传友盟统计信息
	public static String ACTIVITY_URL = domainName + version_1_2 + "/activity";// 活动营销接口
	
	public static String COZEBLOODSUGAR_URL = domainName + version_1_2 + "/cozeBloodSugar";// 血糖测试接口(新增接口)
	public static String REQUESTLIST_URL = domainName + version_1_2 + "/requestlist";
	public static String REQUEST_URL = domainName + version_1_2 + "/request";
	
	/* version_1.1 */
	private static String version1_1 = "/1.1"; 
	/**
	 * Fields from here use the "/1.1" prefix.
	 */
	public static String DOCUMENTS_URL = domainName + version1_1 + "/Documents";// 文档列表的接口
	public static String COLLECTION = domainName + version1_1 + "/Collection";// 文档和问题的收藏
	public static String COLLECTIONDEL = domainName + version1_1 + "/Collectiondel";// 取消文档和问题的收藏
	public static String COMMONDITYS = domainName + version1_1 + "/Commoditys";// 商品列表接口
	public static String COMMONDITY = domainName + version1_1 + "/Commodity";// 商品详情接口
	public static String ADDRESS = domainName + version1_1 + "/Address";// 收货地址修改
	public static String ADDRESSLIST = domainName + version1_1 + "/AddressList";// 获取地址列表接口
	public static String EXCHANGE = domainName + version1_1 + "/Exchange";// 爱米儿兑换逻辑
	public static String ORDERS = domainName + version1_1 + "/Orders";// 获取用户订单列表
	public static String ORDER = domainName + version1_1 + "/Order";// 获取订单详情

	public static String DOCUMENTS_DETAILS_URL = domainName + version1_1 + "/Document";// 文档详情
	public static String DOCUMENTS_MINE_URL = domainName + version1_1 + "/MY";// 我的文档
	public static String DOCUMENTS_QUESTIONS_URL = domainName + version1_1 + "/Questions";// 我的咨询问询列表
	public static String DOCUMENTS_QUESTION_URL = domainName + version1_1 + "/Question";// 询问详情
	public static String DOCUMENTS_COLLECTION_URL = domainName + version1_1 + "/Collection";// 收藏文档/问题
	public static String DOCUMENTS_REWARDS_URL = domainName + version1_1 + "/Rewards";// 是否获得过该文档
	public static String DOCUMENTS_REWARDMONEY_URL = domainName + version1_1 + "/RewardMoney";// 打赏问询
	public static String DOCUMENTS_REWARD_URL = domainName + version1_1 + "/Reward";// 无红包打赏
	public static String DOCUMENTS_REV_URL = domainName + version1_1 + "/Comments";// 评论问询
	/**
	 * Ends in "/Comment" like COMMENT_URL but under "/1.1" instead of "/1.0", so the two are
	 * different addresses.
	 */
	public static String DOCUMENTS_WRITEREV_URL = domainName + version1_1 + "/Comment";// 书写评论问询
	public static String DOCUMENTS_OFFWARD_URL = domainName + version1_1 + "/ReplyQuestions";// 问询查找
	public static String DOCUMENTS_TAGS_URL = domainName + version1_1 + "/tags";// 问询标签
	public static String DOCUMENTS_DEL_AMOY_URL = domainName + version1_1 + "/documentsdel";// 删除我的文档
	public static String DOCUMENTS_DEL_OFFWARD_URL = domainName + version1_1 + "/askdel";// 删除回复的悬赏问询
	public static String DOCUMENTS_OFFREWARD_ADOPT_URL = domainName + version1_1 + "/Adopt";// 采纳问题解答

	public static String SUGGEST_URL = domainName + version1_1 + "/Suggest";
	public static String DOCUMENTSEARCH_URL = domainName + version1_1 + "/DocumentSearch";// 搜索文档
	public static String INVITE_URL = domainName + version1_1 + "/Invite";// 邀请 点击 接口
	public static String INVI_SHARE = domainName + version1_1 + "/Share";// 邀请 分享 接口
	public static String AMOY_MONEY_COUNT = domainName + version1_1 + "/integral";// 获取爱米儿資產
	/*
	 * version1_4 version1.4版本接口
	 */
	private static String version1_4 = "/1.4";// 此处的接口组成为：域名+/版本号+/+接口
	/**
	 * Uses the "/1.4" prefix declared just above.
	 */
	public static String LABORATORYSHEET_URL = domainName + version1_4 + "/laboratorySheet";// 化验单上传接口（本地服务器接口）
	public static String SERVICES_URL = domainName + version1_4 + "/Services";// 服务套餐列表接口


	/**
	 * A second field holding "/1.2", separate from version_1_2; URLs built from either get the
	 * same prefix.
	 */
	private static String version1_2 = "/1.2";
	public static String GROUPINVITE_URL = domainName + version1_2 + "/GroupInvite"; //做所有与群有关的事务
	public static String GROUPADD_URL = domainName + version1_2 + "/groupadd";// 邀请添加我的好友进来。
	public static String LOGIN_URL = domainName + version1_2 + "/Login"; //登录接口

	public static String FRIENDOPERATING_URL =domainName + version1_2 + "/FriendOperating";  //申请、邀请、删除好友等接口
	public static String FRIEND_URL = domainName + version1_2 + "/Friend"; //好友列表，包括推荐好友，和邀请好友
	public static String ISSUEWALLET_URL = domainName + version1_2 + "/issuewallet";// 钱包
	public static String WALLETSTATE_URL = domainName + version1_2 + "/walletstate";// 钱包状态
	public static String WALLETDRAW_URL = domainName + version1_2 + "/walletdraw";// 提现
	public static String WALLETRECORD_URL = domainName + version1_2 + "/walletrecord";// 提现记录

	/**
	 * Uses version1_4, declared earlier, so this block keeps the "/1.4" prefix although it follows
	 * the "/1.2" group.
	 */
	public static String SERVICE_PRO_URL = domainName + version1_4 + "/Service";// 服务项目接口
	public static String SERVICE_ServiceCards_URL = domainName + version1_4 + "/ServiceCards";// 服务卡列表接口
	public static String SERVICE_CARDSDETAILS_URL = domainName + version1_4 + "/ServiceCard";// 服务卡详情接口
	public static String SERVICE_BLOGS_URL = domainName + version1_4 + "/ServiceBlogs";// 服务卡提供服务列表接口
	public static String CARDSTATE_URL = domainName + version1_4 + "/Cardstate";// 判断服务卡是否可以激活接口
	public static String CARDACTIVATION_URL = domainName + version1_4 + "/CardActivation";// 激活服务卡接口

	/**
	 * 拼接二维码图片地址
	 * 
	 * @param uid
	 * @param type
	 * @return
	 */
	public static String getQrcodeUrl(String uid, String type) {
		// Plain concatenation with no encoding or checks: type "user" and uid "42" give
		// ".../qrcode/user/42.png", and a null argument appears as the text "null".
		String qrcodeUrl = "http://static.medapp.example/qrcode/";
		return qrcodeUrl + type + "/" + uid + ".png";
	}
}
