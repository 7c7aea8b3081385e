/*
 * Contract the player activity uses to pass order data to a playback wrapper, from a download URL
 * or an existing cache, and to stop or release it.
 */
package com.dralatro.lee;

public interface TracesPlayerWrapperImpl {

	
	void postInitDataByUrl(String url, String cachePath, String startTime,
			String teacherName, String userName, int startOffset, String realDuration, String videoTitle);

	void postInitData(String cachePath, String startTime,
			String teacherName, String userName, String realDuration,
			int startOffset, String videoTitle);

	void release();

	void stop();
}
