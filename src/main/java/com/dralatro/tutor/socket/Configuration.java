package com.dralatro.tutor.socket;

import android.graphics.Color;

/**
 * <p>
 * <b>描述：</b>全局配置文件。
 * <p>
 */
public class Configuration {
	/** 重连次数 */
	public static final int MAX_ERROR_RETRY = 3;

	/** 最大重试次数 */
	public static final int MAX_DOWNLOAD_TIMES = 3;
	
	/** relogin if error occurred more than two times */
	public static final int MAX_ERROR_TIMES = 2;

	/** ms, 等待音视频连接的时间 */
	public static final int MAX_CONNECT_TIME = 1000 * 90;
	/** ms, 进行语音评测的最大时间 */
	public static final int MAX_CHAT_EVALUATE_TIME = 1000 * 10;
	/** ms, 可以上下课，上课中心跳包 */
	public static final int HEARTBEAT_TIME = 5000;
	/** ms, 辅导中心跳包数据丢包率 */
	public static final float MAX_LOST_PERCENT = 0.2f;
	/** 最小语音识别时间 */
	public static final long MIN_CHAT_TIME = 6000;
	/** 最大辅导时间，单位毫秒, 60*10*1000 */
	public static final int MAX_CHAT_TIME = 1000 * 60 * 10;
	/** 最大音频视频检测时间 **/
	public static final int MAX_CHECK_AUDIO_TIME = 1000 * 30;
	/** 最大辅导预约时间 */
	public static final int MAX_RESERVATION_TIME = 1000 * 90;

	/** Socket发送收到, 学生端发送Heartbeat: <BR/>
	 * <Heartbeat sessionId="d41d8cd98f00b204e9800998ecf8427e"/> */
	public final static int STUDENT_HEART_BEAT = 101;

	public final static int GET_ALL_TEACHER = 204;
	public final static int GET_ONLINE_TEACHER = 205;

	/** 缩略图宽 */
	public static int ThumbnailWidth = 0;
	/** 缩略图高 */
	public static int ThumbnailHeight = 0;
	/** 画布背景颜色 */
	public static int CANVAS_BG = Color.LTGRAY;
}
