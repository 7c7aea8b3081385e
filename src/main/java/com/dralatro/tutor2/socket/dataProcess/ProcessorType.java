package com.dralatro.tutor2.socket.dataProcess;

/**
 * 描述在对话中客户端和服务端之间交互内容的枚举.
 * <ul>
 * 分三类:
 * <li>未知,服务端或者客户端识别无效数据时使用</li>
 * <li>Server to user</li>
 * <li>User to Server</li>
 * </ul>
 */
public enum ProcessorType {
	/**
	 * 未知,服务端或者客户端识别无效数据时使用
	 */
	Unknown(0),

	/**
	 * 老师登录，客户端向服务端发送的
	 */
	TeacherLogIn(1),
	/**
	 * User to Server<br/>
	 * <ul>
	 * <li>发送登录信息</li>
	 * <li>发送登出信息</li>
	 * </ul>
	 */
	UserLogIn(2),

	/**
	 * 用户获得网络老师信息，服务器向某个特定用户返回信息
	 */
	UserGetTeacher(3),
	/**
	 * 用户收到服务端的连接命令，向老师发送连接请求。有可能是老师发给用户的
	 */
	Connect(4),
	UserConfirmConnect(5),
	UserLogOut(6),
	TeacherLogOut(7),

	UserReserve(8),
	UserCancelReserve(9),
	ReservePushReceiver(10),
	TeacherHeartbeat(11),
	UserHeartbeat(12),
	TeacherCloseChat(13),
	UserCloseChat(14),

	/**
	 * 获取所有老师信息(包括不在线的)
	 */
	GetAllTeachers(204),

    /**
     * 获取在线老师信息
     */
    GetOnlineTeachers(205);

	/**
	 * Stored as a byte, so getValue returns -52 for 204 and -51 for 205. The low 8 bits are
	 * unchanged.
	 */
	private byte value;

	ProcessorType(int i) {
		setValue(i);
	}

	/**
	 * @return the value
	 */
	public byte getValue() {
		return value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	private void setValue(int value) {
		// The cast keeps only the low 8 bits, so a code above 255 would share a byte with a
		// smaller one.
		this.value = (byte) value;
	}

}
