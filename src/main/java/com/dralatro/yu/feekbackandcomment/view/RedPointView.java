/*
 * A FrameLayout that, once inflated from XML, adds a circle layout pinned to its top-right corner,
 * offsets it by the margin_top and margin_right attributes applied as padding, and can resize the
 * red point inside to the diameter attribute. The circle starts hidden and show and hide toggle
 * it. setMargin, show and hide each post their change to circleView, so it runs on the UI thread
 * after pending work.
 */
package com.dralatro.yu.feekbackandcomment.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dralatro.yu.feekbackandcomment.R;

public class RedPointView extends FrameLayout {
    private int diameter;
    private int marginTop;
    private int marginRight;

    public RedPointView(Context context) {
        this(context, null);
    }

    public RedPointView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedPointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RedPointView, defStyleAttr, 0);
        // Only attributes actually set appear in this loop, so any not given in XML or a style
        // keep the default 0.
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.RedPointView_margin_top) {
                marginTop = a.getDimensionPixelSize(R.styleable.RedPointView_margin_top, 0);
            } else if (attr == R.styleable.RedPointView_margin_right) {
                marginRight = a.getDimensionPixelSize(R.styleable.RedPointView_margin_right, 0);
            } else if (attr == R.styleable.RedPointView_diameter) {
                diameter = a.getDimensionPixelSize(R.styleable.RedPointView_diameter, 0);
            }
        }
        // A TypedArray must be recycled once read.
        a.recycle();
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }
    View circleView;
    protected void init() {
        circleView=LayoutInflater.from(getContext()).inflate(R.layout.lib_fac_circleview,null,false);
        FrameLayout.LayoutParams layoutParams=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,Gravity.TOP|Gravity.RIGHT);
        addView(circleView,layoutParams);
        setMargin(marginTop,marginRight);
        // A diameter of 0 leaves the size given by the circle layout; otherwise the point becomes
        // diameter by diameter pixels.
        if(diameter!=0){
            View redPointView= circleView.findViewById(R.id.lib_fac_red_point);
            if(redPointView!=null){
                LinearLayout.LayoutParams pointParams=new LinearLayout.LayoutParams(diameter,diameter);
                redPointView.setLayoutParams(pointParams);
            }
        }
        // GONE means the badge takes no space until show is called.
        hide();
    }

    public void setMargin(final int marginTop,final  int marginRight) {
        if(circleView!=null){
            circleView.post(new Runnable() {
                @Override
                public void run() {
                    // The margins become padding inside circleView, which spans the full width of
                    // this view.
                    circleView.setPadding(0,marginTop,marginRight,0);
                }
            });
        }
    }

    public void show(){
        if(circleView!=null){
            circleView.post(new Runnable() {
                @Override
                public void run() {
                    circleView.setVisibility(View.VISIBLE);
                }
            });

        }
    }
    public void hide(){
        if(circleView!=null){
            circleView.post(new Runnable() {
                @Override
                public void run() {
                    circleView.setVisibility(View.GONE);

                }
            });
        }
    }

}
