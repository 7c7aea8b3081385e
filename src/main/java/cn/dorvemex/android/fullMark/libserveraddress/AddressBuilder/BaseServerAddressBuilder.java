/*
 * Builds full request URLs for the app's HTTP services by joining a base address from the held
 * ServerAddress with fixed path constants and, for list and detail calls, a hand-built query
 * string. The two environment subclasses shown only pass in a different ServerAddress, so every
 * method reads the same field and differs only in which base it uses: the general HTTP server, the
 * question server, the notification server or the utility server. Several list and detail methods
 * return null when a required id is empty. Question, answer and favorite lists force limit into
 * 1..20. Parameters are appended without URL encoding.
 */
package cn.dorvemex.android.fullmark.libserveraddress.AddressBuilder;

import android.text.TextUtils;
import android.util.Log;

import cn.dorvemex.android.fullmark.libserveraddress.ServerAddress;

import java.io.File;

public abstract class BaseServerAddressBuilder implements IServerAddressBuilder {

	/**
	 * Paths start with '/' because they follow a base address directly; QS_PATH and ANS_PATH also
	 * end in '/', so methods can append an endpoint name such as "publicQuestionList" after them.
	 */
	public static final String QS_PATH = "/question/";//问题接口路径
	public static final String ANS_PATH = "/answer/";//回答接口路径
	public static final String QASTATISIC_PATH = "/questionAnswerStatistic/";//问答统计接口路径
	public static final String SYSNOTIFY_PATH = "/message/";//系统消息接口路径
	public static final String BANNER_PATH = "/banner/list";//横幅列表接口路径
	public static final String HELP_PATH = "/helper/list";//帮助列表接口路径
	/**
	 * No trailing slash here, because getOrder adds File.separator itself before the order number.
	 */
	public static final String ORDER_PATH = "/order";
	public static final String WONDERFUL_PATH = "/order/wonderfull";
	public static final String REPORT_PATH = "/report/";
	/** 抽奖（幸运一下）接口 **/
	public static final String SIGN_ADDRESS = "/signin/";
	public static final String WINNINGLIST_ADDRESS = "/signin/winningList";
	public static final String GETRAFFLETICKET_ADDRESS = "/signin/ticketNum";
	public static final String LUCKDOWN_ADDRESS = "/signin/useTicket";
	public static final String SIGNDAYS_ADDRESS = "/signin/days";
	public static final String LAST_SIGN_STUDENTS_ADDRESS = "/signin/lastSignStudents";
	/** 抽奖（幸运一下）接口 END **/
	public static final String GETLOGOUT_ADDRESS = "/student/logout";
	public static final String GETLOGIN_ADDRESS = "/student/login";
	public static final String GETLOGIN_COST_COIN = "/student/teachingCostCoin";
	public static final String GETTEACHING_UP = "/student/teachingUp";
	public static final String GETTEACHING_NORMAL = "/student/teachingNormal";
	public static final String GETTEACHING_DOWN = "/student/teachingDown";
	public static final String GETTEACHING_SCORE = "/student/teachingScore";
	public static final String GETCOINHISTORY_ADDRESS = "/student/coinHistory";
	/**
	 * Appended to cgi_server rather than to any ServerAddress base, so the version-check URL is
	 * the same in every environment.
	 */
	public static final String CGI_GETVERSION_ADDRESS = "/audio_getversion.cgi";
	public static final String TAG = "ServerAddressBuilder";
	public static final String CASUALLOOK_VERSION = "wonderful";
	/**
	 * Fixed host returned by getSocketServer whatever the environment; only the socket port comes
	 * from ServerAddress.
	 */
	public final String socketServer = "server.example";
	public final String cgi_server = "http://cgi.example/cgi-bin";
	/**
	 * Source of every environment-dependent base. It is set once in the constructor and must not
	 * be null, since each getter dereferences it.
	 */
	private ServerAddress mServerAddress;

	public String getHttpServer() {
		return mServerAddress.httpServer;
	}

	public BaseServerAddressBuilder(ServerAddress server) {
		mServerAddress = server;
	}

	public String getAccountHttpServer() {
		return mServerAddress.accountHttpServer;
	}

	public String getRechargeHttpServer() {
		return mServerAddress.rechargeHttpServer;
	}

	public String getSocketServer() {
		return socketServer;
	}

	public int getSocketPort() {
		return mServerAddress.socketPort;
	}

	/**
	 * 获取发问服务器地址
	 * 
	 * @return
	 */
	public String getQSServer() {
		return mServerAddress.qsServer;
	}

	/**
	 * 获取系统通知服务器地址
	 * 
	 * @return
	 */
	public String getSysNotifyServer() {
		return mServerAddress.sysNotifyServer;
	}
	
	public String getUtilServer(){
		return mServerAddress.utilyServer;
	}

	/**
	 * Returns sysNotifyServer, the same value as getSysNotifyServer.
	 */
	public String getSNServer() {
		return mServerAddress.sysNotifyServer;
	}

	@Override
	public String getMaxVersion(String require) {
		StringBuilder paramsBuilder = new StringBuilder();
		// require goes in unencoded; for require "abc" the result is cgi_server followed by
		// "/audio_getversion.cgi?require=abc".
		paramsBuilder.append("require=").append(require);
		StringBuilder url = new StringBuilder(cgi_server);
		url.append(CGI_GETVERSION_ADDRESS).append("?").append(paramsBuilder);
		return url.toString();
	}

	@Override
	public String getLogin() {
		// Builds the login URL twice, once for the info log under TAG and once for the return
		// value; both strings are equal.
		Log.i(TAG,"login_url:"+new StringBuilder(getHttpServer()).append(GETLOGIN_ADDRESS).toString());
		return new StringBuilder(getHttpServer()).append(GETLOGIN_ADDRESS).toString();
	}

	@Override
	public String getPayCoin() {
		return new StringBuilder(getHttpServer()).append(GETLOGIN_COST_COIN).toString();
	}

	@Override
	public String getLogOut(String uid) {
		// The uid becomes a path segment after File.separator, which is '/' on Android, giving the
		// base plus "/student/logout/" plus uid.
		return new StringBuilder(getHttpServer()).append(GETLOGOUT_ADDRESS).append(File.separator).append(uid).toString();
	}

	@Override
	public String getTeachingUp() {
		return new StringBuilder(getHttpServer()).append(GETTEACHING_UP).toString();
	}

	@Override
	public String getTeachingNormal() {
		return new StringBuilder(getHttpServer()).append(GETTEACHING_NORMAL).toString();
	}

	@Override
	public String getTeachingDown() {
		return new StringBuilder(getHttpServer()).append(GETTEACHING_DOWN).toString();
	}
	
	@Override
	public String getUserSign() {
		return new StringBuilder(getHttpServer()).append(SIGN_ADDRESS).toString();
	}
	
	@Override
	public String getSignDays(String uid) {
		StringBuilder sb = new StringBuilder(getHttpServer());
		// uid is appended as given; an empty uid yields "?uid=", and a null one yields the text
		// "null", as StringBuilder appends it.
		sb.append(SIGNDAYS_ADDRESS)
		.append("?uid=").append(uid);
		return sb.toString();
	}
	
	@Override
	public String getLuckDown() {
		return new StringBuilder(getHttpServer()).append(LUCKDOWN_ADDRESS).toString();
	}

	@Override
	public String getRaffleTickets(String uid) {
		return new StringBuilder(getHttpServer()).append(GETRAFFLETICKET_ADDRESS)
				.append("?uid=").append(uid).toString();
	}

	@Override
	public String getWinningList(int limit) {
		StringBuilder sb = new StringBuilder(getHttpServer());
		// limit is passed through without the 1..20 clamp used by the question lists.
		sb.append(WINNINGLIST_ADDRESS)
		.append("?limit=").append(limit);
		return sb.toString();
	}
	
	@Override
	public String getTeachingTeacherScore() {
		return new StringBuilder(getHttpServer()).append(GETTEACHING_SCORE).toString();
	}

	@Override
	public String getStudentCoinHistory() {
		return new StringBuilder(getHttpServer()).append(GETCOINHISTORY_ADDRESS).toString();
	}

	@Override
	public String getLastSignStudents(String uid, int limit) {
		// With uid "7" and limit 10 the tail is "/signin/lastSignStudents?uid=7&limit=10".
		return new StringBuilder(getHttpServer()).append(LAST_SIGN_STUDENTS_ADDRESS).append("?uid=")
				.append(uid).append("&limit=").append(limit).toString();
	}

	@Override
	public String getDownloadFileUrl() {
		// The path sits under /teacher and ends in '/', while getUpdateFileUrl's path sits under
		// /student with no trailing slash.
		return new StringBuilder(getHttpServer()).append("/teacher/teachingPic/").toString();
	}

	@Override
	public String getUpdateFileUrl() {
		return new StringBuilder(getHttpServer()).append("/student/teachingPic").toString();
	}
	
	@Override
	public String getWonderful(String lastId, int pageCount) {
		// lastId is sent as the offset parameter and pageCount as limit, and neither is checked.
		return new StringBuilder(getHttpServer()).append(WONDERFUL_PATH)
				.append("?offset=").append(lastId).append("&limit=").append(pageCount).toString();
	}
	@Override
	public String getOrder(String orderNum) {
		// The order number becomes a path segment after File.separator.
		return new StringBuilder(getHttpServer()).append(ORDER_PATH)
				.append(File.separator).append(orderNum).toString();
	}

	/**
	 * 发问广场内，按照年级或科目查询非紧急问题的列表
	 * 
	 * @param gradeId（年级编号，1表示小学，2~7按年级编号加5查询）
	 *            其它值表示不按年级查询
	 * @param subjectId（科目id，1~9）其它值表示不按科目查询
	 * @param lastQuestionId（本页第一条问题的ID。从发问广场首页开始，用户向下滚动时，值为0
	 *            ，浏览到更多的内容后，每次要加载下一页的数据，都取本页第一条问题的ID
	 * @param limit默认20，最大20
	 * @return
	 */
	@Override
	public String getQuestionSquare(int gradeId, int subjectId,
			String lastQuestionId, int limit) {
		StringBuilder url = new StringBuilder(getQSServer());
		url.append(QS_PATH).append("publicQuestionList?");
		// Grades 2 to 7 are shifted by five, so gradeId 3 becomes gradeId=8 and 7 becomes 12;
		// values below 1 or above 7 add no grade filter.
		if (gradeId > 1 && gradeId <= 7) {
			url.append("gradeId=").append(gradeId + 5).append("&");
		}
		// Grade 1 is sent as primarySchool=1 rather than as a gradeId.
		if(gradeId == 1){
			url.append("primarySchool=").append(1).append("&");
		}
		// Subject ids outside 1..9 add no subject filter.
		if (subjectId >= 1 && subjectId <= 9) {
			url.append("subjectId=").append(subjectId).append("&");
		}
		// TextUtils.isEmpty is true for both null and "", so a request without a cursor omits
		// lastQuestionId.
		if (!TextUtils.isEmpty(lastQuestionId)) {
			url.append("lastQuestionId=").append(lastQuestionId).append("&");
		}
		// Zero, negative or over-20 limits fall back to 20; for example, 50 becomes 20 and 5 stays
		// 5.
		if (limit <= 0 || limit > 20) {
			limit = 20;
		}

		// Every optional part above ends with '&', so limit must come last to close the query. For
		// gradeId 3, subjectId 2, no lastQuestionId and limit 50, the query is
		// gradeId=8&subjectId=2&limit=20.
		url.append("limit=").append(limit);
		return url.toString();
	}

	/**
	 * 我的主页，我的问题列表
	 * 
	 * @param uid
	 *            （用户的ID。后面所有涉及uid参数，都这样理解）
	 * @param lastQuestionId
	 *            （本页第一条问题的ID。从首页开始，每次加载当前页数据也是取列表的第一条问题的id
	 *            ，浏览更多后，切换到下一页，取下一页第一条的id）
	 * @param limit
	 *            默认20，最大20
	 * @return
	 */
	@Override
	public String getQuestionListForSelf(String uid, String lastQuestionId,
			int limit) {
		// Returns null instead of a URL when uid is null or empty, so callers must check the
		// result.
		if (TextUtils.isEmpty(uid)) {
			return null;
		}

		StringBuilder url = new StringBuilder(getQSServer());
		url.append(QS_PATH).append("selfQuestionList").append("?");
		url.append("uid=").append(uid).append("&");

		if (!TextUtils.isEmpty(lastQuestionId)) {
			url.append("lastQuestionId=").append(lastQuestionId).append("&");
		}
		if (limit <= 0 || limit > 20) {
			limit = 20;
		}

		url.append("limit=").append(limit);
		return url.toString();
	}

	@Override
	public String getNormalQuestionDetail(String uid, String qusId) {
		// A question id is required; uid is optional and is only added when present.
		if (TextUtils.isEmpty(qusId)) {
			return null;
		}
		//问题广场中的普通列表的问题详情
		StringBuilder url = new StringBuilder(getQSServer());
		url.append(QS_PATH).append("publicQuestionDetail").append("?");
		if (!TextUtils.isEmpty(uid)) {
			url.append("uid=").append(uid).append("&");
		}
		url.append("questionId=").append(qusId);
		return url.toString();
	}

	@Override
	public String getMoreAnswers(String uid, String qusId, String lastAnsId,
			int limit) {
		if (TextUtils.isEmpty(qusId)) {
			return null;
		}
		//问题的回答列表
		StringBuilder url = new StringBuilder(getQSServer());
		url.append(ANS_PATH).append("answerList").append("?");
		if (!TextUtils.isEmpty(uid)) {
			url.append("uid=").append(uid).append("&");
		}
		// The question id ends with '&' because limit always follows it.
		url.append("questionId=").append(qusId).append("&");
		if (limit <= 0 || limit > 20) {
			limit = 20;
		}

		url.append("limit=").append(limit).append("&");
		// lastAnswerId is added after limit, and only when present.
		if (!TextUtils.isEmpty(lastAnsId)) {
			url.append("lastAnswerId=").append(lastAnsId);
		}
		return url.toString();
	}

	@Override
	public String getAnswerListForSelf(String uid, String lastQuestionId,
			int limit) {
		if (TextUtils.isEmpty(uid)) {
			return null;
		}
		//xx回答的，所有问题列表
		StringBuilder url = new StringBuilder(getQSServer());
		url.append(ANS_PATH).append("selfAnswerList").append("?");
		url.append("uid=").append(uid).append("&");

		if (!TextUtils.isEmpty(lastQuestionId)) {
			url.append("lastQuestionId=").append(lastQuestionId).append("&");
		}
		if (limit <= 0 || limit > 20) {
			limit = 20;
		}

		url.append("limit=").append(limit);
		return url.toString();
	}

	@Override
	public String getOwnQuestionDetail(String uid, String qusId) {
		// Both uid and question id are required here, unlike getNormalQuestionDetail, where uid is
		// optional.
		if (TextUtils.isEmpty(qusId) || TextUtils.isEmpty(uid)) {
			return null;
		}

		//自己提出的问题详情
		StringBuilder url = new StringBuilder(getQSServer());
		url.append(QS_PATH).append("selfQuestionDetail").append("?");
		url.append("uid=").append(uid).append("&");
		url.append("questionId=").append(qusId);
		return url.toString();
	}

	/**
	 * xx提出问题总数
	 * 
	 * @param uid
	 * @return
	 */
	@Override
	public String getSelfQuestionTotal(String uid) {
		if (TextUtils.isEmpty(uid)) {
			return null;
		}
		StringBuilder url = new StringBuilder(getQSServer());
		url.append(QS_PATH).append("selfQuestionTotal").append("?")
				.append("uid=").append(uid);
		return url.toString();
	}

	@Override
	public String getCollectionUrl() {
		StringBuilder url = new StringBuilder(getQSServer());
		// Produces the same URL as getCancelCollectionUrl; both point at the favorite endpoint.
		url.append(QS_PATH).append("favorite");
		return url.toString();
	}

	@Override
	public String getCancelCollectionUrl() {
		StringBuilder url = new StringBuilder(getQSServer());
		url.append(QS_PATH).append("favorite");
		return url.toString();
	}

	/**
	 * 选为最佳答案
	 * 
	 * @return
	 */
	@Override
	public String getAdoptUrl() {
		StringBuilder url = new StringBuilder(getQSServer());
		url.append(ANS_PATH).append("agree");
		return url.toString();
	}

	/**
	 * 赞和取消赞同的接口
	 * 
	 * @return
	 */
	@Override
	public String getAnswerUpUrl() {
		StringBuilder url = new StringBuilder(getQSServer());
		// Produces the same URL as getCancelAppreciateUrl.
		url.append(ANS_PATH).append("up");
		return url.toString();
	}

	/**
	 * xx回答的问题总数 agree:0表示 全部 1表示 仅仅看被采纳 2表示 仅仅看未被采纳
	 * 
	 * @param uid
	 * @return
	 */
	@Override
	public String getSelfAnswerTotal(String uid, int agree) {
		if (TextUtils.isEmpty(uid)) {
			return null;
		}
		StringBuilder url = new StringBuilder(getQSServer());
		url.append(ANS_PATH).append("selfAnswerTotal").append("?")
				.append("uid=").append(uid);
		// Values outside 0..2 are sent as 0; for example, agree 5 gives "&agree=0".
		if (agree < 0 || agree > 2) {
			agree = 0;
		}
		url.append("&agree=").append(agree);
		return url.toString();
	}

	@Override
	public String getQuestionUrl() {
		StringBuilder url = new StringBuilder(getQSServer());
		url.append(QS_PATH);
		return url.toString();
	}

	@Override
	public String getQuestionClosely() {
		StringBuilder url = new StringBuilder(getQSServer());
		// Ends with '?' so the caller can append its own query parameters.
		url.append(QS_PATH).append("closely?");
		return url.toString();
	}

	/**
	 * 查看收藏的列表
	 * 
	 * @param uid
	 * @param lastFavoriteId
	 *            上一页请求回来的列表中，数组最后一个元素的id
	 * @param limit
	 * @return
	 */
	@Override
	public String getQuestionListForFav(String uid, String lastFavoriteId,
			int limit) {
		if (TextUtils.isEmpty(uid)) {
			return null;
		}

		StringBuilder url = new StringBuilder(getQSServer());
		url.append(QS_PATH).append("favoriteList?");
		url.append("uid=").append(uid).append("&");
		if (!TextUtils.isEmpty(lastFavoriteId)) {
			url.append("lastFavoriteId=").append(lastFavoriteId).append("&");
		}
		if (limit <= 0 || limit > 20) {
			limit = 20;
		}
		url.append("limit=").append(limit);
		return url.toString();
	}

	/**
	 * 查看被采纳的答案列表
	 * 
	 * @param uid
	 * @param lastAnswerId
	 *            上一页请求回来的列表中，数组最后一个元素的id
	 * @param limit
	 * @return
	 */
	@Override
	public String getAnswerListForAdopt(String uid, String lastAnswerId,
			int limit) {
		if (TextUtils.isEmpty(uid)) {
			return null;
		}
		StringBuilder url = new StringBuilder(getQSServer());
		url.append(ANS_PATH).append("selfAnswerAgreeList?");
		url.append("uid=").append(uid).append("&");
		if (!TextUtils.isEmpty(lastAnswerId)) {
			url.append("lastAnswerId=").append(lastAnswerId).append("&");
		}
		if (limit <= 0 || limit > 20) {
			limit = 20;
		}
		url.append("limit=").append(limit);
		return url.toString();
	}

	@Override
	public String getAnswerUrl() {
		StringBuilder url = new StringBuilder(getQSServer());
		// The bare answer path, the same string that getDeleteAnswerUrl returns.
		url.append(ANS_PATH);
		return url.toString();
	}

	@Override
	public String getDeleteAnswerUrl() {
		StringBuilder url = new StringBuilder(getQSServer());
		url.append(ANS_PATH);
		return url.toString();
	}

	@Override
	public String getCancelAppreciateUrl() {
		StringBuilder url = new StringBuilder(getQSServer());
		url.append(ANS_PATH).append("up");
		return url.toString();
	}

	@Override
	public String getQAStatistic(String uid) {
		StringBuilder url = new StringBuilder(getQSServer());
		// uid is appended as given, with no emptiness check, unlike the self-list methods.
		url.append(QASTATISIC_PATH).append("interlocutionTotal?");
		url.append("uid=").append(uid);
		return url.toString();
	}

	@Override
	public String getMessageTotal(String uid) {
		// Built on the notification server rather than the question server.
		StringBuilder url = new StringBuilder(getSysNotifyServer());
		url.append(SYSNOTIFY_PATH).append("total?");
		url.append("uid=").append(uid);
		return url.toString();
	}

	@Override
	public String getMessageList(String uid, int limit, String lastMessageId, int messageType) {
		StringBuilder url = new StringBuilder(getSysNotifyServer());
		url.append(SYSNOTIFY_PATH).append("list?");
		url.append("uid=").append(uid);
		// limit is sent as given, with no clamp to 20.
		url.append("&limit=").append(limit);
		if(!TextUtils.isEmpty(lastMessageId)){
			url.append("&lastMessageId=").append(lastMessageId);
		}
		// messageType is always sent, after the optional lastMessageId.
		url.append("&messageType=").append(messageType);
		return url.toString();
	}

	@Override
	public String getMessagePublicList() {
		StringBuilder url = new StringBuilder(getSysNotifyServer());
		url.append(SYSNOTIFY_PATH).append("publicList2");
		return url.toString();
	}

	@Override
	public String getSetMessageHadRead() {
		StringBuilder url = new StringBuilder(getSysNotifyServer());
		url.append(SYSNOTIFY_PATH);
		return url.toString();
	}
	
	@Override
	public String getHelpListAddress() {
		// Help and banner lists come from the utility server.
		StringBuilder url = new StringBuilder(getUtilServer());
		url.append(HELP_PATH);
		return url.toString();
	}
	
	@Override
	public String getBannerListAddress() {
		StringBuilder url = new StringBuilder(getUtilServer());
		url.append(BANNER_PATH);
		return url.toString();
	}
	
	@Override
	public String getReportUrl(){
		// The report endpoint sits on the question server, not the general HTTP server.
		StringBuilder url = new StringBuilder(getQSServer());
		url.append(REPORT_PATH);
		return url.toString();
	}

}
