package com.github.gallerio.libDroid.widget;

import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * BaseAdapter over an ArrayList; subclasses only write getView.
 */
public abstract class BaseAdapterEx<T> extends BaseAdapter {

    protected ArrayList<T> mDataSource;

    /** Shows the given list (kept, not copied) and refreshes the view. */
    public void setDataSource(ArrayList<T> dataSource) {
        mDataSource = dataSource;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataSource == null ? 0 : mDataSource.size();
    }

    /** Null for a position outside the list. */
    @Override
    public T getItem(int position) {
        if (mDataSource == null || position < 0 || position >= mDataSource.size()) {
            return null;
        }
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
