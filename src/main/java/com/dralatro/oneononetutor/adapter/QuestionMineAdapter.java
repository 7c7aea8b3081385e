/*
 * Backs a list of the user's own questions, with one row per question. A row shows grade, subject,
 * creation time, text, an optional picture, the answer count and a status label, and it has a
 * delete button. Callers fill the list with setDatas or extend it with addMoreDatas, and both
 * notify the view. getView binds one item into a recycled row through ViewHolder, taking grade and
 * subject names from string arrays read in the constructor and pictures from loadImage. A press on
 * delete passes that row's item to the listener set by setOnDeleteListener.
 */
package com.dralatro.oneononetutor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dralatro.imagecache.ImageLoader;
import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.square.contract.QuestionListForSelfResp;
import com.dralatro.oneononetutor.util.AppUtils;
import com.dralatro.oneononetutor.util.SquareTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class QuestionMineAdapter extends BaseAdapter {

    /**
     * loadImage treats this image address like an empty one and shows the default icon instead of
     * fetching anything.
     */
    protected final String NO_COVER = "no_cover";

    /**
     * These are static, so every instance shares the arrays, and each new adapter reloads them
     * from resources.
     */
    private static String[] gradeStr;
    private static String[] subjectStr;

    private Context context;
    private List<QuestionListForSelfResp.QuestionListFeedForSelf> questionLists;
    private ImageLoader imageLoader;
    private OnDeleteListener onDeleteListener;

    public QuestionMineAdapter(Context context){
        this.context = context;
        questionLists = new ArrayList<>();
        imageLoader = new ImageLoader(context,260,2 * 1024 * 1024l,
                R.drawable.default_image);

        gradeStr = context.getResources().getStringArray(R.array.grade_server);
        subjectStr = context.getResources().getStringArray(R.array.subject_server);
    }

    /**
     * Replaces the whole contents. The list passed in must not be null, since addAll rejects it.
     */
    public void setDatas(List<QuestionListForSelfResp.QuestionListFeedForSelf> list){
        if (questionLists == null){
            questionLists = new ArrayList<>();
        } else {
            questionLists.clear();
        }
        questionLists.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy. Changes made through it show only after
     * notifyDataSetChanged.
     */
    public List<QuestionListForSelfResp.QuestionListFeedForSelf> getQuestionLists() {
        return questionLists;
    }

    /**
     * Appends after the current items without clearing them, then refreshes the view.
     */
    public void addMoreDatas(List<QuestionListForSelfResp.QuestionListFeedForSelf> list){
        if (questionLists == null){
            questionLists = new ArrayList<>();
        }
        questionLists.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return questionLists == null ? 0 : questionLists.size();
    }

    @Override
    public QuestionListForSelfResp.QuestionListFeedForSelf getItem(int position) {
        // A position outside 0 to getCount() - 1 throws IndexOutOfBoundsException from the list.
        return questionLists == null ? null : questionLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when there is none to reuse. Its holder is stored as the tag,
        // so a recycled row skips the id lookups.
        if (convertView == null){
            convertView = View.inflate(context, R.layout.question_mine_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final QuestionListForSelfResp.QuestionListFeedForSelf bean = getItem(position);
        if (bean != null){
            // Ids are 1-based, so gradeId 1 reads gradeStr[0]. An id of 0, or one above the array
            // length, shows empty text.
            viewHolder.qGrade.setText(AppUtils.nameAt(gradeStr, bean.getGradeId()));
            viewHolder.qCourse.setText(AppUtils.nameAt(subjectStr, bean.getSubjectId()));
            viewHolder.qAddTime.setText(SquareTimeUtils.getDateStr(context,bean.getCreateTime()));
            viewHolder.qContent.setText(bean.getText());
            if (TextUtils.isEmpty(bean.getImageUrl())){
                viewHolder.qContentPict.setVisibility(View.GONE);
            } else {
                viewHolder.qContentPict.setVisibility(View.VISIBLE);
            }
            // This is called even when the address is empty, so a recycled row drops any request
            // or picture left from the item it showed before.
            loadImage(bean.getImageUrl(),
                    viewHolder.qContentPict);
            viewHolder.qAnswerCount.setText(bean.getAnswerTotal() + " 人回答");
            // Status comes from agree and answerTotal. With agree 0 and answerTotal 3 the label
            // shows 待采纳 in theme_origin. With agree 0 and 0 answers it shows 待回答 in
            // blue_feedback_normal. Any nonzero agree shows 已解决 in green. Each branch sets both
            // colour and text because rows are reused.
            if (bean.getAgree() == 0){
                if (bean.getAnswerTotal() > 0){
                    viewHolder.qStatus.setTextColor(context.getResources()
                            .getColor(R.color.theme_origin));
                    viewHolder.qStatus.setText("待采纳");
                } else {
                    viewHolder.qStatus.setTextColor(context.getResources()
                            .getColor(R.color.blue_feedback_normal));
                    viewHolder.qStatus.setText("待回答");
                }

            } else {
                viewHolder.qStatus.setTextColor(context.getResources()
                        .getColor(com.dralatro.login.R.color.theme_green));
                viewHolder.qStatus.setText("已解决");
            }
        }

        // A new listener is attached on every bind, so it holds this row's bean rather than the
        // one a recycled row showed earlier.
        viewHolder.qDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteListener != null){
                    onDeleteListener.onDelete(bean);
                }
            }
        });

        return convertView;
    }

    protected void loadImage(String imageUri, ImageView image) {
        // An empty or NO_COVER address cancels any pending Glide load into this view and shows the
        // default personal icon. Other addresses load through the application context, cached on
        // disk and fading in, with the default image shown while loading and on failure.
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

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public interface OnDeleteListener {
        void onDelete(QuestionListForSelfResp.QuestionListFeedForSelf question);
    }

    protected class ViewHolder{

        @InjectView(R.id.question_mine_item_grade)
        TextView qGrade;
        @InjectView(R.id.question_mine_item_course)
        TextView qCourse;
        @InjectView(R.id.question_mine_item_time)
        TextView qAddTime;
        @InjectView(R.id.question_mine_item_text)
        TextView qContent;    //内容
        @InjectView(R.id.question_mine_item_status)
        TextView qStatus;
        @InjectView(R.id.question_mine_item_AnswerCount)
        TextView qAnswerCount;

        @InjectView(R.id.question_mine_item_pict)
        ImageView qContentPict;
        @InjectView(R.id.question_mine_item_delete)
        TextView qDelete;

        public ViewHolder(View view){
            ButterKnife.inject(this,view);
        }
    }
}
