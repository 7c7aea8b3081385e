/*
 * Holds one answer record that Gson reads from JSON, with each field bound to a server key through
 * @SerializedName, plus plain getters and setters and a toString that writes the record back to
 * JSON. The fields are independent of each other and no setter checks or derives anything, so a
 * missing key leaves a String null and an int at 0.
 */
package com.dralatro.oneononetutor.square.contract;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Answer {
    /**
     * Starts at 0 and stays 0 when the key is absent, because Gson only assigns the keys it finds;
     * a non-numeric value such as "yes" makes Gson throw instead.
     */
    @Expose
    @SerializedName("F_answer_agree")
    private int answerAgree = 0;

    @Expose
    @SerializedName("F_answer_content_image_url")
    private String answerImageUrl;

    @Expose
    @SerializedName("F_answer_content_text")
    private String answerText;

    @SerializedName("F_answer_id")
    @Expose
    private String answerId;

    @Expose
    @SerializedName("F_answer_up")
    private int answerUp = 0;

    /**
     * Unlike answerAgree and answerUp this field has no initializer, but an int still defaults to
     * 0, so all three read 0 when their keys are absent.
     */
    @Expose
    @SerializedName("F_answer_up_total")
    private int answerUpTotal;

    @Expose
    @SerializedName("F_answer_user_avatarurl")
    private String answerUserHeaderUrl;

    @SerializedName("F_answer_user_id")
    @Expose
    private String answerUserId;

    @Expose
    @SerializedName("F_answer_user_nickname")
    private String answerUserNickName;

    @Expose
    @SerializedName("F_create_datetime")
    private String answerCreateTime;

    public int getAnswerAgree() {
        return answerAgree;
    }

    public void setAnswerAgree(int answerAgree) {
        this.answerAgree = answerAgree;
    }

    public String getAnswerImageUrl() {
        return answerImageUrl;
    }

    public void setAnswerImageUrl(String answerImageUrl) {
        this.answerImageUrl = answerImageUrl;
    }

    public String getAnswerText() {
        return answerText;
    }

    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public int getAnswerUp() {
        return answerUp;
    }

    public void setAnswerUp(int answerUp) {
        this.answerUp = answerUp;
    }

    public int getAnswerUpTotal() {
        return answerUpTotal;
    }

    public void setAnswerUpTotal(int answerUpTotal) {
        this.answerUpTotal = answerUpTotal;
    }

    public String getAnswerUserHeaderUrl() {
        return answerUserHeaderUrl;
    }

    public void setAnswerUserHeaderUrl(String answerUserHeaderUrl) {
        this.answerUserHeaderUrl = answerUserHeaderUrl;
    }

    public String getAnswerUserId() {
        return answerUserId;
    }

    public void setAnswerUserId(String answerUserId) {
        this.answerUserId = answerUserId;
    }

    public String getAnswerUserNickName() {
        return answerUserNickName;
    }

    public void setAnswerUserNickName(String answerUserNickName) {
        this.answerUserNickName = answerUserNickName;
    }

    public String getAnswerCreateTime() {
        return answerCreateTime;
    }

    public void setAnswerCreateTime(String answerCreateTime) {
        this.answerCreateTime = answerCreateTime;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
