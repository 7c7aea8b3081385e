/*
 * Models a Gson-parsed response listing questions under F_question_list, each element a Question
 * with an extra F_question_agree count. The list starts as an empty ArrayList, so an absent key
 * yields an empty list unless setQuestionList stores null.
 */
package com.dralatro.oneononetutor.square.contract;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class QuestionListForSelfResp extends BaseResp {

    @Expose
    @SerializedName("F_question_list")
    private List<QuestionListFeedForSelf> questionList = new ArrayList<>();

    public List<QuestionListFeedForSelf> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<QuestionListFeedForSelf> questionList) {
        this.questionList = questionList;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * Adds only the agree count; toString also writes the fields inherited from Question, because
     * Gson walks superclasses.
     */
    public class QuestionListFeedForSelf extends Question {
        @Expose
        @SerializedName("F_question_agree")
        private int agree;

        public int getAgree() {
            return agree;
        }

        public void setAgree(int agree) {
            this.agree = agree;
        }

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }
}
