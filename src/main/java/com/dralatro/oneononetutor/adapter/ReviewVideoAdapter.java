/*
 * Drives an adapter view of playback review items, each row showing a cover image, a teacher name
 * and a start time, with a multi-select edit mode on top. getView inflates a row or reuses one
 * through createViewFromResource, which fills it through bindView. Checked rows are kept by
 * position in checkList, which the row click handlers and callers (through getCheckList) share. A
 * long press turns isEdit on and checks that row. After that, each click toggles a check until a
 * caller calls setEdit(false); outside edit mode, clicks go to the OnItemClickListener.
 */
package com.dralatro.oneononetutor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.gallerio.log4android.LogManager;
import com.dralatro.casuallook.R;
import com.dralatro.oneononetutor.bean.PlayBackBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReviewVideoAdapter extends BaseCasualAdapter {
	private static final String TAG = "ReviewVideoAdapter";

    private ArrayList<PlayBackBean> mList;
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Holds row positions, not beans; addData, replaceData and clearData leave it alone, so only
     * clearCkeckList and removeCheckItem shrink it.
     */
    private ArrayList<Integer> checkList;

    private OnItemClickListener itemClickListener;

    /**
     * A click toggles a check only when isEdit, isEditEnable and allowEdit are all true; entering
     * edit mode by long press needs isEditEnable and allowEdit with isEdit still false.
     */
    private boolean isEditEnable = true;
    private boolean isEdit = false;

    public ReviewVideoAdapter(ArrayList<PlayBackBean> list, Context context, boolean allowEdit) {
        super(context, context.getResources().getInteger(R.integer.originalImgWidth),
                android.R.color.transparent, 12 * 1024 * 1024);
        this.mList = list;
        checkList = new ArrayList<Integer>();
        this.mContext = context;
        this.allowEdit = allowEdit;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Fixed at construction, so a caller can't turn editing on later; only isEditEnable can be
     * changed afterwards.
     */
    private boolean allowEdit;

    public boolean isAllowEdit() {
        return allowEdit;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList == null ? 0 : mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        return createViewFromResource(position, view, viewGroup,
                R.layout.adapter_review_item);
    }

    /**
     * A recycled convertView brings back its tagged ViewHolder, so findViewById runs only when a
     * row is first inflated; the tag must come from this adapter.
     */
    private View createViewFromResource(int position, View convertView,
                                        ViewGroup parent, int resource) {

        View v;
        ViewHolder viewHolder;
        if (convertView == null) {
            v = mInflater.inflate(resource, parent, false);
            viewHolder = new ViewHolder(v);
            v.setTag(viewHolder);
        } else {
            v = convertView;
            viewHolder = (ViewHolder) v.getTag();
        }

        bindView(position, parent, viewHolder);
        return v;
    }

    private boolean isLoaded;

    private void bindView(final int position, ViewGroup parent, ViewHolder viewHolder) {
        final List<PlayBackBean> list = mList;
        PlayBackBean bean = list.get(position);

        // While firstLoad is set, a cover loads only when the parent's child count equals the
        // position. For example, position 0 with 0 children and isLoaded false loads and sets
        // isLoaded, so a repeat call for position 0 skips. Position 3 with 3 children loads and
        // clears isLoaded. Position 2 with 5 children loads nothing.
        if (firstLoad) {
            if (parent.getChildCount() == position && parent.getChildCount() != 0) {
                loadImage(bean.getCoverUrl(), viewHolder.reviewImg);
                isLoaded = false;
            } else if (!isLoaded && parent.getChildCount() == position) {
                loadImage(bean.getCoverUrl(), viewHolder.reviewImg);
                isLoaded = true;
                // With a single item the flag is reset at once, and the image loader's animation
                // is turned off.
                if (getCount() == 1) {
                    isLoaded = false;
                    imageLoader.setLoadAnim(false);
                }
            }
        } else {
            loadImage(bean.getCoverUrl(), viewHolder.reviewImg);
        }

        setViewText(viewHolder.teacherNameTxt, bean.getTeacherName());
        setViewText(viewHolder.tutorTimeTxt, bean.getStartDateTime());

        // The background is set on every bind because a recycled row may still show the check
        // state of the position it held before.
        if (isEdit && isCheckItem(position)) {
            viewHolder.pressBtn.setBackgroundResource(R.drawable.review_item_check_bg);
        } else {
            viewHolder.pressBtn.setBackgroundResource(R.drawable.selector_gridview);
        }

        // Listeners are attached again on each bind so that the captured position matches the
        // row's current position.
        viewHolder.setPressBtnClickListener(position);
        viewHolder.setPressBtnLongClickListener(position);
    }

    public void setViewImage(ImageView v, int value) {
        v.setImageResource(value);
    }

    public void setViewText(TextView v, String text) {
        v.setText(text);
    }

    /**
     * When no list is held yet, the caller's list itself is adopted, so later appends change that
     * same object.
     */
    public void addData(ArrayList<PlayBackBean> mPlayBackBeans) {
        if (mPlayBackBeans != null) {
            if (mList != null)
                mList.addAll(mPlayBackBeans);
            else
                mList = mPlayBackBeans;
        }
    }

    public void replaceData(ArrayList<PlayBackBean> mPlayBackBeans) {
        mList = mPlayBackBeans;
    }

    public void clearData() {
        if (mList != null)
            mList.clear();
    }

    /**
     * Removing the position first keeps it unique: adding 3 twice leaves a single 3.
     */
    public void addCheckList(int checkPos) {
        removeCheckItem(checkPos);
        checkList.add(checkPos);
        LogManager.d(TAG, "add a" + checkPos);
    }

    public ArrayList<PlayBackBean> getData() {
        return mList;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * An empty uri or "no_cover" gets the default cover background; DisplayImage is still called
     * with the uri either way.
     */
    protected void loadImage(String imageUri, ImageView image) {
        if (TextUtils.isEmpty(imageUri) || imageUri.equals("no_cover")) {
            image.setBackgroundResource(R.drawable.default_cover);
        } else {
            image.setBackgroundResource(R.color.canvas_bg);
        }
        imageLoader.DisplayImage(imageUri, image);
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public void setEditEnable(boolean isEditEnable) {
        this.isEditEnable = isEditEnable;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    /**
     * A linear scan over the checked positions; an empty list means no row is checked.
     */
    public boolean isCheckItem(int pos) {
        if (!listIsEmpty(checkList)) {
            for (int i : checkList) {
                if (pos == i) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean listIsEmpty(ArrayList<Integer> checkList) {
        return checkList == null || checkList.isEmpty();
    }

    public void clearCkeckList() {
        checkList.clear();
    }

    public ArrayList<Integer> getCheckList() {
        return checkList;
    }

    /**
     * Going through the iterator lets every matching entry be removed during the loop without a
     * ConcurrentModificationException.
     */
    private void removeCheckItem(int pos) {
        if (!listIsEmpty(checkList)) {
            Iterator<Integer> iterator = checkList.iterator();
            while (iterator.hasNext()){
                int i = iterator.next();
                if (pos == i) {
                    iterator.remove();
                }
            }
        }
    }

    class ViewHolder {
        ImageView reviewImg;
        TextView teacherNameTxt;
        TextView tutorTimeTxt;
        Button pressBtn;

        ViewHolder(View v) {
            this.reviewImg = (ImageView) v.findViewById(R.id.review_img);
            this.teacherNameTxt = (TextView) v.findViewById(R.id.review_item_teacher_name);
            this.tutorTimeTxt = (TextView) v.findViewById(R.id.review_item_tutored_time);
            this.pressBtn = (Button) v.findViewById(R.id.press);
        }

        void setPressBtnClickListener(final int position) {
            pressBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // In edit mode a click only toggles this row's check and updates its
                    // background directly, without a rebind; the listener hears nothing.
                    if (isEdit && isEditEnable && allowEdit) {
                        if (!isCheckItem(position)) {
                            Log.d(TAG, "add 。。");
                            addCheckList(position);
                            v.setBackgroundResource(R.drawable.review_item_check_bg);
                        } else {
                            Log.d(TAG, "reomve 。。");
                            removeCheckItem(position);
                            v.setBackgroundResource(R.drawable.selector_gridview);
                        }
                    } else {
                        if (itemClickListener != null) {
                            itemClickListener.onClick(position);
                        }
                    }

                }
            });
        }

        void setPressBtnLongClickListener(final int position) {
            pressBtn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press while already editing returns false, so the press isn't
                    // consumed.
                    if (!isEdit && isEditEnable && allowEdit) {
                        isEdit = true;
                        imageLoader.setLoadAnim(false);
                        Log.d(TAG, "long add 。。");
                        addCheckList(position);
                        v.setBackgroundResource(R.drawable.review_item_check_bg);
                        if (itemClickListener != null) {
                            itemClickListener.onLongClick(position);
                        }
                        // Returning true consumes the long press.
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * onLongClick fires only when a long press has just switched edit mode on.
     */
    public interface OnItemClickListener {
        void onClick(int position);

        void onLongClick(int position);
    }

}
