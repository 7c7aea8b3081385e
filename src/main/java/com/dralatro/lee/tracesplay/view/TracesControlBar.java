/*
 * A playback control bar with a play button, seek bar and time label, taken from either a tablet
 * or a phone sub-layout chosen after inflation. User actions become calls to one
 * TrackControlStateChangedListener carrying a REQUEST_ code, while the owner pushes state back
 * through setState, setMax, setProgress and setDuration. An isTouch flag follows presses on the
 * bar, its button and its seek bar, so callers can tell when the user is interacting. The total
 * shown in the label comes from the duration set by setDuration, not from the seek bar maximum.
 */
package com.dralatro.lee.tracesplay.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralatro.lee.TracesPlayerActivity;
import com.dralatro.lee.tracesplay.R;

public class TracesControlBar extends RelativeLayout implements View.OnClickListener {
	
	/**
	 * operateFlag is one of the REQUEST_ codes; arg is the seek bar progress for END_CHANGE and 0
	 * otherwise.
	 */
	public interface TrackControlStateChangedListener {
		public void requestStateChanged(int operateFlag, int arg);
	}
	
	RelativeLayout padLayout, phoneLayout;
	
	public static final int REQUEST_PLAY_STATE_CHANGE = 513;
	public static final int REQUEST_PLAY_POSITION_START_CHANGE = 514;
	public static final int REQUEST_PLAY_POSITION_END_CHANGE = 515;
	
	private static final int DELAY_TIME = 8000;
	
	private boolean autoDismiss = false;
	
	 /**
	  * The seek listener calls removeCallbacksAndMessages(null) on this handler, which drops every
	  * pending callback and message it holds.
	  */
	 private Handler handler = new Handler();
	
	private View mBtnPlay;
	private SeekBar mTimeBar;
	private TextView mTime;
	private int duration;
	
	private TrackControlStateChangedListener listener;

	/**
	 * Hides the whole bar when run; getRunnable creates it lazily and returns the same instance on
	 * every later call.
	 */
	class MyRunnable implements Runnable {
		@Override
		public void run() {
			setVisibility(View.GONE);
		}
	}
	private MyRunnable runnable;


	public MyRunnable getRunnable() {
		if(runnable == null) {
			runnable = new MyRunnable();
		}
		return runnable;	
	}
	/**
	 * True while a press on the bar, its play button or its seek bar is in progress; cleared on
	 * ACTION_UP or when seek tracking stops.
	 */
	private boolean isTouch = false;

	public TracesControlBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Animates child views being added, removed or changing visibility.
		setLayoutTransition(new LayoutTransition());
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Both sub-layouts must exist in the inflated XML; the tablet check decides which one
		// shows and which IDs the controls come from, and every later call uses that set.
		phoneLayout = (RelativeLayout) findViewById(R.id.traces_player_controlBar_phone_layout);
		padLayout = (RelativeLayout) findViewById(R.id.traces_player_pad_controlBar_view);
		if(TracesPlayerActivity.isTablet(getContext())) {
			phoneLayout.setVisibility(View.GONE);
			padLayout.setVisibility(View.VISIBLE);
			mBtnPlay = (View) findViewById(R.id.traces_player_pad_ctlPlay);
			mTimeBar = (SeekBar) findViewById(R.id.traces_player_pad_timebar);
			mTime = (TextView) findViewById(R.id.traces_player_pad_time);
		} else {
			phoneLayout.setVisibility(View.VISIBLE);
			padLayout.setVisibility(View.GONE);
			mBtnPlay = (View) findViewById(R.id.traces_player_ctlPlay);
			mTimeBar = (SeekBar) findViewById(R.id.traces_player_timebar);
			mTime = (TextView) findViewById(R.id.traces_player_time);
		}
		mBtnPlay.setOnClickListener(this);
		mBtnPlay.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any action other than ACTION_UP, ACTION_CANCEL included, marks a touch;
				// returning false lets the view go on to fire its click listener.
				if(event.getAction() == MotionEvent.ACTION_UP) {
					isTouch = false;
				} else {
					isTouch = true;
				}
				return false;
			}
		});
		mTimeBar.setOnSeekBarChangeListener(seekBarChangeListener);
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		autoDismiss = false;
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Dismissal is rescheduled only when autoDismiss is set, and onAttachedToWindow resets it
		// to false.
		if(visibility == View.VISIBLE) {
			if(autoDismiss == true) {
				Log.d(TracesControlBar.class.getName(),"onDetachedFromWindow getHandler() != null");
				delayToDismiss();
			}
		}
	}
	public void setVisibilityAndDelayDimiss(int visibility) {
		delayToDismiss();
		setVisibility(visibility);
	}
	private void delayToDismiss() {
	}
	@Override
	public void onClick(View view) {
		// Either layout's play button sends the same toggle request with arg 0; clicks from other
		// views send nothing.
		if(view.getId() == R.id.traces_player_ctlPlay) {
			if(listener != null) {
				listener.requestStateChanged(REQUEST_PLAY_STATE_CHANGE, 0);
			}
		}
		if(view.getId() == R.id.traces_player_pad_ctlPlay) {
			if(listener != null) {
				listener.requestStateChanged(REQUEST_PLAY_STATE_CHANGE, 0);
			}
		}
	}
	
	/**
	 * sumTimeDuration only picks the case; the total string comes from the duration field. Example
	 * with duration 60000 and sum 60000: cur 59600 rounds to 01:00, matching the total, so it is
	 * shown as parseTime(59000), giving 00:59/01:00 until cur equals the sum exactly.
	 */
	public void setTime(int curTimeDuration, int sumTimeDuration) {
		String curTimeStr = parseTime(curTimeDuration);
		String sumTimeStr = parseTime(duration);
		if(curTimeDuration < sumTimeDuration) {
			if((curTimeDuration >= duration) || (curTimeStr.equals(sumTimeStr))) {
				curTimeStr = parseTime(duration - 1000);
			}
		} else if(curTimeDuration == sumTimeDuration){
			curTimeStr = sumTimeStr;
		}
		if(mTime != null)
			mTime.setText(curTimeStr + "/" + sumTimeStr);
	}
	/**
	 * Rounds half up to whole seconds: 59500 ms gives 0 min, 59 s and 500 ms, so sec wraps to 0
	 * and min becomes 1, printing 01:00.
	 */
	public String parseTime(int duration) {
		String timeFormat = "%02d:%02d";
		int min = duration/1000/60;
		int sec = (duration/1000)%60;
		int mSec = duration%1000;
		if(mSec >= 500) {
			if(sec >= 59) {
				sec = 0;
				min = min + 1;
			} else {
				sec = sec + 1;
			}
		} 
		return String.format(timeFormat, min, sec);
	}
	/**
	 * true shows the pause image and false the play image, from the tablet or phone drawables
	 * matching the layout picked in onFinishInflate.
	 */
	public void setState(boolean isPlay) {
		if(TracesPlayerActivity.isTablet(getContext())) {
			if(isPlay) {
				mBtnPlay.setBackgroundResource(R.drawable.traces_player_pad_pause);
			} else {
				mBtnPlay.setBackgroundResource(R.drawable.traces_player_pad_play);
			}
		} else {
			if(isPlay) {
				mBtnPlay.setBackgroundResource(R.drawable.traces_player_control_pause);
			} else {
				mBtnPlay.setBackgroundResource(R.drawable.traces_player_control_play);
			}
		}
	}
	public int getProgress() {
		return mTimeBar.getProgress();
	}
	/**
	 * Also resets the label to 00:00 over the stored duration.
	 */
	public void setMax(int max) {
		mTimeBar.setMax(max);
		setTime(0, duration);
	}
	public void setProgress(int progress) {
		//clamp the progress to the bar's maximum
		if(progress > mTimeBar.getMax()) {
			progress = mTimeBar.getMax();
		}
		mTimeBar.setProgress(progress);
		// The bar max is passed as the total, so progress equal to max shows the full duration
		// string.
		setTime(progress, mTimeBar.getMax());
	}
	
	public void setTrackControlStateChangedListener(TrackControlStateChangedListener listener) {
		this.listener = listener;
	}
	
	/**
	 * A drag sends START_CHANGE on touch and on each user move, then END_CHANGE with the final
	 * progress on release; changes made from code send nothing but still clear the handler.
	 */
	SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if(listener != null) {
				listener.requestStateChanged(
						REQUEST_PLAY_POSITION_END_CHANGE, seekBar.getProgress());
			}
			delayToDismiss();
			isTouch = false;
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if(listener != null) {
				listener.requestStateChanged(
						REQUEST_PLAY_POSITION_START_CHANGE, 0);
			}
			//when start to seek track, do not disappear 
			handler.removeCallbacksAndMessages(null);
			isTouch = true;
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if(fromUser) {
				if(listener != null) {
					listener.requestStateChanged(
							REQUEST_PLAY_POSITION_START_CHANGE, 0);
				}
			}
			//when start to seek track, do not disappear
			handler.removeCallbacksAndMessages(null);
		}
	};
	
	public void setDuration(String duration) {
		// The lesson length in ms, as the list passes it. Throws NumberFormatException unless the
		// string is an integer.
		this.duration = Integer.parseInt(duration);
	}
	/**
	 * Returning true consumes every touch on the bar so it does not pass to views beneath; the
	 * flag follows the same rule as the play button.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP) {
			isTouch = false;
		} else {
			isTouch = true;
		}
		
		return true;
	}
	
	public boolean isTouch() {
		return isTouch;
	}

	
	
}
