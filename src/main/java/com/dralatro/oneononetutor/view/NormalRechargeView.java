/*
 * Builds one selectable row for a coin package, made of a check image, a large black label and a
 * smaller gray price label, all created in code. Clicking the row only passes it to the registered
 * OnSelectedChange callback. The checked look changes only through setMySelected, so the callback
 * decides which row becomes selected. update fills both labels from a Good, and onMeasure fixes
 * the row at half the screen width.
 */
package com.dralatro.oneononetutor.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.AppConfig;
import com.dralatro.oneononetutor.bean.Good;

public class NormalRechargeView extends LinearLayout {
    TextView mTextView;
    TextView otherTextView;
    ImageView mImageView;

    OnSelectedChange onSelectedChange;


    /**
     * All sizes are in dip and are converted with the display density, so 16 dip on a density-2.0
     * screen becomes 32 px.
     */
    private static final int TEXTSIZE_DIP = 18;
    private static final int OTHERTEXT_SIZE = 12;
    private static final int IMAGEVIEW_MARGIN_DIP = 16;
    private static final int IMAGEVIEW_WIDTH_DIP = 27;
    private static final int IMAGEVIEW_HEIGHT_DIP = 27;

    /**
     * A click does not toggle the image itself, so with no callback set it has no visible effect.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onSelectedChange != null) {
                onSelectedChange.onChange(v);
            }
        }
    };


    public NormalRechargeView(Context context) {
        this(context, null);
    }

    public NormalRechargeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NormalRechargeView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);

    }

    private void initView(Context context) {
        setGravity(Gravity.CENTER_VERTICAL);
        // The children are plain views and are not clickable by default, so a tap on any of them
        // reaches the row's listener.
        setClickable(true);
        setFocusable(true);

        setOnClickListener(onClickListener);

        // add checkboximage.
        {
            mImageView = new ImageView(context);
            mImageView.setImageResource(R.drawable.selector_check);
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);

            // The cast truncates the converted value: 27 dip at density 1.5 is 40.5, which becomes
            // 40 px.
            int margin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, IMAGEVIEW_MARGIN_DIP, context
                            .getResources().getDisplayMetrics());
            int width = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, IMAGEVIEW_WIDTH_DIP, context
                            .getResources().getDisplayMetrics());

            int height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, IMAGEVIEW_HEIGHT_DIP, context
                            .getResources().getDisplayMetrics());

            LayoutParams params = new LayoutParams(width, height);

            params.leftMargin = margin;
            params.rightMargin = margin;

            // The image margin doubles as the row's vertical padding, and onMeasure uses that
            // padding to size the row.
            setPadding(0, margin, 0, margin);

            mImageView.setLayoutParams(params);
            addView(mImageView);
        }

        // add big text view.
        {
            mTextView = new TextView(context);
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXTSIZE_DIP);
            mTextView.setTextColor(Color.BLACK);

            addView(mTextView);
        }


        {
            otherTextView = new TextView(context);
            otherTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, OTHERTEXT_SIZE);

            // The secondary color comes from another module's R class, so that resource must be
            // present in the build.
            otherTextView.setTextColor(context.getResources().getColor(com.dralatro.login.R.color.gray_text));

            addView(otherTextView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // This must follow super.onMeasure so the image already has a measured height. The width
        // is half of AppConfig.screenWidth, and the height is the image plus twice the bottom
        // padding: a 54 px image with 32 px padding gives 118 px.
        setMeasuredDimension(AppConfig.screenWidth / 2,
                (mImageView.getMeasuredHeight() + getPaddingBottom() * 2));
    }

    /**
     * A null Good leaves both labels unchanged. With a coin count of 100 and a price of 6, the
     * labels read "100金币" and "  ¥6".
     */
    public void update(Good good) {
        if (good != null) {
            setText(good.getF_goods_coin() + "金币");

            setOtherText("  ¥" + good.getF_goods_unit_price());
        }
    }

    public void setText(CharSequence text) {
        if (mTextView != null) {
            mTextView.setText(text);
        }
    }

    public void setOtherText(CharSequence text) {
        if (otherTextView != null) {
            otherTextView.setText(text);
        }
    }

    /**
     * Selection is stored as the image view's selected state, which isMySelected reads back and
     * which is false when there is no image.
     */
    public void setMySelected(boolean isChecked) {
        if (mImageView != null) {
            mImageView.setSelected(isChecked);
        }
    }

    public boolean isMySelected() {
        return mImageView != null && mImageView.isSelected();
    }

    public void setOnSelectedChange(OnSelectedChange onSelectedChange) {
        this.onSelectedChange = onSelectedChange;
    }

    public interface OnSelectedChange {
        public void onChange(View v);
    }
}
