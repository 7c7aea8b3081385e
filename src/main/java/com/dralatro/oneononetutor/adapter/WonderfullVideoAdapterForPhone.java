/*
 * Fills a list-style view with PlayBackBean review rows from adapter_wonder_item_phone, reusing
 * each row's ViewHolder from its tag. getView binds the bean's cover, subject, teacher,
 * description, time and title. It then resets the press button's background from the checked
 * state, rewires its listeners to the current position, and spaces the row by its place in the
 * list. A list of checked positions and the isEdit, isEditEnable and allowEdit flags drive an edit
 * mode: a long press enters it, and taps then toggle rows. Otherwise taps go to an
 * OnItemClickListener. Changes to the data or the check list do not notify the view.
 */
package com.dralatro.oneononetutor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.gallerio.log4android.LogManager;
import com.dralatro.casuallook.R;
import com.dralatro.oneononetutor.bean.PlayBackBean;

import java.util.ArrayList;
import java.util.Iterator;

public class WonderfullVideoAdapterForPhone extends BaseCasualAdapter {
    private static final String TAG = "ReviewVideoAdapter";
    private ArrayList<PlayBackBean> mList;
    private boolean isEditEnable = true;
    private boolean isEdit = false;
    private boolean isLoaded;
    private boolean allowEdit;
    private LayoutInflater mInflater;
    private OnItemClickListener itemClickListener;
    private ArrayList<Integer> checkList;
    private Context mContext;

    /**
     * The base gets the phone review width in pixels, review_default_bg, and 12 * 1024 * 1024 =
     * 12582912 as its size, default image and memory arguments; covers themselves load through
     * Glide in loadImage. The list is kept by reference.
     */
    public WonderfullVideoAdapterForPhone(ArrayList<PlayBackBean> list, Context context, boolean allowEdit) {
        super(context, context.getResources().getDimensionPixelSize(R.dimen.my_review_phone_width),
                R.drawable.review_default_bg, 1024 * 1024 * 12);
        this.mList = list;
        checkList = new ArrayList<>();
        mContext = context;
        this.allowEdit = allowEdit;
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions must be below getCount, since ArrayList.get throws for any other index.
        return mList == null ? 0 : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, R.layout.adapter_wonder_item_phone);
    }

    private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        View v;
        ViewHolder viewHolder;

        // The holder is created and tagged once per inflated row; a recycled convertView hands
        // back the same holder through getTag.
        if (convertView == null) {
            v = mInflater.inflate(resource, parent, false);
            viewHolder = new ViewHolder(v);
            v.setTag(viewHolder);
        } else {
            v = convertView;
            viewHolder = (ViewHolder) v.getTag();
        }

        bindView(position, parent, viewHolder);
        // Padding is set on every call after binding, so a recycled row never keeps the spacing of
        // the position it showed before.
        setViewPadding(v, position);
        return v;
    }

    /**
     * Rows split the divider in half. With a 16px item_divider, the first row gets 16 top and 8
     * bottom, middle rows 8 and 8, and the last row 8 top and 16 bottom, so each gap between rows
     * totals 16. Every row gets 16 on both sides. In a one-row list, position 0 is also the last,
     * and the last-row branch wins.
     */
    private void setViewPadding(View v, int position) {
        int padding = mContext.getResources().getDimensionPixelSize(R.dimen.item_divider);

        if (position == (mList.size() - 1)) {
            v.setPadding(padding, padding / 2, padding, padding);
        } else if (position == 0) {
            v.setPadding(padding, padding, padding, padding / 2);
        } else {
            v.setPadding(padding, padding / 2, padding, padding / 2);
        }
    }

    private void bindView(int position, ViewGroup parent, ViewHolder viewHolder) {
        PlayBackBean bean = mList.get(position);

        loadImage(bean.getCoverUrl(), viewHolder.reviewImg);

        // Example: subject "Math" and teacher "X" give "Math | X老师", with no space before the
        // suffix.
        setViewText(viewHolder.teacherNameTxt, bean.getSubjectName() + " | " + bean.getTeacherName() + "老师");
        setViewText(viewHolder.evaluateTxt, bean.getDescription());
        setViewText(viewHolder.tutorSumTime, bean.getTime());
        setViewText(viewHolder.evaluateTab, bean.getTitle());

        // The background is reset on each bind because convertView rows are reused; without the
        // else branch a recycled row could show the check of the row it last displayed. Outside
        // edit mode no row shows as checked, even if its position is in checkList.
        if (isEdit && isCheckItem(position)) {
            viewHolder.pressBtn.setBackgroundResource(R.drawable.review_item_check);
        } else {
            viewHolder.pressBtn.setBackgroundResource(android.R.color.transparent);
        }
        // Both listeners are replaced on every bind, so the position they capture matches the row
        // shown now.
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
     * A null argument is ignored; otherwise beans are appended in place, or the argument list
     * itself is adopted when there is none. The view is not notified.
     */
    public void addData(ArrayList<PlayBackBean> mPlayBackBeans) {
        if (mPlayBackBeans == null) {
            return;
        }
        if (mList != null) {
            mList.addAll(mPlayBackBeans);
        } else
            mList = mPlayBackBeans;

    }

    /**
     * Accepts null, which makes getCount return 0. Check positions survive and now refer to rows
     * of the new list.
     */
    public void replaceData(ArrayList<PlayBackBean> mPlayBackBeans) {
        this.mList = mPlayBackBeans;
    }

    public void clearData() {
        if (mList == null) {
            return;
        }
        mList.clear();
    }

    /**
     * Removing first keeps each position at most once and moves a re-added one to the end.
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
     * Glide runs on the application context, so requests are not tied to the hosting screen's
     * lifecycle. The default review image shows while loading and on error, and
     * DiskCacheStrategy.ALL caches both the source and the transformed image on disk.
     */
    protected void loadImage(String imageUri, ImageView image) {
        Glide.with(mContext.getApplicationContext()).
                load(imageUri)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .animate(R.anim.abc_fade_in)
                .error(R.drawable.review_default_bg)
                .placeholder(R.drawable.review_default_bg)
                .into(image);
    }

    class ViewHolder {
        ImageView reviewImg;
        TextView teacherNameTxt;
        TextView evaluateTxt;
        TextView evaluateTab;
        TextView tutorSumTime;
        Button pressBtn;

        ViewHolder(View v) {
            reviewImg = (ImageView) v.findViewById(R.id.review_img);
            teacherNameTxt = (TextView) v.findViewById(R.id.review_item_teacher_name);
            evaluateTxt = (TextView) v.findViewById(R.id.evaluate_content);
            evaluateTab = (TextView) v.findViewById(R.id.review_item_evaluate_tab);
            tutorSumTime = (TextView) v.findViewById(R.id.review_sum_time);
            pressBtn = (Button) v.findViewById(R.id.press);

        }

        void setPressBtnClickListener(final int position) {
            pressBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap toggles the check only when all three flags hold; if any is false, it
                    // goes to itemClickListener, if one is set.
                    if (isEdit && isEditEnable && allowEdit) {
                        if (!isCheckItem(position)) {
                            Log.d(TAG, "add 。。");
                            addCheckList(position);
                            v.setBackgroundResource(R.drawable.review_item_check);
                        } else {
                            Log.d(TAG, "reomve 。。");
                            removeCheckItem(position);
                            // Unchecking restores the transparent background that bindView uses
                            // for unchecked rows.
                            v.setBackgroundResource(android.R.color.transparent);
                        }
                    } else if (itemClickListener != null) {
                        itemClickListener.onClick(position);
                    }
                }
            });
        }

        void setPressBtnLongClickListener(final int position) {
            pressBtn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Entered only from outside edit mode. Inside it this returns false, so the
                    // press is not consumed and the click listener runs on release and toggles the
                    // row.
                    if (!isEdit && isEditEnable && allowEdit) {
                        isEdit = true;
                        // This changes the base loader's setting only; the Glide fade set in
                        // loadImage is separate.
                        imageLoader.setLoadAnim(false);
                        Log.d(TAG, "long add 。。");
                        addCheckList(position);
                        v.setBackgroundResource(R.drawable.review_item_check);
                        if (itemClickListener != null) {
                            itemClickListener.onLongClick(position);
                        }
                        // Consuming the long press stops a click from also firing when the finger
                        // lifts.
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Only flips the flag. checkList keeps its positions until clearCkeckList, and visible rows
     * change only when they are rebound.
     */
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public void setEditEnable(boolean isEditEnable) {
        this.isEditEnable = isEditEnable;
    }

    public boolean isAllowEdit() {
        return allowEdit;
    }


    public boolean isEdit() {
        return isEdit;
    }

    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }


    /**
     * Linear scan comparing unboxed int values, so equal numbers match whatever Integer object
     * holds them.
     */
    public boolean isCheckItem(int pos) {
        if (!listIsEmpty(checkList)) {
            for (int i : checkList) {
                if (pos == i)
                    return true;
            }
        }
        return false;
    }

    private boolean listIsEmpty(ArrayList<Integer> checkList) {
        return null == checkList || checkList.isEmpty();
    }

    public void clearCkeckList() {
        checkList.clear();
    }

    /**
     * The live list is returned, so caller changes alter which rows bindView draws as checked.
     */
    public ArrayList<Integer> getCheckList() {
        return checkList;
    }

    public interface OnItemClickListener {
        void onClick(int position);

        void onLongClick(int position);
    }

    /**
     * Removing through the iterator avoids ConcurrentModificationException and removes every copy
     * by value. ArrayList.remove(int) would instead treat pos as an index.
     */
    private void removeCheckItem(int pos) {
        if (!listIsEmpty(checkList)) {
            Iterator<Integer> iterator = checkList.iterator();
            while (iterator.hasNext()) {
                int i = iterator.next();
                if (pos == i) {
                    iterator.remove();
                }
            }
        }
    }


}
