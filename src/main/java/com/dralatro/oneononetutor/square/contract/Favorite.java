/*
 * Holds one favorited question as Gson parses it: the favorite's own id and F_create_datetime,
 * followed by the question's text, image, grade, subject, answer count, deletion flag and asker
 * fields. F_create_datetime and F_question_create_datetime are kept in separate fields, createTime
 * and questionCreateTime. All fields are independent, with plain getters and setters, and toString
 * writes the object back as JSON.
 */
package com.dralatro.oneononetutor.square.contract;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Favorite {
    /**
     * Static, so Gson skips it; it names the value 1 for comparing with questionDeleted, and an
     * absent flag parses as 0, which never equals it.
     */
    public static final int HAS_DELETED = 1;

    @Expose
    @SerializedName("F_create_datetime")
    private String createTime;

    @Expose
    @SerializedName("F_favorite_id")
    private String favoriteId;

    /**
     * An int here, whereas AnswerForSelf keeps the same key as a String; a quoted number such as
     * "4" still parses into this int, but non-digit text throws.
     */
    @Expose
    @SerializedName("F_question_answer_total")
    private int answerTotal;

    /**
     * Declared before the content fields, but Gson matches by key, so the order of the fields does
     * not affect parsing.
     */
    @Expose
    @SerializedName("F_question_delete")
    private int questionDeleted;

    @Expose
    @SerializedName("F_question_content_image_url")
    private String imageUrl;

    @Expose
    @SerializedName("F_question_create_datetime")
    private String questionCreateTime;

    @Expose
    @SerializedName("F_question_content_text")
    private String text;

    @Expose
    @SerializedName("F_question_grade_id")
    private int gradeId;

    @Expose
    @SerializedName("F_question_id")
    private String questionId;

    @Expose
    @SerializedName("F_question_subject_id")
    private int subjectId;

    @Expose
    @SerializedName("F_question_user_avatarurl")
    private String ownerHeadUrl;

    @Expose
    @SerializedName("F_question_user_center_id")
    private String ownerUserId;

    @Expose
    @SerializedName("F_question_user_nickname")
    private String ownerUserNickName;

    public String getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(String favoriteId) {
        this.favoriteId = favoriteId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getAnswerTotal() {
        return answerTotal;
    }

    public void setAnswerTotal(int answerTotal) {
        this.answerTotal = answerTotal;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getQuestionCreateTime() {
        return questionCreateTime;
    }

    public void setQuestionCreateTime(String questionCreateTime) {
        this.questionCreateTime = questionCreateTime;
    }

    public int getQuestionDeleted() {
        return questionDeleted;
    }

    public void setQuestionDeleted(int questionDeleted) {
        this.questionDeleted = questionDeleted;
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

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
