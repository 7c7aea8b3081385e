/*
 * Gson model for one question object. It has only getters, so every value comes from
 * deserialization. A key the server leaves out stays null for a String field and 0 for an int
 * field. The question's own fields sit beside its owner's id, avatar and nickname, so one object
 * carries everything a question row needs.
 */
package com.dralatro.oneononetutor.square.contract;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one question as the square lists and the detail send it: the question's own
 * fields and its owner's.
 */
public class Question {
    /**
     * The id is a String; compare it with equals, not ==.
     */
    @Expose
    @SerializedName("F_question_id")
    private String questionId;

    @Expose
    @SerializedName("F_question_content_text")
    private String text;

    @Expose
    @SerializedName("F_question_content_image_url")
    private String imageUrl;

    /**
     * Grade and subject arrive as numbers; a missing key reads as 0.
     */
    @Expose
    @SerializedName("F_question_grade_id")
    private int gradeId;

    @Expose
    @SerializedName("F_question_subject_id")
    private int subjectId;

    /**
     * Kept as the server's text; nothing here parses it into a date.
     */
    @Expose
    @SerializedName("F_create_datetime")
    private String createTime;

    @Expose
    @SerializedName("F_question_user_center_id")
    private String ownerUserId;

    @Expose
    @SerializedName("F_question_user_avatarurl")
    private String ownerHeadUrl;

    @Expose
    @SerializedName("F_question_user_nickname")
    private String ownerUserNickName;

    /**
     * The self list sends this as a string; Gson reads "3" and 3 alike.
     */
    @Expose
    @SerializedName("F_question_answer_total")
    private int answerTotal;

    public String getQuestionId() {
        return questionId;
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getGradeId() {
        return gradeId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getOwnerUserId() {
        return ownerUserId;
    }

    public String getOwnerHeadUrl() {
        return ownerHeadUrl;
    }

    public String getOwnerUserNickName() {
        return ownerUserNickName;
    }

    public int getAnswerTotal() {
        return answerTotal;
    }

    @Override
    public String toString() {
        // Uses a plain Gson, so the output carries the same F_ keys given by @SerializedName.
        return new Gson().toJson(this);
    }
}
