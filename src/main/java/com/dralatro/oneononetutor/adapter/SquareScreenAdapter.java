/*
 * Builds each grid cell in code as a plain centred TextView, with no layout file. setData and
 * setSelectPosition both call notifyDataSetChanged, so the grid redraws with the new choices or
 * the new mark.
 */
package com.dralatro.oneononetutor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralatro.justalkstudent.R;

/**
 * Grid of choices (grades or subjects) in the square's dialogs; the item at the select position
 * is marked. A position of -1 marks none.
 */
public class SquareScreenAdapter extends BaseAdapter {

    private Context mContext;
    private String[] data;
    /**
     * Starts at -1, so nothing is marked until a position is set.
     */
    private int selectPosition = -1;

    public SquareScreenAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(String[] data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.length;
    }

    @Override
    public String getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every view this adapter makes is a TextView, so a recycled view can be cast back to one.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(mContext);
            // 36 dp turned into pixels for this screen's density, e.g. 72 px at density 2.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36,
                    mContext.getResources().getDisplayMetrics());
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setSingleLine(true);
        }
        textView.setText(getItem(position));
        // Both branches set the background and the text colour, so a recycled cell that was marked
        // loses the mark when it shows another item.
        if (position == selectPosition) {
            textView.setBackgroundResource(R.drawable.shape_radius3_green);
            textView.setTextColor(Color.WHITE);
        } else {
            textView.setBackgroundColor(mContext.getResources().getColor(R.color.canvas_bg));
            textView.setTextColor(mContext.getResources().getColor(R.color.text_black));
        }
        return textView;
    }
}
