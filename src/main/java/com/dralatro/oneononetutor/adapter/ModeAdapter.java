/*
 * Feeds a list of ten fixed mode rows, each labelled 模式 plus its 1-based number, and appends (当前)
 * to the row whose index equals the selected value. The selection comes from the constructor or
 * from setSelect, which invalidates the data set so every row is redrawn. Rows reuse recycled
 * views through a holder stored in the view's tag.
 */
package com.dralatro.oneononetutor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralatro.justalkstudent.R;

public class ModeAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Zero-based index of the current mode; -1, or any value outside 0..9, marks no row.
     */
    private int select = -1;

    public ModeAdapter(Context mContext, int select) {
        this.mContext = mContext;
        this.select = select;
    }

    public void setSelect(int select) {
        this.select = select;
        this.notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return 10;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_sound_mode, viewGroup, false);
            holder = new ViewHolder();
            holder.modeText = (TextView) view.findViewById(R.id.text_mode);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // With select 2, row 2 reads 模式3(当前) and every other row shows only its number.
        if (select == i) {
            holder.modeText.setText("模式" + (i + 1) + "(当前)");
        } else {
            holder.modeText.setText("模式" + (i + 1));
        }
        return view;
    }

    public static class ViewHolder {
        TextView modeText;
    }
}
