/*
 * Phone-layout twin of the review adapter: each row shows a cover, a teacher name with a
 * smaller-sized suffix, a start time and a duration, plus the same position-based multi-select
 * edit mode. getView goes through createViewFromResource, which reuses or inflates a row, binds it
 * in bindView and then sets its padding. checkList holds the positions of checked rows. The click
 * handlers, addCheckList and getCheckList all work on it. A long press turns isEdit on and checks
 * that row; after that, clicks toggle checks until setEdit(false), and outside edit mode they go
 * to OnItemClickListener.
 */
package com.dralatro.oneononetutor.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.gallerio.log4android.LogManager;
import com.dralatro.casuallook.R;
import com.dralatro.casuallook.util.Utils;
import com.dralatro.oneononetutor.bean.PlayBackBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReviewVideoAdapterForPhone extends BaseCasualAdapter {
    private static final String TAG = "ReviewVideoAdapter";

    private ArrayList<PlayBackBean> mList;
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Stores row positions; the data-changing methods don't touch it, so stale positions stay
     * until clearCkeckList or removeCheckItem drops them.
     */
    private ArrayList<Integer> checkList;

    private OnItemClickListener itemClickListener;

    /**
     * A click toggles a check only when isEdit, isEditEnable and allowEdit all hold; the long
     * press that starts edit mode needs the last two with isEdit false.
     */
    private boolean isEditEnable = true;
    private boolean isEdit = false;

    public ReviewVideoAdapterForPhone(ArrayList<PlayBackBean> list, Context context, boolean allowEdit) {
        super(context, context.getResources().getDimensionPixelSize(R.dimen.my_review_phone_width),
                R.drawable.review_default_bg, 12 * 1024 * 1024);
        this.mList = list;
        checkList = new ArrayList<Integer>();
        this.mContext = context;
        this.allowEdit = allowEdit;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Fixed at construction; isEditEnable is the only edit switch callers can change later.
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
                R.layout.adapter_review_item_phone);
    }

    /**
     * Reuses convertView and its tagged ViewHolder when one is given. Padding is applied after
     * binding on every call, because a recycled row may have been the last row before.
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
        setViewPadding(v, position);
        return v;
    }

    /**
     * Every row gets top padding, and only the last row also gets bottom padding; with 5 items,
     * position 4 gets both. mList must be non-null here, which bindView already needs.
     */
    private void setViewPadding(View v, int position) {
        int padding = mContext.getResources().getDimensionPixelSize(R.dimen.phone_review_list_padding);
        if (position == mList.size() - 1) {
            v.setPadding(0, padding, 0, padding);
        } else {
            v.setPadding(0,padding, 0, 0);
        }
    }

    private boolean isLoaded;

    private void bindView(final int position, ViewGroup parent, ViewHolder viewHolder) {
        final List<PlayBackBean> list = mList;
        PlayBackBean bean = list.get(position);

        // While firstLoad is set, a cover loads only when the parent's child count equals the
        // position. For example, position 0 with 0 children and isLoaded false loads and sets
        // isLoaded, so a repeat call for position 0 skips. Position 2 with 2 children loads and
        // clears isLoaded. Position 1 with 4 children loads nothing.
        if (firstLoad) {
            if (parent.getChildCount() == position && parent.getChildCount() != 0) {
                loadImage(bean.getCoverUrl(), viewHolder.reviewImg);
                isLoaded = false;
            } else if (!isLoaded && parent.getChildCount() == position) {
                loadImage(bean.getCoverUrl(), viewHolder.reviewImg);
                isLoaded = true;
                // A single item resets the flag right away and turns off the image loader's
                // animation.
                if (getCount() == 1) {
                    isLoaded = false;
                    imageLoader.setLoadAnim(false);
                }
            }
        } else {
            loadImage(bean.getCoverUrl(), viewHolder.reviewImg);
        }

        setViewText(viewHolder.teacherNameTxt, bean.getTeacherName());
        // Must run after the name is set, since it rebuilds the text from what the TextView
        // already shows.
        appendTeacherNameSuffix(viewHolder.teacherNameTxt);
        // Prefixes are literal labels joined to the bean's values; the duration goes through
        // Utils.formatDate first.
        setViewText(viewHolder.tutorCreateTimeTxt,"更新：" + bean.getStartDateTime());
        setViewText(viewHolder.tutorSumTime, "时长：" + Utils.formatDate(bean.getTime()));

        // Restores the check background from checkList on every bind so that a recycled row drops
        // the previous position's state.
        if (isEdit && isCheckItem(position)) {
            viewHolder.pressBtn.setBackgroundResource(R.drawable.review_item_check);
        } else {
            viewHolder.pressBtn.setBackgroundResource(R.drawable.selector_gridview);
        }
        // Attached again per bind so that each handler captures the row's current position.
        viewHolder.setPressBtnClickListener(position);
        viewHolder.setPressBtnLongClickListener(position);
    }

    /**
     * The appended suffix is three characters, a space plus two, so the span from length-3 to the
     * end covers exactly it. The span is sized at 16sp, converted to pixels with the display
     * metrics.
     */
    private void appendTeacherNameSuffix(TextView tv) {
        SpannableStringBuilder sp = new SpannableStringBuilder(tv.getText() + " 老师");

        AbsoluteSizeSpan span = new AbsoluteSizeSpan((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, mContext.getResources().getDisplayMetrics()));
        sp.setSpan(span, sp.length() - 3, sp.length(), 0);
        tv.setText(sp);
    }

    public void setViewImage(ImageView v, int value) {
        v.setImageResource(value);
    }

    public void setViewText(TextView v, String text) {
        v.setText(text);
    }

    /**
     * With no list held yet, the caller's list is adopted as is, and later appends go into that
     * object.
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
     * The position is removed before it is added, so repeated adds leave one entry.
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
     * The background is set before DisplayImage, which always gets the uri, empty or not.
     */
    protected void loadImage(String imageUri, ImageView image) {
        if (TextUtils.isEmpty(imageUri) || imageUri.equals("no_cover")) {
            image.setBackgroundResource(R.color.canvas_bg);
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
     * A linear scan; a null or empty checkList means no row is checked.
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
     * Iterator removal drops every matching entry safely in the middle of iteration.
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
        TextView tutorCreateTimeTxt;
        TextView tutorSumTime;
        Button pressBtn;

        ViewHolder(View v) {
            this.reviewImg = (ImageView) v.findViewById(R.id.review_img);
            this.teacherNameTxt = (TextView) v.findViewById(R.id.review_item_teacher_name);
            this.tutorCreateTimeTxt = (TextView) v.findViewById(R.id.review_item_tutored_time);
            this.tutorSumTime = (TextView) v.findViewById(R.id.review_sum_time);
            this.pressBtn = (Button) v.findViewById(R.id.press);
        }

        void setPressBtnClickListener(final int position) {
            pressBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A click in edit mode flips only this row's check and repaints its background
                    // directly; the listener isn't called.
                    if (isEdit && isEditEnable && allowEdit) {
                        if (!isCheckItem(position)) {
                            Log.d(TAG, "add 。。");
                            addCheckList(position);
                            v.setBackgroundResource(R.drawable.review_item_check);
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
                    // A long press while already editing returns false, leaving the press
                    // unconsumed.
                    if (!isEdit && isEditEnable && allowEdit) {
                        isEdit = true;
                        imageLoader.setLoadAnim(false);
                        Log.d(TAG, "long add 。。");
                        addCheckList(position);
                        v.setBackgroundResource(R.drawable.review_item_check);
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
     * onLongClick fires only at the moment a long press switches edit mode on.
     */
    public interface OnItemClickListener {
        void onClick(int position);

        void onLongClick(int position);
    }

}
