/*
 * Plays back one recorded teaching order. A static launcher puts the order id, data URL, duration,
 * cache path and an optional name and title into an intent; onCreate builds the views and passes
 * that intent to parseIntent. requestPlayData first discards the cached order folder when the app
 * version saved with it differs. It then either fetches the order JSON through the shared Volley
 * queue or reads the saved order details from SharedPreferences named by the order id. Both paths
 * feed one lazily created TracesPlayerWrapper, whose hooks show and hide the loading view, and
 * lifecycle methods hold a lock from onStart to onStop and pause or release playback.
 */
package com.dralatro.lee;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.baidu.mobstat.StatService;
import com.github.gallerio.libDroid.util.LightUtils;
import com.dralatro.lee.tracesplay.R;
import com.dralatro.lee.tracesplay.api.JsonRequest;
import com.dralatro.lee.tracesplay.bean.OrderBean;
import com.dralatro.lee.tracesplay.data.TracesManager;
import com.dralatro.lee.tracesplay.helper.Helper;
import com.dralatro.lee.tracesplay.view.TracesGroup;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Map;

public class TracesPlayerActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Intent extra keys written by the startPlayBackActivity overloads and read back by
	 * parseIntent; both sides must use the same constants.
	 */
	private static final String INTENT_CACHE_PATH = "cachePath";

	private static final String INTENT_ORDER_ID = "orderId";

	private static final String INTENT_ORDER_URL = "orderURL";

	private static final String INTENT_REAL_DURATION = "duration";

	private static final String INTENT_REAL_NAME = "nickName";

	private static final String INTENT_VIDEO_TITLE = "videoTitle";

	private static final String TAG = "TrackPlayerActivity";

	private ImageView exit;// 退出按钮

	private TracesGroup mGroup;

	private View mProgressView;// 等待进度条

	TracesPlayerWrapperImpl mTracesPlayerWrapper;

	/**
	 * Created and started once when the class loads and shared by every instance; requests are
	 * tagged with the activity so onDestroy can cancel only its own.
	 */
	public static RequestQueue mRequestQueue = newRequestQueue();

	private String orderId, duration, realName;

	private String cachePath;

	private String videoTitle;

	// Activity打开出入切换动画的style
	protected static int activityCloseEnterAnimation;

	protected static int activityCloseExitAnimation;

	protected static int activityOpenEnterAnimation;

	protected static int activityOpenExitAnimation;

	/**
	 * Builds a queue with a disk cache under the data directory and an HttpURLConnection-based
	 * network, and starts its dispatchers before returning it.
	 */
	private static RequestQueue newRequestQueue() {
		File cacheDir = new File(Environment.getDataDirectory(), "/urlCache");
		final int MAX_DISK_CACHE_SIZE = 10;
		Cache cache = new DiskBasedCache(cacheDir, MAX_DISK_CACHE_SIZE);
		Network network = new BasicNetwork(new HurlStack());

		RequestQueue queue = new RequestQueue(cache, network);
		queue.start();
		return queue;
	}

	/**
	 * Launches the player for a result and returns true only if startActivityForResult did not
	 * throw ActivityNotFoundException; the name and title extras are left unset, so parseIntent
	 * reads them as null.
	 */
	public static boolean startPlayBackActivity(Activity activity,
			String orderId, String orderURL, String duration,
			String cachePath, int requestCode) {
		boolean ret = false;
		Intent intent = new Intent(activity, TracesPlayerActivity.class);
		intent.putExtra(INTENT_ORDER_ID, orderId);
		intent.putExtra(INTENT_ORDER_URL, orderURL);
		intent.putExtra(INTENT_REAL_DURATION, duration);
		intent.putExtra(INTENT_CACHE_PATH, cachePath);
		// NO_HISTORY keeps this screen out of the back stack once the user leaves it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		// Must run before overridePendingTransition, because it fills the static animation ids
		// that call reads; until a launcher has run it they stay 0.
		getAnim(activity);
		try {
			activity.startActivityForResult(intent, requestCode);
			activity.overridePendingTransition(activityOpenEnterAnimation,
					activityOpenExitAnimation);
			ret = true;
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "playback activity not found");
		}
		return ret;
	}

	/**
	 * Same as the shorter overload, but also passes a name that replaces the stored user name when
	 * cached data is played.
	 */
	public static boolean startPlayBackActivity(Activity activity,
			String orderId, String orderURL, String duration,
			String cachePath, String nickName, int requestCode) {
		boolean ret = false;
		Intent intent = new Intent(activity, TracesPlayerActivity.class);
		intent.putExtra(INTENT_ORDER_ID, orderId);
		intent.putExtra(INTENT_ORDER_URL, orderURL);
		intent.putExtra(INTENT_REAL_DURATION, duration);
		intent.putExtra(INTENT_CACHE_PATH, cachePath);
		intent.putExtra(INTENT_REAL_NAME, nickName);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		getAnim(activity);
		try {
			activity.startActivityForResult(intent, requestCode);
			activity.overridePendingTransition(activityOpenEnterAnimation,
					activityOpenExitAnimation);
			ret = true;
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "playback activity not found");
		}
		return ret;
	}

	/**
	 * Same as the overload with a name, but also passes a video title that is handed on to the
	 * player layout.
	 */
	public static boolean startPlayBackActivity(Activity activity,
			String orderId, String orderURL, String duration,
			String cachePath, String nickName, String mVideoTitle, int requestCode) {
		boolean ret = false;
		Intent intent = new Intent(activity, TracesPlayerActivity.class);
		intent.putExtra(INTENT_ORDER_ID, orderId);
		intent.putExtra(INTENT_ORDER_URL, orderURL);
		intent.putExtra(INTENT_REAL_DURATION, duration);
		intent.putExtra(INTENT_CACHE_PATH, cachePath);
		intent.putExtra(INTENT_REAL_NAME, nickName);
		intent.putExtra(INTENT_VIDEO_TITLE, mVideoTitle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		getAnim(activity);
		try {
			activity.startActivityForResult(intent, requestCode);
			activity.overridePendingTransition(activityOpenEnterAnimation,
					activityOpenExitAnimation);
			ret = true;
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "playback activity not found");
		}
		return ret;
	}

	/**
	 * initUI runs before parseIntent because requestPlayData may show the loading view and the
	 * wrapper needs mGroup, both set in initUI.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traces_player_activity_play_back);
		initUI();
		setListener();
		parseIntent(getIntent());
	}

	/**
	 * Chooses between downloading and using the cache. The cache folder survives only if its saved
	 * version matches the running app's versionName; with no saved version, for example on the
	 * first run, it is deleted.
	 */
	private void requestPlayData(final String orderUrl, final String orderId,
			final String cachePath) {
		String currVersion = getVersion();
		// getVersion returns null when the package lookup fails, and then the cache is kept as it
		// is.
		if (currVersion != null){
			SharedPreferences pref = getSharedPreferences(orderId, Context.MODE_PRIVATE);
			String lastVersion = pref.getString("version", null);
			// Evaluates as (saved and different) or (not saved), so the folder is cleared unless
			// the saved version equals the current one.
			if (lastVersion != null && !lastVersion.equals(currVersion)
					|| lastVersion == null) {

				File file = new File(TracesManager.getSaveDir(cachePath,
						orderId)); // 文件夹更新
				if (file != null && file.exists()) {
					TracesManager.deleteDir(file);
				}
			}
		}
		
		// Checked after any deletion above, so a cleared folder always leads to a fresh download.
		if (!TracesManager.fileExist(cachePath, orderId)) {
			showProgressDialog();
			JsonRequest jsonObjectRequest = new JsonRequest(OrderBean.class,
					Request.Method.GET, orderUrl, new Response.Listener() {

						@Override
						public void onResponse(Object response) {
							if (response != null
									&& response instanceof OrderBean) {
								// A downloaded order always starts at offset 0, and the same 0 is
								// saved so a later cached run starts at that offset too.
								getTracesPlayerWrapper(orderId)
										.postInitDataByUrl(
												((OrderBean) response).teachingDataUrl,
												cachePath,
												((OrderBean) response).startDateTime,
												((OrderBean) response).teacherName,
												((OrderBean) response).studentName,
												0, duration, videoTitle);
								// Stores the order details and the current version so the next
								// launch can take the cache branch without a network call.
								saveOrder(
										orderId,
										((OrderBean) response).startDateTime,
										((OrderBean) response).teacherName,
										((OrderBean) response).studentName, 0);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(
									TracesPlayerActivity.this,
									getString(R.string.traces_player_get_data_error),
									Toast.LENGTH_LONG).show();
							// A failed request leaves the screen, since there is nothing to play.
							finish();
						}
					}) {
						/**
						 * Passing some request headers
						 */
						@Override
						public Map<String, String> getHeaders()
								throws AuthFailureError {
							// Sends the package name and a digest of its bytes as request headers.
							return Helper.getNormalHeaders(
									getPackageName(),
									Helper.getMessageDigest(getPackageName()
											.getBytes()));
						}
					};
			// The tag lets mRequestQueue.cancelAll(this) in onDestroy drop this request and its
			// callbacks.
			jsonObjectRequest.setTag(this);
			mRequestQueue.add(jsonObjectRequest);
		} else {
			SharedPreferences sp = getSharedPreferences(orderId,
					Context.MODE_PRIVATE);
			// A name passed in the intent takes the place of the user name saved with the order;
			// the other fields always come from the saved preferences.
			if (realName == null) {
				getTracesPlayerWrapper(orderId).postInitData(
						cachePath,
						sp.getString("start_time", null),
						sp.getString("teacher_name", null),
						sp.getString("user_name", null), duration,
						sp.getInt("start_offset", 0), videoTitle);
			} else {
				getTracesPlayerWrapper(orderId).postInitData(cachePath,
						sp.getString("start_time", null),
						sp.getString("teacher_name", null), realName, duration,
						sp.getInt("start_offset", 0), videoTitle);
			}

		}
	}

	/**
	 * Reuses this instance for a new intent, but getTracesPlayerWrapper keeps the wrapper built
	 * for the first order id.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		parseIntent(intent);
	}

	/**
	 * Needs the order URL extra and a non-empty cache path; in any other case it shows an error
	 * toast and finishes. The early return skips that error path on success.
	 */
	private void parseIntent(Intent intent) {
		if (intent != null && intent.hasExtra(INTENT_ORDER_URL)) {
			orderId = intent.getStringExtra(INTENT_ORDER_ID);
			cachePath = intent.getStringExtra(INTENT_CACHE_PATH);
			duration = intent.getStringExtra(INTENT_REAL_DURATION);
			realName = intent.getStringExtra(INTENT_REAL_NAME);
			videoTitle = intent.getStringExtra(INTENT_VIDEO_TITLE);
			if (cachePath == null || cachePath.equals("")) {
				Log.e(TAG, "cache path == null");
			} else {
				Log.e(TAG, "cache path cachePath=" + cachePath);
				requestPlayData(intent.getStringExtra(INTENT_ORDER_URL),
						orderId, cachePath);
				return;
			}
		}
		Toast.makeText(TracesPlayerActivity.this,
				getString(R.string.traces_player_send_info_error),
				Toast.LENGTH_LONG).show();
		finish();
	}

	private void initUI() {
		mGroup = (TracesGroup) findViewById(R.id.traces_player_group);
		mProgressView = (View) findViewById(R.id.traces_player_loadingView);

		exit = (ImageView) findViewById(R.id.traces_player_btn_exit);
		// Large and extra-large screens hide the exit button; smaller screens show it.
		if (isTablet(TracesPlayerActivity.this)) {
			exit.setVisibility(View.GONE);
		} else {
			exit.setVisibility(View.VISIBLE);
		}
	}

	private void setListener() {
		exit.setOnClickListener(this);
	}

	/**
	 * Creates the wrapper once and returns the same object afterwards, whatever order id is passed
	 * later. Its hooks show the loading view while data loads and hide it when loading ends,
	 * closing the screen when the result reports a download failure.
	 */
	private TracesPlayerWrapperImpl getTracesPlayerWrapper(String orderId) {
		if (mTracesPlayerWrapper == null) {
			mTracesPlayerWrapper = new TracesPlayerWrapper(this, orderId,
					mGroup) {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showProgressDialog();
				}

				@Override
				protected void onPostExecute(int msg) {
					super.onPostExecute(msg);
					dismissProgressDialog();
					// 513: 下载失败
					if (msg == 513) {
						Toast.makeText(
								TracesPlayerActivity.this,
								getString(R.string.traces_player_download_fail),
								Toast.LENGTH_LONG).show();
						finish();
					}

				}

			};
		}
		return mTracesPlayerWrapper;
	}

	@Override
	protected void onStart() {
		// Taken before super.onStart and paired with the release in onStop.
		LightUtils.acquireLock(getApplicationContext());
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
		// Pausing on every onPause stops playback whenever the screen leaves the foreground.
		if (mTracesPlayerWrapper != null) {
			mTracesPlayerWrapper.stop();
		}
	}

	@Override
	protected void onStop() {
		LightUtils.releaseLock(getApplicationContext());
		super.onStop();
	}

	/**
	 * Releases the wrapper and then applies the close transition read by getAnim.
	 */
	@Override
	public void finish() {
		super.finish();

		if (mTracesPlayerWrapper != null) {
			mTracesPlayerWrapper.release();
		}
		overridePendingTransition(activityCloseEnterAnimation,
				activityCloseExitAnimation);
	}

	@Override
	protected void onDestroy() {
		if (mTracesPlayerWrapper != null) {
			mTracesPlayerWrapper.release();
		}
		dismissProgressDialog();
		// Cancels only requests tagged with this activity, so a late response cannot call back
		// into a destroyed screen.
		mRequestQueue.cancelAll(this);
		super.onDestroy();
	}

	private void showProgressDialog() {
		mProgressView.setVisibility(View.VISIBLE);
	}

	/**
	 * Besides hiding the loading view, gives the player group a black background on phone-sized
	 * screens.
	 */
	private void dismissProgressDialog() {
		mProgressView.setVisibility(View.GONE);
		if (!isTablet(this)) {
			mGroup.setBackgroundColor(getResources().getColor(
					android.R.color.black));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == exit) {
			finish();
		}
	}

	/**
	 * 保存订单的教师、学生信息及当前版本号
	 */
	private void saveOrder(String orderId, String startTime,
			String teacherName, String userName, int startOffset) {
		SharedPreferences pref = getSharedPreferences(orderId,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("start_time", startTime);
		editor.putString("teacher_name", teacherName);
		editor.putString("user_name", userName);
		editor.putInt("start_offset", startOffset);
		editor.putString("version", getVersion());
		editor.apply();
	}

	/**
	 * Returns the app's versionName, or null if the package lookup throws.
	 */
	public String getVersion() {
		String version = null;
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = getPackageManager();
			// getPackageName()是当前应用的包名
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 根据主题拿到这个页面的open和close动画
	 * 
	 * @param activity
	 */
	private static void getAnim(Activity activity) {
		int windowAnimationStyleResId;
		TypedArray activityStyle = activity.getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.windowAnimationStyle });

		windowAnimationStyleResId = activityStyle.getResourceId(0, 0);

		// Each TypedArray is recycled before the next one is obtained.
		activityStyle.recycle();

		activityStyle = activity.getTheme().obtainStyledAttributes(
				windowAnimationStyleResId,
				new int[] { android.R.attr.activityCloseEnterAnimation,
						android.R.attr.activityCloseExitAnimation });

		activityCloseEnterAnimation = activityStyle.getResourceId(0, 0);
		activityCloseExitAnimation = activityStyle.getResourceId(1, 0);

		activityStyle.recycle();

		activityStyle = activity.getTheme().obtainStyledAttributes(
				windowAnimationStyleResId,
				new int[] { android.R.attr.activityOpenEnterAnimation,
						android.R.attr.activityOpenExitAnimation });

		activityOpenEnterAnimation = activityStyle.getResourceId(0, 0);
		activityOpenExitAnimation = activityStyle.getResourceId(1, 0);
		activityStyle.recycle();
	}

	/**
	 * Treats LARGE and XLARGE size classes as tablets: a NORMAL layout has size bits 2, which is
	 * below LARGE (3), so it returns false.
	 */
	public static boolean isTablet(Context context) {
		// 获取布局大小类型
		int screenLayout = context.getResources().getConfiguration().screenLayout;
		return (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Tells callers whether trace data for this order is already cached under the given path.
	 */
	public static boolean hasCache(String path, String orderId) {
		return TracesManager.fileExist(path, orderId);
	}
}
