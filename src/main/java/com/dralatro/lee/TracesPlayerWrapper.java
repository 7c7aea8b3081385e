/*
 * Coordinates a TracesManager, a TracesPlayer and a TracesPlayerLayout so that playback starts
 * only once both data and views are ready. Two bit masks collect readiness signals from layout
 * size callbacks, the caller's postInit methods and the manager's init listener. viewPrepared must
 * reach 0x07 before the player layout is added to the group, and preparedSuccess must reach 0x03
 * before the player is built and started. Each mask is reset to 0 after its action runs, and
 * subclasses override onPreExecute and onPostExecute to follow data loading.
 */
package com.dralatro.lee;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dralatro.lee.tracesplay.R;
import com.dralatro.lee.tracesplay.TracesPlayer;
import com.dralatro.lee.tracesplay.data.TracesManager;
import com.dralatro.lee.tracesplay.helper.Helper;
import com.dralatro.lee.tracesplay.helper.LogHelper;
import com.dralatro.lee.tracesplay.view.TracesControlBar;
import com.dralatro.lee.tracesplay.view.TracesGroup;
import com.dralatro.lee.tracesplay.view.TracesPlayerLayout;

public class TracesPlayerWrapper implements TracesPlayerWrapperImpl {

	private static final String TAG = "TracesPlayerWrapper";

	/**
	 * Bits for the masks: data is 1, view is 2, both together are 3, the known trace size is 4,
	 * and all three view bits give 7.
	 */
	private static final int DATA_PREPARED = 0x01;
	private static final int VIEW_PREPARED = 0x01 << 1;
	private static final int ALL_PREPARED = 0x01 | 0x01 << 1;
	private static final int WIDTH_HEIGHT_PREPARED = 0x01 << 2;
	private static final int VIEW_PREPARE_SUCCESS = 0x07;

	private Context context;

	private String orderId;

	private TracesManager tracesManager;

	private TracesGroup group;

	private TracesPlayerLayout mPlayerLayout;

	private TracesPlayer mTracesPlayer;

	private String startTime, teacherName, userName, duration;

	private String videoTitle;

	/**
	 * Set by group sizing (2), by the caller supplying order data (1) and by successful trace init
	 * (4); when it equals 7 the layout is attached and the mask is cleared.
	 */
	private int viewPrepared = 0;

	/**
	 * Set by the player layout reaching its size (2) and by successful trace init (1); when it
	 * equals 3 the player is built and started.
	 */
	private int preparedSuccess = 0;

	private int startOffset = 0;

	public TracesPlayerWrapper(Context context, String orderId, TracesGroup group) {
		super();
		this.context = context;
		this.orderId = orderId;
		this.group = group;
		initView();
	}

	private void initView() {
		if (TracesPlayerActivity.isTablet(context)) {
			mPlayerLayout = (TracesPlayerLayout) View.inflate(context,
					R.layout.traces_player_pad_layout_player, null);
		} else {
			mPlayerLayout = (TracesPlayerLayout) View.inflate(context,
					R.layout.traces_player_layout_player, null);
		}
		Log.d("w", group.getWidth() + "");
		Log.d("h", group.getHeight() + "");
		// If the group already has a size, its bit is set at once; otherwise it waits for the
		// group's size callback.
		if (group.getWidth() > 0 && group.getHeight() > 0) {
			viewPrepared = viewPrepared | 0x02;
			addTrackLayout();
		} else {
			group.setOnSizeSuccessListener(new TracesPlayerLayout.SizeSuccessListener() {

				@Override
				public void onInitSuccess() {
					viewPrepared = viewPrepared | 0x02;
					addTrackLayout();
				}
			});
		}

		mPlayerLayout.setOnSizeSuccessListener(new TracesPlayerLayout.SizeSuccessListener() {

			@Override
			public void onInitSuccess() {
				preparedSuccess = preparedSuccess | VIEW_PREPARED;
				prepared();
				LogHelper.LOGE(TAG,
						" mTrackPlayLayout onInitSuccess and prepared end time = ");
			}
		});
	}

	/**
	 * On a download-complete result it sets both the data bit and the size bit and retries both
	 * steps. On failure it removes the manager's cache, and in either case it hands the code to
	 * onPostExecute.
	 */
	TracesManager.TrackInitListener trackInitListener = new TracesManager.TrackInitListener() {

		@Override
		public void onPreTracesInit() {
			onPreExecute();
		}

		@Override
		public void onTracesInitSuccess(int msg) {
			// 512: 下载完成, 513: 下载失败
			if (msg == 512) {
				preparedSuccess = preparedSuccess | TracesPlayerWrapper.DATA_PREPARED;
				viewPrepared = viewPrepared | TracesPlayerWrapper.WIDTH_HEIGHT_PREPARED;
				Log.d(TAG, ",preparedSuccess=" + preparedSuccess
						+ ",viewPrepared=" + viewPrepared);
				addTrackLayout();
				prepared();
			} else if (msg == 513) {
				Log.d(TAG, "download fail orderId=" + orderId);
				if (tracesManager != null) {
					tracesManager.removeCache();
				}
			}
			onPostExecute(msg);
		}
	};

	@Override
	public void postInitDataByUrl(String url, String cachePath,
			String startTime, String teacherName, String userName,
			int startOffset, String duration, String videoTitle) {
		// Unlike postInitData, the manager is created and given the URL before the order fields
		// are stored.
		initTracesManager(cachePath);
		tracesManager.setup(url, cachePath);
		this.startTime = startTime;
		this.teacherName = teacherName;
		this.userName = userName;
		this.duration = duration;
		this.startOffset = startOffset;
		this.videoTitle = videoTitle;
		dataPreparedForView();
	}

	private void initTracesManager(String cachePath) {
		if (tracesManager == null) {
			tracesManager = new TracesManager(context, cachePath);
			tracesManager.setOnTrackInitListener(trackInitListener);
		}
	}

	@Override
	public void postInitData(String cachePath, String startTime,
			String teacherName, String userName, String duration,
			int startOffset, String videoTitle) {
		this.startTime = startTime;
		this.teacherName = teacherName;
		this.userName = userName;
		this.duration = duration;
		this.startOffset = startOffset;
		this.videoTitle = videoTitle;
		dataPreparedForView();
		// dataPreparedForView can run before the manager exists because the size bit comes only
		// from the manager's init listener, so the layout cannot be attached yet.
		initTracesManager(cachePath);
		tracesManager.setup(orderId);
	}

	private void dataPreparedForView() {
		viewPrepared = viewPrepared | DATA_PREPARED;
		addTrackLayout();
	}

	private void initTracesPlayerWrapper() {
		// Without a successfully initialised manager it only shows a toast, and the player stays
		// null.
		if (!Helper.isNull(tracesManager) && tracesManager.isInitSuccess()) {
			mTracesPlayer = new TracesPlayer(tracesManager.getSoundPath(),
					tracesManager.getSavePath(),
					tracesManager.getTracePath(), tracesManager.getDuration(), startOffset);
			mTracesPlayer.setUp(tracesManager.getRecords(), mPlayerLayout);
			mPlayerLayout.setUp(tracesManager.getTraceWidth(),tracesManager.getTraceHeight(), startTime,
					teacherName, userName, duration, videoTitle,
					new TracesControlBar.TrackControlStateChangedListener() {

						// 513: 播放/暂停, 514: 开始拖动, 515: 拖动结束并跳转
						@Override
						public void requestStateChanged(int notify, int value) {
							// A seek end passes value to notifySeek as the target.
							if (notify == 513) {
								playStateChanged();
							} else if (notify == 514) {
								mTracesPlayer.notifySeek(true);
							} else if (notify == 515) {
								mTracesPlayer.notifySeek(false, value);

							}
						}
					}, tracesManager.getRecords(), tracesManager.getTraceVersion());
			mTracesPlayer.start();
		} else {
			Toast.makeText(context,
					context.getString(R.string.traces_player_data_init_fail),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Clearing the mask after the player starts keeps repeated signals from building a second
	 * player.
	 */
	private void prepared() {
		if (preparedSuccess == (ALL_PREPARED)) {
			initTracesPlayerWrapper();
			mPlayerLayout.showControlBar();
			preparedSuccess = 0;
		}
	}

	/**
	 * Starts the player on its first toggle and then switches between pause and resume.
	 */
	private void playStateChanged() {
		if (mTracesPlayer.isStarted()) {
			if (mTracesPlayer.isPlaying()) {
				mTracesPlayer.pause();
			} else {
				mTracesPlayer.resume();
			}
		} else {
			mTracesPlayer.start();
		}
	}

	/**
	 * Sizes the player layout to the trace dimensions, asks the group for the largest fitting size
	 * and adds the layout centred in the group.
	 */
	private void addTrackLayout() {
		if (viewPrepared == VIEW_PREPARE_SUCCESS) {
			mPlayerLayout.initBaseSize(tracesManager.getTraceWidth(),tracesManager.getTraceHeight());
			Point point = group.getViewRealWidthHeight(tracesManager.getTraceWidth(),tracesManager.getTraceHeight());
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
					point.x, point.y);
			rl.addRule(RelativeLayout.CENTER_IN_PARENT);
			group.addView(mPlayerLayout, rl);
			viewPrepared = 0;
		}
	}

	/**
	 * Each object is created lazily, so each is released only if it exists.
	 */
	@Override
	public void release() {
		if (tracesManager != null) {
			tracesManager.release();
		}
		if (mTracesPlayer != null) {
			mTracesPlayer.release();
		}
		if (mPlayerLayout != null) {
			mPlayerLayout.release();
		}
	}

	@Override
	public void stop() {
		if (mTracesPlayer != null) {
			mTracesPlayer.pause();
		}
	}

	/**
	 * Empty hooks for subclasses: onPreExecute runs when trace init begins, and onPostExecute runs
	 * with each init result after the masks have been updated.
	 */
	protected void onPreExecute() {
	};

	protected void onPostExecute(int msg) {
	};
}
