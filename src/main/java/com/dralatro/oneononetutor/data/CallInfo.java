/*
 * Holds one incoming call's details (student screen size, nickname, ids, order number, trace
 * version and flag) and builds them from a JSON string. A new instance starts with -1 for numbers
 * and empty strings for most text. analysisCallInfo then overwrites those fields from keys whose
 * names contain dots. org.json reads each such name as one literal top-level key, not a nested
 * path.
 */
package com.dralatro.oneononetutor.data;

import com.github.gallerio.libDroid.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CallInfo {
	private int userWidth;
	private int userHeight;
	private String userNickName;
	private int tracesVersion;
	private String orderNumber;
	private String userId;
	private String teacherId;
	private String xyFlag;
	
	public int getUserWidth() {
		return userWidth;
	}

	public void setUserWidth(int userWidth) {
		this.userWidth = userWidth;
	}

	public int getUserHeight() {
		return userHeight;
	}

	public void setUserHeight(int userHeight) {
		this.userHeight = userHeight;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public int getTracesVersion() {
		return tracesVersion;
	}

	public void setTracesVersion(int tracesVersion) {
		this.tracesVersion = tracesVersion;
	}
	
	public String getXyFlag() {
		return xyFlag;
	}

	public void setXyFlag(String xyFlag) {
		this.xyFlag = xyFlag;
	}

	public String getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}

	/**
	 * Sentinel defaults: -1 marks an unknown size or trace version, and an empty string marks
	 * unknown text. userId is not set here, so it stays null.
	 */
	private void resetVal() {
		setUserWidth(-1);
		setUserHeight(-1);
		setUserNickName("");
		setOrderNumber("");
		setTracesVersion(-1);
		setXyFlag("");
		setTeacherId("");
	}

	public CallInfo() {
		resetVal();
	}
	
	/**
	 * 解析收到信息，转化成对应的数据结构
	 */
	public static CallInfo analysisCallInfo(String callInfo) {
		if(callInfo == null) {
			return null;
		}
		
		CallInfo info = new CallInfo(); 
		String[] sizes;
		JSONObject object = null;
		String studentScreen;
		
		try {
			object = new JSONObject(callInfo);
			// getString throws JSONException when the key is missing. This applies to each key
			// read below, so any one absent key makes the whole parse return null.
			studentScreen = object.getString("userData.studentScreen");
			if (!StringUtils.isNullOrEmpty(studentScreen)) {
				// The screen size uses a literal asterisk, so "720*1280" gives width 720 and
				// height 1280. An empty value, or a split into any count other than two parts,
				// keeps the -1 defaults.
				sizes = studentScreen.split("\\*");
				if (sizes.length == 2) {
					// Integer.parseInt throws NumberFormatException, which the catch below does
					// not handle, so a non-numeric size reaches the caller.
					info.setUserWidth(Integer.parseInt(sizes[0]));
					info.setUserHeight(Integer.parseInt(sizes[1]));
				}
			}
			
			info.setUserNickName(object.getString("userData.studentNickname"));
			info.setUserId(object.getString("userData.studentId"));
			info.setOrderNumber(object.getString("userData.orderNum"));
			// The trace version arrives as a string and is parsed the same way, so a non-numeric
			// value also throws NumberFormatException to the caller.
			info.setTracesVersion(Integer.parseInt(object.
					getString("userData.teacherTraceVersion")));
			info.setXyFlag(object.getString("userData.xyFlag"));
			info.setTeacherId(object.getString("userData.teacherId"));
			
		} catch (JSONException e) {//封装的数据有错误
			// The partly filled info is discarded, so callers get null for bad JSON or a missing
			// key, just as for null input.
			info = null;
			e.printStackTrace();
		}

		return info;
	}

}
