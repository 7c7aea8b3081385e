/*
 * A list adapter that shows teachers. It keeps a mutable list, inflates each row once and caches a
 * ViewHolder in the row's tag, then binds the name, years of experience, subjects and a grade tag
 * image. Photos go through the inherited imageLoader. While firstLoad is set, a photo is loaded
 * only when the position equals the parent's child count. Neither clearData nor addData calls
 * notifyDataSetChanged, so the caller does that after changing data.
 */
package com.dralatro.oneononetutor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dralatro.imagecache.ImageLoader;
import com.dralatro.oneononetutor.R;
import com.dralatro.oneononetutor.bean.TeacherBean;
import com.dralatro.oneononetutor.helper.LogHelper;

import java.util.ArrayList;

public class TeachersAdapter extends TutorBaseAdapter {
    /**
     * Matched with contains against the teacher's grade name in setGrade.
     */
    private static final String JUNIOR_GRADE = "初中";//固定的初中
    private static final String SENIOR_GRADE = "高中";//固定的高中
    private static final String PRIMARY_GRADE = "小学";//固定的小学

    /**
     * firstLoad is set from outside through setFirstLoad; isLoaded guards position 0 against
     * repeated photo loads while firstLoad is on.
     */
    private boolean firstLoad, isLoaded;

    private LayoutInflater mInflater;
    private ArrayList<TeacherBean> mList;
    private Context context;

    public TeachersAdapter(Context context) {
        this(context, null);
    }

    public TeachersAdapter(Context context, ArrayList<TeacherBean> list) {
        // Passes the original photo width from resources, the default image and the number 6291456
        // (6 * 1024 * 1024) to the base adapter.
        super(context, context.getResources().getInteger(R.integer.teacher_img_original_width),
                R.drawable.default_image, 6 * 1024 * 1024 );
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = list;
    }

    public void clearData() {
        if (mList != null) {
            mList.clear();
        }
    }

    /**
     * When no list exists yet, the caller's list itself is kept, so later clearData or addData
     * calls change that caller's list.
     */
    public void addData(ArrayList<TeacherBean> beans) {
        if (mList != null) {
            mList.addAll(beans);
        } else {
            mList = beans;
        }
    }

    @Override
    public int getCount() {
        return mList == null || mList.isEmpty() ? 0 : mList.size();
    }

    @Override
    public TeacherBean getItem(int position) {
        // Positions at or past the count give null, which bindView treats as an empty row.
        return mList == null || position >= getCount() ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, R.layout.adapter_teachers_item);
    }

    @Override
    public void notifyDataSetChanged() {
        LogHelper.LOGI("TeachersFragment", "notify");
        super.notifyDataSetChanged();
    }

    /**
     * A recycled convertView must carry the ViewHolder set as its tag on first inflation, or the
     * cast fails.
     */
    private View createViewFromResource(int position, View convertView, ViewGroup parent,
                                        int resource) {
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

    private void bindView(int position, ViewGroup parent, ViewHolder holder) {
        TeacherBean bean = getItem(position);
        if (bean != null) {
            String imageUrl;
            imageUrl = bean.getHeader_img_url();
            // Example: getView(0) with no children loads and sets isLoaded; a second getView(0)
            // with no children skips; getView(1) with one child loads and clears isLoaded.
            if (firstLoad) {
                if (parent.getChildCount() == position && parent.getChildCount() != 0) {
                    loadImage(imageUrl, holder.icon);
                    isLoaded = false;
                } else if (!isLoaded && parent.getChildCount() == position) {
                    loadImage(imageUrl, holder.icon);
                    isLoaded = true;
                    // With a single item, isLoaded is reset and the load animation is switched
                    // off.
                    if (getCount() == 1) {
                        isLoaded = false;
                        imageLoader.setLoadAnim(false);
                    }
                }
            } else {
                loadImage(imageUrl, holder.icon);
            }
            setViewText(holder.name, bean.getReal_name());
            setViewText(holder.introduce, bean.getTeaching_experience() + "年教学经验");
            setSubjects(holder.subjects, bean);
            setGrade(holder.gradeImg, bean);
        } else {
            setViewText(holder.name, "");
            setViewText(holder.introduce, "");
            setViewText(holder.subjects, "");
        }
    }


    private void setSubjects(TextView subjects, TeacherBean bean) {
        String subjectsStr = bean.getSubjectsName();
        if (subjectsStr != null) {
            // Both the ASCII and the full-width comma become spaces, so "数学,物理" shows as "数学 物理"
            // after the prefix string.
            subjectsStr = subjectsStr.replaceAll("[,，]", " ");
            setViewText(subjects, context.getResources().getString(R.string.student_expcert) + " " + subjectsStr);
        }
    }

    private void setGrade(ImageView gradeImg, TeacherBean bean) {
        // Checked in the order primary, junior, senior, and the first match wins; a name with none
        // of them leaves the image unchanged.
        if (bean.getGradeName() != null) {
            if (bean.getGradeName().contains(PRIMARY_GRADE)) {
                gradeImg.setImageResource(R.drawable.primary_tag);
            } else if (bean.getGradeName().contains(JUNIOR_GRADE)) {
                gradeImg.setImageResource(R.drawable.junior_tag);
            } else if (bean.getGradeName().contains(SENIOR_GRADE)) {
                gradeImg.setImageResource(R.drawable.senior_tag);
            }
        }
    }

    protected void loadImage(String imageUri, ImageView image) {
        // The default image is set first, and DisplayImage is still called with the same value
        // afterwards.
        if (TextUtils.isEmpty(imageUri) || imageUri.equals("no_cover")) {
            image.setImageResource(R.drawable.default_image);
        }

        imageLoader.DisplayImage(imageUri, image);
    }


    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    /**
     * Its fields are filled by ButterKnife.inject in the constructor from the matching ids in the
     * row layout.
     */
    class ViewHolder {
        @InjectView(R.id.teacher_icon)
        ImageView icon;
        @InjectView(R.id.teacher_name)
        TextView name;
        @InjectView(R.id.introduce)
        TextView introduce;
        @InjectView(R.id.subjects)
        TextView subjects;
        @InjectView(R.id.grade_img)
        ImageView gradeImg;

        public ViewHolder(View v) {
            ButterKnife.inject(this, v);
        }
    }

    public void setViewText(TextView v, String text) {
        v.setText(text);
    }

    @Override
    public ImageLoader getImageLoader(){
        return imageLoader;
    }
}
