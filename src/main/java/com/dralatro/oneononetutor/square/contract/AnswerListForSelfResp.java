/*
 * Models a Gson-parsed response whose F_list array lists questions, each AnswerForSelf describing
 * one question with its owner and answer count, alongside the status fields inherited from
 * BaseResp. The elements are flat holders with getters and setters and no logic. Only the outer
 * response overrides toString, so an element on its own prints Object's default text, while the
 * response prints everything, elements included, as JSON.
 */
package com.dralatro.oneononetutor.square.contract;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AnswerListForSelfResp extends BaseResp {
    /**
     * No initializer, so the list is null when F_list is absent.
     */
    @Expose
    @SerializedName("F_list")
    private List<AnswerForSelf> answerQuestionList;

    public List<AnswerForSelf> getAnswerQuestionList() {
        return answerQuestionList;
    }

    public void setAnswerQuestionList(List<AnswerForSelf> answerQuestionList) {
        this.answerQuestionList = answerQuestionList;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * Non-static inner class: constructing one by hand needs an enclosing response instance.
     */
    public class AnswerForSelf {
        /**
         * Static, so Gson skips it; its value 1 is the one to compare with isQuestionDelete, while
         * a missing flag parses as 0.
         */
        public static final int QUESTION_HAS_DELETED = 1;

        @Expose
        @SerializedName("F_create_datetime")
        private String createTime;

        /**
         * Kept as a String although it holds a count: Gson's String adapter accepts a JSON number
         * and yields its text, so 12 becomes "12", and arithmetic needs Integer.parseInt, which
         * throws on null.
         */
        @Expose
        @SerializedName("F_question_answer_total")
        private String answerTotal;

        @Expose
        @SerializedName("F_question_content_image_url")
        private String imageUrl;

        @Expose
        @SerializedName("F_question_content_text")
        private String text;

        @Expose
        @SerializedName("F_question_delete")
        private int isQuestionDelete;

        @Expose
        @SerializedName("F_question_grade_id")
        private int gradeId;

        @Expose
        @SerializedName("F_question_id")
        private String questionId;

        @Expose
        @SerializedName("F_question_subject_id")
        private int subjectId;

        /**
         * The owner fields come from the F_question_user keys, so they describe the question's
         * asker.
         */
        @Expose
        @SerializedName("F_question_user_avatarurl")
        private String ownerHeadUrl;

        @Expose
        @SerializedName("F_question_user_center_id")
        private String ownerUserId;

        @Expose
        @SerializedName("F_question_user_nickname")
        private String ownerUserNickName;

        public int getIsQuestionDelete() {
            return isQuestionDelete;
        }

        public void setIsQuestionDelete(int isQuestionDelete) {
            this.isQuestionDelete = isQuestionDelete;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getAnswerTotal() {
            return answerTotal;
        }

        public void setAnswerTotal(String answerTotal) {
            this.answerTotal = answerTotal;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getGradeId() {
            return gradeId;
        }

        public void setGradeId(int gradeId) {
            this.gradeId = gradeId;
        }

        public int getSubjectId() {
            return subjectId;
        }

        public void setSubjectId(int subjectId) {
            this.subjectId = subjectId;
        }

        public String getQuestionId() {
            return questionId;
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }

        public String getOwnerHeadUrl() {
            return ownerHeadUrl;
        }

        public void setOwnerHeadUrl(String ownerHeadUrl) {
            this.ownerHeadUrl = ownerHeadUrl;
        }

        public String getOwnerUserId() {
            return ownerUserId;
        }

        public void setOwnerUserId(String ownerUserId) {
            this.ownerUserId = ownerUserId;
        }

        public String getOwnerUserNickName() {
            return ownerUserNickName;
        }

        public void setOwnerUserNickName(String ownerUserNickName) {
            this.ownerUserNickName = ownerUserNickName;
        }
    }
}
