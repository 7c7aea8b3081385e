/*
 * Runs a capture-and-crop screen: it either opens a live camera preview or shows an image given by
 * path or picked from the album, lets the user crop it, saves the crop as a JPEG in the SD cache
 * folder and returns that path to the caller. The static starters show a chooser dialog and launch
 * this activity with PARAMS_IS_START_CAMERA true, or launch AlbumSelectorActivity with it false.
 * In camera mode, a tap on the ok button focuses, then takes a picture. The picture's bytes go to
 * UIHandler as MSG_RESULT, are decoded, and come back as MSG_OCR_FIND_LINE, which switches the
 * screen to crop mode. The image level of the ok, cancel and album buttons is shared state: 0
 * means camera mode and 1 means crop mode, and onClick picks each button's action from it. The
 * handler exists only between onResume and onPause, so capture messages flow only while the
 * activity is resumed.
 */
package com.dralatro.libcamera;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 相机预览，文件选择，裁剪
 * 
 */
public final class CaptureActivity extends Activity
		implements OnClickListener, SensorHelper.LockSensor {
	
	/**
	 * Chooser dialog last built by a static starter; its dismiss listener and onDestroy set it
	 * back to null.
	 */
	static Dialog dialog;
	/**
	 * Value returned by startActivitySafe; it is static because the dialog click listeners write
	 * it too.
	 */
	static boolean result = false;

	private static final String TAG = "CaptureActivity";// 打印信息的TAG

	// 包名
	public static final String PACKAGE_NAME = "PKG";
	/** 裁剪后图片的保存路径 */
	public static final String PIC_PATH = "picPath";
	/** 返回识别结果的msg值 */
	public static final String OCR_RESULT_KEY = "ocr_result";
	/** 返回是否是从相册选取值 */
	public static final String IS_ALBUM = "isAlbum";

	/** 系统库文件夹 */
	private static final String SYSTEM_LIB = "/system/lib";

	/** 保存到SD卡的文件名 */
	public static final String FILE_NAME = "fileName";

	private static final double FIND_LINE_PIX = 2E06;

	private static final int MSG_CROP_ANIM_DOWN = 34;
	private static final int MSG_TEXT_ANIM = 51;
	/** 拍照得到的图片数据 */
	private static final int MSG_RESULT = 67;
	/** 解码后的图片 */
	private static final int MSG_OCR_FIND_LINE = 68;

	/** 如果不使用相机，从相册选取需要处理的包名 */
	private String otherAppPackage;
	/** 是否从自己的相机界面返回 */
	private boolean useCamera;

	/** 自己相机的属性 */
	private DefaultCamera defaultCamera;

	/** 拍照或相册 */
	private FrameLayout cameraFrame;
	/** 底部栏 */
	private RelativeLayout cameraRelative;
	/** 取消、执行按钮 */
	private ImageView camera_cancel, camera_ok;
	/** 相册按钮 */
	private ImageView camera_album;
	/** 底部中间的文本 */
	private TextView textTip;
	/** 图片预览、裁剪 */
	private CropImageView cropImageView;
	/** 闪光灯 */
	private ImageView flash;
	/** 相机焦点图片所在的FrameLayout */
	private CameraFocusView cameraFocusView;
	/** 裁剪的动画 */
	private ImageView cropperAnim;
	/** 裁剪的FrameLayout */
	private RelativeLayout cropRelative;
	/** 旋转屏幕时，动画放大/缩小的时候包裹的布局 */
	private RelativeLayout cameraAnim;
	/** 相机拍照加载的时候显示 */
	private LoadingProgressDialog cameraWaitDialog;

	/** 文件保存的文件夹路径 */
	private String sourceFilePath;
	/** 保存的文件名 */
	private String fileName;

	/** 当前的相机是否已经聚焦 */
	private boolean cameraIsFocus = false;
	/** 是否是没有聚焦时拍照 */
	private boolean notFocusFlag = false;

	/** 获取重力感应方向类 */
	private SensorHelper sensorHelper = null;
	/** 相机在聚焦或拍照时不让进行其他操作，获取屏幕旋转方向用 */
	public boolean locked() {
		// Reports busy while the capture wait dialog is up or the crop view is VISIBLE or
		// INVISIBLE, so only the bare preview screen counts as unlocked.
		return (cameraWaitDialog != null && cameraWaitDialog.isShowing()) || cropImageView.getVisibility() != View.GONE;
	}

	/** 新建解析线程，为此线程创建MessageQueue */
	private Looper mLooper;
	/** 线程队列，解析全屏图片成题目，手动截取图片 */
	private SyncHandler mThreadHandler;

	/**
	 * 是否是读取的本地图片
	 */
	private boolean isAlbum = false;
	/**
	 * Full-resolution photo decoded from a camera capture. The album paths set only
	 * cropSourceBitmap, so this field does not track album images.
	 */
	private Bitmap sourceBitmap;
	/**
	 * Bitmap shown in the crop view: a screen-sized copy of a camera shot, or the subsampled album
	 * image. onDestroy recycles it.
	 */
	private Bitmap cropSourceBitmap;

	// 没有选择图片时的返回码
	public static final int RESULT_NO_SELECT = 1280;
	private static final int OCR_INIT = 257;
	// 打开摄像头
	public static final int START_CAMERA = 260;

	/**
	 * Created in onResume only for camera launches and set to null in onPause and onDestroy. Every
	 * post checks it for null first, so work posted while paused is dropped.
	 */
	private UIHandler handler;
	/**
	 * Set by showCropImageView. On confirm it picks cropping through the view (true) or mapping
	 * the crop rectangle onto sourceBitmap (false).
	 */
	private boolean cropFlag;
	// 通知：是否从CameraActivity启动或者其他gotoActivityForResult启动
	public static final String PARAMS_IS_START_CAMERA = "isStartCamera";
	// 通知：CameraActivity返回的相册选择的图片路径
	public static final String PARAMS_ALBUM_PIC_PATH = "albumPicPath";
	// 是否需要打开的时候显示提示语
	public static final String PARAMS_IS_NEED_TIPS = "isNeedTips";

	// 是否启动相机拍照
	private boolean isStartCamera = false;
	// 是否显示提示语
	private boolean isNeedTips = false;

	/**
	 * Handler on its own looper that decodes a JPEG byte array off the main thread and hands the
	 * bitmap to the UI handler as MSG_OCR_FIND_LINE.
	 */
	private class SyncHandler extends Handler {

		public SyncHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			case MSG_OCR_FIND_LINE:
				byte[] data = (byte[]) msg.obj;

				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
				
				// Gives the crop view the screen size before the bitmap is posted, so the edges
				// are set before the image arrives.
				cropImageView.setEdge(getResources().getDisplayMetrics().widthPixels,
						getResources().getDisplayMetrics().heightPixels);
				
				if (handler != null) {
					Message message = handler.obtainMessage(MSG_OCR_FIND_LINE);
					message.obj = bitmap;
					handler.sendMessage(message);
				}
				break;
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		useCamera = getIntent().getBooleanExtra("getPicPath", false);// 默认不使用自己相机
		otherAppPackage = getIntent().getStringExtra("getYourPackage");
		fileName = getIntent().getStringExtra(FILE_NAME);
		// Must be read before initViews, which hides all camera widgets when this flag is false.
		isStartCamera = getIntent().getBooleanExtra(PARAMS_IS_START_CAMERA, false);
		isNeedTips = getIntent().getBooleanExtra(PARAMS_IS_NEED_TIPS, false);
		isAlbum = false;
		initPath();
		initViews();
		initOcr();

		// 支持直接从相册选择调整
		if (!isStartCamera) {
			// Direct album launch: the picked image's path comes in as an extra instead of through
			// onActivityResult.
			String picPath = getIntent().getStringExtra(PARAMS_ALBUM_PIC_PATH);
			if (picPath == null) {
				// With no camera launch, backToCamera finishes with RESULT_NO_SELECT, so a missing
				// path closes the screen.
				backToCamera();
			} else {

				// 读取本地图片
				File file = new File(picPath);
				String photoPath = file.getPath();

				// Get the dimensions of the View
				int targetW = getResources().getDisplayMetrics().widthPixels;
				int targetH = getResources().getDisplayMetrics().heightPixels;

				// Get the dimensions of the bitmap
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				bmOptions.inJustDecodeBounds = true;
				// With inJustDecodeBounds set, only the header is read and outWidth/outHeight are
				// filled. An undecodable file gives -1, which fails the size check below.
				BitmapFactory.decodeFile(photoPath, bmOptions);
				int photoW = bmOptions.outWidth;
				int photoH = bmOptions.outHeight;
				// Images 80 pixels or less on either side are rejected with a toast.
				if (photoW > 80 && photoH > 80) { // 判断图片是否过小
					// Determine how much to scale down the image
					int scaleFactor = 1;
					if (targetW > 0 || targetH > 0) {
						// Integer division picks the larger shrink factor. For a 4000x3000 photo
						// on a 1080x1920 screen: 4000/1080=3 and 3000/1920=1, so the factor is 3.
						// The decoder rounds a sample size down to a power of two, so 2 is used. A
						// photo smaller than the screen gives 0, which decodes at full size.
						scaleFactor = Math.max(photoW / targetW, photoH / targetH);
					}

					// Decode the image file into a Bitmap sized to fill the
					// View
					bmOptions.inJustDecodeBounds = false;
					bmOptions.inSampleSize = scaleFactor;
					bmOptions.inPurgeable = true;

					cropSourceBitmap = BitmapFactory.decodeFile(photoPath, bmOptions);

					if (cropSourceBitmap == null) {
						backToCamera();
					} else {
						isAlbum = true;

						if (!isStartCamera) {
							// Brings back the bottom bar, tip and album button that initViews hid
							// for non-camera launches, because crop mode needs them.
							cameraFrame.setVisibility(View.VISIBLE);
							textTip.setVisibility(View.VISIBLE);
							cameraRelative.setVisibility(View.VISIBLE);
							camera_album.setVisibility(View.VISIBLE);
						}
						// Switches the buttons to crop mode before the bitmap is set.
						showCropImageView(true);
						cropImageView.setImageBitmap(cropSourceBitmap);
					}
				} else {
					Toast.makeText(this, R.string.is_small_pic, Toast.LENGTH_LONG).show();
					backToCamera();
				}
			}
		}
	}

	private void initOcr() {


	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, getClass().getSimpleName());

		// 判断内存容量
		if (Utils.checkDir(Utils.CacheHead) != null && Utils.getAvailaleSize(Utils.CacheHead) < 10485760L) {
			Toast.makeText(this, R.string.sdcard_space_not_enough, Toast.LENGTH_LONG).show();
			finish();
		} else {
			if (isStartCamera) {
				// onPause nulls the handler, so a fresh one is made on every resume. The focus and
				// capture messages depend on it.
				if (handler == null) { // 不管后台怎样死，都有一个发送的线程在
					handler = new UIHandler(this);
				}
				
				// 每次点击后聚焦在onResume阶段
				cameraFocusView.setmState(0);
				cameraFocusView.invalidate();

				// A false return means the camera could not be opened; the focus view is told
				// there is no camera and the activity finishes.
				boolean isNormal = defaultCamera.onResume();
				if (!isNormal) {
					cameraFocusView.setCameraIsNull(true);
					Toast.makeText(this, R.string.camera_open_fail, Toast.LENGTH_LONG).show();
					finish();
				} else {
					cameraFocusView.setCameraIsNull(false);
				}

				// 如果支持自动聚焦才需要监听屏幕旋转
				if (Utils.cameraHasAutoFocus(this) && defaultCamera.getCamera() != null) {
					if (sensorHelper == null) {
						sensorHelper = new SensorHelper(this, this, new SensorHelper.SensorCallback() {
							@Override
							public void onChangedCallback(int layoutType) {
								// Layout type 0 and 1 map to opposite visibilities for the bottom
								// bar, and isTablet swaps the mapping.
								if (layoutType == 0) {
									changeViewAtOrientation(sensorHelper.isTablet() ? View.GONE : View.VISIBLE);
								} else if (layoutType == 1) {
									changeViewAtOrientation(sensorHelper.isTablet() ? View.VISIBLE : View.GONE);
								}
							}

							@Override
							public void onMoveCallback() {
								// Movement of the device asks for a refocus with the marker drawn
								// at the center.
								sendFocus(true);
							}
						});
					}

					sensorHelper.onResume();
				}
			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, getClass().getSimpleName());

		if (isStartCamera) {
			if (Utils.cameraHasAutoFocus(this) && defaultCamera.getCamera() != null) {
				sensorHelper.onPause();
			}

			if (handler != null) {
				// Drops pending focus and capture messages. A picture callback that fires after
				// this finds the handler null, and its data is discarded.
				handler.removeCallbacksAndMessages(null);
				handler = null;
			}

			boolean isNormal = defaultCamera.onPause();
			if (!isNormal)
				Toast.makeText(this, "应用设置禁用了相机的权限！", Toast.LENGTH_SHORT).show();
			// Closes a wait dialog left open by a capture that was interrupted by pausing.
			Utils.dismissDialog(cameraWaitDialog);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;

		}

		// Clears the static chooser reference so it does not outlive this screen.
		dialog = null;
		BitmapUtils.recycleBitmap(sourceBitmap);
		BitmapUtils.recycleBitmap(cropSourceBitmap);
		cropSourceBitmap = null;

	}

	@Override
	public void onBackPressed() {
		// Back closes the innermost layer first: the crop overlay, then crop mode (back to the
		// preview, or finish for non-camera launches), then the activity with RESULT_NO_SELECT.
		if (cropRelative.isShown()) {
			cropRelative.setVisibility(View.GONE);
		} else if (cropImageView.isShown()) {
			backToCamera();
		} else {
			setResult(RESULT_NO_SELECT);
			super.onBackPressed();
		}
	}

	/**
	 * 从相册返回图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reset first, so every failure path below leaves the result marked as not from the album.
		isAlbum = false;
		// Only request code 17 is handled here. A cancel with that code ends the whole screen.
		if (resultCode == Activity.RESULT_OK && requestCode == 17 && data != null) {
			cameraFocusView.setVisibility(View.GONE);
			Uri uri = data.getData();

			// ---获取图片路径----
			String filePath = AlbumIntentHelper.getPath(this, uri);
			if (filePath == null) {
				backToCamera();
			} else {

				// Same bounds-then-subsample decoding as the direct album path in onCreate.
				File file = new File(filePath);
				String photoPath = file.getPath();

				// Get the dimensions of the View
				int targetW = getResources().getDisplayMetrics().widthPixels;
				int targetH = getResources().getDisplayMetrics().heightPixels;

				// Get the dimensions of the bitmap
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				bmOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(photoPath, bmOptions);
				int photoW = bmOptions.outWidth;
				int photoH = bmOptions.outHeight;
				if (photoW > 80 && photoH > 80) { // 判断图片是否过小
					// Determine how much to scale down the image
					int scaleFactor = 1;
					if (targetW > 0 || targetH > 0) {
						scaleFactor = Math.max(photoW / targetW, photoH / targetH);
					}

					// Decode the image file into a Bitmap sized to fill the
					// View
					bmOptions.inJustDecodeBounds = false;
					bmOptions.inSampleSize = scaleFactor;
					bmOptions.inPurgeable = true;

					cropSourceBitmap = BitmapFactory.decodeFile(photoPath, bmOptions);

					if (cropSourceBitmap == null) {
						backToCamera();
					} else {
						isAlbum = true;

						if (!isStartCamera) {
							cameraFrame.setVisibility(View.VISIBLE);
							textTip.setVisibility(View.VISIBLE);
							cameraRelative.setVisibility(View.VISIBLE);
							camera_album.setVisibility(View.VISIBLE);
						}
						showCropImageView(true);
						cropImageView.setImageBitmap(cropSourceBitmap);

					}
				} else {
					// Unlike onCreate, a too-small pick only shows a toast and leaves the current
					// screen as it was.
					Toast.makeText(this, R.string.is_small_pic, Toast.LENGTH_LONG).show();
				}
			}
		} else if (resultCode == RESULT_CANCELED && requestCode == 17) {
			setResult(RESULT_NO_SELECT);
			finish();
		}
	}

	/**
	 * 初始化路径
	 */
	private void initPath() {
		sourceFilePath = Utils.getSDCacheDir();
		// finish() only schedules closing. onCreate still goes on to initViews, and sourceFilePath
		// stays null.
		if (sourceFilePath == null) {
			Toast.makeText(this, getString(R.string.no_sdcard), Toast.LENGTH_LONG).show();
			finish();
			return;
		}
	}

	/**
	 * 初始化控件
	 * 
	 */
	private void initViews() {
		cameraFrame = (FrameLayout) findViewById(R.id.camera_frame);
		cameraRelative = (RelativeLayout) findViewById(R.id.camera_bottom_bar);
		camera_cancel = (ImageView) findViewById(R.id.camera_cancel);
		camera_ok = (ImageView) findViewById(R.id.camera_ok);
		camera_album = (ImageView) findViewById(R.id.camera_album);

		textTip = (TextView) findViewById(R.id.camera_guide_hit);
		cropImageView = (CropImageView) findViewById(R.id.crop_view);
		flash = (ImageView) findViewById(R.id.camera_btn_flash);

		checkFlashVisibility();

		cameraFocusView = (CameraFocusView) findViewById(R.id.camera_focus_view);
		// A tap on the focus view posts a delayed focus without the center marker.
		cameraFocusView.setStartCameraFocus(new CameraFocusView.StartCameraFocus() {
			@Override
			public void onFocus() {
				sendFocus(false);
			}
		});

		cropperAnim = (ImageView) findViewById(R.id.cropper_anim);

		cropRelative = (RelativeLayout) findViewById(R.id.cropper_relative);

		cameraAnim = (RelativeLayout) findViewById(R.id.camera_orientation_layout);

		// Wraps the camera and places its preview inside the given frame; the capture calls below
		// go through it.
		defaultCamera = new DefaultCamera(this, (FrameLayout) findViewById(R.id.camera_preview));

		camera_album.setOnClickListener(this);
		flash.setOnClickListener(this);
		camera_cancel.setOnClickListener(this);
		camera_ok.setOnClickListener(this);

		// The album button is shown only in crop mode, where it rotates the image.
		camera_album.setVisibility(View.GONE);

		// Launches without the camera hide the preview widgets and mask; the album paths show part
		// of them again.
		if (!isStartCamera) {
			cameraFrame.setVisibility(View.GONE);
			cameraRelative.setVisibility(View.GONE);
			cameraFocusView.setVisibility(View.GONE);
			textTip.setVisibility(View.GONE);
			flash.setVisibility(View.GONE);

			findViewById(R.id.mask_view).setVisibility(View.GONE);
		}

	}

	/**
	 * 相机切换成裁剪View，显示裁剪界面
	 * 
	 * @param isCrop
	 *            是否用裁剪框直接截取图片
	 */
	private void showCropImageView(boolean isCrop) {
		// Level 1 changes what the buttons do in onClick: ok crops and saves, cancel returns to
		// the preview, album rotates.
		cropFlag = isCrop;
		camera_ok.setImageLevel(1);
		camera_cancel.setImageLevel(1);
		camera_album.setVisibility(View.VISIBLE);
		camera_album.setImageLevel(1);
		flash.setVisibility(View.INVISIBLE);

		if(isNeedTips) {
			textTip.setText("每次只能框选一道题");
		} else {
			textTip.setVisibility(View.INVISIBLE);
		}
		
		cropImageView.setVisibility(View.VISIBLE);

		// Leaves the flash hidden, because the crop view is now VISIBLE and checkFlashVisibility
		// only shows it when that view is GONE.
		checkFlashVisibility();
	}

	/**
	 * 清除解析线程
	 */
	private void recycleThread() {
		// Stops the decoding looper and drops any decode jobs still queued on it.
		if (mLooper != null) {
			mLooper.quit();
		}
		if (mThreadHandler != null) {
			mThreadHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * 改变相机的闪光灯模式
	 */
	private void changeCameraFlashMode() {
		// Cycles the camera's flash mode. The icon changes only for torch and off; any other mode
		// keeps the current icon.
		String lightMode = defaultCamera.changeFlashMode();
		if (lightMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
			flash.setImageResource(R.drawable.camera_light_open);
		} else if (lightMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
			flash.setImageResource(R.drawable.camera_light_default);
		}
	}

	/**
	 * 点击时手动聚焦
	 * 
	 */
	private void sendFocus(boolean isDrawCenter) {
		if (handler != null) {
			// Removing the pending message first collapses rapid taps or sensor moves into one
			// focus, run 200 ms after the last request.
			handler.removeMessages(MSG_AUTO_FOCUS);
			Message message = handler.obtainMessage(MSG_AUTO_FOCUS);
			message.what = MSG_AUTO_FOCUS;
			message.obj = isDrawCenter;
			handler.sendMessageDelayed(message, 200);
		}
	}

	private static final int MSG_AUTO_FOCUS = 0xFF;

	/**
	 * Holds the activity weakly so a queued message does not keep a finished activity alive.
	 * Messages that arrive after it is collected are ignored.
	 */
	private static class UIHandler extends Handler {
		
		private WeakReference<CaptureActivity> mCameraActivityReference;

		public UIHandler(CaptureActivity activity) {
			mCameraActivityReference = new WeakReference<CaptureActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CaptureActivity cameraActivty = mCameraActivityReference.get();
			if (cameraActivty != null) {
				super.handleMessage(msg);
				int what = msg.what;
				switch (what) {
				case MSG_AUTO_FOCUS://
					cameraActivty.startFocus((Boolean) msg.obj);
					break;
				case MSG_RESULT:
					// Decodes on the main thread, then posts the bitmap back to itself as
					// MSG_OCR_FIND_LINE, so the crop view is resized before the image is set.
					byte[] data = (byte[]) msg.obj;
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inPurgeable = true;
					opt.inInputShareable = true;
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
					
					cameraActivty.cropImageView.setEdge(cameraActivty.getResources().getDisplayMetrics().widthPixels,
							cameraActivty.getResources().getDisplayMetrics().heightPixels);
					
					if (cameraActivty.handler != null) {
						Message message = cameraActivty.handler.obtainMessage(MSG_OCR_FIND_LINE);
						message.obj = bitmap;
						cameraActivty.handler.sendMessage(message);
					}
					
					break;
				case MSG_OCR_FIND_LINE:
					// The full-size photo is kept for rectangle mapping. The displayed copy is
					// stretched to exact screen size without keeping the aspect ratio: a 3264x2448
					// shot becomes 1080x1920 on such a screen.
					cameraActivty.sourceBitmap = (Bitmap) msg.obj;
					cameraActivty.cropSourceBitmap = Bitmap.createScaledBitmap(cameraActivty.sourceBitmap,
							cameraActivty.getResources().getDisplayMetrics().widthPixels,
							cameraActivty.getResources().getDisplayMetrics().heightPixels, true);

					cameraActivty.showCropImageView(true);
					cameraActivty.cropImageView.setImageBitmap(cameraActivty.cropSourceBitmap);
					cameraActivty.changeViewAtOrientation(View.VISIBLE);
					// Allows the next capture and closes the wait dialog opened by
					// initCameraDialog, ending the capture cycle.
					cameraActivty.defaultCamera.getCameraPreview().setSafeToTakePic(true);
					Utils.dismissDialog(cameraActivty.cameraWaitDialog);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 改变视图方向，屏幕方向改变后，切换底部栏与旋转动画布局的显示<br>
	 * 横向或竖向填充
	 * 
	 * @param value
	 *            底部栏和提示文本的visibility，cameraAnim取相反的值
	 */
	private void changeViewAtOrientation(int value) {
		// Acts only when cameraAnim currently has the given visibility, so repeated calls with the
		// same value do nothing. For example, VISIBLE with cameraAnim VISIBLE hides cameraAnim and
		// shows the bar and tip.
		if (cameraAnim.getVisibility() == value) {
			cameraAnim.setVisibility(value == View.GONE ? View.VISIBLE : View.GONE);
			cameraRelative.setVisibility(value);
			textTip.setVisibility(value);
			if (value == View.VISIBLE) {// 显示的时候再检查，因为动画的时候会闪到拍照按钮
				checkFlashVisibility();
			}
		}
	}

	/**
	 * 自动聚焦
	 */
	private void startFocus(boolean isDrawCenter) {
		// Skips focusing until a camera exists and its preview surface is ready; otherwise
		// autoFocus would have nothing to work on.
		if (defaultCamera.getCamera() != null && defaultCamera.getCameraPreview().isSurfaceCreated()) {
			try {
				// autoFocus throws RuntimeException when the camera cannot focus in its current
				// state. A pending capture is then cancelled and the wait dialog dismissed;
				// otherwise the tap just does nothing.
				defaultCamera.autoFocus(autoFocusCallback);
				if (isDrawCenter) {
					cameraFocusView.defaultDraw();
				}
			} catch (RuntimeException e) {
				if (notFocusFlag) {
					notFocusFlag = false;
					cameraFocusView.setVisibility(View.VISIBLE);
					Utils.dismissDialog(cameraWaitDialog);
				}
			}
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.camera_album) {// 相册
			// Each button is ignored while the rotation animation or crop overlay is up, and
			// isFastClick filters repeated taps.
			if (!Utils.isFastClick() && !cameraAnim.isShown() && !cropRelative.isShown()) {
				// Level 0 (camera mode) opens the album picker; level 1 (crop mode) rotates the
				// shown image by 90 degrees.
				if (camera_album.getDrawable().getLevel() == 0) {
					AlbumIntentHelper.chooseFileIntent(this);
				} else {// 旋转图片
					if (cropImageView != null) {
						cropImageView.rotateImage(90);
					}
				}
			}
		} else if (id == R.id.camera_btn_flash) {// 闪光灯开关
			if (!Utils.isFastClick() && !cameraAnim.isShown() && !cropRelative.isShown()) {
				if (defaultCamera.getCamera() != null) {
					changeCameraFlashMode();
				}
			}
		} else if (id == R.id.camera_cancel) {// 取消、返回
			if (!cameraAnim.isShown() && !cropRelative.isShown()) {
				// In camera mode cancel ends the screen with RESULT_NO_SELECT; in crop mode it
				// returns to the preview.
				if (camera_cancel.getDrawable().getLevel() == 0) {
					setResult(RESULT_NO_SELECT);
					finish();
				} else {
					backToCamera();
				}
			}
		} else if (id == R.id.camera_ok) {
			if (camera_ok.getDrawable().getLevel() == 0) {// 确定拍照/重新拍照
				if (!Utils.isFastClick() && !cameraAnim.isShown() && !cropRelative.isShown()) {
					if (defaultCamera.getCamera() != null) {
						// 重新聚焦 如果按钮点击太快handler经常为null
						if (handler != null) {
							// Drops a queued focus so it cannot start while the picture is being
							// taken.
							handler.removeMessages(MSG_AUTO_FOCUS);
						}
						cameraFocusView.setVisibility(View.GONE);

						// Shown before capturing and closed when the cropped view appears, when
						// focusing throws, or in onPause.
						initCameraDialog();

						// 拍照
						if (defaultCamera.getCameraPreview().isSafeToTakePic()) {
							defaultCamera.cancelAutoFocus();// 首先停止对焦,
															// 增加快速连续点确定按钮时不闪退

							// 拍照
							if (cameraIsFocus) {
								defaultCamera.takePicture(pictureCallback);
								defaultCamera.getCameraPreview().setSafeToTakePic(false);
							} else {
								notFocusFlag = true;
								startFocus(true);
							}
						}
					}
				}

			} else {// 裁剪并保存图片
				Bitmap bitmap;
				if (cropFlag) {
					bitmap = cropImageView.getCroppedImage();
				} else {
					// Maps the on-screen crop rectangle back to full resolution. With sourceBitmap
					// 3264 wide and the shown copy 1080 wide, the ratio is about 3.02, so a left
					// edge of 100 becomes x=302.
					float ratioWidht = (float) sourceBitmap.getWidth() / cropSourceBitmap.getWidth();
					float ratioHeight = (float) sourceBitmap.getHeight() / cropSourceBitmap.getHeight();

					RectF rectf = cropImageView.getActualCropRect();
					int x = (int) (rectf.left * ratioWidht);
					int y = (int) (rectf.top * ratioHeight);
					int tempWidth = (int) (rectf.width() * ratioWidht);
					int tempHeigth = (int) (rectf.height() * ratioHeight);

					// Clamps the mapped size so float rounding cannot push the rectangle past the
					// bitmap's right or bottom edge.
					if ((x + tempWidth) > sourceBitmap.getWidth()) {
						tempWidth = sourceBitmap.getWidth() - x;

					}
					if ((y + tempHeigth) > sourceBitmap.getHeight()) {
						tempHeigth = sourceBitmap.getHeight() - y;
					}

					bitmap = Bitmap.createBitmap(sourceBitmap, x, y, tempWidth, tempHeigth);
				}

				String file;
				// Without a caller-given name, the current time as yyyyMMddHHmmss plus .jpg is
				// used. A given name is used exactly as passed, with no extension added.
				if (fileName == null) {
					String dateString = (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date());
					file = sourceFilePath + "/" + dateString + ".jpg";
				} else {
					file = sourceFilePath + File.separator + fileName;
				}

				BitmapUtils.saveBitmap(bitmap, file);

				Intent intent = new Intent();
				// The caller gets the saved path and whether the image came from the album.
				intent.putExtra(PIC_PATH, file);
				intent.putExtra(IS_ALBUM, isAlbum);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	/**
	 * 拍照回调：停止预览，并把图片数据交给handler处理
	 */
	Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		
		public void onPictureTaken(byte[] data, Camera camera) {

			// A null result is ignored: the preview keeps running and the wait dialog stays up.
			if (data == null) {
				return;
			}
			if (camera != null) {
				// Freezes the preview and blocks further shots until the decoded image replaces
				// it.
				defaultCamera.stopPreview();
				defaultCamera.getCameraPreview().setSafeToTakePic(false);
			}

			if (handler != null) {
				Message msg = handler.obtainMessage(MSG_RESULT);
				msg.what = MSG_RESULT;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * 初始化camera加载的dialog
	 */
	private void initCameraDialog() {
		// Created once and not cancelable, so the user cannot dismiss it during a capture; show is
		// skipped if it is already visible.
		if (cameraWaitDialog == null) {
			cameraWaitDialog = LoadingProgressDialog.createLPD(this);
			cameraWaitDialog.setCancelable(false);
		}
		if (!cameraWaitDialog.isShowing()) {
			cameraWaitDialog.show();
		}
	}

	/**
	 * 检测闪光灯
	 */
	private void checkFlashVisibility() {
		// Only ever shows the flash button, and only on devices with a flash when crop mode is
		// off; callers hide it themselves.
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
				&& cropImageView.getVisibility() == View.GONE) {
			flash.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 回到拍照界面
	 */
	private void backToCamera() {
		// A non-camera launch has no preview to go back to, so it ends with RESULT_NO_SELECT.
		if (!isStartCamera) {
			setResult(RESULT_NO_SELECT);
			finish();
		} else {

			isAlbum = false;
			if (defaultCamera.getCamera() != null) {
				// Restarts the preview stopped by pictureCallback and re-enables capture.
				defaultCamera.startPreview();
				defaultCamera.getCameraPreview().setSafeToTakePic(true);
			}
			cropImageView.setImageBitmap(null);
			cropImageView.setVisibility(View.GONE);
			checkFlashVisibility();
			camera_ok.setImageLevel(0);
			cameraFocusView.setVisibility(View.VISIBLE);
			textTip.setText(getString(R.string.camera_focus_tip));
			camera_cancel.setImageLevel(0);
			camera_album.setImageLevel(0);
			camera_album.setVisibility(View.GONE);
			textTip.setVisibility(View.VISIBLE);
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
				flash.setVisibility(View.VISIBLE);
			}
			// Forces a fresh focus before the next shot, because the scene may have changed.
			cameraIsFocus = false;
		}
	}

	/**
	 * 自动对焦的回调接口
	 */
	Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (success) {
				cameraFocusView.focusSuccessed();
			} else {
				cameraFocusView.focusFailed();
			}
			// Records the outcome for the next ok tap. A capture waiting on this focus fires even
			// when focusing failed.
			cameraIsFocus = success;
			if (notFocusFlag) {
				defaultCamera.takePicture(pictureCallback);
				defaultCamera.getCameraPreview().setSafeToTakePic(false);
				notFocusFlag = false;
			}
		}
	};

	/**
	 * Shows a dialog in the fragment to choose between the camera and the album, then starts CaptureActivity or
	 * AlbumSelectorActivity for result. A Toast will be displayed if there's no camera or the activity can't be found.
	 * 
	 * @param fragment
	 * @param packageName
	 *            the package name put in the Intent
	 * @param fileName
	 *            保存到SD卡的文件名
	 * @param isNeedTips
	 *            是否显示提示语
	 * @return true if the dialog has been shown
	 */
	public static boolean startCaptureActivityByFragment(final Fragment fragment, String packageName, String fileName, boolean isNeedTips) {
		// Returns false with a toast when there is no camera. Otherwise it returns true once the
		// chooser is shown, before the user picks.
		boolean mIsClickSafe = false;
		boolean hasCamera = Utils.checkCameraHardware(fragment.getActivity());
		if (!hasCamera) {
			if (hasCamera == false) {
				Toast.makeText(fragment.getActivity(), R.string.noHardCamera, Toast.LENGTH_SHORT).show();
			}

			return mIsClickSafe;
		}
		try {
			final Intent intent = new Intent();

			intent.setClass(fragment.getActivity(), CaptureActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); // 动画立刻停止
			intent.putExtra(PACKAGE_NAME, packageName);
			intent.putExtra(FILE_NAME, fileName);
			intent.putExtra(PARAMS_IS_NEED_TIPS, isNeedTips);

			dialog = new Dialog(fragment.getActivity(), R.style.camera_select_dialog);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					// Clears the static field only if it still points to this dialog, so a newer
					// chooser is not lost.
					if (dialog == d) {
						dialog = null;
					}
				}
			});
			com.dralatro.libcommon.Utils.setDialogAnimations(dialog);
			dialog.setContentView(R.layout.dialog_camera);
			dialog.setCancelable(true);
			dialog.findViewById(R.id.start_camera).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// 增加标记是从CaptureActivity打开的本Activity
					intent.putExtra(PARAMS_IS_START_CAMERA, true);
					// The camera choice opens this activity in camera mode with request code 1.
					fragment.startActivityForResult(intent, 1);
				}
			});
			dialog.findViewById(R.id.start_album).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();

					intent.putExtra(PARAMS_IS_START_CAMERA, false);

					// The album choice changes the same intent's target class, so the extras set
					// above go to the album screen.
					intent.setClass(fragment.getActivity(), AlbumSelectorActivity.class);
					fragment.startActivityForResult(intent, 1);
				}
			});
			if (!dialog.isShowing()) {
				dialog.show();
			}

			mIsClickSafe = true;

		} catch (ActivityNotFoundException e) {
			Toast.makeText(fragment.getActivity(), "Activity not Found", Toast.LENGTH_SHORT).show();
		}

		return mIsClickSafe;
	}

	/**
	 * Shows a dialog in the activity to choose between the camera and the album. A Toast will be displayed if there's
	 * no camera.
	 * 
	 * @param activity
	 * @param packageName
	 *            the package name put in the Intent
	 * @param fileName
	 *            保存到SD卡的文件名，不需要文件夹路径
	 * @param isNeedTips
	 *            是否显示提示语
	 * @return the value returned by {@link #startActivitySafe(Activity, Intent, int)}, false if there's no camera
	 */
	public static boolean startCaptureActivity(Activity activity, String packageName, String fileName, boolean isNeedTips) {
		boolean isClickSafe = false;

		boolean hasCamera = Utils.checkCameraHardware(activity);
		if (hasCamera) {
			// Only called when the device reports camera hardware; the chooser's result becomes
			// this method's result.
			isClickSafe = startCustomCameraGetPhoto(activity, packageName, fileName, isNeedTips);
		} else {
			isClickSafe = false;
		}

		if (hasCamera == false) {
			Toast.makeText(activity, R.string.noHardCamera, Toast.LENGTH_SHORT).show();
		}
		return isClickSafe;
	}

	/**
	 * 
	 * @param activity
	 * @param packageName
	 * @param fileName
	 * @param isNeedTips
	 * @return
	 */
	public static boolean startCustomCameraGetPhoto(Activity activity, String packageName, String fileName, boolean isNeedTips) {
		Intent intent = new Intent();
		intent.setClass(activity, CaptureActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); // 动画立刻停止

		intent.putExtra(PACKAGE_NAME, packageName);
		intent.putExtra(FILE_NAME, fileName);
		intent.putExtra(PARAMS_IS_NEED_TIPS, isNeedTips);
		// Results for this launch come back to the calling activity with request code
		// START_CAMERA.
		return startActivitySafe(activity, intent, START_CAMERA);
	}

	/**
	 * 安全的启动Activity，保证不崩
	 * @param context
	 * @param intent
	 * @param requestCode
	 * @return
	 */
	public static boolean startActivitySafe(final Activity context, final Intent intent, final int requestCode){
		// Reset on each call. True once the chooser dialog is shown.
		result = false;
		try {

			// Stored in the static field that onDestroy or dismissal clears, so only one chooser
			// is held at a time.
			dialog = new Dialog(context, R.style.camera_select_dialog);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					if (dialog == d) {
						dialog = null;
					}
				}
			});
			com.dralatro.libcommon.Utils.setDialogAnimations(dialog);
			dialog.setContentView(R.layout.dialog_camera);
			dialog.setCancelable(true);
			dialog.findViewById(R.id.start_camera).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					result = true;
					// 增加标记是从CaptureActivity打开的本Activity
					intent.putExtra(PARAMS_IS_START_CAMERA, true);
					// With the flag true, onCreate skips the album branch, and onResume opens the
					// camera and sets up focusing.
					context.startActivityForResult(intent, requestCode);
				}
			});
			dialog.findViewById(R.id.start_album).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					result = true;

					intent.putExtra(PARAMS_IS_START_CAMERA, false);

					// The same intent is sent to the album screen instead, with the flag false.
					intent.setClass(context, AlbumSelectorActivity.class);
					context.startActivityForResult(intent, requestCode);
				}
			});
			if (!dialog.isShowing()) {
				dialog.show();
			}
			// Set once show() returns; the click listeners run later and cannot change this call's
			// return value.
			result = true;
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "Activity not Found", Toast.LENGTH_SHORT).show();
			result = false;
		}

		return result;
	}
}
