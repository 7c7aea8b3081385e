/*
 * Lists AnswerAdopted entries, one row per entry, each showing a question with its owner above the
 * answer given to it. setDatas replaces the backing list and addMoreDatas appends to it, and both
 * then refresh the list. getView recycles rows through a ViewHolder and fills each one from the
 * entry at that position. Grade and subject ids become labels from string arrays read in the
 * constructor, and every image is loaded with Glide through loadImage.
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
import com.dralatro.oneononetutor.square.contract.AnswerListForAdoptResp;
import com.dralatro.oneononetutor.square.contract.AnswerListForAdoptResp.AnswerAdopted;
import com.dralatro.oneononetutor.util.AppUtils;
import com.dralatro.oneononetutor.util.SquareTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class AnswerAdoptAdapter extends BaseAdapter {

    private static final String TAG = AnswerAdoptAdapter.class.getSimpleName();
    private Context context;
    private List<AnswerListForAdoptResp.AnswerAdopted> adoptedLists;
    private ImageLoader imageLoader;
    /**
     * Marks an absent image URL; loadImage treats it the same as an empty one.
     */
    protected final String NO_COVER = "no_cover";

    /**
     * These arrays are static, so every adapter shares them, and each new adapter reloads them
     * from its own context's resources.
     */
    private static String[] gradeStr;
    private static String[] subjectStr;

    class ViewHolder {
        @InjectView(R.id.question_and_answer_container)
        LinearLayout qContainer;
        @InjectView(R.id.question_and_answer_msgStatus)
        TextView qMsgStatus;
        @InjectView(R.id.question_and_answer_qUserIcon)
        ImageView qOwnerIcon;
        @InjectView(R.id.question_and_answer_qUserName)
        TextView qOwnerName;
        @InjectView(R.id.question_and_answer_action)
        TextView qMsgAction;
        @InjectView(R.id.question_and_answer_answerTime)
        TextView qAnswerTime;
        @InjectView(R.id.question_and_answer_redPoint)
        TextView qRedPoint;

        @InjectView(R.id.question_and_answer_aText)
        TextView qAnswerContent;
        @InjectView(R.id.question_and_answer_aPict)
        ImageView qAnswerContentPict;

        @InjectView(R.id.question_and_answer_status)
        TextView qStatus;
        @InjectView(R.id.question_and_answer_item_space)
        Space qSpace;

        @InjectView(R.id.question_and_answer_qGrade)
        TextView qGrade;
        @InjectView(R.id.question_and_answer_qSubject)
        TextView qCourse;
        @InjectView(R.id.question_and_answer_qTime)
        TextView qAddTime;
        @InjectView(R.id.question_and_answer_qText)
        TextView qContent;
        @InjectView(R.id.question_and_answer_qPict)
        ImageView qContentPict;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    public AnswerAdoptAdapter(Context context) {
        this.context = context;
        adoptedLists = new ArrayList<>();
        imageLoader = new ImageLoader(context,
                260, 2 * 1024 * 1024L, R.drawable.default_image);
        gradeStr = context.getResources().getStringArray(R.array.grade_server);
        subjectStr = context.getResources().getStringArray(R.array.subject_server);
    }

    public void setDatas(List<AnswerAdopted> list) {
        // The argument must not be null. Its entries are copied into the adapter's own list, so
        // later changes to the argument list don't show.
        if(adoptedLists == null){
            adoptedLists = new ArrayList<>();
        } else {
            adoptedLists.clear();
        }
        adoptedLists.addAll(list);
        notifyDataSetChanged();
    }

    public void addMoreDatas(List<AnswerAdopted> list) {
        // Appends after the current entries and keeps the rows already shown; a null argument
        // throws from addAll.
        if(adoptedLists == null){
            adoptedLists = new ArrayList<>();
        }
        adoptedLists.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return adoptedLists == null ? 0 : adoptedLists.size();
    }

    @Override
    public AnswerAdopted getItem(int position) {
        // Positions outside the list throw from List.get rather than returning null.
        return adoptedLists == null ? null : adoptedLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Only a fresh row is inflated and given a holder. Recycled rows reuse the holder in their
        // tag, so every view below is set again on each call.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.question_and_answer_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AnswerAdopted bean = getItem(position);
        if (bean != null) {
            // Ids are 1-based: id 1 reads index 0. An id of 0, or one past the array length,
            // shows empty text.
            viewHolder.qGrade.setText(AppUtils.nameAt(gradeStr, bean.getQuestGradeId()));
            viewHolder.qCourse.setText(AppUtils.nameAt(subjectStr, bean.getQuestSubjectId()));
            viewHolder.qAddTime.setText(SquareTimeUtils.getDateStr(context, bean.getQuestCreateTime()));
            viewHolder.qContent.setText(bean.getQuestText());
            viewHolder.qAnswerTime.setText(SquareTimeUtils.getDateStr(context, bean.getAnswerCreateTime()));
            viewHolder.qAnswerContent.setText(bean.getAnswerText());
            // Visibility follows whether each URL is empty. The loads below still run for hidden
            // views, which replaces whatever image a recycled row still shows.
            if (TextUtils.isEmpty(bean.getQuestImageUrl())) {
                viewHolder.qContentPict.setVisibility(View.GONE);
            } else {
                viewHolder.qContentPict.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(bean.getAnswerIamgeUrl())) {
                viewHolder.qAnswerContentPict.setVisibility(View.GONE);
            } else {
                viewHolder.qAnswerContentPict.setVisibility(View.VISIBLE);
            }
            loadImage(bean.getAnswerIamgeUrl(), viewHolder.qAnswerContentPict);
            loadImage(bean.getQuestImageUrl(), viewHolder.qContentPict);
            loadImage(bean.getQuestOwnerHeadUrl(), viewHolder.qOwnerIcon);
            viewHolder.qOwnerName.setText(bean.getQuestOwnerUserNickName());
            // The action text is fixed, and the red dot and message status are always hidden in
            // this list.
            viewHolder.qMsgAction.setText("采纳了你的回答");
            viewHolder.qRedPoint.setVisibility(View.GONE);
            viewHolder.qMsgStatus.setVisibility(View.GONE);

            // isQuestionDelete 1 switches to the square_list_trans_item background and shows the
            // status line and spacer. Any other value uses the normal background with both hidden.
            if (bean.getIsQuestionDelete() == 1) {      //问题被删除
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

    protected void loadImage(String url, ImageView image) {
        // A real URL loads through Glide with the default image as both placeholder and error
        // image, a fade-in, and both source and result cached on disk.
        if (!TextUtils.isEmpty(url) && !url.equals(NO_COVER)) {
            Glide.with(context.getApplicationContext())
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .animate(com.jit.video.R.anim.abc_fade_in)
                    .error(R.drawable.default_image)
                    .placeholder(R.drawable.default_image)
                    .into(image);
        } else {
            // Clearing cancels any Glide request still aimed at this recycled view, so a late
            // result can't overwrite the default icon set next.
            Glide.clear(image);
            image.setImageResource(R.drawable.default_personal_icon);
        }
    }
}
