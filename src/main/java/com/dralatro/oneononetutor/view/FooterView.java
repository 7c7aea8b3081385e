/*
 * Footer bar for a list that shows one of five states: loading, load more, network trouble,
 * deleting or hidden. It does this by toggling a progress bar, a text label and a button. One
 * click listener set on the footer also receives clicks from its button. setStatus is the only
 * method that changes the children.
 */
package com.dralatro.oneononetutor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatro.casuallook.R;

public class FooterView extends LinearLayout {
    /**
     * These are the status codes accepted by setStatus; any other value is stored as curStatus but
     * changes nothing on screen.
     */
    public static final int HIDE = 0;
    public static final int MORE = 1;
    public static final int LOADING = 2;
    public static final int BADNETWORK = 3;
    public static final int DELETE = 4;
    private ProgressBar progressBar;
    private TextView textView;
    private Button btn;
    private int curStatus;
    private Context mContext;
    /**
     * Read at click time, so a listener set after init still reaches button clicks.
     */
    private OnClickListener ml;

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public FooterView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        // Attaching to this layout makes the inflated children part of the footer, so the
        // findViewById calls below find them.
        LayoutInflater.from(mContext).inflate(R.layout.view_list_no_connect, this, true);
        progressBar = (ProgressBar) findViewById(R.id.footer_loading);
        textView = (TextView) findViewById(R.id.footview_text);
        btn = (Button) findViewById(R.id.footview_button);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ml != null) {
                    ml.onClick(v);
                }
            }
        });
        // A new footer starts visible in the loading state.
        setStatus(LOADING);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        ml = l;
        super.setOnClickListener(ml);
    }

    public void setStatus(int status) {
        curStatus = status;
        switch (status) {
            case LOADING:   // loading
                progressBar.setVisibility(View.VISIBLE);
                btn.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText("正在加载...");
                setVisibility(View.VISIBLE);
                break;
            case MORE:
                progressBar.setVisibility(View.GONE);
                btn.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText("点击加载更多");
                setVisibility(View.VISIBLE);
                break;
            case BADNETWORK:
                progressBar.setVisibility(View.GONE);
                btn.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
                textView.setText("网络连接有问题");
                setVisibility(View.VISIBLE);
                break;
            // Only the footer itself is hidden; its children keep their previous visibility and
            // text.
            case HIDE:
                setVisibility(View.GONE);
                break;
            case DELETE:
                progressBar.setVisibility(View.VISIBLE);
                btn.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText("正在删除...");
                setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public int getStatus() {
        return curStatus;
    }
}
