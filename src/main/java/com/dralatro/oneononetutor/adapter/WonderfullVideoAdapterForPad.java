/*
 * Backs a list-style view of PlayBackBean items, inflating adapter_wonder_item_pad rows and
 * recycling them through a ViewHolder kept in each row's tag. Next to the data list it keeps a
 * list of checked row positions for an edit mode. The holder's press-button listeners drive that
 * mode: a long press turns it on and checks the row, later taps toggle rows, and taps outside the
 * mode go to an OnItemClickListener. Editing needs isEdit, isEditEnable and the constructor's
 * allowEdit all true. Changes to the data or the check list do not notify the view themselves.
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
import com.dralatro.oneononetutor.bean.PlayBackBean;

import java.util.ArrayList;
import java.util.Iterator;

public class WonderfullVideoAdapterForPad extends BaseCasualAdapter {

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
     * The base receives the pad review width in pixels as the requested image size,
     * review_default_bg as the default image, and 12 * 1024 * 1024 = 12582912 as the memory limit.
     * The list is held by reference, so addData and clearData also change the caller's list.
     */
    public WonderfullVideoAdapterForPad(ArrayList<PlayBackBean> list, Context context, boolean allowEdit) {
        super(context, context.getResources().getDimensionPixelSize(R.dimen.my_review_pad_width),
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
        // Positions must be below getCount; ArrayList.get throws IndexOutOfBoundsException for any
        // other index.
        return mList == null ? 0 : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, R.layout.adapter_wonder_item_pad);
    }

    private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        View v;
        ViewHolder viewHolder;

        // A fresh row gets its holder stored as the tag, and a recycled convertView already
        // carries one. This way findViewById runs once per row view rather than on every bind.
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

    private void setViewPadding(View v, int position) {
        int padding = mContext.getResources().getDimensionPixelSize(R.dimen.phone_review_list_padding);
        if (position == mList.size() - 1) {
            v.setPadding(0, padding, 0, padding);
        } else {
            v.setPadding(0, padding, 0, 0);
        }
    }

    private void bindView(int position, ViewGroup parent, ViewHolder viewHolder) {
    }

    /**
     * Compares the whole text against single subject characters: 数 gives the blue circle, 英 the
     * orange one, and 语 or any other text the red one.
     */
    private void setSubjectBackground(TextView tutorSubjectTxt) {
        if ("数".equals(tutorSubjectTxt.getText())) {
            tutorSubjectTxt.setBackgroundResource(R.drawable.circle_theme_blue_bg);
        } else if ("英".equals(tutorSubjectTxt.getText())) {
            tutorSubjectTxt.setBackgroundResource(R.drawable.circle_theme_orange_bg);
        } else if ("语".equals(tutorSubjectTxt.getText())) {
            tutorSubjectTxt.setBackgroundResource(R.drawable.circle_theme_red_bg);
        } else {
            tutorSubjectTxt.setBackgroundResource(R.drawable.circle_theme_red_bg);
        }
    }

    /**
     * Example: text "X" becomes "X 老师" of length 4, and the span covers indices 1 to 4. That range
     * is the space plus the two suffix characters, set at 16sp, so the name keeps its own size.
     */
    private void appendTeacherNameSuffix(TextView tv) {
        SpannableStringBuilder sp = new SpannableStringBuilder(tv.getText() + " 老师");
        sp.setSpan(new AbsoluteSizeSpan((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, mContext.getResources().getDisplayMetrics())), sp.length() - 3, sp.length(), 0);
        tv.setText(sp);

    }

    public void setViewImage(ImageView v, int value) {
        v.setImageResource(value);
    }

    public void setViewText(TextView v, String text) {
        v.setText(text);
    }

    /**
     * A null argument is ignored. Otherwise the beans are appended to the current list, or, if
     * there is none, the argument list itself is adopted by reference. No notify call is made.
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
     * Unlike addData this accepts null, which makes getCount return 0. Existing check positions
     * are kept and now point at rows of the new list.
     */
    public void replaceData(ArrayList<PlayBackBean> mPlayBackBeans) {
        this.mList = mPlayBackBeans;
    }

    /**
     * Empties the list in place, which also empties the list object the caller passed in.
     */
    public void clearData() {
        if (mList == null) {
            return;
        }
        mList.clear();
    }

    /**
     * Removing first keeps each position in the list at most once and moves a re-added position to
     * the end.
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

    protected void loadImage(String imageUri, ImageView image) {
        if (TextUtils.isEmpty(imageUri) || imageUri.equals(NO_COVER)) {
            image.setBackgroundResource(R.color.canvas_bg);
        }else {
                image.setBackgroundResource(R.color.canvas_bg);
        }
        imageLoader.DisplayImage(imageUri, image);
    }

    class ViewHolder {
        View bottomContainer;
        ImageView reviewImg;
        TextView tutorSubject;
        TextView reviewSumLabel;
        TextView reviewSumTime;
        Button pressBtn;

        ViewHolder(View v) {
            bottomContainer = v.findViewById(R.id.bottom_container);
            reviewImg = (ImageView) v.findViewById(R.id.review_img);
            tutorSubject = (TextView) v.findViewById(R.id.tutor_subject);
            reviewSumLabel = (TextView) v.findViewById(R.id.review_sum_label);
            reviewSumTime = (TextView) v.findViewById(R.id.review_sum_time);
            pressBtn = (Button) v.findViewById(R.id.press);

        }

        void setPressBtnClickListener(final int position) {
            pressBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap toggles the check only when all three flags hold. If any of them is
                    // false, the tap goes to itemClickListener instead, if one is set.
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
                    // Edit mode is entered only from outside it. During edit mode this returns
                    // false, so the long press is not consumed and releasing it runs the click
                    // listener, which toggles the row.
                    if (!isEdit && isEditEnable && allowEdit) {
                        isEdit = true;
                        // Nothing in this class turns the animation back on, including
                        // setEdit(false).
                        imageLoader.setLoadAnim(false);
                        Log.d(TAG, "long add 。。");
                        addCheckList(position);
                        v.setBackgroundResource(R.drawable.review_item_check);

                        if (itemClickListener != null) {
                            itemClickListener.onLongClick(position);
                        }
                        // Returning true consumes the long press, so no click follows when the
                        // finger lifts.
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Only flips the flag. Checked positions stay until clearCkeckList, and buttons keep their
     * backgrounds until they are changed again.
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
     * Linear scan; each element is unboxed to int before comparing, so equal values match whatever
     * Integer object holds them.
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
     * Returns the live list, so changes made by the caller alter the adapter's check state.
     */
    public ArrayList<Integer> getCheckList() {
        return checkList;
    }

    public interface OnItemClickListener {
        void onClick(int position);

        void onLongClick(int position);
    }

    /**
     * Dropping matches through the iterator avoids ConcurrentModificationException during the loop
     * and removes by value, every copy included. ArrayList.remove(int) would treat pos as an index
     * instead.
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
