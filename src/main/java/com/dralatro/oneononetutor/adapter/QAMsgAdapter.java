/*
 * Feeds a list of message records to a list view, one row per record, built from
 * adapter_qa_msg_item. getView inflates a row once and keeps a ViewHolder in its tag, then
 * bindView fills it in. It sets the tag, type, time, question and answer text and pictures,
 * colours the row by read state and command, and picks the plain-text layout or the
 * question/answer layout. Grade and subject ids become names through string arrays that the
 * constructor loads into static fields, so every instance shares the arrays loaded last. Row
 * clicks go to itemClickListener, which each ViewHolder reads once when it is built.
 */
package com.dralatro.oneononetutor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dralatro.imagecache.ImageLoader;
import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.bean.BaseMessageDetailBean;
import com.dralatro.oneononetutor.bean.MessageDetailBean;
import com.dralatro.oneononetutor.util.SquareTimeUtils;

import java.util.List;

public class QAMsgAdapter extends TutorBaseAdapter {
   private Context mContext;
   private List<MessageDetailBean> mList;

   /**
    * Shared by all instances and replaced by each constructor; bindView indexes them by id minus
    * one.
    */
   private static String[] gradeStr;
   private static String[] subjectStr;

   private LayoutInflater mInflater;

   private View.OnClickListener itemClickListener;

   public QAMsgAdapter(Context context) {
      mContext = context;
      mInflater = (LayoutInflater) context.getSystemService(Context
            .LAYOUT_INFLATER_SERVICE);
      imageLoader = new ImageLoader(context, 260, 2 * 1024 * 1024, R.drawable.default_image);

      gradeStr = context.getResources().getStringArray(R.array.grade_server);
      subjectStr = context.getResources().getStringArray(R.array.subject_server);
   }

   /**
    * Keeps the caller's list itself rather than a copy, so later changes to it show on the next
    * redraw; null is allowed and gives zero rows.
    */
   public void setData(List<MessageDetailBean> data) {
      this.mList = data;
      notifyDataSetChanged();
   }

   public List<MessageDetailBean> getData() {
      return this.mList;
   }

   @Override
   public int getCount() {
      return null == mList ? 0 : mList.size();
   }

   @Override
   public Object getItem(int position) {
      // A position at or past the end gives null instead of throwing.
      return null != mList && mList.size() > position ? mList.get(position) : null;
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      return createViewFromResource(position, convertView, parent, R.layout.adapter_qa_msg_item);
   }

   private View createViewFromResource(int position, View convertView, ViewGroup parent, int
         resource) {
      View v;
      final ViewHolder viewHolder;
      // A recycled row reuses the holder stored in its tag, so the id lookups run only for newly
      // inflated rows.
      if (convertView == null) {
         v = mInflater.inflate(resource, parent, false);
         viewHolder = new ViewHolder(v);

         v.setTag(viewHolder);
      } else {
         v = convertView;
         viewHolder = (ViewHolder) v.getTag();
      }

      bindView(position, v, viewHolder);

      return v;
   }

   private void bindView(int position, View view, ViewHolder viewHolder) {

      // mList is read without a null check; getCount returns 0 when it is null, so no row is
      // requested in that case.
      MessageDetailBean bean = mList.get(position);

      setViewText(viewHolder.msgTypeTag, bean.getMessageCmdName());
      setViewText(viewHolder.msgType, bean.getMessageTypeName());
      setViewText(viewHolder.msgCreateTime, SquareTimeUtils.getDateStr(mContext, bean
            .getCreateDateTime()));

      setViewText(viewHolder.msgContentText, bean.getMessageText());

      setViewText(viewHolder.qAnswerContent, bean.getAnswerContentText());

      // Ids are 1-based. With a five-name array, id 1 shows gradeStr[0] and id 5 shows
      // gradeStr[4], while 0 or 6 show empty text.
      setViewText(viewHolder.qGrade, bean.getQuestionGradeId() - 1 >= 0 && bean.getQuestionGradeId() <= gradeStr.length ?  gradeStr[bean.getQuestionGradeId() - 1] : "");
      setViewText(viewHolder.qCourse, bean.getQuestionSubjectId() - 1 >= 0 && bean.getQuestionSubjectId() <= subjectStr.length ? subjectStr[bean.getQuestionSubjectId() - 1] : "");

      setViewText(viewHolder.qAddTime, SquareTimeUtils.getDateStr(mContext, bean
            .getQuestionCreateDateTime()));

      setViewText(viewHolder.qContent, bean.getQuestionContentText());

      // Both pictures are loaded first and then hidden when their URL is empty, so a recycled row
      // does not keep the previous record's picture visible.
      loadImage(bean.getAnswerContentImageUrl(), viewHolder.qAnswerContentPict);
      loadImage(bean.getQuestionContentImageUrl(), viewHolder.qContentPict);

      if (!TextUtils.isEmpty(bean.getAnswerContentImageUrl())) {
         viewHolder.qAnswerContentPict.setVisibility(View.VISIBLE);
      } else {
         viewHolder.qAnswerContentPict.setVisibility(View.GONE);
      }

      if (!TextUtils.isEmpty(bean.getQuestionContentImageUrl())) {
         viewHolder.qContentPict.setVisibility(View.VISIBLE);
      } else {
         viewHolder.qContentPict.setVisibility(View.GONE);
      }

      // Read rows get the gray tag and gray type text; unread rows get a command-based tag colour
      // from setTypeStyle and black text. Both branches set both properties, which recycled rows
      // need.
      if (mList.get(position).isRead()) {
         //已读
         viewHolder.msgTypeTag.setBackgroundResource(R.drawable.shape_radius3_gray);
         viewHolder.msgType.setTextColor(mContext.getResources().getColor(com.dralatro.login.R.color.gray_text));
      } else {
         setTypeStyle(viewHolder.msgTypeTag, mList.get(position));
         viewHolder.msgType.setTextColor(Color.BLACK);
      }

      // Puts the record on root's tag, so the click listener set on root can tell which record was
      // tapped.
      viewHolder.setState(mList.get(position));

      setShowView(bean, viewHolder);
   }

   private void setShowView(MessageDetailBean bean, ViewHolder holder) {
      // Rows with command "503" show only msgContentText; all other rows hide it and show the
      // question and answer containers.
      if ("503".equals(bean.getMessageCmd())) {
         holder.aContainer.setVisibility(View.GONE);
         holder.qContainer.setVisibility(View.GONE);
         holder.msgContentText.setVisibility(View.VISIBLE);
      } else {
         holder.aContainer.setVisibility(View.VISIBLE);
         holder.qContainer.setVisibility(View.VISIBLE);
         holder.msgContentText.setVisibility(View.GONE);
      }
   }

   /**
    * Glide.clear cancels any load still aimed at a recycled view before the default image is set,
    * so a late result from the earlier row cannot replace it. A URL of "no_cover" counts as no
    * picture.
    */
   protected void loadImage(String imageUri, ImageView image) {
      if (!TextUtils.isEmpty(imageUri) && !imageUri.equals("no_cover")) {
         Glide.with(mContext.getApplicationContext())
               .load(imageUri)
               .centerCrop()
               .diskCacheStrategy(DiskCacheStrategy.ALL)
               .animate(com.jit.video.R.anim.abc_fade_in)
               .error(R.drawable.default_image)
               .placeholder(R.drawable.default_image)
               .into(image);
      } else {
         Glide.clear(image);
         image.setImageResource(R.drawable.default_image);
      }
   }

   /**
    * Only the unread tag background depends on the command. "604" and "503" give blue, "603" gives
    * red, and "602" and "501" give green. "601", "502" and any other value give orange.
    */
   private void setTypeStyle(TextView tv, BaseMessageDetailBean bean) {
      if ("604".equals(bean.getMessageCmd())) {
         tv.setBackgroundResource(R.drawable.shape_radius3_blue);
      } else if ("603".equals(bean.getMessageCmd())) {
         tv.setBackgroundResource(R.drawable.shape_radius3_red);
      } else if ("602".equals(bean.getMessageCmd())) {
         tv.setBackgroundResource(R.drawable.shape_radius3_green);
      } else if ("601".equals(bean.getMessageCmd())) {
         tv.setBackgroundResource(R.drawable.shape_radius3_orange);
      } else if ("503".equals(bean.getMessageCmd())) {
         tv.setBackgroundResource(R.drawable.shape_radius3_blue);
      } else if ("502".equals(bean.getMessageCmd())) {
         tv.setBackgroundResource(R.drawable.shape_radius3_orange);
      } else if ("501".equals(bean.getMessageCmd())) {
         tv.setBackgroundResource(R.drawable.shape_radius3_green);
      } else {
         tv.setBackgroundResource(R.drawable.shape_radius3_orange);
      }
   }

   private void setViewText(TextView tv, String txt) {
      tv.setText(txt);
   }

   public View.OnClickListener getItemClickListener() {
      return itemClickListener;
   }

   /**
    * The listener is read only when a ViewHolder is built, so it must be set before rows are first
    * inflated; rows built earlier keep the listener they got.
    */
   public void setItemvClickListener(View.OnClickListener itemClickListener) {
      this.itemClickListener = itemClickListener;
   }

   class ViewHolder {

      @InjectView(R.id.root)
      View root;

      @InjectView(R.id.q_container)
      View qContainer;
      @InjectView(R.id.a_container)
      View aContainer;

      @InjectView(R.id.msg_content_text)
      TextView msgContentText;

      //msg
      @InjectView(R.id.msg_type_tag)
      TextView msgTypeTag;
      @InjectView(R.id.msg_type)
      TextView msgType;
      @InjectView(R.id.msg_create_time)
      TextView msgCreateTime;

      //answer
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

      /**
       * Injection fills every field before root is used, and root's click listener is fixed here
       * for the whole life of the recycled row.
       */
      ViewHolder(View view) {
         ButterKnife.inject(this, view);

         if (root != null) {
            root.setOnClickListener(getItemClickListener());
         }
      }

      public void setState(MessageDetailBean bean) {
         root.setTag(bean);
      }
   }
}
