package com.dralatro;

/**
 * Plain holder for a response message and number. Until set, responseNo is 0 and responseMsg is
 * null.
 */
public class SimpleResponseBean {
	private String responseMsg;
	private int responseNo;
	/**
	 * @return the responseMsg
	 */
	public String getResponseMsg() {
		return responseMsg;
	}
	/**
	 * @param responseMsg the responseMsg to set
	 */
	public void setResponseMsg(String responseMsg) {
		this.responseMsg = responseMsg;
	}
	/**
	 * @return the responseNo
	 */
	public int getResponseNo() {
		return responseNo;
	}
	/**
	 * @param responseNo the responseNo to set
	 */
	public void setResponseNo(int responseNo) {
		this.responseNo = responseNo;
	}
	
}
