/*
 * Draws an image with rounded corners and opens a zoomable copy of it in a dialog when tapped.
 * Each draw renders the image into an offscreen layer, then erases everything outside a rounded
 * rectangle that genBounds fits to where the drawable appears for the current scale type and
 * padding. The dialog and its PhotoView are built on the first tap that has an image and are
 * reused afterwards. Each tap hands the dialog the current drawable, and detaching the view
 * dismisses the dialog.
 */
package com.dralatro.oneononetutor.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bm.library.PhotoView;
import com.dralatro.justalkstudent.R;
import com.dralatro.libcommon.Utils;

public class SmoothClickImageView extends ImageView {
    private boolean usrRoundCorner = true;
    private Path mMaskPath = new Path();
    private int cornerColor = 0xffffffff;
    Paint mPaint;
    /**
     * Three density-independent pixels plus 0.5, so at density 2 this is 6.5 pixels. It is
     * computed once when the view is constructed, and radii copies that value.
     */
    float mCornerRadius = 3 * getResources().getDisplayMetrics().density + 0.5f;
    /**
     * Eight values, an x and a y radius for each of the four corners, as Path.addRoundRect
     * expects, with all corners sharing the same radius.
     */
    float[] radii = new float[]{mCornerRadius, mCornerRadius, mCornerRadius, mCornerRadius, mCornerRadius, mCornerRadius, mCornerRadius, mCornerRadius};
    /**
     * Built lazily on the first tap that has a drawable, then kept and reused for the life of the
     * view.
     */
    Dialog dialog;
    PhotoView ph;

    public SmoothClickImageView(Context context) {
        super(context);
        init();
    }

    public SmoothClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SmoothClickImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        initPaint();
        // Made clickable so the listener below receives taps.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no drawable, a tap does nothing.
                if (getDrawable() != null) {
                    // The dialog, its layout and both close listeners are set up only once, and
                    // later taps reuse them.
                    if (dialog == null) {
                        dialog = new Dialog(getContext(), R.style.Transparent);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                        Utils.setDialogAnimations(dialog);
                        dialog.setContentView(R.layout.view_zoom_imageview);
                        ph = (PhotoView) dialog.findViewById(R.id.imageView);
                        ph.enable();
                        ph.setAdjustViewBounds(true);
                        // Tapping the zoomed image or the close view dismisses the dialog.
                        ph.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissDialog();
                            }
                        });
                        dialog.findViewById(R.id.imgClose).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissDialog();
                            }
                        });
                    }

                    // Set on every tap, so the dialog shows whatever drawable this view holds at
                    // that moment, not the one from the first tap.
                    ph.setImageDrawable(getDrawable());

                    // Guards against calling show() on a dialog that is already on screen.
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }
        });
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Closes an open zoom dialog when this view leaves the window. dismissDialog does nothing
        // if no dialog was ever built.
        dismissDialog();
        super.onDetachedFromWindow();
    }

    public boolean isUsrRoundCorner() {
        return usrRoundCorner;
    }

    public void setUsrRoundCorner(boolean usrRoundCorner) {
        this.usrRoundCorner = usrRoundCorner;
    }

    public int getCornerColor() {
        return cornerColor;
    }

    public void setCornerColor(int cornerColor) {
        // Pushes the new color into the existing paint. No redraw is requested here.
        this.cornerColor = cornerColor;
        if (mPaint != null) {
            mPaint.setColor(getCornerColor());
        }
    }

    private void initPaint() {
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setColor(getCornerColor());
            mPaint.setStrokeWidth(3);
            mPaint.setAntiAlias(true);
            // CLEAR mode makes every pixel the paint covers transparent in the target, which is
            // how onDraw cuts out the corners.
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn into a separate layer, so the CLEAR paint erases only this view's
        // pixels there and not what lies beneath the view. restoreToCount then composites the
        // layer onto the canvas.
        int s = canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(),
                255, 4);
        super.onDraw(canvas);
        if (usrRoundCorner) {
            RectF bounds = genBounds();
            mMaskPath.reset();
            mMaskPath.addRoundRect(bounds, radii, Path.Direction.CW);
            //添加窗口之外的区域,使绘制的是全屏的减去直角矩形之内的部分
            mMaskPath.setFillType(Path.FillType.INVERSE_WINDING);
            // The inverse fill covers everything outside the rounded rectangle, so drawing it with
            // the CLEAR paint leaves transparent corners around the image.
            canvas.drawPath(mMaskPath, mPaint);
        }
        canvas.restoreToCount(s);
    }

    // Bounds of the drawable as displayed for the current scale type, clipped to the padded area
    private RectF genBounds() {
        RectF ret = new RectF(0, 0, 0, 0);
        if (getDrawable() == null) {
            return ret;
        }

        int dwidth = getDrawable().getIntrinsicWidth();
        int dheight = getDrawable().getIntrinsicHeight();
        int vwidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int vheight = getHeight() - getPaddingTop() - getPaddingBottom();
        // A negative intrinsic size, which drawables without a fixed size report, counts as
        // matching.
        boolean fits = (dwidth < 0 || vwidth == dwidth)
                && (dheight < 0 || vheight == dheight);

        // FIT_XY, or a drawable without a positive intrinsic width and height, takes the else
        // branch and uses the whole content area.
        if (dwidth > 0 && dheight > 0 && ScaleType.FIT_XY != getScaleType()) {
            ret = new RectF(0, 0, dwidth, dheight);

            // Under CENTER, a 50x30 drawable in a 100x100 area is offset by (int)(25+0.5)=25 and
            // (int)(35+0.5)=35, giving (25,35)-(75,65). Under MATRIX, or when the drawable fits
            // exactly, the rect keeps its intrinsic size at the origin.
            if (ScaleType.MATRIX == getScaleType()) {
                // Use the specified matrix as our transformation.
            } else if (fits) {
                // The bitmap fits exactly, no transform needed.
            } else if (ScaleType.CENTER == getScaleType()) {
                // Center bitmap in view, no scaling.
                ret.offset((int) ((vwidth - dwidth) * 0.5f + 0.5f),
                        (int) ((vheight - dheight) * 0.5f + 0.5f));
            } else if (ScaleType.CENTER_CROP == getScaleType()) {
                // The rect is scaled to the displayed size, then offset. Drawable
                // 200x100 in a 100x100 view: scale 1, dx -50, rect (-50,0)-(150,100), then clamped
                // below.
                float dx = 0, dy = 0;
                float scale = 1.0f;
                // Cross-multiplying compares the two aspect ratios without division. A drawable
                // that is relatively wider than the view is scaled to the view's height and
                // centred horizontally; otherwise it is scaled to the view's width and centred
                // vertically.
                if (dwidth * vheight > vwidth * dheight) {
                    scale = (float) vheight / (float) dheight;
                    dx = (vwidth - dwidth * scale) * 0.5f;
                } else {
                    scale = (float) vwidth / (float) dwidth;
                    dy = (vheight - dheight * scale) * 0.5f;
                }
                ret.right = dwidth * scale;
                ret.bottom = dheight * scale;
                ret.offset((int) (dx + 0.5f), (int) (dy + 0.5f));
            } else if (ScaleType.CENTER_INSIDE == getScaleType()) {
                float dx;
                float dy;
                float scale;
                // A drawable that already fits keeps scale 1, so this branch only ever shrinks the
                // image and never enlarges it.
                if (dwidth <= vwidth && dheight <= vheight) {
                    scale = 1.0f;
                } else {
                    scale = Math.min((float) vwidth / (float) dwidth, (float) vheight / (float) dheight);
                }
                // Offsets and the rect use the scaled size. Drawable
                // 400x200 in 200x200: scale 0.5, dx 0, dy 50.
                dx = (int) ((vwidth - dwidth * scale) * 0.5f + 0.5f);
                dy = (int) ((vheight - dheight * scale) * 0.5f + 0.5f);
                ret.right = dwidth * scale;
                ret.bottom = dheight * scale;
                ret.offset((int) dx, (int) dy);
            } else {
                // FIT_CENTER, FIT_START and FIT_END use the draw matrix the view computed.
                getImageMatrix().mapRect(ret);
            }
        } else {
            // Here the image fills the padded area, so the rounded rect covers all of it.
            ret.right = vwidth;
            ret.bottom = vheight;
        }
        // Shifts by the padding, since the offsets above are measured from 0, then clamps to the
        // padded content area.
        ret.offset(getPaddingLeft(), getPaddingTop());
        // Clamping keeps the rounded corners inside the visible content area. In the centre-crop
        // example with no padding, the rect (-50,0)-(150,100) becomes (0,0)-(100,100).
        if (ret.left < getPaddingLeft()) {
            ret.left = getPaddingLeft();
        }
        if (ret.right > getPaddingLeft() + vwidth) {
            ret.right = getPaddingLeft() + vwidth;
        }
        if (ret.top < getPaddingTop()) {
            ret.top = getPaddingTop();
        }
        if (ret.bottom > getPaddingTop() + vheight) {
            ret.bottom = getPaddingTop() + vheight;
        }
        return ret;
    }
}
