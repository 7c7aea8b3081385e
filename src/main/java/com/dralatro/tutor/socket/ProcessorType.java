package com.dralatro.tutor.socket;

/**
 * <p>
 * <b>描述：</b>Socket回调消息 <br/>
 * 发送学生下线消息后（例如在上课中退出），服务器或返回<Message sessionId="d41d8cd98f00b204e9800998ecf8427e" 
 * code="0"/>消息
 * <p>
 */
public enum ProcessorType {
	Unknown(0), 
	/** 学生心跳，由服务器确认当前是否在上课，当前课程不同会强制下线 */
	StudentHeartBeat(101),
	StudentGetCoin(103), 
	Reservation(105), 
	/** 取消预约 */
	StudentCancelReservation(106), 
	/** 拒绝接单 */
	StudentNotAcceptReservation(107), 
	/** 老师心跳 */
	TeacherHeartBeat(201), 
	/** 老师下线 */
	TeacherOffLine(202), 
	/** 老师上线 */
	TeacherGoOnline(203), 
	/** 通知学生,老师上线 */
	StudentCall(102),
	/** 返回所有老师信息 */
	GetAllTeachers(204), 
	/** 返回当前在线老师信息 */
	GetOnlineTeachers(205), 
	/** 老师状态通知 */
	TeacherGetStatusProcess(206), 
	/** 老师未导师通知 */
	TeacherFreeProcess(208), 
	/** 老师正在导师通知 */
	TeacherTutorProcess(207), 
	/** 教师辅导视频 */
	TeacherVideo(211),  
	/** 白板转发消息 */
	ForwardMessage(901),
	/** 精彩集或精彩瞬间 */
	WonderFulVersion(301), 
	/** 辅导状态 */
	TutorStatus(401), 
	/** 老师端给学生通知 */
	TeacherNotification(402), 
	TeacherNotificationAnswer(403), 
	/** 老师等待学生确定达到教室 */
	CancelReservation(405),
	/** 老师下线消息 */
	TeacherOff(407), 
	AnsNewReply(501), 
	AnsAccepted(502), 
	QuestionClosely(503), 
	/** 服务器被举报通知，<Reported sessionId="d41d8cd98f00b204e9800998ecf8427e"/> */
	NotifyReported(601), 
	/** 服务器被禁言通知 */
	NotifyMute(602), 
	/** 服务器被通知新的回复 */
	NotifyNewEvent(603), 
	/** 服务器被通知FAQ */
	NotifyInform(604), 
	/** 服务器被通知悬赏问题更新 */
	NotifyRewardQuestion(605), 
	/** 服务器被通知悬赏紧张 */
	NotifyRewardAnswer(606), 
	/** 服务器被通知悬赏采纳 */
	NotifyRewardAdopt(607), 
	/** 服务器被通知悬赏通知更新 */
	NotifyRewardUpdate(608);

	private int value;

	ProcessorType(int value) {
		this.setValue(value);
	}

	public int getValue() {
		return value;
	}

	private void setValue(int value) {
		this.value = value;
	}
}
