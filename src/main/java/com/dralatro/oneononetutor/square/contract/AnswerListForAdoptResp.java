/*
 * Models a Gson-parsed response whose F_list array carries answers, each paired with the question
 * it answers, on top of the responseMsg and responseNo status inherited from BaseResp. Each
 * AnswerAdopted element mixes answer fields with question and question-owner fields in one flat
 * object, so the question can be shown without a separate lookup. Both levels render themselves as
 * JSON through toString. The list has no initializer, so it is null when the key is absent and
 * callers must check it before iterating.
 */
package com.dralatro.oneononetutor.square.contract;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AnswerListForAdoptResp extends BaseResp {

    /**
     * Elements keep the order of the JSON array, and Gson builds an ArrayList for a List field.
     */
    @Expose
    @SerializedName("F_list")
    private List<AnswerAdopted> answerAdopteds;

    public List<AnswerAdopted> getAnswerAdopteds() {
        return answerAdopteds;
    }

    public void setAnswerAdopteds(List<AnswerAdopted> answerAdopteds) {
        this.answerAdopteds = answerAdopteds;
    }

    /**
     * Gson walks superclasses, so the output includes responseMsg and responseNo next to F_list;
     * each element is serialized from its fields, not through its own toString.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * Non-static inner class, so code outside the response needs an enclosing instance to
     * construct one with new.
     */
    public class AnswerAdopted {

        /**
         * Static, so Gson neither reads nor writes it; it names the value 1 that callers can
         * compare with isQuestionDelete.
         */
        public static final int HAS_DELETED = 1;

        @Expose
        @SerializedName("F_answer_content_image_url")
        private String answerIamgeUrl;

        @Expose
        @SerializedName("F_answer_content_text")
        private String answerText;

        @Expose
        @SerializedName("F_answer_create_datetime")
        private String answerCreateTime;

        @Expose
        @SerializedName("F_answer_id")
        private String answerId;

        @Expose
        @SerializedName("F_question_content_image_url")
        private String questImageUrl;

        @Expose
        @SerializedName("F_question_content_text")
        private String questText;

        @Expose
        @SerializedName("F_question_create_datetime")
        private String questCreateTime;

        /**
         * Read as an int, and a missing key leaves 0, which never equals HAS_DELETED, so an absent
         * flag reads as not deleted in any comparison against that constant.
         */
        @Expose
        @SerializedName("F_question_delete")
        private int isQuestionDelete;

        /**
         * Grade and subject arrive as numeric ids; a JSON string holding digits such as "7" still
         * parses, but any other text makes Gson throw.
         */
        @Expose
        @SerializedName("F_question_grade_id")
        private int questGradeId;

        @Expose
        @SerializedName("F_question_id")
        private String questionId;

        @Expose
        @SerializedName("F_question_subject_id")
        private int questSubjectId;

        /**
         * The owner fields describe the asker of the question, not the author of the answer, which
         * this element does not carry.
         */
        @Expose
        @SerializedName("F_question_user_avatarurl")
        private String questOwnerHeadUrl;

        @Expose
        @SerializedName("F_question_user_center_id")
        private String questOwnerUserId;

        @Expose
        @SerializedName("F_question_user_nickname")
        private String questOwnerUserNickName;

        public String getAnswerIamgeUrl() {
            return answerIamgeUrl;
        }

        public void setAnswerIamgeUrl(String answerIamgeUrl) {
            this.answerIamgeUrl = answerIamgeUrl;
        }

        public String getAnswerText() {
            return answerText;
        }

        public void setAnswerText(String answerText) {
            this.answerText = answerText;
        }

        public String getAnswerCreateTime() {
            return answerCreateTime;
        }

        public void setAnswerCreateTime(String answerCreateTime) {
            this.answerCreateTime = answerCreateTime;
        }

        public String getAnswerId() {
            return answerId;
        }

        public void setAnswerId(String answerId) {
            this.answerId = answerId;
        }

        public String getQuestImageUrl() {
            return questImageUrl;
        }

        public void setQuestImageUrl(String questImageUrl) {
            this.questImageUrl = questImageUrl;
        }

        public String getQuestText() {
            return questText;
        }

        public void setQuestText(String questText) {
            this.questText = questText;
        }

        public String getQuestCreateTime() {
            return questCreateTime;
        }

        public void setQuestCreateTime(String questCreateTime) {
            this.questCreateTime = questCreateTime;
        }

        public int getIsQuestionDelete() {
            return isQuestionDelete;
        }

        public void setIsQuestionDelete(int isQuestionDelete) {
            this.isQuestionDelete = isQuestionDelete;
        }

        public int getQuestGradeId() {
            return questGradeId;
        }

        public void setQuestGradeId(int questGradeId) {
            this.questGradeId = questGradeId;
        }

        public String getQuestionId() {
            return questionId;
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }

        public int getQuestSubjectId() {
            return questSubjectId;
        }

        public void setQuestSubjectId(int questSubjectId) {
            this.questSubjectId = questSubjectId;
        }

        public String getQuestOwnerHeadUrl() {
            return questOwnerHeadUrl;
        }

        public void setQuestOwnerHeadUrl(String questOwnerHeadUrl) {
            this.questOwnerHeadUrl = questOwnerHeadUrl;
        }

        public String getQuestOwnerUserId() {
            return questOwnerUserId;
        }

        public void setQuestOwnerUserId(String questOwnerUserId) {
            this.questOwnerUserId = questOwnerUserId;
        }

        public String getQuestOwnerUserNickName() {
            return questOwnerUserNickName;
        }

        public void setQuestOwnerUserNickName(String questOwnerUserNickName) {
            this.questOwnerUserNickName = questOwnerUserNickName;
        }

        /**
         * Serializes only this element's own fields under their JSON keys, with null Strings
         * omitted.
         */
        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }
}
