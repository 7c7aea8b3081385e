/*
 * Reports a click as too fast when it comes within 500 ms of the last accepted one, held in one
 * static field.
 */
package com.dralatro.yu.feekbackandcomment.util;

/**
 * 防止快速点击的工具类
 * */
public class ClickUtils {
	private static long lastClickTime=0;
	public static boolean isFastClick(){
		long curTime=System.currentTimeMillis();
		if(Math.abs(curTime-lastClickTime)<500){

			return true;
		}else{

			lastClickTime=curTime;
			return false;
		}

	}

}
