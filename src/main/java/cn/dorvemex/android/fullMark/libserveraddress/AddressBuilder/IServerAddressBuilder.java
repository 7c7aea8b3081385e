package cn.dorvemex.android.fullmark.libserveraddress.AddressBuilder;

public interface IServerAddressBuilder {
	
	/**
	 * @param require 50024_1.0.05_1.0.00_2.2.0_TD
	 * @return
	 */
	public String getMaxVersion(String require);
	public String getWonderful(String lastId, int pageCount);
	public String getOrder(String orderNum);
	public String getLogin();
	public String getPayCoin();
	public String getTeachingUp();
	public String getTeachingNormal();
	public String getTeachingDown();
	public String getLogOut(String uid);
	public String getUserSign();
	public String getSignDays(String uid);
	public String getLuckDown();
	public String getRaffleTickets(String uid);
	public String getWinningList(int limit);
	public String getTeachingTeacherScore();
	public String getStudentCoinHistory();
	public String getLastSignStudents(String uid, int limit);
	
	public String getDownloadFileUrl();
	public String getUpdateFileUrl();
	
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
	public String getQuestionSquare(int gradeId, int subjectId,
			String lastQuestionId, int limit);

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
	public String getQuestionListForSelf(String uid, String lastQuestionId,
			int limit);

	public String getNormalQuestionDetail(String uid, String qusId);

	public String getMoreAnswers(String uid, String qusId, String oldestAnsId,
			int limit);

	public String getAnswerListForSelf(String uid, String lastQuestionId,
			int limit);

	public String getOwnQuestionDetail(String uid, String qusId);

	/**
	 * xx提出问题总数
	 * 
	 * @param uid
	 * @return
	 */
	public String getSelfQuestionTotal(String uid);

	public String getCollectionUrl();
	
	public String getCancelCollectionUrl();

	/**
	 * 选为最佳答案
	 * 
	 * @return
	 */
	public String getAdoptUrl();

	/**
	 * 赞和取消赞同的接口
	 * 
	 * @return
	 */
	public String getAnswerUpUrl();

	/**
	 * xx回答的问题总数 agree:0表示 全部 1表示 仅仅看被采纳 2表示 仅仅看未被采纳
	 * 
	 * @param uid
	 * @return
	 */
	public String getSelfAnswerTotal(String uid, int agree);

	public String getQuestionUrl();

	public String getQuestionClosely();

	/**
	 * 查看收藏的列表
	 * 
	 * @param uid
	 * @param lastFavoriteId
	 *            上一页请求回来的列表中，数组最后一个元素的id
	 * @param limit
	 * @return
	 */
	public String getQuestionListForFav(String uid, String lastFavoriteId,
			int limit);

	/**
	 * 查看被采纳的答案列表
	 * 
	 * @param uid
	 * @param lastAnswerId
	 *            上一页请求回来的列表中，数组最后一个元素的id
	 * @param limit
	 * @return
	 */
	public String getAnswerListForAdopt(String uid, String lastAnswerId,
			int limit);

	public String getAnswerUrl();

	public String getDeleteAnswerUrl();

	public String getCancelAppreciateUrl();

	public String getQAStatistic(String uid);

	public String getMessageTotal(String uid);

	public String getMessageList(String uid, int limit, String lastMessageId, int messageType);

	public String getMessagePublicList();

	public String getSetMessageHadRead();
	
	public String getHelpListAddress();
	
	public String getBannerListAddress();
	
	public String getReportUrl();
	
}
