/*
 * Plays an audio file, or a byte range of one, through one MediaPlayer held in a static field and
 * shared by all calls. playSound creates it on first use and resets it each time, so a new sound
 * replaces the current one. Stop, pause, resume and seek act on that same player and do nothing
 * while it is null. recycle releases it and clears the field, so the next playSound creates a new
 * one.
 */
package com.dralatro.lee.tracesplay.helper;

import android.media.MediaPlayer;

import com.github.gallerio.log4android.LogManager;

import java.io.FileInputStream;
import java.io.IOException;

public final class MediaPlayerHelper {

    private static final String TAG = "MediaPlayerHelper";
    
	private static MediaPlayer player = null;
	
	public static void stopPlay() {
		try {
			if(player != null && player.isPlaying())
				player.stop();
		} catch (Exception e) {
			LogManager.e(TAG,e.toString());
		}
	}
	
	public static void pausePlay() {
		if(player != null && player.isPlaying())
			player.pause();
	}
	
	public static void resumePlay() {
		if(player != null)
			player.start();
	}
	
	public static MediaPlayer playSound(String filePath, boolean isWait) {
		return playSound(filePath, 0 , -1, isWait);
	}
	public static MediaPlayer playSound(String filePath, long fileOffset, long filelength, boolean isWait) {
		MediaPlayer mPlayer = null;
		FileInputStream inputStream = null;
		try {
			if(player == null) {
				player = new MediaPlayer();
			}
			mPlayer = player;
            mPlayer.reset();
            inputStream= new FileInputStream(filePath);
			// available() is taken as the file size; e.g. with 1000 bytes, offset 200 and length
			// 900, 1100 exceeds 1000, so length becomes 800, and length -1 likewise means the rest
			// of the file.
			int available = inputStream.available();
			if(available < fileOffset) 
				return null;
			long length = 0;
			if((filelength == -1) || ((filelength + fileOffset) > available)) {
				length = available - fileOffset;
			} else {
				length = filelength;
			}
			mPlayer.setDataSource(inputStream.getFD(),fileOffset,length);
			mPlayer.prepare();  
			mPlayer.start();
			// With isWait the calling thread polls every 30 ms and is blocked until playback
			// stops.
			if(isWait) {
				while(mPlayer.isPlaying()){
					Thread.sleep(30);
				}
			}
		} catch(Exception e) {
			// Any failure returns null instead of the player.
			mPlayer = null;
			LogManager.e(TAG, e.toString());
		} finally {
		    if(inputStream != null) {
		        try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
		    }
		}
	    return mPlayer;
	}
	public static void seekTo(int position) {
		if(player != null) {
			player.seekTo(position);
		}
	}
	public static void recycle() {
	    if(player != null) {
            player.stop();
            player.release();
            player = null;
        }
	}
}
