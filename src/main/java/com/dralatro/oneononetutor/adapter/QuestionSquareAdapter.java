/*
 * Feeds a list view with question cards, each showing time, grade, subject, an optional image and
 * text, the owner's avatar and name, the answer count and an answer button. Data comes in through
 * setData, which replaces the list, or addData, which appends to it; both refresh the list.
 * getView reuses rows through the ViewHolder stored in each row's tag. Grade and subject names
 * come from string arrays that the constructor loads into static fields, so every instance uses
 * the arrays of the most recently constructed adapter.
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

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.imagecache.ImageLoader;
import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.MainApplication;
import com.dralatro.oneononetutor.square.contract.Question;
import com.dralatro.oneononetutor.util.AppUtils;
import com.dralatro.oneononetutor.util.SquareTimeUtils;
import com.dralatro.tutor.whiteboard.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class QuestionSquareAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<Question> questionLists;
    private ImageLoader imageLoader;

    /**
     * An image URL equal to this value is treated the same as an empty URL: no image.
     */
    protected final String NO_COVER = "no_cover";

    /**
     * Static, so each new adapter overwrites the arrays shared by all instances.
     */
    private static String[] gradeStr = null;
    private static String[] subjectStr = null;

    public QuestionSquareAdapter(Context context) {
        this.context = context;
        questionLists = new ArrayList<>();
        imageLoader = new ImageLoader(MainApplication.getContext(), 260, 2*1024*1024, R.drawable.default_image);

        gradeStr = context.getResources().getStringArray(R.array.grade_server);
        subjectStr = context.getResources().getStringArray(R.array.subject_server);
    }

    /**
     * Appends to the current list; a null argument makes addAll throw NullPointerException.
     */
    public void addData(List<Question> questions) {
        questionLists.addAll(questions);
        notifyDataSetChanged();
    }

    /**
     * The list is kept by reference, so the caller's later edits appear on the next refresh. It
     * must be an ArrayList, or the cast throws ClassCastException.
     */
    public void setData(List<Question> questions) {
        questionLists = (ArrayList<Question>) questions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return questionLists == null ? 0 : questionLists.size();
    }

    @Override
    public Question getItem(int position) {
        // A position at or past the list size throws IndexOutOfBoundsException from the list.
        return questionLists == null ? null : questionLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only a new row is inflated and injected; a reused row gets its holder back from the tag
        // set here.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_question_square, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Question item = getItem(position);
        if (item != null) {
            holder.timeText.setText(SquareTimeUtils.getDateStr(context, item.getCreateTime()));

            // Grade and subject ids are 1-based: id 1 maps to index 0; ids outside 1..array length
            // show empty text.
            holder.gradeText.setText(AppUtils.nameAt(gradeStr, item.getGradeId()));
            holder.subjectText.setText(AppUtils.nameAt(subjectStr, item.getSubjectId()));

            String imgUrl = item.getImageUrl();

            // The image view is shown only for a real URL; GONE, not INVISIBLE, removes its space
            // from the card.
            if (!TextUtils.isEmpty(imgUrl) && !imgUrl.equals(NO_COVER)) {
                holder.contentImg.setVisibility(View.VISIBLE);
                loadImage(imgUrl, holder.contentImg);
            } else {
                holder.contentImg.setVisibility(View.GONE);

            }
            String text = item.getText();
            // An empty or null text hides the text view, so a reused row never shows an earlier
            // question's text.
            if (TextUtils.isEmpty(text)) {
                holder.contentText.setVisibility(View.GONE);
            } else {
                holder.contentText.setText(text);
                holder.contentText.setVisibility(View.VISIBLE);
            }

            // For the signed-in user's own questions the avatar comes from PersonalCenterHelper
            // and the name is green; otherwise the owner's head URL is loaded and the name is
            // black. The colour is set in both branches because reused rows would keep the last
            // one. getOwnerUserId must not be null, or equals throws.
            if (item.getOwnerUserId().equals(PersonalCenterHelper.getUserid())) {
                PersonalCenterHelper.DiaplayImage(holder.userImg, PersonalCenterHelper.getHeadImgUrl());
                holder.userName.setTextColor(context.getResources().getColor(com.dralatro.login.R.color.theme_color_green));
            } else {
                holder.userName.setTextColor(context.getResources().getColor(R.color.text_black));
                String userImgUrl = item.getOwnerHeadUrl();
                loadImage(userImgUrl, holder.userImg);
            }

            holder.userName.setText(item.getOwnerUserNickName());

            int answerTotal = item.getAnswerTotal();

            // answer_num is a format with one placeholder; an answerTotal of 3 puts 3 in that
            // slot.
            String answerFormat = context.getResources().getString(R.string.answer_num);

            String answerText = String.format(answerFormat, answerTotal);

            holder.answerNum.setText(answerText);

            // Owners cannot answer their own question, so the answer button's layout is hidden for
            // them.
            if (item.getOwnerUserId().equals(PersonalCenterHelper.getUserid())) {
                holder.answerQuestionLayout.setVisibility(View.GONE);
            } else {
                holder.answerQuestionLayout.setVisibility(View.VISIBLE);
            }

            // The question id rides on the button's tag, so one shared listener can tell which
            // question was tapped.
            holder.answerQuestion.setTag(item.getQuestionId());

            // With no listener set, a reused row keeps any listener it was given before.
            if (answerQuestionClickListener != null) {
                holder.answerQuestion.setOnClickListener(answerQuestionClickListener);
            }
        }
        return convertView;
    }

    public static class ViewHolder {

        @InjectView(R.id.question_user_img)
        CircleImageView userImg;
        @InjectView(R.id.question_user_name)
        TextView userName;

        @InjectView(R.id.question_time)
        TextView timeText;

        @InjectView(R.id.question_grade)
        TextView gradeText;
        @InjectView(R.id.question_subject)
        TextView subjectText;


        @InjectView(R.id.question_content_img)
        ImageView contentImg;
        @InjectView(R.id.question_content_text)
        TextView contentText;
        @InjectView(R.id.answer_num)
        TextView answerNum;
        @InjectView(R.id.answer_question)
        TextView answerQuestion;

        @InjectView(R.id.answer_question_layout)
        MaterialRippleLayout answerQuestionLayout;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    public void setAnswerQuestionClickListener(View.OnClickListener
                                                   answerQuestionClickListener) {
        this.answerQuestionClickListener = answerQuestionClickListener;
    }

    private View.OnClickListener answerQuestionClickListener;

    /**
     * Empty or sentinel URLs first cancel any Glide request still pending on the view, so a reused
     * row's earlier load cannot arrive later, then show the default personal icon. Real URLs load
     * through Glide with the application context, caching on disk, fading in, and showing the
     * default image while loading and on error.
     */
    protected void loadImage(String imageUri, ImageView image) {
        if (TextUtils.isEmpty(imageUri) || imageUri.equals(NO_COVER)) {
            Glide.clear(image);
            image.setImageResource(R.drawable.default_personal_icon);
        } else {
            Glide.with(context.getApplicationContext()).load(imageUri).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .animate(com.jit.video.R.anim.abc_fade_in)
                    .error(R.drawable.default_image).placeholder(R.drawable.default_image).into(image);
        }
    }
}
