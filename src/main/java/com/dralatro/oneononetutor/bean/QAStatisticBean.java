/*
 * Holds question-and-answer totals: questions, answers, agreements on answers and favorites. Gson
 * reads them from F_ keys, on top of BaseBean's response fields.
 */
package com.dralatro.oneononetutor.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Every counter is an int that stays 0 when its key is missing, so 0 can mean either none or not
 * sent.
 */
public class QAStatisticBean extends BaseBean{
    @Expose
    @SerializedName("F_question_total")
    private int questionTotal;
    @Expose
    @SerializedName("F_answer_total")
    private int answerTotal;
    @Expose
    @SerializedName("F_answer_agree_total")
    private int answerAgreeTotal;
    @Expose
    @SerializedName("F_favorite_total")
    private int favoriteTotal;

    public int getAnswerAgreeTotal() {
        return answerAgreeTotal;
    }

    public void setAnswerAgreeTotal(int answerAgreeTotal) {
        this.answerAgreeTotal = answerAgreeTotal;
    }

    public int getAnswerTotal() {
        return answerTotal;
    }

    public void setAnswerTotal(int answerTotal) {
        this.answerTotal = answerTotal;
    }

    public int getFavoriteTotal() {
        return favoriteTotal;
    }

    public void setFavoriteTotal(int favoriteTotal) {
        this.favoriteTotal = favoriteTotal;
    }

    public int getQuestionTotal() {
        return questionTotal;
    }

    public void setQuestionTotal(int questionTotal) {
        this.questionTotal = questionTotal;
    }

    /**
     * Each count is printed inside single quotes, e.g. answerTotal='3', even though the fields are
     * ints.
     */
    @Override
    public String toString() {
        return "QAStatisticBean{" +
                "answerAgreeTotal='" + answerAgreeTotal + '\'' +
                ", answerTotal='" + answerTotal + '\'' +
                ", favoriteTotal='" + favoriteTotal + '\'' +
                ", questionTotal='" + questionTotal + '\'' +
                '}';
    }
}
