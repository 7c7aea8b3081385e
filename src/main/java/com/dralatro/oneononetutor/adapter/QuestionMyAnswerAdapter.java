/*
 * Backs a list of items the user has answered. Each row shows the question's grade, subject, time,
 * text, optional picture, the asker's name and avatar, and the answer count. setDatas replaces the
 * items, addMoreDatas appends to them and removeItem drops one, and each then calls
 * notifyDataSetChanged so the list redraws. getView binds an item into a recycled row through
 * ViewHolder, taking grade and subject names from string arrays loaded in the constructor and
 * images from loadImage. It also marks rows whose question was deleted.
 */
package com.dralatro.oneononetutor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dralatro.imagecache.ImageLoader;
import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.square.contract.AnswerListForSelfResp.AnswerForSelf;
import com.dralatro.oneononetutor.util.AppUtils;
import com.dralatro.oneononetutor.util.SquareTimeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuestionMyAnswerAdapter extends BaseAdapter {

    private static final String TAG = QuestionMyAnswerAdapter.class.getSimpleName();
    protected final String NO_COVER = "no_cover";

    /**
     * These are static, so all instances share them, and they are reloaded whenever a new adapter
     * is built.
     */
    private static String[] gradeStr;
    private static String[] subjectStr;

    private Context context;
    private List<AnswerForSelf> questionLists;
    private ImageLoader imageLoader;

    public QuestionMyAnswerAdapter(Context context){
        this.context = context;
        questionLists = new ArrayList<>();
        imageLoader = new ImageLoader(context,260,2 * 1024 * 1024l,
                R.drawable.default_image);

        gradeStr = context.getResources().getStringArray(R.array.grade_server);
        subjectStr = context.getResources().getStringArray(R.array.subject_server);
    }

    /**
     * Clears and refills from list. The list must not be null, because addAll rejects it.
     */
    public void setDatas(List<AnswerForSelf> list){
        if (questionLists == null){
            questionLists = new ArrayList<>();
        } else {
            questionLists.clear();
        }
        questionLists.addAll(list);
        notifyDataSetChanged();
    }

    public void addMoreDatas(List<AnswerForSelf> list){
        if (questionLists == null){
            questionLists = new ArrayList<>();
        }
        questionLists.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Position -1 or an empty list does nothing. Otherwise the item at position supplies a
     * question id, and the first entry with that id is removed. If two entries share an id, the
     * earlier one goes even when position points at the later: for entries A (id 7) and B (id 7),
     * removeItem(1) removes A. An out-of-range position throws from getItem.
     */
    public void removeItem(int position){
        if (position == -1 || questionLists == null || questionLists.size() < 1){
            return;
        }
        Iterator<AnswerForSelf> iterator = questionLists.iterator();
        AnswerForSelf bean = getItem(position);
        while (iterator.hasNext()){
            // Entries need a non-null question id, since equals is called on each entry's id in
            // turn.
            if (iterator.next().getQuestionId().equals(bean.getQuestionId())){
                iterator.remove();
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return questionLists == null ? 0 : questionLists.size();
    }

    @Override
    public AnswerForSelf getItem(int position) {
        return questionLists == null ? null : questionLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when none is offered for reuse. The holder kept in the tag saves
        // repeating the id lookups.
        if (convertView == null){
            convertView = View.inflate(context, R.layout.question_related_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AnswerForSelf bean = getItem(position);
        if (bean != null){
            // Ids are 1-based, so subjectId 1 reads subjectStr[0]. Values of 0 or above the array
            // length show empty text.
            viewHolder.qGrade.setText(AppUtils.nameAt(gradeStr, bean.getGradeId()));
            viewHolder.qCourse.setText(AppUtils.nameAt(subjectStr, bean.getSubjectId()));
            viewHolder.qAddTime.setText(SquareTimeUtils.getDateStr(context,bean.getCreateTime()));
            viewHolder.qContent.setText(bean.getText());
            if (TextUtils.isEmpty(bean.getImageUrl())){
                viewHolder.qContentPict.setVisibility(View.GONE);
            } else {
                viewHolder.qContentPict.setVisibility(View.VISIBLE);
            }
            // Both images go through loadImage even when their address is empty, so a reused row
            // clears any picture from its earlier item. A missing avatar shows the default
            // personal icon.
            loadImage(bean.getImageUrl(),
                    viewHolder.qContentPict);
            loadImage(bean.getOwnerHeadUrl(),
                    viewHolder.qOwnerIcon);
            viewHolder.qOwnerName.setText(bean.getOwnerUserNickName());
            viewHolder.qAnswerCount.setText(bean.getAnswerTotal() + " 人回答");

            // A value of 1 gives the row the square_list_trans_item background and shows the
            // status label and the space. Every other value restores the normal background and
            // hides both. Both branches set all three because rows are reused.
            if (bean.getIsQuestionDelete() == 1){
                viewHolder.qContainer.setBackgroundResource(R.drawable.square_list_trans_item);
                viewHolder.qStatus.setVisibility(View.VISIBLE);
                viewHolder.qSpace.setVisibility(View.VISIBLE);
            } else {
                viewHolder.qContainer.setBackgroundResource(R.drawable.square_list_item);
                viewHolder.qStatus.setVisibility(View.GONE);
                viewHolder.qSpace.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Empty and NO_COVER addresses cancel any pending Glide load for this view and show the
     * default personal icon. Other addresses load through the application context with disk
     * caching of all versions and a fade-in, showing the default image as placeholder and on
     * error.
     */
    protected void loadImage(String imageUri, ImageView image) {
        if (TextUtils.isEmpty(imageUri) || imageUri.equals(NO_COVER)){
            Glide.clear(image);
            image.setImageResource(R.drawable.default_personal_icon);
            return;
        }
        Glide.with(context.getApplicationContext())
                .load(imageUri)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .animate(com.jit.video.R.anim.abc_fade_in)
                .error(R.drawable.default_image)
                .placeholder(R.drawable.default_image)
                .into(image);
    }

    /**
     * ButterKnife.inject fills these fields in the constructor from the ids on their annotations.
     */
    class ViewHolder{

        @InjectView(R.id.question_related_item_container)
        LinearLayout qContainer;
        @InjectView(R.id.question_related_item_status)
        TextView qStatus;

        @InjectView(R.id.question_related_item_space)
        Space qSpace;

        @InjectView(R.id.question_related_item_grade)
        TextView qGrade;
        @InjectView(R.id.question_related_item_course)
        TextView qCourse;
        @InjectView(R.id.question_related_item_time)
        TextView qAddTime;
        @InjectView(R.id.question_related_item_text)
        TextView qContent;    //内容
        @InjectView(R.id.question_related_item_userName)
        TextView qOwnerName;
        @InjectView(R.id.question_related_item_AnswerCount)
        TextView qAnswerCount;

        @InjectView(R.id.question_related_item_pict)
        ImageView qContentPict;
        @InjectView(R.id.question_related_item_userIcon)
        ImageView qOwnerIcon;

        public ViewHolder(View view){
            ButterKnife.inject(this,view);
        }
    }

}
