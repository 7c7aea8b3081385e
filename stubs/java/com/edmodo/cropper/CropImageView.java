package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for CropImageView of the cropper fork the app was built with (the served
 * com.edmodo:cropper 1.0.1 lacks setEdge). The bitmap is shown fitted and centred in the view
 * (within the edge size set by setEdge, when one is set) under a crop window that starts over the
 * whole image; dragging a side or corner moves it, dragging inside moves the window. The window is
 * kept in bitmap pixels, so getActualCropRect and getCroppedImage need no layout. rotateImage turns
 * the bitmap itself, and the window starts over it again. Only the members the app calls.
 */
public class CropImageView extends View {

    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

    private Bitmap mBitmap;
    /** Crop window in bitmap pixels. */
    private final RectF mCrop = new RectF();
    /** Where the bitmap is drawn, in view pixels. */
    private final RectF mImage = new RectF();
    private float mScale = 1f;
    private int mEdgeWidth;
    private int mEdgeHeight;
    private int mDrag;
    private float mLastX;
    private float mLastY;
    private final Paint mShade = new Paint();
    private final Paint mBorder = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShade.setColor(Color.argb(0x99, 0, 0, 0));
        mBorder.setColor(Color.WHITE);
        mBorder.setStyle(Paint.Style.STROKE);
        mBorder.setStrokeWidth(dp(2));
    }

    /** The largest size the image is shown at, in view pixels. */
    public void setEdge(int width, int height) {
        mEdgeWidth = width;
        mEdgeHeight = height;
        layoutImage();
        invalidate();
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        resetCrop();
    }

    /** Turns the image clockwise by degrees. */
    public void rotateImage(int degrees) {
        if (mBitmap != null) {
            mBitmap = CameraUtils.rotateImage(mBitmap, degrees);
            resetCrop();
        }
    }

    /** The crop window in the pixels of the bitmap shown (after any rotation). */
    public RectF getActualCropRect() {
        return new RectF(mCrop);
    }

    public Bitmap getCroppedImage() {
        if (mBitmap == null) {
            return null;
        }
        int x = Math.max(0, Math.round(mCrop.left));
        int y = Math.max(0, Math.round(mCrop.top));
        int w = Math.max(1, Math.min(mBitmap.getWidth() - x, Math.round(mCrop.width())));
        int h = Math.max(1, Math.min(mBitmap.getHeight() - y, Math.round(mCrop.height())));
        return Bitmap.createBitmap(mBitmap, x, y, w, h);
    }

    private void resetCrop() {
        if (mBitmap == null) {
            mCrop.setEmpty();
        } else {
            mCrop.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        }
        layoutImage();
        invalidate();
    }

    private void layoutImage() {
        float w = getWidth();
        float h = getHeight();
        if (mEdgeWidth > 0 && mEdgeHeight > 0) {
            w = w > 0 ? Math.min(w, mEdgeWidth) : mEdgeWidth;
            h = h > 0 ? Math.min(h, mEdgeHeight) : mEdgeHeight;
        }
        if (mBitmap == null || w <= 0 || h <= 0) {
            mImage.setEmpty();
            return;
        }
        mScale = Math.min(w / mBitmap.getWidth(), h / mBitmap.getHeight());
        float iw = mBitmap.getWidth() * mScale;
        float ih = mBitmap.getHeight() * mScale;
        float left = (getWidth() - iw) / 2;
        float top = (getHeight() - ih) / 2;
        mImage.set(left, top, left + iw, top + ih);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null || mImage.isEmpty()) {
            return;
        }
        canvas.drawBitmap(mBitmap, null, mImage, null);
        RectF c = toView(mCrop);
        canvas.drawRect(mImage.left, mImage.top, mImage.right, c.top, mShade);
        canvas.drawRect(mImage.left, c.bottom, mImage.right, mImage.bottom, mShade);
        canvas.drawRect(mImage.left, c.top, c.left, c.bottom, mShade);
        canvas.drawRect(c.right, c.top, mImage.right, c.bottom, mShade);
        canvas.drawRect(c, mBorder);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null || mImage.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDrag = hit(toView(mCrop), x, y);
                mLastX = x;
                mLastY = y;
                return mDrag != 0;
            case MotionEvent.ACTION_MOVE:
                if (mDrag != 0) {
                    drag((x - mLastX) / mScale, (y - mLastY) / mScale);
                    mLastX = x;
                    mLastY = y;
                    invalidate();
                }
                return true;
            default:
                mDrag = 0;
                return true;
        }
    }

    /** Which sides of the window a touch at x, y takes hold of; MOVE inside it, 0 outside. */
    private int hit(RectF c, float x, float y) {
        float slop = dp(24);
        if (x < c.left - slop || x > c.right + slop || y < c.top - slop || y > c.bottom + slop) {
            return 0;
        }
        int sides = 0;
        if (Math.abs(x - c.left) < slop) {
            sides |= LEFT;
        } else if (Math.abs(x - c.right) < slop) {
            sides |= RIGHT;
        }
        if (Math.abs(y - c.top) < slop) {
            sides |= TOP;
        } else if (Math.abs(y - c.bottom) < slop) {
            sides |= BOTTOM;
        }
        return sides != 0 ? sides : MOVE;
    }

    /** Moves the held sides by dx, dy bitmap pixels, inside the bitmap and no smaller than min. */
    private void drag(float dx, float dy) {
        float bw = mBitmap.getWidth();
        float bh = mBitmap.getHeight();
        float min = Math.min(Math.min(bw, bh), dp(40) / mScale);
        if (mDrag == MOVE) {
            dx = Math.max(-mCrop.left, Math.min(bw - mCrop.right, dx));
            dy = Math.max(-mCrop.top, Math.min(bh - mCrop.bottom, dy));
            mCrop.offset(dx, dy);
            return;
        }
        if ((mDrag & LEFT) != 0) {
            mCrop.left = Math.max(0, Math.min(mCrop.right - min, mCrop.left + dx));
        }
        if ((mDrag & RIGHT) != 0) {
            mCrop.right = Math.min(bw, Math.max(mCrop.left + min, mCrop.right + dx));
        }
        if ((mDrag & TOP) != 0) {
            mCrop.top = Math.max(0, Math.min(mCrop.bottom - min, mCrop.top + dy));
        }
        if ((mDrag & BOTTOM) != 0) {
            mCrop.bottom = Math.min(bh, Math.max(mCrop.top + min, mCrop.bottom + dy));
        }
    }

    private RectF toView(RectF r) {
        return new RectF(mImage.left + r.left * mScale, mImage.top + r.top * mScale,
                mImage.left + r.right * mScale, mImage.top + r.bottom * mScale);
    }

    private float dp(int value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
