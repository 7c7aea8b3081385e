/*
 * Supplies rows for a list of answers by merging two lists: answers added locally through
 * addSelfAnswer sit at the top, followed by the answers handed in through setAnswers and
 * addAnswers. getCount and getItem treat the two lists as one sequence. A position below the local
 * list's size maps into that list, and any larger position maps into answers, shifted by that
 * size. getView fills each recycled row through a ViewHolder with adoption state, floor number,
 * time, likes, text, image and author. The like and adopt controls call listeners set from
 * outside, which read the clicked answer from the view's tag, and updateData then changes that
 * answer's like count in place.
 */
package com.dralatro.oneononetutor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.imagecache.ImageLoader;
import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.MainApplication;
import com.dralatro.oneononetutor.square.contract.Answer;
import com.dralatro.oneononetutor.util.SquareTimeUtils;
import com.dralatro.oneononetutor.view.SmoothClickImageView;
import com.dralatro.tutor.whiteboard.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AnswerAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds one row's views; the constructor fills every annotated field from the row view through
     * ButterKnife, so the row layout must contain each id.
     */
    public static class ViewHolder{
        @InjectView(R.id.image_tag_adopt)
        ImageView tagAdopt;
        @InjectView(R.id.answer_index)
        TextView answerIndex;
        @InjectView(R.id.answer_time)
        TextView answerTime;
        @InjectView(R.id.appreciate_num)
        TextView appreciateNum;

        @InjectView(R.id.answer_content_text)
        TextView contentText;
        @InjectView(R.id.answer_content_img)
        SmoothClickImageView contentImg;
        @InjectView(R.id.answer_user_image)
        CircleImageView userImg;
        @InjectView(R.id.answer_user_name)
        TextView userName;

        @InjectView(R.id.button_adopt)
        TextView adoptBtn;

        @InjectView(R.id.answer_item_layout)
        LinearLayout answerLayout;

        public ViewHolder(View view){
            ButterKnife.inject(this, view);
        }
    }

    private ImageLoader imageLoader;
    /**
     * setAnswers stores the caller's list itself, so addAnswers and deleteAnswers also change the
     * caller's list.
     */
    private List<Answer> answers;
    /**
     * Answers added locally, newest first; every call to setAnswers or addAnswers empties this
     * list.
     */
    private List<Answer> selfAnswers;
    private boolean showAdopt;
    /**
     * Marks an absent image URL; loadImage and getView treat it the same as an empty URL.
     */
    protected final String NO_COVER = "no_cover";
    /**
     * When true, getView inflates a fresh row instead of reusing convertView, then clears the
     * flag.
     */
    private boolean iszero;
    private View.OnClickListener adoptClickListener;
    private View.OnClickListener appreciateClickListener;

    public AnswerAdapter(Context context) {
        this.context = context;
        imageLoader = new ImageLoader(MainApplication.getContext(), 260,
                2 * 1024 * 1024L, R.drawable.default_image);
    }

    public void setAnswers(List<Answer> answers, boolean showAdopt) {
        this.answers = answers;
        if(answers == null || answers.size() == 0){
            this.showAdopt = showAdopt;
        } else {
            // The adopt button appears only if the caller allows it and the first answer has
            // answerAgree 0. For example, a list whose first answer has answerAgree 1 hides the
            // button even when showAdopt is true. An empty or null list takes the flag as given.
            this.showAdopt = answers.get(0).getAnswerAgree() == 0 && showAdopt;
        }
        // Local answers are dropped on every reload, so the new list starts with no local rows
        // above it.
        if(selfAnswers == null){
            selfAnswers = new ArrayList<Answer>();
        } else {
            selfAnswers.clear();
        }
        notifyDataSetChanged();
    }

    public void addAnswers(List<Answer> answers) {
        // answers must already hold a non-null list from setAnswers, or this addAll throws a
        // NullPointerException.
        this.answers.addAll(answers);
        if(selfAnswers == null){
            selfAnswers = new ArrayList<Answer>();
        } else {
            selfAnswers.clear();
        }
        notifyDataSetChanged();
    }

    public void addSelfAnswer(Answer answer){
        // selfAnswers is created by setAnswers, addAnswers or getView, so one of those must run
        // first; index 0 puts the new answer at the top of the list.
        selfAnswers.add(0, answer);
        notifyDataSetChanged();
    }

    public void  deleteAnswers(Answer answer, int position) {
        // position picks the list the same way getItem does: below the local list's size the
        // answer is taken out of selfAnswers, otherwise out of answers. Removal uses equals, so
        // position only chooses the list, not the element.
        if(selfAnswers != null && selfAnswers.size() > position){
            selfAnswers.remove(answer);
        } else {
            answers.remove(answer);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int selfAnswerSize = 0,allAnswerCount = 0;
        if(selfAnswers != null){
            selfAnswerSize = selfAnswers.size();
            allAnswerCount += selfAnswerSize;
        }
        if(answers != null){
            allAnswerCount += answers.size();
        }
        return allAnswerCount;
    }

    @Override
    public Object getItem(int position) {
        // Example: with 2 local answers, position 1 returns selfAnswers[1] and position 3 returns
        // answers[1]. While selfAnswers is null, positions index answers directly. If answers is
        // null and the position lies past the local list, the result is null.
        if(selfAnswers != null && selfAnswers.size() > position){
            return selfAnswers.get(position);
        } else if (answers != null){
            if(selfAnswers == null){
                return answers.get(position);
            } else {
                return answers.get(position - selfAnswers.size());
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A fresh row is inflated when there is nothing to recycle or iszero is set; otherwise the
        // holder saved in the tag is reused. Because recycled rows keep their old state, every
        // view below is set again on each call.
        if (iszero || convertView == null) {
            iszero = false;
            convertView = View.inflate(context, R.layout.adapter_answer, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int selfAnswerSize = 0;
        // Creating the list here keeps selfAnswerSize valid even before any data call has run.
        if(selfAnswers == null){
            selfAnswers = new ArrayList<Answer>();
        }
        selfAnswerSize = selfAnswers.size();
        Answer answer = (Answer) getItem(position);
        if(answer != null){
            // answerAgree 1 marks the adopted answer, which gets the tag icon and the highlighted
            // background.
            if(answer.getAnswerAgree() == 1){
                holder.tagAdopt.setVisibility(View.VISIBLE);
                holder.answerLayout.setBackgroundResource(R.drawable.answer_list_item_adopt);
            } else {
                holder.tagAdopt.setVisibility(View.GONE);
                holder.answerLayout.setBackgroundResource(R.drawable.answer_list_item);
            }
            // Local answers carry no floor number, and the others are numbered from 1 after them.
            // For example, with 2 local answers, position 2 shows 1 followed by the floor suffix.
            if(selfAnswerSize > position){
                holder.answerIndex.setVisibility(View.GONE);
            }else {
                holder.answerIndex.setText( String.valueOf(position + 1- selfAnswerSize)
                        + context.getResources().getString(R.string.answer_floor));
                holder.answerIndex.setVisibility(View.VISIBLE);
            }
            holder.answerTime.setText(SquareTimeUtils.getDateStr(context, answer.getAnswerCreateTime()));
            // The answer rides in the tag so the shared like listener can tell which answer was
            // tapped.
            holder.appreciateNum.setTag(answer);
            holder.appreciateNum.setOnClickListener(appreciateClickListener);

            // answerUp 0 shows the gray icon; any other value shows the pressed icon.
            if(answer.getAnswerUp() == 0){
                holder.appreciateNum.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.btn_praise_gray_normal), null, null, null);
            } else {
                holder.appreciateNum.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.btn_praise_click), null, null, null);

            }
            holder.appreciateNum.setText(String.valueOf(answer.getAnswerUpTotal()));

            String contentText = answer.getAnswerText();
            // Without text, the text view is hidden and the image's top margin drops to zero, so
            // the image starts at the top of the content. With text, the margin restores the
            // content spacing.
            if(TextUtils.isEmpty(contentText)){
                holder.contentText.setVisibility(View.GONE);

                LinearLayout.LayoutParams layoutParams =
                        (LinearLayout.LayoutParams) holder.contentImg.getLayoutParams();
                layoutParams.topMargin = 0;
                holder.contentImg.setLayoutParams(layoutParams);
            } else {
                holder.contentText.setText(answer.getAnswerText());
                holder.contentText.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams =
                        (LinearLayout.LayoutParams) holder.contentImg.getLayoutParams();
                layoutParams.topMargin = context.getResources().getDimensionPixelOffset(
                        R.dimen.square_question_content_padding);
                holder.contentImg.setLayoutParams(layoutParams);

            }
            String contentImgUrl = answer.getAnswerImageUrl();
            if(TextUtils.isEmpty(contentImgUrl) || contentImgUrl.equals(NO_COVER)){
                holder.contentImg.setVisibility(View.GONE);
            }else {
                holder.contentImg.setVisibility(View.VISIBLE);
                // For local answers the URL is read as a file path and decoded directly; all other
                // answers load through the image cache.
                if(selfAnswerSize > position){
                    Bitmap bitmap = BitmapFactory.decodeFile(contentImgUrl);
                    Drawable drawable = new BitmapDrawable(bitmap);
                    holder.contentImg.setImageDrawable(drawable);
                } else {
                    loadImage(contentImgUrl, holder.contentImg);
                }
            }

            // Rows whose author id equals the current PersonalCenterHelper user id show that
            // user's own avatar and nickname in the green theme color, instead of the values
            // stored with the answer.
            if(answer.getAnswerUserId().equals(PersonalCenterHelper.getUserid())){
                PersonalCenterHelper.DiaplayImage(holder.userImg, PersonalCenterHelper.getHeadImgUrl());
                holder.userName.setTextColor(context.getResources().getColor(com.dralatro.login.R.color.theme_color_green));
                holder.userName.setText(PersonalCenterHelper.getNickname());
            } else {
                holder.userName.setTextColor(context.getResources().getColor(R.color.text_black));
                String headerImgUrl = answer.getAnswerUserHeaderUrl();

                loadImage(headerImgUrl, holder.userImg);
                holder.userName.setText(answer.getAnswerUserNickName());
            }

            if(showAdopt){
                holder.adoptBtn.setVisibility(View.VISIBLE);
                holder.adoptBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String answerId = answers.get(position).getAnswerId();

                    }
                });
            } else {
                holder.adoptBtn.setVisibility(View.GONE);
            }
            // The tag carries the answer for adoptClickListener, which is installed last and so
            // replaces any listener set above.
            holder.adoptBtn.setTag(answer);
            holder.adoptBtn.setOnClickListener(adoptClickListener);
        }


        return convertView;
    }

    /**
     * Adds updateNum to the up total of the matching answer and returns the new total,
     * or 0 if no answer matches.
     */
    public int updateData(String answerId, int updateNum){
        // Local answers are searched before the given list, and the first id match wins. Example:
        // a total of 5 with updateNum 1 becomes 6 and sets answerUp to 1. With updateNum -1 it
        // becomes 4 and answerUp goes to 0, since any value other than 1 sets it to 0.
        if(selfAnswers != null){
            int size = selfAnswers.size();
            for(int i = 0; i < size; i++){
                Answer tar = selfAnswers.get(i);
                if(tar.getAnswerId().equals(answerId)){
                    tar.setAnswerUpTotal(tar.getAnswerUpTotal() + updateNum);
                    if(updateNum == 1){
                        tar.setAnswerUp(1);
                    } else {
                        tar.setAnswerUp(0);
                    }
                    selfAnswers.set(i, tar);

                    return tar.getAnswerUpTotal();
                }
            }
        }
        if(answers != null){
            int size = answers.size();
            for(int i = 0; i < size; i++){
                Answer tar = answers.get(i);
                if(tar.getAnswerId().equals(answerId)){
                    tar.setAnswerUpTotal(tar.getAnswerUpTotal() + updateNum);
                    if(updateNum == 1){
                        tar.setAnswerUp(1);
                    } else {
                        tar.setAnswerUp(0);
                    }
                    answers.set(i,tar);
                    return tar.getAnswerUpTotal();
                }
            }
        }

        return 0;
    }

    public void setAdoptClickListener(View.OnClickListener adoptClickListener) {
        this.adoptClickListener = adoptClickListener;
    }

    public void setAppreciateListener(View.OnClickListener appreciateClickListener) {
        this.appreciateClickListener = appreciateClickListener;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public boolean isShowAdopt() {
        return showAdopt;
    }

    public void setShowAdopt(boolean showAdopt) {
        this.showAdopt = showAdopt;
    }

    protected void loadImage(String url, ImageView image) {
        // Empty URLs and the NO_COVER marker show the default avatar without calling the image
        // loader.
        if (TextUtils.isEmpty(url) || url.equals(NO_COVER)){
            image.setImageResource(R.drawable.default_personal_icon);
        } else {
            imageLoader.DisplayImage(url, image);
        }
    }
}
