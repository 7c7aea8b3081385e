/*
 * Runs a paged drawing board that mirrors each local edit to DoodleDelegate and replays edits that
 * arrive through the DoodleDelegate.Callback methods. onCreate builds one DoodleView per page,
 * with optional background images from the intent, and registers this activity as the callback
 * before asking the delegate for existing images and actions. A local touch stroke is drawn on the
 * current page and sent as one action: create, set attributes, add points, then send. Incoming
 * strokes are rebuilt in a separate path and paint set, so they never disturb a stroke the local
 * user is still drawing.
 */
package com.cyvabex.cloud.jusdoodle;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.cyvabex.cloud.juscall.MtcResource;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DoodleActivity extends Activity implements View.OnTouchListener, DoodleDelegate.Callback {
	
	/**
	 * Pages in index order; an index here is both the ViewPager position and the pageId exchanged
	 * with the delegate, and the list does not change after onCreate.
	 */
	private List<View> mViewList;
	private DoodlePagerAdapter mAdapter;
	private ViewPager mViewPager;
	private Button mBtnBrush;
	private Button mBtnEarse;
    /**
     * Local stroke path, built from ACTION_DOWN to ACTION_UP and reset when the finger lifts.
     */
    private Path mSendPath;
    private DoodlePaint mBrush;
    private DoodlePaint mErase;
    private float preX, preY;  //手指划动时的前一个位置x和y 
    /**
     * Chooses the erase paint and action type 1 for local strokes; onBrush and onEarse toggle it.
     */
    private boolean mIsErase = false;
    private Path mRecvPath;
    private DoodlePaint mRecvBrush;
    private DoodlePaint mRecvErase;
    /**
     * Last incoming point, used as the control point of the next incoming quadTo segment.
     */
    private float peerPreX, peerPreY;
    private boolean mRecvActionIsErase = false;
    /**
     * Page set by the latest getActionAtrr; the incoming stroke is drawn there when its last point
     * arrives.
     */
    private int mCurPageId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MtcResource.getIdByName("layout", "doodle_activity"));
		// The paths and paints must exist before the callback is registered, because touch events
		// and callbacks use them straight away.
		initPaint();
		DoodleDelegate.setCallback(this);
		
		mBtnBrush = (Button)findViewById(MtcResource.getIdByName("id", "doodle_btn_brush"));
		mBtnEarse = (Button)findViewById(MtcResource.getIdByName("id", "doodle_btn_earse"));
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		DoodleDelegate.setCanvas(width);
        Intent intent = getIntent();
		// A missing, zero or negative page_count becomes 1, so the pager always has at least one
		// page for mViewList.get to read.
		int pageCnt = intent.getIntExtra("page_count", 1);
        if (pageCnt <= 0) {
        	pageCnt = 1;
        }
        String[] images = intent.getStringArrayExtra("background_images");
		mViewList = new ArrayList<View>();
		for(int i = 0; i < pageCnt; ++i) {
			DoodleView view = new DoodleView(this, width);
			mViewList.add(view);
			// Backgrounds are matched to pages by index; a missing array, an array shorter than
			// the page count, an empty entry or a nonexistent file leaves that page without a
			// background.
			if (images != null && i < images.length && !images[i].isEmpty()) {
	        	File imageFile = new File(images[i]);
	            if (imageFile.exists()) {
	            	Bitmap imageBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
	            	view.setBackgroundImage(imageBitmap);
	            }
			}
		}
        mAdapter = new DoodlePagerAdapter();
        mAdapter.setViews(mViewList);
        mViewPager = (ViewPager) findViewById(MtcResource.getIdByName("id", "doodle_viewpager"));
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnTouchListener(this);
        
        // check image
        DoodleDelegate.getImageByParseSession();
        DoodleDelegate.getActionByParseSession();
	}
	
	@Override
    public void onBackPressed() {
        DoodleDelegate.stopDoodle();
        super.onBackPressed();
    }
	
	public void initPaint() {
        mSendPath = new Path();
        mRecvPath = new Path();
        // Argument 0 makes a brush and 1 an eraser, the same codes used as action types in onTouch
        // and getActionAtrr.
        mBrush = new DoodlePaint(0);
        mErase = new DoodlePaint(1);
        mRecvBrush = new DoodlePaint(0);
        mRecvErase = new DoodlePaint(1);
	}
	
	public void onPrev(View v) {
		int curPage = mViewPager.getCurrentItem();
		// Moves the pager and reports the new index through selectPage; the incoming counterpart
		// selectPageAction only moves the pager and reports nothing.
		if (curPage > 0) {
			mViewPager.setCurrentItem(curPage - 1);
			DoodleDelegate.selectPage(curPage - 1);
		}
	}
	
	public void onNext(View v) {
		int curPage = mViewPager.getCurrentItem();
		if (curPage < mViewList.size() - 1) {
			mViewPager.setCurrentItem(curPage + 1);
			DoodleDelegate.selectPage(curPage + 1);
		}
	}
	
	public void onBrush(View v) {
		mIsErase = false;
	}
	
	public void onEarse(View v) {
		mIsErase = true;
	}
	
	public void onClean(View v) {
		int curPage = mViewPager.getCurrentItem();
		DoodleView curView = (DoodleView)mViewList.get(curPage);
		// Clears the page locally first, then sends its index; recvCleanAction applies the same
		// clear when a clean action arrives.
		curView.clean();
		// 发送清空
		DoodleDelegate.sendCleanAction(curPage);
	}
	
	public void onPhoto(View v) {
		Intent getAlbum = new Intent(); 
        getAlbum.setType("image/*"); 
        getAlbum.setAction(Intent.ACTION_PICK);
        // onActivityResult does not check request code 1, so any RESULT_OK result is handled as a
        // picked image.
        startActivityForResult(getAlbum, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
            String sendThumbPath = "";
            String fileName = "";
			Uri uri = data.getData();
            ContentResolver cr = this.getContentResolver();
            String[] proj = { MediaStore.Images.Media.DATA };
            // Resolves the picked content Uri to a file path through the DATA column; a null or
            // empty cursor leaves resPath null and nothing is sent.
            Cursor cursor = cr.query(uri, proj, null, null, null);
            String resPath = null;
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(proj[0]);
                        resPath = cursor.getString(columnIndex);
                    }
                } finally {
                    cursor.close();
                }
            }
            Bitmap bmp = null;
            // Only .jpg and .png paths, matched case-insensitively, are decoded, and they are
            // downscaled rather than loaded at full size.
            if (resPath != null && (resPath.toLowerCase().endsWith(".jpg") || resPath.toLowerCase().endsWith(".png"))) {
                bmp = getImageThumb(resPath);
            }
            if (resPath != null && resPath.length() > 0) {
                // Despite its name, dot is the last slash; for "/sdcard/DCIM/cat.png" fileName
                // becomes "cat" and the thumbnail path ends in "/mtc/doodle/cat.jpg".
                int dot = resPath.lastIndexOf("/");
                int endDot = resPath.lastIndexOf(".");
                if (dot > -1 && endDot > dot && endDot < resPath.length() - 1) {
                    fileName = resPath.substring(dot + 1, endDot);
                    sendThumbPath =  getSendDir(getApplicationContext()) + fileName + ".jpg";
                }
            }
            // only images that could be decoded are sent
            if (bmp != null) {
                boolean saved = false;
                try {
                    File myCaptureFile = new File(sendThumbPath);
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
                    try {
                        // Re-encodes any source as JPEG at quality 80, which is why the name
                        // always ends in .jpg; sendImage runs only if compress returned true and
                        // no IOException occurred.
                        saved = bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                        bos.flush();
                    } finally {
                        bos.close();
                    }
                }catch(IOException e) {
                    saved = false;
                    e.printStackTrace();
                }
                if (saved) {
			        DoodleDelegate.sendImage(fileName, sendThumbPath, mViewPager.getCurrentItem());
                }
            }
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private String getSendDir(Context context) {
		// getExternalFilesDir returns null when external storage is unavailable, so the app's
		// internal files directory is used instead.
		File fileDir = context.getExternalFilesDir(null);
		String dir;
		if (fileDir != null) {
			dir = fileDir.getAbsolutePath();
		} else {
			dir = context.getFilesDir().getAbsolutePath();
		}
		dir += "/mtc/doodle/";
		File dirFile = new File(dir);
		dirFile.mkdirs();
		return dir;
	}
	
    private Bitmap getImageThumb(String imagePath) {
    	Bitmap bmp = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        // The first decode reads only the bounds; the sample size then caps the result near
        // 1440*1440 pixels with no minimum side length.
        options.inSampleSize = computeSampleSize(options, -1, 1440*1440);
        options.inJustDecodeBounds = false;
        bmp = BitmapFactory.decodeFile(imagePath, options);
        return bmp;
    }
    
    /**
     * Example: a 4000x3000 image with a 2073600-pixel limit gives sqrt(12000000/2073600) ≈ 2.41,
     * ceil 3, which rounds up to the power of two 4, decoding to 1000x750. Sizes above 8 round up
     * to a multiple of 8, so 10 becomes 16.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }
    
    private static int computeInitialSampleSize(
            BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;

        // lowerBound is the smallest factor that brings the pixel count under the limit;
        // upperBound is the largest factor that keeps both sides at least minSideLength, or 128
        // when no side limit is given.
        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int)Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 :
                (int)Math.min(Math.floor(w / minSideLength),
                        Math.floor(h / minSideLength));

        // When the bounds conflict, lowerBound wins, so the pixel limit takes precedence over the
        // side limit.
        if (upperBound >= lowerBound) {
            if (maxNumOfPixels == -1 && minSideLength == -1) {
                return 1;
            } else if (minSideLength != -1) {
                return upperBound;
            }
        }
        return lowerBound;
    }
	
	/**
	 * Serves the prebuilt page views; instantiateItem returns the view itself as the page key,
	 * which isViewFromObject then compares by identity.
	 */
	private static class DoodlePagerAdapter extends PagerAdapter {
		private List<View> mViewList;

		public void setViews(List<View> viewList) {
			mViewList = viewList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mViewList == null? 0 : mViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {
			view.removeView(mViewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			view.addView(mViewList.get(position));
			return mViewList.get(position);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int curPage = mViewPager.getCurrentItem();
        DoodleView curView = (DoodleView)mViewList.get(curPage);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mSendPath.moveTo(x, y);
            preX = x;
            preY = y;
            // 创建新的绘制命令
    		DoodleDelegate.createAction();
    		if (mIsErase) {
    			// Attributes are fixed at ACTION_DOWN: type 1 for erase or 0 for brush, followed
    			// by the page, stroke width and color.
    			DoodleDelegate.setActionAttr(1, 0, curPage, mErase.getStrokeWidth(), mErase.getColor());
    		} else {
    			DoodleDelegate.setActionAttr(0, 0, curPage, mBrush.getStrokeWidth(), mBrush.getColor());
    		}
    		DoodleDelegate.addActionPosition(x, y);
            break;
        case MotionEvent.ACTION_MOVE:
            // Uses the previous point as the control point for a smooth curve; the whole path is
            // redrawn on every move, and nothing is drawn on DOWN or UP, so a tap without movement
            // shows nothing locally.
            mSendPath.quadTo(preX, preY, x, y);
            preX = x;
            preY = y;
            curView.drawPath(mSendPath, mIsErase ? mErase : mBrush);
            DoodleDelegate.addActionPosition(x, y);
            break;
        case MotionEvent.ACTION_UP:
            mSendPath.reset();
    		DoodleDelegate.sendAction();
            break;
        }
		// Returning true for every event keeps this listener receiving the rest of the gesture.
		return true;
	}

	@Override
	public void getActionAtrr(int actionType, int pageId, float burshWidth, int brushColor) {
		// Type 1 changes only the eraser width and ignores the color; any other type leaves both
		// paints and the erase flag unchanged but still updates the page.
		if (actionType == 0) {
			mRecvActionIsErase = false;
			mRecvBrush.setStrokeWidth(burshWidth);
			mRecvBrush.setColor(brushColor);
		} else if (actionType == 1) {
			mRecvActionIsErase = true;
			mRecvErase.setStrokeWidth(burshWidth);
		}
		mCurPageId = pageId;
	}

	@Override
	public void getActionPosition(int index, float x, float y, boolean isLast) {
		// Mirrors onTouch: index 0 starts the path and each later point adds a quadTo segment from
		// the stored previous point.
		if (index == 0) {
			mRecvPath.moveTo(x, y);
		} else {
			mRecvPath.quadTo(peerPreX, peerPreY, x, y);
		}
		if (isLast) {
			// The stroke is drawn once, on its last point; an invalid page skips drawing, but the
			// path is still reset so the next stroke starts empty.
			if (isValidPage(mCurPageId)) {
				DoodleView curView = (DoodleView)mViewList.get(mCurPageId);
				curView.drawPath(mRecvPath, mRecvActionIsErase ? mRecvErase : mRecvBrush);
			}
			mRecvPath.reset();
		}
        peerPreX = x;
        peerPreY = y;
	}

	@Override
	public void recvCleanAction(int pageId) {
		if (!isValidPage(pageId)) {
			return;
		}
		DoodleView curView = (DoodleView)mViewList.get(pageId);
		curView.clean();
	}

	@Override
	public void selectPageAction(int pageId) {
		mViewPager.setCurrentItem(pageId);
	}

	@Override
	public void recvImage(String fileName, String filePath, int pageId) {
		if (!isValidPage(pageId)) {
			return;
		}
		DoodleView curView = (DoodleView)mViewList.get(pageId);
        if (filePath != null && filePath.length() > 0) {
        	File imageFile = new File(filePath);
            if (imageFile.exists()) {
            	Bitmap imageBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            	curView.setBackgroundImage(imageBitmap);
            	curView.invalidate();
            }
        }
	}

	/**
	 * Guards every page index that comes from incoming actions against the fixed page list.
	 */
	private boolean isValidPage(int pageId) {
		return mViewList != null && pageId >= 0 && pageId < mViewList.size();
	}
}
