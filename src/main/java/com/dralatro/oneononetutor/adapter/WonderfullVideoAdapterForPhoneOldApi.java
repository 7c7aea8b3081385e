/*
 * Backs a list of playback entries and supports a multi-select edit mode. Each row shows a cover
 * image, subject and teacher name, evaluation text, formatted time and label. Rows are inflated
 * once and reused through ViewHolder; bindView fills them and wires the row button. A click on
 * that button either toggles the row's position in checkList or forwards to OnItemClickListener,
 * and a long click enters edit mode. mList, checkList and the edit flags are shared between these
 * handlers and the public setters, and data changes made here do not redraw the list themselves.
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
import com.dralatro.casuallook.util.Utils;
import com.dralatro.oneononetutor.bean.oldapi.PlayBackBean;

import java.util.ArrayList;
import java.util.Iterator;

public class WonderfullVideoAdapterForPhoneOldApi extends BaseCasualAdapter {

    private static final String TAG = "ReviewVideoAdapter";

    private ArrayList<PlayBackBean> mList;
    /**
     * Holds positions of checked rows, not entries, each at most once. These positions are not
     * shifted when mList changes.
     */
    private ArrayList<Integer> checkList;

    private Context mContext;
    private OnItemClickListener itemClickListener;

    private boolean allowEdit;
    /**
     * Edit mode needs all three flags: allowEdit fixed at construction, isEditEnable toggled by
     * the caller, and isEdit switched on by a long click or setEdit.
     */
    private boolean isEditEnable = true;
    /**
     * Set after the first row at child count zero has been loaded during firstLoad, so repeated
     * binds of that row are skipped.
     */
    private boolean isLoaded;
    private boolean isEdit = false;

    private LayoutInflater mInflater;

    public WonderfullVideoAdapterForPhoneOldApi(ArrayList<PlayBackBean> list, Context context, boolean allowEdit) {
        // The last argument is computed in long arithmetic because the cast applies to the first
        // factor, giving 12,582,912.
        super(context, context.getResources().getDimensionPixelSize(R.dimen.my_review_phone_width),
                R.drawable.review_default_bg, (long) 1024 * 1024 * 12);
        mList = list;
        checkList = new ArrayList<>();
        mContext = context;
        this.allowEdit = allowEdit;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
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

    private View createViewFromResource(int position, View convertView,
                                        ViewGroup parent, int resource) {
        View view;
        ViewHolder holder;

        // A recycled row already carries its ViewHolder as its tag, so findViewById runs only when
        // a new row is inflated.
        if (convertView == null) {
            view = mInflater
                    .inflate(resource, parent, false);

            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        bindView(position, parent, holder);
        setViewPadding(view, position);
        return view;
    }

    private void setViewPadding(View view, int position) {
        int padding_item = mContext.getResources().getDimensionPixelSize(R.dimen.item_divider);
        // Every row gets top padding; only the last row also gets bottom padding, so the list ends
        // with a gap of the same size.
        if (position == mList.size() - 1) {
            view.setPadding(0, padding_item, 0, padding_item);
        } else {
            view.setPadding(0, padding_item, 0, 0);
        }
    }

    private void bindView(int position, ViewGroup parent, ViewHolder holder) {
        PlayBackBean bean = mList.get(position);
        // during the first load, only load the cover of the item being appended to the parent
        if (firstLoad) {
            // While firstLoad is set, a cover is loaded only for the row whose position equals the
            // parent's current child count. Example with three rows: position 0 at child count 0
            // loads and sets isLoaded, a repeat of that bind is skipped, and position 1 at child
            // count 1 loads and clears isLoaded again. A one-row list clears isLoaded at once and
            // turns the load animation off.
            if (parent.getChildCount() == position && parent.getChildCount() != 0) {
                loadImage(bean.getCover_img_url(), holder.reviewImg);
                isLoaded = false;
            } else if (!isLoaded && parent.getChildCount() == position) {
                loadImage(bean.getCover_img_url(), holder.reviewImg);
                isLoaded = true;
                if (getCount() == 1) {
                    isLoaded = false;
                    imageLoader.setLoadAnim(false);
                }
            }
        } else {
            loadImage(bean.getCover_img_url(), holder.reviewImg);
        }
        setViewText(holder.teacherNameTxt, mList.get(position).getTutor_subject() + " | " + mList.get(position).getReal_name() + "老师");
        setViewText(holder.evaluateTxt, mList.get(position).getEvaluate_content());
        setViewText(holder.tutorSumTime, Utils.formatDate(mList.get(position).getTime()));
        setViewText(holder.evaluateTab, mList.get(position).getEvaluate_label());
        // The background is set in both branches because the view may be a recycled row that
        // showed another item's check mark.
        if (isEdit && isCheckItem(position)) {
            holder.pressBtn.setBackgroundResource(R.drawable.review_item_check);
        } else {
            holder.pressBtn.setBackgroundResource(android.R.color.transparent);
        }
        // Listeners are registered again on every bind so the captured position always matches the
        // row currently shown.
        holder.setPressBtnClickListener(position);
        holder.setPressBtnLongClickListener(position);
    }

    public void setViewImage(ImageView v, int value) {
        v.setImageResource(value);
    }

    public void setViewText(TextView v, String text) {
        v.setText(text);
    }

    /**
     * A null argument is ignored. Otherwise the new entries are appended to the current list, or
     * the given list itself is adopted when there is none.
     */
    public void addData(ArrayList<PlayBackBean> mPlayBackBeans) {
        if (mPlayBackBeans == null) {
            return;
        }
        if (mList != null) {
            mList.addAll(mPlayBackBeans);
        } else {
            mList = mPlayBackBeans;
        }
    }

    public void replaceData(ArrayList<PlayBackBean> mPlayBackBeans) {
        // Stores the given reference as is, null included; getCount treats null as zero rows.
        mList = mPlayBackBeans;
    }

    public void clearData() {
        // Checked positions are kept; clearCkeckList resets them separately.
        if (mList != null) mList.clear();
    }

    public void addCheckList(int checkPos) {
        // Removing first keeps each position in checkList at most once.
        removeCheckItem(checkPos);
        checkList.add(checkPos);
        LogManager.d(TAG, "add a" + checkPos);
    }

    public ArrayList<PlayBackBean> getData(){
        return mList;
    }

    public static interface OnItemClickListener {
        void onClick(int position);

        void onLongClick(int position);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void loadImage(String imageUri, ImageView image) {
        // Paints the canvas colour as a background behind the image, then passes the URI to the
        // shared loader, including empty or "no_cover" values.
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

    public boolean isAllowEdit() {
        return allowEdit;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public boolean isCheckItem(int pos) {
        // Compares by value: each Integer is unboxed against pos.
        if (listIsEmpty(checkList)) return false;
        for (Integer i : checkList) {
            if (pos == i) {
                return true;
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

    private void removeCheckItem(int pos) {
        if (listIsEmpty(checkList)) return;
        // Removes by value through the iterator; checkList.remove(int) would treat pos as an index
        // instead.
        for (Iterator<Integer> iterator = checkList.iterator(); iterator.hasNext(); ) {
            int i = iterator.next();
            if (pos == i) {
                iterator.remove();
            }
        }
    }

    class ViewHolder {

        ImageView reviewImg;
        TextView teacherNameTxt;
        TextView evaluateTxt;
        TextView tutorSumTime;
        TextView evaluateTab;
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
                    // In edit mode the check mark is toggled on the pressed button directly,
                    // without rebinding the list. Outside edit mode the position goes to the
                    // listener.
                    if (isEdit && isEditEnable && allowEdit) {
                        if (!isCheckItem(position)) {
                            Log.d(TAG, "add 。。");
                            addCheckList(position);
                            v.setBackgroundResource(R.drawable.review_item_check);
                        } else {
                            Log.d(TAG, "reomve 。。");
                            removeCheckItem(position);
                            v.setBackgroundResource(android.R.color.transparent);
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
                    // Only a long click outside edit mode starts editing, and it checks the
                    // pressed row first. Returning true consumes the event; returning false leaves
                    // it unhandled.
                    if (!isEdit && isEditEnable && allowEdit) {
                        isEdit = true;
                        imageLoader.setLoadAnim(false);
                        Log.d(TAG, "long add 。。");
                        addCheckList(position);
                        v.setBackgroundResource(R.drawable.review_item_check);
                        if (itemClickListener != null) {
                            itemClickListener.onLongClick(position);
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }

}
